// Stand-in for the Tencent QQ open SDK (connect.UserInfo): the profile of the stand-in's own QQ account.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.AssistActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final Context context;
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.context = context;
        this.token = token;
    }

    /**
     * Sends no request, unlike the SDK, which fetches the profile from the QQ server; here it is
     * built from the locally stored account, with a fixed gender.
     */
    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String[] account = AssistActivity.account(context);
                if (token == null || !token.isSessionValid() || !account[0].equals(token.getOpenId())) {
                    listener.onError(new UiError(100030, "token invalid", null));
                    return;
                }
                String avatar = "http://qzapp.qlogo.example/qzapp/" + token.getAppId() + "/" + account[0] + "/";
                try {
                    listener.onComplete(new JSONObject().put("ret", 0).put("msg", "").put("nickname", account[1]).put("gender", "男")
                            .put("figureurl_qq_1", avatar + "40").put("figureurl_qq_2", avatar + "100"));
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                }
            }
        });
    }
}
