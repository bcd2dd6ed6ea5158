/*
 * Sends a change of follow state between two users and reports the parsed reply through
 * FollowCallback. getInstance lazily creates the stored instance; updateRelationShip queues a
 * Runnable on ThreadManager that builds signed parameters, sends them and parses the JSON body
 * into FavorStateBean. As in FontApi, success is false only for a null result or failed connection
 * check, and the bean may be null even when success is true.
 */
package com.dalnezo.makefont.main.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.commbean.FavorStateBean;
import com.dalnezo.makefont.commbean.HttpRequestResult;
import com.dalnezo.makefont.commutil.HashUtil;
import com.dalnezo.makefont.commutil.HttpUtil;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.commutil.http.BasicNameValuePair;
import com.dalnezo.makefont.commutil.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class FriendManager {
    /**
     * Same tag string as FontApi, so both classes log under one tag.
     */
    private static String TAG = "LogicMain";
    private static FriendManager instance = null;
    private FriendManager(){}
    public static FriendManager getInstance () {
        // The first call creates the instance; later calls return the stored one.
        if (instance == null) {
            instance = new FriendManager();
        }
        return  instance;
    }

    /**
     * 关注、取消关注
     *
     * @param userId
     * @param friendid
     * @param state
     */
    public void updateRelationShip(final String userId, final String friendid, final String state, final FollowCallback callback) {
        // All three inputs are Strings passed without conversion, so a null reaches
        // BasicNameValuePair as null; state is forwarded exactly as given.
        Logger.logInfo(TAG, "updateRelationShip");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("user_id", userId));
                params.add(new BasicNameValuePair("target_id", friendid));
                params.add(new BasicNameValuePair("state", state));
                // This signature nests differently from FontApi: userId and t are hashed first,
                // then friendid is put in front of that hash. For userId "42", friendid "9" and
                // timestamp T: token = hash("9" + hash("42" + "T")). No system type enters this
                // token.
                String t = TimeUtil.getTimestamp() + "";
                String token = HashUtil.hash(friendid + HashUtil.hash(userId + t));
                params.add(new BasicNameValuePair("t", t));
                params.add(new BasicNameValuePair("token", token));

                // The action is given as URL path segments, with true as the last argument.
                HttpRequestResult res = HttpUtil.getInstance().sendRequest("https://hw.fontmaker.example/mobile.php/Friend/follow", params, true);
                if (res != null && res.isConnectionOk()) {
                    Logger.logInfo(TAG, "updateRelationShip responseCode:" + res.responseCode);
                    if (TextUtils.isEmpty(res.result)) {
                        Logger.logInfo(TAG, "updateRelationShip response:空");
                        if (callback != null)
                            callback.onFavorStateResult(true, null);
                    } else {
                        Logger.logInfo(TAG, "updateRelationShip response:" + res.result);
                        // Parsing happens only when a callback exists; a parse failure still
                        // reports success=true with a null bean.
                        if (callback != null) {
                            FavorStateBean data = null;
                            try {
                                Gson gson = new Gson();
                                data = gson.fromJson(res.result, FavorStateBean.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (data != null) {
                                callback.onFavorStateResult(true, data);
                            } else {
                                callback.onFavorStateResult(true, null);
                            }
                        }
                    }

                } else {
                    // A missing result or failed connection check reports
                    // onFavorStateResult(false, null) once, with no retry.
                    Logger.logInfo(TAG, "updateRelationShip  connection failed");
                    if (callback != null)
                        callback.onFavorStateResult(false, null);
                }
            }
        });
    }
}
