/*
 * Sends an image or web-page share to WeChat, WeChat Moments, QQ or QZone through ShareSDK. A
 * caller sets an image and text fields on a builder and then calls share with a channel. share
 * checks the network and whether the target app is installed, fills a ShareParams object for that
 * channel and hands it to applyShare. applyShare attaches the listener and the image, sets the
 * share type and starts the share. Whether a link is set decides the type: with no link, only the
 * image is shared.
 */
package com.dalnezo.makefont.commutil.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.commview.dialog.CommonDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 提供分享功能. 分享类型分别对应 {@link ShareType}.
 *
 * <p>支持分享渠道: {@link ShareChannel}分别对应微信，朋友圈，QQ好友，QQ空间.
 */

public class ShareBuilder {



    /**
     * Local image used before bitmap when the file exists; applyShare also stores the PNG it
     * writes for QQ channels here, so later shares from the same builder use that file.
     */
    private File imageFile;
    private Bitmap bitmap;
    private ShareListener listener;


    /**
     * link picks the share type in share; shareUrl, when set, replaces link as the WeChat and
     * Moments URL; circleTitle is used only for Moments.
     */
    private String title;
    private String text;
    private String link;
    private String shareUrl;
    private String circleTitle;


    /**
     * Clearing imageFile makes the new bitmap take precedence over any file set earlier or written
     * by a previous QQ share.
     */
    public ShareBuilder setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.imageFile = null;
        return this;
    }

    /**
     * 通过指定渠道发起分享
     *
     * @param type 分享渠道
     */
    public void share(ShareChannel type) {
        // With no network the method only shows a toast and returns, so the listener gets no
        // callback.
        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            ToastUtil.show("当前网络不可用");
            return;
        }
        Log.i("ShareBuilder", "requestShare......type:" + type.name());
        ShareSDK.removeCookieOnAuthorize(true);
        Platform.ShareParams sp = new Platform.ShareParams();
        ShareType shareType;
        Platform wechat = null;
        // Each branch first checks for the target app; if it is missing, a dialog may be shown and
        // nothing is shared.
        switch (type) {
            case WECHAT:
                if (promptIfNotInstalled("com.tencent.mm")) return;
                wechat = ShareSDK.getPlatform(Wechat.NAME);
                // An empty link means an image-only share, and the title, text and URL are then
                // left unset.
                shareType = TextUtils.isEmpty(link) ? ShareType.TYPE_IMAGE
                        : ShareType.TYPE_WEB_PAGE;
                if (shareType != ShareType.TYPE_IMAGE) {
                    // 图片分享只需设置图片，无需设置其它数据
                    String url = TextUtils.isEmpty(shareUrl) ? link : shareUrl;
                    sp.setUrl(url);
                    sp.setTitle(title);
                    sp.setText(text); // 图标下面的文字
                }
                applyShare(wechat, shareType, sp, type);
                break;
            case FRIEND_CIRCLE:
                if (promptIfNotInstalled("com.tencent.mm")) return;
                Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
                shareType = TextUtils.isEmpty(link) ? ShareType.TYPE_IMAGE
                        : ShareType.TYPE_WEB_PAGE;
                if (shareType != ShareType.TYPE_IMAGE) {
                    // 设置朋友圈标题
                    String url = TextUtils.isEmpty(shareUrl) ? link : shareUrl;
                    sp.setUrl(url);
                    // With no circleTitle, Moments gets text as its title and title as its text;
                    // with one set, only the title is filled.
                    if (TextUtils.isEmpty(circleTitle)) {
                        // 图标下面的文字
                        sp.setTitle(text);
                        sp.setText(title);
                    } else {
                        sp.setTitle(circleTitle);
                    }
                }
                applyShare(moments, shareType, sp, type);
                break;
            case QQ_FRIEND:
                if (promptIfNotInstalled("com.tencent.mobileqq")) return;
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                // QQ and QZone use TYPE_APPS rather than TYPE_WEB_PAGE when a link is present.
                shareType = TextUtils.isEmpty(link) ? ShareType.TYPE_IMAGE
                        : ShareType.TYPE_APPS;
                if (shareType != ShareType.TYPE_IMAGE) {
                    sp.setTitleUrl(TextUtils.isEmpty(link) ? "http://www.fontmaker.example"
                            : link); // 标题的超链接
                    sp.setUrl(link); // 分享图片超链接地址
                    sp.setTitle(title);
                    sp.setText(text);
                }
                applyShare(qq, shareType, sp, type);
                break;
            case QQ_SPACE:
                if (promptIfNotInstalled("com.tencent.mobileqq")) return;
                Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                shareType = TextUtils.isEmpty(link) ? ShareType.TYPE_IMAGE
                        : ShareType.TYPE_APPS;
                if (shareType != ShareType.TYPE_IMAGE) {
                    sp.setUrl(link); // 分享图片超链接地址
                    sp.setTitle(title);
                    sp.setText(text);
                    sp.setTitleUrl(TextUtils.isEmpty(link) ? "http://www.fontmaker.example"
                            : link); // 标题的超链接
                }
                applyShare(qzone, shareType, sp, type);
                break;
        }
    }

    /**
     * The image comes from an existing imageFile first, then from the bitmap. With neither, a
     * toast is shown and no share starts, so every channel needs an image even for link shares.
     */
    private void applyShare(Platform sdk, ShareType shareType, Platform.ShareParams params, ShareChannel type) {

        if (sdk == null || shareType == null || params == null) {
            return;
        }
        sdk.SSOSetting(false);
        if (listener != null) {
            sdk.setPlatformActionListener(listener);
        }
        if (imageFile != null && imageFile.exists()) {
            params.setImagePath(imageFile.getPath());
            Log.i("ShareBuilder", "applyShare...... image path:" + imageFile.getPath());
        } else if (bitmap != null) {
            // For QQ channels the bitmap is written as PNG to temp.png in the app cache directory
            // and passed by path. The same file name is reused, so each QQ share overwrites the
            // previous one.
            if (type == ShareChannel.QQ_FRIEND || type == ShareChannel.QQ_SPACE) {
                // qq目前只支持本地文件，不支持bitmap
                imageFile = new File(MainApplication.getInstance().getCacheDir(), "temp.png");
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(imageFile);
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    params.setImagePath(imageFile.getPath());
                    Log.i("ShareBuilder", "applyShare...... image bitmap:" + bitmap + ", QQ not support Bitmap, so transform to File:" + imageFile.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Dropping imageFile on failure keeps a partly written file from being picked
                    // up by the exists() check on the next share.
                    imageFile = null;
                    ToastUtil.show("分享失败");
                    return;
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            } else {
                params.setImageData(bitmap);
                Log.i("ShareBuilder", "applyShare...... image bitmap:" + bitmap);
            }
        } else {
            ToastUtil.show("未设置分享图片");
            Log.e("ShareBuilder", "未设置分享图片......");
            return;
        }

        // Only the integer carried by ShareType reaches ShareSDK.
        params.setShareType(shareType.getType());
        Log.i("ShareBuilder", "分享参数:" + params.toString() + ", channel:" + type.name());

        // onShareStart fires just before sdk.share, and only after the image step has succeeded.
        if (listener != null) {
            listener.onShareStart(sdk);
        }
        sdk.share(params);
    }

    /**
     * Returns true when the package is missing, whether or not a dialog could be shown; the dialog
     * needs a current FragmentActivity that is not finishing.
     */
    private boolean promptIfNotInstalled(String packageName) {
        if (!AppUtil.isPackageInstalled(packageName)) {
            Activity a = ActivityStack.currentActivity();
            if (a != null && !a.isFinishing()) {
                if (a instanceof FragmentActivity) {
                    String appName = appName(packageName);
                    new CommonDialog().withTitle("提示")
                            .withMessage("无法分享，您是否已安装" + appName + "客户端？")
                            .withPositiveButton(0, "好的")
                            .show((FragmentActivity) a);
                }
            }
            return true;
        }
        return false;
    }


    /**
     * 返回包对应的 app 名称.
     *
     * @param pkg 包名
     */
    private String appName(String pkg) {
        // Any package other than the QQ one is named as WeChat, which covers the two packages that
        // share passes in.
        if ("com.tencent.mobileqq".equals(pkg)) {
            return "QQ";
        }
        return "微信";
    }
}
