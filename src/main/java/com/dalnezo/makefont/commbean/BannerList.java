/*
 * Banner list plus the is_channel flag; like BannerBean it exposes getters only, and bannerlist
 * may be null.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;
import java.util.ArrayList;

public class BannerList implements Serializable {
    private ArrayList<BannerBean> bannerlist;
    private boolean is_channel;

    public ArrayList<BannerBean> getBannerlist() { return bannerlist; }

    public boolean isIs_channel() { return is_channel; }

}
