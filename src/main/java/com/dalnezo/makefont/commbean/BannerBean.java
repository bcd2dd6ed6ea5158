/*
 * Holds one banner entry. It has getters but no setters or constructor, so its fields keep their
 * defaults unless set by reflection. Being Serializable, an instance can go into an Intent or
 * Bundle extra.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class BannerBean implements Serializable {
    private int type;
    private int acttype;
    private String act_name;
    private String title;
    private String content;
    private String detail;
    private String ziku_name;
    private String user_id;
    private String user_name;
    private String banner_pic;

    public int getType() { return type; }

    public int getActtype() { return acttype; }

    public String getAct_name() { return act_name; }

    public String getTitle() { return title; }

    public String getContent() { return content; }

    public String getDetail() { return detail; }

    public String getZiku_name() { return ziku_name; }

    public String getUser_id() { return user_id; }

    public String getUser_name() { return user_name; }

    public String getBanner_pic() { return banner_pic; }

}
