/*
 * Base screen with a title bar: onCreate finds the back, right image, right text and title views,
 * registers this activity as their click listener, and sets the title from getTitleText. onClick
 * routes each click by view identity to onGoBack, which finishes by default, or to the two
 * right-side hooks, which do nothing unless overridden.
 */
package com.iflytek.commonactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class BaseTitleFragmentActivity extends BaseFragmentActivity
		implements View.OnClickListener {

	protected View titleLayout;


	private View goBackView;
	protected View fragmentContainer;
	private TextView titleView;
	private ImageView rightButton;
	private TextView rightTextView;

	@Override
	protected int getLayoutId() {
		return R.layout.common_activity_fragment_title_activity;
	}

	public abstract String getTitleText();
	public void onGoBack() {
		finish();
	}

	public void onRightButtonClick() {
	}

	public void onRightTextClick() {
	}

	@Override
	public void onClick(View v) {
		if (v == goBackView) {
			onGoBack();
		} else if (v == rightButton) {
			onRightButtonClick();
		} else if (v == rightTextView) {
			onRightTextClick();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		titleLayout = findViewById(R.id.title_layout);
		goBackView = findViewById(R.id.go_back);
		goBackView.setOnClickListener(this);

		rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.title);
		rightTextView = (TextView) findViewById(R.id.right_tv);
		rightTextView.setOnClickListener(this);
		// This runs inside super.onCreate, so getTitleText must not rely on state a subclass sets
		// after calling super.
		titleView.setText(getTitleText());
		fragmentContainer = findViewById(R.id.fragment_container);

	}

}
