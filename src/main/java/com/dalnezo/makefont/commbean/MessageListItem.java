/*
 * Serializable message entry: sender fields (id, name, image URL), activity fields, detail and
 * picture fields, a date, font fields with the owner's id and name, a completion count and some
 * text. gz_state is a String here, although FontListItem declares gz_state as an int. is_new and
 * isOpen are booleans, and text_length is an int.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class MessageListItem implements Serializable {
    public String id;
    public int type;
    public String user_id;
    public String user_name;
    public String user_img_url;
    public int act_id;
    public String act_name;
    public String act_type;
    public String detail_id;
    public String detail;
    public String pic;
    public String pic_url;
    public String pic_size;
    public String date;
    public String font_name;
    public String ziku_userid;
    public String ziku_username;
    public int complete_count;
    public String gz_state;
    public String s_text;
    public boolean is_new;
    public int text_length;
    public boolean isOpen;
}
