/*
 * Fetches font lists from the server in the background and reports each outcome through one
 * FontListCallback call. Each method builds the same form parameters (client version, device type,
 * system name, keyword, filter value and current user id) and sends them with HttpUtil to one
 * endpoint. The two methods differ only in the endpoint action they request, and both parse the
 * reply into the same FontList shape. One shared instance is created lazily by getInstance and
 * holds no request state.
 */
package com.dalnezo.makefont.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.commbean.FontList;
import com.dalnezo.makefont.commbean.HttpRequestResult;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DeviceUtil;
import com.dalnezo.makefont.commutil.HttpUtil;
import com.dalnezo.makefont.commutil.http.BasicNameValuePair;
import com.dalnezo.makefont.commutil.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class FontListRequests {

    private static String TAG= "LogicFontList";
    private static FontListRequests instance;
    private FontListRequests(){}
    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static FontListRequests getInstance(){
        if(instance==null){
            instance =new FontListRequests();
        }
        return instance;
    }
    /**
     * Returns at once, because the request and the callback happen inside the runnable given to
     * ThreadManager.executeWork. Every callback call passes onlySysFont in the allDataChanged
     * slot, noCache in the loadMore slot, 0 as the position and false for createControlsNow. As a
     * result, the caller gets its own two flags back unchanged.
     */
    public void getFontList(final int filterStatus, final String keyword, final boolean onlySysFont, final boolean noCache, final FontListCallback callback ){
        Logger.logInfo(TAG,"getFontList");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                HttpRequestResult tempResult = null;
                List<NameValuePair> tempParams =new ArrayList<NameValuePair>();
                // The user id is read when the runnable runs, not when getFontList is called, so
                // the request carries whichever user is current at send time.
                int currentUserId= UserInfo.getInstance().getUserId();
                tempParams.add(new BasicNameValuePair("clientSW", AppUtil.getVersionName(MainApplication.getInstance())));
                tempParams.add(new BasicNameValuePair("ptype", DeviceUtil.getDeviceType()));
                tempParams.add(new BasicNameValuePair("sys", DeviceUtil.getSysName()));
                // The keyword is sent under the key "date". filterStatus is sent as ziku_id,
                // turned into text by string concatenation (for example, 3 becomes "3").
                tempParams.add(new BasicNameValuePair("date", keyword));
                tempParams.add(new BasicNameValuePair("ziku_id", "" + filterStatus));
                tempParams.add(new BasicNameValuePair("user_id", "" + currentUserId));
                tempParams.add(new BasicNameValuePair("is_new", "1"));

                tempResult = HttpUtil.getInstance().sendRequest("https://server.example/mobile.php?c=Handziku&a=g_zikualllist", tempParams, true);
                // A null result or a failed connection goes to the else branch and is reported
                // with isOk false. Any connected response is reported with isOk true, even when no
                // FontList could be built.
                if (tempResult != null && tempResult.isConnectionOk()) {
                    Logger.logInfo(TAG, "getFontList responseCode:" + tempResult.responseCode);
                    // An empty or null body skips parsing and reports success with a null list.
                    if (TextUtils.isEmpty(tempResult.result)) {
                        Logger.logInfo(TAG, "getFontList response:空");
                        if (callback != null) {
                            callback.onFontListResult(true, null, onlySysFont, 0, false, noCache);
                        }
                    } else {
                        Logger.logInfo(TAG, "getFontList response:" + tempResult.result);
                        // With no callback, the body is only logged and never parsed.
                        if (callback != null) {
                            FontList result = null;
                            // Any parse exception is printed and swallowed, leaving result null.
                            // Malformed JSON is therefore reported as success with a null list,
                            // not as a failure.
                            try {
                                result = new Gson().fromJson(tempResult.result, FontList.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A null result, whether from an exception or from Gson returning
                            // null, is reported the same way as an empty body.
                            if (result != null) {
                                callback.onFontListResult(true, result, onlySysFont, 0, false, noCache);
                            } else {
                                callback.onFontListResult(true, null, onlySysFont, 0, false, noCache);
                            }
                        }
                    }
                } else {
                    // This branch is reached when sendRequest returned null or isConnectionOk is
                    // false, and it is the only place the callback gets isOk false.
                    Logger.logInfo(TAG, "getFontList  connection failed");
                    if (callback != null) {
                        callback.onFontListResult(false, null, onlySysFont, 0, false, noCache);
                    }
                }
            }
        });
    }

    /**
     * Uses the same parameters, flow and callback arguments as getFontList and differs only in the
     * endpoint action (g_hotzikulist instead of g_zikualllist). A change to the parameters or
     * response handling of one method has to be repeated in the other.
     */
    public void getHotFontList(final int filterStatus, final String keyword, final boolean onlySysFont, final boolean noCache, final FontListCallback callback ){
        Logger.logInfo(TAG,"getFontList");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                HttpRequestResult tempResult = null;
                List<NameValuePair> tempParams =new ArrayList<NameValuePair>();
                int currentUserId= UserInfo.getInstance().getUserId();
                tempParams.add(new BasicNameValuePair("clientSW", AppUtil.getVersionName(MainApplication.getInstance())));
                tempParams.add(new BasicNameValuePair("ptype", DeviceUtil.getDeviceType()));
                tempParams.add(new BasicNameValuePair("sys", DeviceUtil.getSysName()));
                tempParams.add(new BasicNameValuePair("date", keyword));
                tempParams.add(new BasicNameValuePair("ziku_id", "" + filterStatus));
                tempParams.add(new BasicNameValuePair("user_id", "" + currentUserId));
                tempParams.add(new BasicNameValuePair("is_new", "1"));

                tempResult = HttpUtil.getInstance().sendRequest("https://server.example/mobile.php?c=Handziku&a=g_hotzikulist", tempParams, true);
                if (tempResult != null && tempResult.isConnectionOk()) {
                    Logger.logInfo(TAG, "getFontList responseCode:" + tempResult.responseCode);
                    if (TextUtils.isEmpty(tempResult.result)) {
                        Logger.logInfo(TAG, "getFontList response:空");
                        if (callback != null) {
                            callback.onFontListResult(true, null, onlySysFont, 0, false, noCache);
                        }
                    } else {
                        Logger.logInfo(TAG, "getFontList response:" + tempResult.result);
                        if (callback != null) {
                            FontList result = null;
                            try {
                                result = new Gson().fromJson(tempResult.result, FontList.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (result != null) {
                                callback.onFontListResult(true, result, onlySysFont, 0, false, noCache);
                            } else {
                                callback.onFontListResult(true, null, onlySysFont, 0, false, noCache);
                            }
                        }
                    }
                } else {
                    Logger.logInfo(TAG, "getFontList  connection failed");
                    if (callback != null) {
                        callback.onFontListResult(false, null, onlySysFont, 0, false, noCache);
                    }
                }
            }
        });
    }

}
