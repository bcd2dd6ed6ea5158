/*
 * Lets the user type a new password and sends its hash to the server through one of two ApiManager
 * calls, chosen by the fromFindPassword extra. onCreate reads the intent extras before building
 * the views, because initView uses hasPassword to pick the title and hide the tips. The text
 * watcher enables the confirm button only for a trimmed length of 6 to 20. The click handler then
 * checks the network and StringUtil.isFullMatch before it shows the shared progress dialog. On
 * success the find-password branch fills UserInfo, may open the main screen and closes the login
 * screens, while the change branch turns an integer result code into a toast and, on 0, RESULT_OK.
 */
package com.dalnezo.makefont.settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ApiManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.PersonalDetailInfo;
import com.dalnezo.makefont.commbean.SplashBean;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.HashUtil;
import com.dalnezo.makefont.commutil.KeyboardUtils;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.StringUtil;
import com.dalnezo.makefont.commview.PdfProgressDialogHelper;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.login.ActivityPwdFind;
import com.dalnezo.makefont.login.LoginMainActivity;
import com.dalnezo.makefont.main.ActivityMainNew;

public class ActivitySetPassword extends BaseActivity implements View.OnClickListener {
    private ImageView showTypeIcon;
    private EditText passwordEdit;
    private TextView confirmButton;
    /**
     * Starts false, so the first tap on the eye switches the field to plain text.
     */
    private boolean passwordVisible = false;
    /**
     * Both come from the intent and are sent with either API call; an empty or missing country
     * code becomes "86".
     */
    private String oldPhoneNum, oldCountryCode;
    /**
     * When true, initView shows the new-password title and hides both tips.
     */
    private boolean hasPassword;
    /**
     * Chooses setNewPassword, whose success also logs the user in, over changePassword.
     */
    private boolean fromFindPassword;
    /**
     * Only passed on to ActivityMainNew when the find-password success opens it.
     */
    private SplashBean splashBean;
    /**
     * When true, a find-password success finishes without opening the main screen or reporting the
     * event.
     */
    private boolean isDoNothing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtil.initStatusBar(this);
        // Must run before initView, which reads hasPassword when it sets the title and tips.
        setupSlidingPane();
        initView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the keyboard so it does not stay up after the screen leaves the foreground.
        KeyboardUtils.hideKeyboard(passwordEdit, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The find-password success path finishes without dismissing the dialog, so this is where
        // that dialog goes away.
        hideLoading();
    }


    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    private void setupSlidingPane() {
        oldPhoneNum = getIntent().getStringExtra("oldPhoneNum");
        oldCountryCode = getIntent().getStringExtra("oldCountryCode");
        if (TextUtils.isEmpty(oldCountryCode)) {
            oldCountryCode = "86";
        }
        hasPassword = getIntent().getBooleanExtra("hasPassword", false);
        fromFindPassword = getIntent().getBooleanExtra("fromFindPassword", false);
        splashBean = (SplashBean) getIntent().getSerializableExtra("splashBean");
        isDoNothing = getIntent().getBooleanExtra("isDoNoting", false);
    }

    private void initView() {
        setContentView(R.layout.activity_set_password);
        findViewById(R.id.activity_set_password_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.activity_set_password_title)).setText(hasPassword ? "设置新密码" : "设置密码");
        findViewById(R.id.activity_set_password_tip1).setVisibility(hasPassword ? View.GONE : View.VISIBLE);
        findViewById(R.id.activity_set_password_tip2).setVisibility(hasPassword ? View.GONE : View.VISIBLE);
        passwordEdit = (EditText) findViewById(R.id.activity_set_password_edit);
        passwordEdit.addTextChangedListener(passwordWatcher);
        showTypeIcon = (ImageView) findViewById(R.id.activity_set_password_show_type);
        findViewById(R.id.activity_set_password_eye).setOnClickListener(this);
        confirmButton = (TextView) findViewById(R.id.activity_set_password_confirm);
        confirmButton.setOnClickListener(this);
        // The field starts empty, so the button stays disabled until the watcher sees a valid
        // length.
        confirmButton.setEnabled(false);
        KeyboardUtils.showKeyboardDelayed(this, passwordEdit);
    }
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Leading and trailing spaces don't count: " abc12 " trims to 5 characters and keeps
            // the button disabled.
            int len = passwordEdit.getText().toString().trim().length();
            // Both bounds are inclusive: lengths 6 and 20 enable the button, while 5 and 21
            // disable it and grey its text.
            if (len >= 6 && len <=20) {
                confirmButton.setTextColor(getResources().getColor(R.color.gray_666666));
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setTextColor(Color.parseColor("#B2B2B2"));
                confirmButton.setEnabled(false);
            }
        }
    };

    private void showLoadingDialog() {
        PdfProgressDialogHelper.getInstance().show(this, "", false, false, null, null);
    }

    private void hideLoading() {
        PdfProgressDialogHelper.getInstance().dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_set_password_back:
                onBackPressed();
                break;
            case R.id.activity_set_password_confirm: {
                if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                    ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.longDuration);
                    return;
                }
                // Trimmed the same way as in the watcher, so the value that is checked and hashed
                // is the one whose length was counted.
                String newPassword = passwordEdit.getText().toString().trim();
                // A format check on top of the length rule; a mismatch shows a toast before any
                // dialog or request.
                if (!StringUtil.isFullMatch(newPassword)) {
                    ToastUtil.showResIn(this, R.string.login_pwd_wrong, 1);
                    return;
                }
                // Shown before the async call; each failure branch and every changePassword
                // outcome hides it again.
                showLoadingDialog();
                if (fromFindPassword) {
                    // Only the hash of the trimmed password goes to the server, together with the
                    // phone and country code from the intent.
                    ApiManager.getInstance().setNewPassword(oldCountryCode, oldPhoneNum, HashUtil.hashPassword(newPassword), new ResultCallback<PersonalDetailInfo>() {
                        @Override
                        public void onSuccess(PersonalDetailInfo personalDetailInfo) {
                            // The reply can arrive after this activity has left the stack; it then
                            // stops here without touching UserInfo or navigating.
                            if (!ActivityStack.containsSameActivity(ActivitySetPassword.this)) {
                                return;
                            }
                            // user_id must be a decimal integer string, or Integer.valueOf throws.
                            UserInfo.getInstance().setUserId(Integer.valueOf(personalDetailInfo.user_id));
                            UserInfo.getInstance().setUserName(personalDetailInfo.login_name);
                            UserInfo.getInstance().setAccessToken(personalDetailInfo.user_img_url);
                            UserInfo.getInstance().setPhoneNumber(personalDetailInfo.user_name);
                            UserInfo.getInstance().setEmail(personalDetailInfo.user_sign);
                            UserInfo.getInstance().setCityName(personalDetailInfo.country_code);
                            UserInfo.getInstance().setZikuTotalCount(personalDetailInfo.ziku_totalcount);
                            UserInfo.getInstance().setProvinceName(personalDetailInfo.pro_totalcount);
                            UserInfo.getInstance().setRegion((personalDetailInfo.user_tab));
                            ToastUtil.showIn(ActivitySetPassword.this, "登录成功", 1);
                            if (!isDoNothing) {
                                startActivity(new Intent(ActivitySetPassword.this, ActivityMainNew.class).putExtra("splashBean", splashBean));
                                EventReporter.reportEvent(ActivitySetPassword.this, null, 98);
                            }
                            // Closes the find-password and login screens so that Back after login
                            // cannot return to them.
                            ActivityStack.removeIfRunning(ActivityPwdFind.class);
                            ActivityStack.removeIfRunning(LoginMainActivity.class);
                            finish();
                        }

                        @Override
                        public void onFailure(String errMessage) {
                            hideLoading();
                            ToastUtil.show("设置失败");
                        }
                    });
                } else {
                    ApiManager.getInstance().changePassword(oldCountryCode, oldPhoneNum, HashUtil.hashPassword(newPassword), new ResultCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer integer) {
                            // 0 means success, -2 shows the not-registered toast, and any other
                            // code shows the generic failure toast.
                            if (integer == 0) {
                                hideLoading();
                                ToastUtil.show("设置成功");
                                // Reports success to whichever activity started this one for a
                                // result.
                                setResult(RESULT_OK);
                                finish();
                            } else if (integer == -2) {
                                hideLoading();
                                ToastUtil.show("该用户未注册");
                            } else {
                                hideLoading();
                                ToastUtil.show("设置失败");
                            }
                        }

                        @Override
                        public void onFailure(String errMessage) {
                            hideLoading();
                            ToastUtil.show("设置失败");
                        }
                    });
                }
            }
            break;

            case R.id.activity_set_password_eye:
                // XOR with true flips the flag on each tap.
                passwordVisible ^= true;
                if (passwordVisible) {
                    showTypeIcon.setImageResource(R.drawable.eye_open);
                    // Shows the characters as plain text; the masked mode is restored in the else
                    // branch.
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    showTypeIcon.setImageResource(R.drawable.eye_close);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back after the last character once the transformation changes.
                passwordEdit.setSelection(passwordEdit.getText().length());
                break;
        }
    }
}
