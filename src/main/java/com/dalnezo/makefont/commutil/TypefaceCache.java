/*
 * Caches Typeface objects behind soft references, so the VM may reclaim them under memory pressure
 * and getTypeface reloads them from disk on a later lookup. getTypefaceById resolves a font id to
 * a local file path through the imported-font list and then the local font database, and passes
 * that path to getTypeface. Loading tries TypefaceLoader first and falls back to the platform
 * Typeface factories.
 */
package com.dalnezo.makefont.commutil;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.commbean.FontDetailItem;
import com.dalnezo.makefont.createrttf.database.LocalFontDao;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Typeface缓存，提升性能吧
 */
public final class TypefaceCache {

    /**
     * Keys are whatever ids callers pass: getTypeface uses file paths, and getTypefaceById stores
     * the bundled font under "-1".
     */
    private static final HashMap<String, SoftReference<Typeface>> cache = new HashMap<String, SoftReference<Typeface>>();

    /**
     * 添加Typeface缓存，这里不考虑回收的情况
     *
     * @param id StringID 字体或文件路径
     * @param typeface Typeface typeface
     */
    public static boolean putTypeface(String id, Typeface typeface){
        // Returns true in every case; a null typeface is stored, and getTypeface treats it as a
        // miss.
        cache.put(id,new SoftReference<>(typeface));
        return true;
    }

    public static void clearCache() {
        cache.clear();
    }



    /**
     * 根据id获取缓存
     */
    public static Typeface getTypeface(String id){
        if(!TextUtils.isEmpty(id)){
            // Load failures are swallowed, so callers see only null.
            try {
                Typeface typeface = null;
                // A hit needs the key, a non-null reference and a referent not yet cleared; a
                // cleared entry is loaded again and overwritten.
                if (cache.containsKey(id) && cache.get(id) != null && cache.get(id).get() != null) {
                    typeface = cache.get(id).get();
                }else {
                    File file = new File(id);
                    // A missing or empty file has length 0, so nothing is loaded or cached and
                    // null is returned.
                    if (file.length() > 0) {
                        typeface = TypefaceCache.loadTypefaceFromFile(id);
                        cache.put(id, new SoftReference<>(typeface));
                    }
                }
                return typeface;
            }catch (Exception e){
            }
        }
        return null;
    }

    public static Typeface getTypefaceById(Context context, String id) {
        Typeface result = null;
        // Id "-1" selects the bundled asset font; it is loaded again on every call and written to
        // the cache without first reading it.
        if ("-1".equals(id)) {
            result = loadTypefaceFromAsset(context.getResources().getAssets(), "fonts/不仅仅是喜欢.ttf");
            TypefaceCache.putTypeface(id,result);
            return result;
        }
        if(!TextUtils.isEmpty(id)){
            // Ids with the import_font_ prefix are first compared as strings against the imported
            // fonts' ids; if no match has a path, the local font database is searched next.
            if(id.startsWith("import_font_")){
                for (MainMyFontsWrittenItem item : FontApiClient.getInstance().getLocalImportedFonts(context)) {
                    if (("" + item.getZiku_id()).equals(id)) {
                        String path = item.getLocalPath();
                        if(path!=null){
                            return getTypeface(path);
                        }
                    }
                }
            }
        }
        // Searches every stored font, and the first id match with a non-null path is returned.
        for (FontDetailItem item : LocalFontDao.getInstance().getAllFonts()) {
            if (("" + item.getZiku_id()).equals(id)) {
                String path = item.getFontLocalPath();
                if(path!=null){
                    return getTypeface(path);
                }
            }
        }
        return null;
    }

    public static Typeface loadTypefaceFromFile(String path) {
        // Only a null result from TypefaceLoader falls through to Typeface.createFromFile, whose
        // exceptions propagate to the caller.
        Typeface ret = TypefaceLoader.loadFromFile(path);
        if (ret == null) {
            ret = Typeface.createFromFile(path);
        }
        return ret;
    }

    /**
     * loading from asset
     *
     * @param path           path
     * @return typeface
     */
    public static Typeface loadTypefaceFromAsset(AssetManager assets, String path) {
        // Same fallback order as loadTypefaceFromFile, using the asset manager and asset path.
        Typeface ret = TypefaceLoader.loadFromAssets(assets, path);
        if (ret == null) {
            ret = Typeface.createFromAsset(assets, path);
        }
        return ret;
    }
}
