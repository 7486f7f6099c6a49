/*
 * Abstract MediaItem that exposes its content as a seekable byte stream, with a length, format
 * info and a cache size that defaults to zero.
 */
package com.iflytek.musicplayer;

import java.io.IOException;

public abstract class DataStream extends MediaItem
{


    /**
     * These format fields stay at -1 until an implementation assigns them.
     */
    public static class StreamInfo
    {
        public int sampleRate = -1;
        public int channels = -1;
        public int bitrate = -1;
    }
	
	public abstract int getLength();

	
    public abstract void seek(long loc);

    
    public abstract int read(byte[] buffer) throws IOException;

    
    public int getCacheSize(){
    	return 0;
    }
    
    @Override
    public abstract void close() throws IOException;

    
    public abstract StreamInfo getInfo();


}
