/*
 * Returns the player held by the application singleton, giving helpers one static way to reach it.
 */
package com.iflytek.uvoice.helper;

import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.UVoiceApplication;

public class PlayerServiceAccess
{

    public static final PlayerService getPlayerService()
    {

        return UVoiceApplication.getInstance().getPlayer();
    }

}
