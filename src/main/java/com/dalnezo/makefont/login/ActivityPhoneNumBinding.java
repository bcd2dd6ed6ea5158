/*
 * Lets a signed-in user attach a phone number and password to their account. The stored profile is
 * loaded first to prefill the number, then SMSSDK sends an SMS code and later verifies the code
 * the user typed. Only after a successful verification are the number, the hashed password and the
 * user id sent to the server. SMSSDK results arrive through the single event handler registered in
 * setupSlidingPane, which forwards them to onSendResult or onVerifyResult; each of those moves its
 * work onto the UI thread. The intent flags thirdBinding and fromSettingBinding decide the skip
 * button, the next screen and the result returned, while countryCode is read by every step.
 */
package com.dalnezo.makefont.login;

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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ApiManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.Country;
import com.dalnezo.makefont.commbean.PersonalDetailInfo;
import com.dalnezo.makefont.commbean.PhoneBindingResponse;
import com.dalnezo.makefont.commbean.SplashBean;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.HashUtil;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.StringUtil;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.commview.OneButtonDialog;
import com.dalnezo.makefont.commview.ProgressDialog2;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.main.ActivityMainNew;
import com.dalnezo.makefont.personal.PersonalCallback;
import com.dalnezo.makefont.personal.PersonalLogic;
import com.dalnezo.makefont.ThreadManager;

import org.json.JSONObject;

/**
 * 手机号绑定页面，可由第三方登录或设置页进入
 */
public class ActivityPhoneNumBinding extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the number to bind; it is locked while a code is being requested, during the
     * countdown, and while binding runs.
     */
    private EditText phoneEdit;
    private TextView sendCodeText;
    private EditText codeEdit;
    private RelativeLayout finishLayout;
    private TextView finishText;

    /**
     * Read from the THIRD_BINDING extra. When set, the skip button is shown, going back logs the
     * user out, success opens the main screen, and an already-bound number gets a dialog instead
     * of a toast.
     */
    private boolean thirdBinding;
    /**
     * Read from the extra key "fromSettingBanding" as spelled there. When set, a successful bind
     * returns the phone and country code with RESULT_OK.
     */
    private boolean fromSettingBinding;

    /**
     * Trimmed number captured when a code is requested; the asynchronous checkDevice callback
     * reads this field rather than the edit box.
     */
    private String phoneNumber;

    private TextView countryCodeText;
    /**
     * Only forwarded to the main screen when the skip button is used.
     */
    private SplashBean splashBean;

    /**
     * Created lazily by showLoading and set back to null by hideLoading, so each later showLoading
     * builds a new dialog.
     */
    private ProgressDialog2 loadingDialog;

    private EditText pwdEdit;
    private ImageView pwdShowIcon;
    /**
     * Tracks whether the password is shown as plain text; each tap on the eye icon flips it.
     */
    private boolean pwdVisible = false;
    /**
     * Dialing code as an int, 86 by default and changed only by the country picker result. Only 86
     * gets the number pattern check and a direct SMS request; other codes go through checkDevice
     * first.
     */
    private int countryCode=86;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSlidingBackEnabled(true);
        super.onCreate(savedInstanceState);
        // Must run before initViews, because initViews reads thirdBinding to decide whether to
        // show the skip button.
        setupSlidingPane();
        initViews();
        loadPersonalInfo();
    }

    @Override
    protected void onDestroy() {
        // Removes every SMSSDK handler so the one registered in setupSlidingPane gets no events
        // once the screen is gone. The running countdown is cancelled so its ticks stop touching
        // this screen's views.
        super.onDestroy();
        SMSSDK.unregisterAllEventHandler();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Despite its name, this reads the intent extras and wires SMSSDK events to this screen.
     */
    private void setupSlidingPane() {
        Intent intent = getIntent();
        thirdBinding = intent.getBooleanExtra("THIRD_BINDING", false);
        fromSettingBinding = intent.getBooleanExtra("fromSettingBanding", false);
        splashBean = (SplashBean) intent.getSerializableExtra("splashBean");
        // Clears any previously registered handlers before adding this one, so SMS events reach
        // only this screen's handler.
        SMSSDK.unregisterAllEventHandler();
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // Event 3 is routed to verification handling and event 2 to send handling; any
                // other event is ignored. Both targets wrap their work in runOnUiThread, so this
                // handler touches no views itself.
                if (event == 3) {
                    onVerifyResult(result, data);
                } else if (event == 2) {
                    onSendResult(result, data);
                }
            }
        });
    }


    private void initViews() {
        setContentView(R.layout.activity_phone_num_binding);

        // init left Head
        RelativeLayout leftLayout = (RelativeLayout) findViewById(R.id.head_left_layout);
        // The skip button is made visible only when thirdBinding is set; otherwise its visibility
        // comes from the layout.
        TextView jumpToNext = (TextView) findViewById(R.id.btn_jump);
        if (thirdBinding) {
            jumpToNext.setVisibility(View.VISIBLE);
        }
        leftLayout.setOnClickListener(this);
        jumpToNext.setOnClickListener(this);

        // init head
        TextView headName = (TextView) findViewById(R.id.head_name_text);
        headName.setText("手机号绑定");

        pwdShowIcon = (ImageView) findViewById(R.id.pwd_show_type);
        RelativeLayout pwdShowLayout = (RelativeLayout) findViewById(R.id.pwd_show_type_rl);
        pwdShowLayout.setOnClickListener(this);
        findViewById(R.id.activity_login_phone_country_code_layout).setOnClickListener(this);
        countryCodeText = (TextView) findViewById(R.id.activity_login_phone_country_code);
        // Formats the int countryCode through a string resource, so a code of 86 is shown in that
        // resource's format.
        countryCodeText.setText(getString(R.string.country_code,countryCode));

        phoneEdit = (EditText) findViewById(R.id.binding_phone_num_et);
        // The same watcher is attached to the phone, code and password fields, and any edit
        // re-evaluates whether the finish button can be used.
        phoneEdit.addTextChangedListener(inputWatcher);
        sendCodeText = (TextView) findViewById(R.id.binding_send_fix_num_tv);
        sendCodeText.setOnClickListener(this);
        codeEdit = (EditText) findViewById(R.id.binding_fix_num_et);
        codeEdit.addTextChangedListener(inputWatcher);

        pwdEdit = (EditText) findViewById(R.id.binding_pwd_et);
        pwdEdit.addTextChangedListener(inputWatcher);

        finishLayout = (RelativeLayout) findViewById(R.id.binding_finish_rl);
        // The finish button starts out unusable; inputWatcher enables it once all three fields
        // hold non-blank text.
        finishLayout.setEnabled(false);
        finishLayout.setClickable(false);
        finishLayout.setOnClickListener(this);
        finishText = (TextView) findViewById(R.id.binding_finish_tv);
    }

    private void loadPersonalInfo() {
        // The loading dialog stays up until personalInfoCallback hides it.
        showLoading(this, "", true, false);
        PersonalLogic.getInstance().fetchLocalUserInfo(personalInfoCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_layout:
                // When the screen was entered from a third-party login, going back logs the user
                // out before the screen closes.
                if (thirdBinding) {
                    UserInfo.getInstance().logout();
                }
                finish();
                break;
            case R.id.btn_jump:
                //跳过绑定，直接进入首页
                if (AppUtil.isRapidClick()) {
                    return;
                }
                startActivity(new Intent(ActivityPhoneNumBinding.this, ActivityMainNew.class).putExtra("splashBean", splashBean));
                EventReporter.reportEvent(ActivityPhoneNumBinding.this, null, 76);
                finish();
                break;
            case R.id.binding_send_fix_num_tv://发送验证码
                sendVerifyCode();
                break;
            case R.id.binding_finish_rl:
                //点击时提交验证码并绑定
                bindPhone();
                EventReporter.reportEvent(ActivityPhoneNumBinding.this, null, 80);
                break;
            case R.id.pwd_show_type_rl:
                pwdVisible = !pwdVisible;
                if (pwdVisible) {
                    pwdShowIcon.setImageResource(R.drawable.eye_open);
                    pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdShowIcon.setImageResource(R.drawable.eye_close);
                    pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation method can move the cursor, so it is put back at the
                // end. The trimmed length is used, so surrounding spaces leave the cursor short of
                // the end.
                pwdEdit.setSelection(pwdEdit.getText().toString().trim().length());
                break;
            case R.id.activity_login_phone_country_code_layout:
                Intent intent = new Intent(this, ActivityCountryCode.class);
                // Request code 10086 is the one onActivityResult checks for when the picked
                // country comes back.
                startActivityForResult(intent, 10086);
                break;
        }
    }
    /**
     * Called with false while verification and binding run, which swaps the label to the busy text
     * and keeps the button looking pressed. Called with true on each path that ends the attempt,
     * which restores the label and the normal look.
     */
    private void setInputEnabled(boolean enabled){
        phoneEdit.setEnabled(enabled);
        sendCodeText.setEnabled(enabled);
        pwdEdit.setEnabled(enabled);
        finishText.setEnabled(enabled);
        if (!enabled) {
            finishText.setText("绑定中");
            finishLayout.setSelected(true);
            finishLayout.setPressed(true);
        } else {
            finishText.setText("立即绑定");
            finishLayout.setSelected(false);
            finishLayout.setPressed(false);
        }
    }

    /**
     * 手机号绑定
     */
    private void bindPhone() {
        // Checks run in this order: rapid click, network, empty phone, pattern check for code 86,
        // then empty code. The password is not checked here; it is checked only after the code is
        // verified.
        if (AppUtil.isRapidClick()) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            ToastUtil.showResIn(ActivityPhoneNumBinding.this, R.string.network_bad, ToastUtil.longDuration);
            return;
        }
        String fixNum = codeEdit.getText().toString().trim();
        final String phone = phoneEdit.getText().toString().trim();
        //判空以及合法性
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showIn(ActivityPhoneNumBinding.this, getString(R.string.oauth_phone_null), ToastUtil.longDuration);
            EventReporter.reportEvent(ActivityPhoneNumBinding.this, null, 77);
        } else if(countryCode==86&&(!StringUtil.matchesTextPattern(phone))){
            ToastUtil.showIn(ActivityPhoneNumBinding.this, getString(R.string.oauth_phone_error), ToastUtil.longDuration);
            EventReporter.reportEvent(ActivityPhoneNumBinding.this, null, 77);
        } else {
            if (!TextUtils.isEmpty(fixNum)) {
                // Inputs are locked before the submit so they cannot change while verification
                // runs. The verification result comes back as event 3 and re-enables them on
                // failure.
                setInputEnabled(false);
                SMSSDK.submitVerificationCode(String.valueOf(countryCode), phone, fixNum);
            } else {
                ToastUtil.show("请输入验证码");
            }
        }
    }

    /**
     * Shared by startCountDown and onDestroy, which cancels it.
     */
    private CountDownTimer countDownTimer;

    private void startCountDown() {
        ToastUtil.showIn(this, "验证码已发送", ToastUtil.longDuration);
        //开始倒计时
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // The old timer's onFinish is called by hand, which resets the send button's text and
            // state before the new countdown starts.
            countDownTimer.onFinish();
        }
        // A 60-second timer ticking every second. With 42,300 ms left, integer division makes the
        // label read 42s.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeText.setText("倒计时" + millisUntilFinished / 1000 + "s");
                // Every tick locks the button and phone field again, so they stay locked for the
                // whole countdown.
                sendCodeText.setEnabled(false);
                phoneEdit.setEnabled(false);
            }

            @Override
            public void onFinish() {
                sendCodeText.setText("重新获取");
                sendCodeText.setEnabled(true);
                phoneEdit.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            ToastUtil.showResIn(ActivityPhoneNumBinding.this, R.string.network_bad, ToastUtil.longDuration);
        } else if (TextUtils.isEmpty(phoneEdit.getText())) {
            ToastUtil.showIn(ActivityPhoneNumBinding.this, getString(R.string.oauth_phone_null), ToastUtil.longDuration);
            EventReporter.reportEvent(ActivityPhoneNumBinding.this, null, 77);
        } else {
            // The number is stored in the field so the checkDevice callback below can use it
            // later.
            phoneNumber = phoneEdit.getText().toString().trim();
            if(countryCode==86&&(!StringUtil.matchesTextPattern(phoneNumber))){
                ToastUtil.showIn(ActivityPhoneNumBinding.this, getString(R.string.oauth_phone_error), ToastUtil.longDuration);
                EventReporter.reportEvent(ActivityPhoneNumBinding.this, null, 77);
            } else {
                // Both controls are locked before the asynchronous request. They are unlocked by a
                // failed send, by a checkDevice refusal or failure, or when the countdown
                // finishes.
                sendCodeText.setEnabled(false);
                phoneEdit.setEnabled(false);
                //非中国大陆号码，先检查今日短信是否超出上限
                if (countryCode == 86) {
                    // The SDK reports the send result as event 2, which goes to onSendResult;
                    // smsCallback is passed along with the request.
                    SMSSDK.getVerificationCode(String.valueOf(countryCode), phoneNumber, smsCallback);
                } else {
                    ApiManager.getInstance().checkDevice(new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean data) {
                            // The screen may already be closed when the server answers, so the
                            // callback returns without touching its views.
                            if (!ActivityStack.containsSameActivity(ActivityPhoneNumBinding.this)) {
                                return;
                            }
                            // True lets the SMS request go ahead; false shows the daily-limit
                            // toast and unlocks the controls.
                            if (data) {
                                SMSSDK.getVerificationCode(String.valueOf(countryCode), phoneNumber, smsCallback);
                            } else {
                                ToastUtil.show("今日短信已超上限");
                                sendCodeText.setEnabled(true);
                                phoneEdit.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            if (!ActivityStack.containsSameActivity(ActivityPhoneNumBinding.this)) {
                                return;
                            }
                            ToastUtil.show("获取验证码失败");
                            sendCodeText.setEnabled(true);
                            phoneEdit.setEnabled(true);
                        }
                    });
                }
            }
        }
    }

    /**
     * Handed to every getVerificationCode call. It locks the send button and phone field again
     * through runOnUiThread and returns false to SMSSDK.
     */
    private OnSendMessageHandler smsCallback = new OnSendMessageHandler() {

        @Override
        public boolean onSendMessage(String country, String phone) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendCodeText.setEnabled(false);
                    phoneEdit.setEnabled(false);
                }
            });
            return false;
        }
    };

    /**
     * 验证码校验结果回调，校验成功后继续绑定
     */
    private void onVerifyResult(final int result, final Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    bindPhoneByPassword();
                } else {
                    ((Throwable) data).printStackTrace();
                    setInputEnabled(true);
                    ToastUtil.show("验证码不正确");
                    EventReporter.reportEvent(ActivityPhoneNumBinding.this, null, 78);
                }
            }
        });
    }

    /**
     * 发送请求绑定手机
     */
    private void bindPhoneByPassword() {
        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            ToastUtil.showResIn(ActivityPhoneNumBinding.this, R.string.network_bad, ToastUtil.longDuration);
            setInputEnabled(true);
            return;
        }
        final String phone = phoneEdit.getText().toString().trim();
        final String pwd = pwdEdit.getText().toString().trim();
        //判空
        if (TextUtils.isEmpty(pwd)) {
            setInputEnabled(true);
            ToastUtil.showIn(this, getString(R.string.login_pwd_null), Toast.LENGTH_LONG);
            EventReporter.reportEvent(ActivityPhoneNumBinding.this, null, 79);
        } else {
            //判断是否符合密码规则
            if (!StringUtil.isFullMatch(pwd)) {
                ToastUtil.showResIn(ActivityPhoneNumBinding.this, R.string.login_pwd_wrong, Toast.LENGTH_LONG);
                setInputEnabled(true);
                EventReporter.reportEvent(ActivityPhoneNumBinding.this, null, 79);
                return;
            }
            // The length limit is inclusive: 6 to 20 characters after trimming. A 5-character
            // password that passes the rule check still fails here, as does a 21-character one.
            if (pwd.length() < 6 || pwd.length() > 20) {
                ToastUtil.showResIn(ActivityPhoneNumBinding.this, R.string.login_pwd_length_wrong, Toast.LENGTH_LONG);
                setInputEnabled(true);
                EventReporter.reportEvent(ActivityPhoneNumBinding.this, null, 79);
                return;
            }

            // The server call runs on a worker thread from ThreadManager; its callback moves back
            // to the UI thread before touching any view.
            ThreadManager.getInstance().executeWork(new Runnable() {
                @Override
                public void run() {
                    // The password goes out hashed by HashUtil, and the user id and country code
                    // are sent as strings.
                    LoginLogic.getInstance().bindPhone(phone, HashUtil.hash(pwd), "" + UserInfo.getInstance().getUserId(), "0", countryCode + "", new LoginCallback() {
                        @Override
                        public void onPhoneBinding(final boolean success, final PhoneBindingResponse response) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Nothing happens if the screen has closed while the request
                                    // ran.
                                    if (!ActivityStack.containsSameActivity(ActivityPhoneNumBinding.this)) {
                                        return;
                                    }
                                    setInputEnabled(true);
                                    // Success needs both the success flag and a response code of
                                    // 0. If the flag is false, the response is not read.
                                    if (success && response.getCode() == 0) {
                                        ToastUtil.showIn(ActivityPhoneNumBinding.this, "手机号绑定成功", Toast.LENGTH_LONG);
                                        if (thirdBinding) {
                                            startActivity(new Intent(ActivityPhoneNumBinding.this, ActivityMainNew.class));
                                        }
                                        // The settings screen gets the phone and country code back
                                        // with RESULT_OK; any other caller gets result code 9.
                                        if (fromSettingBinding) {
                                            Intent data = new Intent();
                                            data.putExtra("phone", phone);
                                            data.putExtra("countryCode", countryCode+"");
                                            setResult(RESULT_OK, data);
                                        } else {
                                            setResult(9);
                                        }
                                        finish();
                                    } else {
                                        // Going by the messages shown, code -4 is handled as the
                                        // number already being bound. After a third-party login, a
                                        // dialog offers binding another number or logging in with
                                        // this one through LoginMainActivity.
                                        if (success && response.getCode() == -4) {
                                            if (thirdBinding) {
                                                new ConfirmDialog.ConfirmDialogBuilder(ActivityPhoneNumBinding.this)
                                                        .setTitle("【绑定失败】")
                                                        .setMessage(getString(R.string.banding_third_message1), Gravity.START)
                                                        .setNegativeButton("绑定其他号码", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                setInputEnabled(true);
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                        .setPositiveButton("当前号码登录", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                startActivity(new Intent(ActivityPhoneNumBinding.this, LoginMainActivity.class).putExtra("phone", phone));
                                                                setInputEnabled(true);
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                        .setCancelable(false)
                                                        .build()
                                                        .show();
                                            } else {
                                                ToastUtil.showIn(ActivityPhoneNumBinding.this, "当前手机号已绑定，请更换其它手机号", Toast.LENGTH_LONG);
                                            }
                                        } else {
                                            setInputEnabled(true);
                                            ToastUtil.showIn(ActivityPhoneNumBinding.this, "手机号绑定失败", Toast.LENGTH_LONG);
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }

    }

    /**
     * 验证码发送结果回调
     */
    private void onSendResult(final int result, final Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    Logger.logError("OauthSecondActivity", "result == SMSSDK.RESULT_COMPLETE");
                    startCountDown();
                } else {
                    phoneEdit.setEnabled(true);
                    sendCodeText.setEnabled(true);
                    try {
                        Throwable throwable = ((Throwable) data);
                        // The throwable's message is parsed as JSON and its "detail" value is
                        // used. If the message is null, a fixed fallback text is used instead.
                        String errmsg = throwable.getMessage() != null ? new JSONObject(throwable.getMessage()).optString("detail") : "错误消息";

                        if (!TextUtils.isEmpty(errmsg)) {
                            // Only the text before the first full-width comma is shown, so a
                            // detail of "A，B" shows just "A".
                            if (errmsg.contains("，")) {
                                ToastUtil.show(errmsg.substring(0, errmsg.indexOf("，")));
                            } else {
                                ToastUtil.show(errmsg);
                            }
                            // Returning here skips the generic toast. An empty detail or a parse
                            // error falls through to that toast instead.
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

    private PersonalCallback personalInfoCallback = new PersonalCallback() {
        @Override
        public void onPersonalDetailLoaded(final boolean success, final PersonalDetailInfo response) {
            super.onPersonalDetailLoaded(success, response);
            // The screen is checked before posting to the UI thread, so a closed screen gets no
            // dialog or field updates.
            if (!ActivityStack.containsSameActivity(ActivityPhoneNumBinding.this)) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    if (success && response != null) {
                        // The phone field is prefilled only when the profile has a non-empty
                        // number; otherwise the user types one.
                        if (response.user_phone != null && response.user_phone.length() > 0) {
                            phoneEdit.setText(response.user_phone);
                        }
                        if (response.user_tab != null) {
                            // Stores the profile's region on the shared UserInfo when one is
                            // present.
                            UserInfo.getInstance().setRegion(response.user_tab);
                        }
                    } else {
                        // When the profile cannot be loaded, a dialog that cannot be cancelled
                        // leaves the user only one choice, which closes the screen.
                        OneButtonDialog.OneButtonDialogBuilder builder = new OneButtonDialog.OneButtonDialogBuilder(ActivityPhoneNumBinding.this)
                                .setTitleResource(R.string.tip_dlg_title)
                                .setMessage("个人信息获取失败，请稍候再进行查看", Gravity.START)
                                .setButton("好的", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                                .setCancelable(false);
                        builder.build().show();
                    }
                }
            });
        }
    };


    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // All three fields are trimmed, so a password of only spaces counts as empty and keeps
            // the finish button unusable even when the phone and code are filled in.
            String phone = phoneEdit.getText().toString().trim();
            String code = codeEdit.getText().toString().trim();
            String pwd = pwdEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || TextUtils.isEmpty(pwd)) {
                finishLayout.setEnabled(false);
                finishText.setEnabled(false);
                finishLayout.setClickable(false);
            } else {
                finishLayout.setEnabled(true);
                finishText.setEnabled(true);
                finishLayout.setClickable(true);
            }
        }
    };

    /**
     * Builds the dialog only when none exists; an existing dialog that is hidden is shown again
     * instead of being rebuilt.
     */
    private void showLoading(Context context, String msg, boolean cancelable, boolean backDrop) {
        try {
            synchronized ("synchronized") {
                if (null == loadingDialog) {
                    loadingDialog = new ProgressDialog2(context, msg, cancelable, backDrop, null, null);
                    loadingDialog.setCancelable(true);
                    loadingDialog.show();
                } else if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reference is cleared even when no dialog exists, so the next showLoading always builds a
     * fresh one.
     */
    private void hideLoading() {
        try {
            synchronized ("synchronized") {
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer from the picker opened with request 10086 is handled. The chosen
        // Country is read from the "country" extra; if it is null, the current code and label stay
        // as they are.
        if (requestCode == 10086 && resultCode == RESULT_OK) {
            Country country = (Country) data.getSerializableExtra("country");
            if (country != null) {
                countryCode = country.getCode();
                countryCodeText.setText(getString(R.string.country_code, countryCode));
            }
        }

    }
}
