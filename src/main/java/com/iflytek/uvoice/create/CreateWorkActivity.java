/*
 * Serves as the screen of a text-to-speech editor. It finds the widgets of the create layout and
 * forwards clicks, seek-bar changes, key presses, lifecycle events, dialog cancels, activity
 * results and handler messages to an EditorListener presenter. The presenter drives the screen
 * back through the EditorView methods below, which set the text, cursor, menus, play-button state,
 * labels and anchor info. Timed work takes a round trip through the inherited handler: the
 * presenter queues messages with sendEmptyMessage, sendMessage or scheduleMessage, and
 * onHandlerMessage hands each one back to it. Size changes of the root layout flip the screen
 * between the TTS menu and the edit menu.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.KeyboardUtils;
import com.iflytek.common.util.LengthInputFilter;
import com.iflytek.common.util.ToastUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.cropimage.BitmapUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.ResizeLayout;
import com.iflytek.controlview.ResizeLayout.OnSizeChangedListener;
import com.iflytek.domain.bean.Label;
import com.iflytek.uvoice.helper.RoundBackgroundHelper;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;
import com.iflytek.uvoice.res.create.CreateWorkPresenter;
import com.iflytek.uvoice.res.create.EditorContract.EditorListener;
import com.iflytek.uvoice.res.create.EditorContract.EditorView;

/**
 * 创作页面
 */
public class CreateWorkActivity extends AnimationActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, OnSizeChangedListener, EditorView {

	/**
	 * Set in onCreate and replaceable through attach; every callback below dereferences it without
	 * a null check, so it must be set before any of them can run.
	 */
	private EditorListener presenter;

	private TextView titleText;// 修改title
	private EditText editText;
	private TextView counterText;
	/**
	 * Its height is set from outside through setOperateLayoutHeight.
	 */
	private View operateLayout;// TTS和编辑的操作菜单
	private View ttsMenu;// TTS的菜单
	private View editMenu;// 编辑的菜单
	private SeekBar seekBar;
	private TextView labelText;// 标签
	private ImageView playButton;// 播放和暂停图标
	private TextView pauseSecdText;// 插入空格停顿
	private TextView halfSecdText;// 停顿0.5秒
	private TextView secdText;// 停顿1秒
	private TextView twoSecdText;// 停顿2秒
	private View cutMenu;// cut菜单

	private View backView;// 返回按钮
	private View helpView;// 帮助按钮
	private View rightTextLayout;// 右图标对应的文字
	private View createTipView;// new 的入口按钮
	private View speedView;//发音人播放速度
	private View bgMusicLayout;//音效
	private View anchorView;//说话人View
	private View loadingView;// 播放等待的loading
	private ImageView rightNavIcon;// 右图标,确认按钮
	private SimpleDraweeView anchorHeader;//说话人头像
	private TextView anchorName;//说话人名字
	private TextView bgMusicName;//背景音乐
	private SimpleDraweeView guideImage;// 引导页图
	private View noteLayout;// 注释页面
	private TextView limitHintText;//限制的提示字
	private RoundBackgroundHelper helper;	

	private View playView;// 播放按钮
	private View cutView; //删除按钮
	private View sampleView;// 示例按钮
	private TextView cutText;// 删除文字
	private View playText;// 播放文字
	private View sampleText;// 示例文字

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_layout);
		initViews();
		// The helper is created only here, after initViews, and is used by showLabel and
		// setLabelText.
		if (helper == null) {
			helper = new RoundBackgroundHelper(this);
		}
		// Built after initViews and the helper, so any view call the presenter makes while it is
		// created or restored finds the widget fields already set.
		presenter = new CreateWorkPresenter(this);
		// savedInstanceState is null on a first launch and is passed on unchanged either way.
		presenter.onRestoreState(savedInstanceState);
	}

	private void initViews( ) {
		// Its size-change callback is what drives the switch between the TTS and edit menus in
		// onSizeChanged.
		final ResizeLayout rootLayout = (ResizeLayout) findViewById(R.id.rootview);
		rootLayout.setOnSizeChangedListener(this);

		guideImage = (SimpleDraweeView) findViewById(R.id.iv_guide);

		backView = findViewById(R.id.go_back);
		backView.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.title);
		
		rightTextLayout = findViewById(R.id.rl_right_tv);
		rightTextLayout.setOnClickListener(this);

		rightNavIcon = (ImageView) findViewById(R.id.right_nav_icon);
		// Hidden at start; onSizeChanged shows it only while the edit menu is visible.
		rightNavIcon.setVisibility(View.GONE);
		rightNavIcon.setOnClickListener(this);

		helpView = findViewById(R.id.iv_help);
		helpView.setOnClickListener(this);

		editText = (EditText) findViewById(R.id.edittext);
		counterText = (TextView) findViewById(R.id.text_counter);

		operateLayout = findViewById(R.id.operate_layout);
		ttsMenu = findViewById(R.id.tts_menu);
		editMenu = findViewById(R.id.edit_menu);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(this);

		speedView = findViewById(R.id.speed);
		speedView.setOnClickListener(this);
		
		playButton = (ImageView) findViewById(R.id.play_btn);
		
		anchorView = findViewById(R.id.anchor);
		anchorHeader = (SimpleDraweeView) findViewById(R.id.anchor_header);
		anchorName = (TextView) findViewById(R.id.anchor_name);
		bgMusicLayout = findViewById(R.id.bgmusic);
		bgMusicName = (TextView) findViewById(R.id.bgmusic_name);

		anchorView.setOnClickListener(this);
		bgMusicLayout.setOnClickListener(this);

		labelText = (TextView) findViewById(R.id.label);
		pauseSecdText = (TextView) findViewById(R.id.pause_secd);
		halfSecdText = (TextView) findViewById(R.id.half_secd);
		secdText = (TextView) findViewById(R.id.secd);
		twoSecdText = (TextView) findViewById(R.id.two_secd);
		// Hidden at start, but it keeps its click listener, so the 2-second pause branch in
		// onClick works whenever it is made visible.
		twoSecdText.setVisibility(View.GONE);
		pauseSecdText.setOnClickListener(this);
		halfSecdText.setOnClickListener(this);
		secdText.setOnClickListener(this);
		twoSecdText.setOnClickListener(this);

		playView = findViewById(R.id.playview);
		playView.setOnClickListener(this);

		loadingView = findViewById(R.id.loadingview_playwait);

		cutView = findViewById(R.id.cut);
		cutView .setOnClickListener(this);

		sampleView = findViewById(R.id.sample);
		sampleView.setOnClickListener(this);

		playText = findViewById(R.id.tv_play);
		playText.setOnClickListener(this);

		sampleText = findViewById(R.id.tv_sample);
		sampleText.setOnClickListener(this);
		sampleText.setVisibility(View.GONE);

		createTipView = findViewById(R.id.iv_create_tip);

		cutText = (TextView) findViewById(R.id.tv_cut);
		cutText .setOnClickListener(this);
		cutMenu = findViewById(R.id.ll_cut_menu);

		noteLayout = findViewById(R.id.create_work_note_layout);
		// The close button is not kept in a field; onClick matches it by its id instead.
		noteLayout.findViewById(R.id.btn_close).setOnClickListener(this);
		((TextView) noteLayout.findViewById(R.id.note_tips)).setText(getString(R.string.create_work_note));
		
		limitHintText = (TextView) findViewById(R.id.ring_text_limit_hint);
	}

	/**
	 * 跳出一个loading框
	 */
	@Override
	public void showLoading(int tag, boolean cancelable, int cancelTag) {
		// Exposes the inherited loading dialog to the presenter and passes the tag values through
		// unchanged.
		super.showLoading(tag, cancelable, cancelTag);
	}

	/**
	 * 输入中动态调整,按编辑菜单是否显示切换菜单
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh, int ss, boolean control) {

		// The mode comes from the current visibility of the edit menu, not from the sizes, so each
		// size change toggles the mode. For example, with the edit menu GONE, isHide is true and
		// the edit menu is shown; the next change takes the else branch and brings back the TTS
		// menu. The presenter is told before the views switch.
		boolean isHide = editMenu.getVisibility() != View.VISIBLE;
		presenter.onEditModeChanged(isHide);
	    if (isHide) {
	    	ttsMenu.setVisibility(View.GONE);
	    	editMenu.setVisibility(View.VISIBLE);

			rightTextLayout.setVisibility(View.GONE);// 编辑状态下隐藏右上角文字
			rightNavIcon.setVisibility(View.VISIBLE);// 右上角的确定按钮显现

			titleText.setText(R.string.input_word);// title切换为"输入文字"
			limitHintText.setVisibility(View.GONE);//写字时隐藏
		} else {
			ttsMenu.setVisibility(View.VISIBLE);
			editMenu.setVisibility(View.GONE);
			rightTextLayout.setVisibility(View.VISIBLE);// 显示右上角文字
			rightNavIcon.setVisibility(View.GONE);// 右上角的确定按钮隐藏
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The inherited page hook runs before the presenter pauses; onResume keeps the same order.
		onPagePause();
		presenter.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		onPageResume();
		presenter.onResume();
	}

	@Override
	public void onClick(View v) {

		// Views are matched by identity. Two pairs share an action: rightNavIcon and playText both
		// confirm the text, and anchorView and createTipView both open anchor selection.
		if (v == backView) {
			presenter.onBackClick();
		} else if (v == helpView) {
			presenter.onHelp();
		} else if (v == rightTextLayout) {
			presenter.onConfirm();
		} else if (v == rightNavIcon || v == playText) {
			// The keyboard is hidden before the text is handed over. toString passes only the
			// plain characters, so any spans in the field are dropped.
			KeyboardUtils.hideSoftInput(editText);
			presenter.onTextConfirmed(editText.getText().toString());
		} else if (v == playView) {
			presenter.onPlay();
		} else if (v == anchorView || v == createTipView) {
			presenter.onAnchorSelect();
		} else if (v == bgMusicLayout) {
			presenter.onSelectBgMusic();
		} else if (v == speedView) {
			presenter.onSpeedClick();
		} else if (v == pauseSecdText) {
			// The first argument is the mark to insert and the second is its pause length in
			// milliseconds, which matches each label: "[0.5秒]" gives "500", "[1秒]" gives "1000"
			// and "[2秒]" gives "2000". The plain space carries null instead.
			presenter.onPauseMarkClick(" ", null);
		} else if (v == halfSecdText) {
			presenter.onPauseMarkClick("[0.5秒]", "500");
		} else if (v == secdText) {
			presenter.onPauseMarkClick("[1秒]", "1000");
		} else if (v == twoSecdText) {
			presenter.onPauseMarkClick("[2秒]", "2000");
		} else if (v == cutView || v == cutText) {
			// The cut menu is made visible and the keyboard is brought up before the presenter is
			// told which of the two cut views was pressed.
			if(cutMenu.getVisibility() != View.VISIBLE) {
				cutMenu.setVisibility(View.VISIBLE);
			}
			KeyboardUtils.showSoftInput(CreateWorkActivity.this, editText);
			if (v == cutView) {
				presenter.onCutClick();
			} else {
				presenter.onCutTextClick();
			}
		} else if (v == sampleView) {
			presenter.onSampleClick();
		} else {
			if (v == sampleText) {
				presenter.onSampleTextClick();
			} else if (v == guideImage) {
				guideImage.setVisibility(View.GONE);
				// The guide view is hidden first and then its image is released. Its click
				// listener is set only in initControls when showGuide is true.
				BitmapUtils.recycleImageView(guideImage);
				presenter.onGuideClick();
			} else if (v.getId() == R.id.btn_close) {
				noteLayout.setVisibility(View.GONE);
				presenter.onNoteClosed();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super is not called here, so every result goes only to the presenter.
		presenter.onActivityResult(requestCode, resultCode, data);
	}

	// 设置滚动条
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser tells a drag apart from calls to setProgress in setSeekProgress and
		// showStopped. Those calls also reach this callback, with fromUser false.
		presenter.onSeekChanged(progress, fromUser);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		presenter.onSeekStart();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		presenter.onSeekStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		presenter.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The presenter sees every key, but its result is ignored, so the default key handling
		// always runs after it.
		presenter.onKeyEvent(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onHandlerMessage(Message msg) {
		// Receives the messages queued by sendEmptyMessage, sendMessage and scheduleMessage.
		presenter.onMessage(msg); 
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		presenter.onNewIntent(intent);
	}

	/**
	 * 设置TTS文本框里的内容
	 * 
	 * @param spanText
	 */
	@Override
	public void setStyledText(SpannableString spanText, int selectionEnd, int scrollY) {
		// Clearing and then setting the text means any TextWatcher added by bindText fires twice,
		// first for the empty text. selectionEnd must lie between 0 and the new length, or
		// EditText throws IndexOutOfBoundsException. Only a scrollY of 0 resets the scroll; any
		// other value leaves the scroll position where the text change put it.
		editText.setText("");
		editText.setText(spanText);
		editText.setSelection(selectionEnd);
		if (scrollY == 0)
			editText.scrollTo(0, 0);
	}

	@Override
	public void showLabel(Label label) {
		VirtualAnchorAdapter.bindLabel(helper, label, labelText);
	}

	@Override
	public void attach(EditorListener presenter) {
		this.presenter = presenter;
	}

	@Override
	public void hideCreateTip() {
		createTipView.setVisibility(View.GONE);//隐藏new的角标
	}

	@Override
	public void showLimitHint(String hint) {
		limitHintText.setVisibility(View.VISIBLE);
		limitHintText.setText(hint);
	}
	
	/**
	 * 设置文字编辑的长度过滤和输入监听
	 * @param maxLength
	 */
	@Override
	public void bindText(int mode, int maxLength, LengthInputFilter.FilterListener filterListener, TextWatcher ttsListener) {
		// setFilters replaces the whole filter array, so only this length filter stays in place.
		// addTextChangedListener adds to the listeners, so each further call registers one more
		// watcher.
		LengthInputFilter ttsLengthFilter = new LengthInputFilter(editText, this, mode, maxLength);
		// With the toast turned off, going over the limit is reported only through filterListener.
		ttsLengthFilter.setShowToast(false);
		ttsLengthFilter.setFilterListener(filterListener);
		editText.setFilters(new InputFilter[] { ttsLengthFilter });
		editText.addTextChangedListener(ttsListener);
	}

	@Override
	public void setCounterText(String text) {
		counterText.setText(text);
	}

	@Override
	public void setAnchorImage(String url) {
		ImageLoader.loadUrl(anchorHeader, url);
	}

	@Override
	public void sendEmptyMessage(int what, long delay) {
		// A delay of 0 or less sends the message at once; for example, both 0 and -1 are
		// immediate. With no handler, the message is silently dropped.
		if (handler != null) {
			if (delay > 0) {
				handler.sendEmptyMessageDelayed(what, delay);
			} else {
				handler.sendEmptyMessage(what);
			}
		}
	}

	@Override
	public void sendMessage(int what, int arg1, int arg2, long delay) {
		if (handler != null) {
			if (delay > 0) {
				// arg1 and arg2 travel in the message's int fields, whereas scheduleMessage puts
				// its index in obj.
				handler.sendMessageDelayed(handler.obtainMessage(what, arg1, arg2), delay);
			} else {
				handler.sendMessage(handler.obtainMessage(what, arg1, arg2));
			}
		}
	}

	@Override
	public void showStopped(boolean resetPlayButton, boolean hideNote) {
		// The two flags act independently: the first resets the button, loader and seek position
		// to 0, and the second hides only the note.
		if (resetPlayButton) {
			playButton.setImageResource(R.drawable.createaudio_play);
			playButton.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			seekBar.setProgress(0);
		}

		if (hideNote && noteLayout.getVisibility() == View.VISIBLE) {
			noteLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void setBgMusicName(String name) {
		bgMusicName.setText(name);
	}

	@Override
	public void setSelection(int index) {
		editText.setSelection(index);
	}

	@Override
	public void setText(String text) {
		editText.setText(text);
	}

	@Override
	public int getSelectionEnd() {
		return editText.getSelectionEnd();
	}

	@Override
	public int getSelectionStart() {
		return editText.getSelectionStart();
	}

	@Override
	public int getTextLength() {
		return editText.getText().length();
	}

	@Override
	public void launchIntent(Intent intent) {
		startActivityWithAnim(intent);
	}

	@Override
	public void showPlayLoading() {
		// Has the same effect as showProgress: the button is hidden and the loader is shown.
		playButton.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void showProgress() {
		playButton.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void insertText(String text) {
		// The text goes in at the selection start, and the selected range is not replaced. With
		// "ab|cd" selected from 2 to 3, inserting "x" gives "abxcd".
		int cursorPos = editText.getSelectionStart();
		editText.getText().insert(cursorPos, text);
	}

	@Override
	public void hideProgress() {
		playButton.setImageResource(R.drawable.createaudio_play);
		playButton.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void refreshText() {
		// Re-sets the same text as a plain String, which drops its spans. The cursor is read first
		// and restored afterwards, so "abc" with the cursor at 2 keeps the cursor at 2. Any
		// watchers from bindText see two changes, first to "" and then back to the text.
		int cursor = editText.getSelectionStart();
		String text = editText.getText().toString();
		editText.setText("");
		editText.setText(text);
		editText.setSelection(cursor);
	}

	@Override
	public void setAnchorImageUri(String iconUrl) {
		// Sets the URI on the drawee directly, unlike setAnchorImage, which goes through
		// ImageLoader.
		anchorHeader.setImageURI(iconUrl);
		
	}

	@Override
	public void showPlaybackError() {
		ToastUtils.showToast(this, getString(R.string.playback_error));
		playButton.setImageResource(R.drawable.createaudio_play);
		playButton.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void scheduleMessage(int what, int index, long delay) {
		if (handler != null) {
			if (delay > 0) {
				// The index is boxed into obj as an Integer, so the receiver reads msg.obj rather
				// than arg1.
				handler.sendMessageDelayed(Message.obtain(handler, what, Integer.valueOf(index)), delay);
			} else {
				handler.sendMessage(Message.obtain(handler, what, Integer.valueOf(index)));
			}
		}
	}

	@Override
	public void setAnchorName(String name) {
		anchorName.setText(name);
	}

	@Override
	public void setLabelText(String text, int color) {
		helper.setBackgroundAndText(labelText, text, color);
	}

	@Override
	public void showSoftInput() {
		KeyboardUtils.showSoftInput(this, editText);
	}

	@Override
	public void hideLoading() {
		// Maps the EditorView name onto the inherited dismissLoading.
		super.dismissLoading();
	}

	@Override
	public void onDialogCancel(DialogInterface dialog) {
		super.onDialogCancel(dialog);
		// The base class handles the cancel first, then the presenter is told.
		presenter.onDialogCancelled(dialog);
	}

	@Override
	public void showPaused(boolean hideNote) {
		playButton.setImageResource(R.drawable.createaudio_play);
		playButton.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);

		if (hideNote && noteLayout.getVisibility() == View.VISIBLE) {
			noteLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void setOperateLayoutHeight(int height) {
		// The cast requires operateLayout's parent to be a RelativeLayout; any other parent type
		// throws ClassCastException here.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) operateLayout.getLayoutParams();
		params.height = height;
		operateLayout.setLayoutParams(params);

	}

	@Override
	public void setTitleText(String title) {
		titleText.setText(title);

	}

	@Override
	public void setLabelVisible(boolean visible) {
		if (visible) {
			labelText.setVisibility(View.VISIBLE);
		} else {
			labelText.setVisibility(View.GONE);
		}
	}

	@Override
	public void setSeekProgress(int progress) {
		seekBar.setProgress(progress);

	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void showPlaying(boolean hideNote) {
		playButton.setVisibility(View.VISIBLE);
		// While playing, the button shows the pause icon; showPaused, showStopped and hideProgress
		// set it back to the play icon.
		playButton.setImageResource(R.drawable.createaudio_pause);
		loadingView.setVisibility(View.GONE);
		if (hideNote && noteLayout.getVisibility() == View.VISIBLE) {
			noteLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void removeMessages(int what) {
		handler.removeMessages(what);
	}

	@Override
	public String getText() {
		return editText.getText().toString();
	}

	@Override
	public void setEditHint(CharSequence hint) {
	    editText.setHint(hint);
	    
	}

	@Override
	public void initControls(boolean showGuide, int seekMax) {
		if (showGuide) {
			guideImage.setVisibility(View.VISIBLE);
			ImageLoader.loadUrl(guideImage, "res:///" + R.drawable.create_guide);// 添加导航图
			guideImage.setOnClickListener(this);
		} else {
			guideImage.setVisibility(View.GONE);
		}
		// The max sets the range for later setSeekProgress values and for the progress reported to
		// onSeekChanged.
		seekBar.setMax(seekMax);

	}
}
