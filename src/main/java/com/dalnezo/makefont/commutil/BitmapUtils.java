/*
 * Decodes, scales, crops, composites, recolors and encodes Android bitmaps, copies images into the
 * shared camera album, and renders text in a downloaded TTF font onto sample images saved per
 * font. The class holds no state; each static method works alone, apart from a few internal
 * chains. decodeScaledFile relies on computeSampleSize, which relies on computeRawSampleSize.
 * composeShareCard pulls its second image through loadRawBitmapScaled, and invertAndSave writes
 * through writePngFile. The five render methods name their output through findFontFileName before
 * saving it with FileUtil. Readers and converters mostly log failures and return null, while
 * saveJpegFile, writePngFile and invertAndSave rethrow the original exception through sneakyThrow.
 */
package com.dalnezo.makefont.commutil;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.commutil.http.StringUtil;
import com.dalnezo.makefont.createrttf.write.handView.model.TracePoint;
import com.dalnezo.makefont.javaBean.FontDir;
import com.dalnezo.makefont.javaBean.FontImageItem;
import com.dalnezo.makefont.product.FontImportActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 操作Bitmap的工具类
 */
public class BitmapUtils {

    /**
     * Encodes the bitmap losslessly as PNG into memory; the quality value is ignored for PNG.
     * Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the full encoded
     * data after close.
     */
    public static byte[] toPngBytes(Bitmap bitmap)
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        try
        {
            outputStream.flush();
            outputStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return outputStream.toByteArray();
    }




    /**
     * Makes a single connection with no timeouts and no response-code check. An HTTP error status
     * makes getInputStream throw IOException, which is caught, so the method returns null. It also
     * returns null when the body is not a decodable image.
     */
    public static Bitmap downloadBitmap(String strurl) {
        String strUrl = strurl;

        URL url;
        Bitmap bitmap = null;
        try {
            url = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Sends a fixed Referer header with the request.
            conn.setRequestProperty("Referer", "https://image.fontapp.example");
            Logger.logError("test", "download image url=" + strUrl);
            conn.setDoInput(true);
            conn.connect();
            // 将得到的数据转化成InputStream
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Decodes a raw resource at full size, then stretches each axis independently to exactly
     * toWidth by toHeight, so the aspect ratio can change. For example, 200x100 to 100x100 gives
     * scales 0.5 and 1.0. Returns null when the resource is missing, when decoding fails, or on
     * OutOfMemoryError.
     */
    public static Bitmap loadRawBitmapScaled(int drawableId, int toWidth, int toHeight) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // These purge and share hints are deprecated and ignored on Lollipop and later; the
            // decode works the same without them.
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            InputStream in = MainApplication.getInstance().getResources().openRawResource(drawableId);
            try {
                bitmap = BitmapFactory.decodeStream(in, null, opt);
            } finally {
                // The finally block closes the resource stream even when decodeStream throws,
                // including OutOfMemoryError.
                FontImportActivity.closeQuietly(in);
            }
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // An already exact size skips the extra copy; filter=true gives bilinear smoothing
            // when stretching.
            if (width != toWidth || height != toHeight) {
                float scaleWidth = ((float) toWidth) / width;
                float scaleHeight = ((float) toHeight) / height;
                Matrix matrix = new Matrix();
                matrix.setScale(scaleWidth, scaleHeight);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Same decode as loadRawBitmapScaled but without resizing; the result is null on a missing
     * resource, a decode failure or OutOfMemoryError.
     */
    public static Bitmap loadRawBitmap(int drawableId) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            InputStream in = MainApplication.getInstance().getResources().openRawResource(drawableId);
            try {
                bitmap = BitmapFactory.decodeStream(in, null, opt);
            } finally {
                FontImportActivity.closeQuietly(in);
            }
            return bitmap;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将bitmap保存到指定路径，PNG格式
     *
     * @param bitmap
     * @param dir
     */
    public static void savePngWithDirs(Bitmap bitmap, String dir, int quality) {
        // The dir argument is used as the full target file path; only its parent directories are
        // created. IO errors are printed, not rethrown, so callers get no signal of failure.
        File file = new File(dir);
        ensureParentDir(file);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            if (bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos)) {
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 确保保存文件的时候，目录文件夹都存在
     *
     * @param file
     */
    private static void ensureParentDir(File file) {
        // The path must contain a parent component, because getParent() supplies the directory to
        // create.
        File dir = new File(file.getParent());
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of the given size; the view must already be laid
     * out for anything to appear. If allocation itself runs out of memory, b stays null and null
     * is returned.
     */
    public static Bitmap createViewBitmap(View sample, int width, int height) {
        Bitmap b = null;
        try {
            b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            sample.draw(c);
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Returns a mutable copy of bmp1 with bmp2 drawn on top at y=0 and centred horizontally. For
     * example, widths 300 and 200 give bx=50; a wider bmp2 gives a negative bx and is clipped
     * equally on both sides.
     */
    public static Bitmap overlayBitmap(Bitmap bmp1, Bitmap bmp2) {
        Bitmap outBitmap = bmp1.copy(Bitmap.Config.ARGB_8888, true);
        android.graphics.Canvas canvas = new android.graphics.Canvas(outBitmap);
        canvas.drawColor(Color.TRANSPARENT);
        int bx = 0;
        if (bmp1.getWidth() != bmp2.getWidth()) {
            bx = (bmp1.getWidth() - bmp2.getWidth()) / 2;
        }
        Matrix m = new Matrix();
        canvas.drawBitmap(bmp1, m, null);
        canvas.drawBitmap(bmp2, bx, 0, null);
        return outBitmap;
    }

    /**
     * Scales uniformly so the width becomes dstWidth and the height follows by the same factor,
     * e.g. 400x300 to width 200 gives s1=0.5 and 200x150, without filtering. When the width
     * already matches, an immutable ARGB_8888 copy is returned instead.
     */
    public static Bitmap scaleToWidth(Bitmap src, int dstWidth) {
        Bitmap dstBmp = null;
        if (src.getWidth() != dstWidth) {
            Matrix matrix = new Matrix();
            float s1 = (float) dstWidth / ((float) src.getWidth());
            matrix.setScale(s1, s1);
            dstBmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
        } else {
            dstBmp = src.copy(Bitmap.Config.ARGB_8888, false);
        }
        return dstBmp;
    }

    /**
     * Two-pass decode: the first pass reads only the bounds, the sample size is chosen so the
     * pixel count nears toWidth*toHeight, and the second pass decodes and stretches to the exact
     * size. For example, 4000x3000 to 400x300 gives a raw factor of 10, rounded to 16, which
     * decodes about 250x188 and is then stretched to 400x300.
     */
    public static Bitmap decodeScaledFile(String filePath, int toWidth, int toHeight) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opt);
        opt.inSampleSize = computeSampleSize(opt, -1, toWidth * toHeight);
        opt.inJustDecodeBounds = false;

        Bitmap bitmap = null;
        try {
            // If the file cannot be decoded, bitmap is null and getWidth throws
            // NullPointerException, which the catch below absorbs, so the method returns null.
            bitmap = BitmapFactory.decodeFile(filePath, opt);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width != toWidth || height != toHeight) {
                float scaleWidth = ((float) toWidth) / width;
                float scaleHeight = ((float) toHeight) / height;
                Matrix matrix = new Matrix();
                matrix.setScale(scaleWidth, scaleHeight);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Compute the sample size as a function of minSideLength
     * and maxNumOfPixels.
     * minSideLength is used to specify that minimal width or height of a
     * bitmap.
     * maxNumOfPixels is used to specify the maximal size in pixels that is
     * tolerable in terms of memory usage.
     * <p>
     * The function returns a sample size based on the constraints.
     * Both size and minSideLength can be passed in as -1
     * which indicates no care of the corresponding constraint.
     * The functions prefers returning a sample size that
     * generates a smaller bitmap, unless minSideLength = -1.
     * <p>
     * Also, the function rounds up the sample size to a power of 2 or multiple
     * of 8.
     */
    private static int computeSampleSize(BitmapFactory.Options options,
                                        int minSideLength, int maxNumOfPixels) {
        // Raw factors up to 8 round up to the next power of two (3 becomes 4, 5 becomes 8); larger
        // factors round up to a multiple of 8 (10 becomes 16, 17 becomes 24).
        int initialSize = computeRawSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * lowerBound is the smallest factor keeping the pixel count within maxNumOfPixels; upperBound
     * is the largest keeping both sides at least minSideLength, or 128 when unconstrained.
     */
    private static int computeRawSampleSize(BitmapFactory.Options options,
                                            int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength));
        // When the constraints conflict, the memory limit wins. For example, a lowerBound of 200
        // against the default upperBound of 128 returns 200.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }
        if ((maxNumOfPixels == -1) &&
                (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * 保存文件到SD中
     *
     * @param b
     * @param imagePathString
     */
    public static void saveJpegFile(Bitmap b, String imagePathString, int quality) {
        // Creates missing parent directories and deletes any existing file before writing a JPEG
        // at the given quality. Any failure is rethrown unchanged through sneakyThrow, so callers
        // see the original IOException even though none is declared.
        try {
            File myCaptureFile = new File(imagePathString);
            if (!myCaptureFile.getParentFile().exists()) {
                myCaptureFile.getParentFile().mkdirs();
            }
            if (myCaptureFile.exists()) {
                myCaptureFile.delete();
            }
            FileOutputStream bos = new FileOutputStream(myCaptureFile);
            b.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            bos.flush();
            bos.close();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Same as saveJpegFile but as PNG, where quality is ignored. An existing file is not deleted
     * first, because FileOutputStream truncates it on open.
     */
    public static void writePngFile(Bitmap b, String pngPath, int quality) {
        try {
            File f = new File(pngPath);
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            FileOutputStream bos = new FileOutputStream(f);
            b.compress(Bitmap.CompressFormat.PNG, quality, bos);
            bos.flush();
            bos.close();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Keeps a circle inscribed in the centred square of side min(width, height) and makes
     * everything else transparent, at the original size. For example, 300x200 gives the rect
     * (50,0)-(250,200) and a radius of 100. The radius uses integer division, so an odd side of
     * 201 gives 100.
     */
    public static Bitmap toRoundedBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx = height / 2;
        int left, top, right, bottom;
        if (width > height) {
            left = (width - height) / 2;
            top = 0;
            right = left + height;
            bottom = height;

        } else if (height > width) {
            roundPx = width / 2;

            left = 0;
            top = (height - width) / 2;
            right = width;
            bottom = top + width;

        } else {
            left = 0;
            top = 0;
            right = width;
            bottom = height;
        }

        // 结果与原图同尺寸，只保留中间正方形区域内的圆形部分
        Bitmap roundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundBitmap);
        // Only the opacity of this fill matters: under SRC_IN the drawn bitmap's pixels replace
        // the gray wherever the circle is opaque.
        int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(left, top, right, bottom);
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);// 设置画笔无锯齿

        canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas
        paint.setColor(color);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);// 画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 设置两张图片相交时的模式
        // Using the same rect for source and destination copies the pixels in place without
        // scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint); // 以Mode.SRC_IN模式合并bitmap和已经draw了的Circle

        return roundBitmap;
    }

    // 拷贝缓存文件到系统相册文件夹
    public static void saveCachedImageToAlbum(String imgUrl) {
        // Looks up the file that the image loader cached for this URL and returns silently if that
        // file does not exist.
        ImageLoader loader = ImageLoader.getInstance();
        File file = new File(loader.getDiskCache().get(imgUrl).getPath());
        if (!file.exists()) {
            return;
        }
        try {
            // 如果系统图库目录不存在，则创建
            File albumDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera");
            if (!albumDir.exists()) {
                albumDir.mkdirs();
            }

            // 拷贝到系统图库
            String newPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/" + System.currentTimeMillis() + ".jpg";
            File newFile = new File(newPath);
            FileUtil.copyFile(file, newFile);

            // 提示
            String tips = MainApplication.getInstance().getResources().getString(R.string.pic_has_saved);
            ToastUtil.showIn(MainApplication.getInstance(), tips, ToastUtil.defaultDuration);

            // 通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + newPath));
            MainApplication.getInstance().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 拷贝本地文件到系统相册文件夹
    public static boolean copyFileToCameraAlbum(String picPath) {
        // Returns true only when the copy and the scan broadcast finish without an exception. It
        // returns false when the source is missing or anything throws. No toast is shown, and the
        // copy gets a .png extension.
        File file = new File(picPath);
        if (!file.exists()) {
            return false;
        }
        try {
            // 如果系统图库目录不存在，则创建
            File albumDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera");
            if (!albumDir.exists()) {
                albumDir.mkdirs();
            }

            // 拷贝到系统图库
            String newPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/" + System.currentTimeMillis() + ".png";
            File newFile = new File(newPath);
            FileUtil.copyFile(file, newFile);

            // 通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + newPath));
            MainApplication.getInstance().sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void invertAndSave(File srcFile, String destPathString, int size) {
        try {
            // A missing or zero-length source fails early; like every failure here, it is rethrown
            // unchanged through sneakyThrow.
            if (!srcFile.exists() || srcFile.length() <= 0) {
                throw new Exception("file not fond");
            }
            Bitmap theCaptured = BitmapFactory.decodeFile(srcFile.getAbsolutePath());
            if (theCaptured == null) {
                throw new Exception("get src bitmap is null");
            }

            int swidth, sheight;

            sheight = theCaptured.getHeight();
            swidth = theCaptured.getWidth();

            // 白色像素变透明，其余像素变白色
            int[] allpixels = new int[sheight * swidth];
            theCaptured.getPixels(allpixels, 0, swidth, 0, 0, swidth,
                    sheight);
            for (int i = 0; i < sheight; i++) {
                for (int j = 0; j < swidth; j++) {
                    // Only exactly opaque white (0xFFFFFFFF) becomes transparent; every other
                    // value, including near-white and already transparent pixels, becomes opaque
                    // white. Dark strokes on white therefore become white strokes on a transparent
                    // background.
                    if (allpixels[i * swidth + j] == Color.WHITE) {
                        allpixels[i * swidth + j] = Color.TRANSPARENT;
                    } else {
                        allpixels[i * swidth + j] = Color.WHITE;
                    }

                }
            }

            Bitmap zoomimage = Bitmap
                    .createBitmap(
                            swidth,
                            sheight,
                            Bitmap.Config.ARGB_8888);
            zoomimage.setPixels(allpixels, 0, swidth, 0, 0, swidth,
                    sheight);
            // The decoded source is recycled once its pixels have been copied, to free its memory
            // before scaling.
            theCaptured.recycle();

            // Scales uniformly so the width equals size; for example, 600x800 with size 300 gives
            // s1=0.5 and 300x400.
            if (zoomimage.getWidth() != size) {
                Matrix matrix = new Matrix();
                // 加入缩放操作
                float s1 = (float) size / (float) zoomimage.getWidth();
                matrix.setScale(s1, s1);

                zoomimage = Bitmap.createBitmap(zoomimage, 0, 0,
                        zoomimage.getWidth(), zoomimage.getHeight(),
                        matrix, false);
            }
            BitmapUtils.writePngFile(zoomimage, destPathString, 100);

            zoomimage.recycle();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Chooses the larger of the two ratios, so the result covers the whole paper and overflows one
     * dimension while keeping the aspect ratio. For example, 100x200 onto 300x300 gives ratios 1.5
     * and 3, so 3 is used and the result is 300x600.
     */
    public static Bitmap scaleToCover(Bitmap bitmap, int paperWidth, int paperHeight) {
        if (bitmap == null || paperWidth == 0 || paperHeight == 0)
            return null;

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float ratioHeight = ((float) paperHeight) / bitmapHeight;
        float ratioWidth = ((float) paperWidth) / bitmapWidth;
        Matrix matrix = new Matrix();
        float bm_zoom = (ratioHeight > ratioWidth) ? ratioHeight : ratioWidth;
        matrix.setScale(bm_zoom, bm_zoom);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
    }

    /**
     * Makes one attempt with a 10 s connect timeout and a 5 s read timeout, and decodes only when
     * the status is 200. Other statuses are logged, and they and exceptions return null. The
     * finally block disconnects even after the return inside try, once decoding has finished.
     */
    public static Bitmap downloadBitmapWithRetry(String strUrl) {
        URL url;
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            url = new URL(strUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Referer", "https://image.fontapp.example");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(5000);
            conn.connect();
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                // 将得到的数据转化成InputStream
                InputStream is = conn.getInputStream();
                // 将InputStream转换成bitmap数据
                bitmap = BitmapFactory.decodeStream(is);
                return bitmap;
            } else {
                Log.d("lyf--", "访问失败===responseCode：" + responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return null;
    }

    /**
     * 保存带有透明背景的图片
     *
     * @param bitmap
     * @param pathFile
     */
    public static void savePngToFile(Bitmap bitmap, File pathFile) {
        // PNG keeps the alpha channel, so transparent areas survive. No directories are created,
        // so the parent must already exist; a missing one surfaces as a printed
        // FileNotFoundException.
        try {
            FileOutputStream fos = new FileOutputStream(pathFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * width and height are target pixel sizes, applied independently. For example, 200x100 to
     * (100, 100) gives factors 0.5 and 1.0, so the aspect ratio can change.
     */
    public static Bitmap scaleByRatio(Bitmap bitmap, float width, float height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = (1 * width) / w;
        float scaleHeight = (1 * height) / h;
        matrix.postScale(scaleWidth, scaleHeight); // 长和宽放大缩小的比例
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        return bitmap;
    }

    /**
     * 从图片左上角剪裁出一个指定比例的图片
     *
     * @param bitmap       原图
     * @param widthRatio   宽比例
     * @param heightRatio  高比例
     * @return
     */
    public static Bitmap cropToAspect(Bitmap bitmap, float widthRatio, float heightRatio) {
        // Keeps the full width and derives the height, truncated. For example, width 300 with
        // ratios 4:3 gives (int)(300*3/4) = 225. The ratios must not make the crop taller than the
        // source, otherwise createBitmap throws IllegalArgumentException.
        int width = bitmap.getWidth();
        int height = (int)(width * heightRatio / widthRatio);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, null, false);
    }

    /**
     * 保存压缩后的图片
     *
     * @param bitmap
     * @param pathFile
     */
    public static void saveCompressedJpeg(Bitmap bitmap, File pathFile) {
        // Re-encodes until the JPEG is at most 1024 KB. Integer division means the loop runs while
        // the data is at least 1025 KB (1,049,600 bytes).
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        //将图片保存到ByteArrayOutputStream中
        int quality = 80;
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        //计算图片的大小，如果大于1（M）则压缩，否则直接写入文件
        while ((outputStream.toByteArray().length / 1024) > 1024) {
            outputStream.reset();
            // Quality steps 80, 60, 40, 20. The next step would be 0, so it re-encodes at 20 and
            // stops, and the file can still exceed the limit.
            quality -= 20;
            if (quality < 20) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, outputStream);
                break;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        }
        try {
            FileOutputStream fos = new FileOutputStream(pathFile);
            //将数据写入文件
            fos.write(outputStream.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 合成分享所需要的带二维码的图片（尺寸固定规格）
     *
     * @param scaleBg
     * @param scaleErweima
     * @param fontName
     * @return
     */
    public static Bitmap composeShareCard(Context context, Bitmap scaleBg, Bitmap scaleErweima, String fontName) {
        // Builds a card as wide as scaleBg and width_236 taller. It stacks the background, a white
        // band, a faint divider, scaleErweima, the font name centred, a QR image from a raw
        // resource, and a fixed caption. scaleErweima is recycled here, so the caller must not use
        // it afterwards. A null background returns null.
        if (scaleBg == null) return null;
        int backEndHeight = context.getResources().getDimensionPixelSize(R.dimen.width_236);
        int shareCardHeight1 = scaleBg.getHeight() + backEndHeight;

        int shareCardHeight = shareCardHeight1;
        int shareCardWidth = scaleBg.getWidth();
        Bitmap bMap = Bitmap.createBitmap(shareCardWidth, shareCardHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bMap);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        // 填充背景
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(R.color.black));
        try {
            canvas.drawBitmap(scaleBg, 0, 0, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 填充下面的白色背景(白布)
        paint.setColor(context.getResources().getColor(R.color.white));
        // The band's top equals scaleBg's height, so it exactly fills the extra area below the
        // background.
        canvas.drawRect(0, shareCardHeight - context.getResources().getDimensionPixelSize(R.dimen.width_236),
                shareCardWidth, shareCardHeight, paint);

        // 填充下面的分隔线
        paint.setColor(context.getResources().getColor(R.color.black));
        // setColor replaces the whole ARGB value, so the alpha of 38 out of 255 (about 15%) has to
        // be set after it.
        paint.setAlpha(38);
        int dashLineLeft = context.getResources().getDimensionPixelSize(R.dimen.width_22);
        int dashLineTop = scaleBg.getHeight() + context.getResources().getDimensionPixelSize(R.dimen.width_21);
        int dashLineRight = shareCardWidth - context.getResources().getDimensionPixelSize(R.dimen.width_22);
        int dashLineBottom = context.getResources().getDimensionPixelSize(R.dimen.width_1) + dashLineTop;
        canvas.drawRect(dashLineLeft, dashLineTop, dashLineRight, dashLineBottom, paint);

        // 填充头像
        paint.setColor(context.getResources().getColor(R.color.black));
        paint.setAlpha(255);
        int halfWidth = shareCardWidth / 2;
        int headX = halfWidth - context.getResources().getDimensionPixelSize(R.dimen.width_21);
        // The image is drawn with its top left at the top edge of the white band.
        int leftHeadY = scaleBg.getHeight();
        canvas.drawBitmap(scaleErweima, headX, leftHeadY, paint);
        scaleErweima.recycle();
        // 填充字体名称
        leftHeadY = shareCardHeight - context.getResources().getDimensionPixelSize(R.dimen.width_168);
        paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.size_16));
        paint.setColor(context.getResources().getColor(R.color.input_normal_color));
        // 计算起始位置
        float textLength = paint.measureText(fontName);
        // With the default left alignment, starting at (width - measured width) / 2 centres the
        // text; the y value is the baseline, not the top.
        canvas.drawText(fontName, ((int) (shareCardWidth - textLength)) / 2, leftHeadY, paint);

        // 填充二维码
        int erweimaLimitLeft = context.getResources().getDimensionPixelSize(R.dimen.width_72);
        int erweimaLeft = halfWidth - context.getResources().getDimensionPixelSize(R.dimen.width_36);
        int erweimaTop = context.getResources().getDimensionPixelSize(R.dimen.width_62);
        // The QR image's top sits width_72 + width_62 above the card's bottom edge, so its bottom
        // edge lands width_62 above it.
        int backEndTop = shareCardHeight - erweimaLimitLeft - erweimaTop;
        paint.setColor(context.getResources().getColor(R.color.black));
        // If the raw resource fails to load, drawBitmap throws on the null bitmap; the catch lets
        // the card be returned without the QR image.
        try {
            Bitmap scaleErweima2 = BitmapUtils.loadRawBitmapScaled(
                    R.drawable.qrcode_product_detail, erweimaLimitLeft, erweimaLimitLeft);
            canvas.drawBitmap(scaleErweima2, erweimaLeft, backEndTop, paint);
            scaleErweima2.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 填充底部说明文字
        int desX = halfWidth - context.getResources().getDimensionPixelSize(R.dimen.width_37);
        int desY = shareCardHeight - context.getResources().getDimensionPixelSize(R.dimen.width_44);
        paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.size_12));
        paint.setColor(context.getResources().getColor(R.color.input_normal_color));
        canvas.drawText("来自手迹造字", desX, desY, paint);

        canvas.save();
        canvas.restore();
        // Logs the card's memory in whole MiB; ARGB_8888 uses 4 bytes per pixel.
        Logger.logError("qHp", "分享底图占用内存 = " + (bMap.getByteCount() / 1024 / 1024));
        return bMap;
    }

    /**
     * Turns pixels that exactly equal c, including their alpha, into transparent; anti-aliased
     * pixels close to c stay unchanged. The result is a new bitmap built from the pixel array in
     * the original's config.
     */
    public static Bitmap removeColor(Bitmap original, int c) {
        int[] pixels = new int[original.getWidth() * original.getHeight()];
        original.getPixels(pixels, 0, original.getWidth(), 0, 0, original.getWidth(), original.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = pixels[i] == c ? Color.TRANSPARENT : pixels[i];
        }
        return Bitmap.createBitmap(pixels, original.getWidth(), original.getHeight(), original.getConfig());
    }


    /**
     * Picks a background by getBgNum: "17" to "21" map to five drawables, and any other value
     * keeps the default, which is the same as "17". It draws text centred in the font's downloaded
     * TTF and saves the image under the type "1" name. It returns that file name.
     */
    public static String renderFontFaceSample(Context context,FontDir dir, String text){
        String path = dir.getBgNum();
        int bitmapId = R.drawable.font_face_pic6;
        switch (path){
            case "17":
                bitmapId = R.drawable.font_face_pic6;
                break;
            case "18":
                bitmapId = R.drawable.font_face_pic7;
                break;
            case "19":
                bitmapId = R.drawable.font_face_pic8;
                break;
            case "20":
                bitmapId = R.drawable.font_face_pic9;
                break;
            case "21":
                bitmapId = R.drawable.font_face_pic10;
                break;
        }
        Bitmap srcBitmap  = BitmapFactory.decodeResource(context.getResources(), bitmapId);
        // decodeResource returns an immutable bitmap, and a Canvas needs a mutable one, hence the
        // copy.
        Bitmap samplePic = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Only the height is checked. A background that is already 294 high keeps its own width;
        // any other is stretched to 620x294.
        if(samplePic.getHeight()!=294){
            samplePic = Bitmap.createScaledBitmap(samplePic,620,294,true);
        }
        Canvas canvas = new Canvas(samplePic);
        Paint paint=new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(8);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setTextSize((float) 53.4);
        paint.setTypeface(TypefaceCache.loadTypefaceFromFile(StoragePaths.getDownloadTtfDir() + dir.getFontName() + ".ttf"));
        paint.setColor(context.getResources().getColor(R.color.black));

        paint.setTextAlign(Paint.Align.CENTER);//以x居中
        //baseline=(bottom-top)/2-bottom
        Paint.FontMetrics fontMetrics=paint.getFontMetrics();
        // This is the offset from the vertical centre to the baseline that centres the glyph box.
        // For example, top=-50 and bottom=12 give 62/2 - 12 = 19, so the baseline sits 19 px below
        // the centre.
        float fontBase=(fontMetrics.bottom-fontMetrics.top)/2 - fontMetrics.bottom;
        canvas.drawText(text, (float) (samplePic.getWidth()*0.5), (float) (samplePic.getHeight()*0.5)+fontBase, paint);

        // The name comes from the font's existing type "1" entry, so the saved image replaces that
        // file.
        String index = findFontFileName(dir,"1");
        FileUtil.saveBitmap(samplePic, StoragePaths.getFacePicDir(dir.getFontId()), index);
        return index;
    }

    /**
     * Same approach as renderFontFaceSample with one fixed background: it is forced to 528x114
     * unless it is already 114 high, the text size is 43.2, and the file type is "2".
     */
    public static String renderFontNameSample(Context context, FontDir dir, String text){
        Bitmap srcBitmap  = BitmapFactory.decodeResource(context.getResources(), R.drawable.font_name_pic_write);
        Bitmap samplePic = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Logger.logError("qHp", "width1 = " + samplePic.getWidth() + "   height1 = " + samplePic.getHeight());
        if(samplePic.getHeight()!=114){
            samplePic = Bitmap.createScaledBitmap(samplePic,528,114,true);
        }
        Canvas canvas = new Canvas(samplePic);
        Logger.logError("qHp", "width2 = " + samplePic.getWidth() + "   height2 = " + samplePic.getHeight());
        Paint  paint=new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth((float) 5.2);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setTextSize((float) 43.2);
        paint.setTypeface(TypefaceCache.loadTypefaceFromFile(StoragePaths.getDownloadTtfDir() + dir.getFontName() + ".ttf"));
        paint.setColor(context.getResources().getColor(R.color.black));

        paint.setTextAlign(Paint.Align.CENTER);//以x居中
        //baseline=(bottom-top)/2-bottom
        Paint.FontMetrics fontMetrics=paint.getFontMetrics();
        float fontBase=(fontMetrics.bottom-fontMetrics.top)/2 - fontMetrics.bottom;
        canvas.drawText(text, (float) (samplePic.getWidth()*0.5), (float) (samplePic.getHeight()*0.5)+fontBase, paint);

        String index = findFontFileName(dir,"2");
        FileUtil.saveBitmap(samplePic, StoragePaths.getFacePicDir(dir.getFontId()), index);
        return index;
    }

    /**
     * The canvas is exactly the measured text width, truncated to an int, by 50 px, matching the
     * 50 px text size, on a transparent background. Centre alignment at half the width centres the
     * text horizontally. Empty text measures 0 wide, and createBitmap then throws
     * IllegalArgumentException.
     */
    public static String renderFontSampleText(Context context, FontDir dir, String text) {
        Paint  paint=new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(8);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setTextSize((float) 50);
        paint.setTypeface(TypefaceCache.loadTypefaceFromFile(StoragePaths.getDownloadTtfDir() + dir.getFontName() + ".ttf"));
        paint.setColor(context.getResources().getColor(R.color.black));
        paint.setTextAlign(Paint.Align.CENTER);//以x居中
        float baseLength = paint.measureText(text);
        //baseline=(bottom-top)/2-bottom
        Bitmap samplePic = Bitmap.createBitmap((int)baseLength, 50, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(samplePic);
        Paint.FontMetrics fontMetrics=paint.getFontMetrics();
        float fontBase=(fontMetrics.bottom-fontMetrics.top)/2 - fontMetrics.bottom;
        canvas.drawText(text, (float) (samplePic.getWidth()*0.5), (float) (samplePic.getHeight()*0.5)+fontBase, paint);

        String index = findFontFileName(dir,"3");
        FileUtil.saveBitmap(samplePic, StoragePaths.getFacePicDir(dir.getFontId()), index);
        return index;
    }

    /**
     * 渲染竖版文字
     * @param context
     * @param document
     * @param signName
     * @return
     */
    public static String renderVerticalText(Context context, FontDir document, String signName){
        // Lays the text out top to bottom in 50 px cells, five per column. Text longer than 10
        // chars returns "" and saves nothing. Up to 5 chars use one 50 px column at x=0. Six to
        // ten chars use a 120 px canvas: the first five go in the right column at x=70 and the
        // rest in the left column at x=0.
        int length = signName.length();
        if (length > 10) return "";
        int bitWidth = length <= 5 ? 50 : 120;
        Bitmap samplePic = Bitmap.createBitmap(bitWidth, 270, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(samplePic);
        Paint  paint=new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(8);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setTextSize((float) 50);
        paint.setTypeface(TypefaceCache.loadTypefaceFromFile(StoragePaths.getDownloadTtfDir() + document.getFontName() + ".ttf"));
        paint.setColor(context.getResources().getColor(R.color.black));
        paint.setTextAlign(Paint.Align.LEFT);
        //baseline=(bottom-top)/2-bottom
        Paint.FontMetrics fontMetrics=paint.getFontMetrics();
        float fontBase=(fontMetrics.bottom-fontMetrics.top)/2 - fontMetrics.bottom;
        // Baseline of the first cell: the 25 px cell centre plus the centring offset; each later
        // row adds 50, so five rows fill 250 of the 270 px height.
        float yPosition = fontBase + (float) (50 * 0.5);

        //位置数据列表
        List<TracePoint> locationList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            if (i < 5) {
                // Example: "ABCDEFG" puts A to E at x=70 in rows 0 to 4, and F and G at x=0 in
                // rows 0 and 1.
                locationList.add(new TracePoint(length <= 5 ? 0 : 70, yPosition + (i * 50), 0));
            } else {
                locationList.add(new TracePoint(0, (yPosition + ((i - 5) * 50)), 0));
            }
        }

        for (int i = 0; i < locationList.size(); i++) {
            // Each cell holds one UTF-16 unit, so a character made of a surrogate pair is split
            // across two cells.
            canvas.drawText(signName.substring(i, i + 1), locationList.get(i).getX(), locationList.get(i).getY(), paint);
        }
        String index = findFontFileName(document, "4");
        FileUtil.saveBitmap(samplePic, StoragePaths.getFacePicDir(document.getFontId()), index);
        return index;
    }

    /**
     * Draws the document text in up to three 13-char lines at x=80 and a right-aligned signature
     * with a short rule to its left. The background is forced to 656x380 unless it is already 380
     * high. It saves under the type "5" name.
     */
    public static String renderDocumentPreview(Context context, FontDir document, String signName) {
        Bitmap srcBitmap  = BitmapFactory.decodeResource(context.getResources(), R.drawable.font_face_pic_new);
        Bitmap samplePic = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if(samplePic.getHeight()!=380){
            samplePic = Bitmap.createScaledBitmap(samplePic,656,380,true);
        }
        Canvas canvas = new Canvas(samplePic);
        Logger.logError("qHp", "width = " + samplePic.getWidth() + "   height = " + samplePic.getHeight());
        Paint paint=new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth((float) 5.2);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setTextSize(40);
        paint.setTypeface(TypefaceCache.loadTypefaceFromFile(StoragePaths.getDownloadTtfDir() + document.getFontName() + ".ttf"));
        paint.setColor(context.getResources().getColor(R.color.black));
        paint.setTextAlign(Paint.Align.LEFT);

        // 正文每行13个字，最多三行，超出部分以...结尾
        if(document.getDocumentContent().length() >= 13){
            canvas.drawText(document.getDocumentContent().substring(0, 13), 80, 86.6f, paint);
            if (document.getDocumentContent().length() >= 26) {
                canvas.drawText(document.getDocumentContent().substring(13, 26), 80, 153.2f, paint);
                if(document.getDocumentContent().length() >= 39){
                    canvas.drawText(document.getDocumentContent().substring(26, 39) + (document.getDocumentContent().length() > 39 ? "..." : ""), 80, 220.0f, paint);
                }else if(document.getDocumentContent().length() != 26){
                    canvas.drawText(document.getDocumentContent().substring(26), 80, 220.0f, paint);
                }
            }else if (document.getDocumentContent().length() != 13) {
                canvas.drawText(document.getDocumentContent().substring(13), 80, 153.2f, paint);
            }
        }else{
            canvas.drawText(document.getDocumentContent(), 80, 86.6f, paint);
        }
        paint.setTextSize((float) 32.2);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(signName, (float) 586.6, (float) 340, paint);
        // Estimates the signature's left edge at 33.2 px per char plus a 69.2 px margin. For
        // example, width 656 with 4 chars gives 656 - 202 = 454, and the rule runs from 354 to
        // 440.8.
        float lineX = samplePic.getWidth() - ((signName.length() * 33.2f) + 69.2f);
        // Stroke width affects drawLine; the FILL style used for text ignores it.
        paint.setStrokeWidth((float) 1.32);
        canvas.drawLine(lineX - 100, (float) 326.6, lineX - 13.2f, (float) 326.6, paint);


        String index = findFontFileName(document, "5");
        FileUtil.saveBitmap(samplePic, StoragePaths.getFacePicDir(document.getFontId()), index);
        return index;
    }

    //查找该字体某类图片的文件名
    private static String findFontFileName(FontDir fontDir, String fileType) {
        // Scans every entry, and the last one whose type matches (ignoring case) wins. It returns
        // only the part after the final '/', e.g. "/a/b/3.png" gives "3.png". A path without '/'
        // is returned whole, and no match gives "".
        String filePath = "";
        for (FontImageItem item : fontDir.getFontFileList()) {
            if (item.getFileType().equalsIgnoreCase(fileType)) {
                filePath = item.getFilePath();
            }
        }

        if (StringUtil.isEmpty(filePath)) {
            filePath = "";
        } else {
            filePath = filePath.substring(filePath.lastIndexOf("/") + 1);
        }
        return filePath;
    }

    /**
     * Reads only the image header and returns {width, height}; if the file cannot be decoded, both
     * values are -1.
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
//不加载图片进内存，只获取高宽
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        int[] imageSize = new int[2];
        imageSize[0] = imageWidth;
        imageSize[1] = imageHeight;
        return imageSize;
    }

    /**
     * Returns the smallest Rect, with exclusive right and bottom, enclosing every pixel not equal
     * to 0, so a pixel with zero alpha but nonzero colour bits still counts. For example, content
     * at (2,3) and (5,1) gives left 2, top 1, right 6, bottom 4. A null or recycled bitmap, or one
     * with no content, gives an all-zero Rect.
     */
    public static Rect getContentBounds(Bitmap picOfWriteInBlackBoard) {
        Rect contentSize = new Rect();
        if (picOfWriteInBlackBoard == null || picOfWriteInBlackBoard.isRecycled()) {
            return contentSize;
        } else {
            int width = picOfWriteInBlackBoard.getWidth();
            int heigth = picOfWriteInBlackBoard.getHeight();
            int[] rgbs = new int[width * heigth];
            picOfWriteInBlackBoard.getPixels(rgbs, 0, width, 0, 0, width, heigth);
            boolean found = false;
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < heigth; j++) {
                    // Any value other than fully transparent counts as content. The fields are
                    // first set by the first content pixel found.
                    if (rgbs[i + j * width] != Color.TRANSPARENT) {
                        if (!found) {
                            contentSize.left = i;
                        } else if (contentSize.left > i) {
                            contentSize.left = i;
                        }

                        if (!found) {
                            contentSize.top = j;
                        } else if (contentSize.top > j) {
                            contentSize.top = j;
                        }

                        if (!found) {
                            contentSize.right = i + 1;
                        } else if (contentSize.right < i + 1) {
                            contentSize.right = i + 1;
                        }

                        if (!found) {
                            contentSize.bottom = j + 1;
                        } else if (contentSize.bottom < j + 1) {
                            contentSize.bottom = j + 1;
                        }
                        found = true;
                    }
                }
            }

            return contentSize;
        }

    }

    /**
     * Applies one uniform, filtered scale factor to both axes, e.g. 0.5 turns 400x300 into
     * 200x150.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float phone) {
        Matrix matrix;
        matrix = new Matrix();
        matrix.setScale(phone, phone);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * Returns null until the view has been laid out with a nonzero size; otherwise it returns a
     * full-size snapshot drawn through view.draw.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = null;
        if(view.getWidth()>0&&view.getHeight()>0){
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        }

        return bitmap;
    }

    // 原样重新抛出异常（包括受检异常），无需在方法签名中声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the checked throwable passes compilation and is
        // thrown unchanged. The method never returns; the RuntimeException return type only lets
        // callers write "throw sneakyThrow(e)" so the compiler treats that branch as ending.
        throw (T) thrown;
    }
}
