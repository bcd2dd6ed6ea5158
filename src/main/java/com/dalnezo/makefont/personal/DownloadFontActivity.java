/*
 * Shows a bottom-anchored sheet listing the fonts of the ProductionItem passed in the intent, and
 * lets the user pay for or download each one. A download tap fetches the font's file path from
 * FontApiClient, then downloadFile streams a zip on a worker thread and broadcasts
 * "broadcast_action_download_progress" after each chunk. downloadReceiver turns each broadcast
 * into row updates. At 100 percent the worker unzips, renames, stores a local record with a PNG
 * preview and reports the download count. Paying goes through a dialog and ActivityPayment, and
 * onActivityResult restarts the download for a paid font. The EventBus subscription and the
 * receiver are registered during onCreate and released in onDestroy.
 */
package com.dalnezo.makefont.personal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.alipay.ActivityPayment;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.DownloadBean;
import com.dalnezo.makefont.commbean.FontDetailItem;
import com.dalnezo.makefont.commbean.TypefaceBean;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.NumberFormatUtil;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commutil.ZipUtil;
import com.dalnezo.makefont.commview.CancelableOneButtonDialog;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.createrttf.database.LocalFontDao;
import com.dalnezo.makefont.javaBean.FontItem;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;
import com.dalnezo.makefont.javaBean.ProductionItem;
import com.dalnezo.makefont.main.api.FontApi;
import com.dalnezo.makefont.main.api.FontApiCallback;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.product.FontImportActivity;
import com.dalnezo.makefont.product.ProductDetailActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 * Desc:下载字体
 */
public class DownloadFontActivity extends BaseActivity implements View.OnClickListener{

    /**
     * menuLayout is the panel that slides in and out; loadingLayout is the overlay shown while the
     * font item request is pending.
     */
    private RelativeLayout menuLayout,loadingLayout;
    private RecyclerView fontListView;
    /**
     * Taken from the "productionBean" extra; after initIntentData its fontList always has at least
     * one entry.
     */
    private ProductionItem productionItem;

    /**
     * Latest download percent per list position, written by the download threads and read back
     * right after each write to pick the completion branch and fill the broadcast.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Integer> progressMap = new HashMap<>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height; together with bottom gravity the
        // window behaves as a sheet at the screen's bottom edge.
        getWindow().setLayout(-1, -2);
        getWindow().setGravity(Gravity.BOTTOM);
        // Must run before initViews, which reads productionItem.fontList to size the list and fill
        // the adapter.
        initIntentData();
        initViews();
        // Registered after initViews so that fontListView exists when the first progress broadcast
        // arrives.
        setupSlidingPane();
    }
        
    @Override
    protected void onResume() {
        super.onResume();
        // Rows may have changed while another screen was on top, for example after payment, so
        // their download and pay state is redrawn.
        if (null != fontAdapter) {//刷新下载底栏列表状态
            fontAdapter.notifyDataSetChanged();
        }
    }

    private void initIntentData() {
        ProductDetailActivity.needRefresh = false;//重置详情页刷新标记
        if (getIntent().getExtras() != null) {
            productionItem =  (ProductionItem) getIntent().getSerializableExtra("productionBean");
            // An empty or missing list gets one placeholder: fontId "-2" when fontListStr is "-2",
            // otherwise a built-in entry with fontId "-1".
            if (null == productionItem.fontList || productionItem.fontList.size() == 0) {
                productionItem.fontList = new ArrayList<>();//列表为空时添加一个默认项
                ProductionItem.ProductionItemFontInfo fontInfo = new ProductionItem.ProductionItemFontInfo();
                if (null != productionItem.fontListStr && productionItem.fontListStr.equalsIgnoreCase("-2")) {
                    fontInfo.fontId = "-2";
                } else {
                    fontInfo.isBuildIn = true;//内置字体
                    fontInfo.fontId = "-1";
                }
                productionItem.fontList.add(fontInfo);
            }
        } else {
            finish();
        }
        // Matched by the unregister call in onDestroy.
        EventBus.getDefault().register(DownloadFontActivity.this);
    }

    private void initViews() {
        setContentView(R.layout.dialog_download_font);
        findViewById(R.id.ll_close).setOnClickListener(this);
        findViewById(R.id.rl_list_content).setOnClickListener(this);
        this.fontListView = (RecyclerView) findViewById(R.id.rv_font_list);
        loadingLayout = (RelativeLayout) findViewById(R.id.cut_pic_loading_rl);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.fontListView.setLayoutManager(linearLayoutManager);
        // With more than three fonts the list height is capped at three 53dp rows (159dp), so five
        // fonts scroll inside a fixed box; with three or fewer the list wraps its content and
        // nested scrolling is turned off.
        if (null != productionItem.fontList && productionItem.fontList.size() > 3) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.fontListView.getLayoutParams();
            marginLayoutParams.height = DensityUtil.dip2px(53 * 3);
            this.fontListView.requestLayout();
        } else {
            this.fontListView.setNestedScrollingEnabled(false);
        }
        // Rows report taps through fontItemClickListener: action 1 means download and action 2
        // means pay.
        this.fontAdapter = new DownloadFontAdapter();
        this.fontAdapter.setClickListener(this.fontItemClickListener);
        this.fontAdapter.setFontList(this.productionItem.fontList);
        this.fontListView.setAdapter(this.fontAdapter);
        menuLayout = (RelativeLayout) findViewById(R.id.dialog_download_font_menu);
        //字体拉出来的动画
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        menuLayout.startAnimation(animation);
    }

    /**
     * Runs on the main thread because it touches the adapter. The first font whose id equals the
     * event's ziku_id is marked paid and takes the event's first ttf URL; that is the state
     * onActivityResult checks before starting an automatic download.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MainMyFontsWrittenItem event) {
        String zikuId = "";
        for (int i = 0; i < productionItem.fontList.size(); i++) {
            ProductionItem.ProductionItemFontInfo fontInfo = productionItem.fontList.get(i);
            zikuId = event.getZiku_id();
            if (TextUtils.equals(fontInfo.fontId +"", zikuId)) {
                fontInfo.isPay = "1";
                fontInfo.ttfUrl = (String) event.getTtfurl().get(0);
                fontAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 调用此方法自动下载
     */
    public void downloadFile(final ProductionItem.ProductionItemFontInfo info, final int position) {
        // File names come from fontName; for a fontName of "Brush" the zip is saved as
        // <downloadDir>Brush.zip and the extracted font becomes <downloadDir>Brush.ttf.
        String fileName = info.fontName + ".zip";
        final String ttfFilePath = StoragePaths.getDownloadTtfDir() + info.fontName + ".ttf";
        final String mSavePath = StoragePaths.getDownloadTtfDir() + fileName;

        // Each call runs its own thread; results reach the UI only through broadcasts, which
        // downloadReceiver handles.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                byte buffer[] = new byte[1024 * 4];
                HttpURLConnection conn = null;
                RandomAccessFile raf = null;
                InputStream is = null;
                try {
                    String downloadDir = StoragePaths.getDownloadTtfDir();
                    // A fontName that resolves outside the download directory, such as one
                    // containing "../", stops the download through the catch block with progress
                    // -1.
                    if (!isInsideDir(downloadDir, mSavePath) || !isInsideDir(downloadDir, ttfFilePath)) {
                        throw new IOException("invalid font name: " + info.fontName);
                    }
                    URL url = new URL(AppConfig.serverUrl(info.ttfUrl));
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestProperty("Referer","https://font-service.example");
                    conn.connect();
                    File csvDirFile = new File(StoragePaths.getDownloadTtfDir());
                    if (!csvDirFile.exists()) {
                        if (!csvDirFile.mkdirs()) {
                            Logger.logError("", "create file error .");
                        }
                    }
                    // Mode "rwd" writes file content to the device synchronously.
                    raf = new RandomAccessFile(mSavePath, "rwd");

                    is = conn.getInputStream();
                    // Returns -1 when the server sends no length; the loop then reports 0 percent
                    // until the stream ends.
                    int length = conn.getContentLength();
                    progressMap.put(position,0);
                    int len = 0;
                    boolean ended = false;
                    // With a known length, percent is len*100/length; for 8192 bytes read as two
                    // 4096-byte chunks the broadcasts are 50 and then 100, and the -1 read that
                    // follows breaks out. With an unknown length, end of stream is turned into 100
                    // so that completion still runs.
                    while (!ended) {
                        count = is.read(buffer);
                        ended = count == -1;
                        if (ended && length > 0) {
                            break;
                        }
                        if (!ended) {
                            raf.write(buffer, 0, count);
                            len += count;
                        }
                        // The long multiply keeps len*100 from overflowing int for files larger
                        // than about 21 MB.
                        progressMap.put(position, ended ? 100 : length > 0 ? (int) (len * 100L / length) : 0);
                        // Completion branch, taken once the percent reaches 100.
                        if (progressMap.get(position) > 99) {
                            //下载完成，解压
                            PreferencesUtil.putLong(DownloadFontActivity.this,info.fontId + "_date",
                                    NumberFormatUtil.toLong(info.date));
                            Logger.logError("cyl", "downloadFile.date:" + info.date);
                            // Closed before unzipping so the zip is complete on disk and no longer
                            // held open; the finally block still calls closeQuietly on it.
                            raf.close();
                            // Only the first extracted file is used; it is renamed to the .ttf
                            // path, and an empty result is treated as a failure.
                            File[] ttfFile = ZipUtil.unzipFromPath(mSavePath, StoragePaths.getDownloadTtfDir(), "", true);
                            if (null != ttfFile && ttfFile.length > 0) {
                                File ttfPathFile = new File(ttfFilePath);
                                boolean rename = ttfFile[0].renameTo(ttfPathFile);
                                if (!rename) {
                                    Logger.logError("", "create file error .");
                                    throw new IOException("rename failed");
                                } else {
                                    //压缩的字符ttf文件解压重命名成功
                                    //记入数据库
                                    boolean isSaveSuccess = saveFontRecord(ttfFilePath, info,ttfFilePath+".png");
                                    // A failed record save is reported as progress -1 and the
                                    // thread returns early; the finally block still closes the
                                    // stream and the connection.
                                    if (!isSaveSuccess) {
                                        Intent downloadIntent = new Intent("broadcast_action_download_progress");
                                        downloadIntent.putExtra("position", position);
                                        downloadIntent.putExtra("progress", -1);
                                        sendBroadcast(downloadIntent);
                                        info.downloading = false;
                                        return;
                                    }
                                }
                            } else {
                                throw new IOException("no font in zip");
                            }
                            // Runs only after the record is saved, so the server count is raised
                            // only for downloads that finished locally.
                            reportDownloadCount(info);//提交下载
                            info.downloading = false;//下载完成
                        }
                        // Sent for every chunk, including the final 100 after completion has
                        // finished.
                        Intent downloadIntent = new Intent("broadcast_action_download_progress");
                        downloadIntent.putExtra("position", position);
                        downloadIntent.putExtra("progress", progressMap.get(position));
                        sendBroadcast(downloadIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent downloadIntent = new Intent("broadcast_action_download_progress");
                    downloadIntent.putExtra("position", position);
                    downloadIntent.putExtra("progress", -1);
                    sendBroadcast(downloadIntent);
                    info.downloading = false;
                } finally {
                    FontImportActivity.closeQuietly(is, raf);
                    if (null != conn) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * trailing separator stops a sibling such as /data/fonts2/a.ttf from passing for base
     * /data/fonts, and the base directory itself does not count as inside.
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * 记录字体信息到本地数据库
     */
    private boolean saveFontRecord(String filePath, ProductionItem.ProductionItemFontInfo fontInfo,String localPath) {
        // Called on the download thread, so the blocking bitmap download below does not run on the
        // UI thread.
        FontDetailItem fontDetailItem = new FontDetailItem();
        // parseInt accepts the placeholder ids "-1" and "-2"; a fontId that is not numeric throws
        // NumberFormatException, which reaches the caller's catch block.
        fontDetailItem.setZiku_id(Integer.parseInt(fontInfo.fontId));
        fontDetailItem.setZiku_name(fontInfo.fontName);
        fontDetailItem.setTtfurl(fontInfo.ttfUrl);
        fontDetailItem.setDate(NumberFormatUtil.toLong(fontInfo.date));
        String levelStr = "";
        // ttfLevel values 1 to 7 map to the labels below: basic, intermediate, advanced, trial
        // levels 1 to 3, and event font; any other value leaves the label empty.
        switch (NumberFormatUtil.toInt(fontInfo.ttfLevel))
        {
            case 1:
                levelStr = "初级";
                break;
            case 2:
                levelStr = "中级";
                break;
            case 3:
                levelStr = "高级";
                break;
            case 4:
                levelStr = "体验1级";
                break;
            case 5:
                levelStr = "体验2级";
                break;
            case 6:
                levelStr = "体验3级";
                break;
            case 7:
                levelStr = "活动字体";
                break;
            default:
                break;
        }
        fontDetailItem.setZiku_state(levelStr);//写字体等级
        fontDetailItem.setOwner_name(fontInfo.userName);//设置作者用户昵称
        fontDetailItem.setDownloadUserId("" + UserInfo.getInstance().getUserId());
        fontDetailItem.setCreateUserId(fontInfo.userId + "");
        try {
            // A missing preview image makes the whole save fail, so a font is never recorded
            // without its PNG.
            Bitmap bitmap = BitmapUtils.downloadBitmap(fontInfo.fontImage);
            //图片获取失败则记录失败
            if (null == bitmap) {
                return false;
            }
            //保存写好的图片到png本地文件
            BitmapUtils.writePngFile(bitmap, localPath, 100);
            fontDetailItem.setFontNameImageUrl(localPath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        fontDetailItem.setFontLocalPath(filePath);
        // Read after the rename, so the size is that of the final .ttf file.
        fontDetailItem.setFontFileSize(new File(filePath).length());//设置字体文件大小
        fontDetailItem.setFontDownloadTime(System.currentTimeMillis());
        Logger.logError("cyl", "recordFont fontInfo:" + fontDetailItem.toString());
        // Rows that fail checkRecordData are only logged and not inserted, yet the method still
        // returns true; the return value reflects only the preview image step.
        if (fontDetailItem.checkRecordData()) {
            long insertId = LocalFontDao.getInstance().insertFont(fontDetailItem);
            Logger.logError("cyl", "recordFont insertLocalFont id:" + insertId);
        } else {
            Logger.logError("cyl", "recordFont checkRecordData fail ,fontInfo:" + fontDetailItem.toString());
        }
        return true;
    }

    /**
     * Handles row actions. Action 1 downloads, action 2 opens the payment prompt, and any other
     * value does nothing.
     */
    private DownloadFontAdapter.OnFontActionListener fontItemClickListener = new DownloadFontAdapter.OnFontActionListener() {
        @Override
        public void onItemAction(final ProductionItem.ProductionItemFontInfo fontInfo, int action) {
            switch (action) {
                case 1:
                    // The downloading flag is set before the asynchronous request, so a second tap
                    // during the request or the download is ignored.
                    if (fontInfo.downloading)//正在下载 返回
                        return;
                    fontInfo.downloading = true;
                    EventReporter.reportEvent(DownloadFontActivity.this, null, 160);//下载
                    loadingLayout.setVisibility(View.VISIBLE);
                    FontApiClient.getInstance().getFontItem(fontInfo.fontId, new ResultCallback<FontItem>() {
                        @Override
                        public void onSuccess(FontItem fontItem) {
                            // The callback can arrive after the sheet has closed; in that case the
                            // flag is reset and the download does not start.
                            if (!ActivityStack.containsSameActivity(DownloadFontActivity.this)) {
                                fontInfo.downloading = false;
                                return;
                            }
                            loadingLayout.setVisibility(View.GONE);
                            fontInfo.ttfUrl = fontItem.getTtfPath();
                            // The list index doubles as the row position in the progress
                            // broadcasts.
                            downloadFile(fontInfo, productionItem.fontList.indexOf(fontInfo));//联网请求成功，就去下载
                        }

                        @Override
                        public void onFailure(String message) {
                            // Cleared before the activity check so the font can be retried even if
                            // the sheet has closed.
                            fontInfo.downloading = false;
                            if (!ActivityStack.containsSameActivity(DownloadFontActivity.this))
                                return;
                            loadingLayout.setVisibility(View.GONE);
                            //网络错误，不能下载
                            ToastUtil.showResIn(DownloadFontActivity.this, R.string.network_bad, ToastUtil.longDuration);
                        }
                    });
                    break;
                case 2://付款
                    EventReporter.reportEvent(DownloadFontActivity.this, null, 177);
                    final TypefaceBean fontDetailItem = new TypefaceBean();
                    fontDetailItem.setZikuId(fontInfo.fontId + "");
                    fontDetailItem.setZikuName(fontInfo.fontName);
                    fontDetailItem.setFontPrice(fontInfo.price + "");
                    fontDetailItem.setZikuBigPic(fontInfo.fontImage);
                    // The message says the font costs the given price, can be used permanently
                    // after payment, and comes with a refined font file.
                    SpannableString msp = new SpannableString("朋友，这款字体需付费" + fontDetailItem.getFontPrice() + "元\n注：付费后当前字体可永久使用\n并且可以获得精修字体文件。");
                    // The prefix before the price is 10 characters, so 11 + price length covers
                    // the price plus the currency character; for price "6.0" the bold and red
                    // range is characters 10 to 14, and the rest is grey.
                    msp.setSpan(new StyleSpan(Typeface.BOLD), 0, 11 + fontDetailItem.getFontPrice().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_blcak)), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.login_out_red)), 10, 11 + fontDetailItem.getFontPrice().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_666666)), 11 + fontDetailItem.getFontPrice().length(), msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    new CancelableOneButtonDialog.CancelableOneButtonDialogBuilder(DownloadFontActivity.this)
                            .setTitleResource(R.string.tip_dlg_title)
                            .setMessage(msp, Gravity.START).setTextSize(14).setLineSpacing(1.4f)
                            .setButton("我愿意", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(DownloadFontActivity.this, ActivityPayment.class);
                                    intent.putExtra("typefaceBean", fontDetailItem);
                                    // Request code 10000 is the one onActivityResult checks.
                                    startActivityForResult(intent, 10000);
                                    dialog.dismiss();
                                }
                            })
                            .setCloseListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setCancelable(true)
                            .build().show();
                    break;
            }
        }
    };

    /**
     * 提交作品被下载的次数
     */
    private void reportDownloadCount(final ProductionItem.ProductionItemFontInfo fontInfo) {
        // fontId must be numeric here, as in saveFontRecord.
        FontApi.getInstance().addDownload(Integer.parseInt(fontInfo.fontId), new FontApiCallback() {
            @Override
            public void onDownloadResult(boolean isBack, final DownloadBean downloadBean) {
                if (isBack && null != downloadBean) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != downloadBean.ziku_id)
                                EventBus.getDefault().post(new MessageEventRefresh(4, downloadBean.ziku_id, null,Integer.parseInt(downloadBean.count)));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showResIn(DownloadFontActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                        }
                    });
                }

            }
        });
    }

    /**
     * Created in initViews; onResume checks it for null.
     */
    private DownloadFontAdapter fontAdapter;

    /**
     * Listens both for progress from downloadFile and for a "broadcast_action_finish" broadcast
     * that closes the sheet.
     */
    public void setupSlidingPane() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_action_download_progress");
        intentFilter.addAction("broadcast_action_finish");
        registerReceiver(downloadReceiver, intentFilter);
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        int lastProgress = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("broadcast_action_download_progress".equals(action)) {
                // Progress is -1 for a failure, 0 to 99 while downloading, and 100 when the
                // download is complete.
                int position = intent.getIntExtra("position", -1);
                int progress = intent.getIntExtra("progress", -1);
                lastProgress = progress;
                // The position is used as an index among the RecyclerView's current child views;
                // when no child exists at that index, neither the row nor the downloading flag is
                // updated.
                View view = fontListView.getChildAt(position);
                if (null == view)
                    return;
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.download_font_progress);
                TextView textView = (TextView) view.findViewById(R.id.iv_download);
                if (null != productionItem.fontList && position < productionItem.fontList.size()) {
                    ProductionItem.ProductionItemFontInfo fontInfo = productionItem.fontList.get(position);
                    if (fontInfo != null) {
                        // The flag stays true only for 0 to 99, so both a failure and completion
                        // let the row accept taps again.
                        fontInfo.downloading = progress >= 0 && progress < 100;
                    }
                }
                // A failure resets the bar and the label to "下载" (download) so the user can tap
                // again.
                if (progress == -1) {
                    //网络异常，状态要复原准备下次再点击下载
                    progressBar.setProgress(0);
                    textView.setText("下载");
                    ToastUtil.showResIn(DownloadFontActivity.this,R.string.network_bad,0);
                } else {
                    textView.setText("下载中");
                    progressBar.setProgress(progress);
                    // At 100 the bar is cleared and the button turns into the white "使用" (use)
                    // style, and a "下载完成" (download finished) toast is shown.
                    if (progress > 99) {
                        progressBar.setProgress(0);
                        textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_download_font_two));
                        textView.setText("使用");
                        textView.setTextColor(getResources().getColor(R.color.white));
                        ToastUtil.showIn(DownloadFontActivity.this,"下载完成！",0);
                    }
                }
            } else if ("broadcast_action_finish".equals(action)) {
                DownloadFontActivity.this.finish();
            }
        }
    };

    @Override
    public void onClick(View view) {//任意处退出
        // Taps that come too quickly in a row are dropped.
        if (AppUtil.isRapidClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_close:
            // Tapping the area around the list also closes the sheet.
            case R.id.rl_list_content:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Stops any slide-in still running so the slide-out starts from the current state.
        menuLayout.clearAnimation();
        Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
        // fillAfter keeps the panel hidden after the animation until the window is gone.
        outAnimation.setFillAfter(true);
        outAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The real back action is delayed until the slide-out ends, then the window fades
                // out.
                DownloadFontActivity.super.onBackPressed();
                DownloadFontActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        menuLayout.startAnimation(outAnimation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered, for example when onCreate
        // did not get that far.
        try {
            unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().unregister(DownloadFontActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful payment result (10000), with extras present and a network
        // connection available.
        if (requestCode == 10000 && resultCode == 10000 && null != data && null != data.getExtras()
        && NetworkUtil.isNetworkAvailable(this)) {
            String zikuId = data.getExtras().getString("ziku_id");
            for (int i = 0; i < productionItem.fontList.size(); i++) {
                ProductionItem.ProductionItemFontInfo info = productionItem.fontList.get(i);
                if (TextUtils.equals(zikuId, info.fontId + "")) {
                    // Downloads only fonts whose isPay is already "1", either from the intent data
                    // or from the MainMyFontsWrittenItem event; it reuses action 1, including its
                    // double-tap guard.
                    if ("1".equals(info.isPay)) {
                        fontItemClickListener.onItemAction(info, 1);
                        return;
                    }
                }
            }
        }
    }
}
