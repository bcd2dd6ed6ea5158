/*
 * Lets the user edit a font's name and description. On start it reads the font id and a TTF flag
 * from the launching intent, loads the font's directory record from the server, and fills two
 * length-capped fields; the loaded values become the baseline that decides whether the submit
 * button is active. Submitting checks the name locally, then either saves the text directly or,
 * when the flag is "1" and the name changed, fetches font details, makes sure the TTF is on disk,
 * generates new info images and saves with them. A successful save broadcasts a list refresh and
 * returns the new values to the caller.
 */
package com.dalnezo.makefont.createrttf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.DownloadListener;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.FontDownloadManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.DownloadBean;
import com.dalnezo.makefont.commbean.FileDownload;
import com.dalnezo.makefont.commbean.FontDetailItem;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.ScreenUtil;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commutil.StringUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.createrttf.database.FontCharDatabase;
import com.dalnezo.makefont.createrttf.database.LocalFontDao;
import com.dalnezo.makefont.javaBean.FontDir;
import com.dalnezo.makefont.javaBean.FontImageItem;
import com.dalnezo.makefont.javaBean.FontItem;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;
import com.dalnezo.makefont.main.api.FontApi;
import com.dalnezo.makefont.main.api.FontApiCallback;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.liulishuo.filedownloader.BaseDownloadTask;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * Screen state moves through waiting, no-network, data-fail and content views, with a modal
 * progress dialog covering each submit from validation until the last callback.
 */
public class ActivityEditFontInfo extends BaseActivity implements View.OnClickListener {

    /**
     * Tag passed to Logger for the submit-step trace messages.
     */
    private String DEBUG_TAG = "qHp";

    /**
     * Taken from the intent extra "fontID" and parsed with Integer.valueOf when building the
     * detail request, so it must be numeric on that path.
     */
    private String fontId;
    private String fontName;
    /**
     * Baseline name and description from the server, already trimmed to 10 and 40 characters;
     * isChanged and submitFontInfo compare the fields against these.
     */
    private String originalName;
    private String originalDesc;
    private String fontDesc;
    /**
     * Intent extra "hasTTF"; only the value "1" sends a changed name through the download and
     * image regeneration path.
     */
    private String hasTtf;
    /**
     * Server record kept from loadFontInfo and reused for image generation, image upload and the
     * isEditName result extra.
     */
    private FontDir fontDir;

    private View contentView;
    private EditText nameEdit;
    private EditText descEdit;
    private TextView descLimitView;
    private View nameDivider;
    private View descDivider;

    private View createButton;

    // 缺省页面
    private View waitingView;
    private View noNetworkView;
    private View dataFailView;
    private android.support.v7.app.AppCompatDialog progressDialog;
    private AnimationDrawable progressAnimation;
    private FontDownloadManager downloadManager;

    /**
     * Last keyboard visibility seen by the layout listener, so the callback fires only when the
     * state flips.
     */
    private boolean keyboardShown = false;

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupSlidingPane must run before loadFontInfo because it reads fontId from the intent,
        // and initViews must run first because loading writes into the views.
        super.onCreate(savedInstanceState);
        DensityUtil.applyDensity(this);
        setupSlidingPane();
        initViews();
        loadFontInfo();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses a dialog left open by a request still in flight when the activity ends.
        dismissProgressDialog();
    }

    private void setupSlidingPane() {

        // Reports a numeric event id on entry; the id is passed through as given.
        EventReporter.reportEvent(this, null, 115);
        Intent intent = getIntent();
        fontId = intent.getStringExtra("fontID");
        hasTtf = intent.getStringExtra("hasTTF");

        downloadManager = FontDownloadManager.getInstance();
    }

    private void initViews() {

        setContentView(R.layout.activity_edit_font_info);

        findViewById(R.id.activity_edit_font_info_back).setOnClickListener(this);

        contentView = findViewById(R.id.activity_edit_font_info_content);
        createButton = findViewById(R.id.create_font_bt);
        createButton.setOnClickListener(this);
        // Starts dimmed because nothing differs from the baseline yet; isChanged raises it to full
        // opacity.
        createButton.setAlpha(0.3f);

        nameEdit = (EditText) findViewById(R.id.create_font_name_et);
        nameDivider = findViewById(R.id.create_font_name_divider);
        descDivider = findViewById(R.id.create_font_desc_divider);
        // The hint is cleared while focused, and the divider below the field is thickened and
        // recolored to show focus.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                nameEdit.setHint(hasFocus ? "" : "输入字体名少于10个字");
                ViewGroup.LayoutParams layoutParams = nameDivider.getLayoutParams();
                layoutParams.height = (int) (hasFocus ? getResources().getDimension(R.dimen.width_2) : getResources().getDimension(R.dimen.width_1));
                nameDivider.requestLayout();
                nameDivider.setBackgroundColor(getResources().getColor(hasFocus ? R.color.orange_FF762B : R.color.gray_C7C7C7));
            }
        });

        descLimitView = (TextView) findViewById(R.id.font_desc_tv_limit);
        descEdit = (EditText) findViewById(R.id.font_desc_et);
        descEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                ViewGroup.LayoutParams layoutParams = descDivider.getLayoutParams();
                layoutParams.height = (int) (hasFocus ? getResources().getDimension(R.dimen.width_2) : getResources().getDimension(R.dimen.width_1));
                descDivider.requestLayout();
                descDivider.setBackgroundColor(getResources().getColor(hasFocus ? R.color.orange_FF762B : R.color.gray_C7C7C7));
            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {

            // Holds the text from before the current edit, trimmed to 10 characters, so an
            // over-long edit can be rolled back.
            private String lastText = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                lastText = trimToLength(charSequence.toString(), 10);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An edit pushing past 10 characters restores the prior text and puts the cursor
                // at the edit start. For example, pasting 3 characters at position 4 into a
                // 10-character name gives 13, so the 10-character text returns with the cursor at
                // 4. The setText call fires this watcher again, but the restored text is within
                // the limit, so it does not loop.
                if (nameEdit.getText().toString().length() > 10) {
                    nameEdit.setText(lastText);
                    nameEdit.setSelection(i);
                    ToastUtil.showResIn(ActivityEditFontInfo.this, R.string.create_font_name_limit_desc, 1);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputes the button state after each edit; the return value is ignored here.
                isChanged();
            }

        });

        descEdit.addTextChangedListener(new TextWatcher() {

            private String lastText = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same rollback scheme as the name field, with a 40-character cap.
                lastText = trimToLength(charSequence.toString(), 40);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The counter view shows the current length and is updated after a rollback too,
                // so it never shows a length above 40.
                int length = descEdit.getText().toString().length();
                if (length > 40) {
                    descEdit.setText(lastText);
                    descEdit.setSelection(i);
                    length = descEdit.getText().toString().length();
                    descLimitView.setText(String.valueOf(length));
                    ToastUtil.showResIn(ActivityEditFontInfo.this, R.string.create_font_desc_limit_desc, 1);
                } else {
                    descLimitView.setText(String.valueOf(length));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                isChanged();
            }

        });

        descEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // Editor actions without a key event, and Enter key events, are reported as
                // handled so they go no further.
                return keyEvent == null || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });


        DensityUtil.applyDensity(this);
        // Clears focus from both fields when the keyboard hides, which also resets the divider
        // styling through the focus listeners.
        ActivityEditFontInfo.KeyboardListener keyboardListener = (visible, height) -> {

            if (!visible) {
                nameEdit.clearFocus();
                descEdit.clearFocus();
            }

        };
        listenKeyboard(this, keyboardListener);

        waitingView = findViewById(R.id.common_ui_status_waiting);
        noNetworkView = findViewById(R.id.common_ui_status_no_network);
        // The no-network and data-fail views double as retry buttons; onClick sends both back to
        // loadFontInfo.
        noNetworkView.setOnClickListener(this);
        dataFailView = findViewById(R.id.common_ui_status_data_fail);
        dataFailView.setOnClickListener(this);
    }

    /**
     * Returns false, and dims the button, only when both fields match their baselines. An empty
     * field matches an empty or null baseline, otherwise the text must equal the baseline string.
     * With baseline name "abc" and the name field edited to "abd", the name half fails, so the
     * button goes to full opacity and true is returned.
     */
    private boolean isChanged() {
        if ((TextUtils.isEmpty(originalName) && TextUtils.isEmpty(nameEdit.getText())
                || (originalName + "").equals(TextUtils.isEmpty(nameEdit.getText()) ? "" : nameEdit.getText().toString())) &&
                (TextUtils.isEmpty(originalDesc) && TextUtils.isEmpty(descEdit.getText())
                        || (originalDesc + "").equals(TextUtils.isEmpty(descEdit.getText()) ? "" : descEdit.getText().toString()))) {
            createButton.setAlpha(0.3f);

            return false;
        } else {

            createButton.setAlpha(1.0f);

            return true;
        }
    }

    private void loadFontInfo() {

        // The waiting view shows first. When offline, the no-network view replaces it after 500
        // ms, posted on the content view.
        showWaiting();

        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {

            contentView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showNoNetwork();
                }
            }, 500);

        } else {

            FontApiClient.getInstance().getFontDir(fontId, new ResultCallback<FontDir>() {

                @Override
                public void onSuccess(FontDir result) {
                    fontDir = result;

                    // Server values are trimmed to the same caps the watchers enforce, and the
                    // baselines take the trimmed values, so an over-long server name does not
                    // count as an edit.
                    fontName = trimToLength(result.getFontName(), 10);
                    originalName = fontName;
                    fontDesc = trimToLength(result.getFontDesc(), 40);
                    originalDesc = fontDesc;
                    nameEdit.setText(fontName);
                    // Moves the cursor to the end of each filled field.
                    nameEdit.setSelection(nameEdit.getText().length());
                    descEdit.setText(fontDesc);
                    descEdit.setSelection(descEdit.getText().length());

                    showContent();
                }

                @Override
                public void onFailure(String error) {

                    showDataFail();

                }
            });
        }
    }

    /**
     * Null or empty input becomes "", and longer strings keep their first limit characters:
     * "abcdefghijkl" with limit 10 gives "abcdefghij".
     */
    private String trimToLength(String srcString, int limit) {
        if (TextUtils.isEmpty(srcString)) {

            srcString = "";
        }

        if (srcString.length() > limit) {
            return srcString.substring(0, limit);
        }

        return srcString;
    }

    /**
     * Each show method makes exactly one of the four state views visible and hides the other
     * three.
     */
    private void showContent() {
        contentView.setVisibility(View.VISIBLE);
        waitingView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        dataFailView.setVisibility(View.GONE);
    }

    private void showWaiting() {
        contentView.setVisibility(View.GONE);
        waitingView.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        dataFailView.setVisibility(View.GONE);
    }

    private void showNoNetwork() {
        contentView.setVisibility(View.GONE);
        waitingView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.VISIBLE);
        dataFailView.setVisibility(View.GONE);
    }

    private void showDataFail() {
        contentView.setVisibility(View.GONE);
        waitingView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        dataFailView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_edit_font_info_back:
                finish();
                break;
            case R.id.common_ui_status_no_network:
            case R.id.common_ui_status_data_fail:
                loadFontInfo();
                break;
            case R.id.create_font_bt:

                // Ignores a rapid repeat tap, and does nothing when neither field differs from its
                // baseline.
                if (AppUtil.isRapidClick()) return;
                if (!isChanged()) {
                    return;
                }
                submitFontInfo();
                // Reported as soon as the request starts, before its asynchronous result is known.
                EventReporter.reportEvent(this, null, 114);
                break;
        }
    }

    /**
     * 提交字体信息
     */
    private void submitFontInfo() {

        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {

            ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.defaultDuration);

            return;
        }

        // The name is taken as typed, untrimmed, while the description below is trimmed.
        this.fontName = this.nameEdit.getText().toString();

        if (this.fontName.length() <= 0) {

            ToastUtil.showResIn(this, R.string.personalfont_fontcreate_fontname_null, ToastUtil.defaultDuration);

            return;
        }

        // The dialog opens before the character checks, so each early return after this point must
        // dismiss it.
        showProgressDialog();

        // Every single character must satisfy one of the two StringUtil checks; the first
        // character that fails aborts the submit with a toast.
        for (int i = 0; i < this.fontName.length(); i++) {
            String str = this.fontName.substring(i, i + 1);
            if (StringUtil.containsPatternMatch(str) || StringUtil.isFullMatch(str)) {

            } else {

                dismissProgressDialog();
                ToastUtil.showIn(this, getString(R.string.create_font_name_limit_only_china), ToastUtil.defaultDuration);
                return;
            }
        }

        // 筛选出不支持的字符
        ArrayList<String> resultCodes = new ArrayList();
        // A non-empty return lists the characters the local character database cannot convert;
        // these are shown in the toast and the submit stops.
        String unicodes = FontCharDatabase.getInstance().convertCharsToCodes(this.fontName, resultCodes);
        if (unicodes != null && unicodes.length() > 0) {

            dismissProgressDialog();

            ToastUtil.showIn(this, getString(R.string.create_font_name_limit_not_support) + unicodes + "”字", ToastUtil.defaultDuration);

            return;
        }

        boolean nameChanged = false;
        // Only a name change sets the flag that picks the regeneration path; a description change
        // just reports its own event id.
        if (!this.originalName.equals(this.fontName)) {
            EventReporter.reportEvent(this, null, 111);

            nameChanged = true;
        }
        this.fontDesc = this.descEdit.getText().toString().trim();

        if (!this.originalDesc.equals(this.fontDesc)) {

            EventReporter.reportEvent(this, null, 113);
        }

        boolean finalChanged = nameChanged;

        // Regeneration runs only for fonts flagged "1" whose name changed. Every other case saves
        // text only, with no image files.
        if (this.hasTtf.equals("1") && finalChanged) {
            final FontDetailItem detail = new FontDetailItem();
            detail.setZiku_id(Integer.valueOf(this.fontId));
            detail.setCreateUserId("" + UserInfo.getInstance().getUserId());
            detail.setOwner_name(UserInfo.getInstance().getPhoneNumber());
            Logger.logError(DEBUG_TAG, "getJavaFontDetailInfo begin");
            FontApiClient.getInstance().getFontItem("" + detail.getZiku_id(), new ResultCallback<FontItem>() {

                @Override
                public void onSuccess(FontItem fontItem) {
                    Logger.logError(DEBUG_TAG, "getJavaFontDetailInfo ok");

                    detail.setZiku_name(fontItem.getFontName());
                    detail.setTtfurl(fontItem.getTtfPath());
                    // The first show image whose file type is "3", compared without case, supplies
                    // the preview picture; the item's namePic is the fallback.
                    for (FontImageItem j : fontItem.getShowImageList()) {
                        if (!TextUtils.isEmpty(j.getFileType()) && j.getFileType().equalsIgnoreCase("3")) {
                            detail.setTmpic(j.getFilePath());
                            break;
                        }
                    }
                    if (TextUtils.isEmpty(detail.getTmpic())) {
                        detail.setTmpic(fontItem.namePic);
                    }
                    detail.setDoc_id(fontItem.getDocType());
                    // These parse calls need numeric strings. A non-numeric value hides the
                    // progress dialog and ends the load with a network toast.
                    try {
                        detail.setCommodityType(Integer.parseInt(fontItem.getCommodityType()));
                        detail.setIs_pay(Integer.parseInt(fontItem.getIsPay()));
                        detail.setPrice(Float.parseFloat(fontItem.getPrice()));
                        detail.setDate(Long.valueOf(fontItem.getDate()));
                        detail.setShowChannel(Integer.parseInt(fontItem.getIsShowChannel()));
                        detail.setIs_good("" + fontItem.getIsZan());
                        detail.setGood_count("" + fontItem.getZanCount());
                        detail.setComplete_count(Integer.parseInt(fontItem.getCompleteCount()));
                    } catch (NumberFormatException e) {
                        dismissProgressDialog();
                        ToastUtil.showRes(R.string.network_bad);
                        return;
                    }
                    // The expected local TTF path is built from the server's font name, not the
                    // edited name.
                    String ttfPath = StoragePaths.getDownloadTtfDir() + detail.getZiku_name() + ".ttf";
                    updateFontFileStatus(detail, ttfPath);
                    // Status 1 is set by updateFontFileStatus unless a local record exists with
                    // its file present and a matching date. In that case the TTF is
                    // downloaded first and images are generated afterwards.
                    if (1 == detail.getStatus()) {
                        // Builds the item and download request the download manager works from;
                        // the TTF URL is the first and only entry of the URL list.
                        MainMyFontsWrittenItem wrItem = new MainMyFontsWrittenItem();
                        wrItem.setStatus(1);
                        wrItem.setZiku_id("" + detail.getZiku_id());
                        wrItem.setZiku_name(detail.getZiku_name());
                        wrItem.setZiku_bgpic(detail.getZiku_bgpic());
                        wrItem.setTmpic(detail.getTmpic());
                        wrItem.setTtflevel("" + detail.getTtf_level());
                        wrItem.setStep("" + detail.getStep());
                        wrItem.setDoc_id(detail.getDoc_id());
                        wrItem.setZiku_desc(detail.getS_description());
                        wrItem.setDate(detail.getDate());
                        wrItem.setCreateUserId(detail.getCreateUserId());
                        ArrayList<String> ttfurls = new ArrayList<>();
                        ttfurls.add(detail.getTtfurl());
                        wrItem.setTtfurl(ttfurls);
                        wrItem.setDownloadFileSize((int) detail.getFontZipSize());
                        wrItem.setAuthor(detail.getOwner_name());



                        FileDownload download = new FileDownload();
                        download.setType(2);
                        download.setDownloadUrl(wrItem.getTtfurl().get(0));
                        download.setDownloadFileSize(wrItem.getDownloadFileSize());
                        String zipName = wrItem.getZiku_name() + ".zip";
                        String ttfName = wrItem.getZiku_name() + ".ttf";
                        String localZipPath = StoragePaths.getDownloadTtfDir() + zipName;
                        String localTtfPath = StoragePaths.getDownloadTtfDir() + ttfName;
                        download.setZipName(zipName);
                        download.setTtfName(ttfName);
                        download.setLocalZipPath(localZipPath);
                        download.setLocalTTFPath(localTtfPath);
                        download.setLocalNamePicPath(localTtfPath + ".png");
                        download.setItem(wrItem);
                        // The listener is registered under the URL before enqueueing. On
                        // completion it bumps the server download count and goes on to image
                        // generation, and on error it ends the submit.
                        downloadManager.addCallback(download.getDownloadUrl(), new DownloadListener() {
                            @Override
                            protected void completed(BaseDownloadTask task) {
                                refreshDownloadCount(detail.getZiku_id());
                                generateInfoImage(finalChanged);
                            }

                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                                dismissProgressDialog();
                                ToastUtil.showRes(R.string.network_bad);
                            }
                        });

                        // Enqueues only when the download queue has no entry under this URL's key,
                        // so the same URL is not queued twice.
                        if (FontDownloadManager.getDownloadQueue().get(FontDownloadManager.getDownloadUrlKey(detail.getTtfurl())) == null) {

                            downloadManager.enqueue(download);
                        }


                    } else {
                        generateInfoImage(finalChanged);
                    }
                }

                @Override
                public void onFailure(String error) {
                    dismissProgressDialog();
                    ToastUtil.showRes(R.string.network_bad);
                }
            });
        } else {
            // The text-only path: no images to upload, and the edit flag is whatever the name
            // comparison gave.
            saveFontInfo(finalChanged, null);
        }
    }

    /**
     * Sends the new name and description with the edit flag. Result code "0" means saved, codes
     * "3", "4" and "5" map to specific rejection messages, and any other code shows a generic
     * failure.
     */
    private void saveFontInfo(final boolean edit, final ArrayList<String> uploadFiles) {
        Logger.logError(DEBUG_TAG, "editFontInfo begin");
        FontApiClient.getInstance().updateFontInfo(fontId, fontName, fontDesc, edit, true, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                String ret = (String) result;

                switch (ret) {
                    case "0":
                        // After a saved name change on a TTF font, the local file is renamed from
                        // the old name to the new name, and the local record is renamed only if
                        // the file rename succeeds. Then the generated images are uploaded before
                        // the screen closes.
                        if (hasTtf.equals("1") && edit) {

                            File ttf = new File(StoragePaths.getDownloadTtfDir() + originalName + ".ttf");
                            if (ttf.exists()) {
                                if (ttf.renameTo(new File(StoragePaths.getDownloadTtfDir() + fontName + ".ttf"))) {
                                    FontDetailItem item = LocalFontDao.getInstance().getFont("" + UserInfo.getInstance().getUserId(), fontId);
                                    if (item != null) {
                                        item.setZiku_name(fontName);
                                        LocalFontDao.getInstance().updateFont(item);
                                    }
                                }

                            }
                            Logger.logError(DEBUG_TAG, "uploadFontInfoImage begin");
                            FontApiClient.getInstance().uploadFontImages(fontDir, uploadFiles, new ResultCallback<Boolean>() {

                                @Override
                                public void onSuccess(Boolean result) {
                                    finishWithResult();
                                    dismissProgressDialog();
                                }

                                @Override
                                public void onFailure(String error) {
                                    // The file was already renamed and the server has the new
                                    // name, so the baseline moves to it; a later submit then no
                                    // longer treats the name as changed.
                                    originalName = fontName;
                                    dismissProgressDialog();
                                    ToastUtil.showRes(R.string.network_bad);
                                }
                            });

                            break;
                        }
                        finishWithResult();
                        dismissProgressDialog();
                        break;
                    case "5":
                        dismissProgressDialog();
                        ToastUtil.showIn(ActivityEditFontInfo.this, "字体简介含有敏感词", ToastUtil.defaultDuration);
                        break;
                    case "4":
                        dismissProgressDialog();
                        ToastUtil.showResIn(ActivityEditFontInfo.this, R.string.create_font_name_repeated, ToastUtil.defaultDuration);
                        break;
                    case "3":
                        dismissProgressDialog();
                        ToastUtil.showIn(ActivityEditFontInfo.this, "字体名含有敏感词", ToastUtil.defaultDuration);
                        break;
                    default:
                        dismissProgressDialog();
                        ToastUtil.showIn(ActivityEditFontInfo.this, "提交失败", ToastUtil.defaultDuration);
                        break;
                }
            }

            @Override
            public void onFailure(String error) {
                dismissProgressDialog();
                ToastUtil.showRes(R.string.network_bad);
            }
        });
    }

    private void generateInfoImage(boolean finalChanged) {
        Logger.logError(DEBUG_TAG, "generateFontInfoImage begin");
        // Generates info images for the edited name and passes the resulting file list to
        // saveFontInfo, which uploads them after the save succeeds.
        FontApiClient.getInstance().generateFontImages(this, fontDir, fontName, new ResultCallback<ArrayList<String>>() {

            @Override
            public void onSuccess(ArrayList<String> files) {
                Logger.logError(DEBUG_TAG, "generateFontInfoImage ok");
                saveFontInfo(finalChanged, files);
            }

            @Override
            public void onFailure(String error) {

                dismissProgressDialog();
                ToastUtil.show("提交失败");
            }
        });
    }

    private void finishWithResult() {

        Intent intent = new Intent();
        // Broadcasts "update_font_list" so listeners can reload, then returns the edited values.
        // isEditName compares the server's untrimmed name with the new name.
        intent.setAction("update_font_list");
        sendBroadcast(intent);

        Intent data = new Intent();
        data.putExtra("fontId", fontId);
        data.putExtra("fontName", fontName);
        data.putExtra("fontDesc", fontDesc);
        data.putExtra("isEditName", !fontDir.getFontName().equals(fontName));
        data.putExtra("hasTTF", hasTtf);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Status 2 means a local record exists, the file is present and its date matches the server
     * date; the record's local path is kept. Otherwise status is 1: any stale record is deleted,
     * the local path is cleared and an existing file is removed so the download starts fresh.
     */
    private void updateFontFileStatus(FontDetailItem detail, String ttfFilePath) {
        File localFile = new File(ttfFilePath);
        FontDetailItem temp = LocalFontDao.getInstance().getFont("" + UserInfo.getInstance().getUserId(), "" + detail.getZiku_id());
        if (temp != null) {
            if (localFile.exists() && detail.getDate() == temp.getDate()) {
                detail.setStatus(2);
                detail.setLocalPath(temp.getLocalPath());
                return;
            } else {
                detail.setStatus(1);
                detail.setLocalPath(null);
                LocalFontDao.getInstance().deleteFont("" + UserInfo.getInstance().getUserId(), temp);
            }
        }

        detail.setStatus(1);
        if (localFile.exists()) {
            if (!localFile.delete()) {
                Log.e("cyl", "updateFontFileStatus delete error");
            }
        }
    }

    private void refreshDownloadCount(int zikuId) {
        FontApi.getInstance().addDownload(zikuId, new FontApiCallback() {

            @Override
            public void onDownloadResult(boolean status, DownloadBean info) {

                // Posts a refresh event with the font id and new count only on a successful result
                // carrying an id; count must be numeric for parseInt.
                if (status && info != null && info.ziku_id != null) {
                    EventBus.getDefault().post(new MessageEventRefresh(4, info.ziku_id, null, Integer.parseInt(info.count)));
                }
            }
        });
    }

    private void showProgressDialog() {

        // Each call builds a new non-cancelable dialog. It hides the navigation bar, and on KitKat
        // and later also sets immersive mode.
        progressDialog = new android.support.v7.app.AppCompatDialog(this, R.style.progressdialog_backnotdim);
        ViewGroup progressDialogLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.font_detail_dialog, null);

        Window window = progressDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            } else {
                lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            window.setAttributes(lp);
        }

        ImageView progressImageView = (ImageView) progressDialogLayout.findViewById(R.id.font_detail_dialog_progress_image);
        // The spinner is the animated background of the dialog's image view and is started before
        // the dialog is shown.
        progressAnimation = (AnimationDrawable) progressImageView.getBackground();
        progressAnimation.start();
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.setContentView(progressDialogLayout);
    }

    /**
     * Stops the animation and releases both references; a second call does nothing, so every
     * failure branch can call it freely.
     */
    private void dismissProgressDialog() {

        if (progressDialog != null) {

            if (progressAnimation != null) {
                progressAnimation.stop();
                progressAnimation = null;
            }

            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * Callback for keyboard visibility changes, given the estimated keyboard height in pixels.
     */
    interface KeyboardListener {

        void onVisibilityChanged(boolean visible, int keyboardHeight);
    }

    /**
     * Watches every global layout pass of the window's decor view and estimates keyboard
     * visibility from how much of the screen height stays visible.
     */
    public void listenKeyboard(Activity activity, ActivityEditFontInfo.KeyboardListener in) {

        final View rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);

                int docoration = ScreenUtil.getScreenHeight(ActivityEditFontInfo.this);

                // Keyboard height is estimated as screen height minus visible frame height. On a
                // 2000 px screen with a 1200 px visible frame, the ratio is 0.6, below 0.8, so the
                // keyboard counts as visible with height 800. A 1900 px frame gives 0.95, which
                // counts as hidden.
                int diffValue = docoration - rect.height();
                // 可见区域低于屏幕高度的 80% 时视为软键盘弹出
                final boolean newVisible = 1.0 * rect.height() / docoration < 0.8;
                // The listener is called only when visibility flips, though the stored state is
                // updated on every pass.
                if (newVisible != keyboardShown) {

                    in.onVisibilityChanged(newVisible, diffValue);
                }
                keyboardShown = newVisible;
            };
        });
    }
}
