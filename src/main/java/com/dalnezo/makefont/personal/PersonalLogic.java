/*
 * Runs the personal-page and production requests: each method builds a list of name/value pairs,
 * runs the request inside a Runnable given to ThreadManager.executeWork, sends it through HttpUtil
 * and reports through one matching PersonalCallback method. Most requests add app version, phone
 * type, system version, a timestamp "t" and a "token" made by chaining HashUtil.hash over ids,
 * timestamp and system version, in an order that differs per endpoint. The callback's boolean is
 * false only when the connection fails; an empty or unparsable body gives true with a null
 * payload. fetchLocalUserInfo goes through ApiManager instead.
 */
package com.dalnezo.makefont.personal;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.api.ApiManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.FullInfoBean;
import com.dalnezo.makefont.commbean.HttpRequestResult;
import com.dalnezo.makefont.commbean.MyProductionList;
import com.dalnezo.makefont.commbean.PersonalDetailInfo;
import com.dalnezo.makefont.commbean.ProductionBeanList;
import com.dalnezo.makefont.commbean.TypefaceBeanList;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DeviceUtil;
import com.dalnezo.makefont.commutil.HashUtil;
import com.dalnezo.makefont.commutil.HttpUtil;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.commutil.http.BasicNameValuePair;
import com.dalnezo.makefont.commutil.http.NameValuePair;
import com.dalnezo.makefont.javaBean.UserItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-request fields; each method captures its arguments as finals in its own Runnable,
 * so calls do not share data beyond the singleton reference.
 */
public class PersonalLogic {
    /**
     * Set on the first getInstance call and reused afterwards.
     */
    private static PersonalLogic instance;
    /**
     * Tag used by every Logger.logInfo call in this class.
     */
    private static String LOG_TAG = "LogicPersonal";

    /**
     * Checks instance for null before creating it, so later calls return the same object.
     */
    public static PersonalLogic getInstance() {
        if (instance == null) {
            instance = new PersonalLogic();
        }
        return instance;
    }

    /**
     * Loads the signed-in user's profile through ApiManager and copies the UserItem into a
     * PersonalDetailInfo, so callers receive the same type as from getHomePagePersonalDetailInfo.
     * The id comes from UserInfo and is made a string by prefixing an empty string.
     */
    public void fetchLocalUserInfo(final PersonalCallback callback) {
        String userId = "" + UserInfo.getInstance().getUserId();
        ApiManager.getInstance().getUserInfo(userId, new ResultCallback<UserItem>() {
            @Override
            public void onSuccess(UserItem model) {
                // With a null callback the loaded model is dropped without being copied.
                if (callback != null) {
                    PersonalDetailInfo info = new PersonalDetailInfo();
                    info.user_id = model.userId;
                    info.user_gender = model.gender;
                    info.user_phone = model.userPhone;
                    info.user_name = model.userName;
                    info.user_email = model.userEmail;
                    info.user_img_url = model.userHeadImage;
                    info.user_tab = model.userTab;
                    info.user_sign = model.userSign;
                    info.is_set_pwd = model.isHavePassword;
                    info.follow_count = model.userFollowCount;
                    info.fensi_count = model.userFollowedCount;
                    info.common_count = model.commonCount;
                    info.ziku_totalcount = model.fontCount;
                    info.pro_totalcount = model.productionCount;
                    // An empty or "0" country code is replaced with "86"; for example null gives
                    // "86" while "44" stays "44".
                    info.country_code = TextUtils.isEmpty(model.countryCode) || "0".equals(model.countryCode) ? "86" : model.countryCode;
                    // Address and birth are turned into empty strings, so readers of info never
                    // see null for these two fields.
                    info.user_address = TextUtils.isEmpty(model.userAddress) ? "" : model.userAddress;
                    info.user_birth = TextUtils.isEmpty(model.userBirth) ? "" : model.userBirth;
                    info.login_name = model.loginName;
                    callback.onPersonalDetailLoaded(true, info);
                }
            }

            @Override
            public void onFailure(String msg) {
                // The failure message is not forwarded; the callback only gets false and null.
                if (callback != null) {
                    callback.onPersonalDetailLoaded(false, null);
                }
            }
        });
    }

    /**
     * Fetches the profile of targetId as requested by userId and reports it through
     * onPersonalDetailLoaded. The request, the parsing and the callback all happen inside the
     * Runnable handed to ThreadManager.executeWork.
     */
    public void getHomePagePersonalDetailInfo(final int userId, final int targetId, final PersonalCallback callback) {
        Logger.logInfo(LOG_TAG, "getHomePagePersonalDetailInfo");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("user_id", "" + userId));
                nvps.add(new BasicNameValuePair("target_id", "" + targetId));
                // clientSW, ptype and sys describe the app and device; sys is read again below for
                // the token, so both reads must return the same value.
                nvps.add(new BasicNameValuePair("clientSW", AppUtil.getVersionName(MainApplication.getInstance())));
                nvps.add(new BasicNameValuePair("ptype", DeviceUtil.getPhoneType()));
                nvps.add(new BasicNameValuePair("sys", DeviceUtil.getSystemVersion()));
                // The same timestamp string goes into "t" and into the token, so both must come
                // from this single call.
                String currentTime = "" + TimeUtil.getTimestamp();
                nvps.add(new BasicNameValuePair("t", "" + currentTime));

                Logger.logError("qHp", "PhoneUtil.getSystemVersion() = " + DeviceUtil.getSystemVersion());
                // The leading "" makes this string concatenation: userId 12 with system version
                // "10" hashes "1210", not a numeric sum.
                String md5First = HashUtil.hash("" + userId + DeviceUtil.getSystemVersion());
                // Token = hash(targetId + first hash + timestamp); targetId 7 hashes "7", then the
                // hash of "1210", then the timestamp digits.
                String token = HashUtil.hash("" + targetId + md5First + currentTime);
                nvps.add(new BasicNameValuePair("token", token));

                String url = "https://hw.fontmaker.example/mobile.php?c=Homepage&a=get_userdetail";
                HttpRequestResult result = HttpUtil.getInstance().sendRequest(url, nvps, true);
                // A null result or a failed connection is the only path that reports false.
                if (result != null && result.isConnectionOk()) {
                    Logger.logInfo(LOG_TAG, "getPersonalDetailInfo responseCode:" + result.responseCode);
                    String json = result.result;
                    // An empty body still counts as success, so callers must handle true together
                    // with a null info.
                    if (TextUtils.isEmpty(json)) {
                        Logger.logInfo(LOG_TAG, "getPersonalDetailInfo response:空");
                        if (callback != null) {
                            callback.onPersonalDetailLoaded(true, null);
                        }
                    } else {
                        Logger.logInfo(LOG_TAG, "getPersonalDetailInfo response:" + json);

                        // Parsing runs only when there is a callback to receive it.
                        if (callback != null) {
                            PersonalDetailInfo info = null;
                            // Parse errors are printed and swallowed; info then stays null.
                            try {
                                Gson gson = new Gson();
                                info = gson.fromJson(json, PersonalDetailInfo.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The empty-body and unparsable-body cases both end as (true, null),
                            // so the caller cannot tell them apart.
                            if (info != null) {
                                callback.onPersonalDetailLoaded(true, info);
                            } else {
                                callback.onPersonalDetailLoaded(true, null);
                            }
                        }
                    }
                } else {
                    Logger.logInfo(LOG_TAG, "getPersonalDetailInfo  connection failed");
                    if (callback != null) {
                        callback.onPersonalDetailLoaded(false, null);
                    }
                }
            }
        });
    }

    /**
     * Loads productions of targetId for userId and reports them through onProductionListLoaded.
     * Paging is keyed by lastProductionId, sent as last_proid, rather than by a page number.
     */
    public void getHomePageProductionList(final int userId, final int targetId,
                                          final String lastProductionId, final PersonalCallback callback) {
        Logger.logInfo(LOG_TAG, "getHomePageProductionList");

        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("user_id", "" + userId));
                nvps.add(new BasicNameValuePair("target_id", "" + targetId));
                // lastProductionId is added exactly as given, while the ids above are prefixed
                // with "".
                nvps.add(new BasicNameValuePair("last_proid", lastProductionId));

                nvps.add(new BasicNameValuePair("clientSW", AppUtil.getVersionName(MainApplication.getInstance())));
                nvps.add(new BasicNameValuePair("ptype", DeviceUtil.getPhoneType()));
                nvps.add(new BasicNameValuePair("sys", DeviceUtil.getSystemVersion()));
                String timestamp = "" + TimeUtil.getTimestamp();
                nvps.add(new BasicNameValuePair("t", timestamp + ""));
                // userId + "" + targetId concatenates: 5 and 9 give "59", not 14.
                String md5First = HashUtil.hash(userId + "" + targetId);
                // Token = hash(timestamp + hash of the ids + system version); the order differs
                // from the detail request, so each endpoint's formula has to be kept as written.
                String sign = HashUtil.hash(timestamp + md5First + DeviceUtil.getSystemVersion());
                nvps.add(new BasicNameValuePair("token", sign));

                String url = "https://hw.fontmaker.example/mobile.php?c=Homepage&a=get_production";
                HttpRequestResult result = HttpUtil.getInstance().sendRequest(url, nvps, true);
                // Same outcome rules as the detail request: false only on connection failure, true
                // with null for an empty or unparsable body.
                if (result != null && result.isConnectionOk()) {
                    Logger.logInfo(LOG_TAG, "getProductionDataFinished responseCode:" + result.responseCode);
                    String json = result.result;
                    if (TextUtils.isEmpty(json)) {
                        Logger.logInfo(LOG_TAG, "getProductionDataFinished response:空");
                        if (callback != null) {
                            callback.onProductionListLoaded(true, null);
                        }
                    } else {
                        Logger.logInfo(LOG_TAG, "getProductionDataFinished response:" + json);
                        if (callback != null) {
                            ProductionBeanList listItem = null;
                            try {
                                Gson gson = new Gson();
                                listItem = gson.fromJson(json, ProductionBeanList.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (listItem != null) {
                                callback.onProductionListLoaded(true, listItem);
                            } else {
                                callback.onProductionListLoaded(true, null);
                            }
                        }
                    }
                } else {
                    Logger.logInfo(LOG_TAG, "getProductionDataFinished  connection failed");
                    if (callback != null) {
                        callback.onProductionListLoaded(false, null);
                    }
                }
            }
        });
    }

    /**
     * Requests the typeface list of targetId with is_page fixed at 1 and page set to curPage,
     * reporting through onTypefaceListLoaded.
     */
    public void getHomePageTypefaceList(final int userId, final int targetId, final int curPage,
                                        final PersonalCallback callback) {
        Logger.logInfo(LOG_TAG, "getHomePageTypefaceList");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("user_id", "" + userId));
                nvps.add(new BasicNameValuePair("target_id", "" + targetId));
                nvps.add(new BasicNameValuePair("is_page", "" + 1));
                nvps.add(new BasicNameValuePair("page", "" + curPage));
                nvps.add(new BasicNameValuePair("clientSW", AppUtil.getVersionName(MainApplication.getInstance())));
                nvps.add(new BasicNameValuePair("ptype", DeviceUtil.getPhoneType()));
                nvps.add(new BasicNameValuePair("sys", DeviceUtil.getSystemVersion()));
                String timestamp = "" + TimeUtil.getTimestamp();
                nvps.add(new BasicNameValuePair("t", timestamp + ""));
                // Here targetId is hashed together with the timestamp: targetId 9 and time "123"
                // give hash("9123"), then hash(userId + that + system version).
                String md5First = HashUtil.hash(targetId + "" + timestamp);
                String md5Second = HashUtil.hash(userId + md5First + DeviceUtil.getSystemVersion());
                nvps.add(new BasicNameValuePair("token", md5Second));

                String url = "https://hw.fontmaker.example/mobile.php?c=Homepage&a=get_ttflist";
                HttpRequestResult result = HttpUtil.getInstance().sendRequest(url, nvps, true);
                if (result != null && result.isConnectionOk()) {
                    Logger.logInfo(LOG_TAG, "getTypefaceDataFinished responseCode:" + result.responseCode);
                    String json = result.result;
                    if (TextUtils.isEmpty(json)) {
                        Logger.logInfo(LOG_TAG, "getTypefaceDataFinished response:空");
                        if (callback != null) {
                            callback.onTypefaceListLoaded(true, null);
                        }
                    } else {
                        Logger.logInfo(LOG_TAG, "getTypefaceDataFinished response:" + json);
                        if (callback != null) {
                            TypefaceBeanList typeFaceResult = null;
                            // A Gson failure leaves typeFaceResult null, which ends as (true,
                            // null).
                            try {
                                Gson gson = new Gson();
                                typeFaceResult = gson.fromJson(json, TypefaceBeanList.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (typeFaceResult != null) {
                                callback.onTypefaceListLoaded(true, typeFaceResult);
                            } else {
                                callback.onTypefaceListLoaded(true, null);
                            }
                        }
                    }
                } else {
                    Logger.logInfo(LOG_TAG, "getTypefaceDataFinished  connection failed");
                    if (callback != null) {
                        callback.onTypefaceListLoaded(false, null);
                    }
                }
            }
        });
    }

    /**
     * Reports production proId belonging to targetId on behalf of userId; targetId arrives as a
     * String here, unlike the int in the homepage requests.
     */
    public void reportProduction(final String targetId, final int userId, final String proId,
                                 final PersonalCallback callback) {
        Logger.logInfo(LOG_TAG, "reportProductionPort");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                // Declared before the branches so that the parsed value, or null, reaches the
                // callback.
                CommRequestResponse commRequestResponse = null;
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("target_id", "" + targetId));
                nvps.add(new BasicNameValuePair("user_id", "" + userId));
                nvps.add(new BasicNameValuePair("product_id", "" + proId));
                nvps.add(new BasicNameValuePair("clientSW", AppUtil.getVersionName(MainApplication.getInstance())));
                nvps.add(new BasicNameValuePair("ptype", DeviceUtil.getPhoneType()));
                nvps.add(new BasicNameValuePair("sys", DeviceUtil.getSystemVersion()));
                String timestamp = "" + TimeUtil.getTimestamp();
                nvps.add(new BasicNameValuePair("t", timestamp + ""));
                // Joins userId and then targetId as text; for example 3 and "8" give "38".
                String md5First = HashUtil.hash(userId + "" + targetId);
                // proId sits between the timestamp and the id hash in this token, e.g. hash("123"
                // + proId + hash("38") + version).
                String sign = HashUtil.hash(timestamp + proId + md5First + DeviceUtil.getSystemVersion());
                nvps.add(new BasicNameValuePair("token", sign));

                String url = "https://hw.fontmaker.example/mobile.php?c=Sjproduction&a=report_prodution";
                HttpRequestResult result = HttpUtil.getInstance().sendRequest(url, nvps, true);
                if (result != null && result.isConnectionOk()) {
                    Logger.logInfo(LOG_TAG, "reportProductionPort responseCode:" + result.responseCode);
                    String json = result.result;
                    if (TextUtils.isEmpty(json)) {
                        Logger.logInfo(LOG_TAG, "reportProductionPort response:空");
                        if (callback != null)
                            callback.onReportFinished(true, null);
                    } else {
                        Logger.logInfo(LOG_TAG, "reportProductionPort response:" + json);
                        // This parse runs even when callback is null.
                        try {
                            Gson gson = new Gson();
                            commRequestResponse = gson.fromJson(json, CommRequestResponse.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (callback != null) {
                            // json was non-empty, so result.result is non-null here and
                            // commRequestResponse is passed on; it is null when Gson could not
                            // parse the body.
                            if (result.result != null) {
                                callback.onReportFinished(true, commRequestResponse);
                            } else {
                                callback.onReportFinished(true, null);
                            }
                        }
                    }
                } else {
                    Logger.logInfo(LOG_TAG, "reportProductionPort  connection failed");
                    if (callback != null) {
                        callback.onReportFinished(false, null);
                    }
                }
            }
        });
    }

    /**
     * Loads page number page of the user's own productions into a MyProductionList and reports
     * through onMyProductionLoaded.
     */
    public void getMyProductionList(final int userId, final int page,
                                    final PersonalCallback callback) {
        Logger.logInfo(LOG_TAG, "getMyProductionList");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                MyProductionList myProductionList = null;
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("user_id", "" + userId));
                nvps.add(new BasicNameValuePair("page", "" + page));
                nvps.add(new BasicNameValuePair("clientSW", AppUtil.getVersionName(MainApplication.getInstance())));
                nvps.add(new BasicNameValuePair("ptype", DeviceUtil.getPhoneType()));
                nvps.add(new BasicNameValuePair("sys", DeviceUtil.getSystemVersion()));
                String timestamp = "" + TimeUtil.getTimestamp();
                nvps.add(new BasicNameValuePair("t", timestamp + ""));

                // Token = hash(userId + hash(version + timestamp)); version "10", time "123" and
                // userId 4 give hash("4" + hash("10123")).
                String md5First = HashUtil.hash(DeviceUtil.getSystemVersion() + timestamp);
                String md5Second = HashUtil.hash(userId + md5First);

                nvps.add(new BasicNameValuePair("token", md5Second));

                String url = "https://hw.fontmaker.example/mobile.php?c=Sjproduction&a=g_production";
                HttpRequestResult result = HttpUtil.getInstance().sendRequest(url, nvps, true);
                if (result != null && result.isConnectionOk()) {
                    Logger.logInfo(LOG_TAG, "getMyProductionFinished responseCode:" + result.responseCode);
                    String json = result.result;
                    if (TextUtils.isEmpty(json)) {
                        Logger.logInfo(LOG_TAG, "getMyProductionFinished response:空");
                        if (callback != null) {
                            callback.onMyProductionLoaded(true, null);
                        }
                    } else {
                        Logger.logInfo(LOG_TAG, "getMyProductionFinished response:" + json);
                        if (callback != null) {
                            try {
                                Gson gson = new Gson();
                                myProductionList = gson.fromJson(json, MyProductionList.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A parse failure keeps myProductionList null, giving (true, null).
                            if (myProductionList != null) {
                                callback.onMyProductionLoaded(true, myProductionList);
                            } else {
                                callback.onMyProductionLoaded(true, null);
                            }
                        }
                    }
                } else {
                    Logger.logInfo(LOG_TAG, "getMyProductionFinished  connection failed");
                    if (callback != null) {
                        callback.onMyProductionLoaded(false, null);
                    }
                }
            }
        });
    }

    /**
     * Asks the server to delete production proId for userId and reports through onDeleteFinished.
     */
    public void deleteProduction(final int userId, final String proId,
                                 final PersonalCallback callback) {
        Logger.logInfo(LOG_TAG, "deleteProduction");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                // Stays null unless Gson parses the body.
                CommRequestResponse commRequestResponse = null;
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("user_id", "" + userId));
                nvps.add(new BasicNameValuePair("production_id", proId));
                nvps.add(new BasicNameValuePair("clientSW", AppUtil.getVersionName(MainApplication.getInstance())));
                nvps.add(new BasicNameValuePair("ptype", DeviceUtil.getPhoneType()));
                nvps.add(new BasicNameValuePair("sys", DeviceUtil.getSystemVersion()));
                String timestamp = "" + TimeUtil.getTimestamp();
                nvps.add(new BasicNameValuePair("t", timestamp + ""));

                String md5First = HashUtil.hash(DeviceUtil.getSystemVersion() + timestamp);
                // Uses the same first hash as getMyProductionList, with proId appended:
                // hash(userId + hash(version + timestamp) + proId).
                String md5Second = HashUtil.hash(userId + md5First + proId);

                nvps.add(new BasicNameValuePair("token", md5Second));

                String url = "https://hw.fontmaker.example/mobile.php?c=Sjproduction&a=delete_production";
                HttpRequestResult result = HttpUtil.getInstance().sendRequest(url, nvps, true);
                if (result != null && result.isConnectionOk()) {
                    Logger.logInfo(LOG_TAG, "deleteMyProductionFinished responseCode:" + result.responseCode);
                    String json = result.result;
                    if (TextUtils.isEmpty(json)) {
                        Logger.logInfo(LOG_TAG, "deleteMyProductionFinished response:空");
                        if (callback != null) {
                            callback.onDeleteFinished(true, null);
                        }
                    } else {
                        Logger.logInfo(LOG_TAG, "deleteMyProductionFinished response:" + json);
                        if (callback != null) {
                            try {
                                Gson gson = new Gson();
                                commRequestResponse = gson.fromJson(json, CommRequestResponse.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // As in reportProduction, result.result is the non-empty json here, so
                            // the parsed object, which may be null, is what the callback gets.
                            if (result.result != null) {
                                callback.onDeleteFinished(true, commRequestResponse);
                            } else {
                                callback.onDeleteFinished(true, null);
                            }
                        }
                    }
                } else {
                    Logger.logInfo(LOG_TAG, "deleteMyProductionFinished  connection failed");
                    if (callback != null) {
                        callback.onDeleteFinished(false, null);
                    }
                }
            }
        });
    }

    /**
     * Sends a share request for proId alone; no user id is sent, so the token depends only on
     * proId, the timestamp and the system version.
     */
    public void shareProduction(final String proId, final PersonalCallback callback) {
        Logger.logInfo(LOG_TAG, "setProductionFavor");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                CommRequestResponse commRequestResponse = null;
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("production_id", proId));
                nvps.add(new BasicNameValuePair("clientSW", AppUtil.getVersionName(MainApplication.getInstance())));
                nvps.add(new BasicNameValuePair("ptype", DeviceUtil.getPhoneType()));
                nvps.add(new BasicNameValuePair("sys", DeviceUtil.getSystemVersion()));
                String timeStamp = "" + TimeUtil.getTimestamp();
                nvps.add(new BasicNameValuePair("t", timeStamp + ""));
                // proId "p1" and time "123" give hash("p1123"), which is then hashed after the
                // system version.
                String md5Str = HashUtil.hash(proId + timeStamp);
                String realMd5 = HashUtil.hash(DeviceUtil.getSystemVersion() + md5Str);
                nvps.add(new BasicNameValuePair("token", realMd5));

                String url = "https://hw.fontmaker.example/mobile.php?c=Sjproduction&a=share_production";
                HttpRequestResult result = HttpUtil.getInstance().sendRequest(url, nvps, true);
                if (result != null && result.isConnectionOk()) {
                    Logger.logInfo(LOG_TAG, "shareProductionFinished responseCode:" + result.responseCode);
                    String json = result.result;
                    if (TextUtils.isEmpty(json)) {
                        Logger.logInfo(LOG_TAG, "shareProductionFinished response:空");
                        if (callback != null) {
                            callback.onShareFinished(true, null);
                        }
                    } else {
                        Logger.logInfo(LOG_TAG, "shareProductionFinished response:" + json);
                        if (callback != null) {
                            try {
                                Gson gson = new Gson();
                                commRequestResponse = gson.fromJson(json, CommRequestResponse.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // result.result is non-null on this branch, so commRequestResponse is
                            // passed on as parsed, or null if parsing failed.
                            if (result.result != null) {
                                callback.onShareFinished(true, commRequestResponse);
                            } else {
                                callback.onShareFinished(true, null);
                            }
                        }
                    }
                } else {
                    Logger.logInfo(LOG_TAG, "shareProductionFinished  connection failed");
                    if (callback != null) {
                        callback.onShareFinished(false, null);
                    }
                }
            }
        });
    }

    /**
     * Sends a new email for userId; this request carries only the device fields, with no "t" or
     * token. email is passed back on every outcome, so the caller knows which value the result
     * belongs to.
     */
    public void changeEmail(final int userId, final String email, final PersonalCallback callback) {
        Logger.logInfo(LOG_TAG, "changeEmail");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("user_id", "" + userId));
                // Prefixing "" turns a null email into the text "null" by string concatenation.
                nvps.add(new BasicNameValuePair("user_email", "" + email));
                nvps.add(new BasicNameValuePair("clientSW", AppUtil.getVersionName(MainApplication.getInstance())));
                nvps.add(new BasicNameValuePair("ptype", DeviceUtil.getPhoneType()));
                nvps.add(new BasicNameValuePair("sys", DeviceUtil.getSystemVersion()));
                HttpRequestResult result = HttpUtil.getInstance().sendRequest("https://hw.fontmaker.example/mobile.php?c=Users&a=updateemail", nvps, true);
                if (result != null && result.isConnectionOk()) {
                    Logger.logInfo(LOG_TAG, "changeEmail responseCode:" + result.responseCode);
                    String json = result.result;
                    if (TextUtils.isEmpty(json)) {
                        Logger.logInfo(LOG_TAG, "changeEmail response:空");
                        if (callback != null) {
                            callback.onEmailChanged(true, null, email);
                        }
                    } else {
                        Logger.logInfo(LOG_TAG, "changeEmail response:" + json);
                        if (callback != null) {
                            CommRequestResponse commRequestResponse = null;
                            try {
                                commRequestResponse = new Gson().fromJson(json, CommRequestResponse.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A parse failure leaves commRequestResponse null, and the callback
                            // then gets true with null.
                            if (commRequestResponse != null) {
                                callback.onEmailChanged(true, commRequestResponse, email);
                            } else {
                                callback.onEmailChanged(true, null, email);
                            }
                        }
                    }
                } else {
                    // Connection failure reports false together with the email that was attempted.
                    if (callback != null) {
                        callback.onEmailChanged(false, null, email);
                    }
                }
            }
        });
    }

    /**
     * Sends nickName for userId with the same token scheme as getMyProductionList, hash(userId +
     * hash(version + timestamp)), and reports through onNickNameChanged.
     */
    public void changeNickName(final int userId, final String nickName, final PersonalCallback callback) {
        Logger.logInfo(LOG_TAG, "changeNickName");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("user_name", nickName));
                nvps.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
                nvps.add(new BasicNameValuePair("clientSW", AppUtil.getVersionName(MainApplication.getInstance())));
                nvps.add(new BasicNameValuePair("ptype", DeviceUtil.getPhoneType()));
                nvps.add(new BasicNameValuePair("sys", DeviceUtil.getSystemVersion()));
                // The token is built before "t" is added, but both use timeStamp, so the values
                // match as long as they stay tied to this one variable.
                String timeStamp = "" + TimeUtil.getTimestamp();
                String md5Str = HashUtil.hash(DeviceUtil.getSystemVersion() + timeStamp);
                String realMd5 = HashUtil.hash(userId + md5Str);
                nvps.add(new BasicNameValuePair("t", timeStamp + ""));
                nvps.add(new BasicNameValuePair("token", realMd5));


                HttpRequestResult result = HttpUtil.getInstance().sendRequest("https://hw.fontmaker.example/mobile.php?c=Users&a=updatename", nvps, true);
                // Only a null result or a failed connection gives false.
                if (result !=null && result.isConnectionOk()){
                    Logger.logInfo(LOG_TAG, "changeNickName responseCode:" + result.responseCode);
                    String json = result.result;
                    if (TextUtils.isEmpty(json)) {
                        Logger.logInfo(LOG_TAG, "changeNickName response:空");
                        if (callback != null) {
                            callback.onNickNameChanged(true, null, nickName);
                        }
                    } else {
                        Logger.logInfo(LOG_TAG, "changeNickName response:" + json);
                        if (callback != null) {
                            CommRequestResponse commRequestResponse = null;
                            try {
                                commRequestResponse = new Gson().fromJson(json, CommRequestResponse.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (commRequestResponse != null) {
                                callback.onNickNameChanged(true, commRequestResponse, nickName);
                            } else {
                                callback.onNickNameChanged(true, null, nickName);
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onNickNameChanged(false, null, nickName);
                    }
                }
            }
        });
    }

    /**
     * Posts the edited profile fields as given, with userId already a String; no version, device,
     * timestamp or token fields are added. The body is parsed as a FullInfoBean and passed to
     * onUserInfoUpdated.
     */
    public void updateUserInfo(final String userId, final String userName, final String userImg,
                               final String userBirth, final String userAddress, final String userDesc, final PersonalCallback callback) {
        Logger.logInfo(LOG_TAG, "updateUserInfo");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("user_name", userName));
                nvps.add(new BasicNameValuePair("user_id", userId));
                nvps.add(new BasicNameValuePair("user_img", userImg));
                nvps.add(new BasicNameValuePair("user_desc", userDesc));
                nvps.add(new BasicNameValuePair("user_birth", userBirth));
                nvps.add(new BasicNameValuePair("user_address", userAddress));
                HttpRequestResult result = HttpUtil.getInstance().sendRequest("https://hw.fontmaker.example/mobile.php/Users/edit_info", nvps, true);
                if (result != null && result.isConnectionOk()) {
                    Logger.logInfo(LOG_TAG, "updateUserInfo responseCode:" + result.responseCode);
                    String json = result.result;
                    if (TextUtils.isEmpty(json)) {
                        Logger.logInfo(LOG_TAG, "updateUserInfo response:空");
                        if (callback != null) {
                            callback.onUserInfoUpdated(true, null);
                        }
                    } else {
                        Logger.logInfo(LOG_TAG, "updateUserInfo response:" + json);
                        if (callback != null) {
                            // Despite its name, this variable holds a FullInfoBean parsed from the
                            // body.
                            FullInfoBean commRequestResponse = null;
                            try {
                                commRequestResponse = new Gson().fromJson(json, FullInfoBean.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (commRequestResponse != null) {
                                callback.onUserInfoUpdated(true, commRequestResponse);
                            } else {
                                callback.onUserInfoUpdated(true, null);
                            }
                        }
                    }
                } else {
                    // Connection failure is the only case that gives false; an empty or unparsable
                    // body gives true with null.
                    if (callback!=null){
                        callback.onUserInfoUpdated(false,null);
                    }
                }
            }
        });
    }
}
