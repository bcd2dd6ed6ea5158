/*
 * Shows a user's profile page: a header with avatar, name, signature, follow and fan counts, a
 * follow button or an edit link, above a two-page ViewPager holding a ProductionFragment and a
 * TypefaceFragment. onCreate reads isSelf and targetUserId from the intent, builds the views and
 * fragments, and binds listeners; onResume then loads the profile through PersonalLogic whenever
 * the shared static pendingRefresh flag is set. The HeaderScrollView asks getScrollableView for
 * the current page's list and reports its offset to onHeaderScroll, which fades the title bar in.
 * Follow changes go through FriendManager and update followState, fansCount and the button, and
 * post an EventBus refresh. Sharing looks up the cached avatar on an io thread, then builds an h5
 * link carrying hashed tokens.
 */
package com.dalnezo.makefont.personal;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.FavorStateBean;
import com.dalnezo.makefont.commbean.PersonalDetailInfo;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.DeviceUtil;
import com.dalnezo.makefont.commutil.HashUtil;
import com.dalnezo.makefont.commutil.ImageLoaderManager;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.NumberFormatUtil;
import com.dalnezo.makefont.commutil.ShareDialog;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.commview.CircleImageView;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.commview.ProgressDialogHelper;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.main.api.FollowCallback;
import com.dalnezo.makefont.main.api.FriendManager;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.personal.View.HeaderScrollView;
import com.dalnezo.makefont.personal.View.MyTopIndicator;
import com.dalnezo.makefont.personal.View.scroll.ContentScrollable;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityHomePage extends BaseActivity implements View.OnClickListener, HeaderScrollView.OnHeaderScrollListener, MyTopIndicator.OnMyTopIndicatorListener, ContentScrollable {

    /**
     * Set by onNewIntent when a new target user arrives; onResume consumes it to make both
     * fragments reload, but only on a resume where pendingRefresh is also set.
     */
    private boolean pendingReload = false;
    /**
     * Static, so it is shared by every instance of this screen; onCreate sets it and onResume
     * clears it after reloading, so code elsewhere can set it to force a reload on the next
     * resume.
     */
    public static boolean pendingRefresh;
    private int targetUserId;
    private int myUserId;
    /**
     * Scroll offset in pixels, truncated from the width_88 dimension, below which the title bar
     * stays fully transparent in onHeaderScroll.
     */
    private int headerOffsetThreshold;

    private RelativeLayout titleLayout;
    private ImageView ivBackBlack;
    private ImageView ivBackWhite;
    private TextView tvUserName;
    private LinearLayout titleLlHide;
    private CircleImageView titleAvatar;
    private FrameLayout shareLayout;
    private ImageView imgShareBlack; //黑色
    private ImageView imgShareWhite; //白色
    private View progressLayout;
    private View noNetworkView;

    private View headerView;

    private HeaderScrollView headerScrollView;
    private CircleImageView userImg;
    private TextView tvUserDesc;
    private LinearLayout llRelation;
    private ImageView imgIconRelation;
    private TextView tvRelation;
    private RelativeLayout rlRelation;
    private TextView tvEditInfo;
    private TextView tvFavourite;
    private TextView tvFans;
    private MyTopIndicator topIndicator;
    private ViewPager viewPager;

    private ProductionFragment productionFragment;
    private TypefaceFragment favorFragment;

    private ArrayList<Fragment> fragmentList = new ArrayList<>();
    /**
     * Boxed flag from the intent; true shows the edit link instead of the follow button, is
     * forwarded to the favor and fans screen, and stops changeFollowState from changing the fan
     * count.
     */
    private Boolean isSelf;
    /**
     * Base share link taken from the loaded profile; the share click refuses to share while this
     * or userName is still null.
     */
    private String h5Url;
    /**
     * Fan count kept as the server's string; changeFollowState parses it and steps it by one on
     * each follow or unfollow.
     */
    private String fansCount;
    private String userName;
    /**
     * Relation code as used by updateFollowButton: "0" not following, "1" following, "2" mutual;
     * onClick uses "0" to choose between a direct follow and a confirmed unfollow.
     */
    private String followState;
    /**
     * Avatar URL from the profile; it is the disk-cache key looked up for the share image and is
     * passed to the image detail screen.
     */
    private String userImgUrl;

    /**
     * Only onPageSelected acts: it syncs the indicator tab and passes true to
     * setSlidingBackEnabled only for page 0.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            Logger.logError("qHp", "onPageScrolled");
        }

        @Override
        public void onPageSelected(int arg0) {
            Logger.logError("qHp", "onPageSelected");
            topIndicator.selectTab(ActivityHomePage.this, arg0);
            setSlidingBackEnabled(arg0 == 0);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            Logger.logError("qHp", "onPageScrollStateChanged");
        }
    };

    /**
     * Runs on the Timer's own thread, so it only posts message 1 and leaves the view changes to
     * loadFailedHandler.
     */
    class RetryLoadTask extends TimerTask {
        public void run() {
            Message message = new Message();
            message.what = 1;
            loadFailedHandler.sendMessage(message);
        }
    }

    /**
     * One Timer per activity; each offline retry click schedules a new RetryLoadTask 500 ms later.
     */
    private final Timer timer = new Timer();
    @SuppressLint("HandlerLeak")
    Handler loadFailedHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                progressLayout.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.VISIBLE);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the first onResume so the profile loads once on launch.
        pendingRefresh = true;
        // initData must run first because initViews reads isSelf and targetUserId for visibility
        // and fragment arguments; bindListeners needs the views that initViews finds.
        initData();
        initViews();
        bindListeners();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() != null) {
            isSelf = intent.getExtras().getBoolean("isSelf", false);
            targetUserId = intent.getExtras().getInt("targetUserId");
            if (isSelf) {
                tvEditInfo.setVisibility(View.VISIBLE);
                llRelation.setVisibility(View.GONE);
            } else {
                tvEditInfo.setVisibility(View.GONE);
                llRelation.setVisibility(View.VISIBLE);
            }
            productionFragment.setTargetUserId(targetUserId);
            favorFragment.setTargetUserId(targetUserId);
            pendingReload = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before loading, so each setting of pendingRefresh causes one reload;
        // a plain resume after returning from another screen reloads nothing.
        if (pendingRefresh) {
            pendingRefresh = false;
            checkNetworkAndLoad();
            if (pendingReload) {
                pendingReload = false;
                productionFragment.onRetry();
                favorFragment.onRetry();
            }
        }
    }

    /**
     * Without extras finish() is requested, but the method goes on and still sets myUserId and the
     * threshold.
     */
    private void initData() {
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            isSelf = arguments.getBoolean("isSelf", false);
            targetUserId = arguments.getInt("targetUserId");
        } else {
            finish();
        }
        myUserId = UserInfo.getInstance().getUserId();
        // getDimension returns pixels as a float; the cast drops the fraction.
        headerOffsetThreshold = (int) getResources().getDimension(R.dimen.width_88);
    }

    private void initViews() {
        ViewGroup contentView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        final View contentChild = contentView.getChildAt(0);
        setContentView(R.layout.activity_home_page);

        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        // mutate gives this view its own drawable state, so the alpha changes here and in
        // onHeaderScroll do not reach other views sharing the same background; it starts
        // transparent to match the unscrolled header.
        titleLayout.getBackground().mutate().setAlpha(0);
        findViewById(R.id.activity_home_page_back).setOnClickListener(this);

        ivBackBlack = (ImageView) findViewById(R.id.iv_back_black);
        ivBackWhite = (ImageView) findViewById(R.id.iv_back_white);

        // At the top the white back icon is fully shown and the black one hidden; onHeaderScroll
        // cross-fades them as the header scrolls.
        ivBackBlack.getBackground().mutate().setAlpha(0);
        ivBackWhite.getBackground().mutate().setAlpha(255);

        titleLlHide = (LinearLayout) findViewById(R.id.title_ll_hide);
        titleAvatar = (CircleImageView) findViewById(R.id.iv_title_portrait);

        shareLayout = (FrameLayout) findViewById(R.id.activity_share_home_page);
        imgShareBlack = (ImageView) findViewById(R.id.img_opera_share_black);
        imgShareWhite = (ImageView) findViewById(R.id.img_opera_share_white);

        imgShareBlack.getBackground().mutate().setAlpha(0);
        imgShareWhite.getBackground().mutate().setAlpha(255);

        progressLayout = findViewById(R.id.activity_home_page_progress_layout);
        noNetworkView = findViewById(R.id.activity_home_page_no_network);

        headerView = findViewById(R.id.home_page_header);
        headerScrollView = (HeaderScrollView) findViewById(R.id.home_page_content);
        userImg = (CircleImageView) findViewById(R.id.iv_user_img);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvUserDesc = (TextView) findViewById(R.id.tv_user_desc);

        rlRelation = (RelativeLayout) findViewById(R.id.rl_relation);
        llRelation = (LinearLayout) findViewById(R.id.ll_relation);
        imgIconRelation = (ImageView) findViewById(R.id.img_icon_relation);
        tvRelation = (TextView) findViewById(R.id.tv_relation);
        tvEditInfo = (TextView) findViewById(R.id.tv_edit_info);
        tvFavourite = (TextView) findViewById(R.id.tv_favourite);
        tvFans = (TextView) findViewById(R.id.tv_fans);

        if (isSelf) {
            tvEditInfo.setVisibility(View.VISIBLE);
            llRelation.setVisibility(View.GONE);
        } else {
            tvEditInfo.setVisibility(View.GONE);
            llRelation.setVisibility(View.VISIBLE);
        }

        topIndicator = (MyTopIndicator) findViewById(R.id.home_page_top_indicator);
        viewPager = (ViewPager) findViewById(R.id.home_page_viewpager);
        // Keeps both pages alive, so getScrollableView can always reach either fragment's list.
        viewPager.setOffscreenPageLimit(2);

        // The list starts empty for each new instance, so the fragments are made once here; both
        // share one Bundle carrying targetUserId.
        if (fragmentList.size() == 0) {
            Bundle param = new Bundle();
            param.putInt("targetUserId", targetUserId);
            productionFragment = new ProductionFragment();
            productionFragment.setArguments(param);
            favorFragment = new TypefaceFragment();
            favorFragment.setArguments(param);
            fragmentList.add(productionFragment);
            fragmentList.add(favorFragment);
        }

        // The adapter serves pages straight from fragmentList.
        HomePagerAdapter pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    private void bindListeners() {
        topIndicator.setOnMyTopIndicatorListener(this);
        // The scroll view calls back into this activity twice: getScrollableView to find the list
        // to hand scrolling to, and onHeaderScroll with the offset.
        headerScrollView.setCurrentScrollableContainer(this);
        headerScrollView.setOnScrollListener(this);
        viewPager.addOnPageChangeListener(pageChangeListener);
        shareLayout.setOnClickListener(this);
        noNetworkView.setOnClickListener(this);
        userImg.setOnClickListener(this);
        tvEditInfo.setOnClickListener(this);
        llRelation.setOnClickListener(this);
        tvFavourite.setOnClickListener(this);
        tvFans.setOnClickListener(this);
    }

    /**
     * Offline, hides the header and content and shows the no-network view, switching to the dark
     * back icon; online, hands off to loadUserInfo.
     */
    private void checkNetworkAndLoad() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            noNetworkView.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
            ivBackBlack.getBackground().setAlpha(255);
            ivBackWhite.getBackground().setAlpha(0);
            headerScrollView.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
        } else {
            loadUserInfo();
        }
    }

    private void loadUserInfo() {
        // Shows the spinner and the light back icon before the request; showPageContent undoes the
        // spinner when the result arrives.
        progressLayout.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        ivBackBlack.getBackground().setAlpha(0);
        ivBackWhite.getBackground().setAlpha(255);

        // The request is sent only when a signed-in user id is positive; otherwise no request is
        // made.
        if (UserInfo.getInstance().getUserId() > 0) {
            PersonalLogic.getInstance().getHomePagePersonalDetailInfo(myUserId, targetUserId, new PersonalCallback() {
                @Override
                public void onPersonalDetailLoaded(final boolean succed, final PersonalDetailInfo detailInfo) {
                    super.onPersonalDetailLoaded(succed, detailInfo);
                    // The result may arrive after the screen has closed; the activity is checked
                    // in ActivityStack both before posting and inside the runnable, since it can
                    // finish in between.
                    if (!ActivityStack.containsSameActivity(ActivityHomePage.this)) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs before the checks, so the spinner is hidden even on the failure
                            // paths that then finish the activity.
                            showPageContent();
                            if (!ActivityStack.containsSameActivity(ActivityHomePage.this)) {
                                return;
                            }
                            if (succed && detailInfo != null) {
                                // The response must be for the requested user; an empty or
                                // different user_id shows a failure toast and closes the page.
                                // parseInt throws on a non-numeric id.
                                if (TextUtils.isEmpty(detailInfo.user_id) || targetUserId != Integer.parseInt(detailInfo.user_id)) {
                                    ToastUtil.showIn(ActivityHomePage.this, "加载失败", ToastUtil.defaultDuration);
                                    finish();
                                    return;
                                }
                                h5Url = detailInfo.h5_url;
                                // Counts are shown only when both are present; "0" is written
                                // directly, other values are parsed and passed through
                                // NumberFormatUtil.formatCompact.
                                if (detailInfo.fensi_count != null && detailInfo.follow_count != null) {
                                    fansCount = detailInfo.fensi_count;
                                    if (detailInfo.follow_count.equalsIgnoreCase("0")) {
                                        tvFavourite.setText(getString(R.string.mine_favor, "0"));
                                    } else {
                                        tvFavourite.setText(getString(R.string.mine_favor, "" + NumberFormatUtil.formatCompact(Integer.parseInt(detailInfo.follow_count))));
                                    }
                                    if (detailInfo.fensi_count.equalsIgnoreCase("0")) {
                                        tvFans.setText(getString(R.string.mine_fans, "0"));
                                    } else {
                                        tvFans.setText(getString(R.string.mine_fans, "" + NumberFormatUtil.formatCompact(Integer.parseInt(detailInfo.fensi_count))));
                                    }
                                } else {
                                    tvFavourite.setText(getString(R.string.title_favor));
                                    tvFans.setText(getString(R.string.title_fans));
                                }
                                if (detailInfo.user_name != null) {
                                    userName = detailInfo.user_name;
                                    tvUserName.setText(detailInfo.user_name);
                                    // Only when the loaded profile is the signed-in user's own,
                                    // the name is passed to UserInfo.setPhoneNumber; the avatar
                                    // block below does the same with setAccessToken.
                                    if (String.valueOf(UserInfo.getInstance().getUserId()).equals(detailInfo.user_id)) {
                                        UserInfo.getInstance().setPhoneNumber(detailInfo.user_name);
                                    }
                                }
                                if (!TextUtils.isEmpty(detailInfo.user_img_url)) {
                                    if (String.valueOf(UserInfo.getInstance().getUserId()).equals(detailInfo.user_id)) {
                                        UserInfo.getInstance().setAccessToken(detailInfo.user_img_url);
                                    }

                                    // isDestroyed exists from API 17; on a destroyed activity this
                                    // returns early, skipping the signature, follow state and
                                    // margin steps below as well.
                                    if (Build.VERSION.SDK_INT >= 17 && isDestroyed()) {
                                        return;
                                    }

                                    ImageLoader.getInstance().displayImage(detailInfo.user_img_url, userImg, ImageLoaderManager.getInstance().getPortraitOptions());
                                    ImageLoader.getInstance().displayImage(detailInfo.user_img_url, titleAvatar, ImageLoaderManager.getInstance().getPortraitOptions());
                                    userImgUrl = detailInfo.user_img_url;
                                }
                                // A null or empty signature falls back to the default description
                                // string.
                                if (detailInfo.user_sign == null || detailInfo.user_sign.equalsIgnoreCase("")) {
                                    tvUserDesc.setText(getString(R.string.mine_desc_default));
                                } else {
                                    tvUserDesc.setText(detailInfo.user_sign);
                                }
                                if (detailInfo.follow_state != null) {
                                    followState = detailInfo.follow_state;
                                    updateFollowButton(detailInfo.follow_state);
                                }
                                // Called after the signature text is set, so the posted line count
                                // reflects the new text.
                                adjustHeaderMargins();
                            } else {
                                ToastUtil.showIn(ActivityHomePage.this, "加载失败", ToastUtil.longDuration);
                                finish();
                            }
                        }
                    });
                }
            });
        }
    }

    private void adjustHeaderMargins() {
        // getLineCount is only valid after layout, hence the post. A multi-line signature tightens
        // the top margins: avatar 49 dp instead of 59, name and signature 12 instead of 14,
        // relation row 12 instead of 16, saving 18 dp in all.
        tvUserDesc.post(new Runnable() {
            @Override
            public void run() {
                if (tvUserDesc.getLineCount() > 1) {
                    ViewGroup.MarginLayoutParams userImgParams = (ViewGroup.MarginLayoutParams) userImg.getLayoutParams();
                    userImgParams.topMargin = DensityUtil.dpToPx(49);
                    userImg.requestFocus();

                    ViewGroup.MarginLayoutParams tvUserNameParams = (ViewGroup.MarginLayoutParams) tvUserName.getLayoutParams();
                    tvUserNameParams.topMargin = DensityUtil.dpToPx(12);
                    tvUserName.requestFocus();

                    ViewGroup.MarginLayoutParams tvUserDescParams = (ViewGroup.MarginLayoutParams) tvUserDesc.getLayoutParams();
                    tvUserDescParams.topMargin = DensityUtil.dpToPx(12);
                    tvUserDesc.requestLayout();

                    ViewGroup.MarginLayoutParams rlRelationParams = (ViewGroup.MarginLayoutParams) rlRelation.getLayoutParams();
                    rlRelationParams.topMargin = DensityUtil.dpToPx(12);
                    rlRelation.requestLayout();
                } else {
                    ViewGroup.MarginLayoutParams userImgParams = (ViewGroup.MarginLayoutParams) userImg.getLayoutParams();
                    userImgParams.topMargin = DensityUtil.dpToPx(59);
                    userImg.requestFocus();

                    ViewGroup.MarginLayoutParams tvUserNameParams = (ViewGroup.MarginLayoutParams) tvUserName.getLayoutParams();
                    tvUserNameParams.topMargin = DensityUtil.dpToPx(14);
                    tvUserName.requestFocus();

                    ViewGroup.MarginLayoutParams tvUserDescParams = (ViewGroup.MarginLayoutParams) tvUserDesc.getLayoutParams();
                    tvUserDescParams.topMargin = DensityUtil.dpToPx(14);
                    tvUserDesc.requestLayout();

                    ViewGroup.MarginLayoutParams rlRelationParams = (ViewGroup.MarginLayoutParams) rlRelation.getLayoutParams();
                    rlRelationParams.topMargin = DensityUtil.dpToPx(16);
                    rlRelation.requestLayout();
                }
            }
        });
    }

    /**
     * Maps the relation code to icon, label and color; a code outside "0", "1" and "2" leaves the
     * button as it was.
     */
    private void updateFollowButton(String state) {
        switch (state) {
            case "0":
                imgIconRelation.setImageDrawable(getResources().getDrawable(R.drawable.icon_plus));
                tvRelation.setText("关注");
                tvRelation.setTextColor(getResources().getColor(R.color.comm_red));
                break;
            case "1":
                imgIconRelation.setImageDrawable(getResources().getDrawable(R.drawable.icon_right));
                tvRelation.setText("已关注");
                tvRelation.setTextColor(getResources().getColor(R.color.normal_text_color));
                break;
            case "2":
                imgIconRelation.setImageDrawable(getResources().getDrawable(R.drawable.icon_mutual));
                tvRelation.setText("互相关注");
                tvRelation.setTextColor(getResources().getColor(R.color.normal_text_color));
                break;
        }
    }

    /**
     * Returns the loaded user name, which is null until a profile load succeeds.
     */
    public String setupSlidingPane() {
        return userName;
    }

    /**
     * Skipped while the indicator has not been found yet.
     */
    public void updateTabTitle(int index, String title) {
        if (topIndicator != null) {
            topIndicator.setTitle(index, title);
        }
    }

    @Override
    public void onTabSelected(int index) {
        // The switch has only a default branch, so every index smooth-scrolls the pager; the page
        // listener then selects the same tab on the indicator.
        switch (index) {
            default:
                viewPager.setCurrentItem(index, true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // AppUtil.isRapidClick decides whether this click is dropped.
        if(AppUtil.isRapidClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.activity_home_page_back:
                onBackPressed();
                break;
            case R.id.activity_home_page_no_network:
                // Online, reloads directly; offline, shows the spinner for 500 ms until
                // RetryLoadTask brings the no-network view back.
                if (NetworkUtil.isNetworkAvailable(this)) {
                    loadUserInfo();
                } else {
                    progressLayout.setVisibility(View.VISIBLE);
                    noNetworkView.setVisibility(View.GONE);
                    shareLayout.setVisibility(View.GONE);
                    headerScrollView.setVisibility(View.GONE);
                    headerView.setVisibility(View.GONE);
                    RetryLoadTask retryTask = new RetryLoadTask();
                    timer.schedule(retryTask, 500);
                }
                break;
            case R.id.activity_share_home_page:
                // Both values come only from a successful profile load.
                if (h5Url == null || userName == null) {
                    ToastUtil.showIn(this, "暂时无法分享", ToastUtil.longDuration);
                } else {
                    // The progress dialog stays up during the disk lookup and is dismissed in
                    // shareWithImage.
                    ProgressDialogHelper.getInstance().show(this, "", false, false, null, null);
                    addDisposable(io.reactivex.Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(ObservableEmitter<String> emitter) {
                            // Runs on the io scheduler; emits the cached avatar's path, or an
                            // empty string when there is no URL or no cached file, and the result
                            // is delivered on the main thread.
                            File imgFile = TextUtils.isEmpty(userImgUrl) ? null : ImageLoader.getInstance().getDiskCache().get(userImgUrl);
                            if (imgFile != null && imgFile.exists()) {
                                emitter.onNext(imgFile.toString());
                            } else {
                                emitter.onNext("");
                            }
                            emitter.onComplete();
                        }
                    }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<String>() {
                        @Override
                        public void accept(String imageSrcPath) {
                            shareWithImage(imageSrcPath);
                        }

                        public void shareWithImage(String imgPath) {
                            Logger.logError("qHp", "imgPath = " + imgPath);
                            ProgressDialogHelper.getInstance().dismiss();
                            // The single timestamp goes into the t parameter and into all three
                            // tokens, so each token is tied to that moment.
                            String now = "" + TimeUtil.getCurrentTimestamp();
                            String sys = DeviceUtil.getDeviceInfo();

                            // Each of the three tokens hashes a different arrangement of target
                            // id, own id, timestamp and device info, with one inner hash nested
                            // inside.
                            String str01 = String.valueOf(targetUserId) + HashUtil.hashString(String.valueOf(myUserId) + DeviceUtil.getDeviceInfo()) + now;
                            String tokenUserDetail = HashUtil.hashString(str01);

                            String str02 = now + HashUtil.hashString(String.valueOf(myUserId) + String.valueOf(targetUserId)) + DeviceUtil.getDeviceInfo();
                            String tokenProduction = HashUtil.hashString(str02);

                            String str03 = String.valueOf(myUserId) + HashUtil.hashString(String.valueOf(targetUserId) + now) + DeviceUtil.getDeviceInfo();
                            String tokenTtfList = HashUtil.hashString(str03);

                            // Parameters are appended starting with "&", so h5Url is expected to
                            // already carry a query string.
                            String finalH5Url = h5Url + "&user_id=" + String.valueOf(myUserId) + "&target_id=" + String.valueOf(targetUserId) + "&t=" + now
                                    + "&sys=" + sys + "&token_userdetail=" + tokenUserDetail + "&token_production=" + tokenProduction + "&token_ttflist=" + tokenTtfList;

                            // The image path may be empty when the avatar was not in the disk
                            // cache.
                            ShareDialog.showShareDialog(ActivityHomePage.this, finalH5Url, imgPath, true, "我是" + userName, "我在手迹造字上耍，大家一起来", -1, "");
                        }
                    }));
                }
                break;
            case R.id.tv_favourite:
                // Favor and fans both open the same screen; only the isFans extra differs.
                startActivity(new Intent(this, ActivityFavorAndFansMvvm.class)
                        .putExtra("isFans", false).putExtra("isSelf", isSelf)
                        .putExtra("targetUserId", targetUserId));
                break;
            case R.id.tv_fans:
                startActivity(new Intent(this, ActivityFavorAndFansMvvm.class)
                        .putExtra("isFans", true).putExtra("isSelf", isSelf)
                        .putExtra("targetUserId", targetUserId));
                break;
            case R.id.iv_user_img:
                // userImgUrl is null until the profile has loaded; overridePendingTransition(0, 0)
                // turns off the transition animation.
                Intent intent = new Intent(this, SpaceImageDetailActivity.class);
                intent.putExtra("imgUrl", userImgUrl);
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.ll_relation:
                // The second argument to changeFollowState is an action code: "0" follows at once,
                // while any other state, including null before loading, asks for confirmation and
                // then sends "1" to unfollow.
                if ("0".equalsIgnoreCase(followState)) {
                    changeFollowState(targetUserId, "0");
                } else {
                    ConfirmDialog dialog = new ConfirmDialog.ConfirmDialogBuilder(this).setTitleRes(R.string.tip_dlg_title)
                            .setMessage("您确定要取消关注吗？", Gravity.CENTER).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    changeFollowState(targetUserId, "1");
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setCancelable(false).build();
                    dialog.show();
                }
                break;
            case R.id.tv_edit_info:
                startActivity(new Intent(this, ActivityPersonal.class));
                break;
        }
    }

    /**
     * Reveals the header and content and hides both the spinner and the no-network view; any
     * exception is only printed.
     */
    private void showPageContent() {
        try {
            headerScrollView.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline, only toasts. On result 0, gz_state -1 means no longer following: followState
     * becomes "0" and fans drop by one; 0 maps to "1" and 2 to "2", while any other value keeps
     * followState but still adds a fan. Example: fans "10" and gz_state 2 give "11" and the mutual
     * button.
     */
    private void changeFollowState(final int targetId, final String state) {
        if (NetworkUtil.isNetworkAvailable(this)) {
            int userId = UserInfo.getInstance().getUserId();
            FriendManager.getInstance().updateRelationShip("" + userId, "" + targetId, state, new FollowCallback() {
                @Override
                public void onFavorStateResult(final boolean succeed, final FavorStateBean favorState) {
                    if (!ActivityStack.containsSameActivity(ActivityHomePage.this)) {
                        return;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (succeed && favorState != null && favorState.result == 0) {
                                // Posted with type 3, the target id and gz_state so other screens
                                // can update the same relation.
                                EventBus.getDefault().post(new MessageEventRefresh(3, "" + targetId, favorState.gz_state));
                                if (favorState.gz_state != -1) {
                                    if (favorState.gz_state == 0) {
                                        followState = "1";
                                    } else if (favorState.gz_state == 2) {
                                        followState = String.valueOf(favorState.gz_state);
                                    }

                                    // Fans are adjusted only on another user's page and only once
                                    // a count has been loaded.
                                    if (!isSelf && fansCount != null) {
                                        fansCount = String.valueOf(Integer.parseInt(fansCount) + 1);
                                        tvFans.setText(getString(R.string.mine_fans, NumberFormatUtil.formatCompact(Integer.parseInt(fansCount))));
                                    }
                                } else {
                                    followState = "0";
                                    if (!isSelf && fansCount != null) {
                                        fansCount = String.valueOf(Integer.parseInt(fansCount) - 1);
                                        if (fansCount.equalsIgnoreCase("0")) {
                                            tvFans.setText(getString(R.string.mine_fans, "0"));
                                        } else {
                                            tvFans.setText(getString(R.string.mine_fans, NumberFormatUtil.formatCompact(Integer.parseInt(fansCount))));
                                        }
                                    }
                                }
                                updateFollowButton(followState);
                            } else {
                                // The failure toast depends on the action that was sent, "0" for
                                // follow and otherwise cancel.
                                if (state.equalsIgnoreCase("0")) {
                                    ToastUtil.showResIn(ActivityHomePage.this, R.string.to_favor_failed, ToastUtil.defaultDuration);
                                } else {
                                    ToastUtil.showResIn(ActivityHomePage.this, R.string.to_cancel_favor_failed, ToastUtil.defaultDuration);
                                }
                            }
                        }
                    });
                }
            });
        } else {
            ToastUtil.showResIn(ActivityHomePage.this, R.string.network_bad, ToastUtil.defaultDuration);
        }
    }

    @Override
    public View getScrollableView() {
        View scrollView = null;
        switch (viewPager.getCurrentItem()) {
            case 0:
                scrollView = productionFragment.getListView();
                break;
            case 1:
                scrollView = favorFragment.getListView();
                break;
        }
        return scrollView;
    }

    @Override
    public void onHeaderScroll(int y, int maxHeight) {
        if (y < headerOffsetThreshold) {
            titleLlHide.setAlpha(0);
            titleLayout.getBackground().setAlpha(0);
            imgShareBlack.getBackground().setAlpha(0);
            imgShareWhite.getBackground().setAlpha(255);
            ivBackBlack.getBackground().setAlpha(0);
            ivBackWhite.getBackground().setAlpha(255);
        } else if (y == maxHeight) {
            titleLlHide.setAlpha(1);
            titleLayout.getBackground().setAlpha(255);
            imgShareBlack.getBackground().setAlpha(255);
            imgShareWhite.getBackground().setAlpha(0);
            ivBackBlack.getBackground().setAlpha(255);
            ivBackWhite.getBackground().setAlpha(0);
        } else {
            // The 1.0f factor forces float division, since integer division would give 0 for every
            // y below maxHeight.
            float alpha = 1.0f * (y - headerOffsetThreshold) / (maxHeight - headerOffsetThreshold);
            titleLlHide.setAlpha(alpha);
            titleLayout.getBackground().setAlpha((int) (alpha * 255));
            imgShareBlack.getBackground().setAlpha((int) (alpha * 255));
            imgShareWhite.getBackground().setAlpha((int) ((1.0f - alpha) * 255));
            ivBackBlack.getBackground().setAlpha((int) (alpha * 255));
            ivBackWhite.getBackground().setAlpha((int) ((1.0f - alpha) * 255));
        }
    }

    /**
     * Pages come straight from fragmentList, so the count is the two fragments added in initViews.
     */
    private class HomePagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        private HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            return fragmentList.get(index);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}
