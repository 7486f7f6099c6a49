package com.iflytek.commonbizhelper.download;

/**
 * 下载任务监听(透传给回调的附加参数)
 */
public interface TaskListener {
}
