/*
 * Binds a phone number and a password to the logged-in account, and checks the code for that phone
 * through SMSSDK first. onCreate registers one SMSSDK event handler, builds the form and fills in
 * the phone from the locally stored profile. Sending a code runs sendVerifyCode, which for any
 * dialling code other than 86 first asks ApiManager.checkDevice; the SDK reports back through
 * afterEvent, and handleSendResult starts a 60-second resend countdown. Tapping finish runs
 * submitBinding, whose SDK result goes to handleVerifyResult and then to bindPhone, which hands
 * the hashed password to LoginLogic on a worker thread. On success it sets two static flags on the
 * font-creation activities, returns RESULT_OK and closes the screen.
 */
package com.dalnezo.makefont.personal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.api.ApiManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.Country;
import com.dalnezo.makefont.commbean.PersonalDetailInfo;
import com.dalnezo.makefont.commbean.PhoneBindingResponse;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.HashUtil;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.StringUtil;
import com.dalnezo.makefont.commview.EditTextView;
import com.dalnezo.makefont.commview.KeyboardVisibilityObserver;
import com.dalnezo.makefont.commview.OneButtonDialog;
import com.dalnezo.makefont.commview.ProgressDialog2;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.createrttf.cameraevent.ActivityPersonalFontCreateActiveDetailNew;
import com.dalnezo.makefont.createrttf.cameraevent.ActivityPersonalFontCreateActiveTakePic;
import com.dalnezo.makefont.login.ActivityCountryCode;
import com.dalnezo.makefont.login.LoginCallback;
import com.dalnezo.makefont.login.LoginLogic;

import org.json.JSONObject;

/**
 * Serves as the click listener for the header back, skip, country picker, password eye, send-code
 * and finish views; onClick picks the action from the view id.
 */
public class ActivityForcedPhoneNumBinding extends BaseActivity implements View.OnClickListener {

    /**
     * 输入框
     */
    private EditTextView phoneEt;
    private TextView sendCodeTv;
    private EditTextView codeEt;
    private EditTextView pwdEt;

    /**
     * 完成按钮
     */
    private RelativeLayout finishLayout;
    private TextView finishTv;
    private ImageView pwdShowIcon;

    /**
     * Whether the password field shows plain text. It starts hidden and the eye button in onClick
     * flips it.
     */
    private boolean pwdVisible = false;


    /**
     * The phone as trimmed when the code was requested. The checkDevice callback sends to this
     * stored value instead of reading the field again.
     */
    private String phoneNum;
    /**
     * The resend countdown. It is kept so that a new send cancels the old timer and onDestroy
     * stops it before it touches views.
     */
    private CountDownTimer countDownTimer;

    private LinearLayout descLayout;
    private View splitView;


    /**
     * Dialling code sent with every request. Only 86 gets the StringUtil.matchesTextPattern check on
     * the phone and skips checkDevice before sending. It is replaced from the ActivityCountryCode
     * result.
     */
    private int countryCode = 86;
    private TextView countryCodeTv;

    /**
     * Collapses the description block and the divider when any of the three inputs gains focus.
     * Only the keyboard observer and backListener bring the description back, and neither of them
     * restores splitView.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && descLayout.getVisibility() == View.VISIBLE) {
                descLayout.setVisibility(View.GONE);
                splitView.setVisibility(View.GONE);
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Runs after an edit in any of the three inputs and checks all three together, so the
        // finish button follows the whole form. It is enabled only when phone and code are
        // non-empty and the trimmed password has 5 to 20 characters; for example, a 4-character
        // password keeps it disabled.
        @Override
        public void afterTextChanged(Editable s) {
            String phone = phoneEt.getText().toString().trim();
            String verify = codeEt.getText().toString().trim();
            String pwd = pwdEt.getText().toString().trim();

            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(verify) || (pwd.length() < 5) || (pwd.length() > 20)) {
                finishLayout.setEnabled(false);
                finishTv.setEnabled(false);
                finishLayout.setClickable(false);
            } else {
                finishLayout.setEnabled(true);
                finishTv.setEnabled(true);
                finishLayout.setClickable(true);
            }
        }
    };

    /**
     * EditTextView calls this on back; it shows again the description that focusListener hid.
     */
    private EditTextView.BackListener backListener = new EditTextView.BackListener() {
        @Override
        public void onBack(TextView v) {
            if (descLayout != null) {
                descLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    private ProgressDialog2 progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtil.setStatusBarStyle(this);
        setupSlidingPane();
        initView();
        // Shows a loading dialog that personalInfoCallback later dismisses.
        loadPersonalInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every SMSSDK handler, not only this screen's, and stops the countdown so that no
        // tick runs on a destroyed screen.
        SMSSDK.unregisterAllEventHandler();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Registers the SMSSDK callback. Clearing all handlers first leaves this handler as the only
     * one that receives events. Both result handlers post their work with runOnUiThread before
     * they touch views.
     */
    private void setupSlidingPane() {
        SMSSDK.unregisterAllEventHandler();
        EventHandler mListener = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // event 3: code submitted, event 2: code sent
                if (event == 3) {
                    handleVerifyResult(result, data);
                } else if (event == 2) {
                    handleSendResult(result, data);
                }
            }
        };
        SMSSDK.registerEventHandler(mListener);
    }

    /**
     * Inflates the layout and finds and wires every view; the listeners rely on the fields
     * assigned here. Finish starts disabled and unclickable until textWatcher enables it.
     */
    private void initView() {
        setContentView(R.layout.activity_forced_phone_num_binding);
        RelativeLayout left_layout = (RelativeLayout) findViewById(R.id.head_left_layout);
        TextView btn_jump = (TextView) findViewById(R.id.btn_jump);

        left_layout.setOnClickListener(this);
        btn_jump.setOnClickListener(this);

        TextView HeadNameTv = (TextView) findViewById(R.id.head_name_text);
        HeadNameTv.setText("手机号绑定");

        pwdShowIcon = (ImageView) findViewById(R.id.pwd_show_type);
        findViewById(R.id.pwd_show_type_rl).setOnClickListener(this);

        findViewById(R.id.activity_login_phone_country_code_layout).setOnClickListener(this);
        countryCodeTv = (TextView) findViewById(R.id.activity_login_phone_country_code);
        // Shows the default 86 through the country_code format string; onActivityResult rewrites
        // it after a pick.
        countryCodeTv.setText(getString(R.string.country_code, countryCode));

        phoneEt = (EditTextView) findViewById(R.id.binding_phone_num_et);
        phoneEt.setOnFocusChangeListener(focusListener);
        phoneEt.addTextChangedListener(textWatcher);
        phoneEt.setBackListener(backListener);
        sendCodeTv = (TextView) findViewById(R.id.binding_send_fix_num_tv);
        codeEt = (EditTextView) findViewById(R.id.binding_fix_num_et);
        codeEt.setOnFocusChangeListener(focusListener);
        codeEt.addTextChangedListener(textWatcher);
        codeEt.setBackListener(backListener);

        pwdEt = (EditTextView) findViewById(R.id.binding_pwd_et);
        pwdEt.setOnFocusChangeListener(focusListener);
        pwdEt.addTextChangedListener(textWatcher);
        pwdEt.setBackListener(backListener);
        finishLayout = (RelativeLayout) findViewById(R.id.binding_finish_rl);
        finishLayout.setEnabled(false);
        finishLayout.setClickable(false);

        finishTv = (TextView) findViewById(R.id.binding_finish_tv);

        sendCodeTv.setOnClickListener(this);
        finishLayout.setOnClickListener(this);

        descLayout = (LinearLayout) findViewById(R.id.banding_forced_desc_ll);
        splitView = (View) findViewById(R.id.banding_forced_spit_view);
        // Watches the root layout for the soft keyboard and hides the description while the
        // keyboard is shown, then restores it when the keyboard hides. splitView stays as
        // focusListener set it.
        KeyboardVisibilityObserver keyboardVisibilityObserver = new KeyboardVisibilityObserver(findViewById(R.id.forced_banding_whole_rl));
        keyboardVisibilityObserver.addListener(new KeyboardVisibilityObserver.Callback() {
            @Override
            public void onKeyboardShown(int visibleHeightUnderKeyboard) {
                if (descLayout != null) {
                    descLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onKeyboardHidden() {
                if (descLayout != null) {
                    descLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shows a blocking loading dialog and asks PersonalLogic for the locally stored profile;
     * personalInfoCallback closes the dialog.
     */
    private void loadPersonalInfo() {
        showLoading(this, "", true, false);
        PersonalLogic.getInstance().fetchLocalUserInfo(personalInfoCallback);
    }

    /**
     * Result of fetchLocalUserInfo; all view work is posted with runOnUiThread.
     */
    private PersonalCallback personalInfoCallback = new PersonalCallback() {
        @Override
        public void onPersonalDetailLoaded(final boolean success, final PersonalDetailInfo info) {
            super.onPersonalDetailLoaded(success, info);

            // Drops the result if this screen is no longer on the activity stack, before any view
            // is touched.
            if (!ActivityStack.containsSameActivity(ActivityForcedPhoneNumBinding.this)) {
                return;
            }
            ActivityForcedPhoneNumBinding.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    // Fills in the phone only when the profile has a non-empty one, and setting
                    // the text also runs textWatcher. A failed load shows a dialog that can't be
                    // cancelled and whose only button closes the screen.
                    if (success && info != null) {
                        if (info.user_phone != null && info.user_phone.length() > 0) {
                            phoneEt.setText(info.user_phone);
                        }
                    } else {
                        new OneButtonDialog.OneButtonDialogBuilder(ActivityForcedPhoneNumBinding.this)
                                .setTitleResource(R.string.tip_dlg_title)
                                .setMessage("个人信息获取失败，请稍候再进行查看", Gravity.START)
                                .setButton("好的", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ActivityForcedPhoneNumBinding.this.finish();
                                    }
                                })
                                .setCancelable(false)
                                .build().show();
                    }
                }
            });
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int i = keyCode;
        // Back clears both static font-creation flags before closing, the same as the header back
        // button.
        if (i == KeyEvent.KEYCODE_BACK) {
            ActivityPersonalFontCreateActiveDetailNew.agreementPending = false;
            ActivityPersonalFontCreateActiveTakePic.fontCreateFlag = false;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // btn_jump closes the screen without touching the static flags, unlike the two back paths.
        switch (v.getId()) {
            case R.id.head_left_layout:
                ActivityPersonalFontCreateActiveDetailNew.agreementPending = false;
                ActivityPersonalFontCreateActiveTakePic.fontCreateFlag = false;
                finish();
                break;
            case R.id.btn_jump:
                finish();
                break;
            case R.id.binding_send_fix_num_tv:
                sendVerifyCode();
                break;
            case R.id.binding_finish_rl:
                submitBinding();
                break;
            //选择国家
            case R.id.activity_login_phone_country_code_layout:
                Intent intent = new Intent(this, ActivityCountryCode.class);
                // The request code 10086 has to match the check in onActivityResult.
                startActivityForResult(intent, 10086);
                break;
            case R.id.pwd_show_type_rl:
                pwdVisible = !pwdVisible;
                if (pwdVisible) {
                    pwdShowIcon.setImageResource(R.drawable.eye_open);
                    pwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdShowIcon.setImageResource(R.drawable.eye_close);
                    pwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // After the switch, puts the cursor at the length of the trimmed text, which is
                // the end unless the text has trailing spaces.
                pwdEt.setSelection(pwdEt.getText().toString().trim().length());
                break;
            default:
                break;
        }
    }

    /**
     * Locks phone, send button, password and the finish button while a code is being checked or a
     * binding is in flight. The code field is not touched. Every failure path after
     * setInputEnabled(false) must call this with true, or the form stays stuck on "绑定中".
     */
    private void setInputEnabled(boolean enabled) {
        phoneEt.setEnabled(enabled);
        sendCodeTv.setEnabled(enabled);
        pwdEt.setEnabled(enabled);
        finishTv.setEnabled(enabled);
        finishLayout.setEnabled(enabled);
        if (!enabled) {
            // While locked, finish shows 绑定中 with the selected and pressed states set, so it looks
            // held down.
            finishTv.setText("绑定中");
            finishLayout.setSelected(true);
            finishLayout.setPressed(true);
        } else {
            finishTv.setText("立即绑定");
            finishLayout.setSelected(false);
            finishLayout.setPressed(false);
        }
    }

    /**
     * Checks the form and starts the SDK check of the code; the binding itself happens later in
     * bindPhone, when event 3 arrives. A rapid tap or a missing network ends it with no change of
     * state. The phone rules are the same as in sendVerifyCode: an empty phone is reported as
     * event 77, and only 86 numbers are checked against the pattern. If a code is present, the
     * inputs are locked before submitting, and handleVerifyResult unlocks them when the code is
     * rejected.
     */
    private void submitBinding() {
        if (AppUtil.isRapidClick()) {
            return;
        }
        if (!NetworkUtil.isNetworkConnected(MainApplication.getInstance())) {
            ToastUtil.showResIn(ActivityForcedPhoneNumBinding.this, R.string.network_bad, ToastUtil.longDuration);
            return;
        }
        String code = codeEt.getText().toString().trim();
        final String phone = phoneEt.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showIn(ActivityForcedPhoneNumBinding.this, getString(R.string.oauth_phone_null), ToastUtil.longDuration);
            EventReporter.reportEvent(ActivityForcedPhoneNumBinding.this, null, 77);
            return;
        }
        if (countryCode == 86) {
            if (!StringUtil.matchesTextPattern(phone)) {
                ToastUtil.showIn(ActivityForcedPhoneNumBinding.this, getString(R.string.oauth_phone_error), ToastUtil.longDuration);
                EventReporter.reportEvent(ActivityForcedPhoneNumBinding.this, null, 77);
                return;
            }
        }

        if (!TextUtils.isEmpty(code)) {
            setInputEnabled(false);
            SMSSDK.submitVerificationCode(String.valueOf(countryCode), phone, code);
        } else {
            ToastUtil.show("请输入验证码");
        }
    }

    /**
     * Called only after the SDK confirms that the code was sent. Any running timer is cancelled
     * first, so two timers never write to sendCodeTv.
     */
    private void startCountDown() {
        ToastUtil.showIn(ActivityForcedPhoneNumBinding.this, "验证码已发送", ToastUtil.longDuration);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs 60000 ms in total with one tick every 1000 ms. Integer division gives whole
        // seconds; for example, 42700 ms left shows 倒计时42s. Each tick disables the send button and
        // the phone field again, and onFinish re-enables both and shows 重新获取.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeTv.setText("倒计时" + millisUntilFinished / 1000 + "s");
                sendCodeTv.setEnabled(false);
                phoneEt.setEnabled(false);
            }

            @Override
            public void onFinish() {
                sendCodeTv.setText("重新获取");
                sendCodeTv.setEnabled(true);
                phoneEt.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    /**
     * Requests an SMS code for the trimmed phone. After the network, empty and 86-pattern checks
     * it disables send and phone, so every branch below that doesn't reach the SDK has to
     * re-enable both. For 86 the SDK is called directly; other codes first ask checkDevice, and a
     * false answer there shows the daily SMS limit toast.
     */
    private void sendVerifyCode() {
        if (!NetworkUtil.isNetworkConnected(MainApplication.getInstance())) {
            ToastUtil.showResIn(ActivityForcedPhoneNumBinding.this, R.string.network_bad, ToastUtil.longDuration);
            return;
        }
        if (TextUtils.isEmpty(phoneEt.getText())) {
            ToastUtil.showIn(ActivityForcedPhoneNumBinding.this, getString(R.string.oauth_phone_null), ToastUtil.longDuration);
            EventReporter.reportEvent(ActivityForcedPhoneNumBinding.this, null, 77);
            return;
        }
        phoneNum = phoneEt.getText().toString().trim();
        if (countryCode == 86) {
            if (!StringUtil.matchesTextPattern(phoneNum)) {
                ToastUtil.showIn(ActivityForcedPhoneNumBinding.this, getString(R.string.oauth_phone_error), ToastUtil.longDuration);
                EventReporter.reportEvent(ActivityForcedPhoneNumBinding.this, null, 77);
                return;
            }
        }
        sendCodeTv.setEnabled(false);
        phoneEt.setEnabled(false);
        if (countryCode == 86) {
            SMSSDK.getVerificationCode(String.valueOf(countryCode), phoneNum, smsListener);
        } else {
            ApiManager.getInstance().checkDevice(new ResultCallback<Boolean>() {
                @Override
                public void onFailure(String message) {
                    // Both callbacks return early when the screen has left the stack and leave the
                    // controls as they are.
                    if (!ActivityStack.containsSameActivity(ActivityForcedPhoneNumBinding.this)) {
                        return;
                    }
                    ToastUtil.show("获取验证码失败");
                    sendCodeTv.setEnabled(true);
                    phoneEt.setEnabled(true);
                }

                @Override
                public void onSuccess(Boolean success) {
                    if (!ActivityStack.containsSameActivity(ActivityForcedPhoneNumBinding.this)) {
                        return;
                    }

                    if (success) {
                        SMSSDK.getVerificationCode(String.valueOf(countryCode), phoneNum, smsListener);
                    } else {
                        ToastUtil.show("今日短信已超上限");
                        sendCodeTv.setEnabled(true);
                        phoneEt.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * Result of SMSSDK.submitVerificationCode. On -1 it goes straight to bindPhone with the inputs
     * still locked. Otherwise it treats data as a Throwable, unlocks the form and shows a
     * wrong-code toast.
     */
    private void handleVerifyResult(final int result, final Object data) {
        runOnUiThread(new Runnable() {
            public void run() {
                // -1: completed
                if (result == -1) {
                    bindPhone();
                } else {
                    ((Throwable) data).printStackTrace();
                    setInputEnabled(true);
                    String str = "验证码不正确";
                    ToastUtil.show(str);
                }
            }
        });
    }

    /**
     * 手机号绑定
     */
    private void bindPhone() {
        // Runs with the inputs locked by submitBinding, so each early return below unlocks them
        // first.
        if (!NetworkUtil.isNetworkConnected(MainApplication.getInstance())) {
            ToastUtil.showResIn(ActivityForcedPhoneNumBinding.this, R.string.network_bad, ToastUtil.longDuration);
            setInputEnabled(true);
            return;
        }

        final String phone = phoneEt.getText().toString().trim();
        final String password = pwdEt.getText().toString().trim();
        // Password rules, in order: non-empty, StringUtil.isFullMatch, then 6 to 20 characters.
        // Any failure reports event 79 and unlocks the form.
        if (TextUtils.isEmpty(password)) {
            setInputEnabled(true);
            ToastUtil.showIn(ActivityForcedPhoneNumBinding.this, getString(R.string.login_pwd_null), 1);
            EventReporter.reportEvent(ActivityForcedPhoneNumBinding.this, null, 79);
            return;
        }

        if (!StringUtil.isFullMatch(password)) {
            ToastUtil.showResIn(ActivityForcedPhoneNumBinding.this, R.string.login_pwd_wrong, 1);
            setInputEnabled(true);
            EventReporter.reportEvent(ActivityForcedPhoneNumBinding.this, null, 79);
            return;
        }
        if (password.length() < 6 || password.length() > 20) {
            ToastUtil.showResIn(ActivityForcedPhoneNumBinding.this, R.string.login_pwd_length_wrong, 1);
            setInputEnabled(true);
            EventReporter.reportEvent(ActivityForcedPhoneNumBinding.this, null, 79);
            return;
        }
        // The network call runs on a ThreadManager worker. It sends the result of
        // HashUtil.hashPassword rather than the typed password, with the user id and the dialling
        // code as strings.
        ThreadManager.getInstance();
        ThreadManager.executeWork(new Runnable() {
            @Override
            public void run() {
                LoginLogic.getInstance().bindPhone(phone, HashUtil.hashPassword(password), "" + UserInfo.getInstance().getUserId(), "0", "" + countryCode, new LoginCallback() {
                    @Override
                    public void onPhoneBinding(final boolean success, final PhoneBindingResponse pbr) {
                        ActivityForcedPhoneNumBinding.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread and is dropped if the screen is gone; the
                                // form is unlocked for every outcome before the result is checked.
                                if (!ActivityStack.containsSameActivity(ActivityForcedPhoneNumBinding.this)) {
                                    return;
                                }
                                setInputEnabled(true);
                                // 0: bound, -4: phone already bound
                                if (success && pbr.getCode() == 0) {
                                    ToastUtil.showIn(ActivityForcedPhoneNumBinding.this, "手机号绑定成功", 1);
                                    ActivityPersonalFontCreateActiveDetailNew.agreementPending = true;
                                    ActivityPersonalFontCreateActiveTakePic.fontCreateFlag = true;
                                    setResult(RESULT_OK);
                                    finish();
                                } else if (success && pbr.getCode() == -4) {
                                    ToastUtil.showIn(ActivityForcedPhoneNumBinding.this, "当前手机号已绑定，请更换其它手机号", 1);
                                } else {
                                    setInputEnabled(true);
                                    ToastUtil.showIn(ActivityForcedPhoneNumBinding.this, "手机号绑定失败", 1);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Result of SMSSDK.getVerificationCode; success starts the countdown. On failure it re-enables
     * the controls and parses the Throwable message as JSON. A non-empty detail is shown up to its
     * first full-width comma; for example, detail "甲，乙" shows 甲. A parse error or an empty detail
     * falls through to the generic toast.
     */
    private void handleSendResult(final int result, final Object obj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // -1: completed
                if (result == -1) {
                    Logger.logError("OauthSecondActivity", "result == SMSSDK.RESULT_COMPLETE");
                    startCountDown();
                } else {
                    phoneEt.setEnabled(true);
                    sendCodeTv.setEnabled(true);
                    try {
                        Throwable throwable = (Throwable) obj;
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

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    /**
     * Passed to every getVerificationCode call. The SDK calls it with the country and the phone,
     * and it disables send and phone on the UI thread before returning false.
     */
    private OnSendMessageHandler smsListener = new OnSendMessageHandler() {
        @Override
        public boolean onSendMessage(String country, String phone) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendCodeTv.setEnabled(false);
                    phoneEt.setEnabled(false);
                }
            });
            return false;
        }
    };

    /**
     * Creates the dialog on first use and otherwise shows it again. hideLoading dismisses it and
     * sets it to null, so the next call builds a new one with the new arguments. Both methods lock
     * on the same interned string literal and print any exception instead of throwing it.
     */
    private void showLoading(Context context, String message, boolean isCancel, boolean canDismissWhenKeyBack) {
        try {
            synchronized ("synchronized") {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog2(context, message, isCancel, canDismissWhenKeyBack, null, null);
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                } else if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void hideLoading() {
        try {
            synchronized ("synchronized") {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles the pick from ActivityCountryCode. With RESULT_OK and a non-null Country, its code
     * replaces countryCode and the label, which changes the validation and the checkDevice path
     * for later sends and submits. A cancelled pick keeps the old code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10086) {
            if (resultCode == RESULT_OK) {
                Country country = (Country) data.getSerializableExtra("country");
                if (country != null) {
                    countryCode = country.getCode();
                    countryCodeTv.setText(getString(R.string.country_code, countryCode));
                }
            }
        }
    }
}
