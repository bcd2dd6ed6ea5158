/*
 * Process-wide cache that stores Serializable objects as files, one file per key. get creates the
 * single instance on its first call, put writes an object with Java serialization, and getAsObject
 * reads it back. I/O and class errors are printed and swallowed, so callers only ever see success
 * or null.
 */
package com.dalnezo.makefont.commutil;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** 以文件保存可序列化对象的缓存, 每个 key 一个文件, 放在应用缓存目录的 CacheManager 下 */
public class CacheManager {

    private static CacheManager instance;
    private final File dir;

    private CacheManager(File dir) {
        this.dir = dir;
        // The result of mkdirs is ignored. The directory is created once, when the singleton is
        // built.
        dir.mkdirs();
    }

    /**
     * synchronized makes concurrent first calls create only one instance. The context matters only
     * on that first call.
     */
    public static synchronized CacheManager get(Context context) {
        if (instance == null) {
            instance = new CacheManager(new File(context.getCacheDir(), "CacheManager"));
        }
        return instance;
    }

    private File fileOf(String key) {
        // The file name is the key's decimal hashCode, so "a" maps to file "97". Keys with equal
        // hash codes share a file, and the later put replaces the earlier value.
        return new File(dir, String.valueOf(key.hashCode()));
    }

    public void put(String key, Serializable value) {
        // A new FileOutputStream truncates any existing file for this key before writing.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileOf(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 没有缓存或读取失败时为 null */
    public Object getAsObject(String key) {
        File file = fileOf(key);
        // A missing file returns null before any stream is opened.
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // Returns whatever object was stored. The caller casts it, and a wrong cast fails at
            // the caller, not here.
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
