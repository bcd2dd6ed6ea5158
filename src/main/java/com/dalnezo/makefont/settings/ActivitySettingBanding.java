/*
 * Shows the account's bound phone, email and password state, and sends row taps to the screens
 * that change them. onCreate builds the views and then asks PersonalLogic for the local user info.
 * bandingState tracks that request and gates the phone and email rows. The callback fills the
 * phone, country code, email and phoneBound fields and shows the password row only when a phone is
 * bound. Child screens start for results under request codes 1 (email), 2 (phone) and 10001
 * (password), and onActivityResult updates the same fields and labels when they return RESULT_OK.
 */
package com.dalnezo.makefont.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.PersonalDetailInfo;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.login.ActivityPhoneNumBinding;
import com.dalnezo.makefont.personal.ActivityChangeBinding;
import com.dalnezo.makefont.personal.ActivityEditInfoChangeEmail;
import com.dalnezo.makefont.personal.PersonalCallback;
import com.dalnezo.makefont.personal.PersonalLogic;

public class ActivitySettingBanding extends BaseActivity implements View.OnClickListener {
    private TextView phoneText, emailText;
    private View passwordRow;
    /**
     * Sent as the "tag" extra to the email screen; it stays null when the account has no email.
     */
    private String emailAddress;
    /**
     * The title text also acts as the has-password flag that onClick reads back.
     */
    private TextView passwordTitle, passwordContent;
    /**
     * Set once a phone is known, either from the server or from a binding result; it chooses
     * between the change and bind screens and decides whether the password row is shown.
     */
    private boolean phoneBound = false;
    private int bandingState;//-1:数据获取请求失败;0:正在请求数据;1:请求成功

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist first, because the load callback writes into them.
        setupSlidingPane();
        loadPersonalInfo();
    }

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    private void setupSlidingPane() {
        setContentView(R.layout.activity_setting_banding);
        findViewById(R.id.activity_setting_banding_back).setOnClickListener(this);
        findViewById(R.id.phone_banding_rl).setOnClickListener(this);
        findViewById(R.id.email_banding_rl).setOnClickListener(this);
        phoneText = (TextView) findViewById(R.id.banding_phone_tv);
        emailText = (TextView) findViewById(R.id.banding_email_tv);
        passwordRow = findViewById(R.id.activity_setting_banding_password);
        passwordRow.setOnClickListener(this);
        passwordTitle = (TextView) findViewById(R.id.activity_setting_banding_password_title);
        passwordContent = (TextView) findViewById(R.id.activity_setting_banding_password_content);
    }

    private void loadPersonalInfo() {
        // Offline, the state becomes -1 right away, so row taps report a failed request instead of
        // saying data is loading.
        if (NetworkUtil.isNetworkAvailable(this)) {
            bandingState = 0;
            PersonalLogic.getInstance().fetchLocalUserInfo(personalListener);
        } else {
            bandingState = -1;
            ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.defaultDuration);
        }
    }

    private PersonalCallback personalListener = new PersonalCallback() {
        @Override
        public void onPersonalDetailLoaded(boolean isSuccess, final PersonalDetailInfo info) {
            // Drops the reply if this activity is no longer on the stack.
            if (!ActivityStack.containsSameActivity(ActivitySettingBanding.this)) {
                return;
            }
            // The callback may run off the main thread, so the views are only touched inside
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isSuccess && info != null) {
                        bandingState = 1;
                        // Phone fields, phoneBound and the password labels are set only for a
                        // non-empty phone; without one the password row stays hidden.
                        if (!TextUtils.isEmpty(info.user_phone)) {
                            oldPhoneNum = info.user_phone;
                            countryCode = info.country_code;
                            if (TextUtils.isEmpty(countryCode)) {
                                countryCode = "86";
                            }
                            phoneText.setText("+" + countryCode + " " + oldPhoneNum);
                            phoneBound = true;
                            // Only the string "1" selects change mode; any other value, null
                            // included, selects set mode.
                            if ("1".equals(info.is_set_pwd)) {
                                passwordTitle.setText("修改密码");
                                passwordContent.setText("定期修改更安全");
                            } else {
                                passwordTitle.setText("设置密码");
                                passwordContent.setText("设置密码更安全");
                            }
                        }
                        if (!TextUtils.isEmpty(info.user_email)) {
                            emailText.setText(info.user_email);
                            emailAddress = info.user_email;
                        }
                        passwordRow.setVisibility(phoneBound ? View.VISIBLE : View.GONE);
                    } else {
                        bandingState = -1;
                        ToastUtil.showResIn(ActivitySettingBanding.this, R.string.network_bad, ToastUtil.defaultDuration);
                    }
                }
            });

        }
    };
    /**
     * Declared after the callback but shared by it, onClick and onActivityResult; countryCode
     * falls back to "86" whenever it is set empty.
     */
    private String oldPhoneNum, countryCode;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_setting_banding_back:
                finish();
                break;
            case R.id.phone_banding_rl:
                if (bandingState == 1) {
                    if (phoneBound) {
                        Intent i = new Intent(this, ActivityChangeBinding.class);
                        i.putExtra("oldPhoneNum", oldPhoneNum).putExtra("oldCountryCode", countryCode);
                        // Both phone screens share request code 2, so onActivityResult handles a
                        // change and a first binding the same way.
                        startActivityForResult(i, 2);
                    } else {
                        Intent i = new Intent(this, ActivityPhoneNumBinding.class);
                        i.putExtra("fromSettingBanding", true);
                        startActivityForResult(i, 2);
                    }
                } else if (bandingState == 0) {
                    ToastUtil.show("数据加载中");
                } else {
                    ToastUtil.show("数据请求失败");
                }
                break;
            case R.id.email_banding_rl:
                if (bandingState == 1) {
                    Intent i = new Intent(this, ActivityEditInfoChangeEmail.class);
                    i.putExtra("tag", emailAddress);
                    startActivityForResult(i, 1);
                } else if (bandingState == 0) {
                    ToastUtil.show("数据加载中");
                } else {
                    ToastUtil.show("数据请求失败");
                }
                break;
            case R.id.activity_setting_banding_password: {
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.defaultDuration);
                    return;
                }
                // Derived from the label text, so this match must stay in step with the strings
                // set in the callback and in onActivityResult. For example, the change title gives
                // true and event 219.
                boolean hasPassword = "修改密码".equals(passwordTitle.getText().toString());
                EventReporter.reportEvent(this, null, hasPassword ? 219 : 218);
                // This row is visible only when a phone is bound, so oldPhoneNum is set whenever
                // this intent is built.
                Intent intent = new Intent(this, ActivityPhoneVerify.class);
                intent.putExtra("oldPhoneNum", oldPhoneNum);
                intent.putExtra("oldCountryCode", countryCode);
                intent.putExtra("hasPassword", hasPassword);
                startActivityForResult(intent, 10001);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed child screens leave every field and label unchanged.
        if (resultCode == RESULT_OK) {
            // A successful return from the password flow means a password now exists, so the next
            // tap passes hasPassword as true.
            if (requestCode == 10001) {
                //设置密码
                passwordTitle.setText("修改密码");
                passwordContent.setText("定期修改更安全");
            } else if (requestCode == 1 && data != null) {
                // An empty or missing "newlabel" leaves the shown email and emailAddress as they
                // were.
                String email = data.getStringExtra("newlabel");
                if (!TextUtils.isEmpty(email)) {
                    emailText.setText(email);
                    emailAddress = email;
                }
            } else if (requestCode == 2 && data != null) {
                String phone = data.getStringExtra("phone");
                String newCountryCode = data.getStringExtra("countryCode");
                // The phone and the country code must both be non-empty, otherwise the result is
                // ignored.
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(newCountryCode)) {
                    oldPhoneNum = phone;
                    countryCode = newCountryCode;
                    if (TextUtils.isEmpty(countryCode)) {
                        countryCode = "86";
                    }
                    phoneText.setText("+" + countryCode + " " + oldPhoneNum);
                    // A newly bound phone comes with a password, so it reveals the password row
                    // in change mode; a changed phone keeps the row as it was.
                    if (!phoneBound) {
                        passwordTitle.setText("修改密码");
                        passwordContent.setText("定期修改更安全");
                    }
                    phoneBound = true;
                    // Any accepted phone result counts as bound, so the row is shown even if the
                    // load callback had hidden it.
                    passwordRow.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
