/*
 * Audits text on the server and tells a listener whether the caller may go on, showing a dialog
 * when words are flagged. showWarningDialog is the entry point: level -1 saves the listener, title
 * and mode, then startAudit sends a CommAduitTextRequest. onResponse reads the returned word level
 * and calls showWarningDialog again with it. showSensitiveDialog and handleAuditResult give the
 * same decision for a result the caller already holds.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.dialog.MessageDialog;
import com.iflytek.domain.bean.SensitiveWord;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.uvoice.http.request.CommAduitTextRequest;
import com.iflytek.uvoice.http.result.CommAduitTextResult;

/**
 * 敏感词审核和显示工具
 *
 */
public class SensitiveWordAuditHelper implements HttpCallback {

    private Context context;
    private AuditResponseListener responseListener;
    /**
     * Listener, dialog title and mode saved by showWarningDialog for the pending audit; onResponse
     * reads them, and the next audit overwrites them.
     */
    private OnAuditResultListener listener;
    private String pendingText;
    private int warningMode;
    private CommAduitTextRequest auditRequest;
    /**
     * Set by startAudit and cleared in onResponse; while it is true, showWarningDialog ignores new
     * level -1 calls.
     */
    private boolean requesting;

    public SensitiveWordAuditHelper(Context context, AuditResponseListener responseListener) {
        this.context = context;
        this.responseListener = responseListener;
    }

    /**
     * Splits on the separator, which String.split treats as a regex, and joins up to num items
     * with an ASCII comma; e.g. "a，b" with "，" and 3 gives "a,b".
     */
    private String joinFirstItems(String words, String comma,int num){
        String[] itemArr = words.split(comma);
        int baseIndex = 0;
        int count = baseIndex + num;
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<itemArr.length && i<count;i++){
            sb.append(itemArr[i]);

            if(i+1<itemArr.length && i<count){

                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Keeps the first three listed words for the dialog, trying ASCII commas before full-width
     * ones; blank text or a single word is returned unchanged.
     */
    private String limitWords(String words){
        if(StringUtils.isNotBlank(words)){
            if(words.contains(",")){

                words = joinFirstItems(words, ",", 3);
            }else if (words.contains("，")){
                words = joinFirstItems(words, "，", 3);
            }
        }
        return words;
    }

    public void cancelRequest() {
        if (auditRequest != null) {
            auditRequest.cancel();
            auditRequest = null;
        }
    }

    @Override
    public void onResponse(HttpResponse2 result, int requestTaskId) {
        // Cleared before the identity check, so even a dropped response ends the in-flight state.
        requesting = false;
        // Only the response to the current auditRequest is handled; responses to a cancelled or
        // replaced request are ignored.
        if (result.getHttpRequest() == auditRequest) {
            if(responseListener != null){
                responseListener.onAuditResponse(result, requestTaskId);
            }


            if (listener != null) {
                // Task ids 1 and 2 pass at once; any other id is cast to CommAduitTextResult.
                if (requestTaskId == 1) {
                    listener.onAuditResult(true);
                } else if (requestTaskId == 2) {
                    listener.onAuditResult(true);
                } else {
                    CommAduitTextResult requestResult = (CommAduitTextResult) result;
                    if (requestResult.requestSuccess()) {
                        SensitiveWord sensitiveWord = requestResult.getWordsLevel();
                        // A nonzero audit_ret passes. With audit_ret 0, a level above 0 re-enters
                        // showWarningDialog with the saved title and mode, where 1 and 2 warn and
                        // higher levels pass. A failed request also passes.
                        if (requestResult.audit_ret != 0) {
                            listener.onAuditResult(true);
                        } else {
                            if (sensitiveWord.level > 0) {
                                showWarningDialog(pendingText, null, sensitiveWord.level, sensitiveWord.text, warningMode, listener);
                            } else {
                                listener.onAuditResult(true);
                            }
                        }
                    } else {
                        listener.onAuditResult(true);
                    }
                }
            }
        }
    }

    /**
     * 开始提交检测
     *
     * @param content 待审核的文本
     */
    public void startAudit(String content) {
        // Blank content sends nothing and leaves requesting as it was; otherwise the earlier
        // request is cancelled so auditRequest is always the newest.
        if (StringUtils.isNotBlank(content)) {
            cancelRequest();
            auditRequest = new CommAduitTextRequest(this, content, 0);
            auditRequest.send(context);
            this.requesting = true;
        }
    }

    public void showSensitiveDialog(String sure,SensitiveWord sensitiveWord,final OnAuditResultListener listener){
        String text;
        String sensitiveText = "";
        // Level 1 picks the stronger message and other levels the normal one; the matched text, or
        // "" when missing, goes to String.format.
        if(sensitiveWord!=null){
            if(sensitiveWord.level==1){
                text = context.getString(R.string.dlg_audiooutput_sensitive_content);
                sensitiveText = sensitiveWord.text==null?"":sensitiveWord.text;
            }else{
                text = context.getString(R.string.dlg_audiooutput_sensitive_content_normal);
                sensitiveText = sensitiveWord.text==null?"":sensitiveWord.text;
            }
        }else {
            text = context.getString(R.string.dlg_audiooutput_sensitive_content_normal);
        }
        text = String.format(text, sensitiveText);
        MessageDialog dialog = new MessageDialog(context, sure,text,"继续合成","立刻修改",false);
        // Only confirm reports a pass; cancel leaves the listener uncalled so the user can edit
        // the text.
        dialog.setListener(new MessageDialog.ButtonListener() {
            @Override
            public void onConfirm() {
                if(listener!=null){
                    listener.onAuditResult(true);
                }
            }
            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }


    public void handleAuditResult(String text,CommAduitTextResult requestResult,final OnAuditResultListener listener) {
        // Only a non-null result with audit_ret 0 shows the dialog; otherwise the listener passes
        // at once.
        if(requestResult!=null&&requestResult.audit_ret==0){
            showSensitiveDialog(text,requestResult.getWordsLevel(),listener);
        }else {
            if(listener!=null){
                listener.onAuditResult(true);
            }
        }
    }

    /**
     * 按照 level 弹出不同的提示框，-1 表示需要先调用审核接口
     *
     * @param owner      提示框标题
     * @param content    待审核的文本，level 为 -1 时使用
     * @param level      等级：-1（待定，需要调用审核接口）1、2：弹出提示框 其他：直接通过
     * @param wordText   命中的敏感词
     * @param type       1：分享提示 0：等级为2时直接通过 其他：输出提示
     * @param listener   审核结果回调
     */
    public void showWarningDialog(String owner, String content, int level, String wordText, int type, final OnAuditResultListener listener) {
        // Blank content passes. Otherwise an audit starts unless one is running, in which case the
        // call does nothing and the listener is not called.
        if (-1 == level) {
            if (!StringUtils.isNotBlank(content)) {
                if(listener!=null){
                    listener.onAuditResult(true);
                }
            } else {
                if (requesting == false) {
                    this.listener = listener;
                    this.pendingText = owner;
                    this.warningMode = type;
                    startAudit(content);
                }
            }
        } else if (1 == level || 2 == level) {
            // Type 0 lets level 2 through silently; level 1 always warns.
            if (2 == level && 0 == type) {
                // 等级为2且type为0时直接通过
                if(listener!=null){
                    listener.onAuditResult(true);
                }
            } else {
                String text = "";
                // Type 1 picks share wording and any other type output wording; without matched
                // words the default message is formatted with "".
                if (wordText != null && !wordText.isEmpty()) {
                    if (1 == type) {
                        text = context.getString(R.string.dlg_sensitive_content_normal_share);
                    } else {
                        text = context.getString(R.string.dlg_sensitive_content_normal_output);
                    }
                    wordText = limitWords(wordText);
                } else {
                    if (1 == type) {
                        text = context.getString(R.string.sensitive_content_default_share);
                    } else {
                        text = context.getString(R.string.sensitive_content_default_output);
                    }
                    wordText = "";
                }

                // This dialog never calls the listener, so the caller gets no result and the flow
                // stops.
                MessageDialog dialog = new MessageDialog(context, owner, String.format(text, wordText), "知道了", "", false);
                dialog.showSingleButton();
                dialog.setListener(new MessageDialog.ButtonListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show();
            }
        } else {
            if(listener!=null){
                listener.onAuditResult(true);
            }
        }
    }

    public interface AuditResponseListener{

        void onAuditResponse(HttpResponse2 result, int requestTaskId);

    }

    /**
     * success true审核结束
     *
     */
    public interface OnAuditResultListener {

        void onAuditResult(boolean success);
    }

}
