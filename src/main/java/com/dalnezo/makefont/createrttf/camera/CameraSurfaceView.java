/*
 * Shows a live camera preview and turns single preview frames into screen-sized bitmaps. The
 * surface lifecycle drives the camera: creation opens, configures and starts it, and destruction
 * or release() frees it. Configuration picks the preview size closest to the view's aspect and
 * resizes the view to cover the screen. It then matches the picture size to the preview.
 * requestPreviewFrame asks for one frame, which PreviewFrameCallback converts from NV21 to JPEG to
 * Bitmap and hands to the callback. A missing camera, or a failure while configuring or starting,
 * is reported through onFailure with an empty message.
 */
package com.dalnezo.makefont.createrttf.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.CameraHelper;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.List;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{

    private Camera camera;
    private Activity activity;
    private ResultCallback<Bitmap> bitmapCallback;
    private PreviewFrameCallback previewCallback;

    public CameraSurfaceView(Context context)
    {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public void release()
    {
        releaseCamera();
    }

    /**
     * Call this before the surface is created. startPreview passes this activity to CameraHelper,
     * and without a callback any failure goes unreported.
     */
    public void setCallback(Activity activity, ResultCallback<Bitmap> callback)
    {
        this.activity = activity;
        this.bitmapCallback = callback;
    }

    public void initialize()
    {
        getHolder().addCallback(this);
        previewCallback = new PreviewFrameCallback();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        openCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        releaseCamera();
    }

    private void openCamera()
    {
        try
        {
            // Camera.open() with no id opens the first back-facing camera. If it throws, camera
            // stays null and isCameraAvailable below reports the failure.
            camera = Camera.open();
        } catch (Exception e)
        {
            Logger.logError("cyl", "initCamera open error:" + e.toString());
        }

        if (isCameraAvailable())
        {
            configureCamera(camera);
            startPreview();
        }
    }

    private void configureCamera(Camera camera)
    {
        try
        {
            Camera.Parameters cameraParameters = camera.getParameters();

            cameraParameters.setPreviewFormat(ImageFormat.NV21);
            // Uses the view's current size, so the view must already be laid out. A null result
            // throws inside this try and is reported as a failure.
            Camera.Size bestSize = findBestSize(getWidth(), getHeight(), cameraParameters.getSupportedPreviewSizes());
            cameraParameters.setPreviewSize(bestSize.width, bestSize.height);
            // Width and height are passed swapped, so the layout math treats the preview size as
            // portrait.
            adjustLayoutSize(bestSize.height, bestSize.width);

            // Swapping back makes the target ratio the preview's own width-to-height ratio, so the
            // picture size shares the preview's aspect.
            Camera.Size bestPictureSize = findBestSize(bestSize.height, bestSize.width, cameraParameters.getSupportedPictureSizes());
            if (bestPictureSize != null)
            {
                cameraParameters.setPictureSize(bestPictureSize.width, bestPictureSize.height);
            }

            List<String> focusList = cameraParameters.getSupportedFocusModes();
            // Continuous-picture focus is set only when the device lists it; otherwise the default
            // mode stays.
            if (focusList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(cameraParameters);
        } catch (Exception e)
        {
            e.printStackTrace();
            if (bitmapCallback != null)
            {
                bitmapCallback.onFailure("");
            }
        }
    }

    /**
     * Returns the size whose width and height equal the target's height and width; failing that,
     * the size whose width/height ratio is closest to targetHeight/targetWidth. Example: a
     * 1080x1920 view gives a ratio of 1.778, and a listed 1920x1080 size matches exactly. minDiff
     * starts at the target ratio, so a size qualifies only within that distance. An empty list
     * gives null.
     */
    private Camera.Size findBestSize(double targetWidth, double targetHeight, List<Camera.Size> allSizes)
    {
        Camera.Size bestSize = null;
        double targetRatio = targetHeight / targetWidth;
        double minDiff = targetRatio;
        for (Camera.Size size : allSizes)
        {
            if (size.width == targetHeight && size.height == targetWidth)
            {
                bestSize = size;
                break;
            }
            double supportedRatio = (double) size.width / size.height;
            double diff = supportedRatio - targetRatio;
            if (Math.abs(diff) < minDiff)
            {
                minDiff = Math.abs(diff);
                bestSize = size;
            }
        }

        Logger.logError("cyl", "目标尺寸:" + targetWidth + "*" + targetHeight + ",比例:" + targetRatio);
        if (bestSize != null)
        {
            Logger.logError("cyl", "最优尺寸:" + bestSize.height + "*" + bestSize.width);
        }

        return bestSize;
    }

    /**
     * Sizes the view to cover the screen below the status bar at the camera's aspect. It first
     * fits the full height, else the full width. If either side is still short of the screen, both
     * are multiplied by the larger screen/side ratio. Example: a 1080x1920 camera on a 1080x1776
     * area gives width 1080*1776/1920 = 999. Then 1080/999 ≈ 1.081 beats 1776/1776 = 1, lifting it
     * to about 1080x1920. If neither fit works, the layout is left unchanged.
     */
    private void adjustLayoutSize(int cameraWidth, int cameraHeight)
    {
        int finalHeight = 0, finalWidth = 0;
        int screenWidth = MainApplication.getInstance().getScreenWidth();
        int screenHeight = MainApplication.getInstance().getScreenHeight() - DensityUtil.getStatusBarHeight();

        //按高宽比例强行拉伸，高度=屏幕高度时的宽度
        int approximateWidth1 = cameraWidth * screenHeight / cameraHeight;
        //按宽高比例强行拉伸，宽度=屏幕宽度时的高度
        int approximateHeight1 = cameraHeight * screenWidth / cameraWidth;

        if (approximateWidth1 <= screenWidth)
        {
            Logger.logError("cyl", "高度为屏幕高度");
            finalWidth = approximateWidth1;
            finalHeight = screenHeight;
        } else if (approximateHeight1 <= screenHeight)
        {
            Logger.logError("cyl", "宽度为屏幕宽度");
            finalWidth = screenWidth;
            finalHeight = approximateHeight1;
        } else
        {
            Logger.logError("cyl", "都不合适========================");
        }

        if (finalWidth > 0)
        {
            if (finalWidth < screenWidth || finalHeight < screenHeight)
            {
                float a = (float) screenWidth / (float) finalWidth;
                float b = (float) screenHeight / (float) finalHeight;

                if (b - a > 0)
                {
                    a = b;
                }

                finalWidth = (int) (finalWidth * a);
                finalHeight = (int) (finalHeight * a);
            }

            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = finalWidth;
            layoutParams.height = finalHeight;
            setLayoutParams(layoutParams);

            Logger.logError("cyl", "相机预览:" + cameraWidth + "x" + cameraHeight);
            Logger.logError("cyl", "surfaceview :" + finalWidth + "x" + finalHeight);
        }
    }

    private void startPreview()
    {
        try
        {
            // The preview display must be attached before startPreview. Orientation goes through
            // CameraHelper using the activity from setCallback.
            camera.setPreviewDisplay(getHolder());
            CameraHelper.getInstance().setDisplayOrientation(activity, 0, camera);
            camera.startPreview();
        } catch (Exception e)
        {
            e.printStackTrace();
            if (bitmapCallback != null)
            {
                bitmapCallback.onFailure("");
            }
        }
    }

    /**
     * Synchronized, and the null check plus the reset to null keep a second call, from release()
     * or surfaceDestroyed, away from a released camera. The field is nulled even when release
     * throws.
     */
    private synchronized void releaseCamera()
    {
        if (camera != null)
        {
            try
            {
                camera.setPreviewCallback(null);
                camera.setOneShotPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            } catch (Exception e)
            {
                Logger.logError("cyl", "releaseCamera error:" + e.getMessage());
            }
            camera = null;
        }
    }

    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback()
    {
        @Override
        public void onAutoFocus(boolean success, Camera camera)
        {
            // Every focus result, success or not, reports event 231 and then cancels the focus
            // cycle.
            EventReporter.reportEvent(getContext(), null, 231);
            camera.cancelAutoFocus();
        }
    };

    /**
     * Does nothing without a camera; a failing autoFocus call is only logged.
     */
    public void focusManual()
    {
        if (camera != null)
        {
            try
            {
                camera.autoFocus(autoFocusCallback);
            } catch (Exception e)
            {
                Logger.logError(CameraSurfaceView.class.getSimpleName(), "focusManual error:" + e.toString());
            }
        }
    }

    /**
     * Only the next preview frame goes to PreviewFrameCallback; the callback is not re-armed.
     */
    public void requestPreviewFrame()
    {
        if (isCameraAvailable())
        {
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public void resumePreview()
    {
        if (isCameraAvailable())
        {
            // Restarts the preview and clears any background colour set on the view.
            camera.startPreview();
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private boolean isCameraAvailable()
    {
        // Besides answering, this calls onFailure each time the camera is missing. So openCamera,
        // requestPreviewFrame and resumePreview all report a missing camera.
        if (camera == null && bitmapCallback != null)
        {
            bitmapCallback.onFailure("");
        }
        return camera != null;
    }

    private class PreviewFrameCallback implements Camera.PreviewCallback
    {

        @Override
        public void onPreviewFrame(byte[] data, Camera camera)
        {
            // The frame is NV21 at the preview size. The data returned by
            // CameraHelper.buildPreviewFrame is read with width and height swapped, and the whole
            // frame is compressed to JPEG at quality 100.
            Camera.Size size = camera.getParameters().getPreviewSize();
            int width = size.width;
            int height = size.height;
            byte[] rotatedData = CameraHelper.buildPreviewFrame(data, width, height, false).data;
            YuvImage image = new YuvImage(rotatedData, ImageFormat.NV21, height, width, null);

            ByteArrayOutputStream stream = new ByteArrayOutputStream(data.length);
            image.compressToJpeg(new Rect(0, 0, height, width), 100, stream);

            try
            {
                byte[] bytes = stream.toByteArray();
                if (bytes != null && bytes.length > 0)
                {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap != null)
                    {
                        // Scaled to the screen area below the status bar; only a non-null result
                        // reaches onSuccess, and decode or scaling errors are only printed.
                        Bitmap finalBitmap = BitmapUtils.scaleToCover(bitmap, MainApplication.getInstance().getScreenWidth(), MainApplication.getInstance().getScreenHeight() - DensityUtil.getStatusBarHeight());
                        if (bitmapCallback != null && finalBitmap != null)
                        {
                            bitmapCallback.onSuccess(finalBitmap);
                        }
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

}
