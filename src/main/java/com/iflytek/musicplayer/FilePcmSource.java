/*
 * Serves raw PCM bytes from a file as a DataStream. openPath closes any earlier file, records the
 * path and byte length, and opens the file read-only; read reopens it lazily through openFile
 * after close has cleared the loaded flag. The sample rate, channel count and bit depth that
 * callers set are kept in one StreamInfo, which getInfo hands to the player to size its track. Two
 * sources match when their identity strings are equal and non-null.
 */
package com.iflytek.musicplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FilePcmSource extends DataStream {

	private StreamInfo format = new StreamInfo();

	/**
	 * Byte length of the file, truncated to int; close sets it to -1 until openPath or openFile
	 * reads the length again.
	 */
	private int length = 0;

	private RandomAccessFile file;

	private boolean loaded = false;

	private String path = null;

	/**
	 * Cleared at the start of openPath and set once the file opens there; close leaves it
	 * unchanged, and isPrepared reports it.
	 */
	private boolean opened;

	private String identity = null;

	@Override
	public SourceType getSourceType() {
		return SourceType.Type_PCM;
	}

	public void setSampleRate(int rate) {
		format.sampleRate = rate;
	}

	@Override
	public void seek(long loc) {
		try {
			file.seek(loc);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	@Override
	protected boolean matchesItem(MediaItem item) {
		// Assumes the other item is also a FilePcmSource; any other MediaItem type fails this
		// cast.
		FilePcmSource src = (FilePcmSource) item;
		// A null identity never matches, not even this same instance.
		return identity != null && identity.equals(src.getIdentity());

	}

	@Override
	public PlayerType getPlayerType() {
		return PlayerType.TypePCM;
	}

	public void setChannels(int channel) {
		format.channels = channel;
	}

	public void openPath(String path) {
		try {
			this.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		opened = false;
		try {
			this.path = path;
			File file1 = new File(path);
			length = (int) file1.length();
			file = new RandomAccessFile(file1, "r");
			loaded = true;
			opened = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getSource() {
		return null;
	}

	@Override
	public StreamInfo getInfo() {
		return format;
	}

	@Override
	public void close() throws IOException {
		synchronized (this) {
			loaded = false;
			if (file != null) {
				file.close();
			}
		}
		length = -1;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		try {
			this.openFile();
			return file.read(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public int getLength() {
		return length;
	}

	private synchronized void openFile() throws FileNotFoundException {
		if (!loaded) {
			loaded = true;
			if (path != null) {
				File f = new File(path);
				length = (int) f.length();
				file = new RandomAccessFile(f, "r");
			}
		}
	}

	/**
	 * Stored in the bitrate field, which PcmPlayer reads as bits per sample (8 or 16).
	 */
	public void setBitDepth(int bitsPerSample) {
		format.bitrate = bitsPerSample;
	}

	public String getIdentity() {
		return identity;
	}

	@Override
	public boolean isPrepared() {
		return opened;
	}

}
