/*
 * Builds Typeface objects from a font file path or an asset. Most devices use the public Typeface
 * factory methods; when the manufacturer reports HUAWEI, it reaches non-public Typeface and
 * FontFamily members through reflection instead. Each entry point picks one private builder by API
 * level. A builder either fills a FontFamily through its native handle or calls a native create
 * method directly, then wraps the resulting native pointer with Typeface's private long
 * constructor. The reflective builders catch exceptions inside their work, print them and return
 * null, so callers must handle a null Typeface.
 */
package com.dalnezo.makefont.commutil;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

class TypefaceLoader {

    /**
     * Only the chosen creation call is timed, and the elapsed time is logged in milliseconds.
     */
    public static Typeface loadFromFile(String path) {
        long startTime = System.currentTimeMillis();
        Typeface loadFont = null;
        // The manufacturer match ignores case; other devices never take the reflective paths.
        if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {  //华为手机
            // API 26 and up search FontFamily for a multi-argument addFont; 21 to 23 build a raw
            // native family; 24 and 25 use addFont(String, int); anything below 21 falls to
            // nativeCreateFromFile.
            if (Build.VERSION.SDK_INT >= 26) {
                loadFont = createFileViaHuaweiFamily(path);
            } else if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT <= 23) {
                loadFont = createFileViaNativeFamily(path);
            } else if (Build.VERSION.SDK_INT >= 24 && Build.VERSION.SDK_INT < 26) {
                loadFont = createFileViaNativeFamilyAdd(path);
            } else {
                loadFont = createFromFileReflect(path);
            }
        } else {
            loadFont = Typeface.createFromFile(path);
        }
        Log.i("TypefaceCreater", ".........createTypefaceFromFile user time:" + (System.currentTimeMillis() - startTime) + "ms");
        return loadFont;
    }

    public static Typeface loadFromAssets(AssetManager mgr, String path) {
        Typeface loadFont = null;
        if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {  //华为手机
            // Same split as loadFromFile, except that API 21 through 25 share one asset builder
            // (the check is "> 20").
            if (Build.VERSION.SDK_INT >= 26) {
                loadFont = createAssetViaHuaweiFamily(mgr, path);
            } else if (Build.VERSION.SDK_INT > 20 && Build.VERSION.SDK_INT < 26) {
                loadFont = createAssetViaNativeFamily(mgr, path);
            } else {
                loadFont = createFromAssetReflect(mgr, path);
            }
        } else {
            loadFont = Typeface.createFromAsset(mgr, path);
        }
        return loadFont;
    }

    /**
     * Huawei devices below API 21.
     */
    private static Typeface createFromAssetReflect(AssetManager mgr, String path) {
        try {
            Log.i("TypefaceCreater", "createFromFile_Low....... ");
            // Calls the static nativeCreateFromAsset(AssetManager, String) and treats its result
            // as a native typeface handle.
            Method createFromFile = Typeface.class.getDeclaredMethod("nativeCreateFromAsset", new Class[]{AssetManager.class, String.class});
            createFromFile.setAccessible(true);
            Object nativeAddr = createFromFile.invoke(null, new Object[]{mgr, path});
            // The private Typeface(long) constructor wraps the handle; the boxed result from
            // invoke is passed straight through as the constructor argument.
            Constructor<Typeface> typeFaceConstructor = Typeface.class.getDeclaredConstructor(new Class[]{long.class});
            typeFaceConstructor.setAccessible(true);
            Typeface loadFont = typeFaceConstructor.newInstance(nativeAddr);
            return loadFont;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when one of the reflective steps threw.
        return null;
    }

    private static Typeface createAssetViaHuaweiFamily(AssetManager mgr, String path) {
        // This is the only builder that rejects a null path up front, and the exception is thrown
        // outside the try so it reaches the caller.
        if (path == null) {
            throw new NullPointerException();
        } else {
            try {
                // The static sFallbackFonts field must exist and be non-null; if it is null, the
                // method logs and returns null without building a family.
                Field fallbackFontsField = Typeface.class.getDeclaredField("sFallbackFonts");
                fallbackFontsField.setAccessible(true);
                Object sFallbackFonts = fallbackFontsField.get(null);
                if (sFallbackFonts != null) {
                    Class fontFamilyClass = Class.forName("android.graphics.FontFamily");
                    Object fontFamily = fontFamilyClass.newInstance();
                    Method[] methods = fontFamilyClass.getDeclaredMethods();
                    Method addFontFromAssetManagerMethod = null;
                    Method[] declaredMethods = methods;
                    int methodCount = methods.length;

                    // Scans by name because no parameter list is given; if there are several
                    // overloads, the last one in getDeclaredMethods order wins.
                    for (int i = 0; i < methodCount; ++i) {
                        Method method = declaredMethods[i];
                        if ("addFontFromAssetManager".equals(method.getName())) {
                            addFontFromAssetManagerMethod = method;
                        }
                    }

                    // Without such a method no font can be added, so null is returned.
                    if (addFontFromAssetManagerMethod == null) {
                        return null;
                    }

                    addFontFromAssetManagerMethod.setAccessible(true);
                    // The eight arguments are passed exactly as listed; if the found method takes
                    // a different list, invoke throws IllegalArgumentException, which is caught
                    // below.
                    boolean isAddSuccess = ((Boolean) addFontFromAssetManagerMethod.invoke(fontFamily, new Object[]{mgr, path, Integer.valueOf(0), Boolean.valueOf(true), Integer.valueOf(0), Integer.valueOf(-1), Integer.valueOf(-1), null})).booleanValue();
                    Log.i("TypefaceCreater", "createFromAssets_Hi....... isAddSuccess:" + isAddSuccess);
                    // Order matters: allowUnsupportedFont and then freeze run on the filled family
                    // before its native pointer is read.
                    if (isAddSuccess) {
                        Method allowUnsupportedFontMethod = fontFamilyClass.getDeclaredMethod("allowUnsupportedFont", new Class[0]);
                        allowUnsupportedFontMethod.setAccessible(true);
                        allowUnsupportedFontMethod.invoke(fontFamily, new Object[0]);
                        Method freezeMethod = fontFamilyClass.getDeclaredMethod("freeze", new Class[0]);
                        freezeMethod.setAccessible(true);
                        freezeMethod.invoke(fontFamily, new Object[0]);
                        Object familys = Array.newInstance(fontFamilyClass, 1);
                        Array.set(familys, 0, fontFamily);
                        Log.i("TypefaceCreater", "createFromAssets_Hi.........families length:" + ((Object[]) familys).length);
                        // mNativePtr holds the family's native handle, read only after freeze.
                        Field mNativePtrField = fontFamilyClass.getDeclaredField("mNativePtr");
                        mNativePtrField.setAccessible(true);
                        long mNativePtr = ((Long) mNativePtrField.get(fontFamily)).longValue();
                        Method nativeCreateFromArrayMethod = Typeface.class.getDeclaredMethod("nativeCreateFromArray", new Class[]{long[].class, Integer.TYPE, Integer.TYPE});
                        nativeCreateFromArrayMethod.setAccessible(true);
                        long[] familyPtrs = new long[]{mNativePtr};
                        // Creates a native typeface from a one-element array of family handles,
                        // with both int arguments set to -1, then wraps it through
                        // createFromNativePtr.
                        long langNativePtr = ((Long) nativeCreateFromArrayMethod.invoke(null, new Object[]{familyPtrs, Integer.valueOf(-1), Integer.valueOf(-1)})).longValue();
                        return createFromNativePtr(langNativePtr);
                    } else {
                        // A failed add aborts the family instead of freezing it, and the method
                        // falls through to return null.
                        Method abortCreationMethod = fontFamilyClass.getDeclaredMethod("abortCreation", new Class[0]);
                        abortCreationMethod.setAccessible(true);
                        abortCreationMethod.invoke(fontFamily, new Object[0]);
                    }
                } else {
                    Log.e("TypefaceCreater", "createFromAssets_Hi Font not found, path:" + path);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    private static Typeface createAssetViaNativeFamily(AssetManager mgr, String path) {
        try {
            // Asset path for API 21 to 25: a new FontFamily, its native pointer, then the static
            // nAddFontFromAsset called on that pointer.
            Class fontFamilyClass = Class.forName("android.graphics.FontFamily");
            Object fontFamily = fontFamilyClass.newInstance();
            Field mNativePtrField = fontFamilyClass.getDeclaredField("mNativePtr");
            mNativePtrField.setAccessible(true);
            long mNativePtr = ((Long) mNativePtrField.get(fontFamily)).longValue();
            Method nAddFontFromAssetMethod = fontFamilyClass.getDeclaredMethod("nAddFontFromAsset", new Class[]{Long.TYPE, AssetManager.class, String.class});
            nAddFontFromAssetMethod.setAccessible(true);
            boolean isAddSuccess = ((Boolean) nAddFontFromAssetMethod.invoke(null, new Object[]{Long.valueOf(mNativePtr), mgr, path})).booleanValue();
            Log.i("TypefaceCreater", "createFromAssets_Nor....... isAddSuccess:" + isAddSuccess);
            if (isAddSuccess) {
                Object families = Array.newInstance(fontFamilyClass, 1);
                Array.set(families, 0, fontFamily);
                Log.i("TypefaceCreater", "createFromAssets_Nor.........families length:" + ((Object[]) families).length);
                long[] familyPtrs = new long[]{mNativePtr};
                // On this path nativeCreateFromArray takes only the handle array.
                Method nativeCreateFromArrayMethod = Typeface.class.getDeclaredMethod("nativeCreateFromArray", new Class[]{long[].class});
                nativeCreateFromArrayMethod.setAccessible(true);
                long langNativePtr = ((Long) nativeCreateFromArrayMethod.invoke(null, new Object[]{familyPtrs})).longValue();
                // Wraps the handle directly with the private constructor, the same step that
                // createFromNativePtr performs.
                Constructor typefaceContrustor = Typeface.class.getDeclaredConstructor(new Class[]{Long.TYPE});
                typefaceContrustor.setAccessible(true);
                return (Typeface) typefaceContrustor.newInstance(new Object[]{Long.valueOf(langNativePtr)});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Also returned when the add reports false.
        return null;
    }

    /**
     * Huawei devices below API 21.
     */
    private static Typeface createFromFileReflect(String path) {
        try {
            Log.i("TypefaceCreater", "createFromFile_Low....... ");
            // Mirrors createFromAssetReflect, but calls nativeCreateFromFile with the path alone.
            Method createFromFile = Typeface.class.getDeclaredMethod("nativeCreateFromFile", new Class[]{String.class});
            createFromFile.setAccessible(true);
            Object nativeAddr = createFromFile.invoke(null, new Object[]{path});
            Constructor<Typeface> typeFaceConstructor = Typeface.class.getDeclaredConstructor(new Class[]{long.class});
            typeFaceConstructor.setAccessible(true);
            Typeface loadFont = typeFaceConstructor.newInstance(nativeAddr);
            return loadFont;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * File counterpart of createAssetViaHuaweiFamily: the same sFallbackFonts check, freeze and
     * abort steps, but it searches for a method named addFont and has no null-path check.
     */
    private static Typeface createFileViaHuaweiFamily(String path) {
        try {
            Field fallbackFontsField = Typeface.class.getDeclaredField("sFallbackFonts");
            fallbackFontsField.setAccessible(true);
            Object sFallbackFonts = fallbackFontsField.get(null);
            if (sFallbackFonts != null) {
                Class fontFamilyClass = Class.forName("android.graphics.FontFamily");
                Object fontFamily = fontFamilyClass.newInstance();
                Method[] methods = fontFamilyClass.getDeclaredMethods();
                Method addFontMethod = null;
                Method[] declaredMethods = methods;
                int methodCount = methods.length;

                for (int i = 0; i < methodCount; ++i) {
                    Method method = declaredMethods[i];
                    if ("addFont".equals(method.getName())) {
                        addFontMethod = method;
                    }
                }

                if (addFontMethod == null) {
                    return null;
                }

                addFontMethod.setAccessible(true);
                // The five arguments are the path, 0, null, -1 and -1; the Boolean result decides
                // between freeze and abort.
                boolean isAddSuccess = ((Boolean) addFontMethod.invoke(fontFamily, new Object[]{path, Integer.valueOf(0), null, Integer.valueOf(-1), Integer.valueOf(-1)})).booleanValue();
                Log.i("TypefaceCreater", "createFromFile_Hi....... isAddSuccess:" + isAddSuccess);
                if (isAddSuccess) {
                    Method allowUnsupportedFontMethod = fontFamilyClass.getDeclaredMethod("allowUnsupportedFont", new Class[0]);
                    allowUnsupportedFontMethod.setAccessible(true);
                    allowUnsupportedFontMethod.invoke(fontFamily, new Object[0]);
                    Method freezeMethod = fontFamilyClass.getDeclaredMethod("freeze", new Class[0]);
                    freezeMethod.setAccessible(true);
                    freezeMethod.invoke(fontFamily, new Object[0]);
                    Field mNativePtrField = fontFamilyClass.getDeclaredField("mNativePtr");
                    mNativePtrField.setAccessible(true);
                    long mNativePtr = ((Long) mNativePtrField.get(fontFamily)).longValue();
                    Method nativeCreateFromArrayMethod = Typeface.class.getDeclaredMethod("nativeCreateFromArray", new Class[]{long[].class, Integer.TYPE, Integer.TYPE});
                    nativeCreateFromArrayMethod.setAccessible(true);
                    long[] familyPtrs = new long[]{mNativePtr};
                    long langNativePtr = ((Long) nativeCreateFromArrayMethod.invoke(null, new Object[]{familyPtrs, Integer.valueOf(-1), Integer.valueOf(-1)})).longValue();
                    return createFromNativePtr(langNativePtr);
                } else {
                    Method abortCreationMethod = fontFamilyClass.getDeclaredMethod("abortCreation", new Class[0]);
                    abortCreationMethod.setAccessible(true);
                    abortCreationMethod.invoke(fontFamily, new Object[0]);
                }
            } else {
                Log.e("TypefaceCreater", "createFromFile_Hi Font not found, path:" + path);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    private static Typeface createFileViaNativeFamilyAdd(String path) {
        try {
            // Requires a non-null sFallbackFonts like the API 26 path, but looks up the
            // two-parameter addFont(String, int) by exact signature.
            Field fallbackFontsField = Typeface.class.getDeclaredField("sFallbackFonts");
            fallbackFontsField.setAccessible(true);
            Object sFallbackFonts = fallbackFontsField.get(null);
            if (sFallbackFonts != null) {
                Class fontFamilyClass = Class.forName("android.graphics.FontFamily");
                Object fontFamily = fontFamilyClass.newInstance();
                Method addFontMethod = fontFamilyClass.getDeclaredMethod("addFont", new Class[]{String.class, Integer.TYPE});
                addFontMethod.setAccessible(true);
                boolean isAddSuccess = ((Boolean) addFontMethod.invoke(fontFamily, new Object[]{path, Integer.valueOf(0)})).booleanValue();
                Log.i("TypefaceCreater", "createFromFile_Nor_H....... isAddSuccess:" + isAddSuccess);
                // No allowUnsupportedFont or freeze call comes before mNativePtr is read on this
                // path.
                if (isAddSuccess) {
                    Field mNativePtrField = fontFamilyClass.getDeclaredField("mNativePtr");
                    mNativePtrField.setAccessible(true);
                    long mNativePtr = ((Long) mNativePtrField.get(fontFamily)).longValue();
                    Method nativeCreateFromArrayMethod = Typeface.class.getDeclaredMethod("nativeCreateFromArray", new Class[]{long[].class});
                    nativeCreateFromArrayMethod.setAccessible(true);
                    long[] familyPtrs = new long[]{mNativePtr};
                    long langNativePtr = ((Long) nativeCreateFromArrayMethod.invoke(null, new Object[]{familyPtrs})).longValue();
                    return createFromNativePtr(langNativePtr);
                }
            } else {
                Log.e("TypefaceCreater", "createFromFile_Nor_H.... Font not found, path:" + path);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    private static Typeface createFileViaNativeFamily(String path) {
        try {
            Class fontFamilyClass = Class.forName("android.graphics.FontFamily");
            // nLangIdField holds the static method nCreateFamily(String, int); called with null
            // and 0, its long result, stored in langId, is the native family handle used below.
            Method nLangIdField = fontFamilyClass.getDeclaredMethod("nCreateFamily", new Class[]{String.class, Integer.TYPE});
            nLangIdField.setAccessible(true);
            long langId = ((Long) nLangIdField.invoke(null, new Object[]{null, Integer.valueOf(0)})).longValue();
            Method nAddFontMethod = fontFamilyClass.getDeclaredMethod("nAddFont", new Class[]{Long.TYPE, String.class});
            nAddFontMethod.setAccessible(true);
            // Adds the font file to that handle through the static nAddFont.
            boolean isAddSuccess = ((Boolean) nAddFontMethod.invoke(null, new Object[]{Long.valueOf(langId), path})).booleanValue();
            if (isAddSuccess) {
                // No FontFamily object is created here; the raw handle goes straight into the
                // array.
                long[] nativePtrs = new long[]{langId};
                Method nativeCreateFromArrayMethod = Typeface.class.getDeclaredMethod("nativeCreateFromArray", new Class[]{long[].class});
                nativeCreateFromArrayMethod.setAccessible(true);
                long langNativePtr = ((Long) nativeCreateFromArrayMethod.invoke(null, new Object[]{nativePtrs})).longValue();
                return createFromNativePtr(langNativePtr);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Shared final step for most builders: wraps a native typeface pointer with Typeface's private
     * long constructor, returning null if the lookup or construction throws.
     */
    private static Typeface createFromNativePtr(long nativePtr) {
        try {
            Constructor typefaceContrustor = Typeface.class.getDeclaredConstructor(new Class[]{Long.TYPE});
            typefaceContrustor.setAccessible(true);
            Typeface typeface = (Typeface) typefaceContrustor.newInstance(new Object[]{Long.valueOf(nativePtr)});
            return typeface;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
