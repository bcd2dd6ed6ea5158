/*
 * Serializable result of an upload, carrying a result, a picture URL and a date as Strings.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class UploadCameraLocalFontnamePicInfo implements Serializable {
    public String result;
    public String picurl;
    public String date;
}
