/*
 * Wraps a raw mono PCM file in a 44-byte WAV header by reading the source twice: once to count its
 * bytes, then again to copy them after the header. The count must come first because the header,
 * built through WavHeader, is written before any audio and carries the data size.
 */
package com.iflytek.audio.wav;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class WavConverter {

	public static void convert(String src, String dest, int sampleRate,
			int bitPerSample) throws Exception {

		FileInputStream fis = new FileInputStream(src);
		FileOutputStream fos = new FileOutputStream(dest);

		byte[] buffer = new byte[1024 * 4];
		int size = 0, totalSize = 0;

		// 读完所有流，统计 PCM 数据总长度
		size = fis.read(buffer);
		while (size != -1) {
			totalSize += size;
			size = fis.read(buffer);
		}
		fis.close();

		WavHeader header = new WavHeader();
		// 36 is the 44-byte header minus the 8-byte RIFF id and size fields, so a 1000-byte PCM
		// file gives 1036.
		header.chunkSize = 36 + totalSize;
		header.subchunk1Size = 16;
		header.bitsPerSample = (short) bitPerSample;
		header.audioFormat = 1;
		header.numChannels = 1;
		header.sampleRate = sampleRate;
		// With audioFormat set to 1 this is bitsPerSample / 8, so 16-bit gives 2, and at 16000 Hz
		// byteRate becomes 32000.
		header.blockAlign = (short) (header.audioFormat * header.bitsPerSample / 8);
		header.byteRate = header.blockAlign * header.sampleRate;
		header.dataSize = totalSize;// 录音PCM总大小
		byte[] headerBytes = header.toBytes();
		assert headerBytes.length == 44;
		fos.write(headerBytes, 0, headerBytes.length);// wav文件头

		FileInputStream fis2 = new FileInputStream(src);
		size = fis2.read(buffer);
		while (size != -1) {
			fos.write(buffer, 0, size);
			size = fis2.read(buffer);
		}
		fis2.close();

		fos.close();
		System.out.println("Convert OK!");
	}
}
