/*
 * Every method body is empty, so an instance does nothing unless a subclass overrides these hooks.
 */
package com.iflytek.commonbizhelper.upgrade;

/**
 * 升级策略
 */
public class UpgradeStrategy {

    public UpgradeStrategy() {

    }

    public void onPrompt() {

    }

    public void onFailure() {

    }

    public void onCancel() {

    }

    public void onComplete() {

    }
}
