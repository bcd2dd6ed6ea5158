/*
 * Runs the login screen, which accepts a phone number with either a password or an SMS code, or
 * signs in through QQ or WeChat. onCreate first turns intent extras and the data URI into a
 * SplashBean jump or a product or target id. If a user id is already stored, it forwards straight
 * to ActivityMainNew and finishes. Otherwise it builds the form, switches between code mode and
 * password mode with a slide-and-fade animation, and shows the first-run navigation or the privacy
 * dialog. SMS results arrive through the SMSSDK handler registered in onResume, and QQ results
 * arrive through onActivityResult. The phone and QQ paths both end by fetching the profile into
 * the UserInfo singleton and then opening ActivityMainNew.
 */
package com.dalnezo.makefont.login;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ApiManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.ShareHelper;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.Country;
import com.dalnezo.makefont.commbean.LoginThirdResponse;
import com.dalnezo.makefont.commbean.PhoneRegisterResponse;
import com.dalnezo.makefont.commbean.QQunionIDBean;
import com.dalnezo.makefont.commbean.SplashBean;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppInstallChecker;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.HashUtil;
import com.dalnezo.makefont.commutil.KeyboardUtils;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.NumberFormatUtil;
import com.dalnezo.makefont.commutil.StringUtil;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.commview.OneButtonDialog;
import com.dalnezo.makefont.commview.ProgressDialog2;
import com.dalnezo.makefont.commview.ProtocolDialog;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.javaBean.UserItem;
import com.dalnezo.makefont.main.ActivityMainNew;
import com.dalnezo.makefont.main.ActivityNavigation;
import com.dalnezo.makefont.main.api.FontApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every click in the screen through one onClick switch. The login state lives in the
 * fields below and is shared by the UI callbacks and by the SDK callbacks, which are moved onto
 * the UI thread.
 */
public class LoginMainActivity extends BaseActivity implements View.OnClickListener {

    private View clearPhoneIcon, clearPwdIcon;
    private RelativeLayout pwdAssistLayout, codeAssistLayout;
    private LinearLayout codeLoginLayout, pwdLoginLayout;
    private ImageView pwdShowIcon;
    private EditText phoneEdit, pwdEdit, codeEdit;
    private TextView loginButton, codeLoginTv, loginModeTv, sendCodeTv;

    /**
     * Underlines beneath the phone, code and password fields. The focused field's underline is
     * marked selected and drawn 1.5dp thick, and the others are 1dp.
     */
    private View phoneLine, fixNumLine, pwdLine;

    private ProgressDialog2 progressDialog;
    /**
     * False means SMS-code mode, which is the initial layout. It decides which second field
     * inputWatcher and loginWithPhone read.
     */
    private boolean pwdLoginMode = false;
    /**
     * Tracks whether the password is shown in plain text. It is flipped by the eye icon in
     * onClick.
     */
    private boolean pwdVisible = false;

    private TextView countryCodeTv;

    /**
     * Dialing prefix without the plus sign. Only the value 86 gets local phone-format validation
     * and a direct SMS send; every other prefix goes through a device check first.
     */
    private int countryCode = 86;
    /**
     * Reset to "" by loadSplashBean, so updateDefaultInputs leaves the phone field untouched
     * unless something assigns this first.
     */
    private String phoneNumber;
    private SplashBean splashBean;
    /**
     * Read from the "isDoNoting" extra. When true, a successful login only finishes this screen
     * and does not open ActivityMainNew.
     */
    private boolean doNothing;
    /**
     * Set from the "productId" and "targetId" query parameters of the launch URI. They are
     * forwarded to ActivityMainNew after login.
     */
    private String productionId, targetUserId;
    /**
     * Set from the launch URI's n_type, act_id and act_type parameters. When both n_type and
     * act_id are present, they build a jump SplashBean of jumpType 2.
     */
    private String h5NType, adId, h5ActType;
    /**
     * True once onCreate has built a jump SplashBean from extras or the URI. loadSplashBean then
     * keeps that bean instead of reading the "splashBean" extra.
     */
    private Boolean hasSplashJump = false;
    private Boolean hasProductionId = false;

    private Boolean hasTargetUserId = false;

    /**
     * Set when the first-run navigation screen was launched. setInputsEnabled then restores the
     * alternate login button text instead of the normal text.
     */
    private boolean navigationShown;
    /**
     * Only one timer is kept. startCountDown cancels the previous one, and onDestroy cancels the
     * live one.
     */
    private CountDownTimer countDownTimer;

    private com.tencent.tauth.Tencent tencentApi;
    /**
     * Filled from the QQ auth result and the QQ profile, and then passed to
     * LoginLogic.checkThirdAccountLogin.
     */
    private String qqOpenId, qqNickname, qqAvatarUrl;
    private String qqAccessToken = "";

    /**
     * Shared by all three EditTexts. It recomputes the login button state and the clear icons
     * after every edit, whichever field changed.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // All three values are trimmed, so a field that holds only spaces counts as empty.
            String phone = phoneEdit.getText().toString().trim();
            String pwd = pwdEdit.getText().toString().trim();
            String fixNum = codeEdit.getText().toString().trim();
            // Enables login only when a phone number is present and the second field for the
            // current mode is also present. For example, in code mode with phone "138..." and an
            // empty code, the button stays disabled even if a password is typed.
            if (!TextUtils.isEmpty(phone) && ((pwdLoginMode && !TextUtils.isEmpty(pwd)) || (!pwdLoginMode && !TextUtils.isEmpty(fixNum)))) {
                loginButton.setEnabled(true);
                loginButton.setClickable(true);
            } else {
                // The disabled branch leaves clickable unchanged. The enabled state alone blocks
                // the click here.
                loginButton.setEnabled(false);
            }
            // Only the focused field's clear icon is updated. The focus listeners handle the icon
            // of a field that is losing focus.
            if (pwdEdit.isFocused()) {
                clearPwdIcon.setVisibility(TextUtils.isEmpty(pwdEdit.getText()) ? View.INVISIBLE : View.VISIBLE);
            }
            if (phoneEdit.isFocused()) {
                clearPhoneIcon.setVisibility(TextUtils.isEmpty(phoneEdit.getText()) ? View.INVISIBLE : View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the window background drawable, so only the layout paints the screen.
        getWindow().setBackgroundDrawable(null);
        tencentApi = com.tencent.tauth.Tencent.createInstance("YOUR_QQ_APP_ID", this);
        Intent intent = getIntent();
        // The key is spelled "isDoNoting", and callers and ActivityPwdFind must use the same
        // spelling.
        doNothing = intent.getBooleanExtra("isDoNoting", false);

        String n_type = intent.getStringExtra("n_type");
        String adurl = intent.getStringExtra("adurl");
        String act_type = intent.getStringExtra("act_type");
        String n_status = intent.getStringExtra("n_status");
        Logger.logError("LoginMainActivity", "n_type=" + n_type + "   adurl=" + adurl);
        // Builds a candidate jump from the push-style extras n_type, adurl, act_type and n_status.
        // It becomes this.splashBean only if both adurl and a numeric n_type are present.
        SplashBean splashBean2 = new SplashBean();
        if (adurl != null) {
            splashBean2.setAdurl(adurl);
        }
        // Only the literal "0" is kept as n_status; any other value, null included, is stored as
        // "-1".
        if ("0".equalsIgnoreCase(n_status)) {
            splashBean2.setN_status(n_status);
        } else {
            splashBean2.setN_status("-1");
        }
        if (n_type != null) {
            // n_type is expected to be a decimal integer string here. A missing n_type becomes -1,
            // which later marks the jump as absent.
            splashBean2.setN_type(Integer.parseInt(n_type));
        } else {
            splashBean2.setN_type(-1);
        }
        if (act_type != null) {
            splashBean2.setAct_type(Integer.parseInt(act_type));
        }
        // An extras jump needs both adurl and n_type. For example, adurl="x" with n_type="11"
        // gives jumpType 1, and the type is then rewritten to 6 before use.
        if (splashBean2.getAdurl() != null && splashBean2.getN_type() != -1) {
            splashBean2.setJumpType(1);
            this.splashBean = splashBean2;
            if (splashBean.getN_type() == 11) {
                splashBean.setN_type(6);
            }
            Logger.logError("qHp", "splashBean2 = " + splashBean);
            hasSplashJump = true;
        }

        // Values from the data URI are read after the extras, so a URI carrying n_type and act_id
        // overwrites the extras jump on the same bean with jumpType 2.
        Uri uri = getIntent().getData();
        if (uri != null) {
            productionId = uri.getQueryParameter("productId");
            targetUserId = uri.getQueryParameter("targetId");
            h5NType = uri.getQueryParameter("n_type");
            adId = uri.getQueryParameter("act_id");
            h5ActType = uri.getQueryParameter("act_type");
            Logger.logError("qHp", "productionId: " + productionId + "   targetUserId = " + targetUserId + "   h5_n_type = " + h5NType + "   h5_adurl = " + adId + "   h5_act_type = " + h5ActType);
        }
        if (productionId != null) {
            hasProductionId = true;
        }
        if (targetUserId != null) {
            hasTargetUserId = true;
        }
        // Reuses splashBean2, so any act_type from the extras is kept unless the URI supplies its
        // own act_type.
        if (h5NType != null && adId != null) {
            splashBean2.setAdurl(adId);
            splashBean2.setN_type(NumberFormatUtil.toInt(h5NType));
            splashBean2.setN_status("0");
            splashBean2.setJumpType(2);
            try {
                if (h5ActType != null) {
                    splashBean2.setAct_type(NumberFormatUtil.toInt(h5ActType));
                }
                this.splashBean = splashBean2;
                hasSplashJump = true;
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        // Already logged in: forwards straight to the main screen, choosing the first that applies
        // of jump bean, product id and target id. It then finishes and returns before any layout
        // is inflated, so no view field is ever initialised on this path.
        if (UserInfo.getInstance().getUserId() > 0) {//已经登陆
            if (hasSplashJump) {
                startActivity(new Intent(LoginMainActivity.this, ActivityMainNew.class).putExtra("splashBean", splashBean2));
            } else if (hasProductionId) {
                startActivity(new Intent(LoginMainActivity.this, ActivityMainNew.class).putExtra("production_id", productionId));
            } else if (hasTargetUserId) {
                startActivity(new Intent(LoginMainActivity.this, ActivityMainNew.class).putExtra("target_id", targetUserId));
            } else {
                startActivity(new Intent(LoginMainActivity.this, ActivityMainNew.class));
            }
            finish();
            overridePendingTransition(R.anim.fast_alpha_in, R.anim.fast_alpha_out);
            return;
        }

        setContentView(R.layout.activity_login_main);
        EventReporter.reportEvent(this, null, 97);
        // Must run after the jump parsing above, because it reads the "splashBean" extra only when
        // no jump was derived.
        loadSplashBean(intent);
        // The order matters. setupSlidingPane binds the views that updateDefaultInputs and
        // checkPrivacyAgreement write to.
        setupSlidingPane();
        updateDefaultInputs();
        checkPrivacyAgreement();
    }

    /**
     * Resets the phone prefill and the country code to 86. It takes the serialized "splashBean"
     * extra only when onCreate found no jump of its own, and a failed cast or read is only logged.
     */
    private void loadSplashBean(Intent intent) {
        phoneNumber = "";
        countryCode = 86;
        if (intent != null && !hasSplashJump) {
            try {
                splashBean = (SplashBean) intent.getSerializableExtra("splashBean");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * setIntent comes first so that handleIntentSplash reads the new intent's extras and not those
     * of the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntentSplash();
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears every SMSSDK handler before registering, so repeated resumes leave exactly one
        // handler bound to this activity.
        SMSSDK.unregisterAllEventHandler();
        // Every SMS result for both sending and verifying comes through here on an SDK thread.
        // Event 3 is routed to onSmsVerifyResult and event 2 to onSmsSendResult; other events are
        // ignored.
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                //验证码校验
                if (event == 3) {
                    onSmsVerifyResult(result, data);

                } else if (event == 2) {
                    //验证码发送结果
                    onSmsSendResult(result, data);
                }
            }
        });
    }

    /**
     * Binds every view and listener. Clicks on the agreement links, the login-mode toggles, the
     * send button and the clear icons all go to this activity's onClick.
     */
    private void setupSlidingPane() {
        findViewById(R.id.weixin_login_ll).setOnClickListener(this);
        findViewById(R.id.qq_login_ll).setOnClickListener(this);
        findViewById(R.id.text_loginmain_agreement).setOnClickListener(this);
        findViewById(R.id.text_privacy_agreement).setOnClickListener(this);

        loginModeTv = (TextView) findViewById(R.id.tv_phone_login_mode);
        loginModeTv.setText(getResources().getString(R.string.login_by_verification_code_str));

        pwdLoginLayout = (LinearLayout) findViewById(R.id.ll_login_pwd);
        codeLoginLayout = (LinearLayout) findViewById(R.id.ll_login_verify);
        pwdAssistLayout = (RelativeLayout) findViewById(R.id.rl_login_pwd_assist);
        codeAssistLayout = (RelativeLayout) findViewById(R.id.rl_login_verify_assist);
        pwdShowIcon = (ImageView) findViewById(R.id.pwd_show_type);
        countryCodeTv = (TextView) findViewById(R.id.activity_login_phone_country_code);
        phoneEdit = (EditText) findViewById(R.id.login_phone_num_et);
        codeEdit = (EditText) findViewById(R.id.register_fix_num_et);
        pwdEdit = (EditText) findViewById(R.id.login_pwd_num_et);
        sendCodeTv = (TextView) findViewById(R.id.register_send_fix_num_tv);
        codeLoginTv = (TextView) findViewById(R.id.login_by_verification_code_tv);
        loginButton = (TextView) findViewById(R.id.login_ensure_tv);

        phoneLine = findViewById(R.id.v_line_phone_num);
        fixNumLine = findViewById(R.id.v_line_fix_num);
        pwdLine = findViewById(R.id.v_line_pwd);

        findViewById(R.id.login_by_password_tv).setOnClickListener(this);
        findViewById(R.id.login_cannot_receive_tv).setOnClickListener(this);
        findViewById(R.id.pwd_show_type).setOnClickListener(this);
        clearPwdIcon = findViewById(R.id.ic_edit_clear_pwd);
        clearPhoneIcon = findViewById(R.id.ic_edit_clear_phone);
        findViewById(R.id.login_forgot_pwd_tv).setOnClickListener(this);
        countryCodeTv.setOnClickListener(this);
        codeLoginTv.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        sendCodeTv.setOnClickListener(this);
        clearPhoneIcon.setOnClickListener(this);
        clearPwdIcon.setOnClickListener(this);
        // One watcher on all three inputs keeps the login button in step with whichever field is
        // required by the current mode.
        phoneEdit.addTextChangedListener(inputWatcher);
        codeEdit.addTextChangedListener(inputWatcher);
        pwdEdit.addTextChangedListener(inputWatcher);

        // The focus handlers run on both gain and loss of focus and do not check hasFocus. The
        // last field to report a change therefore sets which underline is highlighted.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                phoneLine.setSelected(true);
                setLineHeight(phoneLine, DensityUtil.dp2px(1.5f));
                fixNumLine.setSelected(false);
                setLineHeight(fixNumLine, DensityUtil.dp2px(1f));
                pwdLine.setSelected(false);
                setLineHeight(pwdLine, DensityUtil.dp2px(1f));
                if (!TextUtils.isEmpty(phoneEdit.getText())) {
                    clearPhoneIcon.setVisibility(View.VISIBLE);
                }
                clearPwdIcon.setVisibility(View.INVISIBLE);
            }
        });
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                phoneLine.setSelected(false);
                setLineHeight(phoneLine, DensityUtil.dp2px(1f));
                fixNumLine.setSelected(true);
                setLineHeight(fixNumLine, DensityUtil.dp2px(1.5f));
                pwdLine.setSelected(false);
                setLineHeight(pwdLine, DensityUtil.dp2px(1f));

                clearPhoneIcon.setVisibility(View.INVISIBLE);
                clearPwdIcon.setVisibility(View.INVISIBLE);
            }
        });
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                phoneLine.setSelected(false);
                setLineHeight(phoneLine, DensityUtil.dp2px(1f));
                fixNumLine.setSelected(false);
                setLineHeight(fixNumLine, DensityUtil.dp2px(1f));
                pwdLine.setSelected(true);
                setLineHeight(pwdLine, DensityUtil.dp2px(1.5f));
                clearPhoneIcon.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(pwdEdit.getText())) {
                    clearPwdIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        // Replaces the password field's key listener so that only the characters in
        // R.string.login_only_can_input can be typed. The field still reports a password input
        // type.
        pwdEdit.setKeyListener(new DigitsKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }

            @Override
            protected char[] getAcceptedChars() {
                return getString(R.string.login_only_can_input).toCharArray();
            }
        });
    }

    /**
     * Keeps the underline's total footprint fixed at 1.5dp by padding the bottom with the
     * difference. For example, if dp2px gives 3 for 1.5dp and 2 for 1dp, a 1dp line gets 1px of
     * bottom padding and a 1.5dp line gets none.
     */
    private void setLineHeight(View view, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.requestLayout();
        if (DensityUtil.dp2px(1.5f) - height > 0) {
            view.setPadding(0, 0, 0, DensityUtil.dp2px(1.5f) - height);
        } else {
            view.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Shows the current country code through the country_code format string, and prefills the
     * phone field only when phoneNumber is not empty.
     */
    private void updateDefaultInputs() {
        countryCodeTv.setText(getString(R.string.country_code, countryCode));
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneEdit.setText(phoneNumber);
        }
    }

    /**
     * Runs once per layout creation. The first launch opens the navigation screen and records that
     * it was shown; later launches show the privacy dialog until it is accepted.
     */
    private void checkPrivacyAgreement() {
        if (!FontConfig.getInstance().isPersonalNavigationShowed()) {
            // The flag is saved before the navigation screen is started, so it is shown only once
            // even if the user leaves it early.
            FontConfig.getInstance().setPersonalNavigationShowed(true);
            Intent intent = new Intent(this, ActivityNavigation.class);
            intent.putExtra("check_privacy", "yes");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slowly_alpha_out);
            navigationShown = true;
            loginButton.setText("开启造字之旅");
        } else if (!FontConfig.getInstance().isPersonalPrivacyPolicyShowed()) {//显示隐私协议
            // The dialog cannot be cancelled. Accepting saves the flag, and declining closes every
            // activity tracked by ActivityStack.
            new ProtocolDialog.ProtocolDialogBuilder(this)
                    .setCancelable(false)
                    .setPositiveButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FontConfig.getInstance().setPersonalPrivacyPolicyShowed(true);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityStack.finishAll();
                        }
                    })
                    .build()
                    .show();
        }
    }

    /**
     * Clears both underline highlights, then swaps the field rows and the assist rows. The caller
     * updates pwdLoginMode and the mode label.
     */
    private void switchLoginMode(boolean toPwdLogin) {
        fixNumLine.setSelected(false);
        pwdLine.setSelected(false);
        if (toPwdLogin) {
            animateSwitch(codeLoginLayout, pwdLoginLayout, codeAssistLayout, pwdAssistLayout);
        } else {
            animateSwitch(pwdLoginLayout, codeLoginLayout, pwdAssistLayout, codeAssistLayout);
        }
    }

    /**
     * Slides the two outgoing views up by width_60 over 400ms. When each slide ends, its view is
     * hidden, its offset reset, and the matching incoming view made visible and faded in over
     * 300ms. The two pairs run in parallel.
     */
    private void animateSwitch(final View outView1, final View inView1, final View outView2, final View inView2) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(outView1, "translationY", 0, -getResources().getDimension(R.dimen.width_60));
        anim.setDuration(400);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The translation is reset before hiding, so the view is back in place when it is
                // shown again on the next switch.
                outView1.setTranslationY(0);
                outView1.setVisibility(View.GONE);
                inView1.setVisibility(View.VISIBLE);
                ObjectAnimator inAnim = ObjectAnimator.ofFloat(inView1, "alpha", 0, 1f);
                inAnim.setDuration(300);
                inAnim.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();

        ObjectAnimator anim2 = ObjectAnimator.ofFloat(outView2, "translationY", 0, -getResources().getDimension(R.dimen.width_60));
        anim2.setDuration(400);
        anim2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                outView2.setTranslationY(0);
                outView2.setVisibility(View.GONE);
                inView2.setVisibility(View.VISIBLE);
                // Both underlines return to 1dp because the newly shown field has no focus yet.
                setLineHeight(pwdLine, DensityUtil.dp2px(1f));
                setLineHeight(fixNumLine, DensityUtil.dp2px(1f));

                ObjectAnimator inAnim2 = ObjectAnimator.ofFloat(inView2, "alpha", 0, 1f);
                inAnim2.setDuration(300);
                inAnim2.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim2.start();
    }

    /**
     * Locks or unlocks the whole form while a login request is pending. Each failure path in the
     * login flows calls this with true to hand the form back.
     */
    private void setInputsEnabled(boolean enabled) {
        phoneEdit.setEnabled(enabled);
        pwdEdit.setEnabled(enabled);
        codeEdit.setEnabled(enabled);
        sendCodeTv.setEnabled(enabled);
        loginButton.setEnabled(enabled);
        loginButton.setClickable(enabled);

        if (enabled) {
            // Restores the alternate text when the first-run navigation was shown, so the label
            // does not revert to the normal text after a failed attempt.
            loginButton.setText(navigationShown ? "开启造字之旅" : "立即登录");
            loginButton.setSelected(false);
            loginButton.setPressed(false);
        } else {
            loginButton.setText("登录中");
            loginButton.setSelected(true);
            loginButton.setPressed(true);
        }
    }

    /**
     * isAuto is true only when switchToCodeLogin triggers the send, which then skips the
     * rapid-click guard because it follows a dialog button press.
     */
    private void sendVerifyCode(boolean isAuto) {

        Logger.logError("qHp", "clickToSendFixNum 000");

        if (!isAuto) {
            if (AppUtil.isRapidClick()) {
                return;
            }
        }


        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            ToastUtil.showResIn(this, R.string.network_not_available, ToastUtil.longDuration);
            return;
        }
        if (TextUtils.isEmpty(phoneEdit.getText())) {
            ToastUtil.showIn(this, getString(R.string.oauth_phone_null), ToastUtil.longDuration);
            EventReporter.reportEvent(this, null, 70);
            return;
        }
        final String phone = phoneEdit.getText().toString().trim();
        // Phone-format validation applies only to the 86 prefix; numbers with other prefixes are
        // sent as typed.
        if (countryCode == 86 && !StringUtil.matchesTextPattern(phone)) {
            ToastUtil.showIn(this, getString(R.string.oauth_phone_error), ToastUtil.longDuration);
            EventReporter.reportEvent(this, null, 70);
            return;
        }
        // Disabled before the request. Each failure callback re-enables it, and on success the
        // countdown takes over the button.
        sendCodeTv.setEnabled(false);

        Logger.logError("qHp", "clickToSendFixNum 111");

        // The 86 prefix sends at once. Other prefixes first ask the server through checkDevice,
        // and a false result is shown as the daily SMS limit being reached.
        if (countryCode == 86) {
            SMSSDK.getVerificationCode(String.valueOf(countryCode), phone, smsEventHandler);
        } else {
            ApiManager.getInstance().checkDevice(new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    // Async callbacks return early when this activity is no longer tracked in
                    // ActivityStack, so they do not touch a closed screen.
                    if (!ActivityStack.containsSameActivity(LoginMainActivity.this)) {
                        return;
                    }
                    if (result) {
                        SMSSDK.getVerificationCode(String.valueOf(countryCode), phone, smsEventHandler);
                    } else {
                        ToastUtil.show("今日短信已超上限");
                        sendCodeTv.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (!ActivityStack.containsSameActivity(LoginMainActivity.this)) {
                        return;
                    }
                    ToastUtil.show("获取验证码失败");
                    sendCodeTv.setEnabled(true);
                }
            });
        }
    }

    /**
     * Called from the SMSSDK thread. Hops to the UI thread; a result of -1 is treated as a
     * verified code and logs in by phone through smsLogin.
     */
    private void onSmsVerifyResult(final int result, final Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == -1) {//验证码校验成功
                    ApiManager.getInstance().smsLogin(countryCode + "", phoneEdit.getText().toString().trim(), new ResultCallback() {

                        @Override
                        public void onSuccess(Object o) {
                            // smsLogin hands back the user id as a string. It is parsed to an int
                            // and passed to loadUserProfile, which stores the session.
                            handleUserIdResult((String) o);
                        }

                        public void handleUserIdResult(String result) {
                            int userId = Integer.parseInt(result);
                            loadUserProfile(userId);
                        }

                        @Override
                        public void onFailure(String message) {
                            setInputsEnabled(true);
                            ToastUtil.showIn(LoginMainActivity.this, "登录失败，请稍后尝试", 1);
                        }
                    });
                } else {//失败
                    // On a failed check the form is unlocked again, and data is cast to Throwable
                    // for logging.
                    EventReporter.reportEvent(LoginMainActivity.this, null, 71);
                    setInputsEnabled(true);
                    ToastUtil.show("验证码不正确");
                    ((Throwable) data).printStackTrace();
                }
            }
        });
    }

    /**
     * Handles the result of a send request on the UI thread. A result of -1 starts the countdown;
     * any other result re-enables the send button and shows the SDK's error text if it has one.
     */
    private void onSmsSendResult(final int result, final Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == -1) {
                    Logger.logError("OauthSecondActivity", "result == SMSSDK.RESULT_COMPLETE");
                    Logger.logError("qHp", "验证码已发送");
                    startCountDown();
                } else {
                    sendCodeTv.setEnabled(true);

                    try {
                        Throwable throwable = (Throwable) data;
                        // The SDK error message is parsed as JSON, and only the text before the
                        // first full-width comma of its "detail" field is shown. For example,
                        // "A，B" shows "A". A parse failure falls through to the generic toast.
                        JSONObject object = new JSONObject(throwable.getMessage());
                        String des = object.optString("detail");
                        if (!TextUtils.isEmpty(des)) {
                            ToastUtil.show(des.contains("，") ? des.substring(0, des.indexOf("，")) : des);
                            return;
                        }
                    } catch (Exception e) {
                        cn.smssdk.utils.SMSLog.getInstance().w(e);
                    }
                    ToastUtil.show("获取验证码失败");
                }
            }
        });
    }

    /**
     * Shows a 60-second countdown with 1-second ticks on the send button and keeps the button
     * disabled until onFinish re-enables it.
     */
    private void startCountDown() {
        ToastUtil.showIn(this, "验证码已发送", ToastUtil.longDuration);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 59400ms left shows "(59s)", because the integer division drops the
                // fraction.
                sendCodeTv.setText("重新获取(" + millisUntilFinished / 1000 + "s)");
                sendCodeTv.setTextColor(0xFFC7C7C7);
                sendCodeTv.setEnabled(false);
            }

            @Override
            public void onFinish() {
                sendCodeTv.setText("重新获取");
                sendCodeTv.setTextColor(0xFFFF762B);
                sendCodeTv.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    /**
     * Locks the form first, then validates. Each rejection unlocks the form again, so the button
     * is never left stuck in the "logging in" state.
     */
    private void loginWithPhone() {
        Logger.logError("qHp", "1");
        setInputsEnabled(false);
        // The rapid-click check runs after locking, so a rejected double tap briefly toggles the
        // form state.
        if (AppUtil.isRapidClick()) {
            setInputsEnabled(true);
            return;
        }
        final String phone = phoneEdit.getText().toString().trim();
        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            ToastUtil.showResIn(this, R.string.network_not_available, ToastUtil.longDuration);
            setInputsEnabled(true);
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showIn(this, getString(R.string.oauth_phone_null), ToastUtil.longDuration);
            EventReporter.reportEvent(this, null, 68);
            setInputsEnabled(true);
            return;
        }
        if (countryCode == 86 && !StringUtil.matchesTextPattern(phone)) {
            ToastUtil.showIn(this, getString(R.string.oauth_phone_error), ToastUtil.longDuration);
            EventReporter.reportEvent(this, null, 68);
            setInputsEnabled(true);
            return;
        }
        if (pwdLoginMode) {
            //手机号+密码登录
            String pwd = pwdEdit.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                setInputsEnabled(true);
                ToastUtil.showIn(this, getString(R.string.login_pwd_null), 1);
                EventReporter.reportEvent(this, null, 69);
                return;
            }
            // Password rules run in order: non-empty, then every character matches
            // StringUtil.isFullMatch, then a length of 6 to 20. For example, "abc12" passes the
            // pattern but fails on its length of 5.
            if (!StringUtil.isFullMatch(pwd)) {
                ToastUtil.showResIn(this, R.string.login_pwd_wrong, 1);
                EventReporter.reportEvent(this, null, 69);
                setInputsEnabled(true);
                return;
            }
            if (pwd.length() < 6 || pwd.length() > 20) {
                ToastUtil.showResIn(this, R.string.login_pwd_length_wrong, 1);
                EventReporter.reportEvent(this, null, 69);
                setInputsEnabled(true);
                return;
            }
            Logger.logError("qHp", "调用登录接口");
            // Only a hash of the password from HashUtil is sent. The callback may run off the UI
            // thread, so it posts back to it before touching views.
            LoginLogic.getInstance().doPhoneRegister(phone, HashUtil.hash(pwd), countryCode + "", new LoginCallback() {
                @Override
                public void onPhoneRegister(boolean isSuccess, final PhoneRegisterResponse response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!ActivityStack.containsSameActivity(LoginMainActivity.this)) {
                                return;
                            }
                            Logger.logError("qHp", "登录完成 = " + String.valueOf(response));
                            // Code 0 with a non-empty user_id proceeds to the profile fetch. Codes
                            // -1, -2 and -4 each get their own prompt, and anything else, a null
                            // response included, gets the generic failure toast.
                            if (response != null && response.getCode() == 0 && response.getData().user_id != null && response.getData().user_id.length() > 0) {
                                loadUserProfile(Integer.parseInt(response.getData().user_id));
                            } else {
                                if (response != null && response.getCode() == -1) {
                                    setInputsEnabled(true);
                                    showWrongPasswordDialog();
                                } else {
                                    if (response != null && response.getCode() == -2) {
                                        setInputsEnabled(true);
                                        showNotRegisteredDialog();
                                    } else {
                                        if (response != null && response.getCode() == -4) {
                                            setInputsEnabled(true);
                                            ToastUtil.showIn(LoginMainActivity.this, "用户名或密码错误", 1);
                                        } else {
                                            setInputsEnabled(true);
                                            ToastUtil.showIn(LoginMainActivity.this, "登录失败，请稍后尝试", 1);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            });

        } else {
            //手机号+验证码登录
            String verify = codeEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(verify)) {
                // Only submits the code. The outcome arrives later through the SMSSDK handler as
                // event 3, so the form stays locked until onSmsVerifyResult unlocks it or logs in.
                SMSSDK.submitVerificationCode(String.valueOf(countryCode), phone, verify);
            } else {
                setInputsEnabled(true);
                ToastUtil.show("请输入验证码");
            }
        }
    }

    /**
     * Final step of every phone login. Fetches the profile for userId, writes the user id and the
     * profile fields into the UserInfo singleton, and leaves the screen.
     */
    private void loadUserProfile(final int userId) {
        ApiManager.getInstance().getUserInfo("" + userId, new ResultCallback<UserItem>() {
            @Override
            public void onSuccess(UserItem itemRet) {
                if (!ActivityStack.containsSameActivity(LoginMainActivity.this)) {
                    return;
                }
                // The user id is saved only after the profile loads. A failed fetch therefore
                // leaves the user logged out and unlocks the form.
                UserInfo.getInstance().setUserId(userId);
                UserInfo.getInstance().setPhoneNumber(itemRet.userName);
                UserInfo.getInstance().setAccessToken(itemRet.userHeadImage);
                UserInfo.getInstance().setEmail(itemRet.userSign);
                UserInfo.getInstance().setCityName(itemRet.fontCount);
                UserInfo.getInstance().setProvinceName(itemRet.productionCount);
                UserInfo.getInstance().setRegion(itemRet.userTab);
                UserInfo.getInstance().setDeviceId(itemRet.userFollowedCount);
                UserInfo.getInstance().setRegistrationId(itemRet.userFollowCount);
                UserInfo.getInstance().setAvatarPath(itemRet.userTotalZanCount);
                UserInfo.getInstance().setSignature(itemRet.totalWriteFontCount);

                ToastUtil.showIn(LoginMainActivity.this, "登录成功", 1);

                // When doNothing is set the activity just finishes, returning to whatever screen
                // opened it. Otherwise the main screen opens with the stored splashBean.
                if (!doNothing) {
                    startActivity(new Intent(LoginMainActivity.this, ActivityMainNew.class)
                            .putExtra("splashBean", splashBean));
                    EventReporter.reportEvent(LoginMainActivity.this, null, 98);
                }
                finish();
            }

            @Override
            public void onFailure(String message) {
                if (!ActivityStack.containsSameActivity(LoginMainActivity.this)) {
                    return;
                }
                setInputsEnabled(true);
                ToastUtil.showIn(LoginMainActivity.this, "获取个人信息失败", ToastUtil.longDuration);
            }
        });
    }

    /**
     * Offered after response code -2. The positive button switches to code mode and sends a code
     * automatically.
     */
    private void showNotRegisteredDialog() {
        new ConfirmDialog.ConfirmDialogBuilder(this)
                .setCancelable(false)
                .setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setTitle("【温馨提示】")
                .setMessage("该手机号未注册，\n快使用验证码注册吧～", Gravity.START)
                .setPositiveButton("获取验证码", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switchToCodeLogin();
                    }
                })
                .build()
                .show();
    }

    /**
     * Offered after response code -1. Its actions match the dialog above except for the text.
     */
    private void showWrongPasswordDialog() {
        new ConfirmDialog.ConfirmDialogBuilder(this)
                .setCancelable(false)
                .setNegativeButton("我再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setTitle("【温馨提示】")
                .setMessage("密码错误，\n快试试验证码登录吧～", Gravity.START)
                .setPositiveButton("获取验证码", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switchToCodeLogin();
                    }
                })
                .build()
                .show();
    }

    /**
     * Switches to code mode the same way the mode toggle does. It then sends a code after a 100ms
     * post, letting the switch start before the send runs.
     */
    private void switchToCodeLogin() {
        EventReporter.reportEvent(LoginMainActivity.this, null, 213);
        pwdLoginMode = false;
        switchLoginMode(false);
        loginModeTv.setText(getResources().getString(R.string.login_by_verification_code_str));
        codeLoginTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.logError("qHp", "自动发送验证码");
                sendVerifyCode(true);
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_login_phone_country_code:
                // Request code 10086 is matched in onActivityResult to read the chosen Country.
                startActivityForResult(new Intent(LoginMainActivity.this, ActivityCountryCodePanel.class), 10086);
                overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
                break;
            case R.id.ic_edit_clear_phone:
                phoneEdit.setText("");
                break;
            case R.id.ic_edit_clear_pwd:
                pwdEdit.setText("");
                break;
            case R.id.login_by_password_tv:
                EventReporter.reportEvent(LoginMainActivity.this, null, 214);
                // The analytics event is reported before the rapid-click guard, so it is counted
                // even for ignored taps.
                if (AppUtil.isRapidClick()) {
                    return;
                }
                pwdLoginMode = true;
                switchLoginMode(true);
                loginModeTv.setText(getResources().getString(R.string.login_by_password_str));
                break;
            case R.id.login_by_verification_code_tv:
                EventReporter.reportEvent(LoginMainActivity.this, null, 213);
                if (AppUtil.isRapidClick()) {
                    return;
                }
                pwdLoginMode = false;
                switchLoginMode(false);
                loginModeTv.setText(getResources().getString(R.string.login_by_verification_code_str));
                break;
            case R.id.login_cannot_receive_tv:
                EventReporter.reportEvent(LoginMainActivity.this, null, 215);
                startActivity(new Intent(LoginMainActivity.this, ActivityVerificationTip.class));
                break;
            case R.id.login_ensure_tv:
                // Reported whether or not loginWithPhone passes validation.
                loginWithPhone();
                EventReporter.reportEvent(LoginMainActivity.this, null, 100);
                break;
            case R.id.login_forgot_pwd_tv:
                EventReporter.reportEvent(LoginMainActivity.this, null, 220);
                // Passes the current phone number, the country code as a string, the jump bean and
                // the doNothing flag to the password-recovery screen. A RESULT_OK return under
                // request code 10001 can prefill the phone field.
                startActivityForResult(new Intent(LoginMainActivity.this, ActivityPwdFind.class).putExtra("phone", phoneEdit.getText().toString().trim())
                        .putExtra("countryCode", "" + countryCode)
                        .putExtra("splashBean", splashBean)
                        .putExtra("isDoNoting", doNothing), 10001);
                break;
            case R.id.pwd_show_type:
                pwdVisible = !pwdVisible;
                if (pwdVisible) {
                    pwdShowIcon.setImageResource(R.drawable.eye_open_new);
                    // Changing the transformation moves the caret, so the caret is placed back at
                    // the end afterwards.
                    pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdShowIcon.setImageResource(R.drawable.eye_close_new);
                    pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                pwdEdit.setSelection(pwdEdit.getText().toString().trim().length());
                break;
            case R.id.qq_login_ll:
                if (AppUtil.isRapidClick()) {
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                    ToastUtil.showResIn(this, R.string.network_not_available, ToastUtil.longDuration);
                    return;
                }
                // QQ login needs the QQ client installed. Otherwise a one-button dialog explains
                // this and nothing else happens.
                if (!AppInstallChecker.isInstalled("com.tencent.mobileqq")) {
                    new OneButtonDialog.OneButtonDialogBuilder(this)
                            .setTitleResource(R.string.tip_dlg_title)
                            .setMessage("无法使用QQ登录，请确保您已经安装QQ客户端。", Gravity.START)
                            .setButton("好的", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(false)
                            .build()
                            .show();
                    return;
                }
                // The progress dialog is closed by the QQ callbacks, or later by the third-party
                // login callbacks.
                showProgress(this);
                // Starts QQ auth with the "all" scope. The result is delivered to
                // onActivityResult, whose fallback branch passes it to Tencent.handleResultData.
                tencentApi.login(this, "all", new BaseUiListener() {
                    @Override
                    protected void onSuccess(Object jsonObject) {
                        super.onSuccess(jsonObject);
                        dismissProgress();
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        dismissProgress();
                    }
                });
                EventReporter.reportEvent(LoginMainActivity.this, null, 65);
                break;
            case R.id.register_send_fix_num_tv:
                Logger.logError("qHp", "手动发送验证码");
                sendVerifyCode(false);
                break;
            case R.id.text_loginmain_agreement:
                if (AppUtil.isRapidClick()) {
                    return;
                }
                // Both agreement links open the same H5 screen with request code 10000.
                // protocol_type 0 is used for the user agreement link and 2 for the privacy link.
                startActivityForResult(new Intent(LoginMainActivity.this, ActivityLoginAgreementH5Show.class).putExtra("protocol_type", 0), 10000);
                break;
            case R.id.text_privacy_agreement:
                if (AppUtil.isRapidClick()) {
                    return;
                }
                startActivityForResult(new Intent(LoginMainActivity.this, ActivityLoginAgreementH5Show.class).putExtra("protocol_type", 2), 10000);
                break;
            case R.id.weixin_login_ll:
                if (AppUtil.isRapidClick()) {
                    return;
                }
                // Checks that WeChat is installed before the network check; the QQ branch runs
                // these two checks in the other order.
                if (!AppInstallChecker.isInstalled("com.tencent.mm")) {
                    new OneButtonDialog.OneButtonDialogBuilder(this)
                            .setTitleResource(R.string.tip_dlg_title)
                            .setMessage("无法使用微信登录，请确保您已经安装微信客户端。", Gravity.START)
                            .setButton("好的", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(false)
                            .build()
                            .show();
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                    ToastUtil.showResIn(this, R.string.network_not_available, ToastUtil.longDuration);
                    return;
                }
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                // ThirdPartyLoginHandler wraps wechatAuthListener, so the WeChat result reaches
                // the same success and failure listener used at the end of the QQ path.
                wechat.setPlatformActionListener(new ThirdPartyLoginHandler(this, wechatAuthListener));
                wechat.authorize();
                EventReporter.reportEvent(LoginMainActivity.this, null, 66);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10086 returns from the country-code picker. The code is applied only when a Country
        // object comes back.
        if (requestCode == 10086 && resultCode == RESULT_OK) {
            Country country = (Country) data.getSerializableExtra("country");
            if (country != null) {
                countryCode = country.getCode();
                countryCodeTv.setText(getString(R.string.country_code, countryCode));
            }
        } else if (requestCode == 10001 && resultCode == RESULT_OK) {
            String phone = data.getStringExtra("phone");
            // This local string shadows the field, hence the explicit this.countryCode below. It
            // is expected to be a decimal integer string.
            String countryCode = data.getStringExtra("countryCode");
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(countryCode)) {
                this.countryCode = Integer.parseInt(countryCode);
                countryCodeTv.setText(getString(R.string.country_code, this.countryCode));
                phoneEdit.setText(phone);
                phoneEdit.setSelection(phoneEdit.getText().length());
                // After a recovered phone number is prefilled, focus moves to the password field
                // with the keyboard shown.
                KeyboardUtils.showKeyboardDelayed(this, pwdEdit);
            }
        } else {
            // Every other request code or result, including a cancelled picker or an agreement
            // screen, is offered to the QQ SDK, which picks out its own login results.
            if (tencentApi != null) {
                com.tencent.tauth.Tencent.handleResultData(data, new BaseUiListener() {
                    @Override
                    protected void onSuccess(Object jsonObject) {
                        String expiresIn;
                        try {
                            // Reads openid, access_token and expires_in from the auth result. If
                            // any one is missing, expiresIn falls back to "", and fields that were
                            // already read keep their values.
                            qqOpenId = new JSONObject(jsonObject.toString()).getString("openid");
                            qqAccessToken = new JSONObject(jsonObject.toString()).getString("access_token");
                            expiresIn = new JSONObject(jsonObject.toString()).getString("expires_in");
                        } catch (Exception e) {
                            e.printStackTrace();
                            expiresIn = "";
                        }
                        // The token is set on the Tencent instance before the profile call,
                        // because the QQ UserInfo request is built from getQQToken.
                        tencentApi.setOpenId(qqOpenId);
                        tencentApi.setAccessToken(qqAccessToken, expiresIn);
                        com.tencent.connect.auth.QQToken qqToken = tencentApi.getQQToken();
                        com.tencent.connect.UserInfo mUserInfo = new com.tencent.connect.UserInfo(LoginMainActivity.this, qqToken);
                        mUserInfo.getUserInfo(new BaseUiListener() {
                            @Override
                            protected void onSuccess(Object jsonObject) {
                                try {
                                    JSONObject json = new JSONObject(jsonObject.toString());
                                    qqNickname = json.getString("nickname");
                                    qqAvatarUrl = json.getString("figureurl_qq_2");
                                    // Nickname, avatar URL and openid must all be non-empty.
                                    // Otherwise the progress dialog closes with a network-error
                                    // toast and the login stops.
                                    if (qqNickname == null || qqNickname.length() <= 0 || qqAvatarUrl == null || qqAvatarUrl.length() <= 0 || qqOpenId == null || qqOpenId.length() <= 0) {
                                        dismissProgress();
                                        ToastUtil.showResIn(LoginMainActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                                        return;
                                    }
                                    // The unionid is fetched with the access token, and only a
                                    // non-empty unionid continues to checkThirdAccountLogin with
                                    // type "1". Failures are posted to the UI thread.
                                    LoginLogic.getInstance().getQqUnionId(qqAccessToken, new LoginCallback() {
                                        @Override
                                        public void onQqUnionId(boolean isSucess, QQunionIDBean bean) {
                                            if (isSucess && bean != null && bean.unionid != null && bean.unionid.length() > 0) {
                                                LoginLogic.getInstance().checkThirdAccountLogin("1", qqOpenId, qqNickname, qqAvatarUrl, bean.unionid, thirdLoginCallback);
                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissProgress();
                                                        ToastUtil.showResIn(LoginMainActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                                                    }
                                                });
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    dismissProgress();
                                    ToastUtil.showResIn(LoginMainActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                                }
                            }
                        });
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        dismissProgress();
                    }
                });
            } else {
                dismissProgress();
            }
        }
    }

    /**
     * Shared end point of the third-party path. It closes the progress dialog and then hands over
     * to the WeChat listener's success handling, which navigates and finishes.
     */
    private void onLoginSuccess() {
        dismissProgress();

        if (wechatAuthListener != null) {
            wechatAuthListener.onSuccess();
        }
    }

    /**
     * Closes the progress dialog and shows the failure toast through the same listener.
     */
    private void onLoginFailure() {
        dismissProgress();

        if (wechatAuthListener != null) {
            wechatAuthListener.onFailure();
        }
    }

    /**
     * Re-reads only n_type and adurl from a new intent. When both form a jump and a user is
     * already logged in, it opens the main screen in a new task and finishes; otherwise it only
     * stores the jump.
     */
    private void handleIntentSplash() {
        String n_type = getIntent().getStringExtra("n_type");
        String adurl = getIntent().getStringExtra("adurl");
        Logger.logError("LoginMainActivity", "n_type=" + n_type + "   adurl=" + adurl);
        SplashBean splashBean2 = new SplashBean();
        if (adurl != null) {
            splashBean2.setAdurl(adurl);
        }
        if (n_type != null) {
            // n_type is expected to be a decimal integer string, as in onCreate.
            splashBean2.setN_type(Integer.parseInt(n_type));
        } else {
            splashBean2.setN_type(-1);
        }
        if (splashBean2.getAdurl() != null && splashBean2.getN_type() != -1) {
            this.splashBean = splashBean2;
            if (UserInfo.getInstance().getUserId() > 0) {//已经登陆
                startActivity(new Intent(LoginMainActivity.this, ActivityMainNew.class)
                        .putExtra("splashBean", splashBean2)
                        .putExtra("production_id", productionId)
                        .putExtra("target_id", targetUserId)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();
                overridePendingTransition(R.anim.fast_alpha_in, R.anim.fast_alpha_out);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the SMSSDK handlers so no SMS result is delivered to this destroyed activity, and
        // stops the resend countdown.
        SMSSDK.unregisterAllEventHandler();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * 获取验证码回调
     */
    private OnSendMessageHandler smsEventHandler = new OnSendMessageHandler() {
        // Invoked by SMSSDK around a send request. It only keeps the send button disabled, posting
        // that change to the UI thread.
        @Override
        public boolean onSendMessage(String country, String phone) {
            LoginMainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendCodeTv.setEnabled(false);
                }
            });

            return false;
        }
    };

    /**
     * 微信登录
     */
    private ThirdPartyLoginHandler.ResultListener wechatAuthListener = new ThirdPartyLoginHandler.ResultListener() {
        // Success handler shared by the WeChat and QQ paths. Unless doNothing is set, it opens the
        // main screen with the jump bean, product id and target id, and it finishes in either
        // case.
        @Override
        public void onSuccess() {
            ToastUtil.showIn(LoginMainActivity.this, "登录成功", ToastUtil.longDuration);
            if (!doNothing) {//用它来判断登录后是否需要启动ActivityMainNew的标志
                startActivity(new Intent(LoginMainActivity.this, ActivityMainNew.class)
                        .putExtra("splashBean", splashBean)
                        .putExtra("production_id", productionId)
                        .putExtra("target_id", targetUserId));
            }
            finish();
        }

        @Override
        public void onFailure() {
            ToastUtil.showIn(LoginMainActivity.this, "登录失败", ToastUtil.longDuration);
        }
    };
    /**
     * 什么操作也不需要做的监听
     */
    private FontApiCallback noopCallback = new FontApiCallback() {
    };

    /**
     * Result of checkThirdAccountLogin. A non-empty user_id leads to a profile fetch that fills
     * UserInfo the same way loadUserProfile does; anything else ends in onLoginFailure.
     */
    private LoginCallback thirdLoginCallback = new LoginCallback() {

        @Override
        public void onLoginThird(final boolean isSucess, final LoginThirdResponse response) {
            super.onLoginThird(isSucess, response);
            if (!ActivityStack.containsSameActivity(LoginMainActivity.this)) {
                return;
            }
            // The callback may run off the UI thread, so views and follow-up requests are handled
            // in a posted Runnable.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (isSucess && response != null && response.user_id != null && !response.user_id.equals("")) {
                        ApiManager.getInstance().getUserInfo(response.user_id, new ResultCallback<UserItem>() {

                            @Override
                            public void onSuccess(UserItem result) {
                                if (!ActivityStack.containsSameActivity(LoginMainActivity.this)) {
                                    return;
                                }
                                try {
                                    // Clears the stored WeChat account through ShareHelper. Any
                                    // exception is logged and does not block the login.
                                    ShareHelper.getInstance().removeAccount(Wechat.NAME);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                UserInfo.getInstance().setUserId(Integer.parseInt(response.user_id + ""));
                                UserInfo.getInstance().setPhoneNumber(result.userName);
                                UserInfo.getInstance().setAccessToken(result.userHeadImage);
                                UserInfo.getInstance().setEmail(result.userSign);
                                UserInfo.getInstance().setCityName(result.fontCount);
                                UserInfo.getInstance().setProvinceName(result.productionCount);
                                UserInfo.getInstance().setRegion(result.userTab);
                                UserInfo.getInstance().setDeviceId(result.userFollowedCount);
                                UserInfo.getInstance().setRegistrationId(result.userFollowCount);
                                UserInfo.getInstance().setAvatarPath(result.userTotalZanCount);
                                UserInfo.getInstance().setSignature(result.totalWriteFontCount);

                                onLoginSuccess();
                            }

                            @Override
                            public void onFailure(String message) {
                                if (!ActivityStack.containsSameActivity(LoginMainActivity.this)) {
                                    return;
                                }
                                onLoginFailure();
                            }
                        });
                    } else {
                        onLoginFailure();
                    }
                }
            });

        }
    };
    /**
     * Creates the dialog on first use and reuses it while it exists; if it is already showing,
     * nothing changes. Exceptions, such as showing on a closing window, are only logged.
     */
    private void showProgress(Context context) {
        try {
            synchronized ("synchronized") {

                if (progressDialog == null) {
                    // 如果是第一次调用，则创建一个 dialog
                    progressDialog = new ProgressDialog2(context, "", true, true, null, null);
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                } else if (!progressDialog.isShowing()) {
                    // 如果已创建过 dialog 但并不在展示，则展示
                    progressDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses and drops the dialog, so the next showProgress builds a new one with the context
     * it is given.
     */
    private void dismissProgress() {
        try {
            synchronized ("synchronized") {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
