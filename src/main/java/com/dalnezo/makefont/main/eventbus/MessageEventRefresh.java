/*
 * A Serializable refresh message whose int type tells receivers which of its optional fields are
 * meaningful. Each constructor sets the type plus one combination of fields and leaves the rest at
 * null or zero. Setters let any field except ziku_state be changed afterwards.
 */
package com.dalnezo.makefont.main.eventbus;

import java.io.Serializable;

public class MessageEventRefresh implements Serializable {
    /**
     * Type codes for the type field; nothing in the class checks a type against these values, so
     * any int is accepted.
     */
    public static final int TYPE_SHARE_COUNT = 1;
    public static final int TYPE_GOOD_COUNT = 2;
    public static final int TYPE_RELATIONSHIP = 3;
    public static final int TYPE_DOWNLOAD_COUNT = 4;
    public static final int TYPE_PRODUCT_EDIT = 5; // 作品被编辑
    public static final int TYPE_PRODUCT_DELETE = 6; // 作品被删除
    public static final int TYPE_UPDATE_MAIN_MY_FONT = 7;
    public static final int TYPE_UPDATE_MAIN_MESSAGE = 8; // 主页消息有更新
    public static final int TYPE_UPDATE_MY_FONT_STATE = 9;
    public static final int TYPE_WRITE_LOAD_TTF = 10; // 书写页加载ttf

    /**
     * Set only by the four-argument constructor that takes ziku_state; it has a getter but no
     * setter.
     */
    private String ziku_state;

    public String getZiku_state() {
        return ziku_state;
    }

    public MessageEventRefresh(int type, String ziku_id, String ziku_state, String production_state) {
        this.type = type;
        this.ziku_id = ziku_id;
        this.ziku_state = ziku_state;
    }

    /**
     * Type-only event; every other field keeps its default value.
     */
    public MessageEventRefresh(int type) {
        this.type = type;
    }

    public MessageEventRefresh(int type, String production_id) {
        this.type = type;
        this.production_id = production_id;
    }

    /**
     * An int second argument selects this overload: for example, new MessageEventRefresh(8, 1)
     * sets fromMsgList to 1.
     */
    public MessageEventRefresh(int type, int fromMsgList) {
        this.type = type;
        this.fromMsgList = fromMsgList;
    }

    /**
     * Two Strings select this overload; adding an int good_count selects the next one.
     */
    public MessageEventRefresh(int type, String ziku_id, String production_id) {
        this.type = type;
        this.ziku_id = ziku_id;
        this.production_id = production_id;
    }

    public MessageEventRefresh(int type, String ziku_id, String production_id, int good_count) {
        this.type = type;
        this.ziku_id = ziku_id;
        this.production_id = production_id;
        this.good_count = good_count;
    }

    /**
     * Overloads that take a String and then a number differ by the number's type: an int such as 1
     * selects this gz_state constructor, while a long such as 1L selects the update_date one
     * below.
     */
    public MessageEventRefresh(int type, String target_id, int gz_state) {
        this.type = type;
        this.target_id = target_id;
        this.gz_state = gz_state;
    }

    public MessageEventRefresh(int type, String production_id, long update_date) {
        this.type = type;
        this.production_id = production_id;
        this.update_date = update_date;
    }

    /**
     * Fixes the serialization id so that serialized forms stay compatible while it is unchanged.
     */
    private static final long serialVersionUID = -5429649168906992427L;
    private int type;
    private String ziku_id;
    private String target_id;
    private String production_id;
    private int good_count;
    private int gz_state;
    private long update_date;
    private int fromMsgList;         // 是否来自消息列表

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getZiku_id() {
        return ziku_id;
    }

    public void setZiku_id(String ziku_id) {
        this.ziku_id = ziku_id;
    }

    public String getTarget_id() {
        return target_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public String getProduction_id() {
        return production_id;
    }

    public void setProduction_id(String production_id) {
        this.production_id = production_id;
    }

    public int getGood_count() {
        return good_count;
    }

    public void setGood_count(int good_count) {
        this.good_count = good_count;
    }

    public int getGz_state() {
        return gz_state;
    }

    public void setGz_state(int gz_state) {
        this.gz_state = gz_state;
    }

    public long getUpdate_date() {
        return update_date;
    }

    public void setUpdate_date(long update_date) {
        this.update_date = update_date;
    }

    public int getFromMsgList() {
        return fromMsgList;
    }

    public void setFromMsgList(int fromMsgList) {
        this.fromMsgList = fromMsgList;
    }

    /**
     * Builds a debug string of every field except ziku_state.
     */
    @Override
    public String toString() {
        return "MessageEventRefresh{" +
                "type=" + type +
                ", ziku_id='" + ziku_id + '\'' +
                ", target_id='" + target_id + '\'' +
                ", production_id='" + production_id + '\'' +
                ", good_count=" + good_count +
                ", gz_state=" + gz_state +
                ", update_date=" + update_date +
                ", fromMsgList=" + fromMsgList +
                ", product=" + production_id +
                '}';
    }
}
