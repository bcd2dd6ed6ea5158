/*
 * Serializable upload path answer: a result String plus three path strings, photobig, unzip and
 * fontpic.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class PersonalFontCreateAliyunUploadPath implements Serializable {
    public String result;
    public String photobig;
    public String unzip;
    public String fontpic;
}
