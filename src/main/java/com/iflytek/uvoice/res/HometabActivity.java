/*
 * Hosts a four-tab home screen in a pager that cannot be swiped, and on create it may show a
 * launch splash, asks for storage and phone-state permissions, and starts background service
 * requests. Tab changes arrive either from label clicks through switchTab or from pager callbacks
 * through onPageSelected, and both end in selectTab, which repaints every icon and text colour. A
 * badge dot on the fourth tab mirrors the active, locked and pending flags of the shared AppState
 * singleton; a local broadcast receiver sets those flags, and switchTab and onResume read them.
 * Back presses close the audio tip, then the service tip, and otherwise need a second press within
 * 3 seconds to stop the service and finish.
 */
package com.iflytek.uvoice.res;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.baidu.android.pushservice.PushManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.location.LocationEvent;
import com.iflytek.location.LocationReceiver;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.PrefsUtils;
import com.iflytek.common.util.ProcessUtils;
import com.iflytek.commonbizhelper.upgrade.UpgradeManager;
import com.iflytek.controlview.NoScrollViewPager;
import com.iflytek.domain.b.UserManager;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.AppState;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.push.PushConfig;
import com.iflytek.uvoice.res.adapter.ClazzFragmentStatePagerAdapter;
import com.iflytek.uvoice.res.home.HomeFragment;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.util.SessionEventHub;
import com.iflytek.uvoice.user.MineTabFragment;

import java.util.ArrayList;
import java.util.List;

public class HometabActivity extends AnimationActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, BaseFragment.AnimationCallback {

    /**
     * Tab labels in tab order; index i matches pager page i and fragmentClasses entry i, and
     * initViews fills all four before any tab is painted.
     */
    private TextView[] tabTexts = new TextView[4];
    private NoScrollViewPager viewPager;
    private FragmentManager fragmentManager;
    SimpleDraweeView splashView;
    /**
     * Page fragment classes handed to the pager adapter in initTabs; their order fixes the page
     * indices 0 to 3.
     */
    private List<Class<? extends Fragment>> fragmentClasses = new ArrayList<>();

    /**
     * -1 means no tab is selected yet, and initTabs sets it to 0. switchTab compares against it to
     * skip reselecting the same tab, and the receiver uses it to avoid badging while tab 3 is
     * shown.
     */
    private int currentTab = -1;
    /**
     * checkPermissions only appends to this list and never removes from it.
     */
    private List<String> pendingPermissions = new ArrayList<String>();
    private String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };

    private View newMsgDot;

    private LocationReceiver busHelper;

    private HometabActivity.SynthResultReceiver synthReceiver;

    /**
     * Only the tab at position gets its selected icon and the client colour; the other three get
     * plain icons and the state-list colour. Positions outside 0 to 3 return with nothing changed.
     * Both colours are loaded on the first call and cached afterwards. For example, position 2
     * paints tab_3_select on the third label and plain icons on labels 0, 1 and 3.
     */
    private void selectTab(int position) {

        if (position < 0 || position > 3) {
            return;
        }

        // A colour of 0 serves as the not-yet-loaded marker for this cache.
        if (tabSelectedColor == 0) {
            tabSelectedColor = getResources().getColor(R.color.client_color);
        }

        int[] resIds = {R.drawable.tab_1, R.drawable.tab_2, R.drawable.tab_3, R.drawable.tab_4};
        int[] selResIds = {R.drawable.tab_1_select, R.drawable.tab_2_select, R.drawable.tab_3_select, R.drawable.tab_4_select};
        if (tabTextColor == null) {
            tabTextColor = getResources().getColorStateList(R.color.tab_text_color);
        }
        TextView[] textViews = tabTexts;
        Drawable drawable;
        for (int i = 0; i < resIds.length; i++) {
            if (position == i) {
                drawable = getResources().getDrawable(selResIds[i]);
                if (drawable != null) {
                    // setCompoundDrawables uses the bounds exactly as given, so they must be set
                    // first. iconSize is set in onCreate before initTabs calls this; at 0 the
                    // icons would have no size.
                    drawable.setBounds(0, 0, iconSize, iconSize);
                    textViews[i].setCompoundDrawables(null, drawable, null, null);
                }
                textViews[i].setTextColor(tabSelectedColor);
            } else {
                drawable = getResources().getDrawable(resIds[i]);
                if (drawable != null) {
                    drawable.setBounds(0, 0, iconSize, iconSize);
                    textViews[i].setCompoundDrawables(null, drawable, null, null);
                }
                textViews[i].setTextColor(tabTextColor);
            }
        }
    }

    /**
     * Moves the pager to position without animation and returns true only when the tab actually
     * changed and the pager exists. Opening tab 3 hides the badge even when it is already current.
     * Leaving for another tab while AppState reports active, locked or pending shows the badge
     * again. setCurrentItem normally also fires onPageSelected, so selectTab can run twice for one
     * click.
     */
    private boolean switchTab(int position) {
        boolean changed = false;
        if (position == 3) {
            newMsgDot.setVisibility(View.GONE);
        }
        if (currentTab != position) {
            if (AppState.getInstance().active || AppState.getInstance().isLocked() || AppState.getInstance().hasPending()) {
                if (position != 3) {
                    newMsgDot.setVisibility(View.VISIBLE);
                }
            }
            currentTab = position;
            if (viewPager != null) {
                viewPager.setCurrentItem(currentTab, false);
                selectTab(position);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Handed to SessionEventHub in onCreate. Finishing exits the app, cancelling clears the
     * helper's strategy field, and result codes are ignored.
     */
    UpgradeManager.ManagerListener sessionListener = new UpgradeManager.ManagerListener() {
        @Override
        public void onResultCode(int code) {

        }

        @Override
        public void onFinished() {
            exitApp();
        }

        @Override
        public void onCancelRequested() {
            UVoiceApplication.getInstance().getHelper().strategy = null;
        }

    };

    private View audioTipView;
    private View serviceTipView;
    /**
     * Set when onCreate shows the splash, and consumed by the next onResume to schedule hiding it.
     */
    private boolean splashPending;

    /**
     * The splash appears only when the launch intent carries this boolean extra as true. It takes
     * the first URL from the cached base config when one exists; otherwise the view is shown
     * without a new image. Making it clickable stops taps from reaching the views beneath it.
     */
    private void showLaunchSplash() {
        boolean hasSplash = getIntent().getBooleanExtra("INTENT_KEY_LANUCHINFO", false);
        if (hasSplash) {
            splashView.setVisibility(View.VISIBLE);
            splashView.setClickable(true);
            AppBaseConfigResult result = AppCache.getAppBaseConfig();
            if (result != null) {
                if (result.splash_pics != null && result.splash_pics.length > 0) {
                    splashView.setImageURI(Uri.parse(result.splash_pics[0]));
                }
            }
            splashPending = true;
        }
    }

    /**
     * On the first resume after a splash, the splash is hidden 3500 ms later. The flag is cleared
     * right after posting so later resumes do not queue more hides; on those resumes a
     * still-visible splash is hidden at once.
     */
    private void hideSplashDelayed() {
        if (splashPending) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    splashView.setVisibility(View.GONE);
                }
            }, 3500);
            splashPending = false;
        } else {
            if (splashView.getVisibility() == View.VISIBLE) {
                splashView.setVisibility(View.GONE);
            }
        }
    }

    private int tabSelectedColor;
    private ColorStateList tabTextColor = null;
    /**
     * Icon edge length in pixels, which is 26 dp converted in onCreate; it stays 0 until then.
     */
    private int iconSize = 0;
    private View bottomLine;

    private void initViews() {
        audioTipView = findViewById(R.id.rl_audio_tip);
        serviceTipView = findViewById(R.id.rl_service_tip);
        audioTipView.setOnClickListener(this);
        serviceTipView.setOnClickListener(this);
        viewPager = (NoScrollViewPager) findViewById(R.id.home_tab_viewpager);
        // With swiping turned off, only tab clicks change pages, and a limit of 3 keeps all four
        // pages alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(this);
        viewPager.setNoScroll(true);

        tabTexts[0] = (TextView) findViewById(R.id.tab_1_tx);
        tabTexts[1] = (TextView) findViewById(R.id.tab_2_tx);
        tabTexts[2] = (TextView) findViewById(R.id.tab_3_tx);
        tabTexts[3] = (TextView) findViewById(R.id.tab_4_tx);

        newMsgDot = findViewById(R.id.tab_4_newmsg);

        for (int i = 0; i < tabTexts.length; i++) {
            tabTexts[i].setOnClickListener(this);
        }
        bottomLine = findViewById(R.id.bottom_line);
        Drawable drawable = getResources().getDrawable(R.drawable.tab_3);

        drawable.setBounds(0, 0, iconSize, iconSize);
        bgView = findViewById(R.id.bgview);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bgView
                .getLayoutParams();
        // Puts bgView below two title heights plus 0.7 dp. For example, if dpToPx gives 2 and
        // title_height is 48 px, the margin is 2 + 2 * 48 = 98 px.
        layoutParams.topMargin = DensityUtils.dpToPx(0.7f, this) + 2
                * getResources().getDimensionPixelSize(R.dimen.title_height);
    }

    /**
     * Must run after initViews because it uses viewPager. The indexed adds assume the list starts
     * empty. currentTab is set directly here rather than through switchTab, so no badge logic runs
     * at startup.
     */
    private void initTabs() {
        fragmentClasses.add(0, HomeFragment.class);
        fragmentClasses.add(1, AVSampleTabFragment.class);
        fragmentClasses.add(2, SpeakerTabFragment.class);
        fragmentClasses.add(3, MineTabFragment.class);
        fragmentManager = getSupportFragmentManager();
        viewPager.setAdapter(new ClazzFragmentStatePagerAdapter(fragmentManager, this, fragmentClasses));
        currentTab = 0;
        selectTab(currentTab);
        viewPager.setCurrentItem(currentTab);
    }

    public void setBgViewVisible(boolean visible) {
        if (visible) {
            bgView.setVisibility(View.VISIBLE);
        } else {
            bgView.setVisibility(View.GONE);
        }
    }

    private View bgView;

    private void hideServiceTip() {
        serviceTipView.setVisibility(View.GONE);
    }

    /**
     * Hides the audio tip, stores false under key_service_tip in the video_service_tip
     * preferences, and then shows the service tip, so the two tips appear in that order.
     */
    private void dismissAudioTip() {
        audioTipView.setVisibility(View.GONE);
        SharedPreferences sp = PrefsUtils.getSharedPreferences(this, "video_service_tip");
        sp.edit().putBoolean("key_service_tip", false).apply();
        serviceTipView.setVisibility(View.VISIBLE);
    }

    /**
     * Starting at -1 makes the first press always count as more than 3000 ms after the previous
     * one.
     */
    private long lastBackPressTime = -1;

    // A second back press within 3 seconds exits the app.
    private void handleBackPress() {
        long timeNow = System.currentTimeMillis();
        // Presses at 10000 and 12500 ms are 2500 ms apart, so the second one exits. Presses at
        // 10000 and 14000 ms are 4000 ms apart, so the toast shows again and the timer restarts.
        if (timeNow - lastBackPressTime > 3000) {
            lastBackPressTime = timeNow;
            showToast(String.format(getString(R.string.press_back_exit), getString(R.string.app_name)));
        } else {
            exitApp();
        }
    }

    public void exitApp() {
        // The background service is stopped before the activity finishes.
        stopService(new Intent(this, UVoiceService.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission request is not awaited, so onCreate carries on while the dialog is
        // pending.
        checkPermissions();
        setContentView(R.layout.home_tab_activity_layout);
        splashView = (SimpleDraweeView) findViewById(R.id.weicome_imageview);
        // The bundle is null only on a fresh launch, so a restored activity does not show the
        // splash again.
        if (savedInstanceState == null) {
            showLaunchSplash();
        }
        // This must come before initViews and initTabs, because selectTab sizes the icons with it.
        iconSize = DensityUtils.dpToPx(26, this);
        initViews();
        initTabs();
        if (UserManager.getInstance().isLoggedIn()) {
            UVoiceService.startUserExtInfo(this);
            UVoiceService.startRefreshUserInfo(this);
        }
        SessionEventHub.create().show(this, sessionListener);
        initPush();
        UVoiceService.startResAtStart(this);
        // The first synth server request goes out without a province; a later LocationEvent
        // repeats it with one.
        UVoiceService.startSynthServerRequest(this, null);
        registerSynthReceiver();
        SpeechUtility.createUtility(getApplicationContext(), "appid=" + getString(R.string.msc_appid));
        FlowerCollector.setCollectWfEnable(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location and unsubscribes, and then the synth receiver is removed.
        refreshBus();
        unregisterSynthReceiver();//注销广播

    }

    /**
     * Drops any queued message 11 so that the onHandlerMessage fallback does not send a second
     * request. It unsubscribes after the first event and then repeats the synth server request
     * with the reported province.
     */
    public void onEventMainThread(LocationEvent event) {
        handler.removeMessages(11);
        busHelper.unregisterSubscriber(this);
        UVoiceService.startSynthServerRequest(this, event.getProvince());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handled = true;
                if (audioTipView.getVisibility() == View.VISIBLE) {
                    dismissAudioTip();
                } else if (serviceTipView.getVisibility() == View.VISIBLE) {
                    hideServiceTip();
                } else {
                    handleBackPress();
                }
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Only this extra is read; when it is true, the activity jumps to tab 3, which also
            // clears the badge.
            boolean open_mine = intent.getBooleanExtra("key_switch_tab_mine", false);
            if (open_mine) {
                switchTab(3);
            }

        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // currentTab is kept in step here for any page change the pager reports, and the tabs are
        // then repainted.
        currentTab = position;
        selectTab(currentTab);
        onTabSwitched();
    }

    /**
     * Public hook that runs after each page selection; its body is empty.
     */
    public void onTabSwitched() {
    }

    @Override
    public void onClick(View view) {
        if (view == tabTexts[0]) {
            switchTab(0);
            SunflowerHelper.onEvent(this, "0100002_01");
        } else if (view == tabTexts[1]) {
            switchTab(1);
            SunflowerHelper.onEvent(this, "0100003_01");
        } else if (view == tabTexts[2]) {
            switchTab(2);
            SunflowerHelper.onEvent(this, "0100004_01");
        } else if (view == tabTexts[3]) {
            switchTab(3);
            SunflowerHelper.onEvent(this, "0100005_01");
        } else if (view == audioTipView) {
            dismissAudioTip();
        } else if (view == serviceTipView) {
            hideServiceTip();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSplashDelayed();
        // The badge is recomputed from AppState on every resume, so flags changed while away show
        // up on return; unlike switchTab, this also shows it while tab 3 is current.
        if (AppState.getInstance().isLocked() || AppState.getInstance().active || AppState.getInstance().hasPending()) {
            newMsgDot.setVisibility(View.VISIBLE);
        } else {
            newMsgDot.setVisibility(View.GONE);
        }
    }

    /**
     * Collects every required permission not yet granted and requests them together with request
     * code 2, or makes no request if all are granted. Any exception is printed and swallowed.
     */
    public void checkPermissions() {
        try {
            for (String perm : requiredPermissions) {
                if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this,
                        perm)) {
                    pendingPermissions.add(perm);
                }
            }
            if (!pendingPermissions.isEmpty()) {
                String[] array = new String[pendingPermissions.size()];
                ActivityCompat.requestPermissions(this, pendingPermissions.toArray(array),
                        2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initPush() {
        // Push work starts with the api_key meta value, and location-based push is enabled, when
        // PushConfig reports push as not enabled or the named push service is not running;
        // otherwise this does nothing.
        if (!PushConfig.isEnabled(getApplicationContext()) || !ProcessUtils.isServiceRunning(this, "com.baidu.android.pushservice.PushService")) {
            PushManager.startWork(getApplicationContext(), 0,
                    PushConfig.getMetaValue(this, "api_key"));
            PushManager.enableLbs(getApplicationContext());
        }
    }

    /**
     * Does nothing while busHelper is null.
     */
    private void refreshBus() {
        if (busHelper != null) {
            busHelper.stopLocation(this);
            busHelper.unregisterSubscriber(this);
        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        switch (msg.what) {
            // Message 11 ends the location wait: location is stopped, and the request goes out
            // without a province.
            case 11:
                refreshBus();
                UVoiceService.startSynthServerRequest(this, null);
                break;
        }
    }

    private void registerSynthReceiver() {
        // The null check keeps repeated calls from registering a second receiver.
        if (synthReceiver == null) {
            synthReceiver = new HometabActivity.SynthResultReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_video_synth_success");
            filter.addAction("action_audio_synth_success");
            LocalBroadcastManager.getInstance(this).registerReceiver(synthReceiver, filter);
        }
    }

    private void unregisterSynthReceiver() {
        if (synthReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(synthReceiver);
            synthReceiver = null;
        }
    }

    /**
     * A video success sets AppState.locked, and an audio success sets AppState.active. Either one
     * shows the badge unless tab 3 is current, and switchTab and onResume later read the same
     * flags.
     */
    private class SynthResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("action_video_synth_success")) {
                    AppState.getInstance().locked = true;
                    if (currentTab != 3) {
                        newMsgDot.setVisibility(View.VISIBLE);
                    }
                } else if (intent.getAction().equals("action_audio_synth_success")) {
                    AppState.getInstance().active = true;
                    if (currentTab != 3) {
                        newMsgDot.setVisibility(View.VISIBLE);
                    }
                }

            }
        }
    }

    @Override
    public void onAnimationEnd(BaseFragment fragment) {

    }

    @Override
    public void onAnimationStart(BaseFragment fragment) {

    }
}
