/*
 * Sends font-library requests to the font service and reports each outcome through a
 * RequestCallback. Each request method posts a task to ThreadManager; the task builds form
 * parameters, posts them with HttpUtil and maps the reply to one of three outcomes: (false, null)
 * when no usable connection came back, (true, null) for an empty or unparsable body, and (true,
 * data) once Gson yields a CommRequestResponse. The callback is invoked from inside that task, so
 * receivers must not assume they run on the calling thread. submitFeedback instead delegates to
 * FontApiClient and reports through the same onSharedByEmail hook.
 */
package com.dalnezo.makefont.createrttf;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.HttpRequestResult;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DeviceUtil;
import com.dalnezo.makefont.commutil.HashUtil;
import com.dalnezo.makefont.commutil.HttpUtil;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.commutil.http.BasicNameValuePair;
import com.dalnezo.makefont.commutil.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class FontLogic {

    /**
     * Shared instance, created on the first getInstance call and reused by every later call; the
     * class holds no other state, so each method depends only on its arguments.
     */
    private static FontLogic instance;

    private FontLogic() {
    }

    /**
     * Returns the shared instance, creating it on first use; this is the only way in, since the
     * constructor is private.
     */
    public static FontLogic getInstance() {
        if (instance == null) {
            instance = new FontLogic();
        }
        return instance;
    }

    //uploadGoalNum
    public void uploadGoalNum(final String zikuId, final String goalNum, final RequestCallback callback) {
        Logger.logInfo("LogicFont", "uploadGoalNum");

        // The request runs off the caller's thread; the method returns at once and results arrive
        // only through the callback.
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> httpRequest = new ArrayList<>();
                httpRequest.add(new BasicNameValuePair("ziku_id", zikuId));
                httpRequest.add(new BasicNameValuePair("goal_num", goalNum));

                String url = "https://api.fontservice.example/mobile.php/Handziku/up_goalnum";
                // Form fields go to up_goalnum; a null result and one whose connection check fails
                // both take the failure branch below.
                HttpRequestResult resultHttp = HttpUtil.getInstance().sendRequest(url, httpRequest, true);

                if (resultHttp != null && resultHttp.isConnectionOk()) {
                    String response;

                    Logger.logInfo("LogicFont", "uploadGoalNum responseCode:" + resultHttp.responseCode);
                    // An empty body still counts as success, reported with null data, so callers
                    // must handle success paired with a null response.
                    if (TextUtils.isEmpty(resultHttp.result)) {
                        Logger.logInfo("LogicFont", "uploadGoalNum response:" + "空");
                        response = null;
                        if (callback != null) {
                            callback.onGoalNumUploaded(true, null);
                        }
                    } else {
                        Logger.logInfo("LogicFont", "uploadGoalNum response:" + resultHttp.result);
                        response = resultHttp.result;
                        if (callback != null) {
                            // Parsing happens only when a callback exists, since its result is
                            // used only to call it.
                            CommRequestResponse data = null;
                            // Malformed JSON is caught and printed rather than propagated, so a
                            // bad body falls through to the null-data success call, not the
                            // failure path.
                            try {
                                data = new Gson().fromJson(response, CommRequestResponse.class);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // The parsed object is passed through as-is; its fields are not
                            // inspected here, so judging the server's answer is left to the
                            // callback.
                            if (data != null) {
                                callback.onGoalNumUploaded(true, data);
                            } else {
                                callback.onGoalNumUploaded(true, null);
                            }
                        }
                    }

                } else {
                    // Only this branch reports false, and it always pairs false with a null
                    // response.
                    if (callback != null) {
                        callback.onGoalNumUploaded(false, null);
                    }
                }
            }
        });
    }

    //uploadInputTTFState
    public void uploadInputTtfState(final String zikuId, final RequestCallback callback) {
        // Posts ziku_id to input_ttf and reports via onInputTtfUploaded; inputTtfState sends the
        // identical request to the same endpoint and differs only in which callback method fires,
        // so the caller chooses by which hook it overrides.
        Logger.logInfo("LogicFont", "uploadInputTTFState");

        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> httpRequest = new ArrayList<>();
                httpRequest.add(new BasicNameValuePair("ziku_id", zikuId));

                String url = "https://api.fontservice.example/mobile.php/Handziku/input_ttf";
                HttpRequestResult resultHttp = HttpUtil.getInstance().sendRequest(url, httpRequest, true);

                if (resultHttp != null && resultHttp.isConnectionOk()) {
                    String response;

                    Logger.logInfo("LogicFont", "uploadInputTTFState responseCode:" + resultHttp.responseCode);
                    if (TextUtils.isEmpty(resultHttp.result)) {
                        Logger.logInfo("LogicFont", "uploadInputTTFState response:" + "空");
                        response = null;
                        if (callback != null) {
                            callback.onInputTtfUploaded(true, null);
                        }
                    } else {
                        Logger.logInfo("LogicFont", "uploadInputTTFState response:" + resultHttp.result);
                        response = resultHttp.result;
                        if (callback != null) {
                            CommRequestResponse data = null;
                            try {
                                data = new Gson().fromJson(response, CommRequestResponse.class);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (data != null) {
                                callback.onInputTtfUploaded(true, data);
                            } else {
                                callback.onInputTtfUploaded(true, null);
                            }
                        }
                    }

                } else {
                    if (callback != null) {
                        callback.onInputTtfUploaded(false, null);
                    }
                }
            }
        });
    }

    //inputTtfState
    public void inputTtfState(final String zikuId, final RequestCallback callback) {
        // Same request as uploadInputTtfState, reported through onInputTtfChecked instead; outcome
        // handling matches uploadGoalNum.
        Logger.logInfo("LogicFont", "inputTtfState");

        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> httpRequest = new ArrayList<>();
                httpRequest.add(new BasicNameValuePair("ziku_id", zikuId));

                String url = "https://api.fontservice.example/mobile.php/Handziku/input_ttf";
                HttpRequestResult resultHttp = HttpUtil.getInstance().sendRequest(url, httpRequest, true);

                if (resultHttp != null && resultHttp.isConnectionOk()) {
                    String response;

                    Logger.logInfo("LogicFont", "inputTtfState responseCode:" + resultHttp.responseCode);
                    if (TextUtils.isEmpty(resultHttp.result)) {
                        Logger.logInfo("LogicFont", "inputTtfState response:" + "空");
                        response = null;
                        if (callback != null) {
                            callback.onInputTtfChecked(true, null);
                        }
                    } else {
                        Logger.logInfo("LogicFont", "inputTtfState response:" + resultHttp.result);
                        response = resultHttp.result;
                        if (callback != null) {
                            CommRequestResponse data = null;
                            try {
                                data = new Gson().fromJson(response, CommRequestResponse.class);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (data != null) {
                                callback.onInputTtfChecked(true, data);
                            } else {
                                callback.onInputTtfChecked(true, null);
                            }
                        }
                    }

                } else {
                    if (callback != null) {
                        callback.onInputTtfChecked(false, null);
                    }
                }
            }
        });
    }

    /**
     * Unlike the other methods this queues no task and logs nothing; the threading of both the
     * request and the callback depends on FontApiClient.
     */
    public void submitFeedback(String fontId, String email, final RequestCallback callback) {
        // The ResultCallback bridges FontApiClient's success and failure into onSharedByEmail, so
        // email results reach one hook whichever method started them.
        FontApiClient.getInstance().sendFontToEmail(fontId, email, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (callback != null) {
                    // Success carries no server body, so a response is built with result set to
                    // "0"; callers reading result get a CommRequestResponse just as from
                    // sharedModeTtfByEmail.
                    CommRequestResponse response = new CommRequestResponse();
                    response.result = "0";
                    callback.onSharedByEmail(true, response);
                }
            }

            @Override
            public void onFailure(String message) {
                if (callback != null) {
                    callback.onSharedByEmail(false, null);
                }
            }
        });
    }

    //sharedModeTtfByEmail
    public void sharedModeTtfByEmail(final String userId, final String zikuId, final String email, final RequestCallback
            callback) {
        // Sends the font for ziku_id to the given email via send_pdf, adding client version,
        // platform and system fields plus a time value and a token derived from it.
        Logger.logInfo("LogicFont", "sharedModeTtfByEmail");

        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> httpRequest = new ArrayList<>();
                httpRequest.add(new BasicNameValuePair("user_id", userId));
                httpRequest.add(new BasicNameValuePair("ziku_id", zikuId));
                httpRequest.add(new BasicNameValuePair("email", email));

                // The version lookup takes its context from MainApplication's instance, so the
                // application object must exist before this task runs.
                httpRequest.add(new BasicNameValuePair("clientSW", AppUtil.getVersionName(MainApplication
                        .getInstance())));
                httpRequest.add(new BasicNameValuePair("ptype", DeviceUtil.getPlatformType()));
                httpRequest.add(new BasicNameValuePair("sys", DeviceUtil.getSystemName()));

                // t is computed once and used both inside the hash and as the sent t field, so
                // both carry the same string.
                String t = "" + TimeUtil.getCurrentTime();
                // Token is md5(userId + md5(t + zikuId) + email); e.g. userId "u", t "123", zikuId
                // "9", email "e" gives md5("u" + md5("1239") + "e"). Changing the concatenation
                // order changes the token.
                String ss = HashUtil.md5(userId + HashUtil.md5(t + zikuId) + email);
                httpRequest.add(new BasicNameValuePair("t", "" + t));
                httpRequest.add(new BasicNameValuePair("token", ss));

                String url = "https://api.fontservice.example/mobile.php/Handziku/send_pdf";
                HttpRequestResult resultHttp = HttpUtil.getInstance().sendRequest(url, httpRequest, true);

                // From here on handling matches uploadGoalNum, reported through onSharedByEmail.
                if (resultHttp != null && resultHttp.isConnectionOk()) {
                    String response;

                    Logger.logInfo("LogicFont", "sharedModeTtfByEmail responseCode:" + resultHttp.responseCode);
                    if (TextUtils.isEmpty(resultHttp.result)) {
                        Logger.logInfo("LogicFont", "sharedModeTtfByEmail response:" + "空");
                        response = null;
                        if (callback != null) {
                            callback.onSharedByEmail(true, null);
                        }
                    } else {
                        Logger.logInfo("LogicFont", "sharedModeTtfByEmail response:" + resultHttp.result);
                        response = resultHttp.result;
                        if (callback != null) {
                            CommRequestResponse data = null;
                            try {
                                data = new Gson().fromJson(response, CommRequestResponse.class);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (data != null) {
                                callback.onSharedByEmail(true, data);
                            } else {
                                callback.onSharedByEmail(true, null);
                            }
                        }
                    }

                } else {
                    if (callback != null) {
                        callback.onSharedByEmail(false, null);
                    }
                }
            }
        });
    }

    //updateGenStateChoice
    public void updateGenStateChoice(final String zikuId, final RequestCallback callback) {
        // Posts ziku_id to remember_sc and reports through onGenStateUpdated; outcome handling
        // matches uploadGoalNum.
        Logger.logInfo("LogicFont", "updateGenStateChoice");

        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> httpRequest = new ArrayList<>();
                httpRequest.add(new BasicNameValuePair("ziku_id", zikuId));

                String url = "https://api.fontservice.example/mobile.php/Handziku/remember_sc";
                HttpRequestResult resultHttp = HttpUtil.getInstance().sendRequest(url, httpRequest, true);

                if (resultHttp != null && resultHttp.isConnectionOk()) {
                    String response;

                    Logger.logInfo("LogicFont", "updateGenStateChoice responseCode:" + resultHttp.responseCode);
                    if (TextUtils.isEmpty(resultHttp.result)) {
                        Logger.logInfo("LogicFont", "updateGenStateChoice response:" + "空");
                        response = null;
                        if (callback != null) {
                            callback.onGenStateUpdated(true, null);
                        }
                    } else {
                        Logger.logInfo("LogicFont", "updateGenStateChoice response:" + resultHttp.result);
                        response = resultHttp.result;
                        if (callback != null) {
                            CommRequestResponse data = null;
                            try {
                                data = new Gson().fromJson(response, CommRequestResponse.class);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (data != null) {
                                callback.onGenStateUpdated(true, data);
                            } else {
                                callback.onGenStateUpdated(true, null);
                            }
                        }
                    }

                } else {
                    if (callback != null) {
                        callback.onGenStateUpdated(false, null);
                    }
                }
            }
        });
    }

}
