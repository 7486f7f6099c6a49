/*
 * Polls the video works detail for one works id until synthesis succeeds and the works has a
 * non-blank video URL. Each poll sends a fresh VideoWorksDetailRequest, and isComplete reports
 * either success or the remaining wait to the inherited listener.
 */
package com.iflytek.uvoice.create.export;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.uvoice.helper.pay.PollingTask;
import com.iflytek.uvoice.http.request.VideoWorksDetailRequest;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;

/**
 * 视频合成进度轮询
 */
public class VideoSynthPoller extends PollingTask {

	public String worksId;
	public VideoSynthPoller(String worksId, long interval) {
		this.worksId = worksId;
		// Integer.MAX_VALUE as the poll limit means the count limit does not end polling in
		// practice.
		setMaxPolls(Integer.MAX_VALUE);
		setIntervalMillis(interval);
	}
	
	@Override
	public BaseRequest createRequest() {
		return new VideoWorksDetailRequest(this, worksId);
	}

	@Override
	public boolean isComplete(BaseResult result) {
		VideoWorksDetailResult r = (VideoWorksDetailResult) result;
		boolean complete = r != null && r.works != null && r.works.isSynthSuccess()
				&& StringUtils.isNotBlank(r.works.getVidioUrl());
		if (complete) {
			if (listener != null) {
				listener.onSuccess(result, this);
			}
		} else {
			// Progress is reported only when the result carries works, so a null result or null
			// works is neither success nor progress.
			if (listener != null
					&& r != null
					&& r.works != null) {
				listener.onWait(r.works.synth_status, r.works.synth_duration_left, this);
			}
		}
		return complete;
	}

}
