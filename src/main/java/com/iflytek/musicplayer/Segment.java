/*
 * Serializable record pairing a timestamp with a label and content.
 */
package com.iflytek.musicplayer;

import java.io.Serializable;

public class Segment implements Serializable{
	public long timestamp;
	public String label;
	public String content;
}
