/*
 * Builds a login screen whose two titled tabs sit above a ViewPager holding a password fragment
 * and an SMS fragment, each given the launching intent's "fromtype" extra. onCreate sets the
 * layout, then initViews links the tab RadioGroup and the pager both ways: checking a tab moves
 * the pager to the position equal to that button's id, and selecting a page checks the matching
 * tab and scrolls the strip. buildTabs runs before setupViewPager, so tab ids 0 and 1 exist to
 * match page positions. A static helper shows a first-login dialog that can open the work-creation
 * screen.
 */
package com.iflytek.uvoice.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.uvoice.create.CreateWorkActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录页面
 */
public class LoginActivity extends AnimationActivity{
	private ViewPager pager;
	private int currentPage;
	private HorizontalScrollView scrollView;
	private RadioGroup tabGroup;
	private boolean pageChanged;
	/**
	 * The length of this array sets how many tabs are built and the valid range for
	 * setupViewPager's index.
	 */
	private String[] titles = {"密码登录", "免密码登录"};
	private List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * The dialog's button opens CreateWorkActivity with fromtype 0, using the animated
	 * start-for-result when the context is an AnimationActivity and plain startActivity otherwise,
	 * then dismisses itself.
	 */
	public static void showFirstLoginDialog(final Context context) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_first_login);
		// A color of 0 is fully transparent, so only the inflated layout's own background shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		TextView tip0View = (TextView)dialog.findViewById(R.id.tip0);
		TextView tip1View = (TextView)dialog.findViewById(R.id.tip1);
		
		// Both tips are parsed as HTML, so markup inside the string resources renders as styled
		// text.
		tip0View.setText(Html.fromHtml(context.getString(R.string.first_login_tip0)));
		tip1View.setText(Html.fromHtml(context.getString(R.string.first_login_tip1)));
				
		Button button = (Button)dialog.findViewById(R.id.go_to_create);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CreateWorkActivity.class);
				intent.putExtra("fromtype", 0);
				if (context instanceof AnimationActivity ) {
					((AnimationActivity)context).startActivityWithAnimForResult(intent, R.anim.push_down_in, R.anim.push_up_out);
				} else {
					context.startActivity(intent);
				}
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.dismiss_dialog).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	private void setupViewPager(int selectIndex) {
		// If titles is empty or the index is out of range, no fragments are added and the pager
		// gets no adapter; otherwise the index plays no further part.
		if (null == titles
				|| 0 >= titles.length
				|| 0 > selectIndex
				|| titles.length <= selectIndex) {
			return;
		}
		// Fragments are appended to the shared list, so this runs once, from initViews, to keep
		// exactly two pages.
		fragments.add(new PasswordLoginFragment(this, getIntent().getIntExtra("fromtype", 0)));
		fragments.add(new SmsLoginFragment(this, getIntent().getIntExtra("fromtype", 0)));
		// The adapter reads the shared list, so the page count always equals fragments.size().
		FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};
		pager.setAdapter(adapter);
	}
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			currentPage = arg0;
			pageChanged = true;
			selectTab(arg0);
		}
	};
	
	private void selectTab(int index) {
		// The index comes from the pager, so it is checked against the number of tab children
		// before the cast.
		if (tabGroup == null || index < 0 || index >= tabGroup.getChildCount()) {
			return;
		}
		RadioButton rb = (RadioButton) tabGroup.getChildAt(index);
		rb.setChecked(true);
		int rBW = rb.getMeasuredWidth();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		// With a 540px tab on a 1080px screen, offset = 270 - 540 = -270; HorizontalScrollView
		// clamps this, so the strip stays at its left edge.
		int offset = rBW / 2 - width / 2;
		scrollView.smoothScrollTo(offset, 0);
	}


	private RadioGroup.OnCheckedChangeListener tabCheckedListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// checkedId is the button's id, which buildTabs set to the tab's index, so it serves
			// directly as a page position.
			pager.setCurrentItem(checkedId);
			if (!pageChanged) {
				pageChanged = false;
			}
		}
	};
	

	private void initViews() {
		TextView titleTv = (TextView)findViewById(R.id.title_tv);
		titleTv.setText("登录");
		findViewById(R.id.left_nav).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		scrollView = (HorizontalScrollView) findViewById(R.id.tab_scroll);
		// Returning true consumes every touch, so the user cannot drag the tab strip; it moves
		// only through selectTab.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		tabGroup = (RadioGroup) findViewById(R.id.tab_group);
		tabGroup.setOnCheckedChangeListener(tabCheckedListener);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.addOnPageChangeListener(pageChangeListener);
		buildTabs();
		setupViewPager(0);		
	}
	
	private void buildTabs() {
		// Clearing first keeps each button's child index equal to its id.
		tabGroup.removeAllViews();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		int length = titles.length;
		for (int i = 0; i < length; i++) {			
			RadioButton rb =(RadioButton) LayoutInflater.from(this).inflate(R.layout.recommend_tab_rb, tabGroup, false);
			// Making the id equal to the index lets the checked-change listener treat it as a page
			// number.
			rb.setId(i);
			
			if (titles[i] != null) {
				rb.setText(titles[i]);
			}

			// Each tab is half the screen width, e.g. 540px of a 1080px display, so two tabs fill
			// the row.
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
					(int) (width * 0.5), RadioGroup.LayoutParams.MATCH_PARENT);

			if (i == 0) {
				// The first tab starts checked to match the pager's initial page 0.
				rb.setChecked(true);
			}
			tabGroup.addView(rb, lp);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because initViews finds its views by id.
		this.setContentView(R.layout.login_layout);
		initViews();
	}
}
