/*
 * Builds the home screen as a vertical stack of sections (banners, categories, audio works and
 * video templates) inside a pull-to-refresh scroll view. Section data first comes from the saved
 * instance state or, on a fresh start, from AppCache, and is rendered at once. A pull to refresh
 * posts five handler messages, and each one sends a network request. A shared countdown of
 * outstanding requests lets the last reply post message 100000, which rebuilds every non-empty
 * section through factories looked up by the data's class hash. Click listeners handed to those
 * factories open detail screens or start inline audio playback, and playback callbacks refresh the
 * active play button.
 */
package com.iflytek.uvoice.res.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.Works;
import com.iflytek.musicplayer.MediaItem;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.RecyclerHolderFactory;
import com.iflytek.uvoice.create.video.VideoDetailActivity;
import com.iflytek.uvoice.util.CollectionUtils;
import com.iflytek.uvoice.util.H5UrlBuilder;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerServiceAccess;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.BannersRequest;
import com.iflytek.uvoice.http.request.VideoTemplatesRequest;
import com.iflytek.uvoice.http.request.WorksListRequest;
import com.iflytek.uvoice.res.BaseBusinessFragment;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.CustomerServiceDialog;
import com.iflytek.uvoice.res.StartUpClientTransitActivity;
import com.iflytek.uvoice.res.VideoTemplateActivity;
import com.iflytek.uvoice.res.WorksPlayActivity;
import com.iflytek.uvoice.res.scene.SceneSelectActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class HomeFragment extends BaseBusinessFragment {
	private static final String SAVEINSTANCE_BANNER_KEY = "homefragment_banner";
	private static final String SAVEINSTANCE_CATEGORY_KEY = "homefragment_category";
	private static final String SAVEINSTANCE_AUDIO_KEY = "homefragment_audiosimple";
	private static final String SAVEINSTANCE_VIDEO_KEY = "homefragment_video";

	private View titleLine;
	/**
	 * Set in onAttach to the screen width divided by 1.94, so a 1080 px wide screen gives 556; it
	 * bounds the title line's tint ramp.
	 */
	private int bannerHeight;
	/**
	 * Last vertical offset reported by scrollChangeListener; scrollToTop without force acts only
	 * while this is 0.
	 */
	private int scrollY;
	PtrClassicFrameLayout headerFrame;
	NestedScrollView scrollView;
	private LinearLayout contentLayout;
	/**
	 * Pager tag of the button that last started playback; updatePlayButton pairs it with
	 * sourceIndex to find the button for the current track.
	 */
	private int playingPagerPosition;
	private PlayButton playingButton;
	/**
	 * Keyed by the hashCode of each section data class; renderSections looks factories up with the
	 * same key.
	 */
	private SparseArray<RecyclerHolderFactory> viewFactories;
	/**
	 * Outstanding section requests; set to 5 by loadSections and decremented by every reply and
	 * once more by onSectionLoaded.
	 */
	private final AtomicInteger pendingRequests = new AtomicInteger(0);
	private boolean firstResume = true;

	/**
	 * A null bundle means a fresh start, so the copy cached under the class name is used;
	 * otherwise the value written by onSaveInstanceState. The result may be null or of another
	 * type, so callers check it with isInstance.
	 */
	private Object restoreBanners(Bundle savedInstanceState) {
		Object banners;
		if (savedInstanceState == null) {
			banners = AppCache.getCachedOfType(BannerListData.class.getName(),
					BannerListData.class);
		} else {
			banners = savedInstanceState
					.getSerializable(SAVEINSTANCE_BANNER_KEY);
		}
		return banners;
	}

	/**
	 * The cache key is the class name, the same key WorksSampleListener saves the audio section
	 * under, so a cold start shows the last stored works.
	 */
	private Object restoreAudioSimples(Bundle savedInstanceState) {
		Object audio;
		if (savedInstanceState == null) {
			audio = AppCache.getCachedOfType(AudioSectionData.class.getName(),
					AudioSectionData.class);
		} else {
			audio = savedInstanceState
					.getSerializable(SAVEINSTANCE_AUDIO_KEY);
		}
		return audio;
	}

	private Object restoreVideos(Bundle savedInstanceState) {
		Object videos;
		if (savedInstanceState == null) {
			videos = AppCache.getCachedOfType(VideoListData.class.getName(),
					VideoListData.class);
		} else {
			videos = savedInstanceState
					.getSerializable(SAVEINSTANCE_VIDEO_KEY);
		}
		return videos;
	}

	private Object restoreCategory(Bundle savedInstanceState) {
		Object category;
		if (savedInstanceState == null) {
			category = AppCache.getCachedOfType(CategoryListData.class.getName(),
					CategoryListData.class);
		} else {
			category = savedInstanceState
					.getSerializable(SAVEINSTANCE_CATEGORY_KEY);
		}
		return category;
	}

	private void loadSections() {
		// The counter is reset before any message is posted, so no reply can count against a stale
		// value.
		pendingRequests.set(5);
		// Posts 100005 down to 100001, so the requests are sent in the order banners, topics,
		// works "2", works "1", video templates.
		for (int i = 5; i > 0; i--) {
			handler.sendEmptyMessage(100000 + i);
		}
	}

	/**
	 * Reached through message 100000 once the replies have counted down. The extra decrement keeps
	 * the value below 1, so the sections are rebuilt from whatever the listeners have stored.
	 */
	private void onSectionLoaded() {
		if (pendingRequests.decrementAndGet() < 1) {
			ArrayList<Object> datas = new ArrayList<>(4);
			// hasBanners only checks for null, and banners starts as a new BannerListData, so the
			// banner section is rendered unless a listener has set it to null.
			if(hasBanners(banners)) {
				datas.add(banners);
			}
			if (hasCategory(category)) {
				datas.add(category);
			}
			if (hasAudioData(audioSimples)) {
				datas.add(audioSimples);
			}
			if (hasVideos(videos)) {
				datas.add(videos);
			}
			// false keeps the current scroll position after a refresh, unlike the initial render.
			renderSections(false, datas, viewFactories);
			// Runs after the rebuild, when removeAllViews has already discarded the old play
			// buttons.
			stopPlayback();
			if (headerFrame.c()) {
				headerFrame.d();
			}
		}
	}

	private boolean hasCategory(CategoryListData category){
		return category != null && !CollectionUtils.isEmpty(category.banners);
	}

	private boolean hasVideos(VideoListData videos){
		return videos != null && !CollectionUtils.isEmpty(videos.templates);
	}

	private boolean hasBanners(BannerListData banners){
		return banners != null;
	}

	/**
	 * One non-empty list, either robot or human works, is enough to show the section.
	 */
	private boolean hasAudioData(AudioSectionData audioSimples){
		return audioSimples != null
				&& (!CollectionUtils.isEmpty(audioSimples.robotWorks) || !CollectionUtils.isEmpty(audioSimples.manWorks));
	}

	private final OnClickListener userGuideListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			openUserGuide();
		}
	};

	private void openUserGuide() {
		Intent intent = new Intent(getContext(), CommonH5Activity.class);
		intent.putExtra("link_url", H5UrlBuilder.buildUrl(getString(R.string.new_user_guide), getContext()));
		intent.putExtra("title", getString(R.string.guide_title));
		startActivity(intent);
		SunflowerHelper.onEvent(getContext(), "0300002_01");
	}

	private final OnClickListener customerServiceListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			new CustomerServiceDialog(activity, "").show();
		}
	};

	/**
	 * Reads the banner from the fixed banner_colres_tag key, while bannerClickListener reads it
	 * from the key equal to the view's own id.
	 */
	private OnClickListener bannerTagListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Banner banner = (Banner) v.getTag(R.id.banner_colres_tag);
			if (banner != null) {
				openBanner(v, banner);
			}
		}
	};

	private OnClickListener sceneType2Listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getContext(), SceneSelectActivity.class);
			intent.putExtra("scene type", 2);
			startActivityWithAnim(intent);
			SunflowerHelper.onEvent(getContext(), "0300019_01");
		}
	};

	private OnClickListener sceneType1Listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getContext(), SceneSelectActivity.class);
			intent.putExtra("scene type", 1);
			startActivityWithAnim(intent);
			SunflowerHelper.onEvent(getContext(), "0300018_01");
		}
	};

	private OnClickListener bannerClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Banner banner = (Banner) v.getTag(v.getId());
			if (banner != null) {
				openBanner(v, banner);
			}
		}
	};

	/**
	 * A blank link_url does nothing and logs no event. An http or https link opens the in-app web
	 * page with the banner title; any other string is parsed as a URI and handed to
	 * StartUpClientTransitActivity.
	 */
	private void openBanner(View v, Banner banner) {
		Context context = v.getContext();
		if (StringUtils.isNotBlank(banner.link_url)) {
			Intent intent;
			if (banner.link_url.startsWith("http://")
					|| banner.link_url.startsWith("https://")) {
				intent = new Intent(context, CommonH5Activity.class);
				intent.putExtra("link_url", banner.link_url);
				intent.putExtra("title", banner.banner_title);
			} else {
				intent = new Intent(context, StartUpClientTransitActivity.class);
				intent.setData(Uri.parse(banner.link_url));
			}
			startActivityWithAnim(intent);
			HashMap<String, String> attributes = new HashMap<>();
			attributes.put("ba_id", banner.banner_id);
			attributes.put("ba_n", banner.banner_name);
			// If the view has no position tag, String.valueOf records the text "null".
			attributes.put("i",
					String.valueOf(v.getTag(R.id.adapter_item_position)));
			SunflowerHelper.onEvent(context.getApplicationContext(), "0300001_01",
					attributes);
		}
	}

	private final OnClickListener worksClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Context context = v.getContext();
			// The view must carry its Works item under the key equal to its own id; without it the
			// click is ignored.
			final Works item = (Works) v.getTag(v.getId());
			if (item != null) {
				Intent intent = new Intent(context, WorksPlayActivity.class);
				intent.putExtra("works", item);
				intent.putExtra("r_finish_anim_id", R.anim.push_right_out);
				startActivityWithAnim(intent);
				HashMap<String, String> attributes = new HashMap<>();
				attributes.put("au_tp_n",item.works_name);
				attributes.put("au_tp_id",item.works_id);
				attributes.put("i",
						String.valueOf(v.getTag(R.id.adapter_item_position)));
				SunflowerHelper.onEvent(context.getApplicationContext(), "", attributes);
			}
		}
	};

	private final OnClickListener worksPlayListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final Works item = (Works) v.getTag(v.getId());
			// Items without an audio URL do not start playback.
			if (item != null && StringUtils.isNotBlank(item.audio_url)) {
				startPlayback(item.audio_url,
						(Integer) v.getTag(R.id.adapter_item_position),
						playingPagerPosition = (Integer) (v.getTag(R.id.adapter_pager_position)));
				// The old button is refreshed first so it drops its playing state; then v becomes
				// the active button and shows the new state.
				updatePlayButton(playingButton);
				playingButton = (PlayButton) v;
				updatePlayButton(playingButton);
				HashMap<String, String> attributes = new HashMap<>();
				attributes.put("au_tp_n", item.works_name);
				attributes.put("au_tp_id",item.works_id);
				attributes.put("au_tp_n",item.works_name);
				attributes.put("i",String.valueOf(v.getTag(R.id.adapter_item_position)));
			}
		}
	};

	private OnClickListener videoMoreListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Context context = v.getContext();
			Intent intent = new Intent(context, VideoTemplateActivity.class);
			startActivityWithAnim(intent);
			SunflowerHelper.onEvent(context, "0300017_01", new HashMap<String, String>());
		}
	};

	private final OnClickListener videoClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Context context = v.getContext();
			final VideoTemplate item = (VideoTemplate) v.getTag(v.getId());
			if (item != null) {
				Intent intent = new Intent(context, VideoDetailActivity.class);
				intent.putExtra("video_template", item);
				intent.putExtra("r_finish_anim_id", R.anim.push_right_out);
				startActivityWithAnim(intent);
				HashMap<String, String> attributes = new HashMap<>();
				attributes.put("vd_tp_id", item.id);
				attributes.put("vd_tp_n", item.name);
				attributes.put("i",
						String.valueOf(v.getTag(R.id.adapter_item_position)));
				SunflowerHelper.onEvent(context.getApplicationContext(), "0300014_01",
						attributes);
			}
		}
	};

	private final PtrHandler ptrHandler = new PtrHandler() {
		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			loadSections();
		}

		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
				View header) {
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView,
					header);
		}
	};

	/**
	 * Tints the title line with colour 333333, fading it in as the banner scrolls away. With
	 * bannerHeight 556 and 43 dp equal to 129 px, scrollY 213 gives a ratio of 213/427, about 0.5,
	 * and an alpha of 127 (0x7F333333). From 427 to 556 the ratio is clamped to 1, and past the
	 * banner the line is fully opaque.
	 */
	final NestedScrollView.OnScrollChangeListener scrollChangeListener = new NestedScrollView.OnScrollChangeListener() {
		@Override
		public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
			int alpha;
			if(scrollY <= bannerHeight){
				alpha = 0x333333;
				float ratio = scrollY * 1.0f / (bannerHeight - DensityUtils.dp2px(43f, v.getContext()));
				if(ratio > 1){
					ratio = 1;
				}
				alpha |= ((int)(255 * ratio)) << 24;
			}else{
				alpha = 0xff333333;
			}
			titleLine.setBackgroundColor(alpha);
			HomeFragment.this.scrollY = scrollY;
		}
	};

	/**
	 * Clears the container and adds one view per data object in list order, with a decoration view
	 * between neighbours but not after the last one.
	 */
	private void renderSections(boolean autoScroll, ArrayList<Object> datas,
			SparseArray<RecyclerHolderFactory> viewFactory) {
		contentLayout.removeAllViews();
		final int size = datas.size();
		View decorView = null;
		for (int i = 0; i < size; i++) {
			// Each data object's class must have a factory in viewFactories; the lookup returns
			// null for any other class.
			CommonRecyclerViewHolder holder = (CommonRecyclerViewHolder) viewFactory.get(
					datas.get(i).getClass().hashCode()).create(contentLayout);
			contentLayout.addView(holder.itemView);
			holder.bindItem(datas.get(i), i);
			// A fresh decoration view is inflated each time, since one view cannot be added to the
			// container twice.
			if(getActivity() != null) {
				decorView = LayoutInflater.from(getActivity()).inflate(R.layout.item_decoration_layout, null);
			}
			if(i != size - 1 && decorView != null) {
				contentLayout.addView(decorView);
			}
		}
		if(autoScroll) {
			scrollToTop(true);
		}
	}

	/**
	 * Without force, the view scrolls only when the recorded offset is 0.
	 */
	private void scrollToTop(boolean force) {
		if(scrollView != null && (scrollY == 0 || force)) {
			scrollView.smoothScrollTo(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Runs before onViewCreated, so the value is ready when scroll events arrive.
		bannerHeight = (int) (context.getResources().getDisplayMetrics().widthPixels / 1.94f);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		titleLine = view.findViewById(R.id.title_line);
		titleLine.findViewById(R.id.user_guide).setOnClickListener(userGuideListener);
		titleLine.findViewById(R.id.customer_service).setOnClickListener(customerServiceListener);
		headerFrame = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_web_view_frame);
		headerFrame.a(true);
		headerFrame.setLastUpdateTimeRelateObject(this);
		headerFrame.setKeepHeaderWhenRefresh(true);
		headerFrame.setPtrHandler(ptrHandler);
		scrollView = (NestedScrollView) view.findViewById(R.id.nestedScrollView);
		contentLayout = (LinearLayout) view.findViewById(R.id.ll_sc_content);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built here rather than in a field initializer; renderSections below is the first user.
		// CategoryListData is drawn by VideoFactory with the banner click listener.
		viewFactories = new SparseArray<>(4);
		viewFactories.put(BannerListData.class.hashCode(), new BannerCategoryFactory(bannerTagListener, sceneType2Listener, sceneType1Listener));
		viewFactories.put(CategoryListData.class.hashCode(), new VideoFactory(bannerClickListener));
		viewFactories.put(AudioSectionData.class.hashCode(), new AudioSectionHolderFactory(worksPlayListener, worksClickListener));
		viewFactories.put(VideoListData.class.hashCode(), new VideoHolderFactory(videoClickListener, videoMoreListener));
		ArrayList<Object> datas = new ArrayList<>(4);

		Object obj = restoreBanners(savedInstanceState);
		// isInstance rejects cached or saved values of an unexpected type; the field then keeps
		// its previous value.
		if (obj != null && BannerListData.class.isInstance(obj)) {
			banners = (BannerListData) obj;
			if(hasBanners(banners)) {
				datas.add(obj);
			}
		}

		obj = restoreCategory(savedInstanceState);
		if (obj != null && CategoryListData.class.isInstance(obj)) {
			category = (CategoryListData) obj;
			if (hasCategory(category)) {
				datas.add(category);
			}
		}

		obj = restoreAudioSimples(savedInstanceState);
		if (obj != null && AudioSectionData.class.isInstance(obj)) {
			audioSimples = (AudioSectionData) obj;
			if (hasAudioData(audioSimples)) {
				datas.add(audioSimples);
			}
		}

		obj = restoreVideos(savedInstanceState);
		if (obj != null && VideoListData.class.isInstance(obj)) {
			videos = (VideoListData) obj;
			if (hasVideos(videos)) {
				datas.add(videos);
			}
		}

		// The initial render passes true, so the view is forced back to the top.
		renderSections(true, datas, viewFactories);

		// Only on a fresh creation: after 50 ms, e() is called on the header frame and the scroll
		// listener is attached. After a restore from saved state, neither happens here.
		if (savedInstanceState == null) {
			headerFrame.postDelayed(new Runnable() {
				@Override
				public void run() {
					headerFrame.e();
					scrollView.setOnScrollChangeListener(scrollChangeListener);
				}
			}, 50);
		}
	}

	/**
	 * Every playback state change in the base class is mirrored on the active play button.
	 */
	@Override
	protected void onPlaybackOpening() {
		super.onPlaybackOpening();
		updatePlayButton(playingButton);
	}

	@Override
	protected void onPlaybackPaused() {
		super.onPlaybackPaused();
		updatePlayButton(playingButton);
	}

	@Override
	protected void onPlaybackComplete() {
		super.onPlaybackComplete();
		updatePlayButton(playingButton);
	}

	@Override
	protected void onPlaybackError() {
		super.onPlaybackError();
		updatePlayButton(playingButton);
	}

	@Override
	protected void onHandlerMessage(Message msg) {
		super.onHandlerMessage(msg);
		// Codes 100001 to 100005 each send one request whose reply lands in a matching listener;
		// 100000 is the completion signal posted by AbstractRequestListener.
		switch (msg.what) {
		case 100001: {
			new VideoTemplatesRequest(null, "APP首页", 0, 4, adRequestListener)
					.send(getContext());
			break;
		}
		case 100002: {
			new WorksListRequest("1", "APP首页", 0, 5,
					worksMixListener).send(getContext());
			break;
		}
		case 100003: {
			new WorksListRequest("2", "APP首页", 0, 5,
					worksSampleListener).send(getContext());
			break;
		}
		case 100004: {
			new BannersRequest("APP首页专题", topicRequestListener).send(
					getContext());
			break;
		}
		case 100005: {
			new BannersRequest("APP首页", bannerRequestListener).send(getContext());
			break;
		}
		case 100000: {
			onSectionLoaded();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * The button shows live state only when both its item and pager tags match the current track
	 * and the service's current item is this fragment's currentMedia. Otherwise, or without a
	 * service, it shows the start icon.
	 */
	private void updatePlayButton(PlayButton playButton) {
		if (playButton != null) {
			playButton.setPauseBgImg(R.drawable.list_play_pause);
			// Both position tags are unboxed here, so every PlayButton passed in must carry
			// non-null Integer tags.
			boolean positionMatch = (Integer) playButton
					.getTag(R.id.adapter_item_position) == sourceIndex;
			boolean pagerMatch = (Integer) playButton
					.getTag(R.id.adapter_pager_position) == playingPagerPosition;
			boolean match = positionMatch && pagerMatch;
			boolean isPlaying = false;
			boolean isPrepare = false;
			if (match) {
				PlayerService svr = PlayerServiceAccess.getPlayerService();
				if (svr != null) {
					MediaItem playingItem = svr.getCurrentItem();
					MusicPlayer.PlayerState state = svr.getPlayState();
					// Reference comparison, so the item the service is playing must be the same
					// object.
					if (currentMedia == playingItem) {
						isPrepare = (state == MusicPlayer.PlayerState.OPENING || state == MusicPlayer.PlayerState.PREPARE);
						isPlaying = (state == MusicPlayer.PlayerState.PLAYING);
					}
				}
			}
			// Playing takes priority over loading; PREPARE and OPENING both show the loading
			// state.
			if (isPlaying) {
				playButton.showPlaying(PlayerServiceAccess.getPlayerService()
						.getCurrentPosition());
			} else if (isPrepare) {
				playButton.showLoading();
			} else {
				playButton.setPlayStatusIcon(R.drawable.list_play_start);
			}
		}
	}

	@Override
	protected void tryLazyLoad() {
		super.tryLazyLoad();
		updatePlayButton(playingButton);
	}

	/**
	 * The first resume is skipped because onActivityCreated already forced a scroll to top; later
	 * resumes scroll only when the offset is 0.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(firstResume){
			firstResume = false;
		}else {
			scrollToTop(false);
		}
	}

	// Each finished request counts down; the last one triggers the re-render.
	abstract class AbstractRequestListener implements
			HttpCallback {
		@Override
		public void onResponse(HttpResponse2 response, int eCode) {
			// Only the reply that takes the counter to zero or below posts the completion message.
			// Subclasses store their data before calling this, so the rebuild sees it.
			if (pendingRequests.decrementAndGet() <= 0) {
				handler.sendEmptyMessage(100000);
			}
		}
	}

	/**
	 * Runs when the fragment becomes visible in its pager, with the same non-forced rule as
	 * onResume.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			scrollToTop(false);
		}
	}

	CategoryListData category;
	AudioSectionData audioSimples;
	VideoListData videos;
	BannerListData banners = new BannerListData();

	/**
	 * Each listener keeps a reference to this fragment and writes the fetched data into its
	 * package-visible fields.
	 */
	private final HttpCallback bannerRequestListener = new BannerRequestListener(this);
	private final HttpCallback topicRequestListener = new TopicRequestListener(this);
	private final HttpCallback worksSampleListener = new WorksSampleListener(this);
	private final HttpCallback worksMixListener = new WorksMixListener(this);
	private final HttpCallback adRequestListener = new AdRequestListener(this);

	/**
	 * Stores all four section fields, including null ones, under the keys the restore methods read
	 * back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(SAVEINSTANCE_BANNER_KEY, banners);
		outState.putSerializable(SAVEINSTANCE_CATEGORY_KEY, category);
		outState.putSerializable(SAVEINSTANCE_AUDIO_KEY, audioSimples);
		outState.putSerializable(SAVEINSTANCE_VIDEO_KEY, videos);
	}
}
