// Stand-in for the Tencent QQ open SDK (tauth.Tencent): sign-in goes through the stand-in AssistActivity.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.AssistActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    /**
     * Returns a new instance on every call, each with its own token; the SDK keeps one shared
     * instance.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        activity.startActivityForResult(new Intent(activity, AssistActivity.class).putExtra("scope", scope), AssistActivity.REQUEST_LOGIN);
        return 0;
    }

    /** Hands a sign-in result (from onActivityResult) to the listener; false when the intent holds none. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (data == null) {
            if (listener != null) listener.onCancel();
            return false;
        }
        String response = data.getStringExtra("key_response");
        if (response == null) return false;
        try {
            if (listener != null) listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            if (listener != null) listener.onError(new UiError(-4, "服务器返回数据格式有误!", response));
        }
        return true;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }
}
