/*
 * Shows one font's detail page: a header with the author, a web page that renders samples of the
 * font, and a bottom bar whose buttons depend on whether the signed-in user owns the font and
 * whether it must be bought. onCreate and onNewIntent read a serialized FontDetailItem from the
 * intent and call loadFontDetail. Its network callback fills that shared item, configures the
 * sample page and chooses which buttons to show, and most later actions read the same
 * mFontDetailItem. Editing and exporting need the TTF file on disk. They either act at once when
 * the item's status is 2, or record a pending action, start a download through FontDownloadManager
 * and resume from FontDownloadListener.completed. Screenshot sharing, e-mail delivery of the font,
 * likes, feedback and the channel drawer each run through their own dialog or callback chain.
 */
package com.dalnezo.makefont.settings.myfonts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.wechat.friends.Wechat;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.UrlBuilder;
import com.dalnezo.makefont.alipay.ActivityPayment;
import com.dalnezo.makefont.alipay.OrderDetailActivity;
import com.dalnezo.makefont.api.DownloadListener;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.FontDownloadManager;
import com.dalnezo.makefont.api.ProductManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.ShareCallback;
import com.dalnezo.makefont.api.ShareHelper;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.DianZanBean;
import com.dalnezo.makefont.commbean.DownloadBean;
import com.dalnezo.makefont.commbean.FileDownload;
import com.dalnezo.makefont.commbean.FontDetailItem;
import com.dalnezo.makefont.commbean.PersonalDetailInfo;
import com.dalnezo.makefont.commbean.TypefaceBean;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AnimationHelper;
import com.dalnezo.makefont.commutil.AppFileProvider;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.NumberFormatUtil;
import com.dalnezo.makefont.commutil.PackageUtil;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commview.CancelableOneButtonDialog;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.commview.EmailDialog;
import com.dalnezo.makefont.commview.OneButtonDialog;
import com.dalnezo.makefont.commview.ScrollWebView;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.createrttf.FontCreator;
import com.dalnezo.makefont.createrttf.FontLogic;
import com.dalnezo.makefont.createrttf.RequestCallback;
import com.dalnezo.makefont.createrttf.camera.ActivityFontCreateCameraGetFont;
import com.dalnezo.makefont.createrttf.database.LocalFontDao;
import com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicGetFont;
import com.dalnezo.makefont.htmlshow.FontDraftDetailActivity;
import com.dalnezo.makefont.htmlshow.HtmlShowActivty;
import com.dalnezo.makefont.htmlshow.view.WebHeaderView;
import com.dalnezo.makefont.javaBean.FontImageItem;
import com.dalnezo.makefont.javaBean.FontItem;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;
import com.dalnezo.makefont.main.api.FontApi;
import com.dalnezo.makefont.main.api.FontApiCallback;
import com.dalnezo.makefont.main.api.ShareCountCallback;
import com.dalnezo.makefont.main.api.ShareCountManager;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.personal.ActivityEditInfoChangeEmail;
import com.dalnezo.makefont.personal.PersonalCallback;
import com.dalnezo.makefont.personal.PersonalLogic;
import com.dalnezo.makefont.product.FontCategoryActivity;
import com.dalnezo.makefont.product.MessageEventActivity;
import com.dalnezo.makefont.product.MessageEventFont;
import com.dalnezo.makefont.product.ProductEditActivity;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registered with EventBus from onCreate to onDestroy. It handles its own view clicks in onClick
 * and learns about purchases through onActivityResult and onEventMainThread.
 */
public class FontDetailActivity extends BaseActivity implements OnClickListener {

    /**
     * Working copy of the font on screen. It is seeded from the fontInfo extra, overwritten field
     * by field from the server in loadFontDetail, and changed by the download listener, likes and
     * payment events. Nearly every method dereferences it without a null check, so initIntentData
     * must have supplied it.
     */
    private FontDetailItem mFontDetailItem;
    private PersonalDetailInfo personalInfo;
    /**
     * Holds only the newest dialog from showProgressDialog; dismissProgressDialog closes that
     * dialog and clears this field and mAD together.
     */
    private AppCompatDialog progressDialog;
    private AnimationDrawable mAD;
    /**
     * Set only after the server detail has filled mFontDetailItem and mLocalTTFPath.
     * refreshLocalFileStatus returns early until then, so an onResume before the first response
     * never touches the file system. onNewIntent clears it.
     */
    private boolean mIsDataLoaded = false;
    /**
     * Keeps a second like request from being sent while one is in flight. onClick sets it, and
     * both branches of submitZan's callback clear it.
     */
    private boolean mIsWaitingZan = false;
    /**
     * Read by FontDownloadListener.completed to carry on with the action the user tapped once the
     * file arrives. Nothing here resets it after use.
     */
    private int mCurPendingAction = 0;// 1-开始查看编辑、2-导出

    /**
     * Value of the from_activity extra, or -1 when the extra is absent. handleEditAction treats 1
     * as a request to hand the font back to FontCategoryActivity instead of opening the editor.
     */
    private int mKeFromActivity;
    /**
     * Download callback that copies progress and state into the activity's item and into the
     * queued MainMyFontsWrittenItem. It reaches the activity only through a WeakReference, and
     * every callback first returns if the activity is gone or finishing, so a download that
     * outlives the page neither holds it in memory nor touches its views. Its path tag lets
     * removeDownloadListener recognise the listeners that this page registered.
     */
    private static class FontDownloadListener extends DownloadListener {
        private FileDownload download;
        private final WeakReference<FontDetailActivity> activityRef;

        /**
         * Marks the item as downloading as soon as a listener is attached, which makes the edit
         * and export buttons show the progress dialog instead of starting a second download. When
         * the record is in state 3, the same state onProgressPercent reacts to, its current
         * progress and state are copied onto the queued item.
         */
        FontDownloadListener(FileDownload d,FontDetailActivity activity) {
            activityRef=new WeakReference<>(activity);
            FontDetailActivity actvity=activityRef.get();
            if(actvity==null ||actvity.isFinishing()){
                return;
            }
            actvity.mFontDetailItem.setDownloading(true);
            // Tag compared in removeDownloadListener, so it must match the literal used there.
            setPath("FontDetailActivity");
            this.download = d;
            if(download.getDownloadState() == 3) {
                MainMyFontsWrittenItem item = d.getItem();
                item.setProgress(d.getProgress());
                item.setStatus(d.getDownloadState());
            }
        }

        /**
         * Resets the displayed progress to 0. The queued item is reset as well only when the
         * record reports state 4.
         */
        @Override
        public void onStart() {
            FontDetailActivity  activity=activityRef.get();
            if(activity==null ||activity.isFinishing()){
                return;
            }
            activity.mFontDetailItem.setProgress(0);
            if(download.getDownloadState() == 4) {
                MainMyFontsWrittenItem item = download.getItem();
                item.setProgress(0);
                item.setStatus(download.getDownloadState());
            }

        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onProgressPercent(int percent) {
            FontDetailActivity  activity=activityRef.get();
            if(activity==null ||activity.isFinishing()){
                return;
            }
            activity.mFontDetailItem.setProgress(percent);
            if(download.getDownloadState() == 3) {
                MainMyFontsWrittenItem item = download.getItem();
                item.setProgress(percent);
                item.setStatus(download.getDownloadState());
            }
        }

        @Override
        public void completed(BaseDownloadTask task) {
            FontDetailActivity  activity=activityRef.get();
            if(activity==null ||activity.isFinishing()){
                return;
            }
            activity.dismissProgressDialog();
            activity.mFontDetailItem.setProgress(100);
            if(download.getDownloadState() == 2) {
                MainMyFontsWrittenItem item = download.getItem();
                item.setProgress(0);
                item.setStatus(download.getDownloadState());
                activity.mFontDetailItem.setStatus(2);
                activity.mFontDetailItem.setLocalPath(item.getLocalPath());
                activity.mFontDetailItem.setFontDownloadTime(item.getFontDownloadTime());
                EventReporter.reportEvent(activity, null, 87);
                activity.mFontDetailItem.setDownloading(false);
                
                activity.refreshDownloadCount();
            }
            if(activity.mCurPendingAction == 1) {
                activity.handleEditAction();
            }else if(activity.mCurPendingAction == 2) {
                activity.showOpenWithDialog();
            }
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            FontDetailActivity  activity=activityRef.get();
            if(activity==null ||activity.isFinishing()){
                return;
            }
            activity.dismissProgressDialog();
            activity.mFontDetailItem.setProgress(0);
            if(download.getDownloadState() == 1) {
                MainMyFontsWrittenItem item = download.getItem();
                item.setProgress(0);
                item.setStatus(download.getDownloadState());
                activity.mFontDetailItem.setDownloading(false);
                ToastUtil.showRes(R.string.network_bad);
                EventReporter.reportEvent(activity, null, 88);
            }


        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mIsDataLoaded = false;
        initIntentData();
        loadFontDetail();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ActivityStack.isActivityRunning(FontDraftDetailActivity.class)) {
            ActivityStack.removeActivities(FontDraftDetailActivity.class);
        }
        EventBus.getDefault().register(this);
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        downloadManager = FontDownloadManager.getInstance();
        fontEditHelper = new FontCreator(this);
        initIntentData();
        initViews();
        loadFontDetail();
    }

    private InputMethodManager mInputMethodManager;

    private RelativeLayout cutPicLoadingLayout;
    private FontCreator fontEditHelper;
    /**
     * Reads the three extras written by the private launch method. fontInfo may be null when the
     * activity is started some other way, and then loadFontDetail requests id 0. from_activity
     * defaults to -1 and auto_show_channel to false.
     */
    private void  initIntentData() {
        mFontDetailItem =(FontDetailItem) getIntent().getSerializableExtra("fontInfo");
        mKeFromActivity=getIntent().getIntExtra("from_activity",-1);
        mAutoShowChannel=getIntent().getBooleanExtra("auto_show_channel", false);
    }

    private FontDownloadManager downloadManager;
    private FrameLayout webViewContainer;

    /**
     * Inflates the layout, sends every click to onClick and builds the WebView in code. The drawer
     * is locked closed, so it only opens through the channel button or the delayed auto-open in
     * loadFontDetail. The header's info part stays hidden until data arrives.
     */
    private void initViews() {
        setContentView(R.layout.activity_font_detail);

        // On API 21 and later this makes the WebView draw the whole document rather than only the
        // visible part; captureShareImage relies on that for its full-height bitmap. The call has
        // to happen before any WebView is created, which is why it comes before the constructor
        // below.
        if (Build.VERSION.SDK_INT >= 21) {
            WebView.enableSlowWholeDocumentDraw();
        }

        findViewById(R.id.head_left_layout).setOnClickListener(this);
        mHeadTitle = (TextView) findViewById(R.id.head_name_text);
        mRightEntry = (RelativeLayout) findViewById(R.id.head_right_rl_sails);
        mRightEntry.setOnClickListener(this);
        mRlCut = findViewById(R.id.head_right_rl_cut);
        mRlCut.setOnClickListener(this);
        bottomGuideBar = findViewById(R.id.bottom_guide_bar_self);

        mRlShowGuide = (RelativeLayout) findViewById(R.id.rl_font_show_guide);
        mRlShowGuide.setOnClickListener(this);

        mNoNetRl = (RelativeLayout) findViewById(R.id.no_net_rl);
        mContentView = findViewById(R.id.lv_html);
        findViewById(R.id.no_net_iv).setOnClickListener(this);

        mWaitingsView = findViewById(R.id.layout_waitings);


        findViewById(R.id.activity_font_detail_zan).setOnClickListener(this);
        mZanImageView = (ImageView) findViewById(R.id.activity_font_detail_zan_icon);
        mZanTextView = (TextView) findViewById(R.id.activity_font_detail_zan_number);

        findViewById(R.id.activity_font_detail_product_edit).setOnClickListener(this);

        mBuyView = findViewById(R.id.activity_font_detail_buy_layout);
        mBuyView.setOnClickListener(this);
        mBuyPriceTextView = (TextView) findViewById(R.id.activity_font_detail_buy_price);

        mFileExportView = findViewById(R.id.activity_font_detail_file_export);
        mFileExportView.setOnClickListener(this);

        mManagerView = findViewById(R.id.activity_font_detail_manage);
        mManagerView.setOnClickListener(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_main);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        cutPicLoadingLayout = (RelativeLayout) findViewById(R.id.cut_pic_loading_rl);

        mHeaderView = (WebHeaderView) findViewById(R.id.cl_font_message);
        mHeaderView.hideInfo();
        webViewContainer = (FrameLayout) findViewById(R.id.activity_font_detail_web_view_layout);
        // Built with the application context and added to a container, so onDestroy can detach it
        // by clearing the container before destroying it.
        mWebView = new ScrollWebView(MainApplication.getInstance());
        webViewContainer.addView(mWebView);
        mWebView.setOnScrollChangeListener(new ScrollWebView.ScrollListener() {

            @Override
            public void onPageEnd(int l, int t, int oldl, int oldt) {
            }

            @Override
            public void onPageTop(int l, int t, int oldl, int oldt) {
                mHeadTitle.setText(mFontDetailItem.getZiku_name());
            }

            // For every doc type except "1" and "5", the header slides with the scroll direction
            // by the width_72 dimension. It passes true when the old offset is larger than the new
            // one, that is when the page moves toward its top.
            @Override
            public void onScrolled(int l, int t, int oldl, int oldt) {
                if (mFontDetailItem != null) {
                    if ( !"1".equals(mFontDetailItem.getDoc_id())
                            && !"5".equals(mFontDetailItem.getDoc_id())) {
                        AnimationHelper.slideVertically(mHeaderView, oldt > t, (int) getResources().getDimension(R.dimen.width_72));
                        if (mFontDetailItem != null) {
                            mHeadTitle.setText(mFontDetailItem.getZiku_name());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        setViewMarginBottomToFixNavigationBar(findViewById(R.id.rl_font_detail));
    }

    private TextView mHeadTitle;
    /**
     * Channel drawer fragment. It is created only when the detail reports showChannel 1, and that
     * is also the only case in which the button that calls refresh on it is visible.
     */
    private FontChannelFragment mFragment;
    private boolean mAutoShowChannel;

    /**
     * Requests the font detail. On success it copies the server fields into mFontDetailItem,
     * chooses the bottom buttons, loads the sample page and sets up the channel drawer if needed.
     * Without a network it shows the error layout, shows the spinner briefly and swaps back to the
     * no-network view after 500 ms, so a tap on the retry image, which calls this method again,
     * gives visible feedback.
     */
    private void loadFontDetail() {
        if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            mNoNetRl.setVisibility(View.GONE);
            mWaitingsView.setVisibility(View.VISIBLE);
            String fontId = "0";
            if (mFontDetailItem != null) {
                fontId = mFontDetailItem.getZiku_id() + "";
            }


            Logger.logError("test", "getJavaFontDetailInfo   fontId=" + fontId);
            FontApiClient.getInstance().getFontItem(fontId, new ResultCallback<FontItem>() {
                @Override
                public void onSuccess(final FontItem netItem) {
                    // The response can arrive after the user has left. If this instance is no
                    // longer on the activity stack, the result is dropped.
                    if (!ActivityStack.containsSameActivity(FontDetailActivity.this)) {
                        return;
                    }
                    Logger.logError("qHpp", "字体详情接口 ok = " + netItem);
                    // A server isDelete of "1", like the 501 failure below, closes the page with a
                    // toast instead of showing it.
                    if ("1".equals(netItem.isDelete)) {
                        ToastUtil.show("字体不存在");
                        finish();
                        overridePendingTransition(R.anim.fast_alpha_out, R.anim.slide_out_right);
                        return;
                    }
                    showContentViews();
                    mFontDetailItem.setZiku_name(netItem.fontName);
                    mFontDetailItem.setUser_id(netItem.userId);
                    mFontDetailItem.setCreateUserId(netItem.userId);
                    // Ownership is decided by comparing the parsed user id with the signed-in
                    // user. For the owner, the signed-in phone number is used as the owner and
                    // user name.
                    if (NumberFormatUtil.parseInt(netItem.userId) == UserInfo.getInstance().getUserId()) {
                        mFontDetailItem.setOwner_name(UserInfo.getInstance().getPhoneNumber());
                        mFontDetailItem.setUser_name(UserInfo.getInstance().getPhoneNumber());
                        mFontDetailItem.setSelf(true);
                    } else {
                        mFontDetailItem.setSelf(false);
                        mFontDetailItem.setOwner_name(netItem.userName);
                        mFontDetailItem.setUser_name(netItem.userName);
                    }

                    mFontDetailItem.setDoc_id(netItem.docType);
                    mFontDetailItem.setAct_id(NumberFormatUtil.parseInt(netItem.actId));
                    mFontDetailItem.setAct_name(netItem.actName);
                    mFontDetailItem.userImageUrl = netItem.userImageUrl;
                    mFontDetailItem.userFollowState = netItem.userFollowState;
                    mFontDetailItem.fontType = netItem.fontType;
                    mHeaderView.updateFavorState(mFontDetailItem.userFollowState);

                    mHeaderView.bindUser(mFontDetailItem.getUser_id(), mFontDetailItem.getUser_name(), mFontDetailItem.userImageUrl);

                    // The cover picture is the first image whose file type is "3". namePic is used
                    // only when tmpic is still empty afterwards, so a value left from the intent
                    // or an earlier load wins over namePic when no type-3 image exists.
                    List<FontImageItem> imgList=netItem.getShowImageList();
                    for (FontImageItem imgItem:imgList){
                        if (!TextUtils.isEmpty(imgItem.getFileType())
                                && imgItem.getFileType().equalsIgnoreCase("3")) {
                            mFontDetailItem.setTmpic(imgItem.getFilePath());
                            break;
                        }
                    }
                    if(TextUtils.isEmpty(mFontDetailItem.getTmpic())){
                        mFontDetailItem.setTmpic(netItem.namePic);
                    }
                    mFontDetailItem.setTtfurl(netItem.getTtfPath());
                    mFontDetailItem.setDoc_id(netItem.getDocType());
                    // Integer.parseInt and Float.parseFloat throw on an empty or non-numeric
                    // parentId, commodityType, price or completeCount. Only isPay, isShowChannel
                    // and ttfCreateDate are checked for emptiness first.
                    mFontDetailItem.setParent_id(Integer.parseInt(netItem.getParentId()));
                    mFontDetailItem.setCommodityType(Integer.parseInt(netItem.getCommodityType()));
                    if (!TextUtils.isEmpty(netItem.getIsPay())) {
                        mFontDetailItem.setIs_pay(Integer.parseInt(netItem.getIsPay()));
                    }
                    mFontDetailItem.setPrice(Float.parseFloat((netItem.getPrice())));
                    // An empty ttfCreateDate gives a date of 0. refreshLocalFileStatus compares
                    // this date with the stored record to decide whether the downloaded file is
                    // still current.
                    mFontDetailItem.setDate(TextUtils.isEmpty(netItem.ttfCreateDate) ? 0 : Long.valueOf(netItem.ttfCreateDate));
                    if (!TextUtils.isEmpty(netItem.getIsShowChannel())) {
                        mFontDetailItem.setShowChannel(Integer.parseInt(netItem.getIsShowChannel()));
                    }
                    mFontDetailItem.convertZanToGood(netItem.getIsZan());
                    mFontDetailItem.setGood_count(netItem.getZanCount());
                    mFontDetailItem.setComplete_count(Integer.parseInt(netItem.getCompleteCount()));

                    mHeadTitle.setText(mFontDetailItem.getZiku_name());
                    // The local file name comes from the font name; a font named A is expected at
                    // the download directory plus "A.ttf". startFontDownload writes to the same
                    // path, which is how refreshLocalFileStatus and the open-with options find the
                    // file.
                    mLocalTTFPath = StoragePaths.getDownloadTtfDir() + mFontDetailItem.getZiku_name() + ".ttf";
                    configureWebView(mWebView);
                    loadSampleWebPage();

                    mIsDataLoaded = true;
                    // restoreDownloadState runs after this, so a download already active in the
                    // shared queue overrides the status just derived from disk.
                    refreshLocalFileStatus();//必须在 mIsDataLoaded=true 之后调用
                    restoreDownloadState();

                    // is_good "0" means already liked: submitZan stores "0" on success, and
                    // onClick only sends a like while the value is "1".
                    mZanImageView.setSelected("0".equals(mFontDetailItem.getIs_good()));
                    mZanTextView.setText(NumberFormatUtil.formatCount(Integer.valueOf(mFontDetailItem.getGood_count())));

                    // The owner sees only the manage button. Other users see the buy button with
                    // the price when commodity type is 1 and the font is neither free nor paid,
                    // for example price 3.0 with is_pay 0. With price 0 or is_pay 1 they get the
                    // export button instead, and any other commodity type shows neither.
                    if (mFontDetailItem.isSelf()) {
                        mManagerView.setVisibility(View.VISIBLE);
                        mBuyView.setVisibility(View.GONE);
                        mFileExportView.setVisibility(View.GONE);
                    } else {
                        mManagerView.setVisibility(View.GONE);
                        if (mFontDetailItem.getCommodity_type() == 1) {
                            if (mFontDetailItem.getPrice() == 0 || mFontDetailItem.getIs_pay() == 1) {
                                mBuyView.setVisibility(View.GONE);
                                mFileExportView.setVisibility(View.VISIBLE);
                            } else {
                                mBuyPriceTextView.setText(getResources().getString(R.string.font_detail_price, mFontDetailItem.getPrice() + ""));
                                mBuyView.setVisibility(View.VISIBLE);
                                mFileExportView.setVisibility(View.GONE);
                            }
                        } else {
                            mBuyView.setVisibility(View.GONE);
                            mFileExportView.setVisibility(View.GONE);
                        }
                    }

                    // With channels enabled, the fragment receives the font id and replaces the
                    // drawer content. If the launch asked for it, the drawer is opened 200 ms
                    // later.
                    if (mFontDetailItem.getShowChannel() == 1) {
                        //初始化抽屉内容
                        mFragment = new FontChannelFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("font_id", mFontDetailItem.getZiku_id());
                        mFragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, mFragment).commit();
                        mRightEntry.setVisibility(View.VISIBLE);
                        if(mAutoShowChannel){
                            postOnMainThreadDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mDrawerLayout.openDrawer(Gravity.END);
                                }
                            },200);
                        }
                    } else {
                        mRightEntry.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    Logger.logError("qHpp", "字体详情接口 error = " + errorMessage);
                    // The failure message "501" closes the page the same way as isDelete. Any
                    // other failure leaves the error view with its retry image and a long network
                    // toast.
                    if ("501".equals(errorMessage)) {
                        ToastUtil.showIn(FontDetailActivity.this, "字体不存在", ToastUtil.longDuration);
                        finish();
                        overridePendingTransition(R.anim.fast_alpha_out, R.anim.slide_out_right);
                    } else {
                        showLoadError();
                        ToastUtil.showResIn(FontDetailActivity.this, R.string.network_bad, ToastUtil.longDuration);
                    }
                }
            });
        } else {
            showLoadError();
            mNoNetRl.setVisibility(View.GONE);
            mWaitingsView.setVisibility(View.VISIBLE);
            postOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    mWaitingsView.setVisibility(View.GONE);
                    mNoNetRl.setVisibility(View.VISIBLE);
                }
            }, 500);
        }
    }

    private RelativeLayout mNoNetRl;
    private View mWaitingsView;

    private View mContentView;

    /**
     * Hides all content and the capture button, which is also made unclickable, and shows the
     * no-network view. It does nothing once mWebView is null, which is the state onDestroy leaves
     * behind.
     */
    private void showLoadError() {
        if (mWebView != null) {
            mWaitingsView.setVisibility(View.GONE);
            mHeaderView.setVisibility(View.GONE);
            bottomGuideBar.setVisibility(View.GONE);
            mRlShowGuide.setVisibility(View.GONE);
            mNoNetRl.setVisibility(View.VISIBLE);
            mContentView.setVisibility(View.GONE);
            mRlCut.setVisibility(View.INVISIBLE);
            mRlCut.setClickable(false);
        }
    }

    private View bottomGuideBar;

    /**
     * Reverse of showLoadError. The one-time guide overlay appears only for the owner, and only
     * until the per-user preference "font_show_guide" plus the user id is set, which onClick does
     * when the overlay is tapped.
     */
    private void showContentViews() {
        if (mWebView != null) {
            bottomGuideBar.setVisibility(View.VISIBLE);
            if (mFontDetailItem.isSelf() && !PreferencesUtil.getBoolean(this, "font_show_guide" + UserInfo.getInstance().getUserId(), false)) {
                mRlShowGuide.setVisibility(View.VISIBLE);
            }
            mNoNetRl.setVisibility(View.GONE);
            mContentView.setVisibility(View.VISIBLE);
            mRlCut.setVisibility(View.VISIBLE);
            mHeaderView.setVisibility(View.VISIBLE);
            mRlCut.setClickable(true);
        }
    }


    private ScrollWebView mWebView;

    /**
     * Builds the sample-page path from the font id, the name and, only when an activity name
     * exists, the activity id; otherwise null is passed for the activity. The client is set before
     * loading so that onPageFinished can set pageLoaded, which the capture button waits for. On
     * API 19 or lower a version warning toast follows the load. Any exception is only printed.
     */
    private void loadSampleWebPage() {
        try {
            String actIdStr = null;
            if (!TextUtils.isEmpty(mFontDetailItem.getAct_name())) {
                actIdStr = String.valueOf(mFontDetailItem.getAct_id());
            }
            String url = UrlBuilder.buildTitleActParams(String.valueOf(mFontDetailItem.getZiku_id()),
                    mFontDetailItem.getZiku_name(), actIdStr);

            Log.e("test", "url new=" + url);
            mWebView.setWebViewClient(new SampleWebViewClient());
            mWebView.loadUrl(AppConfig.serverUrl(url));
            if (Build.VERSION.SDK_INT <= 19) {
                ToastUtil.showRes(R.string.str_version_too_low);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fast_alpha_out, R.anim.slide_out_right);
    }

    private RelativeLayout mRightEntry;
    private View mManagerView;
    private View mFileExportView;

    @Override
    public void onClick(View view) {
        if(AppUtil.isRapidClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.head_left_layout:
                onBackPressed();
                break;
            case R.id.head_right_rl_sails:
                // mFragment is non-null here because this button is visible only after
                // loadFontDetail has created the fragment.
                mFragment.refresh();
                mDrawerLayout.openDrawer(Gravity.END);
                break;
            case R.id.head_right_rl_cut:
                EventReporter.reportEvent(FontDetailActivity.this, null, 81);
                // pageLoaded becomes true only 2 seconds after the page finishes, so an early tap
                // shows a "still loading" toast instead of capturing a half-drawn page.
                if (pageLoaded) {
                    captureShareImage();
                } else {
                    ToastUtil.showRes(R.string.cut_share_str_loading);
                }
                break;
            case R.id.no_net_iv:
                loadFontDetail();
                break;
            case R.id.rl_font_show_guide:
                if (mRlShowGuide.getVisibility() == View.VISIBLE) {
                    PreferencesUtil.putBoolean(this, "font_show_guide" + UserInfo.getInstance().getUserId(), true);
                    mRlShowGuide.setVisibility(View.GONE);
                }
                break;
            case R.id.activity_font_detail_zan:
                // A like is sent only while the font is not yet liked ("1") and no request is
                // pending; there is no way to remove a like from this page.
                if ("1".equals(mFontDetailItem.getIs_good()) && !mIsWaitingZan) {
                    mIsWaitingZan = true;
                    submitZan();
                }
                break;
            case R.id.activity_font_detail_product_edit:
                EventReporter.reportEvent(FontDetailActivity.this, null, 173);

                // With the file on disk (status 2) editing continues at once. Otherwise the
                // pending action becomes 1, and the page either shows the progress dialog for a
                // running download or starts a new one. FontDownloadListener.completed then calls
                // handleEditAction.
                if(mFontDetailItem.getStatus()==2){
                    handleEditAction();
                }else{
                    mCurPendingAction=1;
                    if(mFontDetailItem.getDownloading()){
                        showProgressDialog(this);
                    }else{
                        startDownloadFont();
                    }
                }
                break;
            case R.id.activity_font_detail_file_export:
                EventReporter.reportEvent(FontDetailActivity.this, null, 174);
                exportFontFile();
                break;
            case R.id.activity_font_detail_manage:
                EventReporter.reportEvent(FontDetailActivity.this, null, 207);
                showManageDialog();
                break;
            case R.id.activity_font_detail_buy_layout:
                EventReporter.reportEvent(FontDetailActivity.this, null, 179);
                // Builds the TypefaceBean the payment screen receives and shows a confirmation
                // dialog. Its result comes back through onActivityResult with request code 10000.
                final TypefaceBean t = new TypefaceBean();
                t.setZikuName(mFontDetailItem.getZiku_name());
                t.setZikuId(mFontDetailItem.getZiku_id() + "");
                t.setZikuBigPic(mFontDetailItem.getTmpic());
                t.setFontPrice(mFontDetailItem.getPrice() + "");

                SpannableString message = new SpannableString("朋友，这款字体需付费" + t.getFontPrice() + "元\n注：付费后当前字体可永久使用\n并且可以获得精修字体文件。");
                // Span offsets follow the message text: the prefix is 10 characters, so characters
                // 0 to 10 are dark, 10 up to 11 plus the price length (the price and the currency
                // character) are red, and the rest is gray; bold covers 0 up to 11 plus the price
                // length. For the price string "3.0" both the red and the bold spans end at 14.
                message.setSpan(new StyleSpan(Typeface.BOLD), 0, 11 + t.getFontPrice().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                message.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_blcak)),
                        0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                message.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.login_out_red)),
                        10, 11 + t.getFontPrice().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                message.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_666666)),
                        11 + t.getFontPrice().length(), message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                new CancelableOneButtonDialog.CancelableOneButtonDialogBuilder(this)
                        .setTitleResource(R.string.tip_dlg_title)
                        .setMessage(message, Gravity.START)
                        .setTextSize(14)
                        .setLineSpacing(1.4f)
                        .setButton("我愿意", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivityForResult(new Intent(FontDetailActivity.this, ActivityPayment.class).putExtra("typefaceBean", t),
                                        10000);
                                dialog.dismiss();
                            }
                        })
                        .setCloseListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(true)
                        .build()
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * When the page was opened from the category screen (from_activity 1), it posts one event
     * addressed to FontCategoryActivity and one carrying the font, then closes, so the choice goes
     * back to that screen. From anywhere else it opens the product editor.
     */
    private void handleEditAction(){
        if(mKeFromActivity==1){
            EventBus.getDefault().post(new MessageEventActivity(1, FontCategoryActivity.class.getSimpleName()));
            EventBus.getDefault().post(new MessageEventFont(1, mFontDetailItem));
            finish();
            overridePendingTransition(R.anim.fast_alpha_out, R.anim.slide_out_right);
        }else{
            openProductEdit();
        }
    }
    /**
     * Owner-only bottom menu with edit, draft preview, export, feedback and cancel. The first four
     * options dismiss at once. Cancel and a tap on the full-screen layout outside the menu slide
     * the menu out first. The dialog is not cancelable, so the back key does not close it.
     */
    private void showManageDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog_theme);
        View layout = LayoutInflater.from(this).inflate(R.layout.font_detail_manager_dialog, null);
        dialog.setContentView(layout);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.dialog_theme);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }

        final LinearLayout menu = (LinearLayout) layout.findViewById(R.id.font_detail_manager_dialog_menu);
        TextView editTv = (TextView) layout.findViewById(R.id.font_detail_manager_dialog_edit);
        editTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                EventReporter.reportEvent(FontDetailActivity.this, null, 208);

                // Opens the font in FontCreator by id, then removes any camera or handwriting
                // capture screens still on the stack.
                fontEditHelper.openFont(mFontDetailItem.getZiku_id() + "");

                if (ActivityStack.isActivityRunning(ActivityFontCreateCameraGetFont.class)) {
                    ActivityStack.removeActivities(ActivityFontCreateCameraGetFont.class);
                }
                if (ActivityStack.isActivityRunning(ActivityFontCreateWritingPicGetFont.class)) {
                    ActivityStack.removeActivities(ActivityFontCreateWritingPicGetFont.class);
                }
            }
        });
        TextView previewTv = (TextView) layout.findViewById(R.id.font_detail_manager_dialog_h5_detail);
        previewTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                EventReporter.reportEvent(FontDetailActivity.this, null, 209);

                // Opens the draft preview with the fields loadFontDetail filled in, converting the
                // user id with NumberFormatUtil.parseInt.
                FontDraftDetailActivity.launch(FontDetailActivity.this,
                        mFontDetailItem.getZiku_id()+"", mFontDetailItem.getZiku_name(),
                        mFontDetailItem.getAct_id(), mFontDetailItem.getAct_name(),
                        mFontDetailItem.getZiku_bgpic(),
                        mFontDetailItem.getUser_name(),
                        mFontDetailItem.getComplete_count(),
                        NumberFormatUtil.parseInt(mFontDetailItem.getUser_id())
                );
            }
        });
        TextView exportTv = (TextView) layout.findViewById(R.id.font_detail_manager_dialog_file_export);
        exportTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                EventReporter.reportEvent(FontDetailActivity.this, null, 174);
                exportFontFile();
            }
        });
        TextView feedbackTv = (TextView) layout.findViewById(R.id.font_detail_manager_dialog_feedback);
        feedbackTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                EventReporter.reportEvent(FontDetailActivity.this, null, 210);

                showFeedbackDialog();
            }
        });
        TextView cancelTv = (TextView) layout.findViewById(R.id.font_detail_manager_dialog_cancel);
        cancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateOutAndDismiss(dialog, menu);
            }
        });

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateOutAndDismiss(dialog, menu);
            }
        });

        dialog.setCancelable(false);
        dialog.show();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        menu.startAnimation(animation);
    }

    /**
     * clearAnimation stops a bottom_in animation that may still be running. The dialog is
     * dismissed only in onAnimationEnd, so the slide-out is visible before the window goes.
     */
    private void animateOutAndDismiss(final Dialog dialog, final ViewGroup menu) {
        menu.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                menu.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });
        menu.startAnimation(animation);
    }

    /**
     * Same pattern as the edit button, using pending action 2. With the file present the open-with
     * dialog shows at once; otherwise it appears after the download completes.
     */
    private void exportFontFile(){
        if(mFontDetailItem.getStatus()==2){
            showOpenWithDialog();
        }else{
            mCurPendingAction=2;
            if(mFontDetailItem.getDownloading()){
                showProgressDialog(this);
            }else{
                startDownloadFont();
            }
        }
    }
    /**
     * ACTION_SEND intent whose stream extra and data both carry the URI from AppFileProvider,
     * typed as generic binary, with NEW_TASK added. The open-with options give it a fixed
     * component to hand the TTF to a specific package.
     */
    private Intent createShareIntent(File file) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND, null);
        Uri uri = AppFileProvider.getFileUri(shareIntent, file);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setDataAndType(uri, "application/octet-stream");
        return shareIntent;
    }

    /**
     * If ProductManager still holds an unpublished draft, the user can continue it, which opens
     * the editor without a font, or discard it. Discarding deletes the user's draft directory
     * under productDir and opens the editor with this font. Without a draft, the editor opens
     * directly with this font.
     */
    private void openProductEdit() {
        if (ProductManager.getInstance().loadDraft() != null) {
            // 编辑弹窗
            new ConfirmDialog.ConfirmDialogBuilder(this)
                    .setTitleRes(R.string.tip_dlg_title)
                    .setMessage("你上次编辑的内容\n未发布，是否继续编辑？", Gravity.CENTER)
                    .setPositiveButton("继续编辑", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent it = new Intent(FontDetailActivity.this, ProductEditActivity.class);
                            startActivity(it);
                        }
                    })
                    .setNegativeButtonRed("哦NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            String productDraftPath = AppConfig.productDir
                                    + UserInfo.getInstance().getUserId() + File.separator + "draft" + File.separator;
                            FileUtil.deleteDirectory(new File(productDraftPath));

                            MainMyFontsWrittenItem storageBean = new MainMyFontsWrittenItem();
                            storageBean.setZiku_id(String.valueOf(mFontDetailItem.getZiku_id()));
                            storageBean.setZiku_name(mFontDetailItem.getZiku_name());
                            startActivity(new Intent(FontDetailActivity.this, ProductEditActivity.class).putExtra("font", storageBean));
                        }
                    }, true)
                    .setCancelable(true)
                    .build()
                    .show();
        } else {
            MainMyFontsWrittenItem storageBean = new MainMyFontsWrittenItem();
            storageBean.setZiku_id(String.valueOf(mFontDetailItem.getZiku_id()));
            storageBean.setZiku_name(mFontDetailItem.getZiku_name());
            startActivity(new Intent(this, ProductEditActivity.class).putExtra("font", storageBean));
        }
    }

    /**
     * Empty until loadFontDetail sets it. Each option of the open-with dialog checks that this
     * file exists before using it.
     */
    private String mLocalTTFPath = "";

    /**
     * 显示 “使用其他APP打开” 对话框
     */
    private void showOpenWithDialog() {
        // Bottom sheet with e-mail delivery, chat sharing, two external packages, a system viewer
        // and a help page for the downloaded TTF. Each option dismisses the sheet itself. The
        // whole construction is wrapped so that any exception is only printed.
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            final Dialog dialog = new Dialog(FontDetailActivity.this, R.style.dialog_theme);

            View layout = inflater.inflate(R.layout.open_ttf_by_app_layout, null);
            dialog.setContentView(layout);

            Window window = dialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.dialog_theme);
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.BOTTOM;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }

            LinearLayout sharetoMailLayout = (LinearLayout) layout.findViewById(R.id.layout_popmenus_share_email);
            LinearLayout sharetoWechatLayout = (LinearLayout) layout.findViewById(R.id.layout_popmenus_share_wechat);
            LinearLayout openMyfonLayout = (LinearLayout) layout.findViewById(R.id.layout_popmenus_open_fonts);
            LinearLayout openMyfonShowLayout = (LinearLayout) layout.findViewById(R.id.layout_popmenus_open_show);
            LinearLayout openMoreLauyout = (LinearLayout) layout.findViewById(R.id.layout_popmenus_open_more);
            TextView cancleBtn = (TextView) layout.findViewById(R.id.text_menu_share_cancel);
            View helpBtn=layout.findViewById(R.id.icon_popmenu_help);
            helpBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(FontDetailActivity.this,HtmlShowActivty.class)
                            .putExtra("url","https://fonts.example/help/usehelp/index.html"));

                    dialog.dismiss();
                }
            });
            // E-mail delivery is a chain. It first fetches the user's info; personalInfoCallback
            // then either asks for an e-mail address (request code 1) or submits the request.
            // onActivityResult restarts the chain when the address screen returns RESULT_OK.
            sharetoMailLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {

                        showProgressDialog(FontDetailActivity.this);

                        PersonalLogic.getInstance().fetchLocalUserInfo(personalInfoCallback);
                    } else {
                        ToastUtil.showResIn(FontDetailActivity.this, R.string.network_bad,
                                ToastUtil.longDuration);
                    }
                    dialog.dismiss();
                }
            });

            sharetoWechatLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkAvailable(FontDetailActivity.this)) {
                        ToastUtil.showResIn(FontDetailActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    // The file may have been removed since the download, for example by
                    // refreshLocalFileStatus deleting an outdated copy on resume.
                    if (!new File(mLocalTTFPath).exists()) {
                        ToastUtil.showIn(FontDetailActivity.this, "文件不存在，请重启软件重新下载", ToastUtil.defaultDuration);
                        return;
                    }
                    try {
                        ShareHelper.getInstance().shareFileToWechat(FontDetailActivity.this,
                                mFontDetailItem.getZiku_name() + ".ttf",
                                Wechat.NAME,
                                mLocalTTFPath, new ShareCallback());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    dialog.dismiss();
                    EventReporter.reportEvent(FontDetailActivity.this, null, 90);
                }
            });
            openMyfonLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // PackageUtil.hasNewerVersion with 18 decides whether the package is usable.
                    // If it is, the TTF goes through createShareIntent to a fixed activity of that
                    // package; if not, a non-cancelable dialog offers a store page. The option
                    // below works the same way with 1.
                    if (PackageUtil.hasNewerVersion(FontDetailActivity.this, "me.myfont.fonts", 18)) {
                        if (!new File(mLocalTTFPath).exists()) {
                            ToastUtil.showIn(FontDetailActivity.this, "文件不存在，请重启软件重新下载", ToastUtil.defaultDuration);
                            return;
                        }
                        Intent intent = createShareIntent(new File(mLocalTTFPath));
                        intent.setComponent(new ComponentName("me.myfont.fonts", "me.myfont.fonts.fontdetail.FontImportDetailActivity"));
                        startActivity(intent);
                    } else {
                        new ConfirmDialog.ConfirmDialogBuilder(FontDetailActivity.this)
                                .setTitleRes(R.string.tip_dlg_title)
                                .setMessage("您还没有安装“手迹字体”,要不要安装试一下呢？", Gravity.CENTER)
                                .setPositiveButton("安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=me.myfont.fonts"));
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton("不安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(false)
                                .build()
                                .show();
                    }
                    dialog.dismiss();

                    EventReporter.reportEvent(FontDetailActivity.this, null, 92);
                }
            });
            openMyfonShowLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (PackageUtil.hasNewerVersion(FontDetailActivity.this, "me.myfont.show", 1)) {
                        if (!new File(mLocalTTFPath).exists()) {
                            ToastUtil.showIn(FontDetailActivity.this, "文件不存在，请重启软件重新下载", ToastUtil.defaultDuration);
                            return;
                        }
                        Intent intent = createShareIntent(new File(mLocalTTFPath));
                        intent.setComponent(new ComponentName("me.myfont.show", "me.myfont.show.ui.FontPreviewActivity"));
                        startActivity(intent);
                    } else {
                        new ConfirmDialog.ConfirmDialogBuilder(FontDetailActivity.this)
                                .setTitleRes(R.string.tip_dlg_title)
                                .setMessage("您还没有安装“手迹秀”,要不要安装试一下呢？", Gravity.CENTER)
                                .setPositiveButton("安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=me.myfont.show"));
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton("不安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(false)
                                .build()
                                .show();
                    }
                    dialog.dismiss();

                    EventReporter.reportEvent(FontDetailActivity.this, null, 91);
                }
            });
            openMoreLauyout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW lets any installed viewer open the file. A failure to start,
                    // such as no matching app, is caught and printed, and the sheet is still
                    // dismissed.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    File ttfFile = new File(mLocalTTFPath);
                    if (!ttfFile.exists()) {
                        ToastUtil.showIn(FontDetailActivity.this, "文件不存在，请重启软件重新下载", ToastUtil.defaultDuration);
                        return;
                    }
                    try {
                        Logger.logError("Open_Type_Others", mLocalTTFPath);
                        intent.setDataAndType(AppFileProvider.getFileUri(intent, ttfFile), "application/octet-stream");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();

                    EventReporter.reportEvent(FontDetailActivity.this, null, 89);
                }
            });

            cancleBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RelativeLayout mRlShowGuide;
    private WebHeaderView mHeaderView;

    /**
     * Scroll offset saved before the capture relayout, so restoreAfterCapture can lay the WebView
     * out again at the same position.
     */
    private int mScrolledY = 0;

    /**
     * 截屏分享
     */
    private void captureShareImage() {
        // Nothing happens until the WebView has been measured. The header's relation info is
        // hidden for the picture. After 300 ms the header and the full page are drawn to bitmaps
        // and composed with a footer, then written as a JPEG on a worker thread and offered in the
        // share dialog.
        if (mWebView == null) {
            return;
        }
        if (mWebView.getMeasuredWidth() <= 0 || mWebView.getMeasuredHeight() <= 0) {
            return;
        }
        cutPicLoadingLayout.setVisibility(View.VISIBLE);
        mHeaderView.setDrawingCacheEnabled(true);
        mHeaderView.setRelationVisible(false);
        mWebView.setDrawingCacheEnabled(true);
        // UNSPECIFIED in both directions lets the page report its whole content size, such as 4000
        // px for a long page in an 1800 px view. layout() then gives the view that full size
        // starting at 0, 0, so all of it can be drawn.
        mWebView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mScrolledY = mWebView.getScrollY();
        mWebView.layout(0, 0, mWebView.getMeasuredWidth(), mWebView.getMeasuredHeight());
        mWebView.buildDrawingCache(true);

        Logger.logError("test", "fontSample.getMeasuredHeight()=" + mWebView.getMeasuredHeight());
        // The full height is read now and used in the delayed task below, so the bitmap keeps the
        // height measured by this relayout.
        final int capHeight = mWebView.getMeasuredHeight();
        // capture the views after a short delay
        postOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // The 300 ms delay gives the relayout time to draw. The task stops if the activity
                // has left the stack in the meantime, and every failure path calls
                // restoreAfterCapture to hide the loading layer.
                if (!ActivityStack.containsSameActivity(FontDetailActivity.this)) {
                    return;
                }
                if (mWebView.getMeasuredWidth() == 0 || mWebView.getMeasuredHeight() == 0) {
                    ToastUtil.showIn(FontDetailActivity.this, "截屏失败了，请稍后再试", ToastUtil.defaultDuration);
                    restoreAfterCapture();
                    return;
                }
                Bitmap header = BitmapUtils.createViewBitmap(mHeaderView, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
                Logger.logError("test", "fontSample.getMeasuredHeight2()=" + mWebView.getMeasuredHeight());
                final Bitmap bitmap = BitmapUtils.createViewBitmap(mWebView, mWebView.getMeasuredWidth(), capHeight);

                if (bitmap == null || header == null) {
                    ToastUtil.showIn(FontDetailActivity.this, "截屏失败了，请稍后再试", ToastUtil.defaultDuration);
                    restoreAfterCapture();
                    return;
                }
                Logger.logError("test", "fontSample.getMeasuredHeight3 bitmap h =" + bitmap.getHeight());
                final Bitmap compbitmap = composeShareBitmap(bitmap, header);


                // Writing happens off the main thread. The file name is a timestamp to the second,
                // so two captures within the same second write to the same file.
                new Thread() {
                    @Override
                    public void run() {
                        FileOutputStream out = null;
                        File file = new File(FontDraftDetailActivity.savePicDir);
                        if (!file.exists()) {
                            if (!file.mkdirs()) {
                                Logger.logError("", "create file error .");
                            }
                        }
                        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
                        String filename = formatter.format(new Date()) + ".jpg";

                        String savePath = file.getAbsolutePath() + "/" + filename;

                        try {
                            out = new FileOutputStream(savePath);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showIn(FontDetailActivity.this, "截屏失败了，请稍后再试", ToastUtil.defaultDuration);
                                    restoreAfterCapture();
                                }
                            });
                            return;
                        }
                        if (compbitmap != null) {
                            compbitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        }
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        EventReporter.reportEvent(FontDetailActivity.this, null, 86);

                        // mPicSharePath is set on this worker thread before the dialog is posted
                        // to the UI thread, and the share buttons read it there. The media scan
                        // broadcast adds the picture to the device's media index.
                        mPicSharePath = savePath;
                        final Uri uri = Uri.fromFile(new File(mPicSharePath));
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showShareDialog(compbitmap);
                                restoreAfterCapture();
                            }
                        });
                    }
                }.start();
            }
        }, 300);

    }

    /**
     * Undoes captureShareImage. It hides the loading layer, shows the header's relation info
     * again, drops the drawing caches, and lays the WebView out shifted up by the saved scroll
     * offset before requesting a normal layout. With mScrolledY 600 and a measured height of 4000,
     * the layout is 0, -600 to 3400.
     */
    private void restoreAfterCapture() {
        cutPicLoadingLayout.setVisibility(View.GONE);
        mHeaderView.setDrawingCacheEnabled(false);
        mHeaderView.setRelationVisible(true);
        if (mWebView != null) {
            mWebView.setDrawingCacheEnabled(false);
            mWebView.destroyDrawingCache();
            mWebView.layout(0, -mScrolledY, mWebView.getMeasuredWidth(), mWebView.getMeasuredHeight()-mScrolledY);
            mWebView.requestLayout();
        }
    }

    private String mPicSharePath;
    private View mRlCut;

    /**
     * Builds the share picture: the page bitmap, the header drawn over its top, and a white footer
     * of width_125 pixels appended below behind a light gray line. The footer holds a QR image
     * chosen by doc type ("1" to "4", with a default for any other value), a vertical divider and
     * three lines of text. The result uses ARGB_4444 and is null only for a null page bitmap.
     */
    private Bitmap composeShareBitmap(Bitmap capturedBitmap, Bitmap header) {
        if (capturedBitmap == null) {
            return null;
        }
        header.getHeight();

        int footerHeight = getResources().getDimensionPixelSize(R.dimen.width_125);

        // A 1080x4000 capture with a 375-pixel footer gives a 1080x4375 bitmap, and the footer
        // rectangle covers rows 4000 to 4375.
        int bmpHeight = capturedBitmap.getHeight() + footerHeight;
        int bmpWidth = capturedBitmap.getWidth();
        Bitmap tempBitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(tempBitmap);

        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        p.setAntiAlias(true);
        p.setColor(getResources().getColor(R.color.black));
        // 在 0，0坐标开始画入src
        try {
            canvas.drawBitmap(capturedBitmap, 0, 0, p);
            canvas.drawBitmap(header, 0, 0, p);
        } catch (Exception e) {
            e.printStackTrace();
        }

        p.setColor(getResources().getColor(R.color.white));
        canvas.drawRect(0, bmpHeight - getResources().getDimensionPixelSize(R.dimen.width_125),
                bmpWidth, bmpHeight, p);

        int strokeHeight=getResources().getDimensionPixelSize(R.dimen.width_125);
        p.setColor(getResources().getColor(R.color.lightgray));
        canvas.drawLine(0, bmpHeight - strokeHeight, bmpWidth, bmpHeight - strokeHeight, p);

        // 二维码
        int qrWidth = getResources().getDimensionPixelSize(R.dimen.width_90);
        int startX = getResources().getDimensionPixelSize(R.dimen.width_20);
        int qrRightMargin = getResources().getDimensionPixelSize(R.dimen.width_16);
        p.setColor(0xff333333);

        Bitmap qrbitmap = null;

        // The QR square is width_90 wide, placed width_20 from the left and width_16 above the
        // bottom edge. Each loaded bitmap is recycled right after it is drawn, and a loading
        // failure only leaves the space blank.
        if ("1".equalsIgnoreCase(mFontDetailItem.getDoc_id())) {
            try {
                qrbitmap = BitmapUtils.loadRawBitmapScaled(R.drawable.qrcode_vertical_version, qrWidth, qrWidth);
                canvas.drawBitmap(qrbitmap, startX, bmpHeight - qrWidth - qrRightMargin, p);
                qrbitmap.recycle();
                qrbitmap = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("2".equalsIgnoreCase(mFontDetailItem.getDoc_id())) {
            try {

                qrbitmap = BitmapUtils.loadRawBitmapScaled(R.drawable.qrcode_pure_text, qrWidth, qrWidth);
                canvas.drawBitmap(qrbitmap, startX, bmpHeight - qrWidth - qrRightMargin, p);
                qrbitmap.recycle();
                qrbitmap = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("3".equalsIgnoreCase(mFontDetailItem.getDoc_id())) {
            try {

                qrbitmap = BitmapUtils.loadRawBitmapScaled(R.drawable.qrcode_short_essay, qrWidth, qrWidth);
                canvas.drawBitmap(qrbitmap, startX, bmpHeight - qrWidth - qrRightMargin, p);
                qrbitmap.recycle();
                qrbitmap = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("4".equalsIgnoreCase(mFontDetailItem.getDoc_id())) {
            try {

                qrbitmap = BitmapUtils.loadRawBitmapScaled(R.drawable.qrcode_long_text, qrWidth, qrWidth);
                canvas.drawBitmap(qrbitmap, startX, bmpHeight - qrWidth - qrRightMargin, p);
                qrbitmap.recycle();
                qrbitmap = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                qrbitmap = BitmapUtils.loadRawBitmapScaled(R.drawable.qrcode, qrWidth, qrWidth);
                canvas.drawBitmap(qrbitmap, startX, bmpHeight - qrWidth - qrRightMargin, p);
                qrbitmap.recycle();
                qrbitmap = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int dm2d = getResources().getDimensionPixelSize(R.dimen.width_20);
        int dm58 = getResources().getDimensionPixelSize(R.dimen.width_58);
        int dm30 = getResources().getDimensionPixelSize(R.dimen.width_30);
        // The divider sits width_20 to the right of the QR image and runs from width_58 plus
        // width_30 above the bottom to width_30 above the bottom.
        canvas.drawLine(startX + qrWidth + dm2d, bmpHeight - dm58 - dm30, startX + qrWidth + dm2d,
                bmpHeight - dm30, p);
        // The title baseline is width_32 plus width_44 above the bottom. The next two lines sit
        // width_26 and width_44 lower, so the last baseline lands width_32 above the bottom edge.
        int textY = bmpHeight - getResources().getDimensionPixelSize(R.dimen.width_32) - getResources().getDimensionPixelSize(R.dimen.width_44);
        int textX = startX + qrWidth + dm2d + getResources().getDimensionPixelSize(R.dimen.width_20);
        p.setFakeBoldText(true);
        p.setTextSize(getResources().getDimensionPixelSize(R.dimen.size_16));
        canvas.drawText("手迹造字·字体工坊", textX, textY, p);
        p.setFakeBoldText(false);
        p.setColor(0xff666666);
        p.setTextSize(getResources().getDimensionPixelSize(R.dimen.size_12));
        canvas.drawText(getString(R.string.cut_share_str_a), textX, textY + getResources().getDimensionPixelSize(R.dimen.width_26), p);
        canvas.drawText(getString(R.string.cut_share_str_b), textX, textY + getResources().getDimensionPixelSize(R.dimen.width_44), p);
        canvas.save();
        canvas.restore();
        return tempBitmap;
    }

    /**
     * 显示分享对话框
     */
    private void showShareDialog(final Bitmap bitmap) {
        // Bottom sheet with four share targets for the saved picture at mPicSharePath. Each target
        // checks the network, starts the share and dismisses at once; the completion callback
        // updates the share count and shows a toast. Any dismissal recycles the composed bitmap
        // through the dismiss listener, so that bitmap must not be used after the sheet closes.
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            final Dialog dialog = new Dialog(FontDetailActivity.this, R.style.dialog_theme);

            View layout = inflater.inflate(R.layout.share_detail_cut_pic_dialog_layout, null);
            dialog.setContentView(layout);

            Window window = dialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.dialog_theme);
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.BOTTOM;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }

            LinearLayout wechat = (LinearLayout) layout.findViewById(R.id.share_wechat_ll);
            LinearLayout wechatMoment = (LinearLayout) layout.findViewById(R.id.share_friend_ll);
            LinearLayout qq = (LinearLayout) layout.findViewById(R.id.share_qq_ll);
            LinearLayout qqSpace = (LinearLayout) layout.findViewById(R.id.share_qq_heaven_ll);
            RelativeLayout cancleBtn = (RelativeLayout) layout.findViewById(R.id.dialog_top_rl);
            TextView cancleBtn1 = (TextView) layout.findViewById(R.id.cut_share_cancel_tv);

            wechat.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NetworkUtil.isNetworkAvailable(FontDetailActivity.this)) {
                        ToastUtil.showResIn(FontDetailActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    ShareHelper.getInstance().shareToWechat(FontDetailActivity.this, "Wechat",
                            getString(R.string.pic_share_title),
                            getString(R.string.pic_share_desc), "", mPicSharePath, true, false, false,
                            new ShareCallback() {
                                @Override
                                public void onShareComplete(String plat) {
                                    refreshShareCount();
                                    ToastUtil.showIn(FontDetailActivity.this, "分享成功", ToastUtil.defaultDuration);
                                    dialog.dismiss();
                                }
                            });
                    dialog.dismiss();

                    EventReporter.reportEvent(FontDetailActivity.this, null, 82);
                }
            });

            wechatMoment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!NetworkUtil.isNetworkAvailable(FontDetailActivity.this)) {
                        ToastUtil.showResIn(FontDetailActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    ShareHelper.getInstance().shareToWechat(FontDetailActivity.this, "WechatMoments",
                            getString(R.string.pic_share_title),
                            getString(R.string.pic_share_desc), "", mPicSharePath, true, false, false,
                            new ShareCallback() {
                                @Override
                                public void onShareComplete(String plat) {
                                    refreshShareCount();
                                    ToastUtil.showIn(FontDetailActivity.this, "分享成功", ToastUtil.defaultDuration);
                                    dialog.dismiss();
                                }
                            });
                    dialog.dismiss();

                    EventReporter.reportEvent(FontDetailActivity.this, null, 83);
                }
            });

            qq.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!NetworkUtil.isNetworkAvailable(FontDetailActivity.this)) {
                        ToastUtil.showResIn(FontDetailActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    ShareHelper.getInstance().shareToQQ(FontDetailActivity.this, false,
                            getString(R.string.pic_share_title),
                            getString(R.string.pic_share_desc),
                            mPicSharePath, "", true, false, new ShareCallback() {
                                @Override
                                public void onShareComplete(String plat) {
                                    refreshShareCount();
                                    ToastUtil.showIn(FontDetailActivity.this, "分享成功", ToastUtil.defaultDuration);
                                    dialog.dismiss();
                                }
                            });
                    dialog.dismiss();

                    EventReporter.reportEvent(FontDetailActivity.this, null, 84);
                }
            });
            qqSpace.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!NetworkUtil.isNetworkAvailable(FontDetailActivity.this)) {
                        ToastUtil.showResIn(FontDetailActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    ShareHelper.getInstance().shareToQZone(true, false,
                            getString(R.string.pic_share_title),
                            getString(R.string.pic_share_desc),
                            mPicSharePath, "", true, false, new ShareCallback() {
                                @Override
                                public void onShareComplete(String plat) {
                                    refreshShareCount();
                                    ToastUtil.showIn(FontDetailActivity.this, "分享成功", ToastUtil.defaultDuration);
                                    dialog.dismiss();
                                }
                            });
                    dialog.dismiss();

                    EventReporter.reportEvent(FontDetailActivity.this, null, 85);
                }
            });

            cancleBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            cancleBtn1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    try {
                        bitmap.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.setCancelable(true);

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a share to the server. Only on a successful, non-null response does it post
     * MessageEventRefresh type 1 with the font id for subscribers elsewhere.
     */
    private void refreshShareCount() {
        ShareCountManager.getInstance().updateShareCount("", "" + mFontDetailItem.getZiku_id(), new ShareCountCallback() {
            @Override
            public void onResult(boolean success, CommRequestResponse response) {
                super.onResult(success, response);
                if (success && response != null) {
                    EventBus.getDefault().post(new MessageEventRefresh(1,
                            String.valueOf(mFontDetailItem.getZiku_id()), null));
                }
            }
        });
    }

    private DrawerLayout mDrawerLayout;

    /**
     * 意见反馈
     */
    private int mFeedBackType = 0;

    /**
     * Feedback sheet with three mutually exclusive rating buttons, each unchecking the other two,
     * a text box limited to 20 characters and a submit button. Each rating button enables submit.
     * The keyboard is raised 200 ms after creation and hidden again on dismiss. The content is
     * added at the screen width, then the sheet is shown and made non-cancelable.
     */
    private void showFeedbackDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.font_detail_feed_back_dialog, null);
        Dialog dialog = new Dialog(this, R.style.dialog_theme);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.dialog_theme);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        final RadioButton feedBackstr1 = (RadioButton) layout.findViewById(R.id.feed_back_happy_bt);
        final RadioButton feedBackstr2 = (RadioButton) layout.findViewById(R.id.feed_back_normal_bt);
        final RadioButton feedBackstr3 = (RadioButton) layout.findViewById(R.id.feed_back_sad_bt);
        final Button submit = (Button) layout.findViewById(R.id.feed_back_submit);
        ImageView cancelFeedBack = (ImageView) layout.findViewById(R.id.iv_cancel_feedback);
        feedBackstr1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                feedBackstr1.setChecked(true);
                feedBackstr2.setChecked(false);
                feedBackstr3.setChecked(false);
                mFeedBackType = 2;
                submit.setEnabled(true);
            }
        });
        feedBackstr2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                feedBackstr1.setChecked(false);
                feedBackstr2.setChecked(true);
                feedBackstr3.setChecked(false);
                mFeedBackType = 1;
                submit.setEnabled(true);
            }
        });
        feedBackstr3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                feedBackstr1.setChecked(false);
                feedBackstr2.setChecked(false);
                feedBackstr3.setChecked(true);
                mFeedBackType = 0;
                submit.setEnabled(true);
            }
        });
        final TextView feedBackRedNumber = (TextView) layout.findViewById(R.id.feed_back_desc_limit);
        final EditText dialogFeedBackStr = (EditText) layout.findViewById(R.id.feed_back_saying);
        dialogFeedBackStr.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm2 = (InputMethodManager) dialogFeedBackStr.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm2 != null) {
                    imm2.showSoftInput(dialogFeedBackStr, 0);
                }
            }
        }, 200);

        // beforeTextChanged saves the text, cut to 20 characters. If a change makes the text
        // longer than 20, onTextChanged puts the saved text back, which runs the watcher again
        // with at most 20 characters. Pasting 5 characters into 18, for example, restores the 18
        // and leaves the cursor where the paste started.
        dialogFeedBackStr.addTextChangedListener(new TextWatcher() {
            String tmp = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int num = dialogFeedBackStr.getText().toString().length();
                if (num > 20) {
                    dialogFeedBackStr.setText(tmp);
                    dialogFeedBackStr.setSelection(start);
                    final int sn = dialogFeedBackStr.getText().toString().length();
                    feedBackRedNumber.setText(String.valueOf(sn));
                    ToastUtil.showResIn(FontDetailActivity.this, R.string.font_detail_feed_back_desc_limit, Toast.LENGTH_LONG);
                } else {
                    feedBackRedNumber.setText(String.valueOf(num));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tmp = s.toString();
                if (tmp.length() > 20) {
                    tmp = tmp.substring(0, 20);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Sends the user, font, parent id, text and rating. The callback dismisses the progress
        // dialog and returns if no FontDetailActivity is running. On the UI thread it then shows a
        // failure toast and keeps the sheet open, or shows the success message and closes the
        // sheet.
        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetworkAvailable(FontDetailActivity.this)) {
                    showProgressDialog(FontDetailActivity.this);

                    String str = dialogFeedBackStr.getText().toString();
                    FontListLogic.getInstance().saveFeed(UserInfo.getInstance().getUserId(), mFontDetailItem.getZiku_id(), mFontDetailItem.getParent_id(), str,
                            mFeedBackType, new FontListCallback() {
                                @Override
                                public void onResponse(boolean success, final CommRequestResponse data) {
                                    super.onResponse(success, data);
                                    dismissProgressDialog();
                                    if (!ActivityStack.isActivityRunning(FontDetailActivity.class)) {
                                        return;
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (data == null || !data.isSuccess()) {
                                                ToastUtil.showResIn(FontDetailActivity.this, R.string.feed_back_fail, Toast.LENGTH_LONG);
                                                return;
                                            }
                                            showFeedbackSuccess();
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            });
                } else {
                    ToastUtil.showResIn(FontDetailActivity.this, R.string.network_bad, Toast.LENGTH_LONG);
                }
            }
        });
        cancelFeedBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            }
        });

        dialog.addContentView(layout,
                new RelativeLayout.LayoutParams(MainApplication.getInstance().getScreenWidth(), WindowManager.LayoutParams.WRAP_CONTENT));
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     *  到父页面的时候，收起键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach this method, so a tap on empty page area
        // hides the keyboard.
        mInputMethodManager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        return super.onTouchEvent(event);
    }

    private void showFeedbackSuccess() {
        new OneButtonDialog.OneButtonDialogBuilder(this)
                .setMessageResource(R.string.feed_back_success_info1, Gravity.START)
                .setButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .build()
                .show();
    }

    @Override
    protected void onResume() {
        // Rechecks the local TTF every time the page comes back, for example after the file was
        // removed elsewhere, and removes payment and order screens left on the stack after a
        // purchase.
        super.onResume();
        AppUtil.setMeizuStatusBarDark(this);
        refreshLocalFileStatus();

        if (ActivityStack.isActivityRunning(ActivityPayment.class)) {
            ActivityStack.removeActivities(ActivityPayment.class);
        }
        if (ActivityStack.isActivityRunning(OrderDetailActivity.class)) {
            ActivityStack.removeActivities(OrderDetailActivity.class);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reconciles the LocalFontDao record with the TTF on disk. The file counts as present (status
     * 2) only if a record exists for this user and font, the file exists and the record's date
     * equals the server date. Otherwise the record is deleted, status becomes 1 and the file is
     * deleted, so a newer server version needs a fresh download; for example, record date 100
     * against server date 200 removes both. With no record the status is left as it was, but the
     * file is still deleted.
     */
    private void refreshLocalFileStatus() {
        if (!mIsDataLoaded) {
            return;
        }
        boolean needDelete = false;
        File file = new File(mLocalTTFPath);
        FontDetailItem localFont = LocalFontDao.getInstance()
                .getFont(UserInfo.getInstance().getUserId() + "", mFontDetailItem.getZiku_id() + "");
        if (localFont != null) {
            if (file.exists() && mFontDetailItem.getDate() == localFont.getDate()) {
                mFontDetailItem.setStatus(2);
                mFontDetailItem.setLocalPath(localFont.getLocalPath());
            } else {
                needDelete = true;
                mFontDetailItem.setStatus(1);
                mFontDetailItem.setLocalPath(null);
                LocalFontDao.getInstance().deleteFont(UserInfo.getInstance().getUserId() + "", localFont);
            }
        } else {
            needDelete = true;
        }
        if (needDelete && file.exists()) {
            if (!file.delete()) {
                Log.e("cyl", "updateFontFileStatus delete error");
            }
        }
    }

    /**
     * Fetches the detail again to get the current TTF URL, then builds the MainMyFontsWrittenItem
     * that the shared download queue and its listener carry. The downloading flag is set before
     * the request and cleared on each failure path, so taps during the request do not start a
     * second download. An empty TTF path ends with a toast.
     */
    private void startDownloadFont() {
        if (!NetworkUtil.isNetworkAvailable(FontDetailActivity.this)) {
            ToastUtil.showRes(R.string.network_bad);
            return;
        }
        if (mFontDetailItem.getDownloading()) {
            return;
        }
        mFontDetailItem.setDownloading(true);
        showProgressDialog(this);
        FontApiClient.getInstance().getFontItem(String.valueOf(mFontDetailItem.getZiku_id()), new ResultCallback<FontItem>() {
            @Override
            public void onSuccess(FontItem netItem) {
                if (TextUtils.isEmpty(netItem.getTtfPath())) {
                    dismissProgressDialog();
                    mFontDetailItem.setDownloading(false);
                    ToastUtil.show("没有找到下载地址");
                    return;
                }
                mFontDetailItem.setTtfurl(netItem.getTtfPath());
                MainMyFontsWrittenItem item = new MainMyFontsWrittenItem();
                item.setStatus(1);
                item.setZiku_id(mFontDetailItem.getZiku_id() + "");
                item.setZiku_name(mFontDetailItem.getZiku_name());
                item.setZiku_bgpic(mFontDetailItem.getZiku_bgpic());
                item.setTmpic(mFontDetailItem.getTmpic());
                item.setTtflevel("" + mFontDetailItem.getTtf_level());
                item.setStep("" + mFontDetailItem.getStep());
                item.setDoc_id(mFontDetailItem.getDoc_id());
                item.setZiku_desc(mFontDetailItem.getS_description());
                item.setDate(mFontDetailItem.getDate());
                item.setCreateUserId(mFontDetailItem.getCreateUserId());
                ArrayList<String> list = new ArrayList<>();
                list.add(mFontDetailItem.getTtfurl());
                item.setTtfurl(list);
                item.setDownloadFileSize((int) mFontDetailItem.getFontZipSize());
                item.setAuthor(mFontDetailItem.getOwner_name());
                startFontDownload(item);
            }

            @Override
            public void onFailure(String errorMessage) {
                dismissProgressDialog();
                mFontDetailItem.setDownloading(false);
                ToastUtil.showRes(R.string.network_bad);
            }
        });
    }

    /**
     * On success the font is marked liked, the server count is shown, the icon bounces and
     * MessageEventRefresh type 2 is posted with the new count. Both paths clear mIsWaitingZan, so
     * another tap can send only after a reply.
     */
    private void submitZan(){
        FontApiClient.getInstance().submitDianZan(mFontDetailItem.getZiku_id()+"", UserInfo.getInstance().getUserId()+"",
                new ResultCallback<DianZanBean>() {
                    @Override
                    public void onSuccess(DianZanBean data) {
                        mFontDetailItem.setIs_good("0");
                        mZanImageView.setSelected(true);
                        mZanTextView.setText(NumberFormatUtil.formatCount(data.good_count));
                        AnimationHelper.bounceScale(mZanImageView);

                        EventBus.getDefault().post(new MessageEventRefresh(2,
                                String.valueOf(mFontDetailItem.getZiku_id()), null, data.good_count));
                        mIsWaitingZan=false;
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        ToastUtil.showRes(R.string.network_bad);
                        mIsWaitingZan=false;
                    }
                });

    }


    private ImageView mZanImageView;
    private TextView mZanTextView;

    /**
     * Called after a download completes. The server returns the new count, which is posted as
     * MessageEventRefresh type 4 when an id is present; Integer.parseInt requires that count to be
     * numeric. A failed call shows the network toast.
     */
    private void refreshDownloadCount() {
        FontApi.getInstance().addDownload(mFontDetailItem.getZiku_id(), new FontApiCallback() {

            @Override
            public void onDownloadResult(boolean success, final DownloadBean downloadBean) {
                if (success && downloadBean != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadBean.ziku_id != null) {
                                EventBus.getDefault().post(new MessageEventRefresh(4,
                                        downloadBean.ziku_id, null, Integer.parseInt(downloadBean.count)));
                            }

                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showResIn(FontDetailActivity.this, R.string.network_bad,
                                    ToastUtil.defaultDuration);
                        }
                    });
                }
            }
        });
    }
    private TextView mBuyPriceTextView;
    private View mBuyView;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        fontEditHelper.refresh();
        removeDownloadListener();
        EventBus.getDefault().unregister(this);
        webViewContainer.removeAllViews();
        if (!ActivityStack.isActivityRunning(FontDraftDetailActivity.class) && mWebView != null) {
            mWebView.loadUrl("about:blank");
            mWebView.freeMemory();
            mWebView.destroy();
            mWebView.removeAllViews();
            AppUtil.fixWebViewLeak(mWebView);
            mWebView = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MainMyFontsWrittenItem item) {
        if (TextUtils.equals(mFontDetailItem.getZiku_id() + "", item.getZiku_id())) {
            mFontDetailItem.setIs_pay(1);
            mFontDetailItem.setTtf_url(item.getTtf_url());
            mFontDetailItem.setTtfurl(item.getTtf_url());
            mFontDetailItem.setOrder_date(item.getOrder_date());

            refreshLocalFileStatus();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webview) {
        if (webview == null) {
            return;
        }
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings settings = webview.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NORMAL);
        settings.setSupportZoom(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBuiltInZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setTextZoom(100);
        String userAgent = settings.getUserAgentString();
        if (!userAgent.contains(AppUtil.getWebViewUserAgent())) {
            settings.setUserAgentString(userAgent + AppUtil.getWebViewUserAgent());
        }
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if(resultCode == Activity.RESULT_OK) {
                    showProgressDialog(this);
                    PersonalLogic.getInstance().fetchLocalUserInfo(personalInfoCallback);
                }
                break;
            case 10000:
                if (resultCode != 10000) {
                    break;
                }
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String fontId = bundle.getString("ziku_id");
                    if (fontId != null && Integer.parseInt(fontId) == mFontDetailItem.getZiku_id()) {
                        if (mFontDetailItem.getCommodityType() == 1 && mFontDetailItem.getIs_pay() == 1) {
                            if (NetworkUtil.isNetworkConnected(FontDetailActivity.this)) {
                                mBuyView.setVisibility(View.GONE);
                                mFileExportView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Creates a new centered progress dialog on each call and starts the frame animation in its
     * image background. setContentView runs after show(), and the field keeps only the newest
     * dialog.
     */
    private void showProgressDialog(Context context) {
        progressDialog = new AppCompatDialog(context, R.style.progressdialog_backnotdim);
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.font_detail_dialog, null);
        Window window = progressDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }

        ImageView imageView = (ImageView) layout.findViewById(R.id.font_detail_dialog_progress_image);
        mAD = (AnimationDrawable) imageView.getBackground();
        mAD.start();

        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(layout);
    }

    private void dismissProgressDialog() {
        if(progressDialog != null) {
            if(mAD != null) {
                mAD.stop();
                mAD = null;
            }
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Second step of the e-mail chain, with the progress dialog from the first step still up. If
     * loading failed, it explains in a dialog. If the user has no e-mail, it opens the address
     * screen for request code 1. Otherwise it asks the server to send the font to that address and
     * waits for emailCallback.
     */
    private PersonalCallback personalInfoCallback = new PersonalCallback() {
        @Override
        public void onPersonalDetailLoaded(boolean success, PersonalDetailInfo personalDetailInfo) {
            super.onPersonalDetailLoaded(success, personalDetailInfo);
            if(!ActivityStack.containsSameActivity(FontDetailActivity.this)) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!success || personalDetailInfo == null) {
                        dismissProgressDialog();

                        new OneButtonDialog.OneButtonDialogBuilder(FontDetailActivity.this)
                                .setTitleResource(R.string.tip_dlg_title)
                                .setMessage("个人信息获取失败，请稍候再进行查看", Gravity.START)
                                .setButton("好的", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setCancelable(false)
                                .build()
                                .show();
                        return;
                    }

                    personalInfo = personalDetailInfo;
                    if (personalInfo.user_email == null || personalInfo.user_email.length() <= 0) {
                        dismissProgressDialog();
                        Intent intent = new Intent(FontDetailActivity.this, ActivityEditInfoChangeEmail.class);
                        intent.putExtra("tag", "");
                        startActivityForResult(intent, 1);
                        return;
                    }
                    FontLogic.getInstance().submitFeedback(mFontDetailItem.getZiku_id() + "", personalInfo.user_email, emailCallback);
                }
            });
        }

    };

    /**
     * Final step of the e-mail chain. It closes the progress dialog, then shows a confirmation
     * dialog on a successful response or a long failure toast otherwise.
     */
    RequestCallback emailCallback = new RequestCallback() {

        @Override
        public void onSharedByEmail(boolean success, final CommRequestResponse response) {
            if (!ActivityStack.containsSameActivity(FontDetailActivity.this)) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    if (success && response != null && response.isSuccess()) {
                        new EmailDialog.Builder(FontDetailActivity.this)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setCloseListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false).build().show();
                    } else {
                        ToastUtil.showResIn(FontDetailActivity.this, R.string.personalfont_fontcreate_email_download_ttf_failed, ToastUtil.longDuration);
                    }
                }
            });
        }
    };

    /**
     * Public entry points. Every overload ends in the private launch, with false for channel
     * auto-open and 0 for from_activity when they are not given.
     */
    public static void launch(Context context, String zikuId, String fontName, String userId, String userName, int actId, String actName) {
        launch(context, zikuId, fontName, userId, userName, actId, actName, false);
    }

    public static void launch(Context context, String zikuId, String fontName, String userId, String userName, int actId, String actName, int fromActivity) {
        launch(context, zikuId, fontName, userId, userName, actId, actName, false, fromActivity);
    }

    public static void launch(Context context, String zikuId, String zikuName, String userId, String userName, int actId, String actName, boolean openChannel){
        launch(context, zikuId, zikuName, userId, userName, actId, actName, openChannel,0);
    }
    /**
     * Builds a minimal FontDetailItem with the id, name, author and activity, deciding ownership
     * the same way loadFontDetail does, and passes it as the fontInfo extra. The id goes through
     * NumberFormatUtil.parseInt.
     */
    private static void launch(Context context, String zikuId, String zikuName, String userId, String userName, int actId, String actName, boolean openChannel,int from) {
        Logger.logError("test","start fontdetail activity, fontId="+zikuId);
        FontDetailItem item=new FontDetailItem();
        item.setZiku_id(NumberFormatUtil.parseInt(zikuId));
        item.setZiku_name(zikuName);
        item.setUser_id(userId);
        item.setCreateUserId(userId);
        if (NumberFormatUtil.parseInt(userId) == UserInfo.getInstance().getUserId()) {
            item.setOwner_name(UserInfo.getInstance().getPhoneNumber());
            item.setUser_name(UserInfo.getInstance().getPhoneNumber());
            item.setSelf(true);
        } else {
            item.setSelf(false);
            item.setOwner_name(userName);
            item.setUser_name(userName);
        }
        item.setAct_id(actId);
        item.setAct_name(actName);
        context.startActivity(new Intent(context, FontDetailActivity.class).
                putExtra("fontInfo", item)
                .putExtra("auto_show_channel",openChannel)
                .putExtra("from_activity",from));
    }

    /**
     * If the shared queue already holds a download for this font's URL, for example one started
     * before the page was reopened, the item takes its progress and status. A new listener is
     * attached so that completion still reaches this page.
     */
    private void restoreDownloadState() {
        String url = FontDownloadManager.getDownloadUrlKey(mFontDetailItem.getTtfurl());
        FileDownload downloadData = (FileDownload) FontDownloadManager.getDownloadQueue().get(url);
        if (downloadData != null) {
            MainMyFontsWrittenItem item = downloadData.getItem();
            mFontDetailItem.setProgress(item.getProgress());
            mFontDetailItem.setStatus(item.getStatus());
            downloadManager.addCallback(downloadData.getDownloadUrl(), new FontDownloadListener(downloadData,this));
        }
    }

    /**
     * Removes the callback for this font's URL only when it carries this page's path tag, leaving
     * listeners that other screens registered for the same URL.
     */
    private void removeDownloadListener() {
        if (downloadManager.getCallbackCount() > 0) {
            String url = FontDownloadManager.getDownloadUrlKey(mFontDetailItem.getTtfurl());
            DownloadListener listener = (DownloadListener) downloadManager.getCallbacks().get(url);
            if (listener != null && "FontDetailActivity".equals(listener.getPath())) {
                downloadManager.removeCallback(url);
            }
        }
    }

    /**
     * Creates a type 2 download record for the first URL and derives the zip, TTF and preview
     * paths from the font name; name A gives A.zip, A.ttf and A.ttf.png in the download directory.
     * The listener is registered before the record is enqueued.
     */
    private void startFontDownload(MainMyFontsWrittenItem item){
        FileDownload download = new FileDownload();
        download.setType(2);
        download.setDownloadUrl(item.getTtfurl().get(0));
        download.setDownloadFileSize(item.getDownloadFileSize());
        String ttfZipName = item.getZiku_name() + ".zip";
        String ttfName = item.getZiku_name() + ".ttf";
        String downloadZipPath = StoragePaths.getDownloadTtfDir() + ttfZipName;
        String downloadTtfPath = StoragePaths.getDownloadTtfDir() + ttfName;

        download.setZipName(ttfZipName);
        download.setTtfName(ttfName);
        download.setLocalZipPath(downloadZipPath);
        download.setLocalTTFPath(downloadTtfPath);
        download.setLocalNamePicPath(downloadTtfPath + ".png");

        download.setItem(item);
        downloadManager.addCallback(download.getDownloadUrl(), new FontDownloadListener(download,this));
        downloadManager.enqueue(download);
    }

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    /**
     * Keeps link navigation inside this WebView and cancels pages with certificate errors. It also
     * clears history on each update, so the WebView keeps no back stack of visited pages.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private class SampleWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Turns JavaScript on again for each page, on top of configureWebView.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mWebView == null) {
                return;
            }
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageLoaded = true;
                        }
                    });
                }
            }, 2000);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            view.clearHistory();
        }
    }

    /**
     * Set by SampleWebViewClient.onPageFinished and read by the capture button in onClick.
     */
    private boolean pageLoaded;
}
