/*
 * Hosts a user's works in a two-page pager: page 0 is a VirtualMyWorksViewFragment and page 1 an
 * AudioWorksFragment, both held in the fragments list and served by an inline
 * FragmentPagerAdapter. The right title button puts the visible page into its edit or select mode,
 * which disables the tabs and locks swiping. The left button and the back key both go through
 * handleBack, which unlocks the pager and finishes the activity unless the activity or the page
 * reports an edit state. For some launches, onCreate chains a VIP-info request into a free-works
 * query that can end in a VIP offer dialog; both requests are cancelled in onDestroy.
 */
package com.iflytek.uvoice.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.NoScrollViewPager;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.FreeWorksQueryRequest;
import com.iflytek.uvoice.http.request.UserVipInfoRequest;
import com.iflytek.uvoice.http.result.FreeWorksQueryResult;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;
import com.iflytek.uvoice.util.VipHelper;
import com.iflytek.widget.VipChoiceDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class MyWorksActivity extends AnimationActivity {
    private TextView rightNavLabel;
    private TextView cancelBtn;
    private TextView showTitle;
    private ImageView leftNavIv;
    private TextView virtualMyWorksTv;
    private TextView anchorMyWorksTv;
    private View normalTitle;
    /**
     * Indexed like the pager pages, 0 virtual and 1 anchor; filled in initViews before any
     * listener reads it.
     */
    private TextView[] tabItems = new TextView[2];
    private NoScrollViewPager pager;
    /**
     * Set through setEditing; while true, handleBack does not finish the activity.
     */
    private boolean editing = false;
    /**
     * Starts at -1 so that the first selectTab(0) passes the inequality guard and applies the tab
     * styles.
     */
    private int currentTabIndex = -1;
    /**
     * Fixed order of index 0 virtual and index 1 audio; every cast in the listeners and in
     * handleBack relies on it.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private FreeWorksQueryRequest freeWorksRequest;

    private int fromType = -1;
    /**
     * Holds the pending VIP-info request so it can be cancelled before a resend or on destroy.
     */
    private UserVipInfoRequest worksPresenter;
    /**
     * On page 0 this locks tabs and swiping, sets the title from the virtual fragment's inner
     * index (0 audio, 1 video; any other index leaves the title as it was), then refreshes. On
     * page 1 the title is always switched, but tabs lock only when the audio fragment has works.
     */
    private View.OnClickListener rightNavListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (currentTabIndex) {
                case 0:
                    setTabsEnabled(false);
                    pager.setNoScroll(true);
                    switch (((VirtualMyWorksViewFragment) fragments.get(0)).getCurrentIndex()) {
                        case 0:
                            setTitleText("音频配音作品");
                            break;
                        case 1:
                            setTitleText("视频配音作品");
                            break;
                    }
                    ((VirtualMyWorksViewFragment) fragments.get(0)).refreshCurrentWorks();
                    return;
                case 1:
                    showTitle.setText("真人配音作品");
                    // 8 and 0 are View.GONE and View.VISIBLE, which swap the normal title for the
                    // text title.
                    normalTitle.setVisibility(8);
                    showTitle.setVisibility(0);
                    if (((AudioWorksFragment) fragments.get(1)).hasWorks()) {
                        setTabsEnabled(false);
                        pager.setNoScroll(true);
                        ((AudioWorksFragment) fragments.get(1)).refresh();
                        return;
                    }
                    ((AudioWorksFragment) fragments.get(1)).setActivityEditMode(false);
                    return;
                default:
                    return;
            }
        }
    };

    private View.OnClickListener leftNavListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The normal title comes back even when handleBack only leaves an edit mode and does
            // not finish.
            normalTitle.setVisibility(0);
            showTitle.setVisibility(8);
            handleBack();
        }
    };
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Matches the clicked view by reference, so a view that is not a tab changes nothing;
            // the page listener then restyles the tabs.
            for (int i = 0; i < 2; i++) {
                if (tabItems[i] == v) {
                    pager.setCurrentItem(i);
                }
            }
        }
    };
    /**
     * Logs an event whose so_ty is "3" when the launch intent's "free" extra is true, otherwise
     * "2", then opens the VIP center.
     */
    private View.OnClickListener vipButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = getIntent();
            boolean isFree = intent.getBooleanExtra("free", false);
            HashMap<String, String> extras = new HashMap<String, String>();
            extras.put("so_ty", isFree ? "3" : "2");
            SunflowerHelper.onEvent(MyWorksActivity.this, "1102001_01", extras);
            VipHelper.openVipCenter(view.getContext());
        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int pos) {
            selectTab(pos);
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * True only for a non-null scene whose isRing is 1 when the intent also carries
     * qry_order_state true; onCreate then skips the VIP check.
     */
    private boolean isRingOrderPending(Intent intent, Scene scene) {
        return scene != null && scene.getIsRing() == 1 && intent.getBooleanExtra("qry_order_state", false);
    }

    private void setTitleText(String str) {
        showTitle.setText(str);
        normalTitle.setVisibility(8);
        showTitle.setVisibility(0);
    }

    /**
     * Back icon and cancel button are mutually exclusive: disabled tabs (edit mode) show cancel,
     * enabled tabs show the back icon.
     */
    private void setTabsEnabled(boolean enabled) {
        virtualMyWorksTv.setEnabled(enabled);
        anchorMyWorksTv.setEnabled(enabled);
        leftNavIv.setVisibility(enabled ? View.VISIBLE : View.GONE);
        cancelBtn.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    private void selectTab(int tabIndex) {
        // Repeated selection is ignored; an index other than 0 or 1 is still stored but leaves the
        // styles unchanged.
        if (currentTabIndex != tabIndex) {
            currentTabIndex = tabIndex;
            if (tabIndex == 0) {
                tabItems[0].setTextColor(getResources().getColor(R.color.client_color));
                tabItems[0].setBackgroundResource(R.drawable.av_tab_bg_left_sel);
                tabItems[1].setTextColor(getResources().getColor(R.color.white));
                tabItems[1].setBackgroundResource(R.drawable.av_tab_bg_right_nor);
            } else if (tabIndex == 1) {
                tabItems[0].setTextColor(getResources().getColor(R.color.white));
                tabItems[0].setBackgroundResource(R.drawable.av_tab_bg_left_nor);
                tabItems[1].setTextColor(getResources().getColor(R.color.client_color));
                tabItems[1].setBackgroundResource(R.drawable.av_tab_bg_right_sel);
            }
        }
    }

    private void showFreeWorksDialog(int cnt) {
        Intent intent = getIntent();
        boolean isFree = intent.getBooleanExtra("free", false);
        // The dialog receives the free count and the "free" flag, and its VIP button uses
        // vipButtonListener.
        VipChoiceDialog dialog = new VipChoiceDialog(this,vipButtonListener,cnt,isFree);
        dialog.show();
    }

    /**
     * First step of the chain. hasFree stays true when the response is not a success, so only a
     * successful answer naming a VIP user stops the free-works query; any nonzero errCode just
     * closes the loading indicator.
     */
    private HttpCallback vipInfoCallback = new HttpCallback() {
        @Override
        public void onResponse(HttpResponse2 result, int errCode) {
            if (errCode == 0) {
                boolean hasFree = true;
                UserVipInfoRequestResult vipResult = (UserVipInfoRequestResult) result;
                if (vipResult.requestSuccess()) {
                    hasFree = hasFree && !VipHelper.isVipUser(vipResult);
                }
                if (hasFree) {
                    requestFreeWorks();
                } else {
                    dismissLoading();
                }
            } else {
                dismissLoading();
            }
        }
    };
    /**
     * Second step of the chain. The dialog appears only for errCode 0 with a successful result,
     * but loading is dismissed in every case, closing the indicator opened in requestVipInfo.
     */
    private HttpCallback freeWorksCallback = new HttpCallback() {
        @Override
        public void onResponse(HttpResponse2 result, int errCode) {
            if (errCode == 0) {
                FreeWorksQueryResult fwResult = (FreeWorksQueryResult) result;
                if (fwResult.requestSuccess()) {
                    showFreeWorksDialog(fwResult.count);
                }
            }
            dismissLoading();
        }
    };

    private void initViews() {
        pager = (NoScrollViewPager) findViewById(R.id.pager);
        // initViews must run before initFragments, which sets the adapter on this pager.
        pager.addOnPageChangeListener(pageChangeListener);
        rightNavLabel = (TextView) findViewById(R.id.right_nav_label);
        cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        showTitle = (TextView) findViewById(R.id.show_title);
        leftNavIv = (ImageView) findViewById(R.id.left_nav_iv);
        normalTitle = findViewById(R.id.normal_title);
        findViewById(R.id.right_nav).setOnClickListener(rightNavListener);
        findViewById(R.id.left_nav).setOnClickListener(leftNavListener);
        virtualMyWorksTv = (TextView) findViewById(R.id.virtual_myworks_tv);
        anchorMyWorksTv = (TextView) findViewById(R.id.anchor_myworks_tv);
        tabItems[0] = virtualMyWorksTv;
        tabItems[1] = anchorMyWorksTv;
        for (int i = 0; i < 2; i++) {
            tabItems[i].setOnClickListener(tabClickListener);
        }
        // Applies the page-0 styles and the non-editing state: edit label, unlocked pager, enabled
        // tabs.
        selectTab(0);
        setEditing(false);
    }

    /**
     * Both fragments get the same base arguments; fromType must already be read from the intent,
     * as onCreate does before this call.
     */
    private void initFragments() {
        Intent intent = getIntent();
        Fragment fragment = Fragment.instantiate(this, AudioWorksFragment.class.getName());
        Fragment fragment1 = Fragment.instantiate(this, VirtualMyWorksViewFragment.class.getName());
        if (intent != null) {
            Bundle arguments = new Bundle();
            arguments.putString("work_id", intent.getStringExtra("key_work_id"));
            arguments.putInt("from_type", fromType);
            arguments.putSerializable(Scene.KEY, intent.getSerializableExtra(Scene.KEY));
            arguments.putInt("qry_type", 2);
            // The audio fragment gets a copy taken before loc_video is added, so only the virtual
            // fragment receives loc_video.
            fragment.setArguments(new Bundle(arguments));
            arguments.putInt("loc_video", intent.getIntExtra("loc_video", -1));
            fragment1.setArguments(arguments);
        }
        // Added by explicit index so the virtual fragment sits at 0 and the audio fragment at 1,
        // matching the tab order.
        this.fragments.add(0, fragment1);
        this.fragments.add(1, fragment);
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int index) {
                return fragments.get(index);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        pager.setAdapter(adapter);
    }

    /**
     * Tabs and swiping are restored on every tab before deciding. The activity finishes when it is
     * not editing and the page's call returns false; on page 0 a null from isCurrentEditing counts
     * as false.
     */
    private void handleBack() {
        switch (currentTabIndex) {
            case 0:
                Boolean exitVirtualMode = ((VirtualMyWorksViewFragment) fragments.get(0)).isCurrentEditing();
                setTabsEnabled(true);
                pager.setNoScroll(false);
                if (!(editing || (exitVirtualMode != null ? exitVirtualMode : false))) {
                    finish();
                    return;
                }
                return;
            case 1:
                Boolean exitHumanMode = ((AudioWorksFragment) fragments.get(1)).exitSelectModeIfActive();
                setTabsEnabled(true);
                pager.setNoScroll(false);
                if (!(editing || exitHumanMode)) {
                    finish();
                    return;
                }
                return;
            default:
                finish();
                return;
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }



    private void requestVipInfo() {
        // This indicator stays up until one of the two callbacks dismisses it.
        showLoading(-1, false, 1);
        // Cancels a previous request first, so only one VIP-info request is outstanding.
        cancelVipRequest();
        worksPresenter = new UserVipInfoRequest(vipInfoCallback);
        worksPresenter.send(this);
    }

    private void cancelVipRequest() {
        if (worksPresenter != null) {
            worksPresenter.cancel();
        }
    }

    private void requestFreeWorks() {
        // Same single-request rule as the VIP query, kept in freeWorksRequest for later
        // cancellation.
        cancelFreeWorksRequest();
        freeWorksRequest = new FreeWorksQueryRequest(freeWorksCallback);
        freeWorksRequest.send(this);
    }

    private void cancelFreeWorksRequest() {
        if (freeWorksRequest != null) {
            freeWorksRequest.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_works);
        Intent intent = getIntent();
        Speaker anchor = (Speaker) intent.getSerializableExtra("anchor");
        fromType = intent.getIntExtra("from_type", -1);
        Scene scene = (Scene) intent.getSerializableExtra(Scene.KEY);
        // The VIP check runs only when no ring order is pending, VipHelper counts the anchor as a
        // VIP speaker, and from_type is 10.
        if (!isRingOrderPending(intent, scene) && VipHelper.isSpeakerVip(anchor) && fromType == 10) {
            requestVipInfo();
        }
        // The request is sent before the views exist; only its callbacks touch the UI, after these
        // init calls have run.
        initViews();
        initFragments();
    }

    /**
     * Switches the right label between delete and edit, and locks swiping and disables tabs while
     * editing.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        rightNavLabel.setText(getString(editing ? R.string.btn_delete : R.string.create_edit));
        pager.setNoScroll(editing);
        setTabsEnabled(!editing);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending, so no later callback chain starts for this activity.
        cancelVipRequest();
        cancelFreeWorksRequest();
    }
}
