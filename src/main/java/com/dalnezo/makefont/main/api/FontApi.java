/*
 * Sends font-related requests to the server and passes the parsed replies to a FontApiCallback.
 * Each public method queues a Runnable on ThreadManager and returns at once. Inside the Runnable
 * it builds name/value parameters, sends them through HttpUtil, parses the JSON body with Gson
 * into one bean type and calls the matching callback method. Several requests are signed with a
 * timestamp and a token built from nested HashUtil.hash calls; the others send plain parameters.
 */
package com.dalnezo.makefont.main.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.DownloadBean;
import com.dalnezo.makefont.commbean.EventBean;
import com.dalnezo.makefont.commbean.FontCreating;
import com.dalnezo.makefont.commbean.FontDetailBean;
import com.dalnezo.makefont.commbean.HttpRequestResult;
import com.dalnezo.makefont.commbean.IsEndingBean;
import com.dalnezo.makefont.commbean.RecommendFontsList;
import com.dalnezo.makefont.commbean.TipsList;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DeviceUtil;
import com.dalnezo.makefont.commutil.HashUtil;
import com.dalnezo.makefont.commutil.HttpUtil;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.commutil.http.BasicNameValuePair;
import com.dalnezo.makefont.commutil.http.NameValuePair;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenList;

import java.util.ArrayList;
import java.util.List;

public class FontApi {
    /**
     * Stays null until the first getInstance call creates the instance.
     */
    private static FontApi instance = null;
    /**
     * Same tag string that FriendManager uses, so log lines from both classes appear under one
     * tag.
     */
    private static String TAG = "LogicMain";

    /**
     * Private, so instances come only from getInstance.
     */
    private FontApi() {
    }

    public static FontApi getInstance() {
        // The first call creates the instance; later calls return the stored one.
        if (instance == null) {
            instance = new FontApi();
        }
        return instance;
    }


    /**
     * 获取我的字库里的正在做或者正在审核的字库List数据
     *
     * @param userId
     * @param pageNum
     */
    public void getMainFontMakingList(final int userId, final int pageNum, final boolean isLoadMore, final FontApiCallback callback) {
        // The caller gets no return value; the outcome reaches callback.onFontCreatingResult from
        // inside the Runnable, with isLoadMore handed back unchanged so the caller can tell which
        // request the result answers.
        Logger.logInfo(TAG, "getMainFontMakingList");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {

                // Here the action names c and a travel as parameters, and the bare endpoint is
                // called with false as the last sendRequest argument; later methods that put the
                // action in the URL pass true instead.
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("c", "Handziku"));
                params.add(new BasicNameValuePair("a", "g_userziku"));
                // pageNum and userId become text by concatenation with an empty string; no range
                // check is made, so a zero or negative page is sent as given.
                params.add(new BasicNameValuePair("page", pageNum + ""));
                params.add(new BasicNameValuePair("user_id", userId + ""));
                params.add(new BasicNameValuePair("clientSW", AppUtil.getVersionName(MainApplication.getInstance())));
                params.add(new BasicNameValuePair("ptype", DeviceUtil.getPlatformType()));

                params.add(new BasicNameValuePair("sys", DeviceUtil.getSystemType()));
                // Token derivation: h hashes the system type followed by the timestamp, then token
                // hashes userId followed by h. For userId 42, system type S and timestamp T: h =
                // hash("S" + "T") and token = hash("42" + h). The t sent below is the same string
                // that went into h.
                String t = TimeUtil.getTimestamp() + "";
                String h = HashUtil.hash(DeviceUtil.getSystemType() + t);
                String token = HashUtil.hash(userId + h);
                params.add(new BasicNameValuePair("t", t + ""));
                params.add(new BasicNameValuePair("token", token));
                params.add(new BasicNameValuePair("new_level", "1"));
                // The send blocks the thread running this Runnable; a null result is handled like
                // a failed connection in the branch below.
                HttpRequestResult res = HttpUtil.getInstance().sendRequest("https://hw.fontmaker.example/mobile.php", params, false);

                // Outcome rules shared by every method in this class: a null result or failed
                // connection check gives success=false with a null bean; an empty body gives
                // success=true with null; otherwise the body is parsed, and a parse failure also
                // gives success=true with null. Callers must null-check the bean even when success
                // is true.
                if (res != null && res.isConnectionOk()) {
                    Logger.logInfo(TAG, "getMainFontMakingList responseCode:" + res.responseCode);
                    if (TextUtils.isEmpty(res.result)) {
                        Logger.logInfo(TAG, "getMainFontMakingList response:空");
                        if (callback != null)
                            callback.onFontCreatingResult(true, null, isLoadMore);
                    } else {
                        Logger.logInfo(TAG, "getMainFontMakingList response:" + res.result);
                        // Parsing happens only when a callback exists, so with a null callback the
                        // body is logged but never parsed and the request's result is dropped.
                        if (callback != null) {
                            FontCreating data = null;
                            // Gson throws on malformed JSON; the exception is printed and data
                            // stays null. A body that is the JSON literal null also leaves data
                            // null without an exception.
                            try {
                                Gson gson = new Gson();
                                data = gson.fromJson(res.result, FontCreating.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Both branches report success=true; they differ only in whether the
                            // parsed bean or null is passed.
                            if (data != null) {
                                callback.onFontCreatingResult(true, data, isLoadMore);
                            } else {
                                callback.onFontCreatingResult(true, null, isLoadMore);
                            }
                        }
                    }

                } else {
                    Logger.logInfo(TAG, "getMainFontMakingList  connection failed");
                    // Failure is reported once with a null bean; no retry is made.
                    if (callback != null)
                        callback.onFontCreatingResult(false, null, isLoadMore);
                }
            }
        });
    }

    /**
     * Same flow as getMainFontMakingList but unsigned: no t or token is sent and there is no page
     * parameter, so isLoadMore is only passed back to onMyFontsResult. is_new is fixed at "1".
     */
    public void getMyFontsWritten(final int userId, final boolean isLoadMore, final FontApiCallback callback) {
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {

                // The action is carried in c and a, and sendRequest gets false, as in the first
                // list call.
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("c", "Handziku"));
                params.add(new BasicNameValuePair("a", "g_getttfbyuid"));
                params.add(new BasicNameValuePair("user_id", userId + ""));
                params.add(new BasicNameValuePair("clientSW", AppUtil.getVersionName(MainApplication.getInstance())));
                params.add(new BasicNameValuePair("ptype", DeviceUtil.getPlatformType()));
                params.add(new BasicNameValuePair("sys", DeviceUtil.getSystemType()));
                params.add(new BasicNameValuePair("is_new", "1"));
                HttpRequestResult res = HttpUtil.getInstance().sendRequest("https://hw.fontmaker.example/mobile.php", params, false);
                if (res != null && res.isConnectionOk()) {
                    // Log lines here carry the getMainFontMakingList label, so search for that
                    // label when tracing this request.
                    Logger.logInfo(TAG, "getMainFontMakingList responseCode:" + res.responseCode);
                    if (TextUtils.isEmpty(res.result)) {
                        Logger.logInfo(TAG, "getMainFontMakingList response:空");
                        if (callback != null)
                            callback.onMyFontsResult(true, null, isLoadMore);
                    } else {
                        Logger.logInfo(TAG, "getMainFontMakingList response:" + res.result);
                        // Same callback-gated parsing as above, into MainMyFontsWrittenList.
                        if (callback != null) {
                            MainMyFontsWrittenList data = null;
                            try {
                                Gson gson = new Gson();
                                data = gson.fromJson(res.result, MainMyFontsWrittenList.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (data != null) {
                                callback.onMyFontsResult(true, data, isLoadMore);
                            } else {
                                callback.onMyFontsResult(true, null, isLoadMore);
                            }
                        }
                    }

                } else {
                    // A missing result or failed connection check reports success=false with a
                    // null list.
                    Logger.logInfo(TAG, "getMainFontMakingList  connection failed");
                    if (callback != null)
                        callback.onMyFontsResult(false, null, isLoadMore);
                }
            }
        });
    }

    /**
     * Sends only the two action parameters, with no version, platform or signing data, and reports
     * through onRecommendFontsResult with isLoadMore handed back unchanged.
     */
    public void getPublicFonts(final int userId, final boolean isLoadMore, final FontApiCallback callback) {
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("c", "Handziku"));
                params.add(new BasicNameValuePair("a", "g_publicttf"));
                HttpRequestResult res = HttpUtil.getInstance().sendRequest("https://hw.fontmaker.example/mobile.php", params, false);
                if (res != null && res.isConnectionOk()) {
                    // These log lines also use the getMainFontMakingList label.
                    Logger.logInfo(TAG, "getMainFontMakingList responseCode:" + res.responseCode);
                    if (TextUtils.isEmpty(res.result)) {
                        Logger.logInfo(TAG, "getMainFontMakingList response:空");
                        if (callback != null)
                            callback.onRecommendFontsResult(true, null, isLoadMore);
                    } else {
                        Logger.logInfo(TAG, "getMainFontMakingList response:" + res.result);
                        if (callback != null) {
                            // The body is parsed into RecommendFontsList only when a callback is
                            // present; a parse failure still reports success=true with null.
                            RecommendFontsList data = null;
                            try {
                                Gson gson = new Gson();
                                data = gson.fromJson(res.result, RecommendFontsList.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (data != null) {
                                callback.onRecommendFontsResult(true, data, isLoadMore);
                            } else {
                                callback.onRecommendFontsResult(true, null, isLoadMore);
                            }
                        }
                    }

                } else {
                    Logger.logInfo(TAG, "getMainFontMakingList  connection failed");
                    if (callback != null)
                        callback.onRecommendFontsResult(false, null, isLoadMore);
                }
            }
        });
    }


    /**
     * Signed delete whose result reaches onCommResult. zikuId is appended to the token input, so
     * each token is tied to one item: with h built as in getMainFontMakingList, userId 42 and
     * zikuId "7" give token = hash("42" + h + "7"). A null zikuId turns into the text null in both
     * the parameter and the token, since string concatenation converts it.
     */
    public void deleteFontMaking(final int userId, final String zikuId, final FontApiCallback callback) {
        Logger.logInfo(TAG, "deleteFontMaking" + "   zikuid=" + zikuId + "   userid=" + userId);
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // zikuId is already a String, so the concatenation only matters for null, which
                // becomes the text null.
                params.add(new BasicNameValuePair("ziku_id", zikuId + ""));
                params.add(new BasicNameValuePair("user_id", userId + ""));
                params.add(new BasicNameValuePair("clientSW", AppUtil.getVersionName(MainApplication.getInstance())));
                params.add(new BasicNameValuePair("ptype", DeviceUtil.getPlatformType()));

                params.add(new BasicNameValuePair("sys", DeviceUtil.getSystemType()));
                String t = TimeUtil.getTimestamp() + "";
                String h = HashUtil.hash(DeviceUtil.getSystemType() + t);
                String token = HashUtil.hash(userId + h + zikuId);
                params.add(new BasicNameValuePair("t", t + ""));
                params.add(new BasicNameValuePair("token", token));
                // The action sits in the URL query rather than in params, and the last sendRequest
                // argument is true.
                HttpRequestResult res = HttpUtil.getInstance().sendRequest("https://hw.fontmaker.example/mobile.php?c=Handziku&a=delete_ziku", params, true);
                if (res != null && res.isConnectionOk()) {
                    Logger.logInfo(TAG, "deleteFontMaking responseCode:" + res.responseCode);
                    if (TextUtils.isEmpty(res.result)) {
                        Logger.logInfo(TAG, "deleteFontMaking response:空");
                        if (callback != null)
                            callback.onCommResult(true, null);
                    } else {
                        Logger.logInfo(TAG, "deleteFontMaking response:" + res.result);
                        // The parsed CommRequestResponse is passed on without its fields being
                        // read here; success=true only means the connection check passed, not that
                        // the server accepted the delete.
                        if (callback != null) {
                            CommRequestResponse data = null;
                            try {
                                Gson gson = new Gson();
                                data = gson.fromJson(res.result, CommRequestResponse.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (data != null) {
                                callback.onCommResult(true, data);
                            } else {
                                callback.onCommResult(true, null);
                            }
                        }
                    }

                } else {
                    // Failure reaches onCommResult as false with null.
                    Logger.logInfo(TAG, "deleteFontMaking  connection failed");
                    if (callback != null)
                        callback.onCommResult(false, null);
                }
            }
        });

    }

    /**
     * 字库详情页
     *
     * @param zikuId
     */
    public void getFontDetailInfo(final String userId, final String zikuId, final FontApiCallback callback) {
        // userId is a String here rather than the int used by deleteFontMaking, but the token
        // formula is the same: hash(userId + h + zikuId).
        Logger.logInfo(TAG, "getFontDetailInfo");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("clientSW", AppUtil.getVersionName(MainApplication.getInstance())));
                params.add(new BasicNameValuePair("ptype", DeviceUtil.getPlatformType()));

                params.add(new BasicNameValuePair("sys", DeviceUtil.getSystemType()));
                // Same timestamp-and-hash scheme as deleteFontMaking; a null userId or zikuId
                // enters the token as the text null.
                String t = TimeUtil.getTimestamp() + "";
                String h = HashUtil.hash(DeviceUtil.getSystemType() + t);
                String token = HashUtil.hash(userId + h + zikuId);
                params.add(new BasicNameValuePair("t", t + ""));
                params.add(new BasicNameValuePair("token", token));
                params.add(new BasicNameValuePair("user_id", userId + ""));
                params.add(new BasicNameValuePair("ziku_id", zikuId + ""));
                // is_new is fixed at "1", as in getMyFontsWritten.
                params.add(new BasicNameValuePair("is_new", "1"));

                // Route in the URL query, with true as the last argument, like the delete call.
                HttpRequestResult res = HttpUtil.getInstance().sendRequest("https://hw.fontmaker.example/mobile.php?c=Handziku&a=g_ziku_info", params, true);

                if (res != null && res.isConnectionOk()) {
                    Logger.logInfo(TAG, "getFontDetailInfo responseCode:" + res.responseCode);
                    if (TextUtils.isEmpty(res.result)) {
                        Logger.logInfo(TAG, "getFontDetailInfo response:空");
                        if (callback != null)
                            callback.onFontDetailResult(true, null);
                    } else {
                        Logger.logInfo(TAG, "getFontDetailInfo response:" + res.result);

                        // Parsing into FontDetailBean happens only with a callback; a parse
                        // failure reports success=true with null.
                        if (callback != null) {
                            FontDetailBean data = null;
                            try {
                                Gson gson = new Gson();
                                data = gson.fromJson(res.result, FontDetailBean.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (data != null) {
                                callback.onFontDetailResult(true, data);
                            } else {
                                callback.onFontDetailResult(true, null);
                            }
                        }
                    }
                } else {
                    // A missing result or failed connection check gives onFontDetailResult(false,
                    // null).
                    Logger.logInfo(TAG, "getFontDetailInfo  connection failed");
                    if (callback != null)
                        callback.onFontDetailResult(false, null);
                }
            }
        });
    }

    /**
     * 获取对应字库id 的活动列表
     *
     * @param act_id
     * @param page
     */
    public void getEventList(final String act_id, final String page, final String ziku_id, final FontApiCallback callback) {
        // Unsigned request. All three inputs are Strings passed without concatenation, so a null
        // value reaches BasicNameValuePair as null rather than as the text null seen in the
        // int-based calls.
        Logger.logInfo(TAG, "getEventList");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("act_id", act_id));
                params.add(new BasicNameValuePair("page", page));
                params.add(new BasicNameValuePair("ziku_id", ziku_id));

                // The action is given as URL path segments instead of query parameters.
                HttpRequestResult res = HttpUtil.getInstance().sendRequest("https://hw.fontmaker.example/mobile.php/Handziku/g_activity", params, true);
                if (res != null && res.isConnectionOk()) {
                    Logger.logInfo(TAG, "getEventList responseCode:" + res.responseCode);
                    if (TextUtils.isEmpty(res.result)) {
                        Logger.logInfo(TAG, "getEventList response:空");
                        if (callback != null)
                            callback.onEventResult(true, null);
                    } else {
                        Logger.logInfo(TAG, "getEventList response:" + res.result);
                        // Result goes to onEventResult as a parsed EventBean, or null if the body
                        // is empty or fails to parse.
                        if (callback != null) {
                            EventBean data = null;
                            try {
                                Gson gson = new Gson();
                                data = gson.fromJson(res.result, EventBean.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (data != null) {
                                callback.onEventResult(true, data);
                            } else {
                                callback.onEventResult(true, null);
                            }
                        }
                    }

                } else {
                    Logger.logInfo(TAG, "getEventList  connection failed");
                    if (callback != null)
                        callback.onEventResult(false, null);
                }
            }
        });
    }

    /**
     * 判断当前时间是否在字库活动期间
     *
     * @param act_id
     */
    public void isEndingBannerEvent(final String act_id, final FontApiCallback callback) {
        // Sends only act_id and reports through onIsEndingResult; no local time check is made, and
        // the answer is whatever the parsed IsEndingBean holds.
        Logger.logInfo(TAG, "isEndingBannerEvent");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("act_id", act_id));
                // Route in URL path segments, with true as the last argument.
                HttpRequestResult res = HttpUtil.getInstance().sendRequest("https://hw.fontmaker.example/mobile.php/Handziku/g_activitystate", params, true);
                if (res != null && res.isConnectionOk()) {
                    Logger.logInfo(TAG, "isEndingBannerEvent responseCode:" + res.responseCode);
                    if (TextUtils.isEmpty(res.result)) {
                        Logger.logInfo(TAG, "isEndingBannerEvent response:空");
                        if (callback != null)
                            callback.onIsEndingResult(true, null);
                    } else {
                        Logger.logInfo(TAG, "isEndingBannerEvent response:" + res.result);
                        // A null callback skips parsing; otherwise a parse failure still reports
                        // success=true with null.
                        if (callback != null) {
                            IsEndingBean data = null;
                            try {
                                Gson gson = new Gson();
                                data = gson.fromJson(res.result, IsEndingBean.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (data != null) {
                                callback.onIsEndingResult(true, data);
                            } else {
                                callback.onIsEndingResult(true, null);
                            }
                        }
                    }

                } else {
                    Logger.logInfo(TAG, "isEndingBannerEvent  connection failed");
                    if (callback != null)
                        callback.onIsEndingResult(false, null);
                }
            }
        });
    }


    /**
     * 下载量加一
     *
     * @param ziku_id
     */
    public void addDownload(final int ziku_id, final FontApiCallback callback) {
        // Log lines in this method use the setDianZanActive label rather than addDownload, so
        // search for that label when tracing this request.
        Logger.logInfo(TAG, "setDianZanActive");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // ziku_id is an int here, turned into text by concatenation, so it can never be
                // null.
                params.add(new BasicNameValuePair("ziku_id", ziku_id + ""));

                HttpRequestResult res = HttpUtil.getInstance().sendRequest("https://hw.fontmaker.example/mobile.php/Handziku/add_download", params, true);
                if (res != null && res.isConnectionOk()) {
                    Logger.logInfo(TAG, "setDianZanActive responseCode:" + res.responseCode);
                    if (TextUtils.isEmpty(res.result)) {
                        Logger.logInfo(TAG, "setDianZanActive response:空");
                        if (callback != null)
                            callback.onDownloadResult(true, null);
                    } else {
                        Logger.logInfo(TAG, "setDianZanActive response:" + res.result);
                        // The parsed DownloadBean is passed on as is; no count is kept or updated
                        // locally.
                        if (callback != null) {
                            DownloadBean data = null;
                            try {
                                Gson gson = new Gson();
                                data = gson.fromJson(res.result, DownloadBean.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (data != null) {
                                callback.onDownloadResult(true, data);
                            } else {
                                callback.onDownloadResult(true, null);
                            }
                        }
                    }

                } else {
                    // Failure reports onDownloadResult(false, null).
                    Logger.logInfo(TAG, "setDianZanActive  connection failed");
                    if (callback != null)
                        callback.onDownloadResult(false, null);
                }
            }
        });
    }

    /**
     * 获取提示消息
     */
    public void getTipsMsg(final FontApiCallback callback) {
        // Takes no input; sends fixed system and newtype values and reports through onTipsResult.
        Logger.logInfo(TAG, "getTipsMsg");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("system", "adr"));
                params.add(new BasicNameValuePair("newtype", "1"));

                // Route in URL path segments, with true as the last argument.
                HttpRequestResult res = HttpUtil.getInstance().sendRequest("https://hw.fontmaker.example/mobile.php/Handziku/g_indexlist", params, true);
                if (res != null && res.isConnectionOk()) {
                    Logger.logInfo(TAG, "getTipsMsg responseCode:" + res.responseCode);
                    if (TextUtils.isEmpty(res.result)) {
                        Logger.logInfo(TAG, "getTipsMsg response:空");
                        if (callback != null)
                            callback.onTipsResult(true, null);
                    } else {
                        Logger.logInfo(TAG, "getTipsMsg response:" + res.result);
                        // Parsing into TipsList runs only with a callback; an empty or unparsable
                        // body reaches the callback as success=true with null.
                        if (callback != null) {
                            TipsList data = null;
                            try {
                                Gson gson = new Gson();
                                data = gson.fromJson(res.result, TipsList.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (data != null) {
                                callback.onTipsResult(true, data);
                            } else {
                                callback.onTipsResult(true, null);
                            }
                        }
                    }

                } else {
                    // A missing result or failed connection check gives onTipsResult(false, null).
                    Logger.logInfo(TAG, "getTipsMsg  connection failed");
                    if (callback != null)
                        callback.onTipsResult(false, null);
                }
            }
        });
    }



}
