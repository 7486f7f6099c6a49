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
        public void bindText(int position , int levelOfDetail, LengthInputFilter.FilterListener formatter, TextWatcher textWatcher);


        public void setIconRes(int rotation);
        public void setColor(int from);
        public void setSubtitle(String serviceUrl);
        public void setLevel(int percent);
        public void setName(String message);
        public void setTag(String message);
        public void setUrl(String message);
        public void setPlaceholder(String message);
        public void setGravity(int position);
        public void setText2(CharSequence message);
        public void setHint(String text, int position);


        public void setDescription(String message);
        public void clearFields();


        //键盘
        public void showKeyboard();
        public void hideKeyboard();
        public void focus();
        public void hideLoading();
        public void setStyledText(SpannableString spannableString, int levelOfDetail, int category);
        public void setSelectionEnabled(boolean selectedAngle, int itemAlpha);
        public void showLabel(Label label);
        public void setPath(String rotation) ;
        public void scheduleMessage(int rotation, int margin, long iconRes);
        public void showLoading(int stage, boolean retry, int progress);
        public void setBusy(boolean busy);
        public void showProgress();
        public void hideProgress();
        public void showTimer(int amount, int between, int longPeriod, long timeout);
        public void setButtonsEnabled(boolean screenType, boolean showLabel);
        public void launchIntent(Intent messageId);
        public void startActivityForResult(Intent reference, int flags, int group, int key);
        public void setEditable(boolean editable);
        public void setLabelName(String message);
        public void setKeyboardVisible(boolean visible);
        public int getSelectionStart();
        public int getSelectionEnd();
        public int getMaxLength();
        public void setSuffix(String s);
        public void setPrefix(String s);
        public void setCountdown(int level, long levelSharedMax);

        public Context getContext();
        public void hideCreateTip();
        public String getText();
    }


    /**
     * 编辑页事件回调
     */
    public interface EditorListener  extends ActivityLifecycle {

        public void onPause();


        public void onAdd();

        public void onMoveUp();

        public void onMoveDown();

        public void onConfirm();

        public void onSave();


        public void onHelp();

        public void onAnchorSelect();

        public void onPlay();

        public void onClear();

        public void onPickImage();

        public void onPickAudio();

        public void onDialogDismissed(DialogInterface dialog);

        public void onRecord();

        public void onStopRecord();

        public void onPlayPreview();

        public void onStopPreview();

        public void onFocusChanged(boolean b);

        public void onMessage(Message message);

        public void onKeyEvent(int keyCode, KeyEvent keyEvent);

        public void onNewIntent(Intent intent);

        public void onActivityResult(int requestCode, int resultCode, Intent data);

        public void onOptionToggled(int position, boolean checked);

        public void onPairSubmitted(String category, String description);

        public void onTitleChanged(String s);

    }

}
