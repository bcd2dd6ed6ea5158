/*
 * Lets a newly signed-in user set a nickname and an avatar before going on to ActivityMainNew.
 * Tapping the avatar offers the gallery or the camera. Either result goes to the system crop
 * activity, which writes a square JPEG to the file behind photoUri; the cropped image is then
 * decoded, shown and kept as Base64 PNG text. On submit, the nickname first passes a safety check
 * through PersonalFontLogic, and only an is_safe value of 0 leads to the profile update through
 * LoginLogic, whose callback opens the main screen unless the nickname is taken. photoUri,
 * headImageBase64 and strNickName carry state across these steps, and loadingDialog stays up
 * across both network calls.
 */
package com.dalnezo.makefont.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.PersonalFontCallback;
import com.dalnezo.makefont.api.PersonalFontLogic;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.CheckSafeBean;
import com.dalnezo.makefont.commbean.LoginUpdatePersonalInfoResponse;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppFileProvider;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.Base64Util;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.ImageLoaderManager;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.OneButtonDialog;
import com.dalnezo.makefont.commview.ProgressDialog2;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.commview.TwoButtonCancelDialog;
import com.dalnezo.makefont.main.ActivityMainNew;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ActivityLoginAddPersonalInfo extends BaseActivity implements View.OnClickListener {

    private ImageView headImage;
    private EditText nicknameEdit;
    private Button loginButton;

    /**
     * Last cropped avatar bitmap, assigned only after the crop output has been decoded and
     * JPEG-compressed without error.
     */
    private Bitmap photo1 = null;
    /**
     * File URI where the crop activity writes its output; both dialog buttons set it before
     * launching a picker, so the crop result (request 44) can read it back.
     */
    private Uri photoUri = null;
    /**
     * Base64 of the cropped avatar as PNG bytes; an empty string means no new avatar was chosen,
     * which together with an empty strNickName lets submit skip the network entirely.
     */
    private String headImageBase64 = "";
    /**
     * Nickname to send; it is assigned only when the entered text differs from the phone number,
     * so the prefilled default is never sent as a nickname.
     */
    private String strNickName = "";

    /**
     * Created lazily by showLoading and set back to null by hideLoading, so at most one instance
     * is held at a time.
     */
    private ProgressDialog2 loadingDialog;

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_add_personal_info);
        DensityUtil.setStatusBarTransparent(this);
        setupSlidingPane();
    }

    private void setupSlidingPane() {
        findViewById(R.id.head_back_img).setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.head_name_text);
        tv_title.setText("完善个人资料");
        nicknameEdit = (EditText) findViewById(R.id.edit_login_nickname);
        headImage = (ImageView) findViewById(R.id.img_personal_head);
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        headImage.setOnClickListener(this);
        // Prefills the nickname with the phone number and puts the cursor after it, so the user
        // can submit without typing anything.
        if (UserInfo.getInstance().getPhoneNumber() != null) {
            nicknameEdit.setText(UserInfo.getInstance().getPhoneNumber());
            nicknameEdit.setSelection(UserInfo.getInstance().getPhoneNumber().length());
        }
        ImageLoader.getInstance().displayImage(UserInfo.getInstance().getAccessToken() + "", headImage, ImageLoaderManager.getInstance().getPortraitOptions());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtil.setMeizuStatusBarDark(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks run in order: network, then non-empty nickname, then whether anything
            // actually changed.
            case R.id.btn_login:
                if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                    ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.defaultDuration);
                    return;
                }
                // Whitespace-only input is rejected too, for example "   " trims to "" and shows
                // the prompt.
                if (TextUtils.isEmpty(nicknameEdit.getText()) || nicknameEdit.getText().toString().trim().equals("")) {
                    ToastUtil.showIn(this, "请输入昵称", ToastUtil.defaultDuration);
                    return;
                }
                // If the user leaves the prefilled phone number unchanged, strNickName keeps its
                // previous value, normally "", meaning no nickname change is requested.
                if (!nicknameEdit.getText().toString().trim().equals(UserInfo.getInstance().getPhoneNumber())) {
                    strNickName = nicknameEdit.getText().toString().trim();
                }
                // Nothing new to save (no avatar and no nickname), so the screen goes straight to
                // the main activity without any request.
                if (headImageBase64.length() == 0 && strNickName.length() == 0) {
                    finish();
                    startActivity(new Intent(this, ActivityMainNew.class));
                } else {
                    // The loading dialog stays visible until one of the two callbacks below hides
                    // it.
                    showLoading(this, "", false, true);
                    // strNickName may be empty here when only the avatar changed; the check still
                    // runs and its result decides whether the update is sent.
                    PersonalFontLogic.getInstance().checkSafe(strNickName, checkSafeCallback);
                }
                break;
            case R.id.head_back_img:
                goBack();
                break;
            case R.id.img_personal_head:
                if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                    ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.defaultDuration);
                    return;
                }
                showAvatarDialog();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        finish();
    }

    /**
     * Positive button is the gallery (request 43) and negative is the camera (request 42); both
     * create the parent folder of tempPhotoCutFile and set photoUri first, because the crop step
     * writes there and request 44 reads from it.
     */
    private void showAvatarDialog() {
        new TwoButtonCancelDialog.Builder(this)
                .withTitle("【更改头像】")
                .withMessage("请选择头像图片来源", Gravity.LEFT)
                .withPositiveButton("相册", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        File photoFile = new File(AppConfig.tempPhotoCutFile);
                        if (!photoFile.getParentFile().exists()) {
                            photoFile.getParentFile().mkdirs();
                        }
                        photoUri = Uri.fromFile(photoFile);
                        Intent cameraCut = new Intent(Intent.ACTION_PICK, null);
                        cameraCut.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");

                        startActivityForResult(cameraCut,
                                43);
                    }
                })
                .withNegativeButton("拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        File photoFile = new File(AppConfig.tempPhotoCutFile);
                        if (!photoFile.getParentFile().exists()) {
                            photoFile.getParentFile().mkdirs();
                        }
                        photoUri = Uri.fromFile(photoFile);
                        // The camera writes the full photo to tempCutPhotoFile through an
                        // AppFileProvider URI; this file is separate from the crop output in
                        // photoUri.
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        File tempFile = new File(AppConfig.tempCutPhotoFile);
                        if (!tempFile.getParentFile().exists()) {
                            tempFile.getParentFile().mkdirs();
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                AppFileProvider.getFileUri(intent, tempFile));
                        startActivityForResult(intent,
                                42);
                    }
                })
                .withCancelable(false)
                .create()
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnIntent);
        // Requests 42 and 43 both feed startCrop, which returns as request 44; only request 44
        // updates the avatar state.
        switch (requestCode) {
            case 42:// 拍摄头像
                if (resultCode == RESULT_OK) {
                    Logger.logError("", "on activity result capture");
                    // After a capture the photo is already in tempCutPhotoFile, so it is passed as
                    // a File and startCrop converts it to a URI.
                    File tempFile = new File(AppConfig.tempCutPhotoFile);
                    if (!tempFile.getParentFile().exists()) {
                        tempFile.getParentFile().mkdirs();
                    }
                    startCrop(tempFile, null);
                }
                break;
            case 43:// 本地照片
                if (resultCode == RESULT_OK) {
                    // A gallery result with no intent data cannot be cropped, so a toast is shown
                    // and nothing else happens.
                    if (null == imageReturnIntent) {
                        ToastUtil.showIn(this, "获取图片失败", ToastUtil.defaultDuration);
                        return;
                    }
                    Logger.logError("", "on activity result gallery");
                    Uri startPhotoUri = imageReturnIntent.getData();
                    startCrop(null, startPhotoUri);
                }
                break;
            case 44:// 取得裁剪后的图片
                if (resultCode == RESULT_OK) {
                    if (photoUri != null) {
                        // Without network the cropped image is discarded and a one-button dialog
                        // is shown, so headImageBase64 keeps its old value.
                        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                            new OneButtonDialog.OneButtonDialogBuilder(this)
                                    .setTitleResource(R.string.tip_dlg_title)
                                    .setMessageResource(R.string.network_bad, Gravity.LEFT)
                                    .setButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false).build()
                                    .show();
                            return;
                        }
                        try {
                            // Reads the crop output back from photoUri; openInputStream throws
                            // FileNotFoundException if the crop activity wrote nothing there.
                            InputStream inputStream = getContentResolver()
                                    .openInputStream(photoUri);
                            Bitmap bitmap = BitmapFactory
                                    .decodeStream(inputStream);
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                // If decodeStream returned null, bitmap.getWidth() throws here;
                                // the inner catch turns that into a toast and leaves photo1 and
                                // headImageBase64 unchanged.
                                Logger.logError("", "photo1.w=" + bitmap.getWidth()
                                        + "  h=" + bitmap.getHeight());
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 95,
                                        byteArrayOutputStream);
                                photo1 = bitmap;
                                headImage.setImageBitmap(photo1);
                                // Sets the preview and the upload payload together, so the
                                // displayed avatar and the one that will be sent come from the
                                // same bitmap.
                                headImageBase64 = Base64Util.encode(BitmapUtils.toPngBytes(photo1));
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showIn(this, "更换头像失败", ToastUtil.defaultDuration);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            ToastUtil.showIn(this, "获取图片失败", ToastUtil.defaultDuration);
                        }
                    } else {
                        ToastUtil.showIn(this, "获取头像失败", ToastUtil.defaultDuration);
                    }
                }
                break;
            // Request 1 returns a "newlabel" extra that replaces the nickname text; a missing
            // extra leaves the field as it is.
            case 1:
                if (resultCode == RESULT_OK) {
                    if (imageReturnIntent != null) {
                        if (imageReturnIntent.getStringExtra("newlabel") != null) {
                            String temp = imageReturnIntent.getStringExtra("newlabel");
                            nicknameEdit.setText(temp);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Uses exactly one source: the File from the camera (wrapped by AppFileProvider), otherwise
     * the gallery URI as given. It asks for a 1:1 crop scaled to 500x500, and with return-data
     * false the image is written to photoUri instead of being returned in the intent, arriving
     * back as request 44.
     */
    public void startCrop(File tempFile, Uri tempUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri path;
        if (tempFile != null) {
            path = AppFileProvider.getFileUri(intent, tempFile);
        } else {
            path = tempUri;
        }
        intent.setDataAndType(path, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("return-data", false);
        //裁剪后的图片Uri路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, 44);
    }

    /**
     * Check result handler; view work is posted with runOnUiThread, and nothing is done if this
     * activity is no longer in ActivityStack.
     */
    private PersonalFontCallback checkSafeCallback = new PersonalFontCallback() {
        @Override
        public void onCheckSafeResult(final boolean success,
                                      final CheckSafeBean data) {
            if (!ActivityStack.containsSameActivity(ActivityLoginAddPersonalInfo.this)) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        if (data != null) {
                            // Only is_safe 0 continues to the update and leaves the loading dialog
                            // for updateCallback to hide; any other value shows the check_info
                            // warning and hides it here.
                            if (data.is_safe == 0) {
                                LoginLogic.getInstance().updatePersonalInfo(strNickName, headImageBase64, updateCallback);
                            } else {
                                ToastUtil.showResIn(ActivityLoginAddPersonalInfo.this, R.string.check_info, Toast.LENGTH_LONG);
                                hideLoading();
                            }
                        } else {
                            hideLoading();
                            // 解析失败
                            ToastUtil.showResIn(ActivityLoginAddPersonalInfo.this,
                                    R.string.personalfont_fontcreate_return_error,
                                    ToastUtil.defaultDuration);
                        }
                    } else {
                        hideLoading();
                        // 网络失败 或其他
                        ToastUtil.showResIn(ActivityLoginAddPersonalInfo.this,
                                R.string.network_bad_null_refresh,
                                ToastUtil.defaultDuration);
                    }
                }
            });
            // The base callback is invoked after the UI work has been posted, not after it has
            // run.
            super.onCheckSafeResult(success, data);
        }

    };

    /**
     * Update result handler; the loading dialog is hidden first on the UI thread, then the numeric
     * result code decides the outcome.
     */
    private LoginCallback updateCallback = new LoginCallback() {
        @Override
        public void onUpdatePersonalInfo(final boolean success,
                                         final LoginUpdatePersonalInfoResponse response) {
            super.onUpdatePersonalInfo(success, response);
            if (!ActivityStack.containsSameActivity(ActivityLoginAddPersonalInfo.this)) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    // Result 1, a failed call or a null response shows the failure toast but still
                    // falls through to the main screen; -1 means the nickname is taken and keeps
                    // the user here; any other value counts as success.
                    if (!success || response == null || Integer.parseInt(response.result) == 1) {
                        ToastUtil.showIn(ActivityLoginAddPersonalInfo.this, "修改个人信息失败，网络或服务器错误", ToastUtil.defaultDuration);
                    } else if (Integer.parseInt(response.result) == -1) {
                        ToastUtil.showIn(ActivityLoginAddPersonalInfo.this, "该昵称已经被占用，请重新输入~", ToastUtil.defaultDuration);
                        return;
                    } else {
                        ToastUtil.showIn(ActivityLoginAddPersonalInfo.this, "修改个人信息成功", ToastUtil.defaultDuration);
                    }
                    // Reached on both failure and success, so only the nickname-taken case keeps
                    // the user on this screen.
                    finish();
                    startActivity(new Intent(ActivityLoginAddPersonalInfo.this, ActivityMainNew.class));
                }
            });
        }
    };

    /**
     * Reuses an existing dialog and only calls show() if it is not already showing, so repeated
     * submits do not stack dialogs.
     */
    private void showLoading (Context ctx, String msg, boolean cancelable,
                              boolean cancelTouchOut) {
        try {
            synchronized ("synchronized") {
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog2(ctx, msg, cancelable,
                            cancelTouchOut, null, null);
                    loadingDialog.setCancelable(cancelable);
                    loadingDialog.show();
                } else {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulling after dismiss means the next showLoading builds a fresh dialog with its own
     * arguments.
     */
    private void hideLoading() {
        try {
            synchronized ("synchronized") {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
