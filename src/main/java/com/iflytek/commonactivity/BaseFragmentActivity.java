/*
 * Hosts one BaseFragment from createFragment in fragment_container under the tag "fragment", and
 * finishes when the subclass supplies none.
 */
package com.iflytek.commonactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class BaseFragmentActivity extends AnimationActivity {

	protected FragmentManager fragmentManager;

	protected  BaseFragment fragment;

	protected BaseFragment createFragment(Intent v) {
		return null;
	}

	protected int getLayoutId() {
		return R.layout.common_activity_fragment_activity;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(getLayoutId());
		
		fragment = createFragment(getIntent());
		
		if (fragment == null) {
			finish();
			return;
		}
		
		fragmentManager = getSupportFragmentManager();

		// After recreation the manager already holds the earlier fragment under this tag; reusing
		// it avoids adding a second copy, and the newly created one is discarded.
		BaseFragment restored = (BaseFragment) fragmentManager.findFragmentByTag("fragment");
		if (restored != null) {
			fragment = restored;
			return;
		}

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.fragment_container, fragment, "fragment");
        // Allowing state loss lets the commit go ahead even after state has been saved.
        ft.commitAllowingStateLoss();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
