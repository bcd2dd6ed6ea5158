/*
 * Gives Universal Image Loader connections whose URL first passes through AppConfig.serverUrl and
 * which carry a fixed Referer header.
 */
package com.dalnezo.makefont.commutil;

import android.content.Context;

import com.dalnezo.makefont.AppConfig;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

public class RefererImageDownloader extends BaseImageDownloader
{

    RefererImageDownloader( Context context)
    {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException
    {
        // The URL is mapped before the base class opens the connection, so the connection goes to
        // the mapped address.
        HttpURLConnection connection = super.createConnection(AppConfig.serverUrl(url), extra);
        connection.setRequestProperty("Referer", "https://image.fontapp.example");
        return connection;
    }
}
