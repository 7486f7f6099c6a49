package com.iflytek.uvoice.res.callback;

/**
 * 视图与监听者的绑定接口
 */
public interface ViewAttacher<T> {
    /**
     * 绑定监听者
     * @param listener
     */
    void attach(T listener);
}
