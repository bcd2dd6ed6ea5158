package com.dalnezo.makefont.createrttf.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.founder.jni.ImageProcess;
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
import com.dalnezo.makefont.commbean.PersonalFontCameraSendAliyunUploadInfoResult;
import com.dalnezo.makefont.commbean.UploadCameraLocalFontnamePicInfo;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.CameraHelper;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commutil.ImageLoaderManager;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.NumberFormatUtil;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commutil.StringUtil;
import com.dalnezo.makefont.commutil.YuvConverter;
import com.dalnezo.makefont.commview.OneButtonDialog;
import com.dalnezo.makefont.commview.ProgressDialog2;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.createrttf.camera.view.CameraScanAnim;
import com.dalnezo.makefont.createrttf.database.FontCharDatabase;
import com.dalnezo.makefont.createrttf.database.TtfDatabase;
import com.dalnezo.makefont.javaBean.FontDir;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.upload.UploadListener;
import com.dalnezo.makefont.upload.UploadQueue;
import com.dalnezo.makefont.upload.UploadTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Random;

public class ActivityCameraTakeTemplatePic extends Activity {
    /**
     * Multiplier in the corner-box size formula in layoutPreviewBox; for a box 1700 px high it
     * gives 1700 / 192 * 10 * 3 ≈ 265 px per corner view.
     */
    private static float scaleFactor = 3.0F;
    /**
     * Opened in surfaceCreated and released in surfaceDestroyed or onDestroy; it is null in
     * between, which is why startCapture, stopCapture and the tap-to-focus handler check it first.
     */
    public Camera camera;
    private CameraScanAnim scanAnim;
    private TextView headTitle;

    /**
     * Set to true when onCreate shows the first-time dialog; surfaceCreated and layoutPreviewBox
     * then skip starting capture and the scan animation, and the dialog's button starts them
     * instead.
     */
    private boolean fromCache;
    private Camera.Parameters cameraParams = null;

    private SurfaceView surfaceView;
    private ImageView replaceImage;
    private ImageView cornerLt;
    private ImageView cornerLb;
    private ImageView cornerRb;
    private ImageView cornerRt;

    /**
     * Reset to false on each frame that reaches barcode checking and set to true only for barcodes
     * that carry a font id; processCapture and uploadListener.onSuccess branch on it.
     */
    private boolean useOnlineUpload;

    public Vibrator vibrator = null;
    /**
     * pageNum is the three-digit page string read from the barcode and is later used in file
     * paths, database rows, the config line index and the upload key; saveFrame overwrites
     * savePath with the path of the saved page photo.
     */
    private String fontId, fontName, pageNum, savePath, extraFlag;
    /**
     * target is the character-count goal passed in the intent; it selects the page limit in
     * isPageAllowed and onPageCaptured closes the screen once the written count equals it.
     */
    private int hadWrittenNum, target;
    private String bigImagePath;
    /**
     * showHint makes surfaceCreated show the alignment toast once; inputTtf and usePageFile come
     * from the intent and change page limits, template checks and which database tables are used.
     */
    private boolean inputTtf, usePageFile, showHint = true;

    /**
     * Time of the last frame accepted for processing; PreviewCallback ignores frames arriving less
     * than 500 ms after it.
     */
    private long lastFrameTime = 0L;
    /**
     * Frame data built from the last processed preview frame; it is set to null whenever a frame
     * is rejected, and after a capture the extract methods read it on a worker thread.
     */
    byte[] yuvData = null;
    /**
     * Hold the raw camera preview size first and are then overwritten with the built frame's width
     * and height, in that order, within the same frame.
     */
    int frameWidth;
    int frameHeight;
    /**
     * When set, layoutPreviewBox skips the screen-height clamp and uses the smaller top margin,
     * and fitSurfaceView applies the computed size without enlarging it.
     */
    boolean compactLayout;
    /**
     * Set by fitSurfaceView from the camera size, then on every frame from the built frame with
     * width and height exchanged; computePointOffsets, matchMarkers and getLowestMarkerY work in
     * this coordinate space.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Height in pixels of the detection box, set by layoutPreviewBox and used by showScanAnim to
     * size the scan sweep.
     */
    private int layoutHeight;
    private String configText;
    /**
     * Lines of page.txt or info.cfg; line n - 1 holds the characters written on page n, read by
     * loadExpectedCodes and by the status-4 check in onAliyunUploadResult.
     */
    private String[] configLines;
    int textLength; // 当前页的字数
    /**
     * Filled by ImageProcess.isDataEligible: indices 0-5 are three x,y marker pairs, and indices
     * 6-7 get a copy of the barcode point from barPoints before matching; -1 means not found.
     */
    int[] markerPoints = {-1, -1, -1, -1, -1, -1, -1, -1}; // 识别的3个定位点坐标及条码位置
    int[] barPoints = {-1, -1};
    /**
     * Sixteen slots each, so at most sixteen characters of a page are compared; loadExpectedCodes
     * or loadDefaultCodes fill okCodes and reset failedCodes to -1 before
     * ImageProcess.imageProcess runs.
     */
    int[] okCodes = new int[16];
    int[] failedCodes = new int[16];
    /**
     * Top-left corners of the three corner views converted to preview coordinates by
     * computePointOffsets; they are computed once and then reused for every frame.
     */
    private int[] origPointLt = new int[2];
    private int[] origPointLb = new int[2];
    private int[] origPointRb = new int[2];
    /**
     * Side length in screen pixels of each corner view, set in layoutPreviewBox; mDistanceCamera
     * is the same length scaled to preview pixels and is the tolerance in matchMarkers.
     */
    private int mDistance = 0;
    private int mDistanceCamera = 0;
    /**
     * Limit on processed frames and on exceptions before scanning pauses and the retake dialog
     * appears; showRetakeDialog's button resets both counters.
     */
    private int maxFrames = 100;
    private int errorCount = 0;
    private int sampleCount = 0;
    /**
     * Counts low-sharpness frames in a row; the third shows definitionTip and any frame that
     * passes the sharpness test resets it.
     */
    private int badFrameCount = 0;
    /**
     * Created by showProgress and nulled by dismissProgress, so each capture that shows progress
     * after a dismiss gets a new dialog.
     */
    private ProgressDialog2 progressDialog;
    /**
     * Concatenated characters rebuilt by handleScanResult or handleScanResultSimple; okChars is
     * sent to the server by uploadListener.onSuccess.
     */
    private String failedChars = "", okChars = "";
    /**
     * One entry per failed or succeeded slot; okPages drives the database updates, the upload
     * count and charNames in fontDirCallback and the status-4 check in onAliyunUploadResult.
     */
    private ArrayList<String> failedPages = new ArrayList<String>();
    private ArrayList<String> okPages = new ArrayList<String>();
    /**
     * Ensures the frame or error limit opens the retake dialog only once until its button clears
     * the flag.
     */
    private boolean countLimitReached;
    /**
     * True while a PreviewCallback is attached through startCapture; stopCapture and
     * surfaceDestroyed clear it so that startCapture can attach again.
     */
    private boolean previewCallbackAttached;
    /**
     * Set when a matching frame is captured so later frames already queued cannot start a second
     * capture; startCapture clears it.
     */
    private boolean captureTriggered;
    /**
     * Marker coordinate string from matchMarkers followed by the barcode point, handed to
     * processCapture after the page photo is saved.
     */
    private String pendingPageInfo;
    /**
     * Bitmap decoded at capture time; it is shown in place of the live preview and saveFrame
     * prefers it over decoding the bytes it is given.
     */
    private Bitmap frameBitmap;
    private TextView definitionTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requires the font_id extra; without it the screen closes at once with a toast.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registers the activity so that processCapture, handleScanResult and the upload callbacks
        // can check ActivityStack.containsSameActivity before touching the UI; onDestroy removes
        // it.
        ActivityStack.pushActivity(this);
        setContentView(R.layout.activity_personalfont_create_camera_take);
        vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("font_id")) {
            if (bundle.containsKey("page_num")) {
                ("" + bundle.getString("page_num")).equals("000");
            }
            if (bundle.containsKey("save_path")) {
                savePath = bundle.getString("save_path");
            }
            fontId = bundle.getString("font_id");
            // Bundle.getInt returns 0 for a missing key, and a target of 0 matches no case in
            // isPageAllowed, so every page number is allowed.
            target = bundle.getInt("target");
            hadWrittenNum = bundle.getInt("had_written_num");
            inputTtf = bundle.getBoolean("input_ttf");
            extraFlag = bundle.getString("");
            usePageFile = bundle.getBoolean("");
            if (bundle.containsKey("font_name")) {
                fontName = bundle.getString("font_name");
            }
            // 读取模板页配置文件
            if (usePageFile)
                configText = FileUtil.readTextFile(this, "page.txt");
            else
                configText = FileUtil.readTextFile(this, "info.cfg");

            // Split on CRLF only, so the config file must use CRLF line ends; otherwise
            // configLines has a single line and indexing by page number past 1 throws.
            configLines = configText.split("\r\n");
            // 初始化路径
            File filetemp = new File(StoragePaths.getTempNamesDir(fontId + ""));
            if (!filetemp.exists())
                filetemp.mkdirs();
            File path = new File(StoragePaths.getCameraPagesDir(fontId + ""));
            if (!path.exists()) {
                path.mkdirs();
            }
            File dir = new File(StoragePaths.getCameraCharsDir(fontId + ""));
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // 获取显示组件
            scanAnim = (CameraScanAnim) findViewById(R.id.zenClockSurface1);
            // The animation surface is drawn on top of the camera SurfaceView with a translucent
            // format so the camera image shows through around the scan line.
            scanAnim.setZOrderOnTop(true);
            scanAnim.getHolder().setFormat(PixelFormat.TRANSLUCENT);

            headTitle = (TextView) findViewById(R.id.head_name_text);
            cornerLt = (ImageView) findViewById(R.id.img_main_camera_pos_lt);
            cornerLb = (ImageView) findViewById(R.id.img_main_camera_pos_lb);
            cornerRb = (ImageView) findViewById(R.id.img_main_camera_pos_rb);
            cornerRt = (ImageView) findViewById(R.id.img_main_camera_pos_rt);
            definitionTip = (TextView) findViewById(R.id.tv_definition_tip);

            // 第一次拍照提示
            if (!FontConfig.getInstance().isCameraTakeTipShow()
                    && FontConfig.getInstance().isCameraFontFirst(UserInfo.getInstance().getUserId(), fontId)) {
                fromCache = true;
                showHint = false;
                showRetakeDialog(false);
                FontConfig.getInstance().setCameraTakeTipShow();
            } else {
                fromCache = false;
            }

            // The camera is opened only once this surface exists, in
            // SurfaceCallback.surfaceCreated.
            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            // Push-buffer type is what older Android versions required for a camera preview
            // surface.
            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceView.getHolder().setKeepScreenOn(true);
            surfaceView.getHolder().addCallback(new SurfaceCallback());

            replaceImage = (ImageView) findViewById(R.id.surfaceView_replace_iv);


            // A tap starts autofocus; autoFocusCallback then attaches a new PreviewCallback.
            surfaceView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Logger.logError("", "click focus");
                    if (camera != null)
                        camera.autoFocus(autoFocusCallback);// 重新聚焦
                }
            });

            findViewById(R.id.head_back_img).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finishCapture();
                }

            });
        } else {
            // Missing font_id: close the screen before any camera or view setup happens.
            finish();
            ToastUtil.showIn(this, "", ToastUtil.longDuration);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The immersive flags are applied again on every resume, not just once in onCreate.
        hideSystemUi();
        AppUtil.setMeizuStatusBarDark(this);
        // Starts the analytics session for this screen; onPause ends it.
        MobclickAgent.onResume(this);
    }

    @SuppressLint("NewApi")
    private void hideSystemUi() {
        Window _window = this.getWindow();
        WindowManager.LayoutParams params = _window.getAttributes();
        // Immersive mode with the navigation bar hidden, so the preview can use the full screen
        // height.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        _window.setAttributes(params);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog before the window goes away.
        dismissProgress();
        ImageLoaderManager.getInstance().recycleBitmaps();
        if (camera != null) {
            // The preview callback is removed before stopPreview and release so no frame is
            // delivered to a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onDestroy();
        // Stops the shared upload queue when the screen goes away.
        UploadQueue.getInstance().stop();
        ActivityStack.finishActivity(this);
    }

    /**
     * Fits a box with width:height of 126.5:200 inside iW by iH and sizes the corner views from
     * it. For iW 1080 and iH 1700, the width from the height is 1700 * 126.5 / 200 = 1075, which
     * fits, so the box is 1075 x 1700 and each corner view is 265 px square. When the width rule
     * fails, the height is derived from the width instead; when both fail, nothing is laid out.
     */
    private void layoutPreviewBox(int iW, int iH, int isHOrWFlag) {
        if (!compactLayout) {
            // Without compactLayout the available height is the screen minus a fixed dimension and
            // the status bar; a taller iH is clamped to it and iW scaled by the same factor.
            int nScreenHeight = MainApplication.getInstance().getScreenHeight()
                    - (int) getResources().getDimension(R.dimen.width_30) - DensityUtil.getStatusBarHeight();
            if (nScreenHeight < iH) {
                iW = iW * nScreenHeight / iH;
                iH = nScreenHeight;
            }
        }

        RelativeLayout layoutSurfaceDetect = (RelativeLayout) findViewById(R.id.layout_main_camera_pos);
        // fW2 is the width implied by the full height, fH2 the height implied by the full width;
        // both are truncated to whole pixels.
        float fW2 = (int) (iH * 126.5f / 200);
        float fH2 = (int) (200.0f * iW / 126.5f);
        float boxWidth = fW2;
        float boxHeight = iH;

        Log.e("tag", "" + fW2 + "" + fH2 + "    height=" + iH + "_  width=" + iW);
        // First choice is full height with the derived width; if that is wider than iW, use full
        // width with the derived height.
        if (fW2 - iW <= 0) {
            Log.e("", "高度为预览高度");
        } else {
            if (fH2 - iH <= 0) {
                Log.e("", "宽度为预览宽度");
                boxWidth = iW;
                boxHeight = fH2;
            } else {
                Log.e("", "");// 按比例计算的宽高均超出预览尺寸
                // A zero width skips the layout block below, so the box and corner views keep
                // their previous sizes.
                boxWidth = 0;
                boxHeight = 0;
            }
        }

        if (boxWidth > 0) {
            int boxW = (int) boxWidth;
            int boxH = (int) boxHeight;
            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(boxW, boxH);
            // compactLayout gives the box a smaller top margin; in both cases the box is centred
            // horizontally at the top.
            if (compactLayout) {
                l.setMargins(0, (int) getResources().getDimension(R.dimen.width_10), 0, 0);
            } else {
                l.setMargins(0, (int) getResources().getDimension(R.dimen.width_50), 0, 0);
            }
            Log.e("tag", "" + MainApplication.getInstance().getScreenWidth() + "_" + MainApplication.getInstance().getScreenHeight()
                    + "" + boxWidth + "_" + boxHeight);

            l.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            l.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutSurfaceDetect.setLayoutParams(l);

            layoutHeight = boxH;// 框截出来的图片高度
            // Corner view side length grows with the box height: boxHeight / 192 * 10 *
            // scaleFactor, truncated to an int.
            mDistance = (int) (boxHeight / 192.0F * 10.0F * scaleFactor);// 定位框边长（屏幕像素）
            ViewGroup.LayoutParams lparam = cornerLt.getLayoutParams();
            lparam.width = mDistance;
            lparam.height = mDistance;
            cornerLt.setLayoutParams(lparam);
            lparam = cornerLb.getLayoutParams();
            lparam.width = mDistance;
            lparam.height = mDistance;
            cornerLb.setLayoutParams(lparam);
            lparam = cornerRb.getLayoutParams();
            lparam.width = mDistance;
            lparam.height = mDistance;
            cornerRb.setLayoutParams(lparam);
            lparam = cornerRt.getLayoutParams();
            lparam.width = mDistance;
            lparam.height = mDistance;
            cornerRt.setLayoutParams(lparam);

            // Tells the scan animation the box width so its sweep matches the box.
            scanAnim.setParentWidth(boxW);
            // When the first-time dialog is showing, the animation is left to the dialog button to
            // start.
            if (!fromCache)
                showScanAnim(true);
        }
    }


    // 处理相机预览帧，识别模板并截取图片
    private class PreviewCallback implements Camera.PreviewCallback {
        /**
         * Camera was opened on the main thread in surfaceCreated, so its preview frames arrive on
         * the main thread, which is why this method updates views directly. Each accepted frame is
         * checked for sharpness, barcode, page and marker alignment; only a frame that passes
         * every check is captured.
         */
        @Override
        public void onPreviewFrame(final byte[] data, Camera c) {
            long now = System.currentTimeMillis();
            // 每500毫秒最多处理一帧
            if (now - lastFrameTime < 500) {
                Logger.logError("", "");
                return;
            }
            // The timestamp is updated before any check, so even a rejected frame starts a new 500
            // ms wait.
            lastFrameTime = now;
            try {
                // After maxFrames processed frames (100), scanning pauses and the retake dialog
                // opens; the count keeps growing past the limit so the equality test and
                // countLimitReached open it only once.
                if (sampleCount >= maxFrames) {
                    if (sampleCount == maxFrames && !countLimitReached) {
                        countLimitReached = true;
                        stopCapture();
                        showRetakeDialog(true);
                    }
                    sampleCount++;
                    return;
                } else {
                    sampleCount++;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                // errorCount is raised only by the outer Throwable catch; reaching maxFrames
                // errors pauses scanning the same way as the frame limit.
                if (errorCount >= maxFrames) {
                    if (errorCount == maxFrames && !countLimitReached) {
                        countLimitReached = true;
                        stopCapture();
                        showRetakeDialog(true);
                    }
                    return;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                Camera.Parameters params = c.getParameters();
                Camera.Size size = params.getPreviewSize();
                frameWidth = size.width;
                frameHeight = size.height;
                // Scanning needs the network, so losing it closes the screen instead of only
                // skipping the frame.
                if (!NetworkUtil.isNetworkAvailable(ActivityCameraTakeTemplatePic.this)) {
                    yuvData = null;
                    ToastUtil.showResIn(ActivityCameraTakeTemplatePic.this, R.string.network_bad, Toast.LENGTH_SHORT);
                    ActivityCameraTakeTemplatePic.this.finish();
                    return;
                }

                Logger.logError("", "" + frameWidth + "" + frameHeight);
                // previewWidth takes the built frame's height and previewHeight its width, which
                // is the space the marker coordinates are compared in.
                YuvConverter.YuvFrame yuvFrame = CameraHelper.buildPreviewFrame(data, frameWidth, frameHeight, true);
                yuvData = yuvFrame.data;
                previewWidth = yuvFrame.height;
                previewHeight = yuvFrame.width;
                // Passes true when the builder kept the raw width; computePointOffsets does its
                // work only on the first call that finds no stored offsets.
                computePointOffsets(frameWidth == yuvFrame.width);
                frameWidth = yuvFrame.width;
                frameHeight = yuvFrame.height;

                byte[] code = new byte[20];//最长扫描码
                // Clears marker coordinates from the previous frame so the not-found checks below
                // cannot pass on old values.
                for (int i = 0; i < markerPoints.length; i++) {
                    markerPoints[i] = -1;
                }

                long t1, t2;
                Log.e("-------isDataEligible", "begin...");
                t1 = System.currentTimeMillis();
                String codeString = "";
                // Returns a sharpness score and fills markerPoints, barPoints and up to 20 barcode
                // bytes.
                int isDataEligible = ImageProcess.isDataEligible(yuvData, frameHeight, frameWidth, markerPoints, barPoints, code);
                t2 = System.currentTimeMillis();

                definitionTip.setVisibility(View.GONE);
                // 清晰度阈值随预览高度变化
                double standResult = Math.pow(frameHeight / 1000.0, -1.039) * 56.95 - 9.0;
                // Threshold falls as frame height rises: for frameHeight 720 it is about 71.1, for
                // 1080 about 43.6, so smaller frames need a higher score.
                if (isDataEligible < standResult) {
                    yuvData = null;
                    // A score of exactly 0 is rejected without counting toward the sharpness tip.
                    if (isDataEligible != 0) {
                        badFrameCount++;//清晰度错误次数加一
                        if (badFrameCount >= 3) {//清晰度连续不达标时显示提示
                            definitionTip.setVisibility(View.VISIBLE);
                        }
                    }
                    return;
                }
                // A sharp frame resets the run of bad frames and the tip stays hidden.
                badFrameCount = 0;

                // The barcode point is appended to the marker array so native extraction gets it
                // along with the three markers.
                markerPoints[6] = barPoints[0];
                markerPoints[7] = barPoints[1];
                //处理条形码
                String str = "";
                try {
                    // Only the first ten barcode bytes are read, matching the length-10 check
                    // below.
                    str = new String(code, 0, 10, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                codeString = "" + str;
                Log.i("", "barInfo=" + codeString);
                Log.i("", "nPtArrBar=" + barPoints[0] + ", ---------, " + barPoints[1]);
                Log.i("", "nPtArr=" + markerPoints.toString());
                if (("" + codeString.charAt(0)).equals("")) {
                    yuvData = null;
                    ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "请继续拍下一张", 0);
                    return;
                }

                // Cleared each frame so only a font-id barcode in this frame selects the font-name
                // path.
                useOnlineUpload = false;
                // Barcode must start with a non-zero byte, pass StringUtil.isFullMatch, be exactly
                // 10 characters long and have a positive barcode point; anything else is silently
                // dropped.
                if (code[0] != 0 && StringUtil.isFullMatch(codeString) && codeString.length() == 10 && barPoints != null && barPoints[0] > 0 && barPoints[1] > 0) {

                    try {
                        // With the page-file config only version-2 templates, whose barcode starts
                        // with 1, are accepted.
                        if (usePageFile) {
                            if (!(("" + codeString.charAt(0)).equals("1"))) {
                                yuvData = null;
                                ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "当前模板错误,您应该使用“通用模板2”", 0);
                                return;
                            }

                            // The nine characters after the prefix are converted with radix 32 and
                            // the result is treated as a digit string: all but its last three
                            // digits are the version and the last three are the page; for "2045"
                            // the version is 2 and the page "045".
                            String preStr = codeString.substring(1, codeString.length());
                            Log.e("", "code=1   " + preStr);
                            String temp = "" + NumberFormatUtil.convertRadix(preStr, 32);
                            Log.e("", "code=2  " + temp);
                            String versionStr = temp.substring(0, temp.length() - 3);
                            int itemp = Integer.parseInt(versionStr);
                            Log.e("", "code=3  " + itemp);
                            if (itemp != 2) {
                                yuvData = null;
                                ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "当前模板错误,您应该使用“通用模板2”", 0);
                                return;
                            }

                            Log.e("", "code=4 " + temp);
                            pageNum = (temp.substring(temp.length() - 3, temp.length()));
                            Logger.logError("--------------", "");
                            Log.e("", "code=5 " + pageNum);

                            // Rejects pages beyond the limit for the chosen character count.
                            if (!isPageAllowed(pageNum)) {
                                yuvData = null;
                                ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "" + target + "字外的模板页", 0);
                                return;
                            }
                        } else if (("" + codeString.charAt(0)).equals("1")) {
                            String preStr = codeString.substring(1, codeString.length());
                            Log.e("", "code=1   " + preStr);
                            String temp = "" + NumberFormatUtil.convertRadix(preStr, 32);
                            Log.e("", "code=2  " + temp);
                            String versionStr = temp.substring(0, temp.length() - 3);
                            int itemp = Integer.parseInt(versionStr);
                            Log.e("", "code=3  " + itemp);
                            if (itemp != 1) {
                                yuvData = null;
                                ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "当前模板错误,您应该使用“通用模板1”", 0);
                                return;
                            }

                            Log.e("", "code=4 " + temp);
                            pageNum = (temp.substring(temp.length() - 3, temp.length()));
                            Logger.logError("--------------", "");
                            Log.e("", "code=5 " + pageNum);
                            if (!isPageAllowed(pageNum)) {
                                yuvData = null;
                                ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "" + target + "字外的模板页", 0);
                                return;
                            }
                        } else {
                            // 条码中带字体id的模板
                            String temp = "" + NumberFormatUtil.convertRadix(codeString, 32);
                            Log.e("", "code=" + temp);
                            // The whole barcode is converted; the last digit is dropped, the three
                            // before it are the page and the rest is the font id. For "98760123"
                            // the page is "012" and the font id "9876".
                            pageNum = temp.substring(temp.length() - 4, temp.length() - 1);
                            String codeFontId = temp.substring(0, temp.length() - 4);
                            Log.e("", "fontId=" + codeFontId);
                            // A font-id template only counts for the font this screen was opened
                            // for.
                            if (!codeFontId.equals(fontId)) {
                                yuvData = null;
                                ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "由于模板名和字体名不一致，无法识别", 0);
                                EventReporter.reportEvent(ActivityCameraTakeTemplatePic.this, null, 61);
                                return;
                            }
                            // Marks this capture for the font-name path in processCapture and for
                            // the font-name upload in uploadListener.
                            useOnlineUpload = true;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        yuvData = null;
                        ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "", 0);
                        EventReporter.reportEvent(ActivityCameraTakeTemplatePic.this, null, 61);
                        return;
                    }

                    // 三个定位点都已识别
                    if (markerPoints[0] != -1 && markerPoints[1] != -1
                            && markerPoints[2] != -1 && markerPoints[3] != -1
                            && markerPoints[4] != -1 && markerPoints[5] != -1) {
                        Logger.logError("", "array=" + markerPoints[0] + "," + markerPoints[1]
                                + "," + markerPoints[2] + "," + markerPoints[3] + "," + markerPoints[4] + "," + markerPoints[5]);

                        // 验证特征点位置是否落在定位框内，不匹配时返回null
                        String retAlign = matchMarkers(markerPoints, previewWidth / 2, previewHeight / 2);
                        // captureTriggered stops a second matching frame from starting another
                        // capture before startCapture resets it.
                        if (retAlign != null && !captureTriggered) {
                            captureTriggered = true;
                            stopCapture();//停止获取相机数据
                            // Marker coordinates plus the barcode point, in the order matchMarkers
                            // returns them, kept for processCapture.
                            pendingPageInfo = retAlign + " " + barPoints[0] + " " + barPoints[1];
                            Logger.logError("-----------saveToSDCard", "begin1  ...");
                            Long t777 = System.currentTimeMillis();


                            // Compresses the whole frame to a quality-100 JPEG, using frameHeight
                            // as width and frameWidth as height, the same order passed to
                            // isDataEligible; the raw buffer length is only the stream's starting
                            // capacity.
                            YuvImage _yuvImage = new YuvImage(yuvData, ImageFormat.NV21, frameHeight, frameWidth, null);
                            ByteArrayOutputStream _os = new ByteArrayOutputStream(data.length);
                            _yuvImage.compressToJpeg(new Rect(0, 0, frameHeight, frameWidth), 100, _os);

                            Long t2345 = System.currentTimeMillis();
                            try {
                                final byte[] jpeg = _os.toByteArray();
                                if (jpeg != null && jpeg.length > 0) {
                                    try {
                                        // If the JPEG cannot be decoded the frame is dropped here,
                                        // after the callback was already detached.
                                        frameBitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                                        if (frameBitmap == null) {
                                            yuvData = null;
                                            return;
                                        }
                                        Logger.logError("", "mBmp width = " + frameBitmap.getWidth() + "   height = " + frameBitmap.getHeight());
                                        // 用截取的图片替换预览显示
                                        replaceImage.setImageBitmap(frameBitmap);
                                        Long t1234 = System.currentTimeMillis();
                                        showCapturePreview(true);
                                        Long t1235 = System.currentTimeMillis();
                                        Logger.logError("------****-----", "" + (t1235 - t1234));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                Long t666 = System.currentTimeMillis();
                                // markerCopy refers to the same array as markerPoints.
                                final int[] markerCopy = markerPoints;

                                // Saving runs on a worker thread; processCapture then runs on the
                                // main thread, and only the raw buffer's length is used after
                                // that.
                                ThreadManager.getInstance().executeWork(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            saveFrame(jpeg, jpeg.length, getLowestMarkerY(markerCopy));
                                            Logger.logError("-----------saveToSDCard", "end1  ...");
                                            ActivityCameraTakeTemplatePic.this.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    processCapture(pendingPageInfo, data);
                                                }
                                            });
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                                yuvData = null;
                                dismissProgress();
                                ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "", 0);
                                showCapturePreview(false);
                                startCapture();
                                showScanAnim(true);
                            }
                        } else {
                            yuvData = null;
                            return;
                        }
                    } else {
                        yuvData = null;
                        return;
                    }

                } else {
                    yuvData = null;
                    return;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                errorCount++;
                return;
            }
        }
    }

    /**
     * Decides whether a page number belongs to the template set for target. Limits apply only for
     * a new, unimported font whose count for target equals its count for 6886; otherwise every
     * page up to 433 is allowed. For target 300, page 21 is rejected and page 20 allowed.
     */
    private boolean isPageAllowed(String i) {

        int page = Integer.parseInt(i);
        // Both counts come from the database; the second also replaces hadWrittenNum from the
        // intent.
        int had = TtfDatabase.getInstance().countWrittenChars(UserInfo.getInstance().getUserId() + "", fontId, target + "");
        hadWrittenNum = TtfDatabase.getInstance().countWrittenChars(UserInfo.getInstance().getUserId() + "", fontId, "6886");

        if (!inputTtf && !("" + extraFlag).equalsIgnoreCase("1") && hadWrittenNum == had) {
            switch (target) {
                case 100:
                    if (page > 7)
                        return false;
                    break;
                case 300:
                    if (page > 20)
                        return false;
                    break;
                case 500:
                    if (page > 33)
                        return false;
                    break;
                case 898:
                    // The page-file template set has one more page than the other for the three
                    // largest targets.
                    if (usePageFile ? page > 58 : page > 57)
                        return false;
                    break;
                case 1851:
                    if (usePageFile ? page > 118 : page > 117)
                        return false;
                    break;
                case 6886:
                    if (usePageFile ? page > 433 : page > 432)
                        return false;
                    break;
                default:
                    break;
            }
        } else {
            return page <= 433;
        }

        return true;
    }

    /**
     * Starting sets the sweep length to the box height minus a fixed dimension; either way the
     * animation is paused when b is false and running when true.
     */
    private void showScanAnim(boolean b) {
        if (b)
            scanAnim.startScan(layoutHeight - (int) getResources().getDimension(R.dimen.width_60));
        scanAnim.setPaused(!b);
    }

    /**
     * expired is true when a frame or error limit was hit; it pauses the animation and gives the
     * dialog a title. Pressing the button resets both counters and reattaches the preview
     * callback, so it is also how the first-time dialog starts scanning.
     */
    private void showRetakeDialog(final boolean expired) {
        if (expired)
            showScanAnim(false);

        new OneButtonDialog.OneButtonDialogBuilder(this)
                .setTitle(expired ? "" : null)
                .setMessage("", Gravity.LEFT)
                .setButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        countLimitReached = false;
                        showCapturePreview(false);
                        showScanAnim(true);
                        dialog.dismiss();

                        // 重新开始取帧
                        sampleCount = 0;
                        errorCount = 0;
                        startCapture();
                    }
                }).build().show();
    }

    /**
     * 将拍到的模板页按定位点裁剪后保存为jpg文件
     */
    public void saveFrame(byte[] frame, int len, int cutHeight) {
        // Overwrites savePath, which fontDirCallback and the upload callbacks later use as the
        // page photo path.
        savePath = StoragePaths.getCameraPageFile(fontId + "", pageNum) + "";
        try {
            // 保存图片
            File file = new File(savePath);
            // An existing photo of the same page is deleted and replaced; otherwise the parent
            // directories are created first.
            if (!file.exists()) {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
            } else {
                file.delete();
            }

            // 转成Bitmap，然后再处理与保存
            Bitmap mBmp = frameBitmap != null ? frameBitmap : BitmapFactory.decodeByteArray(frame, 0, len);
            // Keeps only the rows above cutHeight; with cutHeight 996 a 1920-row bitmap becomes
            // 996 rows, and a shorter bitmap is saved whole.
            if (mBmp.getHeight() > cutHeight) {
                mBmp = Bitmap.createBitmap(mBmp, 0, 0, mBmp.getWidth(), cutHeight);
            }
            BitmapUtils.saveJpegFile(mBmp, file.getAbsolutePath(), 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True shows the captured still in place of the live preview and pauses the animation; false
     * restores the preview and resumes it.
     */
    private void showCapturePreview(boolean b) {
        if (b) {
            scanAnim.setPaused(true);
            replaceImage.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.GONE);
        } else {
            scanAnim.setPaused(false);
            replaceImage.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Owns the camera lifetime: it opens and configures the camera when the surface appears and
     * releases it when the surface goes away.
     */
    private final class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            try {
                // Display rotation is only available from Froyo on; without the catch, a null
                // camera here would throw.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
                    camera.setDisplayOrientation(90);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // Camera.open returns null on devices without a back camera, which leads into the
                // catch below and closes the screen.
                camera = Camera.open();
                camera.setPreviewDisplay(holder);

                cameraParams = camera.getParameters();
                // The focus mode is only applied when a preview size was chosen, because
                // setParameters is called inside that branch.
                cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                // A non-positive width or height means no suitable size was found and the camera
                // default stays.
                int camSize[] = CameraHelper.choosePreviewSize(cameraParams.getSupportedPreviewSizes());
                if (camSize[0] > 0 && camSize[1] > 0) {
                    cameraParams.setPreviewSize(camSize[0], camSize[1]);
                    camera.setParameters(cameraParams);
                }

                camera.startPreview();

                // Reads the size back from the camera rather than trusting the requested one.
                Camera.Size size = camera.getParameters().getPreviewSize();
                // Width and height are exchanged from Froyo on, matching the 90-degree display
                // rotation.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
                    fitSurfaceView(size.height, size.width);
                } else {
                    fitSurfaceView(size.width, size.height);
                }

                // While the first-time dialog is showing, capture waits for its button.
                if (!fromCache) {
                    showCapturePreview(false);
                    startCapture();
                }

                if (showHint) {
                    showHint = false;
                    Toast mToast = Toast.makeText(getApplicationContext(), "三个框对准模板三个点，会自动扫描", Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                ToastUtil.show("无法启动相机");
                finishCapture();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            try {
                if (camera != null) {
                    camera.stopPreview();
                    camera.setPreviewCallback(null);
                    previewCallbackAttached = false;
                    camera.release();
                    camera = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the same way as the header back button.
        finishCapture();
    }

    /**
     * Stops the animation and frame delivery before finishing with RESULT_CANCELED.
     */
    public void finishCapture() {
        scanAnim.setRunning(false);
        stopCapture();
        setResult(RESULT_CANCELED);
        finish();
    }

    // 处理拍照识别结果
    public void processCapture(String date, byte[] frame) {
        // Captures that finish after the screen has gone are dropped.
        if (!ActivityStack.containsSameActivity(ActivityCameraTakeTemplatePic.this))
            return;
        // A font-id barcode set useOnlineUpload and goes to the font-name extraction; every other
        // template goes to per-page extraction.
        if (useOnlineUpload) {
            extractFontLocal(date, frame);
        } else {
            extractFontOnline(date, frame);
        }
    }


    /**
     * 将定位框在屏幕上的位置换算为预览坐标，并计算定位框在预览中的边长
     *
     * @param isSwitchFlag 为true时以屏幕宽度换算
     */
    private void computePointOffsets(boolean isSwitchFlag) {
        // 点坐标已经获取了，不再重复取了
        if (origPointLt[0] > 0 && origPointLt[1] > 0) {
            // Offsets are computed once; later frames reuse them even if the view moves.
            return;
        }

        int screenPos[] = new int[2];
        // With the flag false, coordinates are measured relative to the surface view's screen
        // position and width; with it true, relative to the screen origin and the full screen
        // width.
        int screenWidth = surfaceView.getWidth();
        if (!isSwitchFlag)
            surfaceView.getLocationOnScreen(screenPos);
        else
            screenWidth = MainApplication.getInstance().getScreenWidth();
        int screenHeight = surfaceView.getHeight();

        int temp[] = new int[2];
        cornerLt.getLocationOnScreen(temp);
        // Screen x is scaled by previewWidth / screenWidth; a corner at x 150 on a 1080-wide
        // screen with previewWidth 720 maps to 100.
        origPointLt[0] = (temp[0] - screenPos[0]) * previewWidth / screenWidth;
        origPointLt[1] = (temp[1] - screenPos[1]) * previewHeight / screenHeight;
        cornerLb.getLocationOnScreen(temp);
        origPointLb[0] = (temp[0] - screenPos[0]) * previewWidth / screenWidth;
        origPointLb[1] = (temp[1] - screenPos[1]) * previewHeight / screenHeight;
        cornerRb.getLocationOnScreen(temp);
        origPointRb[0] = (temp[0] - screenPos[0]) * previewWidth / screenWidth;
        origPointRb[1] = (temp[1] - screenPos[1]) * previewHeight / screenHeight;

        // The tolerance used by matchMarkers is the corner view size scaled to preview width.
        mDistanceCamera = mDistance * previewWidth / screenWidth;
        Logger.logError("", "preview=" + previewWidth + "  , " + previewHeight);
        Logger.logError("", "pointOri0=" + origPointLt[0] + "  , " + origPointLt[1]);
        Logger.logError("", "pointOri1=" + origPointLb[0] + "  , " + origPointLb[1]);
        Logger.logError("", "pointOri2=" + origPointRb[0] + "  , " + origPointRb[1]);
        Logger.logError("", "mDistance=" + mDistance + "  mDistanceCamera=" + mDistanceCamera);
    }

    /**
     * 计算定位点中最低的Y，再加上预览高度的5%作为裁剪高度
     *
     * @param nPtArr
     * @return
     */
    private int getLowestMarkerY(int[] nPtArr) {

        // Takes the largest y of the three markers, so the crop keeps everything down to the
        // lowest marker; with y values 100, 900 and 880 and previewHeight 1920 it returns 900 + 96
        // = 996.
        int nResultY = -1;
        if (nPtArr[1] > -1) {
            nResultY = nPtArr[1];
        }
        if (nPtArr[3] > nResultY) {
            nResultY = nPtArr[3];
        }
        if (nPtArr[5] > nResultY) {
            nResultY = nPtArr[5];
        }

        nResultY = nResultY + (int) (previewHeight * 0.05);
        return nResultY;
    }

    /**
     * Extracts one page of characters: it loads the expected codes from the config line for
     * pageNum, runs native extraction into the camera character directory, saves the cropped page
     * and continues in handleScanResult, all on a worker thread. A failed extraction restores
     * scanning on the main thread.
     */
    private void extractFontOnline(final String date, final byte[] frame) {
        // Resets both counters so a long extraction does not count toward the frame or error
        // limit.
        sampleCount = 0;
        errorCount = 0;
        showScanAnim(false);
        showProgress(this, String.format("字体提取中…", pageNum), false, true);
        Logger.logInfo("time", "");
        ThreadManager.getInstance().executeWork(new Runnable() {

            @Override
            public void run() {
                // 将本页应写的字码存入okCodes
                loadExpectedCodes(okCodes, failedCodes, Integer.parseInt(pageNum));
                // Starts at -1 so a thrown exception counts as a failed extraction in the check
                // below.
                int retCode = -1;
                try {
                    // 图片处理
                    Logger.logError("-----------imageProcess", "begin  ...");
                    // Writes the glyph images into the camera character directory that
                    // fontDirCallback later uploads from.
                    retCode = ImageProcess.imageProcess(yuvData, frameHeight, frameWidth, okCodes, failedCodes,
                            StoragePaths.getCameraCharsDir(fontId + ""), markerPoints);
                    Logger.logError("-----------imageProcess", "end  ...");
                } catch (final Exception e) {
                    ActivityCameraTakeTemplatePic.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            yuvData = null;
                            dismissProgress();
                            ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "提取过程中出错，错误信息：" + e.getMessage(), 1);
                            showCapturePreview(false);
                            startCapture();
                            showScanAnim(true);
                        }
                    });
                }

                // 图片处理结果无误
                if (retCode == 0 && failedCodes != null && failedCodes.length > 0) {

                    Logger.logError("-----------saveToSDCard", "" + failedCodes.toString());
                    // Recompresses yuvData to JPEG here; saveFrame still prefers frameBitmap from
                    // capture time and crops it at the lowest marker.
                    YuvImage _yuvImage = new YuvImage(yuvData, ImageFormat.NV21, frameHeight, frameWidth, null);
                    ByteArrayOutputStream _os = new ByteArrayOutputStream(frame.length);
                    _yuvImage.compressToJpeg(new Rect(0, 0, frameHeight, frameWidth), 100, _os);
                    try {
                        byte[] jpeg = _os.toByteArray();
                        saveFrame(jpeg, jpeg.length, getLowestMarkerY(markerPoints));
                        // Runs on this worker thread; it posts its own UI work.
                        handleScanResult();
                    } catch (Exception e) {
                        e.printStackTrace();
                        yuvData = null;
                        ActivityCameraTakeTemplatePic.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dismissProgress();
                                ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "", Toast.LENGTH_SHORT);
                                showCapturePreview(false);
                                startCapture();
                                showScanAnim(true);
                            }
                        });
                        Logger.logError("-----------saveToSDCard", "end  ...");
                    }
                } else {
                    yuvData = null;
                    ActivityCameraTakeTemplatePic.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dismissProgress();
                            ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "亲，字体提取功能异常，请反馈给我们吧…", Toast.LENGTH_SHORT);
                            showCapturePreview(false);
                            showScanAnim(true);
                            startCapture();
                        }
                    });
                }
            }
        });
    }

    /**
     * Extracts the font-name glyphs: slots 1 to the name length are numbered in order, native
     * extraction writes them into the temp names directory, the page is saved and
     * handleScanResultSimple builds the cover and starts the upload.
     */
    private void extractFontLocal(final String date, final byte[] frame) {

        showScanAnim(false);
        showProgress(this, String.format("字体提取中…", pageNum), false, true);
        Logger.logInfo("time", "");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                // Expected codes are the positions 1 to fontName.length(), not character codes.
                loadDefaultCodes(okCodes, failedCodes, Integer.parseInt(pageNum));
                int retCode = 0;
                try {
                    Logger.logError("-----------imageProcess", "begin ...");// 图片处理
                    // Output goes to the temp names directory, which composeFontCover reads and
                    // uploadListener clears afterwards.
                    retCode = ImageProcess.imageProcess(yuvData, frameHeight, frameWidth, okCodes, failedCodes,
                            StoragePaths.getTempNamesDir(fontId + ""), markerPoints);
                    Logger.logError("-----------imageProcess", "end  ...");

                } catch (final Exception e) {
                    ActivityCameraTakeTemplatePic.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            yuvData = null;
                            dismissProgress();
                            ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "提取过程中出错，错误信息：" + e.getMessage(), 1);
                            EventReporter.reportEvent(ActivityCameraTakeTemplatePic.this, null, 62);
                            showCapturePreview(false);
                            startCapture();
                            showScanAnim(true);
                        }
                    });
                }

                if (retCode == 0 && failedCodes != null && failedCodes.length > 0) {
                    Logger.logError("-----------saveToSDCard", "begin2  ...");

                    YuvImage _yuvImage = new YuvImage(yuvData, ImageFormat.NV21, frameHeight, frameWidth, null);
                    ByteArrayOutputStream _os = new ByteArrayOutputStream(frame.length);

                    _yuvImage.compressToJpeg(new Rect(0, 0, frameHeight, frameWidth), 100, _os);
                    try {
                        byte[] jpeg = _os.toByteArray();
                        saveFrame(jpeg, jpeg.length, getLowestMarkerY(markerPoints));
                        // Runs on this worker thread; it posts its own UI work.
                        handleScanResultSimple();
                    } catch (Exception e) {
                        e.printStackTrace();
                        yuvData = null;
                        ActivityCameraTakeTemplatePic.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "", Toast.LENGTH_SHORT);
                                EventReporter.reportEvent(ActivityCameraTakeTemplatePic.this, null, 63);
                            }
                        });
                        Logger.logError("-----------saveToSDCard", "end2  ...");
                    }
                } else {
                    yuvData = null;
                    ActivityCameraTakeTemplatePic.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dismissProgress();
                            ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "亲，字体提取功能异常，请反馈给我们吧…", Toast.LENGTH_SHORT);
                            EventReporter.reportEvent(ActivityCameraTakeTemplatePic.this, null, 62);
                            showCapturePreview(false);
                            showScanAnim(true);
                            startCapture();
                        }
                    });
                }
            }
        });
    }

    /**
     * Records the update time, then on a worker thread counts written characters, broadcasts the
     * page number and the uploaded photo URL, and closes the screen once the count equals target
     * unless the per-font preference is set.
     */
    private void onPageCaptured(final String date, final String picPath) {

        // fontId must be numeric here; parseInt throws otherwise.
        FontConfig.getInstance().setFontCreateUpdateTime(UserInfo.getInstance().getUserId(),
                Integer.parseInt(fontId), date);

        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                // The page-file config counts from the TTF tables, otherwise from the character
                // database.
                final int hadChars = usePageFile ?
                        TtfDatabase.getInstance().countWrittenCharsInTable(UserInfo.getInstance().getUserId(), Integer.valueOf(fontId)) :
                        FontCharDatabase.getInstance().countWritten(UserInfo.getInstance().getUserId(),
                                Integer.valueOf(fontId));
                Intent intent_camera = new Intent();
                intent_camera.putExtra("pagenum", pageNum);
                intent_camera.putExtra("bigpicurl", picPath);
                intent_camera.setAction("com.dalnezo.makefont.ON_PAGE_TAKEN");
                sendBroadcast(intent_camera);

                AppConfig.isReady = true;

                // The per-font preference, keyed by a fixed prefix plus fontId, keeps the screen
                // open when set to true.
                if ((PreferencesUtil.getBoolean(ActivityCameraTakeTemplatePic.this, "camera_show_choice_3_7_0" + fontId, false)) == false) {
                    if (hadChars == target) {
                        ActivityCameraTakeTemplatePic.this.finish();
                    }
                }
            }
        });
    }

    /**
     * Builds the cover image from the font-name glyphs and throws "not all" when any glyph file is
     * missing; handleScanResultSimple shows a "write the full name" dialog for that message. Runs
     * on a worker thread and posts only the progress message to the main thread.
     */
    private void composeFontCover() throws Exception {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMessage("正在合成字体封面...");
                }
            }
        });

        // The table row is chosen by name length, so a three-character name uses row 2; element 0
        // is the glyph size and elements 1 onward are x,y positions.
        int[] pressureArray = AppConfig.pressureTable[fontName.length() - 1];
        int baseSize = pressureArray[0];

        File[] images = new File[fontName.length()];

        // Glyph files are numbered from 1; each one is processed by invertAndSave into a sibling
        // file with a "temp" suffix.
        for (int i = 0; i < images.length; i++) {
            StringUtil.toHex(fontName.charAt(i) + "");
            images[i] = new File(StoragePaths.getTempNamePng(fontId, (i + 1) + ""));
            if (!images[i].exists()) {
                throw new Exception("not all");
            }
            // 图片处理，保存图片
            BitmapUtils.invertAndSave(images[i], images[i].getAbsolutePath() + "temp", baseSize);
        }

        Bitmap backImage = null;
        // Picks one of nineteen background assets, 0.jpg to 18.jpg; a missing or unreadable asset
        // leaves backImage null.
        try (InputStream in = getAssets().open((new Random().nextInt(19)) + ".jpg")) {
            backImage = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean useBg = true;
        int w = 360, h = 360;
        Bitmap result;
        // Without a background a 360 x 360 bitmap filled with black is used; a background is
        // copied into a mutable bitmap so it can be drawn on.
        if (backImage == null) {
            useBg = false;
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } else {
            result = backImage.copy(Bitmap.Config.ARGB_8888, true);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (!useBg) {
            canvas.drawColor(Color.BLACK);
        } else {
            // ARGB 0x80000000 is black at half opacity, darkening the background under the glyphs.
            canvas.drawColor(0x80000000);
        }

        pressureArray = AppConfig.pressureTable[fontName.length() - 1];
        for (int i = 0; i < images.length; i++) {

            StringUtil.toHex(fontName.charAt(i) + "");
            File file = new File(StoragePaths.getTempNamePng(fontId, (i + 1) + "") + "temp");
            if (!file.exists())
                throw new Exception("not all");
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

            // Glyph i is drawn at table elements 2i+1 and 2i+2; for the second glyph that is
            // elements 3 and 4.
            canvas.drawBitmap(bitmap, pressureArray[2 * i + 1], pressureArray[2 * i + 2], paint);
            bitmap.recycle();
        }

        canvas.save();

        // The cover is saved as a JPEG, then copied into the temp names directory as fontId.png.
        BitmapUtils.saveJpegFile(result, StoragePaths.getFontNameImage(fontId), 100);
        result.recycle();
        FileUtil.copyFile(StoragePaths.getFontNameImage(fontId), StoragePaths.getTempNamesDir(fontId) + fontId + ".png", true);
    }

    /**
     * 判断识别到的定位点是否都落在对应的定位框内
     *
     * @param nPtArr
     * @param screenwidth
     * @param screenheight
     * @return 匹配时返回定位点坐标串，否则返回null
     */
    private String matchMarkers(int[] nPtArr, int screenwidth, int screenheight) {
        int[] ptLt = new int[2];
        int[] ptRb = new int[2];
        int[] ptLb = new int[2];
        // Each marker is sorted by position against the half preview size: x past half width is
        // the right-bottom marker, else y past half height is the left-bottom, else left-top. A
        // corner no marker falls into keeps 0,0 and fails the test below whenever its reference
        // corner is positive.
        if (nPtArr[0] > screenwidth) {
            ptRb[0] = nPtArr[0];
            ptRb[1] = nPtArr[1];
        } else if (nPtArr[1] > screenheight) {
            ptLb[0] = nPtArr[0];
            ptLb[1] = nPtArr[1];
        } else {//左上角
            ptLt[0] = nPtArr[0];
            ptLt[1] = nPtArr[1];
        }
        if (nPtArr[2] > screenwidth) {
            ptRb[0] = nPtArr[2];
            ptRb[1] = nPtArr[3];
        } else if (nPtArr[3] > screenheight) {
            ptLb[0] = nPtArr[2];
            ptLb[1] = nPtArr[3];
        } else {
            ptLt[0] = nPtArr[2];
            ptLt[1] = nPtArr[3];
        }
        if (nPtArr[4] > screenwidth) {
            ptRb[0] = nPtArr[4];
            ptRb[1] = nPtArr[5];
        } else if (nPtArr[5] > screenheight) {
            ptLb[0] = nPtArr[4];
            ptLb[1] = nPtArr[5];
        } else {
            ptLt[0] = nPtArr[4];
            ptLt[1] = nPtArr[5];
        }
        // With a zero margin, each marker must lie at or past its reference corner and no more
        // than mDistanceCamera beyond it on each axis.
        int errorRange = 0;

        // The returned string lists right-bottom, left-top, then left-bottom coordinates.
        String codeString = "" + ptRb[0] + " " + ptRb[1] + " " + ptLt[0] + " " + ptLt[1] + " " + ptLb[0] + " " + ptLb[1];
        // With the left-top reference at 40,60 and mDistanceCamera 30, a left-top marker at 55,80
        // passes and one at 75,80 fails.
        if (ptLt[0] >= origPointLt[0] && Math.abs(ptLt[0] - origPointLt[0]) - mDistanceCamera <= errorRange
                && ptLt[1] >= origPointLt[1] && Math.abs(ptLt[1] - origPointLt[1]) - mDistanceCamera <= errorRange
                && ptLb[0] >= origPointLb[0] && Math.abs(ptLb[0] - origPointLb[0]) - mDistanceCamera <= errorRange
                && ptLb[1] >= origPointLb[1] && Math.abs(ptLb[1] - origPointLb[1]) - mDistanceCamera <= errorRange
                && ptRb[0] >= origPointRb[0] && Math.abs(ptRb[0] - origPointRb[0]) - mDistanceCamera <= errorRange
                && ptRb[1] >= origPointRb[1] && Math.abs(ptRb[1] - origPointRb[1]) - mDistanceCamera <= errorRange) {
            return codeString;
        }
        return null;
    }

    /**
     * Fills codes with the character codes of line pageNum - 1 of the config, each parsed from the
     * hex produced by StringUtil.toHex as base 16; slots past the line's characters get -1 and
     * every compareCodes slot is reset to -1. Also sets textLength to the line length.
     */
    private void loadExpectedCodes(int codes[], int compareCodes[], int pageNum) {
        String marker = configLines[pageNum - 1];// 获取本页的汉字
        textLength = marker.length();
        String unicodes[] = null;
        if (marker != null && marker.length() > 0) {
            String value = StringUtil.toHex(marker).substring("".length());
            unicodes = value.split("");
        }
        for (int i = 0; i < compareCodes.length; i++) {
            if (i < unicodes.length) {
                codes[i] = Integer.valueOf(unicodes[i], 16);
            } else {
                codes[i] = -1;
            }
            compareCodes[i] = -1;
        }
    }

    // 字体名模板按字序编号
    private void loadDefaultCodes(int codes[], int compareCodes[], int pageNum) {
        // For a three-character name codes becomes 1, 2, 3 and then -1 in the remaining thirteen
        // slots.
        textLength = fontName.length();
        for (int i = 0; i < compareCodes.length; i++) {
            if (i < fontName.length()) {
                codes[i] = (i + 1);
            } else {
                codes[i] = -1;
            }
            compareCodes[i] = -1;
        }
    }

    // 处理模板页的识别结果
    private void handleScanResult() {

        // Rebuilds the result lists from scratch for this capture. A slot with a failedCodes value
        // other than -1 is a failed character; otherwise a slot with an okCodes value other than
        // -1 is a success.
        failedChars = "";
        okChars = "";
        failedPages.clear();
        okPages.clear();

        for (int i = 0; i < failedCodes.length; i++) {
            if (failedCodes[i] != -1) {
                failedChars += StringUtil.parseCharCodes("" + failedCodes[i]);
                String pagenum = String.format("", failedCodes[i]);
                failedPages.add(pagenum);
            } else if (okCodes[i] != -1) {
                okChars += StringUtil.parseCharCodes("" + okCodes[i]);
                String pagenum = String.format("", okCodes[i]);
                okPages.add(pagenum);
            }
        }

        if (failedChars.length() > 0) { // 有提取失败的字
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is only shown while the screen is still on the stack.
                    if (!ActivityStack.containsSameActivity(ActivityCameraTakeTemplatePic.this))
                        return;
                    new OneButtonDialog.OneButtonDialogBuilder(ActivityCameraTakeTemplatePic.this)
                            .setTitleResource(R.string.tip_dlg_title)
                            .setMessage("提取失败的字：" + failedChars + "\n稍后需要重新扫描或重写哦~",
                                    Gravity.CENTER)
                            .setButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 上传识别成功的汉字
                                    dialog.dismiss();
                                    // With no successes there is nothing to upload, so scanning
                                    // resumes.
                                    if (okPages.size() == 0) {
                                        dismissProgress();
                                        showCapturePreview(false);
                                        startCapture();
                                        showScanAnim(true);

                                    } else {

                                        // This database update and cache eviction run on a worker,
                                        // while the network check and font directory request below
                                        // start separately, so the code does not order the two.
                                        ThreadManager.getInstance().executeWork(new Runnable() {
                                            @Override
                                            public void run() {
                                                ArrayList<String> pictemp = new ArrayList<String>();
                                                pictemp.add("file://" + StoragePaths.getCameraPageFile(fontId, pageNum));
                                                // 更新页状态
                                                if (usePageFile) {
                                                    // The page status is only raised to 1 if it is
                                                    // lower, never lowered.
                                                    if (TtfDatabase.getInstance().getPageInfo(UserInfo.getInstance().getUserId(), Integer.parseInt(fontId), pageNum).getStatus() < 1) {
                                                        TtfDatabase.getInstance().updatePageStatusAndImages(
                                                                UserInfo.getInstance().getUserId(),
                                                                Integer.parseInt(fontId),
                                                                1, pictemp);
                                                    }
                                                } else {
                                                    if (FontCharDatabase.getInstance().getPageInfo(
                                                            UserInfo.getInstance().getUserId(),
                                                            Integer.parseInt(fontId), pageNum).getStatus() < 1) {
                                                        FontCharDatabase.getInstance().updatePageStatuses(
                                                                UserInfo.getInstance().getUserId(),
                                                                Integer.parseInt(fontId),
                                                                1, pictemp);
                                                    }
                                                }
                                                // 更新缓存
                                                if (ImageLoader.getInstance().getDiscCache()
                                                        .get(pictemp.get(0)).exists()) {
                                                    // The cached copy of the page photo is removed so
                                                    // image views reload the new file.
                                                    ImageLoader.getInstance().getDiscCache()
                                                            .get(pictemp.get(0)).delete();
                                                }
                                                ImageLoader.getInstance().getMemoryCache().remove(pictemp.get(0));

                                                // 更新提取成功的字的状态
                                                if (okPages.size() > 0) {
                                                    if (usePageFile) {
                                                        TtfDatabase.getInstance().updateCharsStatusBatch(UserInfo.getInstance().getUserId(),
                                                                Integer.parseInt(fontId), 2, okPages);
                                                    } else {
                                                        FontCharDatabase.getInstance().updateStatusForCodes(UserInfo
                                                                        .getInstance().getUserId(),
                                                                Integer.parseInt(fontId), 2, okPages);
                                                    }

                                                    // 更新缓存
                                                    for (int i = 0; i < okPages.size(); i++) {
                                                        File file = new File(
                                                                StoragePaths.getCharImagePath(fontId, okPages.get(i)));
                                                        String url = "file://" + file.getAbsolutePath();
                                                        try {
                                                            if (ImageLoader.getInstance().getDiscCache().get(url).exists()) {
                                                                ImageLoader.getInstance().getDiscCache().get(url).delete();
                                                            }
                                                            ImageLoader.getInstance().getMemoryCache().remove(url);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        });

                                        // Without a network the result stays only in the local
                                        // database and scanning resumes.
                                        if (!NetworkUtil.isNetworkAvailable(ActivityCameraTakeTemplatePic.this)) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissProgress();
                                                    ToastUtil.showIn(
                                                            ActivityCameraTakeTemplatePic.this,
                                                            "当前无网络…", ToastUtil.longDuration);
                                                    showCapturePreview(false);
                                                    startCapture();
                                                    showScanAnim(true);
                                                }
                                            });
                                            return;
                                        }

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (progressDialog != null && progressDialog.isShowing()) {
                                                    progressDialog.setMessage("");
                                                }
                                            }
                                        });

                                        // The font directory request leads to fontDirCallback,
                                        // which queues the upload.
                                        ThreadManager.getInstance().executeWork(new Runnable() {
                                            @Override
                                            public void run() {
                                                FontApiClient.getInstance().getFontDir(fontId, fontDirCallback);
                                            }
                                        });
                                    }
                                }
                            }).setCancelable(false).build().show();

                }
            });
        } else { // 识别结果都正确

            // All characters succeeded: the page status is raised to 2 if it is lower and the
            // successful characters get status 2.
            ThreadManager.getInstance().executeWork(new Runnable() {
                @Override
                public void run() {
                    ArrayList<String> pictemp = new ArrayList<String>();
                    pictemp.add("file://" + StoragePaths.getCameraPageFile(fontId, pageNum));
                    // 更新页状态
                    if (usePageFile) {
                        if (TtfDatabase.getInstance().getPageInfo(UserInfo.getInstance().getUserId(), Integer.parseInt(fontId), pageNum).getStatus() < 2) {
                            TtfDatabase.getInstance().updatePageStatusAndImages(
                                    UserInfo.getInstance().getUserId(), Integer.parseInt(fontId),
                                    2, pictemp);
                        }
                    } else {
                        if (FontCharDatabase.getInstance().getPageInfo(
                                UserInfo.getInstance().getUserId(), Integer.parseInt(fontId), pageNum).getStatus() < 2) {
                            FontCharDatabase.getInstance().updatePageStatuses(UserInfo.getInstance().getUserId(),
                                    Integer.parseInt(fontId), 2, pictemp);
                        }
                    }
                    // 更新提取成功的字的状态
                    if (okPages.size() > 0) {
                        if (usePageFile) {
                            TtfDatabase.getInstance().updateCharsStatusBatch(UserInfo.getInstance().getUserId(),
                                    Integer.parseInt(fontId), 2, okPages);
                        } else {
                            FontCharDatabase.getInstance()
                                    .updateStatusForCodes(UserInfo.getInstance().getUserId(),
                                            Integer.parseInt(fontId), 2, okPages);
                        }

                        // 更新缓存
                        for (int i = 0; i < okPages.size(); i++) {
                            File file = new File(StoragePaths.getCharImagePath(fontId, okPages.get(i)));
                            String url = "file://" + file.getAbsolutePath();
                            try {
                                if (ImageLoader.getInstance().getDiscCache().get(url).exists()) {
                                    ImageLoader.getInstance().getDiscCache().get(url).delete();
                                }
                                ImageLoader.getInstance().getMemoryCache().remove(url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

            // Without a network the result stays only in the local database and scanning resumes.
            if (!NetworkUtil.isNetworkAvailable(ActivityCameraTakeTemplatePic.this)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        ToastUtil.showIn(ActivityCameraTakeTemplatePic.this,
                                "当前无网络…", ToastUtil.longDuration);
                        showCapturePreview(false);
                        startCapture();
                        showScanAnim(true);
                    }
                });
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setMessage("");
                    }
                }
            });


            ThreadManager.getInstance().executeWork(new Runnable() {
                @Override
                public void run() {
                    FontApiClient.getInstance().getFontDir(fontId, fontDirCallback);
                }
            });
        }
    }

    // 处理字体名模板的识别结果
    private void handleScanResultSimple() {

        // Any failed glyph means an incomplete font name, so a dialog asks for the full name and
        // nothing is saved or uploaded.
        failedChars = "";
        okChars = "";
        failedPages.clear();
        okPages.clear();

        for (int i = 0; i < failedCodes.length; i++) {
            if (failedCodes[i] != -1) {
                failedChars += StringUtil.parseCharCodes("" + failedCodes[i]);
                String pagenum = String.format("", failedCodes[i]);
                failedPages.add(pagenum);
            } else if (okCodes[i] != -1) {
                okChars += StringUtil.parseCharCodes("" + okCodes[i]);
                String pagenum = String.format("", okCodes[i]);
                okPages.add(pagenum);
            }
        }
        if (failedChars.length() > 0) {//有提取失败的字

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    new OneButtonDialog.OneButtonDialogBuilder(ActivityCameraTakeTemplatePic.this).setTitleResource(R.string.tip_dlg_title)
                            .setMessage("请书写完整字体名后，再拍照上传。", Gravity.LEFT)
                            .setButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    showCapturePreview(false);
                                    startCapture();
                                    showScanAnim(true);
                                }
                            }).setCancelable(false).build().show();
                }
            });
            return;
        } else {

            // The network is checked before the cover is built, since the cover is only useful for
            // the upload.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgress();
                        ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "当前无网络…",
                                ToastUtil.longDuration);
                        showCapturePreview(false);
                        startCapture();
                        showScanAnim(true);
                    }
                });
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setMessage("");
                    }
                }
            });

            ThreadManager.getInstance().executeWork(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 合成封面
                        composeFontCover();
                        // 检测是否有字库封面
                        File zikuFile = new File(StoragePaths.getFontNameImage(fontId));
                        // The cover file must exist before the page is marked, or the
                        // error-message branch below shows the cover failure dialog.
                        if (!zikuFile.exists()) {
                            throw new Exception("zikupic file not found");
                        }

                        ArrayList<String> pictemp = new ArrayList<String>();
                        pictemp.add("file://" + StoragePaths.getCameraPageFile(fontId, pageNum));
                        // 更新页状态
                        if (usePageFile) {
                            // Unlike handleScanResult, the page status is set to 2
                            // unconditionally.
                            TtfDatabase.getInstance().updatePageStatusAndImages(
                                    UserInfo.getInstance().getUserId(), Integer.parseInt(fontId),
                                    2, pictemp);
                        } else {
                            FontCharDatabase.getInstance().updatePageStatuses(UserInfo.getInstance().getUserId(),
                                    Integer.parseInt(fontId), 2, pictemp);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.setMessage("");
                                }
                            }
                        });
                        // Called on the worker thread that built the cover; the result arrives in
                        // fontDirCallback.
                        FontApiClient.getInstance().getFontDir(fontId, fontDirCallback);
                    } catch (Exception e) {
                        e.printStackTrace();

                        // Only the message "not all" from composeFontCover gets the "write the
                        // full name" dialog; any other exception counts as a cover failure.
                        if (("" + e.getMessage()).equals("not all")) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgress();
                                    new OneButtonDialog.OneButtonDialogBuilder(
                                            ActivityCameraTakeTemplatePic.this)
                                            .setTitleResource(R.string.tip_dlg_title)
                                            .setMessage("请书写完整字体名后，再拍照上传。", Gravity.LEFT)
                                            .setButton("", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    showCapturePreview(false);
                                                    startCapture();
                                                    showScanAnim(true);
                                                }
                                            }).setCancelable(false).build()
                                            .show();
                                }
                            });
                        } else {
                            // 图片合成失败

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgress();
                                    new OneButtonDialog.OneButtonDialogBuilder(
                                            ActivityCameraTakeTemplatePic.this)
                                            .setTitleResource(R.string.tip_dlg_title)
                                            .setMessage("合成字体封面失败，请重试。", Gravity.LEFT)
                                            .setButton("", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    showCapturePreview(false);
                                                    startCapture();
                                                    showScanAnim(true);
                                                }
                                            }).build().show();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Receives the server's storage paths for this font and queues one upload of the page photo
     * and the extracted glyphs. The listener list is cleared before uploadListener is added, so
     * only this screen hears about the task.
     */
    private ResultCallback<FontDir> fontDirCallback = new ResultCallback<FontDir>() {

        @Override
        public void onSuccess(FontDir fontDir) {
            // Stored for reuse; the same path also builds pageKey below.
            bigImagePath = fontDir.getTemplateBigImagePath();
            // 开始上传
            UploadTask uploadTask = new UploadTask();
            uploadTask.setType(1);
            uploadTask.userId = UserInfo.getInstance().getUserId();
            uploadTask.fontId = Integer.parseInt(fontId);
            uploadTask.pageNum = pageNum;
            // savePath is the page photo written by saveFrame for this capture.
            uploadTask.pageLocalPath = savePath;
            uploadTask.picLocalPath = StoragePaths.getCameraCharsDir(fontId);
            uploadTask.picKeyPrefix = fontDir.getSmallImagePath();
            // The page photo is stored under the big-image path followed by the page number and
            // .jpg, e.g. "045.jpg".
            uploadTask.pageKey = fontDir.getTemplateBigImagePath() + pageNum + ".jpg";
            uploadTask.context = ActivityCameraTakeTemplatePic.this;
            uploadTask.count = okPages.size();

            for (int i = 0; i < okPages.size(); i++) {
                // okPages entries are parsed as base 16 and stored in decimal, so "4e00" becomes
                // "19968".
                int codeNum = Integer.parseInt(okPages.get(i), 16);
                uploadTask.charNames.add("" + codeNum);
            }
            UploadQueue.getInstance().getListeners().clear();
            UploadQueue.getInstance().addListener(uploadListener);
            UploadQueue.getInstance().addTask(uploadTask);
            UploadQueue.getInstance().startNext();
        }

        @Override
        public void onFailure(String msg) {
            // On failure the dialog closes and scanning resumes.
            dismissProgress();
            ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "",
                    ToastUtil.defaultDuration);

            EventReporter.reportEvent(ActivityCameraTakeTemplatePic.this, null, 63);

            showCapturePreview(false);
            startCapture();
            showScanAnim(true);
        }
    };

    /**
     * Server responses after the font-name upload or after the glyph upload; both check that the
     * screen still exists and then run on the main thread.
     */
    private ResponseCallback uploadCallback = new ResponseCallback() {

        // 字体名图片上传结果
        @Override
        public void onUploadPicResult(final boolean result, final UploadCameraLocalFontnamePicInfo uploadCameraLocalFontnamePicInfo) {
            // Responses arriving after the screen has gone are ignored.
            if (!ActivityStack.containsSameActivity(ActivityCameraTakeTemplatePic.this))
                return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (result) {
                        // A success flag without a body is treated as a failure.
                        if (uploadCameraLocalFontnamePicInfo == null) {
                            dismissProgress();
                            ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "",
                                    ToastUtil.defaultDuration);
                            EventReporter.reportEvent(ActivityCameraTakeTemplatePic.this, null, 63);

                            showCapturePreview(false);
                            startCapture();
                            showScanAnim(true);
                        } else {
                            // Result "0" moves the page photo with renameTo, deleting any file
                            // already at the target, sets the page status to 3 and calls
                            // onPageCaptured on a worker thread, then shows success and resumes
                            // scanning.
                            if (uploadCameraLocalFontnamePicInfo.result.equals("0")) {
                                ThreadManager.getInstance().executeWork(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Logger.logError("Aliyun Upload", "fontname delete");
                                            String path = savePath;
                                            File f = new File(path);
                                            File failedFile = new File(path.replace("", ""));
                                            if (failedFile.exists()) {
                                                failedFile.delete();
                                            }
                                            f.renameTo(failedFile);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        ArrayList<String> pictemp = new ArrayList<String>();
                                        pictemp.add(uploadCameraLocalFontnamePicInfo.picurl);
                                        // 更新页状态
                                        if (usePageFile) {
                                            TtfDatabase.getInstance().updatePageStatusAndImages(UserInfo.getInstance().getUserId(), Integer.parseInt(fontId), 3, pictemp);
                                        } else {
                                            FontCharDatabase.getInstance().updatePageStatuses(UserInfo.getInstance()
                                                    .getUserId(), Integer.parseInt(fontId),
                                                    3, pictemp);
                                        }

                                        onPageCaptured(uploadCameraLocalFontnamePicInfo.date, uploadCameraLocalFontnamePicInfo.picurl);

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProgress();
                                                AppConfig.isReady = true;
                                                // 刷新首页
                                                EventBus.getDefault().post(new MessageEventRefresh(7));
                                                ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "上传成功，鼓掌撒花！",
                                                        ToastUtil.defaultDuration);
                                                EventReporter.reportEvent(ActivityCameraTakeTemplatePic.this, null, 60);

                                                showCapturePreview(false);
                                                startCapture();
                                                showScanAnim(true);
                                            }
                                        });

                                        Logger.logError("Aliyun Upload", "Successful!!!");
                                    }
                                });
                                return;
                            } else if (uploadCameraLocalFontnamePicInfo.result.equals("1")) {
                                // 图片上传不成功
                                try {
                                    // Result "1" also moves the page photo and evicts its cached
                                    // copies, then reports failure and resumes scanning.
                                    String path = savePath;
                                    File f = new File(path);
                                    File failedFile = new File(path.replace("", ""));
                                    if (failedFile.exists()) {
                                        failedFile.delete();
                                    }
                                    f.renameTo(failedFile);
                                    ImageLoader.getInstance().getMemoryCache().remove("file://" + failedFile.getAbsolutePath());
                                    ImageLoader.getInstance().getDiscCache()
                                            .get("file://" + failedFile.getAbsolutePath()).delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                dismissProgress();
                                ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "",
                                        ToastUtil.defaultDuration);
                                EventReporter.reportEvent(ActivityCameraTakeTemplatePic.this, null, 63);
                                showCapturePreview(false);
                                startCapture();
                                showScanAnim(true);
                                Logger.logError("Aliyun Upload", "Failed !!!");
                            }
                        }
                    } else {
                        // 服务器返回失败
                        dismissProgress();
                        ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "",
                                ToastUtil.defaultDuration);

                        EventReporter.reportEvent(ActivityCameraTakeTemplatePic.this, null, 63);

                        showCapturePreview(false);
                        startCapture();
                        showScanAnim(true);
                    }
                }
            });
        }

        // 阿里云上传后通知服务器的结果
        @Override
        public void onAliyunUploadResult(final boolean result,
                                         final PersonalFontCameraSendAliyunUploadInfoResult personalFontCameraSendAliyunUploadInfoResult, boolean flag_pageUpdate) {
            // Response to the glyph upload report; result "0" records the upload and resumes
            // scanning, while "1", "2", any other result and a failure flag all report failure and
            // resume scanning.
            if (!ActivityStack.containsSameActivity(ActivityCameraTakeTemplatePic.this))
                return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result) {
                        if (personalFontCameraSendAliyunUploadInfoResult == null) {
                            dismissProgress();
                            ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "",
                                    ToastUtil.defaultDuration);

                            EventReporter.reportEvent(ActivityCameraTakeTemplatePic.this, null, 63);

                            showCapturePreview(false);
                            startCapture();
                            showScanAnim(true);
                            return;
                        }

                        if (personalFontCameraSendAliyunUploadInfoResult.result.equals("0")) {
                            // Status updates run on a worker thread; the success toast and
                            // scanning restart are posted back to the main thread.
                            ThreadManager.getInstance().executeWork(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        Logger.logError("Aliyun Upload", "split delete");
                                        String path = savePath;
                                        File f = new File(path);
                                        File failedFile = new File(path.replace("", ""));
                                        if (failedFile.exists()) {
                                            Logger.logError("Aliyun Upload", "file delete");
                                            failedFile.delete();
                                        }
                                        f.renameTo(failedFile);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    ArrayList<String> pictemp = new ArrayList<String>();
                                    pictemp.add(personalFontCameraSendAliyunUploadInfoResult.picurl);
                                    // 更新页状态
                                    if (usePageFile) {
                                        // A page gets status 4 when every character in its config
                                        // line was extracted, e.g. 12 successes on a 12-character
                                        // line; otherwise it is raised to 3 if lower.
                                        if (okPages.size() == configLines[Integer.parseInt(pageNum) - 1].length()) {
                                            TtfDatabase.getInstance().updatePageStatusAndImages(
                                                    UserInfo.getInstance().getUserId(), Integer.parseInt(fontId),
                                                    4, pictemp);
                                        } else if (TtfDatabase.getInstance().getPageInfo(UserInfo.getInstance().getUserId(), Integer.parseInt(fontId), pageNum).getStatus() < 3) {
                                            TtfDatabase.getInstance().updatePageStatusAndImages(
                                                    UserInfo.getInstance().getUserId(), Integer.parseInt(fontId),
                                                    3, pictemp);
                                        }
                                    } else {
                                        if (okPages.size() == configLines[Integer.parseInt(pageNum) - 1].length()) {
                                            FontCharDatabase.getInstance().updatePageStatuses(
                                                    UserInfo.getInstance().getUserId(), Integer.parseInt(fontId),
                                                    4, pictemp);
                                        } else if (FontCharDatabase.getInstance().getPageInfo(
                                                UserInfo.getInstance().getUserId(), Integer.parseInt(fontId), pageNum).getStatus() < 3) {
                                            FontCharDatabase.getInstance().updatePageStatuses(
                                                    UserInfo.getInstance().getUserId(), Integer.parseInt(fontId),
                                                    3, pictemp);
                                        }
                                    }
                                    // 更新提取成功的字的状态
                                    for (int i = 0; i < okPages.size(); i++) {
                                        // Each successful character gets status 3 and its cached
                                        // image is evicted so views reload it.
                                        if (usePageFile) {
                                            TtfDatabase.getInstance().updateCharStatus(UserInfo.getInstance().getUserId(), Integer.parseInt(fontId), 3, okPages.get(i));
                                        } else {
                                            FontCharDatabase.getInstance().updateStatusForCode(UserInfo.getInstance().getUserId(), Integer.parseInt(fontId), 3, okPages.get(i));
                                        }
                                        String url = "file://" + StoragePaths.getCharImagePath(fontId, okPages.get(i));
                                        if (ImageLoader.getInstance().getDiscCache().get(url).exists()) {
                                            ImageLoader.getInstance().getDiscCache().get(url).delete();
                                        }
                                        ImageLoader.getInstance().getMemoryCache().remove(url);
                                    }
                                    // Broadcasts the page and may close the screen once target is
                                    // reached.
                                    onPageCaptured(personalFontCameraSendAliyunUploadInfoResult.date, personalFontCameraSendAliyunUploadInfoResult.picurl);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgress();
                                            AppConfig.isReady = true;
                                            ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "上传成功，鼓掌撒花！",
                                                    ToastUtil.defaultDuration);

                                            EventReporter.reportEvent(ActivityCameraTakeTemplatePic.this, null, 60);

                                            showCapturePreview(false);
                                            startCapture();
                                            showScanAnim(true);
                                        }
                                    });
                                    Logger.logError("Aliyun Upload", "Successful!!!");

                                }
                            });
                            return;
                        } else if (personalFontCameraSendAliyunUploadInfoResult.result.equals("1")) {
                            // Result "1" moves the page photo and evicts its cached copies before
                            // reporting failure.
                            try {
                                String path = savePath;
                                File f = new File(path);
                                File failedFile = new File(path.replace("", ""));
                                if (failedFile.exists()) {
                                    Logger.logError("Aliyun Upload", "fail!!!  file delete");
                                    failedFile.delete();
                                }
                                f.renameTo(failedFile);
                                ImageLoader.getInstance().getMemoryCache().remove("file://" + failedFile.getAbsolutePath());
                                ImageLoader.getInstance().getDiscCache()
                                        .get("file://" + failedFile.getAbsolutePath()).delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dismissProgress();
                            ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "",
                                    ToastUtil.defaultDuration);
                            EventReporter.reportEvent(ActivityCameraTakeTemplatePic.this, null, 63);
                            showCapturePreview(false);
                            startCapture();
                            showScanAnim(true);
                            Logger.logError("Aliyun Upload", "Failed !!!");
                        } else if (personalFontCameraSendAliyunUploadInfoResult.result.equals("2")) {
                            dismissProgress();
                            ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "",
                                    ToastUtil.defaultDuration);
                            EventReporter.reportEvent(ActivityCameraTakeTemplatePic.this, null, 63);

                            showCapturePreview(false);
                            startCapture();
                            showScanAnim(true);
                        } else {//失败

                            dismissProgress();
                            ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "",
                                    ToastUtil.defaultDuration);
                            EventReporter.reportEvent(ActivityCameraTakeTemplatePic.this, null, 63);

                            showCapturePreview(false);
                            startCapture();
                            showScanAnim(true);
                        }

                    } else {
                        // 服务器返回失败
                        dismissProgress();
                        ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "",
                                ToastUtil.defaultDuration);
                        EventReporter.reportEvent(ActivityCameraTakeTemplatePic.this, null, 63);

                        showCapturePreview(false);
                        startCapture();
                        showScanAnim(true);
                    }
                }
            });
        }
    };

    /**
     * Called by the upload queue when this screen's task ends. On success the finished task is
     * removed and the server is told: the font-name upload for font-id templates, otherwise a
     * report of the page's glyphs with updated counts.
     */
    private UploadListener uploadListener = new UploadListener() {

        // 阿里云上传完成后告知服务器
        @Override
        public void onSuccess(int fontId, int pageNum) {
            Logger.logError("Aliyun Upload", "onSuccess");
            // Removes the task at the head of the queue, which is assumed to be the one that just
            // finished.
            UploadQueue.getInstance().removeTask(UploadQueue.getInstance().peekTask());
            if (useOnlineUpload) {
                PersonalFontCameraLogic.getInstance().uploadCameraLocalFontnamePic(UserInfo.getInstance().getUserId() + "", ActivityCameraTakeTemplatePic.this.fontId, uploadCallback);
            } else {

                // hadNum counts characters already written; unUploadNum counts codes in okPages
                // not yet written.
                int hadNum = 0;
                int unUploadNum = 0;

                if (usePageFile) {
                    hadNum = TtfDatabase.getInstance().countWrittenCharsInTable(UserInfo.getInstance().getUserId(), Integer.parseInt(ActivityCameraTakeTemplatePic.this.fontId));
                    unUploadNum = TtfDatabase.getInstance().countUnwrittenCodes(UserInfo.getInstance().getUserId(), Integer.parseInt(ActivityCameraTakeTemplatePic.this.fontId), okPages);
                    Logger.logError("", "hadFinishNum = " + hadNum + "   unUploadNum = " + unUploadNum + "   " + okPages.size());
                } else {
                    hadNum = FontCharDatabase.getInstance().countWritten(UserInfo.getInstance().getUserId(),
                            Integer.parseInt(ActivityCameraTakeTemplatePic.this.fontId));

                    unUploadNum = FontCharDatabase.getInstance().countUnwrittenCodes(UserInfo.getInstance().getUserId(), Integer.parseInt(ActivityCameraTakeTemplatePic.this.fontId), okPages);
                }
                // The total sent is hadNum + unUploadNum, e.g. 120 written plus 8 new gives "128"
                // and "8"; okChars lists the characters.
                PersonalFontCameraLogic.getInstance().postAliyunUploadSplitPicInfo(ActivityCameraTakeTemplatePic.this.fontId,
                        (hadNum + unUploadNum) + "", unUploadNum + "", ActivityCameraTakeTemplatePic.this.pageNum,
                        okChars, true, uploadCallback);

            }
            Logger.logError("Aliyun Upload", "delFileDir");
            // Clears the temp font-name directory after either report is sent.
            FileUtil.deleteDir(new File(StoragePaths.getTempNamesDir(ActivityCameraTakeTemplatePic.this.fontId)), false);
        }

        @Override
        public void onFailure(int fontId, int pageNum, int errorCode, String errorMsg) {
            // A failed upload restores scanning, clears the temp font-name directory and stops the
            // queue.
            Logger.logError("Aliyun Upload", "onFailure");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    ToastUtil.showIn(ActivityCameraTakeTemplatePic.this, "", ToastUtil.defaultDuration);
                    EventReporter.reportEvent(ActivityCameraTakeTemplatePic.this, null, 63);
                    showCapturePreview(false);
                    startCapture();
                    showScanAnim(true);
                }
            });
            FileUtil.deleteDir(new File(StoragePaths.getTempNamesDir(ActivityCameraTakeTemplatePic.this.fontId)), false);
            UploadQueue.getInstance().stop();
        }
    };


    /**
     * Runs after a tap-to-focus request.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean b, Camera camera) {
            Logger.logError("", "onAutoFocus success = " + b);
            // Cancels the focus cycle so the continuous focus mode can take over again.
            camera.cancelAutoFocus();
            // Attaches a new PreviewCallback directly rather than through startCapture, so
            // previewCallbackAttached and captureTriggered are left as they are.
            camera.setPreviewCallback(new ActivityCameraTakeTemplatePic.PreviewCallback());
        }
    };

    /**
     * Detaches the preview callback so no more frames are processed; stopping it is allowed even
     * if none was attached.
     */
    private void stopCapture() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
            } catch (Exception e) {
                Logger.logError("", "stopTake error:" + e.getMessage());
            }
        }
        previewCallbackAttached = false;
    }

    /**
     * captureTriggered is always cleared, even when a callback is already attached or there is no
     * camera and nothing else changes.
     */
    private void startCapture() {
        captureTriggered = false;
        if (previewCallbackAttached || camera == null)
            return;
        camera.setPreviewCallback(new PreviewCallback());
        previewCallbackAttached = true;
    }

    /**
     * Sizes the surface view to the camera aspect ratio and lays out the detection box. For width
     * 1080, height 1920 on a 1080 x 2140 usable screen, full height would need 1203 px of width,
     * so full width is used (1080 x 1920); that is shorter than the screen, so the view is scaled
     * by 2140 / 1920 to 1203 x 2140 and the box is laid out against the full screen size.
     */
    private void fitSurfaceView(int width, int height) {
        Logger.logError("", "camera width = " + width + "   height = " + height);

        int nScreenHeight = MainApplication.getInstance().getScreenHeight() - DensityUtil.getStatusBarHeight();
        int nScreenWidth = MainApplication.getInstance().getScreenWidth();

        int flag = 0;// 0 按屏幕高度铺满，1 按屏幕宽度铺满
        // w2 is the width needed at full screen height, h2 the height needed at full screen width;
        // integer division truncates both.
        int w2 = nScreenHeight * width / height;
        int h2 = height * nScreenWidth / width;
        if (w2 <= nScreenWidth) {
            // 高度为屏幕高度
            Log.e("", "高度为屏幕高度" + "  h=" + nScreenHeight + "" + w2);
            h2 = nScreenHeight;
        } else {
            if (h2 <= nScreenHeight) {
                // 宽度为屏幕宽度
                Log.e("", "宽度为屏幕宽度" + "  h=" + h2 + "" + nScreenWidth);
                flag = 1;
                w2 = nScreenWidth;
            } else {
                // 预览宽度高度均大于屏幕尺寸
                Log.e("", "");
                w2 = 0;
                h2 = 0;
            }
        }

        if (w2 > 0) {
            if (compactLayout) {
                ViewGroup.LayoutParams param = surfaceView.getLayoutParams();
                param.width = w2;
                param.height = h2;
                surfaceView.setLayoutParams(param);
                layoutPreviewBox(w2, h2, flag);
            } else if (w2 >= nScreenWidth && h2 >= nScreenHeight) {
                ViewGroup.LayoutParams param = surfaceView.getLayoutParams();
                param.width = w2;
                param.height = h2;
                surfaceView.setLayoutParams(param);
                layoutPreviewBox(w2, h2, flag);
            } else {
                // 预览小于屏幕，放大至铺满屏幕
                float fSmallWidthScale = nScreenWidth * 1.0f / w2;// 按照宽度放大的比例
                float fSmallHeightScale = nScreenHeight * 1.0f / h2;// 按照高度放大的比例
                // Uses the larger of the two scale factors so the enlarged view covers the screen
                // in both directions.
                if (!(fSmallHeightScale - fSmallWidthScale > 0)) {
                    fSmallHeightScale = fSmallWidthScale;
                }
                ViewGroup.LayoutParams param = surfaceView.getLayoutParams();
                param.width = (int) (w2 * fSmallHeightScale);
                param.height = (int) (h2 * fSmallHeightScale);
                surfaceView.setLayoutParams(param);
                // In the enlarged case the box is laid out against the full screen size, not the
                // view size.
                layoutPreviewBox(MainApplication.getInstance().getScreenWidth(),
                        MainApplication.getInstance().getScreenHeight(), flag);
            }

            // These values are replaced on each processed frame by the built frame's exchanged
            // size.
            previewWidth = width;
            previewHeight = height;
            Log.e("", "" + width + "" + height);
            Log.e("", "surfaceview :" + w2 + "" + h2);
        }
    }

    /**
     * Creates the dialog only when none exists; a hidden existing dialog is shown again with its
     * earlier message, so msg takes effect only on creation.
     */
    private void showProgress(Context context, String msg, boolean cancelable, boolean canceledOnTouchOutside) {
        // Locks on a string literal, which Java interns, so showProgress and dismissProgress share
        // one lock.
        synchronized ("synchronized") {
            try {
                // Cancelable is set to true after construction regardless of the cancelable
                // argument.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog2(context, msg, cancelable, canceledOnTouchOutside, null, null);
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                } else if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismisses and drops the dialog so the next showProgress creates a fresh one with its new
     * message.
     */
    private void dismissProgress() {
        synchronized ("synchronized") {
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Set to null even when there was no dialog.
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
