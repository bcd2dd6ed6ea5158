/*
 * One feed entry with all fields public: author, font and product data, counters and states kept
 * as numbers, an image list and a TypefaceBean list, either of which may be null.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;
import java.util.ArrayList;

public class DynamicBean implements Serializable {
    public String dynamic_id;
    public int type;
    public int user_id;
    public String user_name;
    public String user_img;
    public int ziku_id;
    public String ziku_name;
    public String ziku_bgpic;
    public String desc;
    public String tmpic;
    public int font_type;
    public int is_ttf;
    public String product_id;
    public String product_name;
    public String product_pic;
    public String product_square;
    public ArrayList<String> images;
    public ArrayList<TypefaceBean> zikuarr;
    public int complete_count;
    public int good_count;
    /**
     * An int here, unlike FontDetailItem's string is_good; isZan reads 0 as liked.
     */
    public int is_good;
    public int gz_state;
    public int vote_count;
    public int vote_state;
    public int sharecount;
    public int act_id;
    public String act_name;
    public long date;
    public boolean in_process;

    /** is_good 0 means the user has liked it, as the adapters show. */
    public boolean isZan() { return is_good == 0; }
}
