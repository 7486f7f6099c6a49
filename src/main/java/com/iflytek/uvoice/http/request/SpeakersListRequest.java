/*
 * Queries a page of speakers, filtered by speaker type and tag, through speaker_list_qry2.
 * createBody starts from the base class's page params and adds the filters, then logs the
 * serialised body and returns it. The result class supplies both the empty result and its nested
 * parser.
 */
package com.iflytek.uvoice.http.request;

import android.util.Log;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.result.SpeakersRequestResult;

public class SpeakersListRequest extends PagedRequest {

	private String speakerType;
	/**
	 * Neither this field nor needTopPrivate is assigned in this class, so qry_offline_speaker and
	 * need_top_private are both sent as Java's default 0.
	 */
	private int offlineSpeaker;
	private String tag;
	private int needTopPrivate;

	public SpeakersListRequest(String speakerType, String tag,
			HttpCallback callback) {
		super("speaker_list_qry2", callback);

		this.speakerType = speakerType;
		this.tag = tag;
	}

	@Override
	public String createBody() {

		RequestParams params = this.getPageParams();
		params.put("speaker_type", speakerType);
		params.put("qry_offline_speaker", offlineSpeaker);
		params.put("need_top_private", needTopPrivate);
		params.put("tag", tag);
		Log.d("SpeakersRequest", "getContent: "
				+ new ParamBuilder().toJsonBody(params));
		return new ParamBuilder().toJsonBody(params);
	}

	@Override
	public HttpResponse2 createResult() {
		return new SpeakersRequestResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new SpeakersRequestResult.ResponseParser();
	}

}
