/*
 * Pairs an editor view with the listener that drives it: EditorView is the display side and,
 * through ViewAttacher, accepts an EditorListener via attach. The listener receives user actions,
 * key events, activity callbacks and handler messages, and answers by calling the view's setters,
 * loading states and message scheduling methods. Both sides are interfaces only, so no call order
 * beyond attaching the listener is fixed here.
 */
package com.iflytek.uvoice.res.create;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;

import com.iflytek.common.util.LengthInputFilter;
import com.iflytek.domain.bean.Label;
import com.iflytek.uvoice.res.callback.ViewAttacher;

/**
 * 编辑页契约类
 */
public class EditorContract {

    /**
     * 编辑页视图
     */
    public interface EditorView extends ViewAttacher<EditorListener> {
        /**
         * Takes both a length-filter callback and a TextWatcher, so the caller supplies how
         * over-length input and text changes are reported.
         */
        public void bindText(int mode , int maxLength, LengthInputFilter.FilterListener filterListener, TextWatcher textWatcher);


        public void setSelection(int index);
        /**
         * Works on the same what codes that scheduleMessage, sendMessage and sendEmptyMessage
         * post, so a pending delayed message can be cancelled by its code.
         */
        public void removeMessages(int what);
        public void setBgMusicName(String name);
        public void setSeekProgress(int progress);
        public void setText(String text);
        public void showLimitHint(String hint);
        public void setAnchorName(String name);
        public void setCounterText(String text);
        public void setOperateLayoutHeight(int height);
        public void setEditHint(CharSequence hint);
        public void setLabelText(String text, int color);


        public void setTitleText(String title);
        public void showSoftInput();


        //键盘
        public void refreshText();
        public void showPlaybackError();
        public void showPlayLoading();
        public void hideLoading();
        /**
         * Carries the cursor end and vertical scroll offset along with the spanned text, so both
         * can be restored in the same call that restyles the text.
         */
        public void setStyledText(SpannableString spanText, int selectionEnd, int scrollY);
        public void initControls(boolean showGuide, int seekMax);
        public void showLabel(Label label);
        public void insertText(String text) ;
        public void scheduleMessage(int what, int index, long delay);
        public void showLoading(int tag, boolean cancelable, int cancelTag);
        public void showPaused(boolean hideNote);
        public void showProgress();
        public void hideProgress();
        public void sendMessage(int what, int arg1, int arg2, long delay);
        public void showStopped(boolean resetPlayButton, boolean hideNote);
        public void launchIntent(Intent intent);
        /**
         * The request code follows the Android result convention and matches the one the listener
         * receives in onActivityResult.
         */
        public void launchForResult(Intent intent, int requestCode, int enterId, int exitId);
        public void setLabelVisible(boolean visible);
        public void setAnchorImageUri(String iconUrl);
        public void showPlaying(boolean hideNote);
        public int getSelectionStart();
        public int getSelectionEnd();
        public int getTextLength();
        public void showToast(String message);
        public void setAnchorImage(String url);
        public void sendEmptyMessage(int what, long delay);

        /**
         * Lets the listener build Intents or read resources through the view.
         */
        public Context getContext();
        public void hideCreateTip();
        public String getText();
    }


    /**
     * 编辑页事件回调
     */
    public interface EditorListener  extends ActivityLifecycle {

        public void onPause();


        public void onSelectBgMusic();

        public void onSpeedClick();

        public void onCutClick();

        public void onConfirm();

        public void onBackClick();


        public void onHelp();

        public void onAnchorSelect();

        public void onPlay();

        public void onCutTextClick();

        public void onSampleTextClick();

        public void onSampleClick();

        public void onDialogCancelled(DialogInterface dialog);

        public void onGuideClick();

        public void onNoteClosed();

        public void onSeekStart();

        public void onSeekStop();

        public void onEditModeChanged(boolean editing);

        /**
         * Counterpart to the view's message scheduling methods; the listener tells messages apart
         * by their what code.
         */
        public void onMessage(Message message);

        /**
         * Key code and event arrive separately, and there is no return value, so the listener
         * cannot report a key as consumed.
         */
        public void onKeyEvent(int keyCode, KeyEvent keyEvent);

        public void onNewIntent(Intent intent);

        public void onActivityResult(int requestCode, int resultCode, Intent data);

        public void onSeekChanged(int value, boolean fromUser);

        /**
         * Both the mark and its duration arrive as Strings, so any numeric parsing is up to the
         * listener.
         */
        public void onPauseMarkClick(String mark, String millis);

        public void onTextConfirmed(String text);

    }

}
