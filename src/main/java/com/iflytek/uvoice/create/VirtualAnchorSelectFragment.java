/*
 * Shows virtual anchors for one category tag, attaches prices computed for the given content text,
 * and hands the chosen anchor back to the hosting activity. On lazy load it reads a per-tag local
 * cache, then posts MSG_LOAD_TAG_ANCHOR so the handler can render that cache and issue a fresh
 * request. Responses reach onResponse, which routes them by comparing the response's request with
 * listRequest, moreRequest or priceRequest, so those fields must hold the live requests.
 * recommendResult holds the main list and cachedResult a secondary list. Both feed the adapter and
 * are matched against price results by speaker number.
 */
package com.iflytek.uvoice.create;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.PrefsUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.b.UserManager;
import com.iflytek.musicplayer.MediaItem;
import com.iflytek.uvoice.util.VipHelper;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.RoundBackgroundHelper;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.SpeakerPriceBatchCalcRequest;
import com.iflytek.uvoice.http.request.SpeakersQryByCategRequest;
import com.iflytek.uvoice.http.result.Speaker_price_batch_calcResult;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.res.BaseBusinessFragment;
import com.iflytek.uvoice.res.VirtualAnchorDetailActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class VirtualAnchorSelectFragment extends BaseBusinessFragment implements View.OnClickListener, HttpCallback, AnchorSelectAdapter.AnchorActionListener
{
	/**
	 * Posted from the runnable in onLazyLoad once the cache read finishes, and handled in
	 * onHandlerMessage.
	 */
	private static final int MSG_LOAD_TAG_ANCHOR = 100010;
	/**
	 * Zero-based index of the last page asked for. It is incremented before a load-more request
	 * and decremented when that request fails, so a retry asks for the same page.
	 */
	private int pageNumber = 0;
	private int pageSize = 20;
	
	private XRecyclerView listView;
	private RecyclerView.LayoutManager layoutManager;
	private View emptyView;
	private ViewStub emptyStub;
	private TextView emptyTextView;
	
	/**
	 * Compared by identity in onResponse, so they must be replaced or cleared whenever a request
	 * is cancelled or superseded.
	 */
	private SpeakersQryByCategRequest listRequest;
	private SpeakersQryByCategRequest moreRequest;
	private AnchorSelectAdapter adapter;
	/**
	 * The main list behind the adapter: the tag's first page plus appended pages, or the
	 * recommended list for the "推荐" tag.
	 */
	private SpeakersQryByCategResult recommendResult;
	private String contentText;
	private Tag categoryTag;
	/**
	 * Taken from the "index" argument. Value 1 changes the last parameter of the tag request, and
	 * value 0 enables the user-id check on cached lists.
	 */
	private int selectMode;
	private Scene scene;
	
	private SpeakerPriceBatchCalcRequest priceRequest;
	
	/**
	 * Secondary list fetched beside the recommended list. It is shown as extra rows, priced, and
	 * passed to the detail screen for speakers whose type is not 1.
	 */
	private SpeakersQryByCategResult cachedResult;
	
	private View.OnClickListener vipClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// The event is logged only while attached to an activity; the VIP center opens either
			// way.
			if (activity != null)
			{
				HashMap<String, String> map = new HashMap<>();
				map.put("so_ty", "1");
				SunflowerHelper.onEvent(activity, "1102001_01", map);
			}
			VipHelper.openVipCenter(view.getContext());
		}
	};
	
	/**
	 * Handles the secondary list requested by loadRecommendAnchors. The response is dropped when
	 * no adapter exists yet, and an empty success returns without touching the empty state.
	 */
	private void onSpeakersResult(HttpResponse2 result)
	{
		SpeakersQryByCategResult csResult = (SpeakersQryByCategResult) result;
		if(adapter != null)
		{
			if (csResult.requestSuccess())
			{
				if(csResult.size() <= 0 )
				{
					return ;
				}
				else
				{
					updateEmptyState(false,true);
				}
				// Stored before pricing so the price response can find these speakers, and so
				// refreshAdapter can later build the two-list adapter.
				cachedResult = csResult;
				// 获取定价
				this.requestPrices(csResult.speakers);
				
				// Appended as extra rows only once the recommended list exists; otherwise
				// refreshAdapter picks up cachedResult when it builds the adapter.
				if(recommendResult != null)
				{
					adapter.setExtraSpeakers(csResult.speakers);
				}
			}
		}
	}
	
	/**
	 * Puts the speaker, the optional price and the current tag into the result and finishes the
	 * activity, so activity must be non-null.
	 */
	private void returnSelectedAnchor(Speaker speaker, Speaker_price_listResult price)
	{
		Intent intent = new Intent();
		intent.putExtra("speaker", speaker);
		if (price != null)
		{
			intent.putExtra("price", price);
		}
		intent.putExtra("tag", categoryTag);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}		
	
	/**
	 * 批量请求主播定价
	 */
	private void requestPrices(ArrayList<Speaker> list)
	{
		// Pricing is skipped when there are no speakers or the content text is blank, because
		// prices are computed against that text. A missing scene is sent as -1.
		if (list != null && list.size() > 0 && StringUtils.isNotBlank(contentText))
		{
			ArrayList<String> idList = new ArrayList<>();
			for (Speaker s : list)
			{
				idList.add(s.speaker_no);
			}
			// Replacing the field means a reply to an older price request no longer matches by
			// identity; onResponse still takes it through its instanceof check.
			priceRequest=new SpeakerPriceBatchCalcRequest(this, idList, contentText, (scene!=null?scene.getSceneNo():-1));
			priceRequest.send(activity);
		}
	}
	/**
	 * With showEmptyTip true, swaps the list for the empty view and uses hasNet to pick one of two
	 * strings. With false, shows the list and hides the empty view if it was ever inflated.
	 */
	private void updateEmptyState(boolean showEmptyTip, boolean hasNet)
	{
		if(showEmptyTip)
		{
			inflateEmptyView();
		}
		
		if(showEmptyTip)
		{
			if (emptyTextView != null && emptyView != null)
			{
				// 加载失败的情况
				if(hasNet)
				{
					emptyTextView.setText(R.string.net_fail_tip);
				}
				else
				{
					emptyTextView.setText(R.string.no_resource_try_click_again);
				}
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			listView.setVisibility(View.VISIBLE);
			if(emptyView!=null)
			{
				emptyView.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * The scene's source amount and the speaker's are combined with + and turned into text;
	 * without a scene only the speaker's amount is used.
	 */
	private String formatSourceAmount(SpeakerPrice price)
	{
		if(scene!=null)
		{
			return String.valueOf(scene.getSourceAmount()+price.source_amount);
		}
		return String.valueOf(price.source_amount);
	}
	
	private String formatRealAmount(SpeakerPrice price)
	{
		if(scene!=null)
		{
			return String.valueOf(scene.getRealAmount()+price.real_amount);
		}
		return String.valueOf(price.real_amount);
	}
	/**
	 * Returns false when no user id is stored but a user is logged in, or when the stored id
	 * differs from the current one. Both ids null, or no activity, counts as a match.
	 */
	private boolean isCacheOfCurrentUser()
	{
		if(activity!=null)
		{
			SharedPreferences sp = PrefsUtils.getSharedPreferences(activity,
					"virtualspeakers_userid");
			String localUserid = sp.getString("vss_userid", null);
			String userid = UserManager.getInstance().getUserId();
			if (localUserid == null && userid != null
					|| localUserid != null && !localUserid.equals(userid))
			{
				return false;
			}
		}		
		return true;
	}
	
	private void inflateEmptyView()
	{
		// A ViewStub can be inflated only once, so the stub is dropped after use and later calls
		// reuse emptyView. Clicks on the empty view reach onClick and trigger a reload.
		if (emptyView == null && emptyStub != null)
		{
			emptyView = emptyStub.inflate();
			emptyTextView = (TextView) emptyView.findViewById(R.id.empty_image);
			emptyView.setOnClickListener(this);
			emptyStub = null;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			contentText=bundle.getString("content");
			categoryTag=(Tag) bundle.getSerializable("tag");
			selectMode = bundle.getInt("index");
			scene = (Scene) bundle.getSerializable(Scene.KEY);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.anchor_select_layout, container, false);
	}
	
	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		// Cleared so the next view gets its own empty view from the stub found again in
		// onViewCreated, instead of one from the destroyed layout.
		emptyView=null;
	}
	
	/**
	 * 加载当前标签下的主播列表
	 */
	private void loadTagAnchors()
	{
		// Cancelled first so a late reply to the previous first-page request cannot match
		// listRequest.
		cancelListRequest();
		listRequest = null;
		
		// categoryTag must be non-null here. The "推荐" tag loads two lists through separate
		// callbacks; other tags load page 0 through this fragment's onResponse.
		if ("推荐".equals(categoryTag.getTagName()))
		{
			loadRecommendAnchors();
		} 
		else
		{
			pageNumber = 0;
			listRequest = new SpeakersQryByCategRequest(0, pageSize, this,
					categoryTag.getTagName(), 1, 1, 0, 1, selectMode == 1 ? 1 : 0);
			listRequest.send(activity);
			// The loading dialog appears only when no list is already shown and the fragment is
			// visible.
			if(!hasRecommendResult() && this.isVisible())
			{
				showLoadingDialog(true, -1, -1);
			}
		}
	}
	
	/**
	 * Fills recommendResult from the "recommend_front" cache or, on a miss, from a request
	 * filtered by the activity's "tag_sample" tag. It also always requests the secondary list into
	 * listRequest.
	 */
	private void loadRecommendAnchors()
	{
		Tag tagSample = null;
		if (getActivity() != null && getActivity().getIntent() != null)
		{
			tagSample = (Tag) getActivity().getIntent().getSerializableExtra("tag_sample");
		}
		
		// 使用缓存的数据
		recommendResult = AppCache.getVirtualAnchorsByCateg("recommend_front");
		if (recommendResult == null)
		{
			pageNumber = 0;
			
			// This callback bypasses onResponse routing. Only a successful reply updates the list;
			// failures leave the screen as it is.
			HttpCallback httpCallback = new HttpCallback() 
			{
				@Override
				public void onResponse(HttpResponse2 result, int reason) 
				{
					if (reason == 0)
					{
						SpeakersQryByCategResult scResult = (SpeakersQryByCategResult) result;
						if (scResult.requestSuccess())
						{
							recommendResult = scResult;
							refreshAdapter();
							requestPrices(recommendResult.speakers);
						}
					}
				}
			};
			
			new SpeakersQryByCategRequest(0, pageSize, httpCallback, tagSample == null ? null
					: tagSample.getTagName(),
					1, 1, 1, 1, 0).send(getContext());
		}
		else 
		{
			refreshAdapter();
			requestPrices(recommendResult.speakers);
		}
		
		pageNumber = 0;
		
		// Because this callback is not the fragment, onResponse's listRequest branch never sees
		// the secondary list; it goes to onSpeakersResult instead.
		HttpCallback cback = new HttpCallback() 
		{
			@Override
			public void onResponse(HttpResponse2 result, int reason) 
			{
				if (reason == 0)
				{
					 onSpeakersResult(result);
				}
			}
		};
		
		listRequest = new SpeakersQryByCategRequest(0, pageSize, cback, null, 2, 1, 0, 0, 0);
		listRequest.send(activity);
	}

	private void cancelListRequest()
	{
		if (listRequest != null)
		{
			listRequest.cancel();
			listRequest = null;
		}
	}

	/**
	 * Lets failure paths keep the current list on screen instead of showing the empty view.
	 */
	private boolean hasRecommendResult() 
	{
		return recommendResult != null && recommendResult.size() > 0;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);

		emptyStub = (ViewStub) view.findViewById(R.id.emptyview_stub);
		listView = (XRecyclerView) view.findViewById(R.id.anchor_select_xrv);
		
		layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		listView.setLayoutManager(layoutManager);
		
		listView.setHasFixedSize(true);
		listView.setLoadingMoreEnabled(true);
		// When loadNextPage sends no request, the list's b() is called at once instead of waiting
		// for a reply.
		listView.setLoadingListener(new XRecyclerView.a_2() 
		{
			@Override
			public void i_() 
			{
				boolean success = loadNextPage();
				if (!success)
				{
					listView.b();
				}
			}
		});
	}
	
	/**
	 * Requests the next page only when a main list exists and reports more. Because pageNumber is
	 * pre-incremented, pages run 1, 2, and so on after the first page 0. The reply is handled in
	 * onResponse's moreRequest branch.
	 */
	private boolean loadNextPage() 
	{
		boolean result = true;
		if (recommendResult != null && recommendResult.hasMore())
		{
			cancelMoreRequest();
			moreRequest = new SpeakersQryByCategRequest(++pageNumber, pageSize, this, categoryTag.getTagName(), 1, 0, 0, 1, 0);
			moreRequest.send(activity);
		}
		else 
		{
			result = false;
		}
		
		return result;
	}
	/**
	 * 取消加载更多的请求
	 */
	private void cancelMoreRequest() 
	{
		if (moreRequest != null)
		{
			moreRequest.cancel();
			moreRequest = null;
		}
	}

	/**
	 * Called once the current price reply arrives, so the identity check cannot match it twice.
	 */
	private void cancelPriceRequest()
	{
		if(priceRequest!=null)
		{
			priceRequest.cancel();
			priceRequest=null;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) 
	{
		LoadingDialog ld = (LoadingDialog) dialog;
		// Only a dialog tagged 0 cancels the list request when it is dismissed.
		if (ld.getTag() == 0)
		{
			cancelListRequest();
		}
	}
	
	/**
	 * Builds a new adapter on every call, so selection and player state set on the old one are
	 * dropped. recommendResult must be non-null. The two-list constructor is used only when
	 * cachedResult has speakers.
	 */
	private void refreshAdapter() 
	{
		if (cachedResult != null && cachedResult.size() > 0)
		{
			adapter = new AnchorSelectAdapter(recommendResult.speakers, cachedResult.speakers, this, new RoundBackgroundHelper(getContext()));
		}
		else
		{
			adapter = new AnchorSelectAdapter(recommendResult.speakers, this, new RoundBackgroundHelper(getContext()));
		}
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) 
	{
		// Only a tap on the empty view retries the load.
		if (view == this.emptyView)
		{
			loadTagAnchors();
		}
	}

	@Override
	protected void onHandlerMessage(Message msg) {
		switch (msg.what) {
			case MSG_LOAD_TAG_ANCHOR:
				// Shows the cached list at once while loadTagAnchors fetches a fresh copy.
				if (recommendResult != null && recommendResult.size() > 0) {
					refreshAdapter();
					requestPrices(recommendResult.speakers);
				}
				loadTagAnchors();
				break;
		}
	}

	@Override
	public void onTimedOut(LoadingDialog dlg, int reason) {

	}

	//监听请求
	@Override
	public void onResponse(HttpResponse2 result, int reason) 
	{
		if (result == null)
		{
			return;
		}
		
		if (result.getHttpRequest() == listRequest)
		{
			// 请求标签下的播音员列表
			dismissLoading();
			// Reason 0 is a received reply, while 1 and 2 are failures, 2 being a timeout or
			// network error. Failures show the empty view only when no list is already on screen.
			if (reason == 1)
			{
				if(!hasRecommendResult())
				{
					updateEmptyState(true,true);	
				}
			}else if (reason == 2)
			{
				//超时，网络错误
				if(!hasRecommendResult())
				{
					updateEmptyState(true,true);
				}
				
			}else if (reason == 0)
			{
				SpeakersQryByCategResult scResult = (SpeakersQryByCategResult) result;
				if (scResult.requestSuccess())
				{
					if(scResult.size()>0)
					{
						updateEmptyState(false,true);
						// The fresh first page replaces the main list entirely.
						recommendResult = scResult;
						
						
						if (!recommendResult.hasMore())
						{
							listView.b();
						}
						
						refreshAdapter();
						
						requestPrices(recommendResult.speakers);
					}
					else
					{
						if(!hasRecommendResult())
						{
							updateEmptyState(true,false);
						}
					}
					
					// The result is cached under the tag name even when it is empty. In mode 0 the
					// current user id is stored too, so isCacheOfCurrentUser accepts this cache
					// later.
					if (categoryTag != null){
						AppCache.saveAnchorListByCategory(scResult, categoryTag.getTagName());
						
						if (selectMode == 0 && activity != null) {
							SharedPreferences sp = PrefsUtils.getSharedPreferences(activity, "virtualspeakers_userid");
							SharedPreferences.Editor e = sp.edit();
							String userid = UserManager.getInstance().getUserId();
							e.putString("vss_userid", userid);
							e.apply();
						}
					}
				}
				else
				{
					if(!hasRecommendResult())
					{
						updateEmptyState(true,false);
					}
				}
			}
			
		}
		else if (result.getHttpRequest() == moreRequest)
		{
			if (reason == 1)
			{
				// Rolls back the pre-increment from loadNextPage so the next attempt asks for the
				// same page.
				pageNumber--;
				showToast(R.string.network_exception_retry_later);
				listView.a(-1);
			}
			else if (reason == 2)
			{
				pageNumber--;
				showToast(R.string.network_timeout);
				listView.a(-1);
			}
			else
			{
				SpeakersQryByCategResult scResult = (SpeakersQryByCategResult) result;
				if (scResult.requestSuccess())
				{
					if (scResult.size() > 0)
					{
						// New speakers are appended to the main list and the adapter is told to
						// redraw. The cache then stores the whole accumulated list, not just this
						// page.
						recommendResult.addList(scResult.speakers);
						
						adapter.notifyDataSetChanged();
						if (!recommendResult.hasMore())
						{
							listView.b();
						}
						else 
						{
							listView.a(1);
						}
						
						// Only the new page is priced; earlier pages already carry their prices.
						requestPrices(scResult.speakers);
						
						if (categoryTag != null)
						{
							AppCache.saveAnchorListByCategory(recommendResult, categoryTag.getTagName());
						}
					}
					else 
					{
						listView.b();
					}
				}
				else
				{
					pageNumber--;
					showToastText(scResult.getMessage());
					listView.a(0);
				}
			}
		}
		else if (result.getHttpRequest() == priceRequest || result instanceof Speaker_price_batch_calcResult)
		{
			if (result.getHttpRequest() == priceRequest)
			{
				this.cancelPriceRequest();
			}
			if (reason == 0)
			{
				Speaker_price_batch_calcResult spbResult = (Speaker_price_batch_calcResult) result;
				if (spbResult.requestSuccess() && spbResult.size() > 0)
				{
					// Each speaker takes the first price with the same speaker number, and that
					// price is removed so it is not matched again. The break is required because
					// continuing a for-each over an ArrayList after remove throws
					// ConcurrentModificationException. Example: speakers A and B with prices [B,
					// A]. A scans B, then matches A and removes it, leaving [B], so B matches on
					// its first check.
					ArrayList<Speaker> targets = new ArrayList<>();
					if (recommendResult != null && recommendResult.speakers != null)
					{
						targets.addAll(recommendResult.speakers);
					}
					if (cachedResult != null && cachedResult.speakers != null)
					{
						targets.addAll(cachedResult.speakers);
					}
					for (Speaker s : targets)
					{
						for (SpeakerPrice mSpeakerPrice : spbResult.speakerPrices)
						{
							if(s!=null&&s.speaker_no!=null&&s.speaker_no.equals(mSpeakerPrice.speaker_id))
							{
								s.calc_real_amount=formatRealAmount(mSpeakerPrice);
								s.calc_source_amount=formatSourceAmount(mSpeakerPrice);
								s.number_desc_info=mSpeakerPrice.desc_info;
								spbResult.speakerPrices.remove(mSpeakerPrice);
								break;
							}
						}
					}
					
					if(adapter!=null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				
			}
		}
	}

	@Override
	public void onPlayClick(Speaker speaker, int position) 
	{
		// Under the "推荐" tag, with content text and a type-1 speaker, a play tap selects the
		// speaker in the activity instead of playing a preview.
		if ("推荐".equals(categoryTag.getTagName()) && !TextUtils.isEmpty(contentText) && speaker.speaker_type==1)
		{
			if (activity instanceof VirtualAnchorSelectActivity)
			{
				((VirtualAnchorSelectActivity) activity).selectSpeaker(speaker);
				adapter.setSelectedPosition(position);
			}
		}
		else 
		{
			if (speaker != null && StringUtils.isNotBlank(speaker.audio_url))
			{
				// The activity's own player is released before the preview starts.
				if (activity instanceof VirtualAnchorSelectActivity) 
				{
					((VirtualAnchorSelectActivity) activity).release();
				}
						  
				int result = startPlayback(speaker.audio_url, position, 0);
				// Only a result of 1 marks the row as selected and gives the adapter the current
				// media item.
				if (result == 1)
				{
					adapter.setSelectedPosition(position);
					MediaItem player = currentMedia;
					adapter.setPlayer(player);
				}
			}
		}
	}

	@Override
	public void onItemClick(Speaker speaker, int position) 
	{
		// Type-1 speakers are returned at once. Others open the detail screen with cachedResult's
		// speakers, so position must index into that list.
		if(speaker.speaker_type==1)
		{
			returnSelectedAnchor(speaker, null);
		}else
		{
			Intent intent = new Intent(activity, VirtualAnchorDetailActivity.class);
			intent.putExtra("speakers", cachedResult.speakers);
			intent.putExtra("index", position);
			this.startActivityWithAnimForResult(intent, R.anim.push_left_in, R.anim.push_right_out);
		}
		stopPlayback();
	}

	@Override
	public void onAvatarClick(Speaker speaker, int position) 
	{
		// Type-1 speakers open the detail screen in select mode with request code 1, and its
		// result comes back through onActivityResult.
		if(speaker.speaker_type==1)
		{
			Intent intent = new Intent(activity, VirtualAnchorDetailActivity.class);
			intent.putExtra("speakers", recommendResult.speakers);
			intent.putExtra("index", position);
			intent.putExtra("forselectanchor", true);
			launchForResult(intent, 1, R.anim.push_left_in, R.anim.push_right_out);
		}else
		{
			Intent intent = new Intent(activity, VirtualAnchorDetailActivity.class);
			intent.putExtra("speakers", cachedResult.speakers);
			intent.putExtra("index", position);
			startActivityWithAnimForResult(intent, R.anim.push_left_in, R.anim.push_right_out);
		}
		stopPlayback();
	}
	
	@Override
	protected void onLazyLoad() 
	{
		if(recommendResult != null && recommendResult.size() > 0)
		{
			refreshAdapter();
		}
		else
		{
			// The cache is read inside the posted runnable; the result is handed back through the
			// handler message.
			AppCache.post(new Runnable() {
				@Override
				public void run() {
					//虚拟标签从本地缓存每次都拿
					if(categoryTag != null
							&& ((selectMode == 0 && isCacheOfCurrentUser()) 
									|| selectMode != 0))
					{
						recommendResult = AppCache.getVirtualAnchorsByCategTag(categoryTag.getTagName());
					}
					handler.sendEmptyMessage(MSG_LOAD_TAG_ANCHOR);
				}
			});
		}
	}
	
	@Override
	protected void tryLazyLoad() {
		super.tryLazyLoad();
		// Redraws rows that may have changed while the fragment was not showing.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPlaybackComplete() {
		super.onPlaybackComplete();
		if (adapter != null) {
			// Clearing the player lets rows stop showing playback state after the track ends.
			adapter.setPlayer((MediaItem) null);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPlaybackError() {
		super.onPlaybackError();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			adapter.setPlayer((MediaItem) null);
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
	
	@Override
	public void onActivityResult(int appRequestCode, int resultCode, Intent data) 
	{
		// Request code 1 comes from onAvatarClick. The detail screen returns the speaker under
		// "speakers" and an optional price, and both are forwarded unchanged.
		if (appRequestCode == 1 && resultCode == Activity.RESULT_OK && data != null)
		{
			Speaker speaker = (Speaker) data.getSerializableExtra("speakers");
			Speaker_price_listResult price = (Speaker_price_listResult) data.getSerializableExtra("price");
			returnSelectedAnchor(speaker, price);
		}
	}
}
