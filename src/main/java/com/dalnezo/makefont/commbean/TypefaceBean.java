/*
 * Describes one font as the app tracks it: identity, pictures and description, download address
 * and level, activity and document links, counts, letter-paper details, pricing and payment state,
 * and two local flags for built-in and downloading. Most fields are private behind accessor pairs;
 * good_count and share_count are public yet also have accessors, and user_id, user_name and step
 * are public with none, so they are read directly. The class is Serializable with a fixed
 * serialVersionUID.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class TypefaceBean implements Serializable {

    private static final long serialVersionUID = -219562493223686115L;

    private String ziku_id;//当前字库的id
    private String ziku_pic;
    private String ziku_desc;
    private String ziku_name;
    /**
     * font_type is a bare int code; the comments on step and commodity_type tie its values 7 and 8
     * to those fields.
     */
    private int font_type;

    private String ttf_url;

    private int ttf_level;

    private String act_id;//当前字库如果是活动字库的活动Id
    private String act_name;//活动表示字库时候字体名称显示为活动主题名字

    private String doc_id;
    /**
     * Public and also reachable through getGoodCount and setGoodCount; both paths touch the same
     * field, which defaults to 0, unlike ProductionBean's -1.
     */
    public int good_count;
    private String is_good;
    public int share_count;
    /**
     * A boxed Long, so it can hold null; getDate and setDate pass it through without unboxing.
     */
    private Long date;

    //以下属性制作信纸时候需要用到
    private String ziku_bgpic;
    private int ziku_state;
    private String owner_name;
    /**
     * Stored as a String, apart from the float price field; setFontPrice and getFontPrice reach
     * this one, setPrice and getPrice the other, and nothing here keeps them in step.
     */
    private String font_price;
    private String doc_content;//信件正文
    private String bg_num;//信纸背景图标号
    private String public_url;//发布到我的信件的地址
    public int user_id;//如果制作信纸样式是M的需要传userid作为判断制作信纸的授权
    public String user_name;
    public int step;//如果fonttype返回7时候需要从这里获取 1-关注发布 2-关注支持 3-关注分享
    private float price;//购买字体时候的价格
    private int is_pay;//如果是收费字体时候是否已经支付费用
    private int commodity_type;//如果fonttype返回8的时候需要判断商品类型 10-买断 11-代言
    /**
     * Both flags start false on every new instance and change only through setBuildIn and
     * setDownloading.
     */
    private boolean isBuildIn = false;//是否是内置字体
    private boolean downloading = false;//字体下载标志

    public String getDoc_content() {
        return doc_content;
    }

    public void setDoc_content(String doc_content) {
        this.doc_content = doc_content;
    }


    public String getBg_num() {
        return bg_num;
    }

    public void setBg_num(String bg_num) {
        this.bg_num = bg_num;
    }

    public String getPublic_url() {
        return public_url;
    }

    public void setPublic_url(String public_url) {
        this.public_url = public_url;
    }

    /**
     * setZikuId and the other camelCase accessors below map onto the snake_case fields declared
     * above.
     */
    public void setZikuId(String zikuId) {
        this.ziku_id = zikuId;
    }

    public String getZikuId() {
        return ziku_id;
    }

    public void setZikuPic(String zikuPic) {
        this.ziku_pic = zikuPic;
    }

    public String getZikuPic() {
        return ziku_pic;
    }

    public void setZikuDesc(String desc) {
        this.ziku_desc = desc;
    }

    public String getZikuDesc() {
        return ziku_desc;
    }

    public void setZikuName(String zikuName) {
        this.ziku_name = zikuName;
    }

    public String getZikuName() {
        return ziku_name;
    }

    public void setFontType(int type) {
        this.font_type = type;
    }

    public int getFontType() {
        return font_type;
    }

    public void setFontPrice(String price) {
        this.font_price = price;
    }

    public String getFontPrice() {
        return font_price;
    }

    public void setTtfUrl(String url) {
        this.ttf_url = url;
    }

    public String getTtfUrl() {
        return ttf_url;
    }

    public void setTtfLevel(int leve) {
        this.ttf_level = leve;
    }

    public int getTtfLevel() {
        return ttf_level;
    }

    public void setActId(String id) {
        this.act_id = id;
    }

    public String getActId() {
        return act_id;
    }

    public void setActName(String name) {
        this.act_name = name;
    }

    public String getActName() {
        return act_name;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getIs_pay() {
        return is_pay;
    }

    public void setIs_pay(int is_pay) {
        this.is_pay = is_pay;
    }

    public int getCommodity_type() {
        return commodity_type;
    }

    public void setCommodity_type(int commodity_type) {
        this.commodity_type = commodity_type;
    }

    public void setDocId(String id) {
        this.doc_id = id;
    }

    public String getDocId() {
        return doc_id;
    }

    public void setGoodCount(int count) {
        this.good_count = count;
    }

    public int getGoodCount() {
        return good_count;
    }

    public void setIsGood(String isGood) {
        this.is_good = isGood;
    }

    public String getIsGood() {
        return is_good;
    }

    public void setShareCount(int count) {
        this.share_count = count;
    }

    public int getShareCount() {
        return share_count;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Long getDate() {
        return date;
    }

    /**
     * The accessor names say BigPic, but they read and write ziku_bgpic.
     */
    public void setZikuBigPic(String pic) {
        this.ziku_bgpic = pic;
    }

    public String getZikuBigPic() {
        return ziku_bgpic;
    }

    public void setZikuState(int state) {
        this.ziku_state = state;
    }

    public int getZikuState() {
        return ziku_state;
    }

    public void setOwnerName(String name) {
        this.owner_name = name;
    }

    public String getOwnerName() {
        return owner_name;
    }

    public void setBuildIn(boolean isBuildIn) {
        this.isBuildIn = isBuildIn;
    }

    /**
     * Boolean getters here use the get prefix, not is, so getBuildIn and getDownloading are the
     * names to call.
     */
    public boolean getBuildIn() {
        return isBuildIn;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean getDownloading() {
        return downloading;
    }

    /**
     * Prints every declared field except serialVersionUID, including the public ones and the two
     * local flags, in declaration order.
     */
    @Override
    public String toString() {
        return "TypefaceBean{" +
                "ziku_id='" + ziku_id + '\'' +
                ", ziku_pic='" + ziku_pic + '\'' +
                ", ziku_desc='" + ziku_desc + '\'' +
                ", ziku_name='" + ziku_name + '\'' +
                ", font_type=" + font_type +
                ", ttf_url='" + ttf_url + '\'' +
                ", ttf_level=" + ttf_level +
                ", act_id='" + act_id + '\'' +
                ", act_name='" + act_name + '\'' +
                ", doc_id='" + doc_id + '\'' +
                ", good_count=" + good_count +
                ", is_good='" + is_good + '\'' +
                ", share_count=" + share_count +
                ", date=" + date +
                ", ziku_bgpic='" + ziku_bgpic + '\'' +
                ", ziku_state=" + ziku_state +
                ", owner_name='" + owner_name + '\'' +
                ", font_price='" + font_price + '\'' +
                ", doc_content='" + doc_content + '\'' +
                ", bg_num='" + bg_num + '\'' +
                ", public_url='" + public_url + '\'' +
                ", user_id=" + user_id +
                ", user_name='" + user_name + '\'' +
                ", step=" + step +
                ", price=" + price +
                ", is_pay=" + is_pay +
                ", commodity_type=" + commodity_type +
                ", isBuildIn=" + isBuildIn +
                ", downloading=" + downloading +
                '}';
    }
}
