/*
 * Builds and shows a bottom sheet for sharing a production. A first pane offers saving the picture
 * or choosing one of two share modes, and a second pane lists WeChat, Moments, QQ and QZone
 * targets. The builder's setters store strings and flags. build() inflates the layout, wires each
 * click handler and returns the dialog already showing. The two panes sit side by side in a row
 * twice the screen width, and slideLayout shifts that row by one screen width to switch between
 * them. A completed share calls refreshAfterShare, which notifies the server through PersonalLogic
 * and, on success, posts an EventBus refresh for the production id.
 */
package com.dalnezo.makefont.commview;

import android.animation.ObjectAnimator;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ShareCallback;
import com.dalnezo.makefont.api.ShareHelper;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.personal.PersonalCallback;
import com.dalnezo.makefont.personal.PersonalLogic;

import org.greenrobot.eventbus.EventBus;

/**
 * 分享dialog
 */
public class ShareDialog2 extends Dialog {
    /**
     * Constructing the dialog shows it at once through showDialog, before build() has set any
     * content. build() then fills the already visible dialog and calls show() again.
     */
    public ShareDialog2(Context context, int mtyle) {
        super(context, mtyle);
        showDialog();
    }

    private void showDialog() {
        super.show();
    }

    /**
     * The click handlers created in build() read these fields when a tap happens, and the mode
     * handlers also write shareWithPic. The values at tap time are therefore what each share uses.
     */
    public static class ShareDialogBuilder {
        private Context context;
        //是否显示中
        private boolean showing;
        //来自的标记
        private String sourceName;
        //图片Path
        private String picPath;
        //标题
        private String title;
        //内容
        private String content;
        //分享URL
        private String url;
        /**
         * This field has no setter. In build(), the ll_share_pic row sets it to false and the
         * ll_share_url row sets it to true, and each channel handler picks its argument set from
         * it. It starts as false.
         */
        private boolean shareWithPic;

        //是否带标志
        private boolean shareFlag;
        private String extra;

        //作品id
        private String productionId;

        private String link;

        public ShareDialogBuilder(Context context) {
            this.context = context;
        }

        public ShareDialog2 build() {
            // Java concatenation turns a null sourceName into the text "null" after the prefix.
            // The result is passed to every share call as the third argument.
            final String fromText = "来自" + sourceName;
            LayoutInflater inflater = LayoutInflater.from(context);
            final ShareDialog2 dialog = new ShareDialog2(context, R.style.dialog_theme);

            View layout = inflater.inflate(R.layout.share_dialog_production_detail_layout, null);
            dialog.setContentView(layout);

            // getWindow() is checked for null. When a window exists, the sheet is anchored to the
            // bottom, both dimensions are MATCH_PARENT, and the dialog_theme_main animations are
            // used.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.dialog_theme_main);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.gravity = Gravity.BOTTOM;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
            }

            LinearLayout shareContent = (LinearLayout) layout.findViewById(R.id.ll_share_content);
            ViewGroup.LayoutParams params = shareContent.getLayoutParams();
            // The outer row is two screens wide, and the mode and channel panes below are one
            // screen wide each, so they sit side by side. On a 1080 px screen, for example, the
            // row is 2160 px and each pane 1080 px, and at translation 0 the mode pane fills the
            // screen.
            params.width = MainApplication.getInstance().getScreenWidth() * 2;
            shareContent.setLayoutParams(params);

            LinearLayout shareMode = (LinearLayout) layout.findViewById(R.id.ll_share_mode);
            ViewGroup.LayoutParams paramsMode = shareMode.getLayoutParams();
            paramsMode.width = MainApplication.getInstance().getScreenWidth();
            shareMode.setLayoutParams(paramsMode);

            LinearLayout shareChannel = (LinearLayout) layout.findViewById(R.id.ll_share_channel);
            ViewGroup.LayoutParams paramsChannel = shareChannel.getLayoutParams();
            paramsChannel.width = MainApplication.getInstance().getScreenWidth();
            shareChannel.setLayoutParams(paramsChannel);

            final ImageView shareReselect = (ImageView) layout.findViewById(R.id.iv_share_reselect);

            LinearLayout sharePic = (LinearLayout) layout.findViewById(R.id.ll_share_pic);
            LinearLayout shareUrl = (LinearLayout) layout.findViewById(R.id.ll_share_url);
            LinearLayout saveLL = (LinearLayout) layout.findViewById(R.id.ll_save_pic);
            LinearLayout wechatLL = (LinearLayout) layout.findViewById(R.id.share_wechat_ll);
            LinearLayout friendLL = (LinearLayout) layout.findViewById(R.id.share_friend_ll);
            LinearLayout qqLL = (LinearLayout) layout.findViewById(R.id.share_qq_ll);
            LinearLayout qzoneLL = (LinearLayout) layout.findViewById(R.id.share_qq_heaven_ll);
            TextView cutCancelTV = (TextView) layout.findViewById(R.id.cut_share_cancel_tv);

            // The reselect icon slides the row back to the mode pane, and slideLayout then hides
            // the icon again.
            shareReselect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideLayout(true, shareContent, shareReselect);
                }
            });

            saveLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventReporter.reportEvent(context, null, 151);
                    // picPath is copied into the camera album. Success shows the
                    // full_fill_update_success string and failure shows a fixed message. The
                    // dialog is dismissed in both cases, and event 151 is reported before the copy
                    // is tried.
                    if (BitmapUtils.copyFileToCameraAlbum(picPath)) {
                        ToastUtil.showIn(MainApplication.getInstance(), MainApplication.getInstance().getResources().getString(R.string.full_fill_update_success), ToastUtil.defaultDuration);
                    } else {

                        ToastUtil.showIn(MainApplication.getInstance(), "保存失败", ToastUtil.defaultDuration);
                    }
                    dialog.dismiss();
                }
            });

            sharePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets the flag to false, then slides to the channel pane. The url row below
                    // does the same but stores true.
                    shareWithPic = false;
                    slideLayout(false, shareContent, shareReselect);
                }
            });

            shareUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareWithPic = true;
                    slideLayout(false, shareContent, shareReselect);
                }
            });

            wechatLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a network connection, a toast is shown and the handler returns
                    // early. The dialog stays open and no event is reported. The other three
                    // channel handlers check the same way.
                    if (!NetworkUtil.isNetworkConnected(context)) {
                        ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    // Only this handler wraps the share in try/catch. An exception is printed, and
                    // the dialog is still dismissed afterwards.
                    try {
                        // The true branch passes title, content and the caller's shareFlag. The
                        // false branch passes an empty title, url in the content position, true as
                        // the flag, and false for the last two booleans.
                        if (shareWithPic) {
                            ShareHelper.getInstance().shareToWechat(context, "Wechat", fromText, link, title, content, shareFlag, true, true, new ShareCallback() {
                                @Override
                                public void onShareComplete(String sid) {
                                    refreshAfterShare();
                                    ToastUtil.showIn(context, "分享成功", ToastUtil.defaultDuration);
                                }
                            });
                            // This is reported right after the share call is started, not in
                            // onShareComplete, so it is recorded even when the share never completes.
                            // Only onShareComplete notifies the server and shows the success toast.
                            EventReporter.reportEvent(context, null, 157);
                        } else {
                            ShareHelper.getInstance().shareToWechat(context, "Wechat", fromText, link, "", url, true, false, false, new ShareCallback() {
                                @Override
                                public void onShareComplete(String sid) {
                                    refreshAfterShare();
                                    ToastUtil.showIn(context, "分享成功", ToastUtil.defaultDuration);
                                }
                            });
                            EventReporter.reportEvent(context, null, 153);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });

            // Same flow as the WeChat handler, but with the "WechatMoments" target name, report
            // codes 158 and 154, and no try/catch around the share call.
            friendLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NetworkUtil.isNetworkConnected(context)) {
                        ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    if (shareWithPic) {
                        ShareHelper.getInstance().shareToWechat(context, "WechatMoments", fromText, link, title, content, shareFlag, true, true, new ShareCallback() {
                            @Override
                            public void onShareComplete(String sid) {
                                refreshAfterShare();
                                ToastUtil.showIn(context, "分享成功", ToastUtil.defaultDuration);
                            }
                        });
                        EventReporter.reportEvent(context, null, 158);
                    } else {
                        ShareHelper.getInstance().shareToWechat(context, "WechatMoments", fromText, link, "", url, true, false, false, new ShareCallback() {
                            @Override
                            public void onShareComplete(String sid) {
                                refreshAfterShare();
                                ToastUtil.showIn(context, "分享成功", ToastUtil.defaultDuration);
                            }
                        });
                        EventReporter.reportEvent(context, null, 154);
                    }
                    dialog.dismiss();
                }
            });

            qqLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NetworkUtil.isNetworkConnected(context)) {
                        ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    // In the call to shareToQQ, the second argument repeats the branch choice.
                    // content comes before title, which is the reverse of the WeChat calls, so the
                    // order must be kept when editing.
                    if (shareWithPic) {
                        ShareHelper.getInstance().shareToQQ(context, true, fromText, link, content, title, shareFlag, true, new ShareCallback() {
                            @Override
                            public void onShareComplete(String sid) {
                                refreshAfterShare();
                                ToastUtil.showIn(context, "分享成功", ToastUtil.defaultDuration);
                            }
                        });
                        EventReporter.reportEvent(context, null, 156);
                    } else {
                        ShareHelper.getInstance().shareToQQ(context, false, fromText, link, url, "", true, false, new ShareCallback() {
                            @Override
                            public void onShareComplete(String sid) {
                                refreshAfterShare();
                                ToastUtil.showIn(context, "分享成功", ToastUtil.defaultDuration);
                            }
                        });
                        EventReporter.reportEvent(context, null, 152);
                    }
                    dialog.dismiss();
                }
            });

            qzoneLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NetworkUtil.isNetworkConnected(context)) {
                        ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    // Unlike the other channels, this call takes no context. Its first argument is
                    // the inverse of shareWithPic: false in this branch and true in the else
                    // branch.
                    if (shareWithPic) {
                        ShareHelper.getInstance().shareToQZone(false, false, fromText, link, content, title, shareFlag, true, new ShareCallback() {
                            @Override
                            public void onShareComplete(String sid) {
                                refreshAfterShare();
                                ToastUtil.showIn(context, "分享成功", ToastUtil.defaultDuration);
                            }
                        });
                        EventReporter.reportEvent(context, null, 159);
                    } else {
                        ShareHelper.getInstance().shareToQZone(true, false, fromText, link, url, "", true, false, new ShareCallback() {
                            @Override
                            public void onShareComplete(String sid) {
                                refreshAfterShare();
                                ToastUtil.showIn(context, "分享成功", ToastUtil.defaultDuration);
                            }
                        });
                        EventReporter.reportEvent(context, null, 155);
                    }
                    dialog.dismiss();
                }
            });

            cutCancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Clears showing whenever the dialog goes away, whether through a handler above or the
            // back key.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showing = false;
                }
            });

            // The key listener is attached after show(). It dismisses on both back key-down and
            // key-up and returns false, so the default back handling of this cancelable dialog
            // runs as well.
            dialog.setCancelable(true);
            dialog.show();
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface mdialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        mdialog.dismiss();
                    }
                    return false;
                }

            });
            return dialog;
        }

        /**
         * When isRight is true, translationX animates from minus one screen width to 0, bringing
         * back the mode pane and hiding the reselect icon. When it is false, translationX animates
         * from 0 to minus one width, revealing the channel pane and showing the icon. Each call
         * starts a new 300 ms animation from a fixed start value, so a repeated call first jumps
         * to that value.
         */
        public void slideLayout(Boolean isRight, LinearLayout layout, ImageView reselectView) {
            ObjectAnimator objectAnimator;
            if (isRight) {
                objectAnimator = ObjectAnimator.ofFloat(layout, "translationX", -MainApplication.getInstance().getScreenWidth(), 0);
                objectAnimator.setDuration(300);
                objectAnimator.start();
                reselectView.setVisibility(View.GONE);
            } else {
                objectAnimator = ObjectAnimator.ofFloat(layout, "translationX", 0, -MainApplication.getInstance().getScreenWidth());
                objectAnimator.setDuration(300);
                objectAnimator.start();
                reselectView.setVisibility(View.VISIBLE);
            }
        }

        public ShareDialogBuilder setSourceName(String sourceName) {
            this.sourceName = sourceName;
            return this;
        }

        public ShareDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ShareDialogBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public ShareDialogBuilder setPicPath(String picPath) {
            this.picPath = picPath;
            return this;
        }

        public ShareDialogBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public ShareDialogBuilder setShareFlag(boolean shareFlag) {
            this.shareFlag = shareFlag;
            return this;
        }

        public ShareDialogBuilder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        /**
         * refreshAfterShare sends this id to the server after each completed share, and the
         * refresh event carries it.
         */
        public ShareDialogBuilder setProductionId(String productionId) {
            this.productionId = productionId;
            return this;
        }

        /**
         * The link is passed as the fourth argument to every share call, in both modes.
         */
        public ShareDialogBuilder setLink(String link) {
            this.link = link;
            return this;
        }

        //分享完成后调用接口通知服务器
        private void refreshAfterShare() {
            // This runs once per completed share, so repeated shares notify the server each time.
            // super.onShareFinished is called before the result is checked.
            PersonalLogic.getInstance().shareProduction(productionId, new PersonalCallback() {
                @Override
                public void onShareFinished(boolean active, CommRequestResponse response) {
                    super.onShareFinished(active, response);
                    if (active && response != null) {
                        // The refresh event is posted only when active is true and the response is
                        // non-null, and it carries productionId to EventBus subscribers.
                        EventBus.getDefault().post(new MessageEventRefresh(1, null, productionId));
                    }
                }
            });
        }
    }
}
