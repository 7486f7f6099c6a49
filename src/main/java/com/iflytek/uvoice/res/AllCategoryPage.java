/*
 * Shows the full category list in a pull-to-refresh recycler view, first from a cached result and
 * then from the network. After the page's delayed task runs, a cached CategoryQryByProgResult is
 * read through AppCache and sent back as a HAS_LOADED_CATEGORY message. onMessage then displays
 * it, and refreshDelayed schedules a call on the refresh layout. A pull-down leads to
 * onRefreshBegin, which sends a fresh request whose answer arrives in onResponse. A non-empty
 * answer replaces categoryResult, updates the adapter and is written back to the cache under the
 * key that onDelayedTask reads.
 */
package com.iflytek.uvoice.res;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.bean.Category;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.CategoryQryByProgRequest;
import com.iflytek.uvoice.http.result.CategoryQryByProgResult;
import com.iflytek.uvoice.res.adapter.AllCategoryAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllCategoryPage extends AnimationPageBase implements View.OnClickListener, HttpCallback,
		AllCategoryAdapter.OnCategoryClickListener, PtrHandler{

	/**
	 * Message code that carries the end of the cache lookup from the AppCache runnable to
	 * onMessage through messageHandler.
	 */
	private static final int HAS_LOADED_CATEGORY = 1510;
	private XRecyclerView recyclerView;
    private PtrClassicFrameLayout refreshLayout;

	private ViewStub emptyViewStub;
	private View emptyView;
	private TextView emptyText;

	/**
	 * Only the latest request is kept, so onResponse can compare against it to drop stale answers;
	 * cancelRequest nulls it.
	 */
	private CategoryQryByProgRequest request;

	/**
	 * Last non-empty result, from cache or network; empty or failed responses never overwrite it,
	 * which lets the error paths tell whether a list is already on screen.
	 */
	private CategoryQryByProgResult categoryResult;
	private AllCategoryAdapter adapter;

	public AllCategoryPage(AnimationActivity activity){
		super(activity);
	}

	/**
	 * Creates the adapter for the first non-empty map and afterwards only swaps its data; a null
	 * or empty map leaves the current list untouched.
	 */
	private void showCategories(Map<String, List<Category>> map){
		if(map != null && !map.isEmpty()){
			if(adapter == null){
				adapter = new AllCategoryAdapter(activity, map, this);
				recyclerView.setAdapter(adapter);
			}
			else if(map != null && !map.isEmpty()){
				adapter.setCategories(map);
			}
		}
	}

	/**
	 * flag true hides the list and shows the empty view, with net_fail_tip when isNetError and the
	 * retry hint otherwise; flag false does the reverse. If the stub could not be inflated, the
	 * list stays visible.
	 */
	private void showEmptyState(boolean flag, boolean isNetError){
		if(flag){
			inflateEmptyView();
			if(emptyText != null && emptyView != null){
				if(isNetError){
					emptyText.setText(R.string.net_fail_tip);
				}
				else{
					emptyText.setText(R.string.no_resource_try_click_again);
				}
				recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
			}
		}
		else{
            recyclerView.setVisibility(View.VISIBLE);
			if(emptyView != null){
                emptyView.setVisibility(View.GONE);
			}
		}
	}

	private void requestCategories(){
		// Cancelling first means that, after a second pull while a request is in flight, only the
		// new request can update the page.
		cancelRequest();
		request = new CategoryQryByProgRequest(this);
		request.send(activity);
	}

	private void inflateEmptyView(){
		// A ViewStub can be inflated only once, so the stub is nulled after use and emptyView
		// guards later calls.
		if(emptyView == null && emptyViewStub != null){
			emptyView = emptyViewStub.inflate();
			emptyText = (TextView)emptyView.findViewById(R.id.empty_image);
			emptyView.setOnClickListener(this);
			emptyViewStub = null;
		}
	}

	private void cancelRequest(){
		if(request != null){
			request.cancel();
			request = null;
		}
	}

    private void refreshDelayed(){
        if(refreshLayout != null){
            showEmptyState(false, false);
            // The empty view is hidden at once, and the layout call is deferred by 600 ms.
            refreshLayout.postDelayed(new Runnable()
            {

				@Override
				public void run()
				{
					refreshLayout.e();
				}
            }, 600);
        }
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch(msg.what){
		case HAS_LOADED_CATEGORY:
			// A missing or empty cache still falls through to refreshDelayed, so the first load
			// always schedules the layout call.
			if(categoryResult != null && categoryResult.categorySize() > 0){
				showCategories(categoryResult.getCategoryMap());
			}
			refreshDelayed();
			break;
		}
	}

	@Override
	public void onTimedOut(LoadingDialog loadingDialog, int state) {
	}

	@Override
	public void onResponse(HttpResponse2 result, int errorCode){
		refreshLayout.d();
		// Responses from a cancelled or replaced request are ignored because they no longer match
		// the request field.
		if(result != null && result.getHttpRequest() == request){
			// Codes 1 and 2 are handled alike: the network-error view appears only when no
			// categories are shown, so a failed refresh keeps the old list.
			if(errorCode == 1){
				if(categoryResult == null
						|| categoryResult.categorySize() <= 0){
					showEmptyState(true, true);
				}
			}
			else if(errorCode == 2){
				if(categoryResult == null || categoryResult.categorySize() <= 0){
					showEmptyState(true, true);
				}
			}
			else{
				// Any other code is treated as a parsed CategoryQryByProgResult; an unsuccessful
				// or empty answer shows the retry hint and leaves categoryResult unchanged.
				CategoryQryByProgResult newResult = (CategoryQryByProgResult)result;
				if(newResult.requestSuccess()){
					if(newResult.categorySize() > 0){
						showEmptyState(false, false);
						categoryResult = newResult;
						showCategories(categoryResult.getCategoryMap());
                        // Saved under the same key that onDelayedTask reads, so the next visit
                        // starts from this list.
                        AppCache.saveCategoryByProgram(newResult, "1");
					}
					else{
						showEmptyState(true, false);
					}
				}
				else{
					showEmptyState(true, false);
				}
			}
		}
	}

	@Override
	public void onCategoryClick(Category category, int index){
		if(category != null){
            // Category id "1" opens AllCategoryActivity without extras; every other category is
            // passed whole to CategoryDetailActivity as "extra_category".
            if("1".equals(category.category_id)){
                Intent intent = new Intent(activity, AllCategoryActivity.class);
                activity.startActivityWithAnim(intent);
            }
            else{
                Intent intent = new Intent(activity, CategoryDetailActivity.class);
                intent.putExtra("extra_category", category);
                activity.startActivityWithAnim(intent);
            }
            // The analytics event is sent for both branches, with the category id, the name and
            // the clicked index.
            Map<String, String> params = new HashMap<String, String>();
            params.put("c_id", category.category_id);
            params.put("c_n", category.category_name);
            params.put("i", String.valueOf(index));
            SunflowerHelper.onEvent(activity, "0301001_01", params);
		}
	}

    @Override
    public void onRefreshBegin(PtrFrameLayout frame)
    {
        requestCategories();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
    {
        // Checks the recycler view instead of the passed content view, so a pull starts a refresh
        // only when the list cannot scroll further up.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
    }

    @Override
    protected void onDelayedTask(){
    	super.onDelayedTask();
        // The runnable only reads the cache and sets categoryResult; the views are updated later
        // in onMessage, after messageHandler delivers the message.
        AppCache.post(new Runnable()
        {

            @Override
            public void run(){
                CategoryQryByProgResult newUserwish = AppCache.getCategoryByProgram("1");
                if(newUserwish != null){
                    // An empty cached result is discarded so that categoryResult stays null and
                    // later error handling shows the empty view.
                    if(newUserwish.categorySize() > 0){
                        categoryResult = newUserwish;
                    }
                }
                messageHandler.sendEmptyMessage(HAS_LOADED_CATEGORY);
            }
        });
    }

    @Override
    protected View createView() {
    	View rootView =  View.inflate(activity, R.layout.activity_firstlevel_layout, null);
        recyclerView = (XRecyclerView)rootView.findViewById(R.id.xrecyclerview);
    	LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
    	recyclerView.setHasFixedSize(false);
    	recyclerView.setLayoutManager(layoutManager);
        // Loading more is switched off, so the list is reloaded only as a whole through the
        // pull-to-refresh layout.
        recyclerView.setLoadingMoreEnabled(false);

        refreshLayout = (PtrClassicFrameLayout)rootView.findViewById(R.id.rotate_header_web_view_frame);
        refreshLayout.a(true);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        // The page itself is the PtrHandler, so pulls reach onRefreshBegin and checkCanDoRefresh.
        refreshLayout.setPtrHandler(this);

        // The stub is inflated lazily by inflateEmptyView, and only when an empty state is first
        // needed.
        emptyViewStub = (ViewStub)rootView.findViewById(R.id.query_failed_view_stub);
        return rootView;
    }

	@Override
	public CharSequence getTitle() {
		return "全部分类";
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onClick(View v) {
		// Tapping the inflated empty view hides it and schedules the same delayed layout call as
		// the first load.
		if(v == emptyView){
            refreshDelayed();
		}
	}
}
