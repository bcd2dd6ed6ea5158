// Stand-in for the Tencent QQ open SDK (connect.common.AssistActivity): answers a QQ sign-in with an account (and token) of its own.
package com.tencent.connect.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class AssistActivity extends Activity {
    public static final int REQUEST_LOGIN = 11101;

    /** The device's own QQ account: an open id and a nickname kept in preferences. */
    public static String[] account(Context context) {
        SharedPreferences sp = context.getSharedPreferences("tencent_qq_standin", MODE_PRIVATE);
        String openId = sp.getString("openid", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            sp.edit().putString("openid", openId).putString("nickname", "QQ用户" + openId.substring(0, 4))
                    .putString("token", UUID.randomUUID().toString().replace("-", "").toUpperCase()).apply();
        }
        return new String[]{openId, sp.getString("nickname", ""), sp.getString("token", "")};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            JSONObject response = new JSONObject().put("ret", 0).put("openid", account(this)[0])
                    .put("access_token", account(this)[2])
                    .put("expires_in", "7776000").put("pf", "desktop_m_qq-10000144-android-2002-");
            setResult(RESULT_OK, new Intent().putExtra("key_action", "action_login").putExtra("key_response", response.toString()));
        } catch (JSONException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
