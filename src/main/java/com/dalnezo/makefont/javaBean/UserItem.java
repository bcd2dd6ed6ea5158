/*
 * Holds a user's profile, counters and daily sign-in and sharing state, with almost every value
 * stored as a String and no parsing or checks. toString prints only userId, userName and
 * userCreateFontCommonCount.
 */
package com.dalnezo.makefont.javaBean;

import java.io.Serializable;

public class UserItem implements Serializable{
    private static final long serialVersionUID = 2569995699864616293L;

    public String userId;
    public String loginName;
    public String userName;
    public String countryCode;
    public String userPhone;
    public String gender;           //0：男；1：女
    public String userBirth;        //08-09形式
    public String userAddress;
    public String userSign;
    public String userHeadImage;    //暂时不用
    public String userEmail;
    public String userTab;
    public String userType;
    public String fontCount;        //字库数量
    public String commonCount;
    /**
     * The only int counter in this class; it sits beside the String commonCount, and nothing here
     * keeps the two in step.
     */
    public int userCreateFontCommonCount; //操作commonCount
    public String productionCount;    //作品数量

    //以下为和签到相关的字段
    public String isHavePassword; //是否有密码 0 无 1 有
    public String userFollowCount;//关注数
    public String totalWritePer;//累计书写版位
    public String totalWriteFontCount;//累计书写字数
    public String todayWriteFontCount;//今日书写字数
    public String todayWritePer;//今日书写版位
    /**
     * Here signStatue and shareStatue are the strings "0" or "1", so compare them as text, unlike
     * the int versions in the sign-info models.
     */
    public String signStatue; //今天是否签到 0未签到 1已签到
    public String shareStatue;//今天是否分享 0未分享 1已分享
    public String continueSignCount;  //连续签到天数
    public String isPhoneRegister; //标识是否是手机注册的

    public String userFollowedCount;
    public String userTotalZanCount;

    @Override
    public String toString() {
        return "UserItem{" +
                "userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", userCreateFontCommonCount=" + userCreateFontCommonCount +
                '}';
    }
}
