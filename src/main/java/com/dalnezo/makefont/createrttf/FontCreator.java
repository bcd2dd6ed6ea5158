/*
 * Opens one of the user's fonts for further work. openFont fetches the font's record from the
 * server and picks one of three flows by fontType and actName: a camera-page flow
 * (prepareFontCreate then startCameraDetail), a config-file flow (syncRemoteFont then
 * startWritingPic), or a model-based flow (openPersonalFontDetail then syncFontPages). Each flow
 * compares the server's completed count and date with local database counts and a locally stored
 * update time. When the server is ahead, it pulls page images and split character names into the
 * local tables, sets page statuses, stores the server date and then starts the screen. Callback UI
 * work is posted to the main thread with runOnUiThread or mainHandler, so context must be an
 * Activity. The static flows use the shared ProgressDialogHelper, and the instance flows share the
 * single loadingDialog field.
 */
package com.dalnezo.makefont.createrttf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.PersonalFontCameraLogic;
import com.dalnezo.makefont.api.ResponseCallback;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.BigPicItem;
import com.dalnezo.makefont.commbean.CameraSplittedSmallPicNamesArr;
import com.dalnezo.makefont.commbean.MovableCodePageList;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.NumberFormatUtil;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commutil.StorageUtil;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commutil.http.StringUtil;
import com.dalnezo.makefont.commview.PdfProgressDialogHelper;
import com.dalnezo.makefont.commview.ProgressDialog2;
import com.dalnezo.makefont.commview.ProgressDialogHelper;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.createrttf.camera.ActivityCameraDetail;
import com.dalnezo.makefont.createrttf.cameraevent.ActivityPersonalFontCreateActiveDetailNew;
import com.dalnezo.makefont.createrttf.cameraevent.CameraActiveCallback;
import com.dalnezo.makefont.createrttf.cameraevent.CameraActiveLogic;
import com.dalnezo.makefont.createrttf.database.FontCharDatabase;
import com.dalnezo.makefont.createrttf.database.FontDbManager;
import com.dalnezo.makefont.createrttf.database.TtfDatabase;
import com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPic;
import com.dalnezo.makefont.javaBean.FontItem;
import com.dalnezo.makefont.upload.UploadQueue;
import com.dalnezo.makefont.upload.UploadStarter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds per-instance UI state (context, handler, dialog), while the camera and config-file flows
 * are static and reach the UI only through their Context argument.
 */
public class FontCreator {

    /**
     * A zero-length array used purely as a monitor. Being static, it is shared by every
     * FontCreator, so concurrent config syncs cannot both run the table existence check and create
     * the chars table.
     */
    private static final byte[] LOCK = new byte[0];
    /**
     * Used for network checks, toasts, dialogs and starting activities. Several callbacks cast it
     * to Activity, so those paths need an Activity here.
     */
    private Context context;
    /**
     * Bound to the main looper, so runnables posted from openPersonalFontDetail's network callback
     * run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null whenever no dialog is active. showLoading creates it lazily and hideLoading nulls it,
     * so the next show builds a new dialog with that call's cancelable flag.
     */
    private ProgressDialog2 loadingDialog;

    public FontCreator(Context context) {
        this.context = context;
    }

    /**
     * Dismisses any loading dialog this instance left open. It does not cancel the pending
     * request, so that request's callback may still hide the dialog or start a screen later.
     */
    public void refresh() {
        hideLoading();
    }

    /**
     * Entry point of the class. It needs a network to fetch the FontItem, and every failure (no
     * network, null item, onFailure, unknown isDelete) ends in the same network-bad toast.
     */
    public void openFont(String fontId) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            // The dialog is cancelable here so the user can back out of the metadata fetch; each
            // outcome below hides it before branching.
            showLoading(context, true);
            FontApiClient.getInstance().getFontItem(fontId, new ResultCallback<FontItem>() {
                @Override
                public void onSuccess(FontItem fontItem) {
                    hideLoading();
                    // A null item is treated like a network failure rather than a deleted font.
                    if (fontItem == null) {
                        ToastUtil.showRes(R.string.network_bad);
                        return;
                    }
                    // isDelete "0" means the font is live. Within that, fontType "1" with a
                    // non-empty actName goes to the model flow, "1" without actName goes to the
                    // camera flow, and "2" goes to the config-file flow. Any other fontType does
                    // nothing beyond hiding the dialog.
                    if ("0".equals(fontItem.isDelete)) {
                        if ("1".equals(fontItem.fontType)) {
                            if (!StringUtil.isEmpty(fontItem.actName)) {
                                openPersonalFontDetail(FontCreator.this.context, fontItem);
                            } else {
                                prepareFontCreate(FontCreator.this.context, fontItem);
                            }
                        } else if ("2".equals(fontItem.fontType)) {
                            syncRemoteFont(FontCreator.this.context, fontItem);
                        }
                    } else if ("1".equals(fontItem.isDelete)) {
                        ToastUtil.show("字体已在其它设备删除");
                    } else {
                        ToastUtil.showRes(R.string.network_bad);
                    }
                }

                @Override
                public void onFailure(String error) {
                    hideLoading();
                    ToastUtil.showRes(R.string.network_bad);
                }
            });
        } else {
            ToastUtil.showRes(R.string.network_bad);
        }
    }

    /**
     * Static camera-page flow. It decides whether the server holds pages newer than the local
     * database, syncs them if so, and otherwise possibly refreshes split images after a deadline
     * before opening the camera detail screen. Its progress dialog is the ProgressDialogHelper
     * singleton, not loadingDialog.
     */
    private static void prepareFontCreate(final Context context, final FontItem fontItem) {

        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            // 无网络请刷新
            ToastUtil.showResIn(context, R.string.network_bad_null_refresh, ToastUtil.longDuration);
            return;
        }

        // isNewFont selects TtfDatabase or FontCharDatabase for every table call below; the two
        // stores use different table names and method names for the same steps.
        final boolean isNewFont = "1".equals(fontItem.isNewFont);

        // Same event report that syncRemoteFont makes, sent before any local or network check.
        EventReporter.reportEvent(context, null, 1);
        // This value is written by setFontCreateUpdateTime only after a complete sync, so
        // comparing it with the server date detects server changes since the last successful sync.
        Long updateTime = FontConfig.getInstance().getFontCreateUpdateTime(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()));
        int databaseCountFinished = 0;
        // If counting throws, databaseCountFinished stays 0. The count test below then forces a
        // sync whenever the server reports any completed characters.
        try {
            if (isNewFont) {
                databaseCountFinished = TtfDatabase.getInstance().countWrittenCharsInTable(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()));
            } else {
                databaseCountFinished = FontCharDatabase.getInstance().countWritten(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs the local written count before it is compared with the server's completeCount.
        Logger.logError("databaseCountFinished -------> ", databaseCountFinished + "");

        // Sync is needed when the server has completed characters and either its date is newer or
        // the local count falls short. Example: completeCount 120, local count 100, equal times
        // gives a sync. Local count 130 with equal times gives no sync, because only a lower local
        // count triggers it here.
        if (NumberFormatUtil.parseInt(fontItem.getCompleteCount()) > 0 && (updateTime < Long.valueOf(fontItem.getDate()) || databaseCountFinished < NumberFormatUtil.parseInt(fontItem.getCompleteCount()))) {
            // 服务器上有已写好还未更新的字
            if (!StorageUtil.checkExternalStorage(context, false)) { //存储卡无法访问
                // Storage is checked before any download because page images and the font-name
                // image are written to local files.
                ToastUtil.showIn(context, "存储卡无法访问或空间不足", ToastUtil.defaultDuration);
                return;
            }

            // Network is checked again just before the sync; if it fails the flow stops with a
            // toast and nothing local changes.
            if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
                return;
            }

            // 更新大图，更新数据库，更新切分图，更新activity
            ProgressDialogHelper.getInstance().show(context, "", false, true, null, null);
            // Fetches the page images. Each branch of the callbacks below ends by dismissing the
            // ProgressDialogHelper dialog shown just above, either with a toast or with
            // navigation.
            PersonalFontCameraLogic.getInstance().fetchBigPic("" + UserInfo.getInstance().getUserId(), fontItem.getFontId(), new ResponseCallback() {
                @Override
                public void onBigPicResult(final boolean success, final BigPicItem item) {
                    super.onBigPicResult(success, item);

                    // 在其这里线程里直接进行数据表检查，是否存在，不存在创建，因为之后直接进行图片的插入和更新，
                    if (isNewFont) {
                        // Tables are named prefix_userId_fontId and must exactly match what the
                        // database classes create. They are ensured before any update because the
                        // page-image update and the later char import write into them.
                        if (!TtfDatabase.getInstance().tableExists("tb_ttf_chars_info_" + UserInfo.getInstance().getUserId() + "_" + fontItem.getFontId())) {
                            TtfDatabase.getInstance().createCharsTable(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()));
                        }
                        if (!TtfDatabase.getInstance().tableExists("tb_ttf_page_info_" + UserInfo.getInstance().getUserId() + "_" + fontItem.getFontId())) {
                            TtfDatabase.getInstance().createPageInfoTable(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()));
                        }
                    } else {
                        if (!FontCharDatabase.getInstance().isTableExist("tb_usercreatedfontcharsinfo_" + UserInfo.getInstance().getUserId() + "_" + fontItem.getFontId())) {
                            FontCharDatabase.getInstance().createCharsInfoTable(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()));
                        }
                        if (!FontCharDatabase.getInstance().isTableExist("tb_usercreatedfont_page_info_" + UserInfo.getInstance().getUserId() + "_" + fontItem.getFontId())) {
                            FontCharDatabase.getInstance().createPageInfoTable(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()));
                        }
                    }

                    // Page image paths are updated only for a non-empty list; the tables above are
                    // created regardless of the fetch result.
                    if (success && item != null && item.picarray != null && item.picarray.size() > 0) {
                        if (isNewFont) {
                            TtfDatabase.getInstance().updatePageImages(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()), new ArrayList(item.picarray));
                        } else {
                            FontCharDatabase.getInstance().updatePageImagePaths(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()), new ArrayList(item.picarray));
                        }
                    }

                    // Clears the ImageLoader disk cache so later image loads fetch afresh instead
                    // of reusing cached files from before the sync.
                    ImageLoader.getInstance().clearDiskCache();

                    ((Activity) context).runOnUiThread(new Runnable() {
                        // Rest of the flow is posted to the UI thread of the Activity behind
                        // context.
                        @Override
                        public void run() {
                            if (success && item != null && item.picurl != null && !item.picurl.equals("") && !item.picurl.equals("null")) {
                                // 在这里下载字体名称
                                if (!StringUtil.isEmpty(fontItem.namePic)) {
                                    // The font-name image is downloaded on a worker thread and
                                    // nobody waits for it. Download or write errors are printed
                                    // only, and navigation goes ahead either way.
                                    ThreadManager.getInstance().executeWork(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Bitmap fontNameImg = BitmapUtils.downloadBitmap(fontItem.namePic);
                                                if (fontNameImg != null) {
                                                    // Written as PNG with quality 100 to the per-font
                                                    // name-image path.
                                                    BitmapUtils.writePngFile(fontNameImg, StoragePaths.getFontNameImage(fontItem.getFontId() + ""), 100);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                                // Second fetch: names of the split character images, which fill
                                // the per-character rows.
                                PersonalFontCameraLogic.getInstance().fetchCameraSmallPics(fontItem.getFontId(), new ResponseCallback() {
                                    @Override
                                    public void onSmallPicsResult(final boolean success, final CameraSplittedSmallPicNamesArr item) {
                                        // Import happens only for a non-empty list. When AppConfig
                                        // is not initialized, "0" is passed instead of the server
                                        // deadline.
                                        if (success && item != null && item.picarr != null && item.picarr.size() > 0) {
                                            // 字表现场创建字体信息
                                            if (isNewFont) {
                                                TtfDatabase.getInstance().importCharImages(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()), new ArrayList(item.picarr), AppConfig.isInitialized ? item.deadline : "0");
                                            } else {
                                                FontCharDatabase.getInstance().importCharImages(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()), new ArrayList(item.picarr), AppConfig.isInitialized ? item.deadline : "0");
                                            }
                                            // Page statuses are recomputed on a worker thread
                                            // after the import, then control hops back to the UI
                                            // thread to navigate.
                                            ThreadManager.getInstance().executeWork(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // 解析现场表的集合
                                                    ArrayList<Integer> resultList = null;
                                                    // For each store, resultList holds written counts
                                                    // per page for this font and sourceList holds the
                                                    // total character slots per template page, both
                                                    // indexed from page 1 at position 0.
                                                    ArrayList<Integer> sourceList = null;
                                                    if (isNewFont) {
                                                        resultList = TtfDatabase.getInstance().listCharPageCounts(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()));
                                                        sourceList = TtfDatabase.getInstance().listAllPageCounts();
                                                    } else {
                                                        resultList = FontCharDatabase.getInstance().getWrittenCountsPerPage(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()));
                                                        sourceList = FontCharDatabase.getInstance().getPageCharCounts();
                                                        Logger.logError("test", "sourceList = " + sourceList);
                                                    }
                                                    // 比较相同位置的标志大小，相同说明写完  result总数不大于source拼图总数
                                                    if (resultList != null && sourceList != null && resultList.size() <= sourceList.size() && resultList.size() > 0) {
                                                        // Runs only when resultList is non-empty and no
                                                        // longer than sourceList, so every index i is valid
                                                        // in both. Otherwise no status changes and just a
                                                        // log line is written.
                                                        for (int i = 0; i < resultList.size(); i++) {
                                                            // A page whose written count equals its total and is
                                                            // above zero gets status 4; all others get 3. Page
                                                            // ids are 1-based and zero-padded to three digits.
                                                            // Example: resultList [20, 15] and sourceList [20,
                                                            // 20] give "001" status 4 and "002" status 3.
                                                            if (resultList.get(i).intValue() == sourceList.get(i).intValue() && resultList.get(i) > 0) {
                                                                // 拼图切出之前更新状态为 4
                                                                if (isNewFont) {
                                                                    TtfDatabase.getInstance().updatePageStatus(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()), 4, String.format(Locale.getDefault(), "%03d", (i + 1)));
                                                                } else {
                                                                    FontCharDatabase.getInstance().updatePageStatus(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()), 4, String.format(Locale.getDefault(), "%03d", (i + 1)));
                                                                }
                                                            } else {
                                                                if (isNewFont) {
                                                                    TtfDatabase.getInstance().updatePageStatus(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()), 3, String.format(Locale.getDefault(), "%03d", (i + 1)));
                                                                } else {
                                                                    FontCharDatabase.getInstance().updatePageStatus(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()), 3, String.format(Locale.getDefault(), "%03d", (i + 1)));
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        // 错误
                                                        Log.i("splitInfo", "切分小图数据插入错误");
                                                    }
                                                    ((Activity) context).runOnUiThread(new Runnable() {
                                                        // This is the only sync path in this flow that
                                                        // stores the server date as the update time, so a
                                                        // failed sync leaves the old time and the next open
                                                        // tries again.
                                                        @Override
                                                        public void run() {
                                                            // Dismissing happens here, after the worker
                                                            // finishes, so the dialog covers the whole import
                                                            // and status pass.
                                                            ProgressDialogHelper.getInstance().dismiss();
                                                            FontConfig.getInstance().setFontCreateUpdateTime(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()), fontItem.getDate());
                                                            startCameraDetail(context, fontItem);
                                                        }
                                                    });
                                                }
                                            });
                                        } else {
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                // Small-picture fetch failed. The dialog is
                                                // dismissed and a toast shown; page image paths set
                                                // earlier stay, but the update time is not stored.
                                                @Override
                                                public void run() {
                                                    ProgressDialogHelper.getInstance().dismiss();
                                                    ToastUtil.showIn(context, "服务器或网络故障，请稍候再试", ToastUtil.defaultDuration);
                                                }
                                            });
                                        }
                                    }
                                });
                            } else {
                                // picurl missing or "null": same failure outcome as a failed
                                // small-picture fetch.
                                ProgressDialogHelper.getInstance().dismiss();
                                ToastUtil.showIn(context, "服务器或网络故障，请稍候再试", ToastUtil.defaultDuration);
                            }
                        }
                    });
                }
            });
        } else {
            // No newer server data. The locally stored deadline decides whether split images
            // should still be refreshed before opening. It is parsed as a long and compared with
            // currentTimeMillis in milliseconds.
            String dbDeadline = FontConfig.getInstance().getLocalDeadline(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()));
            Logger.logError("System.currentTimeMillis", "" + System.currentTimeMillis());
            Logger.logError("localDeadline", "" + dbDeadline);
            // The refresh happens only when AppConfig is initialized and the current time is past
            // the stored deadline; otherwise the screen opens at once.
            if (AppConfig.isInitialized && System.currentTimeMillis() > Long.valueOf(dbDeadline)) {
                // 已经过了上次配置所说的时间 先去拼图，再进行是否还有未写的字体
                ProgressDialogHelper.getInstance().show(context, "", false, false, null, null);
                // Non-cancelable dialog here, unlike the cancelable one used for the full sync.
                PersonalFontCameraLogic.getInstance().fetchCameraSmallPics(fontItem.getFontId(), new ResponseCallback() {
                    @Override
                    public void onSmallPicsResult(final boolean success, final CameraSplittedSmallPicNamesArr item) {
                        // Imports only a non-empty result; a failed fetch leaves the tables as
                        // they were.
                        if (success && item != null && item.picarr != null && item.picarr.size() > 0) {
                            // 字表现场创建字体信息
                            if (isNewFont) {
                                TtfDatabase.getInstance().importCharImages(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()), new ArrayList(item.picarr), AppConfig.isInitialized ? item.deadline : "0");
                            } else {
                                FontCharDatabase.getInstance().importCharImages(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()), new ArrayList(item.picarr), AppConfig.isInitialized ? item.deadline : "0");
                            }
                        }
                        ((Activity) context).runOnUiThread(new Runnable() {
                            // Navigation happens whether the refresh succeeded or not.
                            @Override
                            public void run() {
                                ProgressDialogHelper.getInstance().dismiss();
                                startCameraDetail(context, fontItem);
                            }
                        });
                    }
                });
            } else { // 没有服务器上传过布码或是没有进行到一定时间的网络拼图，直接进行logic和跳转的分发
                startCameraDetail(context, fontItem);
            }
        }
    }

    /**
     * Opens the camera detail screen with the FontItem under "font_info". Any running instance is
     * removed from ActivityStack first, so a single detail screen is left for this font.
     */
    private static void startCameraDetail(Context context, FontItem fontItem) {
        // 已写好的字体， 跳转到现场表details，之后属于 已有字图处理和未写的字图处理
        if (ActivityStack.isActivityRunning(ActivityCameraDetail.class)) {
            ActivityStack.removeActivities(ActivityCameraDetail.class);
        }
        Intent intent = new Intent(context, ActivityCameraDetail.class);
        intent.putExtra("font_info", fontItem);
        context.startActivity(intent);
        // The Activity cast is inside try so a non-Activity context only skips the transition;
        // startActivity has already been called by then.
        try {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slowly_alpha_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static flow for fontType "2". When the server is ahead, it downloads a config file of
     * character codes, merges it with the codes the local table still lists for sync, writes
     * statuses, possibly starts an upload, and opens the writing screen.
     */
    private static void syncRemoteFont(final Context context, final FontItem fontItem) {
        // Same event report as the camera flow.
        EventReporter.reportEvent(context, null, 1);
        // Same per-user, per-font update time the other flows use. It is stored only after the
        // config file has been processed.
        final Long updateTime = FontConfig.getInstance().getFontCreateUpdateTime(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()));
        // Local destination of the config download for this font id; its existence after download
        // is the success test.
        final String saveFilePath = StoragePaths.getConfigFile(fontItem.getFontId());
        Logger.logError("test", "complete_count = " + fontItem.getCompleteCount() + "   updateTime = " + updateTime + "   date = " + fontItem.getDate());
        // Unlike prepareFontCreate there is no local-count comparison here; only a newer server
        // date (with completeCount above 0 and a config path present) triggers the sync.
        if (NumberFormatUtil.parseInt(fontItem.getCompleteCount()) > 0 && updateTime < Long.valueOf(fontItem.getDate()) && !StringUtil.isEmpty(fontItem.getConfigPath())) {
            // Storage is checked because the config file is written to local storage.
            if (!StorageUtil.checkExternalStorage(context, false)) { //存储卡无法访问
                ToastUtil.showIn(context, "存储卡无法访问或空间不足", ToastUtil.defaultDuration);
                return;
            }

            // Network is checked before the download starts; on failure a toast is shown and
            // nothing changes.
            if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
                return;
            }

            // Cancelable dialog, dismissed on each outcome of the worker below.
            ProgressDialogHelper.getInstance().show(context, "", false, true, null, null);

            if (!StringUtil.isEmpty(fontItem.getConfigPath())) {
                // Download, parsing and database writes all run on a worker thread; only dialogs,
                // navigation and starting an upload are posted back to the UI thread.
                ThreadManager.getInstance().executeWork(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Download is blocking on this worker thread; exceptions from it land
                            // in the catch below.
                            FileUtil.downloadFile(fontItem.getConfigPath(), saveFilePath);
                            if (new File(saveFilePath).exists()) {
                                // The existence check and the create run together under LOCK, so
                                // two overlapping syncs do not both try to create the table.
                                synchronized (LOCK) {
                                    if (!TtfDatabase.getInstance().tableExists("tb_ttf_chars_info_" + UserInfo.getInstance().getUserId() + "_" + fontItem.getFontId())) {
                                        TtfDatabase.getInstance().createCharsTable(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()));
                                    }
                                }

                                // Codes listed in the downloaded config file.
                                ArrayList<String> picarr = StoragePaths.loadUploadCodes(saveFilePath);
                                if (picarr != null && picarr.size() > 0) {
                                    // Codes the local table reports for this font; compared with
                                    // the server list to find local work the server lacks.
                                    ArrayList<String> uploadYet = TtfDatabase.getInstance().listCharsToSync(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()));
                                    Logger.logError("test", "codes = " + picarr + "   uploadYet = " + uploadYet);
                                    boolean needUploadIni = false;
                                    // Local codes missing from the server list are appended, and
                                    // needUploadIni is set. Example: picarr [A, B] and uploadYet
                                    // [B, C] give picarr [A, B, C] with needUploadIni true. An
                                    // empty uploadYet passes containsAll and needs no upload.
                                    if (!picarr.containsAll(uploadYet)) {
                                        needUploadIni = true;
                                        for (String code : uploadYet) {
                                            if (!picarr.contains(code)) {
                                                picarr.add(code);
                                            }
                                        }
                                    }
                                    // Every code in the merged list, server and local, is written
                                    // with status "0".
                                    TtfDatabase.getInstance().updateCharsStatus(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()), picarr, "0");
                                    Logger.logError("test", "needUploadIni = " + needUploadIni);
                                    // An upload starts only if local codes were missing on the
                                    // server, no upload is running, and Wi-Fi is connected. It is
                                    // started on the UI thread.
                                    if (needUploadIni && !UploadQueue.getInstance().isUploading() && NetworkUtil.isWifiConnected(MainApplication.getInstance())) {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                UploadStarter.startUpload(NumberFormatUtil.parseInt(fontItem.getFontId()));
                                            }
                                        });
                                    }
                                }

                                // Runs even when the config file listed no codes; the UI step
                                // below still stores the date and navigates.
                                ImageLoader.getInstance().clearDiskCache();
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Dismiss, drop any open writing screen, then store the
                                        // server date so the next open sees no newer data.
                                        ProgressDialogHelper.getInstance().dismiss();
                                        if (ActivityStack.isActivityRunning(ActivityFontCreateWritingPic.class)) {
                                            ActivityStack.removeActivities(ActivityFontCreateWritingPic.class);
                                        }
                                        FontConfig.getInstance().setFontCreateUpdateTime(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()), fontItem.getDate());
                                        startWritingPic(context, fontItem);
                                    }
                                });
                            } else {
                                // The saved file is missing after the download: a toast is shown
                                // and the update time is not stored, so the next open retries.
                                if (context != null) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ProgressDialogHelper.getInstance().dismiss();
                                            ToastUtil.showIn(context, "下载配置文件失败", ToastUtil.defaultDuration);
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            // Any exception in download, parsing or database work ends in an error
                            // toast, again without storing the update time.
                            e.printStackTrace();
                            if (context != null) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ProgressDialogHelper.getInstance().dismiss();
                                        ToastUtil.showIn(context, "更新数据出错，请联系客服人员", ToastUtil.defaultDuration);
                                    }
                                });
                            }
                        }
                    }
                });
            } else {
                ToastUtil.showIn(context, "配置文件链接为空，无法下载", ToastUtil.defaultDuration);
                ProgressDialogHelper.getInstance().dismiss();
            }

        } else {
            // No newer server data: any open writing screen is removed before possibly refreshing
            // and reopening it.
            if (ActivityStack.isActivityRunning(ActivityFontCreateWritingPic.class)) {
                ActivityStack.removeActivities(ActivityFontCreateWritingPic.class);
            }

            // Without AppConfig initialized, no deadline check happens and the screen opens
            // directly.
            if (AppConfig.isInitialized) {
                // This branch reads getFontDeadline, while the camera and model flows read
                // getLocalDeadline. It is parsed as a long and compared in milliseconds.
                String localDeadline = FontConfig.getInstance().getFontDeadline(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()));
                if (System.currentTimeMillis() > Long.valueOf(localDeadline)) {
                    // 已经过了上次配置所说的时间 请求服务器最新字体
                    PdfProgressDialogHelper.getInstance().show(context, "字体下载中…", false, false, null, null);
                    // Past the deadline, the split-image list is fetched to refresh character
                    // statuses before opening.
                    PersonalFontCameraLogic.getInstance().fetchCameraSmallPics(fontItem.getFontId(), new ResponseCallback() {
                        @Override
                        public void onSmallPicsResult(final boolean success, final CameraSplittedSmallPicNamesArr item) {
                            // Statuses are written only for a non-empty result, with the server
                            // deadline (or "0" when not initialized) as the last argument.
                            if (success && item != null && item.picarr != null && item.picarr.size() > 0) {
                                TtfDatabase.getInstance().updateCharsStatus(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()), new ArrayList(item.picarr), AppConfig.isInitialized ? item.deadline : "0");
                            }
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Opens the writing screen whether the refresh succeeded or
                                    // not.
                                    PdfProgressDialogHelper.getInstance().dismiss();
                                    startWritingPic(context, fontItem);
                                }
                            });
                        }
                    });
                } else {
                    // 跳转到字图
                    startWritingPic(context, fontItem);
                }
            } else {
                // 跳转到字图
                startWritingPic(context, fontItem);
            }
        }
    }

    /**
     * Opens the writing screen for this font. It reopens at the character index saved in
     * preferences under fontId + "local_char_index" + userId, defaulting to 0. Example: font "12"
     * for user 7 reads key "12local_char_index7".
     */
    private static void startWritingPic(final Context context, final FontItem fontItem) {
        // Removing any running instance first leaves a single writing screen per launch.
        if (ActivityStack.isActivityRunning(ActivityFontCreateWritingPic.class)) {
            ActivityStack.removeActivities(ActivityFontCreateWritingPic.class);
        }
        // The FontItem travels as "font_bean", a different key from the camera screen's
        // "font_info".
        Intent intent = new Intent(context, ActivityFontCreateWritingPic.class);
        intent.putExtra("font_bean", fontItem);
        // 默认字的坐标设为上次本地所保存index
        intent.putExtra("char_index", PreferencesUtil.getInt(context, fontItem.getFontId() + "local_char_index" + UserInfo.getInstance().getUserId(), 0));
        // The new-task flag lets this launch also work from a non-Activity context, which
        // startCameraDetail does not set.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // The transition needs an Activity; a failed cast is caught and only skips the animation.
        try {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slowly_alpha_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Model-based flow for fonts with an actName. It is an instance method because it uses
     * loadingDialog and mainHandler. It checks whether the server is ahead and, if so, ensures the
     * per-font model tables exist before syncFontPages. Otherwise it opens the detail screen,
     * possibly after a deadline refresh.
     */
    private void openPersonalFontDetail(final Context context, final FontItem item) {
        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            // 无网络请刷新
            ToastUtil.showResIn(context, R.string.network_bad_null_refresh, ToastUtil.longDuration);
            return;
        }


        // IDs parsed once and reused in table names and extras.
        final int userId = UserInfo.getInstance().getUserId();
        final int modelId = NumberFormatUtil.parseInt(item.modelId);
        final int fontId = NumberFormatUtil.parseInt(item.getFontId());
        // Last stored sync time for this font, compared with the server date below.
        Long updateTime = FontConfig.getInstance().getFontCreateUpdateTime(UserInfo.getInstance().getUserId(), fontId);

        // Stays 0 if counting throws, which forces a sync whenever the server reports completed
        // characters.
        int databaseCountFinished = 0;
        try {
            // Counts written characters in the model tables for this user, font and model.
            databaseCountFinished = FontDbManager.getInstance().countWrittenCategory4(userId, fontId, modelId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logError("databaseCountFinished -------> ", databaseCountFinished + "");

        // Uses != rather than <, so a local count higher than the server's also triggers a sync.
        // Example: server 50 and local 60 with equal times syncs here but not in the camera flow.
        if (NumberFormatUtil.parseInt(item.getCompleteCount()) > 0
                && (updateTime < Long.valueOf(item.getDate()) || databaseCountFinished != NumberFormatUtil.parseInt(item.getCompleteCount()))) {
            // Storage is checked before pages and images are written locally.
            if (!StorageUtil.checkExternalStorage(context, false)) { //存储卡无法访问
                ToastUtil.showIn(context, "存储卡无法访问或空间不足", ToastUtil.defaultDuration);
                return;
            }

            // Network is checked again before any table work.
            if (!NetworkUtil.isNetworkAvailable(context)) {
                ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
                return;
            }

            // Cancelable instance dialog. Every failure branch below calls hideLoading, and the
            // success path hides it in syncFontPages.
            showLoading(context, true);
            // Per-font table names carry user, font and model ids; these exact strings are what
            // FontDbManager checks and copies into.
            String tab_name = "tb_font_acitve_" + userId + "_" + fontId + "_" + modelId;
            String page_tab_name = "tb_font_active_page_info_" + userId + "_" + fontId + "_" + modelId;
            // Both per-font tables present: go straight to syncing pages.
            if (FontDbManager.getInstance().tableExists(tab_name) && FontDbManager.getInstance().tableExists(page_tab_name)) {
                syncFontPages(context, item);
            } else {
                // 在插入数据库之前先比较tb_acitve_modelId和tb_active_page_info_modelId表是否存在，如果存在直接拷贝，不存在的话联网请求布码数据插入默认表
                String modelTab_name = "tb_acitve_" + modelId;
                // Template tables keyed by model id only; they are the source copied into the
                // per-font tables.
                String modelPageTab_name = "tb_active_page_info_" + modelId;
                if (FontDbManager.getInstance().tableExists(modelTab_name) && FontDbManager.getInstance().tableExists(modelPageTab_name)) {
                    // Both copies must succeed; if either fails, a toast is shown and the dialog
                    // hidden, and no sync happens.
                    if (FontDbManager.getInstance().backupFontTable(tab_name, modelId) && FontDbManager.getInstance().backupPageTable(page_tab_name, modelId)) {
                        syncFontPages(context, item);
                    } else {
                        ToastUtil.showIn(context, "初始化数据库表失败", ToastUtil.longDuration);
                        hideLoading();
                    }
                } else {
                    // 重新请求本地没有的布码数据
                    CameraActiveLogic.getInstance().getModelCodeInfo(modelId + "", new CameraActiveCallback() {
                        // Template code pages are fetched for this model, saved into the template
                        // tables, then copied as above, all on the UI thread.
                        @Override
                        public void onCodePageList(final boolean success, final MovableCodePageList codePageList) {
                            super.onCodePageList(success, codePageList);
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A failed or empty code-page response ends with the same
                                    // init-failure toast.
                                    if (success && codePageList != null && codePageList.modelcode != null && codePageList.modelcode.size() > 0) {
                                        // If saving the code pages fails, the copy step is never
                                        // tried.
                                        boolean flag = FontDbManager.getInstance().saveCodePages(codePageList.modelcode);
                                        if (!flag) {
                                            ToastUtil.showIn(context, "初始化数据库表失败", ToastUtil.longDuration);
                                            hideLoading();
                                            return;
                                        }
                                        if (FontDbManager.getInstance().backupFontTable(tab_name, modelId) && FontDbManager.getInstance().backupPageTable(page_tab_name, modelId)) {
                                            syncFontPages(context, item);
                                        } else {
                                            ToastUtil.showIn(context, "初始化数据库表失败", ToastUtil.longDuration);
                                            hideLoading();
                                        }

                                    } else {
                                        ToastUtil.showIn(context, "初始化数据库表失败", ToastUtil.longDuration);
                                        hideLoading();
                                    }
                                }
                            });
                        }
                    });
                }
            }

        } else {
            // Not behind the server: the existing detail screen is removed before a fresh launch.
            Logger.logInfo("ActivityPersonalFontCreateDetail", "Fragment1");
            if (ActivityStack.isActivityRunning(ActivityPersonalFontCreateActiveDetailNew.class)) {
                ActivityStack.removeActivities(ActivityPersonalFontCreateActiveDetailNew.class);
            }

            // Without AppConfig initialized, the screen opens directly with no deadline check.
            if (AppConfig.isInitialized) {
                // Stored deadline parsed as a long and compared with currentTimeMillis.
                String localDeadline = FontConfig.getInstance().getLocalDeadline(UserInfo.getInstance().getUserId(), fontId);
                Logger.logError("System.currentTimeMillis", System.currentTimeMillis() + "");
                Logger.logError("localDeadline", localDeadline + "");
                // Past the deadline: split-image names are fetched before the screen opens.
                if (System.currentTimeMillis() > Long.valueOf(localDeadline)) { // 当前时间大于服务器上所规定的一定地点
                    // Non-cancelable, unlike the sync dialog above.
                    showLoading(context, false);
                    // Refreshes character images for this font before the detail screen opens.
                    PersonalFontCameraLogic.getInstance().fetchCameraSmallPics(fontId + "", new ResponseCallback() {
                        @Override
                        public void onSmallPicsResult(final boolean success, final CameraSplittedSmallPicNamesArr picNamesArr) {
                            // Imports only a non-empty result, into the FontCharDatabase tables
                            // for this user and font.
                            if (success && picNamesArr != null && picNamesArr.picarr != null && picNamesArr.picarr.size() > 0) {
                                FontCharDatabase.getInstance().importCharImages(UserInfo.getInstance().getUserId(), fontId, new ArrayList(picNamesArr.picarr), AppConfig.isInitialized ? picNamesArr.deadline : "0");
                            }
                            // Posted through mainHandler so hideLoading and the launch run on the
                            // UI thread. The launch happens whether the fetch succeeded or not.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    // The detail screen gets the same eight extras in all three
                                    // launches of this method and in syncFontPages: font_id,
                                    // modelID and actID as ints, and name, image URL, zoom,
                                    // modelName and actName from the item.
                                    Intent intent = new Intent(context, ActivityPersonalFontCreateActiveDetailNew.class);
                                    intent.putExtra("font_id", fontId);
                                    intent.putExtra("font_name", item.fontName);
                                    intent.putExtra("split_pic_url", item.getSmallImagePath());
                                    intent.putExtra("zoom_param", item.zoom);
                                    intent.putExtra("modelID", NumberFormatUtil.parseInt(item.modelId));
                                    intent.putExtra("actID", NumberFormatUtil.parseInt(item.actId));
                                    intent.putExtra("modelName", item.modelName);
                                    intent.putExtra("actName", item.actName);
                                    context.startActivity(intent);
                                    try {
                                        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slowly_alpha_out);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Deadline not yet passed: launch directly with no network call.
                    Intent intent = new Intent(context, ActivityPersonalFontCreateActiveDetailNew.class);
                    intent.putExtra("font_id", fontId);
                    intent.putExtra("font_name", item.fontName);
                    intent.putExtra("split_pic_url", item.getSmallImagePath());
                    intent.putExtra("zoom_param", item.zoom);
                    intent.putExtra("modelID", NumberFormatUtil.parseInt(item.modelId));
                    intent.putExtra("actID", NumberFormatUtil.parseInt(item.actId));
                    intent.putExtra("modelName", item.modelName);
                    intent.putExtra("actName", item.actName);
                    context.startActivity(intent);
                    try {
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slowly_alpha_out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // AppConfig not initialized: same direct launch.
                Intent intent = new Intent(context, ActivityPersonalFontCreateActiveDetailNew.class);
                intent.putExtra("font_id", fontId);
                intent.putExtra("font_name", item.fontName);
                intent.putExtra("split_pic_url", item.getSmallImagePath());
                intent.putExtra("zoom_param", item.zoom);
                intent.putExtra("modelID", NumberFormatUtil.parseInt(item.modelId));
                intent.putExtra("actID", NumberFormatUtil.parseInt(item.actId));
                intent.putExtra("actName", item.actName);
                intent.putExtra("modelName", item.modelName);
                context.startActivity(intent);
                try {
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slowly_alpha_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Syncs the model-based font's pages once its per-font tables exist. It updates page image
     * paths, downloads split-image names, writes them into the model tables, sets page statuses
     * from unwritten counts, hides the dialog, opens the detail screen and stores the update time.
     */
    private void syncFontPages(final Context context, final FontItem fontItem) {
        // Same page-image fetch as the camera flow, but written into FontDbManager's model tables.
        PersonalFontCameraLogic.getInstance().fetchBigPic("" + UserInfo.getInstance().getUserId(), fontItem.getFontId(), new ResponseCallback() {
            @Override
            public void onBigPicResult(final boolean success, final BigPicItem item) {
                super.onBigPicResult(success, item);
                // Page paths are updated only for a non-empty list.
                if (success && item != null && item.picarray != null && item.picarray.size() > 0) {
                    FontDbManager.getInstance().updatePageImagePaths(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()), NumberFormatUtil.parseInt(fontItem.modelId), new ArrayList(item.picarray));
                }
                // Cache cleared so later image loads fetch afresh.
                ImageLoader.getInstance().clearDiskCache();
                ((Activity) context).runOnUiThread(new Runnable() {
                    // UI-thread continuation of the page fetch: validates picurl, starts the
                    // name-image download and chains the split-image fetch.
                    @Override
                    public void run() {
                        // Same success test as the camera flow: picurl non-empty and not the
                        // literal "null".
                        if (success && item != null && item.picurl != null && !item.picurl.equals("") && !item.picurl.equals("null")) {
                            // 在这里下载字体名称
                            if (!StringUtil.isEmpty(fontItem.namePic)) {
                                // Fire-and-forget name-image download; failures are printed and do
                                // not block the flow.
                                ThreadManager.getInstance().executeWork(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Bitmap fontNameImg = BitmapUtils.downloadBitmap(fontItem.namePic);
                                            if (fontNameImg != null) {
                                                BitmapUtils.writePngFile(fontNameImg, StoragePaths.getFontNameImage(fontItem.getFontId() + ""), 100);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            // Its callback does the table updates and the navigation directly,
                            // without posting to the UI thread.
                            PersonalFontCameraLogic.getInstance().fetchCameraSmallPics(fontItem.getFontId(), new ResponseCallback() {
                                @Override
                                public void onSmallPicsResult(final boolean success, final CameraSplittedSmallPicNamesArr item) {
                                    // When the fetch fails, nothing is written, but the dialog is
                                    // still hidden, the screen opened and the update time stored
                                    // below.
                                    if (success && item != null && item.picarr != null && item.picarr.size() > 0) {
                                        // 更新现场表
                                        int userId = UserInfo.getInstance().getUserId();
                                        // The callback parameter named item shadows the outer
                                        // BigPicItem; from here item means the split-image list.
                                        int modelID = NumberFormatUtil.parseInt(fontItem.modelId);
                                        int fontID = NumberFormatUtil.parseInt(fontItem.getFontId());
                                        // 现场表
                                        FontDbManager.getInstance().updateWrittenCodes(userId, fontID, modelID, new ArrayList(item.picarr), AppConfig.isInitialized ? item.deadline : "0");

                                        // One entry per page. 0 gives status 4, a positive count
                                        // gives 3, and a negative count leaves the page as is.
                                        // Page ids are 1-based and unpadded. Example: [0, 5, 0]
                                        // gives "1"→4, "2"→3, "3"→4.
                                        ArrayList<Integer> unWrittenCounts = FontDbManager.getInstance().getUnwrittenCountsPerPage(userId, NumberFormatUtil.parseInt(fontItem.getFontId()), modelID);
                                        for (int i = 0; i < unWrittenCounts.size(); i++) {
                                            if (unWrittenCounts.get(i) == 0) {
                                                FontDbManager.getInstance().updatePageInfoStatus(userId, NumberFormatUtil.parseInt(fontItem.getFontId()), modelID, 4, (i + 1) + "");
                                            } else if (unWrittenCounts.get(i) > 0) {
                                                FontDbManager.getInstance().updatePageInfoStatus(userId, NumberFormatUtil.parseInt(fontItem.getFontId()), modelID, 3, (i + 1) + "");
                                            }
                                        }
                                    }

                                    // Hidden before navigation so the dialog does not stay over
                                    // the new screen.
                                    hideLoading();

                                    // Removes any running detail screen so a single instance is
                                    // left after the launch.
                                    if (ActivityStack.isActivityRunning(ActivityPersonalFontCreateActiveDetailNew.class)) {
                                        ActivityStack.removeActivities(ActivityPersonalFontCreateActiveDetailNew.class);
                                    }
                                    Intent intent = new Intent(context, ActivityPersonalFontCreateActiveDetailNew.class);
                                    intent.putExtra("font_id", NumberFormatUtil.parseInt(fontItem.getFontId()));
                                    intent.putExtra("font_name", fontItem.fontName);
                                    intent.putExtra("split_pic_url", fontItem.getSmallImagePath());
                                    intent.putExtra("zoom_param", fontItem.zoom);
                                    intent.putExtra("modelID", NumberFormatUtil.parseInt(fontItem.modelId));
                                    intent.putExtra("modelName", fontItem.modelName);
                                    intent.putExtra("actID", NumberFormatUtil.parseInt(fontItem.actId));
                                    intent.putExtra("actName", fontItem.actName);
                                    context.startActivity(intent);
                                    try {
                                        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slowly_alpha_out);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Stored after the launch on every path through this callback,
                                    // including a failed split-image fetch, so the next open
                                    // compares against this server date.
                                    FontConfig.getInstance().setFontCreateUpdateTime(UserInfo.getInstance().getUserId(), NumberFormatUtil.parseInt(fontItem.getFontId()), fontItem.getDate());
                                }
                            });
                        } else {
                            // picurl missing: the dialog is hidden and a toast shown, and the
                            // update time is not stored, so the next open retries.
                            hideLoading();
                            ToastUtil.showIn(context, "服务器或网络故障，请稍候再试", ToastUtil.defaultDuration);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the instance dialog, creating it only when none exists. An existing one is re-shown as
     * is, keeping the cancelable setting it was built with.
     */
    private void showLoading(Context context, boolean cancelAble) {
        // Exceptions while building or showing are printed and swallowed, so callers carry on
        // without a dialog.
        try {
            // The string literal is interned, so showLoading and hideLoading lock the same
            // monitor.
            synchronized ("synchronized") {
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog2(context, "", false, cancelAble, null, null);
                    loadingDialog.setCancelable(cancelAble);
                    loadingDialog.show();
                } else if (!loadingDialog.isShowing()) {
                    // Reuses the existing dialog instead of stacking a second one.
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses and drops the dialog; calling it with no dialog is harmless.
     */
    private void hideLoading() {
        try {
            synchronized ("synchronized") {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Nulling forces the next showLoading to build a new dialog, which picks up that
                // call's context and cancelable flag.
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
