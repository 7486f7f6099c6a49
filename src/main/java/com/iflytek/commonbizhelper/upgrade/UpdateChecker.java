/*
 * Abstract base for version checks. check stores the callback and then runs the subclass's
 * doCheck, which reports its outcome through listener.onCheckResult.
 */
package com.iflytek.commonbizhelper.upgrade;

import android.content.Context;
import android.widget.Toast;

/**
 * 升级检查类
 */
public abstract class UpdateChecker {

    protected Context context;
    protected CheckCallback listener;

    public interface CheckCallback {
        public void onCheckResult(boolean isSilent, int result, String downloadUrl,
                                  String message, String newVersionDesc);
    }

    // 版本更新检查策略
    public abstract void doCheck();

    public UpdateChecker(Context context) {
        this.context = context;
    }

    // 升级检查操作
    public void check(CheckCallback listener) {
        // Stored before doCheck so that a result reported synchronously can already reach the
        // callback.
        this.listener = listener;
        doCheck();
    }

    protected void showToast(String log) {
        if (context != null) {
            // Uses the application context, and is skipped when context is null.
            Toast.makeText(context.getApplicationContext(), log, Toast.LENGTH_LONG).show();
        }
    }
}
