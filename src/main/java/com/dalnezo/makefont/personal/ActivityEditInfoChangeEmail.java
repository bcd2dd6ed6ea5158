/*
 * Lets the user edit an email address and submit it. onCreate prefills the field from the "tag"
 * extra and remembers that value in currentEmail. The save click runs local checks, then hands the
 * trimmed input to PersonalLogic.changeEmail with changeEmailCallback. That callback moves to the
 * UI thread and closes the loading dialog opened before the request. It then either returns the
 * new address to the caller under "newlabel" with RESULT_OK, or shows a toast chosen from the
 * response. Both back paths hide the keyboard and return RESULT_CANCELED.
 */
package com.dalnezo.makefont.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commview.ProgressDialog2;
import com.dalnezo.makefont.commview.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityEditInfoChangeEmail extends BaseActivity implements View.OnClickListener {

    private EditText emailInput;
    private ProgressDialog2 loadingDialog;
    /**
     * Address the screen opened with. It stays empty when no usable "tag" extra arrives, and the
     * save click rejects input equal to it.
     */
    private String currentEmail = "";

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_change_email);
        initViews();
        try {
            Intent intent = getIntent();
            // getExtras() returns null when the intent carries no extras. The exception that
            // follows lands in the catch below, leaving the field blank and currentEmail empty.
            String temp = intent.getExtras().getString("tag");
            if (temp != null && !temp.equals("")) {
                currentEmail = temp;
                ((EditText) findViewById(R.id.edit_change_email_new)).setText(currentEmail);
                ((EditText) findViewById(R.id.edit_change_email_new)).setSelection(currentEmail.length());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initViews() {
        findViewById(R.id.email_change_save_tv).setOnClickListener(this);
        findViewById(R.id.head_left_layout).setOnClickListener(this);
        emailInput = findViewById(R.id.edit_change_email_new);
        final TextView headText = findViewById(R.id.head_name_text);
        headText.setText(R.string.persinal_change_email_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtil.setMeizuStatusBarDark(this);
    }

    @Override
    public void onBackPressed() {
        AppUtil.hideSoftKeyboard(this);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.email_change_save_tv:
                // Checks run in this order: blank after trimming, unchanged, then bad format. Each
                // failure shows a toast and returns before any dialog or request.
                if (emailInput.getText().toString().trim().equals("")) {
                    ToastUtil.showResIn(this, R.string.persinal_change_email_null, ToastUtil.defaultDuration);
                    return;
                }
                String inputStr = emailInput.getText().toString().trim();
                // Blank input was rejected above, so an empty currentEmail can never match here.
                if (inputStr.equals(currentEmail)) {
                    ToastUtil.showResIn(this, R.string.persinal_change_email_same, ToastUtil.defaultDuration);
                    return;
                }
                if (!isValidEmail(inputStr)) {
                    ToastUtil.showResIn(this, R.string.persinal_change_email_errorformat,
                            ToastUtil.defaultDuration);
                    return;
                }

                // The dialog opened here stays up until changeEmailCallback calls dismissLoading.
                showLoading(this, getResources().getString(R.string.persinal_change_email_changing));
                PersonalLogic.getInstance().changeEmail(UserInfo.getInstance().getUserId(), inputStr, changeEmailCallback);
                break;
            case R.id.head_left_layout:
                AppUtil.hideSoftKeyboard(this);
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    public PersonalCallback changeEmailCallback = new PersonalCallback() {
        @Override
        public void onEmailChanged(boolean success, CommRequestResponse response, String newEmail) {
            super.onEmailChanged(success, response, newEmail);
            // Skips all UI work, including closing the dialog, when
            // ActivityStack.containsSameActivity is false for this instance.
            if (!ActivityStack.containsSameActivity(ActivityEditInfoChangeEmail.this)) {
                return;
            }
            // The dialog, the toasts and finish are view and activity operations, so they are
            // posted to the main thread.
            ActivityEditInfoChangeEmail.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    // When success is false, the generic failure toast is shown whatever response
                    // holds.
                    if (!success) {
                        ToastUtil.showResIn(ActivityEditInfoChangeEmail.this, R.string.persinal_change_email_failed,
                                ToastUtil.longDuration);
                        return;
                    }
                    if (null != response && response.isSuccess()) {
                        AppUtil.hideSoftKeyboard(ActivityEditInfoChangeEmail.this);
                        ToastUtil.showResIn(ActivityEditInfoChangeEmail.this, R.string.persinal_change_email_success,
                                ToastUtil.longDuration);
                        Intent intent = new Intent();
                        // The caller reads the address under "newlabel". The value sent is the one
                        // passed to the callback, not one re-read from the field.
                        intent.putExtra("newlabel", newEmail);
                        ActivityEditInfoChangeEmail.this.setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Result code "2" reuses the format-error message of the local check, and
                        // "3" shows the invalid message. A null response or any other code gets
                        // the generic failure toast.
                        if (null != response && response.result.equals("2")) {
                            ToastUtil.showResIn(ActivityEditInfoChangeEmail.this,
                                    R.string.persinal_change_email_errorformat, ToastUtil.longDuration);
                        } else if (null != response && response.result.equals("3")) {
                            ToastUtil.showResIn(ActivityEditInfoChangeEmail.this,
                                    R.string.persinal_change_email_invalid, ToastUtil.longDuration);
                        } else {
                            ToastUtil.showResIn(ActivityEditInfoChangeEmail.this,
                                    R.string.persinal_change_email_failed, ToastUtil.longDuration);
                        }
                    }
                }
            });
        }
    };

    public static boolean isValidEmail(String email) {
        String regex = "^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    private void showLoading(Context context, String message) {
        try {
            // String literals are interned, so this lock and the one in dismissLoading share one
            // monitor, the same one used by the nickname screen's helpers.
            synchronized ("synchronized") {
                // An existing dialog is reused and only shown again if hidden, so its message is
                // not updated by a later call.
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog2(context, message, false,
                            true, null, null);
                    loadingDialog.setCancelable(true);
                    loadingDialog.show();
                } else {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void dismissLoading() {
        try {
            synchronized ("synchronized") {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Clearing the field makes the next showLoading build a fresh dialog with the new
                // message.
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
