/*
 * Loads the first image passed in, shows it fitted to the screen under a crop panel whose aspect
 * ratio is chosen from a horizontal ratio list, and on Complete crops it, scales it down and saves
 * it as a PNG returned in a ProductImage. The intent extras needClip and portrait reduce the ratio
 * list to a single 16:9 or 1:1 icon and keep the crop panel visible; without them the panel starts
 * hidden and seven ratios are offered. Saving runs as two AsyncTasks in sequence: CopyBitmapTask
 * copies editedBitmap to RGB_565, then either SaveCropTask maps the crop rectangle back into
 * bitmap pixels and cuts it out, or, when the panel is hidden, the whole copy is saved.
 * saveEditedImage writes the file to AppConfig.imageCacheDir and finishes with RESULT_OK.
 */
package com.dalnezo.makefont.product.image;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.ProductImage;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commutil.ScreenUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.product.image.crop.CropImageView;
import com.dalnezo.makefont.product.image.crop.LabeledValue;
import com.dalnezo.makefont.product.image.crop.Matrix3;
import com.dalnezo.makefont.product.image.imagezoom.ImageViewTouch;
import com.dalnezo.makefont.product.image.imagezoom.ImageViewTouchBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 单图处理，裁剪
 */

public class SinglePictureEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Loaded synchronously in setupSlidingPane; editedBitmap is the bitmap startSave sends to
     * CopyBitmapTask, and handleResult's resetCrop branch replaces both.
     */
    public Bitmap originalBitmap;
    public Bitmap editedBitmap;
    /**
     * 显示原图
     */
    private ImageViewTouch imageView;
    /**
     * 待编辑图片路径
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private View backButton;
    private SinglePictureEditActivity.CopyBitmapTask cropTask;
    private SinglePictureEditActivity.SaveCropTask saveTask;
    private boolean needClip = false;//是否需要裁剪
    private boolean portrait = false;//是否需要1:1裁剪
    private boolean saving = false; //是否保存中
    /**
     * 裁剪面板
     */
    private CropImageView cropPanel;
    /**
     * 裁剪比例
     */
    private static List<LabeledValue> ratioItems = new ArrayList<>();

    static {
        // Positions here match the ratioIcons order, because onRatioSelected looks up
        // ratioItems.get(position); values are width divided by height (3:4 is 0.75), and both of
        // the first two entries pass -1f.
        ratioItems.add(new LabeledValue("原始", -1f));
        ratioItems.add(new LabeledValue("任意", -1f));
        ratioItems.add(new LabeledValue("1:1", 1f));
        ratioItems.add(new LabeledValue("2:1", 2f));
        ratioItems.add(new LabeledValue("3:4", 0.75f));
        ratioItems.add(new LabeledValue("4:3", 4f / 3f));
        ratioItems.add(new LabeledValue("16:9", 16f / 9f));
    }

    /**
     * 比率图表
     */
    private RecyclerView ratioList;

    private RatioAdapter ratioAdapter;

    private boolean resetCrop = false;
    /**
     * Created on the main thread; used to reset the crop rectangle 500 ms after an in-place crop.
     */
    private Handler handler = new Handler();
    /**
     * 仅16:9比例图标
     */
    private int[] cropOnlyIcons = new int[]{
            R.drawable.activity_single_16_9,
    };
    /**
     * 仅1:1比例图标
     */
    private int[] portraitIcons = new int[]{
            R.drawable.activity_single_1_1,
    };

    /**
     * 全部比例图标
     */
    private int[] ratioIcons = new int[]{
            R.drawable.activity_single_orginal_bg,
            R.drawable.activity_single_crop_free_bg,
            R.drawable.activity_single_1_1,
            R.drawable.activity_single_2_1,
            R.drawable.activity_single_3_4,
            R.drawable.activity_single_4_3,
            R.drawable.activity_single_16_9,
    };


    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_picture_edit);

        // Built by AlbumsActivity; paths of entries not flagged as the add-image icon are
        // collected, and only the first one is ever loaded.
        ArrayList<PhotoInfo> tempPaths = (ArrayList<PhotoInfo>) getIntent().getSerializableExtra("SelectPhotoList");
        for (PhotoInfo eachInfo : tempPaths) {
            if (!eachInfo.isAddImageIcon()) {
                imagePaths.add(eachInfo.getUsedPhotoPath());
            }
        }
        // AlbumsActivity does not put these extras, so when opened from there both default to
        // false and the full ratio list is used.
        needClip = getIntent().getBooleanExtra("needClip", false);
        portrait = getIntent().getBooleanExtra("portrait", false);
        // Order matters: initViews reads needClip and portrait, initRatioList needs ratioList from
        // initViews, and initListeners needs ratioAdapter and backButton.
        initViews();
        initRatioList();
        initListeners();
    }


    private void initListeners() {
        backButton.setOnClickListener(this);
        imageView.setFlingListener(new ImageViewTouch.OnFlingListener() {
            @Override
            public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            }
        });

        ratioAdapter.setOnRatioSelectedListener(new RatioAdapter.OnRatioSelectedListener() {
            @Override
            public void onRatioSelected(int position) {
                // Position 0 hides the panel in the full list, so the whole image is saved; in the
                // single-icon lists (needClip or portrait) it is the only position and keeps the
                // panel visible with the ratio set in setupSlidingPane.
                if (position == 0) {
                    if (!needClip && !portrait) {//隐藏裁剪，默认原图
                        cropPanel.setVisibility(View.GONE);
                        cropDisabled = true;
                    } else {
                        cropPanel.setVisibility(View.VISIBLE);
                    }
                } else {
                    cropDisabled = false;
                    cropPanel.setVisibility(View.VISIBLE);
                    // Other positions apply their ratio to the current bitmap rectangle; position
                    // 4, for example, gives 0.75 for 3:4.
                    LabeledValue ratioItem = ratioItems.get(position);
                    cropPanel.setRatioCropRect(imageView.getBitmapRect(), ratioItem.getValue());
                }
            }
        });
    }

    /**
     * needClip takes precedence over portrait when both extras are true.
     */
    private void initRatioList() {
        LinearLayoutManager layoutMnager = new LinearLayoutManager(this);
        layoutMnager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ratioList.setLayoutManager(layoutMnager);

        if (needClip) {
            ratioAdapter = new RatioAdapter(cropOnlyIcons);
        } else if (portrait) {
            ratioAdapter = new RatioAdapter(portraitIcons);
        } else {
            ratioAdapter = new RatioAdapter(ratioIcons);
        }
        ratioList.setAdapter(ratioAdapter);
    }


    /**
     * True from setupSlidingPane until the first layout that yields a bitmap rectangle; Complete
     * is refused while it is set.
     */
    private boolean loading = false;

    /**
     * Decodes the image synchronously on the main thread with EXIF orientation applied, shows it
     * fit-to-screen and turns scaling off so the user cannot zoom.
     */
    public void setupSlidingPane() {
        loading = true;
        String mImagePath = imagePaths.get(0);
        DisplayImageOptions options = new DisplayImageOptions.Builder().considerExifParams(true).build();
        originalBitmap = ImageLoader.getInstance().loadImageSync("file://" + mImagePath, options);
        editedBitmap = originalBitmap;
        imageView.setImageBitmap(originalBitmap);
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        imageView.setScaleEnabled(false);
        // Waits for a layout pass where getBitmapRect is non-null, then removes itself and sets
        // the first crop rectangle: the fixed 1.9736842f for needClip, 1f for portrait, otherwise
        // -1f.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RectF rectF = imageView.getBitmapRect();
                if (rectF != null) {
                    imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (needClip) {
                        cropPanel.setRatioCropRect(rectF, 1.9736842f);
                    } else if (portrait) {
                        cropPanel.setRatioCropRect(rectF, 1f);
                    } else {
                        cropPanel.setRatioCropRect(rectF, -1f);
                    }
                    // If the bitmap rectangle never becomes non-null, this is never reached and
                    // Complete stays blocked.
                    loading = false;
                }
            }
        });
    }


    private void initViews() {//初始化布局
        backButton = findViewById(R.id.activity_single_picture_edit_back);
        findViewById(R.id.activity_single_picture_edit_complete).setOnClickListener(this);

        imageView = (ImageViewTouch) findViewById(R.id.main_image);
        ratioList = (RecyclerView) findViewById(R.id.ratio_list);
        cropPanel = (CropImageView) findViewById(R.id.crop_panel);
        if (!needClip && !portrait) {
            // Full mode starts with the panel hidden, which makes CopyBitmapTask save the whole
            // image unless a ratio is picked.
            cropPanel.setVisibility(View.GONE);
            cropDisabled = true;
        }
        // Posting defers image loading until after onCreate, behind the queued layout work.
        cropPanel.post(new Runnable() {
            @Override
            public void run() {
                setupSlidingPane();
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Cancels both tasks and dismisses a showing save dialog so it does not outlive the
        // activity.
        if (cropTask != null) {
            cropTask.cancel(true);
        }
        if (saveTask != null) {
            saveTask.cancel(true);
            if (saveTask.progressDialog != null) {
                saveTask.progressDialog.dismiss();
            }
        }
        super.onDestroy();
    }


    private boolean cropDisabled = false;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_single_picture_edit_back: {
                finish();
                break;
            }
            case R.id.activity_single_picture_edit_complete: {
                // Refuses while the image is still loading or once a save has started.
                if (saving || loading) {
                    ToastUtil.show("正在加载图片，请稍后");
                    return;
                }

                startSave();
                break;
            }
            default:
                break;
        }
    }


    private void saveEditedImage(Bitmap croppedImage) {
        int width = croppedImage.getWidth();
        int height = croppedImage.getHeight();

        // Target width is the screen width minus 20 dp on each side, capped at the larger of the
        // bitmap width and 150 dp.
        float imageWidth = ScreenUtil.getScreenWidth(this) - ScreenUtil.dpToPx(this, 20) * 2;

        imageWidth = Math.min(imageWidth, Math.max(width, ScreenUtil.dpToPx(this, 150)));
        // On a 1080 px, 3x screen: 1080−120=960 and 150 dp=450; a 2000x1500 crop becomes 960x720,
        // while a 300x200 crop is enlarged to 450x300.
        float imageHeight = imageWidth * height / width;

        //按照屏幕宽以及相同比例生成bitmap，减少存储空间
        Matrix mMatrix = new Matrix();
        mMatrix.postScale(imageWidth / width, imageHeight / height);
        Bitmap scaledImage = Bitmap.createBitmap(croppedImage, 0, 0, croppedImage.getWidth(), croppedImage.getHeight(), mMatrix, true);
        // createBitmap may hand back the source itself when no scaling is needed
        if (scaledImage != croppedImage) {
            // The source is recycled only when a new bitmap was produced, since scaledImage is
            // still used below.
            croppedImage.recycle();
        }
        System.gc();

        //保存
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        // Names use the current time down to the second, so two saves within one second get the
        // same file name.
        String image_file_name = sdf.format(new Date());
        image_file_name = AppConfig.imageCacheDir + File.separator + image_file_name + ".png";

        BitmapUtils.savePngToFile(scaledImage, FileUtil.createFile(image_file_name));
        ProductImage eachOrginalImgInfo;
        eachOrginalImgInfo = new ProductImage();
        eachOrginalImgInfo.setImageUrl(image_file_name);
        eachOrginalImgInfo.setImageWidth(scaledImage.getWidth());
        eachOrginalImgInfo.setImageHeight(scaledImage.getHeight());
        Intent intent = new Intent();
        // AlbumsActivity.onActivityResult reads this key and passes it on to its own caller.
        intent.putExtra("imagePath", eachOrginalImgInfo);
        setResult(Activity.RESULT_OK, intent);
        finish();

    }


    /***
     * Asynchronous task for cropping the image
     */
    private final class SaveCropTask extends AsyncTask<Bitmap, Void, Bitmap> {
        /**
         * Non-cancelable progress dialog created in onPreExecute and dismissed on every completion
         * or cancel path.
         */
        private Dialog progressDialog;

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            return cropBitmap(params);
        }

        /**
         * Both onCancelled variants dismiss the dialog; this one also receives the result produced
         * before cancellation.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        protected void onCancelled(Bitmap bitmap) {
            handleCancelled(bitmap);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            handleResult(bitmap);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressDialog.dismiss();
        }


        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        protected void handleCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            progressDialog.dismiss();
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = createProgressDialog(SinglePictureEditActivity.this, getString(R.string.saving_image), false);
            progressDialog.show();
        }

        /**
         * Maps the crop rectangle from view coordinates into bitmap pixels with the inverse image
         * matrix: with scale 0.5 and offset (0,100), view rect (50,150)-(250,350) becomes
         * (100,100)-(500,500), a 400x400 crop.
         */
        protected Bitmap cropBitmap(Bitmap... params) {

            RectF mRectF = cropPanel.getCropRect();
            Matrix currentMatrix = imageView.getImageViewMatrix();
            float[] data = new float[9];
            currentMatrix.getValues(data);
            Matrix3 cal = new Matrix3(data);
            Matrix3 toCurrentMatrix = cal.invert();
            Matrix toMatrix = new Matrix();
            toMatrix.setValues(toCurrentMatrix.getValues());
            toMatrix.mapRect(mRectF);

            // Coordinates are truncated to int, and the rectangle must lie within params[0], which
            // has the same size as editedBitmap.
            Bitmap cropImage = Bitmap.createBitmap(params[0], (int) mRectF.left, (int) mRectF.top, (int) (mRectF.width()), (int) (mRectF.height()));
            return cropImage;
        }


        /**
         * Dismisses the dialog, does nothing on a null result, and otherwise either shows the crop
         * in place (resetCrop) or saves it.
         */
        protected void handleResult(Bitmap croppedImage) {
            super.onPostExecute(croppedImage);

            progressDialog.dismiss();

            if (croppedImage == null) {
                return;
            }

            if (resetCrop) {
                imageView.setImageBitmap(croppedImage);
                originalBitmap = croppedImage;
                editedBitmap = croppedImage;
                resetCrop = false;
                cropPanel.setVisibility(View.GONE);

                // Resets the rectangle 500 ms later, giving the view time to lay out the new
                // bitmap before getBitmapRect is read.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RectF rectF = imageView.getBitmapRect();
                        cropPanel.setRatioCropRect(rectF, -1f);
                    }
                }, 500);

                return;
            }

            saveEditedImage(croppedImage);

        }

    }


    /**
     * The cancelable flag controls both the back key and outside touches; the dialog is returned
     * without being shown.
     */
    public static Dialog createProgressDialog(Context context, String msg, boolean isCancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCancelable);
        dialog.setMessage(msg);
        return dialog;
    }

    /***
     * Asynchronous task for preparing the {@link Bitmap} for cropping.
     */
    public class CopyBitmapTask extends AsyncTask<Bitmap, Void, Bitmap> {

        private SinglePictureEditActivity activity;
        private Matrix imageMatrix;

        CopyBitmapTask(SinglePictureEditActivity ctx) {
            activity = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activity.isFinishing()) {
                return;
            }

            // The image matrix is captured on the main thread before the background step; it is
            // skipped when the activity is finishing.
            imageMatrix = activity.imageView.getImageViewMatrix();
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            return prepareBitmap(params);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        protected void onCancelled(Bitmap bitmap) {
            handleCancelled(bitmap);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            handleResult(bitmap);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        protected void handleCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
        }

        /**
         * A visible crop panel leads to SaveCropTask on the copy; a hidden panel saves the copy
         * unchanged.
         */
        protected void handleResult(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (cropPanel.getVisibility() == View.VISIBLE) {
                startCrop(bitmap);
            } else {
                saveEditedImage(bitmap);
            }
        }


        protected Bitmap prepareBitmap(Bitmap... params) {

            // Makes a mutable RGB_565 copy, 2 bytes per pixel with no alpha channel, of the same
            // size as the source.
            Bitmap srcBitmap = Bitmap.createBitmap(params[0]).copy(Bitmap.Config.RGB_565, true);
            float[] data = new float[9];
            imageMatrix.getValues(data);
            Matrix3 cal = new Matrix3(data);
            Matrix editMatrix = new Matrix();
            editMatrix.setValues(cal.invert().getValues());
            return srcBitmap;
        }


    }

    public void startCrop(Bitmap bitmap) {
        // Kept in a field so onDestroy can cancel it and dismiss its dialog.
        saveTask = new SinglePictureEditActivity.SaveCropTask();
        saveTask.execute(bitmap);
    }

    public void startSave() {
        // Marks the save as started, cancels any earlier copy task and starts a new one from
        // editedBitmap.
        saving = true;
        if (cropTask != null) {
            cropTask.cancel(true);
        }
        cropTask = new SinglePictureEditActivity.CopyBitmapTask(this);
        cropTask.execute(editedBitmap);
    }

}
