package com.iflytek.uvoice.create.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.system.ExternalStorageUtils;
import com.iflytek.system.NetworkUtils;
import com.iflytek.system.StoragePaths;
import com.iflytek.common.util.CountFormatter;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.FileHelper;
import com.iflytek.common.util.Md5Utils;
import com.iflytek.common.util.PathUtils;
import com.iflytek.system.ScreenUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.ToastUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonbizhelper.download.DownloadBatch;
import com.iflytek.commonbizhelper.download.DownloadErrors;
import com.iflytek.commonbizhelper.download.BatchCallback;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.TaskListener;
import com.iflytek.commonbizhelper.download.source.UrlSource;
import com.iflytek.commonbizhelper.image.ZoomHelper;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.controlview.dialog.MessageDialog;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.TextMaterial;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.bean.videocreate.Poi_data;
import com.iflytek.domain.bean.videocreate.VideotmpConfig;
import com.iflytek.domain.b.UserManager;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.musicplayer.LocalTrack;
import com.iflytek.musicplayer.MediaItem;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.NetTrack;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.Segment;
import com.iflytek.musicplayer.TtsMediaItem;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.StringFilter;
import com.iflytek.uvoice.create.VideoSynthDialog;
import com.iflytek.uvoice.create.video.media.FileUtils;
import com.iflytek.uvoice.create.video.media.FontDownloader;
import com.iflytek.uvoice.create.video.media.VideoSynthesizer;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.ImageCropHelper;
import com.iflytek.uvoice.helper.PhotoCropper;
import com.iflytek.uvoice.helper.PlayerServiceAccess;
import com.iflytek.uvoice.helper.SensitiveWordAuditHelper;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.SynthesisPlayer;
import com.iflytek.uvoice.helper.ZipExtractor;
import com.iflytek.uvoice.http.request.VideoPriceListRequest;
import com.iflytek.uvoice.http.request.VideoTemplateDetailRequest;
import com.iflytek.uvoice.http.request.config.AppSynthServerConfigRequest;
import com.iflytek.uvoice.http.result.CommAduitTextResult;
import com.iflytek.uvoice.http.result.Video_price_listResult;
import com.iflytek.uvoice.http.result.Video_template_detailResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.VideoPlayPage;
import com.iflytek.uvoice.res.create.CreateWorkPresenter;
import com.iflytek.uvoice.share.VideoShareDialog;
import com.iflytek.uvoice.user.LoginActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.aerotools.yqry.voicerecoder.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the downloader, HTTP, adapter, font, synthesizer, save, cropper and audit callback
 * interfaces, so every one of those helpers reports back to this single object and the fields
 * below carry state from one callback to the next.
 */
public class LocalVideoDetailFragment extends VideoPlayPage implements BatchCallback, HttpCallback, VideoCreateAdapter.MaterialActionListener, FontDownloader.FontListener, VideoSynthesizer.SynthCallback, VideoSaveTask.SaveCallback, PhotoCropper.CropListener, ImageCropHelper.OnImageCroppedListener, SensitiveWordAuditHelper.AuditResponseListener {
    /**
     * Detail request in flight; onResponse recognises its answer by identity, and releaseVideo
     * cancels it and clears the field.
     */
    private VideoTemplateDetailRequest templateDetailRequest;
    /**
     * True after the generate button and false after preview; updateVideoSize asks for login only
     * when it is true.
     */
    private boolean generateRequested;
    /**
     * Set when startPlayback finds no price list yet; onPriceResult then re-runs startPlayback on
     * success, or shows the server message on failure.
     */
    private boolean priceLoadPending;
    /**
     * Synthesis progress dialog; dismissProgressDialog sets it back to null, which the confirm
     * dialog's cancel button checks before re-showing it.
     */
    private VideoSynthDialog progressDialog;
    private MessageDialog confirmDialog;
    private SensitiveWordAuditHelper textAuditor;
    /**
     * Reset in onResume; updateVideoSize reports the whole seconds that have passed since then.
     */
    private long startTime;
    /**
     * Path of the last synthesized video, set by openCompletePage; onResume switches the player to
     * it, and once it is set startPlayback no longer asks about unedited materials.
     */
    private String genVideoPath;
    private VideoPriceListRequest priceRequest;
    /**
     * Price list for the template; generation waits for it, and needsWatermark reads isFree from
     * it.
     */
    private Video_price_listResult priceList;
    private String worksId;
    /**
     * Upload path and URL come back from the completion page (request code 6) or from onUploaded;
     * hasNoUpload decides whether they still belong to genVideoPath.
     */
    private String uploadVideoPath;
    private String uploadVideoUrl;
    /**
     * Created with the template id as its first argument, which startDownloadOrSynth compares with
     * getUrl() to tell whether the running download is this template's.
     */
    private UrlSource downloadTask;
    /**
     * Counts download progress callbacks so that only some of them redraw the button.
     */
    private int progressTick;
    /**
     * Parsed config.txt of the extracted package; stays null until loadLocalMaterials succeeds,
     * and startPlayback does nothing while it is null.
     */
    private VideotmpConfig videotmpConfig;
    private VideoSynthesizer synthesizer;
    /**
     * Only one of the two croppers receives onActivityResult: textImageEditor when it exists,
     * otherwise poiImageEditor.
     */
    private ImageCropHelper textImageEditor;
    private PhotoCropper poiImageEditor;
    /**
     * Image material being picked or re-cropped; onCropped writes the result into it.
     */
    private ImageMaterial pendingImage;
    /**
     * Speech request kept so that onTtsResult can start playback after the server list arrives.
     */
    private SynthInfo pendingSynthInfo;
    private App_cfg_synth_serverResult synthServerConfig;
    /**
     * Item last handed to the player; MusicStateReceiver acts on a broadcast only when the
     * player's current item is this same object.
     */
    private MediaItem currentMusic;
    /**
     * Final cache path and its ".tmp" twin for a streamed speech preview; the receiver renames the
     * temp file to the final path when the stream ends, then clears both.
     */
    private String ttsSourcePath;
    private String ttsTempPath;
    private AppSynthServerConfigRequest ttsRequest;
    private ZoomHelper imageZoomer;
    private SimpleDraweeView zoomImageView;
    private MusicStateReceiver musicStateReceiver;
    private View descLayout;
    private View createBtnLayout;
    private TextView createButtonText;
    private TextView descText;
    private RelativeLayout playerLayout;
    private ProgressBar progressBar;
    private View editLayout;
    private View previewBtn;
    private View generateBtn;
    private LinearLayoutManager layoutManager;
    private XRecyclerView recyclerView;
    private View dividerLine;
    private VideoCreateAdapter adapter;
    private Video_template_detailResult templateDetail;
    /**
     * Set to 50 when a font download runs first, so the package download is drawn in the second
     * half of the bar.
     */
    private int progressOffset = 0;
    /**
     * When false, setFullScreen sends no detail request.
     */
    private boolean editable = true;
    /**
     * Starts true; dismissProgressDialog sets it to false just before a dismiss made by the code,
     * so the dismiss listener resets it instead of asking the user.
     */
    private boolean ignoreDismiss = true;
    /**
     * Material index of the row being edited or played, -1 until one is chosen; previousIndex
     * keeps the row played before, so both rows can be redrawn when playback moves.
     */
    private int pendingIndex = -1;
    private int previousIndex = -1;
    /**
     * Blocks a second re-crop from onImageEdit until onActivityResult clears it.
     */
    private boolean replaceBusy = false;
    private Tag mCurrentTag;
    private VideoTemplate template;
    /**
     * Host layout that the full-size zoom view is added to in onMaterialPreview.
     */
    private RelativeLayout container;

    /**
     * Passing editable as false keeps setFullScreen from ever requesting the template detail.
     */
    public LocalVideoDetailFragment(AnimationActivity activity, Tag tag, VideoTemplate template, RelativeLayout container, boolean editable) {
        super(activity);
        this.mCurrentTag = tag;
        this.template = template;
        this.container = container;
        this.editable = editable;
    }

    /**
     * Returns true only when the template exists and has a non-blank video_url; callers use it to
     * skip error toasts when there is already a video to show.
     */
    private boolean registerScreenReceiver() {
        return this.template != null && StringUtils.isNotBlank(this.template.video_url);
    }

    /**
     * Fills the description area from the template: price, the pre-discount price only when it
     * differs from the price, the formatted use count, the cover image and the description, which
     * is hidden when blank; with no template the description layout and divider are hidden.
     */
    private void unregisterScreenReceiver() {
        if (this.template != null) {
            if (StringUtils.isNotBlank(this.template.price_desc)) {
                this.priceText.setText(this.template.price_desc);
                if (!this.template.price_desc.equals(this.template.price_desc_prediscount)) {
                    this.originalPriceText.setText(this.template.price_desc_prediscount);
                }
            }

            this.useTimesText.setText(String.format("%s\u6b21 \u4f7f\u7528", new Object[]{CountFormatter.format(this.template.used_times)}));
            this.loadCoverImage(this.template.thumb_url);
            if (StringUtils.isNotBlank(this.template.description)) {
                this.descText.setText(this.template.description);
                this.descText.setVisibility(View.VISIBLE);
            } else {
                this.descText.setVisibility(View.GONE);
            }
        } else {
            this.descLayout.setVisibility(View.GONE);
            this.dividerLine.setVisibility(View.GONE);
        }

    }

    /**
     * Cancels the outstanding detail request and clears the field, so onResponse no longer matches
     * it.
     */
    private void releaseVideo() {
        if (this.templateDetailRequest != null) {
            this.templateDetailRequest.cancel();
            this.templateDetailRequest = null;
        }

    }

    /**
     * Shared entry of preview and generate. With no price list yet it sends the price request with
     * a loading dialog and returns; onPriceResult comes back here. Then texts are cleaned and
     * edited materials counted: 0 edited of 3 shows the "nothing modified" toast, 1 of 3 with no
     * earlier video asks whether to go on, 3 of 3 or any earlier video goes straight to the audit.
     * With no materials at all, 0 of 0 passes both tests and also goes to the audit.
     */
    private void startPlayback() {
        this.syncPlayState();
        if (this.priceList == null) {
            this.priceLoadPending = true;
            this.setTitleVisible(true);
        } else {
            if (this.template == null) {
                return;
            }

            if (this.videotmpConfig == null) {
                return;
            }

            // Texts are cleaned before counting and auditing, so the count and the audited text
            // see the same strings as the synthesizer.
            this.applyTextFilter(this.videotmpConfig.materials);
            int modifiedCount = countModifiedMaterials(this.videotmpConfig.materials);
            int materialSize = this.videotmpConfig.materialSize();
            if (modifiedCount <= 0 && materialSize > 0) {
                this.showToastId(R.string.video_create_nomodify);
            } else if (modifiedCount < materialSize && StringUtils.isBlank(this.genVideoPath)) {
                this.showAddParamDialog();
            } else {
                this.submitTextForAudit();
            }
        }

    }

    /**
     * Confirming goes on to the audit; cancelling leaves the page as it is.
     */
    private void showAddParamDialog() {
        MessageDialog dialog = new MessageDialog(this.activity, this.activity.getString(R.string.video_create_addparam), "", true);
        dialog.setListener(new MessageDialog.ButtonListener() {
            @Override
            public void onConfirm() {
                LocalVideoDetailFragment.this.submitTextForAudit();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * Last step before synthesis. For generate without login, the login page opens with request
     * code 2 and onActivityResult restarts from the audit on success. Otherwise the progress
     * dialog opens and synthesis starts with the watermark flag; the duration event is reported
     * even when no synthesizer exists.
     */
    private void updateVideoSize() {
        if (this.generateRequested && !UserManager.getInstance().isLoggedIn()) {
            Intent loginIntent = new Intent(this.activity, LoginActivity.class);
            loginIntent.putExtra("fromtype", 6);
            this.activity.launchForResult(loginIntent, 2, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            if (this.synthesizer != null) {
                this.showSynthProgressDialog();
                this.synthesizer.startSynthesis(this.videotmpConfig, this.needsWatermark());
            }

            HashMap<String, String> params = new HashMap<>();
            this.putStatParams(params);
            // Whole seconds since onResume: resuming and arriving here 125,400 ms later gives
            // "125".
            params.put("dur", String.valueOf((System.currentTimeMillis() - startTime) / 1000L));
            SunflowerHelper.onEvent(this.activity, "0602004_01", params);
        }
    }

    /**
     * Joins the non-blank replacement text of every text material, each followed by "@": texts "A"
     * and "B" give "A@B@". With no text to check it skips the audit and calls updateVideoSize at
     * once; otherwise onAuditResponse continues the chain. Nothing happens while videotmpConfig is
     * null.
     */
    private void submitTextForAudit() {
        if (this.textAuditor == null) {
            this.textAuditor = new SensitiveWordAuditHelper(this.activity, this);
        }

        if (this.videotmpConfig != null) {
            List<Material> materials = this.videotmpConfig.materials;
            StringBuffer buffer = new StringBuffer();
            if (materials != null && materials.size() > 0) {
                for (int i = 0; i < materials.size(); ++i) {
                    Material material = materials.get(i);
                    if (material != null && material instanceof TextMaterial && StringUtils.isNotBlank(((TextMaterial) material).destinate)) {
                        buffer.append(((TextMaterial) material).destinate).append("@");
                    }
                }
            }

            String text = buffer.toString();
            if (text.trim().isEmpty()) {
                this.updateVideoSize();
            } else {
                this.textAuditor.startAudit(text);
                this.showLoadingDialog(-1, true, 0);
            }
        }

    }

    /**
     * A new progress dialog is made on every synthesis. When the user dismisses it, a confirm
     * dialog appears: confirm stops the synthesis, cancel shows the same progress dialog again if
     * it has not been cleared in the meantime.
     */
    private void showSynthProgressDialog() {
        this.progressDialog = new VideoSynthDialog(this.activity);
        this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (LocalVideoDetailFragment.this.synthesizer != null) {
                    // A dismiss triggered by the code itself only resets the flag; a user dismiss asks for confirmation.
                    if (!LocalVideoDetailFragment.this.ignoreDismiss) {
                        LocalVideoDetailFragment.this.ignoreDismiss = true;
                    } else {
                        LocalVideoDetailFragment.this.confirmDialog = new MessageDialog(LocalVideoDetailFragment.this.activity, LocalVideoDetailFragment.this.activity.getString(R.string.local_video_synth_cancel), "", "\u786e\u8ba4", "\u53d6\u6d88", false);
                        LocalVideoDetailFragment.this.confirmDialog.setListener(new MessageDialog.ButtonListener() {
                            @Override
                            public void onConfirm() {
                                LocalVideoDetailFragment.this.synthesizer.stopSynthesis();
                            }

                            @Override
                            public void onCancel() {
                                if (LocalVideoDetailFragment.this.progressDialog != null) {
                                    LocalVideoDetailFragment.this.progressDialog.show();
                                }

                            }
                        });
                        LocalVideoDetailFragment.this.confirmDialog.show();
                    }

                }
            }
        });
        this.progressDialog.show();
    }

    /**
     * The flag must be cleared before dismiss(), because the dismiss listener reads it to tell
     * this dismiss from one made by the user.
     */
    private void dismissProgressDialog() {
        this.ignoreDismiss = false;
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

    }

    /**
     * True unless the upload path and URL are both set and the path is genVideoPath: an upload of
     * "/a.mp4" while genVideoPath is "/b.mp4" counts as no upload, so its extras are not passed
     * on.
     */
    private boolean hasNoUpload() {
        return !StringUtils.isNotBlank(this.uploadVideoPath) || !StringUtils.isNotBlank(this.uploadVideoUrl) || !this.uploadVideoPath.equals(this.genVideoPath);
    }

    private void cancelPriceRequest() {
        if (this.priceRequest != null) {
            this.priceRequest.cancel();
            this.priceRequest = null;
        }

    }

    /**
     * Needs a template with package URL and id; otherwise the detail is requested again with a
     * loading dialog and a toast. If this template's package is already downloading, the click
     * cancels the download, so the button toggles; a running download of another template does not
     * block a new one.
     */
    private void startDownloadOrSynth() {
        if (this.template != null && StringUtils.isNotBlank(this.template.material_package_url) && StringUtils.isNotBlank(this.template.id)) {
            if (DownloadManager.getInstance().hasRunningTasks() && this.downloadTask != null) {
                if (this.template.id.equals(this.downloadTask.getUrl())) {
                    this.cancelDownloadTask();
                } else {
                    this.downloadMaterialPackage();
                }
            } else {
                this.downloadMaterialPackage();
            }
        } else {
            this.setFullScreen(true);
            this.showToast("\u6b63\u5728\u8bf7\u6c42\u89c6\u9891\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
        }

    }

    /**
     * Cache paths: the zip is cacheDir plus buildZipName, and the materials folder is the same
     * name without its extension plus a separator. Checks in order: extracted folder with
     * config.txt, then a non-empty zip, then a zip in the older folder (copied, unzipped, old
     * copies deleted), and only then the network.
     */
    private void downloadMaterialPackage() {
        if (this.template != null && StringUtils.isNotBlank(this.template.material_package_url)) {
            String zipName = buildZipName(this.template.name, this.template.material_package_url);
            String cacheDir = StoragePaths.getInstance().getVideoZipCacheDir(this.activity);
            // The paths are stored on the template so onMessage can delete both after a failed
            // unzip or load.
            this.template.mMaterialZipFilePath = cacheDir + zipName;
            this.template.mMaterialFilePath = cacheDir + PathUtils.removeExtension(zipName) + File.separator;
            if (FileHelper.dirExists(this.template.mMaterialFilePath) && FileHelper.fileExists(this.template.mMaterialFilePath + "config.txt")) {
                this.loadLocalMaterials();
            } else {
                File zipFile = new File(cacheDir + zipName);
                if (zipFile.exists() && zipFile.length() > 0L) {
                    this.unzipMaterial(cacheDir + zipName);
                } else {
                    // Reuse a package left in the old storage location before downloading it again.
                    String oldDir = StoragePaths.getInstance().getVideoZipDir();
                    String oldZipPath = oldDir + zipName;
                    if (FileHelper.fileExists(oldZipPath)) {
                        // If copying from the older folder throws, the error is printed and the
                        // code falls through to the network download.
                        try {
                            FileHelper.copyFile(oldZipPath, this.template.mMaterialZipFilePath);
                            this.unzipMaterial(this.template.mMaterialZipFilePath);
                            String oldMaterialDir = oldDir + PathUtils.removeExtension(zipName) + File.separator;
                            FileHelper.deleteFile(oldZipPath);
                            FileHelper.deleteDirectory(oldMaterialDir);
                            // Returning skips the download once the older package has been moved.
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (!NetworkUtils.isNetworkAvailable(this.activity)) {
                        this.showToastId(R.string.network_exception_retry_later);
                    } else if (StringUtils.isNotBlank(this.template.material_package_url)) {
                        // DownloadManager reports to onStart, onProgress, onComplete and onError
                        // on this object.
                        this.downloadTask = new UrlSource(this.template.id, this.template.material_package_url, zipName, cacheDir);
                        DownloadManager.getInstance().start(this.activity, this.downloadTask, this, null);
                    } else {
                        this.setFullScreen(true);
                        this.showToast("\u6b63\u5728\u8bf7\u6c42\u89c6\u9891\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                    }
                }

            }
        }
    }

    /**
     * Cancelling also puts the create button back in its idle look.
     */
    private void cancelDownloadTask() {
        if (this.downloadTask != null) {
            DownloadManager.getInstance().cancel(this.downloadTask);
            this.downloadTask = null;
            this.setDownloadingUi(false);
        }

    }

    /**
     * A config with at least one material swaps the description for the edit area, builds the list
     * and creates a synthesizer for it. An empty file or zero materials posts 1520, which deletes
     * the package so the next click fetches it again.
     */
    private void loadLocalMaterials() {
        String configText = FileUtils.readFileToString(this.template.mMaterialFilePath + "/config.txt");
        if (StringUtils.isNotBlank(configText)) {
            this.videotmpConfig = new VideotmpConfig(configText, this.template.mMaterialFilePath);
            if (this.videotmpConfig.materialSize() > 0) {
                this.descLayout.setVisibility(View.GONE);
                this.hideDescription();
                this.editLayout.setVisibility(View.VISIBLE);
                this.buildMaterialList();
                this.synthesizer = new VideoSynthesizer(this.activity, this.template, this);
                this.synthesizer.loadMaterials(this.videotmpConfig);
                int playState = this.getPlayState();
                // The duration is passed only in these player states; otherwise onPrepared passes
                // it once the video is ready.
                if (playState == 3 || playState == 4 || playState == 5 || playState == 7) {
                    this.synthesizer.setVideoDuration(this.getDuration());
                }
            } else {
                this.messageHandler.obtainMessage(1520).sendToTarget();
            }
        } else {
            this.messageHandler.obtainMessage(1520).sendToTarget();
        }

    }

    /**
     * Materials sharing a source are collapsed in videotmpConfig.materials itself, and
     * mSameMaterials is cleared first so a rebuild does not keep old entries.
     */
    private void buildMaterialList() {
        List<Material> materials = null;
        if (this.template != null && this.videotmpConfig != null) {
            materials = this.videotmpConfig.materials;
        }

        if (materials != null && !materials.isEmpty()) {
            if (this.template.mSameMaterials != null) {
                this.template.mSameMaterials.clear();
            }

            // Materials sharing a source are shown once; the duplicates are kept aside in mSameMaterials.
            for (int i = 0; i < materials.size(); ++i) {
                Material material = materials.get(i);
                // For A and B with the same source: if A has type 3, B goes to mSameMaterials and
                // A stays; otherwise A is moved out and i steps back so B, now at A's index, is
                // checked next. Only the first match is handled per pass.
                if (StringUtils.isNotBlank(material.source)) {
                    for (int j = i + 1; j < materials.size(); ++j) {
                        Material other = materials.get(j);
                        if (material.source.equals(other.source)) {
                            if (this.template.mSameMaterials == null) {
                                this.template.mSameMaterials = new ArrayList<>();
                            }

                            if (material.type == 3) {
                                this.template.mSameMaterials.add(other);
                                materials.remove(other);
                            } else {
                                this.template.mSameMaterials.add(material);
                                materials.remove(material);
                                --i;
                            }
                            break;
                        }
                    }
                }
            }
        }

        // The adapter is created once; later builds only hand it the new list.
        if (this.adapter == null) {
            this.adapter = new VideoCreateAdapter(this.activity, materials, this, true);
            this.recyclerView.setAdapter(this.adapter);
        } else {
            this.adapter.setMaterials(materials);
        }

    }

    private void cancelTtsRequest() {
        if (this.ttsRequest != null) {
            this.ttsRequest.cancel();
            this.ttsRequest = null;
        }

    }

    /**
     * watermark_type "0" never adds a watermark, "3" always does, "1" only on a free price list
     * and "2" only on a paid one; any other value, or a missing price list or template, means
     * none. Type "1" with a paid list gives false.
     */
    private boolean needsWatermark() {
        boolean watermark = false;
        if (this.priceList != null && this.template != null && !"0".equals(this.template.watermark_type)) {
            if ("3".equals(this.template.watermark_type)) {
                watermark = true;
            } else if (this.priceList.isFree() && "1".equals(this.template.watermark_type)) {
                watermark = true;
            } else if (!this.priceList.isFree() && "2".equals(this.template.watermark_type)) {
                watermark = true;
            }
        }

        return watermark;
    }

    /**
     * Registered in onViewCreated and removed in onDestroy; only local broadcasts of this app
     * reach it.
     */
    private void registerMusicReceiver() {
        this.musicStateReceiver = new MusicStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.somusicbeta.playstatechanged");
        filter.addAction("com.iflytek.somusicbeta.playbackcomplete");
        filter.addAction("com.iflytek.somusicbeta.playbackerror");
        filter.addAction("com.iflytek.somusicbeta.volchenged");
        filter.addAction("com.iflytek.somusicbeta.buffering");
        filter.addAction("com.iflytek.somusicbeta.playbackprepare");
        filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        filter.addAction("com.iflytek.woting.phone");
        filter.addAction("com.iflytek.somusicbeta.streamdata_end");
        filter.addAction("com.iflytek.somusicbeta.streamdata_playingindex");
        filter.addAction("com.iflytek.somusicbeta.forcemusiccomplete");
        LocalBroadcastManager.getInstance(this.activity).registerReceiver(this.musicStateReceiver, filter);
    }

    private void unregisterMusicReceiver() {
        if (this.musicStateReceiver != null) {
            LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(this.musicStateReceiver);
        }

    }

    /**
     * Clears the playing item in the adapter and redraws the row of pendingIndex.
     */
    private void resetAdapterMusic() {
        if (this.adapter != null) {
            this.adapter.setPlayer((MediaItem) null);
            this.refreshItem(this.pendingIndex);
        }

    }

    private void refreshPlayingItem() {
        if (this.adapter != null) {
            this.refreshItem(this.pendingIndex);
        }

    }

    /**
     * Same reset as resetAdapterMusic, followed by a playback-error toast.
     */
    private void onMusicError() {
        if (this.adapter != null) {
            this.adapter.setPlayer((MediaItem) null);
            this.refreshItem(this.pendingIndex);
        }

        ToastUtils.showToast(this.activity, this.activity.getString(R.string.playback_error));
    }

    /**
     * Counts a text material when hasModify() is true and an image when it has a cropped path;
     * other material types never count, and a null or empty list gives 0. Also used by onBackKey
     * to decide whether to confirm leaving.
     */
    public static int countModifiedMaterials(List<Material> materials) {
        int count = 0;
        if (materials != null && !materials.isEmpty()) {
            int size = materials.size();

            for (int i = 0; i < size; ++i) {
                Material material = materials.get(i);
                if (material instanceof TextMaterial) {
                    if (((TextMaterial) material).hasModify()) {
                        ++count;
                    }
                } else if (material instanceof ImageMaterial && StringUtils.isNotBlank(((ImageMaterial) material).mDesImgPath)) {
                    ++count;
                }
            }
        }

        return count;
    }

    /**
     * Goes into the synthesizer's work folder when there is one, otherwise the crop folder; the
     * current time in the hashed name makes each crop a new file instead of replacing an earlier
     * one.
     */
    private String newImagePath(Material material) {
        String dir = this.synthesizer != null ? this.synthesizer.getWorkDir() : StoragePaths.getInstance().getCropImgDir();
        return dir + Md5Utils.md5(material.source + material.edit_ref + System.currentTimeMillis()) + ".jpg";
    }

    /**
     * Network errors (1) and timeouts (2) only toast. A good result is stored and, if a button
     * press was waiting, generation resumes; a failed result is shown only when someone was
     * waiting, so the silent prefetch after the detail loads stays quiet.
     */
    private void onPriceResult(Video_price_listResult result, int networkStatus) {
        this.dismissLoadingDialog();
        if (networkStatus == 1) {
            this.showToastId(R.string.network_exception_retry_later);
        } else if (networkStatus == 2) {
            this.showToastId(R.string.network_timeout);
        } else if (result.requestSuccess()) {
            this.priceList = result;
            if (this.priceLoadPending) {
                this.startPlayback();
            }
        } else if (this.priceLoadPending) {
            this.showToast(result.getMessage());
        }

    }

    /**
     * Adds the tag name and the template name and id to the event map; a null map is ignored.
     */
    private void putStatParams(HashMap<String, String> params) {
        if (params != null) {
            if (this.mCurrentTag != null) {
                params.put("c_n", this.mCurrentTag.getTagName());
            }

            if (this.template != null) {
                params.put("vd_tp_n", this.template.name);
                params.put("vd_tp_id", this.template.id);
            }
        }

    }

    /**
     * Despite its name, this re-requests the template detail, cancelling any earlier request
     * first; the loading dialog uses tag 1, which onCancel maps to releaseVideo.
     */
    private void setFullScreen(boolean showLoading) {
        if (this.template != null && this.editable) {
            this.releaseVideo();
            this.templateDetailRequest = new VideoTemplateDetailRequest(this, this.template.id);
            this.templateDetailRequest.send(this.activity);
            if (showLoading) {
                this.showLoadingDialog(-1, true, 1);
            }
        }

    }

    /**
     * Returns true only when a new playback starts. A cached speech file with content plays as a
     * local track; otherwise a network track streams from the speaker's server with one segment
     * holding the text. If the player is already opening, preparing or playing this same item and
     * it is currentMusic, it is paused and false is returned, so a second tap stops it. Without a
     * player service nothing plays.
     */
    private boolean startTtsPlayback(SynthInfo synthInfo) {
        String synthUrl = this.getServerUrl(synthInfo.speaker_no);
        PlayerService player = PlayerServiceAccess.getPlayerService();
        boolean success;
        if (player != null) {
            // The key is built from text, speaker and rate, so changing any of them misses the
            // cache and synthesizes again.
            String cacheFile = CreateWorkPresenter.buildCacheKey(synthInfo.speaking_text, synthInfo.speaker_no, synthInfo.speaking_rate);
            File localFile = new File(cacheFile);
            ArrayList<Segment> segList = new ArrayList<>();
            Segment segment = new Segment();
            segment.label = synthInfo.speaking_text;
            segList.add(segment);
            TtsMediaItem item;
            boolean isLocalFile;
            if (localFile.exists() && localFile.length() > 0L) {
                item = new LocalTrack(cacheFile, this.activity, synthInfo.mBgMusicUrl, null, null);
                isLocalFile = true;
            } else {
                item = new NetTrack(synthUrl, this.activity, synthInfo.mBgMusicUrl, null, null);
                ((NetTrack) item).setSegments(segList);
                SynthesisPlayer synthesisPlayer = new SynthesisPlayer(this.activity);
                synthesisPlayer.setSynthInfo(synthInfo);
                ((NetTrack) item).setKeyProvider(synthesisPlayer);
                isLocalFile = false;
            }

            MusicPlayer.PlayerState state = player.getPlayState();
            MediaItem playingItem = player.getCurrentItem();
            if (item.isSameAs(playingItem) && this.currentMusic != null && this.currentMusic.isSameAs(playingItem) && (state == MusicPlayer.PlayerState.OPENING || state == MusicPlayer.PlayerState.PREPARE || state == MusicPlayer.PlayerState.PLAYING)) {
                player.pause();
                success = false;
            } else {
                if (!isLocalFile) {
                    // The stream is cached to a temp file and renamed once the stream has ended.
                    this.ttsSourcePath = cacheFile;
                    this.ttsTempPath = cacheFile + ".tmp";
                    File tempFile = new File(this.ttsTempPath);
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }

                    // The streamed item is labelled with the temp path, the file the receiver
                    // renames once the stream ends; a stale temp file was deleted just above.
                    item.setLabel(this.ttsTempPath);
                }

                this.currentMusic = item;
                player.play(this.currentMusic);
                success = true;
            }
        } else {
            success = false;
        }

        return success;
    }

    /**
     * Template name followed by the MD5 of the package URL and ".zip", so a changed URL gives a
     * new file name and an old package is not reused.
     */
    public static String buildZipName(String templateName, String url) {
        return templateName + Md5Utils.md5(url) + ".zip";
    }

    /**
     * Strips invalid characters from each non-blank text, clears the replacement when nothing is
     * left, and redraws the row whose replaceable text changed; i is the material index, and
     * refreshItem adds the header offset.
     */
    private void applyTextFilter(List<Material> materials) {
        if (materials != null && !materials.isEmpty()) {
            int size = materials.size();

            for (int i = 0; i < size; ++i) {
                Material material = materials.get(i);
                if (material != null && material instanceof TextMaterial && StringUtils.isNotBlank(((TextMaterial) material).destinate)) {
                    ((TextMaterial) material).destinate = StringFilter.removeInvalidChars(((TextMaterial) material).destinate);
                    String before = ((TextMaterial) material).mDesReplaceable;
                    ((TextMaterial) material).mDesReplaceable = StringFilter.removeInvalidChars(((TextMaterial) material).mDesReplaceable);
                    if (StringUtils.isBlank(((TextMaterial) material).mDesReplaceable)) {
                        ((TextMaterial) material).destinate = null;
                    }

                    if (before != null && !before.equals(((TextMaterial) material).mDesReplaceable)) {
                        this.refreshItem(i);
                    }
                }
            }
        }

    }

    /**
     * Despite its name, this sends a new price request, cancelling the last one; loading tag 4
     * lets onCancel cancel it.
     */
    private void setTitleVisible(boolean showLoading) {
        if (this.template != null) {
            this.cancelPriceRequest();
            this.priceRequest = new VideoPriceListRequest(this, this.template.id);
            this.priceRequest.send(this.activity);
            if (showLoading) {
                this.showLoadingDialog(-1, true, 4);
            }
        }

    }

    /**
     * Errors are toasted only when the template has no video_url to play yet. A good answer with a
     * template replaces the current one, refreshes the title, loads the video, fills the
     * description, caches the detail and prefetches prices without a dialog; a good answer without
     * a template changes nothing.
     */
    private void onTemplateDetailResult(HttpResponse2 response, int networkStatus) {
        this.dismissLoadingDialog();
        if (networkStatus == 1) {
            if (!this.registerScreenReceiver()) {
                this.showToastId(R.string.network_exception_retry_later);
            }
        } else if (networkStatus == 2) {
            if (!this.registerScreenReceiver()) {
                this.showToastId(R.string.network_timeout);
            }
        } else {
            Video_template_detailResult detailResult = (Video_template_detailResult) response;
            if (detailResult.requestSuccess()) {
                if (detailResult.template != null) {
                    this.templateDetail = detailResult;
                    this.template = this.templateDetail.template;
                    ((BaseTitleActivity) this.activity).refreshTitle();
                    this.loadVideoUrl(this.template.video_url);
                    this.unregisterScreenReceiver();
                    AppCache.saveVideoDetail(this.templateDetail, this.template.id);
                    this.setTitleVisible(false);
                }
            } else if (!this.registerScreenReceiver()) {
                this.showToast(detailResult.getMessage());
            }

        }
    }

    /**
     * The toast appears only for a new path, so reopening the same video is silent. The edited
     * materials are copied onto the template so the completion page receives them; upload extras
     * go only when they belong to this video, and request code 6 brings new upload values back
     * through onActivityResult.
     */
    private void openCompletePage(String videoPath) {
        this.dismissProgressDialog();
        if (this.genVideoPath == null || !this.genVideoPath.equals(videoPath)) {
            this.showToast("\u89c6\u9891\u5408\u6210\u5b8c\u6bd5");
        }

        this.genVideoPath = videoPath;
        Intent intent = new Intent(this.activity, VideoSynthCompleteActivity.class);
        if (this.videotmpConfig != null) {
            this.template.materials = this.videotmpConfig.materials;
        }

        intent.putExtra("name_videoprog", this.mCurrentTag);
        intent.putExtra("name_videotemplate", this.template);
        intent.putExtra("name_genvideo_path", this.genVideoPath);
        intent.putExtra("name_video_price_result", this.priceList);
        if (!this.hasNoUpload()) {
            intent.putExtra("name_upload_video_path", this.uploadVideoPath);
            intent.putExtra("name_upload_video_url", this.uploadVideoUrl);
        }

        this.activity.launchForResult(intent, 6, R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * true shows the highlighted button at 0% with the bar visible; false restores the idle button
     * and hides the bar.
     */
    private void setDownloadingUi(boolean downloading) {
        if (downloading) {
            this.createBtnLayout.setBackgroundResource(R.drawable.play_video_create_bg);
            this.createButtonText.setTextColor(this.activity.getResources().getColor(R.color.highlight_client_color));
            this.createButtonText.setText(String.format(this.activity.getString(R.string.videotmp_download_progress), new Object[]{Integer.valueOf(0)}) + "%");
            this.progressBar.setProgress(0);
            this.progressBar.setVisibility(View.VISIBLE);
        } else {
            this.createBtnLayout.setBackgroundResource(R.drawable.play_create_bg);
            this.createButtonText.setTextColor(this.activity.getResources().getColor(R.color.white));
            this.createButtonText.setText(R.string.videocreate_title);
            this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The request field is cleared first, so a later request starts fresh. On success the server
     * list is cached and the waiting speech request is played, and both the old and new rows are
     * redrawn to move the playing mark.
     */
    private void onTtsResult(HttpResponse2 response, int networkStatus) {
        this.dismissLoadingDialog();
        this.cancelTtsRequest();
        if (networkStatus == 1) {
            this.showToastId(R.string.network_exception_retry_later);
        } else if (networkStatus == 2) {
            this.showToastId(R.string.network_timeout);
        } else {
            App_cfg_synth_serverResult ttsResult = (App_cfg_synth_serverResult) response;
            if (ttsResult.requestSuccess()) {
                AppCache.saveSynthServer(ttsResult);
                this.synthServerConfig = ttsResult;
                if (this.startTtsPlayback(this.pendingSynthInfo)) {
                    this.adapter.setPlayingPosition(this.pendingIndex);
                    this.adapter.setPlayer(this.currentMusic);
                    this.refreshItem(this.previousIndex);
                    this.refreshItem(this.pendingIndex);
                }
            } else {
                this.showToast(ttsResult.getMessage());
            }

        }
    }

    /**
     * Adapter positions include the list's header views: with one header, material 2 is position
     * 3. A negative index, such as the starting -1, redraws nothing.
     */
    private void refreshItem(int itemIndex) {
        if (this.adapter != null && itemIndex >= 0) {
            this.adapter.notifyItemChanged(this.recyclerView.getHeadersCount() + itemIndex);
        }

    }

    /**
     * Extracts into the material folder and reports through messages handled by onMessage: 1530
     * loads the materials, while an IOException or a blank folder path posts 1520, the failure
     * cleanup.
     */
    private void unzipMaterial(String filename) {
        try {
            if (StringUtils.isNotBlank(this.template.mMaterialFilePath)) {
                ZipExtractor.unzip(filename, this.template.mMaterialFilePath);
            } else {
                this.messageHandler.obtainMessage(1520).sendToTarget();
            }
        } catch (IOException e) {
            this.messageHandler.obtainMessage(1520).sendToTarget();
            return;
        }

        this.messageHandler.obtainMessage(1530).sendToTarget();
    }

    /**
     * Looks up the speaker in the server list, loading the cached list when the field is empty; a
     * blank speaker or no entry falls back to the default server URL string resource.
     */
    private String getServerUrl(String speakerNo) {
        String serverUrl = null;
        if (StringUtils.isNotBlank(speakerNo)) {
            if (this.synthServerConfig == null || this.synthServerConfig.size() <= 0) {
                this.synthServerConfig = AppCache.getSynthServer();
            }

            if (this.synthServerConfig != null && this.synthServerConfig.size() > 0) {
                serverUrl = this.synthServerConfig.getServer(speakerNo);
            }
        }

        return StringUtils.isBlank(serverUrl) ? this.activity.getString(R.string.default_synth_serverurl) : serverUrl;
    }

    /**
     * Loading tag 3; onTtsResult takes over when the answer arrives.
     */
    private void requestTts(String param) {
        this.cancelTtsRequest();
        this.ttsRequest = new AppSynthServerConfigRequest(this, param);
        this.ttsRequest.send(this.activity);
        this.showLoadingDialog(-1, true, 3);
    }

    /**
     * replaceBusy is cleared on every result, so another re-crop can begin. resultCode -1 is
     * Activity.RESULT_OK: code 2 (login) restarts from the audit, which leads back to
     * updateVideoSize now logged in, and code 6 (completion page) stores the returned upload path
     * and URL.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        this.replaceBusy = false;
        if (this.textImageEditor != null) {
            this.textImageEditor.onActivityResult(requestCode, resultCode, intent);
        } else if (this.poiImageEditor != null) {
            this.poiImageEditor.onActivityResult(requestCode, resultCode, intent);
        }

        if (resultCode == -1) {
            if (requestCode == 2) {
                this.submitTextForAudit();
            } else if (requestCode == 6 && intent != null) {
                this.uploadVideoPath = intent.getStringExtra("name_upload_video_path");
                this.uploadVideoUrl = intent.getStringExtra("name_upload_video_url");
            }
        }

    }

    /**
     * Progress is halved so it fills 0 to 50 of the bar: 3 of 4 bytes gives 75, shown as 37; the
     * package download then starts from progressOffset 50.
     */
    @Override
    public void onProgress(long current, long total) {
        int progress = (int) (100L * current / total) / 2;
        this.progressBar.setProgress(progress);
        this.createButtonText.setTextColor(this.activity.getResources().getColor(R.color.highlight_client_color));
        this.createButtonText.setText(String.format(this.activity.getString(R.string.videotmp_download_progress), new Object[]{Integer.valueOf(progress)}) + "%");
    }

    /**
     * Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; both button areas are hidden there and
     * shown again in portrait.
     */
    public void onConfigurationChanged(Configuration newConfig, View nextButtonLayout) {
        if (newConfig.orientation == 2) {
            nextButtonLayout.setVisibility(View.GONE);
            this.createBtnLayout.setVisibility(View.GONE);
        } else {
            nextButtonLayout.setVisibility(View.VISIBLE);
            this.createBtnLayout.setVisibility(View.VISIBLE);
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Both croppers end in onCropped, so their results are handled the same way.
     */
    @Override
    public void onImageCropped(Bitmap bitmap, String srcImgPath, String desImgPath) {
        this.onCropped(bitmap, srcImgPath, desImgPath);
    }

    /**
     * Keeps the source path so onImageEdit can re-crop from the original, stores the cropped path
     * and clears replaced_img so the row shows the new image.
     */
    @Override
    public void onCropped(Bitmap bitmap, String srcImgPath, String desImgPath) {
        if (this.pendingImage != null) {
            this.pendingImage.mSrcImgPath = srcImgPath;
            this.pendingImage.mDesImgPath = desImgPath;
            this.pendingImage.replaced_img = null;
            if (this.adapter != null) {
                this.refreshItem(this.pendingIndex);
            }
        }

    }

    /**
     * The synthesizer needs the template video's length, which is known only once the player is
     * prepared.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        super.onPrepared(player);
        if (this.synthesizer != null) {
            this.synthesizer.setVideoDuration(this.getDuration());
        }
    }

    /**
     * 1510 follows the cache read in onDelayedTask: a cached template is adopted, and if it has a
     * video it plays while the detail refreshes silently; otherwise the refresh shows a loading
     * dialog. 1520 resets the button and deletes both the extracted folder and the zip so a retry
     * starts over; 1530 loads the unzipped materials.
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 1510:
                if (this.templateDetail != null && this.templateDetail.template != null) {
                    this.template = this.templateDetail.template;
                    ((BaseTitleActivity) this.activity).refreshTitle();
                }

                if (this.template != null) {
                    this.unregisterScreenReceiver();
                }

                if (this.registerScreenReceiver()) {
                    this.loadVideoUrl(this.template.video_url);
                    this.setFullScreen(false);
                } else {
                    this.setFullScreen(true);
                }
                break;
            case 1520:
                this.setDownloadingUi(false);
                this.showToastId(R.string.download_failed);
                FileHelper.deleteDirectory(this.template.mMaterialFilePath);
                FileHelper.deleteFileQuietly(this.template.mMaterialZipFilePath);
                break;
            case 1530:
                this.loadLocalMaterials();
                break;
            default:
                break;
        }

    }

    /**
     * Runs on the UI thread: resets the button, shows the failure toast and reports the error code
     * with its description.
     */
    @Override
    public void onError(DownloadBatch batch, final int errcode, TaskListener taskListener) {
        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LocalVideoDetailFragment.this.setDownloadingUi(false);
                    LocalVideoDetailFragment.this.showToastId(R.string.download_failed);
                    HashMap<String, String> params = new HashMap<>();
                    LocalVideoDetailFragment.this.putStatParams(params);
                    params.put("err_c", String.valueOf(errcode));
                    params.put("err_des", DownloadErrors.describe(errcode));
                    SunflowerHelper.onEvent(LocalVideoDetailFragment.this.activity, "0602003_09", params);
                }
            });
        }

    }

    /**
     * Runs on the UI thread via runOnUiThread; progressTick counts callbacks so only some of them
     * change the view.
     */
    @Override
    public void onProgress(DownloadBatch batch, final long downloadedSize, final long totalSize, TaskListener taskListener) {
        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only every sixth progress callback updates the UI.
                    ++progressTick;
                    if (progressTick > 5) {
                        progressTick = 0;
                        int progress = (int) (downloadedSize * 100L / totalSize);
                        // After a font download the package fills the upper half: 30% downloaded
                        // becomes 50 + 15 = 65; without it, 30% shows as 30.
                        if (progressOffset > 0) {
                            progress = progressOffset + progress / 2;
                        }

                        progressBar.setProgress(progress);
                        createButtonText.setTextColor(activity.getResources().getColor(R.color.highlight_client_color));
                        createButtonText.setText(String.format(activity.getString(R.string.videotmp_download_progress), new Object[]{Integer.valueOf(progress)}) + "%");
                    }
                }
            });
        }

    }

    /**
     * Switches the create button into its downloading look at 0%.
     */
    @Override
    public void onStart(DownloadBatch batch, TaskListener taskListener) {
        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LocalVideoDetailFragment.this.setDownloadingUi(true);
                }
            });
        }

    }

    /**
     * Answers are matched to the request objects in the fields, so an answer to a request that has
     * been cancelled or replaced matches none and is dropped; a null response is ignored.
     */
    @Override
    public void onResponse(HttpResponse2 response, int networkStatus) {
        if (response != null) {
            if (response.getHttpRequest() == this.templateDetailRequest) {
                this.onTemplateDetailResult(response, networkStatus);
            } else if (response.getHttpRequest() == this.ttsRequest) {
                this.onTtsResult(response, networkStatus);
            } else if (response.getHttpRequest() == this.priceRequest) {
                this.onPriceResult((Video_price_listResult) response, networkStatus);
            }
        }

    }

    /**
     * Records which material and row are being replaced. When the synthesizer has a poi map, only
     * a material whose poi_data key is in it gets the PhotoCropper with its decoration and poi,
     * and other materials get no picker; without a map the plain ImageCropHelper picks with 0, 0.
     * Results come back through onActivityResult to onCropped.
     */
    @Override
    public void onImageSelect(ImageMaterial imageMaterial, int materialIndex) {
        if (imageMaterial != null) {
            this.pendingImage = imageMaterial;
            this.pendingIndex = materialIndex;
            if (this.synthesizer != null && this.synthesizer.poiData != null && this.synthesizer.poiData.poiMap != null) {
                if (this.synthesizer.poiData.poiMap.containsKey(imageMaterial.poi_data)) {
                    this.poiImageEditor = new PhotoCropper(this);
                    Poi_data.Poi poi = this.synthesizer.poiData.poiMap.get(imageMaterial.poi_data);
                    this.poiImageEditor.startPicking(this.activity, imageMaterial.decoration, poi, this.newImagePath(imageMaterial));
                }
            } else {
                this.textImageEditor = new ImageCropHelper(this);
                this.textImageEditor.startPick(this.activity, 0, 0, this.newImagePath(imageMaterial));
            }
        }

    }

    /**
     * Needs a non-blank edit_ref. The zoom helper and a full-size view with a black background are
     * created once and added to the container hidden; the thumbnail's URI, read from the view tag,
     * is passed as the image URL when it exists.
     */
    @Override
    public void onMaterialPreview(Material material, SimpleDraweeView zoomView) {
        if (material != null && StringUtils.isNotBlank(material.edit_ref) && zoomView != null) {
            if (this.imageZoomer == null) {
                this.imageZoomer = new ZoomHelper();
            }

            if (this.zoomImageView == null) {
                this.zoomImageView = (SimpleDraweeView) LayoutInflater.from(UVoiceApplication.getInstance()).inflate(R.layout.zoom_image_view, null);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                this.container.addView(this.zoomImageView, layoutParams);
                this.zoomImageView.setBackgroundColor(-16777216);
                this.zoomImageView.setVisibility(View.GONE);
            }

            Uri imageUri = (Uri) zoomView.getTag(R.id.ic__uri);
            String imageUrl = null;
            if (imageUri != null) {
                imageUrl = imageUri.toString();
            }

            this.imageZoomer.showZoom(this.container, zoomView, this.zoomImageView, imageUrl, material.edit_ref, true);
        }

    }

    /**
     * Cleans the texts first and redraws the row if they changed. A non-empty text of blank
     * characters only just shows a tip; otherwise the request uses the anchor, the replacement
     * text (or the original text when there is none), speed and volume. With a server list at hand
     * playback starts at once, else the list is requested and onTtsResult plays it.
     */
    @Override
    public void onTextListen(TextMaterial textMaterial, int materialIndex) {
        if (textMaterial != null && this.template != null) {
            if (StringUtils.isNotBlank(textMaterial.mDesReplaceable)) {
                String beforeMaterial = textMaterial.mDesReplaceable;
                textMaterial.mDesReplaceable = StringFilter.removeInvalidChars(textMaterial.mDesReplaceable);
                textMaterial.destinate = StringFilter.removeInvalidChars(textMaterial.destinate);
                if (StringUtils.isBlank(textMaterial.mDesReplaceable)) {
                    textMaterial.destinate = null;
                }

                if (textMaterial.mDesReplaceable != null && !textMaterial.mDesReplaceable.equals(beforeMaterial)) {
                    this.refreshItem(materialIndex);
                }
            }

            // The toast needs the text to be non-null, blank and longer than zero: "   " shows it,
            // while "" goes on to play the original text.
            if (textMaterial.mDesReplaceable != null && StringUtils.isBlank(textMaterial.mDesReplaceable) && textMaterial.mDesReplaceable.length() > 0) {
                this.showToastId(R.string.video_create_emptytext_tip);
            } else {
                this.syncPlayState();
                this.previousIndex = this.pendingIndex;
                this.pendingIndex = materialIndex;
                this.pendingSynthInfo = new SynthInfo();
                this.pendingSynthInfo.speaker_no = textMaterial.anchor;
                this.pendingSynthInfo.speaking_text = StringUtils.isNotBlank(textMaterial.destinate) ? textMaterial.destinate : textMaterial.original;
                this.pendingSynthInfo.speaking_rate = String.valueOf(textMaterial.speed);
                this.pendingSynthInfo.speaking_volumn = String.valueOf(textMaterial.volumn);
                if (this.synthServerConfig == null || this.synthServerConfig.size() <= 0) {
                    this.synthServerConfig = AppCache.getSynthServer();
                }

                if (this.synthServerConfig != null && this.synthServerConfig.size() > 0) {
                    if (this.startTtsPlayback(this.pendingSynthInfo)) {
                        this.adapter.setPlayingPosition(materialIndex);
                        this.adapter.setPlayer(this.currentMusic);
                        this.refreshItem(this.previousIndex);
                        this.refreshItem(this.pendingIndex);
                    }
                } else {
                    this.requestTts(null);
                }
            }
        }

    }

    /**
     * Opens the works detail page with the id from onWorksSaved and the name, cover and local path
     * of the generated video.
     */
    @Override
    public void onPayOrder(Pay_order_genResult pay_order_genResult) {
        this.dismissLoadingDialog();
        Intent intent = new Intent(this.activity, VideoWorksDetailActivity.class);
        VideoWorks works = new VideoWorks();
        works.id = this.worksId;
        if (this.template != null) {
            works.name = this.template.name;
            works.thumb_url = this.template.thumb_url;
            works.mLocalPath = this.genVideoPath;
        }

        intent.putExtra("vodeo_works_detail", works);
        this.activity.startActivityWithAnimForResult(intent, R.anim.push_left_in, R.anim.push_right_out);
    }

    @Override
    public void onWorksSaved(String worksId) {
        this.worksId = worksId;
    }

    /**
     * Stores the uploaded path and URL for the next visit to the completion page and shows a
     * loading dialog with tag 5.
     */
    @Override
    public void onUploaded(String uploadPath, String uploadUrl) {
        this.uploadVideoPath = uploadPath;
        this.uploadVideoUrl = uploadUrl;
        this.showLoadingDialog(-1, false, 5);
    }

    /**
     * Unzips the finished download from the task's file path, then reports the event; with no task
     * kept, nothing happens.
     */
    @Override
    public void onComplete(DownloadBatch batch, TaskListener taskListener) {
        if (this.downloadTask != null) {
            this.unzipMaterial(this.downloadTask.getFilePath());
            HashMap<String, String> params = new HashMap<>();
            this.putStatParams(params);
            SunflowerHelper.onEvent(this.activity, "0602003_08", params);
        }
    }

    /**
     * Network errors, timeouts and unsuccessful results go straight on to synthesis; a good result
     * is handed to handleAuditResult, whose callback continues to updateVideoSize whether or not
     * the text passed.
     */
    @Override
    public void onAuditResponse(HttpResponse2 response, int networkStatus) {
        this.dismissLoadingDialog();
        if (networkStatus == 1) {
            this.updateVideoSize();
        } else if (networkStatus == 2) {
            this.updateVideoSize();
        } else {
            CommAduitTextResult auditResult = (CommAduitTextResult) response;
            if (auditResult.requestSuccess()) {
                this.textAuditor.handleAuditResult("", auditResult, new SensitiveWordAuditHelper.OnAuditResultListener() {
                    @Override
                    public void onAuditResult(boolean passed) {
                        LocalVideoDetailFragment.this.updateVideoSize();
                    }
                });
            } else {
                this.updateVideoSize();
            }
        }
    }

    /**
     * Only an image that already has a cropped path can be re-cropped, and replaceBusy keeps a
     * second tap from launching another cropper before the first returns. The crop starts again
     * from the saved source image and writes to a new path.
     */
    @Override
    public void onImageEdit(ImageMaterial imageMaterial, int materialIndex) {
        if (!this.replaceBusy && imageMaterial != null && StringUtils.isNotBlank(imageMaterial.mDesImgPath)) {
            this.replaceBusy = true;
            this.pendingImage = imageMaterial;
            this.pendingIndex = materialIndex;
            if (this.synthesizer != null && this.synthesizer.poiData != null && this.synthesizer.poiData.poiMap != null) {
                if (this.synthesizer.poiData.poiMap.containsKey(imageMaterial.poi_data)) {
                    Poi_data.Poi poi = this.synthesizer.poiData.poiMap.get(imageMaterial.poi_data);
                    this.poiImageEditor.startCropExisting(this.activity, imageMaterial.decoration, poi, imageMaterial.mSrcImgPath, this.newImagePath(imageMaterial));
                }
            } else {
                this.textImageEditor.startCrop(this.activity, 0, 0, imageMaterial.mSrcImgPath, this.newImagePath(imageMaterial));
            }
        }

    }

    /**
     * Closes the cancel-confirm dialog in case it is still open; only a non-blank path opens the
     * completion page.
     */
    @Override
    public void onComplete(String filename) {
        if (this.confirmDialog != null) {
            this.confirmDialog.dismiss();
        }

        if (StringUtils.isNotBlank(filename)) {
            this.openCompletePage(filename);
        }

    }

    /**
     * Reads the cached detail in AppCache.post, then posts 1510 so the view work happens in
     * onMessage.
     */
    @Override
    protected void onDelayedTask() {
        AppCache.post(new Runnable() {
            @Override
            public void run() {
                templateDetail = AppCache.getVideoDetail(LocalVideoDetailFragment.this.template.id);
                messageHandler.obtainMessage(1510).sendToTarget();
            }
        });
    }

    /**
     * Synthesis progress goes to the progress dialog while it is shown.
     */
    @Override
    public void onProgress(int progress) {
        if (this.progressDialog != null) {
            this.progressDialog.setProgress(progress);
        }
    }

    /**
     * Clearing the cropped path takes the image back to the template's own picture and out of
     * countModifiedMaterials.
     */
    @Override
    public void onImageDelete(ImageMaterial imageMaterial, int materialIndex) {
        if (imageMaterial != null && StringUtils.isNotBlank(imageMaterial.mDesImgPath)) {
            imageMaterial.mDesImgPath = null;
            imageMaterial.replaced_img = null;
            if (this.adapter != null) {
                this.refreshItem(materialIndex);
            }
        }

    }

    /**
     * After a synthesis the player switches to the generated video unless it already plays it;
     * startTime is reset for the duration event.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (StringUtils.isNotBlank(this.genVideoPath) && !this.genVideoPath.equals(this.videoUrl)) {
            this.releasePlayer();
            this.setVideoUrl(this.genVideoPath, false);
        }

        startTime = System.currentTimeMillis();
    }

    /**
     * Stops the package download, removes the broadcast receiver and releases the synthesizer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.cancelDownloadTask();
        this.unregisterMusicReceiver();
        if (this.synthesizer != null) {
            this.synthesizer.release();
            this.synthesizer = null;
        }

    }

    /**
     * Inflates the page, finds its views and sends clicks on the create, preview and generate
     * buttons to onClick.
     */
    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        View rootView = inflater.inflate(R.layout.videodetail_locallayout, null);
        this.playerLayout = (RelativeLayout) rootView.findViewById(R.id.player_layout);
        this.descLayout = rootView.findViewById(R.id.desc_layout);
        this.createBtnLayout = rootView.findViewById(R.id.create_btn_layout);
        this.createButtonText = (TextView) rootView.findViewById(R.id.create_btn);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        this.descText = (TextView) rootView.findViewById(R.id.desc);
        this.createBtnLayout.setOnClickListener(this);
        this.editLayout = rootView.findViewById(R.id.edit_layout);
        this.previewBtn = rootView.findViewById(R.id.preview_btn);
        this.generateBtn = rootView.findViewById(R.id.generate_btn);
        this.previewBtn.setOnClickListener(this);
        this.generateBtn.setOnClickListener(this);
        this.dividerLine = rootView.findViewById(R.id.line);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dividerLine.getLayoutParams();
        // The divider starts one third of the screen width plus 11 dp from the left: 1080 px plus
        // 11 dp worth 33 px gives 393 px.
        layoutParams.leftMargin = ScreenUtils.getScreenWidth(this.activity) / 3 + DensityUtils.dpToPx(11.0F, this.activity);
        this.recyclerView = (XRecyclerView) rootView.findViewById(R.id.listview);
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        this.layoutManager = new LinearLayoutManager(this.activity, 1, false);
        this.recyclerView.setHasFixedSize(false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setLoadingMoreEnabled(false);
        this.recyclerView.c();
        // The player header built by the base page goes into the player area.
        this.playerLayout.addView(this.createHeaderView(inflater));
        HashMap<String, String> params = new HashMap<>();
        this.putStatParams(params);
        SunflowerHelper.onEvent(this.activity, "0602000_06", params);
        return rootView;
    }

    @Override
    public CharSequence getTitle() {
        return this.template != null ? this.template.name : "";
    }

    /**
     * Closes the loading dialog when the operation is cancelled.
     */
    @Override
    public void onCancelled() {
        this.dismissLoadingDialog();
    }

    @Override
    public void onFailed() {
        this.showToast(this.activity.getResources().getString(R.string.video_upload_failed));
    }

    /**
     * Back first closes an open zoom view. Otherwise, with edited materials, a dialog asks first,
     * and confirming finishes the activity and releases the player; with no edits the base page
     * handles back.
     */
    @Override
    protected boolean onBackKey() {
        boolean handled;
        if (this.onAllUploaded()) {
            handled = true;
        } else {
            HashMap<String, String> params = new HashMap<>();
            this.putStatParams(params);
            SunflowerHelper.onEvent(this.activity, "0602007_01", params);
            if (this.videotmpConfig != null && countModifiedMaterials(this.videotmpConfig.materials) > 0) {
                MessageDialog dialog = new MessageDialog(this.activity, "\u786e\u8ba4\u9000\u51fa\u7f16\u8f91\uff1f", "", "\u786e\u8ba4", "\u6682\u4e0d\u9000\u51fa", false);
                dialog.setListener(new MessageDialog.ButtonListener() {
                    @Override
                    public void onConfirm() {
                        HashMap<String, String> exitParams = new HashMap<>();
                        LocalVideoDetailFragment.this.putStatParams(exitParams);
                        SunflowerHelper.onEvent(LocalVideoDetailFragment.this.activity, "0602008_01", exitParams);
                        LocalVideoDetailFragment.this.activity.finish();
                        LocalVideoDetailFragment.this.releasePlayer();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show();
                handled = true;
            } else {
                handled = super.onBackKey();
            }
        }
        return handled;
    }

    /**
     * Shares the template's cover, name, description, id and video URL, then reports the event.
     */
    @Override
    public void onShare() {
        if (this.template != null) {
            VideoShareDialog shareDialog = new VideoShareDialog(this.activity, this.template.thumb_url, this.template.name, this.template.description, this.template.id, this.template.video_url, 6, 6);
            shareDialog.show();
            HashMap<String, String> params = new HashMap<>();
            this.putStatParams(params);
            SunflowerHelper.onEvent(this.activity, "0602006_01", params);
        }

    }

    /**
     * With no video to play, the detail is requested again with a loading dialog.
     */
    @Override
    public void onVideoEmpty() {
        this.setFullScreen(true);
    }

    /**
     * Loading tags map to requests: 1 cancels the detail request and 4 the price request; other
     * tags cancel nothing here.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        switch (((LoadingDialog) dialogInterface).getTag()) {
            case 1:
                this.releaseVideo();
                break;
            case 4:
                this.cancelPriceRequest();
                break;
            default:
                break;
        }
    }

    /**
     * The create button needs external storage. With the font ready it goes straight to the
     * package; otherwise the font is fetched first and onReady continues. The click event is
     * reported in every case. Preview and generate differ only in generateRequested.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == this.createBtnLayout) {
            if (ExternalStorageUtils.isExternalStorageAvailable()) {
                FontDownloader fontDownloader = FontDownloader.getInstance();
                if (fontDownloader.isFontReady()) {
                    this.startDownloadOrSynth();
                } else {
                    // The font download fills the first half of the progress bar.
                    progressOffset = 50;
                    fontDownloader.ensureFont(this.activity, this);
                }
            } else {
                this.showToast("\u8bf7\u68c0\u67e5SD\u5361");
            }

            HashMap<String, String> params = new HashMap<>();
            this.putStatParams(params);
            SunflowerHelper.onEvent(this.activity, "0602002_01", params);
        } else if (view == this.previewBtn) {
            this.generateRequested = false;
            this.startPlayback();
        } else if (view == this.generateBtn) {
            this.generateRequested = true;
            this.startPlayback();
        }

    }

    /**
     * Reports when the template video starts playing.
     */
    @Override
    public void onPlaying() {
        super.onPlaying();
        HashMap<String, String> params = new HashMap<>();
        this.putStatParams(params);
        SunflowerHelper.onEvent(this.activity, "0602001_03", params);
    }

    /**
     * Reports when the template video is paused.
     */
    @Override
    public void onPaused() {
        super.onPaused();
        HashMap<String, String> params = new HashMap<>();
        this.putStatParams(params);
        SunflowerHelper.onEvent(this.activity, "0602001_04", params);
    }

    /**
     * Returns true only when it closed a visible zoom view; 0 is View.VISIBLE.
     */
    public boolean onAllUploaded() {
        boolean closed;
        if (this.imageZoomer != null && this.imageZoomer.getVisibility() == 0) {
            this.imageZoomer.hideZoom();
            closed = true;
        } else {
            closed = false;
        }

        return closed;
    }

    /**
     * The receiver is registered only once the view exists.
     */
    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        this.registerMusicReceiver();
    }

    /**
     * Synthesis failed: closes the progress dialog without asking the user and shows a toast.
     */
    @Override
    public void onError() {
        this.dismissProgressDialog();
        this.showToast("\u5408\u6210\u5931\u8d25");
    }

    /**
     * The font download has started, so the button switches to its downloading look.
     */
    @Override
    public void onStarted() {
        this.setDownloadingUi(true);
    }

    /**
     * Font is ready, so the create flow goes on to the package.
     */
    @Override
    public void onReady() {
        this.startDownloadOrSynth();
    }

    /**
     * Puts the button back and shows a toast.
     */
    @Override
    public void onFontError() {
        this.setDownloadingUi(false);
        this.showToast("ttf\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25");
    }

    /**
     * Keeps the row of the speech preview in step with the player. Broadcasts count only while the
     * player's current item is the same object as currentMusic; otherwise the playing mark is
     * cleared. A change to PLAYING redraws the row, completion resets it, an error resets it with
     * a toast, and stream end renames the temp speech file.
     */
    private class MusicStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PlayerService player = PlayerServiceAccess.getPlayerService();
            if (action != null && player != null) {
                MediaItem playingItem = player.getCurrentItem();
                if (LocalVideoDetailFragment.this.currentMusic != null && playingItem != null && playingItem == LocalVideoDetailFragment.this.currentMusic) {
                    if ("com.iflytek.somusicbeta.playstatechanged".equals(action)) {
                        // The state name comes from the "playstate" extra.
                        MusicPlayer.PlayerState state = Enum.valueOf(MusicPlayer.PlayerState.class, intent.getStringExtra("playstate"));
                        if (state == null) {
                            LocalVideoDetailFragment.this.resetAdapterMusic();
                        } else {
                            switch (state) {
                                case PLAYING:
                                    LocalVideoDetailFragment.this.refreshPlayingItem();
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (!"com.iflytek.somusicbeta.buffering".equals(action)) {
                        if ("com.iflytek.somusicbeta.playbackcomplete".equals(action)) {
                            LocalVideoDetailFragment.this.resetAdapterMusic();
                        } else if (!"com.iflytek.somusicbeta.forcemusiccomplete".equals(action)) {
                            if ("com.iflytek.somusicbeta.playbackerror".equals(action)) {
                                LocalVideoDetailFragment.this.onMusicError();
                            } else if ("com.iflytek.somusicbeta.volchenged".equals(action)) {
                                intent.getIntExtra("volumevalue", 0);
                            } else if (!"com.iflytek.somusicbeta.playbackprepare".equals(action)
                                    && !"com.iflytek.woting.phone".equals(action)
                                    && "com.iflytek.somusicbeta.streamdata_end".equals(action) && LocalVideoDetailFragment.this.ttsSourcePath != null
                                    && LocalVideoDetailFragment.this.ttsTempPath != null) {
                                // The whole stream has arrived: the temp file becomes the cached speech file.
                                File sourceFile = new File(LocalVideoDetailFragment.this.ttsSourcePath);
                                // An existing file at the final path is deleted first so it cannot
                                // block the rename.
                                if (sourceFile.exists()) {
                                    sourceFile.delete();
                                }
                                File tempFile = new File(LocalVideoDetailFragment.this.ttsTempPath);
                                if (tempFile.exists()) {
                                    tempFile.renameTo(sourceFile);
                                }
                                // Both paths are cleared so a later stream end does not rename
                                // again.
                                LocalVideoDetailFragment.this.ttsSourcePath = null;
                                LocalVideoDetailFragment.this.ttsTempPath = null;
                            }
                        }
                    }
                } else {
                    LocalVideoDetailFragment.this.resetAdapterMusic();
                }
            }
        }
    }
}
