/*
 * Holds process-wide settings and storage paths in static fields. The static block fills
 * pressureTable at class load; init derives every directory field from the app's files folder and
 * creates each one, so those paths stay empty until it runs. shareBucket and serverUrl read system
 * properties on each call.
 */
package com.dalnezo.makefont;

import android.content.Context;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppConfig {
    /**
     * Read once, at class load, from system properties.
     */
    public static String secretKeyOne = System.getProperty("makefont.secretKeyOne", "");
    public static String secretKeyTwo = System.getProperty("makefont.secretKeyTwo", "");
    public static String extraKey = "";
    public static String ossEndpoint = UrlBuilder.OSS_ENDPOINT;
    public static String appDataPath = "";
    public static String appCachePath = "";

    public static boolean isReady = false;
    public static boolean isInitialized = false;

    public static String handwritingDir = "";
    public static String productDir = "";
    public static String templateDir = "";
    public static String localFontDir = "";
    public static String imageCacheDir = "";
    public static String cameraDir = "";
    public static String tempCutPhotoFile = "";
    public static String tempPhotoCutFile = "";
    public static String[] fontTempDirs = new String[0];

    // pressureTable[n - 1] places an n-character font name on the 360 x 360 cover: {size, x1, y1, x2, y2, ...}
    public static final int[][] pressureTable = new int[10][];

    static {
        // For n = 5: rows 2, cols 3, size 100. Characters 0 to 2 sit at x 30, 130 and 230 on y 80.
        // The last two are centred on their own count, at x 80 and 180 on y 180.
        for (int n = 1; n <= pressureTable.length; n++) {
            // Names of up to three characters use one row; size caps at 150, so n = 1 gives 150 at
            // (105, 105).
            int rows = n <= 3 ? 1 : 2, cols = (n + rows - 1) / rows, size = Math.min(300 / cols, 150);
            int[] t = pressureTable[n - 1] = new int[2 * n + 1];
            t[0] = size;
            for (int i = 0; i < n; i++) {
                int r = i / cols, inRow = r < rows - 1 ? cols : n - cols * (rows - 1);
                t[2 * i + 1] = (360 - inRow * size) / 2 + (i % cols) * size;
                t[2 * i + 2] = (360 - rows * size) / 2 + r * size;
            }
        }
    }

    public static void init(Context context) {
        File base = context.getExternalFilesDir(null);
        // Falls back to internal storage when getExternalFilesDir returns null.
        if (base == null) base = context.getFilesDir();
        String root = base.getAbsolutePath() + File.separator;
        handwritingDir = dir(root + "handwriting/");
        productDir = dir(root + "product/");
        templateDir = dir(root + "template/");
        localFontDir = dir(root + "localfont/");
        imageCacheDir = dir(root + "imagecache");
        cameraDir = dir(root + "camera");
        tempCutPhotoFile = root + "temp_cut_photo.jpg";
        tempPhotoCutFile = root + "temp_photo.jpg";
        fontTempDirs = new String[]{dir(root + "fonttemp"), imageCacheDir};
        isInitialized = true;
    }

    private static String dir(String path) {
        // The mkdirs result is ignored; the path is returned either way.
        new File(path).mkdirs();
        return path;
    }

    /** The OSS bucket of product uploads: a setting (makefont.shareBucket) no file holds; the given literal otherwise. */
    public static String shareBucket(String bucket) {
        return System.getProperty("makefont.shareBucket", bucket);
    }

    /** Points the app's placeholder hosts at the server named by the system property makefont.server. */
    public static String serverUrl(String url) {
        String server = System.getProperty("makefont.server");
        if (server == null || server.isEmpty() || url == null) return url;
        // Group 1 is the host; group 3 is everything after the optional port.
        Matcher m = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*://([^/?#:]+)(:\\d+)?(.*)$", Pattern.DOTALL).matcher(url);
        if (!m.matches()) return url;
        String host = m.group(1).toLowerCase();
        // Only hosts ending in .example and the two named hosts, compared in lower case, are
        // rewritten.
        if (!host.endsWith(".example") && !host.equals("oss-cn-beijing.aliyuncs.com") && !host.equals("graph.qq.com")) return url;
        // A trailing '/' on the server is dropped before url's path and query are appended, so
        // url's scheme, host and port are all replaced.
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + m.group(3);
    }
}
