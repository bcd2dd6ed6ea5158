/*
 * Turns a ShareSDK platform authorization into an app login. The platform calls onComplete,
 * onError or onCancel, and each of these posts a Message to a Handler bound to the constructing
 * thread, so handleMessage runs there. On success it reads the platform's stored credentials,
 * extracts a union id from the exported data and asks LoginLogic to log in the external account.
 * The LoginCallback then fetches the user's profile through ApiManager, stores it in UserInfo and
 * reports success or failure to the ResultListener.
 */
package com.dalnezo.makefont.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qzone.QZone;

import com.google.gson.Gson;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.api.ApiManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.ShareHelper;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.LoginThirdResponse;
import com.dalnezo.makefont.commbean.WeChatExtra;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.javaBean.UserItem;

import java.util.HashMap;

/**
 * 第三方登录结果处理类
 */
public class ThirdPartyLoginHandler implements Handler.Callback, PlatformActionListener, Runnable {
    /**
     * Used for toasts and for posting to the UI thread, and checked against ActivityStack before
     * any callback touches it.
     */
    private Activity activity;
    private Handler handler;
    private String token;
    /**
     * Filled from the platform database on each successful authorization; openId, userName and
     * userIcon are forwarded to the login request.
     */
    private String openId;
    private String userName;
    private String userIcon;
    private String exportData;
    private ResultListener resultListener;

    /**
     * Must run on a thread with a Looper, because new Handler(this) binds to the current thread's
     * Looper. The listener may be null, since notifySuccess and notifyFailure check for it.
     */
    public ThirdPartyLoginHandler(Activity activity, ResultListener listener) {
        resultListener = listener;
        this.activity = activity;
        handler = new Handler(this);
        handler.post(this);
    }

    public void run() {
    }


    public void onComplete(Platform plat, int action,
                           HashMap<String, Object> res) {

        // arg1 carries the outcome code that handleMessage switches on: 1 for complete, 2 for
        // error, 3 for cancel. arg2 keeps the action and obj keeps the platform.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;

        handler.sendMessage(msg);
    }

    public void onError(Platform plat, int action, Throwable t) {

        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = plat;

        handler.sendMessage(msg);
        t.printStackTrace();

    }

    public void onCancel(Platform plat, int action) {
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = plat;
        handler.sendMessage(msg);

    }

    /**
     * Runs on the handler's thread. Returning false lets the Handler go on to its own
     * handleMessage, which does nothing for a plain Handler.
     */
    public boolean handleMessage(Message msg) {
        String text = "";

        // All three listener methods put the platform in obj, so the cast holds for messages sent
        // by this class.
        Platform plat = (Platform) msg.obj;

        switch (msg.arg1) {
            case 1: {
                // 成功
                token = plat.getDb().getToken();
                openId = plat.getDb().getUserId();
                userName = plat.getDb().getUserName();
                userIcon = plat.getDb().getUserIcon();
                exportData = plat.getDb().exportData();
                String share = " weixin_id=" + openId +
                        "   weixin_name=" + userName
                        + "  weixin_icon=" + userIcon
                        + "\r\n" + exportData;
                text = text + "";
                Logger.logError("", "" + share);

                // 打印取到的数据
                String ex = plat.getDb().exportData();
                Logger.logError("", "ex=" + ex);

                Gson gson = new Gson();
                WeChatExtra weChatExtra = null;
                try {
                    // The exported data is parsed as JSON into WeChatExtra to get the union id; a
                    // parse failure leaves weChatExtra null.
                    weChatExtra = gson.fromJson(ex + "", WeChatExtra.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only a non-empty union id continues the login, passing "2" as the account type
                // so LoginLogic includes the union id. Otherwise the collected values are shown in
                // a toast, and the ResultListener hears nothing.
                if (weChatExtra != null && !TextUtils.isEmpty(weChatExtra.unionid)) {
                    LoginLogic.getInstance().checkThirdAccountLogin("2", openId, userName, userIcon, weChatExtra.unionid, loginCallback);
                } else {
                    ToastUtil.showIn(activity, "" + share, ToastUtil.longDuration);
                }
            }
            break;
            // Errors and cancellations also only show a toast, so the listener gets no result in
            // these cases.
            case 2: {
                // 失败
                text = text + "微信授权失败";
                ToastUtil.showIn(activity, "" + text, ToastUtil.longDuration);
            }
            break;
            case 3: {
                // 取消
                text = text + "微信授权取消";
                ToastUtil.showIn(activity, "" + text, ToastUtil.longDuration);
            }
            break;
        }
        return false;
    }

    /**
     * Overrides only onLoginThird. The result comes from LoginLogic's Runnable, so work on the
     * activity is moved to the UI thread, and nothing happens when ActivityStack no longer reports
     * the activity.
     */
    private LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onLoginThird(final boolean isSuccess, final LoginThirdResponse res) {
            super.onLoginThird(isSuccess, res);
            if (!ActivityStack.containsSameActivity(activity)) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A login counts only if the request connected and returned a non-empty
                    // user_id; every other outcome reports failure.
                    if (isSuccess && res != null && res.user_id != null && !res.user_id.equals("")) {
                        ApiManager.getInstance().getUserInfo(res.user_id, new ResultCallback<UserItem>() {
                            @Override
                            public void onSuccess(final UserItem object) {
                                // Checked again because the activity can leave the stack while the
                                // profile request is pending.
                                if (!ActivityStack.containsSameActivity(activity)) {
                                    return;
                                }
                                try {
                                    // Wrapped so that a failure removing the QZone account does
                                    // not stop the login from being stored.
                                    ShareHelper.getInstance().removeAccount(QZone.NAME);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // user_id must be a decimal integer here; otherwise parseInt
                                // throws before notifySuccess, and the listener is never told.
                                UserInfo.getInstance().setUserId(Integer.parseInt(res.user_id));
                                UserInfo.getInstance().setPhoneNumber(object.userName);
                                UserInfo.getInstance().setAccessToken(object.userHeadImage);
                                UserInfo.getInstance().setEmail(object.userSign);
                                UserInfo.getInstance().setCityName(object.fontCount);
                                UserInfo.getInstance().setProvinceName(object.productionCount);
                                UserInfo.getInstance().setRegion(object.userTab);
                                UserInfo.getInstance().setDeviceId(object.userFollowedCount);
                                UserInfo.getInstance().setRegistrationId(object.userFollowCount);
                                UserInfo.getInstance().setAvatarPath(object.userTotalZanCount);
                                UserInfo.getInstance().setSignature(object.totalWriteFontCount);
                                // Accounts logged in this way are stored with auto-login switched
                                // off.
                                UserInfo.getInstance().setAutoLogin(false);
                                notifySuccess();
                            }

                            @Override
                            public void onFailure(String e) {
                                if (!ActivityStack.containsSameActivity(activity)) {
                                    return;
                                }
                                notifyFailure();
                            }
                        });
                    } else {
                        notifyFailure();
                    }
                }
            });
        }
    };

    private void notifySuccess() {
        if (resultListener != null) {
            resultListener.onSuccess();
        }
    }

    private void notifyFailure() {
        if (resultListener != null) {
            resultListener.onFailure();
        }
    }

    /**
     * Implemented by the caller to learn the final outcome; each path through loginCallback calls
     * at most one of these methods.
     */
    interface ResultListener {
        void onSuccess();

        void onFailure();
    }

}
