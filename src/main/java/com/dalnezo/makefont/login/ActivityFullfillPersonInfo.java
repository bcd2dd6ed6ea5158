/*
 * Collects an optional nickname, email and avatar after login, sends them to the server, and
 * always ends by opening ActivityMainNew with the SplashBean it was started with. submitForm first
 * checks the email format, then runs a nickname safety check through PersonalFontLogic before
 * calling uploadAndUpdate. uploadAndUpdate Base64-encodes the avatar as PNG and hands it to
 * LoginLogic, and updateCallback reports the outcome. The avatar comes from a chain of activity
 * results: a camera capture (request 42) or a gallery pick (request 43) is passed to a crop
 * (request 44). The crop writes to photoUri, which is decoded into avatarBitmap.
 */
package com.dalnezo.makefont.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.PersonalFontCallback;
import com.dalnezo.makefont.api.PersonalFontLogic;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.CheckSafeBean;
import com.dalnezo.makefont.commbean.FullInfoBean;
import com.dalnezo.makefont.commbean.SplashBean;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppFileProvider;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.Base64Util;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.CircleImageView;
import com.dalnezo.makefont.commview.ProgressDialog2;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.main.ActivityMainNew;
import com.dalnezo.makefont.main.view.PopupMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityFullfillPersonInfo extends BaseActivity implements View.OnClickListener {
    private EditText nickNameEdit;
    private EditText mailEdit;
    private CircleImageView avatarView;
    private RelativeLayout enterMainButton;
    /**
     * Set to the tempPhotoCutFile location each time a menu item is chosen; the crop writes its
     * output here and request 44 reads it back. It stays null if the picker was never used, and
     * request 44 then shows a failure toast.
     */
    private Uri photoUri = null;
    /**
     * Null means no new avatar was chosen, and uploadAndUpdate then sends an empty avatar string.
     */
    private Bitmap avatarBitmap;
    /**
     * Camera output path, kept across activity recreation through the saved instance state.
     */
    private String filePath;
    /**
     * Captured by submitForm and read later by uploadAndUpdate, which may run from the
     * safety-check callback after the fields were edited again.
     */
    private String nickName;
    private String mail;
    /**
     * Read from the launching intent and forwarded unchanged to ActivityMainNew on every exit path
     * that opens it.
     */
    private SplashBean splashBean;
    /**
     * Null whenever no dialog is active; hideLoading resets it so the next showLoading builds a
     * fresh dialog.
     */
    private ProgressDialog2 loadingDialog;

    /**
     * 检验安全性的回调
     */
    private PersonalFontCallback safeCheckCallback = new PersonalFontCallback() {
        @Override
        public void onCheckSafeResult(final boolean success, final CheckSafeBean result) {
            // Ignores late results once this activity is no longer on the ActivityStack, so no
            // toast or upload starts for a closed screen.
            if (!ActivityStack.containsSameActivity(ActivityFullfillPersonInfo.this)) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        if (result != null) {
                            // Only is_safe == 0 lets the update proceed; any other value shows the
                            // check_info toast and keeps the user on this screen to edit the
                            // nickname.
                            if (result.is_safe == 0) {
                                uploadAndUpdate();
                            } else {
                                ToastUtil.showResIn(ActivityFullfillPersonInfo.this, R.string.check_info, 1);
                            }
                        } else {
                            ToastUtil.showResIn(ActivityFullfillPersonInfo.this, R.string.personalfont_fontcreate_return_error, ToastUtil.longDuration);
                        }
                    } else {
                        ToastUtil.showResIn(ActivityFullfillPersonInfo.this, R.string.network_bad_null_refresh, ToastUtil.longDuration);
                    }
                }
            });

            // The base callback is still invoked, and it runs right away, before the posted
            // Runnable runs.
            super.onCheckSafeResult(success, result);
        }
    };

    private LoginCallback updateCallback = new LoginCallback() {
        @Override
        public void onFullInfo(final boolean success, final FullInfoBean result) {
            super.onFullInfo(success, result);
            if (!ActivityStack.containsSameActivity(ActivityFullfillPersonInfo.this)) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();

                    // Success needs the call to succeed, a non-null bean and code 0. The codes -1
                    // and -3 show the network toast, -4 shows the invalid-email toast, and any
                    // other failure shows nothing.
                    if (success && result != null && result.getCode() == 0) {
                        String changeNickName = nickNameEdit.getText().toString().trim();
                        if (!TextUtils.isEmpty(changeNickName)) {
                            // Stores the trimmed nickname in the shared UserInfo through
                            // setPhoneNumber, only when it is non-empty.
                            UserInfo.getInstance().setPhoneNumber(changeNickName);
                        }
                        ToastUtil.showResIn(ActivityFullfillPersonInfo.this, R.string.full_fill_update_success, 1);
                    } else {
                        if (result != null && result.getCode() == -1) {
                            Log.d("FullfillPersonInfo", "参数有误");
                            ToastUtil.showResIn(ActivityFullfillPersonInfo.this, R.string.full_fill_net_bad, 1);
                        }
                        if (result != null && result.getCode() == -3) {
                            Log.d("FullfillPersonInfo", "服务器网络故障");
                            ToastUtil.showResIn(ActivityFullfillPersonInfo.this, R.string.full_fill_net_bad, 1);
                        }
                        if (result != null && result.getCode() == -4) {
                            Log.d("FullfillPersonInfo", "修改信息失败");
                            ToastUtil.showResIn(ActivityFullfillPersonInfo.this, R.string.persinal_change_email_invalid, ToastUtil.longDuration);
                        }
                    }

                    // Runs after success or any failure, so the user always moves on to the main
                    // screen once the server answers.
                    startActivity(new Intent(ActivityFullfillPersonInfo.this, ActivityMainNew.class).
                            putExtra("splashBean", splashBean));
                    finish();
                }
            });
        }
    };

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtil.adaptScreen(this);
        setContentView(R.layout.activity_full_fill_person_info);
        // Restores the camera output path when the activity is recreated, for example after the
        // camera app caused this process to be killed.
        if (savedInstanceState != null) {
            filePath = savedInstanceState.getString("filePath");
        }
        initViews();
        // Despite its name, this reads splashBean from the intent; a failed cast is caught and
        // leaves splashBean null.
        setupSlidingPane();
    }

    private void setupSlidingPane() {
        try {
            splashBean = (SplashBean) getIntent().getSerializableExtra("splashBean");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        findViewById(R.id.head_left_layout).setOnClickListener(this);
        findViewById(R.id.head_right_pwd_setting_jump).setOnClickListener(this);
        ((TextView) findViewById(R.id.head_name_text)).setText("完善个人资料");
        avatarView = (CircleImageView) findViewById(R.id.img_personal_iv);
        avatarView.setOnClickListener(this);
        enterMainButton = (RelativeLayout) findViewById(R.id.enter_main_bt);
        enterMainButton.setOnClickListener(this);
        nickNameEdit = (EditText) findViewById(R.id.nick_name_et);
        // Caps the nickname at 10 characters. beforeTextChanged snapshots the current text, cut to
        // 10 characters. If the new text is longer, onTextChanged restores the snapshot. Example:
        // with "abcdefghij", typing "k" at start 10 gives 11 characters, so the text reverts and
        // the cursor goes to 10. The setText call fires the watcher again, but the text is then 10
        // characters or fewer, so it does not loop.
        nickNameEdit.addTextChangedListener(new TextWatcher() {
            String aft = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                aft = s.toString();
                if (aft.length() > 10) {
                    aft = aft.substring(0, 10);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (nickNameEdit.getText().toString().length() > 10) {
                    nickNameEdit.setText(aft);
                    nickNameEdit.setSelection(start);

                    ToastUtil.showResIn(ActivityFullfillPersonInfo.this, R.string.full_fill_nick_name_wrong, 1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mailEdit = (EditText) findViewById(R.id.mail_et);
        mailEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the trimmed email at 30 characters. setText fires afterTextChanged again,
                // but the length is then exactly 30, so the truncation stops after one pass.
                String email = mailEdit.getText().toString().trim();
                if (email.length() > 30) {
                    ToastUtil.showIn(ActivityFullfillPersonInfo.this, "已到达最大位数", 1);
                    email = email.substring(0, 30);
                    mailEdit.setText(email);
                    mailEdit.setSelection(30);

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The left header button closes this screen without opening main; the right header button
        // skips the form and goes to main.
        switch (v.getId()) {
            case R.id.img_personal_iv:
                showAvatarPicker();
                break;
            case R.id.enter_main_bt:
                submitForm();
                break;
            case R.id.head_left_layout:
                finish();
                break;
            case R.id.head_right_pwd_setting_jump:
                goToMain();
                break;
        }
    }

    private void submitForm() {
        nickName = nickNameEdit.getText().toString().trim();
        mail = mailEdit.getText().toString().trim();
        // An empty email is accepted; a non-empty one must pass isValidEmail or a format toast is
        // shown and nothing is sent.
        if (mail.length() <= 0 || isValidEmail(mail)) {
            // A non-empty nickname goes through the asynchronous safety check first; without a
            // nickname there is nothing to check, so the update starts directly.
            if (nickName != null && nickName.length() > 0) {
                PersonalFontLogic.getInstance().checkSafe(nickName, safeCheckCallback);
            } else {
                uploadAndUpdate();
            }
        } else {
            ToastUtil.showResIn(this, R.string.persinal_change_email_errorformat, ToastUtil.defaultDuration);
        }
    }

    private void uploadAndUpdate() {
        // A chosen avatar always triggers an upload, even with both text fields empty. With no
        // avatar and both fields empty, the server is skipped. Example: nickName "" and mail ""
        // with no avatar goes straight to main.
        if (avatarBitmap != null) {
            String avatarStr = Base64Util.encode(BitmapUtils.toPngBytes(avatarBitmap));
            updateProfile(avatarStr, nickName, mail);
        } else if ((nickName == null || nickName.length() == 0) && (mail == null || mail.length() == 0)) {
            goToMain();
        } else {
            updateProfile("", nickName, mail);
        }
    }

    private void updateProfile(String avatarStr, String nickName, String mail) {
        // When offline, the user sees a failure toast and is still sent to main, so a missing
        // network never blocks the flow.
        if (NetworkUtil.isNetworkAvailable(this)) {
            showLoading(this, "", false, true);
            LoginLogic.getInstance().updateUserInfoWithEmail(nickName, mail, avatarStr, updateCallback);
        } else {
            ToastUtil.showResIn(this, R.string.full_fill_update_fail, 1);
            goToMain();
        }
    }

    private void goToMain() {
        startActivity(new Intent(this, ActivityMainNew.class).putExtra("splashBean", splashBean));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtil.setMeizuStatusBarDark(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The base implementation closes this activity, and goToMain then also opens the main
        // screen.
        super.onBackPressed();
        goToMain();
    }

    private void showAvatarPicker() {
        // Hides the soft keyboard so it does not cover the popup menu.
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        // Item values follow array order: 0 for camera, 1 for album, 2 for cancel. Value 2 matches
        // no case below, so cancel only closes the menu.
        final String[] categoryNames = {"拍照", "相册", "取消"};
        PopupMenu.MenuItem2[] categoryItems = new PopupMenu.MenuItem2[categoryNames.length];
        for (int i = 0; i < categoryNames.length; i++) {
            PopupMenu.MenuItem2 category = new PopupMenu.MenuItem2();
            category.text = categoryNames[i];
            category.value = i;
            categoryItems[i] = category;
        }

        PopupMenu mPopupMenu = new PopupMenu(this);
        mPopupMenu.setItems(categoryItems);
        mPopupMenu.setListener(new PopupMenu.OnItemClickListener() {
            @Override
            public void onItemClick(PopupMenu.MenuItem2 item) {
                Intent intent;
                Uri uri;
                // Runs for every choice before the switch, so photoUri and its parent directory
                // are ready before the crop is started.
                File file = new File(AppConfig.tempPhotoCutFile);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                photoUri = Uri.fromFile(file);
                switch (item.value) {
                    case 0:
                        intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        filePath = AppConfig.tempCutPhotoFile;
                        file = new File(filePath);
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        // AppFileProvider builds the URI the camera app writes to.
                        // onActivityResult later reads the same tempCutPhotoFile path for request
                        // 42.
                        uri = AppFileProvider.getFileUri(intent, file);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        // Request codes 42 (camera), 43 (gallery) and 44 (crop) must match the
                        // cases in onActivityResult.
                        ActivityFullfillPersonInfo.this.startActivityForResult(intent, 42);
                        break;
                    case 1:
                        intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, 43);
                        break;
                }
            }
        });
        mPopupMenu.show((View) null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        File file;
        // Camera and gallery results both feed cropImage, and only the crop result (44) sets the
        // avatar, so an uncropped photo never reaches avatarBitmap.
        switch (requestCode) {
            case 42:
                if (resultCode == Activity.RESULT_OK) {
                    Logger.logError("", "on activity result capture");
                    file = new File(AppConfig.tempCutPhotoFile);
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    // The camera writes to a file, so the crop takes the file argument and a null
                    // URI.
                    cropImage(file, null);
                }
                break;
            case 43:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        ToastUtil.showIn(this, "获取图片失败", ToastUtil.longDuration);
                    } else {
                        Logger.logError("", "on activity result gallery");
                        // A gallery pick returns a content URI in the intent data, so the crop
                        // takes the URI and no file.
                        cropImage(null, data.getData());
                    }
                }
                break;
            case 44:
                if (resultCode == Activity.RESULT_OK) {
                    if (photoUri != null) {
                        InputStream is;
                        try {
                            is = getContentResolver().openInputStream(photoUri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            ToastUtil.showIn(this, "获取图片失败", ToastUtil.longDuration);
                            break;
                        }
                        // If decoding yields null, the b.getWidth call below throws, and the catch
                        // shows the avatar-change failure toast.
                        Bitmap b = BitmapFactory.decodeStream(is);
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            ByteArrayOutputStream baos1 = new ByteArrayOutputStream();// 创建输出流
                            Logger.logError("", "photo1.w=" + b.getWidth() + "  h=" + b.getHeight());
                            b.compress(Bitmap.CompressFormat.JPEG, 95, baos1);
                            // Sets the avatar only after the bitmap was decoded and compressed
                            // without error; uploadAndUpdate encodes this bitmap at submit time.
                            avatarBitmap = b;
                            avatarView.setImageBitmap(avatarBitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showIn(this, "更换头像失败", ToastUtil.longDuration);
                        }
                    } else {
                        ToastUtil.showIn(this, "获取头像失败", ToastUtil.longDuration);
                    }
                }
                break;
        }
        // The base class receives every result, including request codes this activity does not
        // handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate or onRestoreInstanceState can restore the camera path after
        // recreation.
        outState.putString("filePath", filePath);
        Log.d("FullfillPersonInfo", "onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onCreate normally restores the path already; this only fills it when it is still empty.
        if (TextUtils.isEmpty(filePath)) {
            filePath = savedInstanceState.getString("filePath");
        }
        Log.d("FullfillPersonInfo", "onRestoreInstanceState");
    }

    /**
     * 剪切图片
     */
    public void cropImage(File f, Uri imageUri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            // Uses the provider URI of the camera file when f is given, and otherwise the gallery
            // URI.
            intent.setDataAndType(f != null ? AppFileProvider.getFileUri(intent, f) : imageUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);// 裁剪框比例
            intent.putExtra("aspectY", 1);
            // Asks for a 1:1 crop scaled to 500 by 500. With return-data false, the image comes
            // back only through the EXTRA_OUTPUT file at photoUri, not in the result intent.
            intent.putExtra("outputX", 500);// 输出图片大小
            intent.putExtra("outputY", 500);
            intent.putExtra("return-data", false);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); // no face detection
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, 44);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 校验邮箱格式
     *
     * @param email
     * @return
     */
    public static boolean isValidEmail(String email) {
        String check = "^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email);
        return matcher.matches();
    }

    private void showLoading(Context context, String message, boolean indeterminate, boolean cancelable) {
        try {
            synchronized ("synchronized") {
                // Reuses an existing dialog and shows it again only when it is hidden, so repeated
                // submits do not stack dialogs.
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog2(context, message, indeterminate, cancelable, null, null);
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

    private void hideLoading() {
        try {
            synchronized("synchronized") {
                if (loadingDialog != null) {
                    // Dismisses the dialog and then drops the reference, so a dialog that was
                    // already dismissed is never reused.
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
