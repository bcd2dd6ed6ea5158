/*
 * Describes one published work: its author, images, counters and the list of fonts it uses, each
 * font held as a nested ProductionItemFontInfo. Apart from the open-flag accessors, the only logic
 * is isBuyFont, which decides from a font's type and price whether that font must be bought.
 */
package com.dalnezo.makefont.javaBean;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductionItem implements Serializable{//封装作品信息
    private static final long serialVersionUID = -5921636423022171604L;

    public ArrayList<ProductionItemFontInfo> fontList;
    public String userId;
    public String userName;
    public String userImageUrl;
    public String updateDate;//格式：yyyy.MM.dd
    public String clickCount;
    public String isGood;
    public String userFollowState;
    public String surfacePic;
    public String productionId;
    public String actId;
    public String bigPic;
    public String squarePic;
    public String zipPath;
    public String productionName;
    public String productionSize;
    public String modelId;
    /**
     * Defaults to -1, while shareCount defaults to 0, so a like count that was never set can be
     * told apart from a real zero.
     */
    public int goodCount = -1;  ///赞
    public int shareCount; ///分享
    public String report;///举报
    public String author;
    public String isDelete;
    public String fontListStr;

    private boolean isOpen;

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public static class ProductionItemFontInfo implements Serializable{
        private static final long serialVersionUID = -5921636413022171604L;

        public String price;
        public String userId;
        public String userName;
        public String fontImage;
        public String fontName;
        public String fontId;
        public String date;
        public String ttfLevel;
        public String ttfUrl;
        public String zipPath;
        public String isPay;                //这个字段是否支付的标志，服务端没有把它集成到commodityType中
        public String commodityType;
        public boolean isBuildIn = false;   //是否内置字库（这个与字库售卖没有关系）
        public boolean downloading = false; //字库是否正在下载

        /**
         * True only when commodityType is "1" and price is none of the three zero spellings "0",
         * "0.0" or "0.00". For example, type "1" with price "9.9" gives true and with "0.0" gives
         * false. A null price passes all three checks and gives true, but a price like "0.000" is
         * also treated as non-zero.
         */
        public boolean isBuyFont(){
            return "1".equals(commodityType)
                    && !"0".equals(price) && !"0.0".equals(price) && !"0.00".equals(price);
        }
    }
}
