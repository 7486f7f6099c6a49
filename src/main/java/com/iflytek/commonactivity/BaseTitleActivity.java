/*
 * Base activity with a title bar whose page content comes from a subclass-supplied
 * AnimationPageBase: onCreate finds the title views, asks createTitleBar for the page and adds its
 * view to the content container, finishing if either is missing. Lifecycle events, activity
 * results and key presses are forwarded to that page. Back navigation lets the page consume it
 * first; otherwise the page's result intent is returned with RESULT_OK and the activity finishes.
 * The right navigation shows an icon, a label or nothing depending on navType.
 */
package com.iflytek.commonactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class BaseTitleActivity extends AnimationActivity {
	protected RelativeLayout rootLayout;
	protected View backButton;
	protected TextView backText;
	protected RelativeLayout contentContainer;
	protected View leftNav;
	protected ImageView leftNavIcon;		
    protected TextView leftNavLabel;
	protected TextView titleText;
	protected TextView subTitle;
	protected ImageView rightNavIcon;
	protected TextView rightNavLabel;
	protected AnimationPageBase titleBar;
	protected View divider;
	protected View contentView;
	// 右侧导航类型 0: 不显示, 1: 图片, 2: 文字
	protected int navType;
	protected View titleContent;
	
	/**
	 * With canSet false both right views are hidden whatever navType is; values other than 0, 1
	 * and 2 leave visibility unchanged.
	 */
	public void updateRightNav(boolean canSet) {
			if (canSet) {
				switch (navType) {
					case 0:
						rightNavLabel.setVisibility(View.GONE);
						rightNavIcon.setVisibility(View.GONE);
						break;
					case 1:
						rightNavLabel.setVisibility(View.GONE);
						rightNavIcon.setVisibility(View.VISIBLE);
						break;
					case 2:
						rightNavLabel.setVisibility(View.VISIBLE);
						rightNavIcon.setVisibility(View.GONE);
						break;
				}
		}
		else {
			rightNavLabel.setVisibility(View.GONE);
			rightNavIcon.setVisibility(View.GONE);
		}
	}


    protected void setNavType(int navType) {
        this.navType = navType;
        switch (navType) {
            case 0:
                this.rightNavLabel.setVisibility(View.GONE);
                this.rightNavIcon.setVisibility(View.GONE);
                break;
            case 1:
                this.rightNavLabel.setVisibility(View.GONE);
                this.rightNavIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                this.rightNavLabel.setVisibility(View.VISIBLE);
                this.rightNavIcon.setVisibility(View.GONE);
                break;
		}
    }

    public void setLeftNavIcon(int resId) {
		leftNavIcon.setImageResource(resId);
	}
	
	protected abstract int getLayoutId();
	
	protected abstract AnimationPageBase createTitleBar();

    protected abstract void onLeftNavClick();

	protected CharSequence getTitleText() {
		if (titleBar == null) {
			return null;
		}
		return titleBar.getTitle();
	}
	
	public void onBackClick() {
		// A true return from onBackKey means the page consumed the back press and the activity
		// stays open.
		boolean result = titleBar != null ? titleBar.onBackKey() : false;
		if (!result) {
			Intent resultData = getResultIntent();
			if (resultData != null) {
				// The result is set only when the page supplies an intent; otherwise it is left as
				// it was.
				setResult(RESULT_OK, resultData);
			}
			
			finish();
		}
	}
	
	protected Intent getResultIntent() {
		if (titleBar == null) {
			return null;
		}
		return titleBar.getResultIntent();
	}
	
	public void refreshTitle() {
		if (titleBar == null || titleText == null) {
			return;
		}
		CharSequence text = titleBar.getTitle();
		titleText.setText(text);
	}
	
	public RelativeLayout getContentContainer() {
		return contentContainer;
	}
	
	public RelativeLayout getTitleLayout() {
		return rootLayout;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (titleBar != null) {
			titleBar.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        setContentView(R.layout.title_layout);

		backButton = findViewById(R.id.back_to_app);
		backText = (TextView)findViewById(R.id.back_to_app_tv);
		// A listener that does nothing makes the back button take clicks without any action.
		backButton.setOnClickListener(emptyListener);

		contentContainer = (RelativeLayout)findViewById(R.id.root_layout);
		rootLayout = (RelativeLayout)findViewById(R.id.mp_title_layout);
		titleContent = findViewById(R.id.title_content);
		leftNav = findViewById(R.id.left_nav);
        leftNavLabel = (TextView) findViewById(R.id.left_nav_label);
		leftNavIcon = (ImageView) findViewById(R.id.left_nav_iv);

		titleText = (TextView) findViewById(R.id.title_tv);
		subTitle = (TextView)findViewById(R.id.sub_title);
		subTitle.setVisibility(View.GONE);
		rightNavIcon = (ImageView) findViewById(R.id.right_nav_icon);
		rightNavIcon.setVisibility(View.GONE);
		rightNavLabel = (TextView) findViewById(R.id.right_nav_label);
		divider = findViewById(R.id.line);

		titleBar = createTitleBar();

		// Without a page, or with a page that has no view, the activity finishes before listeners,
		// title text and nav type are set.
		if (titleBar == null) {
			finish();
			return;
		}

		contentView = titleBar.getView();

		if (contentView == null) {
			finish();
			return;
		}
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		params.addRule(RelativeLayout.BELOW, R.id.line);		
		contentContainer.addView(contentView, params);		

		leftNav.setOnClickListener(leftNavListener);
		rightNavIcon.setOnClickListener(rightNavListener);

		titleText.setText(getTitleText());
		rightNavLabel.setOnClickListener(rightNavListener);

        setNavType(getLayoutId());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (titleBar != null) {
			titleBar.onDestroy();
		}
		
		// Cleared after onDestroy so later getTitleText, getResultIntent and key handling see no
		// page.
		titleBar = null;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The result intent is set before the page sees the back key, so it is in place even when
		// the page consumes the key; an IllegalStateException while building it is printed and
		// ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				Intent data = getResultIntent();

				if (data != null) {
					setResult(RESULT_OK, data);
				}
			}
			catch (java.lang.IllegalStateException ex) {
				ex.printStackTrace();
			}
		}
		// Default key handling runs only when the page does not consume the key.
		boolean result = titleBar != null ? titleBar.onKeyDown(keyCode, event) : false;
		if (result) {
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		onPagePause();
		if (titleBar != null) {
			titleBar.onPause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		onPageResume();
		if (titleBar != null) {
			titleBar.onResume();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if (titleBar != null) {
			titleBar.onShow();
		}
	}
	
	public void replaceView(View v) {
		// The old content is detached first so the container holds only the new content view.
		if (contentView != null) {
			ViewParent p = contentView.getParent();
			if (p != null && p instanceof ViewGroup) {
				((ViewGroup)p).removeView(contentView);
			}
		}
		// A view can have only one parent, so the new view is removed from any current parent
		// before addView.
		ViewParent p = v.getParent();
		if (p != null && p instanceof ViewGroup) {
			((ViewGroup)p).removeView(v);
		}
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		params.addRule(RelativeLayout.BELOW, R.id.mp_title_layout);
		
		contentContainer.addView(v, params);	
		// Remembered so the next replaceView detaches this view.
		contentView = v;
	}
	
	private View.OnClickListener leftNavListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			onBackClick();
		}
	};

	private View.OnClickListener rightNavListener = new View.OnClickListener() {

		@Override
        public void onClick(View v) {
           onLeftNavClick();
		}
	};
	
	private View.OnClickListener emptyListener = new View.OnClickListener() {
		@Override
        public void onClick(View v) {
			
		}
	};
		
}
