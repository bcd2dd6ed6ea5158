/*
 * Serializable record of one list entry, held in flat public fields: ids and names, the owner's
 * name and image URL, a date, activity id and name, several counters and int flags, and three
 * picture URLs. zan_count, view_count and down_count are Strings, while complete_count is an int.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class FontListItem implements Serializable {
    public String ziku_id;
    public String ziku_name;
    public String user_id;
    public String user_name;
    public String user_img_url;
    public String date;
    public int act_id;
    public String act_name;
    public String zan_count;
    public String is_zan;
    public int gz_state;
    public String view_count;
    public String down_count;
    public int complete_count;
    public int is_show;
    public int is_sign;
    public String ziku_bigpic;
    public String newpic_url;
    public String smallpicurl;
}
