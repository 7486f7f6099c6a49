/*
 * Shows a three-way choice (save, exit, cancel) when the user leaves a draft. The unsavedChanges
 * flag given at construction picks the title, save icon and option texts in onCreate. onCreate
 * finds the views and registers this dialog as their click listener. onClick dismisses first, then
 * passes the same flag to whichever listener callback matches. With a null listener every choice
 * only dismisses.
 */
package com.iflytek.uvoice.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.controlview.dialog.BaseDialog;

/**
 * Dialog offering to keep the draft or leave without it.
 */
public class DraftDialog extends BaseDialog implements View.OnClickListener 
{
	private DraftDialogListener listener;
	private TextView titleView;
	private View exitLayout;
	private View saveLayout;
	private ImageView saveDraftIcon;
	private TextView saveDraftText;
	private ImageView exitDraftIcon;
	private TextView exitDraftText;
	private TextView cancelButton;
	/**
	 * Fixed at construction; it chooses the wording in onCreate and is handed back unchanged to
	 * both listener callbacks.
	 */
	private boolean unsavedChanges;
	
	public DraftDialog(Context context, DraftDialogListener listener ,boolean uns)
	{
		super(context);
		this.listener = listener;
		unsavedChanges = uns;
	}

	@Override
	public void onClick(View v) 
	{
		// Clicks are matched by view identity against the fields set in onCreate.
		if (v == saveLayout) {
			// Dismissal happens before the callback, so anything the listener opens appears after
			// this dialog is already closing.
			dismiss();
			if (listener != null) {
				listener.onSaveDraft(unsavedChanges);
			}
		}
		else if (v == exitLayout) {
			dismiss();
			if (listener != null) {
				listener.onExitDraft(unsavedChanges);
			}
		}
		else if (v == cancelButton) {
			// Cancel only dismisses; the listener is not told.
			dismiss();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draft_dialog);
		titleView = (TextView)findViewById(R.id.title);
		saveLayout = findViewById(R.id.save_layout);
		saveDraftIcon = (ImageView)findViewById(R.id.save_draft_icon);
		saveDraftText = (TextView)findViewById(R.id.save_draft_tv);
		exitDraftIcon = (ImageView)findViewById(R.id.exit_draft_icon);
		exitDraftText = (TextView)findViewById(R.id.exit_draft_tv);
		exitLayout = findViewById(R.id.exit_layout);
		cancelButton = (TextView)findViewById(R.id.cancelbtn);
		// For example, true gives the draft_nosave title and the savedraft icon, while false gives
		// the draft_noword strings and the retaindraft icon; the exit icon is the same in both
		// cases.
		if (unsavedChanges)
		{
			titleView.setText(R.string.draft_nosave);
			saveDraftIcon.setImageResource(R.drawable.savedraft);
			saveDraftText.setText(R.string.draft_nosave_save);
			exitDraftText.setText(R.string.draft_nosave_exit);
		}
		else
		{
			titleView.setText(R.string.draft_noword);
			saveDraftIcon.setImageResource(R.drawable.retaindraft);
			saveDraftText.setText(R.string.draft_noword_save);
			exitDraftText.setText(R.string.draft_noword_exit);
		}
		exitDraftIcon.setImageResource(R.drawable.exitdraft);
		// Listeners are attached only after every view is found, so onClick always compares
		// against filled fields.
		saveLayout.setOnClickListener(this);
		exitLayout.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
	
	/**
	 * Both callbacks get the flag the dialog was built with, so one listener can tell which
	 * wording the user saw.
	 */
	public interface DraftDialogListener 
	{
		public void onSaveDraft(boolean uns);
		public void onExitDraft(boolean uns);
	}
}
