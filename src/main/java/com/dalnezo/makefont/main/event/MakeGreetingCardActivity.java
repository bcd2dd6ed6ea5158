/*
 * Lets the user write a three-part greeting card (recipient, message, sender), restyle the text
 * with a downloaded font, and save the card as a PNG image. To pick a font, the user taps the font
 * button, which fetches the user's own written fonts through FontApi. If that list is empty, it
 * falls back to public recommended fonts, and either list is shown in a CardFontsDialog. A choice
 * comes back through the static notifyFontSelected, which stores the id in CHOSEN_FONTS and
 * broadcasts an action that the receiver registered in onCreate turns into a Typeface from the
 * cached lists. Generating the card fills blank fields with defaults, captures the views on the UI
 * thread, writes the file on a worker thread, and opens a preview dialog back on the UI thread.
 */
package com.dalnezo.makefont.main.event;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.RecommendFontsItem;
import com.dalnezo.makefont.commbean.RecommendFontsList;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commutil.InputLimiter;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.ShareDialog;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commview.YEditText;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.htmlshow.FontDraftDetailActivity;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenList;
import com.dalnezo.makefont.main.api.FontApi;
import com.dalnezo.makefont.main.api.FontApiCallback;
import com.dalnezo.makefont.main.event.view.CardFontsDialog;
import com.dalnezo.makefont.main.event.view.GenerateCompleteDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Listens for clicks on the back and share header areas, the font button and the generate button;
 * all four are routed through the single onClick switch.
 */
public class MakeGreetingCardActivity extends BaseActivity implements View.OnClickListener{


    private RelativeLayout rootLayout;
    private RelativeLayout headLeftLayout;
    private RelativeLayout headRightLayout;
    private LinearLayout cardCalledLayout;
    private YEditText calledEditText;
    private YEditText contentEditText;
    private LinearLayout cardFromLayout;
    private YEditText fromEditText;
    private ImageView dogImage;
    private RelativeLayout writingAreaLayout;
    private RelativeLayout bgTransparentLayout;
    private ImageView selectFontButton;
    private RelativeLayout generateCardLayout;
    private ImageView generateButton;
    private RelativeLayout loadingLayout;

    private CardFontsDialog fontSelectDialog;
    /**
     * Absolute path of the most recent PNG. It is assigned on the worker thread and then read
     * inside the UI-thread runnable that thread posts.
     */
    private String savedCardPath;
    private GenerateCompleteDialog cardPreviewDialog;
    private Typeface selectedTypeface;
    /**
     * Cached font lists from the last successful requests; findTypefaceById searches them, and a
     * font id can only be resolved after one of them is set.
     */
    private MainMyFontsWrittenList writtenFonts;
    private RecommendFontsList recommendFonts;
    /**
     * Font id handed over by notifyFontSelected and read by the broadcast receiver. It is static
     * so that a caller without this instance can set it, and it is reset to empty in onPause.
     */
    private static String CHOSEN_FONTS = "";
    private BroadcastReceiver fontSelectedReceiver;
    /**
     * Share extras read from the launching Intent; the share button only opens the dialog when all
     * three are non-null.
     */
    private String mShareUrl;
    private String mShareContent;
    private String mShareTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greeting_card);
        // Screen adaptation runs right after the content view is set and before any view lookups
        // or size calculations in initView.
        DensityUtil.adaptScreen(this);

        // The order matters: initEvent attaches listeners to the views initView looks up, and
        // initSlidingPane registers the font receiver that onDestroy later unregisters.
        initView();
        initEvent();
        initData();
        initSlidingPane();
    }


    private void initView() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_total);
        headLeftLayout = (RelativeLayout) findViewById(R.id.head_left_layout);
        headRightLayout = (RelativeLayout) findViewById(R.id.head_right_layout);
        cardCalledLayout = (LinearLayout)findViewById(R.id.ll_card_called);
        calledEditText = (YEditText) findViewById(R.id.et_card_called);
        contentEditText = (YEditText) findViewById(R.id.et_card_content);
        cardFromLayout = (LinearLayout)findViewById(R.id.ll_card_from);
        fromEditText = (YEditText) findViewById(R.id.et_card_from);
        dogImage = (ImageView)findViewById(R.id.iv_card_dog);
        writingAreaLayout = (RelativeLayout)findViewById(R.id.rl_card_writing_area);
        bgTransparentLayout = (RelativeLayout)findViewById(R.id.rl_card_bg_transparent);
        selectFontButton = (ImageView)findViewById(R.id.bt_card_select_font);
        generateCardLayout = (RelativeLayout)findViewById(R.id.rl_card_generate_card);
        generateButton = (ImageView)findViewById(R.id.bt_card_generate);
        loadingLayout = (RelativeLayout)findViewById(R.id.cut_pic_loading_rl);

        // Sizes the writing area to the screen width minus the two 13 dp side margins and gives it
        // a fixed aspect ratio. For a 1080 px screen at density 3, the width is 1080/3 − 26 = 334
        // dp, and the height is DensityUtil.dip2px(334) multiplied by 1.314 and truncated to an
        // int.
        int screenWidth = MainApplication.getInstance().getScreenWidth();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW,R.id.header_title_rl);
        layoutParams.setMargins(DensityUtil.dip2px(13),0,DensityUtil.dip2px(13),0);
        float density = MainApplication.getInstance().getResources().getDisplayMetrics().density;
        int writingAreaLayoutWidth = Math.round(screenWidth/density-26.0f);
        layoutParams.height = (int) (DensityUtil.dip2px((int) writingAreaLayoutWidth)*1.314);
        writingAreaLayout.setLayoutParams(layoutParams);
    }


    /**
     * Each extra may be absent, which leaves its field null; the share branch in onClick checks
     * for that rather than this method.
     */
    private void initData(){
        try {
            mShareUrl = getIntent().getStringExtra("shareUrl");
            mShareContent = getIntent().getStringExtra("content");
            mShareTitle = getIntent().getStringExtra("title");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void initEvent(){
        rootLayout.setOnTouchListener(touchListener);
        headLeftLayout.setOnClickListener(this);
        headRightLayout.setOnClickListener(this);
        selectFontButton.setOnClickListener(this);
        generateButton.setOnClickListener(this);

        // The recipient and sender fields go through InputLimiter with a limit argument of 20 and
        // the shared overflow message; their after-change callbacks do nothing.
        InputLimiter inputLimiter1 = new InputLimiter();
        inputLimiter1.limitInput(this, calledEditText, getString(R.string.full_fill_content_wrong), 20, null, new InputLimiter.TextChangeCallback() {
            @Override
            public void onAfterChange() {

            }
        });

        // The message field is limited by rendered lines rather than characters: any edit that
        // makes it wrap past six lines is rolled back to the last accepted text.
        contentEditText.addTextChangedListener(new TextWatcher() {
            // Last text that fitted in six lines. It starts empty, so a first edit that already
            // overflows is rolled back to an empty field.
            String lastStr = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int editLines = contentEditText.getLineCount();
                if (editLines > 6) {
                    // setText fires this watcher again. The restored text passes the line check,
                    // so lastStr is simply stored again and the rollback does not loop.
                    contentEditText.setText(lastStr);
                    // Puts the cursor at the end of the restored text, because setText would
                    // otherwise move it to the start.
                    contentEditText.setSelection(lastStr.length());
                    ToastUtil.showIn(MakeGreetingCardActivity.this,getString(R.string.full_fill_content_wrong),ToastUtil.defaultDuration);
                } else if (editLines <=6){
                    String curStr = "";
                    if (s != null) {
                        curStr = s.toString();
                    }
                    lastStr = curStr;
                }
            }
        });

        InputLimiter inputLimiter2 = new InputLimiter();
        inputLimiter2.limitInput(this, fromEditText, getString(R.string.full_fill_content_wrong), 20, null, new InputLimiter.TextChangeCallback() {
            @Override
            public void onAfterChange() {

            }
        });
    }

    /**
     * Touching the background moves focus to the root layout and hides the soft keyboard, so the
     * edit fields lose their cursors.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener(){

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            rootLayout.setFocusable(true);
            rootLayout.setFocusableInTouchMode(true);
            rootLayout.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            // Returning false leaves the touch unconsumed, so the touch still reaches the root
            // layout's normal handling.
            return false;
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_left_layout:
                // Each case begins with AppUtil.isRapidClick, so a repeated tap returns early
                // before doing any work.
                if (AppUtil.isRapidClick()) {
                    return;
                }
                finish();
                break;
            case R.id.head_right_layout:
                if (AppUtil.isRapidClick()) {
                    return;
                }
                // Opens the share dialog only when all three Intent extras were present; otherwise
                // it shows a toast. The analytics event is reported in both cases.
                if(mShareUrl != null && mShareContent != null && mShareTitle != null) {
                    ShareDialog.showShareDialog(MakeGreetingCardActivity.this, mShareUrl, null, true, mShareTitle, mShareContent, -1, "");
                }
                else {
                    ToastUtil.showIn(MakeGreetingCardActivity.this, "暂时无法分享", ToastUtil.longDuration);
                }
                EventReporter.reportEvent(this, null, 123);
                break;
            case R.id.bt_card_select_font:
                if (AppUtil.isRapidClick()) {
                    return;
                }
                if (NetworkUtil.isNetworkAvailable(this)) {
                    // The header buttons stay disabled while the font request is in flight. Every
                    // branch of the callback chain re-enables them, except the branch that
                    // forwards the request to recommendFontsCallback, which then re-enables them
                    // itself.
                    setHeadButtonsEnabled(false);
                    FontApi.getInstance().getMyFontsWritten(UserInfo.getInstance().getUserId(), false, writtenFontsCallback);
                } else {
                    ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.defaultDuration);
                }

                break;
            case R.id.bt_card_generate:
                if (AppUtil.isRapidClick()) {
                    return;
                }

                // Empty fields receive default text before capture, so the saved card never has a
                // blank section; the preview's cancel path removes exactly these defaults again.
                if (calledEditText.getText().toString() == null || calledEditText.getText().toString().equals("")) {
                    calledEditText.setText("Dear：");
                }
                if (contentEditText.getText().toString() == null || contentEditText.getText().toString().equals("")) {
                    contentEditText.setText("输入自己想说的话…");
                }
                if (fromEditText.getText().toString() == null || fromEditText.getText().toString().equals("")) {
                    // The dog picture appears only together with the default sender line, and the
                    // cancel path hides it again along with that line.
                    dogImage.setVisibility(View.VISIBLE);
                    fromEditText.setText("From：旺财");

                }

                // Focus is cleared so that no cursor or selection handles are drawn into the
                // captured bitmap.
                calledEditText.clearFocus();
                contentEditText.clearFocus();
                fromEditText.clearFocus();
                loadingLayout.setVisibility(View.VISIBLE);
                // A zero-delay post runs after the current message, so the text changes, focus
                // changes and visible loading layout are handled before the views are drawn into
                // bitmaps.
                new Handler().postDelayed(new Runnable(){
                    public void run(){
                        // Both captures use the writing area's measured size. The preview shows
                        // this plain writing bitmap, while the saved file uses the transparent
                        // layer laid over the card background resource.
                        final Bitmap writingBitmap = BitmapUtils.createViewBitmap(writingAreaLayout, writingAreaLayout.getWidth(), writingAreaLayout.getHeight());
                        Bitmap bgTransparentBitmap = BitmapUtils.createViewBitmap(bgTransparentLayout, writingAreaLayout.getWidth(), writingAreaLayout.getHeight());

                        final Bitmap cardBitmap = BitmapUtils.overlayBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg_card_share), bgTransparentBitmap);

                        // Directory creation, PNG compression and file I/O run on a separate
                        // thread; the bitmaps were already captured on the UI thread, because
                        // views must be drawn there.
                        new Thread(){
                            public void run() {
                                File dir = new File(FontDraftDetailActivity.savePicDir + "/card");
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                                // The name is the local time to the second, formatted with the US
                                // locale so the digits and separators do not depend on the device
                                // language.
                                SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", java.util.Locale.US);
                                String filename = mDateFormat.format(new Date()) + ".png";
                                String path = dir.getAbsolutePath() + "/" + filename;
                                FileOutputStream b = null;
                                try {
                                    // If the file cannot be opened, only the loading overlay is
                                    // removed and no preview is shown.
                                    b = new FileOutputStream(path);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    MakeGreetingCardActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingLayout.setVisibility(View.GONE);
                                        }
                                    });
                                    return;
                                }

                                if (cardBitmap != null && b != null) {
                                    // PNG is lossless, so the quality argument of 100 has no
                                    // effect on the output.
                                    cardBitmap.compress(Bitmap.CompressFormat.PNG, 100, b);
                                }

                                try {
                                    if (b != null) {
                                        b.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // The path is recorded even when close throws, because the preview
                                // and the media scan both use it.
                                savedCardPath = path;

                                Uri data = Uri.fromFile(new File(savedCardPath));
                                // Asks the media scanner to index the new file so it appears in
                                // gallery apps.
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
                                MakeGreetingCardActivity.this.runOnUiThread(new Runnable() {


                                    @Override
                                    public void run() {
                                        loadingLayout.setVisibility(View.GONE);
                                        // The dialog is built on the UI thread after the write
                                        // finishes; setShareUrl receives the local file path, not
                                        // a web address.
                                        cardPreviewDialog = new GenerateCompleteDialog.Builder(MakeGreetingCardActivity.this)
                                                .setImage(writingBitmap)
                                                .setShareUrl(savedCardPath)
                                                .setCancelable(true)
                                                .setRightListener(new GenerateCompleteDialog.ConfirmListener() {

                                                    @Override
                                                    public void onConfirm() {

                                                        // Confirming deletes the whole card directory,
                                                        // returns result code 10000 to the caller, and
                                                        // closes the screen.
                                                        FileUtil.deleteFile(dir);
                                                        setResult(10000);
                                                        finish();

                                                    }
                                                }).setLeftListener(new GenerateCompleteDialog.CancelListener() {
                                                    @Override
                                                    public void onCancel() {
                                                        // Cancelling removes only text that still equals the
                                                        // inserted defaults, so anything the user typed
                                                        // stays for further editing; the saved directory is
                                                        // deleted as well.
                                                        if (calledEditText.getText().toString().equals("Dear：")) {
                                                            calledEditText.setText("");
                                                        }
                                                        if (contentEditText.getText().toString().equals("输入自己想说的话…")) {
                                                            contentEditText.setText("");
                                                        }
                                                        if (fromEditText.getText().toString().equals("From：旺财")) {
                                                            fromEditText.setText("");
                                                            dogImage.setVisibility(View.GONE);
                                                        }
                                                        FileUtil.deleteFile(dir);
                                                        cardPreviewDialog.dismiss();
                                                    }
                                                })
                                                .build();
                                        if (!cardPreviewDialog.isShowing()) {
                                            cardPreviewDialog.show();
                                        }

                                    }
                                });

                            }
                        }.start();
                    }
                }, 0);

                EventReporter.reportEvent(this,null,125);
                break;
        }

    }

    /**
     * Results may arrive off the UI thread: the callback first checks that this activity is still
     * in ActivityStack, and then does all view work through runOnUiThread.
     */
    private FontApiCallback writtenFontsCallback = new FontApiCallback() {
        @Override
        public void onMyFontsResult(final boolean success, final MainMyFontsWrittenList mainMyFonts, boolean hasMore) {
            super.onMyFontsResult(success, mainMyFonts, hasMore);

            if (MakeGreetingCardActivity.this == null || !ActivityStack.containsSameActivity(MakeGreetingCardActivity.this)) {
                setHeadButtonsEnabled(true);
                return;
            }
            MakeGreetingCardActivity.this.runOnUiThread(new Runnable() {

                @SuppressLint("NewApi")
                @Override
                public void run() {
                    if (!success) {
                        setHeadButtonsEnabled(true);
                        ToastUtil.showResIn(MakeGreetingCardActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                    } else {
                        // A successful response with no list is treated the same as a network
                        // failure.
                        if (mainMyFonts == null || mainMyFonts.zikulist == null) {
                            setHeadButtonsEnabled(true);
                            ToastUtil.showResIn(MakeGreetingCardActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                        } else {
                            // When the user has written fonts, a new dialog is built each time
                            // showing them (third argument true); when the list is empty, the
                            // request falls through to the public fonts without re-enabling the
                            // header buttons yet.
                            if (mainMyFonts.zikulist.size() > 0) {
                                setHeadButtonsEnabled(true);
                                writtenFonts = mainMyFonts;
                                fontSelectDialog = new CardFontsDialog.Builder(MakeGreetingCardActivity.this)
                                        .setMyFonts(mainMyFonts,CHOSEN_FONTS, true)
                                        .setCancelable(true)
                                        .setListener(new CardFontsDialog.ActionListener() {

                                            @Override
                                            public void onAction() {

                                                fontSelectDialog.dismiss();

                                            }
                                        })
                                        .build();
                                if (!fontSelectDialog.isShowing()) {
                                    fontSelectDialog.show();
                                }
                            } else {
                                FontApi.getInstance().getPublicFonts(UserInfo.getInstance().getUserId(), false, recommendFontsCallback);
                            }
                        }
                    }
                }
            });

        }
    };


    /**
     * Ends the chain started by the font button: the header buttons are re-enabled first, whatever
     * the outcome.
     */
    private FontApiCallback recommendFontsCallback = new FontApiCallback() {
        @Override
        public void onRecommendFontsResult(final boolean success, final RecommendFontsList result, boolean hasMore) {
            super.onRecommendFontsResult(success, result, hasMore);

            if (MakeGreetingCardActivity.this == null || !ActivityStack.containsSameActivity(MakeGreetingCardActivity.this)) {
                setHeadButtonsEnabled(true);
                return;
            }
            MakeGreetingCardActivity.this.runOnUiThread(new Runnable() {

                @SuppressLint("NewApi")
                @Override
                public void run() {
                    setHeadButtonsEnabled(true);
                    if (!success) {
                        ToastUtil.showResIn(MakeGreetingCardActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                    } else {
                        if (result == null || result.data == null) {
                            ToastUtil.showResIn(MakeGreetingCardActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                        } else {
                            if (result.data.size() <= 0) {

                                ToastUtil.showResIn(MakeGreetingCardActivity.this, R.string.recommend_font_data_wrong, ToastUtil.defaultDuration);

                            } else {
                                recommendFonts = result;
                                // A dialog is built here only if none exists yet, so an existing
                                // dialog instance from an earlier request is reshown as it is.
                                if (fontSelectDialog == null) {
                                    fontSelectDialog = new CardFontsDialog.Builder(MakeGreetingCardActivity.this)
                                            .setRecommendFonts(result, CHOSEN_FONTS, false)
                                            .setCancelable(true)
                                            .setListener(new CardFontsDialog.ActionListener() {

                                                @Override
                                                public void onAction() {

                                                    fontSelectDialog.dismiss();

                                                }
                                            })
                                            .build();
                                }
                                if (!fontSelectDialog.isShowing()) {
                                    fontSelectDialog.show();
                                }

                            }


                        }
                    }

                }
            });

        }
    };

    /**
     * Registers the receiver for the action sent by notifyFontSelected; onDestroy unregisters it.
     */
    public void initSlidingPane() {
        fontSelectedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("typeface_is_selected")) {
                    // The selection broadcast comes from the font dialog, which therefore exists
                    // by the time this runs; the dialog is closed once a choice is made.
                    if (fontSelectDialog.isShowing()) {
                        fontSelectDialog.dismiss();
                    }

                    String mFontId = null;
                    try {
                        // The font id is read from the static field, not from the Intent, since
                        // the broadcast carries no extras.
                        mFontId = CHOSEN_FONTS;
                        // The lookup and file load are wrapped in a RuntimeException catch, so a
                        // font that fails to load only logs the error. A failed or unmatched
                        // lookup leaves selectedTypeface null and the text unchanged.
                        selectedTypeface = findTypefaceById(mFontId);
                    } catch (RuntimeException e1) {
                        e1.printStackTrace();
                    }
                    if(selectedTypeface!=null){
                        applyTypeface(selectedTypeface);
                    }
                    Logger.logError("qhp","success");
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("typeface_is_selected");
        registerReceiver(fontSelectedReceiver, filter);
    }

    /**
     * Only the back and share header areas are toggled; the font and generate buttons stay active.
     */
    private void setHeadButtonsEnabled(boolean enabled) {
        headLeftLayout.setEnabled(enabled);
        headRightLayout.setEnabled(enabled);
    }

    /**
     * The id must be stored before the broadcast is sent, because the receiver reads CHOSEN_FONTS
     * rather than the Intent.
     */
    public static void notifyFontSelected(Context context,String fontId){
        CHOSEN_FONTS = fontId;
        Intent intent1 = new Intent("typeface_is_selected");
        context.sendBroadcast(intent1);
    }

    /**
     * Searches the user's written fonts first and falls back to the recommended fonts only if no
     * written font matched. It returns null when fontId matches neither list or neither list has
     * been loaded.
     */
    public Typeface findTypefaceById(String fontId) {
        Typeface typeface = null;

        boolean isFindWrittenFonts = false;
        if (writtenFonts != null) {
            for (int i = 0; i < writtenFonts.zikulist.size(); i++) {
                if (fontId.equals(writtenFonts.zikulist.get(i).getZiku_id())) {
                    // found myWrittenFont
                    isFindWrittenFonts = true;
                    MainMyFontsWrittenItem myWrittenFont = writtenFonts.zikulist.get(i);
                    typeface = loadTypeface(myWrittenFont.getZiku_id(), myWrittenFont.getZiku_name());
                    break;
                }
            }
        }
        if (!isFindWrittenFonts) {
            // 没找到，则去匹配推荐字体
            if (recommendFonts != null) {
                for (int i = 0; i < recommendFonts.data.size(); i++) {
                    if (fontId.equals(recommendFonts.data.get(i).getZiku_id())) {
                        // found recommendFont
                        RecommendFontsItem recommendFont = recommendFonts.data.get(i);
                        typeface = loadTypeface(recommendFont.getZiku_id(), recommendFont.getZiku_name());
                        break;
                    }
                }
            }
        }
        return typeface;
    }


    private Typeface loadTypeface(String fontId, String fontName) {
        // Builds the download path from the font's name and id; for example, name "Kai" and id
        // "42" give the download directory followed by Kai-42.ttf.
        String mTypefaceFilePath = StoragePaths.getDownloadTtfDir() + fontName + "-" + fontId + ".ttf";
        Typeface selectedTypeface = null;

        selectedTypeface = Typeface.createFromFile(mTypefaceFilePath);

        return selectedTypeface;
    }

    /**
     * All three fields always share one typeface, so the captured card uses a single font
     * throughout.
     */
    private void applyTypeface(Typeface typeface) {
        calledEditText.setTypeface(typeface);
        contentEditText.setTypeface(typeface);
        fromEditText.setTypeface(typeface);

        // The first font applied reveals the generate area and changes the font button's
        // background; later selections only change the typefaces.
        if(generateCardLayout.getVisibility()==View.GONE) {
            generateCardLayout.setVisibility(View.VISIBLE);
            Drawable drawable = getBaseContext().getResources().getDrawable(R.drawable.card_bg_change_font);
            selectFontButton.setBackgroundDrawable(drawable);

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the id on pause means a broadcast that arrives after leaving the screen
        // searches for an empty id instead of the previous choice.
        CHOSEN_FONTS = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering is wrapped in a try block, so any exception it throws is only logged and
        // does not escape onDestroy.
        try {
            unregisterReceiver(fontSelectedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true to BaseActivity's enableSlidingPane hook for this screen.
     */
    @Override
    protected boolean enableSlidingPane() {
        return true;
    }
}
