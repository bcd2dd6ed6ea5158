/*
 * Serializable result and date Strings. Each is reachable as a public field and through its own
 * getter and setter, and the class does nothing beyond storing the two values.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class PersonalFontCreatePostAliyunUploadInfoResult implements Serializable {
    public String result;
    public String date;

    public String getResult() { return result; }

    public void setResult(String result) { this.result = result; }

    public String getDate() { return date; }

    public void setDate(String date) { this.date = date; }
}
