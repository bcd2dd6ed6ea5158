/*
 * Describes a font pack downloaded from a URL. The constructor hashes the URL into fileKey, which
 * names both the zip in the cache directory and the folder holding words.txt in the files
 * directory, so one URL always maps to the same two paths. getData returns that key.
 */
package com.dalnezo.makefont.fontsource;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.commutil.HashUtil;
import com.dalnezo.makefont.data.fontsource.BaseFontSource;

import okhttp3.Request;

public class FontPackSource extends BaseFontSource{
    private String fileKey;
    private String url;

    public FontPackSource(String url) {
        this.url = url;
        fileKey = HashUtil.hash(url);
    }

    public String getFileKey() {
        return fileKey;
    }

    @Override
    public Object getData() {
        return getFileKey();
    }

    @Override
    public Request.Builder createRequestBuilder() {
        return new Request.Builder().url(url);
    }

    @Override
    public String getCachePath() {
        return MainApplication.getInstance().getCacheDir() + "/" + fileKey + ".zip";
    }

    public String getWordsFilePath() {
        return MainApplication.getInstance().getFilesDir() + "/" + fileKey + "/words.txt";
    }

    public String getZipPassword() {
        // Returns the same constant for every pack, whatever fileKey is.
        return "<zip-password>";
    }
}
