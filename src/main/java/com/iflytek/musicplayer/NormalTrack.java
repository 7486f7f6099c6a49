/*
 * Plain media item for PlayerType.TypeNORMusic that wraps a file path and returns that path as its
 * source.
 */
package com.iflytek.musicplayer;

public class NormalTrack extends MediaItem
{
	private String filePath;
	public NormalTrack(String path){
		this.filePath = path;
	}
	@Override
	public SourceType getSourceType()
	{
		return SourceType.Type_NOR;
	}

	@Override
	protected boolean matchesItem(MediaItem p1)
	{
		// Paths compare ignoring case, so "A.mp3" matches "a.mp3"; a null path never matches.
		return p1!= null && p1 instanceof NormalTrack && this.filePath != null && this.filePath.equalsIgnoreCase(p1.getSource()); 
	}

	@Override
	public PlayerType getPlayerType()
	{
		return PlayerType.TypeNORMusic;
	}
	@Override
	public String getSource(){
		return this.filePath;
	}

}
