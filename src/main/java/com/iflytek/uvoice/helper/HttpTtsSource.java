/*
 * Streams synthesized speech over HTTP in two stages. start GBK-encodes the text and sends
 * WorksSynthSignRequest carrying its MD5 hex. The matching reply supplies a timestamp and
 * signature that become the Authorization header. executeRequest then POSTs the same bytes and
 * passes each chunk it reads to emitData until emitCompleted. A failure at any stage goes through
 * handleError to retryOrFail, which tears down the request, client and stream and resends the sign
 * request through the handler while retries remain; otherwise it passes the error code to
 * emitProgress. The finished flag set by stop ends the read loop and makes later errors and
 * replies be ignored.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.iflytek.common.util.Md5Utils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.UuidUtils;
import com.iflytek.common.util.log.AppLogger;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.b.AppConstants;
import com.iflytek.domain.b.DeviceInfo;
import com.iflytek.domain.b.UserManager;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.uvoice.http.request.WorksSynthSignRequest;
import com.iflytek.uvoice.http.result.Works_synth_signResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpTtsSource extends SynthesisSource implements HttpCallback
{
	/**
	 * Shared by every instance and backed by one worker thread, so POSTs and closeStreamAsync
	 * tasks from all sources run one at a time in submission order.
	 */
	private static ExecutorService executor = null; 
	static{
		executor = Executors.newSingleThreadExecutor();
	}

	private String url;
	private HttpClient httpClient;
	/**
	 * Built in the constructor; handleResult adds Authorization and applyHeaders refreshes Cookie
	 * before each POST.
	 */
	private HashMap<String, String> headers = null;

	private String text;
	/**
	 * GBK bytes of the current text; the MD5 sent for signing and the POST body both come from
	 * this array, so they match.
	 */
	private byte[] textBytes = null;
	private WorksSynthSignRequest synthRequest;

	private InputStream inputStream;
	private boolean notifyOnFinish;
	private String transactionId;

	/**
	 * With 3, one start can send the sign request up to four times: the first attempt plus three
	 * retries counted in retryCount.
	 */
	private int maxRetries = 3;
	private int retryCount;
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * builds this source; message 0 from retry therefore resends the text on that thread, not on
	 * the executor thread where HTTP errors are raised.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				sendText(text);
				break;
			}
		}
	};

	public HttpTtsSource(Context context, String url,
			SourceListener listener, int suffix, SynthInfo s) {
		super(context, listener, suffix, s);
		// Forces the suffix later passed to listener.onRequestNext to 0, whatever suffix the
		// caller supplied.
		this.suffix_ = 0;
		this.url = url;
		// One ID per instance, so every retry and POST from this source carries the same
		// transcation value in the Cookie.
		this.transactionId = UuidUtils.generateUuid();
		buildHeaders(s);
	}

	/**
	 * 请求出错, 根据重试次数决定重试或回调错误
	 */
	private void handleError(int errorCode) {
		// Once stop has set finished, errors are dropped, so a stopped source neither retries nor
		// reports.
		if (!finished) {
			retryOrFail(errorCode);
		}
	}

	/**
	 * 构建Request请求Header
	 */
	private void applyHeaders(HttpPost request) {
		if (null != request && headers != null && headers.size() > 0) {
			// Rebuilt before every POST, so the user ID, or the IMEI when it is blank, is read at
			// send time.
			addCookieHeader();
			Set<Map.Entry<String, String>> headerEntry = headers.entrySet();
			for (Map.Entry<String, String> entry : headerEntry) {
				request.addHeader(entry.getKey(), entry.getValue());
			}
		}
	}
	
	private void handleResult(HttpResponse2 result, final int errorCode){
		if (!finished) {
			// Nulling synthRequest here makes onResponse ignore any later reply to this request.
			releaseRequest();
			// Code 1 is reported as 20 and code 2 as 0 once the retries run out.
			if (errorCode == 1) {
				handleError(20);
			} else if (errorCode == 2) {
				handleError(0);
			} else {
				Works_synth_signResult synthResult = 
						(Works_synth_signResult) result;
				if (synthResult.requestSuccess() && synthResult.valid()) {
					if (headers != null) {
						// Example: time_stamp 123 and sign_text abc give the header value "md5
						// ts=123,sign=abc".
						headers.remove("Authorization");
						headers.put("Authorization", "md5 "
								+ "ts=" + synthResult.time_stamp + ","
								+ "sign=" + synthResult.sign_text);
					}
					Runnable runnable = new Runnable() {
 
						@Override
						public void run() {
							try {
								executeRequest();
							} catch (Exception e) {
								handleError(0);
							}
						}
					};
					// The POST and its blocking read run on the shared single-thread executor, not
					// on the thread that delivered the reply.
					executor.execute(runnable);
				} else {
					handleError(0);
				}
			}
		}
	}
	
	private void sendText(String text){
		// Cancels a sign request still pending from an earlier attempt before starting a new one.
		releaseRequest();
		try {
			// GBK matches the Synth-Encoding header set in buildHeaders.
			textBytes = text.getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			handleError(-1);
			return;
		}
		synthRequest = new WorksSynthSignRequest(this, Md5Utils.md5Hex(textBytes));
		synthRequest.send(context);
	}
	
	private void finish(boolean isCancel){
		if(isCancel){
			finished = true;
		}
		closeStreamAsync();
		release();
		handler.removeCallbacksAndMessages(null);
	}
	
	private void retryOrFail(int error){
		if(!finished){
			if(retryCount < maxRetries){
				// finish must come before retry: it clears the handler's queued messages, so
				// retrying first would delete the resend message. Passing false leaves finished
				// unset so the new attempt can run.
				finish(false);
				retry();
			}else {
				finish(false);
				// Reached once retryCount has reached maxRetries; the last error code goes to
				// emitProgress.
				emitProgress(error);
			}
		}
	}
	
	private void releaseRequest(){
		if(synthRequest != null){
			synthRequest.cancel();
			synthRequest = null;
		}
	}
	
	private void shutdownClient(){
		if(httpClient != null){
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
	}

	public void executeRequest() throws Exception {
		// Empty or missing bytes count as a failed attempt with code -1.
		if (null == textBytes || textBytes.length <= 0) {
			handleError(-1);
			return;
		}

		HttpResponse httpResponse = null;
		try {
			final String url = this.url;
			ByteArrayEntity byteArrayEntity = new ByteArrayEntity(textBytes);
			// Chunked transfer encoding: the body is sent without a Content-Length header.
			byteArrayEntity.setChunked(true);

			HttpPost request = new HttpPost(url);
			applyHeaders(request);
			request.setEntity(byteArrayEntity);
			httpClient = new DefaultHttpClient();
			// Connect and socket-read timeouts are both 20000 ms, so a stalled server surfaces as
			// an exception and goes through handleError(0).
			httpClient.getParams().setParameter("http.connection.timeout",
					20000);
			httpClient.getParams().setParameter("http.socket.timeout", 20000);
			httpResponse = httpClient.execute(request);
			// Any status other than 200 is thrown so that it joins the shared catch-and-retry
			// path.
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				throw new RuntimeException(url + " request failed,http status:"
						+ httpResponse.getStatusLine().getStatusCode());
			}

			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				inputStream = entity.getContent();
				if (null == inputStream) {
					throw new RuntimeException(String.format("%s chunked请求返回HttpEntity.getContent对象为空", url));
				}
				readStream();
			} else {
				throw new RuntimeException(String.format("%s chunked请求返回HttpEntity对象为空", url));
			}

		} catch (Exception e) {
			e.printStackTrace();
			shutdownClient();
			handleError(0);
		} finally {
			try {
				// The stream may already be null here if readStream closed it at the end of the
				// data.
				if (httpResponse != null && inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} catch (Exception e) {
				AppLogger.error(" 关闭http response异常 ", e.getMessage());
			}
			// On success the field is cleared without a shutdown; on failure the catch block has
			// already shut the client down.
			httpClient = null;
			// One-shot: the flag is reset before onRequestNext, so the listener is told once,
			// whether the request succeeded or failed.
			if (notifyOnFinish) {
				notifyOnFinish = false;
				if (null != listener) {
					listener.onRequestNext(suffix_);
				}
			}
		}

	}

	private void readStream() {
		int count = 0;
		// finished is checked before each read, so stop takes effect at the next chunk boundary.
		while(!finished){
		try {
			count = inputStream.read(buffer);
			// A return of -1 marks end of stream: the stream is closed, then completion is
			// signalled.
			if(count == -1){
				if(inputStream != null){
					inputStream.close();
					inputStream = null;
				}
				emitCompleted();
				break;//如果读完就完成了
			}
			emitData(buffer, count);
		} catch (Exception e) {
			AppLogger.error("TTSHttpSource",
					"HTTP读取数据：异常2, and call break, exp = " + e.toString());
			// Read errors are handled here and are not rethrown, so executeRequest's catch block
			// does not report the same failure again.
			handleError(0);
			break;
		}
	   }
	}
	private void retry() {
		// Incremented before the message is posted, so retryOrFail sees the updated count on the
		// next failure.
		retryCount++;
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onResponse(HttpResponse2 response, int resultType){
		// Replies to any request other than the current sign request are ignored, including ones
		// cancelled by releaseRequest.
		if(response.getHttpRequest() == synthRequest){
			handleResult(response, resultType);
		}
	}

	/**
	 * build需要传递的http headers
	 * @param synthInfo
	 */
	public void buildHeaders(SynthInfo synthInfo) {
		// Example: speaker_no 5, speaking_volumn 80 and speaking_rate 100 give Synth-Param
		// "Vid=5;Volume=80;Speed=100;Gain=3".
		headers = new HashMap<String, String>();
		String synthParam = String.format(
				"Vid=%1$s;Volume=%2$s;Speed=%3$s;" + "Gain=3",
				synthInfo.speaker_no, synthInfo.speaking_volumn,
				synthInfo.speaking_rate);
		headers.put("Synth-Param", synthParam);
		headers.put("Accept", "tts/mp316k1c");
		headers.put("Connection", "Close");
		headers.put("Synth-Encoding", "gbk");
	}

	/**
	 * 开始播放
	 */
	public void start(String text) {
		this.text = text;
		// Resets per-run state, so a reused source starts with a full retry budget and no pending
		// notification.
		this.finished = false;
		this.notifyOnFinish = false;
		this.retryCount = 0;
		sendText(this.text);
	}

	/**
	 * 设置请求执行完毕后是否回调监听器
	 * @param notify
	 */
	public void setNotifyOnFinish(boolean notify) {
		this.notifyOnFinish = notify;
	}

	@Override
	public void stop() {
		// Sets finished before tearing down, so readStream exits and late errors and sign replies
		// are ignored.
		finish(true);
	}

	public void release() {
		releaseRequest();
		shutdownClient();
	}
	
	public void closeStreamAsync(){
		Runnable r = new Runnable() {
		@Override
			public void run() {
				try {
					if(inputStream != null){
						inputStream.close();
						inputStream = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};

		executor.execute(r);
	}
	
	@Override
	public boolean isFinished() {
		return inputStream != null;
	}

	private void addCookieHeader() {
		if (headers != null) {
			StringBuilder cookieContext = new StringBuilder();
			/**
			 * biz：业务名；user：用户ID，没有时使用设备标识；
			 * session：设备ID；transcation：会话ID
			 */
			cookieContext
					.append("biz=")
					.append("UV")
					.append(AppConstants.channelName)
					.append(",")
					.append("user=")
					.append(StringUtils.isNotBlank(UserManager.getInstance()
							.getUserId()) ? UserManager.getInstance()
							.getUserId() : DeviceInfo.getInstance().imei)
					.append(",")
					.append("session=")
					.append(DeviceInfo.getInstance().getDeviceUuid())
					.append(",")
					.append("transcation=").append(transactionId);
			headers.put("Cookie", cookieContext.toString());
		}
	}
}
