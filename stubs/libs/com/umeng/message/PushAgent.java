// Stand-in for Umeng push (PushAgent): keeps the push switch and aliases it is given, answers with a device token of its own.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> aliases = new HashMap<>();
    private String deviceToken;
    private boolean enabled = true;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    public void register(final IUmengRegisterCallback callback) {
        // The token is made up and kept only in memory, so each process gets a new one; the SDK
        // obtains it from the Umeng servers.
        if (deviceToken == null) deviceToken = UUID.randomUUID().toString().replace("-", "");
        Log.i("PushAgent", "register token=" + deviceToken);
        if (callback != null) handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
    }

    public void onAppStart() {
        Log.i("PushAgent", "onAppStart");
    }

    public void enable(IUmengCallback callback) {
        setEnabled(true, callback);
    }

    public void disable(IUmengCallback callback) {
        setEnabled(false, callback);
    }

    /**
     * Only stores the flag and always reports success; nothing reaches the push server, unlike the
     * SDK.
     */
    private void setEnabled(boolean on, final IUmengCallback callback) {
        enabled = on;
        Log.i("PushAgent", on ? "enable" : "disable");
        if (callback != null) handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        synchronized (aliases) {
            aliases.put(type, alias);
        }
        answer(callBack, "alias " + type + "=" + alias + " added");
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callBack) {
        synchronized (aliases) {
            if (alias != null && alias.equals(aliases.get(type))) aliases.remove(type);
        }
        answer(callBack, "alias " + type + "=" + alias + " deleted");
    }

    /**
     * Every alias call reports success here, whatever its arguments.
     */
    private void answer(final UTrack.ICallBack callBack, final String message) {
        Log.i("PushAgent", message);
        if (callBack != null) handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onMessage(true, message);
            }
        });
    }
}
