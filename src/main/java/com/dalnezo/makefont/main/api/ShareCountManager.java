/*
 * Reports that a user shared a font by posting the user id and font id to the server as background
 * work, then passes the parsed reply to an optional ShareCountCallback. getInstance creates one
 * shared instance on first use.
 */
package com.dalnezo.makefont.main.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.HttpRequestResult;
import com.dalnezo.makefont.commutil.HttpUtil;
import com.dalnezo.makefont.commutil.http.BasicNameValuePair;
import com.dalnezo.makefont.commutil.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports a completed share of a font, in the style of FriendManager.
 */
public class ShareCountManager {
    private static ShareCountManager instance = null;

    private ShareCountManager() {
    }

    public static ShareCountManager getInstance() {
        if (instance == null) {
            instance = new ShareCountManager();
        }
        return instance;
    }

    /**
     * Returns at once. The request and the callback both run inside the Runnable given to
     * ThreadManager, so onResult is called from whichever thread runs that work.
     */
    public void updateShareCount(final String userId, final String zikuId, final ShareCountCallback callback) {
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("user_id", userId));
                params.add(new BasicNameValuePair("ziku_id", zikuId));
                HttpRequestResult res = HttpUtil.getInstance().sendRequest("https://hw.fontmaker.example/mobile.php/Handziku/add_share", params, true);
                // A null result or a failed connection reports false with null data. The callback
                // may be null, which is why each call is guarded.
                if (res == null || !res.isConnectionOk()) {
                    if (callback != null) callback.onResult(false, null);
                    return;
                }
                CommRequestResponse data = null;
                try {
                    if (!TextUtils.isEmpty(res.result)) data = new Gson().fromJson(res.result, CommRequestResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A connection that succeeds reports true even when the body is empty or not valid
                // JSON. In that case data stays null, so callers must check it.
                if (callback != null) callback.onResult(true, data);
            }
        });
    }
}
