/*
 * Shows a font's web page in a JS-bridge WebView under a header of author and like data, and lets
 * the user like the font, open it for editing, share a link to it, or capture the page as a
 * watermarked image to share. onCreate reads the launch extras and, when the device is online,
 * calls loadFontInfo; both its success and its failure go on to loadPageAndCapture, which loads
 * the page and, on Samsung devices at API 21 or higher, asks for screen-capture consent. A capture
 * click asks the page over the bridge to scroll to the top, and the page's reply runs
 * saveScreenshot. saveScreenshot either snapshots screenshotLayout's drawing cache or mirrors the
 * screen into an ImageReader through a MediaProjection. Both routes add a watermark band, open the
 * picture-share dialog and write the image under savePicDir on a worker thread, moving view work
 * back to the main thread.
 */
package com.dalnezo.makefont.htmlshow;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.JsonObject;
import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.UrlBuilder;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.ShareCallback;
import com.dalnezo.makefont.api.ShareHelper;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.DianZanBean;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AnimationHelper;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.DeviceUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.NumberFormatUtil;
import com.dalnezo.makefont.commutil.http.StringUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.createrttf.FontCreator;
import com.dalnezo.makefont.htmlshow.view.WebHeaderView;
import com.dalnezo.makefont.javaBean.FontItem;
import com.dalnezo.makefont.main.api.ShareCountCallback;
import com.dalnezo.makefont.main.api.ShareCountManager;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FontDraftDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Evaluated once when the class loads: the public external directory if the storage state
     * reads as mounted, otherwise the fixed "/mnt/sdcard" path, so a later change in mount state
     * is not seen.
     */
    private static final String externalRoot = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) ?
            Environment.getExternalStorageDirectory().getAbsolutePath()
            : "/mnt/sdcard";

    /**
     * Both capture routes write their image files into this directory and create it with mkdirs on
     * the first save if it is missing.
     */
    public static final String savePicDir = externalRoot + "/handwriting" + "/cut/savePic";

    private BridgeWebView webView;

    /**
     * Result data from the screen-capture consent screen, stored only when the user grants. Being
     * static, a grant outlives this activity instance and is reused by requestProjection in later
     * instances within the same process; it stays null until a grant arrives.
     */
    private static Intent projectionIntent = null;

    /**
     * Set in loadPageAndCapture and read by saveScreenshot to choose the capture route, so it must
     * be set before any capture runs; every path that enables the capture button runs within or
     * after that call.
     */
    private String phoneType;

    private ImageView shareImage;
    /**
     * Starts disabled and is enabled when font info loads, one second after a page finishes
     * loading, or when the consent screen returns, so a capture cannot start before the page
     * exists.
     */
    private View cutButton;

    private View loadingView;

    /**
     * Page address from the launch extras; AppConfig.serverUrl turns it into the address that is
     * loaded, and the share button appends "&share=1" to it to form the shared link.
     */
    private String pageUrl;
    private String imagePath;
    private String userName;
    private String fontName;
    private int fontId;
    private int userId;
    private int actId;
    private String actName;
    /**
     * Starts as the value from the launch extras and is replaced by the record's complete count
     * once font info loads; it is embedded in the link-share description.
     */
    private String writeCount;

    /**
     * Null until loadFontInfo succeeds; the like click checks for null, so no like request is sent
     * before the record arrives.
     */
    private FontItem fontItem;

    private WebHeaderView headerView;
    private FrameLayout screenshotLayout;
    private FrameLayout webViewLayout;
    private RelativeLayout noNetLayout;

    /**
     * Set by the drawing-cache capture route when it opens the picture dialog and cleared by the
     * dismiss listener of either share dialog; while set, that route does not open a second
     * dialog.
     */
    private boolean shareDialogShowing = false;

    private TextView headNameView;

    /**
     * Opens the font for editing from the edit button and is refreshed in onDestroy.
     */
    private FontCreator ttfCreator;

    /**
     * loadPageAndCapture sets it to false on the projection route and onActivityResult sets it
     * back to true whatever the user chose; the capture click does nothing while it is false.
     */
    private boolean canCapture = true;//等待录屏授权结果时为false
    /**
     * Blocks a second like request while one is in flight; requestZan clears it in both its
     * success and failure callbacks.
     */
    private boolean zanPending = false;
    private boolean scrollToTopDone;//是否滚动到设定位置
    private boolean scrollCallbackDone;//是否滚动完成后回调成功

    /**
     * Built from projectionIntent by requestProjection; it stays null until that succeeds and is
     * stopped and cleared in onDestroy.
     */
    private MediaProjection mediaProjection;
    /**
     * Mirror display that feeds imageReader's surface; it is created once, reused by every later
     * capture retry, and released in onDestroy.
     */
    private VirtualDisplay virtualDisplay;
    /**
     * Holds at most one RGBA frame at screen size; it is created only on the projection route in
     * loadPageAndCapture, which tryAcquireImage relies on having run.
     */
    private ImageReader imageReader;
    /**
     * Read from the default display in loadPageAndCapture and used for both the reader and the
     * virtual display, so each captured frame has the screen's pixel size.
     */
    private int screenWidth, screenHeight, screenDensity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set; onDestroy checks the same FontDetailActivity class before
        // it tears down the WebView.
        ActivityStack.removeIfRunning(FontDetailActivity.class);
        setContentView(R.layout.activity_htmlshow);
        setViewMarginBottomToFixNavigationBar(findViewById(R.id.lv_main));
        Bundle bundle = getIntent().getExtras();
        // Without extras, or without the key that holds the page address, there is nothing to
        // load, so the activity logs the error and closes before any view is wired.
        if (bundle == null || !bundle.containsKey("")) {
            Logger.logError("", "error");
            finish();
            return;
        }

        // These keys match the ones launch writes; Bundle.getInt gives 0 for an absent key, so a
        // missing id becomes 0 rather than an error.
        pageUrl = bundle.getString("");
        imagePath = bundle.getString("");
        userName = bundle.getString("user");
        fontName = bundle.getString("fontname");
        fontId = bundle.getInt("fontid");
        userId = bundle.getInt("user_id");
        actId = bundle.getInt("actID");
        actName = bundle.getString("actName");
        writeCount = bundle.getString("hadWriteNum");

        headerView = findViewById(R.id.cl_font_message);
        screenshotLayout = findViewById(R.id.fl_screenshot);
        webView = (BridgeWebView) findViewById(R.id.web_view);
        webViewLayout = findViewById(R.id.activity_html_show_web_view_layout);
        fontDetailView = findViewById(R.id.activity_html_show_font_detail);
        fontDetailView.setOnClickListener(this);
        zanEditView = findViewById(R.id.activity_html_show_zan_edit);
        zanEditView.setOnClickListener(this);
        zanView = findViewById(R.id.activity_html_show_zan);
        zanView.setOnClickListener(this);
        zanIcon = findViewById(R.id.activity_html_show_zan_icon);
        zanCountView = findViewById(R.id.activity_html_show_zan_number);

        cutButton = findViewById(R.id.head_right_rl_cut);
        cutButton.setOnClickListener(this);
        cutButton.setEnabled(false);

        headNameView = (TextView) findViewById(R.id.head_name_text);
        noNetLayout = (RelativeLayout) findViewById(R.id.no_net_rl);
        ImageView noNetImage = (ImageView) findViewById(R.id.no_net_iv);
        loadingView = findViewById(R.id.layout_waitings);
        noNetImage.setOnClickListener(this);

        shareImage = (ImageView) findViewById(R.id.img_opera_htmlshare);

        // Settings and the hideTopInfo bridge handler are installed here, before the first
        // loadUrl, which happens later in loadPageAndCapture.
        configureWebView(webView);
        // The client extends BridgeWebViewClient so bridge messages keep flowing; it also cancels
        // on SSL errors and enables the capture button after a page loads.
        PageWebViewClient webClient = new PageWebViewClient(webView);
        webView.setWebViewClient(webClient);

        headNameView.setText(fontName);

        backImage = (ImageView) findViewById(R.id.head_back_img);
        backImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);

        ttfCreator = new FontCreator(this);

        // Offline: only the no-network layout shows, and share and capture are hidden and
        // disabled; tapping its image later retries through onClick.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            loadingView.setVisibility(View.GONE);
            screenshotLayout.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            shareImage.setVisibility(View.GONE);
            shareImage.setClickable(false);
            cutButton.setVisibility(View.GONE);
            cutButton.setEnabled(false);
            return;
        }
        screenshotLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        shareImage.setVisibility(View.VISIBLE);
        shareImage.setClickable(true);
        cutButton.setVisibility(View.VISIBLE);

        // Page loading waits for this request, because both of its callbacks end by calling
        // loadPageAndCapture.
        loadFontInfo();
    }

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    /**
     * Builds the extras that onCreate reads and starts this activity. fontId arrives as text and
     * is stored as an int through NumberFormatUtil.parseFontId; writeCount is stored as text. Any
     * exception while building the intent or starting the activity is caught and shown as a toast
     * instead of propagating to the caller.
     */
    public static void launch(final Context activity, final String fontId, final String fontName, final int actId, final String actName,
                              final String pic, final String authorName, final int writeCount, final int authorId) {
        try {
            // The act id reaches UrlBuilder only when actName has text: actName "x" with actId 7
            // passes "7", while an empty or null actName passes null.
            String root_url = StringUtil.isEmpty(actName) ? null : String.valueOf(actId);
            final String html_url = UrlBuilder.buildTitleActParams(fontId, fontName, root_url);
            final Intent intent = new Intent(activity, FontDraftDetailActivity.class);
            intent.putExtra("", html_url);
            intent.putExtra("", pic);
            intent.putExtra("user", authorName);
            intent.putExtra("user_id", authorId);
            intent.putExtra("fontname", fontName);
            intent.putExtra("fontid", NumberFormatUtil.parseFontId(fontId));
            intent.putExtra("hadWriteNum", writeCount + "");
            intent.putExtra("actID", actId);
            intent.putExtra("actName", actName);
            activity.startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("打开字体详情h5时发生错误");
        }
    }


    /**
     * Fetches the font record by id and fills the header, like, edit and detail views from it.
     * Each callback first checks ActivityStack.containsSameActivity and returns if this instance
     * is no longer there, so views of a closed screen are not touched. Success and failure both go
     * on to load the page, so the page shows even when the record cannot be fetched.
     */
    private void loadFontInfo() {
        FontApiClient.getInstance().getFontItem(String.valueOf(fontId), new ResultCallback<FontItem>() {
            @Override
            public void onSuccess(FontItem data) {
                Logger.logError("", "" + data);
                if (!ActivityStack.containsSameActivity(FontDraftDetailActivity.this)) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                screenshotLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                noNetLayout.setVisibility(View.GONE);
                fontItem = data;
                headerView.updateFavorState(fontItem.userFollowState);
                headerView.bindUser(fontItem.userId, fontItem.userName, fontItem.userImageUrl);
                headerView.updateSourceType(fontItem.fontType);
                headerView.updateTime(fontItem.updateDate);
                writeCount = String.valueOf(fontItem.getCompleteCount());

                // A record marked deleted ("1") hides the capture, share, like, edit and detail
                // controls; the page itself still loads afterwards.
                if ("1".equals(fontItem.isDelete)) {
                    cutButton.setVisibility(View.GONE);
                    shareImage.setVisibility(View.GONE);
                    zanView.setVisibility(View.GONE);
                    zanEditView.setVisibility(View.GONE);
                    fontDetailView.setVisibility(View.GONE);
                } else {
                    cutButton.setVisibility(View.VISIBLE);
                    shareImage.setVisibility(View.VISIBLE);
                    zanView.setVisibility(View.VISIBLE);
                    shareImage.setClickable(true);
                    cutButton.setEnabled(true);
                    cutButton.setVisibility(View.VISIBLE);
                    zanIcon.setSelected("1".equals(fontItem.getIsZan()));
                    // The like count is parsed with Integer.parseInt, so the record must carry
                    // numeric text here; formatCount then makes the display text.
                    zanCountView.setText(NumberFormatUtil.formatCount(Integer.parseInt(fontItem.getZanCount())));
                    // The edit button shows only when the logged-in user's id equals the author id
                    // from the launch extras.
                    zanEditView.setVisibility(UserInfo.getInstance().getUserId() == userId ? View.VISIBLE : View.GONE);
                    // The detail button shows only when the record's isHaveTtf is "1".
                    fontDetailView.setVisibility("1".equals(data.isHaveTtf) ? View.VISIBLE : View.GONE);
                }

                // Runs last, so the controls already match the record when the page starts
                // loading.
                loadPageAndCapture();
            }

            @Override
            public void onFailure(String error) {
                Logger.logError("", "" + error);
                if (!ActivityStack.containsSameActivity(FontDraftDetailActivity.this)) {
                    return;
                }
                // On failure the like and edit views are hidden, while share and capture keep the
                // state onCreate gave them.
                loadPageAndCapture();
                zanView.setVisibility(View.GONE);
                zanEditView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the page and, on the projection route, prepares capture: it turns canCapture off,
     * opens the system consent screen under REQUEST_MEDIA_PROJECTION, and builds imageReader from
     * the current screen metrics. The consent screen opens on every call, including a reload from
     * the no-network image. At KITKAT or below the user only gets a toast, and the page still
     * loads.
     */
    private void loadPageAndCapture() {
        webView.loadUrl(AppConfig.serverUrl(pageUrl));
        phoneType = DeviceUtil.getDeviceType();
        // The same test in saveScreenshot picks the capture route, so the two must change
        // together; otherwise the projection route could run without an imageReader.
        if (phoneType.contains("samsung") && Build.VERSION.SDK_INT >= 21) {
            canCapture = false;
            Logger.logError("getSystemService", "MEDIA_PROJECTION_SERVICE");
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (mediaProjectionManager != null) {
                Intent screenCaptureIntent = mediaProjectionManager.createScreenCaptureIntent();
                startActivityForResult(screenCaptureIntent, REQUEST_MEDIA_PROJECTION);
            }

            WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            if (mWindowManager != null) {
                mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
            }
            screenDensity = mDisplayMetrics.densityDpi;
            screenWidth = mDisplayMetrics.widthPixels;
            screenHeight = mDisplayMetrics.heightPixels;
            // With maxImages 1 the reader holds a single frame, so each acquired Image must be
            // closed before the next can arrive; screenshotFromImage closes it after copying.
            imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);
        }
        Logger.logError("Phone Type", phoneType);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            ToastUtil.showRes(R.string.str_version_too_low);
        }
    }

    /**
     * Request code that onActivityResult matches to recognise the consent result.
     */
    private static final int REQUEST_MEDIA_PROJECTION = 18;

    /**
     * Stores the consent data in the static projectionIntent only when the user grants. Granted or
     * refused, capture is re-enabled, so after a refusal a capture click reaches requestProjection
     * with no stored consent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            if (resultCode == RESULT_OK && data != null) {
                projectionIntent = data;
                cutButton.setEnabled(true);
                canCapture = true;
            } else {
                canCapture = true;
                cutButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come too close together are dropped before any case runs.
        if (AppUtil.isRapidClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.activity_html_show_font_detail:
                FontDetailActivity.launch(this, String.valueOf(fontId), fontName, String.valueOf(userId), userName, actId, actName);
                break;
            case R.id.activity_html_show_zan:
                // A like is sent only when the record is loaded, the font is not already liked and
                // no like request is pending.
                if (fontItem != null && !"1".equals(fontItem.getIsZan()) && !zanPending) {
                    zanPending = true;
                    requestZan();
                }
                break;
            case R.id.activity_html_show_zan_edit:
                EventReporter.reportEvent(this, null, 208);
                ttfCreator.openFont(fontId + "");
                break;
            case R.id.head_back_img:
                finish();
                break;
            case R.id.head_right_rl_cut:
                // Ignored while the consent result is still outstanding.
                if (canCapture) {
                    scrollAndCapture();
                }
                break;
            case R.id.img_opera_htmlshare:
                EventReporter.reportEvent(this, null, 93);

                String link = pageUrl + "&share=1";
                if (imagePath != null && imagePath.startsWith("file://")) {
                    showShareDialog(userName, fontName, link,
                            imagePath.replace("file://", ""), false);
                } else if (new File(ImageLoader.getInstance().getDiskCache().get(imagePath + "").getPath()).exists()) {
                    //图片地址已经下载过
                    showShareDialog(userName, fontName, link,
                            ImageLoader.getInstance().getDiskCache().get(imagePath + "").getPath(), false);
                } else {
                    //图片地址未下载过
                    showShareDialog(userName, fontName, link, "", true);
                }
                break;
            case R.id.no_net_iv:
                // When the network is back, font info is fetched again. Otherwise the loading view
                // shows for 500 ms and then the no-network layout returns, so each tap gives
                // visible feedback.
                if (NetworkUtil.isNetworkAvailable(this)) {
                    loadFontInfo();
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.GONE);
                    shareImage.setVisibility(View.GONE);
                    shareImage.setClickable(false);
                    cutButton.setVisibility(View.GONE);
                    cutButton.setEnabled(false);
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                            noNetLayout.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends a like for this font from the current user. On success it marks the record liked,
     * shows the server's new count, animates the icon and posts a MessageEventRefresh with the
     * font id and count for EventBus subscribers. On failure it only shows a toast. zanPending is
     * cleared in both callbacks so that a later tap can try again.
     */
    private void requestZan() {
        FontApiClient.getInstance().submitDianZan(fontId + "",
                UserInfo.getInstance().getUserId() + "",
                new ResultCallback<DianZanBean>() {
                    @Override
                    public void onSuccess(DianZanBean data) {
                        fontItem.setIsZan("1");
                        zanIcon.setSelected(true);
                        zanCountView.setText(NumberFormatUtil.formatCount(data.good_count));
                        AnimationHelper.bounceScale(zanIcon);
                        EventBus.getDefault().post(new MessageEventRefresh(2, String.valueOf(fontId), null, data.good_count));
                        zanPending = false;
                    }

                    @Override
                    public void onFailure(String error) {
                        ToastUtil.showRes(R.string.network_bad);
                        zanPending = false;
                    }
                });
    }

    /**
     * 显示分享对话框
     *
     * @param link     网络地址
     * @param imageUrl 图片本地路径，未缓存时为空
     * @param isUrl    是否为网络地址
     */
    private void showShareDialog(final String title, final String content, final String link, final String imageUrl, final boolean isUrl) {
        // Each platform button first checks the network and, if offline, shows a toast and leaves
        // the dialog open. Otherwise it starts the share and dismisses the dialog at once; when
        // the helper later reports completion, the server share count is updated. An exception
        // while building the dialog is caught and printed, and then no dialog appears.
        try {
            final String shareTitle = "" + title + "" + content + "";
            // writeCount here already holds the record's complete count if font info has loaded.
            final String shareDesc = "不知不觉已经写了" + writeCount + "字，距离目标又近一步";

            LayoutInflater inflater = LayoutInflater.from(this);
            final Dialog dialog = new Dialog(this, R.style.dialog_theme);
            View 窗口View = inflater.inflate(R.layout.share_dialog_common_layout, null);
            dialog.setContentView(窗口View);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.dialog_theme);
                WindowManager.LayoutParams lp = window.getAttributes();
                // Bottom gravity with width and height set to MATCH_PARENT, so the inflated layout
                // fills the whole window.
                lp.gravity = Gravity.BOTTOM;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
            }
            LinearLayout share_wechat_ll = (LinearLayout) 窗口View.findViewById(R.id.share_wechat_ll);
            LinearLayout share_friend_ll = (LinearLayout) 窗口View.findViewById(R.id.share_friend_ll);
            LinearLayout share_qq_ll = (LinearLayout) 窗口View.findViewById(R.id.share_qq_ll);
            LinearLayout share_qq_heaven_ll = (LinearLayout) 窗口View.findViewById(R.id.share_qq_heaven_ll);
            TextView cut_share_cancel_tv = (TextView) 窗口View.findViewById(R.id.cut_share_cancel_tv);

            share_wechat_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkAvailable(FontDraftDetailActivity.this)) {
                        ToastUtil.showResIn(FontDraftDetailActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    try {
                        // The second argument names the target platform; the friend button below
                        // passes "WechatMoments" to the same method.
                        ShareHelper.getInstance().shareToWechat(FontDraftDetailActivity.this, "Wechat", shareTitle, shareDesc, link, imageUrl, isUrl,true, true, new ShareCallback() {
                            @Override
                            public void onShareComplete(String platform) {
                                ShareCountManager.getInstance().updateShareCount(userId + "", fontId + "", new ShareCountCallback() {
                                    @Override
                                    public void onResult(boolean isSuccess, CommRequestResponse response) {
                                        super.onResult(isSuccess, response);
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });

            share_friend_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkAvailable(FontDraftDetailActivity.this)) {
                        ToastUtil.showResIn(FontDraftDetailActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    ShareHelper.getInstance().shareToWechat(FontDraftDetailActivity.this, "WechatMoments", shareTitle, shareDesc, link, imageUrl, isUrl,true, true, new ShareCallback() {
                        @Override
                        public void onShareComplete(String platform) {
                            ShareCountManager.getInstance().updateShareCount(userId + "", fontId + "", new ShareCountCallback() {
                                @Override
                                public void onResult(boolean isSuccess, CommRequestResponse response) {
                                    super.onResult(isSuccess, response);
                                }
                            });
                        }
                    });
                    dialog.dismiss();
                }
            });

            share_qq_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkAvailable(FontDraftDetailActivity.this)) {
                        ToastUtil.showResIn(FontDraftDetailActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    ShareHelper.getInstance().shareToQQ(FontDraftDetailActivity.this, true, shareTitle, shareDesc, imageUrl, link, isUrl,true, new ShareCallback() {
                        @Override
                        public void onShareComplete(String platform) {
                            ShareCountManager.getInstance().updateShareCount(userId + "", fontId + "", new ShareCountCallback() {
                                @Override
                                public void onResult(boolean isSuccess, CommRequestResponse response) {
                                    super.onResult(isSuccess, response);
                                }
                            });
                        }
                    });
                    dialog.dismiss();
                }
            });

            share_qq_heaven_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkAvailable(FontDraftDetailActivity.this)) {
                        ToastUtil.showResIn(FontDraftDetailActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    ShareHelper.getInstance().shareToQZone(false, false, shareTitle, shareDesc, imageUrl, link, isUrl,true, new ShareCallback() {
                        @Override
                        public void onShareComplete(String platform) {
                            ShareCountManager.getInstance().updateShareCount(userId + "", fontId + "", new ShareCountCallback() {
                                @Override
                                public void onResult(boolean isSuccess, CommRequestResponse response) {
                                    super.onResult(isSuccess, response);
                                }
                            });
                        }
                    });
                    dialog.dismiss();
                }
            });

            cut_share_cancel_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Clears the flag however the dialog closes: a platform button, the cancel text, back,
            // or a touch outside, since the dialog is cancelable.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    shareDialogShowing = false;
                }
            });

            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the page over the bridge to scroll to the top; the page's reply is what triggers the
     * capture, so nothing is captured if the page never replies. A check after one second shows a
     * loading toast if no reply has come by then. Drawing cache is enabled on the WebView first,
     * so the buildDrawingCache call in saveScreenshot has a cache to fill.
     */
    private void scrollAndCapture() {
        try {
            if (webView != null) {
                webView.setDrawingCacheEnabled(true);
                scrollToTopDone = false;
                webView.callHandler("scrollToTop", "", new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        Logger.logError("test", "data=" + data);
                        scrollToTopDone = true;
                        scrollCallbackDone = true;
                        saveScreenshot();
                    }
                });
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // scrollCallbackDone is set on each reply and never cleared, so after the
                        // first reply this check returns at once and the toast can only appear
                        // while waiting for a first capture.
                        if (scrollToTopDone || scrollCallbackDone) {
                            return;
                        }
                        ToastUtil.showRes(R.string.cut_share_str_loading);
                    }
                }, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does its work through runOnUiThread because it touches views and drawing caches. On the
     * projection route it hands off to startProjectionCapture. Otherwise it snapshots
     * screenshotLayout, adds the watermark, opens the picture dialog unless one is already
     * showing, and writes a JPEG on the io scheduler before restoring the views on the main
     * thread.
     */
    private void saveScreenshot() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.buildDrawingCache();
                Logger.logError("------****-----", System.currentTimeMillis() + "");
                if (phoneType.contains("samsung") && Build.VERSION.SDK_INT >= 21) {
                    Logger.logError("getSystemService", "MEDIA_PROJECTION_SERVICE");
                    startProjectionCapture();
                } else {
                    // Hidden only for the snapshot and shown again in finishCapture once the file
                    // write has ended, so the captured image does not contain it.
                    headerView.setRelationVisible(false);
                    screenshotLayout.setDrawingCacheEnabled(true);
                    final Bitmap bitmap = screenshotLayout.getDrawingCache(false);
                    Logger.logError("", "截图 bitmap = " + bitmap);
                    final Bitmap webViewBitmap = addWatermark(bitmap);
                    // Pairs with the setDrawingCacheEnabled(true) in scrollAndCapture.
                    webView.setDrawingCacheEnabled(false);
                    //we ignore the request if the share dialog is showing
                    if (!shareDialogShowing) {
                        shareDialogShowing = true;
                        showCutPicDialog(webViewBitmap);
                    }
                    // The file write runs on the io scheduler and finishCapture runs on the main
                    // thread; the subscription is handed to addDisposable from BaseActivity.
                    addDisposable(Observable.create(new ObservableOnSubscribe<Integer>() {
                        @Override
                        public void subscribe(ObservableEmitter<Integer> emitter) {
                            File cutDir = new File(savePicDir);
                            if (!cutDir.exists()) {
                                cutDir.mkdirs();
                            }
                            // File names carry local time to the second, so two captures in the
                            // same second get the same path and the later one overwrites the
                            // earlier.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
                            String filePath = cutDir.getAbsolutePath() + "/" + simpleDateFormat.format(new Date()) + ".jpg";
                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(filePath);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                // Nothing was saved; the capture still ends below.
                                emitter.onNext(0);
                                emitter.onComplete();
                                return;
                            }

                            // JPEG at quality 40 keeps the file small; the projection route saves
                            // PNG instead.
                            webViewBitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Set only after the write, on the io thread; the picture dialog is
                            // already open and reads this field when a platform is tapped, so a
                            // tap before the write ends sees the previous path or null.
                            savedPicPath = filePath;
                            Uri localUri = Uri.fromFile(new File(savedPicPath));
                            // Asks the media scanner to add this one file so it appears among the
                            // device's media.
                            Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
                            sendBroadcast(localIntent);
                            emitter.onNext(1);
                            emitter.onComplete();
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                        @Override
                        public void accept(Object value) {
                            // The emitted 0 or 1 is not used by finishCapture, so the view cleanup
                            // is the same whether or not the file was saved.
                            finishCapture((Integer) value);
                        }

                        public void finishCapture(Integer integer) {
                            screenshotLayout.setDrawingCacheEnabled(false);
                            screenshotLayout.destroyDrawingCache();
                            headerView.setRelationVisible(true);
                        }
                    }));
                }
            }
        });
    }

    /**
     * Path of the most recently saved capture; worker threads write it and the picture-share
     * handlers read it.
     */
    private String savedPicPath;

    /**
     * Refreshes ttfCreator, stops the virtual display and the projection, and empties the WebView
     * container. The WebView itself is destroyed only when no FontDetailActivity is running.
     * Release failures are caught so the rest of the teardown still runs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ttfCreator.refresh();
        try {
            // The display is released before the projection it was created from is stopped.
            releaseVirtualDisplay();
            releaseMediaProjection();
        } catch (Exception e) {
            e.printStackTrace();
        }
        webViewLayout.removeAllViews();
        if (!ActivityStack.isActivityRunning(FontDetailActivity.class) && webView != null) {
            // about:blank is loaded before destroy so the page stops running; the field is then
            // set to null, which scrollAndCapture checks.
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView.destroy();
            webView.removeAllViews();
            AppUtil.fixWebViewLeak(webView);
            webView = null;
        }
    }

    /**
     * Turns on JavaScript, DOM storage and app cache, fixes text zoom at 100 percent, appends
     * AppUtil's suffix to the default user agent and, from Lollipop on, allows mixed content. It
     * also registers "hideTopInfo", the bridge handler the page calls to hide or show the header.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(BridgeWebView webView) {
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NORMAL);
        settings.setLoadsImagesAutomatically(true);

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setJavaScriptEnabled(true);
        String userAgent = settings.getUserAgentString();
        settings.setAppCacheEnabled(true);
        settings.setTextZoom(100);
        settings.setUserAgentString(userAgent + AppUtil.getWebViewUserAgent());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Expects JSON such as {"hide":"1"}: "1" slides the header out by the width_72 dimension
        // and any other value slides it back. It answers with code "200" and an empty data object.
        // If the data is not JSON or has no "hide" key, getString or the parser throws and the
        // answer carries code "201" instead.
        webView.registerHandler("hideTopInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                try {
                    Logger.logError("test", "data=" + data + ";");
                    JSONObject dataJson = new JSONObject(data);
                    String hide = dataJson.getString("hide");
                    Logger.logError("test", "hide=" + hide + ";");
                    if ("1".equals(hide)) {
                        AnimationHelper.slideVertically(headerView, false, (int) getResources().getDimension(R.dimen.width_72));
                    } else {
                        AnimationHelper.slideVertically(headerView, true, (int) getResources().getDimension(R.dimen.width_72));
                    }
                    try {
                        JsonObject obj = new JsonObject();
                        obj.addProperty("code", "200");
                        obj.addProperty("msg", "");
                        JsonObject data0 = new JsonObject();
                        obj.add("data", data0);
                        String result = obj.toString();
                        Logger.logError("test", "result=" + result);
                        callback.onCallBack(result);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        JsonObject obj = new JsonObject();
                        obj.addProperty("code", "201");
                        obj.addProperty("msg", "");
                        JsonObject data0 = new JsonObject();
                        obj.add("data", data0);
                        String result = obj.toString();
                        Logger.logError("test", "result=" + result);
                        callback.onCallBack(result);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Copies the capture into a new ARGB_8888 bitmap of the same size and paints a white band
     * along the bottom holding a QR code, a vertical divider, the font name in bold and two lines
     * of resource text. A null input returns null, and the input bitmap itself is not drawn on.
     * All positions are measured up from the bottom edge, so the band covers the lowest part of
     * the capture rather than adding height.
     */
    private Bitmap addWatermark(Bitmap webViewBitmap) {
        if (webViewBitmap == null) return null;

        int bitmapHeight = webViewBitmap.getHeight();
        int bitmapWeight = webViewBitmap.getWidth();

        Bitmap bmp = Bitmap.createBitmap(bitmapWeight, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        try {
            canvas.drawBitmap(webViewBitmap, 0, 0, p);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int roundHintHeight = (int) getResources().getDimension(R.dimen.width_125);
        //添加底部白框
        p.setColor(getResources().getColor(R.color.white));
        // Example: with bitmapHeight 2000 and roundHintHeight 250, the white rectangle spans the
        // full width from y 1750 to y 2000.
        canvas.drawRect(0, bitmapHeight - roundHintHeight, bitmapWeight, bitmapHeight, p);
        //添加二维码图片
        int imgSize = getResources().getDimensionPixelSize(R.dimen.width_90);
        int qr_margin_left = getResources().getDimensionPixelSize(R.dimen.width_20);
        int qr_margin_bottom = getResources().getDimensionPixelSize(R.dimen.width_16);
        p.setColor(0xff333333);
        try {
            // The QR image is scaled to an imgSize square; with height 2000, imgSize 180 and a
            // bottom margin of 32, its top edge lands at y 1788. It is recycled once drawn, since
            // its pixels are already on the canvas.
            Bitmap qrBitmap = BitmapUtils.loadRawBitmapScaled(R.drawable.qrcode, imgSize, imgSize);
            if (qrBitmap != null) {
                canvas.drawBitmap(qrBitmap, qr_margin_left, bitmapHeight - imgSize - qr_margin_bottom, p);
                qrBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //添加竖线
        int divier_margin_left = getResources().getDimensionPixelSize(R.dimen.width_20);
        int divier_width = getResources().getDimensionPixelSize(R.dimen.width_58);
        int divier_margin_bottom = getResources().getDimensionPixelSize(R.dimen.width_30);
        // The divider's x is the left margin, plus the QR size, plus the divider margin; it runs
        // from divier_margin_bottom above the bottom edge up by divier_width, for example from y
        // 1940 up to y 1824 with margins of 60 and a length of 116 at height 2000.
        canvas.drawLine(qr_margin_left + imgSize + divier_margin_left, bitmapHeight - divier_width - divier_margin_bottom
                , qr_margin_left + imgSize + divier_margin_left
                , bitmapHeight - divier_margin_bottom, p);

        int text1_marginBottom = getResources().getDimensionPixelSize(R.dimen.width_32);
        //添加第一个文字
        int text_margin_left = qr_margin_left + imgSize + divier_margin_left + getResources().getDimensionPixelSize(R.dimen.width_20);
        // Baseline of the bold name; the two lines of resource text sit width_26 and width_44
        // below it, so with this baseline at 1860 and those dimensions at 52 and 88 they land at
        // 1912 and 1948.
        int llText1_y = bitmapHeight - text1_marginBottom - getResources().getDimensionPixelSize(R.dimen.width_44);
        p.setTextSize(getResources().getDimensionPixelSize(R.dimen.size_18));
        p.setFakeBoldText(true);
        canvas.drawText(fontName, text_margin_left, llText1_y, p);
        //添加第二个文字
        p.setFakeBoldText(false);
        p.setColor(0xff666666);
        p.setTextSize(getResources().getDimensionPixelSize(R.dimen.size_16));
        canvas.drawText(getString(R.string.cut_share_str_a), text_margin_left, llText1_y + getResources().getDimensionPixelSize(R.dimen.width_26), p);
        canvas.drawText(getString(R.string.cut_share_str_b), text_margin_left, llText1_y + getResources().getDimensionPixelSize(R.dimen.width_44), p);
        canvas.save();
        canvas.restore();
        return bmp;
    }

    /**
     * Shows the captured bitmap with four platform buttons. Each button shares the file at
     * savedPicPath with fixed title and description strings instead of the page link, dismisses
     * the dialog and reports an event. When the share completes, its callback shows a toast and
     * updates the share count. Offline taps get a toast and leave the dialog open, and dismissal
     * clears shareDialogShowing.
     */
    private void showCutPicDialog(final Bitmap headBitmap) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            final Dialog dialog = new Dialog(this, R.style.dialog_theme);
            View 窗口View = inflater.inflate(R.layout.share_cut_pic_dialog_layout, null);
            dialog.setContentView(窗口View);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.dialog_theme);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.gravity = Gravity.BOTTOM;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
            }

            ImageView cut_pic_iv = (ImageView) 窗口View.findViewById(R.id.cut_pic_iv);
            LinearLayout share_wechat_ll = (LinearLayout) 窗口View.findViewById(R.id.share_wechat_ll);
            LinearLayout share_friend_ll = (LinearLayout) 窗口View.findViewById(R.id.share_friend_ll);
            LinearLayout share_qq_ll = (LinearLayout) 窗口View.findViewById(R.id.share_qq_ll);
            LinearLayout share_qq_heaven_ll = (LinearLayout) 窗口View.findViewById(R.id.share_qq_heaven_ll);
            TextView cut_share_cancel_tv = (TextView) 窗口View.findViewById(R.id.cut_share_cancel_tv);
            cut_pic_iv.setImageBitmap(headBitmap);

            share_wechat_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkAvailable(FontDraftDetailActivity.this)) {
                        ToastUtil.showResIn(FontDraftDetailActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    ShareHelper.getInstance().shareToWechat(FontDraftDetailActivity.this, "Wechat", getString(R.string.pic_share_title), getString(R.string.pic_share_desc), "", savedPicPath, true, false, false, new ShareCallback() {
                        @Override
                        public void onShareComplete(String platform) {
                            ToastUtil.showIn(FontDraftDetailActivity.this, "", ToastUtil.defaultDuration);
                            ShareCountManager.getInstance().updateShareCount(userId + "", fontId + "", new ShareCountCallback() {
                                @Override
                                public void onResult(boolean isSuccess, CommRequestResponse response) {
                                    super.onResult(isSuccess, response);
                                }
                            });
                            dialog.dismiss();
                        }
                    });
                    // The dialog closes right after the share starts, so the dismiss in the
                    // completion callback finds it already closed and has no further effect.
                    dialog.dismiss();
                    EventReporter.reportEvent(FontDraftDetailActivity.this, null, 82);
                }
            });

            share_friend_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkAvailable(FontDraftDetailActivity.this)) {
                        ToastUtil.showResIn(FontDraftDetailActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    ShareHelper.getInstance().shareToWechat(FontDraftDetailActivity.this, "WechatMoments", getString(R.string.pic_share_title), getString(R.string.pic_share_desc), "", savedPicPath, true, false, false, new ShareCallback() {
                        @Override
                        public void onShareComplete(String platform) {
                            ToastUtil.showIn(FontDraftDetailActivity.this, "", ToastUtil.defaultDuration);
                            ShareCountManager.getInstance().updateShareCount(userId + "", fontId + "", new ShareCountCallback() {
                                @Override
                                public void onResult(boolean isSuccess, CommRequestResponse response) {
                                    super.onResult(isSuccess, response);
                                }
                            });
                            dialog.dismiss();
                        }
                    });
                    dialog.dismiss();
                    EventReporter.reportEvent(FontDraftDetailActivity.this, null, 83);
                }
            });

            share_qq_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkAvailable(FontDraftDetailActivity.this)) {
                        ToastUtil.showResIn(FontDraftDetailActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    ShareHelper.getInstance().shareToQQ(FontDraftDetailActivity.this, false, getString(R.string.pic_share_title), getString(R.string.pic_share_desc), savedPicPath, "", true, false, new ShareCallback() {
                        @Override
                        public void onShareComplete(String platform) {
                            ToastUtil.showIn(FontDraftDetailActivity.this, "", ToastUtil.defaultDuration);
                            ShareCountManager.getInstance().updateShareCount(userId + "", fontId + "", new ShareCountCallback() {
                                @Override
                                public void onResult(boolean isSuccess, CommRequestResponse response) {
                                    super.onResult(isSuccess, response);
                                }
                            });
                            dialog.dismiss();
                        }
                    });
                    dialog.dismiss();
                    EventReporter.reportEvent(FontDraftDetailActivity.this, null, 84);
                }
            });

            share_qq_heaven_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkAvailable(FontDraftDetailActivity.this)) {
                        ToastUtil.showResIn(FontDraftDetailActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    ShareHelper.getInstance().shareToQZone(true, false, getString(R.string.pic_share_title), getString(R.string.pic_share_desc), savedPicPath, "", true, false, new ShareCallback() {
                        @Override
                        public void onShareComplete(String platform) {
                            ToastUtil.showIn(FontDraftDetailActivity.this, "", ToastUtil.defaultDuration);
                            ShareCountManager.getInstance().updateShareCount(userId + "", fontId + "", new ShareCountCallback() {
                                @Override
                                public void onResult(boolean isSuccess, CommRequestResponse response) {
                                    super.onResult(isSuccess, response);
                                }
                            });
                            dialog.dismiss();
                        }
                    });
                    dialog.dismiss();
                    EventReporter.reportEvent(FontDraftDetailActivity.this, null, 85);
                }
            });

            cut_share_cancel_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    shareDialogShowing = false;
                }
            });

            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///------------5.0适配

    private void startProjectionCapture() {
        // Schedules two steps on a Handler: at 5 ms make sure a projection and a virtual display
        // exist, and at 30 ms try to read a frame. When no frame is ready, tryAcquireImage calls
        // this method again, so the pair repeats until a frame arrives, with no limit on the
        // count.
        final Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setupSlidingPane();
            }
        }, 5);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tryAcquireImage();
            }
        }, 30);
    }

    /**
     * Reuses an existing projection; otherwise it asks requestProjection for one and then tries to
     * create the display. With no stored consent, mediaProjection stays null, and the call in
     * createVirtualDisplay fails inside its catch, so no display is made on that cycle.
     */
    public void setupSlidingPane() {
        if (mediaProjection != null) {
            createVirtualDisplay();
        } else {
            requestProjection();
            createVirtualDisplay();
        }
    }

    /**
     * Does nothing when no display exists, so onDestroy can call it whichever capture route ran.
     */
    @SuppressLint("newApi")
    private void releaseVirtualDisplay() {
        if (virtualDisplay == null)
            return;
        virtualDisplay.release();
        virtualDisplay = null;
    }

    /**
     * acquireLatestImage gives null when no new frame is waiting; any exception from the reader is
     * treated the same way and schedules another cycle. A frame that is found is converted on the
     * thread pool by ScreenshotTask.
     */
    @SuppressLint("newApi")
    private void tryAcquireImage() {
        //if an image is not available, ask for the next event
        Image image;
        try {
            image = imageReader.acquireLatestImage();
        } catch (Exception e) {
            e.printStackTrace();
            image = null;
        }
        if (image == null) {
            startProjectionCapture();
        } else
            TaskExecutor.execute(new ScreenshotTask(), image);
    }

    /**
     * Mirrors the screen into imageReader's surface at the stored size and density with the
     * AUTO_MIRROR flag, passing no callback or handler. A failure leaves virtualDisplay null, so
     * the next cycle tries again.
     */
    @SuppressLint("newApi")
    private void createVirtualDisplay() {
        // The display made on an earlier try still mirrors into imageReader, so it is kept.
        if (virtualDisplay != null)
            return;
        try {
            virtualDisplay = mediaProjection.createVirtualDisplay(
                    "screen-mirror",
                    screenWidth,
                    screenHeight,
                    screenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    imageReader.getSurface(),
                    null,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
            virtualDisplay = null;

        }
    }

    /**
     * Builds mediaProjection from the stored consent with RESULT_OK. With no stored consent it
     * starts an ACTION_MAIN intent in the launcher category instead and leaves mediaProjection
     * null.
     */
    @SuppressLint("newApi")
    public void requestProjection() {
        if (projectionIntent == null) {
            //尚未获得录屏授权，回到桌面
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(i);
        } else {
            mediaProjection = getProjectionManager().getMediaProjection(RESULT_OK, projectionIntent);
        }
    }

    @SuppressLint("newApi")
    private MediaProjectionManager getProjectionManager() {
        return (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * Stops the session and clears the field, so any later capture would have to build a new
     * projection.
     */
    @SuppressLint("newApi")
    private void releaseMediaProjection() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    /**
     * Converts one Image to a Bitmap on a background thread and, back on the main thread,
     * watermarks it, opens the picture-share dialog and saves it as PNG on a new thread. As an
     * inner class it holds a reference to the activity until it finishes.
     */
    @SuppressLint({"StaticFieldLeak", "newApi"})
    public class ScreenshotTask extends AsyncTask<Image, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Image... params) {
            return screenshotFromImage(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            onBitmapReady(bitmap);
        }

        // Returns null when no Image is given; otherwise it copies the first plane's RGBA pixels
        // into a bitmap and crops it to the image's own width and height.
        protected Bitmap screenshotFromImage(Image... params) {
            if (params == null || params.length < 1 || params[0] == null)
                return null;

            Image image = params[0];

            int width = image.getWidth();
            int height = image.getHeight();
            final Image.Plane[] planes = image.getPlanes();
            final ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Rows can be padded past pixelStride*width. Example: width 1080, pixelStride 4,
            // rowStride 4352 gives rowPadding 32 bytes, so the bitmap is made 1080 + 8 = 1088
            // pixels wide to take whole rows and is then cropped back to 1080.
            int rowPadding = rowStride - pixelStride * width;
            // create bitmap
            Bitmap bmp = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(buffer);
            bmp = Bitmap.createBitmap(bmp, 0, 0, width, height);
            // Closing frees the reader's single slot so that later frames can be delivered.
            image.close();
            return bmp;
        }

        // Unlike the drawing-cache route, it opens the picture dialog without checking
        // shareDialogShowing. The file is saved as PNG at quality 100 on a plain thread, and
        // savedPicPath is set only after that write ends, so a platform tap before then reads the
        // previous path or null.
        protected void onBitmapReady(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                Log.e("capture", "获取图片成功");


                final Bitmap bmpWithWatermark = addWatermark(bitmap);
                showCutPicDialog(bmpWithWatermark);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File cutDir = new File(savePicDir);
                        try {
                            if (!cutDir.exists()) {
                                boolean dirResult = cutDir.mkdirs();
                                Logger.logInfo("", dirResult + "");
                            }
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
                            String filePath = cutDir.getAbsolutePath() + "/" + simpleDateFormat.format(new Date()) + ".jpg";
                            FileOutputStream out = new FileOutputStream(filePath);
                            bmpWithWatermark.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                            out.close();
                            // The scan broadcast here carries the directory's Uri, while the
                            // drawing-cache route sends the new file's Uri.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(cutDir);
                            intent.setData(uri);
                            sendBroadcast(intent);
                            savedPicPath = filePath;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Cancels every SSL error, so a page with a certificate problem does not load; the three error
     * overrides only defer to BridgeWebViewClient.
     */
    private class PageWebViewClient extends BridgeWebViewClient {
        PageWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The capture button is enabled one second after each page finishes loading.
            super.onPageFinished(view, url);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cutButton.setEnabled(true);
                        }
                    });
                }
            }, 1000);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);

            // History is cleared after each entry is added, so the WebView keeps no back list to
            // return through.
            view.clearHistory();
        }
    }

    /**
     * Runs an AsyncTask on THREAD_POOL_EXECUTOR rather than the default serial executor, so a
     * frame conversion does not queue behind other AsyncTasks in the process.
     */
    static class TaskExecutor {
        @SafeVarargs
        static <Params, Progress, Result> void execute(AsyncTask<Params, Progress, Result> task, Params... params) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
    }

    /**
     * Opens FontDetailActivity; it shows only for a font that is not deleted and whose record has
     * isHaveTtf set to "1".
     */
    private View fontDetailView;

    /**
     * Opens the font in ttfCreator for editing; it is visible only to the author and hidden for
     * deleted fonts or when the record fetch fails.
     */
    private View zanEditView;

    /**
     * Its selected state shows whether the current user has liked the font, set from the record
     * and again after a successful like.
     */
    private ImageView zanIcon;

    /**
     * Shows the formatted like count, first from the record and then from the server's reply to a
     * like.
     */
    private TextView zanCountView;

    /**
     * Like button; hidden for deleted fonts and when the record cannot be fetched.
     */
    private View zanView;

    /**
     * Closes the screen through onClick.
     */
    private ImageView backImage;
}
