/*
 * Lets the user name and describe a new personal font, then starts creating it in either
 * screen-writing mode (type 1) or camera mode (type 2). Edits to the name and description are
 * capped at 10 and 40 characters and saved as a draft in preferences on every change. Saved drafts
 * are restored when the screen opens, and cleared on a confirmed exit or once the server accepts
 * the font. createFont checks the name locally, disables the inputs and sends the create request.
 * Its callback then prepares local storage for the new font id and opens the writing or camera
 * screen, or re-enables the inputs and shows the server's error.
 */
package com.dalnezo.makefont.createrttf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.base.dialog.BaseDialogFragment;
import com.dalnezo.makefont.commbean.CreatePersonalFontRequestResponse;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commutil.ScreenUtil;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commutil.StringUtil;
import com.dalnezo.makefont.commview.ProgressDialogHelper;
import com.dalnezo.makefont.commview.TopToBottomFinishLayout;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.commview.dialog.CommonDialog;
import com.dalnezo.makefont.createrttf.camera.ActivityCameraDetail;
import com.dalnezo.makefont.createrttf.database.FontCharDatabase;
import com.dalnezo.makefont.createrttf.database.TtfDatabase;
import com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPic;
import com.dalnezo.makefont.javaBean.FontItem;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * 创建字体
 */
public class ActivityCreateFont extends BaseActivity implements View.OnClickListener {

    /**
     * Numeric font id parsed from the server's ziku_id; assigned only in the writing-mode success
     * branch, where it names the chars table and goes into the FontItem.
     */
    private int fontId;
    /**
     * Read from the name field when createFont starts, so the async callback uses the name that
     * was validated, not later edits.
     */
    private String fontName;
    /**
     * Sent as the string "100" in the camera-mode FontItem; no shown code changes it.
     */
    private int goalCount = 100;

    /**
     * Both dividers switch between a thin gray line and a thicker orange line as their field loses
     * or gains focus.
     */
    private View nameDivider;
    private View descDivider;
    private EditText nameEdit;//字体名称编辑框
    private EditText descEdit;//字体描述编辑框
    private ImageView writingModeIcon;
    private ImageView cameraModeIcon;
    /**
     * Shows the description's current character count; updated by the description watcher,
     * including when a draft is restored.
     */
    private TextView descLimitText;
    private TextView writingModeText;
    private TextView cameraModeText;

    /**
     * Keyboard state from the last layout pass; the keyboard listener is called only when the
     * newly computed state differs from this.
     */
    private boolean keyboardShown = false;

    /**
     * Activity id from the "actID" extra; sent to the server as a string, so "-1" is sent when the
     * extra is absent.
     */
    private int actId = -1;

    /**
     * Receives whether the keyboard is judged visible and the pixel gap between screen height and
     * visible frame height.
     */
    interface KeyboardListener {
        void onKeyboardChanged(boolean isShown, int keyboardHeight);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the screen slides in from the bottom.
        overridePendingTransition(R.anim.bottom_in,R.anim.bottom_silent);
        super.onCreate(savedInstanceState);
        setStatusBarOrange();
        // Must run before initViews so actId is set before any create request can be sent.
        setupSlidingPane();
        initViews();
    }

    private void setupSlidingPane() {
        actId = getIntent().getIntExtra("actID", -1);
        // Written as true every time this screen opens, and again after a writing-mode font is
        // created.
        PreferencesUtil.putBoolean(this, "HAD_SAVED_TYPE_AND_WIDTH", true);
    }

    private void initViews() {
        // The layout must be inflated before any findViewById call below, or they would return
        // null.
        setContentView(R.layout.activity_create_font);
        findViewById(R.id.iv_create_font_cancel).setOnClickListener(this);
        TopToBottomFinishLayout finishLayout = (TopToBottomFinishLayout) findViewById(R.id.top_to_bottom_finish);
        finishLayout.setLimits(
                (int) getResources().getDimension(R.dimen.width_25),
                (int) getResources().getDimension(R.dimen.width_25)
                        + (int) getResources().getDimension(R.dimen.width_56)
        );
        // Finishing through this drag layout skips confirmExit, so the draft name and description
        // stay cached for the next visit.
        finishLayout.setOnFinishListener(new TopToBottomFinishLayout.OnFinishListener() {
            @Override
            public void onFinish() {
                ActivityCreateFont.this.finish();
            }
        });

        nameDivider = findViewById(R.id.create_font_name_divider);
        descDivider = findViewById(R.id.create_font_desc_divider);

        writingModeIcon = (ImageView) findViewById(R.id.iv_writing_mode);
        cameraModeIcon = (ImageView) findViewById(R.id.iv_camera_mode);
        writingModeText = (TextView) findViewById(R.id.tv_write_mode);
        cameraModeText = (TextView) findViewById(R.id.tv_camera_mode);

        // Both mode containers route to onClick, which passes fontType 1 or 2 to createFont.
        findViewById(R.id.lv_screen_writing).setOnClickListener(this);
        findViewById(R.id.lv_camera).setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.create_font_name_et);
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is blanked while focused and restored when focus leaves.
                nameEdit.setHint(hasFocus ? "" : "输入字体名少于10个字");

                // The existing params object is changed in place, so requestLayout is needed for
                // the new height to take effect.
                ViewGroup.LayoutParams params = nameDivider.getLayoutParams();
                params.height = (int) (hasFocus ? getResources().getDimension(R.dimen.width_2)
                        : getResources().getDimension(R.dimen.width_1));
                nameDivider.requestLayout();
                nameDivider.setBackgroundColor(
                        getResources().getColor(hasFocus?R.color.orange_FF762B:R.color.gray_C7C7C7)
                );
            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {
            // Text before the edit, cut to 10 characters; used as the rollback value when an edit
            // pushes the name past the limit.
            String temp = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captured before each change; if the text is already over 10 characters, only the
                // first 10 are kept.
                temp = s.toString();
                if (temp.length() > 10) {
                    temp = temp.substring(0, 10);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Over-limit edits are undone as a whole rather than trimmed: pasting 8 characters
                // into a 5-character name gives 13, so the old 5 characters come back. The nested
                // watcher calls from setText see 10 or fewer characters and do nothing more.
                if (nameEdit.getText().toString().length() > 10) {
                    nameEdit.setText(temp);
                    // start is where the rejected edit began in the old text, so it is within the
                    // restored text's length.
                    nameEdit.setSelection(start);
                    ToastUtil.showResIn(ActivityCreateFont.this, R.string.create_font_name_limit_desc, 1);
                    PreferencesUtil.putString(ActivityCreateFont.this, "create_font_cache_font_name", nameEdit.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field stores "", which the restore step in initViews skips.
                if (TextUtils.isEmpty(nameEdit.getText())) {
                    PreferencesUtil.putString(ActivityCreateFont.this, "create_font_cache_font_name", "");
                } else {
                    PreferencesUtil.putString(ActivityCreateFont.this, "create_font_cache_font_name", nameEdit.getText().toString());
                }
            }
        });

        descLimitText = (TextView) findViewById(R.id.font_desc_tv_limit);
        descEdit = (EditText) findViewById(R.id.font_desc_et);
        descEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                descEdit.setHint(hasFocus ? "" : "输入介绍少于40个字");

                ViewGroup.LayoutParams params = descDivider.getLayoutParams();
                params.height = (int)(hasFocus?getResources().getDimension(R.dimen.width_2):getResources().getDimension(R.dimen.width_1));
                descDivider.requestLayout();
                descDivider.setBackgroundColor(
                        getResources().getColor(hasFocus?R.color.orange_FF762B:R.color.gray_C7C7C7)
                );
            }
        });

        descEdit.addTextChangedListener(new TextWatcher() {

            String temp = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Reads the field itself, which at this point still holds the same pre-edit text
                // as s.
                temp = descEdit.getText().toString();
                if (temp.length() > 40) {
                    temp = temp.substring(0, 40);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = descEdit.getText().toString().length();
                // Example: 40 characters plus one typed gives 41, so the previous 40 are restored
                // and the counter shows 40 instead of 41.
                if (len > 40) {
                    descEdit.setText(temp);
                    descEdit.setSelection(start);
                    len = descEdit.getText().toString().length();
                    descLimitText.setText(String.valueOf(len));
                    ToastUtil.showResIn(ActivityCreateFont.this, R.string.create_font_desc_limit_desc, 1);
                    PreferencesUtil.putString(ActivityCreateFont.this, "create_font_cache_desc", descEdit.getText().toString());
                } else {
                    descLimitText.setText(String.valueOf(len));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(descEdit.getText())) {
                    PreferencesUtil.putString(ActivityCreateFont.this, "create_font_cache_desc", "");
                } else {
                    PreferencesUtil.putString(ActivityCreateFont.this, "create_font_cache_desc", descEdit.getText().toString());
                }
            }
        });

        descEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true marks the action as handled, so default handling is skipped for
                // IME action buttons (null event) and for Enter key events.
                return event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        // Restoring runs after the watchers are attached, so setText also updates descLimitText
        // and re-saves the same draft values.
        String nameCached = PreferencesUtil.getString(this, "create_font_cache_font_name", "");
        String descCached = PreferencesUtil.getString(this, "create_font_cache_desc", "");
        if (!TextUtils.isEmpty(nameCached)) {
            nameEdit.setText(nameCached);
        }
        if (!TextUtils.isEmpty(descCached)) {
            descEdit.setText(descCached);
        }

        //软键盘状态监听
        watchKeyboard(this, new KeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean isShown, int keyboardHeight) {
                // Clearing focus on hide fires both focus listeners, which thin the dividers and
                // bring the hints back.
                if (!isShown) {
                    nameEdit.clearFocus();
                    descEdit.clearFocus();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same exit check as the cancel icon, so a non-empty draft needs a
        // dialog choice before the screen closes.
        confirmExit();
    }

    private void confirmExit() {
        EventReporter.reportEvent(this, null, 255);
        // Leaves at once only when both fields are empty; then there is no draft to discard, so
        // the cached keys are not touched.
        if (TextUtils.isEmpty(nameEdit.getText().toString())
                && TextUtils.isEmpty(descEdit.getText().toString())){
            finish();
            // Called after finish so the screen slides out to the bottom.
            overridePendingTransition(R.anim.bottom_silent,R.anim.bottom_out);
        } else {
            CommonDialog dialog = new CommonDialog();
            dialog.withTitle("温馨提示")
                    .withMessage("是否退出创建字体？")
                    .withNegativeButton(0, "残忍退出")
                    .withPositiveButton(1, "继续创建")
                    .setDialogListener(new BaseDialogFragment.ResultListener() {
                        @Override
                        public void onDialogResult(int result) {
                            // Button id 1 is "继续创建" and only reports an event, leaving the screen
                            // open; any other result, here the 0 button, clears both draft keys
                            // and closes. setCancelable(false) forces one of the two buttons.
                            if (result == 1) {
                                EventReporter.reportEvent(ActivityCreateFont.this, null, 256);// 继续创建字体
                            }else{
                                EventReporter.reportEvent(ActivityCreateFont.this, null, 257);// 残忍退出创建字体
                                PreferencesUtil.putString(ActivityCreateFont.this, "create_font_cache_desc", "");
                                PreferencesUtil.putString(ActivityCreateFont.this, "create_font_cache_font_name", "");
                                finish();
                                overridePendingTransition(R.anim.bottom_silent,R.anim.bottom_out);
                            }
                        }
                    })
                    .setCancelable(false);
            dialog.show(this);
        }
    }


    @Override
    public void onClick(View view) {
        // Drops taps that AppUtil treats as too quick after the previous one, which keeps a double
        // tap from sending two create requests.
        if (AppUtil.isRapidClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_create_font_cancel:
                confirmExit();
                break;
            case R.id.lv_camera:// 拍照模式
                createFont(2);
                // Reported right after createFont returns, including when validation failed; the
                // request outcome arrives later in its callback.
                EventReporter.reportEvent(this, null, 14);// 创建字体
                break;
            case R.id.lv_screen_writing:// 屏幕手写
                createFont(1);
                EventReporter.reportEvent(this, null, 14);// 创建字体
                break;
        }
    }

    /**
     * Runs the checks in order: empty name, per-character pattern check, then database support.
     * Any failure shows a toast, reports event 16 and returns before any network call.
     */
    private void createFont(final int fontType) {
        fontName = nameEdit.getText().toString();
        if (fontName.length() <= 0) {
            ToastUtil.showResIn(this, R.string.personalfont_fontcreate_fontname_null, ToastUtil.longDuration);
            EventReporter.reportEvent(this, null, 16);//创建字体失败
            return;
        }

        // Each character passes if either StringUtil check accepts it. substring(i, i + 1) takes
        // single UTF-16 units, so a character outside the BMP is checked as two separate halves.
        for (int i = 0; i < fontName.length(); i++) {
            String charStr = fontName.substring(i, i + 1);
            if (!StringUtil.containsPatternMatch(charStr)) {
                if (!StringUtil.isFullMatch(charStr)) {
                    ToastUtil.showIn(this, getString(R.string.create_font_name_limit_only_china), ToastUtil.longDuration);
                    EventReporter.reportEvent(this, null, 16);//创建字体失败
                    return;
                }
            }
        }

        ArrayList<String> mCodeList = new ArrayList<>();
        FontCharDatabase mCharDb = FontCharDatabase.getInstance();
        // Fills mCodeList and returns the characters it could not convert; a non-empty return
        // lists them in the toast and stops creation.
        String notSupportChars = mCharDb.convertCharsToCodes(fontName, mCodeList);
        if (notSupportChars != null && notSupportChars.length() > 0) {
            ToastUtil.showIn(this, getString(R.string.create_font_name_limit_not_support) + notSupportChars + "”字", ToastUtil.longDuration);
            EventReporter.reportEvent(this, null, 16);//创建字体失败
            return;
        }
        EventReporter.reportEvent(this, null, 15);
        if (NetworkUtil.isNetworkAvailable(this)) {
            // Inputs stay disabled until a failure path or the writing screen's result turns them
            // back on.
            setInputEnabled(false);
            String fontDesc = descEdit.getText().toString().trim();
            // The description is trimmed first, so whitespace-only input also gets the default
            // description.
            if ("".equalsIgnoreCase(fontDesc)) {
                fontDesc = "这款字，我为何而写？";
            }
            // Not cancelable; both callbacks dismiss it before doing anything else.
            ProgressDialogHelper.getInstance().show(this, "", false, false, null, null);
            final String finalFontDesc = fontDesc;
            FontApiClient.getInstance().createPersonalFont(fontType, fontName, finalFontDesc, actId + "", new ResultCallback<CreatePersonalFontRequestResponse>() {
                @Override
                public void onSuccess(final CreatePersonalFontRequestResponse response) {
                    ProgressDialogHelper.getInstance().dismiss();
                    // result is a string code from the server; "0" is success and each other code
                    // below gets its own message.
                    switch (response.result) {
                        case "0":// 成功
                            if (fontType == 1) {
                                fontId = Integer.valueOf(response.ziku_id);
                                // The chars table for this user and font must exist before the
                                // writing screen opens.
                                TtfDatabase.getInstance().createCharsTable(UserInfo.getInstance().getUserId(), fontId);
                                AppConfig.isReady = true;
                                FontConfig.getInstance().saveFontUploadTime(UserInfo.getInstance().getUserId(), fontId, response.upload_time);
                                // Removes tracked instances of this class; this instance also
                                // finishes itself a few lines below.
                                if (ActivityStack.isActivityRunning(ActivityCreateFont.class)) {
                                    ActivityStack.removeActivities(ActivityCreateFont.class);
                                }
                                int brushTyep = FontConfig.getInstance().getBrushType();
                                int brushWidth = FontConfig.getInstance().getBrushWidth();
                                PreferencesUtil.putBoolean(ActivityCreateFont.this, "HAD_SAVED_TYPE_AND_WIDTH", true);
                                //clear draft cache after create font
                                clearDraftCache();
                                // The writing screen starts at char_index 0, with a FontItem built
                                // from the new id, mode "0", the current brush settings and this
                                // app's version name.
                                Intent intent = new Intent(ActivityCreateFont.this, ActivityFontCreateWritingPic.class);
                                FontItem fontItem = new FontItem();
                                fontItem.fontId = fontId + "";
                                fontItem.fontName = fontName;
                                fontItem.mode = 0 + "";
                                fontItem.brushType = "" + brushTyep;
                                fontItem.brushWidth = "" + brushWidth;
                                fontItem.upSc = "0";
                                fontItem.createVersion = AppUtil.getVersionName(MainApplication.getInstance());
                                intent.putExtra("char_index", 0);
                                intent.putExtra("font_bean", fontItem);
                                intent.putExtra("is_new_font", true);
                                // Request code 1111 is the one onActivityResult checks before
                                // re-enabling the inputs.
                                startActivityForResult(intent,1111);
                                overridePendingTransition(R.anim.bottom_in, R.anim.alpha_out);
                                ActivityCreateFont.this.finish();
                                return;
                            } else {//拍照创建
                                AppConfig.isReady = true;
                                // Any exception in the camera branch is caught below, where it
                                // shows a generic failure toast, re-enables the inputs and reports
                                // event 47.
                                try {
                                    File gr = new File(StoragePaths.getGrzkDir(response.ziku_id));
                                    // An existing local directory for this id is treated as a
                                    // repeated name, and creation stops before any tables are
                                    // made.
                                    if (gr.exists()) {
                                        setInputEnabled(true);
                                        ToastUtil.showIn(ActivityCreateFont.this, getString(R.string.create_font_name_repeated), ToastUtil.longDuration);
                                        return;
                                    } else {
                                        // The mkdirs result is only logged; the flow continues
                                        // either way.
                                        boolean isMakeSuccess = gr.mkdirs();
                                        Logger.logInfo(ActivityCreateFont.class.getSimpleName(), "createCameraFontFinished mkdirs:" + isMakeSuccess);
                                    }

                                    if (response.is_first != null && response.is_first.equals("0")) {
                                        FontConfig.getInstance().markFirstFont(UserInfo.getInstance().getUserId(), response.ziku_id);
                                    }
                                    try {
                                        // Table names join prefix, user id and font id, e.g. user
                                        // 42 and font 7 give "tb_ttf_chars_info_42_7"; each table
                                        // is created only if missing.
                                        if (!TtfDatabase.getInstance().tableExists("tb_ttf_chars_info_" + UserInfo.getInstance().getUserId() + "_" + response.ziku_id)) {
                                            TtfDatabase.getInstance().createCharsTable(UserInfo.getInstance().getUserId(), Integer.parseInt(response.ziku_id));
                                        }

                                        if (!TtfDatabase.getInstance().tableExists("tb_ttf_page_info_" + UserInfo.getInstance().getUserId() + "_" + response.ziku_id)) {
                                            TtfDatabase.getInstance().createPageInfoTable(UserInfo.getInstance().getUserId(), Integer.parseInt(response.ziku_id));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        setInputEnabled(true);
                                        ToastUtil.showIn(ActivityCreateFont.this, "初始化数据库表失败", ToastUtil.longDuration);
                                        return;
                                    }

                                    //clear draft cache after create font
                                    clearDraftCache();
                                    Intent intent = new Intent(ActivityCreateFont.this, ActivityCameraDetail.class);
                                    FontItem fontItem = new FontItem();
                                    fontItem.setFontId(response.ziku_id);
                                    fontItem.setFontName(fontName);
                                    fontItem.goalCount = "" + goalCount;
                                    fontItem.upSc = "0";
                                    fontItem.isNewFont = "1";
                                    intent.putExtra("font_info", fontItem);
                                    // Marks this as the first entry into the camera screen for the
                                    // new font.
                                    intent.putExtra("first_step_in", true);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.bottom_in, R.anim.alpha_out);
                                    ActivityCreateFont.this.finish();
                                    // The refresh event and upload time follow finish(); here the
                                    // upload time is saved after navigation, whereas the writing
                                    // branch saves it before.
                                    postRefreshEvent();
                                    FontConfig.getInstance().saveFontUploadTime(UserInfo.getInstance().getUserId(), Integer.parseInt(response.ziku_id), response.upload_time);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtil.showIn(ActivityCreateFont.this, "字体创建失败，请稍候再试", ToastUtil.longDuration);
                                    setInputEnabled(true);
                                    EventReporter.reportEvent(ActivityCreateFont.this, null, 47);//创建失败
                                }
                            }
                            break;
                        case "1":// 失败
                            ToastUtil.showResIn(ActivityCreateFont.this, R.string.personalfont_fontcreate_fail, ToastUtil.longDuration);
                            setInputEnabled(true);
                            break;
                        case "2":// 超过最大个数
                            // The same "too many fonts" code gets a generic server-error text in
                            // writing mode and a 20-font limit text in camera mode.
                            if (fontType == 1) {
                                ToastUtil.showResIn(ActivityCreateFont.this, R.string.personalfont_fontcreate_server_error, ToastUtil.longDuration);
                            } else {
                                ToastUtil.showIn(ActivityCreateFont.this, "最多可创建20款字体哦~", ToastUtil.longDuration);
                            }
                            setInputEnabled(true);
                            break;
                        case "3":// 字体名称重复
                            ToastUtil.showResIn(ActivityCreateFont.this, R.string.create_font_name_repeated, ToastUtil.longDuration);
                            setInputEnabled(true);
                            break;
                        case "5":
                            ToastUtil.showIn(ActivityCreateFont.this, "字体名含有敏感词", 1);
                            setInputEnabled(true);
                            break;
                        case "6":
                            ToastUtil.showIn(ActivityCreateFont.this, "字体简介含有敏感词", 1);
                            setInputEnabled(true);
                            break;
                        case "7":
                            setInputEnabled(true);
                            ToastUtil.showIn(ActivityCreateFont.this, "活动已经截止", ToastUtil.longDuration);
                            break;
                        default:
                            setInputEnabled(true);
                            // Unrecognised codes show the server's own msg text.
                            ToastUtil.showIn(ActivityCreateFont.this, response.msg, ToastUtil.longDuration);
                            break;
                    }
                }

                @Override
                public void onFailure(String reason) {
                    ProgressDialogHelper.getInstance().dismiss();
                    ToastUtil.showResIn(ActivityCreateFont.this, R.string.str_settingsOthersActivity_connect_fail, ToastUtil.longDuration);
                    setInputEnabled(true);
                }
            });
        } else {
            // No request is sent on this path, so the inputs are simply left enabled.
            setInputEnabled(true);
            ToastUtil.showIn(this, getString(R.string.create_font_net_bad), 1);
        }
    }

    /**
     * Empties both draft keys so the next visit starts blank; called only after a successful "0"
     * response.
     */
    private void clearDraftCache() {
        PreferencesUtil.putString(this, "create_font_cache_font_name", "");
        PreferencesUtil.putString(this, "create_font_cache_desc", "");
    }

    private void postRefreshEvent() {
        // Posted only by the camera-mode branch.
        EventBus.getDefault().post(new MessageEventRefresh(7));// 通知刷新拍照模式字体列表
    }

    private void setInputEnabled(boolean enabled) {
        // Only the two text fields and the two mode icons change state here.
        nameEdit.setEnabled(enabled);
        descEdit.setEnabled(enabled);
        writingModeIcon.setEnabled(enabled);
        cameraModeIcon.setEnabled(enabled);
    }


    @Override
    protected void onResume() {
        super.onResume();
        AppUtil.setMeizuStatusBarDark(this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1111 matches the writing-screen request, so only that return re-enables the inputs.
        if(requestCode==1111){
            //界面恢复为可编辑
            setInputEnabled(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //------------------ 监听键盘开闭状态---------------------------
    public void watchKeyboard(Activity activity, final KeyboardListener listener) {
        // Adds a global layout listener that is never removed, so it runs on every layout pass of
        // the window for the activity's lifetime.
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                // The visible frame shrinks when the soft keyboard covers part of the window.
                int visibleHeight = r.bottom - r.top;
                int screenHeight = ScreenUtil.getScreenHeight(ActivityCreateFont.this);
                int heightDifference = screenHeight - visibleHeight;
                // The cast avoids integer division. Example: screen 2000 and visible 1200 gives
                // 0.6, so the keyboard counts as shown with difference 800; visible 1900 gives
                // 0.95, so it counts as hidden.
                boolean isShown = visibleHeight / (double) screenHeight < 0.8;
                // Only changes are reported, so repeated layout passes in the same state do not
                // clear focus again.
                if (isShown != keyboardShown) listener.onKeyboardChanged(isShown, heightDifference);
                keyboardShown = isShown;
            }
        });
    }
}
