/*
 * TTS media item for PlayerType.TypeNETTTS that is always cacheable and carries an optional key
 * provider and segment list. Two items match only when their text, url and key provider all match.
 */
package com.iflytek.musicplayer;

import android.content.Context;

import com.iflytek.musicplayer.stream.DataSource2;

import java.util.ArrayList;

public class NetTrack extends TtsMediaItem
{
	private DataSource2 keyProvider;
	/**
	 * Segments are only stored; matchesItem ignores them.
	 */
	private ArrayList<Segment> segments;
	
	public NetTrack(String data, Context context, String url, String uri, String tType)
	{
		super(data, context, url, uri, tType);
	}
	
	public void setKeyProvider(DataSource2 key){
		this.keyProvider = key;
	}
	
	
	
    public void setSegments(ArrayList<Segment> segments)
    {
        this.segments = segments;
    }



    @Override
	protected boolean matchesItem(MediaItem p1)
	{
		if(p1 == null || !(p1 instanceof NetTrack))return false;
		boolean eq = this.text.equals(p1.getSource());
		boolean eu = (this.url == ((NetTrack)p1).getUrl() || (this.url != null && this.url.equals(((NetTrack)p1).getUrl())));
		// Key providers match when they are the same reference, including both null, or when this
		// side's matches() accepts the other's.
		boolean ek = (this.keyProvider == ((NetTrack)p1).getKeyProvider() || (this.keyProvider != null && this.keyProvider.matches(((NetTrack)p1).getKeyProvider())));
		return eq && eu && ek;
	}

	@Override
	public PlayerType getPlayerType()
	{
		return PlayerType.TypeNETTTS;
	}

	@Override
	public boolean isCacheable()
	{
		return true;
	}
	
	public DataSource2 getKeyProvider(){
		return this.keyProvider;
	}
	
	public ArrayList<Segment> getSegments(){
		return this.segments;
	}

}
