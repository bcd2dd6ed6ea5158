/*
 * Shows an agreement web page and sends the user's accept or decline choice for one font to the
 * server. onCreate reads the font id and configures the WebView. When online, it has
 * ProtocolCheckTask probe the page on a ThreadManager worker before loading it on the UI thread;
 * offline, or after a non-200 probe, an error image is shown, and tapping it retries without the
 * probe. A button tap shows the loading dialog and starts a request whose replies reach
 * resultListener, which switches to the UI thread and chains a second request for the
 * phone-binding state, with loadingDialog shared by both steps.
 */
package com.dalnezo.makefont.htmlshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.api.BindStateCallback;
import com.dalnezo.makefont.api.UserFontRequests;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.HttpRequestResult;
import com.dalnezo.makefont.commbean.IsBandingBean;
import com.dalnezo.makefont.commbean.UserTelBindStateResult;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.HttpUtil;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.PhoneInputDialog;
import com.dalnezo.makefont.commview.ProgressDialog2;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.personal.ActivityForcedPhoneNumBinding;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the font-creation agreement page. Either button sends the choice (1 for "sure", 0 for "no
 * sure") through updateZikuVisibility. On success it records that the agreement dialog was shown
 * for this user and font, then checks whether a phone number is bound before finishing with result
 * 10000. Leaving through the back key or the header's left area finishes with RESULT_CANCELED.
 */
public class ActivityAgreementJumpPhoneNumberH5Show extends Activity implements View.OnClickListener {
    private ImageView errorImage;
    private LinearLayout errorLayout;
    private int fontId;
    private LinearLayout contentLayout;
    private ProgressDialog2 loadingDialog;
    private TextView noSureText;
    /**
     * One callback object is passed to both updateZikuVisibility and isUserTelBinded, so its two
     * overrides run as consecutive steps of the same flow; both post their work to the UI thread
     * before touching dialogs or views.
     */
    private BindStateCallback resultListener = new BindStateCallback() {
        @Override
        public void onUserTelBindStateResult(final boolean success, final UserTelBindStateResult bindState) {
            super.onUserTelBindStateResult(success, bindState);
            // A reply that arrives when ActivityStack no longer reports this activity is dropped,
            // without hiding the loading dialog or finishing; onCreate pushes the activity and
            // onDestroy passes it to finishActivity.
            if (ActivityStack.containsSameActivity(ActivityAgreementJumpPhoneNumberH5Show.this)) {
                ActivityAgreementJumpPhoneNumberH5Show.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityAgreementJumpPhoneNumberH5Show.this.hideLoading();
                        // A failed request or missing state keeps the user on this page with a
                        // toast, so a button can be tapped again.
                        if (!success || bindState == null) {
                            ToastUtil.showIn(ActivityAgreementJumpPhoneNumberH5Show.this, "\u65e0\u6cd5\u9a8c\u8bc1\u624b\u673a\u53f7\u662f\u5426\u7ed1\u5b9a\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5", ToastUtil.longDuration);
                            return;
                        }
                        if (bindState == null) {
                            ActivityAgreementJumpPhoneNumberH5Show.this.setResult(10000);
                            ActivityAgreementJumpPhoneNumberH5Show.this.finish();
                        } else if (bindState.isNotBinded()) {
                            new PhoneInputDialog.Builder(ActivityAgreementJumpPhoneNumberH5Show.this)
                                    .setTitle("\u5b57\u4f53\u751f\u6210\u4e2d~")
                                    .setMessage1("\u586b\u5199\u624b\u673a\u53f7\uff0c\u5c31\u80fd\u7b2c\u4e00\u65f6\u95f4", Gravity.CENTER_HORIZONTAL)
                                    .setMessage2("\u6536\u5230\u60a8\u7684\u5b57\u4f53\u751f\u6210\u7ed3\u679c\u5566", Gravity.CENTER_HORIZONTAL)
                                    .setPositiveButton("\u8df3\u8fc7", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ActivityAgreementJumpPhoneNumberH5Show.this.setResult(10000);
                                            ActivityAgreementJumpPhoneNumberH5Show.this.finish();
                                        }
                                    })
                                    .setNegativeButton("\u586b\u5199\u624b\u673a\u53f7",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    ActivityAgreementJumpPhoneNumberH5Show.this.setResult(10000);
                                                    ActivityAgreementJumpPhoneNumberH5Show.this.finish();
                                                    // The binding screen is started after finish() has
                                                    // been requested, and the caller still receives the
                                                    // 10000 set just before.
                                                    ActivityAgreementJumpPhoneNumberH5Show.this.startActivity(new Intent(ActivityAgreementJumpPhoneNumberH5Show.this, ActivityForcedPhoneNumBinding.class));
                                                }
                                            })
                                    .setCloseListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ActivityAgreementJumpPhoneNumberH5Show.this.setResult(10000);
                                            ActivityAgreementJumpPhoneNumberH5Show.this.finish();
                                        }
                                    }).setCancelable(false).build().show();
                        } else {
                            // A bound number skips the dialog and ends the flow with 10000.
                            ActivityAgreementJumpPhoneNumberH5Show.this.setResult(10000);
                            ActivityAgreementJumpPhoneNumberH5Show.this.finish();
                        }
                    }
                });
            }
        }

        @Override
        public void onIsBandingResult(final boolean success, final IsBandingBean banding) {
            ActivityAgreementJumpPhoneNumberH5Show.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a successful reply with result 0 counts; the agreement flag is stored
                    // per user and font before the binding check, so it stays recorded even if
                    // that check fails.
                    if (success && banding != null && banding.getResult() == 0) {
                        FontConfig.getInstance().setFontCreateAgreementDlgShowed(UserInfo.getInstance().getUserId(), ActivityAgreementJumpPhoneNumberH5Show.this.fontId, true);
                        // The dialog from the button tap is normally still held here, so this call
                        // only re-shows it if hidden; its false/false flags apply only when a new
                        // dialog is created.
                        ActivityAgreementJumpPhoneNumberH5Show.this.showLoading(ActivityAgreementJumpPhoneNumberH5Show.this, "", false, false);
                        UserFontRequests.getInstance().isUserTelBinded(UserInfo.getInstance().getUserId() + "", ActivityAgreementJumpPhoneNumberH5Show.this.resultListener);
                        return;
                    }
                    // Any other outcome, including a null bean or a nonzero result, hides the
                    // loading dialog and shows a toast, and the buttons stay usable for another
                    // try.
                    ActivityAgreementJumpPhoneNumberH5Show.this.hideLoading();
                    ToastUtil.showIn(ActivityAgreementJumpPhoneNumberH5Show.this, "\u53d1\u9001\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", ToastUtil.longDuration);
                }
            });
        }
    };
    private TextView sureText;
    private WebView webView;

    // Checks that the agreement page is reachable before showing it
    class ProtocolCheckTask implements Runnable {
        ProtocolCheckTask() {
        }

        @Override
        public void run() {
            // fetchStatusCode blocks on the network, which is why this runs on a ThreadManager
            // worker with view changes posted through runOnUiThread; the probe uses the literal
            // URL, while the load goes through AppConfig.serverUrl.
            if (ActivityAgreementJumpPhoneNumberH5Show.this.fetchStatusCode("https://agreement.example/proto/protocol.html") == 200) {
                ActivityAgreementJumpPhoneNumberH5Show.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityAgreementJumpPhoneNumberH5Show.this.webView.loadUrl(AppConfig.serverUrl("https://agreement.example/proto/protocol.html"));
                        ActivityAgreementJumpPhoneNumberH5Show.this.webView.setVisibility(View.VISIBLE);
                        ActivityAgreementJumpPhoneNumberH5Show.this.contentLayout.setVisibility(View.VISIBLE);
                        ActivityAgreementJumpPhoneNumberH5Show.this.errorLayout.setVisibility(View.GONE);
                    }
                });
            } else {
                // Any outcome but 200, including no response, shows the server-error image; the
                // net_bad image is set only in onCreate and in the retry path's offline branch is
                // not set at all.
                ActivityAgreementJumpPhoneNumberH5Show.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityAgreementJumpPhoneNumberH5Show.this.webView.setVisibility(View.GONE);
                        ActivityAgreementJumpPhoneNumberH5Show.this.contentLayout.setVisibility(View.GONE);
                        ActivityAgreementJumpPhoneNumberH5Show.this.errorLayout.setVisibility(View.VISIBLE);
                        ActivityAgreementJumpPhoneNumberH5Show.this.errorImage.setImageResource(R.drawable.agreement_server_err);
                    }
                });
            }
        }
    }

    private class ProtocolWebViewClient extends WebViewClient {
        private ProtocolWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each navigation is reloaded inside this WebView after its cache, disk files
            // included, is cleared; returning true stops the WebView from handling the URL itself,
            // so links open here rather than in another app.
            view.clearCache(true);
            view.loadUrl(url);
            return true;
        }

        @Override
        @SuppressLint({"NewApi"})
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // An HTTP error response for a main-frame page other than the agreement page sends the
            // view back to the agreement URL.
            String agreementUrl = AppConfig.serverUrl("https://agreement.example/proto/protocol.html");
            if (request.isForMainFrame() && !agreementUrl.equals(request.getUrl().toString())) {
                view.loadUrl(agreementUrl);
            }
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, and setFeatureInt after it, for
        // the custom title layout to be installed.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_agreement_jump_phone_num_h5);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_title_comm);
        ActivityStack.pushActivity(this);
        // Without a fontID extra the id is 0, and both server requests then send "0".
        this.fontId = getIntent().getIntExtra("fontID", 0);
        this.contentLayout = (LinearLayout) findViewById(R.id.ll_text_sure);
        this.sureText = (TextView) findViewById(R.id.text_sure);
        this.noSureText = (TextView) findViewById(R.id.text_no_sure);
        this.sureText.setOnClickListener(this);
        this.noSureText.setOnClickListener(this);
        this.webView = (WebView) findViewById(R.id.web_htmlshow);
        this.errorImage = (ImageView) findViewById(R.id.error_img);
        // The retry loads the page directly when online and skips the 200 probe; errorLayout is
        // assigned further down, which works because the listener runs only after onCreate
        // returns.
        this.errorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isConnected(ActivityAgreementJumpPhoneNumberH5Show.this)) {
                    ActivityAgreementJumpPhoneNumberH5Show.this.webView.loadUrl(AppConfig.serverUrl("https://agreement.example/proto/protocol.html"));
                    ActivityAgreementJumpPhoneNumberH5Show.this.webView.setVisibility(View.VISIBLE);
                    ActivityAgreementJumpPhoneNumberH5Show.this.errorLayout.setVisibility(View.GONE);
                    ActivityAgreementJumpPhoneNumberH5Show.this.contentLayout.setVisibility(View.VISIBLE);
                    return;
                }
                ActivityAgreementJumpPhoneNumberH5Show.this.errorLayout.setVisibility(View.VISIBLE);
                ActivityAgreementJumpPhoneNumberH5Show.this.webView.setVisibility(View.GONE);
                ActivityAgreementJumpPhoneNumberH5Show.this.contentLayout.setVisibility(View.GONE);
            }
        });
        this.errorLayout = (LinearLayout) findViewById(R.id.ll_error_img);
        configureWebView(this.webView);
        this.webView.setWebViewClient(new ProtocolWebViewClient());
        // When offline, the page is not requested and the net_bad image is shown; tapping that
        // image is the only path that loads the page afterwards.
        if (NetworkUtil.isConnected(this)) {
            ThreadManager.getInstance().executeWork(new ProtocolCheckTask());
        } else {
            this.webView.setVisibility(View.GONE);
            this.contentLayout.setVisibility(View.GONE);
            this.errorLayout.setVisibility(View.VISIBLE);
            this.errorImage.setImageResource(R.drawable.net_bad);
        }
        findViewById(R.id.head_left_layout).setOnClickListener(this);
        ((TextView) findViewById(R.id.head_name_text)).setText(R.string.activity_agreement_title);
    }

    private int fetchStatusCode(String url) {
        HttpRequestResult result = HttpUtil.getInstance().sendRequest(url, null, false);
        // Collapses every outcome to 200 or 0, so a null result or any other code, such as 404 or
        // 500, gives 0.
        return (result == null || result.responseCode != 200) ? 0 : 200;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_layout:
                setResult(RESULT_CANCELED);
                finish();
                return;
            case R.id.text_no_sure:
                // The two buttons differ only in the value sent, 0 here and 1 for text_sure; the
                // loading dialog is created with backKeyCancelable true, and a reply that comes
                // after it is dismissed still drives resultListener.
                if (NetworkUtil.isConnected(this)) {
                    showLoading(this, "", false, true);
                    UserFontRequests.getInstance().updateZikuVisibility(UserInfo.getInstance().getUserId() + "", this.fontId + "", 0, this.resultListener);
                    return;
                }
                ToastUtil.showIn(this, "\u672a\u8fde\u63a5\u7f51\u7edc\uff0c\u65e0\u6cd5\u751f\u6210\u5b57\u4f53", ToastUtil.longDuration);
                return;
            case R.id.text_sure:
                if (NetworkUtil.isConnected(this)) {
                    showLoading(this, "", false, true);
                    UserFontRequests.getInstance().updateZikuVisibility(UserInfo.getInstance().getUserId() + "", this.fontId + "", 1, this.resultListener);
                    return;
                }
                ToastUtil.showIn(this, "\u672a\u8fde\u63a5\u7f51\u7edc\uff0c\u65e0\u6cd5\u751f\u6210\u5b57\u4f53", ToastUtil.longDuration);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtil.setMeizuStatusBarDark(this);
        // MobclickAgent.onResume and onPause are paired so Umeng analytics can time each visit to
        // this page.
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
        // ActivityStack is updated here, and onUserTelBindStateResult consults it before acting on
        // a late reply.
        ActivityStack.finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes with RESULT_CANCELED, the same as the header's left area, and still
        // passes the event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void configureWebView(WebView webView) {
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        // Pages load with LOAD_NO_CACHE, and AppUtil's suffix is appended to the default user
        // agent string.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUserAgentString(webSettings.getUserAgentString() + AppUtil.getWebViewUserAgent());
        // A text zoom of 100 keeps the system font-scale setting from resizing the page text.
        webSettings.setTextZoom(100);
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 the WebView blocks mixed content by default; MIXED_CONTENT_ALWAYS_ALLOW
            // lets HTTP resources load inside HTTPS pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        Log.d("", "screenDensity===" + densityDpi);
        // Densities 120, 160 and 240 get a default font size of 16, and 320 gets 24; any other
        // density, e.g. 480, keeps the WebView default.
        switch (densityDpi) {
            case 120:
                webSettings.setDefaultFontSize(16);
                return;
            case 160:
                webSettings.setDefaultFontSize(16);
                return;
            case 240:
                webSettings.setDefaultFontSize(16);
                return;
            case 320:
                webSettings.setDefaultFontSize(24);
                return;
            default:
                return;
        }
    }

    private void showLoading(Context context, String msg, boolean outsideTouchCancelable, boolean backKeyCancelable) {
        try {
            // This method and hideLoading lock the same interned string literal, so a show and a
            // hide cannot interleave; a new dialog is built only when none is held, otherwise the
            // held one is re-shown and the new arguments are ignored.
            synchronized ("synchronized") {
                if (this.loadingDialog == null) {
                    this.loadingDialog = new ProgressDialog2(context, msg, outsideTouchCancelable, backKeyCancelable, null, null);
                    // setCancelable(true) is applied after construction, whatever the two flags
                    // passed in.
                    this.loadingDialog.setCancelable(true);
                    this.loadingDialog.show();
                } else if (!this.loadingDialog.isShowing()) {
                    this.loadingDialog.show();
                }
            }
        } catch (Exception e) {
            // Any exception from creating or showing the dialog is printed and dropped, so the
            // request started after this call still goes out.
            e.printStackTrace();
        }
    }

    private void hideLoading() {
        try {
            synchronized ("synchronized") {
                if (this.loadingDialog != null) {
                    this.loadingDialog.dismiss();
                }
                // The field is cleared even when it is already null, so the next showLoading
                // builds a new dialog with its own flags.
                this.loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
