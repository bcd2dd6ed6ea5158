/*
 * Sends three settings requests to the server (feedback, update check and font deletion), each
 * built as a list of name/value parameters and sent through HttpUtil inside a Runnable handed to
 * ThreadManager.executeWork. Every method follows the same path: it gathers device and channel
 * fields and, for feedback and deletion, adds a timestamp and a token hashed from it. It then
 * sends the request and reports to the matching SettingsCallback method. The callback gets netOk
 * false only when the result is null or the connection failed; an empty body, or one Gson cannot
 * parse, still yields netOk true with a null response.
 */
package com.dalnezo.makefont.settings;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.commbean.CheckUpdateResponse;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.HttpRequestResult;
import com.dalnezo.makefont.commutil.AppInstallChecker;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.ChannelUtil;
import com.dalnezo.makefont.commutil.DeviceUtil;
import com.dalnezo.makefont.commutil.HashUtil;
import com.dalnezo.makefont.commutil.HttpUtil;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.commutil.http.BasicNameValuePair;
import com.dalnezo.makefont.commutil.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class SettingsLogic {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SettingsLogic instance;

    public static SettingsLogic getInstance() {
        if(instance == null) {
            instance = new SettingsLogic();
        }
        return instance;
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private SettingsLogic(){};

    private static String LOG_TAG = "LogicSettings";

    /**
     * Posts a feedback message for userId with empty phone and email fields; the result arrives
     * through callback.onFeedbackResult from inside the Runnable, so on whatever thread
     * executeWork runs it.
     */
    public void sendFeedback(final int userId, final String message, final SettingsCallback callback) {
        Logger.logInfo(LOG_TAG, "feedback");
        ThreadManager.getInstance();
        ThreadManager.executeWork(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> listParam = new ArrayList<NameValuePair>();
                listParam.add(new BasicNameValuePair("user_id", userId + ""));
                listParam.add(new BasicNameValuePair("phonenum", ""));
                listParam.add(new BasicNameValuePair("email", ""));
                listParam.add(new BasicNameValuePair("message", message));
                listParam.add(new BasicNameValuePair("cpid", ChannelUtil.getChannelCode()));
                Logger.logError("", "user_id=" + userId);
                Logger.logError("", "phonenum=");
                Logger.logError("", "email=");
                Logger.logError("", "message=" + message);
                Logger.logError("", "cpid=" + ChannelUtil.getChannelCode());
                listParam.add(new BasicNameValuePair("ptype", DeviceUtil.getDeviceType()));
                listParam.add(new BasicNameValuePair("clientSW", AppUtil.getVersionName(MainApplication.getInstance())));
                listParam.add(new BasicNameValuePair("sys", DeviceUtil.getSystemInfo()));

                // The token is built in two rounds: the system info string plus the time is
                // hashed, the user id is put in front, and that is hashed again. For example,
                // userId 5 and t 1000 give hash("5" + hash(sys + "1000")). The same t goes out as
                // its own parameter, so the value used in the token travels with the request.
                long t = TimeUtil.getCurrentTime();
                String urlstr = "" + t;
                String deviceStr = DeviceUtil.getSystemInfo() + urlstr;
                String md5Str = HashUtil.hash(deviceStr);
                String allStr = userId + md5Str;
                String token = HashUtil.hash(allStr);
                listParam.add(new BasicNameValuePair("t", t + ""));
                listParam.add(new BasicNameValuePair("token", token));
                String url = "https://server.example/mobile.php?c=Statistics&a=feedback";
                // The third argument is true here and in deleteFont, but false in checkUpdate.
                HttpRequestResult requestResult = HttpUtil.getInstance().sendRequest(url, listParam, true);

                // A null result and a failed connection are both reported as netOk false.
                if (requestResult != null && requestResult.isConnectionOk()) {
                    Logger.logInfo(LOG_TAG, "feedback responseCode:" + requestResult.responseCode);
                    // An empty body still counts as a reached server: netOk true with no response
                    // object.
                    if (TextUtils.isEmpty(requestResult.result)) {
                        Logger.logInfo(LOG_TAG, "feedback response:空");

                        if (callback != null) {
                            callback.onFeedbackResult(true, null);
                        }
                    } else {
                        Logger.logInfo(LOG_TAG, "feedback response:" + requestResult.result);
                        // Without a callback the body is only logged and never parsed.
                        if (callback != null) {
                            CommRequestResponse commResponse = null;
                            // A body Gson cannot turn into CommRequestResponse is caught here and
                            // leaves commResponse null, so the callback still fires once, with
                            // netOk true and null.
                            try {
                                commResponse = new Gson().fromJson(requestResult.result, CommRequestResponse.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (commResponse != null) {
                                callback.onFeedbackResult(true, commResponse);
                            } else {
                                callback.onFeedbackResult(true, null);
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFeedbackResult(false, null);
                    }
                }
            }
        });
    }

    /**
     * Asks the server for update information on the installed version. Unlike the other two
     * requests it carries no timestamp or token, and the c and a values travel as parameters
     * rather than in the URL query.
     */
    public void checkUpdate(final SettingsCallback callback) {
        Logger.logInfo(LOG_TAG, "checkUpdate");
        ThreadManager.getInstance();
        ThreadManager.executeWork(new Runnable() {
            @Override
            public void run() {

                // The version sent as clientSW comes from AppInstallChecker here, while
                // sendFeedback takes it from AppUtil.getVersionName.
                String installedVersion = AppInstallChecker.getInstalledVersion(MainApplication.getInstance());
                List<NameValuePair> listParam = new ArrayList<NameValuePair>();
                listParam.add(new BasicNameValuePair("c", "Client"));
                listParam.add(new BasicNameValuePair("a", "g_founderupdate"));
                listParam.add(new BasicNameValuePair("platform", "adr"));
                listParam.add(new BasicNameValuePair("cpid", ChannelUtil.getChannelCode() + ""));
                listParam.add(new BasicNameValuePair("clientSW", installedVersion));
                listParam.add(new BasicNameValuePair("ptype", DeviceUtil.getDeviceType()));
                listParam.add(new BasicNameValuePair("sys", DeviceUtil.getSystemInfo()));
                String url = "https://server.example/mobile.php";
                HttpRequestResult requestResult = HttpUtil.getInstance().sendRequest(url, listParam, false);

                // Same three outcomes as sendFeedback: no connection, empty body, or a parsed or
                // unparsable body.
                if (requestResult != null && requestResult.isConnectionOk()) {


                    Logger.logInfo(LOG_TAG, "checkUpdate responseCode:" + requestResult.responseCode);
                    if (TextUtils.isEmpty(requestResult.result)) {
                        Logger.logInfo(LOG_TAG, "checkUpdate response:空");
                        if (callback != null) {
                            callback.onCheckUpdateResult(true, null);
                        }
                    } else {
                        Logger.logInfo(LOG_TAG, "checkUpdate response:" + requestResult.result);
                        if (callback != null) {
                            CheckUpdateResponse commResponse = null;
                            try {
                                // Parsed into CheckUpdateResponse, falling back to null on failure
                                // as in sendFeedback.
                                commResponse = new Gson().fromJson(requestResult.result, CheckUpdateResponse.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (commResponse != null) {
                                callback.onCheckUpdateResult(true, commResponse);
                            } else {
                                callback.onCheckUpdateResult(true, null);
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onCheckUpdateResult(false, null);
                    }
                }
            }
        });
    }

    /**
     * Asks the server to delete the font ziku_id and reports through onDeleteResult with the same
     * outcome rules as sendFeedback.
     */
    public void deleteFont(final String ziku_id, final SettingsCallback callback) {
        Logger.logInfo(LOG_TAG, "deleteFontWithoutCheck");
        ThreadManager.getInstance();
        ThreadManager.executeWork(new Runnable() {
            @Override
            public void run() {

                List<NameValuePair> listParam = new ArrayList<NameValuePair>();
                listParam.add(new BasicNameValuePair("ziku_id", ziku_id));
                listParam.add(new BasicNameValuePair("sys", DeviceUtil.getSystemInfo()));

                // The hashing order is the reverse of sendFeedback: the font id plus the time is
                // hashed first, then the system info is put in front and hashed again. For
                // example, ziku_id "12" and t 1000 give hash(sys + hash("121000")).
                long t = TimeUtil.getCurrentTime();
                String urlstr = "" + t;
                String md5Str = HashUtil.hash(ziku_id + urlstr);
                String deviceStr = DeviceUtil.getSystemInfo() + md5Str;
                String token = HashUtil.hash(deviceStr);
                listParam.add(new BasicNameValuePair("t", t + ""));
                listParam.add(new BasicNameValuePair("token", token));

                String url = "https://server.example/mobile.php?c=Handziku&a=grzk_delete";
                HttpRequestResult requestResult = HttpUtil.getInstance().sendRequest(url, listParam, true);

                if (requestResult != null && requestResult.isConnectionOk()) {
                    Logger.logInfo(LOG_TAG, "deleteFontWithoutCheck responseCode:" + requestResult.responseCode);

                    if (TextUtils.isEmpty(requestResult.result)) {
                        Logger.logInfo(LOG_TAG, "deleteFontWithoutCheck response:空");

                        if (callback != null) {
                            callback.onDeleteResult(true, null);
                        }

                    } else {
                        Logger.logInfo(LOG_TAG, "deleteFontWithoutCheck response:" + requestResult.result);

                        if (callback != null) {
                            CommRequestResponse commResponse = null;
                            try {
                                commResponse = new Gson().fromJson(requestResult.result, CommRequestResponse.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (commResponse != null) {
                                callback.onDeleteResult(true, commResponse);
                            } else {
                                callback.onDeleteResult(true, null);
                            }
                        }
                    }

                } else {
                    if (callback != null) {
                        callback.onDeleteResult(false, null);
                    }
                }
            }
        });
    }

}
