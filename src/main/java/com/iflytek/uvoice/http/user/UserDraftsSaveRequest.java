/*
 * Saves a draft under the command user_drafts_save, sending its name, text, and speaker,
 * background music and scene numbers. createBody always sends drafts_type as 2 and includes
 * drafts_id only for a usable id, so a missing or placeholder id gives a body with no drafts_id
 * key. UserDraftsSaveParser reads the reply into a User_drafts_saveResult.
 */
package com.iflytek.uvoice.http.user;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.result.user.User_drafts_saveResult;
import com.iflytek.uvoice.http.user.parser.UserDraftsSaveParser;

/**
 * 保存草稿
 * 
 */
public class UserDraftsSaveRequest extends BaseRequest {

	private String draftsId;
	private String workName;
	private String worksText;
	private int speakerNo;
	private int bgmusicNo;
	private int sceneNo;

	public UserDraftsSaveRequest(HttpCallback l, String draftsId, String workName, String worksText, int speakerNo, int bgmusicNo,
								 int sceneNo) {
		super(l, "user_drafts_save");
		this.draftsId = draftsId;
		this.workName = workName;
		this.worksText = worksText;
		this.speakerNo = speakerNo;
		this.bgmusicNo = bgmusicNo;
		this.sceneNo = sceneNo;
	}

	@Override
	public String createBody() {
		RequestParams params = new RequestParams();
		// drafts_id is left out when the id is null, empty or "-1". For example, draftsId "-1"
		// gives a body with drafts_type, work_name, works_text and the three numbers but no
		// drafts_id, while "42" adds drafts_id "42".
		if (this.draftsId != null && !this.draftsId.isEmpty() && !this.draftsId.equals("-1")) {
			params.put("drafts_id", this.draftsId);
		}
		// The draft type is fixed here and is not taken from the constructor.
		params.put("drafts_type", 2);
		params.put("work_name", this.workName);
		params.put("works_text", this.worksText);
		params.put("speaker_no", this.speakerNo);
		params.put("bgmusic_no", this.bgmusicNo);
		params.put("scene_no", this.sceneNo);
		return new ParamBuilder().toJsonBody(params);
	}

	@Override
	public HttpResponse2 createResult() {
		return new User_drafts_saveResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new UserDraftsSaveParser();
	}

}
