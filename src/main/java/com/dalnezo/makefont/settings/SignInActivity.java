/*
 * Drives a daily sign-in screen: a date shown in Chinese and numeric form, a fortune line typed in
 * a chosen user font through a custom soft input, and a share card that slides in through a
 * MotionLayout. initData sends three requests to the presenter, and the public methods below fill
 * the views with the data handed to them. showSignInfo stores the ModelSignCheckedInfo that the
 * sign-in click and setupSlidingPane later read, so it must run before the sign-in button is used.
 * Signing in captures the card as a bitmap for upload; afterwards the same button opens the share
 * pane, whose bitmap the four share buttons send.
 */
package com.dalnezo.makefont.settings;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.constraint.motion.MotionLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.UserConfig;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.base.annotation.BindPresenter;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.DateUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.SensitiveWordFilter;
import com.dalnezo.makefont.commutil.TypefaceCache;
import com.dalnezo.makefont.commutil.http.StringUtil;
import com.dalnezo.makefont.commutil.share.ShareChannel;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;
import com.dalnezo.makefont.javaBean.ModelSignCheckedInfo;
import com.dalnezo.makefont.main.eventbus.FontEvents;
import com.dalnezo.makefont.settings.signin.SignInPresenter;
import com.dalnezo.makefont.settings.view.SoftInputEventListener;
import com.dalnezo.makefont.settings.view.TypefaceData;
import com.dalnezo.makefont.settings.view.TypefaceSoftInputView;

import org.greenrobot.eventbus.Subscribe;

@BindPresenter(presenter = SignInPresenter.class)
public class SignInActivity extends BaseActivity<SignInPresenter> implements View.OnClickListener {

    /**
     * Created in initSoftInput and detached in onDestroy; the font picker bound to inputEdit.
     */
    private TypefaceSoftInputView softInputView;

    private TextView fontNameText, signedTipsText;
    private TextView dayText, monthYearText, chineseDateText;

    private MotionLayout motionLayout;
    private View shareContentView;
    private EditText inputEdit;
    private TextView signInButton, signInShareTipsText;
    private ImageView lastShareImage, shootImage;
    private View currentShareView;

    private View userInfoLayout;
    private TextView userDescText;

    private TextView shareDlgTitleText;

    /**
     * Rebuilt on each expansion of the share pane; the share buttons send whatever bitmap the last
     * expansion produced.
     */
    private Bitmap shareBitmap;

    /**
     * onSignSuccess flips its signed flag locally, so later taps on the sign-in button open
     * sharing instead of signing again.
     */
    private ModelSignCheckedInfo signInfo;

    private TextView luckDescText;


    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_in;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View v = super.createContentView(inflater);

        motionLayout = (MotionLayout) v.findViewById(R.id.view_motion);

        dayText = (TextView) v.findViewById(R.id.tv_day);
        monthYearText = (TextView) v.findViewById(R.id.tv_month_year);
        inputEdit = (EditText) v.findViewById(R.id.et_input);
        chineseDateText = (TextView) v.findViewById(R.id.tv_chinese_date);
        shootImage = (ImageView) v.findViewById(R.id.iv_shoot);
        fontNameText = (TextView) v.findViewById(R.id.tv_font_name);

        luckDescText = (TextView) v.findViewById(R.id.tv_luck_desc);
        signedTipsText = (TextView) v.findViewById(R.id.tv_signed_tips);

        signInButton = (TextView) v.findViewById(R.id.tv_sign_in);
        signInShareTipsText = (TextView) v.findViewById(R.id.tv_sign_in_share_tips);
        shareDlgTitleText = (TextView) v.findViewById(R.id.tv_share_dlg_title);
        shareContentView = v.findViewById(R.id.vg_share_content);
        lastShareImage = (ImageView) v.findViewById(R.id.iv_last_share);
        currentShareView = v.findViewById(R.id.vg_current_share);

        userInfoLayout = v.findViewById(R.id.vg_user_info);
        ImageView userHeaderImage = (ImageView) v.findViewById(R.id.iv_user_header);
        TextView userNameText = (TextView) v.findViewById(R.id.tv_user_name);
        userDescText = (TextView) v.findViewById(R.id.tv_user_desc);

        ImageLoadUtils.displayImageWithPlaceholderId(userHeaderImage, R.drawable.bg_onlineimg_default_userportrait, UserConfig.getInstance().getReserved());
        userNameText.setText(UserConfig.getInstance().getUname());

        // Touch-driven transitions are off, so the share pane only moves through setShareExpanded.
        motionLayout.setInteractionEnabled(false);

        //OnClick
        v.findViewById(R.id.vg_sign_in).setOnClickListener(this);
        shootImage.setOnClickListener(this);
        v.findViewById(R.id.iv_close).setOnClickListener(this);
        v.findViewById(R.id.iv_share_wechat).setOnClickListener(this);
        v.findViewById(R.id.iv_share_friend_circle).setOnClickListener(this);
        v.findViewById(R.id.iv_share_qq).setOnClickListener(this);
        v.findViewById(R.id.iv_share_qzone).setOnClickListener(this);

        // The same asset typeface is applied only to the Chinese date and the day number.
        Typeface typeface = TypefaceCache.loadTypefaceFromAsset(getAssets(), "fonts/FZZCYSJW.TTF");

        chineseDateText.setTypeface(typeface);
        dayText.setTypeface(typeface);

        // Runs after inputEdit has been found, because the soft input attaches to it.
        initSoftInput();

        return v;
    }

    @Override
    public void initData(Bundle bundle) {
        getPresenter().loadShareDocument();
        getPresenter().loadSignStatus();
        getPresenter().loadData();
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public boolean useViewStateContainer() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vg_sign_in:
                softInputView.closePanel();

                // Already signed: the button only opens the share pane. Not signed: nothing
                // happens until signPicUrl is known; empty input goes straight to capture and
                // upload, while typed text is handed to the presenter for checking first.
                if (signInfo.hasSigned()) {
                    setShareExpanded(true);
                } else {
                    if (signInfo.signPicUrl != null) {
                        String inputText = inputEdit.getText().toString();
                        if (StringUtil.isEmpty(inputText)) {
                            setupSlidingPane();
                        } else {
                            getPresenter().verifySignText(inputText);
                        }
                    }
                }
                break;
            case R.id.iv_shoot:
                setShareExpanded(false);
                break;
            case R.id.iv_share_wechat:
                getPresenter().shareSignImage(ShareChannel.WECHAT, shareBitmap);
                break;
            case R.id.iv_share_friend_circle:
                getPresenter().shareSignImage(ShareChannel.FRIEND_CIRCLE, shareBitmap);
                break;
            case R.id.iv_share_qq:
                getPresenter().shareSignImage(ShareChannel.QQ_FRIEND, shareBitmap);
                break;
            case R.id.iv_share_qzone:
                getPresenter().shareSignImage(ShareChannel.QQ_SPACE, shareBitmap);
                break;
            case R.id.iv_close:
                closeActivity();
                break;
        }
    }

    public void applyTypefaceData(TypefaceData typefaceData) {
        softInputView.setTypefaceData(typefaceData);
    }

    public void applyWrittenFont(MainMyFontsWrittenItem item) {
        softInputView.selectItem(item);
    }

    public void showSignInfo(ModelSignCheckedInfo model, Bitmap bitmap) {
        this.signInfo = model;
        long millis = model.date;
        String chineseDateString = DateUtil.getChineseYear(millis) + "︻" + DateUtil.getChineseMonth(millis) + "︼" + DateUtil.getChineseDay(millis);
        // one character per line, shown vertically
        StringBuilder verticalBuilder = new StringBuilder();
        // For "ABC" this builds "A\nB\nC", with no newline after the last character.
        for (int i = 0, len = chineseDateString.length(); i < len; i++) {
            verticalBuilder.append(chineseDateString.charAt(i));
            if (i != len - 1) {
                verticalBuilder.append('\n');
            }
        }
        chineseDateText.setText(verticalBuilder.toString());

        String dayString = DateUtil.formatDay(millis);
        dayText.setText(dayString);

        String monthYearString = DateUtil.formatMonthYear(millis);
        monthYearText.setText(monthYearString);

        // For a signed user a saved bitmap replaces the live card; without one the live card
        // stays, marked with the signed tips, and input is locked. Unsigned users get the live
        // card with the tips hidden but still taking space.
        if (model.hasSigned()) {
            signInButton.setText("分享");
            signInShareTipsText.setVisibility(View.VISIBLE);

            if (bitmap != null) {
                currentShareView.setVisibility(View.GONE);
                lastShareImage.setVisibility(View.VISIBLE);
                lastShareImage.setImageBitmap(bitmap);
            } else {
                Logger.logError(getClassTag(), "onCheckSingComplete........user has sign but bitmap is null");
                currentShareView.setVisibility(View.VISIBLE);
                signedTipsText.setVisibility(View.VISIBLE);
                lastShareImage.setVisibility(View.GONE);
                inputEdit.setEnabled(false);
            }
        } else {
            signInButton.setText("签到");
            currentShareView.setVisibility(View.VISIBLE);
            signedTipsText.setVisibility(View.INVISIBLE);
            lastShareImage.setVisibility(View.GONE);
        }

        // Both counts are formatted into the string resource as its two arguments.
        String totalCount = String.valueOf(model.totalWriteFontCount);
        String totalPer = String.valueOf(model.totalWritePer);
        String writeInfo = getResources().getString(R.string.sing_in_share_write_info, totalCount, totalPer);
        userDescText.setText(writeInfo);

        // Switches to the content state only after every view holds the new data.
        showContentState();
    }

    /**
     * Applies the signed look through postOnUi without waiting for a reload, marks the cached
     * signInfo as signed if present, and opens the share pane.
     */
    public void onSignSuccess() {
        postOnUi(new Runnable() {
            @Override
            public void run() {
                Log.i(getClassTag(), "onSignSuccess......");

                if (signInfo != null) {
                    signInfo.setSigned(true);
                }

                signInShareTipsText.setVisibility(View.VISIBLE);
                signInButton.setText("分享");
                shareDlgTitleText.setText("签到成功！修改字体次数+1");
                inputEdit.setEnabled(false);
                signedTipsText.setVisibility(View.VISIBLE);
                setShareExpanded(true);
            }
        });
    }

    public void showFortune(String fortune) {
        // A null fortune leaves both the input and the luck line unchanged.
        if (fortune == null)
            return;

        // The first part fills the input, the second follows 宜 and the third follows 忌: "A#B#C"
        // gives input "A" and luck line "宜 B 忌 C", while "A" alone leaves the luck line empty.
        String[] fortuneArrays = fortune.split("#");

        if (fortuneArrays.length > 0) {
            inputEdit.setText(fortuneArrays[0]);
        }

        StringBuilder builder = new StringBuilder();

        if (fortuneArrays.length > 1) {
            builder
                    .append("宜 ")
                    .append(fortuneArrays[1]);
        }

        if (fortuneArrays.length > 2) {
            builder
                    .append(" 忌 ")
                    .append(fortuneArrays[2]);
        }

        luckDescText.setText(builder.toString());
    }

    /**
     * Locks the input and shows the signed tips, then waits one post on the tips view so that
     * change is laid out before the card is captured.
     */
    public void setupSlidingPane() {
        postOnUi(new Runnable() {
            @Override
            public void run() {
                inputEdit.setEnabled(false);

                signedTipsText.setVisibility(View.VISIBLE);

                // capture the share card once the tips are laid out
                signedTipsText.post(new Runnable() {
                    @Override
                    public void run() {
                        // The bitmap is taken while the tips are visible and the input is locked;
                        // both are put back before the request goes out.
                        Bitmap result = BitmapUtils.captureView(shareContentView);

                        signedTipsText.setVisibility(View.INVISIBLE);
                        inputEdit.setEnabled(true);

                        // Adds a slash only when missing: "img/sign" with date 123 gives
                        // "img/sign/123.png", and "img/sign/" gives the same.
                        StringBuilder builder = new StringBuilder(signInfo.signPicUrl);
                        if (!signInfo.signPicUrl.endsWith("/")) {
                            builder.append("/");
                        }
                        builder.append(signInfo.date)
                                .append(".png");
                        getPresenter().requestSignIn(builder.toString(), result);
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Progress 1 means the share pane is fully open, so back collapses it; at 0 or partway
        // through a transition the activity handles back normally.
        if (motionLayout.getProgress() == 1) {
            setShareExpanded(false);
        } else {
            super.onBackPressed();
        }
    }

    void setShareExpanded(boolean expand) {
        if (expand) {
            // A fresh bitmap of the card plus the user info is built on every expansion and shown
            // before the transition starts.
            shareBitmap = getPresenter().createShareBitmap(shareContentView, userInfoLayout);
            shootImage.setImageBitmap(shareBitmap);
            motionLayout.transitionToEnd();
        } else {
            motionLayout.transitionToStart();
        }
    }

    void initSoftInput() {
        softInputView = new TypefaceSoftInputView(getContext());

        softInputView.attachTo(this, inputEdit);

        // Picking a font relabels the font name with a "字 " prefix; a requested font is passed to
        // the presenter for download.
        softInputView.setSoftInputEventListener(new SoftInputEventListener() {
            @Override
            public void onTypefaceChanged(MainMyFontsWrittenItem item) {
                String name = "字 " + item.getZiku_name();
                fontNameText.setText(name);
            }

            @Override
            public void onTypefaceRequested(MainMyFontsWrittenItem item) {
                Logger.logInfo(getClassTag(), "onRequestDownloadTypeface......." + item.toString());
                getPresenter().downloadFont(item);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Detaches the keyboard observer and releases the static SensitiveWordFilter when the
        // screen goes away.
        super.onDestroy();

        softInputView.dismissKeyboardObserver();
        SensitiveWordFilter.release();
    }

    /**
     * Reads 0 until the image view has been laid out.
     */
    public int getSignImageWidth() {
        return lastShareImage.getWidth();
    }

    /**
     * Any font detail update makes the presenter reload its data.
     */
    @Subscribe
    public void onEvent(FontEvents.FontDetailUpdateEvent event) {
        Log.i(getClassTag(), "onEvent(MainEvent.OnFontImportSuccess).......");
        getPresenter().loadData();
    }
}
