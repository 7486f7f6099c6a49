// Replacement for the maker's native MP3 encoder library: the encoder's callbacks.
package com.iflytek.audio;

public class EncodeCallbacks {

    public interface Listener {
        /**
         * @param current 已读取的 PCM 字节数
         * @param total   PCM 总字节数
         * @param percent 百分比
         */
        void onEncodeProgress(int current, int total, int percent);

        /**
         * @param workId      输出文件路径
         * @param totalTimeMs 音频时长（ms）
         */
        void onEncodeFinished(String workId, int totalTimeMs);

        /**
         * @param workId    未使用，为0
         * @param errorCode 错误码：1 读写文件失败，2 编码失败
         */
        void onEncodeError(int workId, int errorCode);
    }
}
