/*
 * Stores and reads single values in the private "IFLYTEK_SP" preferences file, choosing the typed
 * accessor from the runtime class of the value or default. put writes through EditorCompat, which
 * uses Editor.apply when reflection finds it and commit otherwise.
 */
package com.iflytek.uvoice.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPrefsUtil {

	public static void put(Context context, String key, Object object) {

		/**
		 * 将数据存储到SharedPreferences中
		 */

		SharedPreferences sp = context.getSharedPreferences("IFLYTEK_SP",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		// Strings, Integers, Booleans, Floats and Longs keep their type; any other object is
		// stored as its toString() text, and a null object throws NullPointerException at that
		// call.
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			editor.putString(key, object.toString());
		}
		EditorCompat.applyOrCommit(editor);
	}

	/**
	 * 得到保存的数据
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences("IFLYTEK_SP",
				Context.MODE_PRIVATE);

		// The default's type picks the getter, so it has to match how the key was stored; a Double
		// or null default returns null without reading. A value put as toString() text can only be
		// read back with a String default.
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}

		return null;
	}

	private static class EditorCompat {
		/**
		 * Looked up once when EditorCompat is first used; null means apply was not found, so every
		 * write uses commit.
		 */
		private static final Method applyMethod = findApplyMethod();

		private static Method findApplyMethod() {
			try {
				Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
				return cls.getMethod("apply");
			} catch (NoSuchMethodException unused) {
				// fall through
			}

			return null;
		}

		public static void applyOrCommit(SharedPreferences.Editor editor) {
			// If calling apply throws any of the three reflection exceptions, control falls
			// through to commit so the write still happens.
			if (applyMethod != null) {
				try {
					applyMethod.invoke(editor);
					return;
				} catch (IllegalArgumentException ignored) {
					// fall through
				} catch (IllegalAccessException ignored) {
					// fall through
				} catch (InvocationTargetException ignored) {
					// fall through
				}
			}
			editor.commit();
		}
	}
}
