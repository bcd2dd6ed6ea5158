/*
 * Holds one published work as a plain record: its ids, pictures, author and owner details, counts,
 * state codes and the fonts it uses, both as TypefaceBean lists and as a comma-separated id
 * string. Most fields are public and can be read directly; the camelCase accessors read and write
 * the same snake_case fields, so both routes share one value. Apart from serialVersionUID, only
 * isOpen is private, kept behind isOpen and setOpen. The class is Serializable with a fixed
 * serialVersionUID.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductionBean implements Serializable {

    private static final long serialVersionUID = -5981636423022171604L;

    public String production_id;
    public String production_pic;

    /**
     * One of two TypefaceBean lists on the record; getZikuList and setZikuList reach this one,
     * while zk has no accessor and is read directly.
     */
    public ArrayList<TypefaceBean> zikulist;

    /**
     * Starts at -1, not 0; a value of -1 therefore means no count was assigned since construction,
     * unless -1 was set explicitly.
     */
    public int good_count = -1;

    public String s_author;
    public String user_img_url;
    public String user_name;
    public String s_big_pic;
    public String ziku_name;
    public String ziku_id;
    public String s_name;
    /**
     * Kept as a primitive long; setDate takes a Long and unboxes it, so passing null throws
     * NullPointerException, and getDate boxes the stored value.
     */
    public long date;

    public String is_good;
    public int share_count;
    public String n_user_id;


    public String s_surface_pic;//作品封面的外部链接
    public String surface_size;//作品封面的外部链接的大小

    public String actId;//平台id

    public String s_square_pic;// 正方形封面图片
    public String s_zip_path;// 作品ZIP包下载
    public String model_id;// 模板ID
    /**
     * Holds font ids as one comma-separated string, apart from the zikulist and zk lists; nothing
     * here keeps them in agreement.
     */
    public String ziku_list;// 字库列表 逗号分割


    public String s_size;

    public String click_count;

    public String state;// 作品类型 1：个人作品  2：活动作品    3:生日祝福    4:小纸条   5:我的故事      ---(这个状态字段影响着高清图片及pdf文件的下载地址的判断)
    public String report;// 作品是否被举报状态：2为没被举报，1为被用户举报，3为被站长举报
    public String delete;// 作品是否被站长删除状态：1为未被删除
    public ArrayList<TypefaceBean> zk;

    /**
     * Defaults to false for every new instance and is changed only through setOpen.
     */
    private boolean isOpen = false;//false表示未打开，true表示打开

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public void setProductionId(String production_id) {
        this.production_id = production_id;
    }

    public String getProductionId() {
        return production_id;
    }

    public void setProductionPic(String production_pic) {
        this.production_pic = production_pic;
    }

    public String getProductionPic() {
        return production_pic;
    }

    public void setZikuList(ArrayList<TypefaceBean> zikulist) {
        this.zikulist = zikulist;
    }

    public ArrayList<TypefaceBean> getZikuList() {
        return zikulist;
    }

    public void setZikuName(String ziku_name) {
        this.ziku_name = ziku_name;
    }

    public String getZikuName() {
        return ziku_name;
    }

    public void setZikuId(String ziku_id) {
        this.ziku_id = ziku_id;
    }

    public String getZikuId() {
        return ziku_id;
    }

    public void setSName(String s_name) {
        this.s_name = s_name;
    }

    public String getSName() {
        return s_name;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Long getDate() {
        return date;
    }

    public void setGoodCount(int good_count) {
        this.good_count = good_count;
    }

    public int getGoodCount() {
        return good_count;
    }

    public void setIsGood(String is_good) {
        this.is_good = is_good;
    }

    public String getIsGood() {
        return is_good;
    }

    public void setShareCount(int share_count) {
        this.share_count = share_count;
    }

    public int getShareCount() {
        return share_count;
    }

    @Override
    public String toString() {
        return "ProductionBean{" +
                "production_id='" + production_id + '\'' +
                ", production_pic='" + production_pic + '\'' +
                ", zikulist=" + zikulist +
                ", ziku_name='" + ziku_name + '\'' +
                ", ziku_id='" + ziku_id + '\'' +
                ", s_name='" + s_name + '\'' +
                ", date=" + date +
                ", good_count=" + good_count +
                ", is_good='" + is_good + '\'' +
                ", share_count=" + share_count +
                ", h_url='" + "" + '\'' +
                ", s_author='" + s_author + '\'' +
                ", n_user_id='" + n_user_id + '\'' +
                ", user_img_url='" + user_img_url + '\'' +
                ", user_name='" + user_name + '\'' +
                ", s_big_pic='" + s_big_pic + '\'' +
                ", s_surface_pic='" + s_surface_pic + '\'' +
                ", surface_size='" + surface_size + '\'' +
                ", s_square_pic='" + s_square_pic + '\'' +
                ", s_zip_path='" + s_zip_path + '\'' +
                ", model_id='" + model_id + '\'' +
                ", ziku_list='" + ziku_list + '\'' +
                ", s_size='" + s_size + '\'' +
                ", click_count='" + click_count + '\'' +
                ", state='" + state + '\'' +
                ", report='" + report + '\'' +
                ", delete='" + delete + '\'' +
                ", zk=" + zk +
                ", isOpen=" + isOpen +
                '}';
    }
}
