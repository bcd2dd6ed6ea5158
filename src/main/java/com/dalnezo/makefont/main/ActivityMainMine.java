package com.dalnezo.makefont.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ApiManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.NumberFormatUtil;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commutil.http.StringUtil;
import com.dalnezo.makefont.event.user.profile.UserInfoRefreshEvent;
import com.dalnezo.makefont.javaBean.UserItem;
import com.dalnezo.makefont.main.applysign.ActivityMainApplySign;
import com.dalnezo.makefont.main.message.ActivityMessage;
import com.dalnezo.makefont.main.myfont.ActivityMainMyFonts;
import com.dalnezo.makefont.main.myproduct.ActivityMyProduct;
import com.dalnezo.makefont.personal.ActivityFavorAndFansMvvm;
import com.dalnezo.makefont.personal.ActivityHomePage;
import com.dalnezo.makefont.personal.orders.ActivityOrdersList;
import com.dalnezo.makefont.settings.ActivityLocalFont;
import com.dalnezo.makefont.settings.ActivitySettings;
import com.dalnezo.makefont.settings.ActivitySettingsAbout;
import com.dalnezo.makefont.settings.SignInActivity;

import org.greenrobot.eventbus.Subscribe;

public class ActivityMainMine extends BaseActivity implements View.OnClickListener {

    private ImageView headImage;
    private TextView nameText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initEvent();
    }

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cached values are drawn first. setupSlidingPane then fetches fresh data and redraws when
        // it arrives.
        refreshViews();
        refreshUnreadBadge();
        setupSlidingPane();
    }

    private TextView fansNumText;
    private TextView followNumText;
    private TextView likeNumText;
    private TextView writtenNumText;
    private TextView clockInText;
    private TextView generateFontCountText;
    private ImageView clockInImage;
    private ImageView clockInTextImage;

    private View unreadMessageView;

    private void initViews() {
        setContentView(R.layout.activity_main_mine);
        headImage = findViewById(R.id.img_mine_head);
        nameText = findViewById(R.id.text_mine_name);
        clockInText = findViewById(R.id.tv_clock_in);
        generateFontCountText = findViewById(R.id.tv_generate_font_count);
        clockInImage = findViewById(R.id.iv_clock_in);
        clockInTextImage = findViewById(R.id.iv_clock_in_text);

        unreadMessageView = findViewById(R.id.tv_unread_message);

        fansNumText = findViewById(R.id.tv_main_mine_fans_num);
        followNumText = findViewById(R.id.tv_main_mine_follow_num);
        likeNumText = findViewById(R.id.tv_main_mine_like_num);
        writtenNumText = findViewById(R.id.tv_main_mine_written_num);
        View mScrollView = findViewById(R.id.sv_main_mine);
        // The bottom margin keeps the scroll content clear of the navigation bar.
        setViewMarginBottomToFixNavigationBar(mScrollView);
    }

    private void initEvent() {
        fansNumText.setOnClickListener(this);
        followNumText.setOnClickListener(this);
        clockInText.setOnClickListener(this);
        nameText.setOnClickListener(this);
        clockInImage.setOnClickListener(this);
        findViewById(R.id.iv_main_mine_cancel).setOnClickListener(this);
        findViewById(R.id.iv_main_mine_message).setOnClickListener(this);
        findViewById(R.id.img_mine_head).setOnClickListener(this);
        findViewById(R.id.tv_main_mine_fans).setOnClickListener(this);
        findViewById(R.id.tv_main_mine_favor).setOnClickListener(this);
        findViewById(R.id.layout_mine_setting).setOnClickListener(this);
        findViewById(R.id.layout_mine_font).setOnClickListener(this);
        findViewById(R.id.layout_my_production).setOnClickListener(this);
        findViewById(R.id.layout_apply_sign).setOnClickListener(this);
        findViewById(R.id.layout_my_order).setOnClickListener(this);
        findViewById(R.id.layout_others_font).setOnClickListener(this);
        findViewById(R.id.layout_mine_about).setOnClickListener(this);
    }

    // Fetches the logged-in user's profile, stores it and refreshes the views
    public void setupSlidingPane() {
        // The profile is fetched only for a positive user id. Otherwise the views keep the locally
        // cached values drawn by refreshViews.
        if (UserInfo.getInstance().getUserId() > 0) {
            ApiManager.getInstance().getUserInfo(UserInfo.getInstance().getUserId() + "",
                    new ResultCallback<UserItem>() {
                        @Override
                        public void onSuccess(UserItem userItem) {
                            // The reply can arrive after this screen has left the activity stack.
                            // In that case nothing is stored or drawn.
                            if (!ActivityStack.containsSameActivity(ActivityMainMine.this)) {
                                return;
                            }
                            UserInfo.getInstance().setPhoneNumber(userItem.userName);
                            // refreshViews later reads this value back as the avatar image source.
                            UserInfo.getInstance().setAccessToken(userItem.userHeadImage);
                            UserInfo.getInstance().setEmail(userItem.userSign);
                            UserInfo.getInstance().setFontCount(userItem.fontCount);
                            UserInfo.getInstance().setProductionCount(userItem.productionCount);
                            UserInfo.getInstance().setUserTab(userItem.userTab);
                            UserInfo.getInstance().setFollowedCount(userItem.userFollowedCount);
                            UserInfo.getInstance().setFollowCount(userItem.userFollowCount);
                            UserInfo.getInstance().setTotalZanCount(userItem.userTotalZanCount);
                            UserInfo.getInstance().setTotalWriteFontCount(userItem.totalWriteFontCount);
                            UserInfo.getInstance().setContinueSignCount(userItem.continueSignCount);
                            UserInfo.getInstance().setSignStatue(userItem.signStatue);
                            UserInfo.getInstance().setLoginType(userItem.userCreateFontCommonCount);
                            // The refresh is posted to the UI thread in case the callback runs off
                            // it. If it already runs on the UI thread, runOnUiThread runs it at
                            // once.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshViews();
                                }
                            });
                        }

                        @Override
                        public void onFailure(String errMsg) {
                        }
                    });
        }
    }


    private void refreshViews() {
        nameText.setText(UserInfo.getInstance().getPhoneNumber());
        setNumberLabel(fansNumText, UserInfo.getInstance().getFollowedCount());
        setNumberLabel(followNumText, UserInfo.getInstance().getFollowCount());
        setNumberLabel(likeNumText, UserInfo.getInstance().getTotalZanCount());
        setNumberLabel(writtenNumText, UserInfo.getInstance().getTotalWriteFontCount());
        setClockInLabel(clockInText, UserInfo.getInstance().getContinueSignCount());
        String str = "剩余修改字体次数 " + UserInfo.getInstance().getRemainingModifyCount() + " 次";
        generateFontCountText.setText(str);

        // The branches are mirror images. The first shows the clocked text and hides and stops the
        // GIF and hint. The second does the reverse and starts the animation loop.
        if ("1".equalsIgnoreCase(UserInfo.getInstance().getSignStatue())) {
            clockInText.setVisibility(View.VISIBLE);
            Drawable d = getResources().getDrawable(R.drawable.bg_main_mine_clocked);
            clockInText.setBackground(d);
            clockInImage.setVisibility(View.GONE);
            clockInTextImage.clearAnimation();
            clockInTextImage.setVisibility(View.GONE);
        } else {
            clockInText.setVisibility(View.GONE);
            clockInImage.setVisibility(View.VISIBLE);
            clockInTextImage.setVisibility(View.VISIBLE);
            startClockInAnimation();
        }
        // The avatar is not loaded once the activity is finishing.
        if (!isFinishing()) {
            ImageLoadUtils.displayImageWithResId(this, headImage, UserInfo.getInstance().getAccessToken(), R.drawable.bg_onlineimg_default_userportrait);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Stops a running GIF kept in the image's tag. A missing tag gives null and is
            // skipped. A tag of another type fails the cast and is only logged.
            GifDrawable gifDrawable = (GifDrawable) clockInImage.getTag(R.id.adapter_item_object);
            if (gifDrawable != null && gifDrawable.isRunning()) {
                gifDrawable.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean clockInAnimating;

    // Plays the clock-in GIF and the scaling hint text, then repeats after a short pause
    private void startClockInAnimation() {
        // The clockInAnimating flag keeps one loop running at a time: onResume calls refreshViews
        // on every resume, and without the flag each call would start another overlapping GIF and
        // scale cycle. The loop ends on its own once the GIF view is hidden, the activity is
        // finishing or it is no longer on the activity stack.
        if (isFinishing() || clockInAnimating ||
                clockInImage.getVisibility() == View.GONE ||
                !ActivityStack.containsSameActivity(this)) {
            return;
        }
        if (clockInImage.getVisibility() == View.GONE) {
            clockInTextImage.clearAnimation();
            clockInTextImage.setVisibility(View.GONE);
            clockInAnimating = false;
            return;
        }
        clockInAnimating = true;
        try {
            final ScaleAnimation slideAnimation = new ScaleAnimation(
                    0f, 1f,
                    0f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            slideAnimation.setDuration(1500);
            clockInTextImage.setVisibility(View.VISIBLE);
            clockInTextImage.startAnimation(slideAnimation);
            // Timeline of one cycle: the text grows from 0 to full size over 0–1500 ms, holds
            // until 2500 ms, shrinks until 4000 ms and is then hidden.
            clockInTextImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final ScaleAnimation slideAnimation = new ScaleAnimation(
                            1f, 0f,
                            1f, 0f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    slideAnimation.setDuration(1500);
                    clockInTextImage.startAnimation(slideAnimation);
                    clockInTextImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clockInTextImage.setVisibility(View.GONE);
                        }
                    }, 1500);
                }
            }, 2500);
            ImageLoadUtils.playGifOnce(this, R.drawable.gif_clock_in, clockInImage, new ImageLoadUtils.OnAnimationEnd() {
                @Override
                public void onAnimationEnd() {
                    // The next cycle starts 800 ms after the GIF finishes. The flag is cleared
                    // just before the restart so the guard above lets the restart through.
                    clockInImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clockInAnimating = false;
                            startClockInAnimation();
                        }
                    }, 800);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshUnreadBadge() {
        int unUserId = UserInfo.getInstance().getUserId();
        // Each counter key is suffixed with the user id, so counts are kept per account. For
        // example, user 42 reads "msg_like_new_count42". Missing keys count as 0, and the badge
        // shows only for a positive sum.
        int unreadNum = PreferencesUtil.getInt(this, "msg_assistant_new_count" + unUserId, 0) +
                PreferencesUtil.getInt(this, "msg_font_make_new_count" + unUserId, 0) +
                PreferencesUtil.getInt(this, "msg_like_new_count" + unUserId, 0) +
                PreferencesUtil.getInt(this, "msg_follow_new_count" + unUserId, 0);
        unreadMessageView.setVisibility((unreadNum > 0) ? View.VISIBLE : View.GONE);
    }

    /**
     * A null, empty or "0" count shows the plain clock-in label. Any other value must be a plain
     * integer string, because Integer.parseInt throws on anything else.
     */
    private void setClockInLabel(TextView textView, String count) {
        if (StringUtil.isEmpty(count) || count.equalsIgnoreCase("0")) {
            textView.setText("打卡");
        } else {
            textView.setText(getResources().getString(R.string.main_mine_clock_in_continue_day,
                    NumberFormatUtil.formatCount(Integer.parseInt(count))));
        }
    }

    /**
     * A null, empty or "0" count shows "0". Any other value must parse as an int before it is
     * formatted.
     */
    private void setNumberLabel(TextView textView, String count) {
        if (StringUtil.isEmpty(count) || count.equalsIgnoreCase("0")) {
            textView.setText("0");
        } else {
            textView.setText(NumberFormatUtil.formatCount(Integer.parseInt(count)));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super.onBackPressed so it applies to the finish this
        // triggers.
        overridePendingTransition(R.anim.fast_alpha_in, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the previous one are dropped, so a double tap cannot
        // open the same screen twice.
        if (AppUtil.isRapidClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_main_mine_fans_num:
            case R.id.tv_main_mine_fans:
                EventReporter.reportEvent(this, null, 273);
                startActivity(new Intent(this, ActivityFavorAndFansMvvm.class).putExtra("isFans", true).putExtra("targetUserId", UserInfo.getInstance().getUserId()));
                break;
            case R.id.tv_main_mine_follow_num:
            case R.id.tv_main_mine_favor:
                EventReporter.reportEvent(this, null, 272);
                startActivity(new Intent(this, ActivityFavorAndFansMvvm.class).putExtra("isFans", false).putExtra("targetUserId", UserInfo.getInstance().getUserId()));
                break;
            case R.id.img_mine_head:
            case R.id.text_mine_name:
                startActivity(new Intent(this, ActivityHomePage.class).putExtra("isSelf", true).putExtra("targetUserId", UserInfo.getInstance().getUserId()));
                break;
            case R.id.iv_clock_in:
            case R.id.tv_clock_in:
                EventReporter.reportEvent(this, null, 184);
                // The result comes back through onActivityResult, matched by signInRequestCode.
                openActivityForResult(SignInActivity.class, signInRequestCode);
                break;
            case R.id.layout_mine_setting:
                startActivity(new Intent(this, ActivitySettings.class));
                break;
            case R.id.layout_mine_font:
                startActivity(new Intent(this, ActivityMainMyFonts.class));
                break;
            case R.id.layout_others_font:
                startActivity(new Intent(this, ActivityLocalFont.class));
                break;
            case R.id.layout_my_production:
                startActivity(new Intent(this, ActivityMyProduct.class));
                EventReporter.reportEvent(this, null, 163);
                break;
            case R.id.layout_apply_sign:
                EventReporter.reportEvent(this, null, 222);
                startActivity(new Intent(this, ActivityMainApplySign.class));
                break;
            case R.id.layout_mine_about:
                startActivity(new Intent(this, ActivitySettingsAbout.class));
                break;
            case R.id.layout_my_order:
                startActivity(new Intent(this, ActivityOrdersList.class));
                EventReporter.reportEvent(this, null, 182);
                break;
            case R.id.iv_main_mine_cancel:
                onBackPressed();
                break;
            case R.id.iv_main_mine_message:
                EventReporter.reportEvent(this, null, 271);
                startActivity(new Intent(this, ActivityMessage.class));
                break;
        }
    }

    private static int signInRequestCode = 9999;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs for any result code, including a cancelled sign-in. The label and style are
        // rebuilt from whatever UserInfo now holds.
        if (requestCode == signInRequestCode) {
            setClockInLabel(clockInText, UserInfo.getInstance().getContinueSignCount());
            String signStatue = UserInfo.getInstance().getSignStatue();
            // A sign status of "1" switches to the clocked style and hides the GIF and hint. That
            // also ends the animation loop, which stops once the GIF view is GONE.
            if (!StringUtil.isEmpty(signStatue) && signStatue.equalsIgnoreCase("1")) {
                Drawable d = getResources().getDrawable(R.drawable.bg_main_mine_clocked);
                clockInText.setBackground(d);
                clockInTextImage.clearAnimation();
                clockInTextImage.setVisibility(View.GONE);
                clockInImage.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe
    public void onEvent(UserInfoRefreshEvent event) {
        // Any profile refresh event re-fetches the profile from the server instead of reusing the
        // cached values.
        setupSlidingPane();
    }
}
