/*
 * Shows and edits the signed-in user's profile: nickname, birthday, hometown, introduction, email
 * and avatar. On creation the fields are first filled from UserInfo and a background avatar
 * download. PersonalLogic.fetchLocalUserInfo then fills them again through requestCallback, which
 * also receives the result of a save. The save button gathers the trimmed field values and the
 * current headBitmap, encoded as Base64 PNG, and passes them to PersonalLogic.updateUserInfo.
 * Avatar changes run as a chain of activity results: camera (42) or gallery (43) leads to a crop
 * (44), whose output file is decoded into headBitmap.
 */
package com.dalnezo.makefont.personal;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.FullInfoBean;
import com.dalnezo.makefont.commbean.PersonalDetailInfo;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppFileProvider;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.Base64Util;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.ImageLoaderManager;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.commview.OneButtonDialog;
import com.dalnezo.makefont.commview.ProgressDialog2;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.login.LoginMainActivity;
import com.dalnezo.makefont.main.view.PopupMenu;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements View.OnClickListener so that one onClick switch on the view id handles every click
 * registered in setupSlidingPane.
 */
public class ActivityPersonal extends BaseActivity implements View.OnClickListener {
    private TextView accountText =null;
    private EditText nicknameEdit =null;
    private TextView emailText =null;
    private EditText hometownEdit =null;
    private ImageView headImage =null;
    private ProgressDialog2 loadingDialog;
    /**
     * Server profile from the last successful load. It stays null until then, and the email row
     * and the birthday fallback check for that.
     */
    private PersonalDetailInfo personalInfo =null;
    private com.bigkoo.pickerview.view.TimePickerView timePicker;
    private TextView birthdayText;
    private EditText introduceEdit;
    private TextView introduceLimitText;
    private TextView hometownLimitText;
    private ScrollView scrollView;
    /**
     * Avatar that is shown and later uploaded by saveInfo. The background download sets it only
     * while it is still null, a crop result replaces it, and onDestroy recycles it.
     */
    private Bitmap headBitmap;
    /**
     * Static, so every instance shares it and code outside this activity can set it. Each reader
     * (onResume and onActivityResult) clears it before reloading, so one request causes one
     * reload.
     */
    public static boolean needRefresh = false;
    /**
     * File URI of AppConfig.tempPhotoCutFile, assigned when a menu item in showPhotoPicker is
     * chosen. The crop writes its output there and request 44 reads it back.
     */
    private Uri photoUri = null;
    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE shrinks the window while the keyboard is open, so the scroll view can
        // still reach the fields near the bottom.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_personal);
        DensityUtil.setup(this);
        // Views must be bound before the fetch below, because its callback writes into them.
        setupSlidingPane();
        initTimePicker();
        // No loading dialog is shown for this first fetch. dismissLoading in the callback copes
        // with a dialog that is null.
        PersonalLogic.getInstance().fetchLocalUserInfo(requestCallback);
    }

    private void setupSlidingPane() {
        scrollView = (ScrollView) findViewById(R.id.real_content_sv);
        nicknameEdit = (EditText) findViewById(R.id.text_personal_nickename);
        // The nickname field is filled from getPhoneNumber and capped at 20 characters. The
        // shortened value is written back to UserInfo so that both agree.
        String nickname = UserInfo.getInstance().getPhoneNumber();
        if (nickname != null && nickname.length() > 20){
            nickname = nickname.substring(0, 20);
            UserInfo.getInstance().setPhoneNumber(nickname);
        }
        nicknameEdit.setText(nickname);
        birthdayText = (TextView) findViewById(R.id.text_personal_birthday);
        hometownEdit = (EditText) findViewById(R.id.text_personal_homwtown);
        // Each watcher keeps the text from before the edit, cut to the limit, and restores it when
        // an edit pushes the length over. Example: with 18 characters, pasting 5 gives 23 > 20, so
        // the 18 are restored. The setText inside onTextChanged fires the watcher again, but the
        // restored text is within the limit, so that nested call changes nothing.
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            String lastText = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastText = s.toString();
                if (lastText.length() > 20){
                    lastText = lastText.substring(0, 20);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (nicknameEdit.getText().toString().length() > 20){
                    nicknameEdit.setText(lastText);
                    // Puts the cursor back where the rejected edit began.
                    nicknameEdit.setSelection(start);
                    ToastUtil.showIn(ActivityPersonal.this, "昵称不能超过20个字",1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Focus is cleared and the keyboard hidden for each editable field, so the screen opens
        // without the input method showing.
        nicknameEdit.clearFocus();
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), 0);
        hometownEdit.clearFocus();
        imm.hideSoftInputFromWindow(hometownEdit.getWindowToken(), 0);
        // These start from the UserInfo getters as named. showPersonalInfo later overwrites them,
        // except the birthday when the server value is empty.
        birthdayText.setText(UserInfo.getInstance().getNickname());
        hometownEdit.setText(UserInfo.getInstance().getAvatarUrl());
        introduceEdit = (EditText) findViewById(R.id.mine_introduce_et);
        introduceEdit.setText(UserInfo.getInstance().getEmail());
        introduceEdit.clearFocus();
        imm.hideSoftInputFromWindow(introduceEdit.getWindowToken(), 0);

        hometownLimitText = (TextView) findViewById(R.id.hometown_limit_tv);
        // Same rollback scheme with a 100-character limit. The counter shows the current length
        // after every change, including after a rollback.
        hometownEdit.addTextChangedListener(new TextWatcher() {
            String lastText = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastText = s.toString();
                if (lastText.length() > 100){
                    lastText = lastText.substring(0, 100);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = hometownEdit.getText().toString().length();
                if (length > 100){
                    hometownEdit.setText(lastText);
                    hometownEdit.setSelection(start);
                    length = hometownEdit.getText().toString().length();
                    hometownLimitText.setText(length+"");
                    ToastUtil.showIn(ActivityPersonal.this, "家乡不能超过100个字",1);
                }else{
                    hometownLimitText.setText(length+"");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        introduceLimitText = (TextView) findViewById(R.id.introduce_limit_tv);
        // Same scheme with a 50-character limit for the introduction, updating its own counter.
        introduceEdit.addTextChangedListener(new TextWatcher() {
            String lastText = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastText = s.toString();
                if (lastText.length() > 50){
                    lastText = lastText.substring(0, 50);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = introduceEdit.getText().toString().length();
                if (length > 50){
                    introduceEdit.setText(lastText);
                    introduceEdit.setSelection(start);
                    length = introduceEdit.getText().toString().length();
                    introduceLimitText.setText(length+"");
                    ToastUtil.showIn(ActivityPersonal.this, "介绍不能超过50个字",1);
                }else{
                    introduceLimitText.setText(length+"");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        headImage = (ImageView) findViewById(R.id.img_personal_head);
        accountText = (TextView) findViewById(R.id.text_personal_account);
        emailText = (TextView) findViewById(R.id.text_personal_email);
        findViewById(R.id.header_title_rl).setOnClickListener(this);
        //右上角保存个人信息
        findViewById(R.id.personal_right_save_rl).setOnClickListener(this);
        //更换头像
        findViewById(R.id.img_personal_head).setOnClickListener(this);
        findViewById(R.id.layout_personal_email).setOnClickListener(this);
        findViewById(R.id.head_back_finish).setOnClickListener(this);
        findViewById(R.id.text_personal_birthday).setOnClickListener(this);

        // The image download blocks, so it runs on a worker thread. Only the view update goes back
        // to the UI thread. If loading fails, headBitmap is null and the image view is cleared.
        // A bitmap set by a crop in the meantime is kept.
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                // getAccessToken is passed as the image path that loadBitmap resolves through
                // AppConfig.serverUrl.
                final Bitmap bmp = loadBitmap(UserInfo.getInstance().getAccessToken());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (headBitmap == null) {
                            headBitmap = bmp;
                            headImage.setImageBitmap(headBitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the birthday picker once; onClick later only sets its date and shows it. The range
     * runs from 1900-01-01 to the current day and the default is 1990-01-01 (Calendar months are
     * zero-based, so 0 is January). setType keeps only the year, month and day columns.
     */
    private void initTimePicker(){
        Calendar nowCal = Calendar.getInstance();
        nowCal.set(1990, 0, 1);
        Calendar startCal = Calendar.getInstance();
        startCal.set(1900, 0, 1);
        Calendar endCal = Calendar.getInstance();
        //时间选择器 ，自定义布局
        timePicker = new com.bigkoo.pickerview.builder.TimePickerBuilder(this, new com.bigkoo.pickerview.listener.OnTimeSelectListener() {
            @Override public void onTimeSelect(Date date, View v) {//选中事件回调
                // The chosen date is stored in the birthday text as yyyy-MM-dd, the form that
                // onClick parses back and saveInfo sends.
                birthdayText.setText(formatDate(date));
            }
        }).isDialog(true)
                .setDate(nowCal)//默认时间
                .setRangDate(startCal, endCal)//起始终止年月日设定
                .setLayoutRes(R.layout.dialog_custom_timepicker, new com.bigkoo.pickerview.listener.CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        // Finish calls returnData() before dismiss(), while cancel calls only dismiss(). Both reset the
                        // scroll set when the picker was opened.
                        final TextView finishBtn = (TextView) v.findViewById(R.id.tv_finish);
                        finishBtn.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                timePicker.returnData();
                                timePicker.dismiss();
                                scrollView.scrollTo(0,0);
                            }
                        });
                        TextView ivCancel = (TextView) v.findViewById(R.id.iv_cancel);
                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                timePicker.dismiss();
                                scrollView.scrollTo(0,0);
                            }
                        });
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isCenterLabel(false)
                .setDividerColor(-7829368)
                .build();
    }

    /**
     * Downloads and decodes an image while blocking, so callers must stay off the UI thread.
     * AppConfig.serverUrl turns the path into a full URL, and the request carries a Referer
     * header. Returns null on any IOException, including a malformed URL, and on OutOfMemoryError.
     * BitmapFactory.decodeStream also yields null when the data is not an image.
     */
    public static Bitmap loadBitmap(String icon){
        Log.v("ActivityPersonalTag","getbitmap:" + icon);
        Bitmap bmp;
        try {
            URL url = new URL(AppConfig.serverUrl(icon));
            HttpURLConnection con = (HttpURLConnection)url.openConnection();
            con.setRequestProperty("Referer", "https://cdn.fontapp.example");
            con.setDoInput(true);
            con.connect();
            InputStream is = con.getInputStream();
            bmp = BitmapFactory.decodeStream(is);
            is.close();
            Log.v("ActivityPersonalTag","image download finished." + icon);
            return bmp;
        } catch (OutOfMemoryError e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            Log.v("ActivityPersonalTag","getbitmap bmp fail---");
        }
        return null;
    }

    /**
     * Copies the loaded profile into the views and does nothing while personalInfo is null. The
     * avatar is drawn through ImageLoader here without touching headBitmap, so a save without a
     * crop sends whatever headBitmap holds from the initial download.
     */
    private void showPersonalInfo(){
        if (personalInfo != null){
            // 获取个人头像网络
            ImageLoader.getInstance().displayImage(personalInfo.user_img_url, headImage,
                    ImageLoaderManager.getInstance().getPortraitOptions());
            accountText.setText(personalInfo.login_name);
            nicknameEdit.setText(personalInfo.user_name);
            emailText.setText(personalInfo.user_email);
            // user_sign is also stored through UserInfo.setEmail, which onResume reads back when a
            // refresh is requested.
            UserInfo.getInstance().setEmail(personalInfo.user_sign);
            introduceEdit.setText(personalInfo.user_sign);//个人介绍
            // An empty or null server birthday leaves whatever the field already shows.
            if (personalInfo.user_birth != null && !personalInfo.user_birth.equals("")){
                birthdayText.setText(personalInfo.user_birth);
            }
            hometownEdit.setText(personalInfo.user_address);//家乡地址
        }
    }

    /**
     * Single callback for both the profile load and the save. Each method returns at once if this
     * activity is no longer on the ActivityStack. Otherwise it switches to the UI thread before
     * touching any view.
     */
    private PersonalCallback requestCallback = new PersonalCallback(){
        @Override
        public void onPersonalDetailLoaded(final boolean success, final PersonalDetailInfo result) {
            super.onPersonalDetailLoaded(success, result);
            if (!ActivityStack.containsSameActivity(ActivityPersonal.this)) {//已销毁
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dismissing first covers both outcomes, and it also covers a dialog that was
                    // never shown.
                    dismissLoading();
                    if (success && result != null){
                        personalInfo = result;
                        showPersonalInfo();
                    }else{
                        // A failed load shows a dialog that cannot be cancelled. Its only button
                        // closes the screen. The dialog is skipped if the activity is already
                        // finishing.
                        if (!isFinishing()) {
                            new OneButtonDialog.OneButtonDialogBuilder(ActivityPersonal.this)
                                    .setTitleResource(R.string.tip_dlg_title)
                                    .setMessage("个人信息获取失败，请稍候再进行查看", Gravity.LEFT)
                                    .setButton("好的", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    }).setCancelable(false).build().show();
                        }
                    }
                }
            });
        }

        @Override
        public void onUserInfoUpdated(final boolean success, final FullInfoBean result) {
            super.onUserInfoUpdated(success, result);
            if (!ActivityStack.containsSameActivity(ActivityPersonal.this)) {//已销毁
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Server code 0 means the save worked: needRefresh is set and the screen
                    // closes. Codes -4, -5 and -6 reject the introduction, the nickname and the
                    // hometown for sensitive words. Any other code, or a failed call, shows the
                    // network error.
                    if (success && result != null){
                        if (result.getCode() == 0){
                            ToastUtil.showIn(ActivityPersonal.this, "更新用户信息成功", ToastUtil.defaultDuration);
                            Logger.logError("intro", introduceEdit.getText().toString().trim());
                            // needRefresh is static, so it stays set after this instance finishes.
                            needRefresh = true;
                            finish();
                        }else if (result.getCode() == -4){
                            ToastUtil.showIn(ActivityPersonal.this, "保存失败，个人介绍包含敏感词", ToastUtil.defaultDuration);
                        }else if (result.getCode() == -5){
                            ToastUtil.showIn(ActivityPersonal.this, "保存失败，昵称包含敏感词", ToastUtil.defaultDuration);
                        }else if (result.getCode() == -6){
                            ToastUtil.showIn(ActivityPersonal.this, "保存失败，家乡包含敏感词", ToastUtil.defaultDuration);
                        }else{
                            ToastUtil.showResIn(ActivityPersonal.this, R.string.network_bad, ToastUtil.defaultDuration);
                        }
                    }else{
                        ToastUtil.showResIn(ActivityPersonal.this, R.string.network_bad, ToastUtil.defaultDuration);
                    }
                }
            });
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        AppUtil.setMeizuStatusBarDark(this);
        // A requested refresh resets the introduction from UserInfo.getEmail(), where
        // showPersonalInfo stores user_sign. An ordinary resume keeps unsaved edits.
        // The flag is cleared before the fetch, so one request to refresh triggers exactly one
        // reload.
        if (needRefresh){
            needRefresh = false;
            introduceEdit.setText(UserInfo.getInstance().getEmail());
            showLoading(this, "", true, false);
            PersonalLogic.getInstance().fetchLocalUserInfo(requestCallback);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Frees headBitmap's pixel memory; the bitmap must not be drawn after this. Any exception
        // from recycle is only printed.
        super.onDestroy();
        try {
            if (headBitmap != null)
                headBitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {//点击事件的统一回调
        // Each branch that needs the server checks the network first and only shows a toast when
        // it is down.
        switch (v.getId()) {
            case R.id.img_personal_head:
                if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                    ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.longDuration);
                    return;
                }
                showPhotoPicker();
                break;
            case R.id.layout_personal_nick:
                if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                    ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.longDuration);
                    return;
                }
                Intent intent = new Intent(ActivityPersonal.this, ActivityEditInfoChangeNickName.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.layout_personal_email:
                // The email row needs the loaded profile, because the current address is passed on
                // as the tag extra.
                if (personalInfo == null){
                    ToastUtil.showIn(this, "暂时无法修改", ToastUtil.longDuration);
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                    ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.longDuration);
                    return;
                }
                // 邮箱绑定/更换邮箱
                startActivityWithTag(personalInfo.user_email,  ActivityEditInfoChangeEmail.class, 3);
                break;
            case R.id.personal_right_save_rl:
                // isRapidClick filters repeated taps before the network check and the save.
                if (AppUtil.isRapidClick()) {
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                    ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.longDuration);
                    return;
                }
                // Marks the home page for refresh. This happens before saveInfo validates or sends
                // anything.
                ActivityHomePage.pendingRefresh = true;
                saveInfo();
                break;
            case R.id.text_personal_birthday:
                try{
                    InputMethodManager imm = (InputMethodManager)ActivityPersonal.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm != null){
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                    // The picker opens on the date in the field, else on the loaded profile's
                    // birthday, else on 1990-01-01. Example: "1995-07-08" splits into 1995, 7 and
                    // 8, and the month becomes 6 because Calendar months start at 0. Text that
                    // does not parse throws, and the catch below then skips showing the picker.
                    String birth = birthdayText.getText().toString();
                    int y = 1990;
                    int m1 = 0;
                    int d = 1;
                    if (!TextUtils.isEmpty(birth)){
                        String[] sp = birth.split("-");
                        y = Integer.parseInt(sp[0]);
                        m1 = Integer.parseInt(sp[1]) - 1;
                        d = Integer.parseInt(sp[2]);
                    }else if (personalInfo != null && personalInfo.user_birth != null && !personalInfo.user_birth.equals("")){
                        String[] sp = personalInfo.user_birth.split("-");
                        y = Integer.parseInt(sp[0]);
                        m1 = Integer.parseInt(sp[1]) - 1;
                        d = Integer.parseInt(sp[2]);
                    }
                    Calendar nowCal = Calendar.getInstance();
                    nowCal.set(y, m1, d);
                    timePicker.setDate(nowCal);//默认时间
                    timePicker.show();
                    // Moves the content to y = 100 while the picker is open; both picker buttons
                    // scroll back to the top.
                    scrollView.scrollTo(0,100);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.head_back_finish:
                finish();
                break;
            case R.id.text_personal_exit:
                new ConfirmDialog.ConfirmDialogBuilder(this)
                        .setTitleRes(R.string.tip_dlg_title)
                        .setMessage("您确定要退出登录吗？", Gravity.LEFT)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                UserInfo.getInstance().logout();
                                ActivityStack.finishAll();
                                startActivity(new Intent(ActivityPersonal.this, LoginMainActivity.class));
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                        .setCancelable(false).build().show();
                break;
            default:
                break;
        }
    }
    private String formatDate(Date date){//格式化日期
        // Formats in the default time zone as yyyy-MM-dd, for example 1990-01-01.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }
    
    /**
     * Collects the trimmed fields and sends them with the avatar to PersonalLogic.updateUserInfo.
     * The result comes back in requestCallback.onUserInfoUpdated. Only an empty nickname stops the
     * save here; the other fields may be empty.
     */
    private void saveInfo() {
        String nickname = nicknameEdit.getText().toString().trim();
        String hometown = hometownEdit.getText().toString().trim();
        String birthday = birthdayText.getText().toString().trim();
        if (nickname.length() <= 0){
            ToastUtil.showIn(this, "昵称不能为空", ToastUtil.defaultDuration);
            return;
        }
        String sign = introduceEdit.getText().toString().trim();
        String imgUrl = "";
        // With no bitmap the image argument is the empty string. Otherwise headBitmap is converted
        // to PNG bytes and sent inline as Base64 text.
        if (headBitmap == null){
            imgUrl = "";
        }else{
            byte[] images = BitmapUtils.toPngBytes(headBitmap);
            imgUrl = Base64Util.encode(images);
        }
        // Appending an empty string turns the id into a String, whatever its type.
        String userId = UserInfo.getInstance().getUserId() + "";
        PersonalLogic.getInstance().updateUserInfo(userId,nickname,imgUrl,
                birthday ,hometown , sign, requestCallback);
    }
    // 开始跳转
    private void startActivityWithTag(String tag, Class<?> target, int requestCode) {
        // The result returns to onActivityResult under requestCode.
        Intent intent = new Intent(ActivityPersonal.this, target);
        // Concatenating with an empty string turns a null tag into the text "null" rather than
        // leaving the extra null.
        intent.putExtra("tag", tag + "");
        startActivityForResult(intent, requestCode);
    }
    //打开窗口选择图片
    private void showPhotoPicker(){
        // Each menu item carries its index as its value: 0 camera, 1 gallery, 2 cancel.
        String[] arrStr = new String[] { "拍照", "相册", "取消" };
        final PopupMenu.MenuItem2[] arrItems = new PopupMenu.MenuItem2[arrStr.length];
        for(int i = 0; i < arrStr.length; i++) {
            PopupMenu.MenuItem2 item = new PopupMenu.MenuItem2();
            item.text = arrStr[i];
            item.value = i;
            arrItems[i] = item;
        }
        PopupMenu popupMenu = new PopupMenu(this);
        popupMenu.setItems(arrItems);
        popupMenu.setListener(new PopupMenu.OnItemClickListener(){
            @Override
            public void onItemClick(PopupMenu.MenuItem2 item) {
                // photoUri and its directory are prepared before the switch, so they are set even
                // when the cancel item is chosen.
                File realFile = new File(AppConfig.tempPhotoCutFile);
                if (!realFile.getParentFile().exists()) {
                    realFile.getParentFile().mkdirs();
                }
                photoUri = Uri.fromFile(realFile);
                switch(item.value) {
                    case 0: {
                        // Without the camera permission only a toast appears; this code does not
                        // request the permission.
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(ActivityPersonal.this,
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ToastUtil.show("请打开拍照权限");
                            return;
                        }
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File tempFile = new File(AppConfig.tempCutPhotoFile);
                        if (!tempFile.getParentFile().exists()) {
                            tempFile.getParentFile().mkdirs();
                        }
                        // The camera writes the full photo to AppConfig.tempCutPhotoFile, which
                        // result 42 then passes to the crop.
                        Uri uriFromFile = AppFileProvider.getFileUri(intent, tempFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFromFile);
                        startActivityForResult(intent, 42);
                        break;
                    }
                    case 1: {
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, 43);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        });
        popupMenu.show(null);
    }

    /**
     * Starts the system crop action on a camera file, converted through AppFileProvider, or on the
     * given URI when file is null. It asks for a square 500 by 500 JPEG. return-data false asks
     * the crop to write to photoUri instead of returning the image in the intent, which is why
     * result 44 reads photoUri.
     */
    public void cropPhoto(File file, Uri uri) {//裁剪图片
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri sourceUri = file != null ?
                AppFileProvider.getFileUri(intent, file) : uri;
        intent.setDataAndType(sourceUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 44);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pending refresh is handled first for every request code. The flag is cleared even when
        // the network is down and no reload happens.
        if (needRefresh){
            needRefresh = false;
            if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                showLoading(this, "", true, false);
                PersonalLogic.getInstance().fetchLocalUserInfo(requestCallback);
            }
        }
        switch(requestCode){
            // 42: the camera finished, so the file it wrote is cropped.
            case 42:{
                if (resultCode == RESULT_OK) {
                    Logger.logError("", "on activity result capture");
                    File realFile = new File(AppConfig.tempCutPhotoFile);
                    if (!realFile.getParentFile().exists()) {
                        realFile.getParentFile().mkdirs();
                    }
                    cropPhoto(realFile, null);
                }
                break;
            }
            // 43: gallery pick; the returned content URI is cropped, and a null result intent only
            // shows a failure toast.
            case 43: {
                if (resultCode == RESULT_OK) {
                    if(data == null) {
                        ToastUtil.showIn(this, "获取图片失败", ToastUtil.longDuration);
                        break;
                    }
                    Logger.logError("", "on activity result gallery");
                    cropPhoto(null, data.getData());
                }
                break;
            }
            case 44: {
                if (resultCode == RESULT_OK) {
                    if(photoUri == null) {
                        ToastUtil.showIn(this, "获取头像失败", ToastUtil.longDuration);
                        break;
                    }
                    // The cropped photo is applied only when the device is online. Offline, a
                    // dialog is shown and headBitmap stays as it was.
                    if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                        new OneButtonDialog.OneButtonDialogBuilder(this)
                                .setTitleResource(R.string.tip_dlg_title)
                                .setMessageResource(R.string.network_bad, 3)
                                .setButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false).build().show();
                        break;
                    }
                    // If decoding yields null, photo.getWidth throws a NullPointerException. The
                    // catch below turns that into the avatar failure toast, and headBitmap keeps
                    // its old value. An IOException from close leaves the decoded photo in use.
                    Bitmap photo = null;
                    try {
                        InputStream in = getContentResolver().openInputStream(photoUri);
                        photo = BitmapFactory.decodeStream(in);
                        in.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        ToastUtil.showIn(this, "获取图片失败", ToastUtil.longDuration);
                        break;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try{
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        Logger.logError("", "photo1.w=" + photo.getWidth() + "  h=" + photo.getHeight());
                        photo.compress(Bitmap.CompressFormat.JPEG, 95, baos);
                        headBitmap = photo;
                        headImage.setImageBitmap(headBitmap);
                    } catch (Exception e){
                        e.printStackTrace();
                        ToastUtil.showIn(this, "更换头像失败", ToastUtil.longDuration);
                    }
                }
                break;
            }
            // 3: the email editor returns the new address in the newlabel extra. It replaces both
            // the loaded profile's email and the shown text.
            case 3: {
                if(resultCode == RESULT_OK && data != null) {
                    String nickname = data.getStringExtra("newlabel");
                    if(nickname != null) {//更换邮箱
                        personalInfo.user_email=nickname;
                        emailText.setText(nickname);
                    }
                }
                break;
            }
            // 4: same extra; it is stored only as the profile's phone.
            case 4: {//电话号码
                if(resultCode == RESULT_OK && data != null) {
                    String nickname = data.getStringExtra("newlabel");
                    if(nickname != null) {
                        personalInfo.user_phone=nickname;
                    }
                }
                break;
            }
            // 9 and 10 set needRefresh and call onResume directly, which clears the flag and
            // reloads the profile.
            case 9:
            case 10:{
                needRefresh = true;
                onResume();
                break;
            }
        }
    }

    /**
     * Reuses one dialog. If none exists it creates and shows one; otherwise it re-shows the hidden
     * dialog and ignores the new text and flags. The dialog is always made cancelable. Both
     * loading methods lock the same interned string literal, so a show and a dismiss never
     * interleave. Exceptions are only printed.
     */
    private void showLoading(Context context, String text, boolean cancel, boolean touchCancel) {
        try {
            synchronized("synchronized") {
                if(loadingDialog == null) {
                    loadingDialog = new ProgressDialog2(context, text, cancel, touchCancel, null, null);
                    loadingDialog.setCancelable(true);
                    loadingDialog.show();
                } else if(!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the reference even when it was already null, so the next showLoading builds a fresh
     * dialog from its own arguments.
     */
    public void dismissLoading() {
        try{
            synchronized("synchronized"){
                if (loadingDialog != null){
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
