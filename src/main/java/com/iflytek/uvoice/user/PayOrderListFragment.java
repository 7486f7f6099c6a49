/*
 * Shows the user's payment orders as a refreshable list loaded 20 per page. The first page is
 * cached for each user, and loadCachedData restores it into data. The adapter is built once with
 * one holder factory. Later refreshes copy data's payOrders into the adapter, and onMoreData
 * appends further pages to data and hands the combined list to the adapter.
 */
package com.iflytek.uvoice.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseArray;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.result.BaseListResult;
import com.iflytek.domain.request.PagedRequest;
import com.iflytek.domain.b.UserManager;
import com.iflytek.uvoice.common.CommonRecyclerViewAdapter;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.request.pay.PayOrderListRequest;
import com.iflytek.uvoice.http.result.pay.Pay_order_listResult;
import com.iflytek.uvoice.res.BaseRefreshListPage;
import com.iflytek.uvoice.user.payorder.PayOrderHolderFactory;

public class PayOrderListFragment extends BaseRefreshListPage {

	/**
	 * Built on the first refreshListView that has data and reused afterwards.
	 */
	private CommonRecyclerViewAdapter<PayOrder> orderAdapter;

	public PayOrderListFragment(AnimationActivity activity) {
		super(activity);
	}

	@Override
	public PagedRequest createRefreshRequest() {
		return new PayOrderListRequest(this, 0, 20);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onTimedOut(LoadingDialog dialog, int tag) {

	}

	@Override
	public void onFirstPageData(BaseListResult result_) {
		if (result_ != null && result_ instanceof Pay_order_listResult) {
			AppCache.saveConsumptionOrders((Pay_order_listResult) result_,
					UserManager.getInstance().getUserId());
		}
	}

	@Override
	public void refreshListView(boolean refresh) {
		if (data != null) {
			if (orderAdapter == null) {
				SparseArray factories = new SparseArray<>();
				// PayOrderHolderFactory is registered under the key PayOrder.class.hashCode() so
				// the adapter can build rows for PayOrder items.
				factories.put(PayOrder.class.hashCode(), new PayOrderHolderFactory());
				orderAdapter = new CommonRecyclerViewAdapter<>(((Pay_order_listResult)data).payOrders,factories);
				recyclerView.setAdapter(orderAdapter);
			} else {
				// Clears and refills the adapter's own item list instead of building a new
				// adapter.
				orderAdapter.getItems().clear();
				orderAdapter.getItems().addAll(((Pay_order_listResult)data).payOrders);
				orderAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onMoreData(BaseListResult result_) {
		if (result_ != null && result_ instanceof Pay_order_listResult) {
			((Pay_order_listResult) data)
					.addList(((Pay_order_listResult) result_).payOrders);
			// The appended list in data is passed to the adapter, so the adapter shows every page
			// loaded so far.
			orderAdapter.setItems(((Pay_order_listResult) data).payOrders);
		}
	}

	@Override
	public CharSequence getTitle() {
		return activity.getString(R.string.minetab_comsumption);
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	public void loadCachedData() {
		data = AppCache.getConsumptionOrders(UserManager.getInstance()
				.getUserId());
	}

	@Override
	public PagedRequest createMoreRequest() {
		// Asks for the page after data.page_number; for example, 0 gives page 1.
		return new PayOrderListRequest(this, data.page_number + 1,
				20);
	}

}
