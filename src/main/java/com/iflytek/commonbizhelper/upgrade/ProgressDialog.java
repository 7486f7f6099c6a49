/*
 * Shows a modal progress dialog whose title and content are set once at construction, while its
 * bar and percentage text change on each updateProgress call. Views are looked up once in
 * setupViews and kept in fields, so the later methods rely on the constructor having run. A caller
 * can register a ProgressClickListener through setListener. The back key and the background
 * button, which is hidden at creation, both forward to that listener.
 */
package com.iflytek.commonbizhelper.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.commonbizhelper.R;

public class ProgressDialog
        extends Dialog {

    private Context context;

    // 进度条
    private ProgressBar progressBar;
    // 进度显示1
    private TextView percent1;
    // 进度显示2，如53%
    private TextView percent2;
    // 水平分割线
    private View line;
    // 后台按钮
    private View gobgbtn;

    // 对话框监听器
    private ProgressClickListener listener;

    public interface ProgressClickListener {

        // 用户点击返回键时执行
        public void onBackPressed();

        // 只有当有后台按钮时，用户点击后台按钮会触发此事件
        public void onBackgroundClick();
    }

    public ProgressDialog(Context context, String title, String content) {
        super(context);
        // Must run before setContentView in setupViews, because a window feature can only be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent window background lets the inflated layout draw its own shape
        // instead of the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        setCanceledOnTouchOutside(false);
        this.context = context;
        setupViews(title, content);
    }

    private void setupViews(String title, String content) {

        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.myprogress_dlg, null);
        // 设置标题与内容
        ((TextView)dialogLayout.findViewById(R.id.title)).setText(title);
        ((TextView)dialogLayout.findViewById(R.id.content)).setText(content);
        // 设置进度条与后台按钮操作
        progressBar = (ProgressBar)dialogLayout.findViewById(R.id.progress);
        percent1 = (TextView)dialogLayout.findViewById(R.id.percent1);
        percent2 = (TextView)dialogLayout.findViewById(R.id.percent2);
        line = dialogLayout.findViewById(R.id.line);
        gobgbtn = dialogLayout.findViewById(R.id.gobgbtn);

        gobgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭自己，交给应用去管理
                dismiss();
                // The listener is optional, and the dialog is dismissed whether or not one is set.
                if (listener != null) {
                    listener.onBackgroundClick();
                }
            }
        });

        // 默认隐藏后台按钮与区分线、第一个百分比显示
        line.setVisibility(View.GONE);
        gobgbtn.setVisibility(View.GONE);
        percent1.setVisibility(View.GONE);

        setContentView(dialogLayout);
    }

    public void reset() {

    }

    public void updateProgress(int total, int value) {
        // The bar is scaled by total, but the text shows value with a percent sign appended and
        // ignores total. With total 200 and value 50, the bar sits at one quarter while the text
        // reads 50%.
        progressBar.setMax(total);
        progressBar.setProgress(value);
        String percent1Str = value + "%";
        String percent2Str = value + "/100";
        percent2.setText(percent1Str);
    }

    public void setListener(ProgressClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Returning true consumes the search key, so it never reaches the default Dialog handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) { // 不接受搜索键的事件
            result = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 按返回键事件让外类处理
            if (listener != null) {
                // The listener is told before the default handling runs, and the method still
                // returns Dialog's own result for the back key.
                listener.onBackPressed();
            }
            result = super.onKeyDown(keyCode, event);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
