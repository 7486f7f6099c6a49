// Replacement for the maker's native audio mixer library: the mixing task's callbacks.
package com.iflytek.mixer;

public class MixTask {

    public interface Callback {
        /**
         * @param pcmPath   混音结果文件
         * @param errorCode 0 表示成功
         */
        void onMixComplete(String pcmPath, int errorCode);

        /**
         * @param resultCode 0
         * @param seg        正在混入的语音段（第几遍）
         * @param progress   百分比
         */
        void onMixProgress(int resultCode, int seg, int progress);

        /**
         * @param resultCode -1
         * @param errorCode  1 读取语音失败，2 读取背景音失败，3 写出失败，4 格式不支持
         */
        void onMixError(int resultCode, int errorCode);
    }
}
