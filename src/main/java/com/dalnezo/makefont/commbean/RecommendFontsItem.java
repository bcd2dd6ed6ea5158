/*
 * Holds one recommended font entry: name, provider, TTF download address, id and preview picture,
 * each behind a getter and setter.
 */
package com.dalnezo.makefont.commbean;

public class RecommendFontsItem {

    private String ziku_name;//字体名
    private String user_name;//提供人
    private String ttf_url;//ttf下载地址
    private String ziku_id;//字体id
    private String ziku_bgpic;//预览图

    /**
     * Accessor names differ from the fields: getTtfurl and setTtfurl use ttf_url, getUsername and
     * setUsername use user_name.
     */
    public String getTtfurl() {
        return ttf_url;
    }

    public void setTtfurl(String ttfurl) {
        this.ttf_url = ttfurl;
    }

    public String getZiku_id() {
        return ziku_id;
    }

    public void setZiku_id(String ziku_id) {
        this.ziku_id = ziku_id;
    }

    public String getZiku_name() {
        return ziku_name;
    }

    public void setZiku_name(String ziku_name) {
        this.ziku_name = ziku_name;
    }

    public String getZiku_bgpic() {
        return ziku_bgpic;
    }

    public void setZiku_bgpic(String ziku_bgpic) {
        this.ziku_bgpic = ziku_bgpic;
    }

    public String getUsername() {
        return user_name;
    }

    public void setUsername(String username) {
        this.user_name = username;
    }
}
