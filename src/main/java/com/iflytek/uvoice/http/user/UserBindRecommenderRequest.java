/*
 * Binds a recommender or invitation code to a phone number under the command
 * user_bind_recommender. The fields set by the constructor are public and are read only when
 * createBody runs, so changing them on an instance before the body is built changes what is sent.
 * They go out as recommend_mode, recommender_code and phone_no, and UserBindRecommenderParser
 * reads the reply into a User_bind_recommenderResult.
 */
package com.iflytek.uvoice.http.user;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.result.user.User_bind_recommenderResult;
import com.iflytek.uvoice.http.user.parser.UserBindRecommenderParser;

/**
 * 用户邀请码绑定
 *  绑定推荐码/邀请码
 *
 */
public class UserBindRecommenderRequest extends BaseRequest {

	public int recommendMode;/**推荐模式*/
	public String recommenderCode;//推荐码或邀请码
	public String phoneNo;//手机号

	public UserBindRecommenderRequest(HttpCallback l,
									  int recommendMode,String recommenderCode,String phoneNo) {
		super(l, "user_bind_recommender");
		this.recommendMode = recommendMode;
		this.recommenderCode = recommenderCode;
		this.phoneNo = phoneNo;
	}

	@Override
	public String createBody() {
		RequestParams params = new RequestParams();
		params.put("recommend_mode", this.recommendMode);
		params.put("recommender_code", this.recommenderCode);
		params.put("phone_no", this.phoneNo);
		return new ParamBuilder().toJsonBody(params);
	}

	@Override
	public HttpResponse2 createResult() {
		return new User_bind_recommenderResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new UserBindRecommenderParser();
	}

}
