/*
 * Typed read and write wrappers over one private SharedPreferences file named "config". The file
 * is opened from the first Context passed in and cached in a static field for all later calls.
 * Writes use apply, which updates the in-memory values at once and persists them in the background
 * without reporting failure.
 */
package com.dalnezo.makefont.commutil;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
	/**
	 * Set by whichever method runs first; the Context passed to later calls is then ignored.
	 */
	private static SharedPreferences sharedPrefs;

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		if (sharedPrefs == null) {
			sharedPrefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		return sharedPrefs.getBoolean(key, defaultValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		if (sharedPrefs == null) {
			sharedPrefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		sharedPrefs.edit().putBoolean(key, value).apply();
	}

	public static void putString(Context context, String key, String value) {
		if (sharedPrefs == null) {
			sharedPrefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		sharedPrefs.edit().putString(key, value).apply();
	}

	/**
	 * The third argument is only the default returned when the key is absent; nothing is stored.
	 */
	public static String getString(Context context, String key, String value) {
		if (sharedPrefs == null) {
			sharedPrefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		return sharedPrefs.getString(key, value);
	}

	public static void putInt(Context context, String key, int value) {
		if (sharedPrefs == null) {
			sharedPrefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		sharedPrefs.edit().putInt(key, value).apply();
	}

	/**
	 * As with getString and getLong, the last argument is only the fallback for a missing key.
	 */
	public static int getInt(Context context, String key, int value) {
		if (sharedPrefs == null) {
			sharedPrefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		return sharedPrefs.getInt(key, value);
	}


	public static void putLong(Context context, String key, long value) {
		if (sharedPrefs == null) {
			sharedPrefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		sharedPrefs.edit().putLong(key, value).apply();
	}

	public static long getLong(Context context, String key, long value) {
		if (sharedPrefs == null) {
			sharedPrefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		return sharedPrefs.getLong(key, value);
	}


}
