/*
 * Queries one page of speakers filtered by a tag and several int flags at "speakers_qry_by_categ".
 * The shorter constructor passes the paging values to PagedRequest and stores the filters. The
 * longer constructor delegates to it and then sets the VIP filter. createBody starts from
 * getPageParams and adds the filters, and SpeakersQryByCategParser fills a
 * SpeakersQryByCategResult.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.SpeakersQryByCategParser;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;

/**
 * 按分类（标签）查询发音人列表
 */
public class SpeakersQryByCategRequest extends PagedRequest {

	private String tag;
	private int speakerType;
	private int sceneFlag;
	private int offlineSpeaker;
	private int needTopPrivate;
	//是否只查VIP发音人，-1 表示不传
	private int isVip = -1;

	/**
	 * @param pageIndex      分页
	 * @param pageSize       每页个数
	 * @param callback       回调
	 * @param tag            标签
	 * @param speakerType    发音人类型
	 * @param needTotalCount 是否需要总数 1/0
	 * @param sceneFlag      按场景查询 1/0
	 * @param offlineSpeaker 是否查询离线发音人 1/0
	 * @param needTopPrivate 私有发音人置顶
	 */
	public SpeakersQryByCategRequest(int pageIndex, int pageSize, HttpCallback callback, String tag,
			int speakerType, int needTotalCount, int sceneFlag, int offlineSpeaker, int needTopPrivate) {
		super("speakers_qry_by_categ", pageIndex, pageSize, callback);
		// needTotalCount arrives as an int and only exactly 1 turns it on, so 0, 2 or -1 all count
		// as off.
		setNeedTotalCount(needTotalCount == 1);
		this.tag = tag;
		this.speakerType = speakerType;
		this.sceneFlag = sceneFlag;
		this.offlineSpeaker = offlineSpeaker;
		this.needTopPrivate = needTopPrivate;
	}

	/**
	 * @param isVip 是否只查VIP发音人 1/0
	 */
	public SpeakersQryByCategRequest(int pageIndex, int pageSize, HttpCallback callback, String tag,
			int speakerType, int needTotalCount, int sceneFlag, int offlineSpeaker, int needTopPrivate, int isVip) {
		this(pageIndex, pageSize, callback, tag, speakerType, needTotalCount, sceneFlag, offlineSpeaker, needTopPrivate);
		// Runs after the delegated constructor, which leaves isVip at its default -1; passing -1
		// here keeps the key out of the body.
		this.isVip = isVip;
	}

	@Override
	public String createBody() {
		RequestParams params = this.getPageParams();
		params.put("tag", tag);
		params.put("speaker_type", speakerType);
		params.put("scene_flag", sceneFlag);
		// The offlineSpeaker field is sent under the key "qry_offline_speaker", not under a
		// matching name.
		params.put("qry_offline_speaker", offlineSpeaker);
		params.put("need_top_private", needTopPrivate);
		// is_vip is included only when it was set to something other than -1, such as 0 or 1 from
		// the longer constructor.
		if (isVip != -1) {
			params.put("is_vip", isVip);
		}
		return new ParamBuilder().toJsonBody(params);
	}

	@Override
	public HttpResponse2 createResult() {
		return new SpeakersQryByCategResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new SpeakersQryByCategParser();
	}

}
