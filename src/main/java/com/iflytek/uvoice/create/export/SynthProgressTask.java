/*
 * Polls the server for one work's synthesis status through the inherited polling cycle, with the
 * maximum set to five polls. Each poll builds a single-work query request, and isComplete reads
 * the reply, reporting success, progress or a wait state to the shared listener.
 */
package com.iflytek.uvoice.create.export;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.uvoice.helper.pay.PollingTask;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.http.user.UserWorksQrySingleRequest;

// 合成进度请求, 用于轮训
public class SynthProgressTask extends PollingTask
{
    public String workId;
    public int mode;
    public SynthProgressTask(String workId)
    {
        // Defaults mode to 1, which is passed unchanged into every query request.
        this(workId, 1);
    }
    
    public SynthProgressTask(String workId, int mode)
    {
        super();
        this.workId = workId;
        this.mode = mode;
        setMaxPolls(5);
    }
    
    @Override
    public BaseRequest createRequest()
    {
        return new UserWorksQrySingleRequest(this, workId, mode);
    }
    
    @Override
    public boolean isComplete(BaseResult res)
    {
        User_works_qry_singleResult result = (User_works_qry_singleResult)res;
        // Done only when the work exists, reports synthesis success and has a non-blank audio URL;
        // success with an empty URL keeps polling.
        boolean complete = (result != null && result.user_works != null
                && result.user_works.synthSuccess() && StringUtils
                .isNotBlank(result.user_works.audio_url));
        if (complete)
        {
            if (listener != null)
            {
                listener.onSuccess(result, this);
            }
        }
        else
        {
            if (result != null && result.user_works != null
                    && result.user_works.synthError())
            {
                // A synthesis error is not treated as complete; it reports wait state 0 with the
                // remaining time and returns false.
                listener.onWait(0,
                        result.remaining_time, this);
            }
            else
            {
                if (listener != null)
                {
                    // Still running: progress percent and remaining time go to the listener first,
                    // then wait state 2.
                    listener.onProgress(result.percent, result.remaining_time,
                            this);
                    listener.onWait(2,
                            result.remaining_time, this);
                }
            }
        }
        return complete;
    }
}
