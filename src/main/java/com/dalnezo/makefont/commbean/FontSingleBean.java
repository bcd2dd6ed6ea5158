/*
 * Serializable record of one character entry: the character text, an int category, a code string,
 * a page number, the int fields shengdiao, written and status, its pinyin and an update time
 * string.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class FontSingleBean implements Serializable {
    public String fontchar;
    public int category;
    public String code;
    public int page_num;
    public int shengdiao;
    public int written;
    public int status;
    public String pinyin;
    public String update_time;
}
