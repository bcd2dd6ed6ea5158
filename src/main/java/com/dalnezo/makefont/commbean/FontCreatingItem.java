/*
 * Holds one font entry, mostly as strings: the ziku_id, ziku_name, style_name and user_name,
 * counts, URLs for the ttf, zip, data and contour files, picture links, brush settings, event and
 * model ids, and several state strings. Some fields are public and read directly, as FontCreating
 * does with is_ttf and ttf_state, while others are reached only through getters and setters. A few
 * accessors use camelCase names over snake_case fields. Besides the font data, it keeps view state
 * such as isOpen, itemType, and the text and image shown when a list is empty. Every accessor only
 * reads or replaces its field.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;
import java.util.ArrayList;

public class FontCreatingItem implements Serializable {

    /**
     * Fixed serialization id, so serialized copies stay readable while the fields remain
     * compatible.
     */
    private static final long serialVersionUID = 5008952569086160939L;
    /**
     * Returns 0, the same value as METHORD_WRITE.
     */
    public static int getMethordWrite(){return 0;}
    /**
     * The three METHORD values match the codes noted on the method field; nothing in the code ties
     * that field to them.
     */
    public static final int METHORD_WRITE = 0;
    public static final int METHORD_PHOTO = 1;
    public static final int METHORD_WRITE_PIC=2;

    private String font_type;
    private String style_name;
    private String ziku_id;
    /**
     * ziku_id is a string, like the other ids except act_id and model_id.
     */
    private String ziku_name;
    private String user_name;
    /**
     * Kept as a string; FontCreating.getLatestNoTTFFont parses it with Long.parseLong and treats
     * the larger number as newer, so it must hold decimal digits whenever ttf_state is "0".
     */
    private String date;
    /**
     * The counts are strings, so any arithmetic on them needs parsing first.
     */
    private String download_count;

    private String complete_count;
    private String want_count;
    private String ttf_url;
    private String brush_width;
    private String brush_type;
    private String late_data;
    private String zip_url;
    private String data_url;
    private String contour_url;
    private String mode;
    private String is_delete;
    private String ziku_pic;
    private String ttf_level;
    private String is_alone;
    private String inipath;
    private String desc;
    private String bg_num;
    /**
     * act_id and model_id are ints and are 0 when never set, while the string fields are null.
     */
    private int act_id;
    private int model_id;
    private String act_name;
    private String model_name;
    private String doc_id;
    private String fontEffctImage;
    public boolean haveFont;     //上传的时候有没有字
    /**
     * Like haveFont, a public flag that starts false.
     */
    public boolean jumpCreate;

    /**
     * The public fields from here on can be read directly as well as through their accessors, and
     * a direct write and a setter change the same field.
     */
    public String state;
    public String v_pic;
    private String create_version;
    private String tmpic;
    private String font_state;
    private String ziku_bigpic;
    private int method;// 0 写字创建  1 拍照创建  2 画板画出来的图
    private String step;
    private String smallpicurl;

    public String newpic_url;
    private String zoom;
    public String smallpic;
    public String ziku_state;
    /**
     * Starts false; as a boolean it follows the bean pattern, with isOpen and setOpen as its
     * accessors.
     */
    private boolean isOpen = false;
    /**
     * Public and null until set; setImages stores the list it is given, and getImages returns that
     * same list, so a caller's changes show up in this item.
     */
    public ArrayList<String> images;
    /**
     * FontCreating.getNoTTFFontList keeps an item only when this equals "0" ignoring case, and
     * null or empty counts as not "0".
     */
    public String is_ttf;
    public String goal_num;
    /**
     * FontCreating.getLatestNoTTFFont looks at the date only when this is "0".
     */
    public String ttf_state;// 0 未生成  1 已经生成
    public String input_ttf;
    public String new_ziku;
    public String up_sc ;
    /**
     * Starts at -1 until a resource id is set, while showEmptyText starts null.
     */
    public int showEmptyImageResId = -1;
    public String showEmptyText;

    public String getFontEffctImage() {
        return fontEffctImage;
    }

    public void setFontEffctImage(String fontEffctImage) {
        this.fontEffctImage = fontEffctImage;
    }
    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getV_pic() {
        return v_pic;
    }

    public void setV_pic(String v_pic) {
        this.v_pic = v_pic;
    }

    public String getNewpic_url() {
        return newpic_url;
    }

    public void setNewpic_url(String newpic_url) {
        this.newpic_url = newpic_url;
    }
    /**
     * Declared after its accessors, which Java allows; as an int it is 0 until setItemType is
     * called.
     */
    private int itemType;

    public String getTtf_state() {
        return ttf_state;
    }

    /**
     * Changing this to or from "0" moves the item into or out of the scan in
     * FontCreating.getLatestNoTTFFont.
     */
    public void setTtf_state(String ttf_state) {
        this.ttf_state = ttf_state;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public String getZiku_state() {

        return ziku_state;
    }

    public void setZiku_state(String ziku_state) {
        this.ziku_state = ziku_state;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public int getAct_id() {
        return act_id;
    }

    public void setAct_id(int act_id) {
        this.act_id = act_id;
    }

    public int getModel_id() {
        return model_id;
    }

    public void setModel_id(int model_id) {
        this.model_id = model_id;
    }

    public String getAct_name() {
        return act_name;
    }

    public void setAct_name(String act_name) {
        this.act_name = act_name;
    }

    public String getFont_type() {
        return font_type;
    }

    public void setFont_type(String font_type) {
        this.font_type = font_type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTtf_level() {
        return ttf_level;
    }

    public void setTtf_level(String ttf_level) {
        this.ttf_level = ttf_level;
    }

    public String getIs_alone() {
        return is_alone;
    }

    public void setIs_alone(String is_alone) {
        this.is_alone = is_alone;
    }

    public String getInipath() {
        return inipath;
    }

    public void setInipath(String inipath) {
        this.inipath = inipath;
    }

    public String getZiku_bigpic() {
        return ziku_bigpic;
    }

    public void setZiku_bigpic(String ziku_bigpic) {
        this.ziku_bigpic = ziku_bigpic;
    }

    public String getIs_delete() {
        return is_delete;
    }

    public void setIs_delete(String is_delete) {
        this.is_delete = is_delete;
    }

    public String getZoom() {
        return zoom;
    }

    public void setZoom(String zoom) {
        this.zoom = zoom;
    }

    public String getSmallpicurl() {
        return smallpicurl;
    }

    public void setSmallpicurl(String smallpicurl) {
        this.smallpicurl = smallpicurl;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getZiku_pic() {
        return ziku_pic;
    }

    public void setZiku_pic(String ziku_pic) {
        this.ziku_pic = ziku_pic;
    }

    /**
     * Returns the stored code as it is; nothing limits it to 0, 1 or 2.
     */
    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getWant_count() {
        return want_count;
    }

    public void setWant_count(String want_count) {
        this.want_count = want_count;
    }

    public String getContour_url() {
        return contour_url;
    }

    public void setContour_url(String contour_url) {
        this.contour_url = contour_url;
    }

    public String getZiku_name() {
        return ziku_name;
    }

    public void setZiku_name(String ziku_name) {
        this.ziku_name = ziku_name;
    }

    public String getStyle_name() {
        return style_name;
    }

    public void setStyle_name(String style_name) {
        this.style_name = style_name;
    }

    public String getZiku_id() {
        return ziku_id;
    }

    public void setZiku_id(String ziku_id) {
        this.ziku_id = ziku_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    /**
     * Returns the raw string; FontCreating skips an item when this is null.
     */
    public String getDate() {
        return date;
    }

    /**
     * Accepts any string, including null; the only parsing is in FontCreating.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getDownload_count() {
        return download_count;
    }

    public void setDownload_count(String download_count) {
        this.download_count = download_count;
    }

    public String getComplete_count() {
        return complete_count;
    }

    public void setComplete_count(String complete_count) {
        this.complete_count = complete_count;
    }

    public String getTtf_url() {
        return ttf_url;
    }

    public void setTtf_url(String ttf_url) {
        this.ttf_url = ttf_url;
    }

    public String getBrush_width() {
        return brush_width;
    }

    public void setBrush_width(String brush_width) {
        this.brush_width = brush_width;
    }

    public String getBrush_type() {
        return brush_type;
    }

    public void setBrush_type(String brush_type) {
        this.brush_type = brush_type;
    }

    public String getLate_data() {
        return late_data;
    }

    public void setLate_data(String late_data) {
        this.late_data = late_data;
    }

    public String getZip_url() {
        return zip_url;
    }

    public void setZip_url(String zip_url) {
        this.zip_url = zip_url;
    }

    public String getData_url() {
        return data_url;
    }

    public void setData_url(String data_url) {
        this.data_url = data_url;
    }

    public String getBg_num() {
        return bg_num;
    }

    public void setBg_num(String bg_num) {
        this.bg_num = bg_num;
    }

    public String getNew_ziku() {
        return new_ziku;
    }

    public void setNew_ziku(String new_ziku) {
        this.new_ziku = new_ziku;
    }
    public String getDoc_id() {
        return doc_id;
    }

    public void setDoc_id(String doc_id) {
        this.doc_id = doc_id;
    }

    public String getUp_sc() {
        return up_sc;
    }

    public void setUp_sc(String up_sc) {
        this.up_sc = up_sc;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * This pair and the next three use camelCase names over goal_num, input_ttf, create_version
     * and font_state; only goal_num and input_ttf are also public.
     */
    public String getGoalNum() {
        return goal_num;
    }

    public void setGoalNum(String goalNum) {
        this.goal_num = goalNum;
    }

    public String getInputTtf() {
        return input_ttf;
    }

    public void setInputTtf(String inputTtf) {
        this.input_ttf = inputTtf;
    }
    public String getCreateVersion() {
        return create_version;
    }

    public void setCreateVersion(String createVersion) {
        this.create_version = createVersion;
    }
    public String getTmpic() {
        return tmpic;
    }

    public void setTmpic(String tmpic) {
        this.tmpic = tmpic;
    }
    public String getFontState() {
        return font_state;
    }

    public void setFontState(String fontState) {
        this.font_state = fontState;
    }


    @Override
    public String toString() {
        // Lists nearly every field but leaves out haveFont, jumpCreate, showEmptyImageResId and
        // showEmptyText.
        return "FontCreatingItem{" +
                "font_type='" + font_type + '\'' +
                ", style_name='" + style_name + '\'' +
                ", ziku_id='" + ziku_id + '\'' +
                ", ziku_name='" + ziku_name + '\'' +
                ", user_name='" + user_name + '\'' +
                ", date='" + date + '\'' +
                ", download_count='" + download_count + '\'' +
                ", complete_count='" + complete_count + '\'' +
                ", want_count='" + want_count + '\'' +
                ", ttf_url='" + ttf_url + '\'' +
                ", brush_width='" + brush_width + '\'' +
                ", brush_type='" + brush_type + '\'' +
                ", late_data='" + late_data + '\'' +
                ", zip_url='" + zip_url + '\'' +
                ", data_url='" + data_url + '\'' +
                ", contour_url='" + contour_url + '\'' +
                ", mode='" + mode + '\'' +
                ", is_delete='" + is_delete + '\'' +
                ", ziku_pic='" + ziku_pic + '\'' +
                ", ttf_level='" + ttf_level + '\'' +
                ", is_alone='" + is_alone + '\'' +
                ", inipath='" + inipath + '\'' +
                ", desc='" + desc + '\'' +
                ", bg_num='" + bg_num + '\'' +
                ", act_id=" + act_id +
                ", model_id=" + model_id +
                ", act_name='" + act_name + '\'' +
                ", model_name='" + model_name + '\'' +
                ", doc_id='" + doc_id + '\'' +
                ", input_ttf='" + input_ttf + '\'' +
                ", goal_num='" + goal_num + '\'' +
                ", new_ziku='" + new_ziku + '\'' +
                ", up_sc='" + up_sc + '\'' +
                ", state='" + state + '\'' +
                ", create_version='" + create_version + '\'' +
                ", tmpic='" + tmpic + '\'' +
                ", font_state='" + font_state + '\'' +
                ", ziku_bigpic='" + ziku_bigpic + '\'' +
                ", method=" + method +
                ", step='" + step + '\'' +
                ", smallpicurl='" + smallpicurl + '\'' +
                ", zoom='" + zoom + '\'' +
                ", smallpic='" + smallpic + '\'' +
                ", ziku_state='" + ziku_state + '\'' +
                ", v_pic='" + v_pic + '\'' +
                ", newpic_url='" + newpic_url + '\'' +
                ", is_ttf='" + is_ttf + '\'' +
                ", ttf_state='" + ttf_state + '\'' +
                ", images=" + images +
                ", fontEffctImage='" + fontEffctImage + '\'' +
                ", isOpen=" + isOpen +
                ", itemType=" + itemType +
                '}';
    }
}
