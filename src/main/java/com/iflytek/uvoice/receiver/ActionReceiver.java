/*
 * Broadcast receiver that passes each intent to every ActionHandler whose getAction equals the
 * intent's action, in the collection's iteration order; several handlers may share one action.
 */
package com.iflytek.uvoice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Collection;

public class ActionReceiver extends BroadcastReceiver
{
	private final Collection<ActionHandler>	receivers;

	public ActionReceiver(Collection<ActionHandler> receivers)
	{
		this.receivers = receivers;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();

			// Intents with a null or empty action are dropped before any handler is asked.
			if (TextUtils.isEmpty(action))
				return;
			for (ActionHandler ah : receivers)
			{
				if (action.equals(ah.getAction()))
					ah.onAction(context, intent);
			}
		}
	}

	public interface ActionHandler
	{
		public String getAction();

		public void onAction(Context context, Intent intent);
	}
}
