/*
 * Shows the user's recharge orders as a paged list on top of BaseRefreshListPage, which drives the
 * requests and calls back here. The first page is cached per user id and reloaded by
 * loadCachedData, and later pages are appended to the same held result.
 */
package com.iflytek.uvoice.user;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.request.PagedRequest;
import com.iflytek.domain.result.BaseListResult;
import com.iflytek.domain.b.UserManager;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.request.pay.RechargeOrderListRequest;
import com.iflytek.uvoice.http.result.pay.Recharge_order_listResult;
import com.iflytek.uvoice.res.BaseRefreshListPage;
import com.iflytek.uvoice.user.adapter.RechargeRecordAdapter;

public class RechargeRecordPage extends BaseRefreshListPage
{
	private RechargeRecordAdapter adapter;

	/**
	 * Only the activity is passed to the base class.
	 */
	public RechargeRecordPage(Context context, Application application, AnimationActivity activity)
	{
		super(activity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
	
	@Override
	public void onTimedOut(LoadingDialog dialog, int requestCode)
	{
	}

	@Override
	public void onFirstPageData(BaseListResult result)
	{
		if (result != null && result instanceof Recharge_order_listResult) {
			AppCache.saveRechargeRecords((Recharge_order_listResult) result, UserManager.getInstance().getUserId());
		}
	}

	@Override
	public void refreshListView(boolean success)
	{
		// The adapter is built on the first non-null result and afterwards only given the new
		// order list.
		if (data != null) {
			if (adapter == null) {
				adapter = new RechargeRecordAdapter(((Recharge_order_listResult)data).rechargeOrders);
				recyclerView.setAdapter(adapter);
			}
			else {
				adapter.setOrders(((Recharge_order_listResult)data).rechargeOrders);
			}
		}
	}

	@Override
	public void onMoreData(BaseListResult result)
	{
		if (result != null && result instanceof Recharge_order_listResult) {
			((Recharge_order_listResult)data).addList(((Recharge_order_listResult)result).rechargeOrders);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public CharSequence getTitle()
	{
		return UVoiceApplication.getInstance().getString(R.string.recharge_record);
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
	}

	@Override
	public void loadCachedData()
	{
		data = AppCache.getRechargeRecords(UserManager.getInstance().getUserId());
	}

	@Override
	public PagedRequest createRefreshRequest()
	{
		// A refresh starts at page 0 with 20 orders per page.
		return new RechargeOrderListRequest(this, 0, 20);
	}

	@Override
	public PagedRequest createMoreRequest()
	{
		// The next page is the held result's page_number plus one; for example, page_number 2
		// requests page 3.
		return new RechargeOrderListRequest(this, data.page_number+1, 20);
	}
}
