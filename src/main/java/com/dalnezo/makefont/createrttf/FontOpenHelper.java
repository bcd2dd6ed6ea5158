/*
 * Loads one font's details from the server, makes sure its TTF file is on the device, and then
 * shows a bottom sheet of ways to share or open that file. loadFontDetail fills the shared
 * fontDetail field from the API result and checks the stored record and file through
 * updateFontFileStatus. It then either enqueues a download, whose completion reports the download
 * and opens the sheet, or opens the sheet at once. The email path fetches the user's profile and
 * then hands the font id and email to FontLogic.submitFeedback, chaining personalInfoCallback into
 * emailSendCallback. The sheet, the email path and the refresh report all read fontDetail, so
 * loadFontDetail must have filled it first.
 */
package com.dalnezo.makefont.createrttf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.wechat.friends.Wechat;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.DownloadListener;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.FontDownloadManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.ShareCallback;
import com.dalnezo.makefont.api.ShareHelper;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.DownloadBean;
import com.dalnezo.makefont.commbean.FileDownload;
import com.dalnezo.makefont.commbean.FontDetailItem;
import com.dalnezo.makefont.commbean.PersonalDetailInfo;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppFileProvider;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.PackageUtil;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.commview.EmailDialog;
import com.dalnezo.makefont.commview.OneButtonDialog;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.createrttf.database.LocalFontDao;
import com.dalnezo.makefont.htmlshow.HtmlShowActivty;
import com.dalnezo.makefont.javaBean.FontImageItem;
import com.dalnezo.makefont.javaBean.FontItem;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;
import com.dalnezo.makefont.main.api.FontApi;
import com.dalnezo.makefont.main.api.FontApiCallback;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.personal.ActivityEditInfoChangeEmail;
import com.dalnezo.makefont.personal.PersonalCallback;
import com.dalnezo.makefont.personal.PersonalLogic;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.File;
import java.util.ArrayList;

/**
 * Each instance is tied to one Activity, which it uses as the dialog context, the thread for
 * callback work and the starter of other screens.
 */
public class FontOpenHelper {
    private Activity activity;
    /**
     * Shared download manager singleton, fetched once when the helper is built.
     */
    private FontDownloadManager downloadManager;

    /**
     * Holds the single progress dialog, or null when none is showing; the load and email flows
     * show it and their callbacks hide it.
     */
    private android.support.v7.app.AppCompatDialog progressDialog;
    /**
     * Animation running inside the progress dialog; it is stopped and cleared together with the
     * dialog.
     */
    private AnimationDrawable progressAnimation;

    /**
     * Built fresh by each loadFontDetail call and then read by the sheet, the email request and
     * the download report.
     */
    private FontDetailItem fontDetail;
    /**
     * Profile from the last successful fetch in the email flow.
     */
    private PersonalDetailInfo personalInfo;

    public FontOpenHelper(Activity activity) {
        this.activity = activity;
        downloadManager = FontDownloadManager.getInstance();
    }

    /**
     * Hides any progress dialog that is still showing, so the host can call this when it goes
     * away.
     */
    public void release() {
        hideProgressDialog();
    }

    private void showProgressDialog(Context context) {
        // A new dialog object is created on each call and replaces the field's previous value.
        progressDialog = new android.support.v7.app.AppCompatDialog(context, R.style.progressdialog_backnotdim);
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.font_detail_dialog, null);
        Window window = progressDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }

        ImageView progressImageView = (ImageView) root.findViewById(R.id.font_detail_dialog_progress_image);
        // The cast needs the image's background in the layout to be an AnimationDrawable, or a
        // ClassCastException is thrown here.
        progressAnimation = (AnimationDrawable) progressImageView.getBackground();
        progressAnimation.start();
        // Not cancelable, so the user cannot dismiss it; only hideProgressDialog removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.setContentView(root);
    }

    private void hideProgressDialog() {
        // Does nothing when no dialog is showing, so repeated or extra calls have no effect.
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
     * Shows the progress dialog, requests the font with the given id and, once the file is ready
     * or downloaded, opens the share/open sheet; each failure hides the dialog and shows a network
     * toast.
     */
    public void loadFontDetail(final int zikuId) {
        showProgressDialog(activity);
        fontDetail = new FontDetailItem();
        fontDetail.setZiku_id(zikuId);
        // The current user id and phone number are stored on the item as its creator and owner
        // name.
        String userid = "" + UserInfo.getInstance().getUserId();
        fontDetail.setCreateUserId(userid);
        fontDetail.setOwner_name(UserInfo.getInstance().getPhoneNumber());

        FontApiClient.getInstance().getFontItem("" + fontDetail.getZiku_id(), new ResultCallback<FontItem>() {
            @Override
            public void onSuccess(FontItem result) {
                fontDetail.setZiku_name(result.getFontName());
                fontDetail.setTtfurl(result.getTtfPath());
                // The preview picture is the path of the first image whose file type is "3",
                // compared ignoring case; if none matches, the result's namePic is used.
                for (FontImageItem item : result.getShowImageList()) {
                    if (!TextUtils.isEmpty(item.getFileType()) && item.getFileType().equalsIgnoreCase("3")) {
                        fontDetail.setTmpic(item.getFilePath());
                        break;
                    }
                }
                if (TextUtils.isEmpty(fontDetail.getTmpic()))
                    fontDetail.setTmpic(result.namePic);
                fontDetail.setDoc_id(result.getDocType());
                // These parses need numeric strings. A null or non-numeric field hides the
                // progress dialog and ends the load with a network toast. Only the date below is
                // guarded, with an empty date becoming 0.
                try {
                    fontDetail.setParent_id(Integer.parseInt(result.getParentId()));
                    fontDetail.setCommodityType(Integer.parseInt(result.getCommodityType()));
                    fontDetail.setIs_pay(Integer.parseInt(result.getIsPay()));
                    fontDetail.setPrice(Float.parseFloat(result.getPrice()));
                    fontDetail.setDate(! TextUtils.isEmpty(result.getDate()) ? Long.valueOf(result.getDate()) : 0);
                    fontDetail.setShowChannel(Integer.parseInt(result.getIsShowChannel()));
                    fontDetail.setIs_good("" + result.getIsZan());
                    fontDetail.setGood_count("" + result.getZanCount());
                    fontDetail.setComplete_count(Integer.parseInt(result.getCompleteCount()));
                } catch (NumberFormatException e) {
                    hideProgressDialog();
                    ToastUtil.showRes(R.string.network_bad);
                    return;
                }

                // The expected local file is the download directory plus the font name plus
                // ".ttf", so a font named "Kai" maps to dir + "Kai.ttf"; the sheet builds the same
                // path again.
                String ttf = StoragePaths.getDownloadTtfDir() + fontDetail.getZiku_name() + ".ttf";
                updateFontFileStatus(fontDetail, ttf);
                // Status 1 comes from updateFontFileStatus when there is no usable local copy; the
                // font is then rebuilt as a list item and downloaded.
                if (1 == fontDetail.getStatus()) {//文件不存在，下载文件
                    MainMyFontsWrittenItem fontItem = new MainMyFontsWrittenItem();
                    fontItem.setStatus(1);
                    fontItem.setZiku_id("" + fontDetail.getZiku_id());
                    fontItem.setZiku_name(fontDetail.getZiku_name());
                    fontItem.setZiku_bgpic(fontDetail.getZiku_bgpic());
                    fontItem.setTmpic(fontDetail.getTmpic());
                    fontItem.setTtflevel("" + fontDetail.getTtf_level());
                    fontItem.setStep("" + fontDetail.getStep());
                    fontItem.setDoc_id(fontDetail.getDoc_id());
                    fontItem.setZiku_desc(fontDetail.getS_description());
                    fontItem.setDate(fontDetail.getDate());
                    fontItem.setCreateUserId(fontDetail.getCreateUserId());
                    ArrayList<String> strings = new ArrayList<>();
                    strings.add(fontDetail.getTtfurl());
                    fontItem.setTtfurl(strings);
                    // The zip size is narrowed to int here, dropping any fractional part.
                    fontItem.setDownloadFileSize((int) fontDetail.getFontZipSize());
                    fontItem.setAuthor(fontDetail.getOwner_name());

                    FileDownload fileDownload = new FileDownload();
                    fileDownload.setType(2);
                    // The single download URL is the font's ttfurl, wrapped in a one-element list
                    // on the item.
                    fileDownload.setDownloadUrl(fontItem.getTtfurl().get(0));
                    fileDownload.setDownloadFileSize(fontItem.getDownloadFileSize());
                    // For a font named "Kai", the local zip path ends in "Kai.zip", the TTF path
                    // in "Kai.ttf" and the name picture path in "Kai.ttf.png", all in the download
                    // directory.
                    String voucherName = fontItem.getZiku_name() + ".zip";
                    String zipName = fontItem.getZiku_name() + ".ttf";
                    String voucherPath = StoragePaths.getDownloadTtfDir() + voucherName;
                    String zipPath = StoragePaths.getDownloadTtfDir() + zipName;
                    fileDownload.setZipName(voucherName);
                    fileDownload.setTtfName(zipName);
                    fileDownload.setLocalNamePicPath(zipPath + ".png");
                    fileDownload.setLocalZipPath(voucherPath);
                    fileDownload.setLocalTTFPath(zipPath);
                    fileDownload.setItem(fontItem);
                    // The listener is added before the queue check, so it is registered even when
                    // no new task is enqueued below.
                    downloadManager.addCallback(fileDownload.getDownloadUrl(), new DownloadListener() {
                        @Override
                        protected void completed(BaseDownloadTask baseDownloadTask) {
                            hideProgressDialog();
                            postRefreshEvent();
                            showOpenFontDialog();
                        }

                        @Override
                        protected void error(BaseDownloadTask baseDownloadTask, Throwable e) {
                            hideProgressDialog();
                            ToastUtil.showRes(R.string.network_bad);
                        }
                    });
                    // only enqueue when this url is not already in the download queue
                    if (FontDownloadManager.getDownloadQueue().get(FontDownloadManager.getDownloadUrlKey(fontDetail.getTtfurl())) == null) {
                        downloadManager.enqueue(fileDownload);
                    }
                } else {
                    // Status 2 means the stored record and file still match, so the sheet opens
                    // without downloading.
                    hideProgressDialog();
                    showOpenFontDialog();
                }
            }

            @Override
            public void onFailure(String errMsg) {
                hideProgressDialog();
                ToastUtil.showRes(R.string.network_bad);
            }
        });
    }

    /**
     * With a stored record, a present file and an equal date, the status becomes 2 and the stored
     * local path is kept. With a stored record that fails either test, the status becomes 1, the
     * path is cleared and the record is deleted. Without a record the status becomes 1.
     */
    private void updateFontFileStatus(FontDetailItem fontDetail, String filePath) {
        File file = new File(filePath);

        // check DB data
        FontDetailItem detailItem = LocalFontDao.getInstance().getFont("" + UserInfo.getInstance().getUserId(), "" + fontDetail.getZiku_id());
        if (detailItem != null) {
            // The server date set in loadFontDetail, which is 0 when empty, must equal the stored
            // date exactly; a font updated on the server therefore counts as stale even if the
            // file exists.
            if (file.exists() && fontDetail.getDate() == detailItem.getDate()) {
                fontDetail.setStatus(2);
                fontDetail.setLocalPath(detailItem.getLocalPath());
                return;
            } else {
                fontDetail.setStatus(1);
                fontDetail.setLocalPath(null);
                LocalFontDao.getInstance().deleteFont("" + UserInfo.getInstance().getUserId(), detailItem);
            }
        }

        // check local file.
        fontDetail.setStatus(1);
        if (file.exists() && !file.delete()) {
            // A failed delete is only logged and does not stop the load.
            Log.e("FontOpenHelper", "updateFontFileStatus delete error");
        }
    }

    /**
     * Builds and shows the full-screen bottom sheet; each file action first checks that the TTF at
     * the download path still exists and shows a toast if it does not.
     */
    private void showOpenFontDialog() {
        final String file = StoragePaths.getDownloadTtfDir() + fontDetail.getZiku_name() + ".ttf";

        // Any exception while building the sheet is printed, and the sheet is then not shown.
        try {
            LayoutInflater inflater = LayoutInflater.from(activity);
            final Dialog dialog = new Dialog(activity, R.style.dialog_theme);
            View view = inflater.inflate(R.layout.open_ttf_by_app_layout, null);
            dialog.setContentView(view);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.dialog_theme);
                WindowManager.LayoutParams params = window.getAttributes();
                // Window placed at the bottom and sized to fill the screen in both directions.
                params.gravity = Gravity.BOTTOM;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }

            LinearLayout shareByEmailLayout = (LinearLayout) view.findViewById(R.id.layout_popmenus_share_email);
            LinearLayout shareByWeiXinLayout = (LinearLayout) view.findViewById(R.id.layout_popmenus_share_wechat);
            LinearLayout openByFontsLayout = (LinearLayout) view.findViewById(R.id.layout_popmenus_open_fonts);
            LinearLayout openByShowLayout = (LinearLayout) view.findViewById(R.id.layout_popmenus_open_show);
            LinearLayout openByOthersLayout = (LinearLayout) view.findViewById(R.id.layout_popmenus_open_more);
            TextView cancleView = (TextView) view.findViewById(R.id.text_menu_share_cancel);

            // The help icon opens the in-app HTML screen with the help page URL in the "url" extra
            // and closes the sheet.
            view.findViewById(R.id.icon_popmenu_help).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(activity, HtmlShowActivty.class);
                    intent.putExtra("url", "https://help.example/help/usehelp/index.html");
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            });

            // The email flow runs on its own, so the sheet closes right after starting it.
            shareByEmailLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    sendTtfByEmail();
                    dialog.dismiss();
                }
            });

            shareByWeiXinLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Network is checked before the file; either failure shows a toast and leaves
                    // the sheet open.
                    if (!NetworkUtil.isNetworkAvailable(activity)) {
                        ToastUtil.showResIn(activity, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    File ttfFile = new File(file);
                    if (!ttfFile.exists()) {
                        String emsg = "文件不存在，请重启软件重新下载";
                        ToastUtil.showIn(activity, emsg, ToastUtil.defaultDuration);
                        return;
                    }
                    try {
                        // Exceptions from the share call are only printed; the sheet still closes
                        // and the event is reported.
                        ShareHelper.getInstance().shareFileToWechat(activity, fontDetail.getZiku_name() + ".ttf", Wechat.NAME, file, new ShareCallback());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                    EventReporter.reportEvent(activity, null, 90);
                }
            });

            openByFontsLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The app package is checked through PackageUtil.hasNewerVersion with 18 as
                    // the version argument; only a true result leads to sending the file.
                    boolean installed = PackageUtil.hasNewerVersion(activity, "me.myfont.fonts", 18);
                    if (installed) {
                        File tmp = new File(file);
                        if (!tmp.exists()) {
                            String emsg = "文件不存在，请重启软件重新下载";
                            ToastUtil.showIn(activity, emsg, ToastUtil.defaultDuration);
                            return;
                        }
                        // The share intent is aimed at one explicit activity in that package, so
                        // no chooser is shown.
                        Intent intent = createShareIntent(new File(file));
                        intent.setComponent(new ComponentName("me.myfont.fonts", "me.myfont.fonts.fontdetail.FontImportDetailActivity"));
                        activity.startActivity(intent);
                    } else {
                        String str = "您还没有安装“手迹字体”,要不要安装试一下呢？";
                        // When the check fails, a confirm dialog offers to open a store page for
                        // the package; declining just closes that dialog.
                        new ConfirmDialog.ConfirmDialogBuilder(activity).setTitleRes(R.string.tip_dlg_title)
                                .setMessage(str, Gravity.CENTER).setPositiveButton("安装",
                                (dialog, which) -> {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=me.myfont.fonts"));
                                    activity.startActivity(intent);
                                })
                                .setNegativeButton("不安装",
                                        (dialog, which) -> dialog.dismiss()
                                )
                                .setCancelable(false).build().show();
                    }
                    // The sheet closes after either branch, but not when the file-missing check
                    // returned early.
                    dialog.dismiss();

                    EventReporter.reportEvent(activity, null, 92);
                }
            });

            openByShowLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Same flow as the option above, for a second package, with 1 as the version
                    // argument.
                    boolean installed = PackageUtil.hasNewerVersion(activity, "me.myfont.show", 1);
                    if (installed) {
                        File tmp = new File(file);
                        if (!tmp.exists()) {
                            String emsg = "文件不存在，请重启软件重新下载";
                            ToastUtil.showIn(activity, emsg, ToastUtil.defaultDuration);
                            return;
                        }
                        Intent intent = createShareIntent(new File(file));
                        intent.setComponent(new ComponentName("me.myfont.show", "me.myfont.show.ui.FontPreviewActivity"));
                        activity.startActivity(intent);
                    } else {
                        String str = "您还没有安装“手迹秀”,要不要安装试一下呢？";
                        new ConfirmDialog.ConfirmDialogBuilder(activity).setTitleRes(R.string.tip_dlg_title)
                                .setMessage(str, Gravity.CENTER).setPositiveButton("安装",
                                (dialog, which) -> {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=me.myfont.show"));
                                    activity.startActivity(intent);
                                })
                                .setNegativeButton("不安装",
                                        (dialog, which) -> dialog.dismiss()
                                )
                                .setCancelable(false).build().show();
                    }
                    dialog.dismiss();

                    EventReporter.reportEvent(activity, null, 91);
                }
            });

            openByOthersLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // ACTION_VIEW with no component, so the system picks or asks for the app that
                    // will open the file.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    File ttfFile = new File(file);
                    if (!ttfFile.exists()) {
                        String emsg = "文件不存在，请重启软件重新下载";
                        ToastUtil.showIn(activity, emsg, ToastUtil.defaultDuration);
                        return;
                    }

                    try {
                        Logger.logError("Open_Type_Others", file);
                        // The intent is passed along with the file when the provider URI is built,
                        // and the data type is set to a generic binary type.
                        Uri uri = AppFileProvider.getFileUri(intent, ttfFile);
                        intent.setDataAndType(uri, "application/octet-stream");

                        // If no app can handle the intent, startActivity throws; the catch prints
                        // it and the sheet still closes.
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();

                    EventReporter.reportEvent(activity, null, 89);
                }
            });

            cancleView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Not cancelable, so only the buttons in the sheet close it.
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs network and a loaded fontDetail; it shows the progress dialog, which stays up until
     * one of the two callbacks below hides it.
     */
    public void sendTtfByEmail() {
        // Network is checked with the application context, before any dialog is shown.
        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            ToastUtil.showResIn(activity, R.string.network_bad, ToastUtil.longDuration);
            return;
        }
        showProgressDialog(activity);
        PersonalLogic.getInstance().fetchLocalUserInfo(personalInfoCallback);
    }

    private PersonalCallback personalInfoCallback = new PersonalCallback() {
        @Override
        public void onPersonalDetailLoaded(final boolean success, final PersonalDetailInfo info) {
            super.onPersonalDetailLoaded(success, info);
            // Results that arrive after the activity has left the stack are ignored.
            if (!ActivityStack.containsSameActivity(activity)) {
                return;
            }
            // The callback may arrive off the UI thread, so all dialog and screen work is posted
            // to the activity.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (success && info != null) {
                        personalInfo = info;
                        // With no email on the profile, the dialog is hidden and the email editor
                        // starts with request code 1; the host activity receives that result.
                        if (personalInfo.user_email == null || personalInfo.user_email.length() <= 0) {
                            hideProgressDialog();
                            Intent intent = new Intent(activity, ActivityEditInfoChangeEmail.class);
                            intent.putExtra("tag", "");
                            activity.startActivityForResult(intent, 1);
                        } else {
                            // With an email present, the dialog stays up until emailSendCallback
                            // handles the reply.
                            FontLogic.getInstance().submitFeedback("" + fontDetail.getZiku_id(), personalInfo.user_email, emailSendCallback);
                        }
                    } else {
                        // A failed fetch or a null profile hides the dialog and shows a one-button
                        // notice.
                        hideProgressDialog();
                        new OneButtonDialog.OneButtonDialogBuilder(activity).setTitleResource(R.string.tip_dlg_title)
                                .setMessage("个人信息获取失败，请稍候再进行查看", Gravity.START)
                                .setButton("好的", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(false)
                                .build().show();
                    }
                }
            });
        }
    };

    /**
     * Handles the reply to the email request: the dialog is hidden first, then the outcome is
     * shown.
     */
    private RequestCallback emailSendCallback = new RequestCallback() {
        @Override
        public void onSharedByEmail(final boolean success, final CommRequestResponse responseData) {
            // As above, replies for an activity no longer on the stack are dropped.
            if (!ActivityStack.containsSameActivity(activity)) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    hideProgressDialog();
                    // Success needs the flag, a non-null response and the response's own success
                    // check; any other case shows the failure toast.
                    if (success && responseData != null && responseData.isSuccess()) {
                        new EmailDialog.Builder(activity)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCloseListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(false).build().show();
                    } else {
                        ToastUtil.showResIn(activity, R.string.personalfont_fontcreate_email_download_ttf_failed, ToastUtil.longDuration);
                    }
                }
            });
        }
    };

    /**
     * Builds an ACTION_SEND intent that carries the provider URI both as EXTRA_STREAM and as the
     * data, with a generic binary type.
     */
    private Intent createShareIntent(File file) {
        Intent share = new Intent(Intent.ACTION_SEND, null);
        Uri fileUri = AppFileProvider.getFileUri(share, file);
        share.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the target app's activity start in its own task.
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(Intent.EXTRA_STREAM, fileUri);
        share.setDataAndType(fileUri, "application/octet-stream");
        return share;
    }

    /**
     * Reports the finished download for the current font; on success it posts a refresh event of
     * type 4 with the returned id and count, otherwise it shows a network toast.
     */
    private void postRefreshEvent() {
        FontApi.getInstance().addDownload(fontDetail.getZiku_id(), new FontApiCallback() {
            @Override
            public void onDownloadResult(boolean success, final DownloadBean result) {
                if (success && result != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // No event is posted when the reply has no font id.
                            if (result.ziku_id != null) {
                                MessageEventRefresh event = new MessageEventRefresh(4
                                        , result.ziku_id, null, Integer.parseInt(result.count));
                                org.greenrobot.eventbus.EventBus.getDefault().post(event);
                            }
                        }
                    });
                } else {
                    // A failed report only shows a toast, posted to the UI thread because the
                    // callback may come from another thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showResIn(activity, R.string.network_bad, ToastUtil.defaultDuration);
                        }
                    });
                }
            }
        });
    }
}
