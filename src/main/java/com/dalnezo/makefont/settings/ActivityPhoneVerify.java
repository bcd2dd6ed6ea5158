/*
 * Verifies by SMS code the phone number passed in through the Intent extras, then hands off to
 * ActivitySetPassword. Extras are read and one SMSSDK event handler is registered first, then the
 * views are built, then a code is requested right away. SDK results are moved onto the UI thread
 * with runOnUiThread: a send result either starts a 60-second resend countdown or shows an error,
 * and a submit result either opens the password screen or shows an error. The countingDown flag
 * links the timer to back handling, so leaving asks for confirmation while a code may still be
 * arriving. When the password screen returns RESULT_OK, this activity returns RESULT_OK as well
 * and closes.
 */
package com.dalnezo.makefont.settings;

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
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ApiManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.KeyboardUtils;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.commview.PdfProgressDialogHelper;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.login.ActivityVerificationTip;

import org.json.JSONObject;

public class ActivityPhoneVerify extends BaseActivity implements View.OnClickListener {

    /**
     * Number from the "oldPhoneNum" extra; it is shown, sent to SMSSDK for both send and submit,
     * and forwarded under the same key.
     */
    private String phoneNum;
    /**
     * Numeric country code; the "oldCountryCode" extra must hold only digits because
     * Integer.valueOf parses it, and an empty or missing extra gives 86.
     */
    private int countryCode;
    /**
     * Turns Next on only when the trimmed input is non-empty, so typing only spaces leaves it grey
     * and disabled.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
                nextButton.setTextColor(Color.parseColor("#B2B2B2"));
                nextButton.setEnabled(false);
            } else {
                nextButton.setTextColor(Color.parseColor("#666666"));
                nextButton.setEnabled(true);
            }
        }
    };

    private EditText codeEdit;
    private TextView nextButton;
    private TextView sendCodeButton;

    /**
     * True from startCountDown until the timer's onFinish; onBackPressed reads it to decide
     * whether to ask before leaving.
     */
    private boolean countingDown;
    /**
     * Not used on this screen; it is only read from the extras and forwarded to
     * ActivitySetPassword.
     */
    private boolean hasPassword;
    /**
     * Passed to every getVerificationCode call; it disables the send button on the UI thread,
     * since the SDK may call it from another thread.
     */
    private OnSendMessageHandler smsEventHandler = new OnSendMessageHandler() {
        @Override
        public boolean onSendMessage(String country, String phone) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendCodeButton.setEnabled(false);
                }
            });
            return false;
        }
    };
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: setupSlidingPane fills phoneNum and countryCode, which initView
        // displays; initView creates sendCodeButton, which sendVerifyCode then disables.
        super.onCreate(savedInstanceState);
        setupSlidingPane();
        initView();
        sendVerifyCode();
    }

    @Override
    public void onBackPressed() {
        // While the countdown runs, back opens a non-cancelable dialog, so the user must choose:
        // "返回" reports an event and finishes, "等待" only closes the dialog.
        if (countingDown) {
            new ConfirmDialog.ConfirmDialogBuilder(ActivityPhoneVerify.this)
                    .setCancelable(false).
                    setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EventReporter.reportEvent(ActivityPhoneVerify.this, null, 216);
                            dialog.dismiss();
                            finish();
                        }
                    }).setTitle("【温馨提示】").setMessageStyle("验证码短信可能略有延迟，\n确认返回？",
                    Gravity.START, getResources().getColor(R.color.black_333333), -1).setPositiveButton("等待", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventReporter.reportEvent(ActivityPhoneVerify.this, null, 217);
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
        // Hides the soft keyboard that initView opens for the code field when the screen goes to
        // the background.
        KeyboardUtils.hideKeyboard(codeEdit, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the SDK handlers and stops the timer, so neither SDK events nor onTick touch
        // this activity's views after it is destroyed.
        SMSSDK.unregisterAllEventHandler();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void setupSlidingPane() {
        phoneNum = getIntent().getStringExtra("oldPhoneNum");
        String oldCountryCode = getIntent().getStringExtra("oldCountryCode");
        // Example: a missing extra becomes "86" and then 86; an extra of "1" gives 1.
        countryCode = Integer.valueOf(TextUtils.isEmpty(oldCountryCode) ? "86" : oldCountryCode);
        hasPassword = getIntent().getBooleanExtra("hasPassword", false);

        // Clears any handlers already registered, so only the one below receives send and submit
        // events.
        SMSSDK.unregisterAllEventHandler();

        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                if (event == 3) { // 收到提交验证码是否成功回调
                    onSubmitCodeResult(result, data);
                } else if (event == 2) {// 收到发送验证码是否成功回调
                    onGetCodeResult(result, data);
                }
            }
        });
    }

    private void initView() {
        setContentView(R.layout.activity_phone_verify);
        findViewById(R.id.activity_phone_verify_back).setOnClickListener(this);
        TextView phoneNumText = (TextView) findViewById(R.id.activity_phone_verify_number);
        // Shows the number as "+", the code and the number joined, for example country 86 and
        // number "123" display as "+86123".
        phoneNumText.setText("+" + countryCode + phoneNum);
        codeEdit = (EditText) findViewById(R.id.activity_phone_verify_edit);
        codeEdit.addTextChangedListener(textWatcher);
        sendCodeButton = (TextView) findViewById(R.id.activity_phone_verify_send);
        sendCodeButton.setOnClickListener(this);
        findViewById(R.id.activity_phone_verify_tip).setOnClickListener(this);
        nextButton = (TextView) findViewById(R.id.activity_phone_verify_next);
        nextButton.setOnClickListener(this);
        // Starts disabled; only textWatcher turns it on, once the user has typed a code.
        nextButton.setEnabled(false);
        KeyboardUtils.showKeyboardDelayed(this, codeEdit);
    }


    /**
     * On success this starts the countdown. On failure it re-enables resend and tries to parse the
     * Throwable's message as JSON and show its "detail" field, cut at the first full-width comma
     * (for example "A，B" shows "A"). If parsing throws or detail is empty, the generic failure
     * toast is shown instead.
     */
    private void onGetCodeResult(final int result, final Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // -1 表示操作成功
                if (result == -1) {
                    startCountDown();
                } else {
                    sendCodeButton.setEnabled(true);
                    try {
                        String json = ((Throwable) data).getMessage();
                        String msgDetail = new JSONObject(json).optString("detail");
                        if (!TextUtils.isEmpty(msgDetail)){
                            if(msgDetail.contains("，") ){
                                msgDetail = msgDetail.substring(0,msgDetail.indexOf("，"));
                            }
                            ToastUtil.show(msgDetail);
                            // Returns so that the generic failure toast below is not also shown.
                            return;
                        }
                    } catch (Exception e) {
                        cn.smssdk.utils.SMSLog.getInstance().w(e);
                    }
                    ToastUtil.show("验证码获取失败，请重试");
                }
            }
        });
    }

    /**
     * Closes the progress dialog that the Next click opened. A match goes on to set the password;
     * a mismatch reports an event and shows an error toast, leaving the entered code in place for
     * another try.
     */
    private void onSubmitCodeResult(final int result, final Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                if (result == -1) {
                    gotoSetPassword();
                } else {
                    EventReporter.reportEvent(ActivityPhoneVerify.this, null, 71);
                    hideLoading();
                    ToastUtil.show("验证码不正确");
                    ((Throwable) data).printStackTrace();
                }
            }
        });
    }

    /**
     * Forwards the same three extras under the keys this screen read; 10001 is the request code
     * that onActivityResult checks.
     */
    private void gotoSetPassword() {
        Intent intent = new Intent(this, ActivitySetPassword.class).putExtra("oldPhoneNum", phoneNum)
                .putExtra("oldCountryCode", "" + countryCode).putExtra("hasPassword", hasPassword);
        startActivityForResult(intent, 10001);
    }

    /**
     * Runs 60 seconds with one-second ticks. Each tick shows the whole seconds left by integer
     * division (for example 59400 ms gives "59s") and disables the button again. onFinish restores
     * the button and clears countingDown.
     */
    private void startCountDown() {
        ToastUtil.showIn(ActivityPhoneVerify.this, "验证码已发送", ToastUtil.longDuration);
        // The previous timer is cancelled before a new timer is assigned.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setTextColor(Color.parseColor("#B2B2B2"));
                sendCodeButton.setText("重新获取(" + millisUntilFinished / 1000 + "s)");
                sendCodeButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                sendCodeButton.setTextColor(getResources().getColor(R.color.gray_666666));
                sendCodeButton.setText("重新获取");
                sendCodeButton.setEnabled(true);
                countingDown = false;
            }
        };
        countDownTimer.start();
        countingDown = true;
    }

    /**
     * When offline, only a toast is shown and the button state is left unchanged. For country code
     * 86 the code is requested at once. For any other code, the server is first asked through
     * checkDevice whether this device may still send overseas SMS today.
     */
    private void sendVerifyCode() {
        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.longDuration);
            return;
        }
        // Kept disabled until the send result arrives or the device check fails or refuses.
        sendCodeButton.setEnabled(false);
        if (countryCode == 86) { // 国内
            SMSSDK.getVerificationCode(String.valueOf(countryCode), phoneNum, smsEventHandler);
        } else {
            // 1. 检测当前设备，若国外手机短信已达上限，无法继续发送
            ApiManager.getInstance().checkDevice(new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean canSend) {
                    if (!ActivityStack.containsSameActivity(ActivityPhoneVerify.this)) {
                        // 发动请求时，Activity已经关闭，放弃所有后续处理
                        return;
                    }

                    // 2. 若当前设备国外手机短信未达上限，继续下一步
                    if (canSend) {
                        // 当前号码发送验证码
                        SMSSDK.getVerificationCode(String.valueOf(countryCode), phoneNum, smsEventHandler);
                    } else {
                        // 若当前设备国外手机短信已达上限，无法继续发送
                        ToastUtil.show("今日短信已超上限");
                        // Re-enables resend so the user can try again later.
                        sendCodeButton.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (!ActivityStack.containsSameActivity(ActivityPhoneVerify.this)) {
                        // 发动请求时，Activity已经关闭，放弃所有后续处理
                        return;
                    }

                    ToastUtil.show("验证码获取失败，请重试");
                    // Re-enables resend after a failed device check; no SMS was requested.
                    sendCodeButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * Progress dialog shown while a code submission is in progress; hideLoading closes it when the
     * submit result arrives.
     */
    public void showLoading() {
        PdfProgressDialogHelper.getInstance().show(this, "", false, false, null, null);
    }

    private void hideLoading() {
        PdfProgressDialogHelper.getInstance().dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_phone_verify_back:
                onBackPressed();
                break;
            // Resend can be clicked only while the button is enabled, that is, after the countdown
            // ends or after a failed send.
            case R.id.activity_phone_verify_send: // 重新获取

                sendVerifyCode();
                break;
            case R.id.activity_phone_verify_next:
                // Checks the network, then submits the trimmed code. The answer comes back through
                // the event-3 handler into onSubmitCodeResult, which closes the progress dialog.
                if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                    ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.longDuration);
                    return;
                }
                String code = codeEdit.getText().toString().trim();
                // Checked again here even though the watcher already disables Next for empty
                // input.
                if (!TextUtils.isEmpty(code)) {
                    showLoading();
                    SMSSDK.submitVerificationCode(String.valueOf(countryCode), phoneNum, code);
                } else {
                    ToastUtil.show("请输入验证码");
                }
                break;
            case R.id.activity_phone_verify_tip:
                startActivity(new Intent(this, ActivityVerificationTip.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful password change closes this screen; any other result leaves the user
        // here to submit again.
        if (requestCode == 10001 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

}
