/*
 * Lets the user replace the bound phone number. onCreate fills the screen and registers one SMSSDK
 * handler. Send requests a code for the checked number, directly for country code 86 and after a
 * device check otherwise, and a sent code starts a 60-second countdown on the send button. Finish
 * submits the code to SMSSDK; once the handler sees the code verified, it calls changeBinding,
 * which binds the new number on a work thread and then, on the UI thread, returns the result or
 * shows why binding failed. The country picker result sets the country code that every step uses.
 */
package com.dalnezo.makefont.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.api.ApiManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.Country;
import com.dalnezo.makefont.commbean.PhoneBindingResponse;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.StringUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.login.ActivityCountryCode;
import com.dalnezo.makefont.login.LoginCallback;
import com.dalnezo.makefont.login.LoginLogic;

/**
 * Changes the bound phone: the new number is confirmed by SMS code, then bound with act_type "1".
 * Extras in: oldPhoneNum, oldCountryCode. RESULT_OK carries "phone" and "countryCode".
 */
public class ActivityChangeBinding extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit, codeEdit;
    private TextView sendCodeText, countryCodeText, finishText;
    /**
     * 86 is the default; the phone format check and the direct SMS path apply only while it stays
     * 86.
     */
    private int countryCode = 86;
    /**
     * Kept so onDestroy can stop the countdown before it touches the destroyed views.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_binding);
        ((TextView) findViewById(R.id.head_name_text)).setText("更换手机号");
        ((TextView) findViewById(R.id.change_binding_old_phone_tv)).setText(getString(R.string.change_binding_old_phone,
                getIntent().getStringExtra("oldCountryCode"), getIntent().getStringExtra("oldPhoneNum")));
        countryCodeText = (TextView) findViewById(R.id.activity_login_phone_country_code);
        countryCodeText.setText(getString(R.string.country_code, countryCode));
        phoneEdit = (EditText) findViewById(R.id.binding_phone_num_et);
        codeEdit = (EditText) findViewById(R.id.binding_fix_num_et);
        sendCodeText = (TextView) findViewById(R.id.binding_send_fix_num_tv);
        finishText = (TextView) findViewById(R.id.binding_finish_tv);
        findViewById(R.id.head_left_layout).setOnClickListener(this);
        findViewById(R.id.activity_login_phone_country_code_layout).setOnClickListener(this);
        sendCodeText.setOnClickListener(this);
        findViewById(R.id.binding_finish_rl).setOnClickListener(this);
        // Clears any handlers registered elsewhere, so only this one receives SMS events.
        SMSSDK.unregisterAllEventHandler();
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(final int event, final int result, Object data) {
                // SMSSDK reports on its own thread; views are touched only after switching to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                            onCodeSent(result == SMSSDK.RESULT_COMPLETE);
                        } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                            if (result == SMSSDK.RESULT_COMPLETE) {
                                changeBinding();
                            } else {
                                // A rejected code re-enables finish so the user can retry.
                                finishText.setEnabled(true);
                                ToastUtil.show("验证码不正确");
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without unregistering, the handler would keep this activity and its views after the
        // screen is gone.
        SMSSDK.unregisterAllEventHandler();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    /**
     * Returns the trimmed number, or null after a toast for the first failed check: network,
     * empty, format under 86, or the same as the old number; that last check compares the number
     * only, not the country code.
     */
    private String checkedPhone() {
        String phone = phoneEdit.getText().toString().trim();
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.longDuration);
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtil.showResIn(this, R.string.oauth_phone_null, ToastUtil.longDuration);
        } else if (countryCode == 86 && !StringUtil.matchesTextPattern(phone)) {
            ToastUtil.showResIn(this, R.string.oauth_phone_error, ToastUtil.longDuration);
        } else if (phone.equals(getIntent().getStringExtra("oldPhoneNum"))) {
            ToastUtil.show("新手机号与当前绑定的手机号相同");
        } else {
            return phone;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_layout:
                finish();
                break;
            case R.id.activity_login_phone_country_code_layout:
                startActivityForResult(new Intent(this, ActivityCountryCode.class), 10086);
                break;
            case R.id.binding_send_fix_num_tv: {
                final String phone = checkedPhone();
                if (phone == null) {
                    return;
                }
                // Stays disabled until the countdown ends or a failure re-enables it.
                sendCodeText.setEnabled(false);
                if (countryCode == 86) {
                    SMSSDK.getVerificationCode(String.valueOf(countryCode), phone, null);
                } else {
                    // For other country codes, the app first asks the server whether this device
                    // may still send SMS today; false shows the daily-limit toast.
                    ApiManager.getInstance().checkDevice(new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean ok) {
                            if (ok) {
                                SMSSDK.getVerificationCode(String.valueOf(countryCode), phone, null);
                            } else {
                                ToastUtil.show("今日短信已超上限");
                                sendCodeText.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            ToastUtil.show("获取验证码失败");
                            sendCodeText.setEnabled(true);
                        }
                    });
                }
                break;
            }
            case R.id.binding_finish_rl: {
                String phone = checkedPhone();
                String code = codeEdit.getText().toString().trim();
                // A rapid repeat click is dropped only after the phone checks, so their toasts
                // still show.
                if (phone == null || AppUtil.isRapidClick()) {
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show("请输入验证码");
                    return;
                }
                // Stays disabled until the SMSSDK verdict or the binding result re-enables it.
                finishText.setEnabled(false);
                SMSSDK.submitVerificationCode(String.valueOf(countryCode), phone, code);
                break;
            }
        }
    }

    private void onCodeSent(boolean ok) {
        if (!ok) {
            sendCodeText.setEnabled(true);
            ToastUtil.show("获取验证码失败");
            return;
        }
        ToastUtil.showIn(this, "验证码已发送", ToastUtil.longDuration);
        // 60 seconds in 1-second ticks; the label shows whole seconds left, e.g. 59500 ms reads
        // 59s, and onFinish re-enables the button.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeText.setText("倒计时" + millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                sendCodeText.setText("重新获取");
                sendCodeText.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    private void changeBinding() {
        final String phone = phoneEdit.getText().toString().trim();
        ThreadManager.executeWork(new Runnable() {
            @Override
            public void run() {
                // The empty second argument and act_type "1" are passed as they stand; the user id
                // and country code are sent as strings.
                LoginLogic.getInstance().bindPhone(phone, "", "" + UserInfo.getInstance().getUserId(), "1", "" + countryCode, new LoginCallback() {
                    @Override
                    public void onPhoneBinding(final boolean success, final PhoneBindingResponse response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The callback may arrive after the screen has closed, and then
                                // nothing is touched.
                                if (!ActivityStack.containsSameActivity(ActivityChangeBinding.this)) {
                                    return;
                                }
                                finishText.setEnabled(true);
                                // Code 0 means bound and returns the new number and country code
                                // to the caller; -4 means the number is already bound; anything
                                // else, or no response, is a generic failure.
                                if (success && response != null && response.getCode() == 0) {
                                    ToastUtil.show("手机号更换成功");
                                    setResult(RESULT_OK, new Intent().putExtra("phone", phone).putExtra("countryCode", "" + countryCode));
                                    finish();
                                } else if (success && response != null && response.getCode() == -4) {
                                    ToastUtil.show("当前手机号已绑定，请更换其它手机号");
                                } else {
                                    ToastUtil.show("手机号更换失败");
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from picker request 10086 with a Country extra changes the code;
        // cancelling keeps the previous one.
        if (requestCode == 10086 && resultCode == RESULT_OK && data != null) {
            Country country = (Country) data.getSerializableExtra("country");
            if (country != null) {
                countryCode = country.getCode();
                countryCodeText.setText(getString(R.string.country_code, countryCode));
            }
        }
    }
}
