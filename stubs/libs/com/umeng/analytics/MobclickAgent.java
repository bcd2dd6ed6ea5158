// Stand-in for Umeng analytics (MobclickAgent): records the events and page visits it is asked to report, in memory and the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final List<String> records = new ArrayList<>();

    private static synchronized void record(String what) {
        records.add(what);
        Log.i("MobclickAgent", what);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record("event " + eventId + " " + map);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int du) {
        record("event " + eventId + " " + map + " value=" + du);
    }

    public static void onResume(Context context) {
        record("resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("pause " + context.getClass().getName());
    }
}
