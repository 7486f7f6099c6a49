/*
 * Builds and sends share requests to WeChat (text, webpage, music or video, to a chat or the
 * timeline), Weibo (webpage, music or video messages through the Weibo share API with a stored
 * token) and QQ or Qzone (Bundle parameters passed to the Tencent SDK). WeChat problems are
 * reported at once through an ErrorListener with negative codes. QQ results arrive later in a
 * QqListener whose action string routes them to the login listener, the share listener or
 * notifySuccess/notifyFailure. Each QQ share replaces the shared tencent and shareListener fields,
 * so only the latest request's listener is called. QQ, Qzone, Weibo and truncateTitle cast context
 * to Activity, so those paths need an Activity.
 */
package com.iflytek.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.auth.QqTokenStore;
import com.iflytek.share.weibo.WeiboResponse;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares content to QQ, Qzone, WeChat and Weibo.
 */
public class ShareManager {

	private Context context;
	/**
	 * Created in the constructor; both notify methods remove its pending what-1 messages before
	 * calling resultListener.
	 */
	private ShareHandler handler;
	/**
	 * Both notify methods check this for null before calling it.
	 */
	private ResultListener resultListener;
	/**
	 * Replaced by every prepareWxApi call, so it always holds the listener of the latest WeChat
	 * share.
	 */
	private ErrorListener err_listener;
	/**
	 * Milliseconds: 20*1000 is 20 seconds.
	 */
	private long timeout = 20*1000;
	/**
	 * Created anew by each QQ or Qzone share; QqListener reads and writes its token and open id.
	 */
	private Tencent tencent;
	private LoginListener loginListener;
	private ShareListener shareListener;

	/**
	 * A what-1 message carries the platform type string in obj and is turned into a failure
	 * report; a success or failure reported first removes any such message still queued.
	 */
	class ShareHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					String type = (String) msg.obj;
					notifyFailure(type);
					break;
	
				default:
					break;
			}
		}
	}
	
	private com.sina.weibo.sdk.a.b_2 weiboToken;
	/**
	 * Has two callbacks: the error overload reports failure, and the string overload parses the
	 * response into user info.
	 */
	private com.sina.weibo.sdk.net.e_2 weiboListener = new com.sina.weibo.sdk.net.e_2() {
		
		@Override
		public void a(com.sina.weibo.sdk.c.b_2 e) {
			notifyFailure("sina_weibo");
		}
		
		@Override
		public void a(String res) {
			// A null response or one that WeiboResponse cannot parse is reported as a "sina_weibo"
			// failure.
			if ( res != null ) {
				WeiboResponse response = WeiboResponse.parse(res);
				if ( response != null ) {
					UserInfo2 userInfo = new UserInfo2();
					userInfo.setId(response.uid);
					userInfo.setName(response.name);
					userInfo.setNickname(response.screenName);
					userInfo.setAvatar(response.avatarUrl);
					userInfo.setLargeAvatar(response.largeAvatarUrl);
					// weiboToken is dereferenced here without a check, so it must be set before a
					// parsed response arrives.
					userInfo.setToken(weiboToken.b());
					notifySuccess("sina_weibo", userInfo);
				} else {
					notifyFailure("sina_weibo");
				}
			} else {
				notifyFailure("sina_weibo");
			}
		}
	};

	/**
	 * Handler() binds to the calling thread's Looper, so this constructor must run on a thread
	 * that has one, such as the main thread.
	 */
	public ShareManager(Context context) {
		this.context = context;
		handler = new ShareHandler();
	}
	
	/**
	 * Called only through notifySuccess and notifyFailure, with "qq" or "sina_weibo" as the type.
	 */
	public static interface ResultListener {
        /**
        *
        * @param userInfo share result userinfo
        * @param type share platform
        *
        */
		void onSuccess(UserInfo2 userInfo, String type);
        /**
        *
        * @param type platform whose request failed
        *
        */
		void onFailure(String type);
	}
	
	/**
	 * Receives the outcome of the QQ and Qzone shares; a cancelled share calls neither method.
	 */
	public static interface ShareListener {
		
		void onSuccess(); // shared
		void onFailure(); // sharing failed
	}
	
	public static interface LoginListener {
		void onLogin(String type);
		void onLoginFailed(String type);
	}
	
	/**
	 * Codes raised in this class are -4 (WeChat not installed), -5 (timeline not supported) and -6
	 * (empty text or url).
	 */
	public static interface ErrorListener {
		void onError(int code);
	}
	
	/**
	 * Returns null after reporting -4 when WeChat is missing, or -5 when scene is 2 and the
	 * support level is below 0x21020001; callers must stop on null. Any scene other than 2 skips
	 * the version check and is sent as a chat.
	 */
	private IWXAPI prepareWxApi(int scene, ErrorListener listener) {
		this.err_listener = listener;
		final IWXAPI api = WXAPIFactory.createWXAPI(context, AppConfig.WX_APP_ID, true);
		if ( !api.isWXAppInstalled() ) {
			err_listener.onError(-4); // WeChat not installed
			return null;
		}
		if (scene == 2) {
			int supportApi = api.getWXAppSupportAPI();
			if (supportApi < 0x21020001) { // too old to share to the timeline
				err_listener.onError(-5);
				return null;
			}
		}
		return api;
	}

	// Shortens the title depending on the screen height
	private String truncateTitle(String t) {
		// Null or whitespace-only titles become "" and skip the display lookup.
		if ( null == t || "".equals(t.trim()) ) {
			t = "";
		} else {
			int displayHight = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
			// The chain below overwrites this: height <=320 gives 50, 321-480 gives 70, 481-1183
			// gives 80, >=1184 gives 140. At height 800 a 100-char title becomes its first 80
			// chars plus "...", 83 chars in all.
			int maxTitleLen = 70;
			if (displayHight <= 320) {
				maxTitleLen = 50;
			} else if ( displayHight > 320 && displayHight <= 480 ) {
				maxTitleLen = 70;
			} else if ( displayHight > 480 && displayHight < 1184 ) {
				maxTitleLen = 80;
			} else if ( displayHight >= 1184 ) {
				maxTitleLen = 140;
			}
			if ( t.length() > maxTitleLen ) {
				t = t.substring(0, maxTitleLen) + "...";
			}
		}
		return t;
	}

	/**
	 * Returns the type followed by the current milliseconds, e.g. "text" plus the digits of
	 * currentTimeMillis, or only the digits for a null type; two calls of the same type in one
	 * millisecond give equal strings.
	 */
	private String generateTransaction( String transtype ) {
		String transaction = null;
		if ( transtype == null ) {
			transaction = String.valueOf(System.currentTimeMillis());
		} else {
			transaction = transtype + System.currentTimeMillis();
		}
		return transaction;
	}
	
	/**
	 * PNG is lossless, so the quality of 100 has no effect. Recycling happens after compress has
	 * written every byte, so the output is unaffected; closing a ByteArrayOutputStream does
	 * nothing, so the catch only logs.
	 */
	private byte[] compressBitmap(Bitmap bitmap, boolean doRecycle) {
		byte[] bytes = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
		if ( doRecycle ) {
			bitmap.recycle();
		}
		bytes = baos.toByteArray();
		try {
			baos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bytes;
	}

	/**
	 * prepareWxApi runs first, so an install or version error is reported before the empty-text -6
	 * check; the text fills both the object and the description.
	 */
	public void shareWxText(String text, int scene, ErrorListener listener) {
		IWXAPI api = prepareWxApi(scene, listener);
		if (null == api) {
			return;
		}
		if (text == null || text.trim().length() == 0) {
			listener.onError(-6);
			return ;
		}
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = generateTransaction("text");
		req.message = msg;
		// Scene 2 maps to the timeline; every other value maps to a chat session.
		req.scene = (scene==2) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
	
	public void shareWxWebpage(String title, String desp, String url, Bitmap bmp, int scene, ErrorListener listener) {
		IWXAPI api = prepareWxApi(scene, listener);
		if (null == api) {
			return;
		}
		if (url==null || url.trim().length()==0) {
			listener.onError(-6); // empty webpage url
			return ;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// For scene 2 prepareWxApi already rejected apps below this level, so the screen-based
		// truncation only reaches chat shares; newer apps get the full title.
		if (api.getWXAppSupportAPI()<0x21020001) {
			msg.title = truncateTitle(title);
		} else {
			msg.title = (title==null) ? "" : title;
		}
		msg.description = (desp==null) ? "" : desp;
		if (bmp != null) {
			// Scaled to exactly 150x150 without keeping the aspect ratio; createScaledBitmap can
			// return the source itself, so recycling only when thumb differs leaves the caller's
			// bitmap intact.
			Bitmap thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
			msg.thumbData = compressBitmap(thumb, thumb != bmp);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = generateTransaction("webpage");
		req.message = msg;
		req.scene = (scene==2) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}


	/**
	 * Only url is checked; dataUrl may be null and is passed on as given.
	 */
	public void shareWxMusic(String title,
			String desp, String dataUrl, String url, Bitmap bmp, int scene, ErrorListener listener) {
		IWXAPI api = prepareWxApi(scene, listener);
		if (null == api) {
			return;
		}
		if (url==null || url.trim().length()==0) {
			listener.onError(-6);
			return;
		}
		final WXMusicObject music = new WXMusicObject();
		music.musicUrl = url;
		music.musicDataUrl = dataUrl;
		final WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = music;
		if (api.getWXAppSupportAPI()<0x21020001) {
			msg.title = truncateTitle(title);
		} else {
			msg.title = (title==null) ? "" : title;
		}
		msg.description = (desp==null) ? "" : desp;
		if (bmp != null) {
			Bitmap thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
			msg.thumbData = compressBitmap(thumb, thumb != bmp);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = generateTransaction("music");
		req.message = msg;
		req.scene = (scene==2) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
	
	/**
	 * Same flow as shareWxWebpage with a video object and the "video" transaction prefix.
	 */
	public void shareWxVideo(String title,
			String desp, String url, Bitmap bmp, int scene, ErrorListener listener) {
		IWXAPI api = prepareWxApi(scene, listener);
		if (null == api) {
			return;
		}
		if (url==null || url.trim().length()==0) {
			listener.onError(-6);
			return;
		}
		final WXVideoObject video = new WXVideoObject();
		video.videoUrl = url;
		final WXMediaMessage msg = new WXMediaMessage(video);
		if (api.getWXAppSupportAPI()<0x21020001) {
			msg.title = truncateTitle(title);
		} else {
			msg.title = (title==null) ? "" : title;
		}
		msg.description = (desp==null) ? "" : desp;
		if (bmp != null) {
			Bitmap thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
			msg.thumbData = compressBitmap(thumb, thumb != bmp);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = generateTransaction("video");
		req.message = msg;
		req.scene = (scene==2) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	// Weibo Section
	// We have text limitation within 140 characters
	private void sendWeiboMessage(com.sina.weibo.sdk.api.b_2 message) {
		// Builds the request with the current milliseconds and the message, then hands the share
		// API the auth info, the saved token and a callback. Only the Bundle callback acts: it
		// saves the token from the authorization.
		com.sina.weibo.sdk.api.a.f weiboShareApi = com.sina.weibo.sdk.api.a.m.a(context, AppConfig.WEIBO_APP_KEY);
		com.sina.weibo.sdk.api.a.i request = new com.sina.weibo.sdk.api.a.i();
		request.a = String.valueOf(System.currentTimeMillis());
		request.c = message;
		com.sina.weibo.sdk.a.a_2 authInfo = new com.sina.weibo.sdk.a.a_2(context, AppConfig.WEIBO_APP_KEY, AppConfig.WEIBO_REDIRECT_URL,
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		com.sina.weibo.sdk.a.b_2 b = TokenStore.load(context);
		String token = "";
		// With no saved token an empty string is passed.
		if (b != null) token = b.b();
		weiboShareApi.a((Activity)context, request, authInfo, token, new com.sina.weibo.sdk.a.c_2() {
			@Override
			public void a() { }
			@Override
			public void a(com.sina.weibo.sdk.c.b_2 err) { }
			@Override
			public void a(Bundle bundle) {
				// store the token returned by the authorization
				com.sina.weibo.sdk.a.b_2 newToken = com.sina.weibo.sdk.a.b_2.a(bundle);
				TokenStore.save(context, newToken);
			}
		});
	}

	/**
	 * Text longer than 137 chars is cut to 137 plus "...", 140 in all; a 200-char text becomes
	 * 140. Null text becomes "". url is not checked.
	 */
	public void shareWeiboWebpage(String title, String desp, String text, String url, Bitmap bmp) {
		com.sina.weibo.sdk.api.b_2 message = new com.sina.weibo.sdk.api.b_2();
		TextObject textObject = new TextObject();
		if (text == null) {
			text = "";
		} else if (text.length() > 137) {
			text = text.substring(0, 137) + "...";
		}
		textObject.g = (text == null) ? "" : text;
		message.a = textObject;
		WebpageObject webpage = new WebpageObject();
		webpage.c = com.sina.weibo.sdk.d.i.a();
		webpage.d = (title==null) ? "" : title;
		webpage.e = (desp==null) ? "" : desp;
		if (bmp != null) {
			webpage.a(bmp);
		}
		webpage.a = url;
		message.c = webpage;
		sendWeiboMessage(message);
	}

	/**
	 * Unlike the webpage share, the text is not clipped; dataUrl fills both i and j.
	 */
	public void shareWeiboMusic(String title, String desp, String text, String dataUrl, String url, Bitmap bmp) {
		com.sina.weibo.sdk.api.b_2 message = new com.sina.weibo.sdk.api.b_2();
		TextObject textObject = new TextObject();
		textObject.g = (text == null) ? "" : text;
		message.a = textObject;
		MusicObject music = new MusicObject();
		music.c = com.sina.weibo.sdk.d.i.a();
		music.d = (title==null) ? "" : title;
		music.e = (desp==null) ? "" : desp;
		if (bmp != null) {
			music.a(bmp);
		}
		music.a = url;
		music.i = dataUrl;
		music.j = dataUrl;
		music.k = 10;
		message.c = music;
		sendWeiboMessage(message);
	}

	/**
	 * Same shape as shareWeiboMusic with a VideoObject; the text is not clipped here either.
	 */
	public void shareWeiboVideo(String title, String desp, String text, String dataUrl, String url, Bitmap bmp) {
		com.sina.weibo.sdk.api.b_2 message = new com.sina.weibo.sdk.api.b_2();
		TextObject textObject = new TextObject();
		textObject.g = (text == null) ? "" : text;
		message.a = textObject;
		VideoObject video = new VideoObject();
		video.c = com.sina.weibo.sdk.d.i.a();
		video.d = (title==null) ? "" : title;
		video.e = (desp==null) ? "" : desp;
		if (bmp != null) {
			video.a(bmp);
		}
		video.a = url;
		video.i = dataUrl;
		video.j = dataUrl;
		video.k = 10;
		message.c = video;
		sendWeiboMessage(message);
	}

	// QQ Section
	private class QqListener implements IUiListener {
		String action;
		public QqListener(String action) {
			this.action = action;
		}
		@Override
		public void onComplete(Object response) {
			// The response is cast to JSONObject; a null goes through to the null branches below.
			handleResponse((JSONObject)response);
		}

		@Override
		public void onCancel() {}

		@Override
		public void onError(UiError error) {
            if ("login".equalsIgnoreCase(action)) {
                if( loginListener != null) loginListener.onLoginFailed("qq");
            } else if ( "get_simple_userinfo".equalsIgnoreCase(action) ) {
            	notifyFailure("qq");
            } else if ( "share_to_qq".equalsIgnoreCase(action) || "share_to_qzone".equalsIgnoreCase(action) ) {
            	if( shareListener != null) shareListener.onFailure();
            }
		}

		public void handleResponse(JSONObject res) {
			// Needs access_token, expires_in and openid; getString throws JSONException for any
			// missing key, which is reported as a login failure. Uses the tencent field, so it
			// must already exist.
			if ("login".equalsIgnoreCase(action)) {
				if ( res != null ) {
					try {
						String accessToken = res.getString("access_token");
			            String expires = res.getString("expires_in");
			            String openID = res.getString("openid");
			            if (accessToken != null && expires != null && openID != null) {
			                tencent.setAccessToken(accessToken, expires);
			                tencent.setOpenId(openID);
							// Persists the session so it can be loaded later without a new login.
							QqTokenStore.save(context, openID, accessToken, expires);
			                if( loginListener != null) loginListener.onLogin("qq");
			            } else {
			                if( loginListener != null) loginListener.onLoginFailed("qq");
			            }
					} catch (JSONException e) {
						if( loginListener != null) loginListener.onLoginFailed("qq");
					}
				} else {
					if( loginListener != null) loginListener.onLoginFailed("qq");
				}
			} else if ( "get_simple_userinfo".equalsIgnoreCase(action) ) {
				if ( res == null ) {
					notifyFailure("qq");
				} else {
					try {
						int ret = res.getInt("ret");
						if ( ret == 0 ) {
							if (tencent.getOpenId() == null || tencent.getAccessToken() == null) {
								notifyFailure("qq");
							} else {
								UserInfo2 info = new UserInfo2();
								try {
									String nickname = res.getString("nickname");
									info.setName(nickname);
									info.setNickname(nickname);
									String avatar = res.getString("figureurl_1");
									String largeAvatar = res.getString("figureurl_2");
									info.setAvatar(avatar);
									info.setLargeAvatar(largeAvatar);
									info.setId(tencent.getOpenId());
									info.setToken(tencent.getAccessToken());
									notifySuccess("qq", info);
								} catch (JSONException e) {
									notifyFailure("qq");
									e.printStackTrace();
								}
							}
						} else {
							notifyFailure("qq");
						}
					} catch (JSONException e) {
						notifyFailure("qq");
					}
				}
			} else if ( "share_to_qq".equalsIgnoreCase(action) || "share_to_qzone".equalsIgnoreCase(action) ) {
				if ( res == null ) {
					if( shareListener != null) shareListener.onFailure();
				} else {
					try {
						int ret = res.getInt("ret");
						if ( ret == 0 ) {
							if( shareListener != null) shareListener.onSuccess();
						} else {
							if( shareListener != null) shareListener.onFailure();
						}
					} catch (JSONException e) {
						if( shareListener != null) shareListener.onFailure();
					}
				}
			}
		}
	}

	/**
	 * The image list always holds one entry, even when imgurl is null.
	 */
	public void shareToQzone(String title, String imgurl, String url, String summary, ShareListener listener) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl", url);
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(imgurl);
		params.putStringArrayList("imageUrl", imageUrls);
		tencent = Tencent.createInstance(AppConfig.QQ_APP_ID, context.getApplicationContext());
		if ( tencent != null ) {
			QzoneShare shareAPI = new QzoneShare(context, tencent.getQQToken());
			shareAPI.shareToQzone((Activity)context, params, new QqListener("share_to_qzone"));
		}
		// Set after the share starts; QqListener reads the field only when a result is delivered.
		this.shareListener = listener;
	}

	/**
	 * A null title only logs and returns, with no listener called and shareListener unchanged; a
	 * null summary becomes "".
	 */
	public void shareToQQ(String title, String imgurl, String url, String summary, String site, String appname, ShareListener listener) {
		if ( title == null ) {
			Log.e("", "shareToQQ ERROR : no title");
			return;
		}
		summary = (summary == null) ? "" : summary;
		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("imageUrl", imgurl);
		params.putString("targetUrl", url);
		params.putString("summary", summary);
		params.putString("site", site);
		params.putString("appName", appname);
		tencent = Tencent.createInstance(AppConfig.QQ_APP_ID, context.getApplicationContext());
		if ( tencent != null ) {
			tencent.shareToQQ((Activity)context, params, new QqListener("share_to_qq"));
		}
		this.shareListener = listener;
	}

	/**
	 * Removing queued what-1 messages first keeps a pending failure from following this success.
	 */
	private void notifySuccess(String type, UserInfo2 ui) {
		if ( handler != null ) {
			handler.removeMessages(1);
		}
		if ( resultListener != null ) {
			resultListener.onSuccess(ui, type);
		}
	}

	/**
	 * Removes any queued what-1 messages too, so a failure is reported once and not again by the
	 * handler.
	 */
	private void notifyFailure(String type) {
		if ( handler != null ) {
			handler.removeMessages(1);
		}
		if ( resultListener != null ) {
			resultListener.onFailure(type);
		}
	}

}
