/*
 * Serializes a canonical 44-byte RIFF/WAVE header from the public fields in little-endian order;
 * toBytes writes each field as given and derives nothing, so callers must set the sizes and rates
 * themselves.
 */
package com.iflytek.audio.wav;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * WAV 文件头（44字节，RIFF/WAVE，小端）
 */
public class WavHeader {

	public int chunkSize;
	public int subchunk1Size;
	public short audioFormat;
	public short numChannels;
	public int sampleRate;
	public int byteRate;
	public short blockAlign;
	public short bitsPerSample;
	public int dataSize;

	public byte[] toBytes() {
		// Four 4-byte tags, five ints and four shorts fill exactly 44 bytes, so array() returns
		// the whole header with no unused space.
		ByteBuffer buffer = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(new byte[] { 'R', 'I', 'F', 'F' });
		buffer.putInt(chunkSize);
		buffer.put(new byte[] { 'W', 'A', 'V', 'E' });
		buffer.put(new byte[] { 'f', 'm', 't', ' ' });
		buffer.putInt(subchunk1Size);
		buffer.putShort(audioFormat);
		buffer.putShort(numChannels);
		buffer.putInt(sampleRate);
		buffer.putInt(byteRate);
		buffer.putShort(blockAlign);
		buffer.putShort(bitsPerSample);
		buffer.put(new byte[] { 'd', 'a', 't', 'a' });
		buffer.putInt(dataSize);
		return buffer.array();
	}
}
