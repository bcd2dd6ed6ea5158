package com.dalnezo.makefont.javaBean;

public class ModelSignCheckedInfo {

    public long date;
    public String OssSignPicUrl;// 签到图片 url
    public String signPicUrl; // 签到本地图片
    private int signStatue;// 签到状态 0未签到 1已签到
    private int shareStatue; // 分享状态 0未分享 1已分享
    public int totalWriteFontCount; //累计书写字数

    /**
     * Only a value of exactly 1 counts as signed. setSigned writes back only 1 or 0.
     */
    public boolean hasSigned() {
        return 1 == signStatue;
    }

    public void setSigned(boolean signed) {
        signStatue = signed ? 1 : 0;
    }

    public int totalWritePer;// 已写字福利 非累计 每天返回

    /**
     * True only when shareStatue is exactly 1.
     */
    public boolean hasShared() {
        return 1 == shareStatue;
    }

}
