/*
 * Shows the signed-in user's display name, with a password-change row and a logout row that both
 * go through onClick. The password row is shown only when UserManager reports the special user
 * type. It opens ModifyPasswordActivity with request code 1; a RESULT_OK return for that code
 * posts message 1510 after 200 ms, and onMessage turns that message into a success toast. Logout
 * asks for confirmation first, then reports the logout to the analytics collector, saves an empty
 * UserInfo, resets AppState, starts two service tasks, clears the draft cache and finishes the
 * activity.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.controlview.dialog.MessageDialog;
import com.iflytek.domain.b.UserManager;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.sunflower.entity.UserEntity;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.AppState;
import com.iflytek.uvoice.service.UVoiceService;

/**
 * 帐号设置页面
 *
 */
public class AccountEditPage extends AnimationPageBase implements View.OnClickListener{
	
	public AccountEditPage(AnimationActivity activity) {
		super(activity);
	}

	private TextView callerText;
	private View modifyPasswordView;
	private View logoutView;

	@Override
	protected View createView() {
		LayoutInflater inflater=LayoutInflater.from(activity);
		View view=inflater.inflate(R.layout.useraccount_edit_layout, null);
		callerText=(TextView)view.findViewById(R.id.caller);
		modifyPasswordView=view.findViewById(R.id.modify_password);
		logoutView=view.findViewById(R.id.logout);
		
		UserManager manager=UserManager.getInstance();
		// GONE rather than INVISIBLE, so for other account types the row takes no layout space.
		if(manager.isSpecialUserType()){
			modifyPasswordView.setVisibility(View.VISIBLE);
		}else{
			modifyPasswordView.setVisibility(View.GONE);
		}
		callerText.setText(manager.getDisplayName());
		
		modifyPasswordView.setOnClickListener(this);
		logoutView.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one used when ModifyPasswordActivity is launched in onClick; any
		// other code or a cancelled result is ignored.
		if (requestCode==1&&resultCode==Activity.RESULT_OK) {
			// 延迟提示修改密码成功
			messageHandler.sendEmptyMessageDelayed(1510, 200L);
		}
	}
	
	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
		case 1510:
			showToastId(R.string.modifypassword_success);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTimedOut(LoadingDialog dialog, int timedOutTag) {
	}
	
	@Override
	public CharSequence getTitle() {
		return "编辑资料";
	}
	
	@Override
	public void onClick(View v) {
		// Views are compared by identity, so a click from any view other than the two registered
		// rows does nothing.
		if (v==modifyPasswordView) {
			Intent intent=new Intent(activity,ModifyPasswordActivity.class);
			activity.launchForResult(intent,1,R.anim.push_left_in,R.anim.push_right_out);
		}else{
			if (v==logoutView) {
				confirmLogout();
			}
		}
	}
	
	/**
	 * Builds the logout event from the manager's current user id, phone and display name, then
	 * flushes the collector straight after binding.
	 */
	private void reportLogout(UserManager manager) {
		UserEntity userEntity=new UserEntity();
		userEntity.setuId(manager.getUserId());
		userEntity.setUNumber(manager.getPhone());
		userEntity.setuName(manager.getDisplayName());
		FlowerCollector.bindUser(activity.getApplicationContext(), FlowerCollector.UserState.Logout, userEntity);
		FlowerCollector.flush(activity.getApplicationContext());
	}
	
	private void confirmLogout() {
		MessageDialog dialog=new MessageDialog(activity, "确认退出登录？", "", false);
		dialog.setListener(new MessageDialog.ButtonListener() {
			@Override
			public void onConfirm() {
				UserManager userManager=UserManager.getInstance();
				// Reported first, while the manager still holds the outgoing user's details, and
				// before saveUserInfo stores an empty UserInfo.
				reportLogout(userManager);
				userManager.userInfo.coins=-1;
				userManager.saveUserInfo(activity, new UserInfo());
				AppState.getInstance().active=false;
				AppState.getInstance().locked=false;
				AppState.getInstance().pendingCount=0;
				UVoiceService.startCancelQueryAllWorkSynth(activity);
				UVoiceService.startUpdateVirtualSpeakers(activity);
				AppCache.clearCreateDraft();
				activity.finish();
			}
			
			@Override
			public void onCancel() {
			}
		});
		dialog.show();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
