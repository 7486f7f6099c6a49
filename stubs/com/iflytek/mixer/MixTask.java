// Replacement for the maker's native audio mixer library: the mixing task's callbacks.
package com.iflytek.mixer;

public class MixTask {

    /** 混音任务的类型，回调中与结果一起交给调用方 */
    public static final int TYPE_MIX = 6;

    public interface Callback {
        /**
         * @param pcmPath   混音结果文件
         * @param errorCode 任务类型 TYPE_MIX
         */
        void onMixComplete(String pcmPath, int errorCode);

        /**
         * @param resultCode 0
         * @param seg        正在混入的语音段（第几遍）
         * @param progress   百分比
         */
        void onMixProgress(int resultCode, int seg, int progress);

        /**
         * @param resultCode 1 读取语音失败，2 读取背景音失败，3 写出失败，4 格式不支持
         * @param errorCode  任务类型 TYPE_MIX
         */
        void onMixError(int resultCode, int errorCode);
    }
}
