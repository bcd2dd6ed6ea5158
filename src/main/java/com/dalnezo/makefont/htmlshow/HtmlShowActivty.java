/*
 * Loads a web page named by the "url" intent extra into a ScrollWebView that is created in code
 * and placed in a layout slot, and lets the user go back or share that page. The extra is run
 * through AppConfig.serverUrl before loading, but sharing uses the raw extra, and it also picks
 * the share text. PageWebViewClient keeps every navigation inside the same view and adds image
 * click handlers after each page finishes. PageChromeClient feeds load progress to a progress bar
 * and the page title to the header. Without the extra the activity finishes at once, and onDestroy
 * then skips the WebView teardown.
 */
package com.dalnezo.makefont.htmlshow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.ShareDialog;
import com.dalnezo.makefont.commutil.StringUtil;
import com.dalnezo.makefont.commview.ScrollWebView;
import com.umeng.analytics.MobclickAgent;

public class HtmlShowActivty extends BaseActivity implements View.OnClickListener {
    /**
     * Package-visible so WebViewDestroyTask can reach it; stays null when no url extra was given
     * and is set back to null in onDestroy.
     */
    ScrollWebView webView;
    private FrameLayout webViewLayout;
    /**
     * Raw extra value, kept for sharing; the loaded address is derived from it.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_htmlshow_help);
        setViewMarginBottomToFixNavigationBar(findViewById(R.id.activity_font_detail_web_view_layout));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("url")) {
            url = bundle.getString("url");
            webViewLayout = findViewById(R.id.activity_font_detail_web_view_layout);
            // Built from the application instance rather than this activity, added to the layout
            // first, then configured and given its clients before the first load.
            webView = new ScrollWebView(MainApplication.getInstance());
            webViewLayout.addView(webView);
            configureWebView(webView);
            webView.setWebViewClient(new PageWebViewClient());
            // The constructor calls findViewById on this activity, so it only works here, after
            // setContentView has run.
            webView.setWebChromeClient(new PageChromeClient(this));
            webView.loadUrl(AppConfig.serverUrl(url));
            findViewById(R.id.img_opera_htmlshare).setVisibility(View.VISIBLE);
            findViewById(R.id.head_back_img).setOnClickListener(this);
            findViewById(R.id.img_opera_htmlshare).setOnClickListener(this);
        } else {
            // A missing bundle or a missing "url" key ends the activity without building any
            // views.
            Logger.logError("", "error");
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_img:
                finish();
                break;
            case R.id.img_opera_htmlshare:
                String title = "";
                String content = "";
                // Only two exact URLs get a share title and description; any other URL is shared
                // with both left as empty strings.
                switch (url){
                    case "https://help.example/help/help/help.html":
                        title = "个人字体生成指南";
                        content = "解决在生成字体时的疑问";
                        break;
                    case "https://help.example/help/usehelp/index.html":
                        title = "个人字体使用手册";
                        content = "解决在使用字体时的疑问";
                    default:
                        break;
                }
                // Passes the raw extra, not the server-resolved address, as the shared link.
                ShareDialog.showShareDialog(this,url,null,true,title,content, -1,"");
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the layout is only set up when a url was passed in
        if (webViewLayout != null) {
            webViewLayout.removeAllViews();
        }
        // Steps run in this order: clear history and cache, load a blank page, free memory,
        // destroy, and only then pass the view to AppUtil.fixWebViewLeak. The null assignment
        // keeps later calls from touching the destroyed view.
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView.destroy();
            webView.removeAllViews();
            AppUtil.fixWebViewLeak(webView);
            webView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Fires the header back button's handler, which calls finish, before the default back
        // handling runs.
        findViewById(R.id.head_back_img).performClick();
        super.onBackPressed();
    }

    private void configureWebView(WebView webView) {
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        webSettings.setTextZoom(100);
        // Appends AppUtil's suffix to the WebView's default agent string instead of replacing it.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + AppUtil.getWebViewUserAgent());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode only exists from API 21, so older devices skip it.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
        webSettings.setSupportZoom(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);
        // Example: ldpi, mdpi and hdpi get font size 16 and xhdpi gets 24. Any other density, such
        // as xxhdpi (480), keeps the WebView default.
        int screenDensity = getResources().getDisplayMetrics().densityDpi;
        Log.d("", "screenDensity===" + screenDensity);
        switch (screenDensity) {
            case DisplayMetrics.DENSITY_LOW:
                webSettings.setDefaultFontSize(16);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                webSettings.setDefaultFontSize(16);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                webSettings.setDefaultFontSize(16);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                webSettings.setDefaultFontSize(24);
                break;
            default:
                break;
        }

    }


    private void setupSlidingPane() {
        if (webView != null) {
            // The script builds one list from every img, taking data-src when present and
            // otherwise src; images with neither attribute are left out. It then gives every img
            // an onclick that passes the whole list and the clicked image's src to
            // window.imagelistner.openImages.
            webView.loadUrl("javascript:(function(){" +
                    "var objs = document.getElementsByTagName(\"img\");" +
                    "var M_string = new Array();" + "for(var j=0;j<objs.length;j++){" +
                    "if(objs[j].hasAttribute(\"data-src\")) {" +
                    "M_string.push(objs[j].getAttribute(\"data-src\"));" +
                    "} else if(objs[j].hasAttribute(\"src\")) {" +
                    "M_string.push(objs[j].getAttribute(\"src\"));" +
                    "}" + "}" +
                    "for(var i=0;i<objs.length;i++){" +
                    "objs[i].onclick=function(){" +
                    "window.imagelistner.openImages(M_string, this.src);" + "}" +
                    "}" +
                    "})()");
        }
    }


    /**
     * 是否启用滑动返回
     */
    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    private class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            // Loads every requested URL in this same view and returns true, so no other app is
            // asked to open links.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.logError("", "onPageFinished   addImageClickListner");
            // Runs after each finished page, so images on later pages also get click handlers.
            setupSlidingPane();

        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // Clears history on every update, so the view's back list does not build up entries.
            view.clearHistory();
        }

    }

    public class PageChromeClient extends WebChromeClient {
        private ProgressBar progressBar;
        private Activity activity;
        private TextView titleView;

        public PageChromeClient(Activity activity) {
            this.activity = activity;
            progressBar = activity.findViewById(R.id.pb_htmlshow);
            titleView = activity.findViewById(R.id.head_name_text);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress below 100 shows the bar and updates it. At 100 the bar is filled, and the
            // hide is deferred.
            this.progressBar.setMax(100);
            if (newProgress < 100) {
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);//进度更新
            } else {
                progressBar.setProgress(100);
                // After 800 ms the bar is hidden only if it still reads 100; if a new load has
                // reset the progress in the meantime, it stays visible.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressBar.getProgress() == 100) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, 800);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            try {
                // Titles are cut to 16 characters by StringUtil.ellipsize; an exception is only
                // printed, and the title view keeps its old text.
                titleView.setText(StringUtil.ellipsize(title, 16));
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onReceivedTitle(view, title);
        }
    }
}
