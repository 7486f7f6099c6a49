/*
 * Uploads one local file to an OSS bucket under a date-stamped key and reports progress, the
 * resulting URL or failure to the listener given at construction. upload builds the object key,
 * attaches a progress callback, gets a client from OssClientFactory, starts an asynchronous put
 * and then blocks until it finishes. cancel acts only on the task stored by the latest upload
 * call, so it has no effect before one has started.
 */
package com.iflytek.commonbizhelper.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.iflytek.common.util.DateUtils;
import com.iflytek.common.util.FileHelper;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.log.AppLogger;

public class OssUploader {
    public interface UploadListener {
        public void onFailure();

        public void onProgress(int progress);

        public void onSuccess(String url);

    }

    private UploadListener callback;
    /**
     * Set by upload so that cancel, called from another thread while upload waits, can stop the
     * running put.
     */
    private OSSAsyncTask uploadTask;

    public OssUploader(UploadListener callback) {
        this.callback = callback;
    }

    public void cancel() {
        if (null != uploadTask) {
            uploadTask.cancel();
        }
    }

    public boolean upload(Context ctx, String srcPath, String root   , String endPoint, String bucket,
                          String ak, String sk, final String dstPath) {
        // The prefix is root, the current Shanghai-time date and a slash, and the file name is
        // added after it, e.g. root "img" with source "/sd/a.jpg" gives "img/<yyyyMMdd>/a.jpg".
        String _root       = root + "/" + DateUtils.formatInShanghai("yyyyMMdd", System.currentTimeMillis()) + "/";
        String _dstPath    = _root + FileHelper.getFileName(srcPath);
        PutObjectRequest put = new PutObjectRequest(bucket, _dstPath, srcPath);

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                if (null != callback) {
                    // Multiplying before dividing keeps the integer percentage exact, e.g. 512 of
                    // 2048 bytes gives 25.
                    int progress = (int) (100 * currentSize / totalSize);
                    callback.onProgress(progress);
                }
            }
        });

        OSSClient client = OssClientFactory.create(ctx, endPoint, ak, sk);
        // A null client means endpoint, ak or sk was blank, so failure is reported and no request
        // is sent.
        if (null == client) {
            if (null != callback) {
                callback.onFailure();
            }
            return false;
        }
        uploadTask = client.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest putRequest, PutObjectResult result) {
                AppLogger.log("PutObject", "UploadSuccess");

                if (null != callback) {
                    // The URL is dstPath joined to the object key, adding a slash only when
                    // dstPath lacks one; a blank dstPath is reported as failure even though the
                    // object was stored.
                    if (StringUtils.isNotBlank(dstPath)) {
                        if (dstPath.endsWith("/")) {
                            callback.onSuccess(dstPath + putRequest.getObjectKey());
                        } else {
                            callback.onSuccess(dstPath + "/" + putRequest.getObjectKey());
                        }
                    } else {
                        callback.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(PutObjectRequest putRequest, ClientException e, ServiceException error) {
                // 请求异常
                if (e != null) {
                    // 本地异常如网络异常等
                    e.printStackTrace();
                }
                // Server-side errors are logged field by field, and local errors only print their
                // stack trace.
                if (error != null) {
                    // 服务异常
                    AppLogger.log("ErrorCode", error.getErrorCode());
                    AppLogger.log("RequestId", error.getRequestId());
                    AppLogger.log("HostId", error.getHostId());
                    AppLogger.log("RawMessage", error.getRawMessage());
                }
                if (null != callback) {
                    callback.onFailure();
                }
            }

        });
        uploadTask.waitUntilFinished();
        // True means the put was started and has finished, not that it succeeded; the outcome
        // reaches the caller only through the listener.
        return true;
    }
}
