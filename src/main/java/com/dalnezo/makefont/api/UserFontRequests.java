/*
 * Sends user-related requests to the server in the background and reports each outcome through a
 * BindStateCallback. Both methods post form parameters with HttpUtil from inside a runnable given
 * to ThreadManager.executeWork. The response then maps to one of three outcomes: isOk false with
 * null on a null result or a failed connection, isOk true with null on an empty body or one that
 * yields no bean, and isOk true with the parsed bean otherwise. isUserTelBinded answers through
 * onUserTelBindStateResult and updateZikuVisibility through onIsBandingResult, so one callback
 * object can serve both. The shared instance is created lazily and holds no request state.
 */
package com.dalnezo.makefont.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.commbean.HttpRequestResult;
import com.dalnezo.makefont.commbean.IsBandingBean;
import com.dalnezo.makefont.commbean.UserTelBindStateResult;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DeviceUtil;
import com.dalnezo.makefont.commutil.HttpUtil;
import com.dalnezo.makefont.commutil.http.BasicNameValuePair;
import com.dalnezo.makefont.commutil.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class UserFontRequests {
    private static UserFontRequests instance;

    private UserFontRequests() {
    }

    /**
     * Returns one shared instance, creating it on the first call.
     */
    public static UserFontRequests getInstance() {
        if (instance == null) {
            instance = new UserFontRequests();
        }
        return instance;
    }

    /**
     * 是否机主手机号绑定
     */
    public void isUserTelBinded(final String userId, final BindStateCallback callback) {


        // Returns at once. userId is sent exactly as given, unlike FontListRequests, which reads
        // the id from UserInfo.
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                HttpRequestResult tempResult = null;
                List<NameValuePair> tempParams = new ArrayList<>();
                tempParams.add(new BasicNameValuePair("user_id", userId));
                tempParams.add(new BasicNameValuePair("clientSW", AppUtil.getVersionName(MainApplication.getInstance())));
                tempParams.add(new BasicNameValuePair("ptype", DeviceUtil.getDeviceType()));
                tempParams.add(new BasicNameValuePair("sys", DeviceUtil.getSysName()));
                tempResult = HttpUtil.getInstance().sendRequest("https://server.example/mobile.php?c=Users&a=g_userbind", tempParams, true);

                // Only a null result or a failed connection produces isOk false; every connected
                // response reports isOk true.
                if (tempResult != null && tempResult.isConnectionOk()) {
                    Logger.logInfo("", "getUserIsBindedTel responseCode:" + tempResult.responseCode);
                    if (TextUtils.isEmpty(tempResult.result)) {
                        Logger.logInfo("", "getUserIsBindedTel response:空");
                        if (callback != null) {
                            callback.onUserTelBindStateResult(true, null);
                        }
                    } else {
                        Logger.logInfo("", "getUserIsBindedTel response:" + tempResult.result);
                        // Without a callback, the body is logged but not parsed.
                        if (callback != null) {
                            UserTelBindStateResult result = null;
                            // A parse exception is printed and swallowed, so bad JSON becomes isOk
                            // true with a null result.
                            try {
                                result = new Gson().fromJson(tempResult.result, UserTelBindStateResult.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (result != null) {
                                callback.onUserTelBindStateResult(true, result);
                            } else {
                                callback.onUserTelBindStateResult(true, null);
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onUserTelBindStateResult(false, null);
                    }
                }
            }
        });
    }

    /**
     * Posts only the user id, ziku id and is_show, without the client version and device fields
     * that the other requests add. The result comes back through onIsBandingResult, not
     * onUserTelBindStateResult, so callers must override that hook to see it.
     */
    public void updateZikuVisibility(final String userID, final String zikuId, final int isShow, final BindStateCallback callback) {
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                HttpRequestResult tempResult = null;
                List<NameValuePair> tempParams = new ArrayList<NameValuePair>();
                tempParams.add(new BasicNameValuePair("user_id", userID));
                tempParams.add(new BasicNameValuePair("ziku_id", zikuId));
                // isShow is sent as its decimal text (for example, 0 becomes "0"), and its range
                // is not checked here.
                tempParams.add(new BasicNameValuePair("is_show", "" + isShow));
                tempResult = HttpUtil.getInstance().sendRequest("https://server.example/mobile.php?c=Handziku&a=update_show", tempParams, true);
                // Follows the same three-way outcome as isUserTelBinded. A failure gives isOk
                // false, and an empty body or one that yields no IsBandingBean gives isOk true
                // with null.
                if (tempResult != null && tempResult.isConnectionOk()) {
                    Logger.logInfo("", "isShowAgreeOrNot responseCode:" + tempResult.responseCode);
                    if (TextUtils.isEmpty(tempResult.result)) {
                        Logger.logInfo("", "isShowAgreeOrNot response:空");
                        if (callback != null) {
                            callback.onIsBandingResult(true, null);
                        }
                    } else {
                        Logger.logInfo("", "isShowAgreeOrNot response:" + tempResult.result);
                        if (callback != null) {
                            IsBandingBean result = null;
                            try {
                                result = new Gson().fromJson(tempResult.result, IsBandingBean.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (result != null) {
                                callback.onIsBandingResult(true, result);
                            } else {
                                callback.onIsBandingResult(true, null);
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onIsBandingResult(false, null);
                    }
                }
            }
        });
    }
}
