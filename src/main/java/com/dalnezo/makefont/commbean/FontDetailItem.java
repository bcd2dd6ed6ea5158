/*
 * One font record shared by server replies and the app's local font list. Server fields keep their
 * wire names, while fields such as fontLocalPath, progress, downloading, selected and edit hold
 * client-side state. Most fields have a getter and a setter; a few have only a getter, and
 * commodity_type and downloading are reachable under two spellings. checkRecordData decides
 * whether the record is complete enough to keep as a local font, and convertZanToGood maps another
 * API's like flag onto is_good.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class FontDetailItem implements Serializable {
    /**
     * 0 is the unset id that checkRecordData rejects.
     */
    private int ziku_id;
    private String ziku_name;
    /**
     * User ids are strings here, kept apart from createUserId and downloadUserId; only
     * downloadUserId takes part in checkRecordData.
     */
    private String user_id;
    private String user_name;
    private String owner_name;
    private String createUserId;
    private String downloadUserId;
    private long date;
    private String doc_id;
    /**
     * Two URL fields with near-identical names, ttfurl and ttf_url, each with its own accessors;
     * each setter changes only its own field.
     */
    private String ttfurl;
    private String ttf_url;
    private String tmpic;
    /**
     * ziku_bgpic, s_description, ttf_level and step have getters only.
     */
    private String ziku_bgpic;
    private String s_description;
    private String ziku_state;
    private int ttf_level;
    private int step;
    private int act_id;
    private String act_name;
    /**
     * price is a float; is_pay and commodity_type are ints whose meanings no code here decides.
     */
    private float price;
    private int is_pay;
    private int commodity_type;
    private int showChannel;
    private int parent_id;
    /**
     * is_good is text, and "0" means liked, the reverse of the font API's isZan; good_count is
     * also text.
     */
    private String is_good;
    private String good_count;
    private int complete_count;
    private long order_date;
    private String fontNameImageUrl;
    /**
     * fontLocalPath and localPath are two separate path fields; checkRecordData tests only
     * fontLocalPath.
     */
    private String fontLocalPath;
    private String fontFileUrl;
    /**
     * Zip and unpacked file sizes plus the download time, all longs that start at 0.
     */
    private long fontZipSize;
    private long fontFileSize;
    private long fontDownloadTime;
    private String localPath;
    /**
     * status starts at 1 rather than 0, so a fresh record is not in the zero state.
     */
    private int status = 1;
    /**
     * progress is a plain int with no range check in its setter.
     */
    private int progress;
    private boolean downloading;
    private boolean selected;
    private boolean edit;
    /**
     * self defaults to false like the other flags; nothing here derives it from the user ids.
     */
    private boolean self;

    public int getZiku_id() { return ziku_id; }

    public void setZiku_id(int ziku_id) { this.ziku_id = ziku_id; }

    public String getZiku_name() { return ziku_name; }

    public void setZiku_name(String ziku_name) { this.ziku_name = ziku_name; }

    public String getUser_id() { return user_id; }

    public void setUser_id(String user_id) { this.user_id = user_id; }

    public String getUser_name() { return user_name; }

    public void setUser_name(String user_name) { this.user_name = user_name; }

    public String getOwner_name() { return owner_name; }

    public void setOwner_name(String owner_name) { this.owner_name = owner_name; }

    public String getCreateUserId() { return createUserId; }

    public void setCreateUserId(String createUserId) { this.createUserId = createUserId; }

    public String getDownloadUserId() { return downloadUserId; }

    public void setDownloadUserId(String downloadUserId) { this.downloadUserId = downloadUserId; }

    public long getDate() { return date; }

    public void setDate(long date) { this.date = date; }

    public String getDoc_id() { return doc_id; }

    public void setDoc_id(String doc_id) { this.doc_id = doc_id; }

    public String getTtfurl() { return ttfurl; }

    public void setTtfurl(String ttfurl) { this.ttfurl = ttfurl; }

    public String getTtf_url() { return ttf_url; }

    public void setTtf_url(String ttf_url) { this.ttf_url = ttf_url; }

    public String getTmpic() { return tmpic; }

    public void setTmpic(String tmpic) { this.tmpic = tmpic; }

    public String getZiku_bgpic() { return ziku_bgpic; }

    public String getS_description() { return s_description; }

    public String getZiku_state() { return ziku_state; }

    public void setZiku_state(String ziku_state) { this.ziku_state = ziku_state; }

    public int getTtf_level() { return ttf_level; }

    public int getStep() { return step; }

    public int getAct_id() { return act_id; }

    public void setAct_id(int act_id) { this.act_id = act_id; }

    public String getAct_name() { return act_name; }

    public void setAct_name(String act_name) { this.act_name = act_name; }

    public float getPrice() { return price; }

    public void setPrice(float price) { this.price = price; }

    public int getIs_pay() { return is_pay; }

    public void setIs_pay(int is_pay) { this.is_pay = is_pay; }

    /**
     * getCommodity_type and getCommodityType below read the same field; setCommodityType is the
     * only setter.
     */
    public int getCommodity_type() { return commodity_type; }

    public int getShowChannel() { return showChannel; }

    public void setShowChannel(int showChannel) { this.showChannel = showChannel; }

    public int getParent_id() { return parent_id; }

    public void setParent_id(int parent_id) { this.parent_id = parent_id; }

    public String getIs_good() { return is_good; }

    public void setIs_good(String is_good) { this.is_good = is_good; }

    public String getGood_count() { return good_count; }

    public void setGood_count(String good_count) { this.good_count = good_count; }

    public int getComplete_count() { return complete_count; }

    public void setComplete_count(int complete_count) { this.complete_count = complete_count; }

    public long getOrder_date() { return order_date; }

    public void setOrder_date(long order_date) { this.order_date = order_date; }

    public String getFontNameImageUrl() { return fontNameImageUrl; }

    public void setFontNameImageUrl(String fontNameImageUrl) { this.fontNameImageUrl = fontNameImageUrl; }

    public String getFontLocalPath() { return fontLocalPath; }

    public void setFontLocalPath(String fontLocalPath) { this.fontLocalPath = fontLocalPath; }

    public String getFontFileUrl() { return fontFileUrl; }

    public void setFontFileUrl(String fontFileUrl) { this.fontFileUrl = fontFileUrl; }

    public long getFontZipSize() { return fontZipSize; }

    public void setFontZipSize(long fontZipSize) { this.fontZipSize = fontZipSize; }

    public long getFontFileSize() { return fontFileSize; }

    public void setFontFileSize(long fontFileSize) { this.fontFileSize = fontFileSize; }

    public long getFontDownloadTime() { return fontDownloadTime; }

    public void setFontDownloadTime(long fontDownloadTime) { this.fontDownloadTime = fontDownloadTime; }

    public String getLocalPath() { return localPath; }

    public void setLocalPath(String localPath) { this.localPath = localPath; }

    public int getStatus() { return status; }

    public void setStatus(int status) { this.status = status; }

    public int getProgress() { return progress; }

    public void setProgress(int progress) { this.progress = progress; }

    /**
     * downloading is read through getDownloading further down, not through an is-getter.
     */
    public void setDownloading(boolean downloading) { this.downloading = downloading; }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) { this.selected = selected; }

    public boolean isEdit() { return edit; }

    public void setEdit(boolean edit) { this.edit = edit; }

    public boolean isSelf() { return self; }

    public void setSelf(boolean self) { this.self = self; }

    /**
     * Public fields with no accessors, set and read directly.
     */
    public String userImageUrl;
    public String userFollowState;
    public String fontType;

    public int getCommodityType() { return commodity_type; }

    public void setCommodityType(int commodityType) { commodity_type = commodityType; }

    public boolean getDownloading() { return downloading; }

    /** isZan of the font API is "1" when liked; is_good here is "0" when liked. */
    public void convertZanToGood(String isZan) { is_good = "1".equals(isZan) ? "0" : "1"; }

    /** A local font row needs the font id, its file and the downloading user. */
    public boolean checkRecordData() {
        // All three are needed: ziku_id 0, a null or empty fontLocalPath, or a null or empty
        // downloadUserId each make the record fail.
        return ziku_id != 0 && fontLocalPath != null && fontLocalPath.length() > 0
                && downloadUserId != null && downloadUserId.length() > 0;
    }

    @Override
    public String toString() {
        // Lists only six fields: id, name, ttfurl, local path, downloading user and date.
        return "FontDetailItem{ziku_id=" + ziku_id + ", ziku_name=" + ziku_name + ", ttfurl=" + ttfurl
                + ", fontLocalPath=" + fontLocalPath + ", downloadUserId=" + downloadUserId + ", date=" + date + "}";
    }
}
