// Stand-in for MobTech SMSSDK: a requested code is made here and written to the log; only that code verifies.
package cn.smssdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    private static final List<EventHandler> handlers = new ArrayList<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SMSSDK");
        t.setDaemon(true);
        return t;
    });

    public static void registerEventHandler(EventHandler handler) {
        synchronized (handlers) {
            if (handler != null && !handlers.contains(handler)) handlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    public static void unregisterAllEventHandler() {
        synchronized (handlers) {
            handlers.clear();
        }
    }

    public static void getVerificationCode(final String country, final String phone, final OnSendMessageHandler listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null && listener.onSendMessage(country, phone)) return;
                if (phone == null || !phone.matches("\\d{5,20}")) {
                    fire(EVENT_GET_VERIFICATION_CODE, error(603, "请填写正确的手机号码"), false);
                    return;
                }
                String code = String.format("%04d", random.nextInt(10000));
                synchronized (codes) {
                    codes.put(country + "-" + phone, code);
                }
                // Unlike SMSSDK, whose service texts the code to the phone, this stub sends
                // nothing; the code is only in this log line.
                Log.i("SMSSDK", "verification code for +" + country + " " + phone + ": " + code);
                fire(EVENT_GET_VERIFICATION_CODE, false, true);
            }
        });
    }

    public static void submitVerificationCode(final String country, final String phone, final String code) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                synchronized (codes) {
                    // Unlike SMSSDK, which checks codes on its server, this stub checks the map:
                    // only the latest code for that country and phone passes, once, and codes
                    // vanish with the process.
                    ok = code != null && code.equals(codes.get(country + "-" + phone));
                    if (ok) codes.remove(country + "-" + phone);
                }
                if (!ok) {
                    fire(EVENT_SUBMIT_VERIFICATION_CODE, error(468, "需要校验的验证码错误"), false);
                    return;
                }
                HashMap<String, Object> res = new HashMap<>();
                res.put("country", country);
                res.put("phone", phone);
                fire(EVENT_SUBMIT_VERIFICATION_CODE, res, true);
            }
        });
    }

    private static Throwable error(int status, String detail) {
        return new Throwable("{\"status\":" + status + ",\"detail\":\"" + detail + "\"}");
    }

    private static void fire(int event, Object data, boolean ok) {
        List<EventHandler> all;
        synchronized (handlers) {
            all = new ArrayList<>(handlers);
        }
        for (EventHandler h : all) h.afterEvent(event, ok ? RESULT_COMPLETE : RESULT_ERROR, data);
    }
}
