/*
 * Share dialog for video content built on ShareActionDialog, supplying the three abstract send
 * methods and a default entry built from string resources. videoTitle starts as customText. When
 * it is blank, it is filled from the first entry shared and then reused for later shares.
 */
package com.iflytek.uvoice.share;

import android.content.Context;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.SharingContent;

public class VideoShareDialog extends ShareActionDialog {

    private String summaryText;
    private String videoTitle;

    public VideoShareDialog(Context context, String defaultThumbUrl,
            String shareTitle, String customText, String contentId,
            String summaryText, int contentType, int searchType) {
        super(context, defaultThumbUrl, shareTitle, customText, contentId,
                contentType, searchType);
        this.summaryText = summaryText;
        videoTitle = customText;
        if (shareHelper != null) {
            // shareHelper is always set here, since the ShareGridDialog constructor creates it.
            shareHelper.setThumbSampleSize(5);
        }
    }

    @Override
    void sendToQzone(SharingContent sharing_model) {
        // Once filled from an entry, videoTitle stays for later shares in this dialog even if
        // another entry is used.
        if (StringUtils.isBlank(videoTitle)) {
            videoTitle = sharing_model.text;
        }
        shareHelper.shareImageLinkWithThumb(getShareTitle(sharing_model),
                videoTitle, sharing_model.text, summaryText,
                    sharing_model.link_url + shareQuery, this);
    }

    @Override
    protected SharingContent defaultContent() {
        SharingContent content = new SharingContent();
        // The default text fills the format string's placeholder with the app name.
        content.text = String.format(
                getContext().getString(R.string.share_default_video_text),
                getContext().getString(R.string.app_name));
        content.link_url = getContext().getString(
                R.string.share_default_linkurl);
        return content;
    }

    @Override
    void sendToSina(SharingContent content) {
        if (StringUtils.isBlank(videoTitle)) {
            videoTitle = content.text;
        }
        // The link is the entry's link_url with shareQuery appended, as in the other send methods.
        shareHelper.shareAppLink(getShareTitle(content), videoTitle,
                content.link_url + shareQuery, this);
    }

    @Override
    void sendToWxFriend(SharingContent content) {
        if (StringUtils.isBlank(videoTitle)) {
            videoTitle = content.text;
        }
        shareHelper.shareWeixinLink(getShareTitle(content), videoTitle,
                content.link_url + shareQuery, this);
    }

}
