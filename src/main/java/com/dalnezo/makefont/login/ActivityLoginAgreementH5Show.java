/*
 * Shows one of three agreement pages in a WebView, chosen by the "protocol_type" extra. Before
 * loading, a background task requests the page URL, and only an HTTP 200 response loads it into
 * the WebView; any other outcome shows the data-error layout. With no network the no-net layout is
 * shown, and tapping either error icon retries the same path. The WebView is created in code with
 * the application context, added to a container, and torn down in onDestroy, after which pending
 * UI updates skip it because the field is null.
 */
package com.dalnezo.makefont.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.HttpRequestResult;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.HttpUtil;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.ScrollWebView;

import java.net.HttpURLConnection;

/**
 * 加载H5的activity
 */
public class ActivityLoginAgreementH5Show extends BaseActivity implements View.OnClickListener{

    /**
     * Holds the WebView that is added in code; onDestroy empties it before destroying the WebView.
     */
    private FrameLayout webContainer;
    private ScrollWebView webView;
    /**
     * Defaults to 0 when the intent has no extras, so the user service agreement is shown.
     */
    private int protocolType;
    private String pageUrl;

    private View loadingLayout;
    private RelativeLayout noNetLayout;
    private RelativeLayout dataBadLayout;

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_agreement);
        setViewMarginBottomToFixNavigationBar(findViewById(R.id.activity_font_detail_web_view_layout));
        webContainer = (FrameLayout) findViewById(R.id.activity_font_detail_web_view_layout);
        // Built with the application context, not this activity, and added to webContainer instead
        // of being declared in the layout.
        webView = new ScrollWebView(MainApplication.getInstance());
        webContainer.addView(webView);

        noNetLayout = (RelativeLayout) findViewById(R.id.no_net_rl);
        ImageView noNetIconIv = (ImageView) findViewById(R.id.no_net_iv);
        dataBadLayout = (RelativeLayout) findViewById(R.id.data_bad_rl);
        ImageView dataBadIconIv = (ImageView) findViewById(R.id.data_bad_iv);
        loadingLayout = findViewById(R.id.layout_waitings);

        noNetIconIv.setOnClickListener(this);
        dataBadIconIv.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            protocolType = bundle.getInt("protocol_type");
        }
        // Values other than 0, 1 and 2 leave pageUrl and the title unset.
        switch (protocolType){
            case 0:
                // 用户服务协议
                pageUrl = "https://image.site.example/help/proto/protocol1.html";
                ((TextView)findViewById(R.id.head_name_text)).setText("手迹造字用户服务协议");
                break;
            case 1:
                // 用户协议
                pageUrl = "https://hw.site.example/proto/protocol.html";
                ((TextView)findViewById(R.id.head_name_text)).setText(R.string.activity_agreement_title);
                break;
            case 2:
                // 隐私政策
                pageUrl = "https://image.site.example/help/proto/sjzzprac.htm";
                ((TextView)findViewById(R.id.head_name_text)).setText("隐私政策");
                break;
        }
        // Without network the URL check is skipped entirely and only the no-net layout is visible.
        if (NetworkUtil.isNetworkAvailable(this)){
            setupSlidingPane();
        }else {
            noNetLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            dataBadLayout.setVisibility(View.GONE);
        }
        findViewById(R.id.head_left_layout).setOnClickListener(this);

    }

    /**
     * Configures the WebView, then checks the URL off the main thread and posts the result back;
     * each posted block checks webView for null because onDestroy may have cleared it in the
     * meantime.
     */
    private void setupSlidingPane() {
        configWebView(webView);
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                int httpStatus = checkUrlStatus(pageUrl);
                if (httpStatus != 200){      // 数据异常、稍后重试
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null){
                                webView.setVisibility(View.GONE);
                                noNetLayout.setVisibility(View.GONE);
                                dataBadLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null){
                                // The URL passes through AppConfig.serverUrl before loading, and
                                // the WebView is made visible only after loadUrl is called.
                                webView.loadUrl(AppConfig.serverUrl(pageUrl));
                                webView.setVisibility(View.VISIBLE);
                                noNetLayout.setVisibility(View.GONE);
                                dataBadLayout.setVisibility(View.GONE);
                            }
                        }
                    });

                }
            }
        });
    }

    /*
    * 验证url状态
    * 返回0：url无效
    * 返回200：url可以使用
    * */
    private int checkUrlStatus(String urlStr) {
        HttpRequestResult result = HttpUtil.getInstance().sendRequest(urlStr, null, false);
        if (result != null) {
            if (result.responseCode == HttpURLConnection.HTTP_OK) {
                return 200;
            }
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_left_layout:
                // Result code 10000 is set before finishing, so a caller waiting for a result gets
                // it on both header tap and back press.
                setResult(10000, new Intent());
                ActivityLoginAgreementH5Show.this.finish();
                break;
            case R.id.no_net_iv:
            case R.id.data_bad_iv:
                // Retry: with network it reruns the full setup; without it shows the loading view
                // for 500 ms and then the no-net layout again, so the tap has visible feedback.
                if (NetworkUtil.isNetworkAvailable(this)){
                    setupSlidingPane();
                } else {
                    loadingLayout.setVisibility(View.VISIBLE);
                    noNetLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    dataBadLayout.setVisibility(View.GONE);
                    postOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                            noNetLayout.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                }
                break;
        }
    }

    @Override
    protected void onResume () {
        super.onResume();
        AppUtil.setMeizuStatusBarDark(this);
    }

    @Override
    protected void onPause () {
        super.onPause();
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        // The WebView is detached from its container before it is cleared, blanked and destroyed;
        // then the field is nulled so later posted runnables ignore it.
        webContainer.removeAllViews();
        if (null != webView) {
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
    public void onBackPressed () {
        // Back is routed through the header click so result 10000 is set before the default back
        // handling.
        findViewById(R.id.head_left_layout).performClick();
        super.onBackPressed();
    }

    @SuppressLint({ "SetJavaScriptEnabled" })
    @SuppressWarnings("deprecation")
    private void configWebView (WebView wb) {
        wb.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings webSettings = wb.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// LOAD_NO_CACHE
        // 设置缓存
        webSettings.setLoadsImagesAutomatically(true);// 自动加载图片
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 网页渲染优先级
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setBlockNetworkImage(false);// 网络图片开启
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 网页渲染优先级
        webSettings.setJavaScriptEnabled(true);
        webSettings.setTextZoom(100);// 字体文字大小不变，避免因系统设置里面的字体大小影响html文字大小

        // 设置webview user-agent
        String ua = webSettings.getUserAgentString();
        String appUa = AppUtil.getWebViewUserAgent();
        // The app user-agent is appended only when it is not already the suffix, so running
        // configWebView again on each retry does not keep lengthening the string.
        if (ua == null || appUa == null || !ua.endsWith(appUa)) {
            webSettings.setUserAgentString(ua + appUa);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            // Mixed-content mode is only available from API 21, hence the version check.
            webSettings.setMixedContentMode(WebSettings.LOAD_NORMAL);// 兼容https与http
        }

        int screenDensity = getResources().getDisplayMetrics().densityDpi;
        Log.d("", "screenDensity===" + screenDensity);
        // Default font size is 16 for low, medium and high density and 24 for xhigh; any other
        // density keeps the WebView default.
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

}
