/*
 * Collects a name and a short description for a new personal font, checks them on the device, and
 * asks the server to create the font. onCreate first resets the brush settings in FontConfig and
 * reads the intent extras, then builds the views and their input limits. A tap on the create
 * button runs createFont, which validates the name, disables the inputs and sends the request with
 * createResultCallback. That callback re-enables the inputs on any failure; on success it creates
 * the local character table, opens ActivityFontCreateWritingPic for the new font id and finishes
 * this screen. The fontName and sourceType fields carry values from the input step to the request
 * and its callback.
 */
package com.dalnezo.makefont.createrttf.write;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.PersonalFontCallback;
import com.dalnezo.makefont.api.PersonalFontLogic;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.CheckSafeBean;
import com.dalnezo.makefont.commbean.CreatePersonalFontRequestResponse;
import com.dalnezo.makefont.commbean.PersonalFontCreatedInfoResult;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commutil.ScreenUtil;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commutil.StringUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.createrttf.database.FontCharDatabase;
import com.dalnezo.makefont.createrttf.database.TtfDatabase;
import com.dalnezo.makefont.javaBean.FontItem;

import java.io.File;
import java.util.ArrayList;

/**
 * 创建字体第一步，
 * 填写基本信息
 */

public class ActivityFontCreateWriteStep1 extends BaseActivity implements View.OnClickListener {
    private EditText fontNameEt;
    private EditText fontDescEt;
    private Button createFontBt;
    private TextView fontDescLimitTv;
    /**
     * Both come from intent extras and stay -1 when the extra is absent; actId is sent with the
     * create request, and eventTarget replaces sourceType when it is set.
     */
    private int actId = -1;
    private int eventTarget = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupSlidingPane();
        initViews();
    }

    /**
     * Sent as the first argument of createPersonalFont; it stays 100 unless initViews copies a non
     * -1 eventTarget over it.
     */
    private int sourceType = 100;

    /**
     * Must run before initViews, because initViews reads eventTarget to choose sourceType.
     */
    private void setupSlidingPane() {
        actId = getIntent().getIntExtra("actID", -1);
        eventTarget = getIntent().getIntExtra("event_target", -1);


        // The brush settings are reset on every creation of this screen, so createFont and the
        // success branch always read press mode 0, brush type 7 and width 17 unless other code
        // changes FontConfig in between.
        FontConfig.getInstance().setPressMode(0);
        FontConfig.getInstance().setBrushTypeId(7);
        FontConfig.getInstance().setBrushWidth(17);
        PreferencesUtil.putBoolean(this, "HAD_SAVED_TYPE_AND_WIDTH", true);
    }

    /**
     * Builds the layout and wires the listeners that enforce the 10 character name limit and the
     * 40 character description limit.
     */
    private void initViews() {
        setContentView(R.layout.activity_personalfont_create_write_ttf);
        findViewById(R.id.activity_create_font_back).setOnClickListener(this);
        createFontBt = (Button) findViewById(R.id.create_font_bt);
        createFontBt.setOnClickListener(this);
        fontNameEt = (EditText) findViewById(R.id.create_font_name_et);
        fontNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is cleared while the field has focus and restored when it loses focus.
                fontNameEt.setHint(hasFocus ? "" : "输入字体名少于10个字");
            }
        });
        fontNameEt.addTextChangedListener(new TextWatcher() {
            // Holds the text as it was before the current edit, cut to 10 characters, so an edit
            // that overshoots can be undone.
            String strOld = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                strOld = s.toString();
                if (strOld.length() > 10) strOld = strOld.substring(0, 10);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = fontNameEt.getText().toString().length();
                // Undoes the whole edit rather than trimming it, so pasting 3 characters into an 8
                // character name restores the original 8 characters.
                if (len > 10) {
                    // setText calls this watcher again; in that nested call the length is at most
                    // 10, so the revert happens only once.
                    fontNameEt.setText(strOld);
                    fontNameEt.setSelection(start);
                    ToastUtil.showResIn(ActivityFontCreateWriteStep1.this, R.string.create_font_name_limit_desc, 1);
                }
                // The button colour follows whether the name is empty. After a revert, len still
                // holds the longer length, which is above 0, so the blue colour is chosen.
                createFontBt.setTextColor(len > 0 ? getResources().getColor(R.color.blue_5796CC)
                        : getResources().getColor(R.color.gray_b2b2b2));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        fontDescLimitTv = (TextView) findViewById(R.id.font_desc_tv_limit);
        fontDescEt = (EditText) findViewById(R.id.font_desc_et);
        fontDescEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                fontDescEt.setHint(hasFocus ? "" : "输入介绍少于40个字");
            }
        });

        fontDescEt.addTextChangedListener(new TextWatcher() {
            String strOld = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The snapshot is read from the field itself; it holds the same text as s at this
                // point.
                strOld = fontDescEt.getText().toString();
                if (strOld.length() > 40) strOld = strOld.substring(0, 40);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = fontDescEt.getText().toString().length();
                if (len > 40) {
                    fontDescEt.setText(strOld);
                    fontDescEt.setSelection(start);
                    // The length is read again after the revert so the counter shows the restored
                    // text. For example, 38 characters plus a 7 character paste gives 45, the
                    // field returns to 38, and the counter shows 38.
                    len = fontDescEt.getText().toString().length();
                    fontDescLimitTv.setText(String.valueOf(len));
                    ToastUtil.showResIn(ActivityFontCreateWriteStep1.this, R.string.create_font_desc_limit_desc, 1);
                } else {
                    fontDescLimitTv.setText(String.valueOf(len));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        fontDescEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes both the hardware Enter key and IME actions with no key
                // event, so the default editor action does not run for them.
                if (event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        if (eventTarget != -1) {
            sourceType = eventTarget;
        }
        DensityUtil.init(this);
        watchKeyboard(this, new KeyboardVisibilityListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean isKeyboardVisible, int kbHeight) {
                // Focus is dropped from both fields when the keyboard hides, which also brings
                // back their hints through the focus listeners.
                if (!isKeyboardVisible) {
                    fontNameEt.clearFocus();
                    fontDescEt.clearFocus();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_create_font_back:
                finish();
                break;
            case R.id.create_font_bt:
                // Taps that come too close together are ignored before any validation or request.
                if (AppUtil.isRapidClick()) {
                    return;
                }

                createFont();
                // This event is reported after createFont returns, whether or not validation
                // passed or a request was sent.
                EventReporter.reportEvent(this, null, 14);
                break;
        }
    }

    /**
     * fontName is kept so the asynchronous callbacks can use the name as it was when sent. zikuId
     * is filled only when the server reports success.
     */
    private String fontName;
    private int zikuId;

    /**
     * Runs the local checks in order: the name is not empty, each character passes one of two
     * StringUtil patterns, and every character is supported by FontCharDatabase. Only then does it
     * send the request if the network is available. Each failed check shows a toast, reports an
     * event and returns with the inputs still enabled.
     */
    private void createFont() {
        fontName = fontNameEt.getText().toString();
        if (fontName.length() <= 0) {
            ToastUtil.showResIn(this, R.string.personalfont_fontcreate_fontname_null, ToastUtil.longDuration);
            EventReporter.reportEvent(this, null, 16);
            return;
        } else {
            // Each character is tested on its own as a one-character substring, and the first
            // failing character stops the check.
            for (int i = 0; i < fontName.length(); i++) {
                String str = fontName.substring(i, i + 1);
                if (!StringUtil.containsPatternMatch(str) && !StringUtil.isFullMatch(str)) {
                    ToastUtil.showIn(this, getString(R.string.create_font_name_limit_only_china), ToastUtil.longDuration);
                    EventReporter.reportEvent(this, null, 16);
                    return;
                }
            }
            ArrayList<String> list = new ArrayList<>();
            // The returned string names the characters that have no code. Any non-empty result
            // stops creation and is shown inside the toast text.
            String strBad = FontCharDatabase.getInstance().convertCharsToCodes(fontName, list);
            if (strBad != null && strBad.length() > 0) {
                ToastUtil.showIn(this, getString(R.string.create_font_name_limit_not_support) + strBad + "”字", ToastUtil.longDuration);
                EventReporter.reportEvent(this, null, 16);

                return;
            }
        }
        EventReporter.reportEvent(this, null, 15);
        // Removes the file at the path built for "-100" before a new font is requested.
        File src = new File(StoragePaths.getGrzkFilePath("-100"));
        if (src.exists()) src.delete();
        if (NetworkUtil.isNetworkAvailable(this)) {
            // The inputs and the button stay disabled until a branch of createResultCallback, or
            // onActivityResult, enables them again, so a second tap cannot send a duplicate
            // request.
            setInputEnabled(false);
            int brushType = FontConfig.getInstance().getBrushTypeId();
            int mode = FontConfig.getInstance().getPressMode();
            int brushWidth = FontConfig.getInstance().getBrushWidth();
            int userId = UserInfo.getInstance().getUserId();

            String makeMsg = fontDescEt.getText().toString().trim();
            // The check comes after trim, so a description made only of spaces also gets the
            // default text.
            if ("".equalsIgnoreCase(makeMsg)) {
                makeMsg = "这款字，我为何而写？";
            }
            // The name, description, user id, brush width, brush type, create style and press mode
            // are sent together with sourceType and actId; the "17" and "0" arguments are fixed
            // values.
            PersonalFontLogic.getInstance().createPersonalFont("" + sourceType,
                    "17",
                    makeMsg, "" + actId, fontName, userId, "" + brushWidth,
                    "" + brushType, FontConfig.getInstance().getFontCreateStyle(userId),
                    "" + mode, "0", createResultCallback);
        } else {
            // The inputs were not disabled on this path; the call only keeps them enabled before
            // the offline toast is shown.
            setInputEnabled(true);
            ToastUtil.showIn(this, this.getString(R.string.create_font_net_bad), 1);
        }
    }

    private PersonalFontCallback createCallback = new PersonalFontCallback() {
        @Override
        public void onCheckSafeResult(final boolean success, final CheckSafeBean beanData) {
            if (!ActivityStack.containsSameActivity(ActivityFontCreateWriteStep1.this)) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        if (beanData != null) {
                            if (beanData.is_safe == 0) {
                                PersonalFontLogic.getInstance().getIsFontCreatedFromServer(fontName, true, createCallback);
                            } else {
                                ToastUtil.showResIn(ActivityFontCreateWriteStep1.this, R.string.check_info, 1);
                                setInputEnabled(true);
                            }
                        } else {
                            setInputEnabled(true);
                            ToastUtil.showResIn(ActivityFontCreateWriteStep1.this, R.string.personalfont_fontcreate_return_error, ToastUtil.longDuration);
                        }
                    } else {
                        setInputEnabled(true);
                        ToastUtil.showResIn(ActivityFontCreateWriteStep1.this, R.string.network_bad_null_refresh, ToastUtil.longDuration);
                    }
                }
            });

            super.onCheckSafeResult(success, beanData);
        }

        @Override
        public void onCreatedInfoResult(final boolean success, final PersonalFontCreatedInfoResult beanData, final boolean isTaskFinished) {
            if (!ActivityStack.containsSameActivity(ActivityFontCreateWriteStep1.this)) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        if (beanData == null) {
                            if (isTaskFinished) {
                                ToastUtil.showResIn(ActivityFontCreateWriteStep1.this, R.string.personalfont_fontcreate_return_error, ToastUtil.longDuration);
                            }
                            setInputEnabled(true);
                            return;
                        }

                        switch (beanData.result) {
                            case "0":
                            /**
                             *检查成功，且，数据库没有记录，可以提交到服务端。
                             */
                                int brushType = FontConfig.getInstance().getBrushTypeId();
                                int mode = FontConfig.getInstance().getPressMode();
                                int brushWidth = FontConfig.getInstance().getBrushWidth();
                                int userId = UserInfo.getInstance().getUserId();
                                String makeMsg = fontDescEt.getText().toString().trim();

                                PersonalFontLogic.getInstance().createPersonalFont("" + sourceType,
                                        "17",
                                        makeMsg, "", fontName, userId, "" + brushWidth,
                                        "" + brushType, FontConfig.getInstance().getFontCreateStyle(userId),
                                        "" + mode, "0", createResultCallback);
                                break;
                            case "1":
                            /**
                             *已存在字体名字
                             */
                                setInputEnabled(true);
                                ToastUtil.showResIn(ActivityFontCreateWriteStep1.this, R.string.create_font_name_repeated, ToastUtil.longDuration);
                                break;
                            default:
                                setInputEnabled(true);
                                ToastUtil.showResIn(ActivityFontCreateWriteStep1.this, R.string.personalfont_fontcreate_return_error, ToastUtil.longDuration);
                                break;
                        }
                    } else {
                        setInputEnabled(true);
                        ToastUtil.showResIn(ActivityFontCreateWriteStep1.this, R.string.network_bad_null_refresh, ToastUtil.longDuration);
                    }
                }
            });
        }
    };

    /**
     * Handles the server reply to createPersonalFont. The result code chooses between opening the
     * writing screen and showing a toast; every branch except success enables the inputs again.
     */
    public PersonalFontCallback createResultCallback = new PersonalFontCallback() {

        @Override
        public void onCreatePersonalFontResponse(final boolean success,
                                                 final CreatePersonalFontRequestResponse response) {
            super.onCreatePersonalFontResponse(success, response);
            // If this activity is no longer in ActivityStack, the reply is dropped so no views of
            // a closed screen are touched.
            if (!ActivityStack.containsSameActivity(ActivityFontCreateWriteStep1.this)) {
                return;
            }

            // The reply may arrive off the main thread, while toasts, views and starting an
            // activity need the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!success) {
                        ToastUtil.showResIn(ActivityFontCreateWriteStep1.this, R.string.str_settingsOthersActivity_connect_fail, ToastUtil.longDuration);
                        setInputEnabled(true);
                        return;
                    }
                    if (response != null) {
                        switch (response.result) {
                            case "0":
                                // The font id comes back as a string and is parsed into an int.
                                // That int names the local character table and is passed on as the
                                // font id.
                                zikuId = Integer.valueOf(response.ziku_id);
                                // The local table is keyed by both user id and font id, so each
                                // user's font has its own table.
                                TtfDatabase.getInstance().createCharsTable(UserInfo.getInstance().getUserId(), zikuId);
                                //字库准备好了
                                AppConfig.isReady = true;
                                FontConfig.getInstance().setFontCreateUpdateTime(UserInfo.getInstance().getUserId(), zikuId, response.upload_time);
                                // Removes every stacked instance of this screen before the writing
                                // screen opens, so going back does not return to this form.
                                if (ActivityStack.isActivityRunning(ActivityFontCreateWriteStep1.class)) {
                                    ActivityStack.removeActivities(ActivityFontCreateWriteStep1.class);
                                }

                                int brushType = FontConfig.getInstance().getBrushTypeId();
                                int brushWidth = FontConfig.getInstance().getBrushWidth();
                                PreferencesUtil.putBoolean(ActivityFontCreateWriteStep1.this, "HAD_SAVED_TYPE_AND_WIDTH", true);
                                Intent it = new Intent(ActivityFontCreateWriteStep1.this, ActivityFontCreateWritingPic.class);
                                // The FontItem gives the writing screen the new font's id, name
                                // and current brush settings. Mode is fixed to "0" and upSc to
                                // "0", and the app version name is recorded as createVersion.
                                FontItem fontItem = new FontItem();
                                fontItem.fontId = String.valueOf(zikuId);
                                fontItem.fontName = fontName;
                                fontItem.mode = String.valueOf(0);
                                fontItem.brushType = "" + brushType;
                                fontItem.brushWidth = "" + brushWidth;
                                fontItem.upSc = "0";
                                fontItem.createVersion = AppUtil.getVersionName(MainApplication.getInstance());
                                it.putExtra("char_index", 0);
                                it.putExtra("font_bean", fontItem);
                                it.putExtra("is_new_font", true);
                                // Writing starts at character index 0 with is_new_font set. This
                                // screen then finishes after a bottom-in transition.
                                startActivityForResult(it, 1111);
                                overridePendingTransition(R.anim.bottom_in, R.anim.alpha_out);
                                finish();

                                break;
                            case "1":
                            /**
                             *上传失败
                             */
                                ToastUtil.showResIn(ActivityFontCreateWriteStep1.this, R.string.personalfont_fontcreate_fail, ToastUtil.longDuration);
                                setInputEnabled(true);
                                break;
                            case "2":
                            /**
                             *提交失败服务器端出错
                             */
                                ToastUtil.showResIn(ActivityFontCreateWriteStep1.this, R.string.personalfont_fontcreate_server_error, ToastUtil.longDuration);
                                setInputEnabled(true);
                                break;
                            case "3":
                                ToastUtil.showResIn(ActivityFontCreateWriteStep1.this, R.string.create_font_name_repeated, ToastUtil.longDuration);
                                setInputEnabled(true);
                                break;
                            case "5":
                            /**
                             敏感词
                             **/
                                ToastUtil.showIn(ActivityFontCreateWriteStep1.this, "字体名含有敏感词", 1);
                                setInputEnabled(true);
                                break;
                            case "6":
                            /**
                             敏感词
                             **/
                                ToastUtil.showIn(ActivityFontCreateWriteStep1.this, "字体简介含有敏感词", 1);
                                setInputEnabled(true);
                                break;
                            // For codes not handled above, the server's own message is shown.
                            default:
                                setInputEnabled(true);
                                ToastUtil.showIn(ActivityFontCreateWriteStep1.this, response.msg, ToastUtil.longDuration);

                                break;
                        }
                    } else {
                        // A successful call with no response body is treated as a creation error.
                        setInputEnabled(true);
                        ToastUtil.showResIn(ActivityFontCreateWriteStep1.this, R.string.personalfont_fontcreate_return_error, ToastUtil.longDuration);
                    }
                }
            });
        }
    };

    /**
     * The two fields and the button are disabled. The button label shows whether a request is pending.
     */
    private void setInputEnabled(boolean enable) {
        // Enables or disables both fields and the button together, and switches the button label
        // between "开始写字" when enabled and "创建中..." while a request is pending.
        fontNameEt.setEnabled(enable);
        fontDescEt.setEnabled(enable);
        createFontBt.setEnabled(enable);

        if (enable) {
            createFontBt.setText("开始写字");
        } else {
            createFontBt.setText("创建中...");

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtil.setMeizuStatusBarDark(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from the writing screen (request code 1111) enables the inputs again.
        if (requestCode == 1111) {
            setInputEnabled(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives keyboard show and hide changes from watchKeyboard along with the estimated keyboard
     * height in pixels.
     */
    interface KeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean keyboardVisible, int kbHeight);
    }

    /**
     * Estimates keyboard visibility on every global layout pass of the decor view by comparing the
     * visible window frame with the screen height. The listener is called only when the estimate
     * changes, tracked through keyboardShown.
     */
    public void watchKeyboard(final Activity activity, final KeyboardVisibilityListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                // For example, a screen height of 2000 and a visible frame of 1500 give a ratio of
                // 0.75, so the keyboard counts as shown and kbHeight is 500.
                int screenHeight = rect.bottom - rect.top;
                int displayHeight = ScreenUtil.getScreenHeight(ActivityFontCreateWriteStep1.this);

                int kbHeight = displayHeight - screenHeight;
                // the keyboard is taken as shown when the visible area drops below 80% of the screen
                boolean isKeyboardVisible = 1.0 * screenHeight / displayHeight < 0.8;

                // Layout passes that do not change the state are ignored, so clearFocus runs once
                // per hide and not on every layout.
                if (isKeyboardVisible != keyboardShown) {
                    listener.onKeyboardVisibilityChanged(isKeyboardVisible, kbHeight);
                }

                keyboardShown = isKeyboardVisible;
            }
        });
    }

    /**
     * Holds the last state computed by watchKeyboard. It starts false, so the first layout with
     * the keyboard hidden does not call the listener.
     */
    private boolean keyboardShown = false;
}
