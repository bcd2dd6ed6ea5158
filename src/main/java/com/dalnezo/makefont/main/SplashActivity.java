/*
 * Runs the launch screen: it sets up push, checks permissions, then waits for an optional
 * advertisement before moving on to the main screen, the login screen or an advertised web page.
 * Permission handling is delegated to SplashPermissions, and this class handles two outcomes:
 * onPermissionsGranted and showPermissionDialog. loadSplash races a one-second fallback countdown
 * against the splash request and the image load. A loaded ad replaces that fallback with a roughly
 * three-second progress ring; tapping the ring skips it, and tapping the image opens the ad. Every
 * exit goes through goToNextScreen, whose navigated flag lets only the first caller start an
 * activity and finish the splash.
 */
package com.dalnezo.makefont.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ApiManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.SplashBean;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.htmlshow.EventShowActivty;
import com.dalnezo.makefont.login.LoginMainActivity;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Fallback timer started in loadSplash; it navigates after about one second unless it is
     * removed once the splash request or image load settles.
     */
    private io.reactivex.disposables.Disposable countdownDisposable;
    /**
     * Ad progress timer, which stays null until an ad image has loaded.
     */
    private io.reactivex.disposables.Disposable progressDisposable;
    private ImageView adImageView;
    private Group progressGroup;
    private RingProgressBar progressBar;
    /**
     * Set in onStop and never cleared, so any later onResume with permissions granted navigates
     * right away.
     */
    private boolean paused = false;
    /**
     * Starts true and is only cleared by showPermissionDialog, which keeps onResume from
     * navigating while the dialog is pending.
     */
    private boolean permissionGranted = true;
    /**
     * Set when the user is sent to system settings, so the next onResume re-runs the permission
     * check instead of navigating.
     */
    private boolean returnedFromSettings = false;
    /**
     * Read and set by goToNextScreen so that the several timers and callbacks that may each call
     * navigate start only one next screen.
     */
    private boolean navigated = false;
    /**
     * Kept from a successful splash request so an ad tap can pass it to goToNextScreen.
     */
    private SplashBean splashData;

    /**
     * Both results are ignored; the callback only satisfies PushAgent's enable and disable calls.
     */
    private static IUmengCallback umengCallback = new IUmengCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(String s, String s1) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtil.adjustForScreen(this);
        // If the main screen is already running, the splash closes at once and none of the setup
        // below runs.
        if (ActivityStack.isActivityRunning(ActivityMainNew.class)) {
            finish();
            return;
        }
        initPush();
        initViews();
        SplashPermissions.startPermissionCheck(this);
    }

    @Override
    protected void onResume() {
        // The settings check comes first, so a return from settings re-checks permissions instead
        // of falling into the paused case and navigating.
        if (returnedFromSettings) {
            returnedFromSettings = false;
            SplashPermissions.startPermissionCheck(this);
        } else if (permissionGranted && paused) {
            navigate();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        paused = true;
        super.onStop();
    }

    private void initPush() {
        // Push setup failures are printed and swallowed so they do not stop the splash from
        // continuing.
        try {
            PushAgent mPushAgent = PushAgent.getInstance(MainApplication.getInstance());
            if (FontConfig.getInstance().isPushMsgsEnabled()) {
                mPushAgent.enable(umengCallback);
            } else {
                mPushAgent.disable(umengCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        FontConfig.getInstance().setReloadDelayFragment(false);
    }

    private void initViews() {
        setContentView(R.layout.activity_splash);
        adImageView = findViewById(R.id.activity_splash_image);
        progressGroup = findViewById(R.id.activity_splash_progress_group);
        progressBar = findViewById(R.id.activity_splash_progress_bar);
        EventReporter.reportEvent(this, null, 96);
    }


    /**
     * Package-private entry point for the granted case; it restores the flag that onResume reads
     * and starts the splash flow.
     */
    void onPermissionsGranted() {
        permissionGranted = true;
        loadSplash();
    }

    void showPermissionDialog() {
        permissionGranted = false;

        // The dialog cannot be cancelled, so the user must either open this app's details page in
        // system settings or exit the splash.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        returnedFromSettings = true;
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setCancelable(false)
                .setMessage("手迹造字需要使用存储、拍照和电话权限，这些权限对我们很重要，若不允许该权限则不能正常使用！")
                .show();
    }

    private void loadSplash() {
        // When the introduction has not been shown yet, navigation happens immediately. The rest
        // of the method still runs, but the navigated flag turns its later navigate calls into
        // no-ops.
        if (!FontConfig.getInstance().isPersonalNavigationShowed()) {
            navigate();
        }
        final long start = System.currentTimeMillis();
        // intervalRange(0, 2, 0, 1 s) emits at 0 s and at 1 s and completes after the second tick,
        // which caps the wait at about one second when no other outcome arrives first.
        countdownDisposable = io.reactivex.Flowable.intervalRange(0, 2, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() {
                        navigate();
                    }
                }).subscribe();
        addDisposable(countdownDisposable);

        if (!NetworkUtil.isNetworkAvailable(this)) {
            scheduleNavigation(start);
            return;
        }

        // Each callback checks isFinishing first, so a result that arrives after the splash has
        // closed does nothing.
        ApiManager.getInstance().getSplash(new ResultCallback<SplashBean>() {
            @Override
            public void onFailure(String errorMsg) {
                if (isFinishing()) return;
                scheduleNavigation(start);
            }

            @Override
            public void onSuccess(SplashBean splashBean) {
                if (isFinishing()) return;
                splashData = splashBean;
                ImageLoadUtils.displayImageWithListener(SplashActivity.this, adImageView,
                        splashData.getAdpic(), new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model,
                                                      Target<Drawable> target, boolean isFirstResource) {
                                if (isFinishing()) return false;
                                scheduleNavigation(start);
                                // Returning false lets Glide carry on with its default handling of
                                // the failure or the loaded image.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                                         Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (isFinishing()) return false;
                                // A ready image replaces the one-second fallback with the longer
                                // progress countdown.
                                removeDisposable(countdownDisposable);
                                startProgressCountdown();
                                return false;
                            }
                        });
            }
        });
    }

    private void scheduleNavigation(final long start) {
        removeDisposable(countdownDisposable);
        // Keeps the splash up for at least 500 ms from start. Example: a failure after 200 ms
        // waits another 300 ms; one after 700 ms gives -200, which is clamped to 0 so navigation
        // is posted at once.
        long delay = 500L - (System.currentTimeMillis() - start);
        if (delay < 0) delay = 0;
        postOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                navigate();
            }
        }, delay);
    }

    private void startProgressCountdown() {
        // Taps are wired only once an ad is showing, so onClick's cases cannot fire before
        // progressDisposable is assigned.
        adImageView.setOnClickListener(this);
        progressBar.setOnClickListener(this);
        progressGroup.setVisibility(View.VISIBLE);
        // Emits 0 to 99 every 30 ms, about 3 seconds in all. Ticks dropped under backpressure only
        // skip ring updates, and completion fills the ring to 100 before navigating.
        addDisposable(progressDisposable = io.reactivex.Flowable.intervalRange(0L, 100, 0L, 30, TimeUnit.MILLISECONDS)
                .onBackpressureDrop().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new io.reactivex.functions.Consumer<Long>() {
                    @Override
                    public void accept(Long countDown) {
                        progressBar.setProgress(countDown.intValue());
                    }
                })
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() {
                        progressBar.setProgress(100);
                        navigate();
                    }
                })
                .subscribe());
    }

    private void stopProgressCountdown() {
        // Disposed directly so a tap stops the ring before navigating; the null check covers a
        // call made before any ad loaded.
        if (progressDisposable != null) progressDisposable.dispose();
    }

    private void navigate() {
        goToNextScreen(null, false);
    }

    private void goToNextScreen(SplashBean splashBean, boolean fromAd) {
        // Only the first call proceeds, which makes navigate safe to call from timers, callbacks
        // and onResume alike.
        if (navigated) return;
        navigated = true;

        // A positive user id goes to the main screen even from an ad tap. The ad's web page opens
        // only for a guest tapping an ad whose n_type is 1; everything else goes to login.
        // navigate passes null, so only the ad tap forwards splashData as an extra.
        if (UserInfo.getInstance().getUserId() > 0) {
            Intent intent = new Intent(this, ActivityMainNew.class);
            if (splashBean != null) {
                intent.putExtra("splashBean", splashBean);
            }
            startActivity(intent);
        } else if (fromAd && splashBean != null && splashBean.getN_type() == 1) {
            Intent intent = new Intent(this, EventShowActivty.class);
            intent.putExtra("url", splashBean.getAdurl());
            intent.putExtra("title", splashBean.getTitle());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, LoginMainActivity.class);
            if (splashBean != null) {
                intent.putExtra("splashBean", splashBean);
            }
            startActivity(intent);
        }

        // Finishing after starting the next screen keeps the splash out of the back stack.
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the ad stops the ring first, so its completion cannot race this navigation,
            // and then opens the ad target.
            case R.id.activity_splash_image:
                if (AppUtil.isRapidClick()) {
                    return;
                }
                stopProgressCountdown();
                EventReporter.reportEvent(SplashActivity.this, null, 95);
                goToNextScreen(splashData, true);
                break;
            // Tapping the ring skips the rest of the countdown and goes to the default
            // destination.
            case R.id.activity_splash_progress_bar:
                if (AppUtil.isRapidClick()) {
                    return;
                }
                stopProgressCountdown();
                EventReporter.reportEvent(SplashActivity.this, null, 94);
                navigate();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant results are forwarded to SplashPermissions together with the request code.
        SplashPermissions.onPermissionResult(this, requestCode, grantResults);
    }
}
