/*
 * Camera preview helpers. setDisplayOrientation turns the sensor orientation and current display
 * rotation into the preview rotation. choosePreviewSize picks the largest-area supported size no
 * wider than 1920. buildPreviewFrame passes preview bytes to YuvConverter.rotateYuvData for
 * rotation and swaps the reported width and height.
 */
package com.dalnezo.makefont.commutil;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

/** 相机预览: 方向、预览尺寸、竖屏帧 */
public class CameraHelper {

    private static final CameraHelper instance = new CameraHelper();

    public static CameraHelper getInstance() {
        return instance;
    }

    public void setDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // Converts the Surface rotation constant into degrees, and any other value becomes 0.
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
        // A front camera is mirrored, so its rotation is subtracted from 360. With front
        // orientation 270 and display 90 the result is (360 - 0) % 360 = 0. A back camera with
        // orientation 90 and display 0 gives 90.
        int result = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360 : (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(result);
    }

    /** 最大的不超过 1920 宽的预览尺寸 {宽, 高}, 没有时为 {0, 0} */
    public static int[] choosePreviewSize(List<Camera.Size> sizes) {
        int[] best = {0, 0};
        // A null or empty list skips the loop and returns {0, 0}.
        for (int i = 0; sizes != null && i < sizes.size(); i++) {
            Camera.Size s = sizes.get(i);
            // A strict comparison keeps the first of two equal-area sizes. 1920x1080 beats
            // 1280x720, and 2560x1440 is skipped for width.
            if (s.width <= 1920 && s.width * s.height > best[0] * best[1]) {
                best[0] = s.width;
                best[1] = s.height;
            }
        }
        return best;
    }

    /** 横屏的 NV21 预览帧转为竖屏 (顺时针 90°); onlyIfLandscape 为 true 时竖屏帧原样返回 */
    public static YuvConverter.YuvFrame buildPreviewFrame(byte[] data, int width, int height, boolean onlyIfLandscape) {
        YuvConverter.YuvFrame frame = new YuvConverter.YuvFrame();
        // When onlyIfLandscape is false, even portrait frames are rotated.
        if (onlyIfLandscape && width <= height) {
            frame.data = data;
            frame.width = width;
            frame.height = height;
        } else {
            frame.data = YuvConverter.rotateYuvData(data, width, height);
            // Rotation swaps the dimensions, so a 1280x720 input gives width 720 and height 1280.
            frame.width = height;
            frame.height = width;
        }
        return frame;
    }
}
