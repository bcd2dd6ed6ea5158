package com.dalnezo.makefont.commutil.share;

/**
 *  分享渠道.
 */

public enum ShareChannel {
    /**
     * ShareBuilder.share maps each channel to its own ShareSDK platform and client package.
     */
    WECHAT,  // 微信好友
    FRIEND_CIRCLE,   // 朋友圈
    QQ_FRIEND,   // qq 好友
    QQ_SPACE;   //qq空间
}
