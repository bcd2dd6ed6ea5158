/*
 * Serializable pair of an HTTP response code and a body string. isConnectionOk is true only for
 * 200 (HttpURLConnection.HTTP_OK), so a 304 or a 500 both count as not OK.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class HttpRequestResult implements Serializable {
    public int responseCode;
    public String result;

    public boolean isConnectionOk() { return responseCode == java.net.HttpURLConnection.HTTP_OK; }
}
