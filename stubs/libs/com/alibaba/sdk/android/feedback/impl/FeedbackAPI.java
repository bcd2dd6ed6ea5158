// Stand-in for the Aliyun feedback SDK (impl.FeedbackAPI): keeps its settings and records requests; no feedback service, so no unread replies.
package com.alibaba.sdk.android.feedback.impl;

import android.util.Log;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

public class FeedbackAPI {
    private static String userNick;
    private static int backIcon, titleBarHeight;
    private static boolean translucent;

    public static void setUserNick(String nick) {
        userNick = nick;
    }

    public static void setBackIcon(int resId) {
        backIcon = resId;
    }

    public static void setTitleBarHeight(int height) {
        titleBarHeight = height;
    }

    public static void setTranslucent(boolean t) {
        translucent = t;
    }

    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        if (callback != null) callback.onSuccess(0);
    }

    public static void openFeedbackActivity() {
        // Unlike the SDK, which opens its feedback screen, this stub starts no activity and only
        // logs.
        Log.i("FeedbackAPI", "openFeedbackActivity nick=" + userNick + " backIcon=" + backIcon + " titleBarHeight=" + titleBarHeight + " translucent=" + translucent);
    }
}
