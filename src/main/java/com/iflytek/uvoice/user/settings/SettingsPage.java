package com.iflytek.uvoice.user.settings;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.system.AppVersionUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonbizhelper.upgrade.UpgradeManager;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.b.SessionToken;
import com.iflytek.domain.b.UserManager;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.ChannelHelper;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.util.SessionEventHub;
import com.iflytek.uvoice.util.H5UrlBuilder;

import java.util.ArrayList;

public class SettingsPage extends AnimationPageBase implements AdapterView.OnItemClickListener {

    private ListView listView;
    private ArrayList<SettingItem> items;
    private SettingsAdapter adapter;
    private SessionEventHub eventHub;
    private TextView appNameView;
    private TextView versionView;
    private TextView copyrightView;
    private View protocolView;
    private ChannelHelper channelHelper;

    /**
     * Set from UserManager in createView on each view creation.
     */
    private boolean loggedIn = false;

    public SettingsPage(AnimationActivity activity) {
        super(activity);
    }

    private void setupList() {
        // Entry order sets list positions, but onItemClick dispatches on each item's type, so
        // reordering does not change what a row opens.
        items = new ArrayList<>();
        items.add(new SettingItem(9, UVoiceApplication.getInstance().getString(R.string
                .settings_upgrade_check)));
        items.add(new SettingItem(0, UVoiceApplication.getInstance().getString(R.string
                .settings_help)));
        items.add(new SettingItem(2, UVoiceApplication.getInstance().getString(R.string
                .settings_contactsus)));
        items.add(new SettingItem(8, UVoiceApplication.getInstance().getString(R.string
                .settings_score)));

        // The adapter shares this list instance, and adapter must exist before the upgrade
        // listener can report a result code.
        adapter = new SettingsAdapter(activity, items);

        listView.setAdapter(adapter);
    }

    private void openHelp() {
        // The cached help_url wins when non-empty; otherwise the new_user_guide resource is used.
        AppBaseConfigResult result = AppCache.getAppBaseConfig();
        String urlStr = activity.getString(R.string.new_user_guide);
        if (result != null && StringUtils.isNotEmpty(result.help_url)) {
            urlStr = result.help_url;
        }
        Intent intent = new Intent(activity, CommonH5Activity.class);
        intent.putExtra("link_url", H5UrlBuilder.buildUrl(urlStr, activity));
        intent.putExtra("title", activity.getString(R.string.settings_help));
        activity.startActivityWithAnim(intent);
    }

    private void openFeedback() {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        // Request code 1 is the value onActivityResult matches before it shows the feedback toast.
        activity.launchForResult(intent, 1,
                R.anim.push_left_in,
                R.anim.push_right_out);
    }

    private void openContactUs() {
        AppBaseConfigResult result = AppCache.getAppBaseConfig();
        String urlStr = activity.getString(R.string.contactsus_url);
        if (result != null && StringUtils.isNotEmpty(result.contact_url)) {
            urlStr = result.contact_url;
        }
        Intent intent = new Intent(activity, CommonH5Activity.class);
        intent.putExtra("link_url", H5UrlBuilder.buildUrl(urlStr, activity));
        intent.putExtra("title", activity.getString(R.string.settings_contactsus));
        activity.startActivityWithAnim(intent);
    }

    private void openMarket() {
        if (activity != null) {
            try {
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(activity, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    private void openAbout() {
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivityWithAnim(intent);
    }

    @Override
    public void onActivityResult(int resultCode, int resultType, Intent resultData) {
        // Whatever the names say, the first argument is matched against request code 1 from
        // openFeedback and the second against RESULT_OK.
        if (resultCode == 1 && resultType == Activity.RESULT_OK) {
            // The toast is posted as message 1510 after 200 ms, and onMessage handles it.
            messageHandler.sendEmptyMessageDelayed(1510, 200);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
        case 1510:
            showToast("反馈成功");
            break;
        default:
            break;
        }
    }

    @Override
    public void onTimedOut(LoadingDialog dialog, int type) {
    }

    @Override
    protected void onDelayedTask() {
        super.onDelayedTask();
    }

    @Override protected View createView() {
        View view = LayoutInflater.from(UVoiceApplication.getInstance()).inflate(R.layout
                .settings_layout, null);
        appNameView = (TextView) view.findViewById(R.id.appname);
        versionView = (TextView) view.findViewById(R.id.version);
        copyrightView = (TextView) view.findViewById(R.id.copyright);
        protocolView = view.findViewById(R.id.userProtocolView);

        appNameView.setText(R.string.app_name);
        String versionInfo = AppVersionUtils.getAppVersionName(activity, activity.getPackageName());
        versionView.setText(String.format(activity.getString(R.string.current_version_format), versionInfo));

        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);

        UserManager userManager = UserManager.getInstance();
        if (userManager.isLoggedIn()) {
            loggedIn = true;
        } else {
            loggedIn = false;
        }

        // setupList runs before the upgrade check, so adapter is non-null when upgradeListener
        // receives a result code.
        setupList();

        // The hub is kept in a field so the type 9 item can run the check again later.
        eventHub = SessionEventHub.create();

        // upgradeListener is a field initializer, so it is already set when the constructor
        // finishes, before createView runs.
        eventHub.showDialog(activity, false, true, upgradeListener);

        AppBaseConfigResult configResult = AppCache.getAppBaseConfig();
        String website = activity.getString(R.string.website);
        if (configResult != null && StringUtils.isNotEmpty(configResult.website)) {
            website = configResult.website;
        }
        copyrightView.setText(
                String.format(activity.getString(R.string.about_copy_right)));

        protocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same fallback applies as elsewhere: a non-empty cached agreement_url
                // replaces the protocol_url resource.
                AppBaseConfigResult result = AppCache.getAppBaseConfig();
                String urlStr = activity.getString(R.string.protocol_url);
                if (result != null && StringUtils.isNotEmpty(result.agreement_url)) {
                    urlStr = result.agreement_url;
                }
                Intent intent = new Intent(activity, CommonH5Activity.class);
                intent.putExtra("link_url", H5UrlBuilder.buildUrl(urlStr, activity));
                intent.putExtra("title", activity.getString(R.string.user_protocol));
                activity.startActivityWithAnim(intent);
            }
        });

        return view;
    }

    @Override
    public CharSequence getTitle() {
        return UVoiceApplication.getInstance().getString(R.string.minetab_about);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Tag 0 marks the channel check as done when channelHelper has been set.
        LoadingDialog loadingDialog = (LoadingDialog) dialog;
        switch (loadingDialog.getTag()) {
        case 0:
            if (null != channelHelper) {
                channelHelper.markChecked();
            }
            break;
        default:
            break;
        }
    }


    private ChannelHelper.ChannelListener channelListener = new ChannelHelper.ChannelListener() {
    };

    /**
     * Reports the outcome of each upgrade check started from this page.
     */
    UpgradeManager.ManagerListener upgradeListener = new UpgradeManager.ManagerListener() {
        @Override public void onCancelRequested() {
            // Clearing the shared upgrade result makes pages that read it, such as the about page,
            // treat no upgrade as pending.
            UVoiceApplication.getInstance().getHelper().upgradeResult = null;
        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onResultCode(int code) {
            // Any nonzero code shows the tip on the upgrade row; for example, 0 hides it and 2
            // shows it.
            if (code != 0) {
                adapter.setShowUpgradeTip(true);
            } else {
                adapter.setShowUpgradeTip(false);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Out-of-range positions return early so items.get cannot throw.
        if (position < 0 || position >= items.size()) {
            return;
        }
        switch (items.get(position).type) {
        case 0:
            openHelp();
            break;
        case 1:
            openFeedback();
            break;
        case 2:
            openContactUs();
            break;
        case 3:
            openAbout();
            break;
        case 7:
            ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the current session user id as plain text and confirms with a toast.
            ClipData mClipData = ClipData.newPlainText("密钥", SessionToken.getInstance().userId);
            clipboardManager.setPrimaryClip(mClipData);
            // 复制成功Toast
            Toast.makeText(activity.getApplicationContext(), "密钥已复制", Toast.LENGTH_SHORT).show();
            break;
        case 8:
            // An analytics event is logged before the market is opened, even if no market app
            // turns out to be installed.
            SunflowerHelper.onEvent(activity, "0800008_01");
            openMarket();
            break;
        case 9:
            // eventHub is null only before createView has run.
            if (null != eventHub) {
                eventHub.showDialog(activity, false, false, upgradeListener);
            }
            break;
        default:
            break;
        }
    }
}
