/*
 * Shows a share sheet anchored to the bottom, with four share targets and a cancel button. Each
 * target's click handler checks the network first; when offline it shows a toast and leaves the
 * dialog open. Otherwise it starts the share through ShareHelper and dismisses the dialog at once,
 * without waiting for the share to finish. Every ShareCallback leads to sendShareRefresh, which
 * reports the share to PersonalLogic. When that report succeeds, it posts a MessageEventRefresh on
 * the default EventBus.
 */
package com.dalnezo.makefont.commutil;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.personal.PersonalCallback;
import com.dalnezo.makefont.personal.PersonalLogic;
import com.dalnezo.makefont.api.ShareCallback;
import com.dalnezo.makefont.api.ShareHelper;

import org.greenrobot.eventbus.EventBus;

public class ShareDialog {
    /**
     * title, content, imageUri and targetUrl are passed on to ShareHelper. refreshType only
     * decides whether a completed share is reported, and productId names the product in both the
     * report and the event. Any exception while building the dialog is printed, and then no dialog
     * is shown.
     */
    public static void showShareDialog(final Context context, final String title, final String content,
                                       final boolean forWeb, final String imageUri, final String targetUrl,
                                       final int refreshType, final String productId) {
        try {
            // 弹出分享对框
            LayoutInflater mLayoutInflater = LayoutInflater.from(context);
            final Dialog dialog = new Dialog(context, R.style.dialog_theme);
            // The layout is inflated with no parent because setContentView attaches it to the
            // dialog's window.
            View view = mLayoutInflater.inflate(R.layout.share_dialog_common_layout, null);
            dialog.setContentView(view);
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.dialog_theme);
            WindowManager.LayoutParams wl = window.getAttributes();
            // The window is anchored to the bottom and stretched to the full width and height of
            // its parent.
            wl.gravity = Gravity.BOTTOM;
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wl);
            LinearLayout shareWechatLL = (LinearLayout) view.findViewById(R.id.share_wechat_ll);
            LinearLayout shareFriendLL = (LinearLayout) view.findViewById(R.id.share_friend_ll);
            LinearLayout shareQQLL = (LinearLayout) view.findViewById(R.id.share_qq_ll);
            LinearLayout shareQHeavenLL = (LinearLayout) view.findViewById(R.id.share_qq_heaven_ll);

            TextView mCancelButton = (TextView) view.findViewById(R.id.cut_share_cancel_tv);
            shareWechatLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkConnected(context)) {
                        ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    // The first string selects the destination inside shareToWechat; the next
                    // button calls the same method with "WechatMoments".
                    ShareHelper.getInstance().shareToWechat(context, "Wechat", imageUri, targetUrl, title, content, forWeb,
                        true, true, new ShareCallback() {
                            @Override
                            public void onShareComplete(String platform) {
                                sendShareRefresh(context, refreshType, productId);
                            }
                        });
                    dialog.dismiss();
                }

            });
            shareFriendLL.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkConnected(context)) {
                        ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    ShareHelper.getInstance()
                            .shareToWechat(context, "WechatMoments",
                                    imageUri, imageUri, title, content, forWeb,
                                    true, true, new ShareCallback() {
                                        @Override
                                        public void onShareComplete(String platform) {
                                            sendShareRefresh(context, refreshType, productId);
                                        }
                                    });
                    dialog.dismiss();
                }

            });
            shareQQLL.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkConnected(context)) {
                        ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    ShareHelper.getInstance()
                            .shareToQQ(context, false, imageUri, targetUrl,
                                    content, title, forWeb,
                                    true, new ShareCallback() {
                                        @Override
                                        public void onShareComplete(String platform) {
                                            sendShareRefresh(context, refreshType, productId);
                                        }
                                    });
                    dialog.dismiss();
                }
            });
            shareQHeavenLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkConnected(context)) {
                        ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    ShareHelper.getInstance().shareToQZone(false, false,
                        imageUri, targetUrl, content, title, forWeb,
                        true, new ShareCallback() {
                            @Override
                            public void onShareComplete(String platform) {
                                sendShareRefresh(context, refreshType, productId);
                            }
                        });
                    dialog.dismiss();
                }
            });

            // Cancel only dismisses the dialog; no share, report or event happens.
            mCancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            // The dismiss listener is empty, so closing the dialog by any route has no further
            // effect.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            // A cancelable dialog can also be closed with the back key.
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A negative refreshType skips both the report and the event. For any refreshType of 0 or
     * more, the share is sent to PersonalLogic.shareProduction. A MessageEventRefresh built from
     * 1, null and productId is posted only when the callback's isSuccess and the response's own
     * isSuccess are both true.
     */
    private static void sendShareRefresh(Context context, int refreshType, final String productId) {
        // 通知我的作品刷新
        if (refreshType >= 0) {
            PersonalLogic.getInstance().shareProduction(productId, new PersonalCallback() {
                @Override
                public void onShareFinished(boolean isSuccess, CommRequestResponse response) {
                    // The superclass hook runs first, so the default PersonalCallback handling
                    // still happens before the event is posted.
                    super.onShareFinished(isSuccess, response);
                    if (isSuccess && response.isSuccess()) {
                        MessageEventRefresh refresh = new MessageEventRefresh(
                            1, null, productId);
                        EventBus.getDefault().post(refresh);
                    }
                }
            });
        }
    }
}
