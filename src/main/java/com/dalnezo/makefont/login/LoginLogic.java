/*
 * Sends account requests to the backend and to QQ's OAuth service, parses the JSON replies with
 * Gson and hands them to a LoginCallback. Each public method builds its form parameters and sends
 * the request inside a Runnable given to ThreadManager, so the method returns at once and the
 * callback is invoked later from inside that Runnable. For the backend requests the callback's
 * flag is false only when no connected result came back; a connected request with an empty or
 * unparsable body still reports true with a null response. Some replies carry an encrypted user id
 * that AesDecryptor turns back into plain text before delivery.
 */
package com.dalnezo.makefont.login;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.FullInfoBean;
import com.dalnezo.makefont.commbean.HttpRequestResult;
import com.dalnezo.makefont.commbean.LoginResponse;
import com.dalnezo.makefont.commbean.LoginThirdResponse;
import com.dalnezo.makefont.commbean.LoginUpdatePersonalInfoResponse;
import com.dalnezo.makefont.commbean.PhoneBindingResponse;
import com.dalnezo.makefont.commbean.PhoneRegisterResponse;
import com.dalnezo.makefont.commbean.QQunionIDBean;
import com.dalnezo.makefont.commutil.AesDecryptor;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DeviceUtil;
import com.dalnezo.makefont.commutil.http.BasicNameValuePair;
import com.dalnezo.makefont.commutil.http.NameValuePair;
import com.dalnezo.makefont.commutil.HttpUtil;
import com.dalnezo.makefont.ThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton with no per-request fields; every call keeps its own arguments and
 * callback in its Runnable, so overlapping requests each report to their own callback.
 */
public class LoginLogic {

    private static String LOG_TAG = "LogicLogin";
    private static LoginLogic instance = null;

    private LoginLogic() {

    }

    /**
     * Creates the instance on first use and returns that same instance afterwards.
     */
    public static LoginLogic getInstance() {
        if (instance == null) {
            instance = new LoginLogic();
        }
        return instance;
    }

    /**
     * Logs in or registers an external account: ptype goes out as other_type, and id, name and
     * idIcon describe the external user. unionid is sent only for ptype "1" or "2". The callback
     * receives onLoginThird at most once per call.
     */
    public void checkThirdAccountLogin(final String ptype, final String id, final String name, final String idIcon, final String unionid, final LoginCallback callback) {
        Logger.logInfo(LOG_TAG, "checkThirdAccountLogin");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Prefixing with "" turns each value into a string, so a null argument is sent as
                // the text "null" rather than left out.
                params.add(new BasicNameValuePair("other_type", "" + ptype));
                params.add(new BasicNameValuePair("other_user_id", "" + id));
                params.add(new BasicNameValuePair("user_name", "" + name));
                params.add(new BasicNameValuePair("user_img_url", "" + idIcon));
                params.add(new BasicNameValuePair("deviceID", "" + DeviceUtil.getDeviceId(MainApplication.getInstance())));
                params.add(new BasicNameValuePair("is_appnew", "1"));
                // ptype must be non-null, since equals is called on it inside the Runnable; any
                // other value, such as "3", sends no unionid field.
                if (ptype.equals("2") || ptype.equals("1")) {
                    params.add(new BasicNameValuePair("unionid", "" + unionid));
                }
                params.add(new BasicNameValuePair("sys", "" + DeviceUtil.getSysVersion()));
                params.add(new BasicNameValuePair("clientSW", "" + AppUtil.getVersionName(MainApplication.getInstance())));
                // This ptype is the device platform type from DeviceUtil and is separate from the
                // method's ptype argument, which already went out as other_type.
                params.add(new BasicNameValuePair("ptype", "" + DeviceUtil.getPlatformType()));
                HttpRequestResult result = HttpUtil.getInstance().sendRequest("https://api.example/mobile.php?c=Users&a=encode_otherlogin_new", params, true);
                // A null result or a failed connection falls to the else branch, which is the only
                // path that reports false.
                if (result != null && result.isConnectionOk()) {
                    Logger.logInfo(LOG_TAG, "checkThirdAccountLogin responseCode:" + result.responseCode);
                    // An empty body still counts as a successful connection, so the callback gets
                    // true with a null response and must treat null as no data.
                    if (TextUtils.isEmpty(result.result)) {
                        Logger.logInfo(LOG_TAG, "checkThirdAccountLogin response:空");
                        if (callback != null) {
                            callback.onLoginThird(true, null);
                        }
                    } else {
                        Logger.logInfo(LOG_TAG, "checkThirdAccountLogin response:" + result.result);
                        // Parsing happens only when a callback exists; without one the reply is
                        // only logged.
                        if (callback != null) {
                            Gson gson = new Gson();
                            LoginThirdResponse loginThirdResponse = null;
                            try {
                                loginThirdResponse = gson.fromJson(result.result, LoginThirdResponse.class);
                                // The server sends user_id encrypted, and it is decrypted in
                                // place. If decryption throws, the catch leaves the already parsed
                                // object intact, so the callback still receives it with user_id as
                                // received. If Gson yields null, as for the body "null", the field
                                // access throws and the callback gets null.
                                loginThirdResponse.user_id = AesDecryptor.decrypt(loginThirdResponse.user_id);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (loginThirdResponse != null) {
                                callback.onLoginThird(true, loginThirdResponse);
                            } else {
                                callback.onLoginThird(true, null);
                            }
                        }
                    }
                } else {
                    Logger.logInfo(LOG_TAG, "checkThirdAccountLogin  connection failed");
                    if (callback != null) {
                        callback.onLoginThird(false, null);
                    }
                }
            }
        });
    }


    /**
     * Sends a new name and image for the user id held in UserInfo, which is read when the Runnable
     * runs, not when this method is called. Unlike checkThirdAccountLogin, name and img are passed
     * without string conversion.
     */
    public void updatePersonalInfo(final String name, final String img, final LoginCallback callback) {
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("user_name", name));
                params.add(new BasicNameValuePair("user_id", "" + UserInfo.getInstance().getUserId()));
                params.add(new BasicNameValuePair("user_img", img));
                HttpRequestResult result = HttpUtil.getInstance().sendRequest("https://api.example/mobile.php?c=Users&a=update_info", params, true);
                // Same outcome rules as the third-party login: false only without a connected
                // result, and true with null for an empty or unparsable body.
                if (result != null && result.isConnectionOk()) {
                    Logger.logInfo(LOG_TAG, "updatePersonalInfoLogin responseCode:" + result.responseCode);
                    if (TextUtils.isEmpty(result.result)) {
                        Logger.logInfo(LOG_TAG, "updatePersonalInfoLogin response:空");
                        if (callback != null) {
                            callback.onUpdatePersonalInfo(true, null);
                        }
                    } else {
                        Logger.logInfo(LOG_TAG, "updatePersonalInfoLogin response:" + result.result);
                        if (callback != null) {
                            Gson gson = new Gson();
                            LoginUpdatePersonalInfoResponse loginUpdatePersonalInfoResponse = null;
                            try {
                                // No decryption step follows, so the parsed object is delivered
                                // exactly as Gson built it.
                                loginUpdatePersonalInfoResponse = gson.fromJson(result.result, LoginUpdatePersonalInfoResponse.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (loginUpdatePersonalInfoResponse != null) {
                                callback.onUpdatePersonalInfo(true, loginUpdatePersonalInfoResponse);
                            } else {
                                callback.onUpdatePersonalInfo(true, null);
                            }
                        }
                    }
                } else {
                    Logger.logInfo(LOG_TAG, "updatePersonalInfoLogin  connection failed");
                    if (callback != null) {
                        callback.onUpdatePersonalInfo(false, null);
                    }
                }
            }
        });
    }

    /**
     * Posts the login name, password and country code to the phone login endpoint and reports the
     * result through onPhoneRegister.
     */
    public void doPhoneRegister(final String name, final String pass, final String cc, final LoginCallback callback) {
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("login_name", name));
                params.add(new BasicNameValuePair("user_pwd", pass));
                params.add(new BasicNameValuePair("country_code", cc));
                HttpRequestResult result = HttpUtil.getInstance().sendRequest("https://api.example/mobile.php?c=Users&a=encode_plogin_new", params, true);
                Logger.logInfo(LOG_TAG, "https://api.example/mobile.php?c=Users&a=encode_plogin_new");
                if (result != null && result.isConnectionOk()) {
                    Logger.logInfo(LOG_TAG, "doRegister responseCode:" + result.responseCode);
                    if (TextUtils.isEmpty(result.result)) {
                        Logger.logInfo(LOG_TAG, "doRegister response:空");
                        if (callback != null) {
                            callback.onPhoneRegister(true, null);
                        }
                    } else {
                        Logger.logInfo(LOG_TAG, "doRegister response:" + result.result);
                        if (callback != null) {
                            Gson gson = new Gson();
                            PhoneRegisterResponse bean = null;
                            try {
                                bean = gson.fromJson(result.result, PhoneRegisterResponse.class);
                                // Replaces the data object with a new LoginResponse built from the
                                // decrypted user_id. If getData() returns null or decryption
                                // throws, the catch leaves bean as parsed, so the callback still
                                // gets it with its original data. Only a null parse result makes
                                // the callback receive null.
                                bean.setData(new LoginResponse(AesDecryptor.decrypt(bean.getData().user_id)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (bean != null) {
                                callback.onPhoneRegister(true, bean);
                            } else {
                                callback.onPhoneRegister(true, null);
                            }
                        }
                    }
                } else {
                    Logger.logInfo(LOG_TAG, "doRegister  connection failed");
                    if (callback != null) {
                        callback.onPhoneRegister(false, null);
                    }
                }
            }
        });
    }

    /**
     * Binds phone to the account uid, sending act as act_type and pwd as the password. All values
     * go out without conversion, and the parsed PhoneBindingResponse is delivered without any
     * decryption.
     */
    public void bindPhone(final String phone, final String pwd, final String uid, final String act, final String cc, final LoginCallback callback) {
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("user_id", uid));
                params.add(new BasicNameValuePair("user_phone", phone));
                params.add(new BasicNameValuePair("country_code", cc));
                params.add(new BasicNameValuePair("act_type", act));
                params.add(new BasicNameValuePair("pwd", pwd));
                HttpRequestResult result = HttpUtil.getInstance().sendRequest("https://api.example/mobile.php?c=Users&a=s_binding_new", params, true);
                if (result != null && result.isConnectionOk()) {
                    Logger.logInfo(LOG_TAG, "doRegister responseCode:" + result.responseCode);
                    if (TextUtils.isEmpty(result.result)) {
                        Logger.logInfo(LOG_TAG, "doRegister response:空");
                        if (callback != null) {
                            callback.onPhoneBinding(true,  null);
                        }
                    } else {
                        Logger.logInfo(LOG_TAG, "doRegister response:" + result.result);
                        if (callback != null) {
                            Gson gson = new Gson();
                            PhoneBindingResponse bean = null;
                            try {
                                bean = gson.fromJson(result.result, PhoneBindingResponse.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (bean != null) {
                                callback.onPhoneBinding(true, bean);
                            } else {
                                callback.onPhoneBinding(true, null);
                            }
                        }
                    }
                } else {
                    Logger.logInfo(LOG_TAG, "doRegister  connection failed");
                    if (callback != null) {
                        callback.onPhoneBinding(false, null);
                    }
                }
            }
        });
    }


    /**
     * Sends the nickname, avatar and email for the user id held in UserInfo, read when the
     * Runnable runs, and returns a FullInfoBean through onFullInfo.
     */
    public void updateUserInfoWithEmail(final String nick, final String mail, final String avatar, final LoginCallback callback) {
        Logger.logInfo(LOG_TAG, "updateNickAndMail");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("user_name", nick));
                params.add(new BasicNameValuePair("user_id", "" + UserInfo.getInstance().getUserId()));
                params.add(new BasicNameValuePair("user_img", avatar));
                params.add(new BasicNameValuePair("email", mail));
                HttpRequestResult result = HttpUtil.getInstance().sendRequest("https://api.example/mobile.php?c=Users&a=append_info", params, true);
                if (result != null && result.isConnectionOk()) {
                    Logger.logInfo(LOG_TAG, "checkNickNameFromServer responseCode:" + result.responseCode);
                    if (TextUtils.isEmpty(result.result)) {
                        Logger.logInfo(LOG_TAG, "checkNickNameFromServer response:空");
                        if (callback != null) {
                            callback.onFullInfo(true, null);
                        }
                    } else {
                        Logger.logInfo(LOG_TAG, "checkNickNameFromServer response:" + result.result);
                        if (callback != null) {
                            Gson gson = new Gson();
                            FullInfoBean nickNameResponse = null;
                            try {
                                nickNameResponse = gson.fromJson(result.result, FullInfoBean.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (nickNameResponse != null) {
                                callback.onFullInfo(true, nickNameResponse);
                            } else {
                                callback.onFullInfo(true, null);
                            }
                        }
                    }
                } else {
                    // A failed connection reports false without logging, unlike the other backend
                    // requests in this class.
                    if (callback != null) {
                        callback.onFullInfo(false, null);
                    }
                }
            }
        });
    }

    /**
     * Asks QQ's OAuth "me" endpoint about the account behind accessToken and reports through
     * onQqUnionId. Unlike the backend calls, the request sends an empty parameter list and passes
     * false as the last argument, and the token is appended to the URL as given.
     */
    public void getQqUnionId(final String accessToken, final LoginCallback callback) {
        Logger.logInfo(LOG_TAG, "updateNickAndMail");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                //获取QQ的 unionID
                String url = "https://graph.qq.com/oauth2.0/me?access_token=" + accessToken + "&unionid=1";
                HttpRequestResult result2 = HttpUtil.getInstance().sendRequest(url, params, false);
                // Here false covers three cases: no result, a null body, or a body without the
                // text "unionid". isConnectionOk is not consulted.
                if (result2 != null && result2.result != null) {
                    if (!result2.result.contains("unionid")) {
                        //没有unionid的情况
                        if (callback != null) {
                            callback.onQqUnionId(false, null);
                        }
                    } else {
                        if (callback != null) {
                            Gson gson = new Gson();
                            QQunionIDBean bean = null;
                            try {
                                //前处理
                                String json = result2.result;
                                // The body wraps its JSON in a function call, so the text between
                                // the first "(" and the first ")" is parsed. For
                                // cb({"unionid":"u"}), s is 3 and e is 18, leaving
                                // {"unionid":"u"}. With no ")", e is -1 and substring throws, so
                                // the callback gets true with null.
                                int s = json.indexOf("(") + 1;
                                int e = json.indexOf(")");
                                json = json.substring(s, e);
                                bean = gson.fromJson(json, QQunionIDBean.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (bean != null) {
                                callback.onQqUnionId(true, bean);
                            } else {
                                callback.onQqUnionId(true, null);
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onQqUnionId(false, null);
                    }
                }
            }
        });
    }

}
