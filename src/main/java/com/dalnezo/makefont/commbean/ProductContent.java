/*
 * Carries one work record as plain strings: a result, a message, an id, a zip address, four
 * picture addresses, a date and h_url, each with a getter and setter. Nothing is parsed or
 * checked, so any field can be null.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

/**
 * 作品信息
 */
public class ProductContent implements Serializable {
    private static final long serialVersionUID = -6562730514556941177L;
    /**
     * Stored as text, and this class never checks its value.
     */
    private String result;
    private String msg;
    private String id;
    /**
     * Field names use underscores and the accessors repeat them, as in getZip_url and
     * getThumb_pic, so renaming a field also means renaming its getter and setter.
     */
    private String zip_url;
    private String thumb_pic;
    private String big_pic;
    private String square_pic;
    private String surface_pic;
    private String date;
    private String h_url;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getZip_url() {
        return zip_url;
    }

    public void setZip_url(String zip_url) {
        this.zip_url = zip_url;
    }

    public String getBig_pic() {
        return big_pic;
    }

    public String getH_url() {
        return h_url;
    }

    public void setH_url(String h_url) {
        this.h_url = h_url;
    }

    public void setBig_pic(String big_pic) {
        this.big_pic = big_pic;
    }

    public String getSquare_pic() {
        return square_pic;
    }

    public void setSquare_pic(String square_pic) {
        this.square_pic = square_pic;
    }

    public String getSurface_pic() {
        return surface_pic;
    }

    public void setSurface_pic(String surface_pic) {
        this.surface_pic = surface_pic;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getThumb_pic() {
        return thumb_pic;
    }

    public void setThumb_pic(String thumb_pic) {
        this.thumb_pic = thumb_pic;
    }

    @Override
    public String toString() {
        // Includes every field, though big_pic is printed before thumb_pic, unlike the declaration
        // order.
        return "ProductContent{" +
                "result='" + result + '\'' +
                ", msg='" + msg + '\'' +
                ", id='" + id + '\'' +
                ", zip_url='" + zip_url + '\'' +
                ", big_pic='" + big_pic + '\'' +
                ", thumb_pic='" + thumb_pic + '\'' +
                ", square_pic='" + square_pic + '\'' +
                ", surface_pic='" + surface_pic + '\'' +
                ", date='" + date + '\'' +
                ", h_url='" + h_url + '\'' +
                '}';
    }
}
