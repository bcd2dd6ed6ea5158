/*
 * Shows toasts from any thread while keeping at most one on screen: every show first cancels the
 * previous toast, tracked through a SoftReference. Calls from background threads are posted
 * through ThreadManager to the main thread; when ActivityStack reports no activities, nothing is
 * shown and only the previous toast is cancelled. A static initializer looks up Toast's private
 * mTN field and its mHandler through reflection so each new toast's handler can be wrapped in
 * ToastHandler, which catches exceptions raised while its messages are dispatched. If that lookup
 * fails the fields stay null, and wrapHandler's catch leaves the toast with its own handler.
 */
package com.dalnezo.makefont.commview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.commutil.ActivityStack;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;

public class ToastUtil {

    /**
     * Public and mutable, so changing defaultDuration alters every later show() and showRes()
     * call.
     */
    public static int defaultDuration = Toast.LENGTH_SHORT;
    public static int longDuration = Toast.LENGTH_LONG;

    /**
     * A soft reference lets the toast be collected; once cleared, cancelLast has nothing to
     * cancel.
     */
    private static SoftReference<Toast> lastToast;
    private static Field toastTnField;
    private static Field handlerField;

    static {
        try {
            toastTnField = Toast.class.getDeclaredField("mTN");
            toastTnField.setAccessible(true);
            handlerField = toastTnField.getType().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
        } catch (Exception e) {
            // reflection unavailable; toasts keep their original handler
        }
    }

    /**
     * Replaces the toast's internal handler with a wrapper around it; with the reflected fields
     * null the first access throws and the catch keeps the toast unchanged.
     */
    private static void wrapHandler(Toast toast) {
        try {
            Object tn = toastTnField.get(toast);
            Handler h = (Handler) handlerField.get(tn);
            handlerField.set(tn, new ToastHandler(h));
        } catch (Exception e) {
            // leave the original handler in place
        }
    }

    /**
     * Only a toast recorded by showNow can be cancelled here.
     */
    private static void cancelLast() {
        if (lastToast != null) {
            Toast last = lastToast.get();
            if (last != null)
                last.cancel();
        }
    }

    public static void showRes(int resId) {
        show(MainApplication.getInstance().getString(resId));
    }

    public static void show(String txt) {
        showWhenReady(MainApplication.getInstance(), txt, defaultDuration);
    }

    public static void showFor(String txt, int duration) {
        showWhenReady(MainApplication.getInstance(), txt, duration);
    }

    public static void showIn(Context context, String txt, int duration) {
        showWhenReady(context, txt, duration);
    }

    public static void showResIn(Context context, int resId, int duration) {
        showWhenReady(context, context.getString(resId), duration);
    }

    /**
     * Toasts are created and shown only on the main thread; background calls are queued there, so
     * they appear after the caller returns.
     */
    private static void showWhenReady(final Context context, final String txt, final int duration) {
        if (ThreadManager.isMainThread()) {
            showNow(context, txt, duration);
        } else {
            ThreadManager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showNow(context, txt, duration);
                }
            });
        }
    }

    private static void showNow(Context context, String txt, int duration) {
        try {
            boolean hasActivity = ActivityStack.hasActivities();
            if (hasActivity) {
                cancelLast();
                // Created with LENGTH_SHORT, then the requested duration is applied before show(),
                // so the passed value is the one used.
                Toast toast = Toast.makeText(context, txt, Toast.LENGTH_SHORT);
                wrapHandler(toast);
                toast.setDuration(duration);
                toast.show();
                // only in this case, the reference is set
                lastToast = new SoftReference<>(toast);
            } else {
                cancelLast();
            }
        } catch (Exception e) {
            // too bad, can't show toast at the moment
        }
    }

    /**
     * Created with Handler's no-argument constructor during wrapHandler, which runs only on the
     * main thread, so the wrapper uses the main looper. dispatchMessage routes messages without a
     * Runnable to handleMessage, which forwards to the original handler; any exception thrown
     * there is printed and swallowed.
     */
    private static class ToastHandler extends Handler {
        private Handler delegate;

        ToastHandler(Handler delegate) {
            this.delegate = delegate;
        }

        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void handleMessage(Message msg) {
            // Runs the original handler's logic directly on this wrapper's thread rather than
            // posting to the original.
            delegate.handleMessage(msg);
        }
    }
}
