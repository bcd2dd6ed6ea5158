/*
 * Lets the user replace a name prefilled from UserInfo.getPhoneNumber, and saves it in two network
 * steps. The save click first sends the text to PersonalFontLogic.checkSafe. Only when
 * safeCheckCallback sees is_safe equal to 0 does it call PersonalLogic.changeNickName with
 * changeNickNameCallback. One loading dialog spans both requests: each failing branch of the first
 * callback dismisses it, and the second callback dismisses it before showing its result. On
 * success the value in UserInfo is updated, and the new text goes back to the caller under
 * "newlabel" with RESULT_OK.
 */
package com.dalnezo.makefont.personal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.PersonalFontCallback;
import com.dalnezo.makefont.api.PersonalFontLogic;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.CheckSafeBean;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.InputLimiter;
import com.dalnezo.makefont.commview.OneButtonDialog;
import com.dalnezo.makefont.commview.ProgressDialog2;
import com.dalnezo.makefont.commview.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityEditInfoChangeNickName extends BaseActivity implements View.OnClickListener {

    private ProgressDialog2 loadingDialog;
    private EditText nickNameInput;
    private ImageView clearButton;
    /**
     * Read once in onCreate and used when building the changeNickName request.
     */
    private int userId;

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_settings_change_nickname);
        userId = UserInfo.getInstance().getUserId();
        initViews();
    }

    private void initViews() {
        findViewById(R.id.head_left_layout).setOnClickListener(this);
        findViewById(R.id.head_right_editinfo).setVisibility(View.VISIBLE);
        findViewById(R.id.text_editinfo_save).setOnClickListener(this);
        nickNameInput = (EditText) findViewById(R.id.edit_settings_change_nickname);
        // The task runs once on the Timer's own thread, 100 ms after scheduling, and asks the
        // input method to open the keyboard for the field.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)
                        nickNameInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(nickNameInput, 0);
            }
        }, 100);
        clearButton = (ImageView) findViewById(R.id.img_settings_change_nickname_clear);

        final TextView headText = findViewById(R.id.head_name_text);
        headText.setText(R.string.persinal_change_nickname_title);

        clearButton.setOnClickListener(this);
        // limitInput receives the max-length message and the limit 20. After each text change, the
        // callback shows the clear button when the field has text and hides it when the field is
        // empty.
        new InputLimiter().limitInput(this, nickNameInput, getString(R.string.persinal_change_nickname_maxlength_new), 20, null, new InputLimiter.TextChangeCallback() {
            @Override
            public void onAfterChange() {
                if (!TextUtils.isEmpty(nickNameInput.getText())) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        // Concatenating with "" turns a null from getPhoneNumber into the text "null". The next
        // line puts the cursor after the last character.
        nickNameInput.setText("" + UserInfo.getInstance().getPhoneNumber());
        nickNameInput.setSelection(("" + UserInfo.getInstance().getPhoneNumber()).length());
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtil.setMeizuStatusBarDark(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
            case R.id.head_left_layout:
                AppUtil.hideSoftKeyboard(this);
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.text_editinfo_save:

                // The blank check trims, but the sameness check compares the untrimmed text. For
                // example, " Bob" against a stored "Bob" passes on to the safety check.
                if (nickNameInput.getText().toString().trim().equals("")) {
                    ToastUtil.showResIn(this, R.string.persinal_change_nickname_inputnull, ToastUtil.defaultDuration);
                } else if (nickNameInput.getText().toString().equals(UserInfo.getInstance().getPhoneNumber())) {
                    ToastUtil.showResIn(this, R.string.persinal_change_nickname_inputsame, ToastUtil.defaultDuration);
                } else {
                    // Passes cancelable false and canceledOnTouchOutside true. The dialog stays up
                    // across both the safety check and the rename request.
                    showLoading(this, getResources().getString(R.string.persinal_change_nickname_doing_change), false, true);
                    // The untrimmed text is sent here. The field is read again when the rename
                    // request is built, so the saved name is whatever the field holds at that
                    // moment.
                    PersonalFontLogic.getInstance().checkSafe(nickNameInput.getText().toString(), safeCheckCallback);
                }
                break;
            case R.id.img_settings_change_nickname_clear:
                nickNameInput.setText("");
                break;
        }

    }

    private PersonalFontCallback safeCheckCallback = new PersonalFontCallback() {
        @Override
        public void onCheckSafeResult(final boolean its_safe, final CheckSafeBean bean) {
            // Returns without touching the UI or the dialog when this instance is no longer in
            // ActivityStack.
            if (!ActivityStack.containsSameActivity(ActivityEditInfoChangeNickName.this)) {
                return;
            }
            ActivityEditInfoChangeNickName.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // its_safe false gets the network-error toast. When it is true, a null bean
                    // gets the return-error toast, is_safe 0 moves on to the rename, and any other
                    // value gets the check_info toast. Every branch except the rename dismisses
                    // the dialog here, leaving it open for changeNickNameCallback to close.
                    if (its_safe) {
                        if (null != bean) {
                            if (bean.is_safe == 0) {
                                //安全
                                PersonalLogic.getInstance().changeNickName(userId, nickNameInput.getText().toString(), changeNickNameCallback);
                            } else {
                                ToastUtil.showResIn(ActivityEditInfoChangeNickName.this, R.string.check_info, 1);
                                dismissLoading();
                            }
                        } else {
                            ToastUtil.showResIn(ActivityEditInfoChangeNickName.this, R.string.personalfont_fontcreate_return_error, ToastUtil.longDuration);
                            dismissLoading();
                        }
                    } else {
                        //联网错误
                        ToastUtil.showResIn(ActivityEditInfoChangeNickName.this, R.string.network_bad_null_refresh, ToastUtil.longDuration);
                        dismissLoading();
                    }

                }
            });
            // The super call happens right after the runnable is posted, not after the runnable
            // has run.
            super.onCheckSafeResult(its_safe, bean);
        }
    };


    public PersonalCallback changeNickNameCallback = new PersonalCallback() {


        @Override
        public void onNickNameChanged(boolean success, CommRequestResponse response, String newName) {
            super.onNickNameChanged(success, response, newName);
            // The stored value in UserInfo is updated before the activity check, so it changes
            // even when this screen has already closed.
            if (success && null != response && response.isSuccess()) {
                UserInfo.getInstance().setPhoneNumber(newName);
            }

            if (!ActivityStack.containsSameActivity(ActivityEditInfoChangeNickName.this)) {
                return;
            }
            ActivityEditInfoChangeNickName.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    // Both failure paths show a non-cancelable dialog whose only button dismisses
                    // it, and the screen stays open. success false uses the server-error message,
                    // while a failed or null response uses the failed message.
                    if (!success) {
                        OneButtonDialog dlg = new OneButtonDialog.OneButtonDialogBuilder(ActivityEditInfoChangeNickName.this)
                                .setTitleResource(R.string.tip_dlg_title)
                                .setMessageResource(R.string.persinal_change_nickname_server_error, 3)
                                .setButtonResource(R.string.tip_dlg_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false).build();
                        dlg.show();
                        return;
                    }
                    if (null != response && response.isSuccess()) {
                        AppUtil.hideSoftKeyboard(ActivityEditInfoChangeNickName.this);
                        ToastUtil.showResIn(ActivityEditInfoChangeNickName.this, R.string.persinal_change_nickname_success,
                                ToastUtil.longDuration);
                        Intent intent = new Intent();
                        // The result carries the current field text rather than newName.
                        intent.putExtra("newlabel", nickNameInput.getText().toString());
                        ActivityEditInfoChangeNickName.this.setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        OneButtonDialog dlg = new OneButtonDialog.OneButtonDialogBuilder(ActivityEditInfoChangeNickName.this)
                                .setTitleResource(R.string.tip_dlg_title)
                                .setMessageResource(R.string.persinal_change_nickname_failed, 3)
                                .setButtonResource(R.string.tip_dlg_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false).build();
                        dlg.show();
                    }
                }
            });
        }

    };

    /**
     * Same reuse logic as the email screen's helper, but with the cancel flags passed in.
     * setCancelable(true) is still applied after construction.
     */
    private void showLoading(Context context, String message, boolean cancelable, boolean canceledOnTouchOutside) {
        try {
            synchronized ("synchronized") {
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog2(context, message, cancelable,
                            canceledOnTouchOutside, null, null);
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
                // Nulling the field lets a later showLoading create a new dialog. A second call
                // with no dialog only repeats the null assignment.
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
