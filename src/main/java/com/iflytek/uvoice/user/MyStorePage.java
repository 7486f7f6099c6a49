/*
 * Shows the user's favorite works as a paged, refreshable list and lets them play, browse and
 * delete them. The base page drives the refresh and paging requests and calls onFirstPageData,
 * onMoreData and refreshListView, and the first page is cached per user id. Deletion is two-stage:
 * refreshData enters edit mode and onToggleDelete flags items. A second refreshData collects the
 * flagged ids, asks for confirmation and sends a remove request, and on success
 * removeSelectedFavorites drops the flagged items locally and rewrites the cache. Player callbacks
 * redraw the adapter so its playing state follows the player.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.controlview.dialog.MessageDialog;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.UserFavorites;
import com.iflytek.domain.request.PagedRequest;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.result.BaseListResult;
import com.iflytek.domain.b.UserManager;
import com.iflytek.musicplayer.MediaItem;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.AppState;
import com.iflytek.uvoice.http.user.UserFavoritesQryListRequest;
import com.iflytek.uvoice.http.user.UserFavoritesRemoveRequest;
import com.iflytek.uvoice.http.result.user.User_favorites_qry_listResult;
import com.iflytek.uvoice.res.BaseRefreshListPage;
import com.iflytek.uvoice.res.CategoryDetailActivity;
import com.iflytek.uvoice.res.WorksPlayActivity;
import com.iflytek.uvoice.user.adapter.MyStoreAdapter;

import java.util.ArrayList;

public class MyStorePage extends BaseRefreshListPage implements MyStoreAdapter.OnStoreActionListener
{
	private MyStoreAdapter adapter;
	/**
	 * True while items can be flagged for deletion; set by refreshData and cleared by
	 * exitEditMode.
	 */
	private boolean editMode;
	private UserFavoritesRemoveRequest deleteRequest; 
	/**
	 * Favorite last opened in the play screen, kept so a result with request code 1 can remove it.
	 */
	private UserFavorites pendingFavorite;
	/**
	 * Works ids collected by confirmDelete and sent by sendDeleteRequest; the same list is cleared
	 * and refilled on each confirmation.
	 */
	private ArrayList<String> selectedIds;
	
	public MyStorePage(AnimationActivity activity)
	{
		super(activity);
	}
	
	private void confirmDelete()
	{
		if (selectedIds == null) {
			selectedIds = new ArrayList<String>();
		}
		else {
			selectedIds.clear();
		}
		// Builds the id list from the mSelectDelete flags set by onToggleDelete; with none flagged
		// a toast is shown and no dialog opens.
		for (UserFavorites favorite : ((User_favorites_qry_listResult)data).favoritesList) {
			if (favorite.mSelectDelete) {
				selectedIds.add(favorite.works.getWorksId());
			}
		}
		if (selectedIds.size() <= 0) {
			showToastId(R.string.select_deletestore);
		}
		else {
			MessageDialog dialog = new MessageDialog(activity, "\u786e\u5b9a\u5220\u9664\uff1f", null, false);
			dialog.setListener(new MessageDialog.ButtonListener() {
				
				@Override
				public void onConfirm()
				{
					// The request is sent only from the dialog's confirm button; cancelling leaves
					// the flags and edit mode as they were.
					sendDeleteRequest();
				}
				
				@Override
				public void onCancel()
				{
				}
			});
			dialog.show();
		}
	}
	
	private void sendDeleteRequest()
	{
		cancelDeleteRequest();
		deleteRequest = new UserFavoritesRemoveRequest(this, selectedIds);
		deleteRequest.send(activity);
		// The last argument 0 matches case 0 in onCancel, so cancelling this dialog cancels the
		// delete request.
		showLoadingDialog(-1, true, 0);
	}
	
	private void cancelDeleteRequest()
	{
		if (deleteRequest != null) {
			deleteRequest.cancel();
			deleteRequest = null;
		}
	}
	
	private void removeSelectedFavorites()
	{
		User_favorites_qry_listResult result = (User_favorites_qry_listResult)data;
		// The bound is re-read each pass and i is stepped back after a removal, because the next
		// element shifts into the removed slot; with A and B both flagged, A is removed at index
		// 0, i returns to 0, and B is then removed too.
		for (int i=0; i<result.size(); i++) {
			UserFavorites userFavorites = result.favoritesList.get(i);
			if (userFavorites.mSelectDelete) {
				result.favoritesList.remove(userFavorites);
				i--;
			}
		}
		// When nothing is left, the right nav is hidden and the list is reloaded from the first
		// page.
		if (result.size() <= 0) {
			((BaseTitleActivity) activity).updateRightNav(false);
			scrollToTopAndRefresh();
		}
		adapter.notifyDataSetChanged();
		// The cache is rewritten after the local removal, so a later loadCachedData for this user
		// shows the trimmed list.
		AppCache.saveMyFavorites(result, UserManager.getInstance().getUserId());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 1 comes from onItemClick and 2 from onCategoryClick.
		if (requestCode==1 && resultCode==Activity.RESULT_OK) {
			if (data != null && pendingFavorite != null) {
				int stored = data.getIntExtra("stored", -1);
				// A stored value of 0 flags the opened favorite and removes it locally without a
				// network call; a missing extra gives -1 and changes nothing.
				if (stored == 0) {
					pendingFavorite.mSelectDelete = true;
					removeSelectedFavorites();
				}
			}
		}else if(requestCode==2 && resultCode==Activity.RESULT_OK){
			scrollToTopAndRefresh();
		}
	}

	@Override
	public void onTimedOut(LoadingDialog dialog, int requestCode)
	{
	}
	
	@Override
	public void onResponse(HttpResponse2 response, int errorType)
	{
		// The base class runs first for its own refresh and page requests; the check below then
		// handles only the current delete request.
		super.onResponse(response, errorType);
		if (response.getHttpRequest() == deleteRequest) {
			dismissLoadingDialog();
			if (errorType == 1) {
				showToastId(R.string.network_exception_retry_later);
			}
			else if (errorType == 2) {
				showToastId(R.string.network_timeout);
			}
			else {
				BaseResult result = (BaseResult)response;
				if (result.requestSuccess()) {
					removeSelectedFavorites();
				}
				else {
					showToast(result.getMessage());
				}
			}
		}
	}

	@Override
	public void onItemClick(UserFavorites userFavorites, int position)
	{
		if (activity != null) {
			pendingFavorite = userFavorites;
			Intent intent = new Intent(activity, WorksPlayActivity.class);
			intent.putExtra("works", userFavorites.works);
			activity.startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onCategoryClick(UserFavorites userFavorites, String category, int position)
	{
		if (category != null) {
			Intent intent = new Intent(activity, CategoryDetailActivity.class);
			Tag tag = new Tag();
			tag.setTagName(category);
			intent.putExtra("extra_tag", tag);
			activity.launchForResult(intent, 2, R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	@Override
	public void onFirstPageData(BaseListResult result)
	{
		if (result != null && result instanceof User_favorites_qry_listResult) {
			AppCache.saveMyFavorites((User_favorites_qry_listResult) result, UserManager.getInstance().getUserId());
		}
	}

	@Override
	public void refreshListView(boolean success)
	{
		((User_favorites_qry_listResult)data).filt();
		// The adapter is created once and afterwards only given the new list; the right nav is
		// shown only when there are items.
		if (data != null && data.size() > 0) {
            ArrayList<UserFavorites> favoritesList = ((User_favorites_qry_listResult)data).favoritesList;
            if (adapter == null) {
				adapter = new MyStoreAdapter(activity, favoritesList);
				adapter.setListener(this);
				recyclerView.setAdapter(adapter);
			}
			else {
				adapter.setFavorites(favoritesList);
			}
			((BaseTitleActivity)activity).updateRightNav(true);
		}
		if (success) {
			// A successful refresh sets the shared pendingCount to 0.
			AppState.getInstance().pendingCount = 0;
		}

	}

	@Override
	protected void showEmptyState(boolean show, boolean error)
	{
		if (show) {
			// ensureEmptyView's result decides whether the icon is added; the 80dp square bounds
			// are set because setCompoundDrawables draws a drawable at its own bounds.
			boolean showIcon = ensureEmptyView();
			if (emptyText == null || emptyView == null) {
				return;
			}
			if (showIcon) {
				Drawable drawable = activity.getResources().getDrawable(R.drawable.store_empty);
				int size = DensityUtils.dip2px(80.0F, activity);
				drawable.setBounds(0, 0, size, size);
				emptyText.setCompoundDrawables(null, drawable, null, null);
			}
			if (error) {
				emptyText.setText(R.string.net_fail_tip);
			}
			else {
				emptyText.setText(R.string.store_empty_tips);
			}
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			if (adapter != null) {
				// Clears the adapter's list and hides the right nav while the empty view is shown.
				adapter.setFavorites((ArrayList<UserFavorites>)null);
			}
			((BaseTitleActivity)activity).updateRightNav(false);
		}
		else {
			recyclerView.setVisibility(View.VISIBLE);
			if(null!=emptyView){
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onCoverClick(UserFavorites userFavorites, int position)
	{
		if (userFavorites != null && StringUtils.isNotBlank(userFavorites.works.audio_url)) {
			// Only a return value of 1 from playUrl moves the adapter's playing marker to this
			// position and hands it the player.
			if (playUrl(userFavorites.works.audio_url, position, 0) == 1) {
				if (adapter != null) {
					adapter.setPlayingPosition(position);
					adapter.setPlayer(player);
				}
			}
		}
	}

	@Override
	public void onMoreData(BaseListResult result)
	{
		// Only the new page is filtered before it is appended; mCurIndex then takes the page index
		// of the request that fetched it, so with page 3 loaded, createMoreRequest asks for page
		// 4.
		if (result != null && result instanceof User_favorites_qry_listResult) {
			((User_favorites_qry_listResult)result).filt();
			((User_favorites_qry_listResult)data).addList(((User_favorites_qry_listResult)result).favoritesList);
			((User_favorites_qry_listResult)data).mCurIndex = moreRequest!=null ? moreRequest.pageIndex : 0;
		}
	}

	@Override
	public void onToggleDelete(UserFavorites userFavorites, int position)
	{
		if (userFavorites != null) {
			// Flips the flag only; the ids are collected later in confirmDelete.
			userFavorites.mSelectDelete = !userFavorites.mSelectDelete;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public CharSequence getTitle()
	{
		return UVoiceApplication.getInstance().getString(R.string.minetab_store);
	}
	
	@Override
	protected boolean onBackKey()
	{
		// Back first leaves edit mode and is consumed; only outside edit mode does it reach the
		// base handling.
		if (exitEditMode()) {
			return true;
		}
		return super.onBackKey();
	}

	@Override
	protected void onPlayerPause()
	{
		super.onPlayerPause();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPlayerStop()
	{
		super.onPlayerStop();
		if (adapter != null) {
			// Stop and playback error clear the adapter's player so no item keeps showing as
			// playing, while pause, start and buffering only redraw.
			adapter.setPlayer((MediaItem)null);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPlayerStart()
	{
		super.onPlayerStart();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void showPlaybackError()
	{
		super.showPlaybackError();
		if (adapter != null) {
			adapter.setPlayer((MediaItem)null);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onPlayerBuffering()
	{
		super.onPlayerBuffering();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		LoadingDialog loadingDialog = (LoadingDialog)dialog;
		int requestCode = loadingDialog.getTag();
		switch (requestCode) {
		case 0:
			cancelDeleteRequest();
			break;
		default:
			break;
		}
	}

	@Override
	public void loadCachedData()
	{
		data = AppCache.getMyFavorites(UserManager.getInstance().getUserId());
	}

	@Override
	public PagedRequest createRefreshRequest()
	{
		// A refresh always starts from page 0 with 20 items per page.
		return new UserFavoritesQryListRequest(this, 0, 20, 1, 1, 1);
	}

	@Override
	public PagedRequest createMoreRequest() {
		return new UserFavoritesQryListRequest(this, ((User_favorites_qry_listResult)data).mCurIndex+1, 20, 1, 1, 1);
	}

	// first call enters edit mode, a second call deletes the selected items
	public void refreshData()
	{
		// Does nothing on an empty or unloaded list; entering edit mode pauses playback first.
		if (data!=null && data.size()>0) {
			if (editMode) {
				confirmDelete();
			}else {
				pausePlayback();
				editMode = true;
				if (adapter != null) {
					adapter.setEditMode(true);
				}
				((MyStoreActivity)activity).setEditMode(true);
			}
		}
	}

	public boolean exitEditMode()
	{
		// Returns true only when edit mode was on and has just been turned off, which onBackKey
		// uses to consume the key.
		if (editMode) {
			editMode = false;
			if (adapter != null) {
				adapter.setEditMode(false);
			}
			((MyStoreActivity)activity).setEditMode(false);
			return true;
		}
		return false;
	}
	
}
