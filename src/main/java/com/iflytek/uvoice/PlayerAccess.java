/*
 * Static shortcut to the player service held by the application singleton; the result may be null
 * while the service is still binding.
 */
package com.iflytek.uvoice;

import com.iflytek.musicplayer.PlayerService;

public class PlayerAccess
{
	final public static PlayerService getPlayerService()
	{
		return UVoiceApplication.getInstance().getPlayer();
	}
}
