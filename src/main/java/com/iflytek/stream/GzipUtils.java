/*
 * Gunzips the bytes collected in a ByteArrayOutputStream into a new stream, reading in fixed-size
 * chunks until the end of the gzip data.
 */
package com.iflytek.stream;

import com.iflytek.common.util.FileHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GzipUtils {
	public static final ByteArrayOutputStream decompress(ByteArrayOutputStream contentBuf) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = null;
		GZIPInputStream ginzip = null;

		try {
			in = new ByteArrayInputStream(contentBuf.toByteArray());
			ginzip = new GZIPInputStream(in);

			// Each read fills at most 100 * 1024 = 102400 bytes, and only the count actually read
			// is copied out.
			byte[] buffer = new byte[100 * 1024];
			int offset = -1;
			while ((offset = ginzip.read(buffer)) != -1) {
				out.write(buffer, 0, offset);
			}

		} catch (IOException e) {
			// Corrupt or non-gzip input fails here; it is printed and rethrown, and the finally
			// block still closes both input streams.
			e.printStackTrace();
			throw e;
		} finally {
			FileHelper.close(in);
			FileHelper.close(ginzip);
		}

		return out;
	}
}
