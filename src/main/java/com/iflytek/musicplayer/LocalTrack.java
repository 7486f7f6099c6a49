/*
 * TTS media item for PlayerType.TypeLOCALTTS, matched against other LocalTrack items by text and
 * url.
 */
package com.iflytek.musicplayer;

import android.content.Context;

public class LocalTrack extends TtsMediaItem
{

	public LocalTrack(String data, Context context, String url, String uri, String tType)
	{
		super(data, context, url, uri, tType);
	}

	@Override
	protected boolean matchesItem(MediaItem p1)
	{
		if(p1 == null || !(p1 instanceof LocalTrack))return false;
		// Compares this item's text with the other item's getSource(); the url counts as equal
		// when both are null.
		boolean eq = this.text.equals(p1.getSource());
		boolean eu = (this.url == ((LocalTrack)p1).getUrl() || (this.url != null && this.url.equals(((LocalTrack)p1).getUrl())));
		return eq && eu;
	}

	@Override
	public PlayerType getPlayerType()
	{
		return PlayerType.TypeLOCALTTS;
	}

}
