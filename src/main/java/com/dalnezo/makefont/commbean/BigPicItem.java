/*
 * Plain holder for a large-picture entry: a list of picture strings, a single picture string and
 * the id the entry belongs to. The fields are public and also have accessors.
 */
package com.dalnezo.makefont.commbean;

import java.util.List;

public class BigPicItem {

    public List<String> picarray;
    public String picurl;
    public String ziku_id;

    public List<String> getPicarray() {
        return picarray;
    }

    public void setPicarray(List<String> picarray) {
        this.picarray = picarray;
    }

    public String getZiku_id() {
        return ziku_id;
    }

    public void setZiku_id(String ziku_id) {
        this.ziku_id = ziku_id;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }
}
