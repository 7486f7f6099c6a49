package com.iflytek.uvoice.user.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.system.AppVersionUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.ChannelHelper;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.config.App_upgradeResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.util.H5UrlBuilder;

public class AboutPage extends AnimationPageBase implements View.OnClickListener, ChannelHelper.ChannelListener {

    private TextView appNameView;
    private TextView versionView;
    private View upgradeView;
    private TextView copyrightView;
    private View protocolView;
    private TextView newVersionView;

    /**
     * Read only in onCancel, where a null value makes the tag-0 branch do nothing.
     */
    private ChannelHelper channelHelper;

    public AboutPage(AnimationActivity activity) {
        super(activity);
    }

    @Override
    public void onActivityResult(int resultCode, int resultType, Intent resultData) {
    }

    @Override
    public void onTimedOut(LoadingDialog dialog, int type) {
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.about_layout,
                null);


        appNameView = (TextView) view.findViewById(R.id.appname);
        versionView = (TextView) view.findViewById(R.id.version);
        upgradeView = view.findViewById(R.id.upgrade_version);
        newVersionView = (TextView) view.findViewById(R.id.newversion);
        protocolView = view.findViewById(R.id.protocol);
        copyrightView = (TextView) view.findViewById(R.id.copyright);

        upgradeView.setOnClickListener(this);
        protocolView.setOnClickListener(this);

        appNameView.setText(R.string.app_name);
        // The version name of this app's own package fills the placeholder of the
        // current_version_format resource.
        String versionInfo = AppVersionUtils.getAppVersionName(activity, activity.getPackageName());
        versionView.setText(String.format(activity.getString(R.string.current_version_format),
                versionInfo));

        if (ChannelHelper.isBaiduChannel()) {
        }
        App_upgradeResult result = UVoiceApplication.getInstance().getHelper().upgradeResult;
        // Both is_need_upgrade values 1 and 2 show the marker; any other value, such as 0, or no
        // cached result at all, hides it.
        if (result != null
            && (result.is_need_upgrade == 2
            || result.is_need_upgrade == 1)) {
            newVersionView.setVisibility(View.VISIBLE);
        } else {
            newVersionView.setVisibility(View.GONE);
        }

        AppBaseConfigResult configResult = AppCache.getAppBaseConfig();
        String website = activity.getString(R.string.website);
        // The resource string is the fallback, so a null config or an empty website field keeps
        // it; a non-empty config value replaces it.
        if (configResult != null && StringUtils.isNotEmpty(configResult.website)) {
            website = configResult.website;
        }
        copyrightView.setText(String.format(activity.getString(R.string.about_web_tips),
                website));

        return view;
    }

    @Override
    public CharSequence getTitle() {
        return "版本信息";
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The cast assumes every dialog cancelled here is a LoadingDialog; tag 0 marks the channel
        // check as done.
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

    private void resetUpgradeState() {
    }

    @Override
    public void onClick(View v) {
        // Reference comparison works because createView stored these exact views and registered
        // this page as their click listener.
        if (v == upgradeView) {
            newVersionView.setVisibility(View.GONE);
            if (ChannelHelper.isBaiduChannel()) {
            }
            // Clearing the shared upgradeResult means the next createView, here or in another page
            // reading it, sees null and hides the marker.
            UVoiceApplication.getInstance().getHelper().upgradeResult = null;
            resetUpgradeState();
        } else if (v == protocolView) {
            AppBaseConfigResult result = AppCache.getAppBaseConfig();
            String urlStr = activity.getString(R.string.protocol_url);
            // The agreement URL follows the same rule as the website: the cached non-empty value
            // wins, otherwise the protocol_url resource is used.
            if (result != null && StringUtils.isNotEmpty(result.agreement_url)) {
                urlStr = result.agreement_url;
            }
            Intent intent = new Intent(activity, CommonH5Activity.class);
            // The chosen URL passes through H5UrlBuilder before CommonH5Activity receives it under
            // the extra key "link_url".
            intent.putExtra("link_url", H5UrlBuilder.buildUrl(urlStr, activity));
            intent.putExtra("title", activity.getString
                    (R.string.user_protocol));
            activity.startActivityWithAnim(intent);
        }
    }

}
