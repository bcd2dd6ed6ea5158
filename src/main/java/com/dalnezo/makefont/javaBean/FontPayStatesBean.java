/*
 * Carries a font's payment and generation state, with three checks that read its flags.
 */
package com.dalnezo.makefont.javaBean;

import java.io.Serializable;

public class FontPayStatesBean implements Serializable{
    /**
     * 是否支付完成的回调字段，0未支付，1已支付
     */
    public String isBuy;
    /**
     *  0.未生成字库 1.已生成字库
     */
    public String isHaveTtf;//0.未生成字库 1.已生成字库
    public int userCreateFontCommonCount;//已成功创建标准字的数量
    public int freeFontOrderCount;
    public String fontPrice;




    public String fontCommonPrice;
    public String fontDiscountPrice;//可能为null


    public boolean needGetCreateTime(){
        // True when no standard font has been created yet; the default int value 0 and negative
        // counts both count.
        return userCreateFontCommonCount <= 0;
    }


    /**
     * 是否需要付费
     */
    public boolean needBuy(){
        // Exact match on "0", so a null or unexpected isBuy does not ask for payment.
        return "0".equals(isBuy);
    }

    /**
     * 是否已生成字库
     */
    public boolean hasTTF(){
        return "1".equals(isHaveTtf);
    }

}
