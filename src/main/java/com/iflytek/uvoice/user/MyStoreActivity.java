/*
 * Hosts MyStorePage and keeps an edit-mode flag that also sets the right nav label, starting in
 * view mode after onCreate. The left nav asks the page to refresh, and back closes the activity
 * only when the flag is false and the page's exitEditMode returns false.
 */
package com.iflytek.uvoice.user;

import android.os.Bundle;

import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;

public class MyStoreActivity extends BaseTitleActivity {
    private boolean editMode = false;

    public void setEditMode(boolean edit) {
        this.editMode = edit;
        // The label reads 删除 (delete) in edit mode and 编辑 (edit) otherwise.
        if (edit) {
            this.rightNavLabel.setText("删除");
        } else {
            this.rightNavLabel.setText("编辑");
        }
    }

    @Override
    protected int getLayoutId() {
        return 2;
    }

    @Override
    protected AnimationPageBase createTitleBar() {
        return new MyStorePage(this);
    }

    @Override
    protected void onLeftNavClick() {
        if (this.titleBar != null) {
            ((MyStorePage) this.titleBar).refreshData();
        }
    }

    @Override
    public void onBackClick() {
        // exitEditMode runs on every back press, before the flag is checked.
        boolean isExitEditMode = ((MyStorePage) this.titleBar).exitEditMode();
        if (!this.editMode && !isExitEditMode) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEditMode(false);
    }
}
