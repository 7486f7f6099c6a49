package com.iflytek.uvoice.res;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.b.UserManager;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.Works;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.create.video.VideoDetailLoadActivity;
import com.iflytek.uvoice.user.VipCenterActivity;

import java.util.HashMap;
import java.util.Map;

public class StartUpClientTransitActivity extends AnimationActivity {
	/**
	 * 此处存储app中所支持的所有页面名称，后面显示的key对应 intentFactories 中的key
	 */
	public static final String[] PAGE_NAMES = {
		"workdetail", 
		"speakerdetail",
		"videodetail",
		"create",
		"vipmembercenter",
		"speakerlist",
		"worklist"
	};

	interface IntentFactory {
		Intent createIntent(Context context, String uri);
	}

	private static class WorksPlayLauncher implements IntentFactory {

		/**
		 * 从 URI 的 id 参数读取作品 id
		 */
		@Override
		public Intent createIntent(Context context, String uri) {
			Intent intent = new Intent(context, WorksPlayActivity.class);
			Works works = new Works();
			Uri actionUri = Uri.parse(uri);
			// A URI without an id parameter leaves works_id null.
			works.works_id = actionUri.getQueryParameter("id");
			works.mHasInfo = false;
			intent.putExtra("works", works);
			return intent;
		}

	}

	private static class VirtualAnchorDetailLauncher extends
			DefaultUriLauncher {
		@Override
		public Intent createIntent(Context context, String uri) {
			// The rewritten data from DefaultUriLauncher is kept and only the target class is set,
			// making the intent explicit.
			Intent intent = super.createIntent(context, uri);
			intent.setClass(context, VirtualAnchorDetailActivity.class);
			return intent;
		}

	}

	private static class VideoDetailLauncher extends DefaultUriLauncher {
		@Override
		public Intent createIntent(Context context, String uri) {
			Intent intent = super.createIntent(context, uri);
			intent.setClass(context, VideoDetailLoadActivity.class);
			return intent;
		}

	}

	private static class CreateWorkLauncher extends DefaultUriLauncher {
		@Override
		public Intent createIntent(Context context, String uri) {
			Intent intent = super.createIntent(context, uri);
			intent.setClass(context, CreateWorkActivity.class);
			return intent;
		}

	}

	private static class VipCenterLauncher extends DefaultUriLauncher {

		@Override
		public Intent createIntent(Context context, String uri) {
			Intent intent = null;
			// Logged-out users get HometabActivity instead. FLAG_ACTIVITY_CLEAR_TOP removes
			// activities above an existing instance, and key_switch_tab_mine is set to true.
			if (UserManager.getInstance().isLoggedIn()) {
				intent = super.createIntent(context, uri);
				intent.setClass(context, VipCenterActivity.class);
			} else {
				intent = new Intent(context, HometabActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("key_switch_tab_mine", true);
			}

			return intent;
		}

	}

	private static class SpeakerListLauncher implements IntentFactory {

		@Override
		public Intent createIntent(Context context, String uri) {
			Uri actionUri = Uri.parse(uri);
			String type = actionUri.getQueryParameter("t");
			Intent intent = null;
			// "1" passes the whole URI as data to the virtual list, and "2" wraps the "tag"
			// parameter in a Tag extra; any other or missing value returns null.
			if ("1".equals(type)) {
				intent = new Intent(context, VirtualSpeakerListActivity.class);
				intent.setData(actionUri);
			} else if ("2".equals(type)) {
				intent = new Intent(context, SpeakerListActivity.class);
				Tag tag = new Tag();
				tag.setTagName(actionUri.getQueryParameter("tag"));
				intent.putExtra("speaker_tag", tag);
			}
			return intent;
		}

	}

	private static class CategoryDetailLauncher implements IntentFactory {

		/**
		 * 作品分类
		 */
		@Override
		public Intent createIntent(Context context, String uri) {
			Intent intent = new Intent(context, CategoryDetailActivity.class);
			Tag tag = new Tag();
			Uri actionUri = Uri.parse(uri);
			tag.setTagName(actionUri.getQueryParameter("tag"));
			intent.putExtra("extra_tag", tag);
			// The raw "t" string is forwarded unchanged and is null when absent.
			intent.putExtra("t", actionUri.getQueryParameter("t"));
			return intent;
		}

	}

	private static class DefaultUriLauncher implements IntentFactory {

		@Override
		public Intent createIntent(Context context, String uri) {
			String scheme = ":/";
			int index = uri.indexOf(scheme);
			String u = uri.substring(index);
			String host = Uri.parse(u).getPathSegments().get(0);
			Intent intent = new Intent();
			intent.setData(Uri.parse(host + u));
			return intent;
		}

	}

	private Map<String, IntentFactory> intentFactories;

	/**
	 * Keys repeat PAGE_NAMES exactly, so each page name in its listed spelling has its own
	 * factory.
	 */
	public StartUpClientTransitActivity() {
		intentFactories = new HashMap<String, IntentFactory>();
		intentFactories.put("workdetail", new WorksPlayLauncher());
		intentFactories.put(
				"speakerdetail",
				new VirtualAnchorDetailLauncher());
		intentFactories.put("videodetail", new VideoDetailLauncher());
		intentFactories.put("create", new CreateWorkLauncher());
		intentFactories.put("vipmembercenter", new VipCenterLauncher());
		intentFactories.put("speakerlist", new SpeakerListLauncher());
		intentFactories.put("worklist", new CategoryDetailLauncher());

	}

	private boolean isSupportedPage(String page) {
		Log.e("dev_alpha", "action:" + page);
		if (StringUtils.isBlank(page)) {
			return false;
		}
		
		int size = PAGE_NAMES.length;
		for (int i = 0; i < size; i++) {
			if (PAGE_NAMES[i].equalsIgnoreCase(page)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Uri uri = getIntent().getData();
		if (uri == null) {
			finish();
			Log.e("dev_beta", "没有传递URI");
			return;
		}
		Intent intent = null;
		IntentFactory launcher = null;
		String uriStr = uri.toString();
		String scheme = "uvoice" + "://";
		// The prefix test is case-insensitive, and URIs with any other scheme start nothing.
		if (uriStr.toLowerCase().startsWith(scheme)) {
			int indexA = uriStr.indexOf("/", scheme.length()) + 1;
			int indexB = uriStr.indexOf("?", scheme.length());
			if (indexA <= scheme.length()) {
				finish();
				return;
			}

			if (indexB != -1 && indexB <= indexA) {
				finish();
				return;
			}
			String page;
			if (indexB == -1) {
				page = uriStr.substring(indexA);
			} else {
				page = uriStr.substring(indexA, indexB);
			}
			if (!isSupportedPage(page)) {
				Log.e("dev_beta", "没有传递page，或者page不合法");
				finish();
				return;
			}
			// A null result here happens only for a page that passed the check but differs in case
			// from every key.
			launcher = intentFactories.get(page);
			if (launcher == null) {
				launcher = new DefaultUriLauncher();
			}
			intent = launcher.createIntent(this, uriStr);
			// 未识别的 speakerlist 类型不会生成 Intent
			if (intent != null) {
				startActivity(intent);
			}
		}
		// Every path reaches finish, including after startActivity.
		finish();

	}

	
}
