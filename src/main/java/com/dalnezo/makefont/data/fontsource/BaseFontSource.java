package com.dalnezo.makefont.data.fontsource;

import okhttp3.Request;

/** A file to download: its request, where it is cached, and the data that names it. */
public abstract class BaseFontSource {
    public abstract Object getData();

    public abstract Request.Builder createRequestBuilder();

    public abstract String getCachePath();
}
