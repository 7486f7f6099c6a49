/*
 * Base share dialog that builds the grid of share targets, maps a tap to one of five abstract
 * share methods and owns the ShareManager. onCreate fills shareItems with ids 1 to 5, which drive
 * the switch in onItemClick and the replay logic in subclasses. selectedItem keeps the last tap so
 * a subclass can repeat it after loading config. Dismissing the dialog releases and nulls
 * shareHelper, so subclasses check it before each use.
 */
package com.iflytek.uvoice.share;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonbizhelper.d.ShareManager;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.uvoice.helper.SunflowerHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class ShareGridDialog extends BaseDialog implements
        DialogInterface.OnDismissListener, View.OnClickListener,
        AdapterView.OnItemClickListener, ShareManager.ShareCallback {
    private GridView shareGrid;
    private View cancelButton;
    private List<ShareItem> shareItems;
    /**
     * Created in the constructor and released on dismiss; null afterwards.
     */
    protected ShareManager shareHelper;
    /**
     * Holds the constructor's URL, the same value given to ShareManager.
     */
    protected String shareUrl;
    /**
     * Last tapped grid item, set before its share method runs; null until the first tap.
     */
    protected ShareItem selectedItem;

    public ShareGridDialog(Context context, String defaultThumbUrl) {
        super(context);
        shareHelper = new ShareManager(context, defaultThumbUrl);
        this.shareUrl = defaultThumbUrl;
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.works_share_dialog);
        shareGrid = (GridView) findViewById(R.id.gridview);
        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        shareItems = new ArrayList<ShareItem>();
        // The id-1 item appears only when the support_sinashare string resource is exactly "1", so
        // grid positions shift by one without it and taps are mapped by id, not position.
        if ("1".equals(getContext().getString(R.string.support_sinashare))) {
            shareItems.add(new ShareItem(1,
                    R.drawable.selector_sina, "新浪微博"));
        }
        shareItems.add(new ShareItem(2,
                R.drawable.selector_wx, "微信好友"));
        shareItems.add(new ShareItem(3,
                R.drawable.selector_wxcicle, "朋友圈"));
        shareItems.add(new ShareItem(4,
                R.drawable.selector_qq, "QQ好友"));
        shareItems.add(new ShareItem(5,
                R.drawable.selector_qqzone, "QQ空间"));

        ShareItemAdapter adapter = new ShareItemAdapter(shareItems);
        shareGrid.setAdapter(adapter);
        shareGrid.setOnItemClickListener(this);

        // Registered here so every dismissal, including the cancel button, releases shareHelper.
        setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (shareHelper != null) {
            shareHelper.release();
            shareHelper = null;
        }
    }

    public abstract void shareToSina();

    public abstract void shareToWxFriend();

    public abstract void shareToWxCircle();

    public abstract void shareToQq();

    public abstract void shareToQzone();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Positions outside the list are ignored before reading the item.
        if (position >= 0 && position < shareItems.size()) {
            selectedItem = shareItems.get(position);
            
            // Each id logs its own event through SunflowerHelper before calling the matching share
            // method.
            switch (selectedItem.id) {
            case 1:
                SunflowerHelper.onEvent(getContext(),
                        "1100001_01");
                shareToSina();
                break;
            case 2:
                SunflowerHelper.onEvent(getContext(),
                        "1100002_01");
                shareToWxFriend();
                break;
            case 3:
                SunflowerHelper.onEvent(getContext(),
                        "1100003_01");
                shareToWxCircle();
                break;
            case 4:
                SunflowerHelper.onEvent(getContext(),
                        "1100004_01");
                shareToQq();
                break;
            case 5:
                SunflowerHelper.onEvent(getContext(),
                        "1100005_01");
                shareToQzone();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Long toast used for share and network results.
     */
    public void showToast(int resid) {
        Toast.makeText(getContext(), resid, Toast.LENGTH_LONG).show();
    }
}
