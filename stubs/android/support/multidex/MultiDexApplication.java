/*
 * Replacement for android.support.multidex.MultiDexApplication (multidex support library): a plain Application;
 * there is no second dex to install on the JVM.
 */
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
