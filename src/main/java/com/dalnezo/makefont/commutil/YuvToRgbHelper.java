/*
 * Holds one shared converter from NV21 frame bytes to a Bitmap, sized by the width and height
 * given to initialize. On API 17 and later, initialize also sets up RenderScript allocations.
 * convertToBitmap, however, works only through a JPEG round trip with YuvImage and BitmapFactory,
 * so initialize must run before the first conversion to set the frame size.
 */
package com.dalnezo.makefont.commutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.Log;

import com.dalnezo.makefont.MainApplication;

import java.io.ByteArrayOutputStream;

/**
 * yuv 转 argb helper
 * <p>
 * yuv 转 argb 辅助类. 得到 bitmap
 */

public class YuvToRgbHelper {

    private RenderScript renderScript;
    private ScriptIntrinsicYuvToRGB yuvToRgbScript;
    private Allocation inputAllocation;
    private Allocation outputAllocation;

    private static YuvToRgbHelper instance;

    private int width;
    private int height;

    private byte[] rgbBuffer;

    /**
     * Creates the single instance lazily, checking again inside the class lock so two threads
     * cannot both construct it.
     */
    public static YuvToRgbHelper getInstance() {
        if (instance == null) {
            synchronized (YuvToRgbHelper.class) {
                if (instance == null)
                    instance = new YuvToRgbHelper();
            }
            return instance;
        }
        return instance;
    }

    public void initialize(int width, int height) {
        this.width = width;
        this.height = height;

        if (supportsRenderScript()) {
            Log.i("YuvToRGBHelper", "Devices support new and fast interfaces.......");

            // The RenderScript objects are built only on the first call; later calls with another
            // size update width and height but keep the allocations sized for the first.
            if (renderScript == null) {
                renderScript = RenderScript.create(MainApplication.getInstance());
                yuvToRgbScript = ScriptIntrinsicYuvToRGB.create(renderScript, Element.RGB_888(renderScript));

                // Create the input allocation
                Type.Builder yuvType = new Type.Builder(renderScript, Element.U8(renderScript))
                        .setX((width * height * 3) / 2);
                // The input holds one NV21 frame as bytes, width*height*3/2; for example, 1280x720
                // gives 1382400.
                inputAllocation = Allocation.createTyped(renderScript, yuvType.create(),
                        Allocation.USAGE_SCRIPT);

                // Create the output allocation
                Type.Builder rgbType = new Type.Builder(renderScript, Element.RGBA_8888(renderScript))
                        .setX(width)
                        .setY(height);
                outputAllocation = Allocation.createTyped(renderScript, rgbType.create(),
                        Allocation.USAGE_SCRIPT);

                // Four bytes per pixel, matching the RGBA output allocation.
                rgbBuffer = new byte[width * height * 4];
            }
        } else {
            Log.e("YuvToRGBHelper", "Devices not support fast interfaces.......");
        }
    }

    /**
     * 得到bitmap
     */
    public Bitmap convertToBitmap(byte[] data) {
        Bitmap bitmap = null;

        // The frame is read with the dimensions from initialize, so data must hold at least one
        // NV21 frame of that size.
        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21,
                this.width, this.height, null);
        ByteArrayOutputStream outputstream = new ByteArrayOutputStream(data.length);
        // Compresses the whole frame at quality 100 and decodes the JPEG back into a Bitmap; a
        // failed compress leaves the result null.
        if(yuvImage.compressToJpeg(new Rect(0, 0,
                this.width, this.height), 100, outputstream)) {
            byte[] jdata = outputstream.toByteArray();
            bitmap =  BitmapFactory.decodeByteArray(jdata, 0, jdata.length);
        }

        return bitmap;
    }

    private boolean supportsRenderScript() {
        // The threshold is API level 17, JELLY_BEAN_MR1.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
