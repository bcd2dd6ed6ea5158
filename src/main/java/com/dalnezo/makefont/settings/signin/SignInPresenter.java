/*
 * A presenter for the sign-in screen. It loads three font lists for a typeface picker, downloads a
 * chosen font, builds a share image, uploads it to sign in, checks sign text against a
 * sensitive-word filter, shows the current sign state and records shares. loadData starts three
 * loads, and each finished load sets one bit of loadState. notifyViewIfReady hands grouped
 * TypefaceData to the view only once all three bits are set. A download first asks FontApiClient
 * for the TTF URL, then goes through FontDownloadManager, and a DownloadCallback pushes each
 * status change to the view through applyWrittenFont. Most callbacks check isViewDetached before
 * touching the view.
 */
package com.dalnezo.makefont.settings.signin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.UserConfig;
import com.dalnezo.makefont.api.ApiService;
import com.dalnezo.makefont.api.DownloadListener;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.FontDownloadManager;
import com.dalnezo.makefont.api.ProductManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.presenter.BasePresenter;
import com.dalnezo.makefont.commbean.FileDownload;
import com.dalnezo.makefont.commbean.FontDetailItem;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.SensitiveWordFilter;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commutil.share.ShareBuilderFactory;
import com.dalnezo.makefont.commutil.share.ShareChannel;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.core.bus.events.ShareRecordedEvent;
import com.dalnezo.makefont.core.bus.events.SignedInEvent;
import com.dalnezo.makefont.core.callback.ApiCallback;
import com.dalnezo.makefont.createrttf.database.LocalFontDao;
import com.dalnezo.makefont.javaBean.FontItem;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;
import com.dalnezo.makefont.javaBean.ModelSignCheckedInfo;
import com.dalnezo.makefont.javaBean.ModelSignInfo;
import com.dalnezo.makefont.settings.SignInActivity;
import com.dalnezo.makefont.settings.view.TypefaceData;
import com.dalnezo.makefont.upload.OssUploader;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class SignInPresenter extends BasePresenter<SignInActivity> {
    /**
     * The user's own written fonts from fetchMyFontsWritten, marked with local status where a
     * matching file exists. A failed fetch stores an empty list rather than null.
     */
    private List<MainMyFontsWrittenItem> myFonts;
    /**
     * Holds the built-in default entry, one entry per fetched font, and the locally stored fonts
     * of other users, sorted newest first. notifyViewIfReady shows it as the second group.
     */
    private List<MainMyFontsWrittenItem> localFonts;
    /**
     * Imported fonts. It stays null when none are found, and then notifyViewIfReady adds no third
     * group.
     */
    private List<MainMyFontsWrittenItem> savedFonts;
    // bit flags: 1 written fonts, 2 font list, 4 saved fonts loaded
    private int loadState;

    /**
     * The first two loads report through callbacks that may finish later, while loadSavedFonts
     * finishes at once. The bit mask lets the view update wait for whichever load ends last.
     * loadState is never cleared, so after the first full load every later load completion also
     * calls applyTypefaceData.
     */
    public void loadData() {
        loadLocalFonts();
        loadFontList();
        loadSavedFonts();
    }

    /**
     * Sets the row to status 4, then fetches the font's details to get its TTF URL. It builds a
     * FileDownload whose paths all sit under getDownloadTtfDir and enqueues it. For a font named
     * A, the zip is dir + "A.zip", the TTF is dir + "A" with no extension, and the name picture is
     * dir + "A.png". A failed or empty lookup sets the row to status 1.
     */
    public void downloadFont(final MainMyFontsWrittenItem fontItem) {
        // Status 4 with progress 0 is set before the request, so the row changes at once. It is
        // the same state number that DownloadCallback.onStart waits for.
        setItemStatus(fontItem, 4);

        FontApiClient.getInstance().getFontItem("" + fontItem.getZiku_id(), new ResultCallback<FontItem>() {
            @Override
            public void onSuccess(FontItem downloadItem) {
                if (isViewDetached()) {
                    return;
                }
                // A successful call that returns no item is handled exactly like onFailure.
                if (downloadItem == null) {
                    markItemFailed(fontItem, 1);
                    return;
                }
                FileDownload fileDownload = new FileDownload();
                fileDownload.setType(2);
                fileDownload.setDownloadUrl(downloadItem.getTtfPath());
                // The expected file size comes from the list item, not from the fetched FontItem.
                fileDownload.setDownloadFileSize(fontItem.getDownloadFileSize());
                String dZIP = fontItem.getZiku_name() + ".zip";
                // The + "" turns a null name into the text "null" instead of throwing.
                String dTTF = fontItem.getZiku_name() + "";
                String downloadZIP = StoragePaths.getDownloadTtfDir() + dZIP;
                String downloadTTF = StoragePaths.getDownloadTtfDir() + dTTF;
                fileDownload.setZipName(dZIP);
                fileDownload.setTtfName(dTTF);
                fileDownload.setLocalZipPath(downloadZIP);
                fileDownload.setLocalTTFPath(downloadTTF);
                fileDownload.setLocalNamePicPath(downloadTTF + ".png");
                fileDownload.setItem(fontItem);
                FontDownloadManager downloadManager = FontDownloadManager.getInstance();
                // The callback is keyed by the download URL and added before enqueue, so it is
                // already in place when the manager starts the transfer.
                downloadManager.addCallback(fileDownload.getDownloadUrl(), new DownloadCallback(fileDownload));
                downloadManager.enqueue(fileDownload);
            }

            @Override
            public void onFailure(String err) {
                if (isViewDetached()) {
                    return;
                }
                markItemFailed(fontItem, 1);
            }
        });
    }

    /**
     * Snapshots both views and makes a screen-wide bitmap tall enough for both plus 60dp. It fills
     * the bitmap with the gradient drawable, draws the header 20dp from the top and the footer
     * 20dp from the bottom, and centres each one across the width. Example: density 2, header
     * 400px, footer 200px gives a height of 120+400+200=720. The header covers 40..440 and the
     * footer 480..680, leaving 40px above, between and below. It returns null only when there is
     * no context; a view that yields no bitmap is simply not drawn.
     */
    public Bitmap createShareBitmap(View headerView, View footerView) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        Bitmap header = BitmapUtils.captureView(headerView);
        Bitmap footer = BitmapUtils.captureView(footerView);

        float density = context.getResources().getDisplayMetrics().density;
        int imageWidth = context.getResources().getDisplayMetrics().widthPixels;

        // With both views present, the 60dp is split into three 20dp bands: top margin, gap and
        // bottom margin.
        float targetHeight = 60 * density;
        if (header != null) {
            targetHeight += header.getHeight();
        }

        if (footer != null) {
            targetHeight += footer.getHeight();
        }

        // The height is cut to an int. A view wider than the screen gets a negative left offset
        // and its edges are clipped.
        Bitmap shareBitmap = Bitmap.createBitmap(imageWidth, (int) targetHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(shareBitmap);
        Drawable background = context.getResources().getDrawable(R.drawable.shape_rect_orange_gradual);
        // The bounds cover the whole bitmap, so the gradient fills the background under both
        // snapshots.
        background.setBounds(0, 0, shareBitmap.getWidth(), shareBitmap.getHeight());
        background.draw(canvas);
        if (header != null) {
            float headerLeft = (imageWidth - header.getWidth()) / 2F;
            float headerTop = 20F * density;
            canvas.drawBitmap(header, headerLeft, headerTop, null);
        }

        if (footer != null) {
            float left = (imageWidth - footer.getWidth()) / 2F;
            float top = targetHeight - footer.getHeight() - 20F * density;
            canvas.drawBitmap(footer, left, top, null);
        }

        return shareBitmap;
    }

    /**
     * Uploads the bitmap to OSS under ossKey, then calls getUserSign with the same key and waits
     * for the reply. It counts as signed only when the reply is non-null and hasSinged() is true.
     * Success dismisses loading, calls onSignSuccess and posts SignedInEvent. A failed upload or a
     * negative reply shows a toast instead.
     */
    public void requestSignIn(final String ossKey, final Bitmap bitmap) {
        if (getContext() == null) {
            return;
        }

        // Every path in the runnable dismisses this loading state again, unless the view has
        // detached by then.
        getView().showLoading();
        runOnNetworkThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ImageLoadUtils.loadBitmap(UserConfig.getInstance().getReserved());
                            Logger.logInfo(getTag(), "requestSignIn....upload image started..ossKey:" + ossKey);
                            // The upload blocks inside the runnable. The sign request goes out
                            // only after the upload reports success, because it passes the same
                            // ossKey.
                            boolean success = OssUploader.getInstance().uploadBitmap(ossKey, bitmap);
                            Logger.logInfo(getTag(), "requestSignIn....upload image complete, success:" + success);
                            if (success) {
                                ApiService signIn = getApi(ApiService.class);
                                ModelSignInfo signInfo = executeSync(signIn.getUserSign(ossKey));
                                // The view is checked again after the blocking request, since it
                                // may have detached while waiting.
                                if (isViewDetached()) {
                                    return;
                                }
                                if (signInfo != null && signInfo.hasSinged()) {
                                    getView().dismissLoading();
                                    getView().onSignSuccess();
                                    postEvent(new SignedInEvent());
                                } else {
                                    getView().dismissLoading();
                                    ToastUtil.show("");
                                }
                            } else {
                                if (isViewDetached()) {
                                    return;
                                }
                                getView().dismissLoading();
                                ToastUtil.show("");
                            }
                        } catch (Exception e) {
                            if (!isViewDetached()) {
                                getView().dismissLoading();
                            }
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * On a work thread, makes sure the filter's word list is loaded from the configured path. It
     * then removes spaces and newlines and checks what is left. Example: "a b\nc" is checked as
     * "abc", so a word split by spaces or line breaks is still found. Only ' ' and '\n' are
     * removed; tabs and '\r' stay. A match shows a toast and the view does not move on; clean text
     * calls setupSlidingPane.
     */
    public void verifySignText(final String text) {
        runOnWorkThread(
                new Runnable() {
                    @Override
                    public void run() {
                        String filterPath = FontConfig.getInstance().getSensitiveWordFilePath();
                        // If the filter fails to load, the text is not checked and the view moves
                        // on as if it were clean.
                        if (SensitiveWordFilter.getInstance().ensureLoaded(filterPath)) {
                            char[] chars = text.toCharArray();
                            StringBuilder builder = new StringBuilder();
                            for (char c : chars) {
                                if (c != ' ' && c != '\n') {
                                    builder.append(c);
                                }
                            }
                            String newText = builder.toString();
                            if (SensitiveWordFilter.getInstance().containsSensitiveWord(newText)) {
                                ToastUtil.show("");
                            } else {
                                if (isViewDetached()) {
                                    return;
                                }
                                getView().setupSlidingPane();
                            }
                        } else {
                            if (isViewDetached()) {
                                return;
                            }
                            getView().setupSlidingPane();
                        }
                    }
                }
        );
    }

    /**
     * A successful fetch goes to showSignPic; a failed one makes the view show its extra state.
     */
    public void loadSignStatus() {
        ApiService apiService = getApi(ApiService.class);
        enqueue(apiService.getSignState(), new ApiCallback<ModelSignCheckedInfo>() {
            @Override
            public void onSuccess(final ModelSignCheckedInfo info) {
                if (isViewDetached()) {
                    return;
                }
                showSignPic(info);
            }

            @Override
            public void onFailure(String err) {
                if (isViewDetached()) {
                    return;
                }
                getView().showExtraState();
            }
        });
    }

    /**
     * On a network thread, when the user has signed and a picture URL exists, it loads the picture
     * and scales it to the view's width, keeping the aspect ratio. Example: 1080x1920 at
     * expectWidth 540 gives scale 2.0 and a 540x960 result. A picture that fails to load leads to
     * showExtraState. Without a sign or a URL, displaySign gets a null picture.
     */
    private void showSignPic(final ModelSignCheckedInfo signInfo) {
        runOnNetworkThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (isViewDetached()) {
                            return;
                        }
                        if (signInfo.hasSigned() && !TextUtils.isEmpty(signInfo.OssSignPicUrl)) {
                            int expectWidth = getView().getSignImageWidth();
                            Bitmap bmp = ImageLoadUtils.loadBitmap(signInfo.OssSignPicUrl);
                            // A width of 0 or less, or a bitmap that already matches, leaves the
                            // bitmap as it is.
                            if (expectWidth > 0 && bmp != null && bmp.getWidth() != expectWidth) {
                                float scale = bmp.getWidth() * 1.0f / expectWidth;
                                bmp = Bitmap.createScaledBitmap(bmp, expectWidth, (int) (bmp.getHeight() / scale), false);
                            }
                            if (bmp == null) {
                                if (isViewDetached()) {
                                    return;
                                }
                                getView().showExtraState();
                            } else {
                                displaySign(signInfo, bmp);
                            }
                        } else {
                            displaySign(signInfo, null);
                        }
                    }
                }
        );
    }

    /**
     * Posts to the UI thread and checks for detachment there as well, because the view may go away
     * between posting and running.
     */
    private void displaySign(final ModelSignCheckedInfo signInfo, final Bitmap signPic) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (isViewDetached()) {
                            return;
                        }
                        getView().showSignInfo(signInfo, signPic);
                    }
                }
        );
    }

    /**
     * A null bitmap is ignored. Otherwise it shows the loading dialog, starts the share on the
     * chosen channel and records the share on the server. recordShare's callback dismisses the
     * dialog, except after a success that arrives once the view has detached.
     */
    public void shareSignImage(ShareChannel channel, Bitmap bmp) {
        if (bmp == null) {
            return;
        }
        showLoadingDialog();
        ShareBuilderFactory.newBuilder().setImage(bmp).share(channel);
        //记录分享
        recordShare();
    }

    /**
     * ShareRecordedEvent is posted only when the server call succeeds while the view is attached.
     * A failure dismisses the dialog without a check.
     */
    private void recordShare() {
        ApiService service = getApi(ApiService.class);
        enqueue(service.getUserShare(), new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object s) {
                if (isViewDetached()) {
                    return;
                }
                postEvent(new ShareRecordedEvent());
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(String err) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * On a work thread, reads every line of the share_document.txt asset and picks one line at
     * random. It passes that line to showFortune on the UI thread. A read error is only printed,
     * and the view gets nothing.
     */
    public void loadShareDocument() {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        runOnWorkThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InputStream input = context.getAssets().open("share_document.txt");
                            InputStreamReader is = new InputStreamReader(input);
                            BufferedReader reader = new BufferedReader(is);
                            final List<String> docList = new ArrayList<>();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                docList.add(line);
                            }
                            reader.close();
                            // The index is chosen on the worker thread, and the line is fetched
                            // from the captured final list in the UI runnable.
                            final int index = new Random().nextInt(docList.size());
                            if (isViewDetached()) {
                                return;
                            }

                            getView().postOnUi(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            String doc = docList.get(index);
                                            doc = doc.replaceAll("", "\n");
                                            if (isViewDetached()) {
                                                return;
                                            }
                                            getView().showFortune(doc);
                                        }
                                    }
                            );
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

    }

    /**
     * When the server list is not empty, it cleans up this user's local font records and marks
     * matches. First it deletes records whose font file is missing. Then it deletes records that
     * share an id with a server item but not its date. Every remaining match sets the server item
     * to status 2 with the local path. Each server item also gets the current user as creator.
     * Success or failure, bit 1 is set and the view is notified.
     */
    private void loadLocalFonts() {
        ProductManager.getInstance().fetchMyFontsWritten(new ResultCallback<List<MainMyFontsWrittenItem>>() {
            @Override
            public void onSuccess(final List<MainMyFontsWrittenItem> list) {
                if (isViewDetached()) {
                    return;
                }
                if (list.size() > 0) {
                    ArrayList<FontDetailItem> fonts = LocalFontDao.getInstance().getFontsByUser("" + UserInfo.getInstance().getUserId());
                    //判断是本地是否存在指定字体文件，不存在则删除
                    for (int j = fonts.size() - 1; j >= 0; j--) {
                        FontDetailItem fontDetailItem = fonts.get(j);
                        File font = new File(fontDetailItem.getFontLocalPath());
                        if (!font.exists()) {
                            Logger.logInfo(getTag(), "本地不存在字体文件，则删除" + font.getAbsolutePath());
                            fonts.remove(fontDetailItem);
                            LocalFontDao.getInstance().deleteFont("" + UserInfo.getInstance().getUserId(), fontDetailItem);
                        }
                    }
                    // A record is dropped when a server item has the same id but a different date,
                    // so a local file that no longer matches the server copy is not marked as
                    // downloaded.
                    for (int j = fonts.size() - 1; j >= 0; j--) {
                        FontDetailItem fontDetailItem = fonts.get(j);
                        for (MainMyFontsWrittenItem item : list) {
                            if (item.getZiku_id().equals("" + fontDetailItem.getZiku_id()) && item.getDate() != fontDetailItem.getDate()) {
                                fonts.remove(fontDetailItem);
                                LocalFontDao.getInstance().deleteFont("" + UserInfo.getInstance().getUserId(), fontDetailItem);
                                Logger.logError(getTag(), "" + fontDetailItem.getDate() + "    item.getDate()=" + item.getDate());
                            }
                        }
                    }
                    // Local ids are turned into strings with + "" before being compared with
                    // server ids.
                    for (MainMyFontsWrittenItem item : list) {
                        item.setCreateUserId(UserInfo.getInstance().getUserId() + "");
                        for (FontDetailItem fontItem : fonts) {
                            if (item.getZiku_id().equals(fontItem.getZiku_id() + "")) {
                                item.setStatus(2);
                                item.setLocalPath(fontItem.getFontLocalPath());
                            }
                        }
                    }
                }
                // An empty server list is stored as it is, without touching local records.
                myFonts = list;
                loadState |= 0x01;
                notifyViewIfReady();
            }

            @Override
            public void onFailure(String err) {
                myFonts = new ArrayList<>();
                loadState |= 0x01;
                notifyViewIfReady();
            }
        });
    }

    /**
     * Builds the list with the built-in default entry first: id "-1", status 2, selected. It adds
     * one status-1 entry per fetched font, then merges in locally stored fonts of other users. A
     * local record with a matching id sets that entry to status 2 with its path; a record with no
     * match becomes a new status-2 entry. The result is sorted newest first, bit 2 is set, and the
     * view is notified.
     */
    private void loadFontList() {
        ProductManager.getInstance().fetchMyFonts(
                "" + UserInfo.getInstance().getUserId(), new ResultCallback<ArrayList<FontDetailItem>>() {
                    @Override
                    public void onSuccess(final ArrayList<FontDetailItem> list) {
                        if (isViewDetached()) {
                            return;
                        }
                        List<MainMyFontsWrittenItem> tempMyFonts1 = new ArrayList<>();
                        MainMyFontsWrittenItem defaultFile = new MainMyFontsWrittenItem();
                        defaultFile.setStatus(2);
                        defaultFile.setZiku_id("-1");
                        defaultFile.setZiku_name("不仅仅是喜欢");
                        // Long.MAX_VALUE keeps the default entry at the top under the descending
                        // sort.
                        defaultFile.setOrderTime(Long.MAX_VALUE);
                        defaultFile.setSelected(true);
                        ArrayList<String> ttfs = new ArrayList<>();
                        ttfs.add("defaultFont");
                        defaultFile.setTtfurl(ttfs);
                        tempMyFonts1.add(defaultFile);

                        ArrayList<FontDetailItem> fonts = LocalFontDao.getInstance().getOtherUsersFonts("" + UserInfo.getInstance().getUserId());
                        // Records whose font file no longer exists are removed from the list and
                        // deleted from the database before merging.
                        for (int j = fonts.size() - 1; j >= 0; j--) {
                            FontDetailItem fontDetailItem = fonts.get(j);
                            File font = new File(fontDetailItem.getFontLocalPath());
                            if (!font.exists()) {
                                fonts.remove(fontDetailItem);
                                LocalFontDao.getInstance().deleteFont(UserInfo.getInstance().getUserId() + "", fontDetailItem);
                            }
                        }
                        for (FontDetailItem item : list) {
                            MainMyFontsWrittenItem fontItem = new MainMyFontsWrittenItem();
                            fontItem.setStatus(1);
                            fontItem.setTmpic(item.getTmpic());
                            fontItem.setZiku_id(item.getZiku_id() + "");
                            fontItem.setZiku_name(item.getZiku_name());
                            fontItem.setOrderTime(item.getOrder_date());
                            fontItem.setCreateUserId(item.getUser_id());
                            fontItem.setDate(item.getDate());
                            fontItem.setZiku_state(item.getZiku_state());
                            fontItem.setAuthor(item.getUser_name());
                            fontItem.setDoc_id(item.getDoc_id());
                            ArrayList<String> ttfList = new ArrayList<>();
                            ttfList.add(item.getTtf_url());
                            fontItem.setTtfurl(ttfList);
                            tempMyFonts1.add(fontItem);
                        }
                        for (FontDetailItem fontDetailItem : fonts) {
                            boolean isAdded = false;
                            for (MainMyFontsWrittenItem item : tempMyFonts1) {
                                // The break stops at the first entry whose id matches, so one
                                // record updates at most one entry.
                                if (item.getZiku_id().equals(fontDetailItem.getZiku_id() + "")) {
                                    isAdded = true;
                                    item.setStatus(2);
                                    item.setLocalPath(fontDetailItem.getFontLocalPath());
                                    break;
                                }
                            }
                            if (!isAdded) {
                                MainMyFontsWrittenItem fontItem = new MainMyFontsWrittenItem();
                                fontItem.setStatus(2);
                                fontItem.setTmpic(fontDetailItem.getFontNameImageUrl());
                                fontItem.setZiku_id("" + fontDetailItem.getZiku_id());
                                fontItem.setZiku_name(fontDetailItem.getZiku_name());
                                fontItem.setLocalPath(fontDetailItem.getFontLocalPath());
                                fontItem.setOrderTime(fontDetailItem.getFontDownloadTime());
                                ArrayList<String> ttfList = new ArrayList<>();
                                ttfList.add(fontDetailItem.getTtfurl());
                                fontItem.setTtfurl(ttfList);
                                tempMyFonts1.add(fontItem);
                            }
                        }
                        sortByOrderTime(tempMyFonts1);
                        localFonts = tempMyFonts1;
                        loadState |= 0x02;
                        notifyViewIfReady();
                    }

                    @Override
                    public void onFailure(String error) {
                        localFonts = new ArrayList<>();
                        loadState |= 0x02;
                        notifyViewIfReady();
                    }
                }
        );
    }

    /**
     * Sorts by orderTime, largest first, using only the sign of the difference. Example:
     * orderTimes 100 and 200 give diff 100 > 0, which returns 1, so 200 comes first. For
     * non-negative times the difference cannot overflow, even with Long.MAX_VALUE.
     */
    private void sortByOrderTime(List<MainMyFontsWrittenItem> tempMyFonts1) {
        Collections.sort(tempMyFonts1, new Comparator<MainMyFontsWrittenItem>() {
            @Override
            public int compare(MainMyFontsWrittenItem item1, MainMyFontsWrittenItem item2) {
                long diff = item2.getOrderTime() - item1.getOrderTime();
                if (diff > 0) {
                    return 1;
                } else if (diff < 0) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Runs synchronously and copies the imported list. Bit 4 is set even when the list is null or
     * empty. In that case savedFonts keeps its previous value, which is null on the first call.
     */
    private void loadSavedFonts() {
        ArrayList<MainMyFontsWrittenItem> list = FontApiClient.getInstance().getLocalImportedFonts(getContext());
        if (list != null && !list.isEmpty()) {
            savedFonts = new ArrayList<>(list);
        }
        loadState |= 0x04;
        notifyViewIfReady();
    }

    /**
     * Returns until all three load bits are set. It then always builds the written-fonts and
     * font-list groups, and adds the saved group only when it has items. The groups point at the
     * presenter's lists rather than copies.
     */
    private void notifyViewIfReady() {
        if (loadState != 0x07 || isViewDetached()) {
            return;
        }
        TypefaceData data = new TypefaceData();
        data.groups = new ArrayList<>();
        TypefaceData.TypefaceGroup localGroup = new TypefaceData.TypefaceGroup();
        localGroup.title = "";
        localGroup.items = myFonts;
        data.groups.add(localGroup);

        TypefaceData.TypefaceGroup cloudGroup = new TypefaceData.TypefaceGroup();
        cloudGroup.title = "";
        cloudGroup.items = localFonts;
        data.groups.add(cloudGroup);

        if (savedFonts != null && !savedFonts.isEmpty()) {
            TypefaceData.TypefaceGroup savedGroup = new TypefaceData.TypefaceGroup();
            savedGroup.title = "";
            savedGroup.items = savedFonts;
            data.groups.add(savedGroup);
        }
        getView().applyTypefaceData(data);
    }

    /**
     * Resets progress to 0, sets the status and redraws the row; nothing happens once the view is
     * detached.
     */
    private void setItemStatus(MainMyFontsWrittenItem item, int status) {
        if (isViewDetached()) {
            return;
        }
        item.setProgress(0);
        item.setStatus(status);
        getView().applyWrittenFont(item);
    }

    /**
     * Does the same steps as setItemStatus. It is called with status 1 when a download lookup or
     * transfer fails.
     */
    private void markItemFailed(MainMyFontsWrittenItem item, int status) {
        if (isViewDetached()) {
            return;
        }
        item.setProgress(0);
        item.setStatus(status);
        getView().applyWrittenFont(item);
    }

    /**
     * Each event updates the row only when the shared FileDownload is in the state that event
     * expects: 4 on start, 3 on progress, 2 on completion and 1 on error. The state is read at
     * each event, so the row follows whatever state the FileDownload holds at that moment.
     */
    private class DownloadCallback extends DownloadListener {
        private FileDownload fileDownload;

        DownloadCallback(FileDownload fd) {
            fileDownload = fd;
            // A download already in state 3 when the callback is made shows its current progress
            // at once, without waiting for the next progress event.
            if (fd.getDownloadState() == 3 && !isViewDetached()) {
                MainMyFontsWrittenItem item = fd.getItem();
                item.setProgress(fd.getProgress());
                item.setStatus(fd.getDownloadState());
                getView().applyWrittenFont(item);
            }
        }

        @Override
        public void onStart() {
            if (fileDownload.getDownloadState() == 4 && !isViewDetached()) {
                MainMyFontsWrittenItem item = fileDownload.getItem();
                // Going through setItemStatus also resets the progress to 0.
                setItemStatus(item, fileDownload.getDownloadState());
            }
        }

        @Override
        public void onProgressPercent(int progress) {
            if (fileDownload.getDownloadState() == 3 && !isViewDetached()) {
                MainMyFontsWrittenItem item = fileDownload.getItem();
                item.setProgress(progress);
                item.setStatus(fileDownload.getDownloadState());
                getView().applyWrittenFont(item);
            }
        }

        @Override
        public void completed(BaseDownloadTask task) {
            if (fileDownload.getDownloadState() == 2 && !isViewDetached()) {
                MainMyFontsWrittenItem item = fileDownload.getItem();
                // Completion forces the progress to 100, whatever percent was last reported.
                item.setProgress(100);
                item.setStatus(fileDownload.getDownloadState());
                getView().applyWrittenFont(item);
            }
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            if (fileDownload.getDownloadState() == 1 && !isViewDetached()) {
                MainMyFontsWrittenItem item = fileDownload.getItem();
                // The row takes the FileDownload's failure state, 1, with progress reset to 0.
                markItemFailed(item, fileDownload.getDownloadState());
            }
        }
    }
}
