/*
 * Holds one third-party platform user's profile and login token. Each field is set through its own
 * setter. The fields are private and no getters appear here, so this class only writes them.
 */
package com.iflytek.share;

/**
 * 第三方平台的用户信息
 */
public class UserInfo2 {

	private String id;
	private String name;
	private String nickname;
	private String avatar;
	private String largeAvatar;
	private String token;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setLargeAvatar(String largeAvatar) {
		this.largeAvatar = largeAvatar;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
