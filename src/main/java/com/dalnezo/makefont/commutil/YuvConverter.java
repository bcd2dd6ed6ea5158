/*
 * Converts a Bitmap's pixels into a YUV 4:2:0 semi-planar byte array, and rotates such arrays by
 * 90 degrees; YuvFrame is a plain holder for a frame's bytes and size. bitmapToYuv420sp reads the
 * ARGB pixels and fills the array through fillYuv420sp. If the first array size overflows, it
 * enlarges the array once and retries. Checked exceptions escape unchecked through rethrow.
 */
package com.dalnezo.makefont.commutil;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * yuv 转化
 * <p>
 * convert argb data to yuv data
 */

public class YuvConverter {

    public static class YuvFrame {
        public byte[] data;
        public int width;
        public int height;
    }

    public static byte[] bitmapToYuv420sp(int inputWidth, int inputHeight, Bitmap bitmap) {
        try {

            Log.i("qHp", "inputWidth = " + inputWidth + "   inputHeight= " + inputHeight + "   bitmap.w= " + bitmap.getWidth() + "  h=" + bitmap.getHeight());

            // getPixels reads inputWidth by inputHeight pixels from the top-left corner, so the
            // bitmap must be at least that large or it throws.
            int[] argb = new int[inputWidth * inputHeight];
            //取得所有像素存放到数组中
            bitmap.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);
            // This size is exact for even dimensions: 640x480 gives 307200 luma bytes plus 153600
            // chroma bytes.
            byte[] yuv420sp = new byte[inputWidth * inputHeight * 3 / 2];

            try {
                fillYuv420sp(yuv420sp, argb, inputWidth, inputHeight);
            } catch (Exception e) {
                e.printStackTrace();

                //可能会因为输入数组大小不够而倒是溢出异常,按宽高向上取整的色度大小重新分配再试试.
                try {
                    // Rounds chroma up in each dimension. For 3x3, the first size is 13, but
                    // chroma is sampled at columns 0 and 2 on rows 0 and 2, giving 4 pairs, so 9 +
                    // 8 = 17 bytes are needed; this formula gives 9 + 2*2*2 = 17.
                    yuv420sp = new byte[inputWidth * inputHeight + ((inputWidth + 1) / 2) * ((inputHeight + 1) / 2) * 2];
                    fillYuv420sp(yuv420sp, argb, inputWidth, inputHeight);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    throw new Exception("还是数组越界!!!!!!!!!!!!!");
                }

            }

            // The caller's bitmap is recycled after a successful conversion and must not be used
            // again.
            bitmap.recycle();
            return yuv420sp;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    static void fillYuv420sp(byte[] yuv420sp, int[] argb, int inputWidth, int inputHeight) {

        final int frameSize = inputWidth * inputHeight;
        int yIndex = 0;
        // Chroma pairs start right after the full luma plane.
        int uvIndex = frameSize;
        int index = 0;
        int R, G, B, Y, U, V;
        Log.i("qHp", "frameSize = " + frameSize + "   yuv420sp length= " + yuv420sp.length);
        for (int j = 0; j < inputHeight; j++) {
            for (int i = 0; i < inputWidth; i++) {
                R = (argb[index] & 0xff0000) >> 16;
                G = (argb[index] & 0xff00) >> 8;
                B = (argb[index] & 0xff) >> 0;

                // well known RGB to YUV algorithm
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                // Worked example: white (255,255,255) gives Y 235 and both chroma values 128;
                // black gives Y 16 and chroma 128.
                V = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                U = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                // NV21 has a plane of Y and interleaved planes of VU each sampled by a factor of 2
                //    meaning for every 4 Y pixels there are 1 V and 1 U.  Note the sampling is every other
                //    pixel AND every other scanline.
                yuv420sp[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
                // On even rows j*width is even, so index parity equals column parity; one chroma
                // pair is taken per 2x2 block, from its top-left pixel, and odd rows write none.
                if (j % 2 == 0 && index % 2 == 0) {
                    // This only logs; the write below then throws ArrayIndexOutOfBoundsException,
                    // which triggers the larger retry in bitmapToYuv420sp.
                    if (uvIndex >= yuv420sp.length) {
                        Log.e("qHp", "ERROR !!!!!!!!!!!!!!!!!! YUV change out of array");
                    }
                    // The first byte of each pair comes from the 112*R formula held in U, and the
                    // second from the 112*B formula held in V; both are clamped to 0-255.
                    yuv420sp[uvIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
                    yuv420sp[uvIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
                }
                index++;
            }
        }

    }

    public static byte[] rotateYuvData(byte[] data, int width, int height) {
        // The output is rotated 90 degrees clockwise, so it reads as a frame height wide and width
        // tall.
        byte[] yuv = new byte[(int) ((width * height) * 1.5)];
        // Rotate the Y luma
        int i = 0;
        // Each source column becomes one output row, read from the bottom scanline upward.
        for (int x = 0; x < width; ++x) {
            for (int y = height - 1; y >= 0; --y) {
                yuv[i] = data[y * width + x];
                ++i;
            }
        }
        // Rotate the U and V color components
        i = width * height;
        int U_index = 0;
        int V_index = 0;
        for (int x = 0; x < width; x += 2) {
            for (int y = (int) (height / 2) - 1; y >= 0; --y) {
                // Chroma rows are width bytes long; each even x addresses one interleaved pair,
                // copied in the same bottom-up order.
                U_index = width * y + width * height + x;
                V_index = U_index + 1;
                yuv[i] = data[U_index];
                ++i;
                yuv[i] = data[V_index];
                ++i;
            }
        }

        return yuv;

    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Type erasure makes this cast unchecked, and T is inferred as RuntimeException at the
        // call site, so checked throwables pass without a throws clause; the method never returns
        // normally.
        throw (T) thrown;
    }

}
