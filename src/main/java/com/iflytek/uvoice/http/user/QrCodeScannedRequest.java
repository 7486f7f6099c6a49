/*
 * Reports a scanned QR code to the server under the command name comm_qrcode_scanned. The
 * constructor stores a serial number, an operation type and a resource id, and createBody sends
 * them as sn, op_type and res_id in a JSON body. The reply is read by the generic ResponseParser
 * into a plain BaseResult, so only the common result fields are available.
 */
package com.iflytek.uvoice.http.user;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;

public class QrCodeScannedRequest extends BaseRequest{

	private String serialNumber;
	private String resId;
	private int opType;

	public QrCodeScannedRequest(HttpCallback l,String serialNumber,int opType,String resId) {
		super(l, "comm_qrcode_scanned");
		this.serialNumber = serialNumber;
		this.opType = opType;
		this.resId = resId;
	}

	@Override
	public String createBody() {
		RequestParams params = new RequestParams();
		params.put("sn", this.serialNumber);
		params.put("op_type", opType);
		params.put("res_id", resId);
		return new ParamBuilder().toJsonBody(params);
	}

	@Override
	public HttpResponse2 createResult() {
		return new BaseResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new ResponseParser();
	}

}
