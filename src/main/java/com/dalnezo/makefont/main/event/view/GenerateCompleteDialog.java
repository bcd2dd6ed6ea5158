/*
 * Builds a full-screen dialog that shows a generated image, with two header buttons and share and
 * save actions. The caller sets the image, the shareUrl string, the cancel flag and the two header
 * listeners on the Builder, then calls build. build inflates the layout, binds the image and
 * attaches one click handler per action before returning the dialog. Each share handler drops
 * rapid repeat taps, reports an event, and stops with a toast when the network is unavailable;
 * otherwise it passes shareUrl to ShareHelper for its target. The save handler passes shareUrl to
 * BitmapUtils.copyFileToCameraAlbum and shows a toast based on the result.
 */
package com.dalnezo.makefont.main.event.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ShareCallback;
import com.dalnezo.makefont.api.ShareHelper;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.ToastUtil;

/**
 * Instances are created and configured by Builder.build.
 */
public class GenerateCompleteDialog extends Dialog {

    public GenerateCompleteDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init() {

    }

    /**
     * Invoked from a tap on the right header area.
     */
    public interface ConfirmListener {
        void onConfirm();
    }


    /**
     * Invoked from a tap on the left header area and, when the dialog is cancelable, from a
     * back-key release.
     */
    public interface CancelListener {
        void onCancel();
    }

    public static class Builder {

        private Context context;
        private boolean cancelable;
        private Bitmap image;
        /**
         * Passed unchanged to every share call and, in the save handler, to the album copy.
         */
        private String shareUrl;
        private ImageView generateImage;
        private RelativeLayout headRightLayout;
        private RelativeLayout headLeftLayout;
        private ConfirmListener rightListener;
        private CancelListener leftListener;

        private LinearLayout wechatLayout;
        private LinearLayout friendLayout;
        private LinearLayout qqHeavenLayout;
        private LinearLayout qqLayout;
        private LinearLayout saveLayout;


        public Builder(Context context) {
            this.context = context;
        }


        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setImage(Bitmap image) {
            this.image = image;
            return this;
        }

        public Builder setShareUrl(String rul) {
            this.shareUrl = rul;
            return this;
        }


        public Builder setRightListener(ConfirmListener rightListener) {
            this.rightListener = rightListener;
            return this;
        }

        public Builder setLeftListener(CancelListener leftListener) {
            this.leftListener = leftListener;
            return this;
        }


        /**
         * Reads image and cancelable only at this moment. The click handlers read shareUrl, the
         * listeners and context from the builder when tapped, so those setters still affect a
         * dialog that is already built.
         */
        public GenerateCompleteDialog build() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final GenerateCompleteDialog dialog = new GenerateCompleteDialog(context, R.style.dialog_fullscreen);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.dialogWindowAnim);    //dialog进入退出动画
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  //隐藏屏幕顶部通知栏
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;   //隐藏底部虚拟导航栏(有导航栏的情况下)，沉浸模式
                window.setAttributes(lp);
            }
            View layout = inflater.inflate(R.layout.alert_dlg_card_complete, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Each lookup assumes the id exists in alert_dlg_card_complete; a missing id gives
            // null, which then fails at the first setVisibility or setOnClickListener call on it.
            headRightLayout = (RelativeLayout) layout.findViewById(R.id.head_right_layout);

            headLeftLayout = (RelativeLayout) layout.findViewById(R.id.head_left_layout);

            generateImage = (ImageView) layout.findViewById(R.id.iv_generate_complete);

            wechatLayout = (LinearLayout) layout.findViewById(R.id.share_wechat_ll);
            friendLayout = (LinearLayout) layout.findViewById(R.id.share_friend_ll);
            qqLayout = (LinearLayout) layout.findViewById(R.id.share_qq_ll);
            qqHeavenLayout = (LinearLayout) layout.findViewById(R.id.share_qq_heaven_ll);
            saveLayout = (LinearLayout) layout.findViewById(R.id.save_local_ll);


            // The right header area is shown only for a cancelable dialog; INVISIBLE keeps its
            // space but stops it from receiving taps.
            if (cancelable) {
                headRightLayout.setVisibility(View.VISIBLE);
            } else {
                headRightLayout.setVisibility(View.INVISIBLE);
            }

            headRightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // AppUtil.isRapidClick filters repeated taps, so a quick second tap returns
                    // without calling the listener.
                    if (AppUtil.isRapidClick()) {
                        return;
                    }
                    if (rightListener != null) {
                        rightListener.onConfirm();
                    }
                }
            });

            // The left area has no visibility toggle and stays tappable whatever the cancelable
            // flag is.
            headLeftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtil.isRapidClick()) {
                        return;
                    }
                    if (leftListener != null) {
                        leftListener.onCancel();
                    }
                }
            });
            // A null image leaves the ImageView empty.
            generateImage.setImageBitmap(image);

            wechatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtil.isRapidClick()) {
                        return;
                    }
                    // All four share buttons report the same event code, and they report it before
                    // the network check, so it is recorded even when the share is stopped offline.
                    EventReporter.reportEvent(context, null, 124);
                    // With no network connection the user sees the network_bad toast and no share
                    // is attempted.
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    // Uses the "Wechat" target; the next button makes the same call with
                    // "WechatMoments". The success toast appears only if ShareHelper invokes the
                    // callback.
                    ShareHelper.getInstance().shareToWechat(context, "Wechat", context.getString(R.string.pic_share_title),
                            context.getString(R.string.pic_share_desc), "", shareUrl, true, false, false, new ShareCallback() {
                                @Override
                                public void onShareComplete(String socialType) {
                                    ToastUtil.showIn(context, "分享成功", ToastUtil.defaultDuration);
                                }
                            });
                }
            });


            friendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtil.isRapidClick()) {
                        return;
                    }
                    EventReporter.reportEvent(context, null, 124);
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }

                    ShareHelper.getInstance().shareToWechat(context, "WechatMoments", context.getString(R.string.pic_share_title),
                            context.getString(R.string.pic_share_desc), "", shareUrl, true,
                            false, false, new ShareCallback() {
                                @Override
                                public void onShareComplete(String socialType) {
                                    ToastUtil.showIn(context, "分享成功", ToastUtil.defaultDuration);
                                }
                            });
                }
            });

            qqLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtil.isRapidClick()) {
                        return;
                    }
                    EventReporter.reportEvent(context, null, 124);
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }

                    // The argument order differs from shareToWechat: here shareUrl comes before
                    // the empty string.
                    ShareHelper.getInstance().shareToQQ(context, false, context.getString(R.string.pic_share_title),
                            context.getString(R.string.pic_share_desc), shareUrl, "", true,
                            false, new ShareCallback() {
                                @Override
                                public void onShareComplete(String platform) {
                                    ToastUtil.showIn(context, "分享成功", ToastUtil.defaultDuration);
                                }
                            });
                }
            });

            qqHeavenLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtil.isRapidClick()) {
                        return;
                    }
                    EventReporter.reportEvent(context, null, 124);
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }

                    // shareToQZone takes no context argument; apart from that it follows the QQ
                    // button's flow.
                    ShareHelper.getInstance().shareToQZone(true, false, context.getString(R.string.pic_share_title),
                            context.getString(R.string.pic_share_desc), shareUrl, "", true,
                            false, new ShareCallback() {
                                @Override
                                public void onShareComplete(String platform) {
                                    ToastUtil.showIn(context, "分享成功", ToastUtil.defaultDuration);
                                }
                            });
                }
            });

            // Saving skips the rapid-tap and network checks used by the share buttons and calls
            // the copy directly in the click handler, then shows a toast based on its boolean
            // result.
            saveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    boolean copyStatus = BitmapUtils.copyFileToCameraAlbum(shareUrl);

                    if (copyStatus) {
                        // These toasts use the application instance rather than the builder's
                        // context.
                        ToastUtil.showIn(MainApplication.getInstance(), MainApplication.getInstance().getResources().getString(R.string.full_fill_update_success), ToastUtil.defaultDuration);
                    } else {
                        ToastUtil.showIn(MainApplication.getInstance(), "保存失败", ToastUtil.defaultDuration);
                    }

                }
            });

            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);

            // Back-key handling is added only for a cancelable dialog; a non-cancelable one is not
            // closed by back, because of setCancelable(false).
            if (cancelable) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Checking for ACTION_UP makes one back press call onCancel once, instead
                        // of on both the down and the up event.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                                && leftListener != null) {
                            leftListener.onCancel();
                        }
                        // Returning false leaves the key unconsumed, so the dialog's default back
                        // handling still cancels it after onCancel runs.
                        return false;
                    }
                });
            }
            return dialog;
        }

    }
}
