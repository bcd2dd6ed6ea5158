/*
 * Lets a user bind a phone number and password to their account by confirming the number with an
 * SMS code. onCreate registers one SMSSDK event handler, builds the views and preloads the stored
 * user profile to prefill the phone field. Sending a code validates the number, asks SMSSDK
 * directly for code 86 or first asks ApiManager.checkDevice for any other code, and starts a
 * 60-second countdown once the SDK reports the send. Submitting sends the code to SMSSDK; its
 * success event triggers bindPhoneRequest, which checks the password, hashes it and calls
 * LoginLogic.bindPhone on a worker thread. The flow shares countryCode, the phone field and the
 * enabled state of the inputs, and the back, skip, profile-failure and bind-success paths all
 * finish with result 10000.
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

import org.json.JSONObject;

/**
 * One activity serves as the click listener for every button, so all taps meet in the single
 * onClick switch below.
 */
public class ActivityPhoneNumBindingForGenFont extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText pwdEdit;
    private EditText fixCodeEdit;
    private TextView sendCodeTv;
    private RelativeLayout finishLayout;
    private TextView finishTv;
    /**
     * Written by sendVerifyCode so the checkDevice callback, which can run later, sends the code
     * to the number that was validated; submitBinding and bindPhoneRequest read the edit field
     * again instead.
     */
    private String phone;
    /**
     * At most one timer runs: startCountDown cancels the old one before making a new one, and
     * onDestroy cancels the last one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Created lazily by showProgress and set back to null by dismissProgress, so each show after a
     * dismiss builds a new dialog.
     */
    private ProgressDialog2 progressDialog;
    private ImageView pwdShowIcon;
    private boolean pwdVisible = false;
    /**
     * Read from the THIRD_BINDING extra in initSms and used only to show the skip button in
     * initViews.
     */
    private boolean thirdBinding;

    private TextView countryCodeTv;

    /**
     * 86 is the default; only with 86 is the number checked against the local pattern and sent
     * straight to SMSSDK, while other codes pass through checkDevice first. onActivityResult
     * replaces it.
     */
    private int countryCode = 86;

    @Override
    public void onBackPressed() {
        // Every exit path here (back, skip, failed profile load, successful binding) finishes with
        // this same result code.
        setResult(10000);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initSms must run before initViews because it sets thirdBinding, which initViews reads to
        // decide whether the skip button shows.
        initSms();
        initViews();
        loadPersonalInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing the SDK handlers stops the anonymous handler, which refers to this activity,
        // from getting events after it is gone; cancelling the timer stops onTick from updating
        // views that no longer exist.
        SMSSDK.unregisterAllEventHandler();
        if(countDownTimer!= null)
            countDownTimer.cancel();
    }


    private void initSms() {
        thirdBinding = getIntent().getBooleanExtra("THIRD_BINDING", false);


        // Clearing first leaves exactly one handler registered, so each SDK event is dispatched
        // once even if an earlier handler is still registered.
        SMSSDK.unregisterAllEventHandler();

        // The two result methods it dispatches to both move their work to the UI thread with
        // runOnUiThread before they touch any views.
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                switch (event) {
                    case 3: // verification code submitted
                        onSmsVerifyResult(result, data);
                        break;
                    case 2: // verification code requested
                        onSmsSendResult(result, data);
                        break;
                    default:
                        break;

                }
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.activity_phone_num_binding);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.head_left_layout);
        TextView jumpBtn = (TextView) findViewById(R.id.btn_jump);
        // Only third-party binding shows the skip button; otherwise its visibility stays as the
        // layout sets it.
        if(thirdBinding){
            jumpBtn.setVisibility(View.VISIBLE);
        }
        backLayout.setOnClickListener(this);
        jumpBtn.setOnClickListener(this);

        ((TextView)findViewById(R.id.head_name_text)).setText("手机号绑定");
        pwdShowIcon = (ImageView) findViewById(R.id.pwd_show_type);
        findViewById(R.id.pwd_show_type_rl).setOnClickListener(this);

        findViewById(R.id.activity_login_phone_country_code_layout).setOnClickListener(this);
        countryCodeTv = (TextView) findViewById(R.id.activity_login_phone_country_code);
        // The label is filled from the country_code string resource with the numeric code, and
        // onActivityResult fills it again the same way.
        countryCodeTv.setText(getString(R.string.country_code, countryCode));

        phoneEdit = (EditText) findViewById(R.id.binding_phone_num_et);
        // The same watcher is attached to the phone, code and password fields, so an edit in any
        // of them rechecks whether the finish button can be pressed.
        phoneEdit.addTextChangedListener(inputWatcher);

        sendCodeTv = (TextView) findViewById(R.id.binding_send_fix_num_tv);

        fixCodeEdit = (EditText) findViewById(R.id.binding_fix_num_et);
        fixCodeEdit.addTextChangedListener(inputWatcher);

        pwdEdit = (EditText) findViewById(R.id.binding_pwd_et);
        pwdEdit.addTextChangedListener(inputWatcher);

        finishLayout = (RelativeLayout) findViewById(R.id.binding_finish_rl);
        finishTv = (TextView) findViewById(R.id.binding_finish_tv);
        sendCodeTv.setOnClickListener(this);
        finishLayout.setOnClickListener(this);
    }

    /**
     * The profile can arrive after the activity has left the stack, so it first checks that the
     * activity is still on the stack and then changes views on the UI thread. A failed load shows
     * a dialog that cannot be cancelled; its only button leaves the screen with result 10000.
     */
    private PersonalCallback personalCallback = new PersonalCallback() {
        @Override
        public void onPersonalDetailLoaded(final boolean success, final PersonalDetailInfo personalDetailInfo) {
            super.onPersonalDetailLoaded(success, personalDetailInfo);

            if( !ActivityStack.containsSameActivity(ActivityPhoneNumBindingForGenFont.this))
                return;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    if (success && personalDetailInfo != null) {
                        // The phone field is prefilled only when the stored number is non-empty,
                        // and the user can still edit it afterwards.
                        if(personalDetailInfo.user_phone != null && personalDetailInfo.user_phone.length() > 0) {
                            phoneEdit.setText(personalDetailInfo.user_phone);
                        }
                    } else {
                        new OneButtonDialog.OneButtonDialogBuilder(ActivityPhoneNumBindingForGenFont.this)
                                .setTitleResource(R.string.tip_dlg_title)
                                .setMessage("个人信息获取失败，请稍候再进行查看", Gravity.START)
                                .setButton("好的", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        setResult(10000);
                                        finish();
                                    }
                                }).setCancelable(false).build().show();
                    }
                }
            });
        }
    };

    private void loadPersonalInfo() {
        // The dialog is made cancelable, but the keyDismissEnabled flag passed is false.
        showProgress(ActivityPhoneNumBindingForGenFont.this, "", true, false);
        PersonalLogic.getInstance().fetchLocalUserInfo(personalCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_layout:
                onBackPressed();
                break;

            case R.id.pwd_show_type_rl: {
                // The first tap shows the password as plain text, because pwdVisible starts false.
                pwdVisible = !pwdVisible;
                if (pwdVisible) {
                    pwdShowIcon.setImageResource(R.drawable.eye_open);
                    pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdShowIcon.setImageResource(R.drawable.eye_close);
                    pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                // Moves the cursor to the length of the trimmed text, which is the end of the text
                // when there are no trailing spaces.
                pwdEdit.setSelection(pwdEdit.getText().toString().trim().length());
            }
            break;

            case R.id.binding_send_fix_num_tv:
                sendVerifyCode();
                break;

            case R.id.binding_finish_rl:
                submitBinding();
                // The event is reported on every tap, including taps where submitBinding returns
                // early because of a rapid click, no network or a bad number.
                EventReporter.reportEvent(ActivityPhoneNumBindingForGenFont.this, null, 80);
                break;

            case R.id.btn_jump:
                // Skipping opens the main screen and finishes this one with the same result code
                // as the back button.
                Intent intent = new Intent(ActivityPhoneNumBindingForGenFont.this, ActivityMainNew.class);
                startActivity(intent);
                EventReporter.reportEvent(ActivityPhoneNumBindingForGenFont.this, null, 76);
                setResult(10000);
                finish();
                break;
            case R.id.activity_login_phone_country_code_layout:
                // onActivityResult reads the chosen country only for request code 10086.
                startActivityForResult(new Intent(this, ActivityCountryCode.class), 10086);
                break;

            default:
                break;
        }

    }

    /**
     * Disables the phone field, send button and password field while a code check or binding
     * request is in flight, and enables them again afterwards. The code field is never changed
     * here. The finish row's label, selected and pressed states follow the same flag.
     */
    private void setInputsEnabled(boolean enabled) {
        phoneEdit.setEnabled(enabled);
        sendCodeTv.setEnabled(enabled);
        pwdEdit.setEnabled(enabled);

        if (!enabled) {
            finishTv.setText("绑定中");
            finishLayout.setSelected(false);
            finishLayout.setPressed(false);
        } else {
            finishTv.setText("立即绑定");
            finishLayout.setSelected(true);
            finishLayout.setPressed(true);
        }
    }

    /**
     * Only afterTextChanged does any work; the other two callbacks are empty.
     */
    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String phone = phoneEdit.getText().toString().trim();
            String code = fixCodeEdit.getText().toString().trim();
            String pwd = pwdEdit.getText().toString().trim();

            // The finish row can be tapped only when all three trimmed fields are non-empty; for
            // example, a password of three spaces trims to "" and keeps it disabled.
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || TextUtils.isEmpty(pwd)) {
                finishLayout.setEnabled(false);
                finishLayout.setClickable(false);
            } else {
                finishLayout.setEnabled(true);
                finishLayout.setClickable(true);
            }
        }
    };

    private void submitBinding() {
        // Returns early when AppUtil judges this tap too quick after the last one, so one burst of
        // taps sends only one code check.
        if (AppUtil.isRapidClick()) {
            return;
        }

        if (!NetworkUtil.isConnected(MainApplication.getInstance())) {
            ToastUtil.showResIn(ActivityPhoneNumBindingForGenFont.this, R.string.network_bad, ToastUtil.longDuration);
            return;
        }

        String code = fixCodeEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showIn(ActivityPhoneNumBindingForGenFont.this, getString(R.string.oauth_phone_null), ToastUtil.longDuration);
            EventReporter.reportEvent(ActivityPhoneNumBindingForGenFont.this, null, 77);
            return;
        } else if(countryCode == 86 && !StringUtil.matchesTextPattern(phone)){
            ToastUtil.showIn(ActivityPhoneNumBindingForGenFont.this, getString(R.string.oauth_phone_error), ToastUtil.longDuration);
            EventReporter.reportEvent(ActivityPhoneNumBindingForGenFont.this, null, 77);
            return;
        }

        // The inputs stay disabled until the SDK answers with event 3, which goes to
        // onSmsVerifyResult. The countryCode in use at that moment is sent, even if it changed
        // after the code was requested.
        if(!TextUtils.isEmpty(code)) {
            setInputsEnabled(false);
            SMSSDK.submitVerificationCode(String.valueOf(countryCode),phone, code);
        } else {
            ToastUtil.show("请输入验证码");
        }
    }

    /**
     * Shows the sent toast and replaces any running countdown with one of 60000 ms that ticks
     * every 1000 ms.
     */
    private void startCountDown() {
        ToastUtil.showIn(ActivityPhoneNumBindingForGenFont.this, "验证码已发送", ToastUtil.longDuration);

        if (countDownTimer != null)
            countDownTimer.cancel();

        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds are shown through integer division, so 58999 ms left shows "58s".
                // The send button and phone field are disabled again on every tick.
                sendCodeTv.setText("倒计时" + millisUntilFinished / 1000 + "s");
                sendCodeTv.setEnabled(false);
                phoneEdit.setEnabled(false);
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the send button and phone field are enabled again so
                // the user can ask for a new code.
                sendCodeTv.setText("重新获取");
                sendCodeTv.setEnabled(true);
                phoneEdit.setEnabled(true);
            }
        };
        countDownTimer.start();
    }


    //region 短信验证
    private void sendVerifyCode() {
        if (!NetworkUtil.isConnected(MainApplication.getInstance())) {
            ToastUtil.showResIn(ActivityPhoneNumBindingForGenFont.this, R.string.network_bad, ToastUtil.longDuration);
            return;
        }

        // The empty check runs on the raw text before trimming; the trimmed value is then stored
        // in phone and checked against the pattern.
        if (TextUtils.isEmpty(phoneEdit.getText())) {
            ToastUtil.showIn(ActivityPhoneNumBindingForGenFont.this, getString(R.string.oauth_phone_null), ToastUtil.longDuration);
            EventReporter.reportEvent(ActivityPhoneNumBindingForGenFont.this, null, 77);
            return;
        }

        phone = phoneEdit.getText().toString().trim();

        if(countryCode == 86 && !StringUtil.matchesTextPattern(phone)) {
            ToastUtil.showIn(ActivityPhoneNumBindingForGenFont.this, getString(R.string.oauth_phone_error), ToastUtil.longDuration);
            EventReporter.reportEvent(ActivityPhoneNumBindingForGenFont.this, null, 77);
            return;
        }

        // These controls stay disabled until a failure branch here, the failure branch of
        // onSmsSendResult, or the end of the countdown enables them again.
        sendCodeTv.setEnabled(false);
        phoneEdit.setEnabled(false);

        if(countryCode == 86) {
            SMSSDK.getVerificationCode(String.valueOf(countryCode), phone, smsSendHandler);
        }
        else{
            // For non-86 codes the server decides first: true goes on to request the code, and
            // false shows a daily-limit toast and enables the controls again. Both outcomes return
            // early if the activity has left the stack.
            ApiManager.getInstance().checkDevice(new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    if( !ActivityStack.containsSameActivity(ActivityPhoneNumBindingForGenFont.this))
                        return;

                    if(aBoolean) {
                        SMSSDK.getVerificationCode(String.valueOf(countryCode), phone, smsSendHandler);
                    }
                    else {
                        ToastUtil.show("今日短信已超上限");
                        sendCodeTv.setEnabled(true);
                        phoneEdit.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    if( !ActivityStack.containsSameActivity(ActivityPhoneNumBindingForGenFont.this))
                        return;
                    ToastUtil.show("获取验证码失败");
                    sendCodeTv.setEnabled(true);
                    phoneEdit.setEnabled(true);
                }
            });
        }
    }

    /**
     * A result of -1 means the code was accepted and moves on to binding; any other result treats
     * data as a Throwable, enables the inputs again and reports event 78.
     */
    private void onSmsVerifyResult(final int result, final Object data) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // -1: SMSSDK.RESULT_COMPLETE
                if (result == -1) {
                    // bindPhoneRequest keeps the inputs disabled until its validation fails or the
                    // binding callback comes back.
                    bindPhoneRequest();
                } else {
                    ((Throwable) data).printStackTrace();
                    setInputsEnabled(true);
                    ToastUtil.show("验证码不正确");
                    EventReporter.reportEvent(ActivityPhoneNumBindingForGenFont.this, null, 78);
                }
            }

        });
    }

    /**
     * The SDK calls this before sending a code; it disables the send button and phone field on the
     * UI thread and returns false.
     */
    private OnSendMessageHandler smsSendHandler = new OnSendMessageHandler() {

        @Override
        public boolean onSendMessage(String country, String phone) {

            ActivityPhoneNumBindingForGenFont.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendCodeTv.setEnabled(false);
                    phoneEdit.setEnabled(false);
                }
            });

            return false;
        }
    };

    /**
     * On failure, this tries to read the Throwable's message as JSON and show its detail field,
     * cut at the first full-width comma, so "A，B" shows as "A". The early return skips the generic
     * toast; if parsing fails or detail is empty, the generic toast is shown instead.
     */
    private void onSmsSendResult(int result, Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // -1: SMSSDK.RESULT_COMPLETE
                if (result == -1) {
                    Logger.logError("OauthSecondActivity", "result == SMSSDK.RESULT_COMPLETE");
                    startCountDown();
                } else {
                    phoneEdit.setEnabled(true);
                    sendCodeTv.setEnabled(true);

                    try {
                        Throwable throwable = (Throwable) data;
                        String str = throwable.getMessage();
                        JSONObject object = new JSONObject(str);
                        String detail = object.optString("detail");

                        if (!TextUtils.isEmpty(detail)) {

                            if(detail.contains("，"))
                                detail = detail.substring(0, detail.indexOf("，"));

                            ToastUtil.show(detail);

                            return;
                        }
                    } catch (Exception e) {
                        // Parsing errors are only logged through the SMS SDK logger, and then the
                        // generic failure toast is shown below.
                        cn.smssdk.utils.SMSLog.getInstance().w(e);
                    }
                    ToastUtil.show("获取验证码失败");
                }
            }
        });
    }

    //endregion

    //region 绑定手机号
    private void bindPhoneRequest() {
        // The network check runs again because the code check happens before this and the
        // connection may have dropped in between; the inputs are enabled again so the user can
        // retry.
        if (!NetworkUtil.isConnected(MainApplication.getInstance())) {
            ToastUtil.showResIn(ActivityPhoneNumBindingForGenFont.this, R.string.network_bad, ToastUtil.longDuration);
            setInputsEnabled(true);
            return;
        }

        final String phone = phoneEdit.getText().toString().trim();
        final String pwd = pwdEdit.getText().toString().trim();

        // The password is checked in this order: empty, full match of StringUtil's pattern, then a
        // trimmed length of 6 to 20. A 5-character or 21-character password that passes the
        // pattern fails the length test. Each failure enables the inputs again and reports event
        // 79.
        if(TextUtils.isEmpty(pwd)) {
            setInputsEnabled(true);
            ToastUtil.showIn(ActivityPhoneNumBindingForGenFont.this, getString(R.string.login_pwd_null), 1);
            EventReporter.reportEvent(ActivityPhoneNumBindingForGenFont.this, null, 79);
            return;
        } else if(!StringUtil.isFullMatch(pwd)) {
            ToastUtil.showResIn(ActivityPhoneNumBindingForGenFont.this, R.string.login_pwd_wrong, 1);
            setInputsEnabled(true);
            EventReporter.reportEvent(ActivityPhoneNumBindingForGenFont.this, null, 79);
            return;
        } else if(pwd.length() < 6 || pwd.length() > 20) {
            ToastUtil.showResIn(ActivityPhoneNumBindingForGenFont.this, R.string.login_pwd_length_wrong, 1);
            setInputsEnabled(true);
            EventReporter.reportEvent(ActivityPhoneNumBindingForGenFont.this, null, 79);
            return;
        }

        // The request runs on ThreadManager's worker thread. Only the hash of the password is
        // sent, the user id is turned into a string, and the current countryCode goes with it.
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                LoginLogic.getInstance().bindPhone(phone, HashUtil.hash(pwd), UserInfo.getInstance().getUserId() + "", "0", String.valueOf(countryCode), new LoginCallback() {
                    @Override
                    public void onPhoneBinding(final boolean success, final PhoneBindingResponse phoneBindingResponse) {
                        // The result is handled on the UI thread, and nothing happens if the
                        // activity has already left the stack.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if( !ActivityStack.containsSameActivity(ActivityPhoneNumBindingForGenFont.this))
                                    return;

                                // Enabled before branching, so every outcome leaves the inputs
                                // usable again.
                                setInputsEnabled(true);

                                // 成功
                                if (success && phoneBindingResponse.getCode() == 0) {
                                    ToastUtil.showIn(ActivityPhoneNumBindingForGenFont.this, "手机号绑定成功", 1);
                                    setResult(10000);
                                    finish();
                                } else if (success && phoneBindingResponse.getCode() == -4) {
                                    //手机号已绑定
                                    ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(ActivityPhoneNumBindingForGenFont.this);
                                    // For code -4 a dialog that cannot be cancelled offers two
                                    // choices: close it and enter another number, or open
                                    // LoginMainActivity with the number in the phone extra.
                                    // Neither choice finishes this activity.
                                    builder.setTitle("【绑定失败】")
                                        .setMessage(getString(R.string.banding_third_message1), Gravity.START)
                                        .setNegativeButton("绑定其他号码", new DialogInterface.OnClickListener() {
                                            public void onClick( DialogInterface dialog, int which )  {
                                                setInputsEnabled(true);
                                                dialog.dismiss();
                                            }
                                        }).setPositiveButton("当前号码登录", new DialogInterface.OnClickListener() {
                                            public void onClick( DialogInterface dialog, int which )  {
                                                Intent intent = new Intent(ActivityPhoneNumBindingForGenFont.this, LoginMainActivity.class)
                                                        .putExtra("phone", phone);
                                                startActivity(intent);
                                                setInputsEnabled(true);
                                                dialog.dismiss();
                                            }
                                        });

                                    builder.setCancelable(false);

                                    builder.build().show();

                                } else { // 失败
                                    // Covers a failed call as well as any response code other than
                                    // 0 or -4.
                                    setInputsEnabled(true);
                                    ToastUtil.showIn(ActivityPhoneNumBindingForGenFont.this, "手机号绑定失败", 1);
                                }
                            }
                        });

                    }
                });
            }
        });
    }
    //endregion


    private void showProgress(final Context context, final String message,
                              final boolean cancelable, final boolean keyDismissEnabled) {
        // An existing dialog is reused and only shown again if hidden; a new one is built with the
        // given flags and then set cancelable. Any exception is printed and ignored.
        try {
            synchronized ("synchronized") {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog2(context, message,
                            cancelable, keyDismissEnabled, null, null);
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                } else {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The reference is cleared even when there is no dialog, so the next showProgress always
     * builds a fresh one.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply to request 10086 changes the code and its label; a missing
        // country extra keeps the previous code.
        if(requestCode == 10086 && resultCode == RESULT_OK){
            Country country = (Country) data.getSerializableExtra("country");
            if( country != null){
                countryCode = country.getCode();
                countryCodeTv.setText(getString(R.string.country_code, countryCode));
            }

        }
    }
}
