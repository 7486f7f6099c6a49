/*
 * Shows the signed-in user's synthesized audio works in a paged list. Data is seeded from
 * AppCache, then refreshed and extended through UserWorksListRequest at 20 items per page. Local
 * broadcasts about synthesis success, error and progress update matching rows in place, and each
 * such change is written back to AppCache for the current user and query type. Item actions store
 * the chosen work in selectedWorks and a code in pendingAction, then go through
 * checkSensitiveThenRun, which dispatches either at once or after the sensitive-word dialog
 * answers. Deletion takes two steps through refresh(): the first call turns on select mode and the
 * second deletes the flagged works after a confirmation. The ringtone flow first asks for a
 * generation id, then polls for a page URL with shorter and shorter delays.
 */
package com.iflytek.uvoice.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.ToastUtils;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.controlview.dialog.MessageDialog;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.result.BaseListResult;
import com.iflytek.domain.request.PagedRequest;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.b.UserManager;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.create.export.WorkSaver;
import com.iflytek.uvoice.create.export.WorksExporter;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.AppState;
import com.iflytek.uvoice.helper.PeriodicTimer;
import com.iflytek.uvoice.helper.RoundBackgroundHelper;
import com.iflytek.uvoice.helper.SensitiveWordAuditHelper;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.RingH5UrlGenRequest;
import com.iflytek.uvoice.http.request.RingH5UrlGetRequest;
import com.iflytek.uvoice.http.user.UserWorksDeleteRequest;
import com.iflytek.uvoice.http.user.UserWorksListRequest;
import com.iflytek.uvoice.http.result.RingH5UrlGenResult;
import com.iflytek.uvoice.http.result.RingH5UrlGetResult;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.receiver.ActionReceiver;
import com.iflytek.uvoice.res.BaseRefreshListFragment;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.WorksPlayActivity;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.share.WorksShareDialog;
import com.iflytek.uvoice.user.adapter.MyWorksAdapter;
import com.iflytek.widget.RingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Every cast of dataList in this class assumes the base class holds a Qry_user_works_listResult,
 * because the cache, both list requests and the adapter all work with that type.
 */
public class AudioWorksFragment extends BaseRefreshListFragment {

    /**
     * Non-null exactly while the receiver is registered, so registerSynthReceivers and
     * unregisterSynthReceivers can use it as a guard and never register it twice.
     */
    private ActionReceiver synthReceiver;
    /**
     * Overwritten from the "qry_type" argument. Only the value 2 is kept as 2 for the cache and
     * requests; any other value is sent as 1. A value of 2 also makes playAudio build its
     * WorksExporter with mode 3 instead of 0.
     */
    private int queryType = 1;

    // 先检测是否有敏感词
    private SensitiveWordAuditHelper sensitiveCheckHelper;
    /**
     * Stays true until the first synthesis broadcast arrives, whether success, error or percent.
     * onPause clears AppState.active only after that point.
     */
    private boolean pendingSynthRefresh = true;
    /**
     * Makes sure the check for a newly created work in setFooterVisible runs only once per
     * fragment.
     */
    private boolean firstLoadPending = true;
    private Scene scene;
    /**
     * Stays -1 unless set from the arguments. Only the value 10 enables the first-load check.
     */
    private int fromType = -1;
    /**
     * Id of the work the caller expects at the top of the list. setFooterVisible compares it with
     * the first item.
     */
    private String workId = "";
    private boolean orderState = false;

    private boolean selectMode;
    private UserWorksDeleteRequest deleteRequest;
    private List<String> selectedWorkIds; // 要删除的作品id集

    // 播放、分享、保存、等待前检测敏感词
    private WorksExporter audioPlayer;
    /**
     * Holds one of the ACTION_* codes, and 0 means no action. It must be set before the audit
     * dialog opens, because the dialog's callback reads it later through dispatchPendingAction.
     */
    private int pendingAction = 0;
    private static final int ACTION_PLAY = 1;
    private static final int ACTION_SHARE = 2;
    private static final int ACTION_SAVE = 3;
    private static final int ACTION_OPENWORKSPLAY = 4;
    /**
     * The work that the pending action applies to. Each listener callback sets it before calling
     * checkSensitiveThenRun.
     */
    private UserWorks selectedWorks;

    /**
     * Handles the first step of the ringtone flow. On success it schedules the first URL fetch 5 s
     * later with a budget of 5 attempts. On failure it hides the loading dialog that requestH5Url
     * showed.
     */
    private HttpCallback h5UrlGenCallback = new HttpCallback() {
        @Override
        public void onResponse(HttpResponse2 response, int requestStatus) {
            RingH5UrlGenResult requestResult = (RingH5UrlGenResult) response;
            if (requestStatus == 0 && requestResult.requestSuccess()) {
                handler.postDelayed(new H5UrlRetryTask(requestResult.gen_id, 5), 5 * 1000);
            } else {
                ToastUtils.showToast(getContext(), "网络出错，请稍候重试！");
                dismissLoading();
            }
        }
    };

    /**
     * Keeps the work id so the ring dialog's button starts the H5 flow again for that same work.
     */
    private class RetryClickListener implements View.OnClickListener {
        private final String workId;

        private RetryClickListener(String workId) {
            this.workId = workId;
        }

        @Override
        public void onClick(View v) {
            // Starts the whole flow again, from generation through polling, for the bound work id.
            requestH5Url(workId);
            SunflowerHelper.onEvent(AudioWorksFragment.this.getContext(), "0803007_01");
        }
    }

    /**
     * Receives row actions from MyWorksAdapter. Each branch ignores a null work.
     */
    private MyWorksAdapter.WorkActionListener worksItemListener = new MyWorksAdapter.WorkActionListener() {
        @Override
        public void onShare(UserWorks works) {
            if (works != null) {
                selectedWorks = works;
                checkSensitiveThenRun(ACTION_SHARE);
                SunflowerHelper.onEvent(AudioWorksFragment.this.getContext(), "0803003_01");
            }
        }

        @Override
        public void onSelect(UserWorks works, int position) {
            if (works != null) {
                // Only flips the flag here. confirmDeleteSelected collects the flagged works later
                // and removeDeletedWorks prunes them, and the whole list is redrawn because the
                // row position is not used.
                works.mSelectDelete = !works.mSelectDelete;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onOutput(UserWorks works, int position) {
            if (works == null) {
                return;
            }

            // A work can be exported only after its synthesis has succeeded; otherwise the user
            // gets the "synthesizing" toast.
            if (!works.synthSuccess()) {
                showToast(R.string.works_synthing);
            } else {
                selectedWorks = works;
                checkSensitiveThenRun(ACTION_PLAY);
            }
            SunflowerHelper.onEvent(activity, "0803001_01");
        }

        @Override
        public void onItemClick(UserWorks works, int position) {
            if (works != null) {
                // A work that is still synthesizing or that failed gets a toast. Any other work
                // opens the player, with no audit, through ACTION_OPENWORKSPLAY.
                if(works.synthIng()) {
                    showToast(R.string.works_synthing);
                }else if (works.synthError()) {
                    showToast(R.string.works_synth_error);
                }else {
                    selectedWorks = works;
                    checkSensitiveThenRun(ACTION_OPENWORKSPLAY);
                }
            }
        }

        @Override
        public void onRingTone(UserWorks works, int position) {
            if (works != null) {
                // Passes false as the success flag; setFooterVisible passes true for the same
                // dialog after a ring-scene order.
                showErrorDialog(works.getWorksId(), false);
                SunflowerHelper.onEvent(AudioWorksFragment.this.getContext(), "0803006_01");
            }
        }

    };

    /**
     * Carries out one URL fetch attempt and passes along the number of attempts that remain.
     */
    private class H5UrlRetryTask implements Runnable {

        private final String genId;

        private final int retryCount;

        private H5UrlRetryTask(String genId, int retryCount) {
            this.genId = genId;
            this.retryCount = retryCount;
        }

        @Override
        public void run() {
            new RingH5UrlGetRequest(new H5UrlGetCallback(genId, retryCount), genId).send(getContext());
        }
    }

    /**
     * Checks the result of one polling attempt for the generated ringtone page.
     */
    private class H5UrlGetCallback implements HttpCallback {

        private final int retryCount;

        private final String genId;

        private H5UrlGetCallback(String genId, int retryCount) {
            this.retryCount = retryCount;
            this.genId = genId;
        }

        @Override
        public void onResponse(HttpResponse2 response, int requestStatus) {
            RingH5UrlGetResult result = (RingH5UrlGetResult) response;
            if (requestStatus == 0 && result.requestSuccess()) {
                // On success it opens the URL in CommonH5Activity with the title and exit flag
                // extras.
                dismissLoading();
                Intent intent = new Intent(getContext(), CommonH5Activity.class);
                intent.putExtra("link_url", result.url);
                intent.putExtra("informThirdExitOpenability", true);
                intent.putExtra("title", "设置彩铃");
                startActivityWithAnim(intent);
            } else {
                // Each failure waits one second less than the last. Starting at 5, the tries carry
                // counts 5, 4, 3, 2 and 1 and wait 5, 4, 3, 2 and 1 s, so there are five tries
                // over about 15 s. When the try with count 1 fails, 1 - 1 = 0 and the error toast
                // is shown.
                if (retryCount - 1 > 0) {
                    handler.postDelayed(new H5UrlRetryTask(genId, retryCount - 1), (retryCount - 1) * 1000);
                } else {
                    dismissLoading();
                    ToastUtils.showToast(getContext(), "网络出错，请稍候重试！");
                }
            }
        }
    }

    /**
     * Moves a row's shown percent up by 1 on each tick until it reaches toPercent, which gives a
     * smooth progress bar. For example, percent 40 with toPercent 43 refreshes the row three times
     * and cancels on the fourth tick. The timer also stops when the list is empty or the index is
     * no longer valid.
     */
    private PeriodicTimer.OnTickListener percentListener = new PeriodicTimer.OnTickListener() {

        @Override
        public void onTick(int index, PeriodicTimer periodicTimer) {
            if (dataList == null || ((Qry_user_works_listResult) dataList).userWorksList.isEmpty()
                    || index >= ((Qry_user_works_listResult) dataList).userWorksList.size()
                    || ((Qry_user_works_listResult) dataList).userWorksList.get(index).percent
                            >= ((Qry_user_works_listResult) dataList).userWorksList.get(index).toPercent) {
                periodicTimer.cancelTimer();
            } else {
                ((Qry_user_works_listResult) dataList).userWorksList.get(index).percent += 1;
                refreshItemAt(index);
            }
        }
    };

    /**
     * Finds the work by id, marks it 100% with status 1, copies the final audio URL and text, then
     * redraws that row and saves the cache. It stops at the first match and does nothing when the
     * list is empty.
     */
    private final ActionReceiver.ActionHandler synthSuccessReceiver =
            new ActionReceiver.ActionHandler() {
                @Override
                public String getAction() {
                    return "action_audio_synth_success";
                }

                @Override
                public void onAction(Context context, Intent intent) {
                    // Any synthesis broadcast counts as activity, which onPause checks.
                    pendingSynthRefresh = false;
                    User_works_qry_singleResult synthResult = (User_works_qry_singleResult) intent.getExtras()
                            .getSerializable("key_audio_synth_result");
                    if (synthResult != null
                            && synthResult.user_works != null
                            && dataList != null
                            && !((Qry_user_works_listResult) dataList).userWorksList.isEmpty()) {
                        String workId = synthResult.user_works.id;
                        if (StringUtils.isNotBlank(workId)) {
                            int itemCount = ((Qry_user_works_listResult) dataList).userWorksList.size();
                            for (int index = 0; index < itemCount; index++) {
                                if (workId.equals(((Qry_user_works_listResult) dataList).userWorksList.get(index).id)) {
                                    ((Qry_user_works_listResult) dataList).userWorksList.get(index).percent = 100;
                                    ((Qry_user_works_listResult) dataList).userWorksList.get(index).synth_stauts = 1;
                                    ((Qry_user_works_listResult) dataList).userWorksList.get(index).audio_url
                                            = synthResult.user_works.audio_url;
                                    ((Qry_user_works_listResult) dataList).userWorksList.get(index).works_text
                                            = synthResult.user_works.works_text;
                                    refreshItemAt(index);
                                    AppCache.saveMyWorks((Qry_user_works_listResult) dataList,
                                            UserManager.getInstance().getUserId(), queryType == 2 ? 2 : 1);
                                    break;
                                }
                            }
                        }
                    }
                }
            };
    /**
     * Marks the matching work with status 0, then saves the cache before redrawing the row.
     */
    private final ActionReceiver.ActionHandler synthErrorReceiver = new ActionReceiver.ActionHandler() {
        @Override
        public String getAction() {
            return "action_audio_synth_error";
        }

        @Override
        public void onAction(Context context, Intent intent) {
            pendingSynthRefresh = false;
            if (dataList == null || ((Qry_user_works_listResult) dataList).userWorksList.isEmpty()) {
                return;
            }
            String workId = intent.getStringExtra("key_audio_synth_result_workid");
            if (StringUtils.isNotBlank(workId)) {
                int itemCount = ((Qry_user_works_listResult) dataList).userWorksList.size();
                for (int index = 0; index < itemCount; index++) {
                    if (workId.equals(((Qry_user_works_listResult) dataList).userWorksList.get(index).id)) {
                        ((Qry_user_works_listResult) dataList).userWorksList.get(index).synth_stauts = 0;
                        AppCache.saveMyWorks((Qry_user_works_listResult) dataList,
                                UserManager.getInstance().getUserId(), queryType == 2 ? 2 : 1);
                        refreshItemAt(index);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Progress broadcasts set only the target percent, which is -1 if the extra is missing. The
     * shown value then climbs toward it through percentListener, not in one jump.
     */
    private final ActionReceiver.ActionHandler synthPercentReceiver = new ActionReceiver.ActionHandler() {
        @Override
        public String getAction() {
            return "action_audio_synth_percent";
        }

        @Override
        public void onAction(Context context, Intent intent) {
            pendingSynthRefresh = false;
            if (dataList == null || ((Qry_user_works_listResult) dataList).userWorksList.isEmpty()) {
                return;
            }
            String workId = intent.getStringExtra("key_audio_synth_result_workid");
            int percent = intent.getIntExtra("key_audio_synth_percent", -1);
            if (StringUtils.isNotBlank(workId)) {
                int itemCount = ((Qry_user_works_listResult) dataList).userWorksList.size();
                for (int index = 0; index < itemCount; index++) {
                    if (workId.equals(((Qry_user_works_listResult) dataList).userWorksList.get(index).id)) {
                        ((Qry_user_works_listResult) dataList).userWorksList.get(index).toPercent = percent;
                        // Starts a new PeriodicTimer for this row on every progress broadcast.
                        startPercentPolling(index);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Any earlier delete request is cancelled first, so that onResponse, which matches by identity
     * against deleteRequest, only handles the latest one.
     */
    private void deleteSelectedWorks() {
        cancelDeleteRequest();
        deleteRequest = new UserWorksDeleteRequest(this, selectedWorkIds, queryType);
        deleteRequest.send(activity);
        showLoadingDialog(true, -1, 0);
    }

    private void cancelDeleteRequest() {
        if (deleteRequest != null) {
            deleteRequest.cancel();
            deleteRequest = null;
        }
    }

    /**
     * Does nothing when the work has no audio URL. The previous exporter is released before a new
     * one is made, so only one holds its receiver at a time.
     */
    private void playAudio() {
        if (StringUtils.isNotBlank(selectedWorks.audio_url)) {
            stopAudioPlayer();
            audioPlayer = new WorksExporter(activity, queryType == 2 ? 3 : 0);
            audioPlayer.saveDir = selectedWorks.works_name;
            audioPlayer.shareTitle = selectedWorks.speaker_name;
            audioPlayer.shareContent = selectedWorks.speaker_url;
            audioPlayer.loadWorks(selectedWorks);
        }
    }

    /**
     * Releases the exporter's receiver and drops the reference. It is called before play, before
     * share and in onDestroy.
     */
    private void stopAudioPlayer() {
        if (audioPlayer != null) {
            audioPlayer.releaseReceiver();
            audioPlayer = null;
        }
    }

    /**
     * Uses request code 10, which onActivityResult checks for the "gohomepage" result.
     */
    private void openWorksPlayer() {
        if (activity != null) {
            Intent intent = new Intent(activity, WorksPlayActivity.class);
            intent.putExtra("works", selectedWorks);
            activity.startActivityForResult(intent, 10);
        }
    }

    private void shareWorks() {
        stopAudioPlayer();
        if (activity != null) {
            new WorksShareDialog(activity, selectedWorks).show();
        }
    }

    /**
     * Runs the action stored in pendingAction against selectedWorks. A value of 0 or any unknown
     * code does nothing.
     */
    private void dispatchPendingAction() {
        switch (pendingAction) {
            case ACTION_PLAY:
                playAudio();
                break;

            case ACTION_SAVE:
                saveAudioFile();
                break;

            case ACTION_OPENWORKSPLAY:
                openWorksPlayer();
                break;

            case ACTION_SHARE:
                shareWorks();
                break;

            default:
                break;
        }
    }

    /**
     * 存作品
     */
    private void saveAudioFile() {
        // Saves under the work's name, and only when an audio URL exists.
        if (StringUtils.isNotBlank(selectedWorks.audio_url)) {
            new WorkSaver(activity).save(selectedWorks.works_name, selectedWorks.audio_url, 0);
        }
    }

    /**
     * 列表中去除已删除数据
     */
    private void removeDeletedWorks() {
        // After a removal the index steps back so the next loop pass checks the element that moved
        // into the freed slot. With flagged items at 2 and 3, removing 2 sends index back to 1,
        // and ++ brings it to 2, where the former item 3 now sits.
        Qry_user_works_listResult worksList = (Qry_user_works_listResult) dataList;
        for (int index = 0; index < worksList.size(); index++) {
            UserWorks works = worksList.userWorksList.get(index);
            if (works.mSelectDelete) {
                worksList.userWorksList.remove(works);
                index--;
            }
        }

        // 更新列表
        if (worksList.size() <= 0) {
            // When every work was deleted, the refresh state is completed before the adapter is
            // told to redraw.
            completeRefresh();
        }
        adapter.notifyDataSetChanged();
        AppCache.saveMyWorks(worksList, UserManager.getInstance().getUserId(), queryType == 2 ? 2 : 1);
    }

    /**
     * The retry listener reuses the id, so the dialog can restart the H5 flow. The success flag
     * chooses the dialog's variant.
     */
    private void showErrorDialog(String workId, boolean success) {
        new RingDialog(getContext(), new RetryClickListener(workId), success).show();
    }

    /**
     * Creates a new timer on every call; the row index is handed to each tick.
     */
    private void startPercentPolling(int index) {
        new PeriodicTimer(percentListener).startTicking(index);
    }

    /**
     * Shows the loading dialog before the request, and both callbacks close it on their last
     * outcome.
     */
    private void requestH5Url(String worksId) {
        showLoadingDialog(false, -1, 0);
        new RingH5UrlGenRequest(h5UrlGenCallback, worksId).send(getContext());
    }

    /**
     * Adapter positions count header views and list indexes do not. With one header, list index 2
     * becomes adapter position 3.
     */
    private void refreshItemAt(int index) {
        if (adapter != null) {
            adapter.notifyItemChanged(recyclerView.getHeadersCount() + index);
        }
    }

    /**
     * The parameter has the same name as the field, so the field is set first and the switch reads
     * this.pendingAction. A null work is dispatched at once. Opening the player skips the audit.
     * Share uses audit type 1, and play and every other action use type 0. The helper is created
     * once and reused; onCancel uses it to cancel its request.
     */
    private void checkSensitiveThenRun(int pendingAction) {
        this.pendingAction = pendingAction;

        // 导出、分享前检测下是否有敏感词
        if (selectedWorks == null) {
            dispatchPendingAction();
        } else {
            String message;
            int auditType;
            switch (this.pendingAction) {
                case ACTION_PLAY:
                    message = "导出失败";
                    auditType = 0;
                    break;

                case ACTION_OPENWORKSPLAY:
                    dispatchPendingAction();
                    return;

                case ACTION_SHARE:
                    message = "分享失败";
                    auditType = 1;
                    break;

                default:
                    message = "导出失败";
                    auditType = 0;
                    break;
            }

            if (sensitiveCheckHelper == null) {
                sensitiveCheckHelper = new SensitiveWordAuditHelper(activity, null);
            }
            sensitiveCheckHelper.showWarningDialog(
                    message,
                    selectedWorks.getWorksText(),
                    selectedWorks.sensitive_level,
                    selectedWorks.sensitive_words,
                    auditType,
                    new SensitiveWordAuditHelper.OnAuditResultListener() {
                        @Override
                        public void onAuditResult(boolean pass) {
                            dispatchPendingAction();
                        }
                    });
        }
    }

    /**
     * 注册语音合成广播接受
     */
    private void registerSynthReceivers() {
        // The filter's three actions match the getAction values of the three handlers, and
        // ActionReceiver sends each intent to the matching handler.
        if (synthReceiver == null) {
            ArrayList<ActionReceiver.ActionHandler> handlers = new ArrayList<ActionReceiver.ActionHandler>();
            handlers.add(synthSuccessReceiver);
            handlers.add(synthPercentReceiver);
            handlers.add(synthErrorReceiver);
            synthReceiver = new ActionReceiver(handlers);
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_audio_synth_success");
            filter.addAction("action_audio_synth_error");
            filter.addAction("action_audio_synth_percent");
            LocalBroadcastManager.getInstance(activity).registerReceiver(synthReceiver, filter);
        }
    }

    /**
     * 注销语音合成广播接受
     */
    private void unregisterSynthReceivers() {
        // Uses the same LocalBroadcastManager that registration used, then clears the guard field.
        if (synthReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(synthReceiver);
            synthReceiver = null;
        }
    }

    /**
     * Rebuilds the id list from the mSelectDelete flags each time. With nothing flagged it shows a
     * toast; otherwise it asks for confirmation before sending the request.
     */
    private void confirmDeleteSelected() {
        if (selectedWorkIds == null) {
            selectedWorkIds = new ArrayList<String>();
        } else {
            selectedWorkIds.clear();
        }

        for (UserWorks works : ((Qry_user_works_listResult) dataList).userWorksList) {
            if (works.mSelectDelete) {
                selectedWorkIds.add(works.id);
            }
        }
        if (selectedWorkIds.size() <= 0) {
            showToast(R.string.select_deleteworks);
        } else {
            MessageDialog dialog = new MessageDialog(activity, "确定删除？", null, false);
            dialog.setListener(new MessageDialog.ButtonListener() {
                @Override
                public void onConfirm() { // 删除
                    deleteSelectedWorks();
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onTimedOut(LoadingDialog loadingdDialog, int tag) {
    }

    /**
     * super handles the list requests, and the identity check picks out the delete response. A
     * status of 1 means a network error and 2 means a timeout. Any other status reads the body,
     * and only on success is the list pruned locally.
     */
    @Override
    public void onResponse(HttpResponse2 httpResponse, int requestType) {
        super.onResponse(httpResponse, requestType);
        if (httpResponse.getHttpRequest() == deleteRequest) { // 处理删除返回数据
            dismissLoading();
            if (requestType == 1) {
                showToast(R.string.network_exception_retry_later);
            } else if (requestType == 2) {
                showToast(R.string.network_timeout);
            } else {
                BaseResult deleteResult = (BaseResult) httpResponse;
                if (deleteResult.requestSuccess()) {
                    removeDeletedWorks();
                } else {
                    showToastText(deleteResult.getMessage());
                }
            }
        }
    }

    /**
     * Caches each first page under the user id and the mapped query type, so tryLazyLoad can show
     * it before the network answers.
     */
    @Override
    public void onDataReceived(BaseListResult listResult) {
        if (listResult != null && listResult instanceof Qry_user_works_listResult) {
            AppCache.saveMyWorks((Qry_user_works_listResult) listResult,
                    UserManager.getInstance().getUserId(), queryType == 2 ? 2 : 1);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            onFragmentShow();
            SunflowerHelper.onEvent(activity, "0803000_06");
        } else {
            onFragmentHide();
            SunflowerHelper.onPageEnd(activity, "0803000_07", "0803000_06");
        }
    }

    /**
     * Chooses the text for a network failure or for an empty list, and swaps list and empty view.
     * The view is shown only when the empty view exists and the fragment is attached.
     */
    @Override
    protected void updateEmptyView(boolean empty, boolean isnetfail) {
        if (empty) {
            ensureEmptyView();
            if (emptyText != null && activity != null && emptyView != null) {
                if (isnetfail) {
                    emptyText.setText(R.string.net_fail_tip);
                } else {
                    emptyText.setText(R.string.no_works);
                }
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends the page and records its index, which createLoadMoreRequest uses plus one. After
     * page 2 loads, mCurIndex is 2 and the next request asks for page 3. With no load-more request
     * the index falls back to 0.
     */
    @Override
    public void onMoreDataReceived(BaseListResult loadmoreResult) {
        if (loadmoreResult != null && loadmoreResult instanceof Qry_user_works_listResult) {
            ((Qry_user_works_listResult) dataList).addList(((Qry_user_works_listResult) loadmoreResult).userWorksList);
            // 记录当前页索引
            ((Qry_user_works_listResult) dataList).mCurIndex = loadMoreRequest == null ? 0 : loadMoreRequest.pageIndex;
        }
    }

    /**
     * Returns early when there are no works, so the adapter is created or updated and the
     * synthesis query service is started only once data exists.
     */
    @Override
    public void setFooterVisible(boolean visible) {
        if (dataList == null || ((Qry_user_works_listResult) dataList).userWorksList.isEmpty()) {
            return;
        }

        ArrayList<UserWorks> listData = ((Qry_user_works_listResult) dataList).userWorksList;
        if (adapter == null) {
            adapter = new MyWorksAdapter(new RoundBackgroundHelper(getContext()), listData, queryType, worksItemListener);
            recyclerView.setAdapter(adapter);
        } else {
            ((MyWorksAdapter)adapter).setWorks(listData);
        }

        if (activity != null) {
            UVoiceService.startQueryAudioSynth(activity);
        }

        // Runs once, for query type 1 when visible and reached with fromType 10. If the newest
        // work is not the expected one, it shows the encoding tip. Otherwise, for a ring scene
        // with orderState true, it opens the ring dialog with success set to true.
        if (activity != null && queryType == 1 && visible
                && firstLoadPending && fromType == 10 && dataList.size() > 0) {
            firstLoadPending = false;
            ArrayList<UserWorks> children = ((MyWorksAdapter) adapter).getWorkItems();
            if (children != null && !children.isEmpty()) {
                UserWorks userWorks = children.get(0);
                if (userWorks != null && workId != null) {
                    if (!userWorks.getWorksId().equals(workId) && activity != null) {
                        ToastUtils.showToastAtBottom(activity.getApplication(), getString(R.string.encoding_tip), Toast.LENGTH_LONG);
                    } else {
                        // 场景彩铃
                        if (scene != null && scene.getIsRing() == 1 && orderState) {
                            showErrorDialog(workId, true);
                        }
                    }
                } else {
                    showToastText("内部错误");
                }
            }
        }
    }

    /**
     * Assumes the host activity is a MyWorksActivity.
     */
    public void setActivityEditMode(boolean selectMode) {
        ((MyWorksActivity) activity).setEditing(selectMode);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        SunflowerHelper.onEvent(activity, "0803000_06");
    }

    /**
     * Seeds dataList from the cache for the same user and query type that the save calls use. The
     * result may be null.
     */
    @Override
    public void tryLazyLoad() {
        dataList = AppCache.getMyWorks(UserManager.getInstance().getUserId(), queryType == 2 ? 2 : 1);
    }

    @Override
    public PagedRequest createLoadMoreRequest() {
        // Requests 20 items per page, starting from the page after the last one recorded.
        return new UserWorksListRequest(this, ((Qry_user_works_listResult) dataList).mCurIndex + 1, 20, "1",
                queryType == 2 ? 2 : 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10:
                // Code 10 comes from openWorksPlayer, and -1 is Activity.RESULT_OK. The host is
                // finished only when the player asks to go to the home page.
                if (resultCode == -1) {
                    if (data != null && data.getBooleanExtra("gohomepage", false)) {
                        activity.finish();
                    }
                }
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // deleteSelectedWorks and requestH5Url both show their loading dialog with tag 0, so
        // cancelling either one cancels any delete request in flight. Tag 10 cancels the
        // sensitive-word request.
        switch (((LoadingDialog) dialog).getTag()) {
            case 0:
                cancelDeleteRequest();
                break;

            case 10:
                if (sensitiveCheckHelper != null) {
                    sensitiveCheckHelper.cancelRequest();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Receivers are registered in onCreate, so broadcasts that come before the list loads are
        // ignored by the dataList checks. Bundle.getInt gives 0 for a missing key, which the
        // requests map to query type 1.
        super.onCreate(savedInstanceState);
        registerSynthReceivers();

        Bundle arg = getArguments();
        if (arg != null) {
            scene = (Scene) arg.getSerializable(Scene.KEY);
            workId = arg.getString("work_id");
            queryType = arg.getInt("qry_type");
            fromType = arg.getInt("from_type");
            orderState = arg.getBoolean("qry_order_state", false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the exporter before unregistering, pairing with registration in onCreate.
        stopAudioPlayer();
        unregisterSynthReceivers();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the app's active flag on pause only after synthesis broadcasts have been seen.
        if (!pendingSynthRefresh) {
            AppState.getInstance().active = false;
        }
    }

    @Override
    public PagedRequest createRefreshRequest() {
        // A refresh always asks for page 0 with 20 items.
        return new UserWorksListRequest(this, 0, 20, "1", queryType == 2 ? 2 : 1);
    }

    /**
     * Does nothing while the list is empty. The first call turns on select mode in the adapter and
     * the host; a call during select mode goes on to confirm deletion.
     */
    public void refresh() {
        if (dataList == null || dataList.size() <= 0) {
            return;
        }

        if (selectMode) {
            confirmDeleteSelected();
        } else {
            selectMode = true;
            if (adapter != null) {
                ((MyWorksAdapter) adapter).setEditMode(true);
            }
            setActivityEditMode(true);
            SunflowerHelper.onEvent(getContext(), "0803004_01");
        }
    }

    public boolean hasWorks() {
        return (dataList != null && dataList.size() != 0);
    }

    /**
     * Leaves each work's mSelectDelete flag as it is, while exitSelectModeIfActive clears them.
     */
    public void exitSelectMode() {
        if (selectMode) {
            selectMode = false;
            if (adapter != null) {
                ((MyWorksAdapter) adapter).setEditMode(false);
            }
            setActivityEditMode(false);
        }
    }

    /**
     * Only closes the exporter's dialogs; the exporter itself is kept.
     */
    public void pauseAudioPlayer() {
        if (audioPlayer != null) {
            audioPlayer.dismissDialogs();
        }
    }

    /**
     * Clears every selection flag when leaving select mode. It returns true when select mode was
     * active and has been closed, and false otherwise.
     */
    public boolean exitSelectModeIfActive() {
        if (selectMode) {
            selectMode = false;
            if (adapter != null) {
                ((MyWorksAdapter) adapter).setEditMode(false);
                ArrayList<UserWorks> works = ((MyWorksAdapter) adapter).getWorks();
                if (works != null) {
                    for (UserWorks userWorks : works) {
                        userWorks.mSelectDelete = false;
                    }
                }
            }
            setActivityEditMode(false);
            return true;
        }
        return false;
    }
}
