package com.dalnezo.makefont.htmlshow;

import java.util.TimerTask;

/**
 * Destroys the activity's webView on the UI thread, as a WebView must be. Both the activity field
 * and its view must be set before this runs.
 */
class WebViewDestroyTask extends TimerTask {
    HtmlShowActivty activity;
    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.webView.destroy();
            }
        });
    }
}
