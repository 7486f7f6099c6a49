/*
 * Shows the signed-in user's drafts as a refreshable list loaded 20 per page, lets the user switch
 * into an edit mode to mark drafts, and deletes the marked drafts after a confirmation. The first
 * page goes into a per-user cache, and loadCachedData reads that cache back into the shared data
 * field. Each UserDrafts item carries its own mSelectDelete mark. confirmDelete gathers the marked
 * ids, startDelete sends them, and onResponse matches the reply to deleteRequest before
 * onDeleteSuccess removes the marked items locally. Opening a draft starts the create screen with
 * request code 1, and an OK result from it refreshes the list.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.controlview.dialog.MessageDialog;
import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.domain.result.BaseListResult;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.PagedRequest;
import com.iflytek.domain.b.UserManager;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.DraftBoxActivity;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.AppState;
import com.iflytek.uvoice.http.user.UserDraftsDelRequest;
import com.iflytek.uvoice.http.user.UserDraftsListQryRequest;
import com.iflytek.uvoice.http.result.user.User_drafts_list_qryResult;
import com.iflytek.uvoice.res.BaseRefreshListPage;
import com.iflytek.uvoice.res.create.CreateWorkPresenter;
import com.iflytek.uvoice.user.adapter.MyDraftsAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class DraftBoxFragment extends BaseRefreshListPage {

	/**
	 * Created on the first refreshListView that has drafts; later refreshes only swap its list, so
	 * callers must null-check it.
	 */
	private MyDraftsAdapter draftsAdapter;
	/**
	 * Set by the first refreshData call and cleared by exitEditMode; while it is true, the next
	 * refreshData call asks to delete instead.
	 */
	private boolean editMode;
	/**
	 * Reused across deletions: cleared and refilled by each confirmDelete, then handed to the
	 * delete request.
	 */
	private ArrayList<String> selectedDraftIds;
	/**
	 * The delete request in flight, if any; onResponse compares by identity against it, so it must
	 * be nulled when cancelled.
	 */
	private UserDraftsDelRequest deleteRequest;

	public DraftBoxFragment(AnimationActivity activity) {
		super(activity);
	}

	// 非编辑模式下进入编辑模式，编辑模式下删除选中的草稿
	public void refreshData() {
		// With no drafts loaded there is nothing to mark or delete, so the call is ignored in both
		// modes.
		if (data == null || data.size() <= 0) {
			return;
		}
		if (editMode) {
			confirmDelete();
		} else {
			this.editMode = true;
			if (draftsAdapter != null) {
				draftsAdapter.setEditMode(true);
			}
			((DraftBoxActivity) activity).setEditMode(true);
		}
	}

	/**
	 * Returns true only when it actually left edit mode, which lets onBackKey consume the back
	 * press; it also clears every mark so the next edit session starts with none selected.
	 */
	public boolean exitEditMode() {
		if (editMode) {
			editMode = false;
			if (draftsAdapter != null) {
				draftsAdapter.setEditMode(false);
				ArrayList<UserDrafts> drafts = draftsAdapter.getDrafts();
				if (drafts != null) {
					Iterator<UserDrafts> iterator = drafts.iterator();
					while (iterator.hasNext()) {
						UserDrafts draft = iterator.next();
						draft.mSelectDelete = false;
					}
				}
			}
			((DraftBoxActivity) activity).setEditMode(false);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Marked drafts are read from the data list, not the adapter; with none marked the user gets a
	 * toast and no dialog.
	 */
	private void confirmDelete() {
		if (selectedDraftIds == null) {
			selectedDraftIds = new ArrayList<>();
		} else {
			selectedDraftIds.clear();
		}
		for (UserDrafts drafts : ((User_drafts_list_qryResult) data).userDraftsList) {
			if (drafts.mSelectDelete) {
				selectedDraftIds.add(drafts.drafts_id);
			}
		}
		if (selectedDraftIds.size() <= 0) {
			this.showToastId(R.string.select_deletestore);
			return;
		}
		MessageDialog dialog = new MessageDialog(activity, "确定删除？", null,
				false);

		dialog.setListener(new MessageDialog.ButtonListener() {
			@Override
			public void onConfirm() {
				startDelete();
			}

			@Override
			public void onCancel() {
			}
		});
		dialog.show();
	}

	/**
	 * Cancels any earlier delete first, so only one request is tracked and a stale reply cannot
	 * match deleteRequest.
	 */
	private void startDelete() {
		cancelDeleteRequest();
		deleteRequest = new UserDraftsDelRequest(this, selectedDraftIds);
		deleteRequest.send(activity);
		showLoadingDialog(-1, true, 0);
	}

	private void cancelDeleteRequest() {
		if (deleteRequest != null) {
			deleteRequest.cancel();
			deleteRequest = null;
		}
	}

	/**
	 * Removes marked items by object and steps i back after each removal so the shifted next item
	 * is not skipped. Example: for [A*, B*, C], i=0 removes A and rechecks index 0, which removes
	 * B, then C stays.
	 */
	private void onDeleteSuccess() {
		User_drafts_list_qryResult draftsList = (User_drafts_list_qryResult) data;
		for (int i = 0; i < draftsList.size(); i++) {
			UserDrafts drafts = draftsList.userDraftsList.get(i);
			if (drafts.mSelectDelete) {
				draftsList.userDraftsList.remove(drafts);
				i--;
			}
		}
		// An emptied list hides the title's right button and reloads from the server.
		if (draftsList.size() <= 0) {
			((BaseTitleActivity) activity).updateRightNav(false);
			scrollToTopAndRefresh();
		}
		draftsAdapter.notifyDataSetChanged();
		// Rewrites the cache so the removed drafts do not return on the next cached load.
		AppCache.saveMyDrafts(draftsList, UserManager.getInstance()
				.getUserId());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Code 1 is the request code openDraft uses when it starts the create screen.
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				scrollToTopAndRefresh();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onTimedOut(LoadingDialog dialog, int tag) {

	}

	@Override
	public PagedRequest createRefreshRequest() {
		// Always asks for page 0 with 20 items; createMoreRequest continues from mCurIndex.
		return new UserDraftsListQryRequest(this, 0,
				20, 2, 1);
	}

	@Override
	public CharSequence getTitle() {
		return UVoiceApplication.getInstance().getString(R.string.draft_box);
	}

	@Override
	protected boolean onBackKey() {
		// 如果当前是编辑模式，则退出之。
		if (this.exitEditMode()) {
			return true;
		}
		return super.onBackKey();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		switch (((LoadingDialog) dialog).getTag()) {
		// A loading dialog with tag 0 is treated as the delete dialog, so dismissing it cancels
		// the delete.
		case 0:
			cancelDeleteRequest();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponse(HttpResponse2 response, int errcode) {
		super.onResponse(response, errcode);
		// The superclass handles the list responses; only the reply to the current delete request
		// is handled here.
		if (response.getHttpRequest() == deleteRequest) {
			dismissLoadingDialog();
			// Error codes 1 and 2 stop before the response is cast to BaseResult, so no result is
			// read.
			if (errcode == 1) {
				showToastId(R.string.network_exception_retry_later);
				return;
			}

			if (errcode == 2) {
				showToastId(R.string.network_timeout);
				return;
			}
			BaseResult result = (BaseResult) response;
			if (result.requestSuccess()) {
				onDeleteSuccess();
			} else {
				showToast(result.getMessage());
			}
		}
	}

	@Override
	public void onFirstPageData(BaseListResult result_) {
		// Only the first page is cached here; appended pages reach the cache only when
		// onDeleteSuccess saves the whole list.
		if (result_ != null && result_ instanceof User_drafts_list_qryResult) {
			AppCache.saveMyDrafts((User_drafts_list_qryResult) result_,
					UserManager.getInstance().getUserId());
		}
	}

	@Override
	public void refreshListView(boolean refresh) {
		((User_drafts_list_qryResult) data).filt();
		// The title's right button is shown only when drafts exist, so edit mode can only be
		// entered on a list that has drafts.
		if (data != null && data.size() > 0) {
			ArrayList<UserDrafts> drafts = ((User_drafts_list_qryResult) data).userDraftsList;
			if (draftsAdapter == null) {
				draftsAdapter = new MyDraftsAdapter(activity, drafts,
						this.draftItemListener);
				recyclerView.setAdapter(draftsAdapter);
			} else {
				draftsAdapter.setDrafts(drafts);
			}

			((BaseTitleActivity) activity).updateRightNav(true);
		}
		if (refresh) {
			// A refresh resets the shared retry counter in AppState to zero.
			AppState.getInstance().retryCount = 0;
		}
	}

	private MyDraftsAdapter.OnDraftActionListener draftItemListener = new MyDraftsAdapter.OnDraftActionListener() {
		@Override
		public void onDraftClick(UserDrafts drafts, int position) {
			if (drafts == null) {
				return;
			}
			// A tap flips the draft's delete mark and redraws the whole list.
			drafts.mSelectDelete = !drafts.mSelectDelete;
			if (draftsAdapter != null) {
				draftsAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onDraftOpen(UserDrafts drafts, int position) {
			openDraft(drafts);
		}
	};

	@Override
	protected void showEmptyState(boolean show, boolean isNetError) {
		if (show) {
			// The icon is applied only when ensureEmptyView reports it has just built the view, so
			// it is not set again on later calls.
			boolean createdEmptyView = ensureEmptyView();
			if (emptyText == null || emptyView == null) {
				return;
			}
			if (createdEmptyView) {
				Drawable top = activity.getResources().getDrawable(
						R.drawable.store_empty);
				// The empty icon is an 80dp square, converted to pixels for this screen.
				int h = DensityUtils.dpToPx(80.0f, activity);
				top.setBounds(0, 0, h, h);
				emptyText.setCompoundDrawables(null, top, null, null);
			}
			if (isNetError) {
				emptyText.setText(R.string.net_fail_tip);
			} else {
				emptyText.setText(R.string.draft_empty_tips);
			}
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			if (draftsAdapter != null) {
				// The adapter list is cleared and the right button hidden, so edit mode cannot
				// start on an empty screen.
				draftsAdapter.setDrafts(null);
			}
			((BaseTitleActivity) activity).updateRightNav(false);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	private void openDraft(UserDrafts draft) {
		// Every field is left unset except the draft extra; the result returns to onActivityResult
		// under code 1.
		Intent intent = CreateWorkPresenter.buildCreateIntent(activity, null, null, null,
				Integer.MIN_VALUE, null, null, null, null,
				null);
		intent.putExtra("draft", draft);
		activity.startActivityForResult(intent, 1);
	}

	@Override
	public void onMoreData(BaseListResult result_) {
		// The new page is filtered before it is appended, just as refreshListView filters the
		// whole list. mCurIndex then takes the page index of the more request, or 0 without one.
		if (result_ != null && result_ instanceof User_drafts_list_qryResult) {
			((User_drafts_list_qryResult) result_).filt();
			((User_drafts_list_qryResult) data)
					.addList(((User_drafts_list_qryResult) result_).userDraftsList);
			((User_drafts_list_qryResult) data).mCurIndex = moreRequest != null ? moreRequest.pageIndex
					: 0;
		}
	}

	@Override
	public PagedRequest createMoreRequest() {
		// Asks for the page after mCurIndex; for example, after page 0 it asks for page 1, again
		// 20 items at a time.
		return new UserDraftsListQryRequest(this,
				((User_drafts_list_qryResult) data).mCurIndex + 1,
				20, 2, 1);
	}

	@Override
	public void loadCachedData() {
		data = AppCache.getMyDrafts(UserManager.getInstance().getUserId());
	}
}
