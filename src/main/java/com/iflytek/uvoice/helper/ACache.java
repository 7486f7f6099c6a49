/*
 * Disk cache that stores one file per key, named by the key's hashCode. Each file holds an 8-byte
 * expiry timestamp followed by the Java-serialized value. get hands out one shared instance per
 * cache directory, so all callers using the same name synchronize their reads and writes on one
 * object. put computes the expiry, getAsObject checks it and deletes stale files on read, and
 * remove and clear delete files directly.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * 磁盘缓存：每个 key 一个文件，文件头记录过期时间，其后是序列化的对象
 */
public class ACache {

	/**
	 * Keyed by absolute directory path, and guarded by its own lock inside get.
	 */
	private static final HashMap<String, ACache> instances = new HashMap<String, ACache>();

	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public static ACache get(Context context, String cacheName) {
		File dir = new File(context.getCacheDir(), cacheName);
		synchronized (instances) {
			String path = dir.getAbsolutePath();
			ACache cache = instances.get(path);
			if (cache == null) {
				cache = new ACache(dir);
				instances.put(path, cache);
			}
			return cache;
		}
	}

	private File fileOf(String key) {
		// Different keys with equal hashCode map to the same file, so a later put overwrites the
		// earlier key's entry.
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	/**
	 * 保存对象
	 *
	 * @param saveTime 保存时长（秒），小于等于 0 表示永久保存
	 */
	public synchronized void put(String key, Serializable value, int saveTime) {
		if (key == null) {
			return;
		}
		if (value == null) {
			remove(key);
			return;
		}
		// saveTime is in seconds, so 60 gives now + 60000 ms, and 0 means the entry never expires.
		// The 1000L factor keeps the product in long arithmetic.
		long expireAt = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0L;
		DataOutputStream out = null;
		try {
			// The value is serialized into memory before the file is opened. On any IOException
			// the catch deletes the key's file instead of leaving a partial entry.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bytes);
			oos.writeObject(value);
			oos.close();
			// The directory is recreated in case it was deleted after this instance was
			// constructed.
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			out = new DataOutputStream(new FileOutputStream(fileOf(key)));
			out.writeLong(expireAt);
			out.write(bytes.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
			fileOf(key).delete();
		} finally {
			close(out);
		}
	}

	/**
	 * 读取对象，不存在或已过期时返回 null
	 */
	public synchronized Object getAsObject(String key) {
		if (key == null) {
			return null;
		}
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		DataInputStream in = null;
		boolean expired = false;
		try {
			in = new DataInputStream(new FileInputStream(file));
			long expireAt = in.readLong();
			// An expiry of 0 means the entry is permanent.
			if (expireAt > 0 && System.currentTimeMillis() > expireAt) {
				expired = true;
				return null;
			}
			// The payload length is the file length minus the 8-byte header.
			byte[] data = new byte[(int) file.length() - 8];
			in.readFully(data);
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
			// An expired file is deleted only after its stream has been closed.
			if (expired) {
				file.delete();
			}
		}
	}

	public synchronized boolean remove(String key) {
		return key != null && fileOf(key).delete();
	}

	public synchronized void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
