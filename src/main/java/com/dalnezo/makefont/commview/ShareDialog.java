/*
 * Builds and shows a bottom-anchored share sheet that sends a work's link to WeChat friends,
 * WeChat Moments, QQ or QZone through ShareHelper. Callers set the subject, work name, link, share
 * flag, resource type and resource id on the nested builder, then call buildAndShow. buildAndShow
 * inflates the sheet, wires each option and returns the visible dialog. Each option first checks
 * the network: offline it shows a toast and stays open, otherwise it starts the share and
 * dismisses the sheet. When a share completes, refreshShareStatus updates the share count and, on
 * success, posts a refresh event for the resource.
 */
package com.dalnezo.makefont.commview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ShareCallback;
import com.dalnezo.makefont.api.ShareHelper;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.main.api.ShareCountCallback;
import com.dalnezo.makefont.main.api.ShareCountManager;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;

import org.greenrobot.eventbus.EventBus;

public class ShareDialog extends Dialog {
    /**
     * Shows the window at once through displayDialog, so buildAndShow sets content on a window
     * that is already visible.
     */
    public ShareDialog(Context context, int themeResId) {
        super(context, themeResId);
        displayDialog();
    }

    /**
     * 显示 Dialog
     */
    private void displayDialog() {
        super.show();
    }

    public static class ShareDialogBuilder {
        private Context context;
        private boolean visible = false;
        private boolean enabled = false;
        /**
         * Set to false by the dismiss listener in buildAndShow.
         */
        private boolean dialogShowing;

        private String shareSubject;//分享主题
        private String shareWorkName;//分享的作品名称
        private String shareUrl;//分享的链接地址
        /**
         * Passed unchanged to all four ShareHelper calls.
         */
        private boolean shareFlag;

        /**
         * Together with resourceId, read only by refreshShareStatus when a share completes.
         */
        private String resourceType;//资源类型
        private String resourceId;//资源id

        public ShareDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * 显示分享
         */
        public ShareDialog buildAndShow() {
            // Built once when buildAndShow runs, so setters called afterwards do not change the
            // title. Java string concatenation turns an unset subject or work name into the text
            // null.
            final String shareTitle = "分享"+shareSubject + "的【" + shareWorkName+"】";
            LayoutInflater inflater = LayoutInflater.from(context);
            final ShareDialog dialog = new ShareDialog(context, R.style.dialog_theme);
            View contentView = inflater.inflate(R.layout.share_dialog_common_layout, null);
            dialog.setContentView(contentView);
            Window win = dialog.getWindow();
            win.setWindowAnimations(R.style.dialog_theme_main);//设置窗口弹出动画
            WindowManager.LayoutParams wl = win.getAttributes();
            // A full-size window pinned to the bottom makes the sheet's root layout cover the
            // screen and act as its backdrop.
            wl.gravity = Gravity.BOTTOM;
            wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
            win.setAttributes(wl);
            LinearLayout shareWechatLl = (LinearLayout) contentView.findViewById(R.id.share_wechat_ll);//分享给微信好友
            LinearLayout shareFriendLl = (LinearLayout) contentView.findViewById(R.id.share_friend_ll);//分享到朋友圈
            LinearLayout shareQqLl = (LinearLayout) contentView.findViewById(R.id.share_qq_ll);//分享到qq
            LinearLayout shareQqHeavenLl = (LinearLayout) contentView.findViewById(R.id.share_qq_heaven_ll);//分享到qq空间
            TextView cutShareCancelTv = (TextView) contentView.findViewById(R.id.cut_share_cancel_tv);//取消分享
            RelativeLayout parent = (RelativeLayout) contentView.findViewById(R.id.layout_popup_menu_main);
            // Clicks that reach the root layout, rather than a child with its own handler, dismiss
            // the sheet.
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            shareWechatLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When offline, it returns before dismiss, so the sheet stays open after the
                    // toast.
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    try {
                        // Any exception from this call is printed, and execution continues to
                        // dismiss the sheet.
                        ShareHelper.getInstance().shareToWechat(context, "Wechat",shareTitle,
                            "见字如面，字里行间，我们可能是旧相识吧~", shareUrl, "",
                                shareFlag, true, true, new ShareCallback() {
                                @Override
                                public void onShareComplete(String requestUrl) {
                                    refreshShareStatus();
                                }
                            });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });
            shareFriendLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    // Same call as the friend share, but with the "WechatMoments" target.
                    ShareHelper.getInstance().shareToWechat(context, "WechatMoments",shareTitle,
                        "见字如面，字里行间，我们可能是旧相识吧~", shareUrl, "",
                            shareFlag, true, true, new ShareCallback() {
                            @Override
                            public void onShareComplete(String requestUrl) {
                                refreshShareStatus();
                            }
                        });
                    dialog.dismiss();
                }
            });
            shareQqLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    // The empty string and shareUrl come in the opposite order from the WeChat
                    // calls, so keep each call's own argument order when changing parameters.
                    ShareHelper.getInstance().shareToQQ(context, true, shareTitle,
                            "见字如面，字里行间，我们可能是旧相识吧~",
                            "", shareUrl,
                                shareFlag, true, new ShareCallback() {
                            @Override
                            public void onShareComplete(String requestUrl) {
                                refreshShareStatus();
                            }
                        });
                    dialog.dismiss();
                }
            });
            shareQqHeavenLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    // Unlike the other three calls, the QZone share is given no context.
                    ShareHelper.getInstance().shareToQZone(false, false, shareTitle,
                            "见字如面，字里行间，我们可能是旧相识吧~",
                            "", shareUrl,
                            shareFlag, true, new ShareCallback() {
                                @Override
                                public void onShareComplete(String requestUrl) {
                                    refreshShareStatus();
                                }
                            });
                    dialog.dismiss();
                }
            });
            cutShareCancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Runs on every close, whether through an option, the cancel text, the backdrop or the
            // back key.
            dialog.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogShowing = false;
                }
            });
            dialog.setCancelable(true);
            dialog.show();
            // setCancelable(true) already lets back cancel; this listener also dismisses on back
            // and returns false, leaving the event unconsumed.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        dialog.dismiss();
                    }

                    return false;
                }
            });
            return dialog;
        }

        /**
         * Called from each share completion callback. ShareCountManager reports through
         * ShareCountCallback, whose base onResult runs first. A failed or null response ends
         * quietly; otherwise a MessageEventRefresh carrying resourceId is posted to the default
         * EventBus so subscribers can refresh that resource.
         */
        public void refreshShareStatus() {
            ShareCountManager.getInstance().updateShareCount(resourceType, resourceId, new ShareCountCallback() {
                @Override
                public void onResult(boolean success, CommRequestResponse aduResponse) {
                    super.onResult(success, aduResponse);
                    if (!success) {
                        return;
                    }
                    if (aduResponse == null) {
                        return;
                    }
                    EventBus.getDefault().post(new MessageEventRefresh(1, resourceId, null));
                }
            });
        }

        public ShareDialogBuilder setShareSubject(String shareSubject) {
            this.shareSubject = shareSubject;
            return this;
        }

        public ShareDialogBuilder setShareWorkName(String shareWorkName) {
            this.shareWorkName = shareWorkName;
            return this;
        }

        public ShareDialogBuilder setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
            return this;
        }

        public ShareDialogBuilder setShareFlag(boolean shareFlag) {
            this.shareFlag = shareFlag;
            return this;
        }

        public ShareDialogBuilder setResourceType(String resourceType) {
            this.resourceType = resourceType;
            return this;
        }

        public ShareDialogBuilder setResourceId(String resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        public ShareDialogBuilder setVisible(Boolean visible) {
            this.visible = visible;
            return this;
        }
    }
}
