/*
 * Lets the user photograph or import one handwritten character, rotate and fit it inside a crop
 * frame, then upload it and mark it done in the local database. The intent extras read at creation
 * fix which character, page and zikuId are being worked on, and the screen switches between a
 * camera layout and an edit layout. A camera frame or an album image goes through
 * showCapturedBitmap into MatrixImageView, and the seek bar rotates it. Confirm chains four
 * asynchronous steps: saveBinaryImage, a FontDir lookup, an UploadQueue task reported to
 * fontUploadListener, and postAliyunUploadSplitPicInfo reported to aliyunUploadListener. Only a
 * result of "0" updates the database, broadcasts ON_PAGE_TAKEN and finishes the activity.
 */
package com.dalnezo.makefont.createrttf.camera;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;

import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.PersonalFontCameraLogic;
import com.dalnezo.makefont.api.ResponseCallback;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.PersonalFontCameraSendAliyunUploadInfoResult;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commview.ProgressDialog2;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.createrttf.camera.view.MatrixImageView;
import com.dalnezo.makefont.createrttf.database.FontCharDatabase;
import com.dalnezo.makefont.createrttf.database.TtfDatabase;
import com.dalnezo.makefont.javaBean.FontDir;
import com.dalnezo.makefont.upload.UploadListener;
import com.dalnezo.makefont.upload.UploadQueue;
import com.dalnezo.makefont.upload.UploadTask;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 单个汉字拍摄
 */

public class ActivityCameraTakeSinglePic extends BaseActivity implements View.OnClickListener {
    /**
     * Read from UserInfo when the activity starts and used for every database query; the upload
     * task and the saved update time read UserInfo again instead.
     */
    private int userId;
    /**
     * Defaults to -1 when the extra is absent, and is turned into a string with "" + zikuId for
     * directory names and API calls.
     */
    private int zikuId;
    private String fontChar;
    /**
     * Parsed with radix 16 when the upload task is built, so a value such as "4E00" becomes the
     * char name "19968"; a non-hex value would throw there.
     */
    private String fontCode;  // 字符的十六进制Unicode码
    /**
     * Chooses between TtfDatabase (true, which is also the default when the extra is missing) and
     * FontCharDatabase for every count and status update.
     */
    private boolean isNewZiku;
    /**
     * Kept as a string; the success path parses it to an int and pads it to three digits for page
     * status updates.
     */
    private String pageNum;  // 页码

    private View albumView;
    private CameraSurfaceView cameraView;
    private MatrixImageView matrixView;
    private ImageView cutRectView;
    private View scaleIconView;
    /**
     * cameraLayout and optionLayout are shown one at a time by showCameraLayout and
     * showEditLayout.
     */
    private View cameraLayout;
    private View optionLayout;
    private MidSeekBar seekBar;
    private View resetButton;

    /**
     * Non-null only while the confirm flow is running; each showLoadingDialog call creates a new
     * instance and overwrites the reference.
     */
    private ProgressDialog2 loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the intent extras and the user id into fields before the views are built.
        setupSlidingPane();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status bar styling is applied again on every resume, not only once at creation.
        DensityUtil.applyStatusBar(getWindow());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dismissLoadingDialog returns early when isFinishing() is true, so here the reference is
        // usually left set.
        dismissLoadingDialog();
        cameraView.release();
        // Stops the shared UploadQueue singleton that the confirm flow starts.
        UploadQueue.getInstance().stop();
    }

    private void setupSlidingPane() {
        Intent intent = getIntent();
        // The default values here are what the rest of the class sees when the caller leaves out
        // an extra.
        zikuId = intent.getIntExtra("ziku_id", -1);
        fontCode = intent.getStringExtra("font_code");
        fontChar = intent.getStringExtra("font_char");
        pageNum = intent.getStringExtra("page_num");
        isNewZiku = intent.getBooleanExtra("new_ziku", true);

        userId = UserInfo.getInstance().getUserId();
    }

    private void initViews() {
        // The layout must be inflated before any findViewById below, or each lookup would return
        // null.
        setContentView(com.dalnezo.makefont.R.layout.activity_font_camera_single_take_pic);

        findViewById(com.dalnezo.makefont.R.id.activity_font_camera_single_back).setOnClickListener(this);

        // init camera page
        albumView = findViewById(com.dalnezo.makefont.R.id.activity_font_camera_single_album);
        albumView.setOnClickListener(this);  // 打开相册，导入图片
        cameraView = (CameraSurfaceView) findViewById(com.dalnezo.makefont.R.id.activity_font_camera_single_surface_view);
        // Captured frames from requestPreviewFrame, and camera start failures, are delivered to
        // captureCallback.
        cameraView.setCallback(this, captureCallback);
        // 点对焦
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraView.focusManual();
            }
        });

        // init image fit page
        matrixView = (MatrixImageView) findViewById(com.dalnezo.makefont.R.id.activity_font_camera_single_matrix_view);
        matrixView.setWriteFlagListener(writeFlagListener);

        cutRectView = (ImageView) findViewById(com.dalnezo.makefont.R.id.activity_font_camera_single_cut_rect);
        // Posting defers the call until after layout, so getHitRect returns the frame's real
        // bounds in parent coordinates instead of an empty rectangle.
        cutRectView.post(new Runnable() {
            @Override
            public void run() {
                Rect cutRect = new Rect();
                cutRectView.getHitRect(cutRect);
                // MatrixImageView receives these bounds as its crop area.
                matrixView.setCutRect(cutRect);
            }
        });

        scaleIconView = findViewById(com.dalnezo.makefont.R.id.activity_font_camera_single_scale_icon);
        cameraLayout = findViewById(com.dalnezo.makefont.R.id.activity_font_camera_single_camera_layout);
        findViewById(com.dalnezo.makefont.R.id.activity_font_camera_single_shoot).setOnClickListener(this);  // 拍照
        optionLayout = findViewById(com.dalnezo.makefont.R.id.activity_font_camera_single_option_layout);

        // 调整拖动条
        seekBar = (MidSeekBar) findViewById(com.dalnezo.makefont.R.id.activity_font_camera_single_seek_bar);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) seekBar.getLayoutParams();
        // A smaller bottom margin (width_12) is used when a navigation bar is present and a larger
        // one (width_32) otherwise.
        if (DensityUtil.hasNavigationBar(this)) {
            params.bottomMargin = getResources().getDimensionPixelOffset(com.dalnezo.makefont.R.dimen.width_12);
        } else {
            params.bottomMargin = getResources().getDimensionPixelOffset(com.dalnezo.makefont.R.dimen.width_32);
        }
        // Needed so the changed bottomMargin takes effect.
        seekBar.requestLayout();

        // The slider's progress value is handed unchanged to matrixView.rotate.
        seekBar.setMaxProgress(45);
        seekBar.setOnSeekBarChangeListener(new MidSeekBar.OnProgressChangeListener() {
            @Override
            public boolean onProgressChange(int progress) {
                matrixView.rotate(progress);
                return true;
            }

            @Override
            public void onStopTracking() {
                // Reports event id 230 each time the user lets go of the slider.
                EventReporter.reportEvent(ActivityCameraTakeSinglePic.this, null, 230);
            }
        });

        // 图片操作(重拍、重置、下一步)
        findViewById(com.dalnezo.makefont.R.id.activity_font_camera_single_re_shoot).setOnClickListener(this);  // 重拍逻辑
        resetButton = findViewById(com.dalnezo.makefont.R.id.activity_font_camera_single_reset);
        resetButton.setOnClickListener(this);
        findViewById(com.dalnezo.makefont.R.id.activity_font_camera_single_confirm).setOnClickListener(this);  // 下一步
    }

    /**
     * Enables reset and shows a highlight background on the crop frame when MatrixImageView
     * reports a write start, and clears the background when it reports a write end.
     */
    private MatrixImageView.OnWriteFlagListener writeFlagListener = new MatrixImageView.OnWriteFlagListener() {
        @Override
        public void onWriteStart() {
            cutRectView.setBackgroundResource(com.dalnezo.makefont.R.drawable.write_flag_bg);
            // showCapturedBitmap disables reset, so it stays disabled until the first edit of each
            // new image.
            resetButton.setEnabled(true);

            // 播放提示动画（淡入淡出两次），只在首次触发
            if (scaleIconView.getTag() != null) {
                return;
            }

            // Nothing in this activity clears the tag, so the hint animation plays at most once
            // per activity instance, even across re-shoots.
            scaleIconView.setTag(true);
            // Emits ticks 0 to 11 one second apart with no initial delay. Tick 0 fades the icon
            // in, tick 4 fades it out, tick 6 fades it in again and tick 10 fades it out, each
            // over 1000 ms. The stream completes after tick 11, about 11 seconds in, and the
            // subscription is registered through addDisposable.
            addDisposable(io.reactivex.Flowable.intervalRange(0L, 12L, 0L, 1L, TimeUnit.SECONDS).onBackpressureDrop()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnNext(new Consumer<Long>() {
                @Override
                public void accept(Long tick) {
                    if (tick == 0) {
                        scaleIconView.setVisibility(View.VISIBLE);
                        ObjectAnimator.ofFloat(scaleIconView, "alpha", 0f, 1f).setDuration(1000).start();
                    } else if (tick == 4) {
                        ObjectAnimator.ofFloat(scaleIconView, "alpha", 1f, 0f).setDuration(1000).start();
                    } else if (tick == 6) {
                        ObjectAnimator.ofFloat(scaleIconView, "alpha", 0f, 1f).setDuration(1000).start();
                    } else if (tick == 10) {
                        ObjectAnimator.ofFloat(scaleIconView, "alpha", 1f, 0f).setDuration(1000).start();
                    }
                }
            }).doOnComplete(new io.reactivex.functions.Action() {
                @Override
                public void run() {
                    // Runs after the last tick, when the second fade-out has already finished.
                    scaleIconView.setVisibility(View.GONE);
                }
            }).subscribe());
        }

        @Override
        public void onWriteEnd() {
            // Resource id 0 removes the background.
            cutRectView.setBackgroundResource(0);  // = transparent
        }
    };

    private ResultCallback<Bitmap> captureCallback = new ResultCallback<Bitmap>() {
        @Override
        public void onSuccess(Bitmap response) {
            // 捕捉图片成功
            showCapturedBitmap(response, true);
            showEditLayout();
        }

        @Override
        public void onFailure(String errorMessage) {
            // Any failure from the camera view closes the whole screen.
            ToastUtil.show("无法启动相机");
            finish();
        }
    };


    private void showCapturedBitmap(Bitmap bitmap, boolean isResetScale) {
        // 设置白色背景
        cameraView.setBackgroundColor(Color.WHITE);
        // Moves the slider back to 0 without calling onProgressChange, so rotate is not invoked
        // here.
        seekBar.setProgressNoListener(0);

        matrixView.setBitmap(bitmap, isResetScale);
        resetButton.setEnabled(false);
    }

    /**
     * Switches to the edit layout; showCameraLayout is its exact reverse.
     */
    private void showEditLayout() {
        albumView.setVisibility(View.GONE);  // 关闭相册
        cameraLayout.setVisibility(View.GONE);  // 关闭相机框
        matrixView.setVisibility(View.VISIBLE);  // 打开捕捉View
        optionLayout.setVisibility(View.VISIBLE);
    }

    private void showCameraLayout() {
        albumView.setVisibility(View.VISIBLE);  // 恢复相册
        cameraLayout.setVisibility(View.VISIBLE);  // 恢复相机框
        matrixView.setVisibility(View.GONE);
        optionLayout.setVisibility(View.GONE);
    }

    private void showLoadingDialog() {
        // Not cancelable, so the dialog stays until a failure path or the upload result dismisses
        // it.
        loadingDialog = new ProgressDialog2(this, "", false, true, null, null);
        loadingDialog.setCancelable(false);
        DensityUtil.applyStatusBar(loadingDialog.getWindow());
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            // When the activity is finishing, this returns without dismissing and keeps the
            // reference.
            if (isFinishing()) {
                return;
            }

            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // 制止连续点击
        if (AppUtil.checkRapidClick(1000, v.getId())) {
            return;
        }

        switch (v.getId()) {
            case com.dalnezo.makefont.R.id.activity_font_camera_single_album:  // 打开相册
                Intent albumPickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Checking resolveActivity first avoids starting an intent that no installed app
                // can handle.
                if (albumPickIntent.resolveActivity(getPackageManager()) != null) {
                    // Request code 0x01 is the one onActivityResult matches for album results.
                    startActivityForResult(albumPickIntent, 0x01);
                } else {
                    ToastUtil.show("没有找到系统相册，无法从相册导入");
                }

                break;
            case com.dalnezo.makefont.R.id.activity_font_camera_single_back:  // 关闭页面
                finish();

                break;
            case com.dalnezo.makefont.R.id.activity_font_camera_single_confirm:  // 下一步
                showLoadingDialog();

                // The image is saved under the camera chars directory for this zikuId, with
                // fontCode passed as its key. Every later step runs from this callback.
                matrixView.saveBinaryImage(StoragePaths.getCameraCharsDir("" + zikuId), fontCode, new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean response) {
                        FontApiClient.getInstance().getFontDir("" + zikuId, new ResultCallback<FontDir>() {
                            @Override
                            public void onSuccess(FontDir fontDir) {
                                UploadTask task = new UploadTask();
                                task.setType(1);

                                task.userId = UserInfo.getInstance().getUserId();
                                task.fontId = zikuId;
                                task.pageNum = pageNum;
                                // This is the same directory passed to saveBinaryImage above.
                                task.picLocalPath = StoragePaths.getCameraCharsDir("" + zikuId);
                                task.picKeyPrefix = fontDir.getSmallImagePath();
                                task.context = ActivityCameraTakeSinglePic.this;
                                task.fileType = 1;
                                // Converts the hex code to a decimal string, e.g. "4E00" becomes
                                // "19968".
                                task.charNames.add(Integer.parseInt(fontCode, 16) + "");

                                // The queue is a shared singleton, so clearing it first leaves
                                // fontUploadListener as the only listener and drops any other
                                // listener registered earlier.
                                UploadQueue.getInstance().getListeners().clear();
                                UploadQueue.getInstance().getListeners().add(fontUploadListener);
                                UploadQueue.getInstance().addTask(task);
                                // The task is only queued by addTask; startNext starts the
                                // processing.
                                UploadQueue.getInstance().startNext();
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                dismissLoadingDialog();
                                ToastUtil.show("上传失败，请重新尝试");
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        ToastUtil.show("保存图片失败");
                        dismissLoadingDialog();
                    }
                });

                break;
            case com.dalnezo.makefont.R.id.activity_font_camera_single_re_shoot:  // 重拍逻辑
                // Unlike reset, this also hides the hint icon, leaves the edit layout and restarts
                // the camera preview.
                scaleIconView.setVisibility(View.GONE);
                matrixView.reset();
                showCameraLayout();
                cameraView.resumePreview();

                break;
            case com.dalnezo.makefont.R.id.activity_font_camera_single_reset:  // 重置
                // Reports event id 232.
                EventReporter.reportEvent(this, null, 232);

                // Clears the rotation and the image transform but stays on the edit layout with
                // the same picture.
                resetButton.setEnabled(false);
                seekBar.setProgressNoListener(0);
                matrixView.reset();

                break;
            case com.dalnezo.makefont.R.id.activity_font_camera_single_shoot:  // 拍照
                // The frame arrives through captureCallback.onSuccess, which switches to the edit
                // layout.
                cameraView.requestPreviewFrame();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 0x01:  // 相册
                // A cancelled pick or a null result leaves the camera layout as it is.
                if (resultCode == RESULT_OK && data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage == null) {
                        break;
                    }

                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    if (cursor != null)
                    {
                        // Any exception while reading the cursor or decoding is caught and
                        // printed, and the current layout stays unchanged.
                        try {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            String picturePath = cursor.getString(columnIndex);

                            // 设定图片尺寸为屏幕宽度，导入原图尺寸过大
                            int[] size = BitmapUtils.getImageSize(picturePath);
                            int screenWidth = getResources().getDisplayMetrics().widthPixels;
                            int destWidth = screenWidth;
                            // Scales to the screen width and keeps the aspect ratio. For a
                            // 3000x4000 image on a 1080-pixel-wide screen, destHeight =
                            // 4000*1080/3000 = 1440.
                            int destHeight = (int)((float)(size[1] * screenWidth) / (float)(size[0]));
                            Bitmap bitmap = BitmapUtils.decodeScaledFile(picturePath, destWidth, destHeight);
                            // The layout switches only when decoding returned a bitmap.
                            if (bitmap != null) {
                                matrixView.reset();
                                showCapturedBitmap(bitmap, false);
                                showEditLayout();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            cursor.close();
                        }
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Receives results for the task queued by confirm. On success it starts the server report; on
     * failure it ends the flow.
     */
    private UploadListener fontUploadListener = new UploadListener() {
        @Override
        public void onSuccess(int taskId, int progress) {
            // Removes whatever peekTask returns, which is the head of the queue.
            UploadQueue.getInstance().removeTask(UploadQueue.getInstance().peekTask());

            // 上传到阿里云
            ArrayList<String> codes = new ArrayList<>();
            codes.add(fontCode);
            // totalCount and taken are added together for the total sent to the server. For
            // example, 20 written chars and 1 unwritten code among codes send "21" as the total
            // and "1" as the taken count. codes holds only fontCode here.
            int totalCount = 0;
            int taken = 0;
            if (isNewZiku) {
                totalCount = TtfDatabase.getInstance().countWrittenCharsInTable(userId, zikuId);
                taken = TtfDatabase.getInstance().countUnwrittenCodes(userId, zikuId, codes);
            } else {
                totalCount = FontCharDatabase.getInstance().countWritten(userId, zikuId);
                taken = FontCharDatabase.getInstance().countUnwrittenCodes(userId, zikuId, codes);
            }

            // The boolean argument is passed as true, and the result arrives in
            // aliyunUploadListener.
            PersonalFontCameraLogic.getInstance().postAliyunUploadSplitPicInfo("" + zikuId, (totalCount + taken) + "", taken + "", pageNum, fontChar, true, aliyunUploadListener);

        }

        @Override
        public void onFailure(int taskId, int errorCode, int type, String errorMessage) {
            // Must run in UI thread
            ActivityCameraTakeSinglePic.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    ToastUtil.show("上传失败，请重新尝试");
                    // Stopping the queue on failure means a later confirm builds and starts a
                    // fresh task.
                    UploadQueue.getInstance().stop();
                }
            });
        }
    };

    /**
     * Applies the server's answer to the local database on the UI thread, then either closes the
     * screen or lets the user retry.
     */
    ResponseCallback aliyunUploadListener = new ResponseCallback() {

        @Override
        public void onAliyunUploadResult(final boolean success, final PersonalFontCameraSendAliyunUploadInfoResult obj, boolean isToLast) {
            super.onAliyunUploadResult(success, obj, isToLast);

            ActivityCameraTakeSinglePic.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The database changes only when the call succeeded, obj and obj.result are
                    // non-null, and obj.result equals "0". Anything else counts as a failure.
                    if (success && obj != null && obj.result != null && obj.result.equals("0"))
                    {
                        Logger.logError("Aliyun Upload", "Successful interface");

                        if (isNewZiku) {
                            // The new-style database stores status 3 for the char, while the other
                            // branch stores status 2. Each database keeps its own status codes.
                            TtfDatabase.getInstance().updateCharStatus(userId, zikuId, 3, fontCode);

                            int totalCount = TtfDatabase.getInstance().countCharsOnPage(userId, zikuId, pageNum);
                            int taken = TtfDatabase.getInstance().countAllCharsOnPage(pageNum);
                            // When the two page counts match, the page status is set to 4, with
                            // the page number padded to three digits, e.g. "12" becomes "012"; a
                            // non-numeric pageNum would throw here.
                            if (totalCount == taken) {
                                TtfDatabase.getInstance().updatePageStatus(userId, zikuId, 4, String.format(Locale.getDefault(), "%03d", Integer.parseInt(pageNum)));
                            }
                        } else {
                            FontCharDatabase.getInstance().updateCharStatus(userId, zikuId, fontCode, 2);

                            // This branch passes pageNum as an int to countWrittenOnPage and as
                            // the raw string to countCharsOnPage.
                            int totalCount = FontCharDatabase.getInstance().countWrittenOnPage(userId, zikuId, Integer.parseInt(pageNum));
                            int taken = FontCharDatabase.getInstance().countCharsOnPage(pageNum);
                            if (totalCount == taken) {
                                FontCharDatabase.getInstance().updatePageStatus(userId, zikuId, 4, String.format(Locale.getDefault(), "%03d", Integer.parseInt(pageNum)));
                            }
                        }

                        // 保存修改时间
                        FontConfig.getInstance().setFontCreateUpdateTime(UserInfo.getInstance().getUserId(), zikuId, obj.date);

                        dismissLoadingDialog();
                        ToastUtil.show("上传成功，鼓掌撒花！");

                        // 通知该页已拍摄
                        Intent intent = new Intent();
                        intent.putExtra("pagenum", pageNum);
                        intent.setAction("com.dalnezo.makefont.ON_PAGE_TAKEN");
                        sendBroadcast(intent);

                        finish();
                    } else {
                        // On failure the edit layout stays open with the same image, so confirm
                        // can be pressed again.
                        dismissLoadingDialog();

                        ToastUtil.show("上传失败，请重新尝试");
                    }
                }
            });
        }
    };
}
