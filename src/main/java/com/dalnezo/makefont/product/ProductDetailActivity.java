/*
 * Shows one production fetched by id: its big picture, author, release time, view and like counts.
 * The viewer can like it, follow or report the author, share it, get its fonts, or, as owner, edit
 * or delete it. onResume loads whenever the static needRefresh is set; requestProduction stores
 * productionItem, sizes the picture with applyPicSize, fills the views and calls loadBigPic. The
 * picture, share card and square tile are cached in a per-user, per-production folder, and a
 * stored update timestamp decides whether the cached screenshot is current. Bitmap work runs on
 * RxJava io threads and returns to the main thread.
 */
package com.dalnezo.makefont.product;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.UrlBuilder;
import com.dalnezo.makefont.api.ProductManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.DianZanBean;
import com.dalnezo.makefont.commbean.FavorStateBean;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AnimationHelper;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.NumberFormatUtil;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.commutil.ScreenUtil;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commview.PdfProgressDialogHelper;
import com.dalnezo.makefont.commview.ShareDialog2;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;
import com.dalnezo.makefont.javaBean.ProductionItem;
import com.dalnezo.makefont.login.LoginMainActivity;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.main.api.FollowCallback;
import com.dalnezo.makefont.main.api.FriendManager;
import com.dalnezo.makefont.personal.ActivityHomePage;
import com.dalnezo.makefont.personal.DownloadFontActivity;
import com.dalnezo.makefont.personal.PersonalCallback;
import com.dalnezo.makefont.personal.PersonalLogic;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 字说详情页
 */

public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * loadingView, noNetView, deletedView and dataBadView are the state panels; together with
     * contentLayout they are switched by the show* methods so that only one is visible at a time.
     */
    private View loadingView;
    private View noNetView;
    private View deletedView;
    private View dataBadView;
    private View shareButton;
    private View contentLayout;
    private SubsamplingScaleImageView productionPic;
    private View spacePlaceholder;
    private TextView releaseTimeText;
    private TextView browseCountText;
    private LinearLayout reportLayout;
    private ImageView userAvatarImage;
    private TextView userNameText;
    private LinearLayout relationLayout;
    private ImageView relationIcon;
    private TextView relationText;
    private LinearLayout likeLayout;
    private ImageView likeImage;
    private TextView likeCountText;
    private LinearLayout wantedFontLayout;
    private TextView wantedFontText;
    /**
     * Taken from the launching intent's "production_id" extra; it names the cache folder and is
     * sent with the fetch, like and report requests.
     */
    private String productionId;
    /**
     * Null until the first successful fetch; the share, follow, report and wanted-font branches of
     * onClick test it before use.
     */
    private ProductionItem productionItem;
    /**
     * Screen width minus 200dp, computed in setupSlidingPane and then applied in initViews as the
     * fixed width of the user name text.
     */
    private int contentWidth;
    /**
     * Picture width and height parsed from productionSize "W_H" by applyPicSize; they stay 0 until
     * parsed, and share treats a zero in either as an unknown size.
     */
    private int[] bigPicSize = new int[2];
    /**
     * Static, so every instance shares it; onResume reloads only while it is true and clears it
     * first, and setupSlidingPane and onNewIntent set it.
     */
    public static boolean needRefresh = true;
    /**
     * True while a like request is in flight so repeated taps don't send a second one; both
     * callbacks in likeProduction clear it.
     */
    private boolean likeRequesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews: it reads the id from the intent, computes contentWidth that
        // initViews uses for the name width, and registers with EventBus, which onDestroy undoes.
        setupSlidingPane();
        initViews();
        initListeners();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance takes the new id here, and setting needRefresh makes the onResume that
        // follows reload for it; without extras the current production stays.
        if (intent.getExtras() != null) {
            productionId = intent.getExtras().getString("production_id");
            needRefresh = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag first means later resumes, such as coming back from another screen,
        // keep the page already loaded.
        if (needRefresh) {
            needRefresh = false;
            // The previous picture is released before the reload so the old large bitmap isn't
            // held while a new one is set; System.gc only requests a collection.
            productionPic.recycle();
            System.gc();
            checkNetAndLoad();
        }
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is a shared singleton shown by loadBigPic and share, so it is
        // dismissed while this window still exists.
        PdfProgressDialogHelper.getInstance().dismiss();
        super.onDestroy();
        Logger.logError("devlog", "product detail onDestroy");
        productionPic.recycle();
        System.gc();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread after setupSlidingPane registers the activity. Compares each
     * fontId, as text, with getZiku_id and updates only the first match, taking the first TTF URL
     * from the event as its zipPath, so the item later handed to the download screen carries the
     * finished download.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MainMyFontsWrittenItem mainFontAdapterSeriesData) {
        //字说里某个字体下载完成后，更新productionItem中fontInfo的isPay和zipPath属性，避免重复下载
        // Before the production has loaded there is nothing to update; the load brings the state.
        if (productionItem == null) {
            return;
        }
        for (int i = 0; i < productionItem.fontList.size(); i++) {
            ProductionItem.ProductionItemFontInfo fontInfo = productionItem.fontList.get(i);
            if (TextUtils.equals(fontInfo.fontId + "", mainFontAdapterSeriesData.getZiku_id())) {
                fontInfo.isPay = "1";
                fontInfo.zipPath = (String) mainFontAdapterSeriesData.getTtfurl().get(0);
                break;
            }
        }
    }

    private void setupSlidingPane() {
        // Set here so the first onResume after creation always loads.
        needRefresh = true;
        final Bundle extras = getIntent().getExtras();

        // With no extras the activity finishes, yet onCreate still goes on to inflate the views,
        // and productionId stays null.
        if (extras != null) {
            productionId = extras.getString("production_id");
        } else {
            finish();
            overridePendingTransition(R.anim.fast_alpha_out, R.anim.slide_out_right);
        }

        // For example a 1080 px wide screen at 3x density leaves 1080 - 600 = 480 px for the user
        // name.
        contentWidth = MainApplication.getInstance().getScreenWidth() - DensityUtil.dpToPx(200);
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        setContentView(R.layout.activity_production);
        setViewMarginBottomToFixNavigationBar(findViewById(R.id.lv_main));
        final View backButton = findViewById(R.id.activity_production_back);
        shareButton = findViewById(R.id.activity_share_production);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        loadingView = findViewById(R.id.layout_waiting);
        noNetView = findViewById(R.id.no_net_rl);
        deletedView = findViewById(R.id.rl_product_deleted);
        dataBadView = findViewById(R.id.data_bad_rl);
        contentLayout = findViewById(R.id.ll_content);
        productionPic = (SubsamplingScaleImageView) findViewById(R.id.iv_production_pic);
        productionPic.setZoomEnabled(false); //禁止缩放（去掉双击缩放等操作，缺点是没法对大图浏览了）
        // Quick scale is turned off as well, so the picture stays at the scale set through
        // ImageViewState in loadBigPic.
        productionPic.setQuickScaleEnabled(false);
        spacePlaceholder = findViewById(R.id.space_placeholder);
        releaseTimeText = (TextView) findViewById(R.id.tv_release_time);
        browseCountText = (TextView) findViewById(R.id.tv_browse_num);
        reportLayout = (LinearLayout) findViewById(R.id.ll_report);
        userAvatarImage = (ImageView) findViewById(R.id.iv_production_user_img);
        userNameText = (TextView) findViewById(R.id.tv_production_user_name);
        // The name gets a fixed width of contentWidth instead of its layout width.
        ViewGroup.LayoutParams layoutParams = userNameText.getLayoutParams();
        layoutParams.width = contentWidth;
        userNameText.setLayoutParams(layoutParams);
        relationLayout = (LinearLayout) findViewById(R.id.ll_relation);
        relationIcon = (ImageView) findViewById(R.id.img_icon_relation);
        relationText = (TextView) findViewById(R.id.tv_relation);
        likeLayout = (LinearLayout) findViewById(R.id.ll_dian_zan_production);
        likeImage = (ImageView) findViewById(R.id.iv_dian_zan_production);
        likeCountText = (TextView) findViewById(R.id.tv_dian_zan_num_production);
        wantedFontLayout = (LinearLayout) findViewById(R.id.ll_wanted_font);
        wantedFontText = (TextView) findViewById(R.id.tv_wanted_font);
    }

    /**
     * Every listener routes to onClick; the no-network and bad-data panels are clickable so a tap
     * retries the load.
     */
    private void initListeners() {
        reportLayout.setOnClickListener(this);
        userAvatarImage.setOnClickListener(this);
        relationLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        wantedFontLayout.setOnClickListener(this);
        noNetView.setOnClickListener(this);
        dataBadView.setOnClickListener(this);
    }

    private void checkNetAndLoad() {
        // Without a connection the no-network panel appears at once and no request is made.
        if (!NetworkUtil.isNetworkConnected(this)) {
            showNoNet();
        } else {
            requestProduction();
        }
    }

    private void requestProduction() {
        showLoading();
        // Only a signed-in user, id above 0, fetches; otherwise the login screen opens and this
        // page is left on the loading panel.
        if (UserInfo.getInstance().getUserId() > 0) {
            ProductManager.getInstance().fetchProduction(productionId, new ResultCallback<ProductionItem>() {
                @Override
                public void onSuccess(ProductionItem data) {
                    // The callback can arrive after the page has gone; these two checks keep it
                    // from touching views of a closed activity, and isDestroyed exists only from
                    // API 17.
                    if (!ActivityStack.containsSameActivity(ProductDetailActivity.this)) {
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= 17 && isDestroyed()) {
                        return;
                    }

                    // Any isDelete other than "0", null included, counts as deleted: the deleted
                    // panel shows and the item is not stored.
                    if (!"0".equals(data.isDelete)) {
                        showDeleted();
                        return;
                    }

                    // Each field below is applied only when present, so a missing field leaves the
                    // layout's default.
                    showContent();
                    productionItem = data;
                    // Sizing runs before loadBigPic because the initial scale there reads
                    // bigPicSize, which applyPicSize fills.
                    if (productionItem.productionSize != null) {
                        applyPicSize(productionItem.productionSize);
                    }

                    if (productionItem.bigPic != null) {
                        loadBigPic();
                    }

                    if (productionItem.updateDate != null) {
                        releaseTimeText.setText(TimeUtil.formatDisplayTime(NumberFormatUtil.parseTimestamp(productionItem.updateDate)));
                    }

                    if (productionItem.clickCount != null) {
                        browseCountText.setVisibility(View.VISIBLE);
                        browseCountText.setText(getString(R.string.production_detail_browse, productionItem.clickCount + ""));
                    }

                    if (productionItem.userImageUrl != null) {
                        ImageLoadUtils.displayImageWithResId(ProductDetailActivity.this, userAvatarImage, productionItem.userImageUrl, R.drawable.font_owner_avatar_default);
                    }

                    if (productionItem.userName != null) {
                        userNameText.setText(productionItem.userName);
                    }

                    if (productionItem.userFollowState != null) {
                        updateFollowButton(productionItem.userFollowState);
                    }

                    // Only sets the selected state; a "0" or null isGood leaves the like image as
                    // laid out.
                    if (productionItem.isGood != null && productionItem.isGood.equalsIgnoreCase("1")) {
                        likeImage.setSelected(true);
                    }

                    // A zero count leaves the count text as it is in the layout.
                    if (productionItem.goodCount > 0) {
                        likeCountText.setText(String.valueOf(productionItem.goodCount));
                    }

                    // The owner is found by comparing the signed-in id, as text, with
                    // productionItem.userId; the owner gets the manage label, and only other users
                    // have the report and follow controls made visible here.
                    wantedFontText.setText("想要字体");
                    if (String.valueOf(UserInfo.getInstance().getUserId()).equalsIgnoreCase(productionItem.userId)) {
                        wantedFontText.setText("管理");
                    } else {
                        reportLayout.setVisibility(View.VISIBLE);
                        relationLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(String message) {
                    // On failure the no-network panel is shown, and a tap on it retries.
                    if (!ActivityStack.containsSameActivity(ProductDetailActivity.this)) {
                        return;
                    }
                    showNoNet();
                    ToastUtil.showRes(R.string.network_bad);
                }
            });
        } else {
            startActivity(new Intent(this, LoginMainActivity.class));
        }
    }

    /**
     * Scales the picture to the full screen width keeping its aspect ratio, e.g. "1080_2400" on a
     * 720 px screen gives 2400 * 720 / 1080 = 1600 px high. Then it grows spacePlaceholder so
     * picture and spacer fill at least the height left after status bar, navigation bar and a
     * fixed 209dp.
     */
    private void applyPicSize(String productionSize) {
        final int screenWidth = MainApplication.getInstance().getScreenWidth();
        final int screenHeight = MainApplication.getInstance().getScreenHeight();
        final int statusBarHeight = ScreenUtil.getStatusBarHeight(this);
        final int navigationBarHeigt = ScreenUtil.getNavigationBarHeight(this);
        final int reservedHeight = DensityUtil.dpToPx(209);

        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT; it remains when the string has fewer than two
        // parts, a non-number, or a zero width, because the exception is caught.
        int picHeight = -2; //初值设为 WRAP_CONTENT

        try {
            final String[] picSize = productionSize.split("_");

            // Only the first two parts are read; values parsed before a failure stay in
            // bigPicSize.
            for (int i = 0; i < 2; i++) {
                bigPicSize[i] = Integer.parseInt(picSize[i]);
            }

            picHeight = bigPicSize[1] * screenWidth / bigPicSize[0];
        } catch (Exception e) {
            e.printStackTrace();
        }

        final ViewGroup.LayoutParams layoutParams = productionPic.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = picHeight;
        productionPic.requestLayout();

        final int maxEmptyHeight = screenHeight - statusBarHeight - navigationBarHeigt - reservedHeight;

        // Example: 2000 px of free height and a 1600 px picture give a 400 px spacer; a picture
        // taller than the free height leaves the spacer as it was.
        if (maxEmptyHeight > picHeight) {
            final ViewGroup.MarginLayoutParams spacePlaceholderParams = (ViewGroup.MarginLayoutParams) spacePlaceholder.getLayoutParams();
            spacePlaceholderParams.height = maxEmptyHeight - picHeight;
            spacePlaceholder.requestLayout();
        }
    }

    /**
     * Shows the big picture from the cached screenshot.jpeg when it is current; otherwise it
     * downloads bigPic on an io thread, saves it as a compressed JPEG at the same path and
     * displays it from there.
     */
    @SuppressLint("CheckResult")
    private void loadBigPic() {

        // The cache folder is per signed-in user and per production; the share branch of onClick
        // uses the same folder.
        String localPath = AppConfig.productDir + UserInfo.getInstance().getUserId() + "/" + productionId + "/";
        final String screenshotPath = localPath + "screenshot.jpeg";
        final File screenshotImageFile = new File(screenshotPath);

        // Update timestamp the cached file was saved for, keyed by production id; 0 while nothing
        // has been saved.
        final long old_update_date = PreferencesUtil.getLong(this, "product_big_pic_update_date_" + productionItem.productionId, 0L);
        float initScale = 0.5f;

        // A picture at least as wide as the screen starts scaled to fit, e.g. 1080 / 2160 = 0.5; a
        // narrower picture, or one of unknown width, keeps 0.5.
        if (MainApplication.getInstance().getScreenWidth() <= bigPicSize[0] && bigPicSize[0] > 0) {

            initScale = (float) MainApplication.getInstance().getScreenWidth() / (float) bigPicSize[0];
        }

        // The cache is reused only when the file is non-empty, the update time parses to a
        // positive value and is not newer than the stored one; a newer update forces a fresh
        // download.
        if (screenshotImageFile.exists() && screenshotImageFile.length() > 0 && NumberFormatUtil.parseTimestamp(productionItem.updateDate) > 0 &&
                NumberFormatUtil.parseTimestamp(productionItem.updateDate) <= old_update_date) {

            Logger.logError("devlog", "use local image");
            productionPic.setImage(ImageSource.uri(screenshotPath), new ImageViewState(initScale, new PointF(0, 0), 0));
        } else {

            Logger.logError("devlog", "load net image");

            // With an empty bigPic URL nothing is loaded and no message is shown.
            if (!TextUtils.isEmpty(productionItem.bigPic)) {
                if (NetworkUtil.isNetworkConnected(this)) {

                    // Skips the download when this page is no longer in the activity stack.
                    if (!ActivityStack.containsSameActivity(this)) {
                        return;
                    }

                    PdfProgressDialogHelper.getInstance().show(this, "加载中…", false, false, null, null);

                    if (screenshotImageFile.exists()) {
                        //字说图已存在（是老文件），则先删除
                        boolean deleteResult = screenshotImageFile.delete();

                        Logger.logInfo(ProductDetailActivity.class.getSimpleName(), "delete old image file :" + deleteResult);
                    }

                    // A final copy is needed because the anonymous consumer below captures it.
                    final float finalInitScale = initScale;
                    // The download and save run on Schedulers.io(), and both consumers run on the
                    // main thread.
                    addDisposable(Observable.create(new ObservableOnSubscribe<Integer>() {
                        @Override
                        public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {

                            final Bitmap bitmapBigPic = BitmapUtils.downloadBitmapWithRetry(productionItem.bigPic);

                            // A null bitmap or a failed save ends the stream with an error;
                            // tryOnError emits it only if the stream is not already disposed.
                            if (bitmapBigPic != null) {
                                try {
                                    BitmapUtils.saveCompressedJpeg(bitmapBigPic, FileUtil.getFile(screenshotPath));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    emitter.tryOnError(e);
                                    return;
                                }
                            } else {
                                emitter.tryOnError(new Exception("bitmapBigPic is null"));
                                return;
                            }

                            emitter.onNext(1);
                            emitter.onComplete();
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer integer) {
                                    // The timestamp is stored only after the file was written, so
                                    // the cache check above accepts this file on the next load.
                                    PreferencesUtil.putLong(ProductDetailActivity.this, "product_big_pic_update_date_" + productionItem.productionId, NumberFormatUtil.parseTimestamp(productionItem.updateDate));

                                    productionPic.setImage(ImageSource.uri(screenshotPath), new ImageViewState(finalInitScale, new PointF(0, 0), 0));
                                    PdfProgressDialogHelper.getInstance().dismiss();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    // A download or save error shows the bad-data panel, whose tap
                                    // retries the whole fetch.
                                    showDataBad();
                                    PdfProgressDialogHelper.getInstance().dismiss();
                                }
                            }
                    ));
                } else {
                    ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.longDuration);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come too close together are dropped before any branch runs.
        if (AppUtil.isRapidClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.activity_production_back:
                onBackPressed();
                overridePendingTransition(R.anim.fast_alpha_out, R.anim.slide_out_right);
                break;
            case R.id.activity_share_production:
                //字说详情里点击分享按钮

                final String localPath = AppConfig.productDir + UserInfo.getInstance().getUserId()
                        + "/" + productionId + "/";
                // Sharing needs three files in the production's cache folder: the screenshot, a
                // composed share card and the square tile picture.
                final String screenshotPath = localPath + "screenshot.jpeg";
                final String shareImagePath = localPath + "shareImage.jpeg";
                final String squareTileImagePath = localPath + "squareTileImage.png";

                final File shareImageFile = new File(shareImagePath);
                final File screenshotImageFile = new File(screenshotPath);
                final File squareTileImageFile = new File(squareTileImagePath);

                // When all three exist from an earlier share, the dialog opens without any network
                // or bitmap work.
                if (shareImageFile.exists() && screenshotImageFile.exists() && squareTileImageFile.exists()) {
                    showShareDialog(shareImagePath, screenshotPath, squareTileImagePath);
                } else {
                    // Building the files needs a connection and a loaded item with picture URL,
                    // user name and id; otherwise a can't-share toast is shown.
                    if (NetworkUtil.isNetworkConnected(this) && productionItem != null &&
                            !TextUtils.isEmpty(productionItem.bigPic) && !TextUtils.isEmpty(productionItem.userName) &&
                            !TextUtils.isEmpty(productionItem.productionId)) {

                        // With a zero size from applyPicSize the memory need can't be estimated,
                        // so a cached screenshot, if any, is copied to the camera album instead.
                        if (bigPicSize[0] == 0 || bigPicSize[1] == 0) {
                            if (screenshotImageFile.exists()) {
                                BitmapUtils.copyFileToCameraAlbum(screenshotPath);
                                ToastUtil.showIn(this, "由于图片过大无法分享，已将图片保存到您的相册", ToastUtil.defaultDuration);
                            } else {
                                ToastUtil.showIn(this, "暂时无法分享", ToastUtil.defaultDuration);
                            }
                            return;
                        }

                        double usedMemory = MainApplication.getInstance().getUsedMemoryMb();
                        // Estimate in MB for two 4-byte-per-pixel bitmaps in int arithmetic: 1080
                        // x 5000 gives 43,200,000 bytes and 41 after both divisions, so sharing
                        // goes on only when 0.8 times getUsedMemoryMb() is at least 41.
                        if (usedMemory * 0.8 < bigPicSize[0] * bigPicSize[1] * 4 * 2 / 1024 / 1024) {
                            //图片所需内存过大，则不分享

                            if (screenshotImageFile.exists()) {
                                BitmapUtils.copyFileToCameraAlbum(screenshotPath);
                                ToastUtil.showIn(this, "由于图片过大无法分享，已将图片保存到您的相册", ToastUtil.defaultDuration);
                            } else {
                                ToastUtil.showIn(this, "暂时无法分享", ToastUtil.defaultDuration);
                            }
                            return;
                        }

                        PdfProgressDialogHelper.getInstance().show(this, "加载中…", false, false, null, null);
                        // Bitmap work runs on an io thread; both consumers dismiss the progress
                        // dialog before doing anything else.
                        addDisposable(Observable.create(new ObservableOnSubscribe<Integer>() {
                            @Override
                            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                                System.gc();
                                int saveBigPic = 0;
                                Bitmap bitmap;

                                // saveBigPic records whether the picture came from the cache; a
                                // downloaded one is saved below as the new screenshot.
                                if (screenshotImageFile.exists()) {
                                    bitmap = BitmapFactory.decodeFile(screenshotPath, null);
                                    saveBigPic = 1;
                                } else {
                                    bitmap = BitmapUtils.downloadBitmapWithRetry(productionItem.bigPic);
                                }

                                if (bitmap == null) {
                                    emitter.tryOnError(new NullPointerException("bitmapBigPic == null"));
                                    return;
                                }

                                // The square tile is downloaded from squarePic only when its file
                                // is missing and is kept as PNG for the share dialog.
                                if (!new File(squareTileImagePath).exists()) {
                                    final Bitmap squareBitmap = BitmapUtils.downloadBitmapWithRetry(productionItem.squarePic);

                                    if (squareBitmap == null) {
                                        emitter.tryOnError(new NullPointerException("squareBitmap == null"));
                                        return;
                                    }

                                    BitmapUtils.savePngToFile(squareBitmap, FileUtil.getFile(squareTileImagePath));
                                }

                                final String url = productionItem.userImageUrl;
                                Bitmap avatarBitmap = null;

                                // The avatar comes from the image loader's disk cache when the
                                // file is there, else from a synchronous load, which runs here off
                                // the main thread; a null result falls back to the default avatar
                                // drawable.
                                if (!TextUtils.isEmpty(url)) {
                                    File avatarFile = ImageLoader.getInstance().getDiskCache().get(url);
                                    if (!avatarFile.exists()) {
                                        avatarBitmap = ImageLoader.getInstance().loadImageSync(url);
                                    } else {
                                        avatarBitmap = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
                                    }
                                }

                                if (avatarBitmap == null) {
                                    avatarBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.font_owner_avatar_default)).getBitmap();
                                }

                                // Rounded, then scaled to the width_42 dimension, before being
                                // drawn into the share card with the picture and the user name.
                                avatarBitmap = BitmapUtils.toRoundedBitmap(avatarBitmap);
                                avatarBitmap = BitmapUtils.scaleToWidth(avatarBitmap, ProductDetailActivity.this.getResources().getDimensionPixelSize(R.dimen.width_42));
                                final Bitmap finalShareImage = BitmapUtils.composeShareCard(ProductDetailActivity.this, bitmap, avatarBitmap, productionItem.userName);
                                avatarBitmap.recycle();

                                try {
                                    // Saving a downloaded picture also stores its update
                                    // timestamp, the same bookkeeping loadBigPic does, so the
                                    // cache check there can reuse the file.
                                    if (saveBigPic == 0) {
                                        BitmapUtils.saveCompressedJpeg(bitmap, FileUtil.getFile(screenshotPath));
                                        PreferencesUtil.putLong(ProductDetailActivity.this, "product_big_pic_update_date_" + productionItem.productionId, NumberFormatUtil.parseTimestamp(productionItem.updateDate));
                                    }
                                    BitmapUtils.saveCompressedJpeg(finalShareImage, FileUtil.getFile(shareImagePath));

                                    // Bitmaps are recycled only after both files are written; an
                                    // exception skips the recycling and ends the stream with the
                                    // error.
                                    bitmap.recycle();
                                    finalShareImage.recycle();
                                } catch (Exception e) {
                                    emitter.tryOnError(e);
                                    return;
                                }

                                emitter.onNext(1);
                                emitter.onComplete();
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer integer) {
                                        PdfProgressDialogHelper.getInstance().dismiss();
                                        showShareDialog(shareImagePath, screenshotPath, squareTileImagePath);
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                        PdfProgressDialogHelper.getInstance().dismiss();
                                        ToastUtil.show("暂时无法分享");
                                    }
                                }
                        ));
                    } else {
                        ToastUtil.showIn(this, "暂时无法分享", ToastUtil.defaultDuration);
                    }
                }
                break;
            // Retry panels: with a connection the page reloads; without one, loading shows for 500
            // ms and the no-network panel returns, so the tap gives visible feedback.
            case R.id.no_net_rl:
            case R.id.data_bad_rl:
                if (NetworkUtil.isNetworkConnected(this)) {
                    requestProduction();
                } else {
                    showLoading();
                    loadingView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNoNet();
                        }
                    }, 500);
                }
                break;
            case R.id.iv_production_user_img: //点击字说主人头像，跳转主页

                // isSelf compares the parsed owner id with the signed-in id; both extras use the
                // same parsed value.
                startActivity(new Intent(this, ActivityHomePage.class)
                        .putExtra("isSelf", NumberFormatUtil.parseUserId(productionItem.userId) == UserInfo.getInstance().getUserId())
                        .putExtra("targetUserId", NumberFormatUtil.parseUserId(productionItem.userId)));
                break;
            case R.id.ll_dian_zan_production: //点击‘赞’

                // Only an unliked production sends a request; a tap on an already liked one does
                // nothing.
                if ("0".equals(productionItem.isGood)) { //now to dian zan

                    if (likeRequesting) {
                        return;
                    }

                    likeRequesting = true;
                    likeProduction(productionId);
                }
                break;
            case R.id.ll_relation:
                // pendingRefresh is set on every tap here, before the checks, even when no request
                // follows.
                ActivityHomePage.pendingRefresh = true;
                if (productionItem != null && !TextUtils.isEmpty(productionItem.userFollowState) && !TextUtils.isEmpty(productionItem.userId)) {
                    // State "0" follows at once by sending "0"; any other state asks for
                    // confirmation first and then sends "1" to cancel the follow.
                    if (productionItem.userFollowState.equalsIgnoreCase("0")) {
                        changeFollowState(productionItem.userId, "0");
                    } else {
                        final ConfirmDialog.ConfirmDialogBuilder unfollowDialogBuilder = new ConfirmDialog.ConfirmDialogBuilder(this);
                        final ConfirmDialog confirmDialog = unfollowDialogBuilder.setTitleRes(R.string.tip_dlg_title)
                                .setMessage("您确定要取消关注吗？", Gravity.CENTER)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        changeFollowState(productionItem.userId, "1");
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false).build();

                        confirmDialog.show();
                    }

                }
                break;
            case R.id.ll_report:

                // Reporting needs a loaded item with an owner id; the button is disabled until the
                // callback re-enables it, so repeated taps can't stack requests.
                if (productionItem != null && !TextUtils.isEmpty(productionItem.userId)) {


                    // A "1" report flag only adds a toast here; the request below is still sent.
                    if (productionItem.report.equalsIgnoreCase("1")) {
                        ToastUtil.showIn(this, "已举报", ToastUtil.defaultDuration);
                    }

                    reportLayout.setEnabled(false);
                    PersonalLogic.getInstance().reportProduction(productionItem.userId, UserInfo.getInstance().getUserId(), productionId, new PersonalCallback() {
                        @Override
                        public void onReportFinished(final boolean success, final CommRequestResponse data) {
                            super.onReportFinished(success, data);

                            // runOnUiThread puts the UI work on the main thread whichever thread
                            // the callback uses.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    reportLayout.setEnabled(true);

                                    if (!ActivityStack.containsSameActivity(ProductDetailActivity.this)) {
                                        return;
                                    }

                                    if (success && data != null) {
                                        // Result "0" is success, "1" to "3" are failures and "4"
                                        // means already reported; any other value shows nothing.
                                        switch (data.result) {
                                            case "0":
                                                ToastUtil.showIn(ProductDetailActivity.this, "举报成功", ToastUtil.defaultDuration);
                                                break;
                                            case "1":
                                            case "2":
                                            case "3":
                                                ToastUtil.showIn(ProductDetailActivity.this, "举报失败，请稍后再试", ToastUtil.defaultDuration);
                                                break;
                                            case "4":
                                                ToastUtil.showIn(ProductDetailActivity.this, "已举报", ToastUtil.defaultDuration);
                                                break;
                                        }
                                    } else {
                                        ToastUtil.showResIn(ProductDetailActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                                    }
                                }
                            });
                        }
                    });
                }
                break;
            case R.id.ll_wanted_font: //管理或想要字体

                if (productionItem == null) {
                    return;
                }

                // Owners get the manage menu; other users open DownloadFontActivity with the whole
                // item as the "productionBean" extra.
                if (String.valueOf(UserInfo.getInstance().getUserId()).equalsIgnoreCase(productionItem.userId)) {
                    EventReporter.reportEvent(this, null, 212);
                    showManagerDialog();
                } else {
                    startActivity(new Intent(this, DownloadFontActivity.class).putExtra("productionBean", productionItem));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    EventReporter.reportEvent(this, null, 162);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Bottom sheet for the owner with edit, delete and cancel. The window is made full size, so a
     * tap on contentView around the menu closes it through the slide-out animation, and
     * setCancelable(false) stops the back key from dismissing it without that animation.
     */
    private void showManagerDialog() {

        final Dialog dialog = new Dialog(this, R.style.dialog_theme);
        final View contentView = LayoutInflater.from(this).inflate(R.layout.product_detail_manager_dialog, null);

        dialog.setContentView(contentView);
        Window window = dialog.getWindow();

        if (window != null) {
            window.setWindowAnimations(R.style.dialog_theme);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }

        final LinearLayout menuLayout = (LinearLayout) contentView.findViewById(R.id.product_detail_manager_dialog_menu);
        final TextView editButton = (TextView) contentView.findViewById(R.id.product_detail_manager_dialog_edit);
        final TextView deleteButton = (TextView) contentView.findViewById(R.id.product_detail_manager_dialog_delete);
        final TextView cancelButton = (TextView) contentView.findViewById(R.id.product_detail_manager_dialog_cancel);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EventReporter.reportEvent(ProductDetailActivity.this, null, 165);

                //检验是否有该字体

                ProductManager.getInstance().checkProductionFonts(productionItem.fontList);

                // Edit first runs the font check on the item's font list, then fetches the package
                // for this user and production with its update timestamp and zipPath.
                ProductManager.getInstance().downloadFontPackage(ProductDetailActivity.this,
                        String.valueOf(UserInfo.getInstance().getUserId()),
                        productionItem.productionId,
                        NumberFormatUtil.parseTimestamp(productionItem.updateDate),
                        productionItem.zipPath);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EventReporter.reportEvent(ProductDetailActivity.this, null, 164);

                // The confirmation and request happen in ProductManager; on success the deleted id
                // is posted as a type-6 MessageEventRefresh and the page closes with the slide-out
                // transition.
                ProductManager.getInstance().confirmDeleteProduction(ProductDetailActivity.this, productionItem.productionId, UserInfo.getInstance().getUserId(), new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        onDeleteSuccess(data);
                    }

                    @Override
                    public void onFailure(String message) {
                        ToastUtil.show("删除失败");
                    }

                    public void onDeleteSuccess(String productionId) {
                        ToastUtil.show("字说已删除");
                        EventBus.getDefault().post(new MessageEventRefresh(6, productionId));
                        finish();
                        overridePendingTransition(R.anim.fast_alpha_out, R.anim.slide_out_right);
                    }
                });
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialogWithAnim(dialog, menuLayout);
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialogWithAnim(dialog, menuLayout);
            }
        });
        dialog.setCancelable(false);
        dialog.show();

        // The slide-in animation runs only on the menu, after the dialog has been shown.
        final Animation anim = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        menuLayout.startAnimation(anim);
    }

    /**
     * Clears any running animation, plays bottom_out on the menu and dismisses the dialog only
     * when it ends, hiding the menu at that point.
     */
    private void hideDialogWithAnim(final Dialog dialog, final ViewGroup menuLayout) {
        menuLayout.clearAnimation();

        final Animation anim = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                menuLayout.setVisibility(View.GONE);
                dialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        menuLayout.startAnimation(anim);
    }

    /**
     * Builds the title with UrlBuilder and a tag string such as "#Name##FontA##FontB#" from the
     * production name and each font name, then opens ShareDialog2. The builder gets the share card
     * as url, the screenshot as picPath, the tags as link and the square tile path as content.
     */
    private void showShareDialog(String shareImagePath, String screenshotPath, String squareTileImagePath) {
        final String title = UrlBuilder.buildTitleParams(productionId, productionItem.productionName);

        final StringBuilder tagContent = new StringBuilder();

        if (!TextUtils.isEmpty(productionItem.productionName)) {
            tagContent.append("#").append(productionItem.productionName).append("#");
        }

        if (productionItem.fontList != null && productionItem.fontList.size() > 0) {
            for (ProductionItem.ProductionItemFontInfo fontInfo : productionItem.fontList) {
                tagContent.append("#").append(fontInfo.fontName).append("#");
            }
        }

        ShareDialog2 dialog2 = new ShareDialog2.ShareDialogBuilder(this).setSourceName(productionItem.userName)
                .setExtra(String.valueOf(UserInfo.getInstance().getUserId()))
                .setProductionId(productionItem.productionId)
                .setUrl(shareImagePath)
                .setPicPath(screenshotPath)
                .setLink(tagContent.toString())
                .setContent(squareTileImagePath)
                .setShareFlag(true)
                .setTitle(title).build();
        dialog2.show();
    }

    /**
     * Sends the like for the signed-in user. On success the item takes the returned count, shown
     * through formatCount, the image is selected and bounced, and a type-2 MessageEventRefresh
     * carries the id and count to subscribers. Both outcomes clear likeRequesting so a new tap is
     * accepted.
     */
    private void likeProduction(final String productionId) {

        ProductManager.getInstance().requestLikeStatus(productionId, UserInfo.getInstance().getUserId() + "", new ResultCallback<DianZanBean>() {
            @Override
            public void onSuccess(DianZanBean data) {
                productionItem.isGood = "0".equals(data.is_good) ? "1" : "0";
                productionItem.goodCount = data.good_count;
                likeCountText.setText(NumberFormatUtil.formatCount(data.good_count));
                likeImage.setSelected(true);
                AnimationHelper.bounceScale(likeImage);

                EventBus.getDefault().post(new MessageEventRefresh(2, null, productionId, data.good_count));

                likeRequesting = false;
            }

            @Override
            public void onFailure(String message) {
                ToastUtil.showRes(R.string.network_bad);
                likeRequesting = false;
            }
        });
    }

    /**
     * Maps the follow state to icon, label and colour: "0" not followed with a plus icon in red,
     * "1" followed, "2" mutual; any other value leaves the button unchanged.
     */
    private void updateFollowButton(String followState) {
        switch (followState) {
            case "0":
                relationIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_plus));
                relationText.setText("关注");
                relationText.setTextColor(getResources().getColor(R.color.comm_red));
                break;
            case "1":
                relationIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_right));
                relationText.setText("已关注");
                relationText.setTextColor(getResources().getColor(R.color.normal_text_color));
                break;
            case "2":
                relationIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_mutual));
                relationText.setText("互相关注");
                relationText.setTextColor(getResources().getColor(R.color.normal_text_color));
                break;
            default:
                break;
        }
    }

    /**
     * gzstate is the action sent, "0" to follow and "1" to cancel. The reply's gz_state maps back:
     * -1 to "0", 0 to "1", 2 to "2", other values keep the current state; the button is redrawn
     * and a type-3 MessageEventRefresh carries the target and raw gz_state.
     */
    private void changeFollowState(final String targetUser, final String gzstate) {
        if (NetworkUtil.isNetworkConnected(this)) {
            final int myUserId = UserInfo.getInstance().getUserId();
            FriendManager.getInstance().updateRelationShip(myUserId + "", targetUser + "", gzstate, new FollowCallback() {
                @Override
                public void onFavorStateResult(final boolean success, final FavorStateBean data) {
                    //更新UI
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success && data != null && data.result == 0) {
                                if (data.gz_state != -1) {
                                    if (data.gz_state == 0) {
                                        productionItem.userFollowState = "1";
                                    } else if (data.gz_state == 2) {
                                        productionItem.userFollowState = String.valueOf(data.gz_state);
                                    }
                                } else {
                                    productionItem.userFollowState = "0";
                                }

                                updateFollowButton(productionItem.userFollowState);

                                EventBus.getDefault().post(new MessageEventRefresh(3, targetUser, data.gz_state));
                            } else {
                                // The failure toast follows the requested action, not anything in
                                // the reply.
                                if (gzstate.equalsIgnoreCase("0")) {
                                    ToastUtil.showResIn(ProductDetailActivity.this, R.string.to_favor_failed, ToastUtil.defaultDuration);
                                } else {
                                    ToastUtil.showResIn(ProductDetailActivity.this, R.string.to_cancel_favor_failed, ToastUtil.defaultDuration);
                                }
                            }
                        }
                    });
                }

            });
        } else {
            ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.defaultDuration);
        }
    }

    /**
     * Each show* method makes exactly one state panel visible and hides the rest; an exception is
     * only printed.
     */
    public void showLoading() {
        try {
            noNetView.setVisibility(View.GONE);
            dataBadView.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            deletedView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDeleted() {
        try {
            noNetView.setVisibility(View.GONE);
            dataBadView.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            deletedView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNoNet() {
        try {
            noNetView.setVisibility(View.VISIBLE);
            dataBadView.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            deletedView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDataBad() {
        try {
            noNetView.setVisibility(View.GONE);
            dataBadView.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            deletedView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the content state shows the share button.
     */
    private void showContent() {
        try {
            noNetView.setVisibility(View.GONE);
            dataBadView.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            deletedView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true to the BaseActivity sliding-pane hook.
     */
    @Override
    protected boolean enableSlidingPane() {
        return true;
    }
}
