/*
 * Groups an award event's info, its list of dynamic entries and its font data into one
 * Serializable object. The constructor stores the three given references as they are, and the
 * fields stay public.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;
import java.util.ArrayList;

public class AwardEventBean implements Serializable {
    public AwardInfoBean awardInfoBean;
    public ArrayList<DynamicBean> dynamicList;
    public AwardFontBean awardFontBean;

    public AwardEventBean(AwardInfoBean awardInfoBean, ArrayList<DynamicBean> dynamicList, AwardFontBean awardFontBean) {
        this.awardInfoBean = awardInfoBean;
        this.dynamicList = dynamicList;
        this.awardFontBean = awardFontBean;
    }
}
