/*
 * Shows a paged list of text templates and returns the tapped one to the caller as the
 * key_textsample_select extra. TextSamplePage first draws any cached first page, then asks the
 * server for page 0. Reaching the bottom of the list requests the next page, but only while no
 * request is pending and the result reports more. Each reply is matched against the single
 * outstanding request, so a reply to a cancelled request is ignored. Page 0 replaces the list and
 * refreshes the cache; later pages are appended to it.
 */
package com.iflytek.uvoice.create;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.TextTemplate;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.request.TextTemplateListRequest;
import com.iflytek.uvoice.http.result.TextTemplatesRequestResult;

import java.util.ArrayList;

/**
 * 选择文本样例<br>
 * <p/>
 * <b>返回</b> key_textsample_select: TextTemplate
 */
public class TextSampleSelectActivity extends BaseTitleActivity {

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected AnimationPageBase createTitleBar() {
		return new TextSamplePage(this);
	}

	@Override
	protected void onLeftNavClick() {
	}

	/**
	 * 文本样例列表页
	 */
	private static class TextSamplePage extends AnimationPageBase implements HttpCallback,
			AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

		/**
		 * Key under which the first page of templates is saved to the cache and read back.
		 */
		private static final String CACHE_KEY = "all";
		/**
		 * Number of templates asked for in each page request.
		 */
		private static final int PAGE_SIZE = 20;

		private ListView listView;
		private TemplateAdapter adapter;
		/**
		 * Templates from all pages loaded so far. The adapter reads this directly, so every
		 * replacement or append must be followed by notifyDataSetChanged.
		 */
		private TextTemplatesRequestResult result;
		private TextTemplateListRequest request;
		/**
		 * Index of the page last requested. It is stepped back on failure so that the next bottom
		 * scroll asks for the same page again.
		 */
		private int pageIndex;

		TextSamplePage(AnimationActivity activity) {
			super(activity);
		}

		@Override
		protected View createView() {
			listView = new ListView(activity);
			adapter = new TemplateAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			listView.setOnScrollListener(this);
			return listView;
		}

		@Override
		protected void onDelayedTask() {
			// Cached data is drawn first so the list isn't blank while page 0 loads; the fresh
			// page 0 then replaces it.
			result = CacheManager.getTextTemplates(CACHE_KEY);
			if (result != null) {
				adapter.notifyDataSetChanged();
			}
			requestPage(0);
		}

		private void requestPage(int index) {
			// Only one request is kept at a time. After a cancel, request points to the new
			// request, so a late reply to the old one fails the identity check in onResponse.
			cancelRequest();
			pageIndex = index;
			request = new TextTemplateListRequest(null, index, PAGE_SIZE, this);
			request.setNeedTotalCount(true);
			request.send(activity);
			// The blocking loading dialog appears only when nothing is on screen yet, for example
			// on a first launch with no cache. Appending later pages does not show it.
			if (result == null || result.isEmpty()) {
				showLoadingDialog(-1, true, 0);
			}
		}

		private void cancelRequest() {
			if (request != null) {
				request.cancel();
				request = null;
			}
		}

		@Override
		public void onResponse(HttpResponse2 response, int errorType) {
			// Drops any reply whose request is not the current one, including every reply that
			// arrives after cancelRequest has set request to null.
			if (response == null || response.getHttpRequest() != request) {
				return;
			}
			// Clearing request reopens the scroll trigger in onScroll for the next page.
			request = null;
			dismissLoadingDialog();
			if (errorType == 1) {
				// Undoes the page advance on failure. For example, if page 2 fails, pageIndex
				// returns to 1 and the next bottom scroll asks for page 2 again; if page 0 fails,
				// pageIndex drops to -1 and the next scroll asks for page 0.
				pageIndex--;
				showToastId(R.string.network_exception_retry_later);
			} else if (errorType == 2) {
				pageIndex--;
				showToastId(R.string.network_timeout);
			} else {
				TextTemplatesRequestResult pageResult = (TextTemplatesRequestResult) response;
				if (!pageResult.requestSuccess()) {
					pageIndex--;
					showToast(pageResult.getMessage());
				} else if (pageIndex == 0 || result == null) {
					result = pageResult;
					CacheManager.saveTextTemplates(result, CACHE_KEY);
				} else if (pageResult.textTemplates != null) {
					// A later page is appended, and total_count is taken from the newest reply.
					result.addTextSampleList(pageResult.textTemplates);
					result.total_count = pageResult.total_count;
				}
				// The list is refreshed on every completed reply, including one the server marked
				// as failed.
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getItem gives null for a position outside the loaded range, in which case the tap is
			// ignored.
			TextTemplate template = (TextTemplate) adapter.getItem(position);
			if (template != null) {
				Intent data = new Intent();
				data.putExtra("key_textsample_select", template);
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		/**
		 * Runs on every scroll callback. It requests the next page only when rows exist, the last
		 * row is visible, no request is pending and the result reports more. For example, with 20
		 * rows and rows 12 to 19 visible, 12 + 8 >= 20 triggers the request.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// 滑到底部时加载下一页
			if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
					&& request == null && result != null && result.hasMore()) {
				requestPage(pageIndex + 1);
			}
		}

		@Override
		public CharSequence getTitle() {
			return "文本样例";
		}

		@Override
		public void onDestroy() {
			// Cancelling sets request to null, so a reply that arrives after destroy fails the
			// identity check in onResponse.
			cancelRequest();
			super.onDestroy();
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Dismissing the loading dialog abandons the page that is loading.
			cancelRequest();
		}

		@Override
		public void onTimedOut(LoadingDialog loadingDialog, int tag) {
		}

		private class TemplateAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				return result != null ? result.size() : 0;
			}

			@Override
			public Object getItem(int position) {
				// Bounds are checked so that a stale position yields null instead of throwing.
				return result != null && position >= 0 && position < result.size()
						? result.textTemplates.get(position) : null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are plain TextViews built in code. A recycled row is reused as is, and only
				// its text is replaced.
				TextView textView = (TextView) convertView;
				if (textView == null) {
					textView = new TextView(activity);
					// Converts 15dp to pixels for the current screen density; for example, at
					// density 3 this gives 45 pixels.
					int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
							activity.getResources().getDisplayMetrics());
					textView.setPadding(padding, padding, padding, padding);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					textView.setMaxLines(3);
					textView.setEllipsize(TextUtils.TruncateAt.END);
				}
				TextTemplate template = (TextTemplate) getItem(position);
				textView.setText(template != null ? template.text : "");
				return textView;
			}
		}
	}
}
