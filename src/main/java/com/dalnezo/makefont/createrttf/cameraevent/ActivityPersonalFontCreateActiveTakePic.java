package com.dalnezo.makefont.createrttf.cameraevent;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.founder.jni.ImageProcess;
import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.api.BindStateCallback;
import com.dalnezo.makefont.api.PersonalFontCallback;
import com.dalnezo.makefont.api.PersonalFontCameraLogic;
import com.dalnezo.makefont.api.PersonalFontLogic;
import com.dalnezo.makefont.api.ResponseCallback;
import com.dalnezo.makefont.api.UserFontRequests;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.BigPicItem;
import com.dalnezo.makefont.commbean.CameraSplittedSmallPicNamesArr;
import com.dalnezo.makefont.commbean.CreatePersonalFontRequestResponse;
import com.dalnezo.makefont.commbean.FirstExperienceTTFCreateBean;
import com.dalnezo.makefont.commbean.FontDetailBean;
import com.dalnezo.makefont.commbean.FontListItem;
import com.dalnezo.makefont.commbean.ModelBean;
import com.dalnezo.makefont.commbean.ModelFontStateBean;
import com.dalnezo.makefont.commbean.MovableActiveList;
import com.dalnezo.makefont.commbean.MovableCodePageList;
import com.dalnezo.makefont.commbean.MovableFontBean;
import com.dalnezo.makefont.commbean.PersonalFontCameraSendAliyunUploadInfoResult;
import com.dalnezo.makefont.commbean.PersonalFontCreateAliyunUploadPath;
import com.dalnezo.makefont.commbean.UploadCameraLocalFontnamePicInfo;
import com.dalnezo.makefont.commbean.UserTelBindStateResult;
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
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commutil.StringUtil;
import com.dalnezo.makefont.commutil.YuvConverter;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.commview.OneButtonDialog;
import com.dalnezo.makefont.commview.ProgressDialog2;
import com.dalnezo.makefont.commview.TipDialog;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.createrttf.camera.model.CharItem;
import com.dalnezo.makefont.createrttf.camera.view.CameraScanAnim;
import com.dalnezo.makefont.createrttf.database.FontCharDatabase;
import com.dalnezo.makefont.createrttf.database.FontDbManager;
import com.dalnezo.makefont.htmlshow.ActivityAgreementJumpPhoneNumberH5Show;
import com.dalnezo.makefont.main.api.FontApi;
import com.dalnezo.makefont.main.api.FontApiCallback;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.personal.ActivityForcedPhoneNumBinding;
import com.dalnezo.makefont.upload.UploadListener;
import com.dalnezo.makefont.upload.UploadQueue;
import com.dalnezo.makefont.upload.UploadTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 活动字库拍摄
 */
public class ActivityPersonalFontCreateActiveTakePic extends Activity implements View.OnClickListener {

    /**
     * Multiplier on the marker size computed from the frame height. A value of 3 makes each corner
     * marker three times the base size, and the detection tolerance derived from the marker grows
     * with it.
     */
    private static float previewScaleFactor = 3f;
    /**
     * Last accepted frame, decoded from its JPEG and shown as the frozen still. saveFontJpeg uses
     * it in preference to decoding the byte array it receives.
     */
    private Bitmap previewBitmap;
    /**
     * Refers to the most recent raw preview buffer. Its length sizes the JPEG output streams in
     * both extraction methods.
     */
    private byte[] previewData;
    /**
     * JPEG bytes of the accepted frame; processCapturedPage passes them to saveFontJpeg.
     */
    private byte[] jpegData;
    /**
     * Preview dimensions. After each analysed frame they hold the converted frame's width and
     * height, and the native calls receive them in height, width order.
     */
    int previewWidth, previewHeight;
    /**
     * Portrait preview size, used to map on-screen marker positions into frame coordinates, to
     * split the frame into halves when ordering points, and to size the crop margin.
     */
    private int previewSizeW, previewSizeH;
    /**
     * Height of the template frame overlay, from which the travel of the scan animation is
     * derived.
     */
    private int surfaceHeightPx;

    private RelativeLayout headRightLayout;
    private RelativeLayout gainModeLayout;
    public Vibrator vibrator = null;
    public Camera camera;

    private String fontText;

    /**
     * Set once the retake prompt has been raised in the current scanning round, so reaching the
     * frame threshold raises it only once until the user dismisses it.
     */
    private boolean isCountdownDone;
    /**
     * Time of the last frame that passed the throttle; a frame that arrives within 500 ms of it is
     * dropped before any work is done.
     */
    private long lastFrameTime = 0;
    private Camera.Parameters cameraParams = null;
    private SurfaceView surfaceView;
    private ImageView replaceImageView;
    private ImageView cornerLtImage, cornerLbImage, cornerRbImage, cornerRtImage;
    /**
     * Controls the one-time centred hint toast shown when the camera first starts.
     */
    private boolean isFirstOpen = true;
    /**
     * Stops a second preview callback from being registered while one is already active.
     */
    private boolean isPreviewCallbackSet;
    /**
     * Goes true when a frame is accepted for capture and stays true until startPreviewCallback
     * clears it, so no later frame can start a second capture.
     */
    private boolean isProcessing;
    private CameraScanAnim scanAnimView;

    private int[] cameraPoint0 = new int[2];
    private int[] cameraPoint1 = new int[2];
    private int[] cameraPoint2 = new int[2];
    /**
     * Positions of the top-left, bottom-left and bottom-right marker images, mapped into
     * preview-frame coordinates. They are computed once, while originPoint0 still holds zeros.
     */
    private int[] originPoint0 = new int[2];
    private int[] originPoint1 = new int[2];
    private int[] originPoint2 = new int[2];
    /**
     * Marker side length in layout pixels, and the same length scaled into frame pixels; the
     * scaled value is the tolerance buildPointString allows between a detected point and its
     * marker.
     */
    private int markerDistance = 0;
    private int cameraMarkerDistance = 0;

    /**
     * Counts the frames analysed in the current round. Frames are throttled to one per 500 ms, so
     * reaching the threshold of 100 takes at least about 50 seconds of scanning before the retake
     * prompt appears.
     */
    private int frameCounter = 0;
    private int frameThreshold = 100;
    private Dialog createFontDialog;
    private boolean isDialogShowing = false;
    /**
     * Character strings of the template pages, indexed by page number minus one. They are reloaded
     * from the database before each capture is processed.
     */
    private String[] pageCodes;
    /**
     * Converted YUV bytes of the latest frame, passed to the native routines. Set to null whenever
     * a frame or a capture is abandoned.
     */
    byte[] frameYuvData = null;
    private int actId;
    private String actName;
    private int fontId;
    private int modelId;
    private String modelName;
    private int userId;
    /**
     * Holds the three detected corner points as x,y pairs in slots 0 to 5, with the barcode
     * position copied into slots 6 and 7; -1 means not found.
     */
    int[] pointResults = {-1, -1, -1, -1, -1, -1, -1, -1};
    int[] barcodeResults = {-1, -1};
    /**
     * A holds up to 16 expected character codes for the native extractor. After the call, any
     * entry of B other than -1 marks a character whose extraction failed.
     */
    int[] dataPointsA = new int[16];
    int[] dataPointsB = new int[16];
    /**
     * Failed and extracted characters from the last extraction, with the hex codes of each group
     * in the two lists below; all four are rebuilt at the start of every handling pass.
     */
    private String failedChars = "";
    private String successChars = "";
    private ArrayList<String> remainingHexCodes = new ArrayList<String>();
    private ArrayList<String> failedHexCodes = new ArrayList<String>();

    /**
     * Page number taken from the last three characters of the decoded barcode and kept as a string
     * such as "003". It is used in file names, database keys and upload keys.
     */
    private String pageNum;
    /**
     * When true, the camera starts without a preview callback; scanning begins only after the
     * retake dialog's button is pressed.
     */
    private boolean isExistingFont;
    /**
     * Once true, every scanned barcode must carry modelId. While false, the scanned model id is
     * adopted and the user's fonts for it are looked up.
     */
    private boolean isModelLocked = false;
    private Dialog chooseFontDialog;
    private ArrayList<ModelBean> modelBeans;
    /**
     * Zero-based index of the last uploaded page, passed to the detail screen.
     */
    private int currentPage;
    /**
     * Remote directory for page photos, returned by the upload-path request.
     */
    private String bigPhotoPath;
    /**
     * Ordered corner points of the accepted frame followed by the barcode coordinates.
     */
    private String scanResult;
    /**
     * Local path of the page JPEG written by saveFontJpeg. The upload callbacks move this file
     * after the server answers.
     */
    private String tempPicPath;
    /**
     * Set when the server reports a model font state other than "1". While set, the state is not
     * re-checked after each upload.
     */
    private boolean isPendingState = false;
    /**
     * Selects font-name extraction instead of page-character extraction. Each frame the callback
     * analyses resets it to false.
     */
    private boolean isFontPicMode;
    private ProgressDialog2 loadingDialog;

    private Dialog phoneBindDialog;
    /**
     * Static flag raised whenever one of the font generation flows below starts.
     */
    public static boolean fontCreateFlag;
    boolean isFullScreenMode;//设置是否为全屏

    /**
     * Lists this screen as the only upload listener, prepares the camera surface, reads the extras
     * and asks for the model's font state. The camera itself opens later, in
     * SurfaceCallback.surfaceCreated.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityStack.pushActivity(this);
        setContentView(R.layout.activity_active_camera_take);
        vibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        scanAnimView = (CameraScanAnim) findViewById(R.id.zenClockSurface1);
        // The scan animation surface is drawn above the camera surface and uses a transparent
        // format, so the live preview shows through it.
        scanAnimView.setZOrderOnTop(true);
        scanAnimView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        cornerLtImage = (ImageView) findViewById(R.id.img_main_camera_pos_lt);
        cornerLbImage = (ImageView) findViewById(R.id.img_main_camera_pos_lb);
        cornerRbImage = (ImageView) findViewById(R.id.img_main_camera_pos_rb);
        cornerRtImage = (ImageView) findViewById(R.id.img_main_camera_pos_rt);
        headRightLayout = (RelativeLayout) findViewById(R.id.head_right_layout);
        gainModeLayout = (RelativeLayout) findViewById(R.id.active_take_pic_gain_mode_rl);

        // Clearing the existing listeners first means upload results reach only
        // cameraUploadCallback from here on.
        UploadQueue.getInstance().getListeners().clear();
        UploadQueue.getInstance().getListeners().add(cameraUploadCallback);

        // When the take-photo tip has not been shown yet and the config marks this as the user's
        // first camera font, scanning starts paused behind the retake dialog; pressing its button
        // starts the preview callback.
        if (!FontConfig.getInstance().isCameraTakeTipShow() && FontConfig.getInstance().isCameraFontFirst(UserInfo.getInstance().getUserId(), "" + fontId)) {
            isExistingFont = true;
            isFirstOpen = false;
            showRetakeDialog(false);
            FontConfig.getInstance().setCameraTakeTipShow();
        } else {
            isExistingFont = false;
        }
        // 初始化相机
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        // A push-buffer surface type is what older platform versions require for a camera preview
        // surface.
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().setKeepScreenOn(true);
        // Opening the camera and laying out the preview happen in SurfaceCallback once the surface
        // exists.
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        replaceImageView = (ImageView) findViewById(R.id.surfaceView_replace_iv);
        // The on-screen back arrow behaves like the back key and cancels capture.
        findViewById(R.id.head_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                cancelCapture();
            }
        });
        // readIntentExtras must run before requestModelFontState, because it sets fontId, modelId
        // and the lock state that the later steps read.
        readIntentExtras();
        bindListeners();
        requestModelFontState();
        ToastUtil.showIn(this, "三个框对准模版，会自动扫描。", ToastUtil.longDuration);
    }

    /**
     * Asks the server for the model font state only when a font id is known and the network is up;
     * the answer arrives in modelFontCallback.
     */
    private void requestModelFontState() {
        if (fontId > 0 && NetworkUtil.isNetworkAvailable(this)) {
            CameraActiveLogic.getInstance().getModelFontState("" + fontId, modelFontCallback);
        }
    }

    /**
     * Creates the three per-font working folders: temporary font-name images, captured pages and
     * extracted character crops. Extraction and upload both read and write these paths, so they
     * must exist before either runs.
     */
    private void ensureFontDirs() {
        File tempFolder = new File(StoragePaths.getTempNamesDir("" + fontId));
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }
        File pagesFolder = new File(StoragePaths.getCameraPagesDir("" + fontId));
        if (!pagesFolder.exists()) {
            pagesFolder.mkdirs();
        }
        File charsFolder = new File(StoragePaths.getCameraCharsDir("" + fontId));
        if (!charsFolder.exists()) {
            charsFolder.mkdirs();
        }
    }

    /**
     * Missing integer extras come back as -1, which later checks treat as unset.
     */
    private void readIntentExtras() {
        try {
            actId = getIntent().getIntExtra("actID", -1);
            fontId = getIntent().getIntExtra("fontID", -1);
            modelId = getIntent().getIntExtra("modelID", -1);
            modelName = getIntent().getStringExtra("modelName");
            actName = getIntent().getStringExtra("actName");

        } catch (Exception e) {
            actId = -1;
            e.printStackTrace();
        }

        // Without an activity id the screen finishes, though the rest of this method still runs in
        // the same call.
        if (actId == -1) {
            finish();
        }
        // When both a font and a model are given, the template is fixed: scanning is locked to
        // modelId and the buttons for switching template or opening the detail page are hidden.
        if (fontId != -1 && modelId != -1) {//动态模板不可切换，隐藏切换按钮

            isModelLocked = true;
            headRightLayout.setVisibility(View.GONE);
            gainModeLayout.setVisibility(View.GONE);
        } else {
            // modelInfo lists the allowed templates as segments separated by '#', each written as
            // id_name. For example "12_A#15_B" yields the beans (12, A) and (15, B). A segment
            // without an underscore or with a non-numeric id throws here.
            String moduleStr = getIntent().getStringExtra("modelInfo");
            if (moduleStr != null && moduleStr.length() > 0) {
                modelBeans = new ArrayList<>();
                String[] a = moduleStr.split("#");
                for (int i = 0; i < a.length; i++) {
                    String[] b = a[i].split("_");
                    ModelBean bean = new ModelBean();
                    bean.model_id = Integer.parseInt(b[0]);
                    bean.model_name = b[1];
                    modelBeans.add(bean);
                }
            }
        }
        // Folders are created here only for a real font id; a new font gets its folders after it
        // is created or chosen.
        if (fontId > 0) {
            ensureFontDirs();
        }
        // userId is part of every per-font table name and database key used below.
        userId = UserInfo.getInstance().getUserId();
    }

    private void bindListeners() {//监听

        headRightLayout.setOnClickListener(this);
        gainModeLayout.setOnClickListener(this);
    }

    /**
     * Status bar styling and the analytics session start here and end in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppUtil.setMeizuStatusBarDark(this);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The camera is released after the superclass cleanup. surfaceDestroyed may already have
     * released it, so the null check is needed.
     */
    @Override
    protected void onDestroy() {
        dismissLoading();
        ImageLoaderManager.getInstance().recycleBitmaps();
        super.onDestroy();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        ActivityStack.finishActivity(this);
    }

    /**
     * Sizes the template overlay to a 126.5:200 width-to-height ratio that fits inside the given
     * size, sizes the four corner marker images from the overlay height, and starts the scan
     * animation unless scanning is paused for an existing font.
     */
    private void layoutPreviewFrame(int surfaceSizeW, int surfaceSizeH, int layoutHeightH) {
        // Outside full-screen mode the usable height is the screen height minus a fixed margin and
        // the status bar. A taller surface is scaled down proportionally, keeping its aspect.
        if (!isFullScreenMode) {
            int layoutHeightPx = MainApplication.getInstance().getScreenHeight() - (int) getResources().getDimension(R.dimen.width_30) - DensityUtil.getStatusBarHeight();
            if (layoutHeightPx < surfaceSizeH) {
                surfaceSizeW = surfaceSizeW * layoutHeightPx / surfaceSizeH;
                surfaceSizeH = layoutHeightPx;
            }
        }
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_main_camera_pos);
        float frameHeight = surfaceSizeH;
        // Two candidates are computed: full height with a width of 126.5/200 of it, or full width
        // with a height of 200/126.5 of it. For a 1080x1920 surface, full height needs a width of
        // 1214, wider than 1080, so the full-width branch applies with a height of 1707.
        float frameWidth = (int) (frameHeight * 126.5F / 200.0F);//W
        float sourceWidth = surfaceSizeW;
        float fitHeight = (int) (200.0F * sourceWidth / 126.5F);//H
        Log.e("tag", "" + frameWidth + "" + fitHeight + "    height=" + surfaceSizeH + "_  width=" + surfaceSizeW);
        // If the height-based width fits, the full height is kept; else, if the width-based height
        // fits, the full width is used; if neither fits, both sizes are zeroed and nothing below
        // is laid out.
        if (frameWidth - sourceWidth <= 0.0F) {
            Log.e("", "高度为预览高度");
        } else if (fitHeight - frameHeight <= 0.0F) {
            Log.e("", "宽度为预览宽度");
            frameHeight = fitHeight;
            frameWidth = sourceWidth;
        } else {
            Log.e("", "");
            frameHeight = 0.0F;
            frameWidth = 0.0F;
        }
        // A zero width means no fitting size was found, so the overlay and markers keep their
        // previous layout.
        if (frameWidth > 0.0F) {

            Log.e("tag", "" + MainApplication.getInstance().getScreenWidth() + "_" + MainApplication.getInstance().getScreenHeight() + "" + frameWidth + "_" + frameHeight);
            int layoutWidthPx = (int) frameWidth;
            int layoutHeightPx = (int) frameHeight;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutWidthPx, layoutHeightPx);
            // The top margin differs between full-screen and normal layouts. In both cases the
            // overlay is aligned to the top and centred horizontally.
            if (isFullScreenMode) {
                layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.width_10), 0, 0);
            } else {
                layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.width_50), 0, 0);
            }
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layout.setLayoutParams(layoutParams);
            // surfaceHeightPx then sets how far the scan line travels in setScanAnimVisible.
            surfaceHeightPx = layoutHeightPx;
            // The marker side is frame height / 192 * 10 * previewScaleFactor. For a 1707 px frame
            // that is 1707 / 192 * 10 * 3, about 266 px. The same length, scaled into frame
            // pixels, later becomes the detection tolerance.
            int markerWidth = (int) (frameHeight / 192.0F * 10.0F * previewScaleFactor);
            markerDistance = markerWidth;
            ViewGroup.LayoutParams cameraMarkerLayoutParams = cornerLtImage.getLayoutParams();
            cameraMarkerLayoutParams.width = markerWidth;
            cameraMarkerLayoutParams.height = markerWidth;
            cornerLtImage.setLayoutParams(cameraMarkerLayoutParams);
            cameraMarkerLayoutParams = cornerLbImage.getLayoutParams();
            cameraMarkerLayoutParams.width = markerWidth;
            cameraMarkerLayoutParams.height = markerWidth;
            cornerLbImage.setLayoutParams(cameraMarkerLayoutParams);
            cameraMarkerLayoutParams = cornerRbImage.getLayoutParams();
            cameraMarkerLayoutParams.width = markerWidth;
            cameraMarkerLayoutParams.height = markerWidth;
            cornerRbImage.setLayoutParams(cameraMarkerLayoutParams);
            cameraMarkerLayoutParams = cornerRtImage.getLayoutParams();
            cameraMarkerLayoutParams.width = markerWidth;
            cameraMarkerLayoutParams.height = markerWidth;
            cornerRtImage.setLayoutParams(cameraMarkerLayoutParams);
            // The animation needs the overlay width to draw its scan line across it.
            scanAnimView.setParentWidth(layoutWidthPx);

            // If an existing font opened with the dialog, the animation stays paused until the
            // dialog resumes it.
            if (!isExistingFont) {
                setScanAnimVisible(true);
            }
        }
    }

    /**
     * Detaches the preview callback; no frames are analysed until startPreviewCallback runs again.
     */
    private void stopPreviewCallback() {

        if (camera != null) {
            camera.setPreviewCallback(null);
        }
        isPreviewCallbackSet = false;
    }

    /**
     * Clears the busy flag every time it is called, but registers a new callback only when none is
     * registered and the camera is open.
     */
    private void startPreviewCallback() {
        isProcessing = false;
        if (!isPreviewCallbackSet && camera != null) {
            camera.setPreviewCallback(new PreviewFrameCallback());
            isPreviewCallbackSet = true;
        }
    }

    /**
     * Receives the preview size already in portrait order, with the camera's short side as width,
     * and sizes the SurfaceView to cover the screen without distortion.
     */
    private void layoutSurfaceView(int surfaceSizeW, int surfaceSizeH) {

        int screenHeightPx = MainApplication.getInstance().getScreenHeight() - DensityUtil.getStatusBarHeight();
        int screenWidthPx = MainApplication.getInstance().getScreenWidth();
        // Two candidates are computed: match the screen height or match the screen width. A
        // 1080x1920 portrait preview on a 1080 px wide screen with 1857 px usable height gives
        // 1857 * 1080 / 1920 = 1044 for the height match, which fits the width.
        int bwPreviewW = screenHeightPx * surfaceSizeW / surfaceSizeH;
        int bwPreviewH = surfaceSizeH * screenWidthPx / surfaceSizeW;
        int margin = 0;
        if (bwPreviewW <= screenWidthPx) {
            Log.e("", "高度为屏幕高度");
            bwPreviewH = screenHeightPx;

        } else if (bwPreviewH <= screenHeightPx) {
            Log.e("", "宽度为屏幕宽度");
            margin = 1;
            bwPreviewW = screenWidthPx;
        } else {
            Log.e("", "");
            bwPreviewW = 0;
            bwPreviewH = 0;
        }
        // A zero width means neither candidate fitted, so the surface keeps its layout and the
        // preview size is not recorded.
        if (bwPreviewW > 0) {
            if (isFullScreenMode) {
                ViewGroup.LayoutParams lps = surfaceView.getLayoutParams();
                lps.width = bwPreviewW;
                lps.height = bwPreviewH;
                surfaceView.setLayoutParams(lps);
                layoutPreviewFrame(bwPreviewW, bwPreviewH, margin);
            } else {
                // In normal mode a surface smaller than the screen in either direction is scaled
                // up by the larger of the two ratios so it covers the screen. In the example,
                // widthScale 1080/1044 beats heightScale 1.0, giving about 1080x1921.
                if (bwPreviewW >= screenWidthPx && bwPreviewH >= screenHeightPx) {
                    ViewGroup.LayoutParams lps = surfaceView.getLayoutParams();
                    lps.width = bwPreviewW;
                    lps.height = bwPreviewH;
                    surfaceView.setLayoutParams(lps);
                    layoutPreviewFrame(bwPreviewW, bwPreviewH, margin);
                } else {
                    float widthScale = ((float) screenWidthPx / (float) bwPreviewW);
                    float heightScale = ((float) screenHeightPx / (float) bwPreviewH);
                    float scaleRate = (heightScale - widthScale > 0) ? heightScale : widthScale;
                    ViewGroup.LayoutParams lps = surfaceView.getLayoutParams();
                    lps.width = (int) ((float) bwPreviewW * scaleRate);
                    lps.height = (int) ((float) bwPreviewH * scaleRate);
                    surfaceView.setLayoutParams(lps);
                    // In this branch the overlay is fitted to the whole screen size rather than to
                    // the scaled surface.
                    layoutPreviewFrame(MainApplication.getInstance().getScreenWidth(), MainApplication.getInstance().getScreenHeight(),
                            margin);
                }
            }
            // Records the portrait preview size used to map the marker positions. The preview
            // callback overwrites both values from each converted frame.
            previewSizeW = surfaceSizeW;
            previewSizeH = surfaceSizeH;
            Log.e("", "" + surfaceSizeW + "" + surfaceSizeH);
            Log.e("", "surfaceview :" + bwPreviewW + "" + bwPreviewH);
        }

    }

    /**
     * The detail button fetches the font's details first and opens the detail screen only when the
     * server returns font info. It passes fontId, the model, the activity name, the split picture
     * url and the last uploaded page index.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the template screen for the current activity.
            case R.id.active_take_pic_gain_mode_rl:
                startActivity(new Intent(this, ActivityMovableTemplate.class).putExtra("actID", actId));
                break;
            case R.id.head_right_layout:
                if (NetworkUtil.isNetworkAvailable(this)) {
                    FontApi.getInstance().getFontDetailInfo("" + userId, "" + fontId, new FontApiCallback() {
                        @Override
                        public void onFontDetailResult(boolean success, FontDetailBean fontDetailBean) {
                            super.onFontDetailResult(success, fontDetailBean);
                            // A failed request, or a reply without font info, does nothing
                            // visible.
                            if (success && fontDetailBean != null && fontDetailBean.getInfo() != null) {
                                Intent intent = new Intent();
                                intent.setClass(ActivityPersonalFontCreateActiveTakePic.this, ActivityPersonalFontCreateActiveDetailNew.class);
                                FontListItem fontInfo = fontDetailBean.getInfo();
                                intent.putExtra("font_id", fontId);
                                intent.putExtra("font_name", fontInfo.ziku_name);
                                intent.putExtra("zoom_param", "");
                                intent.putExtra("modelID", modelId);
                                intent.putExtra("modelName", modelName);
                                intent.putExtra("actName", actName);
                                intent.putExtra("split_pic_url", fontInfo.smallpicurl);
                                intent.putExtra("", true);
                                intent.putExtra("currentPage", currentPage);
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    // Offline, the detail button only shows a toast.
                    ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.defaultDuration);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Saves the accepted frame as the page JPEG on a worker thread, cropped just below the lowest
     * corner point, then hands control back to the UI thread for character extraction.
     */
    private void processCapturedPage() {
        final Long t1 = System.currentTimeMillis();
        // The crop reads the corner points that this capture produced.
        final int[] a = pointResults;
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                try {
                    // onPhotoReady is posted only after this save completes without throwing.
                    saveFontJpeg(jpegData, jpegData.length, computeCropHeight(a));
                    Logger.logError("-----------saveToSDCard", "end1  ...");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onPhotoReady(scanResult, previewData);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles the server reply to createFont. On result "0" it makes sure the per-font tables
     * exist locally, binds the new font id, loads the page code strings and processes the capture
     * that started the creation. Other result codes show their matching messages.
     */
    ResponseCallback createFontCallback = new ResponseCallback() {

        @Override
        public void onCreateFontResult(boolean flag, final CreatePersonalFontRequestResponse response) {
            super.onCreateFontResult(flag, response);
            // Replies that arrive after the screen has left the activity stack are dropped.
            if (!ActivityStack.containsSameActivity(ActivityPersonalFontCreateActiveTakePic.this)) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();

                    // A false flag, a null reply or a null result all end in the generic error
                    // toast.
                    if (flag && response != null && response.result != null) {
                        if (response.result.equals("0")) {
                            AppConfig.isReady = true;
                            // modelName is refreshed from the allowed-template list for the
                            // scanned modelId, so later messages name the right template.
                            if (modelBeans != null) {
                                for (int i = 0; i < modelBeans.size(); i++) {
                                    if (modelId == modelBeans.get(i).model_id) {
                                        modelName = modelBeans.get(i).model_name;
                                    }
                                }
                            }
                            try {
                                // An is_first of "0" marks this user's first camera font in the
                                // config.
                                if (response.is_first != null && response.is_first.equals("0")) {
                                    FontConfig.getInstance().setCameraFontFirst(UserInfo.getInstance().getUserId(), response.ziku_id);
                                }
                                try {
                                    // Per-font table names are built from the user, font and model
                                    // ids. User 7, font "123" and model 5 give
                                    // tb_font_acitve_7_123_5 and tb_font_active_page_info_7_123_5.
                                    final String table_at = "tb_font_acitve_" + userId + "_" + response.ziku_id + "_" + modelId;
                                    final String table_ai_fv = "tb_font_active_page_info_" + userId + "_" + response.ziku_id + "_" + modelId;
                                    // First case: the font's own tables already exist, so the
                                    // backup calls run with these names and modelId, and the
                                    // capture then proceeds.
                                    if (FontDbManager.getInstance().tableExists(table_at) && FontDbManager.getInstance().tableExists(table_ai_fv)) {//查询此字库数据库表是否存在
                                        dismissLoading();
                                        if (FontDbManager.getInstance().backupFontTable(table_at, modelId) &&
                                                FontDbManager.getInstance().backupPageTable(table_ai_fv, modelId)) {//存在直接备份
                                            if (createFontDialog != null) {
                                                createFontDialog.dismiss();
                                            }
                                            // After this the model is locked and the detail button
                                            // is shown again.
                                            isModelLocked = true;
                                            headRightLayout.setVisibility(View.VISIBLE);
                                            // fontId must be set before ensureFontDirs and
                                            // processCapturedPage, because both build their paths
                                            // from it.
                                            fontId = Integer.parseInt(response.ziku_id);
                                            ensureFontDirs();
                                            postRefreshEvent();
                                            FontConfig.getInstance().setFontCreateUpdateTime(UserInfo.getInstance().getUserId(), fontId, response.upload_time);
                                            // pageCodes is filled from the model's page character
                                            // list so that extraction can index it by page number.
                                            ArrayList<String> list = FontDbManager.getInstance().getPageChars(modelId);
                                            pageCodes = new String[list.size()];
                                            for (int i = 0; i < pageCodes.length; i++) {
                                                pageCodes[i] = list.get(i);
                                            }
                                            processCapturedPage();
                                        } else {
                                            ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.longDuration);
                                        }
                                    } else if (FontDbManager.getInstance().tableExists("tb_acitve_" + modelId) && FontDbManager.getInstance().tableExists("tb_active_page_info_" + modelId)) {
                                        dismissLoading();
                                        if (FontDbManager.getInstance().backupFontTable(table_at, modelId) &&
                                                FontDbManager.getInstance().backupPageTable(table_ai_fv, modelId)) {
                                            if (createFontDialog != null) {
                                                createFontDialog.dismiss();
                                            }
                                            isModelLocked = true;
                                            headRightLayout.setVisibility(View.VISIBLE);
                                            fontId = Integer.parseInt(response.ziku_id);
                                            ensureFontDirs();
                                            postRefreshEvent();
                                            FontConfig.getInstance().setFontCreateUpdateTime(UserInfo.getInstance().getUserId(), fontId, response.upload_time);
                                            ArrayList<String> list = FontDbManager.getInstance().getPageChars(modelId);
                                            pageCodes = new String[list.size()];
                                            for (int i = 0; i < pageCodes.length; i++) {
                                                pageCodes[i] = list.get(i);
                                            }
                                            processCapturedPage();
                                        } else {
                                            ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.longDuration);
                                        }
                                    } else {
                                        // 本地没有模板表，先请求模板码表再备份
                                        CameraActiveLogic.getInstance().getModelCodeInfo("" + modelId, new CameraActiveCallback() {
                                            // Third case, when neither set of tables is local: the
                                            // model's code pages are fetched, saved and backed up
                                            // into the per-font tables before the capture
                                            // continues.
                                            @Override
                                            public void onCodePageList(boolean success, final MovableCodePageList codePageList) {
                                                super.onCodePageList(success, codePageList);
                                                if (!ActivityStack.containsSameActivity(ActivityPersonalFontCreateActiveTakePic.this)) {
                                                    return;
                                                }
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissLoading();
                                                        // A reply without any code pages counts as a
                                                        // failure.
                                                        if (success && codePageList != null && codePageList.modelcode != null && codePageList.modelcode.size() > 0) {
                                                            if (FontDbManager.getInstance().saveCodePages(codePageList.modelcode)) {
                                                                if (FontDbManager.getInstance().backupFontTable(table_at, modelId) &&
                                                                        FontDbManager.getInstance().backupPageTable(table_ai_fv, modelId)) {
                                                                    // Same binding steps as the two local cases,
                                                                    // performed once the fetched pages are stored.
                                                                    isModelLocked = true;
                                                                    fontId = Integer.parseInt(response.ziku_id);
                                                                    ensureFontDirs();
                                                                    headRightLayout.setVisibility(View.VISIBLE);
                                                                    postRefreshEvent();
                                                                    if (createFontDialog != null) {
                                                                        createFontDialog.dismiss();
                                                                    }
                                                                    ArrayList<String> list = FontDbManager.getInstance().getPageChars(modelId);
                                                                    pageCodes = new String[list.size()];
                                                                    for (int i = 0; i < pageCodes.length; i++) {
                                                                        pageCodes[i] = list.get(i);
                                                                    }
                                                                    processCapturedPage();
                                                                } else {
                                                                    ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.longDuration);
                                                                }
                                                            } else {
                                                                ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.longDuration);
                                                            }
                                                        } else {
                                                            ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.longDuration);
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    dismissLoading();
                                    ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.longDuration);
                                }

                            } catch (Exception e) {
                                dismissLoading();
                                e.printStackTrace();
                                ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.longDuration);
                            }
                        } else if (response.result.equals("2")) {
                            dismissLoading();
                            ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "最多可创建20款字体哦~", ToastUtil.longDuration);
                        } else if (response.result.equals("3")) {
                            dismissLoading();
                            ToastUtil.showResIn(ActivityPersonalFontCreateActiveTakePic.this, R.string.create_font_name_repeated, ToastUtil.longDuration);
                        } else if (response.result.equals("5")) {
                            dismissLoading();
                            ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "字体名含有敏感词", ToastUtil.longDuration);
                        } else if (response.result.equals("6")) {
                            dismissLoading();
                            ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.longDuration);
                        } else {
                            dismissLoading();
                            Logger.logError("", "result != 0");
                            ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.longDuration);
                        }
                    } else {
                        Logger.logError("", "result == null");
                        ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.longDuration);
                    }
                }
            });
        }
    };

    /**
     * Checks the typed name before asking the server to create a font for the scanned model within
     * this activity; the reply goes to createFontCallback.
     */
    private void createFont(String fontName) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showResIn(ActivityPersonalFontCreateActiveTakePic.this, R.string.create_font_net_bad, ToastUtil.longDuration);
        } else {
            // An empty name is rejected and reports event 47.
            if (fontName.length() > 0) {
                // Each character is tested on its own with StringUtil.containsPatternMatch; the
                // first failing character stops creation and reports event 47.
                for (int i = 0; i < fontName.length(); i++) {
                    if (!StringUtil.containsPatternMatch(fontName.substring(i, i + 1))) {
                        ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, getString(R.string.create_font_name_limit_only_china), ToastUtil.longDuration);
                        EventReporter.reportEvent(ActivityPersonalFontCreateActiveTakePic.this, null, 47);
                        return;
                    }
                }
                ArrayList<String> codes = new ArrayList<>();
                // Characters without a known code are gathered and reported together; codes
                // receives the converted list.
                String notSupportChars = FontCharDatabase.getInstance().convertCharsToCodes(fontName, codes);
                if (notSupportChars != null && notSupportChars.length() > 0) {//字体名含有不支持的字
                    ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, getString(R.string.create_font_name_limit_not_support) + notSupportChars + "", ToastUtil.longDuration);
                    EventReporter.reportEvent(ActivityPersonalFontCreateActiveTakePic.this, null, 47);
                    return;
                }
                // Event 46 is reported only when the name passes all checks.
                EventReporter.reportEvent(ActivityPersonalFontCreateActiveTakePic.this, null, 46);
                // Picks a random index from 17 to 21. Math.random() lies in [0, 1), so the value
                // lies in [17, 22), and truncating it gives 17 to 21.
                int index = (int) (Math.random() * 5.0 + 17.0);
                // The loading dialog stays up until createFontCallback dismisses it.
                showLoading(ActivityPersonalFontCreateActiveTakePic.this, "", false, true);
                PersonalFontCameraLogic.getInstance().createPersonalFont("", "" + modelId, "" + index, "这款字，我为何而写？", "" + actId, 3, fontName, userId, "1", createFontCallback);
            } else {
                EventReporter.reportEvent(ActivityPersonalFontCreateActiveTakePic.this, null, 47);
                ToastUtil.showResIn(ActivityPersonalFontCreateActiveTakePic.this, R.string.personalfont_fontcreate_fontname_null, ToastUtil.longDuration);
            }
        }
    }

    /**
     * Showing the animation sets its scan travel to the overlay height minus a fixed margin;
     * hiding it only pauses the view.
     */
    private void setScanAnimVisible(boolean visible) {
        if (visible) {
            // surfaceHeightPx must already have been set by layoutPreviewFrame for this travel to
            // match the overlay.
            scanAnimView.startScan(surfaceHeightPx - (int) getResources().getDimension(R.dimen.width_60));
        }
        scanAnimView.setPaused(!visible);
    }

    /**
     * Used at start for a first font (false) and when the frame threshold is reached (true, which
     * also pauses the animation and sets a title). Its button clears the still, resets the
     * countdown flag and the frame counter, and registers the preview callback again, so a new
     * round of scanning begins.
     */
    private void showRetakeDialog(boolean showGainButton) {
        if (showGainButton) {
            setScanAnimVisible(false);
        }
        OneButtonDialog.OneButtonDialogBuilder dialogBuilder = new OneButtonDialog.OneButtonDialogBuilder(this);
        dialogBuilder.setTitle(showGainButton ? "" : null);
        dialogBuilder.setMessage("", Gravity.LEFT);
        dialogBuilder.setButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Both isCountdownDone and frameCounter must be reset, or the next frame would hit
                // the threshold check again at once.
                isCountdownDone = false;
                if (replaceImageView != null) {
                    replaceImageView.setImageBitmap(null);
                }
                showPreviewState(false);
                setScanAnimVisible(true);
                frameYuvData = null;
                frameCounter = 0;
                startPreviewCallback();
                dialog.dismiss();
            }
        });
        dialogBuilder.build().show();
    }

    /**
     * Writes the page image for fontId and pageNum, removing any older file first or creating the
     * parent folder, and keeps only the top cropHeight rows when the image is taller.
     */
    public void saveFontJpeg(final byte[] data, int length, int cropHeight) {
        tempPicPath = StoragePaths.getCameraPageFile("" + fontId, pageNum) + "";
        try {
            File outputFile = new File(tempPicPath);
            if (outputFile.exists()) {
                outputFile.delete();
            } else if (!outputFile.getParentFile().exists()) {
                outputFile.getParentFile().mkdirs();
            }

            // The decoded preview bitmap is used when it exists; the byte array is decoded only
            // otherwise.
            Bitmap bmp = previewBitmap != null ? previewBitmap : BitmapFactory.decodeByteArray(data, 0, length);
            // An image no taller than cropHeight is saved uncropped.
            if (bmp.getHeight() > cropHeight) {
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), cropHeight);
            }
            // A compression value of 20 is passed to BitmapUtils.saveJpegFile.
            BitmapUtils.saveJpegFile(bmp, outputFile.getAbsolutePath(), 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true swaps the live preview for the captured still and pauses the animation; false returns
     * to the live preview. Hiding a SurfaceView makes the platform destroy its surface, which runs
     * surfaceDestroyed and releases the camera; showing it again reopens the camera through
     * surfaceCreated.
     */
    private void showPreviewState(boolean preview) {
        if (preview) {
            scanAnimView.setPaused(true);
            replaceImageView.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.GONE);
        } else {
            scanAnimView.setPaused(false);
            replaceImageView.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        cancelCapture();
    }

    /**
     * Stops the scan animation and frame analysis before finishing with RESULT_CANCELED.
     */
    public void cancelCapture() {
        scanAnimView.setRunning(false);
        stopPreviewCallback();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Ignores the call if the screen has left the activity stack; otherwise runs font-name or
     * page-character extraction, depending on isFontPicMode.
     */
    public void onPhotoReady(String result, byte[] previewData) {

        if (!ActivityStack.containsSameActivity(ActivityPersonalFontCreateActiveTakePic.this)) {
            return;
        }
        if (isFontPicMode) {
            extractFontImageFromCamera(result, previewData);
        } else {
            extractFontImage(result, previewData);
        }
    }

    /**
     * Maps the screen positions of three corner marker images into preview-frame coordinates by
     * scaling with the preview size over the surface size. It runs once: after the first call
     * originPoint0 holds positive values and later calls return at once.
     */
    private void computeMarkerPositions(boolean horizontal) {
        if (originPoint0[0] > 0 && originPoint0[1] > 0) {
            return;
        }
        int[] location = new int[2];
        int surfaceWidth = surfaceView.getWidth();
        // In the non-horizontal case the surface's own screen offset is subtracted; otherwise the
        // offset stays (0, 0) and the screen width replaces the surface width.
        if (!horizontal) {
            surfaceView.getLocationOnScreen(location);
        } else {
            surfaceWidth = MainApplication.getInstance().getScreenWidth();
        }
        // The vertical scale always uses the surface's measured height.
        int surfaceHeight = surfaceView.getHeight();
        int[] pt0 = new int[2];
        cornerLtImage.getLocationOnScreen(pt0);
        // Example: a marker at x 120 on a 1080 px wide surface maps to 120 when previewSizeW is
        // 1080 and to 80 when it is 720.
        originPoint0[0] = (pt0[0] - location[0]) * previewSizeW / surfaceWidth;
        originPoint0[1] = (pt0[1] - location[1]) * previewSizeH / surfaceHeight;
        int[] pt1 = new int[2];
        cornerLbImage.getLocationOnScreen(pt1);
        originPoint1[0] = (pt1[0] - location[0]) * previewSizeW / surfaceWidth;
        originPoint1[1] = (pt1[1] - location[1]) * previewSizeH / surfaceHeight;
        int[] pt2 = new int[2];
        cornerRbImage.getLocationOnScreen(pt2);
        originPoint2[0] = (pt2[0] - location[0]) * previewSizeW / surfaceWidth;
        originPoint2[1] = (pt2[1] - location[1]) * previewSizeH / surfaceHeight;
        // The marker side is scaled by the same width ratio, giving the tolerance buildPointString
        // applies in frame pixels.
        cameraMarkerDistance = markerDistance * previewSizeW / surfaceWidth;
        Logger.logError("", "preview=" + previewSizeW + "  , " + previewSizeH);
        Logger.logError("", "pointOri0=" + originPoint0[0] + "  , " + originPoint0[1]);
        Logger.logError("", "pointOri1=" + originPoint1[0] + "  , " + originPoint1[1]);
        Logger.logError("", "pointOri2=" + originPoint2[0] + "  , " + originPoint2[1]);
        Logger.logError("", "mDistance=" + markerDistance + "  mDistanceCamera=" + cameraMarkerDistance);
    }

    /**
     * Asks for a new font name when the user has no font for the scanned model in this activity.
     * Confirming calls createFont; cancelling discards the capture and returns to live preview.
     * The back key cannot close the dialog, and dismissing it clears isDialogShowing.
     */
    private void showModelNameDialog() {//命字体名

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        createFontDialog = new Dialog(this, R.style.dialog);
        View layout = inflater.inflate(R.layout.model_create_dialog_layout, null);
        createFontDialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Button positiveButton = (Button) layout.findViewById(R.id.positiveButton);
        Button negativeButton = (Button) layout.findViewById(R.id.negativeButton);
        final EditText fontNameEt = (EditText) layout.findViewById(R.id.font_name_et);

        fontNameEt.clearFocus();
        fontNameEt.setSelected(false);
        fontNameEt.addTextChangedListener(new TextWatcher() {
            // Last accepted text, at most 10 characters, put back whenever an edit makes the text
            // longer than 10.
            String verifyString = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                verifyString = s.toString();
                // The text before each edit is trimmed to 10 characters, so even a paste into a
                // long field has a 10-character fallback.
                if (verifyString.length() > 10) {
                    verifyString = verifyString.substring(0, 10);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = fontNameEt.getText().toString();
                // Typing an eleventh character restores the previous text and shows the length
                // hint.
                if (text.length() > 10) {
                    fontNameEt.setText(verifyString);
                    fontNameEt.setSelection(start);
                    ToastUtil.showResIn(ActivityPersonalFontCreateActiveTakePic.this, R.string.create_font_name_limit_desc, 1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fontName = fontNameEt.getText().toString();
                // Validation and the server call happen in createFont; the dialog stays open until
                // a success path dismisses it.
                createFont(fontName);
            }
        };
        positiveButton.setOnClickListener(listener);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createFontDialog.dismiss();
                // Cancel discards the frame data and the still, then returns to live preview.
                frameYuvData = null;
                replaceImageView.setImageBitmap(null);
                showPreviewState(false);
            }
        });
        createFontDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the flag here lets the next accepted frame open a dialog again.
                isDialogShowing = false;
            }
        });
        createFontDialog.setCancelable(false);
        createFontDialog.show();
    }

    /**
     * Lists the user's existing fonts for the scanned model. Picking one makes sure that font's
     * local tables exist, from its own tables, from the template tables or from code pages fetched
     * from the server, and then loads its server-side page state through loadFontPages. The top
     * button switches to naming a new font instead.
     */
    private void showChooseFontDialog(final List<MovableFontBean> fontList) {//选择字体
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        chooseFontDialog = new Dialog(this, R.style.dialog);
        View layout = inflater.inflate(R.layout.model_choose_font_dialog_layout, null);
        chooseFontDialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout oneButtonRl = (RelativeLayout) layout.findViewById(R.id.dialog_one_button_rl);
        final ImageView closeImg = (ImageView) layout.findViewById(R.id.dialog_font_close);
        final ListView listView = (ListView) layout.findViewById(R.id.content_fonts_lv);
        FontChooserAdapter adapter = new FontChooserAdapter(this, fontList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int positon, long id) {

                try {
                    // Same per-font table naming as in createFontCallback, built from the chosen
                    // font's id.
                    final String table_at = "tb_font_acitve_" + userId + "_" + fontList.get(positon).ziku_id + "_" + modelId;
                    final String table_ai_fv = "tb_font_active_page_info_" + userId + "_" + fontList.get(positon).ziku_id + "_" + modelId;
                    // When the font's tables already exist, no copying is needed.
                    if (FontDbManager.getInstance().tableExists(table_at) && FontDbManager.getInstance().tableExists(table_ai_fv)) {
                        loadFontPages(fontList, positon);
                    } else if (FontDbManager.getInstance().tableExists("tb_acitve_" + modelId) && FontDbManager.getInstance().tableExists("tb_active_page_info_" + modelId)) {
                        dismissLoading();
                        if (FontDbManager.getInstance().backupFontTable(table_at, modelId) &&
                                FontDbManager.getInstance().backupPageTable(table_ai_fv, modelId)) {
                            loadFontPages(fontList, positon);
                        } else {
                            ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.longDuration);
                        }
                    } else {
                        // Used when neither the font's tables nor the template tables are local:
                        // the code pages are fetched and saved before the per-font tables are
                        // produced.
                        CameraActiveCallback callback = new CameraActiveCallback() {
                            @Override
                            public void onCodePageList(boolean flag, final MovableCodePageList response) {
                                super.onCodePageList(flag, response);
                                if (!ActivityStack.containsSameActivity(ActivityPersonalFontCreateActiveTakePic.this)) {
                                    return;
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        // A reply with no code pages counts as a failure and shows
                                        // the error toast.
                                        if (flag && response != null && response.modelcode != null && response.modelcode.size() > 0) {
                                            if (FontDbManager.getInstance().saveCodePages(response.modelcode)) {
                                                if (FontDbManager.getInstance().backupFontTable(table_at, modelId) &&
                                                        FontDbManager.getInstance().backupPageTable(table_ai_fv, modelId)) {
                                                    loadFontPages(fontList, positon);
                                                } else {
                                                    ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.longDuration);
                                                }
                                            } else {
                                                ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.longDuration);
                                            }
                                        } else {
                                            ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.longDuration);
                                        }
                                    }
                                });
                            }
                        };
                        CameraActiveLogic.getInstance().getModelCodeInfo("" + modelId, callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoading();
                    ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.longDuration);
                }
            }
        });
        // Switches from choosing to creating: the choose dialog closes and the name dialog opens.
        oneButtonRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFontDialog.dismiss();
                showModelNameDialog();
            }
        });
        // Closing discards the capture and returns to live preview.
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFontDialog.dismiss();
                frameYuvData = null;
                replaceImageView.setImageBitmap(null);
                showPreviewState(false);
            }
        });
        chooseFontDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isDialogShowing = false;
            }
        });
        chooseFontDialog.setCancelable(false);
        chooseFontDialog.show();
    }

    /**
     * Brings the chosen font's local state in line with the server in two steps: the big page
     * pictures update the page image paths, then the list of split character pictures marks
     * written codes and recomputes each page's status. Only after both succeed does it bind the
     * font and process the pending capture.
     */
    private void loadFontPages(final List<MovableFontBean> fontList, final int index) {
        PersonalFontCameraLogic.getInstance().fetchBigPic("" + UserInfo.getInstance().getUserId(), "" + fontList.get(index).ziku_id, new ResponseCallback() {
            @Override
            public void onBigPicResult(boolean flag, final BigPicItem response) {
                super.onBigPicResult(flag, response);
                if (!ActivityStack.containsSameActivity(ActivityPersonalFontCreateActiveTakePic.this)) {
                    // If the screen has gone, a toast is shown and the chain stops.
                    ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.longDuration);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty picture list counts as a failure.
                        if (flag && response != null && response.getPicarray() != null && response.getPicarray().size() > 0) {
                            // The font id is passed twice to updatePageImagePaths, together with a
                            // copy of the picture list.
                            FontDbManager.getInstance().updatePageImagePaths(UserInfo.getInstance().getUserId(), fontList.get(index).ziku_id, fontList.get(index).ziku_id, new ArrayList<String>(response.picarray));
                            PersonalFontCameraLogic.getInstance().fetchCameraSmallPics("" + fontList.get(index).ziku_id, new ResponseCallback() {
                                @Override
                                public void onSmallPicsResult(boolean flag, final CameraSplittedSmallPicNamesArr response) {
                                    super.onSmallPicsResult(flag, response);
                                    if (!ActivityStack.containsSameActivity(ActivityPersonalFontCreateActiveTakePic.this)) {
                                        ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.longDuration);
                                        return;
                                    }
                                    // A false flag or an empty list ends the chain without any
                                    // message.
                                    if (flag && response != null && response.picarr != null && response.picarr.size() > 0) {
                                        int currentUserId = UserInfo.getInstance().getUserId();
                                        int zikuId = fontList.get(index).ziku_id;
                                        // The server's deadline is stored only once
                                        // AppConfig.isInitialized is set; otherwise "0" is stored.
                                        FontDbManager.getInstance().updateWrittenCodes(currentUserId, zikuId, modelId, new ArrayList<String>(response.picarr), AppConfig.isInitialized ? response.deadline : "0");
                                        // Pages are numbered from 1, so count index i belongs to
                                        // page i + 1. Counts of [0, 5, 0] give pages 1 and 3
                                        // status 4 and page 2 status 3; a negative count leaves
                                        // its page unchanged.
                                        ArrayList<Integer> countList = FontDbManager.getInstance().getUnwrittenCountsPerPage(currentUserId, zikuId, modelId);
                                        for (int i = 0; i < countList.size(); i++) {
                                            if (countList.get(i) == 0) {
                                                FontDbManager.getInstance().updatePageInfoStatus(currentUserId, zikuId, modelId, 4, "" + (i + 1));
                                            } else if (countList.get(i) > 0) {
                                                FontDbManager.getInstance().updatePageInfoStatus(currentUserId, zikuId, modelId, 3, "" + (i + 1));
                                            }
                                        }
                                        // The database work above runs inside the callback itself;
                                        // binding the font and the UI changes are posted to the UI
                                        // thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                isModelLocked = true;
                                                chooseFontDialog.dismiss();
                                                fontId = fontList.get(index).ziku_id;
                                                headRightLayout.setVisibility(View.VISIBLE);
                                                ensureFontDirs();
                                                postRefreshEvent();
                                                ArrayList<String> list = FontDbManager.getInstance().getPageChars(modelId);
                                                pageCodes = new String[list.size()];
                                                for (int i = 0; i < pageCodes.length; i++) {
                                                    pageCodes[i] = list.get(i);
                                                }
                                                processCapturedPage();
                                            }
                                        });
                                    }
                                }
                            });

                        } else {
                            ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.longDuration);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sorts the three detected points into top-right, top-left and bottom by the frame halves,
     * then accepts the frame only if each point lies inside its on-screen marker. The returned
     * string lists top-right x y, top-left x y and bottom x y separated by spaces; null means the
     * template is not aligned.
     */
    private String buildPointString(int[] nPtArr, int srcWidth, int srcHeight) {
        int[] posTopRight = new int[2];
        int[] posTopLeft = new int[2];
        int[] posBottom = new int[2];
        // A point right of the half width is top-right; otherwise a point below the half height is
        // bottom; anything else is top-left. With halves 540 and 960, (900, 200) is top-right,
        // (100, 1700) is bottom and (120, 210) is top-left.
        if (nPtArr[0] > srcWidth) {
            posTopRight[0] = nPtArr[0];
            posTopRight[1] = nPtArr[1];
        } else if (nPtArr[1] > srcHeight) {
            posBottom[0] = nPtArr[0];
            posBottom[1] = nPtArr[1];
        } else {
            posTopLeft[0] = nPtArr[0];
            posTopLeft[1] = nPtArr[1];
        }
        // If two points land in the same class, the later one wins, and the slot that gets no
        // point stays at (0, 0), which fails the range test below whenever its marker origin is
        // positive.
        if (nPtArr[2] > srcWidth) {
            posTopRight[0] = nPtArr[2];
            posTopRight[1] = nPtArr[3];
        } else if (nPtArr[3] > srcHeight) {
            posBottom[0] = nPtArr[2];
            posBottom[1] = nPtArr[3];
        } else {
            posTopLeft[0] = nPtArr[2];
            posTopLeft[1] = nPtArr[3];
        }
        if (nPtArr[4] > srcWidth) {
            posTopRight[0] = nPtArr[4];
            posTopRight[1] = nPtArr[5];
        } else if (nPtArr[5] > srcHeight) {
            posBottom[0] = nPtArr[4];
            posBottom[1] = nPtArr[5];
        } else {
            posTopLeft[0] = nPtArr[4];
            posTopLeft[1] = nPtArr[5];
        }
        // The string is built before the test, but it is returned only if every point passes.
        String pointStr = posTopRight[0] + " " + posTopRight[1] + " " + posTopLeft[0] + " " + posTopLeft[1] + " " + posBottom[0] + " " + posBottom[1];
        // Each coordinate must be at or past its marker origin and no more than
        // cameraMarkerDistance beyond it. With origin (100, 190) and a distance of 266, the
        // top-left point (120, 210) passes, since both offsets are 20.
        if (posTopLeft[0] >= originPoint0[0] && Math.abs(posTopLeft[0] - originPoint0[0]) - cameraMarkerDistance <= 0 && posTopLeft[1] >= originPoint0[1] && Math.abs(posTopLeft[1] - originPoint0[1]) - cameraMarkerDistance <= 0 &&
                posBottom[0] >= originPoint1[0] && Math.abs(posBottom[0] - originPoint1[0]) - cameraMarkerDistance <= 0 && posBottom[1] >= originPoint1[1] && Math.abs(posBottom[1] - originPoint1[1]) - cameraMarkerDistance <= 0 &&
                posTopRight[0] >= originPoint2[0] && Math.abs(posTopRight[0] - originPoint2[0]) - cameraMarkerDistance <= 0 && posTopRight[1] >= originPoint2[1] && Math.abs(posTopRight[1] - originPoint2[1]) - cameraMarkerDistance <= 0) {
            return pointStr;
        } else {
            return null;
        }
    }

    /**
     * Loads the expected character codes of one page into pointArrA for the native extractor and
     * clears pointArrB. The page number is 1-based, so page "003" reads pageCodes[2].
     */
    private void fillPointArrays(int[] pointArrA, int[] pointArrB, int pagenum) {
        String[] pointArrString = null;
        String code = pageCodes[pagenum - 1];
        codeLength = code.length();
        if (code != null && code.length() > 0) {
            String chars = StringUtil.toHex(code);
            // The hex form from StringUtil.toHex is split into tokens, and each token is parsed as
            // base 16 below.
            chars = chars.substring("".length());
            pointArrString = chars.split("");
        }
        // Slots past the last token, up to all 16, get -1, so the extractor sees where the list
        // ends.
        for (int i = 0; i < pointArrB.length; i++) {
            if (i < (pointArrString).length) {
                pointArrA[i] = Integer.valueOf(pointArrString[i], 16);
            } else {
                pointArrA[i] = -1;
            }
            // Every B slot starts at -1; the native call marks failures there.
            pointArrB[i] = -1;
        }
    }

    /**
     * Number of expected characters from the last fill; set by both fill methods.
     */
    int codeLength;

    /**
     * Font-name variant: the expected entries are simply 1 to n, one per character of fontText. A
     * three-character name gives 1, 2, 3 followed by -1, and B is cleared to -1.
     */
    private void initPointArrays(int[] pointArrA, int[] pointArrB, int pagenum) {
        codeLength = fontText.length();
        for (int i = 0; i < pointArrB.length; i++) {
            if (i < fontText.length()) {
                pointArrA[i] = i + 1;
            } else {
                pointArrA[i] = -1;
            }
            pointArrB[i] = -1;
        }
    }

    /**
     * Splits the native result into failed and extracted characters, writes page and character
     * statuses on a worker thread and, when online, requests an upload path whose reply goes to
     * uploadCallback. If any character failed, the user is told first and the writes and the
     * upload wait for the dialog's button.
     */
    private void handleExtractedChars() {
        failedChars = "";
        successChars = "";
        failedHexCodes.clear();
        remainingHexCodes.clear();
        // An entry of dataPointsB other than -1 is a failure; otherwise a set dataPointsA entry is
        // a success, so no index is counted twice.
        for (int i = 0; i < dataPointsB.length; i++) {
            if (dataPointsB[i] != -1) {
                failedChars += StringUtil.parseCharCodes("" + dataPointsB[i]);
                String f = String.format("", dataPointsB[i]);
                failedHexCodes.add(f);
            } else if (dataPointsA[i] != -1) {
                successChars += StringUtil.parseCharCodes("" + dataPointsA[i]);
                String f = String.format("", dataPointsA[i]);
                remainingHexCodes.add(f);
            }
        }
        if (failedChars.length() > 0) {
            // The failure dialog must be built on the UI thread because this method runs on a
            // worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OneButtonDialog.OneButtonDialogBuilder builder = new OneButtonDialog.OneButtonDialogBuilder(ActivityPersonalFontCreateActiveTakePic.this);
                    builder.setTitleResource(R.string.tip_dlg_title);
                    builder.setMessage("提取失败的字：" + failedChars + "\n稍后需要重新扫描或重写哦~", Gravity.CENTER);
                    builder.setButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                            // If nothing was extracted there is nothing to upload, so scanning
                            // resumes at once.
                            if (remainingHexCodes.size() == 0) {
                                dismissLoading();
                                showPreviewState(false);
                                startPreviewCallback();
                                setScanAnimVisible(true);
                                return;
                            }
                            // The status writes and cache evictions run on their own worker task.
                            ThreadManager.getInstance().executeWork(new Runnable() {
                                @Override
                                public void run() {
                                    ArrayList<String> list = new ArrayList<String>();
                                    list.add(bigPhotoPath + pageNum + ".jpg");
                                    // The page is raised to status 1 only if its status is lower,
                                    // and its cached image is evicted so the new page shows up.
                                    if (FontDbManager.getInstance().getPageInfo(userId, fontId, modelId, pageNum).getStatus() < 1) {
                                        FontDbManager.getInstance().updatePageStatus(userId, fontId, modelId, 1, list);
                                    }
                                    if (ImageLoader.getInstance().getDiscCache().get(list.get(0)).exists()) {
                                        ImageLoader.getInstance().getDiscCache().get(list.get(0)).delete();
                                    }
                                    ImageLoader.getInstance().getMemoryCache().remove(list.get(0));
                                    if (remainingHexCodes.size() > 0) {
                                        // Extracted characters move to status 2, and their cached
                                        // crops are evicted from disc and memory so the new ones
                                        // appear.
                                        FontDbManager.getInstance().updateStatusByCodes(userId, fontId, modelId, 2, remainingHexCodes);
                                        for (int i = 0; i < remainingHexCodes.size(); i++) {
                                            String picurl = "file://" + new File(StoragePaths.getCameraCharFile("" + fontId, remainingHexCodes.get(i))).getAbsolutePath();
                                            try {
                                                if (ImageLoader.getInstance().getDiscCache().get(picurl).exists()) {
                                                    ImageLoader.getInstance().getDiscCache().get(picurl).delete();
                                                }
                                                ImageLoader.getInstance().getMemoryCache().remove(picurl);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            });
                            // Offline, the statuses are still written but no upload starts, and
                            // the user returns to live preview.
                            if (!NetworkUtil.isNetworkAvailable(ActivityPersonalFontCreateActiveTakePic.this)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "当前无网络…", ToastUtil.longDuration);
                                        showPreviewState(false);
                                        startPreviewCallback();
                                        setScanAnimVisible(true);
                                    }
                                });
                            } else {
                                // Updating the loading message is posted to the UI thread; the
                                // upload-path request is started on a worker thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.setMessage("");
                                        }
                                    }
                                });
                                ThreadManager.getInstance().executeWork(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The upload-path reply goes to uploadCallback, which
                                        // queues the real file upload.
                                        PersonalFontLogic.getInstance().getAliyunUploadPathFromServer(UserInfo.getInstance().getUserId(), fontId, true, uploadCallback);
                                    }
                                });
                            }
                        }
                    });
                    builder.setCancelable(false);
                    builder.build().show();
                }
            });
        } else {
            // Without failures no dialog is needed and the same write and upload steps run at
            // once.
            ThreadManager.getInstance().executeWork(new Runnable() {
                @Override
                public void run() {
                    ArrayList<String> list = new ArrayList<String>();
                    list.add("file://" + StoragePaths.getCameraPageFile("" + fontId, pageNum));
                    // Here the page moves to status 1 only while its status is below 2, and the
                    // cache key is the local page file URI.
                    if (FontDbManager.getInstance().getPageInfo(userId, fontId, modelId, pageNum).getStatus() < 2) {
                        FontDbManager.getInstance().updatePageStatus(userId, fontId, modelId, 1, list);
                    }
                    if (remainingHexCodes.size() > 0) {
                        FontDbManager.getInstance().updateStatusByCodes(userId, fontId, modelId, 2, remainingHexCodes);
                        for (int i = 0; i < remainingHexCodes.size(); i++) {
                            String picurl = "file://" + new File(StoragePaths.getCameraCharFile("" + fontId, remainingHexCodes.get(i))).getAbsolutePath();
                            try {
                                if (ImageLoader.getInstance().getDiscCache().get(picurl).exists()) {
                                    ImageLoader.getInstance().getDiscCache().get(picurl).delete();
                                }
                                ImageLoader.getInstance().getMemoryCache().remove(picurl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            // Offline, the user is sent back to live preview with a no-network toast.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "当前无网络…", ToastUtil.longDuration);
                        showPreviewState(false);
                        startPreviewCallback();
                        setScanAnimVisible(true);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.setMessage("");
                        }
                    }
                });
                ThreadManager.getInstance().executeWork(new Runnable() {
                    @Override
                    public void run() {
                        PersonalFontLogic.getInstance().getAliyunUploadPathFromServer(UserInfo.getInstance().getUserId(), fontId, true, uploadCallback);
                    }
                });
            }
        }
    }

    /**
     * Font-name variant: any failed character rejects the whole name and asks the user to write it
     * again; otherwise the page gets status 2 and an upload path is requested on the same worker
     * thread.
     */
    private void handleExtractedFontName() {
        failedChars = "";
        successChars = "";
        failedHexCodes.clear();
        remainingHexCodes.clear();
        for (int i = 0; i < dataPointsB.length; i++) {
            if (dataPointsB[i] != -1) {
                failedChars += StringUtil.parseCharCodes("" + dataPointsB[i]);
                String f = String.format("", dataPointsB[i]);
                failedHexCodes.add(f);
            } else if (dataPointsA[i] != -1) {
                successChars += StringUtil.parseCharCodes("" + dataPointsA[i]);
                String f = String.format("", dataPointsA[i]);
                remainingHexCodes.add(f);
            }
        }
        // There is no partial success here; one failed character is enough to reject the capture.
        if (failedChars.length() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    OneButtonDialog.OneButtonDialogBuilder builder = new OneButtonDialog.OneButtonDialogBuilder(ActivityPersonalFontCreateActiveTakePic.this);
                    builder.setTitleResource(R.string.tip_dlg_title);
                    builder.setMessage("请书写完整字体名后，再拍照上传。", Gravity.LEFT);
                    builder.setButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            showPreviewState(false);
                            startPreviewCallback();
                            setScanAnimVisible(true);
                        }
                    });
                    builder.setCancelable(false);
                    builder.build().show();
                }
            });
        } else {
            if (!NetworkUtil.isNetworkAvailable(this)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "当前无网络…", ToastUtil.longDuration);
                        showPreviewState(false);
                        startPreviewCallback();
                        setScanAnimVisible(true);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.setMessage("");
                        }
                    }
                });
                ThreadManager.getInstance().executeWork(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ArrayList<String> list = new ArrayList<String>();
                            list.add("file://" + StoragePaths.getCameraPageFile("" + fontId, pageNum));
                            // Status 2 is written before the upload path is requested, and both
                            // happen in this one worker task, in that order.
                            FontDbManager.getInstance().updatePageStatus(userId, fontId, modelId, 2, list);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.setMessage("");
                                    }
                                }
                            });
                            PersonalFontLogic.getInstance().getAliyunUploadPathFromServer(UserInfo.getInstance().getUserId(), fontId, true, uploadCallback);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An exception whose message is exactly "not all" gets the rewrite
                            // message; any other exception reports that composing the cover
                            // failed.
                            if (("" + e.getMessage()).equals("not all")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        OneButtonDialog.OneButtonDialogBuilder builder = new OneButtonDialog.OneButtonDialogBuilder(ActivityPersonalFontCreateActiveTakePic.this);
                                        builder.setTitleResource(R.string.tip_dlg_title);
                                        builder.setMessage("请书写完整字体名后，再拍照上传。", Gravity.LEFT);
                                        builder.setButton("", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                showPreviewState(false);
                                                startPreviewCallback();
                                                setScanAnimVisible(true);
                                            }
                                        });
                                        builder.setCancelable(false);
                                        builder.build().show();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        OneButtonDialog.OneButtonDialogBuilder builder = new OneButtonDialog.OneButtonDialogBuilder(ActivityPersonalFontCreateActiveTakePic.this);
                                        builder.setTitleResource(R.string.tip_dlg_title);
                                        builder.setMessage("合成字体封面失败，请重试。", Gravity.LEFT);
                                        builder.setButton("", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                showPreviewState(false);
                                                startPreviewCallback();
                                                setScanAnimVisible(true);
                                            }
                                        });
                                        builder.build().show();
                                    }
                                });

                            }
                        }
                    }
                });
            }
        }
    }

    // 上传活动字库图片
    private ResponseCallback uploadInfoCallback = new ResponseCallback() {
        // Reply after the uploaded characters are reported to the server. On result "0" a worker
        // thread moves the temporary page file, writes page and character statuses, clears caches
        // and records the upload; the UI then resumes scanning and, unless the model state is
        // pending, checks whether the font is ready.
        @Override
        public void onAliyunUploadResult(boolean flag, final PersonalFontCameraSendAliyunUploadInfoResult response, boolean isNetError) {
            // Replies after the screen has gone are dropped.
            if (!ActivityStack.containsSameActivity(ActivityPersonalFontCreateActiveTakePic.this)) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (flag) {
                        // A successful call with no reply body counts as a failure and reports
                        // event 63.
                        if (response == null) {
                            dismissLoading();
                            ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.defaultDuration);
                            EventReporter.reportEvent(ActivityPersonalFontCreateActiveTakePic.this, null, 63);
                            showPreviewState(false);
                            startPreviewCallback();
                            setScanAnimVisible(true);
                        } else if (response.result.equals("0")) { // 请求成功
                            ThreadManager.getInstance().executeWork(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Logger.logError("Aliyun Upload", "split delete");
                                        // The temporary page file replaces any file already at the
                                        // destination path.
                                        String source = tempPicPath;
                                        File temp = new File(source);
                                        File dest = new File(source.replace("", ""));
                                        if (dest.exists()) {
                                            Logger.logError("Aliyun Upload", "file delete");
                                            dest.delete();
                                        }
                                        temp.renameTo(dest);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    ArrayList<String> list = new ArrayList<String>();
                                    list.add(response.picurl);
                                    // The page becomes status 4 when the number of extracted codes
                                    // equals the length of the page's code string; otherwise it
                                    // moves to 3 unless it is already at 3 or higher. For a
                                    // 12-character page, 12 extracted gives 4 and 10 gives 3.
                                    if (remainingHexCodes.size() == pageCodes[Integer.parseInt(pageNum) - 1].length()) {
                                        FontDbManager.getInstance().updatePageStatus(userId, fontId, modelId, 4, list);
                                    } else {
                                        if (FontDbManager.getInstance().getPageInfo(userId, fontId, modelId, pageNum).getStatus() < 3) {
                                            FontDbManager.getInstance().updatePageStatus(userId, fontId, modelId, 3, list);
                                        }
                                    }
                                    for (int i = 0; i < remainingHexCodes.size(); i++) {
                                        // Each uploaded character moves to status 3 and its cached
                                        // crop is evicted.
                                        FontDbManager.getInstance().updateStatusByCode(userId, fontId, modelId, 3, remainingHexCodes.get(i));//变为已写状态
                                        String picurl = "file://" + StoragePaths.getCameraCharFile("" + fontId, remainingHexCodes.get(i));
                                        if (ImageLoader.getInstance().getDiscCache().get(picurl).exists()) {
                                            ImageLoader.getInstance().getDiscCache().get(picurl).delete();
                                        }
                                        ImageLoader.getInstance().getMemoryCache().remove(picurl);
                                    }
                                    // onPhotoUploaded stores the server date and broadcasts the
                                    // page picture.
                                    onPhotoUploaded(response.date, response.picurl);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissLoading();
                                            AppConfig.isReady = true;
                                            ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "上传成功，鼓掌撒花！", ToastUtil.defaultDuration);
                                            EventReporter.reportEvent(ActivityPersonalFontCreateActiveTakePic.this, null, 60);
                                            showPreviewState(false);
                                            startPreviewCallback();
                                            setScanAnimVisible(true);
                                            // isPendingState is set by modelFontCallback when the
                                            // server state is not "1".
                                            if (!isPendingState) {
                                                requestModelFontState();
                                            }
                                        }
                                    });
                                    Logger.logError("Aliyun Upload", "Successful!!!");
                                }
                            });

                        } else if (response.result.equals("1")) {
                            // 保存失败//删除图片，恢复图片
                            try {
                                // Result "1": the temporary file is still moved to the
                                // destination, and the destination's cached copies are evicted
                                // before the error is shown.
                                String source = tempPicPath;
                                File temp = new File(source);
                                File dest = new File(source.replace("", ""));
                                if (dest.exists()) {
                                    Logger.logError("Aliyun Upload", "fail!!!  file delete");
                                    dest.delete();
                                }
                                temp.renameTo(dest);
                                ImageLoader.getInstance().getMemoryCache().remove("file://" + dest.getAbsolutePath());
                                ImageLoader.getInstance().getDiscCache().get("file://" + dest.getAbsolutePath()).delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dismissLoading();
                            ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.defaultDuration);
                            EventReporter.reportEvent(ActivityPersonalFontCreateActiveTakePic.this, null, 63);
                            showPreviewState(false);
                            startPreviewCallback();
                            setScanAnimVisible(true);

                            Logger.logError("Aliyun Upload", "Failed !!!");
                        } else if (response.result.equals("2")) {
                            dismissLoading();
                            ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.defaultDuration);
                            EventReporter.reportEvent(ActivityPersonalFontCreateActiveTakePic.this, null, 63);
                            showPreviewState(false);
                            startPreviewCallback();
                            setScanAnimVisible(true);
                        } else {
                            dismissLoading();
                            ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.defaultDuration);
                            EventReporter.reportEvent(ActivityPersonalFontCreateActiveTakePic.this, null, 63);
                            showPreviewState(false);
                            startPreviewCallback();
                            setScanAnimVisible(true);
                        }
                    } else {
                        dismissLoading();
                        ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.defaultDuration);
                        EventReporter.reportEvent(ActivityPersonalFontCreateActiveTakePic.this, null, 63);
                        showPreviewState(false);
                        startPreviewCallback();
                        setScanAnimVisible(true);
                    }
                }
            });
        }

        // Font-name counterpart: on "0" the page is marked status 3, the refresh event is posted
        // and scanning resumes; on "1" the files are moved back and caches cleared.
        @Override
        public void onUploadPicResult(boolean flag, final UploadCameraLocalFontnamePicInfo response) {
            if (!ActivityStack.containsSameActivity(ActivityPersonalFontCreateActiveTakePic.this)) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (flag) {
                        if (response == null) {
                            dismissLoading();
                            ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.defaultDuration);
                            EventReporter.reportEvent(ActivityPersonalFontCreateActiveTakePic.this, null, 63);
                            showPreviewState(false);
                            startPreviewCallback();
                            setScanAnimVisible(true);
                        } else if (response.result.equals("0")) {
                            ThreadManager.getInstance().executeWork(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        Logger.logError("Aliyun Upload", "fontname delete");
                                        String source = tempPicPath;
                                        File temp = new File(source);
                                        File dest = new File(source.replace("", ""));
                                        if (dest.exists()) {
                                            dest.delete();
                                        }
                                        temp.renameTo(dest);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    ArrayList<String> list = new ArrayList<String>();
                                    list.add(response.picurl);
                                    // In this mode status 3 is written straight away, with no
                                    // check of the earlier status.
                                    FontDbManager.getInstance().updatePageStatus(userId, fontId, modelId, 3, list);//完成
                                    onPhotoUploaded(response.date, response.picurl);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissLoading();
                                            // The refresh event is posted here directly; page mode
                                            // uses postRefreshEvent only when a font is bound.
                                            EventBus.getDefault().post(new MessageEventRefresh(7));
                                            AppConfig.isReady = true;
                                            ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "上传成功，鼓掌撒花！", ToastUtil.defaultDuration);
                                            EventReporter.reportEvent(ActivityPersonalFontCreateActiveTakePic.this, null, 60);
                                            showPreviewState(false);
                                            startPreviewCallback();
                                            setScanAnimVisible(true);
                                            if (!isPendingState) {
                                                requestModelFontState();
                                            }
                                        }
                                    });
                                    Logger.logError("Aliyun Upload", "Successful!!!");
                                }
                            });

                        } else if (response.result.equals("1")) {
                            // 保存失败
                            try {
                                String source = tempPicPath;
                                File temp = new File(source);
                                File dest = new File(source.replace("", ""));
                                if (dest.exists()) {
                                    dest.delete();
                                }
                                temp.renameTo(dest);
                                ImageLoader.getInstance().getMemoryCache().remove("file://" + dest.getAbsolutePath());
                                ImageLoader.getInstance().getDiscCache().get("file://" + dest.getAbsolutePath()).delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dismissLoading();
                            ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.defaultDuration);
                            EventReporter.reportEvent(ActivityPersonalFontCreateActiveTakePic.this, null, 63);
                            showPreviewState(false);
                            startPreviewCallback();
                            setScanAnimVisible(true);
                            Logger.logError("Aliyun Upload", "Failed !!!");
                        }
                    } else {
                        dismissLoading();
                        ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.defaultDuration);
                        EventReporter.reportEvent(ActivityPersonalFontCreateActiveTakePic.this, null, 63);
                        showPreviewState(false);
                        startPreviewCallback();
                        setScanAnimVisible(true);
                    }
                }
            });
        }
    };

    /**
     * Stores the server's update time for the font, then sends the page-taken broadcast with the
     * page number and picture url from a worker thread. currentPage becomes the zero-based page
     * index, so page "003" gives 2.
     */
    private void onPhotoUploaded(String updateTime, final String picUrl) {
        FontConfig.getInstance().setFontCreateUpdateTime(UserInfo.getInstance().getUserId(), fontId, updateTime);
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("pagenum", pageNum);
                intent.putExtra("bigpicurl", picUrl);
                intent.setAction("com.dalnezo.makefont.ON_PAGE_TAKEN");
                sendBroadcast(intent);
                AppConfig.isReady = true;
                // A non-numeric pageNum would throw here inside the worker task.
                currentPage = Integer.parseInt(pageNum) - 1;
            }
        });
    }

    /**
     * Turns the upload-path reply into an UploadTask and starts the queue; completion arrives in
     * cameraUploadCallback.
     */
    private PersonalFontCallback uploadCallback = new PersonalFontCallback() {
        @Override // 获取阿里云图片存放的地址
        public void onAliyunUploadPathResult(boolean flag, final PersonalFontCreateAliyunUploadPath response, final boolean isNetError) {
            if (!ActivityStack.containsSameActivity(ActivityPersonalFontCreateActiveTakePic.this)) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (flag) {
                        if (response == null) {
                            // A null reply shows a message only when it came from a network error.
                            if (isNetError) {
                                ToastUtil.showResIn(ActivityPersonalFontCreateActiveTakePic.this, R.string.personalfont_fontcreate_return_error, ToastUtil.longDuration);
                                EventReporter.reportEvent(ActivityPersonalFontCreateActiveTakePic.this, null, 63);
                            }
                        } else {
                            // A non-zero result counts as a failure and returns to live preview.
                            if (Integer.valueOf(response.result) == 0) {
                                // A task is queued only when both the page directory and the unzip
                                // key are non-empty.
                                if (response.photobig != null && response.photobig.length() > 0) {
                                    if (response.unzip != null && response.unzip.length() > 0) {
                                        bigPhotoPath = response.photobig;
                                        UploadTask task = new UploadTask();
                                        task.userId = UserInfo.getInstance().getUserId();
                                        task.fontId = fontId;
                                        task.pageNum = pageNum;
                                        task.pageLocalPath = tempPicPath;
                                        if (isFontPicMode) {
                                            // Font-name mode uploads from the temporary names
                                            // folder under the fontpic key; page mode uploads
                                            // character crops from the chars folder under the
                                            // unzip key.
                                            task.picLocalPath = StoragePaths.getTempNamesDir("" + fontId);
                                        } else {
                                            task.picLocalPath = StoragePaths.getCameraCharsDir("" + fontId);
                                        }
                                        task.picKeyPrefix = isFontPicMode ? response.fontpic : response.unzip;
                                        // The page picture key is the remote directory plus the
                                        // page number and ".jpg"; page "003" gives photobig +
                                        // "003.jpg".
                                        task.pageKey = response.photobig + pageNum + ".jpg";
                                        if (isFontPicMode) {
                                            task.fontNameKey = response.fontpic;
                                            task.fontNameLocalPath = StoragePaths.getTempNamesDir("" + fontId) + fontId + ".png";
                                        }
                                        task.context = ActivityPersonalFontCreateActiveTakePic.this;
                                        if (isFontPicMode) {
                                            task.count = 0;
                                        } else {
                                            // count matches the number of crops named below.
                                            task.count = remainingHexCodes.size();
                                            for (int i = 0; i < remainingHexCodes.size(); i++) {
                                                // Character names are the decimal values of the hex
                                                // codes; "4e00" becomes "19968".
                                                task.charNames.add("" + Integer.parseInt(remainingHexCodes.get(i), 16));
                                            }
                                        }
                                        // The task is added and then startNext is called to run
                                        // it.
                                        UploadQueue.getInstance().addTask(task);
                                        UploadQueue.getInstance().startNext();
                                    }
                                }
                            } else {
                                dismissLoading();
                                ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.defaultDuration);
                                EventReporter.reportEvent(ActivityPersonalFontCreateActiveTakePic.this, null, 63);
                                showPreviewState(false);
                                startPreviewCallback();
                                setScanAnimVisible(true);
                            }
                        }
                    } else {
                        dismissLoading();
                        ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.defaultDuration);
                        EventReporter.reportEvent(ActivityPersonalFontCreateActiveTakePic.this, null, 63);
                        showPreviewState(false);
                        startPreviewCallback();
                        setScanAnimVisible(true);

                    }
                }
            });
        }
    };

    /**
     * Listener for the upload queue. On success it reports to the server with the font-name call
     * or the split-picture call, chosen by mode, and both replies go to uploadInfoCallback. The
     * temporary names folder is cleared after success and after failure.
     */
    private UploadListener cameraUploadCallback = new UploadListener() {
        @Override
        public void onSuccess(int uploadId, int totalProgress) {
            Logger.logError("Aliyun Upload", "onSuccess");
            if (isFontPicMode) {
                PersonalFontCameraLogic.getInstance().uploadCameraLocalFontnamePic("" + UserInfo.getInstance().getUserId(), "" + fontId, uploadInfoCallback);
            } else {
                int written = FontDbManager.getInstance().countWritten(userId, fontId, modelId);
                // The reported total is the written count plus the unwritten count, with unwritten
                // worked out by countUnwritten from the codes just extracted.
                int unwritten = FontDbManager.getInstance().countUnwritten(userId, fontId, modelId, remainingHexCodes);
                PersonalFontCameraLogic.getInstance().postAliyunUploadSplitPicInfo("" + fontId, "" + (written + unwritten), "" + unwritten,
                        pageNum, successChars, Boolean.valueOf(true), uploadInfoCallback);
            }
            Logger.logError("Aliyun Upload", "delFileDir");
            // Clearing the names folder happens right after the report is sent, without waiting
            // for the reply.
            FileUtil.deleteFileDir(new File(StoragePaths.getTempNamesDir("" + fontId)), false);//delete cache
        }

        @Override
        public void onFailure(int uploadId, int totalProgress, int code, String error) {
            Logger.logError("Aliyun Upload", "onFailure");
            // Failure resets the UI on the UI thread and reports event 63.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", ToastUtil.defaultDuration);
                    EventReporter.reportEvent(ActivityPersonalFontCreateActiveTakePic.this, null, 63);
                    showPreviewState(false);
                    startPreviewCallback();
                    setScanAnimVisible(true);
                }
            });
            FileUtil.deleteFileDir(new File(StoragePaths.getTempNamesDir("" + fontId)), false);//delete cache
        }
    };

    /**
     * Shows the ready dialog when every page status is 4 and no dialog is up; an empty status list
     * counts as ready. Frame analysis stops while the dialog is open.
     */
    private void checkFontReady() {
        List<Integer> list = FontDbManager.getInstance().getPageStatuses(userId, fontId, modelId);
        boolean flag = true;
        for (int i = 0; i < list.size(); i++) {
            // The first page not at 4 ends the scan.
            if (list.get(i) != 4) {
                flag = false;
                break;
            }
        }
        if (flag && !isDialogShowing) {
            isDialogShowing = true;
            stopPreviewCallback();
            showReadyDialog();
        }
    }

    /**
     * One button starts the phone-binding check through bindStateCallback; the other closes the
     * dialog. Dismissing it clears isDialogShowing and registers the preview callback again.
     */
    private void showReadyDialog() {
        phoneBindDialog =
                new ConfirmDialog.ConfirmDialogBuilder(this).setCancelable(false).setMessage("趁阳光正好微风不燥，快去生成字体吧！", Gravity.CENTER)
                        .setNegativeButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The binding result arrives asynchronously, and that callback
                                // closes this dialog.
                                UserFontRequests.getInstance().isUserTelBinded("" + UserInfo.getInstance().getUserId(), bindStateCallback);
                            }
                        }).setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setTitle("【您可以生成字体了】").build();
        phoneBindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isDialogShowing = false;
                startPreviewCallback();
            }
        });
        phoneBindDialog.show();
    }

    /**
     * Users without a bound phone go to forced phone binding. Bound users either start font
     * generation at once, when the agreement has already been shown, or see the agreement page
     * first. Both screens are started with request code 10001, and their results return to
     * onActivityResult.
     */
    private BindStateCallback bindStateCallback = new BindStateCallback() {
        @Override
        public void onUserTelBindStateResult(boolean flag, final UserTelBindStateResult response) {
            super.onUserTelBindStateResult(flag, response);
            if (!ActivityStack.containsSameActivity(ActivityPersonalFontCreateActiveTakePic.this)) {
                return;
            }
            ActivityPersonalFontCreateActiveTakePic.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    if (flag && response != null) {
                        if (response != null) {
                            if (phoneBindDialog != null && phoneBindDialog.isShowing()) {
                                phoneBindDialog.dismiss();
                            }
                            // The ready dialog is closed before either next screen opens.
                            if (response.isNotBinded()) {
                                startActivityForResult(new Intent(ActivityPersonalFontCreateActiveTakePic.this, ActivityForcedPhoneNumBinding.class), 10001);
                            } else {
                                if (FontConfig.getInstance().isFontCreateAgreementDlgShowed(ActivityPersonalFontCreateActiveTakePic.this.userId, ActivityPersonalFontCreateActiveTakePic.this.fontId)) {
                                    fontCreateFlag = true;
                                    // Generation started from this path always requests 48
                                    // characters.
                                    PersonalFontLogic.getInstance().setFirstExperienceTTFCreateStart(UserInfo.getInstance().getUserId(),
                                            fontId, 48, firstExperienceCallback);                           //已绑定手机号走首字创建
                                } else {
                                    //新字体步奏走新协议
                                    fontCreateFlag = true;
                                    Intent getPhoneNumberHintView = new Intent(ActivityPersonalFontCreateActiveTakePic.this, ActivityAgreementJumpPhoneNumberH5Show.class)
                                            .putExtra("fontID", fontId);
                                    startActivityForResult(getPhoneNumberHintView, 10001);
                                }
                            }
                        } else {
                            ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "无法验证手机号是否绑定，请稍候再试", ToastUtil.longDuration);
                        }
                    } else {
                        ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "无法验证手机号是否绑定，请稍候再试", ToastUtil.longDuration);
                    }
                }
            });
        }
    };

    /**
     * Dispatches on resultCode, not requestCode. 10000 re-checks whether the agreement has been
     * shown; 10001 starts generation directly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 10000) {
            if (FontConfig.getInstance().isFontCreateAgreementDlgShowed(userId, fontId)) {
                fontCreateFlag = true;
                // The requested character count is the number of stored characters for the font,
                // or 48 when none are stored; 60 stored characters give 60.
                int num = 48;
                ArrayList<CharItem> charItems = FontDbManager.getInstance().getAllFontChars(userId, fontId, modelId);
                if (charItems != null && charItems.size() > 0) {
                    num = charItems.size();
                }
                PersonalFontLogic.getInstance().setFirstExperienceTTFCreateStart(UserInfo.getInstance().getUserId(),
                        fontId, num, firstExperienceCallback);
            } else {
                //新字体步奏走新协议
                fontCreateFlag = true;
                Intent getPhoneNumberHintView = new Intent(this, ActivityAgreementJumpPhoneNumberH5Show.class)
                        .putExtra("fontID", fontId);
                startActivityForResult(getPhoneNumberHintView, 10001);
            }

        } else if (resultCode == 10001) {
            int num = 48;
            ArrayList<CharItem> charItems = FontDbManager.getInstance().getAllFontChars(userId, fontId, modelId);
            if (charItems != null && charItems.size() > 0) {
                num = charItems.size();
            }
            PersonalFontLogic.getInstance().setFirstExperienceTTFCreateStart(UserInfo.getInstance().getUserId(),
                    fontId, num, firstExperienceCallback);
        }
    }

    /**
     * On result 0 it closes the ready dialog, sends the update_font_list broadcast and shows a
     * tip; other results are ignored.
     */
    private PersonalFontCallback firstExperienceCallback = new PersonalFontCallback() {
        @Override
        public void onFirstExperienceResult(final boolean flag, final FirstExperienceTTFCreateBean response) {
            if (!ActivityStack.containsSameActivity(ActivityPersonalFontCreateActiveTakePic.this)) {
                return;
            }
            ActivityPersonalFontCreateActiveTakePic.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (flag && response != null && response.result != null) {
                        switch (Integer.valueOf(response.result)) {
                            case 0:
                                // The screen is checked again on the UI thread, since it may have
                                // closed while the runnable waited.
                                if (!ActivityStack.containsSameActivity(ActivityPersonalFontCreateActiveTakePic.this)) {
                                    return;
                                }
                                if (phoneBindDialog != null) {
                                    phoneBindDialog.dismiss();
                                }
                                Intent intent = new Intent();
                                intent.setAction("update_font_list");
                                sendBroadcast(intent);
                                new TipDialog.Builder(ActivityPersonalFontCreateActiveTakePic.this).setPositiveButton("", new DialogInterface.OnClickListener() {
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
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }
    };

    /**
     * Locks on a string literal, which Java interns, so this block and dismissLoading share one
     * lock. An existing dialog is shown again unchanged, keeping its old message; a new one is
     * built only after dismissLoading has cleared the field.
     */
    private void showLoading(Context cx, String message, boolean canBack, boolean cancelable) {
        try {
            synchronized ("synchronized") {
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog2(cx, message, canBack, cancelable, null, null);
                    loadingDialog.setCancelable(true);
                    loadingDialog.show();
                } else if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the field after dismissing, so the next showLoading builds a fresh dialog with its
     * own message.
     */
    private void dismissLoading() {
        try {
            synchronized ("synchronized") {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ties the camera's lifetime to the preview surface: the camera is opened and started when the
     * surface exists and released when the surface goes.
     */
    private final class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            try {
                // Portrait display needs the 90-degree rotation, which is available from API level
                // 8.
                if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
                    camera.setDisplayOrientation(90);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // Camera.open() with no argument opens the first back-facing camera.
                camera = Camera.open();
                camera.setPreviewDisplay(holder);
                cameraParams = camera.getParameters();
                // Continuous video focus keeps the template sharp without explicit focus calls.
                cameraParams.setFocusMode("continuous-video");
                // CameraHelper picks the preview size; a non-positive result leaves the camera's
                // default size in place.
                int[] resolution = CameraHelper.choosePreviewSize(cameraParams.getSupportedPreviewSizes());
                if (resolution[0] > 0 && resolution[1] > 0) {
                    cameraParams.setPreviewSize(resolution[0], resolution[1]);
                    camera.setParameters(cameraParams);
                }

                // The preview must be running before its size is read back for layout.
                camera.startPreview();
                Camera.Size size = camera.getParameters().getPreviewSize();
                // From API 8 the display is rotated, so width and height are swapped before the
                // surface is laid out.
                if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
                    layoutSurfaceView(size.height, size.width);
                } else {
                    layoutSurfaceView(size.width, size.height);
                }
                // Frame analysis starts at once unless an existing font's dialog is waiting; in
                // that case the dialog starts it.
                if (!isExistingFont) {
                    showPreviewState(false);
                    startPreviewCallback();
                }
                // The hint toast is shown only on the first successful open.
                if (isFirstOpen) {
                    isFirstOpen = false;
                    Toast toast = Toast.makeText(getApplicationContext(), "三个框对准模板三个点，会自动扫描", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure while opening or configuring the camera closes the screen.
                ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "无法启动相机", ToastUtil.longDuration);
                cancelCapture();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (camera != null) {
                camera.stopPreview();
                // The callback flag is reset so that startPreviewCallback registers a callback on
                // the next surface.
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
                isPreviewCallbackSet = false;
            }
        }
    }

    /**
     * A state of "1", compared without regard to case, leads to the ready check; any other state
     * marks the model as pending, which stops later re-checks.
     */
    private CameraActiveCallback modelFontCallback = new CameraActiveCallback() {
        @Override
        public void onModelFontState(boolean flag, final ModelFontStateBean response) {
            super.onModelFontState(flag, response);
            if (!ActivityStack.containsSameActivity(ActivityPersonalFontCreateActiveTakePic.this)) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (flag && response != null && response.state != null) {
                        if (!"1".equalsIgnoreCase(response.state)) {
                            isPendingState = true;
                        } else {
                            checkFontReady();
                        }
                    }
                }
            });
        }
    };

    /**
     * Reply listing this user's fonts for the scanned model and activity. An empty list leads to
     * naming a new font and a non-empty one to choosing, with isDialogShowing preventing a second
     * dialog. On failure the capture is discarded with a network message.
     */
    CameraActiveCallback movableListCallback = new CameraActiveCallback() {
        @Override
        public void onActiveList(boolean flag, final MovableActiveList response) {
            super.onActiveList(flag, response);
            if (!ActivityStack.containsSameActivity(ActivityPersonalFontCreateActiveTakePic.this)) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    if (flag && response != null && response.data != null && response.data.size() >= 0) {
                        if (response.data.size() == 0) {
                            if (!isDialogShowing) {
                                isDialogShowing = true;
                                showModelNameDialog();
                            }
                        } else {
                            // The first font's model name fills modelName when none is known yet.
                            if ("".equalsIgnoreCase(modelName) || modelName == null) {
                                modelName = response.data.get(0).model_name;
                            }
                            if (!isDialogShowing) {
                                isDialogShowing = true;
                                showChooseFontDialog(response.data);
                            }

                        }
                    } else {
                        // The still is cleared and live preview returns.
                        frameYuvData = null;
                        replaceImageView.setImageBitmap(null);
                        showPreviewState(false);
                        ToastUtil.showResIn(ActivityPersonalFontCreateActiveTakePic.this, R.string.network_bad, ToastUtil.defaultDuration);
                    }
                }
            });
        }
    };

    /**
     * Per-frame scanner. Frames are throttled to one per 500 ms and counted toward the retake
     * threshold; each analysed frame is converted, checked for three corner marks inside the
     * on-screen markers and for a valid barcode, and then frozen as a still while the model and
     * page it names are resolved.
     */
    private class PreviewFrameCallback implements Camera.PreviewCallback {

        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            long currentTimeMillis = System.currentTimeMillis();
            // A frame 300 ms after the last analysed one is dropped; one 600 ms after is analysed
            // and becomes the new reference time.
            if (currentTimeMillis - lastFrameTime < 500L) {
                Logger.logError("", "");
                return;
            } else {
                lastFrameTime = currentTimeMillis;
            }

            try {
                if (frameCounter >= frameThreshold) {
                    // At the threshold the callback stops and the retake dialog opens once;
                    // isCountdownDone keeps later frames from opening it again.
                    if (frameCounter == frameThreshold && !isCountdownDone) {
                        isCountdownDone = true;
                        stopPreviewCallback();
                        showRetakeDialog(true);
                    }
                    frameCounter++;
                    return;
                }
                frameCounter++;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The preview size is read from the camera on every analysed frame.
                Camera.Parameters params = cam.getParameters();
                Camera.Size size = params.getPreviewSize();
                previewWidth = size.width;
                previewHeight = size.height;

                // Scanning needs the network; without it the screen closes.
                if (!NetworkUtil.isNetworkAvailable(ActivityPersonalFontCreateActiveTakePic.this)) {
                    frameYuvData = null;
                    ToastUtil.showResIn(ActivityPersonalFontCreateActiveTakePic.this, R.string.network_bad, 0);
                    finish();
                    return;
                }
                Logger.logError("", "" + previewWidth + "" + previewHeight);
                // previewSizeW takes the converted frame's height and previewSizeH its width,
                // replacing the values set at layout time.
                YuvConverter.YuvFrame frame = CameraHelper.buildPreviewFrame(data, previewWidth, previewHeight, true);
                frameYuvData = frame.data;
                previewSizeW = frame.height;
                previewSizeH = frame.width;
                // Marker origins are mapped only on the first analysed frame; the argument tells
                // whether conversion kept the camera's width.
                computeMarkerPositions(previewWidth == frame.width);
                previewWidth = frame.width;
                previewHeight = frame.height;

                // previewData ends up referring to the camera's frame array itself.
                previewData = new byte[data.length];
                previewData = data;
                byte[] infoData = new byte[20];
                // Detection slots are reset on every frame so that stale points cannot pass the
                // checks.
                for (int i = 0; i < pointResults.length; i++) {
                    pointResults[i] = -1;
                }
                Log.e("-------isDataEligible", "begin...");
                // The native check fills the three corner points, the barcode position and up to
                // 20 bytes of barcode text, of which the first 10 are read as UTF-8.
                ImageProcess.isDataEligible(frameYuvData, previewHeight, previewWidth, pointResults, barcodeResults, infoData);
                Log.e("-------isDataEligible", "end...");
                // Slots 6 and 7 carry the barcode position next to the corner points.
                pointResults[6] = barcodeResults[0];
                pointResults[7] = barcodeResults[1];
                String barInfo = "";
                try {
                    barInfo = new String(infoData, 0, 10, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    barInfo = new String(infoData, 0, 10, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.e("", "barInfo=" + barInfo);
                Log.e("", "nPtArrBar=" + barcodeResults[0] + ", ---------, " + barcodeResults[1]);
                Log.e("", "nPtArr=" + pointResults.toString());
                if ((barInfo.charAt(0) + "").equals("")) {
                    frameYuvData = null;
                    ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "请继续拍下一张", 0);
                    return;
                }
                // Frames analysed here always use page-character mode.
                isFontPicMode = false;
                // All three corner points must be found; otherwise the frame is skipped without a
                // message.
                if (pointResults[0] == -1 || pointResults[1] == -1 || pointResults[2] == -1 ||
                        pointResults[3] == -1 || pointResults[4] == -1 || pointResults[5] == -1) {
                    frameYuvData = null;
                    return;
                }
                Logger.logError("", "array=" + pointResults[0] + ","
                        + pointResults[1] + ","
                        + pointResults[2] + ","
                        + pointResults[3] + ","
                        + pointResults[4] + ","
                        + pointResults[5]);
                // Half of each portrait preview dimension splits the frame into the regions used
                // to order the points.
                final String ptStr = buildPointString(pointResults, previewSizeW / 2, previewSizeH / 2);
                // A misaligned frame, or one arriving while a capture is in progress, returns the
                // view to live preview.
                if (ptStr == null || isProcessing) {
                    frameYuvData = null;
                    replaceImageView.setImageBitmap(null);
                    showPreviewState(false);
                    return;
                }
                // From here the frame is committed: isProcessing blocks other captures and
                // analysis stops until startPreviewCallback runs.
                isProcessing = true;
                stopPreviewCallback();
                // scanResult holds the ordered points followed by the barcode x and y.
                scanResult = ptStr + " " + barcodeResults[0] + " " + barcodeResults[1];
                Logger.logError("-----------saveToSDCard", "begin1  ...");
                Long t2 = System.currentTimeMillis();

                // The NV21 buffer is described with the stored height as its width, matching the
                // portrait layout, and compressed at quality 100.
                YuvImage img = new YuvImage(frameYuvData, ImageFormat.NV21, previewHeight, previewWidth, null);
                ByteArrayOutputStream baos;
                baos = new ByteArrayOutputStream(data.length);
                img.compressToJpeg(new Rect(0, 0, previewHeight, previewWidth), 100, baos);
                t2 = System.currentTimeMillis();
                try {
                    byte[] dat = baos.toByteArray();
                    // jpegData keeps these bytes for processCapturedPage.
                    jpegData = baos.toByteArray();
                    try {
                        if (dat != null && dat.length > 0) {
                            // The decoded still replaces the live preview; a failed decode
                            // abandons the frame.
                            previewBitmap = BitmapFactory.decodeByteArray(dat, 0, dat.length);
                            if (previewBitmap == null) {
                                frameYuvData = null;
                                return;
                            } else {
                                replaceImageView.setImageBitmap(previewBitmap);
                                Long t1 = System.currentTimeMillis();
                                showPreviewState(true);
                                Logger.logError("------****-----", "" + (System.currentTimeMillis() - t1));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The barcode is accepted only if text was read, the text is exactly 10
                    // characters and passes StringUtil.isFullMatch, and its position is positive;
                    // otherwise scanning restarts.
                    if (infoData[0] == 0 || !StringUtil.isFullMatch(barInfo) || barInfo.length() != 10 || barcodeResults == null || barcodeResults[0] <= 0 || barcodeResults[1] <= 0) {
                        frameYuvData = null;
                        replaceImageView.setImageBitmap(null);
                        showPreviewState(false);
                        startPreviewCallback();
                        return;
                    }
                    try {
                        Logger.logError("--------------", "");
                        Logger.logError("--------------", "" + barInfo);
                        // After the radix-32 conversion the last three characters are the page
                        // number and the rest is the model id; a converted value of "5003" gives
                        // page "003" and model "5".
                        barInfo = NumberFormatUtil.convertRadix(barInfo, 32) + "";
                        Log.e("", "code=" + barInfo);
                        int pagenumStartIndex = barInfo.length() - 3;
                        int pageLength = barInfo.length();
                        pageNum = barInfo.substring(pagenumStartIndex, pageLength);
                        String scanModelID = barInfo.substring(0, barInfo.length() - 3);
                        Log.e("", "scanModelID=" + scanModelID);
                        // With an allowed-template list, a barcode for any other model is
                        // rejected.
                        if (modelBeans != null) {
                            boolean flag = false;
                            for (int i = 0; i < modelBeans.size(); i++) {
                                if ((modelBeans.get(i).model_id + "").equalsIgnoreCase(scanModelID)) {
                                    flag = true;
                                }
                            }
                            if (!flag) {//非模板条码
                                ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "非当前活动模板，无法识别", 0);
                                frameYuvData = null;
                                replaceImageView.setImageBitmap(null);
                                showPreviewState(false);
                                return;
                            }
                        }
                        if (isModelLocked) {
                            // With a locked model, only that model's pages go on to capture; any
                            // other model gets a message naming the expected template.
                            if (!scanModelID.equals(modelId + "")) {
                                frameYuvData = null;
                                String info = "模板错了，你应该使用" + modelName + "";
                                ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, info, 0);
                                replaceImageView.setImageBitmap(null);
                                showPreviewState(false);
                            } else {
                                ArrayList<String> list = FontDbManager.getInstance().getPageChars(modelId);
                                pageCodes = new String[list.size()];
                                for (int i = 0; i < pageCodes.length; i++) {
                                    pageCodes[i] = list.get(i);
                                }
                                // pageCodes is reloaded just before capture so extraction indexes
                                // the current model's pages.
                                processCapturedPage();
                            }
                        } else {
                            // Without a lock the scanned model becomes current and the user's
                            // fonts for it are fetched; the reply decides between naming and
                            // choosing a font.
                            modelId = Integer.parseInt(scanModelID);
                            if (!NetworkUtil.isNetworkAvailable(ActivityPersonalFontCreateActiveTakePic.this)) {
                                replaceImageView.setImageBitmap(null);
                                showPreviewState(false);
                                frameYuvData = null;
                                ToastUtil.showResIn(ActivityPersonalFontCreateActiveTakePic.this, R.string.no_net, ToastUtil.defaultDuration);
                            } else {
                                // The loading dialog is dismissed in movableListCallback.
                                showLoading(ActivityPersonalFontCreateActiveTakePic.this, "", false, false);
                                CameraActiveLogic.getInstance().getOwnerActiveFonts(scanModelID, "" + userId, "" + actId, movableListCallback);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        frameYuvData = null;
                        replaceImageView.setImageBitmap(null);
                        showPreviewState(false);
                        ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", Toast.LENGTH_SHORT);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    frameYuvData = null;
                    replaceImageView.setImageBitmap(null);
                    showPreviewState(false);
                    dismissLoading();
                    ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", Toast.LENGTH_SHORT);
                    showPreviewState(false);
                    startPreviewCallback();
                    setScanAnimVisible(true);
                }
            } catch (Throwable tt) {
                tt.printStackTrace();
            }
        }
    }

    /**
     * Returns the lowest of the three corner y values (slots 1, 3 and 5) plus 5% of previewSizeH.
     * With y values 210, 200 and 1700 and a previewSizeH of 1920, the result is 1700 + 96 = 1796.
     */
    private int computeCropHeight(int a[]) {
        int maxPointY = -1;
        if (a[1] > maxPointY) {
            maxPointY = a[1];
        }
        if (a[3] > maxPointY) {
            maxPointY = a[3];
        }
        if (a[5] > maxPointY) {
            maxPointY = a[5];
        }
        double offset = 0.05 * previewSizeH;
        return (int) offset + maxPointY;
    }

    /**
     * Page-character extraction on a worker thread. It loads the page's expected codes, runs the
     * native extractor, which writes character crops into the chars folder and marks failures in
     * dataPointsB, saves the page JPEG again from the frame and hands over to
     * handleExtractedChars. The frame counter is reset so the retake countdown starts over after
     * this capture.
     */
    private void extractFontImage(final String result, final byte[] previewData) {

        this.frameCounter = 0;
        setScanAnimVisible(false);
        // Any loading dialog left from an earlier step is replaced with a new one.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            dismissLoading();
        }
        showLoading(this, "", false, true);
        Logger.logInfo("time", "");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                // pageNum is parsed as a number to pick the page's code string.
                fillPointArrays(dataPointsA, dataPointsB, Integer.parseInt(pageNum));
                int retCode = -1;
                try {
                    Logger.logError("-----------imageProcess", "begin  ...");
                    // The native call takes the YUV frame, its portrait size, both code arrays,
                    // the output folder and the detected points.
                    retCode = ImageProcess.imageProcess(frameYuvData, previewHeight, previewWidth, dataPointsA, dataPointsB, StoragePaths.getCameraCharsDir("" + fontId), pointResults);//提取字体和方框
                    Logger.logError("-----------imageProcess", "end  ...");
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            frameYuvData = null;
                            dismissLoading();
                            ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "提取过程中出错，错误信息：" + e.getMessage(), Toast.LENGTH_LONG);
                            showPreviewState(false);
                            startPreviewCallback();
                            setScanAnimVisible(true);
                        }
                    });
                }
                // Only a zero return together with a non-empty failure array counts as success.
                if (retCode == 0 && dataPointsB != null && dataPointsB.length > 0) {
                    Logger.logError("-----------saveToSDCard", "begin  ...");
                    YuvImage img = new YuvImage(frameYuvData, ImageFormat.NV21, previewHeight, previewWidth, null);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(previewData.length);
                    img.compressToJpeg(new Rect(0, 0, previewHeight, previewWidth), 100, baos);
                    try {
                        byte[] rawImage = baos.toByteArray();
                        // The page file is written again, overwriting the one saved by
                        // processCapturedPage, with the same crop height.
                        saveFontJpeg(rawImage, rawImage.length, computeCropHeight(pointResults));
                        // handleExtractedChars runs on this worker thread and posts its UI work
                        // itself.
                        handleExtractedChars();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        frameYuvData = null;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", Toast.LENGTH_SHORT);
                                showPreviewState(false);
                                startPreviewCallback();
                                setScanAnimVisible(true);
                            }
                        });
                        Logger.logError("-----------saveToSDCard", "end  ...");
                        return;
                    }
                }
                frameYuvData = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "亲，字体提取功能异常，请反馈给我们吧…", Toast.LENGTH_SHORT);
                        showPreviewState(false);
                        setScanAnimVisible(true);
                        startPreviewCallback();
                    }
                });
            }
        });
    }

    /**
     * Font-name counterpart: the expected entries are 1 to n for the name, the crops go into the
     * temporary names folder, and handleExtractedFontName decides the outcome.
     */
    private void extractFontImageFromCamera(final String result, final byte[] previewData) {
        setScanAnimVisible(false);
        showLoading(this, String.format("字体提取中…", pageNum), false, true);
        Logger.logInfo("time", "");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                // The page number is parsed here as in page mode, though initPointArrays does not
                // use it.
                initPointArrays(dataPointsA, dataPointsB, Integer.parseInt(pageNum));
                int retCode = 0;
                try {
                    Logger.logError("-----------imageProcess", "begin ...");
                    // Crops go to the temporary names folder, which cameraUploadCallback clears
                    // after the upload.
                    retCode = ImageProcess.imageProcess(frameYuvData, previewHeight, previewWidth, dataPointsA, dataPointsB, StoragePaths.getTempNamesDir("" + fontId), pointResults);
                    Logger.logError("-----------imageProcess", "end  ...");
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            frameYuvData = null;
                            dismissLoading();
                            ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "提取过程中出错，错误信息：" + e.getMessage(), Toast.LENGTH_LONG);
                            EventReporter.reportEvent(ActivityPersonalFontCreateActiveTakePic.this, null, 62);
                            showPreviewState(false);
                            startPreviewCallback();
                            setScanAnimVisible(true);
                        }
                    });
                }
                if (retCode == 0 && dataPointsB != null && dataPointsB.length > 0) {
                    Logger.logError("-----------saveToSDCard", "begin2  ...");
                    YuvImage img = new YuvImage(frameYuvData, ImageFormat.NV21, previewHeight, previewWidth, null);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(previewData.length);
                    img.compressToJpeg(new Rect(0, 0, previewHeight, previewWidth), 100, baos);
                    try {
                        byte[] rawImage = baos.toByteArray();
                        saveFontJpeg(rawImage, rawImage.length, computeCropHeight(pointResults));
                        // handleExtractedFontName takes over both the success and the failure
                        // messages for this capture.
                        handleExtractedFontName();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        frameYuvData = null;
                        ActivityPersonalFontCreateActiveTakePic.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "", Toast.LENGTH_SHORT);
                                EventReporter.reportEvent(ActivityPersonalFontCreateActiveTakePic.this, null, 63);
                            }
                        });
                        Logger.logError("-----------saveToSDCard", "end2  ...");
                        return;
                    }
                }
                frameYuvData = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        ToastUtil.showIn(ActivityPersonalFontCreateActiveTakePic.this, "亲，字体提取功能异常，请反馈给我们吧…", Toast.LENGTH_SHORT);
                        EventReporter.reportEvent(ActivityPersonalFontCreateActiveTakePic.this, null, 62);
                        showPreviewState(false);
                        setScanAnimVisible(true);
                        startPreviewCallback();
                    }
                });
            }
        });
    }

    /**
     * Posts a MessageEventRefresh with code 7 on the default EventBus once a font has been bound.
     */
    private void postRefreshEvent() {
        EventBus.getDefault().post(new MessageEventRefresh(7));
    }
}
