package com.dalnezo.makefont.javaBean;

public class ModelSignInfo {


    public int totalWritePer;// 累计已写
    public int todayWriteFontCount; // 今日书写字数
    public int totalWriteFontCount;//累计书写字数
    public int todayWritePer;//今日已写
    public int isHavePassword;//是否有密码 0 无, 1 有
    private int signStatue;//今天是否签到 0未签到, 1已签到
    private int shareStatue; //今天是否分享 0未分享, 1已分享
    public int continueSignCount;

    /**
     * True only when signStatue is exactly 1. The default 0 and any other value read as not
     * signed.
     */
    public boolean hasSinged() {
        return 1 == signStatue;
    }

    /**
     * Same rule as above, applied to shareStatue.
     */
    public boolean hasShared() {
        return 1 == shareStatue;
    }
}
