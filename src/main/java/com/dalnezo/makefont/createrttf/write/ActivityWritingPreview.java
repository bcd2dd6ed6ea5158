/*
 * Shows the characters of one handwritten font in a grid, lets the user find a single character,
 * switch between a draft mode with four columns and a preview mode with an adjustable zoom level,
 * and import the complete font file from the server. onCreate must run setupSlidingPane first to
 * read the font from the launching intent, then initViews, then loadData, which fills charItems on
 * a worker thread and binds it on the UI thread. charItems and fullCharItems are shared by
 * loading, searching and mode switching; fullCharItems is filled on the first mode switch. Zoom
 * level, the eye toggle and guide dismissals are kept in preferences keyed by user or font id.
 */
package com.dalnezo.makefont.createrttf.write;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.api.DownloadListener;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.ItemListener;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commutil.KeyboardUtils;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commutil.StringUtil;
import com.dalnezo.makefont.commutil.ZipUtil;
import com.dalnezo.makefont.commview.CancelableOneButtonDialog;
import com.dalnezo.makefont.commview.ProgressDialog2;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.createrttf.FontLogic;
import com.dalnezo.makefont.createrttf.RequestCallback;
import com.dalnezo.makefont.createrttf.database.TtfDatabase;
import com.dalnezo.makefont.javaBean.FontItem;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.lingala.zip4j.exception.ZipException;

public class ActivityWritingPreview extends BaseActivity implements View.OnClickListener {
    /**
     * Parsed with Integer.parseInt from fontItem.fontId; it is part of the ttf and zip file names
     * and of most preference keys.
     */
    private int fontId;
    private String fontName;
    private int userId;
    /**
     * Taken from the "writed_num" extra, or -1 when absent; loadCharList and switchMode compare it
     * with the database count, and a value of 0 or less blocks preview mode.
     */
    private int writtenCount;
    /**
     * Cap on list length while no font file is imported; onTtfReady also uses it as the scroll
     * target that shows the edit guide.
     */
    private int defaultCount = 100;
    private String smallImagePath;
    /**
     * Built as download dir + fontName + "-" + fontId + ".ttf", e.g. name "A" and id 12 give
     * "A-12.ttf"; prepareTtf checks this file before downloading, and the adapter receives the
     * same path.
     */
    private String ttfPath;
    private String upSc;
    private boolean isInputTtf; // 是否已导入字体文件
    private boolean hasTtf; // 是否有在线字体文件
    /**
     * Downloaded archive with the same base name as ttfPath; it is unzipped into the same download
     * directory.
     */
    private String zipPath;
    /**
     * Index from the "position" extra (default -1); refreshList reads charItems.get(position), so
     * the caller must pass an index that exists in the loaded list.
     */
    private int position = 0;
    /**
     * Deserialized from the "font_bean" extra and passed on to the writing screen after ttfIsInput
     * is overwritten.
     */
    private FontItem fontItem;

    private WritingDraftAdapter adapter;

    private View titleView;
    private EditText searchEditText;
    private View searchCancelView;
    private View searchContentView;
    private View searchWarnView;
    private RecyclerView recyclerView;
    private PreviewGridLayoutManager gridLayoutManager;
    private SpacingDecoration spacingDecoration;
    private ImageView eyeIcon;
    private View modeLayout;
    private View inputTtfGuideView;
    private View modeView;
    private TextView modeLevelText;
    private View editTextGuideView;
    private ProgressDialog2 progressDialog;

    /**
     * Cleared and refilled by loadCharList, which may run on a worker thread; the adapter reads it
     * only after runOnUiThread hands control back.
     */
    public ArrayList<FileUtil.CharEntry> charItems = new ArrayList<>();
    /**
     * Filled only while empty, inside switchMode; preview mode shows it when the ttf preview is
     * off.
     */
    public ArrayList<FileUtil.CharEntry> fullCharItems = new ArrayList<>();

    private ItemListener<FileUtil.CharEntry> itemListener = new ItemListener<FileUtil.CharEntry>() {
        @Override
        public void onClick(FileUtil.CharEntry item) {
            openCharPreview(item);
        }

        // Finds the clicked item's index in charItems by matching id; if no id matches, clickIndex
        // stays 0 and the writing screen opens at the first character.
        private void openCharPreview(FileUtil.CharEntry item) {
            // Passing true stores the guide flag even when the edit guide is already hidden, so it
            // does not come back after any character is opened.
            dismissEditGuide(true);
            int clickIndex = 0;
            for (int i = 0; i < charItems.size(); i++) {
                if (item.id.equals(charItems.get(i).id)) {
                    clickIndex = i;
                    break;
                }
            }
            Intent intent = new Intent(ActivityWritingPreview.this, ActivityFontCreateWritingPic.class);
            //表示该字体是否用户上传了ttf文件
            fontItem.ttfIsInput = isInputTtf ? "1" : "0";
            intent.putExtra("char_index", clickIndex);
            intent.putExtra("font_bean", fontItem);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtil.init(this);
        // setupSlidingPane must run before initViews, which reads fontName, fontId, isInputTtf and
        // ttfPath; loadData comes last because it uses recyclerView and adapter.
        setupSlidingPane();
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog still open from prepareTtf or switchMode when the activity
        // goes away.
        dismissProgress();
    }

    /**
     * Despite its name, reads the launching intent; the "font_bean" extra must be present and its
     * fontId numeric, or the cast or parseInt fails here.
     */
    private void setupSlidingPane() {
        Intent intent = getIntent();
        fontItem = (FontItem) getIntent().getSerializableExtra("font_bean");
        writtenCount = intent.getIntExtra("writed_num", -1);
        position = intent.getIntExtra("position", -1);
        fontId = Integer.parseInt(fontItem.fontId);
        fontName = fontItem.getFontName();
        // String concatenation turns a null path into the text "null" rather than a null
        // reference.
        smallImagePath = "" + fontItem.getSmallImagePath();
        // Both flags count as set only for "1" in any letter case; null or any other value gives
        // false.
        isInputTtf = "1".equalsIgnoreCase(fontItem.ttfIsInput);
        upSc = fontItem.upSc;
        hasTtf = "1".equalsIgnoreCase(fontItem.isHaveTtf);
        ttfPath = StoragePaths.getDownloadTtfDir() + fontName + "-" + fontId + ".ttf";
        String zipFileName = fontName + "-" + fontId + ".zip";
        zipPath = StoragePaths.getDownloadTtfDir() + zipFileName;
        userId = UserInfo.getInstance().getUserId();
    }

    private void initViews() {
        setContentView(R.layout.activity_writing_preview);

        findViewById(R.id.activity_writing_preview_back).setOnClickListener(this);
        titleView = findViewById(R.id.activity_writing_preview_title);
        TextView fontNameView = findViewById(R.id.activity_writing_preview_name);
        fontNameView.setText(fontName);

        searchContentView = findViewById(R.id.activity_writing_preview_search_content);
        searchWarnView = findViewById(R.id.activity_writing_preview_search_content_warn);
        findViewById(R.id.activity_writing_preview_search_icon).setOnClickListener(this);
        searchCancelView = findViewById(R.id.activity_writing_preview_search_cancel);
        searchCancelView.setOnClickListener(this);
        searchEditText = findViewById(R.id.activity_writing_preview_search_edit);
        // Gaining focus switches the screen to search: title, grid, mode controls and both guides
        // are hidden until cancel or a successful search.
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    titleView.setVisibility(View.GONE);
                    searchCancelView.setVisibility(View.VISIBLE);
                    searchContentView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    modeLayout.setVisibility(View.GONE);
                    dismissEditGuide(false);
                    inputTtfGuideView.setVisibility(View.GONE);
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // A null keyEvent is rejected first, so the key code and action checks below never
                // dereference null.
                if (keyEvent == null) {
                    return false;
                }
                // Continues when either the action is SEND or the key is ENTER.
                if ((actionId != EditorInfo.IME_ACTION_SEND) && (keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }
                // The DOWN event is consumed without searching, so search runs once per key press,
                // on ACTION_UP.
                if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
                    return true;
                }
                search();
                return true;
            }
        });

        recyclerView = findViewById(R.id.activity_writing_preview_list);
        // Draft mode always uses four columns; the stored zoom level is passed so the manager can
        // size its extra layout space.
        gridLayoutManager = new PreviewGridLayoutManager(this, 4);
        gridLayoutManager.setPreviewState(1, getPreviewLevel());
        recyclerView.setLayoutManager(gridLayoutManager);
        // width_1 is the base unit; updateSpacing multiplies it per mode.
        spacingDecoration = new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.width_1));
        spacingDecoration.updateSpacing(1);
        recyclerView.addItemDecoration(spacingDecoration);
        recyclerView.setItemViewCacheSize(100);

        adapter = new WritingDraftAdapter(String.valueOf(fontId), smallImagePath, ttfPath);
        adapter.setViewMode(1);
        adapter.setSpanCount(gridLayoutManager.getSpanCount());
        adapter.setItemListener(itemListener);
        recyclerView.setAdapter(adapter);

        eyeIcon = findViewById(R.id.activity_writing_preview_eye);
        eyeIcon.setOnClickListener(this);
        // The eye toggle only matters once a font file is imported, so it is hidden otherwise.
        eyeIcon.setVisibility(isInputTtf ? View.VISIBLE : View.GONE);
        modeLayout = findViewById(R.id.activity_writing_preview_mode_layout);
        findViewById(R.id.activity_writing_preview_input).setOnClickListener(this);
        findViewById(R.id.activity_writing_preview_mode_quit).setOnClickListener(this);
        findViewById(R.id.activity_writing_preview_mode_minus).setOnClickListener(this);
        findViewById(R.id.activity_writing_preview_mode_plus).setOnClickListener(this);
        modeView = findViewById(R.id.activity_writing_preview_mode);
        modeView.setOnClickListener(this);
        modeLevelText = findViewById(R.id.activity_writing_preview_mode_level);
        updateModeVisibility(1);

        inputTtfGuideView = findViewById(R.id.activity_writing_preview_guide_input_ttf);
        inputTtfGuideView.setOnClickListener(this);
        // Must come after the adapter is set, because showGuideTip asks adapter.getViewMode().
        showGuideTip();

        editTextGuideView = findViewById(R.id.activity_writing_preview_guide_edit_text);
        editTextGuideView.setOnClickListener(this);
    }

    /**
     * Runs the database query and Glide disk-cache clearing off the main thread, as Glide requires
     * for clearDiskCache; clearMemory, list binding and scrolling then run on the UI thread, as
     * Glide and views require.
     */
    private void loadData() {
        ThreadManager.executeWork(new Runnable() {
            @Override
            public void run() {
                loadCharList();
                Glide.get(ActivityWritingPreview.this).clearDiskCache();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(ActivityWritingPreview.this).clearMemory();

                        refreshList();
                        recyclerView.scrollToPosition(position);
                    }
                });
            }
        });
    }

    /**
     * refreshEyeIcon runs first so the adapter's ttf preview flag is set before the new items are
     * bound and the selected id chosen.
     */
    private void refreshList() {
        refreshEyeIcon();
        adapter.setItems(charItems);
        String charCode = charItems.get(position).id;
        adapter.setSelectedId(charCode);
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载字符列表
     */
    private void loadCharList() {
        //是否可以制作判断，用户写满100个字
        int newWrittenCount = TtfDatabase.getInstance().countWrittenChars("" + userId, "" + fontId, "" + defaultCount);
        // Limit is 100 only when no font file is imported, upSc is not "1" and the database count
        // equals writtenCount; otherwise 6886. E.g. writtenCount 40, database count 40, no import,
        // upSc "0" gives 100 rows; a database count of 41 gives 6886.
        int countLimit;
        if (!isInputTtf && !"1".equalsIgnoreCase(upSc) && writtenCount == newWrittenCount) {
            countLimit = defaultCount;
        } else {
            countLimit = 6886;
        }

        // Called on a worker thread from loadData but on the UI thread from onTtfReady.
        charItems.clear();
        charItems.addAll(TtfDatabase.getInstance().queryCharsInfo(userId, fontId, String.valueOf(countLimit)));
    }

    /**
     * Input is checked in order: empty after trim, invalid characters, then length over 1; length
     * counts UTF-16 units, so a character outside the basic plane (two units) is rejected as well.
     */
    private void search() {
        String searchChar = searchEditText.getText().toString().trim();
        if ("".equalsIgnoreCase(searchChar)) {
            ToastUtil.show("搜索内容不能为空");
            return;
        }
        if (StringUtil.containsInvalidChar(searchChar)) {
            ToastUtil.show("不支持输入Emoji表情符号");
            return;
        }
        if (searchChar.length() > 1) {
            ToastUtil.show("只能查找一个");
            return;
        }
        if (adapter.getViewMode() == 2) {
            EventReporter.reportEvent(ActivityWritingPreview.this, null, 239);
        } else {
            EventReporter.reportEvent(ActivityWritingPreview.this, null, 240);
        }

        // This local position shadows the field, so the index from the intent is left unchanged.
        int position = -1;
        String id = "";
        //查找这个字是否在提交的范围之中
        ArrayList<FileUtil.CharEntry> characters;
        // Searches the same list that switchMode binds to the adapter for the current mode, so the
        // found index is also the adapter position used for scrolling.
        if (adapter.getViewMode() == 2 && !adapter.isTtfPreviewMode()) {
            characters = fullCharItems;
        } else {
            characters = charItems;
        }
        for (int i = 0; i < characters.size(); i++) {
            FileUtil.CharEntry item = characters.get(i);
            if (searchChar.equals(item.character)) {
                position = i;
                id = item.id;
                break;
            }
        }

        KeyboardUtils.hideKeyboard(searchEditText, this);
        // Not found: the grid stays hidden and the warning panel is shown under the search bar.
        if (-1 == position) { // 未查找到用户输入的字
            ToastUtil.show("您查找的内容不在书写范围内");
            searchContentView.setVisibility(View.VISIBLE);
            searchWarnView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else { // 已查到
            searchContentView.setVisibility(View.GONE);
            searchWarnView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            modeLayout.setVisibility(View.GONE);

            // Found: the item is selected by id and its row is scrolled to the top.
            adapter.setSelectedId(id);
            adapter.notifyDataSetChanged();
            gridLayoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * The input guide shows only when the font has an online ttf, the "second" flag is still at
     * its default true, the "first" flag is already false, and the adapter is in draft mode.
     */
    private void showGuideTip() {
        boolean isFirst = PreferencesUtil.getBoolean(ActivityWritingPreview.this, "write_pic_ttf_tip_second" + fontId, true);
        boolean conflict = PreferencesUtil.getBoolean(ActivityWritingPreview.this, "write_pic_ttf_tip_first" + fontId, true);

        if (hasTtf && isFirst && !conflict && adapter.getViewMode() == 1) {
            inputTtfGuideView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The flag is stored only when the guide was visible, so dismissing an already-hidden guide
     * changes nothing.
     */
    private void dismissInputGuide() {
        //第一次引导使用字型库中选择字体
        if (inputTtfGuideView.getVisibility() == View.VISIBLE) {
            PreferencesUtil.putBoolean(ActivityWritingPreview.this, "write_pic_ttf_tip_second" + fontId, false);
            inputTtfGuideView.setVisibility(View.GONE);
        }
    }

    /**
     * The "third" flag key has no font id, so once it is stored the edit guide in onTtfReady stays
     * hidden for every font.
     */
    public void dismissEditGuide(boolean toSave) {
        if (editTextGuideView.getVisibility() == View.VISIBLE || toSave) {
            PreferencesUtil.putBoolean(ActivityWritingPreview.this, "write_pic_ttf_tip_third", false);
            editTextGuideView.setVisibility(View.GONE);
        }
    }

    private void refreshEyeIcon() {
        // Defaults to true, so after an import the ttf glyphs show until the user turns the eye
        // off.
        boolean isShowBigger = PreferencesUtil.getBoolean(ActivityWritingPreview.this, "show_hide_create_font" + fontId, true);
        eyeIcon.setImageResource(isShowBigger ? R.drawable.show_create_font_pic : R.drawable.close_create_font_pic);
        // ttf preview needs both an imported font and the eye toggle on.
        adapter.setTtfPreviewMode(isInputTtf && isShowBigger);
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses the local ttf file if it exists and is non-empty; otherwise, with a network, fetches
     * the font record for its download URL, downloads the zip to zipPath, unzips it, and renames
     * the first extracted file to ttfPath before calling onTtfReady.
     */
    private void prepareTtf() {
        File ttfFile = new File(ttfPath);
        if (ttfFile.exists() && ttfFile.length() > 0) { //已经下载了ttf文件
            onTtfReady();
        } else {
            if (NetworkUtil.isNetworkConnected(ActivityWritingPreview.this)) {
                showProgress(ActivityWritingPreview.this, false, "");
                FontApiClient.getInstance().getFontItem(fontId + "", new ResultCallback<FontItem>() {
                    @Override
                    public void onSuccess(final FontItem item) {
                        // Each network callback returns early when this activity is no longer in
                        // the activity stack, so no dialog or view of a closed screen is touched.
                        if (!ActivityStack.containsSameActivity(ActivityWritingPreview.this)) {
                            return;
                        }
                        // setForceReDownload(true) makes FileDownloader fetch the archive again
                        // even if a file already sits at zipPath.
                        FileDownloader.getImpl().create(item.getTtfPath())
                                .addHeader("Referer", "https://fonts.example")
                                .setPath(zipPath)
                                .setForceReDownload(true)
                                .setListener(new DownloadListener() {
                                    @Override
                                    protected void completed(BaseDownloadTask task) {
                                        if (!ActivityStack.containsSameActivity(ActivityWritingPreview.this)) {
                                            return;
                                        }
                                        dismissProgress();
                                        try {
                                            File[] files = ZipUtil.unzipFromPath(zipPath, StoragePaths.getDownloadTtfDir(), "", true);
                                            // When the archive yields no files or the rename
                                            // fails, the progress is already dismissed and no
                                            // message or onTtfReady follows.
                                            if (files != null && files.length > 0) {
                                                if (files[0].renameTo(ttfFile)) {
                                                    onTtfReady();
                                                }
                                            }
                                        } catch (ZipException e) {
                                            e.printStackTrace();
                                            ToastUtil.show("字体文件解压失败，请重试");
                                        }
                                    }

                                    @Override
                                    protected void error(BaseDownloadTask task, Throwable e) {
                                        if (!ActivityStack.containsSameActivity(ActivityWritingPreview.this)) {
                                            return;
                                        }
                                        dismissProgress();
                                        ToastUtil.show("字体文件下载失败，请重试");
                                    }
                                }).start();
                    }

                    @Override
                    public void onFailure(String msg) {
                        if (!ActivityStack.containsSameActivity(ActivityWritingPreview.this)) {
                            return;
                        }
                        dismissProgress();
                        ToastUtil.showRes(R.string.network_bad);
                    }
                });
            } else {
                ToastUtil.showRes(R.string.network_bad);
            }
        }
    }

    /**
     * Marks the font as imported, reports it through inputTtfCheck, reloads the list (now capped
     * at 6886 because isInputTtf is true) and rebinds it; the edit guide is shown, scrolled to
     * index 100, only while its flag is still true.
     */
    private void onTtfReady() {
        isInputTtf = true;
        eyeIcon.setVisibility(View.VISIBLE);
        inputTtfCheck();
        loadCharList();
        refreshList();
        if (PreferencesUtil.getBoolean(ActivityWritingPreview.this, "write_pic_ttf_tip_third", true)) {
            gridLayoutManager.scrollToPositionWithOffset(defaultCount, 0);
            editTextGuideView.setVisibility(View.VISIBLE);
        }
        showTipDialog();
        // Posts a refresh event with code 10 and this font id to other EventBus subscribers.
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEventRefresh(10, fontId + "", "", ""));
    }

    /**
     * Non-cancelable notice that shows writtenCount inside the message; both the button and the
     * close icon only dismiss it.
     */
    private void showTipDialog() {
        String contentStr = "共导入6886个字\r\n其中包括您书写的" + writtenCount + "字";
        CancelableOneButtonDialog.CancelableOneButtonDialogBuilder builder = new CancelableOneButtonDialog.CancelableOneButtonDialogBuilder(ActivityWritingPreview.this).setTitle("【温馨提示】");
        builder.setMessage(contentStr, Gravity.START)
                .setButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCloseListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).build().show();
    }

    private void inputTtfCheck() {
        FontLogic.getInstance().inputTtfState("" + fontId, new RequestCallback() {
            @Override
            public void onInputTtfChecked(boolean success, CommRequestResponse byteResponse) {
                // The flag is stored whether or not the server call succeeded, since success is
                // not checked.
                PreferencesUtil.putBoolean(ActivityWritingPreview.this, fontId + "input_ttf_local_save", true);
            }
        });
    }

    /**
     * Per-user zoom level, default 5; setPreviewLevel keeps stored values within 1 to 8.
     */
    private int getPreviewLevel() {
        return PreferencesUtil.getInt(ActivityWritingPreview.this, "writing_preview_mode_level" + userId, 5);
    }

    private void setPreviewLevel(int level) {
        // Icons are updated before the range check, so at level 1 the minus icon and at level 8
        // the plus icon turn white even when the request is rejected.
        findViewById(R.id.activity_writing_preview_mode_minus_icon).setBackgroundResource(
                level <= 1 ? R.drawable.writing_preview_minus_white : R.drawable.writing_preview_minus_gray);
        findViewById(R.id.activity_writing_preview_mode_plus_icon).setBackgroundResource(
                level >= 8 ? R.drawable.writing_preview_plus_white : R.drawable.writing_preview_plus_gray);
        // Out-of-range requests (0 from minus at 1, 9 from plus at 8) only show a toast; nothing
        // is stored or relaid out.
        if (level < 1) {
            ToastUtil.show("已缩小到最小值");
            return;
        }
        if (level > 8) {
            ToastUtil.show("已放大到最大值");
            return;
        }
        PreferencesUtil.putInt(this, "writing_preview_mode_level" + userId, level);
        modeLevelText.setText(String.valueOf(level));
        // Columns are 9 - level: level 1 gives 8 columns, level 8 gives 1 column, the default 5
        // gives 4.
        int spanCount = 9 - level;
        // Fewer columns mean larger cells, so cached smaller bitmaps are dropped from Glide's
        // memory cache first.
        if (adapter.getSpanCount() > spanCount) {
            Glide.get(this).clearMemory();
        }
        adapter.setSpanCount(spanCount);
        gridLayoutManager.setSpanCount(spanCount);
        // Re-scrolls to the first visible item so the same characters stay on top after the column
        // count changes.
        gridLayoutManager.scrollToPositionWithOffset(gridLayoutManager.findFirstVisibleItemPosition(), 0);

        // Reports an analytics event with the new level, including when switchMode re-applies the
        // stored level.
        HashMap<String, String> eventValue = new HashMap<>();
        eventValue.put("on_click", "level" + level);
        MobclickAgent.onEvent(ActivityWritingPreview.this, EventReporter.eventNames[245], eventValue);
    }

    /**
     * Shows a full-screen progress, waits one second on a worker thread, loads fullCharItems if
     * still empty, then on the UI thread rebinds the grid for viewMode (1 draft, 2 preview) and
     * scrolls to the selected item.
     */
    private void switchMode(final int viewMode) {
        showProgress(this, true, viewMode == 2 ?
                "切换预览模式…" : "切换字稿模式…");
        ThreadManager.executeWork(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (fullCharItems.size() == 0) {
                    //是否可以制作判断，用户写满100个字
                    int newWrittenCount = TtfDatabase.getInstance().countWrittenChars("" + userId, "" + fontId, "" + defaultCount);
                    int queryLimit;
                    // Same limit rule as loadCharList: 100 rows unless a font is imported, upSc is
                    // "1", or the database count differs from writtenCount.
                    if (!isInputTtf && !"1".equalsIgnoreCase(upSc) && writtenCount == newWrittenCount) {
                        queryLimit = defaultCount;
                    } else {
                        queryLimit = 6886;
                    }

                    fullCharItems.addAll(TtfDatabase.getInstance().queryWrittenChars(userId, fontId, String.valueOf(queryLimit)));
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(ActivityWritingPreview.this).clearMemory();

                        // Draft mode resets to four columns; preview mode applies the stored
                        // level, which sets the column count, and shows charItems only in ttf
                        // preview.
                        if (viewMode == 1) {
                            gridLayoutManager.setSpanCount(4);
                            adapter.setItems(charItems);
                        } else {
                            setPreviewLevel(getPreviewLevel());
                            adapter.setItems(adapter.isTtfPreviewMode() ?
                                    charItems : fullCharItems);
                        }
                        // Layout manager, decoration and adapter all get the new mode before
                        // notifyDataSetChanged, so the rebind uses matching spacing and column
                        // count.
                        gridLayoutManager.setPreviewState(viewMode, getPreviewLevel());
                        spacingDecoration.updateSpacing(viewMode);
                        adapter.setViewMode(viewMode);
                        adapter.setSpanCount(gridLayoutManager.getSpanCount());
                        adapter.notifyDataSetChanged();
                        int selectPosition = adapter.findSelectedPosition();
                        gridLayoutManager.scrollToPositionWithOffset(selectPosition, 0);

                        // 稍后关闭进度框并切换右侧按钮
                        postOnMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                updateModeVisibility(viewMode);
                            }
                        }, 10);
                    }
                });
            }
        });
    }

    /**
     * 右侧UI切换
     */
    private void updateModeVisibility(int viewMode) {
        View previewGroup = findViewById(R.id.activity_writing_preview_preview_group);
        View inputTtfGroup = findViewById(R.id.activity_writing_preview_input_group);
        if (viewMode == 1) {
            inputTtfGroup.setVisibility(hasTtf ? View.VISIBLE : View.GONE);
            modeView.setVisibility(View.VISIBLE);
            previewGroup.setVisibility(View.GONE);
            eyeIcon.setVisibility(isInputTtf ? View.VISIBLE : View.GONE);
        } else {
            inputTtfGroup.setVisibility(View.GONE);
            modeView.setVisibility(View.GONE);
            previewGroup.setVisibility(View.VISIBLE);
            eyeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Full-screen dialogs use a gray background, others a white one with a dimmed backdrop; the
     * new dialog replaces the reference that dismissProgress closes.
     */
    private void showProgress(Context context, boolean isFullScreen, String msg) {
        int bgNColor = R.color.gray_888888;
        if (!isFullScreen) {
            bgNColor = R.color.white;
        }
        progressDialog = new ProgressDialog2(context,
                isFullScreen ? R.style.dialog_fullscreen : R.style.progressdialog_backdim, msg,
                getResources().getColor(bgNColor), false);
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks closer together than 500 ms are ignored, so mode switches or downloads are not
        // started twice.
        if (AppUtil.isRapidClick(500)) {
            return;
        }
        switch (v.getId()) {
            case R.id.activity_writing_preview_back:
                finish();
                break;
            case R.id.activity_writing_preview_search_icon: // 搜索
                search();
                break;
            case R.id.activity_writing_preview_search_cancel: // 取消搜索
                // Restores the normal grid layout that the focus listener hid, then re-checks
                // whether the input guide should appear.
                searchEditText.setText("");
                searchEditText.clearFocus();
                titleView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                modeLayout.setVisibility(View.VISIBLE);
                searchCancelView.setVisibility(View.GONE);
                searchContentView.setVisibility(View.GONE);
                searchWarnView.setVisibility(View.GONE);
                KeyboardUtils.hideKeyboard(searchEditText, this);
                showGuideTip(); // 取消搜索后重新判断是否显示引导
                break;
            case R.id.activity_writing_preview_eye: // 眼睛
                // Flips the per-font eye flag, reading it with the same default true used by
                // refreshEyeIcon.
                PreferencesUtil.putBoolean(ActivityWritingPreview.this, "show_hide_create_font" + fontId,
                        !PreferencesUtil.getBoolean(ActivityWritingPreview.this, "show_hide_create_font" + fontId, true));
                refreshEyeIcon();
                break;
            case R.id.activity_writing_preview_input: // 使用字型库中的字体
                EventReporter.reportEvent(ActivityWritingPreview.this, null, 119);
                dismissInputGuide();
                prepareTtf();
                break;
            case R.id.activity_writing_preview_mode: // 预览模式
                // Also blocks when the "writed_num" extra was missing, since writtenCount is then
                // -1.
                if (writtenCount <= 0) {
                    ToastUtil.show("写了字的预览效果更好呦~");
                    break;
                }
                EventReporter.reportEvent(ActivityWritingPreview.this, null, 235);
                dismissInputGuide();
                dismissEditGuide(false);
                switchMode(2);
                break;
            case R.id.activity_writing_preview_mode_quit: // 退出预览模式
                EventReporter.reportEvent(ActivityWritingPreview.this, null, 238);
                switchMode(1);
                break;
            case R.id.activity_writing_preview_mode_minus: // -
                EventReporter.reportEvent(ActivityWritingPreview.this, null, 237);
                // The stored level minus or plus one is passed on; setPreviewLevel rejects 0 and 9
                // with a toast.
                setPreviewLevel(getPreviewLevel() - 1);
                break;
            case R.id.activity_writing_preview_mode_plus: // +
                EventReporter.reportEvent(ActivityWritingPreview.this, null, 236);
                setPreviewLevel(getPreviewLevel() + 1);
                break;
            case R.id.activity_writing_preview_guide_input_ttf:
                dismissInputGuide();
                break;
            case R.id.activity_writing_preview_guide_edit_text:
                dismissEditGuide(true);
                break;
        }
    }

    /**
     * Grid layout manager that lays out extra off-screen rows, sized by the preview mode and zoom
     * level set through setPreviewState.
     */
    public static class PreviewGridLayoutManager extends GridLayoutManager {
        private int previewMode = 1;
        private int previewLevel = 5;

        PreviewGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        void setPreviewState(int mode, int level) {
            this.previewMode = mode;
            this.previewLevel = level;
        }

        @Override
        protected int getExtraLayoutSpace(final RecyclerView.State state) {
            int spanCount = getSpanCount();
            // Extra space is added only in mode 1 with a level below 5. A zero getSpanCount() result returns
            // early, which also keeps the division below from dividing by zero.
            if (spanCount == 0 || previewMode != 1 || previewLevel >= 5) {
                return super.getExtraLayoutSpace(state);
            }

            // 级别较小时按级别加大额外布局空间
            int newMiB = MainApplication.getInstance().getScreenHeight() * ((9 - previewLevel) * 3 / spanCount);
            return newMiB;
        }
    }

    /**
     * Puts the same offsets on both sides of every item, so the gap between two neighbours is
     * twice the offset.
     */
    private static class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        private int horizontalOffset;
        private int verticalOffset;

        SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        /**
         * Mode 1 uses 5 units horizontally and 2.5 vertically, other modes 3.5 and 2.5; casts
         * truncate, e.g. a 3 px unit gives 15 and 7 in mode 1, 10 and 7 otherwise.
         */
        void updateSpacing(int viewMode) {
            if (viewMode == 1) {
                horizontalOffset = spacing * 5;
                verticalOffset = (int) (spacing * 2.5f);
            } else {
                horizontalOffset = (int) (spacing * 3.5f);
                verticalOffset = (int) (spacing * 2.5f);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(horizontalOffset, verticalOffset, horizontalOffset, verticalOffset);
        }
    }
}
