/*
 * Repeats a request built by the subclass until the subclass's isComplete accepts a successful
 * reply or the attempt limit is reached. Between attempts it waits intervalMillis through a
 * Handler message. A transport error ends polling at once with onTimeout or onFailed; an
 * incomplete or unsuccessful reply counts one attempt and schedules the next.
 */
package com.iflytek.uvoice.helper.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.BaseRequest;

public abstract class PollingTask implements HttpCallback
{
    private Context context;
	protected PollingListener listener;
    /**
     * Number of incomplete replies since start, which resets it.
     */
    private int pollCount;

	/** 轮询的请求 */
	protected BaseRequest currentRequest;

    public abstract BaseRequest createRequest();

	/** 轮询请求间隔, 单位 ms */
	protected long intervalMillis = 1000L * 2;
	/** 轮询最大次数 */
	private int maxPolls = 20;
	
	public void setMaxPolls(int maxPolls) {
		// Non-positive values are ignored, keeping the previous limit.
		if (maxPolls > 0) {
			this.maxPolls = maxPolls;
		}
	}
	
	public void setIntervalMillis(long millis) {
		if (millis > 0) {
			intervalMillis = millis;
		}
	}

    public void start(Context context, PollingListener listener) {
		this.context = context;
        this.listener = listener;
        pollCount = 0;
        startRequest();
    }
    
    /**
     * Bound to the Looper of the thread that creates the task; message 0 sends the next request.
     */
    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
    		switch(msg.what){
    			case 0:
    				startRequest();
    				break;
    		}
    	}
    };
    
    private void startRequest(){
		currentRequest = createRequest();
		currentRequest.send(context);
	}
    
    public abstract boolean isComplete(BaseResult result);

    private void retryOrNotify(BaseResult result) {
		pollCount++;
		// With the defaults, the 20th incomplete reply fails the task, so at most 20 requests are
		// sent, about 2 s apart.
		if (pollCount >= maxPolls) {
			if (listener != null) {
				listener.onFailed(result, this);
			}
		} else {
			handler.sendEmptyMessageDelayed(0, intervalMillis);
		}
	}
    
    public void stop() {
    	cancelRequest();
        // Removing queued messages stops a scheduled retry from sending a request after stop.
        handler.removeCallbacksAndMessages(null);
    }

	void cancelRequest() {
		if (currentRequest != null) {
			currentRequest.cancel();
			currentRequest = null;
		}
	}

    @Override
    public void onResponse(HttpResponse2 response, int errorCode) {
        // currentRequest is cleared before each reply is handled.
        cancelRequest();
        if (errorCode == 1) {
            if (listener != null) {
                listener.onTimeout(this);
            }
        } else if (errorCode == 2) {
            if (listener != null) {
                listener.onFailed(null, this);
            }
        } else {
            BaseResult result = (BaseResult) response;
            if(result.requestSuccess()){
                // A complete reply schedules nothing more, and this class calls no listener method
                // for it.
                if(!isComplete(result)){
                	retryOrNotify(result);
                }
            } else {
                retryOrNotify(result);
            }
        }
    }

	public interface PollingListener {

		void onFailed(BaseResult result, PollingTask pollingTask);

		/**
		 * 下次轮询的间隔
		 * 
		 * @param pollingTask
		 */
		void onWait(int retriedTimes, long millis, PollingTask pollingTask);

		void onProgress(int retriedTimes, int maxRetryTimes, PollingTask pollingTask);

		void onTimeout(PollingTask pollingTask);

		void onSuccess(BaseResult result, PollingTask pollingTask);
	}
}
