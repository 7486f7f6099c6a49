/*
 * Replacement for android.support.v4.view.PagerAdapter (support library): the framework's own
 * com.android.internal.widget.PagerAdapter under the support name.
 */
package android.support.v4.view;

public abstract class PagerAdapter extends com.android.internal.widget.PagerAdapter {
}
