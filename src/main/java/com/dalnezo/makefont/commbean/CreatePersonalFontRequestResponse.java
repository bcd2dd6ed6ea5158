/*
 * Reply to a font creation request, with every field kept as a string, including ids, times and
 * is_first.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class CreatePersonalFontRequestResponse implements Serializable {
    public String result;
    public String msg;
    public String ziku_id;
    public String date;
    public String upload_time;
    public String is_first;
}
