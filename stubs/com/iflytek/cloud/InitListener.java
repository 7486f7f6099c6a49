// Stand-in for the iFlytek cloud TTS SDK (MSC): engine initialisation callback.
package com.iflytek.cloud;

public interface InitListener {
    /**
     * @param code 0 表示初始化成功
     */
    void onInit(int code);
}
