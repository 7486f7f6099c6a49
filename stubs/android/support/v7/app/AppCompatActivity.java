/*
 * Replacement for android.support.v7.app.AppCompatActivity (support library): the FragmentActivity beside it,
 * with no AppCompat theme or action bar of its own.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
