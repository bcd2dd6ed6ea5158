/*
 * Extends ShareSDK's PlatformActionListener with one extra onShareStart callback that receives the
 * platform.
 */
package com.dalnezo.makefont.commutil.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/** 分享结果监听, 另在开始分享时回调 */
public interface ShareListener extends PlatformActionListener {
    void onShareStart(Platform platform);
}
