package host;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.uvoice.user.MinetabItem;

import org.robolectric.shadows.ShadowDialog;

/**
 * The home screen's "我的" (Mine) tab as the user works it: opens the tab, taps a row of its list by the row's
 * name, and taps the confirm button of the dialog on screen.
 */
public final class MineTab {

    private MineTab() {
    }

    /** Taps the Mine tab of the home screen and returns its page once shown. */
    public static View open(Activity home) {
        // tab_4_tx is the fourth tab button, the Mine tab.
        home.findViewById(R.id.tab_4_tx).performClick();
        AppHost.run(1000);
        return RunApp.currentPage(home);
    }

    /** Taps the row of the Mine tab's list with the given name (the list scrolls to it as the user would). */
    public static void tapItem(Activity home, String name) {
        ListView list = (ListView) RunApp.currentPage(home).findViewById(R.id.tablist);
        ListAdapter adapter = list.getAdapter();
        for (int position = 0; position < adapter.getCount(); position++) {
            Object item = adapter.getItem(position);
            // The name must match exactly; rows that are not MinetabItem are skipped, and the
            // first match wins.
            if (item instanceof MinetabItem && name.equals(((MinetabItem) item).name)) {
                // Scrolling the row into view and running a layout makes getChildAt find the row's
                // view.
                list.setSelection(position);
                AppHost.run(200);
                // Children are indexed from the first visible row, not from the adapter's start.
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                        adapter.getItemId(position));
                AppHost.run(300);
                return;
            }
        }
        throw new AssertionError("no row " + name + " on the Mine tab");
    }

    /** The dialog on screen (the latest shown), or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps the confirm button ("确定") of the message dialog on screen. */
    public static void confirmDialog() {
        Dialog dialog = dialog();
        if (dialog == null) {
            throw new AssertionError("no dialog on screen");
        }
        // The dialog must have a dlg_ok view; without one findViewById gives null and the click
        // throws.
        dialog.findViewById(R.id.dlg_ok).performClick();
        AppHost.run(300);
    }
}
