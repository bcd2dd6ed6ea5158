/*
 * Holds one font-library record for the my-fonts list. It carries server data such as id, name,
 * author, images and download URLs, order and payment data, and client-side state such as
 * selection, expansion, download progress and local path. Nearly every member is plain field
 * storage. The exceptions are the two purchase checks, which read n_status, and toString, which
 * prints only id, name and status. Several fields are public and also have accessors, so direct
 * writes and setter calls have the same effect.
 */
package com.dalnezo.makefont.javaBean;

import java.io.Serializable;
import java.util.ArrayList;

public class MainMyFontsWrittenItem implements Serializable {
    /**
     * Fixed serialization ID; changing it makes instances serialized under the old ID fail to
     * deserialize.
     */
    private static final long serialVersionUID = -581443322164919986L;

    public static final String FONT_IMPORT_PREFIX = "import_font_";

    private String doc_id;
    private String author;          //字库作者
    private String bg_num;          //字符个数
    private String createUserId;    //客户端自己的userId
    /**
     * Selection flag for the list page; its accessors are isSelected() and setSelected(), not
     * getIsSelected().
     */
    private boolean isSelected;     //用于本主页面是否选中
    /**
     * Size used for the download progress display; as an int it cannot hold values above
     * Integer.MAX_VALUE, about 2 GB.
     */
    private int downloadFileSize;   //用于下载进度控制的显示
    private boolean isOpen;         //是否展开
    private int act_id;
    private long orderTime;         //下载时间
    private String act_name;        //活动名称
    /**
     * Level kept as a String, separate from the int ttf_level field; each has its own accessors
     * and neither is derived from the other.
     */
    private String ttflevel;
    private String tmpic;           //字库图片
    private String step;            //字说，暂时不用
    /**
     * Starts at 1 for every new instance and changes only through setStatus; it is one of the
     * three values toString prints.
     */
    private int status = 1;        //下载时，修改这个状态
    /**
     * List of download URLs, kept apart from the single-string ttf_url field; setting one never
     * updates the other.
     */
    private ArrayList<String> ttfurl;          //字库下载地址
    private long date;            //制作日期
    private String ziku_id;         //字库号
    private String ziku_name;       //自库名称
    private String ziku_bgpic;      //背景图
    private String ziku_desc;       //字库描述
    private String ziku_state;        //字库审核状态
    /**
     * Public, yet also wrapped by getZiku_pic and setZiku_pic; both routes write the same field.
     */
    public String ziku_pic;           //录入页面所需
    private int progress;
    private String localPath;
    public int ttf_level;
    public String ttf_url;
    /**
     * These order and payment fields are public, and their accessors only read or assign them, so
     * either route can be used.
     */
    public String ordernum;
    public String user_id;
    public String pay_amount;
    public String user_name;
    /**
     * Purchase status read by purchaseSucceeds (2) and purchaseFailed (1); it defaults to 0, for
     * which both checks return false.
     */
    public int n_status;
    public long order_date;
    private long fontDownloadTime;

    /**
     * True only when n_status is exactly 2; for example 0, 1 or 3 all give false.
     */
    public boolean purchaseSucceeds() {
        return n_status == 2;
    }

    /**
     * True only when n_status is 1; a new instance has n_status 0 and is neither succeeded nor
     * failed, so callers must handle that third case.
     */
    public boolean purchaseFailed() {
        return n_status == 1;
    }

    public String getDoc_id() {
        return doc_id;
    }

    public void setDoc_id(String doc_id) {
        this.doc_id = doc_id;
    }

    public ArrayList<String> getTtfurl() {
        return ttfurl;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTtfurl(ArrayList<String> ttfurl) {
        this.ttfurl = ttfurl;
    }

    public String getTmpic() {
        return tmpic;
    }

    public void setTmpic(String tmpic) {
        this.tmpic = tmpic;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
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

    public String getTtflevel() {
        return ttflevel;
    }

    public void setTtflevel(String ttflevel) {
        this.ttflevel = ttflevel;
    }

    public int getAct_id() {
        return act_id;
    }

    public void setAct_id(int act_id) {
        this.act_id = act_id;
    }

    public String getAct_name() {
        return act_name;
    }

    public void setAct_name(String act_name) {
        this.act_name = act_name;
    }

    public String getBg_num() {
        return bg_num;
    }

    public void setBg_num(String bg_num) {
        this.bg_num = bg_num;
    }

    public String getZiku_desc() {
        return ziku_desc;
    }

    public void setZiku_desc(String ziku_desc) {
        this.ziku_desc = ziku_desc;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getDownloadFileSize() {
        return downloadFileSize;
    }

    public void setDownloadFileSize(int downloadFileSize) {
        this.downloadFileSize = downloadFileSize;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getZiku_state() {
        return ziku_state;
    }

    public void setZiku_state(String ziku_state) {
        this.ziku_state = ziku_state;
    }

    public String getZiku_pic() {
        return ziku_pic;
    }

    public void setZiku_pic(String ziku_pic) {
        this.ziku_pic = ziku_pic;
    }

    public String getPay_amount() {
        return pay_amount;
    }

    public void setPay_amount(String pay_amount) {
        this.pay_amount = pay_amount;
    }

    public String getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }

    public long getOrder_date() {
        return order_date;
    }

    public void setOrder_date(long order_date) {
        this.order_date = order_date;
    }

    public int getN_status() {
        return n_status;
    }

    public void setN_status(int n_status) {
        this.n_status = n_status;
    }

    public int getTtf_level() {
        return ttf_level;
    }

    public void setTtf_level(int ttf_level) {
        this.ttf_level = ttf_level;
    }

    public String getTtf_url() {
        return ttf_url;
    }

    public void setTtf_url(String ttf_url) {
        this.ttf_url = ttf_url;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public long getFontDownloadTime() {
        return fontDownloadTime;
    }

    public void setFontDownloadTime(long fontDownloadTime) {
        this.fontDownloadTime = fontDownloadTime;
    }

    @Override
    public String toString() {
        // Prints only ziku_id, ziku_name and status, so items that differ only in other fields,
        // such as order data or progress, print identically.
        return "MainMyFontsWrittenItem{" +
                "ziku_id='" + ziku_id + '\'' +
                ", ziku_name='" + ziku_name + '\'' +
                ", status=" + status +
                '}';
    }
}
