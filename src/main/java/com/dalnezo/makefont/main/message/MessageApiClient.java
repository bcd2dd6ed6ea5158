/*
 * Builds one Retrofit instance for the message endpoints and offers two asynchronous requests:
 * counts of new messages, and a list of messages of a given kind. Each request fills a parameter
 * map with the user, client version, platform, system type and current time, plus a token hashed
 * from those values, then enqueues the call. A response counts as success only when its body
 * exists, isResultOk is true and its info is non-null. Otherwise the server's msg, the HTTP status
 * message or the exception message is passed to the ResultCallback's onFailure.
 */
package com.dalnezo.makefont.main.message;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.commbean.MessageListItem;
import com.dalnezo.makefont.commbean.MessageNewCount;
import com.dalnezo.makefont.commbean.ResultInfo;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DeviceUtil;
import com.dalnezo.makefont.commutil.HashUtil;
import com.dalnezo.makefont.commutil.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MessageApiClient {

    private Retrofit retrofit;

    /**
     * The client is built only here, with a 15-second connect timeout, a base URL from
     * AppConfig.serverUrl given the default address, and Gson to parse responses into ResultInfo.
     */
    private MessageApiClient() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.serverUrl("https://api.fontmaker.example/"))
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }

    /**
     * SingletonHolder is initialised the first time this runs, and JVM class initialisation builds
     * INSTANCE only once.
     */
    public static synchronized MessageApiClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void getNewMessageCount(int userId, String assistDate, String ziKu, String zan, String gz, final ResultCallback<MessageNewCount> callback) {
        Logger.logError("qHp", "get_new_message_count");
        MessageApi messageApi = retrofit.create(MessageApi.class);
        Map<String, Object> params = new HashMap<>();
        // The same currentTime reading goes into both the t parameter and the token, so the two
        // always agree.
        String currentTime = TimeUtil.getCurrentTime() + "";
        String versionName = AppUtil.getVersionName(MainApplication.getInstance());
        params.put("user_id", userId + "");
        params.put("assist_date", assistDate);
        params.put("zikumake_maxid", ziKu);
        params.put("zan_maxid", zan);
        params.put("gz_maxdate", gz);
        params.put("clientSW", versionName);
        params.put("ptype", DeviceUtil.getPlatformType());
        params.put("sys", DeviceUtil.getSystemType());
        params.put("t", currentTime);
        String temp = userId + DeviceUtil.getSystemType() + versionName;
        // Token is the hash of (hash of userId + system type + version name) followed by
        // currentTime.
        String token = HashUtil.encrypt(HashUtil.encrypt(temp) + currentTime);
        params.put("token", token);

        // Retrofit on Android delivers these callbacks on the main thread, so the callback may
        // update views directly.
        messageApi.getNewCount(params).enqueue(new Callback<ResultInfo<MessageNewCount>>() {
            @Override
            public void onResponse(Call<ResultInfo<MessageNewCount>> call, Response<ResultInfo<MessageNewCount>> response) {
                ResultInfo<MessageNewCount> resultInfo = response.body();
                // When the body is null, the HTTP status message is passed on as the failure.
                if (resultInfo != null) {
                    Logger.logError("qHp", "result = " + resultInfo.getResult() + "   msg = " + resultInfo.getMsg());
                    if (resultInfo.isResultOk() && resultInfo.getInfo() != null) {
                        callback.onSuccess(resultInfo.getInfo());
                    } else {
                        callback.onFailure(resultInfo.getMsg());
                    }
                } else {
                    callback.onFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<ResultInfo<MessageNewCount>> call, Throwable t) {
                callback.onFailure(t.getMessage());
            }
        });
    }


    /**
     * msgType chooses the cursor parameter, the token formula and the endpoint together. Types 2
     * and 3 send maxid as last_id, and type 4 sends it as last_date. Type 1 and any other value
     * send no cursor.
     */
    public void getMessageList(String userId, int msgType, String maxid, final ResultCallback<ArrayList<MessageListItem>> callback) {
        MessageApi messageApi = retrofit.create(MessageApi.class);
        Map<String, Object> params = new HashMap<>();
        String currentTime = TimeUtil.getCurrentTime() + "";
        String versionName = AppUtil.getVersionName(MainApplication.getInstance());
        params.put("user_id", userId);
        switch (msgType) {
            case 2:
            case 3:
                params.put("last_id", maxid);
                break;
            case 4:
                params.put("last_date", maxid);
                break;
        }
        params.put("clientSW", versionName);
        params.put("ptype", DeviceUtil.getPlatformType());
        params.put("sys", DeviceUtil.getSystemType());
        params.put("t", currentTime);
        String token = "";
        // Each type nests the hash around a different ordering of the same values. A msgType
        // outside 1 to 4 keeps the empty token but is still sent.
        switch (msgType) {
            case 1:
                token = HashUtil.encrypt(userId + HashUtil.encrypt(DeviceUtil.getSystemType()) + versionName + currentTime);
                break;
            case 2:
                token = HashUtil.encrypt(versionName + HashUtil.encrypt(DeviceUtil.getSystemType() + currentTime) + userId);
                break;
            case 3:
                token = HashUtil.encrypt(DeviceUtil.getSystemType() + versionName + HashUtil.encrypt(userId + currentTime));
                break;
            case 4:
                token = HashUtil.encrypt(currentTime + HashUtil.encrypt(DeviceUtil.getSystemType() + userId + versionName));
                break;
        }
        params.put("token", token);

        Call<ResultInfo<ArrayList<MessageListItem>>> call;
        // Every type other than 2, 3 and 4, including 1, goes to getAssMessageList.
        switch (msgType) {
            case 2:
                call = messageApi.getZikuMakeList(params);
                break;
            case 3:
                call = messageApi.getZanMessageList(params);
                break;
            case 4:
                call = messageApi.getGzMessageList(params);
                break;
            default:
                call = messageApi.getAssMessageList(params);
                break;
        }

        // Uses the same success rule as getNewMessageCount: a missing body, a failed result or
        // null info all end in onFailure.
        call.enqueue(new Callback<ResultInfo<ArrayList<MessageListItem>>>() {
            @Override
            public void onResponse(Call<ResultInfo<ArrayList<MessageListItem>>> call, Response<ResultInfo<ArrayList<MessageListItem>>> response) {
                Logger.logError("qHp", "getMessageListData onResponse");
                ResultInfo<ArrayList<MessageListItem>> resultInfo = response.body();
                if (resultInfo != null) {
                    Logger.logError("qHp", "result = " + resultInfo.getResult() + "   msg = " + resultInfo.getMsg());
                    if (resultInfo.isResultOk() && resultInfo.getInfo() != null) {
                        callback.onSuccess(resultInfo.getInfo());
                    } else {
                        callback.onFailure(resultInfo.getMsg());
                    }
                } else {
                    callback.onFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<ResultInfo<ArrayList<MessageListItem>>> call, Throwable t) {
                Logger.logError("qHp", "getMessageListData onFailure msg = " + t.getMessage());
                callback.onFailure(t.getMessage());
            }
        });
    }

    /**
     * Holder class that gives the lazy creation of the single instance used by getInstance.
     */
    private static class SingletonHolder {
        private static final MessageApiClient INSTANCE = new MessageApiClient();
    }
}
