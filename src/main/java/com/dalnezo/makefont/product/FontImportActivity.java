/*
 * Takes a font file handed over by a VIEW or SEND intent, checks that it loads as a Typeface,
 * previews it and, on confirmation, copies it into the logged-in user's font folder. onCreate runs
 * setupSlidingPane first to resolve filePath, then initViews, then loadFontFile, because loading
 * needs both the path and the views. Content URIs are first copied into a per-user temp folder
 * that onDestroy empties. The import button copies the file on a background thread and renders a
 * PNG of the font name. It then reports back on the UI thread, which posts an event and picks the
 * next screen.
 */
package com.dalnezo.makefont.product;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.base.dialog.BaseDialogFragment;
import com.dalnezo.makefont.commbean.FontDetailItem;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.FontNameReader;
import com.dalnezo.makefont.commutil.ProductConfigStore;
import com.dalnezo.makefont.commutil.TypefaceCache;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.commview.dialog.CommonDialog;
import com.dalnezo.makefont.main.ActivityMainNew;
import com.dalnezo.makefont.main.SplashActivity;
import com.dalnezo.makefont.main.eventbus.FontEvents;

import org.greenrobot.eventbus.EventBus;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FontImportActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView contentTitleView;
    private TextView contentView;
    /**
     * Created in the constructor so it is never null. loadFontFile fills the name, and
     * copyFontFile fills the path, preview image and status.
     */
    private FontDetailItem fontDetail;
    /**
     * Created on each import click and dismissed by notifyCopyResult. It stays null if the button
     * was never pressed.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by setupSlidingPane, either straight from a file URI or to the temp copy of a content
     * URI. It stays null when the intent carries no usable URI or the copy fails, and loadFontFile
     * then finishes the activity.
     */
    private String filePath;

    public FontImportActivity() {
        fontDetail = new FontDetailItem();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A user id of 0 is treated as not logged in: a toast is shown, the splash screen opens
        // and this screen is backed out of without loading anything.
        if (UserInfo.getInstance().getUserId() == 0) {
            ToastUtil.showFor("\u8bf7\u767b\u5f55\u540e\u518d\u5bfc\u5165\u5b57\u4f53", ToastUtil.longDuration);
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            onBackPressed();
        } else {
            setupSlidingPane();
            initViews();
            loadFontFile(filePath);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //删除临时文件
        File folder = new File(AppConfig.localFontDir + UserInfo.getInstance().getUserId() + File.separator + "temp");
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            folder.delete();
        }
    }

    private void setupSlidingPane() {
        Intent intent = getIntent();
        String action = intent.getAction();
        // Switching on a null String throws NullPointerException, so a missing action becomes ""
        // and falls through both cases, leaving filePath null.
        if (action == null) action = "";
        switch (action) {
            case Intent.ACTION_VIEW: {
                Uri uri = intent.getData();
                if (checkUri(uri)) {
                    if (uri == null) return;
                    // Content URIs may have no readable file path, so their bytes are copied to a
                    // local file. Any other scheme uses the URI path directly.
                    if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                        copyFromContentUri(uri);
                    } else {
                        filePath = uri.getPath();
                    }
                }
                break;
            }
            case Intent.ACTION_SEND: {
                if (intent.hasExtra(Intent.EXTRA_STREAM)) {
                    Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (checkUri(uri)) {
                        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                            copyFromContentUri(uri);
                        } else {
                            filePath = uri.getPath();
                        }
                    }
                }
                break;
            }
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_font_import);
        titleView = findViewById(R.id.activity_font_import_title);
        contentTitleView = findViewById(R.id.activity_font_import_content_title);
        contentView = findViewById(R.id.activity_font_import_content);
        findViewById(R.id.activity_font_import_back).setOnClickListener(this);
        findViewById(R.id.activity_font_import_button).setOnClickListener(this);
    }

    private void loadFontFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            ToastUtil.show("\u5b57\u4f53\u6587\u4ef6\u5bfc\u5165\u5931\u8d25");
            this.finish();
        } else {
            File fontFile = new File(filePath);
            if (fontFile.exists()) {
                try {
                    Typeface typeface = TypefaceCache.loadTypefaceFromFile(filePath); //验证字体的合法性
                    contentTitleView.setTypeface(typeface);
                    contentView.setTypeface(typeface);
                    FontNameReader fontNameReader = new FontNameReader();
                    fontNameReader.readFile(filePath);
                    String fontName = fontNameReader.getPreferredName();
                    if (TextUtils.isEmpty(fontName)) {
                        // With no name from the font's tables, the file name before its last dot
                        // is used, so "myfont.ttf" gives "myfont". A name without a dot makes
                        // substring(0, -1) throw, which the catch below turns into a failure toast
                        // and finish.
                        fontName = fontFile.getName().substring(0, fontFile.getName().lastIndexOf("."));
                        Logger.logError("cyl", "\u6ca1\u6709\u89e3\u6790\u5230\u5b57\u4f53\u540d\uff0c\u4f7f\u7528\u6587\u4ef6\u540d");
                    }
                    fontDetail.setZiku_name(fontName);
                    titleView.setText(fontName);
                } catch (Exception e) {
                    ToastUtil.show("\u5b57\u4f53\u6587\u4ef6\u89e3\u6790\u5931\u8d25");
                    this.finish();
                }
            } else {
                ToastUtil.show("\u5b57\u4f53\u6587\u4ef6\u5bfc\u5165\u5931\u8d25");
                this.finish();
            }
        }
    }

    private boolean checkUri(Uri uri) {
        // A null URI shows a toast and finishes, but the caller's onCreate still goes on to
        // loadFontFile, which then sees an empty path.
        if (uri == null) {
            ToastUtil.show("\u5bfc\u5165\u5931\u8d25");
            this.finish();
            return false;
        }
        return true;
    }

    private void copyFromContentUri(Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            File folder = new File(AppConfig.localFontDir + UserInfo.getInstance().getUserId() + File.separator + "temp");
            // The temp folder is created or emptied so it holds only the current import. If
            // listFiles returns null, the method stops before copying and filePath stays unset.
            if (!folder.exists()) {
                folder.mkdirs();
            } else {
                File[] files = folder.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                } else {
                    ToastUtil.show("\u5bfc\u5165\u5931\u8d25\uff01");
                    return;
                }
            }
            // The copy is always named with the current time and a .ttf suffix, whatever the
            // source's real name or format.
            String fileName = System.currentTimeMillis() + ".ttf";
            File file = new File(folder, fileName);
            if (file.exists()) {
                file.delete();
            }
            InputStream inputStream = null;
            FileOutputStream fos = null;
            try {
                inputStream = this.getContentResolver().openInputStream(uri);
                if (inputStream != null) {
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of stream, which ends the loop. filePath is set only
                    // after the whole stream is copied, so an exception leaves it unset.
                    while ((len = inputStream.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                    }
                    filePath = file.getAbsolutePath();
                } else {
                    ToastUtil.show("\u5bfc\u5165\u5931\u8d25\uff01");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                FontImportActivity.closeQuietly(inputStream, fos);
            }
        }
    }

    /**
     * Runs on its own thread so the copy does not block the UI. It relies on loadFontFile having
     * set the name, which becomes the output file name. A missing source ends the thread without
     * calling notifyCopyResult, so the progress dialog stays up.
     */
    private void copyFontFile(final String sourcePath) {
        if (TextUtils.isEmpty(sourcePath)) return;
        new Thread() {
            @Override
            public void run() {
                FileInputStream fis = null;
                FileOutputStream fos = null;
                File sourceFile = new File(sourcePath);
                if (!sourceFile.exists()) return;
                File folder = new File(AppConfig.localFontDir + UserInfo.getInstance().getUserId());
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                File outputFile = new File(folder, fontDetail.getZiku_name() + ".ttf");
                // The name comes from the font itself and may contain separators or "..". A name
                // that resolves outside the user folder is reported as a failure instead of being
                // written.
                if (!isInsideFolder(folder, outputFile)) {
                    notifyCopyResult(false);
                    return;
                }
                // An earlier import with the same name is overwritten.
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                try {
                    fis = new FileInputStream(sourcePath);
                    fos = new FileOutputStream(outputFile);
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = fis.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                    }
                    fontDetail.setLocalPath(outputFile.getAbsolutePath());
                    // The preview PNG sits next to the font, at the font path plus ".png".
                    fontDetail.setTmpic(
                            createFontNameImage(FontImportActivity.this, fontDetail.getZiku_name(), fontDetail.getLocalPath(), fontDetail.getLocalPath() + ".png"));
                    fontDetail.setStatus(2);
                    Logger.logInfo(getClassTag(), fontDetail.toString());
                    notifyCopyResult(true);
                } catch (FileNotFoundException e) {
                    notifyCopyResult(false);
                    e.printStackTrace();
                } catch (IOException e) {
                    notifyCopyResult(false);
                    e.printStackTrace();
                } finally {
                    FontImportActivity.closeQuietly(fis, fos);
                }
            }
        }.start();
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The added separator stops
     * "/fonts/12" from matching "/fonts/123/a.ttf". For folder "/fonts/7" and name "../x", the
     * path "/fonts/x.ttf" does not start with "/fonts/7/", so the result is false. An IOException
     * also gives false.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Null arrays and null entries are skipped. Each close is tried on its own, so one that throws
     * does not stop the rest.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable == null) continue;
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyCopyResult(final boolean success) {
        // The copy thread calls this, so all dialog, event and toast work is moved onto the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (success) {
                    Log.i(getClassTag(), "onCopyFileComplete.......event post(MainEvent.OnFontImportSuccess)");
                    // The update event is posted before the dialog, so subscribers get the new
                    // path, preview and status whichever button the user then taps.
                    EventBus.getDefault().post(new FontEvents.FontDetailUpdateEvent(fontDetail));
                    showImportSuccessDialog();
                } else {
                    ToastUtil.show("\u5bfc\u5165\u5931\u8d25\uff01");
                }
            }
        });
    }

    private void showImportSuccessDialog() {
        new CommonDialog().withTitle("\u5b57\u4f53\u5bfc\u5165\u6210\u529f")
                .withMessage("\u53ef\u4ee5\u4f7f\u7528\u8be5\u5b57\u4f53\u53d1\u5e03\u300c\u5b57\u8bf4\u300d\u4e86")
                .withPositiveButton(0,"\u4f7f\u7528\u5b57\u4f53").withCloseButton(true).setDialogListener(new BaseDialogFragment.ResultListener() {
            @Override
            public void onDialogResult(int requestCode) {
                // Marks the font tip as recorded for this user the first time a font is used from
                // here.
                ProductConfigStore productConfigStore = new ProductConfigStore(FontImportActivity.this);
                int userId = UserInfo.getInstance().getUserId();
                if (productConfigStore.getFontTipStatus(userId) == 0) { //记录字体tip
                    productConfigStore.saveFontTipStatus(userId, 1);
                }
                if (ActivityStack.isActivityRunning(ProductEditActivity.class)) { //如果ProductEditActivity运行中
                    Logger.logInfo(getClassTag(), "........\u5b57\u8bf4\u9875\u5df2\u6253\u5f00\uff0c\u53d1\u9001\u4e8b\u4ef6\u5230\u5b57\u8bf4\u9875");
                    // If the edit screen is already running, it is brought up and sent the font by
                    // event. This activity is not finished in this branch.
                    openActivity(ProductEditActivity.class);
                    //发布事件给ProductEditActivity页面
                    EventBus.getDefault().post(new FontEvents.FontDetailEvent(fontDetail));
                } else if (ActivityStack.isActivityRunning(ActivityMainNew.class)) { //如果ActivityMain运行中，打开ProductEditActivity
                    Logger.logInfo(getClassTag(), ".........\u5e94\u7528\u5df2\u6253\u5f00\uff0c\u643a\u5e26\u53c2\u6570\u5e76\u6253\u5f00\u5b57\u8bf4\u9875");
                    // When only the main screen is running, everything above it is closed and the
                    // edit screen is opened with the font name in "bk_import_font_name".
                    ActivityStack.finishUntil(ActivityMainNew.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("bk_import_font_name", fontDetail.getZiku_name());
                    FontImportActivity.this.openActivity(ProductEditActivity.class, bundle);
                    finish();
                } else { //启动ActivityMain并携带字体名参数
                    Logger.logInfo(getClassTag(), ".........\u5e94\u7528\u672a\u542f\u52a8\uff0c\u643a\u5e26\u53c2\u6570\u5e76\u6253\u5f00\u9996\u9875");
                    Bundle bundle = new Bundle();
                    bundle.putString("bk_import_font_name", fontDetail.getZiku_name());
                    // When neither screen runs, the main screen is started with the same bundle
                    // key so it can pass the font on.
                    FontImportActivity.this.openActivity(ActivityMainNew.class, bundle);
                    finish();
                }
            }
        }).show(this);
    }

    /**
     * Renders the font name in its own typeface into an off-screen view and saves it as a PNG. The
     * path is returned whether or not the bitmap was created and written.
     */
    public static String createFontNameImage(Context context, String fontName, String fontFilePath, String saveFilePath) {
        View view = LayoutInflater.from(context).inflate(R.layout.import_font_name, null, false);
        TextView tv1 = (TextView) view.findViewById(R.id.import_font_name_1);
        TextView tv2 = (TextView) view.findViewById(R.id.import_font_name_2);
        if (!TextUtils.isEmpty(fontFilePath)) {
            Typeface typeface = TypefaceCache.loadTypefaceFromFile(fontFilePath);
            tv1.setTypeface(typeface);
            tv2.setTypeface(typeface);
        }
        int len = fontName.length();
        // The text size steps down with name length: under 6 characters 28, 6 to 7 characters 20,
        // 8 to 10 characters 16. From 11 characters on, the name splits over two lines, so a
        // 13-character name shows 10 on the first and 3 on the second.
        if (len < 6) {
            tv1.setTextSize(28f);
            tv1.setText(fontName);
        } else if (len < 8) {
            tv1.setTextSize(20f);
            tv1.setText(fontName);
        } else if (len < 11) {
            tv1.setTextSize(16f);
            tv1.setText(fontName);
        } else {
            tv1.setTextSize(16f);
            tv1.setText(fontName.substring(0, 10));
            tv2.setVisibility(View.VISIBLE);
            tv2.setTextSize(16f);
            tv2.setText(fontName.substring(10, len));
        }

        //测量并布局view
        int width = context.getResources().getDimensionPixelOffset(R.dimen.font_name_width);
        int height = context.getResources().getDimensionPixelOffset(R.dimen.font_name_height);
        // The first layout gives the view a frame, the measure fixes the width and caps the
        // height, and the second layout applies the measured size. This lets getWidth and
        // getHeight give the bitmap size.
        view.layout(0, 0, width, height);
        view.measure(View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.EXACTLY), View.MeasureSpec
                .makeMeasureSpec(height,
                        View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(),
                view.getMeasuredHeight());

        //保存bitmap
        Bitmap bitmap = BitmapUtils.createViewBitmap(view, view.getWidth(), view.getHeight());
        if (bitmap != null) {
            try {
                BitmapUtils.writePngFile(bitmap, saveFilePath, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return saveFilePath;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_font_import_back:
                onBackPressed();
                break;
            case R.id.activity_font_import_button:
                EventReporter.reportEvent(FontImportActivity.this, null, 197);
                // The dialog must exist before the copy starts, since notifyCopyResult dismisses
                // it from the background result.
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("\u6b63\u5728\u52a0\u8f7d\u4e2d...");
                progressDialog.show();
                copyFontFile(filePath);
                break;
        }
    }
}
