/*
 * Simple holder that pairs an app-upgrade query result with its upgrade strategy.
 */
package com.iflytek.uvoice.helper;

import com.iflytek.commonbizhelper.upgrade.UpgradeStrategy;
import com.iflytek.uvoice.http.result.config.App_upgradeResult;

public class UpgradeHolder {
    public App_upgradeResult upgradeResult;
    public UpgradeStrategy strategy;
}
