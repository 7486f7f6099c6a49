/*
 * Shows a screen of sections (banners, the user's drafts and a list of dubbing scenes) and opens
 * the creation screen from a chosen scene, draft or banner. On each resume, refreshAll resets a
 * shared counter to three and sends the banner, scene-list and draft requests. Each of their
 * callbacks extends RefreshCallback, which decrements the counter, and the response that takes it
 * below one rebuilds the content layout from the three section models through view-holder
 * factories keyed by the model class's hash code. Tapping a scene starts a second countdown of
 * two: a speaker request and a background-music request for that scene each keep their first
 * result, and the later response closes the loading dialog and launches the editor with both.
 * Pending requests are held in fields so that a new load cancels the old one, and onDestroy
 * cancels them all.
 */
package com.iflytek.uvoice.res.scene;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v4.widget.NestedScrollView;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.b.UserManager;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.RecyclerHolderFactory;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.BannersRequest;
import com.iflytek.uvoice.http.request.BgMusicListRequest;
import com.iflytek.uvoice.http.request.ScenesListRequest;
import com.iflytek.uvoice.http.request.SpeakersQryByCategRequest;
import com.iflytek.uvoice.http.user.UserDraftsListQryRequest;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.iflytek.uvoice.http.result.ScenesRequestResult;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.http.result.user.User_drafts_list_qryResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.StartUpClientTransitActivity;
import com.iflytek.uvoice.res.create.CreateWorkPresenter;
import com.iflytek.uvoice.res.scene.banner.BannerHolderFactory;
import com.iflytek.uvoice.res.scene.banner.SceneBannerModel;
import com.iflytek.uvoice.res.scene.draft.CreateSceneDraftModelViewHolder;
import com.iflytek.uvoice.res.scene.draft.DraftHolderFactory;
import com.iflytek.uvoice.res.scene.draft.SceneDraftModel;
import com.iflytek.uvoice.res.scene.virtual.CreateSceneVirtualData;
import com.iflytek.uvoice.res.scene.virtual.CreateSceneVirtualModelHolderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A page hosted by an AnimationActivity; the inherited activity field is null-checked before most
 * requests and launches, so late callbacks do nothing once it is gone.
 */
public class SceneSelectPage extends AnimationPageBase {

    /**
     * Shown from creation until the scene-list response arrives, and again when a reload is
     * requested from the error view.
     */
    View loadingView;
    /**
     * Made visible only when the scene-list response fails or arrives without an activity; its
     * reload button calls refreshAll(true).
     */
    View errorView;
    NestedScrollView scrollView;

    /**
     * Background of the loading view's hourglass, started in createView and refreshAll(true) and
     * stopped by the scene-list response.
     */
    AnimationDrawable hourglassAnimation;
    /**
     * The latest scene list plus an appended "more" entry; it is null until the first successful
     * scene-list response.
     */
    ArrayList<Scene> scenes;

    // 音色选择
    private BgMusic selectedBgMusic;
    /**
     * Filled from the first item of the latest speaker and background-music responses. A failed or
     * empty response leaves the previous value in place, and openSceneEditor passes whatever is
     * stored.
     */
    private Speaker selectedSpeaker;

    /**
     * Passed as the last argument to showLoadingDialog whenever a scene is tapped.
     */
    private static int sourceType = 1;

    @Override
    protected View createView() {
        // The scroll view stays hidden behind the loading view until the scene list loads.
        View view = View.inflate(activity, R.layout.scene_select_virtual_layout, null);
        scrollView = (NestedScrollView) view.findViewById(R.id.nestedScrollView);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_sc_content);

        scrollView.setVisibility(View.GONE);
        loadingView = view.findViewById(R.id.layout_loading);
        loadingView.setVisibility(View.VISIBLE);

        errorView = view.findViewById(R.id.layout_networking_error);
        errorView.setVisibility(View.GONE);
        errorView.findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAll(true);
            }
        });

        // The cast assumes the hourglass view's background is an AnimationDrawable.
        this.hourglassAnimation = (AnimationDrawable) loadingView.findViewById(R.id.hourglass).getBackground();
        hourglassAnimation.start();

        // renderSections looks up a factory with the hash code of each section model's class, so
        // every model type placed in a section list needs an entry here; these three cover the
        // banner, scene and draft models.
        holderFactories = new SparseArray(3);
        holderFactories.put(SceneBannerModel.class.hashCode(), new BannerHolderFactory(bannerClickListener));
        holderFactories.put(CreateSceneVirtualData.class.hashCode(), new CreateSceneVirtualModelHolderFactory(activity, sceneClickListener));
        holderFactories.put(SceneDraftModel.class.hashCode(), new DraftHolderFactory(activity, draftSelectListener));

        ArrayList sections = new ArrayList(3);
        // The key matches the one loadBanners uses, so a banner model cached by BannerCallback on
        // an earlier visit is shown before any network response arrives.
        Object banner = AppCache.getCached("合成配音场景");
        if (banner != null && SceneBannerModel.class.isInstance(banner)) {
            //从缓存中加载
            bannerSection = (SceneBannerModel) banner;
            sections.add(banner);
        }
        // Passing true forces a scroll to the top after the first render.
        renderSections(true, sections, holderFactories);

        scrollView.setOnScrollChangeListener(scrollListener);

        return view;
    }

    /**
     * Last vertical scroll offset reported by scrollListener, read by scrollToTop when it is not
     * forced.
     */
    private int scrollY;

    private final NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            SceneSelectPage.this.scrollY = scrollY;
        }
    };

    // 草稿箱的点击
    CreateSceneDraftModelViewHolder.DraftClickListener draftSelectListener = new CreateSceneDraftModelViewHolder.DraftClickListener() {
        @Override
        public void onDraftClick(UserDrafts draft) {
            openDraft(draft);
        }
    };

    public SceneSelectPage(AnimationActivity activity) {
        super(activity);
    }

    /**
     * Keeps the first background music returned for the tapped scene, then lets SceneLoadCallback
     * count this response toward the two the scene click waits for.
     */
    public class BgMusicCallback extends SceneLoadCallback {

        public BgMusicCallback(Scene scene) {
            super(scene);
        }

        @Override
        public void onResponse(HttpResponse2 response, int requestFlag) {
            // Only a requestFlag of 0 is treated as a result to read; any other flag still counts
            // down through super.onResponse.
            if (requestFlag == 0) {
                Bgmusics_qry_by_categResult result = (Bgmusics_qry_by_categResult) response;
                if (result.requestSuccess() && result.size() > 0) {
                    SceneSelectPage.this.selectedBgMusic = result.bgmusics.get(0);
                }
            }
            super.onResponse(response, requestFlag);
        }

    }

    /**
     * Same pattern as BgMusicCallback, but keeps the first speaker returned for the scene.
     */
    public class SpeakerCallback extends SceneLoadCallback {

        public SpeakerCallback(Scene scene) {
            super(scene);
        }

        @Override
        public void onResponse(HttpResponse2 response, int requestFlag) {
            if (requestFlag == 0) {
                SpeakersQryByCategResult result = (SpeakersQryByCategResult) response;
                if (result.requestSuccess() && result.size() > 0) {
                    SceneSelectPage.this.selectedSpeaker = result.speakers.get(0);
                }
            }
            super.onResponse(response, requestFlag);
        }

    }

    // 场景条目的点击事件
    private View.OnClickListener sceneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (activity != null) {

                // The scene is stored as a view tag keyed by the view's own id, so the holder that
                // binds the item must tag it the same way.
                Scene scene = (Scene) v.getTag(v.getId());
                showLoadingDialog(-1, false, sourceType);

                // Two responses are awaited, one from requestSpeaker and one from requestBgMusic;
                // whichever arrives second opens the editor.
                SceneSelectPage.this.scenePendingCount.set(2);

                // 拉取场景的具体信息
                requestSpeaker(scene);
                requestBgMusic(scene);

                HashMap<String, String> params = new HashMap<>();
                params.put("c_n", scene.getSceneName());
                SunflowerHelper.onEvent(activity, "0302001_01", params);
            }
        }
    };

    /**
     * Base callback for the two per-scene requests. It holds the tapped scene so the final
     * response can open the editor for it, whatever order the responses come in.
     */
    private class SceneLoadCallback implements HttpCallback {

        private final Scene scene;

        public SceneLoadCallback(Scene scene) {
            this.scene = scene;
        }


        @Override
        public void onResponse(HttpResponse2 response, int requestFlag) {
            // Both success and failure decrement the count, so the dialog always closes once both
            // answers are in; for example the count goes 2 to 1 on the first response and 1 to 0
            // on the second, which triggers the launch.
            if (SceneSelectPage.this.scenePendingCount.decrementAndGet() <= 0) {
                SceneSelectPage.this.dismissLoadingDialog();
                startScene(scene);
            }
        }
    }

    private void startScene(Scene scene) {
        openSceneEditor(scene);
    }

    //banner点击事件
    private View.OnClickListener bannerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Banner banner = (Banner) v.getTag(R.id.banner_colres_tag);
            if (banner != null) {
                openBanner(v, banner);
            }
        }
    };

    /**
     * Does nothing when the link is blank. http and https links open in the in-app web page with
     * the banner title; any other link is parsed as a URI and handed to the transit activity.
     */
    private void openBanner(View view, Banner banner) {
        Context context = view.getContext();
        if (StringUtils.isNotBlank(banner.link_url) && activity != null) {
            Intent intent;
            if (banner.link_url.startsWith("http://") || banner.link_url.startsWith("https://")) {
                intent = new Intent(context, CommonH5Activity.class);
                intent.putExtra("link_url", banner.link_url);
                intent.putExtra("title", banner.banner_title);
            } else {
                intent = new Intent(context, StartUpClientTransitActivity.class);
                intent.setData(Uri.parse(banner.link_url));
            }
            activity.startActivityWithAnim(intent);

            HashMap<String, String> params = new HashMap<>();
            params.put("ba_id", banner.banner_id);
            params.put("ba_n", banner.banner_name);
            // The item position is read from a tag set by the banner holder; String.valueOf turns
            // a missing tag into the text "null".
            params.put("i", String.valueOf(view.getTag(R.id.adapter_item_position)));
            SunflowerHelper.onEvent(context.getApplicationContext(), "0300001_01", params);
        }
    }

    private void openDraft(UserDrafts draft) {
        if (activity != null) {
            // Only the draft extra identifies the content here; every other creation argument is
            // null, and Integer.MIN_VALUE is passed in the same slot openSceneEditor uses.
            Intent intent = CreateWorkPresenter.buildCreateIntent(activity.getApplicationContext(), null, null, null, Integer.MIN_VALUE, null, null, null, null, null);
            intent.putExtra("draft", draft);
            activity.startActivity(intent);
        }
    }

    /**
     * Unless forced, scrolls only when the page is already at offset 0.
     */
    private void scrollToTop(boolean force) {
        if (this.scrollView != null && (this.scrollY == 0 || force)) {
            this.scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Replaces all content views with fresh holders, one per item in list order, and binds each
     * item with its index.
     */
    private void renderSections(boolean scroll, ArrayList<Object> list, SparseArray<RecyclerHolderFactory> holderFactories) {
        this.contentLayout.removeAllViews();
        for (int position = 0; position < list.size(); position++) {
            // Throws if an item's class has no factory in holderFactories, since get returns null.
            CommonRecyclerViewHolder holder = (CommonRecyclerViewHolder) holderFactories.get(list.get(position).getClass().hashCode()).create(this.contentLayout);
            this.contentLayout.addView(holder.itemView);
            holder.bindItem(list.get(position), position);
        }

        if (scroll) {
            scrollToTop(true);
        }
    }

    /**
     * Wraps the scene name in a Tag and starts the creation screen for a result, with the speaker
     * and music chosen by the two scene callbacks.
     */
    private void openSceneEditor(Scene scene) {
        if (activity != null) {
            Tag tag = new Tag();
            tag.setTagName(scene.getSceneName());
            Intent intent = CreateWorkPresenter.buildCreateIntent(activity, null, selectedSpeaker, selectedBgMusic, Integer.MIN_VALUE, null, null, tag, null, scene);
            intent.putExtra("fromtype", 0);
            activity.startActivityWithAnimForResult(intent, R.anim.push_down_in, R.anim.push_up_out);
        }
    }

    // ----------------------------------------------------
    // ----------------------- Page -----------------------
    // ----------------------------------------------------

    private AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Counts outstanding speaker and music responses for the current scene tap; pendingCount above
     * does the same for the three page sections.
     */
    private AtomicInteger scenePendingCount = new AtomicInteger(0);

    /**
     * 每次Resume时刷新列表
     */
    @Override
    public void onResume() {
        super.onResume();
        // Passing false leaves the error and loading views as they are and reloads every section
        // in the background.
        refreshAll(false);
    }

    private BannersRequest bannerRequest = null;

    /**
     * Stores the returned banners in bannerSection and caches the model for good under the same
     * key createView reads.
     */
    private class BannerCallback extends RefreshCallback {

        private String cacheKey;

        public BannerCallback(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        @Override
        public void onResponse(HttpResponse2 response, int requestFlag) {
            // The request has answered, so the field is cleared; a later loadBanners then has
            // nothing left to cancel.
            cancelBannerRequest();
            if (requestFlag == 0) {
                Banners_qryResult result = (Banners_qryResult) response;
                if (bannerSection == null) {
                    bannerSection = new SceneBannerModel();
                }
                bannerSection.banners = result.banners;
                // The cache is written only for a requestFlag of 0, so a failure keeps the older
                // banners both on screen and in the cache.
                AppCache.saveForever(this.cacheKey, bannerSection, true);
            }

            super.onResponse(response, requestFlag);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private SceneBannerModel bannerSection = new SceneBannerModel();

    private ScenesListRequest sceneListRequest = null;

    // 拉取场景列表
    private HttpCallback sceneListCallback = new RefreshCallback() {
        @Override
        public void onResponse(HttpResponse2 response, int requestFlag) {
            // The loading view is hidden on success and on failure alike, since only this section
            // decides between content and error.
            loadingView.setVisibility(View.GONE);
            hourglassAnimation.stop();
            if (requestFlag == 0 && activity != null) {
                scrollView.setVisibility(View.VISIBLE);
                ScenesRequestResult result = (ScenesRequestResult) response;
                scenes = result.scenes;
                if (virtualSection == null) {
                    virtualSection = new CreateSceneVirtualData();
                }

                // add more
                Scene moreItem = new Scene();
                // A placeholder scene with number -1 is added to the end of the list for the
                // "more" entry.
                moreItem.setSceneName(activity.getString(R.string.more_scene));
                moreItem.setSceneIntro(activity.getString(R.string.please_wait));
                moreItem.setSceneNo(-1);
                if (scenes == null) {
                    scenes = new ArrayList<>();
                }
                // When the response held scenes, this list is the same object as result.scenes, so
                // the extra entry also reaches virtualSection.scenes below; when the response held
                // null, only the new local list gets it.
                scenes.add(moreItem);

                virtualSection.scenes = result.scenes;
                // Cached under the model's class name.
                AppCache.saveForever(virtualSection.getClass().getName(), virtualSection, true);
            } else {
                // Any flag other than 0, or a missing activity, swaps the content for the error
                // view.
                scrollView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
            super.onResponse(response, requestFlag);
        }

    };

    CreateSceneVirtualData virtualSection = new CreateSceneVirtualData();

    // 草稿箱列表
    private UserDraftsListQryRequest draftListRequest = null;

    private final HttpCallback draftListCallback = new RefreshCallback() {

        @Override
        public void onResponse(HttpResponse2 response, int requestFlag) {
            // Clears the finished request so the next loadDrafts has nothing to cancel.
            cancelDrafts();

            if (requestFlag == 0) {
                User_drafts_list_qryResult result = (User_drafts_list_qryResult) response;
                // Drafts replace the section only for a successful reply while a user is logged
                // in; otherwise the previous drafts stay.
                if (result.requestSuccess() && UserManager.getInstance().isLoggedIn()) {
                    if (draftSection != null) {
                        draftSection.drafts = result.userDraftsList;
                    }
                }
            }

            super.onResponse(response, requestFlag);
        }

    };

    SceneDraftModel draftSection = new SceneDraftModel();

    private SpeakersQryByCategRequest speakerRequest = null;
    private BgMusicListRequest bgMusicRequest = null;

    private LinearLayout contentLayout;
    private SparseArray<RecyclerHolderFactory> holderFactories;

    private void cancelBannerRequest() {
        if (bannerRequest != null) {
            bannerRequest.cancel();
            bannerRequest = null;
        }
    }

    private void cancelSceneList() {
        if (sceneListRequest != null) {
            sceneListRequest.cancel();
            sceneListRequest = null;
        }
    }

    final void cancelDrafts() {
        if (draftListRequest != null) {
            draftListRequest.cancel();
            draftListRequest = null;
        }
    }

    private void cancelSpeakerRequest() {
        if (speakerRequest != null) {
            speakerRequest.cancel();
            speakerRequest = null;
        }
    }

    private void cancelBgMusicRequest() {
        if (bgMusicRequest != null) {
            bgMusicRequest.cancel();
            bgMusicRequest = null;
        }
    }

    private void requestSpeaker(Scene scene) {
        if (activity != null) {
            cancelSpeakerRequest();
            // The scene name is the category to query; the other numeric arguments go to the
            // request as they are.
            speakerRequest = new SpeakersQryByCategRequest(0, 1, new SpeakerCallback(scene), scene.getSceneName(), 1, 0, 1, 0, 0);
            speakerRequest.send(activity.getApplicationContext());
        }
    }

    private void requestBgMusic(Scene scene) {
        if (activity != null) {
            cancelBgMusicRequest();
            // Queries background music by the scene name, replacing any request still in flight.
            bgMusicRequest = new BgMusicListRequest(0, 1, false, new BgMusicCallback(scene), scene.getSceneName());
            bgMusicRequest.send(activity.getApplicationContext());
        }
    }

    /**
     * Called once per section response; the call that brings pendingCount below 1 renders banner,
     * drafts and scenes in that order without forcing a scroll.
     */
    private void onSectionLoaded() {
        if (pendingCount.decrementAndGet() < 1) {
            ArrayList<Object> list = new ArrayList<>(4);

            if (this.bannerSection != null) {
                list.add(this.bannerSection);
            }

            if (this.draftSection != null) {
                list.add(this.draftSection);
            }

            if (this.virtualSection != null) {
                list.add(this.virtualSection);
            }

            renderSections(false, list, holderFactories);
        }
    }

    private void loadBanners(String cacheKey) {
        if (activity != null) {
            cancelBannerRequest();
            bannerRequest = new BannersRequest(cacheKey, new BannerCallback(cacheKey));
            bannerRequest.send(activity);
        }
    }

    private void loadSceneList() {
        if (activity != null) {
            cancelSceneList();
            sceneListRequest = new ScenesListRequest(sceneListCallback);
            sceneListRequest.send(activity.getApplicationContext());
        }
    }

    private void loadDrafts() {
        if (activity != null) {
            cancelDrafts();
            // Fixed numeric query arguments, passed to the request unchanged.
            draftListRequest = new UserDraftsListQryRequest(draftListCallback, 0, 20, 2, 1);
            draftListRequest.send(activity.getApplicationContext());
        }
    }

    /**
     * With isReload true, the error view is swapped back for the running loading animation before
     * the three requests go out.
     */
    private void refreshAll(boolean isReload) {
        if (errorView != null && isReload) {
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            hourglassAnimation.start();
        }
        // Must be set before the three loads start, because each response decrements it and a
        // fourth or later early decrement would render a partial page.
        pendingCount.set(3);

        // 合成配音快捷创作场景的banner
        loadBanners("合成配音场景");
        // 场景列表
        loadSceneList();
        loadDrafts();
    }

    /**
     * Cancels outstanding requests so their callbacks do not touch views after the page is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelAll();
    }

    @Override
    public CharSequence getTitle() {
        return "选择合成配音类型";
    }

    /**
     * Base for the three section callbacks; subclasses call super.onResponse last so their section
     * model is updated before the page may render.
     */
    class RefreshCallback implements HttpCallback {

        @Override
        public void onResponse(HttpResponse2 response, int requestFlag) {
            onSectionLoaded();
        }

    }

    /**
     * Each cancel helper nulls its field after cancelling, so repeated calls are harmless.
     */
    public void cancelAll() {
        cancelBannerRequest();
        cancelDrafts();
        cancelSceneList();
        cancelBgMusicRequest();
        cancelSpeakerRequest();
    }

    @Override
    public void onTimedOut(LoadingDialog dialog, int stateType) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

}
