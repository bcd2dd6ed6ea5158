/*
 * Base class for typed get and put calls on one private SharedPreferences file. The file name
 * comes from the constructor argument, and getContext is supplied by the subclass.
 */
package com.dalnezo.makefont.commutil;

import android.content.Context;
import android.content.SharedPreferences;

/** 名为 name 的 SharedPreferences 的读写 */
public abstract class PreferenceStore {

    private final String name;

    protected PreferenceStore(String name) {
        this.name = name;
    }

    protected abstract Context getContext();

    private SharedPreferences prefs() {
        // The preferences are looked up on each call, so getContext must return a usable context
        // whenever a getter or setter runs.
        return getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // sees the value even before it is saved.
        prefs().edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
