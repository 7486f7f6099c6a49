/*
 * Holds a TTS media item plus song metadata, a start and end position and a segment list, and
 * reports PlayerType.TypeIFLYTTS. It decides whether two items are the same track by comparing
 * their metadata.
 */
package com.iflytek.musicplayer;

import android.content.Context;

import java.util.ArrayList;

public class IflytekTrack extends TtsMediaItem
{
	
	public int bitrate;
	public String path;
	public String title;
	public String artist;
	public String album;
	public String cover;
	public String genre;
	private int start;
	private int end;
	/**
	 * Start, end and segments are set only through setters and take no part in matchesItem.
	 */
	private ArrayList<Segment> segments;
	public IflytekTrack(String data, Context context, String url, String uri, String tType,
			String title, String artist, String album, String path,
			String cover, String genre, int bitrate)
	{
		super(data, context, url, uri, tType);
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.path = path;
		this.cover = cover;
		this.genre = genre;
		this.bitrate = bitrate;
	}
	
	
	
	public void setStart(int start)
	{
		this.start = start;
	}
	public void setSegments(ArrayList<Segment> segments)
	{
		this.segments = segments;
	}

	@Override
	public PlayerType getPlayerType()
	{
		return PlayerType.TypeIFLYTTS;
	}
	public void setEnd(int end)
	{
		this.end = end;
	}
	public ArrayList<Segment> getSegments()
	{
		return segments;
	}
	public int getStart()
	{
		return start;
	}
	public int getEnd()
	{
		return end;
	}
	/**
	 * A match needs title, artist, album, path and genre all non-null here and equal to the other
	 * item's, the same bitrate, and a url that is equal or null on both sides. For example, two
	 * tracks that differ only in a null album on this side never match, and a track with a null
	 * title does not even match itself.
	 */
	@Override
	public boolean matchesItem(MediaItem p)
	{
		if(p == null || !(p instanceof IflytekTrack))return false;
		boolean isTitleEquals = title != null && title.equals(((IflytekTrack)p).title);
		boolean isArtistEquals = artist != null && artist.equals(((IflytekTrack)p).artist);
		boolean isAlbumEquals = album != null && album.equals(((IflytekTrack)p).album);
		boolean isUrlEquals = (this.url == ((IflytekTrack)p).getUrl() || (this.url != null && this.url.equals(((IflytekTrack)p).getUrl())));
		boolean isPathEquals = path != null && path.equals(((IflytekTrack)p).path);
		boolean isGenreEquals = genre != null && genre.equals(((IflytekTrack)p).genre);
		boolean isBitrateEquals = bitrate == ((IflytekTrack)p).bitrate;
		return !(!isTitleEquals||!isArtistEquals||!isAlbumEquals||!isUrlEquals||!isPathEquals||!isBitrateEquals||!isGenreEquals);
	}

	

}
