/*
 * Shows a pull-to-refresh, paged list of sample works for either a category tag or a program, with
 * a banner carousel as a header view of the list. Arguments and restored state are read in
 * onCreate, and cached or restored results are shown through MSG_SHOW_RESULT on the handler.
 * Network data comes from loadFirstPage and loadNextPage. Work-list responses share one
 * onResponse, which routes each response by comparing its request with the stored request fields.
 * Banners use their own callback. Successful results are written to AppCache and to the saved
 * instance state, so the next lazy load or re-creation can show them before any request returns.
 * Adapter callbacks start playback, open detail screens or start synthesis.
 */
package com.iflytek.uvoice.res;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.iflytek.system.BrowserLauncher;
import com.iflytek.commonbizhelper.LrcTextHelper;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.system.ScreenUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.dialog.MessageDialog;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.Works;
import com.iflytek.musicplayer.MediaItem;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.EnViewFlipper;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.FlipperListener;
import com.iflytek.uvoice.util.CollectionUtils;
import com.iflytek.uvoice.util.VipHelper;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.BannersRequest;
import com.iflytek.uvoice.http.request.FreeWorksQueryRequest;
import com.iflytek.uvoice.http.request.UserVipInfoRequest;
import com.iflytek.uvoice.http.request.WorksListRequest;
import com.iflytek.uvoice.http.request.WorksQryByProgRequest;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.WorksQryByProgResult;
import com.iflytek.uvoice.http.result.WorksRequestResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.res.adapter.SampleAdapter;
import com.iflytek.uvoice.res.create.CreateWorkPresenter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 资源库-样音页Fragment
 */
public class SampleFragment extends BaseBusinessFragment implements View.OnClickListener,
		HttpCallback, FlipperListener, SampleAdapter.OnSampleActionListener,
		XRecyclerView.LoadingListener, PtrHandler {

	/**
	 * Handled in onHandlerMessage: shows worksResult and bannerResult as they are in memory, and
	 * on a first load also starts a network refresh.
	 */
	private final static int MSG_SHOW_RESULT = 100001;
	/**
	 * Sent 5000 ms after banners are set or the fragment resumes, so flipping starts only after
	 * the first banner has been shown for a full interval.
	 */
	private final static int MSG_START_FLIPPER = 100002;

	/**
	 * Read from the "tag" argument. When it is set it takes precedence over prog in loadFirstPage,
	 * and it is the only mode that pages or loads banners.
	 */
	private Tag categoryTag;
	private Prog prog;
	/**
	 * Starts true and stays true unless onCreate restores a banner or works result; canLazyLoad
	 * returns it.
	 */
	private boolean firstLoad = true;

	/**
	 * Zero-based page number sent with WorksListRequest. It is reset to 0 for the first page,
	 * raised before each next-page request and lowered again when that request fails, so a retry
	 * asks for the same page.
	 */
	private int pageIndex;
	private int pageSize = 20;

	/**
	 * These request fields are compared by identity in onResponse. Nulling or replacing one means
	 * a late response for the old request matches no branch and is ignored.
	 */
	private WorksListRequest firstPageRequest;
	private BannersRequest bannersRequest;
	private WorksListRequest nextPageRequest;
	private WorksQryByProgRequest progRequest;
	private FreeWorksQueryRequest extraRequest;

	private UserVipInfoRequest sampleRequest;

	/**
	 * First-page result that handleMoreWorks extends with later pages; it is also saved in
	 * instance state.
	 */
	private WorksRequestResult worksResult;
	/**
	 * Last banner result. updateDots reads it for the dot count, and onResume reads it to decide
	 * whether to restart flipping.
	 */
	private Banners_qryResult bannerResult;

	private XRecyclerView recyclerView;

	private PtrClassicFrameLayout refreshLayout;

	private SampleAdapter adapter;

	/**
	 * Header view inflated in onViewCreated; it holds bannerLayout, the flipper and the dots row.
	 */
	private View bannerView;
	private View bannerLayout;
	private EnViewFlipper bannerFlipper;
	private LinearLayout dotsLayout;
	/**
	 * One dot per banner, capped at 10; null when one banner or fewer is shown.
	 */
	private ImageView[] dotViews;

	// 请求失败样式,懒加载
	private ViewStub failedViewStub;
	/**
	 * Inflated lazily from failedViewStub by inflateEmptyView; it stays null until the first empty
	 * or failed state.
	 */
	private View emptyView;
	private TextView emptyImageView;

	/**
	 * Decode size for banner images, computed once in onCreate from the screen width.
	 */
	private ResizeOptions resizeOptions;
	/**
	 * Pool handed in from outside; onViewCreated applies it only if it was set before the view
	 * exists.
	 */
	private RecyclerView.RecycledViewPool recycledViewPool;

	/**
	 * Only loadFirstPage's categoryTag branch sends a banner request, so categoryTag is set when
	 * this runs. Only code 0 is shown and cached, under the tag type that onLazyLoad later reads
	 * back.
	 */
	private final HttpCallback bannersCallback = new HttpCallback() {

		@Override
		public void onResponse(HttpResponse2 httpResponse, int responseCode) {

			Banners_qryResult result = (Banners_qryResult) httpResponse;
			if (responseCode == 0) {
				showBanners(result);
				bannerResult = result;
				AppCache.saveBannersByIndex(result, categoryTag.getTagType());
			}
		}
	};

	/**
	 * Reports the click event only while attached to an activity, but opens the VIP center in
	 * either case.
	 */
	private View.OnClickListener bannerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (activity != null) {
				HashMap<String, String> params = new HashMap<>();
				params.put("so_ty", "1");
				SunflowerHelper.onEvent(activity, "1102001_01", params);
			}

			VipHelper.openVipCenter(v.getContext());
		}
	};

	/**
	 * Posted by retryLoad with a 600 ms delay and removed in onDestroyView, so it never runs
	 * against a layout whose view is gone.
	 */
	private Runnable delayedRefreshTask = new Runnable() {

		@Override
		public void run() {

			refreshLayout.e();
		}
	};

	/**
	 * Web links (http or https) open in CommonH5Activity with the banner title. Any other
	 * non-blank link is parsed as a URI for StartUpClientTransitActivity. The click event is
	 * reported for any non-null banner, even when it has no link.
	 */
	private void openBanner(Banner banner, String bn, int position) {
		if (banner != null && StringUtils.isNotBlank(banner.link_url)) {
			if (banner.link_url.startsWith("http://")
					|| banner.link_url.startsWith("https://")) {
				Intent intent = new Intent(activity,
						CommonH5Activity.class);
				intent.putExtra("link_url", banner.link_url);
				intent.putExtra("title",
						banner.banner_title);
				startActivityWithAnim(intent);
			} else {
				Intent intent = new Intent(activity,
						StartUpClientTransitActivity.class);
				intent.setData(Uri.parse(banner.link_url));
				startActivityWithAnim(intent);
			}
		}

		if (banner != null) {
			HashMap<String, String> params = buildStatParams();
			params.put("ba_n", banner.banner_name);
			params.put("ba_id", banner.banner_id);
			params.put("i", String.valueOf(position));
			SunflowerHelper.onEvent(activity, "0501001_01", params);
		}
	}

	/**
	 * Copies speaker, rate and text from the work into a new SynthInfo. The text is passed through
	 * removeMatches with the pattern for tags such as [sd12], then through convertDelayTags.
	 * Background music is attached only when both its number and its audio URL are non-blank. Type
	 * 1 maps to fromtype 1, type 2 to fromtype 3, and other types add no fromtype extra.
	 */
	private void startSynthesis(BaseWorks works) {
		SynthInfo info = new SynthInfo();
		info.speaker_no = works.getSpeakerNo();
		info.bgmusic_no = works.getBgMusicNo();
		info.speaking_rate = String.valueOf(works.getSpeakerRate());
		info.speaking_text = works.getWorksText();
		info.speaking_text = LrcTextHelper.removeMatches(info.speaking_text,
				"\\[sd([0-9]+)\\]");
		info.speaking_text = LrcTextHelper.convertDelayTags(info.speaking_text);
		Speaker speaker = new Speaker();
		speaker.speaker_no = works.getSpeakerNo();
		speaker.speaker_name = works.getSpeakerName();
		speaker.img_url = works.getSpeakerImgUrl();
		speaker.is_vip = works.getSpeakerVip();
		BgMusic bgMusic = null;
		if (StringUtils.isNotBlank(works.getBgMusicNo())
				&& StringUtils.isNotBlank(works.getBgMusicAudioUrl())) {
			bgMusic = new BgMusic();
			bgMusic.music_id = works.getBgMusicNo();
			bgMusic.music_name = works.getBgMusicName();
			bgMusic.audio_url = works.getBgMusicAudioUrl();
		}

		Intent it = CreateWorkPresenter.buildCreateIntent(this.getContext(), info, speaker,
				bgMusic, works.getSpeakerRate(), works.getWorksId(),
				works.getWorksName(), null, null, null);
		if (works.getType() == 1) {
			it.putExtra("fromtype", 1);
		}
		else if (works.getType() == 2) {
			it.putExtra("fromtype", 3);
		}
		startActivity(it);
	}

	/**
	 * A null or empty result passes the header view to recyclerView.c. Otherwise the flipper is
	 * filled first, and the header is passed to recyclerView.a only when recyclerView.b returns
	 * false for it.
	 */
	private void showBanners(Banners_qryResult result) {

		if (result == null || result.size() <= 0) {
			recyclerView.c(bannerView);
		} else {
			setBannerList(result.banners);
			if (!recyclerView.b(bannerView)) {
				recyclerView.a(bannerView);
			}
		}
	}

	private void showWorks(WorksRequestResult result) {
		setWorksList(result.works);
	}

	/**
	 * Codes 1 and 2 are the same failure codes that handleMoreWorks reports as network exception
	 * and timeout. On any failure the failed state is shown only if no works are already held, so
	 * a list that is on screen stays visible. A successful result replaces worksResult and is
	 * cached under the tag name even when it is empty; an empty result shows the no-resource text.
	 */
	private void handleWorksResult(WorksRequestResult result, int rtnCode) {

		refreshLayout.d();

		if (rtnCode == 1) {
			if (worksResult == null || CollectionUtils.isEmpty(worksResult.works)) {
				showState(true, true);
			}
		} else if (rtnCode == 2) {
			if (worksResult == null || CollectionUtils.isEmpty(worksResult.works)) {
				showState(true, true);
			}
		} else if (result.requestSuccess()) {
			worksResult = result;
			if (!CollectionUtils.isEmpty(worksResult.works)) {
				showState(false, true);
				recyclerView.a();
				showWorks(result);
				if (!worksResult.hasMore()) {
					recyclerView.b();
				} else {
					recyclerView.a(1);
				}
			} else {
				showState(true, false);
			}

			AppCache.saveSampleRequest(result, categoryTag.getTagName());
		} else {
			if (worksResult == null || worksResult.isEmpty()) {
				showState(true, true);
			}
		}
	}

	/**
	 * Success needs both code 0 and requestSuccess. Results are cached under prog_id. A failure
	 * shows the failed state only when no adapter exists, which means no list has been shown yet.
	 */
	private void handleProgResult(WorksQryByProgResult result, int rtnCode) {

		refreshLayout.d();

		if (rtnCode == 0 && result.requestSuccess()) {
			if (result.worksSize() > 0) {
				showState(false, true);
				setWorksList(result.works);
			} else {
				showState(true, false);
			}

			AppCache.saveSampleWorks(result, prog.prog_id);
		} else if (adapter == null) {
			showState(true, true);
		}
	}

	/**
	 * The first call creates the adapter and attaches this fragment as its listener; later calls
	 * only replace the adapter's works.
	 */
	private void setWorksList(ArrayList<Works> works) {
		if (adapter == null) {
			adapter = new SampleAdapter(activity, works);
			adapter.setListener(this);
			recyclerView.setAdapter(adapter);
		} else {
			adapter.setWorks(works);
		}
	}

	/**
	 * Makes the flipper's child count match the banner count before binding. For example, 5
	 * children and 3 banners removes index 3 twice; 2 children and 4 banners inflates 2 new views.
	 * Each child is tagged with its Banner, which onBannerClick reads back.
	 */
	private void setBannerList(List<Banner> bannerList) {
		if (bannerList != null) {
			bannerLayout.setVisibility(View.VISIBLE);
			int bannerSize = bannerList.size();
			final int oldCount = bannerFlipper.getChildCount();
			if (oldCount > bannerSize) {
				for (int i = oldCount - 1; i >= bannerSize; i--) {
					bannerFlipper.removeViewAt(bannerSize);
				}
			} else if (oldCount < bannerSize) {
				for (int i = oldCount; i < bannerSize; i++) {
					final SimpleDraweeView child = (SimpleDraweeView) LayoutInflater
							.from(getContext())
							.inflate(R.layout.simple_drawee_view, null);
					bannerFlipper.addView(child);
				}
			}

			final int newCount = bannerFlipper.getChildCount();
			for (int i = 0; i < newCount; i++) {
				Banner banner = bannerList.get(i);
				final SimpleDraweeView child = (SimpleDraweeView) bannerFlipper
						.getChildAt(i);
				child.setTag(R.id.banner_colres_tag, banner);

				ImageLoader.loadUrlResized(child, banner.img_url,
						resizeOptions);
			}

			bannerFlipper.setFlipInterval(5000);// 设置banner轮播间隔

			createDots(bannerList);

			// A single banner is never scheduled to flip.
			if (bannerList.size() > 1) {
				handler.sendEmptyMessageDelayed(MSG_START_FLIPPER,
						5000L);
			}
		} else {
			bannerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * bEmpty switches between the list and the empty view, and bNetFailed picks the text. If the
	 * stub could not be inflated, the empty case changes nothing.
	 */
	private void showState(boolean bEmpty, boolean bNetFailed) {
		if (bEmpty) {
			inflateEmptyView();
			if (emptyImageView != null && emptyView != null) {
				if (bNetFailed) {
					emptyImageView.setText(R.string.net_fail_tip);
				} else {
					emptyImageView
							.setText(R.string.no_resource_try_click_again);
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

	@Override
	public void onPageChanged(int index, boolean bUser) {
		updateDots(index);
	}

	/**
	 * The index wraps by the dot count, which is at most 10. For example, with 12 banners, page 11
	 * gives 11 % 10 = 1, so the second dot is selected.
	 */
	private void updateDots(int index) {
		final int maxDots = 10;
		if (dotViews == null || dotsLayout == null
				|| dotViews.length == 0) {
			return;
		}

		final int count;
		if (bannerResult == null || CollectionUtils.isEmpty(bannerResult.banners)) {
			count = 0;
		} else {
			count = bannerResult.size();
		}

		if (count <= 0) {
			dotsLayout.setVisibility(View.GONE);
		} else {
			index = index % (count <= maxDots ? count : maxDots);
			if (index < dotViews.length) {
				for (int i = 0; i < dotViews.length; i++) {
					if (i == index) {
						dotViews[i].setBackgroundResource(R.drawable.recm_banner_dot_sel);
					} else {
						dotViews[i].setBackgroundResource(R.drawable.recm_banner_dot_nor);
					}
				}
			}
		}
	}

	/**
	 * The flipper height keeps a 108:45 ratio to the screen width; a 1080 px wide screen gives
	 * 1080 * 45 / 108 = 450 px.
	 */
	private void initBanner(View view) {
		bannerLayout = view.findViewById(R.id.banner_layout);
		bannerFlipper = (EnViewFlipper) bannerLayout
				.findViewById(R.id.banner_flipper);

		final int screenWidth = ScreenUtils.getScreenWidth(activity);
		bannerFlipper.getLayoutParams().height = screenWidth * 45 / 108;
		bannerFlipper.setFlipperListener(this);
		bannerFlipper.setInAnimation(activity,
				R.anim.push_left_in,
				R.anim.push_right_in);
		bannerFlipper.setOutAnimation(activity,
				R.anim.push_left_out,
				R.anim.push_right_out);

		dotsLayout = (LinearLayout) bannerLayout.findViewById(R.id.banner_dots);
	}

	/**
	 * Every failure branch lowers pageIndex so the next load-more requests the same page again. A
	 * successful page with zero works calls recyclerView.b.
	 */
	private void handleMoreWorks(WorksRequestResult result, int rtnCode) {
		if (rtnCode == 1) {
			showToast(R.string.network_exception_retry_later);
			pageIndex--;
			recyclerView.a(-1);
		} else if (rtnCode == 2) {
			showToast(R.string.network_timeout);
			pageIndex--;
			recyclerView.a(-1);
		} else if (result.requestSuccess()) {
			if (result.worksSize() > 0) {
				// New works are appended to worksResult and the adapter is only notified, not
				// given a new list.
				worksResult.addWorksList(result.works);
				adapter.notifyDataSetChanged();
				if (!worksResult.hasMore()) {
					recyclerView.b();
				} else {
					recyclerView.a(1);
				}
			} else {
				recyclerView.b();
			}
		} else {
			showToastText(result.getMessage());
			pageIndex--;
			recyclerView.a(0);
		}
	}

	/**
	 * A null or empty list leaves the dots untouched. One banner hides and clears them. Otherwise
	 * there are min(count, 10) dots, each 6 dp square with half that as left and right margin, and
	 * the dots are rebuilt only when that count changes.
	 */
	private void createDots(List<Banner> bannerList) {
		if (bannerList == null || bannerList.isEmpty()) {
			return;
		}

		final int maxDots = 10;
		final int count = bannerList.size();
		if (count <= 1) {
			dotsLayout.setVisibility(View.GONE);
			if (dotViews != null) {
				dotsLayout.removeAllViews();
				dotViews = null;
			}
		} else {
			final int dotCount = count <= maxDots ? count : maxDots;

			dotsLayout.setVisibility(View.VISIBLE);

			if (dotViews == null || dotViews.length != dotCount) {
				dotsLayout.removeAllViews();
				dotViews = new ImageView[dotCount];
				final int size = DensityUtils.dp2px(6.0f, activity);
				for (int i = 0; i < dotCount; i++) {
					ImageView imageView = new ImageView(activity);

					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
					lp.setMargins(size / 2, 0, size / 2, 0);
					imageView.setLayoutParams(lp);

					dotViews[i] = imageView;
					dotsLayout.addView(imageView);

					if (i == 0) {
						dotViews[i].setBackgroundResource(R.drawable.recm_banner_dot_sel);
					} else {
						dotViews[i].setBackgroundResource(R.drawable.recm_banner_dot_nor);
					}
				}
			}
		}
	}

	/**
	 * Adds the work's id, name and list position to the category parameters; a null work leaves
	 * only the category entries.
	 */
	private HashMap<String, String> worksStatParams(Works works, int position) {
		HashMap<String, String> params = buildStatParams();
		if (works != null) {
			params.put("au_tp_id", works.getWorksId());
			params.put("au_tp_n", works.getWorksName());
			params.put("i", String.valueOf(position));
		}
		return params;
	}

	private HashMap<String, String> buildStatParams() {
		HashMap<String, String> params = new HashMap<>();

		if (categoryTag != null) {
			params.put("c_id", String.valueOf(categoryTag.getTagType()));
			params.put("c_n", categoryTag.getTagName());
		}

		return params;
	}

	/**
	 * Does nothing before onViewCreated has set refreshLayout. Otherwise it hides the empty view
	 * and runs delayedRefreshTask 600 ms later.
	 */
	private void retryLoad() {

		if (refreshLayout != null) {
			showState(false, false);
			handler.postDelayed(delayedRefreshTask, 600);
		}
	}

	/**
	 * Category mode cancels older requests and sends a banner request plus page 0, asking for the
	 * total count. Program mode sends one query with no banners. With neither set, nothing is
	 * sent.
	 */
	private void loadFirstPage() {
		if (categoryTag != null) {
			cancelRequests();
			bannersRequest = new BannersRequest(categoryTag.getTagName(), bannersCallback);
			bannersRequest.send(activity);

			pageIndex = 0;
			firstPageRequest = new WorksListRequest("1", categoryTag.getTagName(), pageIndex, pageSize, this);
			firstPageRequest.setNeedTotalCount(true);
			firstPageRequest.send(activity);
		} else if (prog != null) {
			cancelRequests();
			progRequest = new WorksQryByProgRequest(this, prog.prog_id, false, 0, pageSize, false);
			progRequest.send(activity);
		}
	}

	/**
	 * bannersRequest is cancelled but kept, because its responses go to bannersCallback, which
	 * does no identity check.
	 */
	private void cancelRequests() {

		if (firstPageRequest != null) {
			firstPageRequest.cancel();
			firstPageRequest = null;
		}

		if (bannersRequest != null) {
			bannersRequest.cancel();
		}

		if (progRequest != null) {
			progRequest.cancel();
			progRequest = null;
		}
	}

	private void startFlipper() {
		if (bannerFlipper != null) {
			if (!bannerFlipper.isFlipping()) {
				bannerFlipper.startFlipping();
			}
		}
	}

	private void stopFlipper() {
		if (bannerFlipper != null) {
			if (bannerFlipper.isFlipping()) {
				bannerFlipper.stopFlipping();
			}
		}
	}

	/**
	 * Returns true only for views that setBannerList tagged with a Banner, such as the flipper's
	 * children.
	 */
	@Override
	public boolean onBannerClick(View v, int index) {

		if (v != null) {
			final Object tag = v.getTag(R.id.banner_colres_tag);
			if (tag != null) {
				if (tag instanceof Banner) {
					openBanner((Banner) tag, null, index);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * A ViewStub can be inflated only once, so the stub is dropped after use and later calls reuse
	 * emptyView.
	 */
	private void inflateEmptyView() {
		if (emptyView == null) {
			if (failedViewStub != null) {
				emptyView = failedViewStub.inflate();
				emptyImageView = (TextView) emptyView
						.findViewById(R.id.empty_image);
				emptyView.setOnClickListener(this);
				failedViewStub = null;
			}
		}
	}

	/**
	 * Returns false in program mode, or when no first page is held or the server reports no more
	 * works. Any pending next-page request is cancelled before the new one is sent.
	 */
	private boolean loadNextPage() {
		boolean bSuccess = false;
		if (categoryTag != null) {
			if (worksResult != null && worksResult.hasMore()) {
				cancelNextPage();
				pageIndex++;
				nextPageRequest = new WorksListRequest("1", categoryTag.getTagName(), pageIndex, pageSize, this);
				nextPageRequest.send(activity);
				bSuccess = true;
			}
		}

		return bSuccess;
	}

	private void cancelNextPage() {
		if (nextPageRequest != null) {
			nextPageRequest.cancel();
			nextPageRequest = null;
		}
	}

	private void cancelSampleRequest() {
		if (sampleRequest != null) {
			sampleRequest.cancel();
		}
	}

	private void cancelExtraRequest() {
		if (extraRequest != null) {
			extraRequest.cancel();
		}
	}

	@Override
	protected void onHandlerMessage(Message msg) {
		super.onHandlerMessage(msg);

		switch (msg.what) {
			case MSG_SHOW_RESULT:
				// Cached works are shown if present. An empty state is shown only after the first
				// load, since a first load always goes on to retryLoad and fetches fresh data even
				// when cached data was shown.
				if (worksResult != null && !worksResult.isEmpty()) {
					showWorks(worksResult);
				} else if (!firstLoad) {
					showState(true, false);
				}

				showBanners(bannerResult);

				if (firstLoad) {
					retryLoad();
				}

				break;
			case MSG_START_FLIPPER:
				startFlipper();
				break;
			default:
				break;
		}
	}

	/**
	 * Must be called before onViewCreated for the pool to be applied.
	 */
	public void setRecycledViewPool(RecyclerView.RecycledViewPool pool) {
		recycledViewPool = pool;
	}

	/**
	 * The request identity, not the result type, picks the handler; responses to cancelled or
	 * replaced requests fall through all branches.
	 */
	@Override
	public void onResponse(HttpResponse2 httpResponse, int responseCode) {
		if (httpResponse != null) {
			if (httpResponse.getHttpRequest() == firstPageRequest) {
				handleWorksResult((WorksRequestResult) httpResponse, responseCode);
			} else if (httpResponse.getHttpRequest() == nextPageRequest) {
				handleMoreWorks((WorksRequestResult) httpResponse, responseCode);
			} else if (httpResponse.getHttpRequest() == progRequest) {
				handleProgResult((WorksQryByProgResult) httpResponse, responseCode);
			}
		}
	}

	/**
	 * Only a result of 1 from startPlayback marks the item as selected and binds currentMedia to
	 * the adapter. Any other result reports a different event. The tag type is sent as 0 when no
	 * category tag is set.
	 */
	@Override
	public void onPlayClick(Works works, int position) {
		if (works != null && StringUtils.isNotBlank(works.audio_url)) {
			int result = startPlayback(works.audio_url, position, categoryTag != null ? categoryTag.getTagType() : 0);
			if (result == 1) {
				if (adapter != null) {
					adapter.setSelectedPosition(position);
					adapter.setPlayer(currentMedia);
				}
				SunflowerHelper.onEvent(activity, "0501003_03", worksStatParams(works, position));
			} else {
				SunflowerHelper.onEvent(activity, "0501003_04", worksStatParams(works, position));
			}
		}
	}

	/**
	 * Playback is stopped before anything else. Works with several speakers cannot be synthesized
	 * here, so a dialog offers the website from the app config, falling back to the string
	 * resource when the config has no website. Single-speaker works go to synthesis only when
	 * their text is non-blank.
	 */
	@Override
	public void onMakeClick(Works works) {
		stopPlayback();
		final Context context = getContext();
		if (works != null) {
			if (works.hasMultiSpeaker()) {
				MessageDialog dialog = new MessageDialog(context,
						this.getString(R.string.unsupport_multianchor_tips),
						null, getString(R.string.enter_web_tips), null,
						false);
				dialog.setListener(new MessageDialog.ButtonListener() {

					@Override
					public void onConfirm() {
						final AppBaseConfigResult appBaseConfig = AppCache
								.getAppBaseConfig();
						String website = null;
						if (appBaseConfig != null
								&& StringUtils
										.isNotBlank(appBaseConfig.website)) {
							website = appBaseConfig.website;
						}
						if (StringUtils.isBlank(website)) {
							website = getString(R.string.website);
						}

						BrowserLauncher.openUrl(context, website);
					}

					@Override
					public void onCancel() {

					}
				});
				dialog.showSingleButton();
				dialog.show();
			} else if (StringUtils.isNotBlank(works.getWorksText())) {
				startSynthesis(works);
			}
		}
	}

	/**
	 * Opens the work's detail screen with the work as an extra and reports the click with its
	 * position.
	 */
	@Override
	public void onInfoClick(Works works, int position) {
		if (works != null) {
			Intent intent = new Intent(activity,
					WorksPlayActivity.class);
			intent.putExtra("works", works);
			startActivityWithAnimForResult(intent,
					R.anim.push_left_in,
					R.anim.push_right_out);

			SunflowerHelper.onEvent(activity, "0501002_01", worksStatParams(works, position));
		}
	}

	/**
	 * Opens the clicked tag's category page and reports both the work and the tag.
	 */
	@Override
	public void onTagClick(Works works, Tag tag, int position) {
		if (tag != null) {
			Intent intent = new Intent(activity, CategoryDetailActivity.class);
			intent.putExtra("extra_tag", tag);
			startActivityWithAnim(intent);

			HashMap<String, String> params = worksStatParams(works, position);
			params.put("tag_c_id", String.valueOf(tag.getTagType()));
			params.put("tag_c_n", tag.getTagName());
			SunflowerHelper.onEvent(activity, "0501005_01", params);
		}
	}

	/**
	 * Checks the list itself rather than the content view, so a pull starts a refresh only when
	 * the list is scrolled to its top.
	 */
	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
			View header) {
		return PtrDefaultHandler.checkContentCanBePulledDown(frame,
				recyclerView, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		loadFirstPage();

		SunflowerHelper.onEvent(activity, "0501000_20", buildStatParams());
	}

	/**
	 * When no request was sent, recyclerView.b is called at once. The event is reported either
	 * way.
	 */
	@Override
	public void onLoadMore() {
		final boolean bSuccess = loadNextPage();
		if (!bSuccess) {
			recyclerView.b();
		}

		SunflowerHelper.onEvent(activity, "0501000_19", buildStatParams());
	}

	@Override
	public void onFirstItemLaidOut(View child) {

	}

	/**
	 * An in-memory result is shown immediately. Otherwise the cached works and banners are read
	 * through AppCache and then MSG_SHOW_RESULT is sent. categoryTag is copied into a local before
	 * the null check.
	 */
	@Override
	protected void onLazyLoad() {
		if (worksResult != null && !worksResult.isEmpty()) {
			handler.sendEmptyMessage(MSG_SHOW_RESULT);
		} else {
			// 缓存读取放到后台执行,完成后通知界面显示
			AppCache.post(new Runnable() {
				@Override
				public void run() {
					final Tag tag = categoryTag;
					if (tag != null) {
						worksResult = AppCache.getSampleRequest(tag.getTagName());
						bannerResult = AppCache.getBanners(tag.getTagType());
					}
					handler.sendEmptyMessage(MSG_SHOW_RESULT);
				}
			});
		}
		onFragmentShow();

		SunflowerHelper.onEvent(activity, "0501000_06");
	}

	/**
	 * Lazy loading is allowed only while nothing was restored from saved state.
	 */
	@Override
	protected boolean canLazyLoad() {
		return firstLoad;
	}

	/**
	 * Hiding reports the page-end event paired with the show event, together with the category
	 * parameters.
	 */
	@Override
	protected void onVisibilityChanged(boolean bShow) {
		super.onVisibilityChanged(bShow);
		if (bShow) {
			onFragmentShow();

			SunflowerHelper.onEvent(activity, "0501000_06");
		} else {
			onFragmentHide();
			HashMap<String,String> params = buildStatParams();
			SunflowerHelper.onPageEnd(activity, "0501000_07","0501000_06",params);
		}
	}

	/**
	 * Refreshes the list after the base class's lazy-load handling, so the rows show the current
	 * playback state.
	 */
	@Override
	protected void tryLazyLoad() {
		super.tryLazyLoad();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Completion and errors both clear the adapter's player, so no row stays marked as playing.
	 */
	@Override
	protected void onPlaybackComplete() {
		super.onPlaybackComplete();
		if (adapter != null) {
			adapter.setPlayer((MediaItem) null);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPlaybackError() {
		super.onPlaybackError();
		if (adapter != null) {
			adapter.setPlayer((MediaItem) null);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPlaybackOpening() {
		super.onPlaybackOpening();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPlaybackPaused() {
		super.onPlaybackPaused();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Restored data is shown here, because canLazyLoad returns false in that case and onLazyLoad
	 * is not used.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (!firstLoad) {
			handler.sendEmptyMessage(MSG_SHOW_RESULT);
		}
	}

	@Override
	public void onClick(View v) {

		if (v == emptyView) {
			retryLoad();
		}
	}

	/**
	 * Restored results decide firstLoad. Images are decoded at 0.67 of the screen width; for 1080
	 * px that is 723 px wide and (int) (723 / 108 * 45 * 0.67) = 201 px high.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			categoryTag = (Tag) bundle.getSerializable("tag");
			prog = (Prog) bundle.getSerializable("prog");
		}

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("audio_sample_banner")) {
				bannerResult = (Banners_qryResult) savedInstanceState.getSerializable("audio_sample_banner");
			}

			if (savedInstanceState.containsKey("audio_sample_result")) {
				worksResult = (WorksRequestResult) savedInstanceState.getSerializable("audio_sample_result");
			}

			pageIndex = savedInstanceState.getInt("page_index");
			firstLoad = bannerResult == null && worksResult == null;
		}

		int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.67f);
		resizeOptions = new ResizeOptions(width, (int) (width / 108.0f * 45.0f * 0.67f));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.sample_fragment_layout,
				container, false);
		return rootView;
	}

	/**
	 * Cancels every request that could still call back into this fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelRequests();
		cancelNextPage();
		cancelSampleRequest();
		cancelExtraRequest();
	}

	/**
	 * Removes only the pending retry task; flipper messages are not removed here.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		handler.removeCallbacks(delayedRefreshTask);
	}

	/**
	 * Flipping stops while paused; onResume schedules it again 5000 ms later if banners are held.
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopFlipper();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (bannerResult != null && !CollectionUtils.isEmpty(bannerResult.banners)) {
			handler.sendEmptyMessageDelayed(MSG_START_FLIPPER,
					5000L);
		}
	}

	/**
	 * These keys must match those read in onCreate; pageIndex is saved even when no results exist.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (bannerResult != null) {
			outState.putSerializable("audio_sample_banner", bannerResult);
		}

		if (worksResult != null) {
			outState.putSerializable("audio_sample_result", worksResult);
		}

		outState.putInt("page_index", pageIndex);
	}

	/**
	 * Sets up the list, the pull-to-refresh layout and the failed-view stub, then builds the
	 * banner header. bannerView must be inflated before initBanner looks up the flipper inside it.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		recyclerView = (XRecyclerView) view.findViewById(R.id.sample_tab_rv);
		recyclerView.setHasFixedSize(false);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity,
				LinearLayoutManager.VERTICAL, false));
		recyclerView.setLoadingMoreEnabled(true);
		recyclerView.setLoadingListener(this);

		if (recycledViewPool != null) {
			recyclerView.setRecycledViewPool(recycledViewPool);
		}

		refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_web_view_frame);
		refreshLayout.a(true);
		refreshLayout.setLastUpdateTimeRelateObject(this);
		refreshLayout.setKeepHeaderWhenRefresh(true);
		refreshLayout.setPtrHandler(this);

		failedViewStub = (ViewStub) view.findViewById(R.id.query_failed_view_stub);

		bannerView = LayoutInflater.from(getContext()).inflate(R.layout.sample_banner_layout, null);
		bannerView.setTag(R.id.banner_view_tag, "banner_view_tag");

		initBanner(bannerView);
	}
}
