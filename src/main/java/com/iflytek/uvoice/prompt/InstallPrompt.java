/*
 * Shows a dialog with the given text and install and cancel buttons; confirming opens a fixed web
 * page through an ACTION_VIEW intent, and cancelling does nothing.
 */
package com.iflytek.uvoice.prompt;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.controlview.dialog.MessageDialog;

public class InstallPrompt
{
	public static void showInstallDialog(final Context context, String text)
	{
		MessageDialog md = new MessageDialog(context, text, "", "安装", "取消",
				false);
		md.setListener(new MessageDialog.ButtonListener()
		{
			@Override
			public void onConfirm()
			{

				// startActivity throws when no app can handle the view intent; the exception is
				// printed and otherwise ignored.
				try
				{
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://weixin.qq.com/")));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onCancel()
			{
			}
		});
		md.show();

	}
}
