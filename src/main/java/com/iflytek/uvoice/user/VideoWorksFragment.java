/*
 * Shows the signed-in user's synthesized video works as a paged list, seeded from a per-user cache
 * and refreshed through list requests of 20 items per page. Each received page is written back to
 * AppCache, and synthesis-result broadcasts patch single rows in place and re-save the cache. A
 * selection mode is driven from outside through refresh(), clearSelection() and exitSelectMode();
 * in it, rows toggle mSelectDelete and a batch delete request removes them on success. Sharing and
 * exporting both first pass through a sensitive-word warning dialog, with handleFlag carrying the
 * pending action until the audit listener fires.
 */
package com.iflytek.uvoice.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.controlview.dialog.MessageDialog;
import com.iflytek.controlview.dialog.ShareDialog;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.b.UserManager;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.request.PagedRequest;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.result.BaseListResult;
import com.iflytek.uvoice.create.export.WorkSaver;
import com.iflytek.uvoice.create.export.WorksExporter;
import com.iflytek.uvoice.create.video.VideoWorksDetailActivity;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.AppState;
import com.iflytek.uvoice.helper.SensitiveWordAuditHelper;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.user.VideoWorksDeleteRequest;
import com.iflytek.uvoice.http.user.VideoWorksListRequest;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;
import com.iflytek.uvoice.http.result.user.VideoWorksListResult;
import com.iflytek.uvoice.res.BaseRefreshListFragment;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.adapter.VideoWorksAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 合成作品-视频作品列表
 */
public class VideoWorksFragment extends BaseRefreshListFragment implements WorkSaver.SaveListener,
        VideoWorksAdapter.OperateListener {
    /**
     * 当前选中的要操作作品
     */
    private VideoWorks selectedWorks;
    /**
     * 要删除的作品Id列表
     */
    private List<String> selectedIds = new ArrayList<String>();
    /**
     * 批量删除请求
     */
    private VideoWorksDeleteRequest deleteRequest;

    /**
     * 是否处于选择状态
     */
    private boolean selecting;
    /**
     * 分享、导出辅助类
     */
    private WorkSaver shareHelper;

    /**
     * Rebuilt on every export; the previous instance is released first so its receiver does not
     * stay registered.
     */
    private WorksExporter exportHelper;

    /**
     * Created lazily on the first share or export and reused afterwards; onCancel also uses it to
     * cancel a pending audit request.
     */
    private SensitiveWordAuditHelper checkHelper;

    // 是否自动刷新，默认true
    private boolean autoRefresh = true;

    /**
     * 操作类型（0等待）
     */
    private static final int HANDLE_TYPE_WAIT = 0;
    /**
     * 操作类型（1导出）
     */
    private static final int HANDLE_TYPE_EXPORT = 1;
    /**
     * 操作类型（2分享）
     */
    private static final int HANDLE_TYPE_SHARE = 2;

    /**
     * 当前操作类型
     */
    private int handleFlag = HANDLE_TYPE_WAIT;

    /**
     * Registering here rather than when the view is created keeps the receiver alive for the whole
     * fragment lifetime, matching the unregister in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerSynthReceiver();
    }

    @Override
    public void onDestroy() {
        // The exporter is released here as well, so a download still running when the fragment
        // dies does not keep its receiver.
        super.onDestroy();
        unregisterSynthReceiver();
        releaseExportHelper();
    }

    @Override
    public void onPause() {
        super.onPause();
        // autoRefresh only turns false after a synthesis broadcast arrives, so AppState is
        // unlocked only once such a result has been received.
        if (!autoRefresh) {
            AppState.getInstance().locked = false;
        }
    }

    /**
     * Acts as a two-step edit button: the first call enters selection mode, and a second call
     * while selecting collects the checked rows and asks for delete confirmation. With no works
     * loaded it does nothing.
     */
    public void refresh() {
        if (dataList != null && dataList.size() > 0) {
            if (selecting) {
                confirmDelete();
            } else {
                selecting = true;

                if (adapter != null) {
                    ((VideoWorksAdapter) adapter).setEditMode(true);
                }

                setEditMode(true);
            }
        }
    }

    public boolean hasWorks() {
        return dataList != null && dataList.size() != 0 ? true : false;
    }

    @Override
    public PagedRequest createRefreshRequest() {
        // Page index 0 and page size 20 for the current user; this starts the list over from the
        // beginning.
        return new VideoWorksListRequest(this, 0, 20, UserManager.getInstance().getUserId());
    }

    @Override
    public PagedRequest createLoadMoreRequest() {
        // Asks for the page after the last one recorded: with mCurIndex 0 this requests page 1,
        // and onMoreDataReceived then stores 1 so the next call asks for page 2.
        return new VideoWorksListRequest(this, ((VideoWorksListResult) dataList).mCurIndex + 1, 20, UserManager
                .getInstance().getUserId());
    }

    @Override
    public void onItemClick(VideoWorks works) {
        if (works != null) {
            // Only a finished synthesis has a video to show, so every other status ends in a toast
            // and nothing opens.
            if (works.isSynthSuccess()) {
                //合成成功才可以打开二级页面
                Intent intent = new Intent(activity, VideoWorksDetailActivity.class);
                intent.putExtra("vodeo_works_detail", works);
                startActivityWithAnim(intent);
            } else if (works.isSynthNoStart()) {
                showToast(R.string.works_synth_nostart);
            } else if (works.isSynthError()) {
                showToast(R.string.works_synth_error);
            } else if (works.isSynthing()) {
                showToast(R.string.works_synthing);
            }
        }
    }

    @Override
    public void onItemToggle(VideoWorks works, int selected) {
        if (works != null) {
            // The flag lives on the bean itself, so confirmDelete and onDeleteSuccess read the
            // selection straight from the data list.
            works.mSelectDelete = !works.mSelectDelete;

            if (adapter != null) {
                // The payload lets the adapter do a partial rebind of the row instead of a full
                // one.
                adapter.notifyItemChanged(selected, "iflytek");
            }
        }
    }

    @Override
    public void onShareClick(VideoWorks works) {
        if (works != null) {
            this.selectedWorks = works;
            // Share does not wait for a synthesis check here; the action runs only after the audit
            // dialog reports back through mOnAuditResultListener.
            startCheck(HANDLE_TYPE_SHARE);

            //上报分享事件
            HashMap<String, String> map = new HashMap<String, String>();
            if (works.isWxVideo()) {
                map.put("is_wx_v", "1");
            } else {
                map.put("is_wx_v", "0");
            }
            SunflowerHelper.onEvent(getContext(), "0802002_01", map);
        }
    }

    @Override
    public void onOutputClick(VideoWorks works) {
        if (works != null) {
            // Export needs a finished video, so unfinished works get the "synthing" toast instead
            // of starting the audit.
            if (works.isSynthSuccess()) {
                this.selectedWorks = works;
                startCheck(HANDLE_TYPE_EXPORT);
            } else {
                showToast(R.string.works_synthing);
            }

            //上报导出作品事件
            SunflowerHelper.onEvent(getContext(), "0802001_01");
        }
    }

    @Override
    public void onDataReceived(BaseListResult dr) {
        // Only fresh first-page results are cached here; appended pages reach the cache through
        // later saves of the whole list.
        if (dr != null && dr instanceof VideoWorksListResult) {
            AppCache.saveVideoWorksList((VideoWorksListResult) dr, UserManager.getInstance().getUserId());
        }
    }

    @Override
    public void onMoreDataReceived(BaseListResult dr) {
        if (dr != null && dr instanceof VideoWorksListResult) {
            ((VideoWorksListResult) dataList).addList(((VideoWorksListResult) dr).workses);
            ((VideoWorksListResult) dataList).mCurIndex = loadMoreRequest != null ? loadMoreRequest.pageIndex : 0;
        }
    }

    @Override
    public void setFooterVisible(boolean b) {

        // Overrides the footer hook to bind the adapter whenever there is at least one work; an
        // empty list leaves the adapter and polling untouched.
        if (dataList != null && !((VideoWorksListResult) dataList).workses.isEmpty()) {
            ArrayList<VideoWorks> datas = ((VideoWorksListResult) dataList).workses;

            if (adapter == null) {
                adapter = new VideoWorksAdapter(activity, datas, this);
                recyclerView.setAdapter(adapter);
            } else {
                ((VideoWorksAdapter) adapter).setWorks(datas);
            }

            if (activity != null) {
                //开始视频合成轮询
                UVoiceService.startQueryVideoSynth(activity);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        //视频合成作品列表显示的时候
        if (visible) {
            onFragmentShow();

            //上报用户埋点
            SunflowerHelper.onPageStart(activity, "0802000_06");
        } else {
            onFragmentHide();

            //上报用户埋点
            SunflowerHelper.onPageEnd(activity, "0802000_07", "0802000_06");
        }
    }

    @Override
    public void tryLazyLoad() {
        // Shows cached data for the current user before any network result arrives; the value may
        // be null when nothing has been cached.
        dataList = AppCache.getVideoWorksList(UserManager.getInstance().getUserId());
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        //上报作品列表埋点
        SunflowerHelper.onPageStart(activity, "0802000_06");
    }

    /**
     * 分享、和导出再次检测回调监听器
     */
    private SensitiveWordAuditHelper.OnAuditResultListener mOnAuditResultListener = new SensitiveWordAuditHelper.OnAuditResultListener() {
        @Override
        public void onAuditResult(boolean isContinue) {
            // The dialog's outcome is not inspected here; onCheckPassed picks export or share from
            // handleFlag.
            onCheckPassed();
        }
    };

    /**
     * 开始分享和导出前的文本检测和提示<br>
     * 提示用户审核分享和导出结果，让用户决定是否继续操作<br>
     *
     * @param type <b>{@link com.iflytek.uvoice.user.VideoWorksFragment#HANDLE_TYPE_SHARE}</b><br>
     *             <font color=red>分享</font>
     *             <br>
     *             <b>{@link com.iflytek.uvoice.user.VideoWorksFragment#HANDLE_TYPE_EXPORT}</b><br>
     *             <font color=red>导出</font>
     */
    private void startCheck(int type) {
        if (checkHelper == null)
            checkHelper = new SensitiveWordAuditHelper(activity, null);
        // handleFlag must be set before the dialog opens, because both the dialog title and
        // onCheckPassed read it.
        this.handleFlag = type;
        showCheckDialog();
    }

    /**
     * 分享操作
     */
    private void shareWorks() {
        // A new saver per share, so the listener callbacks always refer to the current
        // selectedWorks.
        shareHelper = new WorkSaver(activity, this);
        shareHelper.save(selectedWorks.name, selectedWorks.video_url, 1);
    }

    /**
     * 导出作品操作
     */
    private void exportWorks() {
        releaseExportHelper();

        // Mode 1 is passed to the exporter, and the work's name, description and thumbnail URL
        // fill its directory, title and content fields before the video URL is loaded.
        exportHelper = new WorksExporter(activity, 1);
        exportHelper.saveDir = selectedWorks.name;
        exportHelper.shareTitle = selectedWorks.description;
        exportHelper.shareContent = selectedWorks.thumb_url;
        exportHelper.loadWorks(selectedWorks.video_url, null);
    }

    /**
     * 释放导出助手
     */
    private void releaseExportHelper() {

        if (exportHelper != null) {
            exportHelper.releaseReceiver();
            exportHelper = null;
        }
    }

    /**
     * 刷新指定位置的列表项
     */
    private void refreshItem(int position) {
        if (adapter != null) {
            // Adds the header count because adapter positions include header rows while i indexes
            // only the works list.
            adapter.notifyItemChanged(recyclerView.getHeadersCount() + position);
        }
    }

    /**
     * 释放删除请求
     */
    private void releaseDeleteRequest() {
        if (deleteRequest != null) {
            // Cancelling first means a response from an abandoned request can no longer match
            // deleteRequest in onResponse.
            deleteRequest.cancel();
            deleteRequest = null;
        }
    }

    /**
     * 确认是否删除提示框
     */
    private void confirmDelete() {
        //step1.筛选
        if (selectedIds == null)
            selectedIds = new ArrayList<String>();
        else
            selectedIds.clear();
        // The ids are rebuilt on each confirmation, so rows unchecked since the last attempt are
        // not sent.
        for (VideoWorks works : ((VideoWorksListResult) dataList).workses) {
            if (works.mSelectDelete) {
                selectedIds.add(works.id);
            }
        }

        //step2.处理
        if (selectedIds.size() <= 0) {
            // With nothing checked, a toast asks the user to pick works and no dialog opens.
            showToast(R.string.select_deleteworks);
        } else {
            MessageDialog dialog = new MessageDialog(activity, "确定删除？", null,
                    false);
            dialog.setListener(new MessageDialog.ButtonListener() {
                @Override
                public void onConfirm() {
                    deleteSelected();
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        }
    }

    /**
     * 删除选中作品
     */
    private void deleteSelected() {
        releaseDeleteRequest();
        // Sends the id list gathered in confirmDelete; the rows themselves stay until a successful
        // response.
        deleteRequest = new VideoWorksDeleteRequest(this, UserManager.getInstance().getUserId(), selectedIds);
        deleteRequest.send(activity);

        showLoadingDialog(true, -1, 0);
    }

    /**
     * 删除成功
     */
    private void onDeleteSuccess() {
        // Removes the rows whose mSelectDelete is still set, which are the ones whose ids were
        // sent.
        VideoWorksListResult dr = (VideoWorksListResult) dataList;

        for (int i = 0; i < dr.size(); i++) {
            VideoWorks data = dr.workses.get(i);
            if (data.mSelectDelete) {
                dr.workses.remove(data);
                // Steps back after a removal so the element shifted into slot i is checked too:
                // for [A*, B, C*], A goes at i=0, i returns to 0 for B, then C is removed at i=1.
                i--;
            }
        }

        if (dr.size() <= 0) {
            // Once the last work is gone, completeRefresh brings the list back to its empty state.
            completeRefresh();
        }
        adapter.notifyDataSetChanged();

        // The trimmed list is cached so a later lazy load does not bring the deleted works back.
        AppCache.saveVideoWorksList(dr, UserManager.getInstance().getUserId());
    }

    public void setEditMode(boolean editMode) {
        ((MyWorksActivity) activity).setEditing(editMode);
    }

    /**
     * Returns true only if selection mode was active, which lets a caller use it to consume a back
     * action. Unlike exitSelectMode, it also clears every row's mSelectDelete flag.
     */
    public boolean clearSelection() {
        boolean cleared = false;

        if (selecting) {
            selecting = false;

            if (adapter != null) {
                ((VideoWorksAdapter) adapter).setEditMode(false);

                List<VideoWorks> dataList = ((VideoWorksAdapter) adapter).getWorks();
                if (dataList != null) {
                    for (VideoWorks data : dataList) {
                        data.mSelectDelete = false;
                    }
                }
            }

            setEditMode(false);

            cleared = true;
        }
        return cleared;
    }

    /**
     * Leaves selection mode but keeps each row's mSelectDelete flag as it is.
     */
    public void exitSelectMode() {
        if (selecting) {
            selecting = false;

            if (adapter != null) {
                ((VideoWorksAdapter) adapter).setEditMode(false);
            }

            setEditMode(false);
        }
    }

    @Override
    public void onAlreadySaved() {
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.show();
    }

    @Override
    public void onFailed() {
    }

    @Override
    protected void updateEmptyView(boolean showEmpty, boolean isFail) {
        if (showEmpty) {
            ensureEmptyView();

            // If the empty view could not be created or the fragment is detached, the views are
            // left as they were.
            if (emptyText == null || activity == null || emptyView == null)
                return;

            if (isFail) {
                emptyText.setText(R.string.net_fail_tip);
            } else {
                emptyText.setText(R.string.no_works);
            }
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 视频合成结果广播接收者
     */
    private SynthResultReceiver synthReceiver;


    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // The dialog tag tells which operation was waiting: 0 goes with the delete request and 2
        // with the audit request. Other tags are passed to the parent class only.
        int type = ((LoadingDialog) dialog).getTag();
        switch (type) {
            //取消删除
            case 0:
                releaseDeleteRequest();
                break;

            //取消合成作品信息检测
            case 2:
                if (checkHelper != null) {
                    checkHelper.cancelRequest();
                }
                break;
        }
    }

    @Override
    public void onResponse(HttpResponse2 data, int errorType) {
        super.onResponse(data, errorType);

        // Only the delete request is handled here; list responses are handled by the parent class.
        if (data.getHttpRequest() == deleteRequest) {
            dismissLoading();

            // errorType 1 and 2 map to the network-exception and timeout toasts; any other value
            // is treated as a received BaseResult.
            if (errorType == 1) {
                showToast(R.string.network_exception_retry_later);
            } else if (errorType == 2) {
                showToast(R.string.network_timeout);
            } else {
                BaseResult dr = (BaseResult) data;
                if (dr.requestSuccess()) {
                    onDeleteSuccess();
                } else {
                    showToastText(dr.getMessage());
                }
            }
        }
    }

    /**
     * 注册视频合成结果广播接收者
     */
    private void registerSynthReceiver() {
        if (synthReceiver == null) {
            synthReceiver = new SynthResultReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_video_synth_success");
            intentFilter.addAction("action_video_synth_error");

            LocalBroadcastManager.getInstance(activity).registerReceiver(synthReceiver, intentFilter);
        }
    }

    /**
     * 注销视频合成结果广播接收者
     */
    private void unregisterSynthReceiver() {
        if (synthReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(synthReceiver);
            synthReceiver = null;
        }
    }

    /**
     * 视频合成结果receiver
     */
    private class SynthResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Blank actions are dropped before autoRefresh is touched.
                if (!StringUtils.isNotBlank(action)) {
                    return;
                }
                //收到合成结果广播后取消自动刷新标记
                autoRefresh = false;

                //更新作品合成列表信息
                if (action.equals("action_video_synth_success")) {
                    VideoWorksDetailResult dr = (VideoWorksDetailResult) intent.getExtras().getSerializable(
                            "key_video_synth_result");
                    if (dr != null && dr.works != null && dataList != null
                            && !((VideoWorksListResult) dataList).workses.isEmpty()) {
                        int size = ((VideoWorksListResult) dataList).workses.size();
                        String workId = dr.works.id;
                        if (StringUtils.isNotBlank(workId)) {
                            for (int i = 0; i < size; i++) {
                                // Matches by id and copies only status, cover and video URL, so
                                // other fields of the listed work are kept.
                                if (((VideoWorksListResult) dataList).workses.get(i).id.equals(workId)) {
                                    ((VideoWorksListResult) dataList).workses.get(i).synth_status = dr.works.synth_status;

                                    //作品封面
                                    ((VideoWorksListResult) dataList).workses.get(i).thumb_url = dr.works.thumb_url;
                                    //视频作品url
                                    ((VideoWorksListResult) dataList).workses.get(i).video_url = dr.works.video_url;

                                    //保存到列表数据缓存
                                    AppCache.saveVideoWorksList((VideoWorksListResult) dataList, UserManager
                                            .getInstance().getUserId());

                                    //更新对应条目数据
                                    refreshItem(i);

                                    break;
                                }
                            }
                        }
                    }

                } else if (action.equals("action_video_synth_error")) {
                    // The failure broadcast carries only the work id, so synth_status is set to 2
                    // locally and no other field changes.
                    if (dataList != null && !((VideoWorksListResult) dataList).workses.isEmpty()) {
                        String workId = intent.getStringExtra("key_video_synth_result_workid");
                        if (StringUtils.isNotBlank(workId)) {
                            int size = ((VideoWorksListResult) dataList).workses.size();
                            for (int i = 0; i < size; i++) {
                                if (((VideoWorksListResult) dataList).workses.get(i).id.equals(workId)) {
                                    ((VideoWorksListResult) dataList).workses.get(i).synth_status = 2;
                                    //保存到列表数据缓存
                                    AppCache.saveVideoWorksList((VideoWorksListResult) dataList, UserManager
                                            .getInstance().getUserId());

                                    refreshItem(i);

                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // 弹出作品审核警告对话框
    private void showCheckDialog() {
        // 根据导出、分享，区分提示文字
        String title = "失败";
        // Sent to the warning dialog as 1 for share and 0 for export.
        int audioShare = 0;
        switch (handleFlag) {
            case HANDLE_TYPE_SHARE:
                //分享作品
                title = "分享失败";
                audioShare = 1;
                break;
            case HANDLE_TYPE_EXPORT:
                //导出作品
                title = "导出失败";
                break;
        }
        if (checkHelper != null) {
            // Passes the work's material text and its sensitive level and word list so the helper
            // can build the warning.
            checkHelper.showWarningDialog(title, selectedWorks.getMaterialText(), selectedWorks.sensitive_level,
                    selectedWorks.sensitive_words, audioShare, mOnAuditResultListener);
        }
    }

    private void onCheckPassed() {
        // HANDLE_TYPE_WAIT falls through both cases, so nothing runs unless startCheck set a real
        // action.
        switch (handleFlag) {
            case HANDLE_TYPE_EXPORT:
                exportWorks();
                break;
            case HANDLE_TYPE_SHARE:
                shareWorks();
                break;
        }
    }
}
