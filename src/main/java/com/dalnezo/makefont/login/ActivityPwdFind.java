/*
 * Lets a user with a registered phone number request an SMS verification code, submit it, and then
 * go on to set a new password. Sending first passes a server registration check. For country codes
 * other than 86 it also passes a device quota check before SMSSDK is asked for a code. SMSSDK
 * results come back through one registered EventHandler, which routes send and verify events to
 * handlers that run on the UI thread. A 60-second countdown locks the phone field and the send
 * button, and while it runs the back action asks for confirmation. On leaving, the phone and
 * country code go back to the caller as the activity result.
 */
package com.dalnezo.makefont.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ApiManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.Country;
import com.dalnezo.makefont.commbean.SplashBean;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.KeyboardUtils;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.StringUtil;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.commview.PdfProgressDialogHelper;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.settings.ActivitySetPassword;

import org.json.JSONObject;

public class ActivityPwdFind extends BaseActivity implements View.OnClickListener {

    private EditText phoneEt, codeEt;
    private TextView sendCodeTv, finishTv, countryCodeTv;
    private RelativeLayout finishLayout;
    /**
     * currentPhone is the number captured when a code is requested; intentPhone is the number
     * passed in by the caller and only prefills the field.
     */
    private String currentPhone, intentPhone;
    private CountDownTimer countDownTimer;
    /**
     * True from startCountDown until the timer's onFinish; onBackPressed reads it to decide
     * whether to ask before leaving.
     */
    private boolean countingDown;
    /**
     * Dial code as an int. setupSlidingPane replaces it from the intent and onActivityResult
     * replaces it from the country picker; it is sent to the server and SMSSDK as a string.
     */
    private int countryCode = 86;
    /**
     * splashBean and doNothing are read from the intent here only to be passed on to
     * ActivitySetPassword.
     */
    private SplashBean splashBean;
    private boolean doNothing;
    /**
     * Kept in a field so onDestroy can unregister exactly this handler.
     */
    private EventHandler smsEventHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtil.adaptScreen(this);
        // setupSlidingPane must run before initView, because initView reads countryCode and
        // intentPhone, which it sets.
        setupSlidingPane();
        initView();
    }

    @Override
    public void onBackPressed() {
        // putResult runs first, so whichever path closes the screen, the caller gets the current
        // phone and code whenever the field isn't empty.
        putResult();
        // While a code may still be arriving, a dialog offers two choices: the negative button
        // finishes the activity, and the positive one only closes the dialog and keeps the screen.
        if (countingDown) {
            new ConfirmDialog.ConfirmDialogBuilder(this).setCancelable(false)
                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EventReporter.reportEvent(ActivityPwdFind.this, null, 216);
                            dialog.dismiss();
                            finish();
                        }
                    }).setTitle("【温馨提示】").setMessageStyle("验证码短信可能略有延迟，\n确认返回？", Gravity.START,
                            getResources().getColor(R.color.black_333333), -1).setPositiveButton("等待", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EventReporter.reportEvent(ActivityPwdFind.this, null, 217);
                            dialog.dismiss();
                        }
                    }).build().show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the soft keyboard whenever the screen stops, using the phone field as the anchor
        // view.
        KeyboardUtils.hideKeyboard(phoneEt, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here and cancelling the timer stop SMSSDK callbacks and timer ticks from
        // touching the views of a destroyed activity.
        if (smsEventHandler != null) {
            SMSSDK.unregisterEventHandler(smsEventHandler);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void setupSlidingPane() {
        intentPhone = getIntent().getStringExtra("phone");
        String tempCode = getIntent().getStringExtra("countryCode");
        // A missing or empty extra falls back to 86; a non-numeric value makes Integer.valueOf
        // throw NumberFormatException.
        countryCode = Integer.valueOf(TextUtils.isEmpty(tempCode) ? "86" : tempCode);
        splashBean = (SplashBean) getIntent().getSerializableExtra("splashBean");
        doNothing = getIntent().getBooleanExtra("isDoNoting", false);
        // Removes every SMSSDK handler registered elsewhere, so only this screen's handler reacts
        // to send and verify events.
        SMSSDK.unregisterAllEventHandler();
        smsEventHandler = new EventHandler() {

            @Override
            public void afterEvent(int event, int result, Object data) {
                // Both handlers receive the result code and branch on it; data carries the error
                // object on failure.
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    onVerifyCodeEvent(result, data);
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    onSendCodeEvent(result, data);
                }
            }
        };
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    private void initView() {
        setContentView(R.layout.activity_pwd_find);
        findViewById(R.id.activity_pwd_find_back).setOnClickListener(this);
        // 区号选择
        findViewById(R.id.activity_login_phone_country_code_layout).setOnClickListener(this);
        countryCodeTv = (TextView) findViewById(R.id.activity_login_phone_country_code);
        countryCodeTv.setText(getString(R.string.country_code, countryCode));

        phoneEt = (EditText) findViewById(R.id.find_phone_num_et);
        phoneEt.setText(intentPhone);
        // Moves the cursor to the end of a prefilled number.
        if (!TextUtils.isEmpty(intentPhone))
            phoneEt.setSelection(phoneEt.getText().length());
        phoneEt.addTextChangedListener(inputWatcher);
        codeEt = (EditText) findViewById(R.id.find_fix_num_et);
        codeEt.addTextChangedListener(inputWatcher);
        sendCodeTv = (TextView) findViewById(R.id.find_send_fix_num_tv);
        sendCodeTv.setOnClickListener(this);
        findViewById(R.id.activity_pwd_find_tip).setOnClickListener(this);
        finishLayout = (RelativeLayout) findViewById(R.id.find_finish_rl);
        // The finish button starts disabled; inputWatcher enables it once both fields hold text.
        finishLayout.setClickable(false);
        finishLayout.setEnabled(false);
        finishTv = (TextView) findViewById(R.id.find_finish_tv);
        finishLayout.setOnClickListener(this);
        // Focuses the code field when a number was passed in, since only the code is left to type;
        // otherwise it focuses the phone field.
        KeyboardUtils.showKeyboardDelayed(this, TextUtils.isEmpty(intentPhone) ? phoneEt : codeEt);
    }

    /**
     * Shared by both fields, so an edit in either re-checks the pair; whitespace-only input counts
     * as empty because of trim.
     */
    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String phone = phoneEt.getText().toString().trim();
            String fixNum = codeEt.getText().toString().trim();;
            if (TextUtils.isEmpty(fixNum) || TextUtils.isEmpty(phone)) {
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

    private void startCountDown() {
        ToastUtil.showIn(this, "验证码已发送", ToastUtil.longDuration);
        // Cancelling any earlier timer keeps two timers from writing to the button at once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs for 60 s with 1 s ticks. With 42,300 ms left the label shows 42, because the
        // integer division drops the remainder.
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeTv.setTextColor(Color.parseColor("#B2B2B2"));
                sendCodeTv.setText("重新获取(" + (millisUntilFinished / 1000) + "s)");
                sendCodeTv.setEnabled(false);
                // The phone field stays locked during the countdown, so the number can't change
                // under a code already sent.
                phoneEt.setEnabled(false);
            }

            @Override
            public void onFinish() {
                sendCodeTv.setTextColor(getResources().getColor(R.color.gray_666666));
                sendCodeTv.setText("重新获取");
                sendCodeTv.setEnabled(true);
                phoneEt.setEnabled(true);
                countingDown = false;
            }
        };
        countDownTimer.start();
        countingDown = true;
    }

    private void sendVerifyCode() {
        // The checks run in order (network, empty number, format), and each failure shows a toast
        // and returns before any request is made.
        if (!NetworkUtil.isConnected(MainApplication.getInstance())) {
            ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.longDuration);
            return;
        }
        currentPhone = phoneEt.getText().toString().trim();
        if (TextUtils.isEmpty(currentPhone)) {
            ToastUtil.showIn(this, getString(R.string.oauth_phone_null), ToastUtil.longDuration);
            EventReporter.reportEvent(this, null, 73);
            return;
        }
        // Only country code 86 checks the number with StringUtil.matchesTextPattern. Other codes accept
        // any non-empty input.
        if (countryCode == 86 && !StringUtil.matchesTextPattern(currentPhone)) {
            ToastUtil.showIn(this, getString(R.string.oauth_phone_error), ToastUtil.longDuration);
            EventReporter.reportEvent(this, null, 73);
            return;
        }
        // Controls are locked before the async check, and each failure branch below unlocks them
        // again.
        sendCodeTv.setEnabled(false);
        phoneEt.setEnabled(false);
        // The server must confirm the number is registered before a code is requested.
        ApiManager.getInstance().checkPhoneRegistered(String.valueOf(countryCode), currentPhone, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRegistered) {
                if (isRegistered) {
                    // For 86 the code is requested at once; other codes first ask the server, via
                    // checkDevice, whether sending is still allowed.
                    if (countryCode == 86) {
                        // smsEventListener is SMSSDK's pre-send hook; the outcome itself arrives
                        // in smsEventHandler as EVENT_GET_VERIFICATION_CODE.
                        SMSSDK.getVerificationCode(String.valueOf(countryCode), currentPhone, smsEventListener);
                    } else {
                        ApiManager.getInstance().checkDevice(new ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean canSend) {
                                // Returns early when ActivityStack.containsSameActivity reports
                                // false, so no toast or view change follows once this screen has
                                // left the stack.
                                if (!ActivityStack.containsSameActivity(ActivityPwdFind.this)) return;
                                if (canSend) {
                                    SMSSDK.getVerificationCode(String.valueOf(countryCode), currentPhone, smsEventListener);
                                } else {
                                    ToastUtil.show("今日短信已超上限");
                                    sendCodeTv.setEnabled(true);
                                    phoneEt.setEnabled(true);
                                }
                            }

                            @Override
                            public void onFailure(String failMsg) {
                                if (!ActivityStack.containsSameActivity(ActivityPwdFind.this)) return;
                                ToastUtil.show("验证码获取失败，请重试");
                                sendCodeTv.setEnabled(true);
                                phoneEt.setEnabled(true);
                            }
                        });
                    }
                } else {
                    if (!ActivityStack.containsSameActivity(ActivityPwdFind.this)) return;
                    ToastUtil.show("该用户未注册");
                    sendCodeTv.setEnabled(true);
                    phoneEt.setEnabled(true);
                }
            }

            @Override
            public void onFailure(String failMsg) {
                if (!ActivityStack.containsSameActivity(ActivityPwdFind.this)) return;
                ToastUtil.show("验证码获取失败，请重试");
                sendCodeTv.setEnabled(true);
                phoneEt.setEnabled(true);
            }
        });
    }

    /**
     * The parameter named event holds the SMSSDK result code. The work is posted with
     * runOnUiThread because it touches views.
     */
    private void onSendCodeEvent(final int event, final Object data) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Success starts the countdown; failure unlocks the controls and tries to show the
                // server's message.
                if (event == SMSSDK.RESULT_COMPLETE) {
                    // 请求成功
                    startCountDown();
                } else {
                    phoneEt.setEnabled(true);
                    sendCodeTv.setEnabled(true);
                    try {
                        Throwable throwable = (Throwable) data;
                        // The error message is parsed as JSON, and its detail field is shown up to
                        // the first full-width comma: detail "A，B" shows "A". A missing detail, or
                        // any cast or parse failure, falls back to a generic retry message.
                        JSONObject object = new JSONObject(throwable.getMessage());
                        String message = object.optString("detail");
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.show(message.contains("，") ? message.substring(0, message.indexOf("，")) : message);
                        } else {
                            ToastUtil.show("验证码获取失败，请重试");
                        }
                    } catch (Exception e) {
                        cn.smssdk.utils.SMSLog.getInstance().w(e);
                        ToastUtil.show("验证码获取失败，请重试");
                    }
                }
            }
        });
    }

    private void onVerifyCodeEvent(final int event, final Object data) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Hides the progress shown by submitVerifyCode whatever the outcome; only success
                // opens the password screen.
                hideProgress();
                if (event == SMSSDK.RESULT_COMPLETE) {
                    openSetPassword();
                } else {
                    ToastUtil.show("验证码不正确");
                    EventReporter.reportEvent(ActivityPwdFind.this, null, 74);
                    ((Throwable) data).printStackTrace();
                }
            }
        });
    }

    /**
     * SMSSDK calls this before sending. It re-locks the send button and phone field on the UI
     * thread and returns false.
     */
    private OnSendMessageHandler smsEventListener = new OnSendMessageHandler() {

        @Override
        public boolean onSendMessage(String s, String s1) {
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

    @Override
    public void onClick(View v) {
        // Request codes 10086 (country picker) and 10001 (set password) are matched again in
        // onActivityResult.
        switch (v.getId()) {
            case R.id.activity_pwd_find_back:
                onBackPressed();
                break;
            case R.id.find_send_fix_num_tv:
                sendVerifyCode();
                break;
            case R.id.find_finish_rl:
                submitVerifyCode();
                break;
            case R.id.activity_pwd_find_tip:
                Intent intent = new Intent(this, ActivityVerificationTip.class);
                startActivity(intent);
                break;
            case R.id.activity_login_phone_country_code_layout:
                startActivityForResult(new Intent(this, ActivityCountryCode.class), 10086);
                break;
        }
    }

    /**
     * Repeats sendVerifyCode's checks on the number now in the field, then submits the code. The
     * answer returns through smsEventHandler to onVerifyCodeEvent.
     */
    private void submitVerifyCode() {
        if (!NetworkUtil.isConnected(MainApplication.getInstance())) {
            ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.longDuration);
            return;
        }
        String phone = phoneEt.getText().toString().trim();
        String verifyCode = codeEt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showIn(this, getString(R.string.oauth_phone_null), ToastUtil.longDuration);
            return;
        }
        if (countryCode == 86 && !StringUtil.matchesTextPattern(phone)) {
            ToastUtil.showIn(this, getString(R.string.oauth_phone_error), ToastUtil.longDuration);
            return;
        }
        if (!TextUtils.isEmpty(verifyCode)) {
            // The progress dialog stays up until onVerifyCodeEvent hides it.
            showProgress();
            SMSSDK.submitVerificationCode(String.valueOf(countryCode), phone, verifyCode);
        } else {
            ToastUtil.show("请输入验证码");
        }
    }

    private void openSetPassword() {
        String phone = phoneEt.getText().toString().trim();
        // Reads the phone from the field, the same source submitVerifyCode used, and starts the
        // password screen with request code 10001.
        startActivityForResult(new Intent(this, ActivitySetPassword.class)
            .putExtra("oldPhoneNum", phone)
            .putExtra("oldCountryCode", countryCode+"")
            .putExtra("hasPassword", true)
            .putExtra("fromFindPassword", true)
            .putExtra("splashBean", splashBean)
            .putExtra("isDoNoting", doNothing), 10001);
    }

    /**
     * Leaves the activity result untouched when the phone field is empty; otherwise it returns the
     * number and the country code as a string.
     */
    private void putResult() {
        String phone = phoneEt.getText().toString().trim();
        if (!TextUtils.isEmpty(phone)) {
            Intent intent = new Intent();
            intent.putExtra("phone", phone);
            intent.putExtra("countryCode", countryCode + "");
            setResult(RESULT_OK, intent);
        }
    }

    private void showProgress() {
        PdfProgressDialogHelper.getInstance().show(this, "", false, false, null, null);
    }

    private void hideProgress() {
        PdfProgressDialogHelper.getInstance().dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked country replaces countryCode and the label; a null country leaves both as they
        // were.
        if (requestCode == 10086 && resultCode == RESULT_OK){
            Country country = (Country)data.getSerializableExtra("country");
            if (country != null) {
                countryCode = country.getCode();
                countryCodeTv.setText(getString(R.string.country_code, countryCode));
            }
        } else if (requestCode == 10001 && resultCode == RESULT_OK) {
            putResult();
            finish();
        }
    }

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }
}
