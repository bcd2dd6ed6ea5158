/*
 * Shows a scaled copy of a source bitmap with a dashed border and lets the user drag, pinch-zoom
 * and rotate it against a cut rectangle, then renders that placement into a character image file.
 * After loadBitmap, the first global layout at which cutRect is set places the image at the scaled
 * top-left of sourceRect and fixes the zoom limits. Touch events and rotateImage edit imageMatrix;
 * savedMatrix holds the matrix from the start of a gesture, and constrainTranslate and
 * isOutOfBounds keep the mapped image against cutRect. saveCharImage snapshots imageMatrix and, on
 * a worker thread, redraws sourceBitmap at triple size, shrinks it to 500 pixels, converts it to
 * 8-bit with native calls, renames it into place and reports back on the UI thread.
 */
package com.dalnezo.makefont.createrttf.write;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;

import com.font.personalfont.PersonalFontNative;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.ScreenUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.createrttf.database.TtfDatabase;

import java.io.File;

/**
 * 该类为‘我的字体’子模块自定义控件，用于截取汉字，保存个人汉字并显示；该控件实现图片的缩放，移动，截取即保存
 */
public class WritingMatrixImageView extends AppCompatImageView implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Replaced by a new Matrix in loadBitmap and reset, so a reference taken earlier no longer
     * drives the view.
     */
    private Matrix imageMatrix; //控件缩放/位置映射矩阵
    /**
     * Copied from imageMatrix at ACTION_DOWN and on a second finger; each ACTION_MOVE starts again
     * from it, so moves apply relative to the start of the gesture and do not build up.
     */
    private Matrix savedMatrix; //控件保存的缩放/位置映射矩阵
    /**
     * saveCharImage divides the translation by this to turn displayed-bitmap pixels back into
     * source pixels.
     */
    private float bitmapScale;  //输入的源图片的缩放比例
    /**
     * Both limits stay 1.0 until fitToCutRect sets them.
     */
    private float minScale = 1.0f; //控件缩放最小值
    private float maxScale = 1.0f; //控件缩放最大值
    /**
     * Set by loadBitmap and cleared by the first layout at which cutRect exists, so the fit runs
     * once per loaded bitmap.
     */
    private boolean needsFit = true; //布局完成时是否需要缩放对齐
    /**
     * ACTION_DOWN sets 801, which makes ACTION_MOVE drag; a second finger sets 306, which makes
     * ACTION_MOVE pinch; LOCK_ON_TOP makes ACTION_MOVE do nothing.
     */
    private int touchMode; //当前触摸模式
    private float pinchStartDistance = 1.0f; //两指开始缩放圆心距离，缩放比例相对此值而定
    private PointF downPoint; //点击控件初始点
    private PointF pinchCenter; //两指触摸控件的中心点，作为缩放中心
    float lastTouchX;
    float lastTouchY;
    /**
     * Shared by onTouchEvent and getScale on the UI thread; saveCharImage declares its own array
     * because it runs on a worker thread.
     */
    private final float[] matrixValues = new float[9]; //矩阵数值缓存

    private Bitmap sourceBitmap; //控件源位图
    /**
     * Its top-left, multiplied by bitmapScale, is the starting offset of the image in
     * fitToCutRect.
     */
    private Rect sourceRect = new Rect(); //源图片有效区域

    /**
     * In view coordinates; constrainTranslate and isOutOfBounds read it without a null check, so
     * it must be set before the user drags or rotates.
     */
    private Rect cutRect; //输入的源图片裁剪区域(控件裁剪区域)

    private WriteFlagListener writeFlagListener; //是否在书写图片的回调监听接口
    /**
     * Total angle in degrees applied so far; rotateImage takes an absolute angle and rotates only
     * by the difference from this value.
     */
    private int rotation = 0;

    /**
     * removeCallbacksAndMessages(null) drops every pending onWriteEnd, so a new touch or rotation
     * cancels an end that was scheduled earlier.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public WritingMatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMatrices();
    }

    public void setWriteFlagListener(WriteFlagListener listener) {
        this.writeFlagListener = listener;
    }

    private void initMatrices() {
        imageMatrix = new Matrix();
        savedMatrix = new Matrix();
        downPoint = new PointF();
        pinchCenter = new PointF();
        touchMode = LOCK_ON_TOP;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added on attach and removed on detach, so layout passes reach onGlobalLayout only while
        // the view is in a window.
        getViewTreeObserver().addOnGlobalLayoutListener(this);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);

    }

    @Override
    public void onGlobalLayout() {
        if (needsFit && cutRect != null) {
            // doing the fit once
            needsFit = false;
            fitToCutRect();
        }
    }

    private void fitToCutRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        //设置最大缩放比例
        maxScale = Math.min((float) cutRect.width() / width, (float) cutRect.height() / height);
        minScale = 0.5f;
        // 设置起始状态图片的左上角与有效区域左上角对齐
        imageMatrix.postTranslate(sourceRect.left * bitmapScale, sourceRect.top * bitmapScale);
        setImageMatrix(imageMatrix);
    }

    /**
     * 把当前状态的图片保存为字符图片
     */
    public void saveCharImage(final int pageNo, final String key, final ResultCallback<Boolean> callback) {
        // This runs on a worker thread. imageMatrix is copied when this method is called, and
        // sourceBitmap is read when the work starts.
        final Matrix matrixSnapshot = new Matrix(imageMatrix);
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                int res = 0;

                try {
                    //把矩阵的处理还原为三倍，可以适配大图
                    float[] matrixValues = new float[9];
                    matrixSnapshot.getValues(matrixValues);
                    float calcX = matrixValues[2];
                    float calcY = matrixValues[5];
                    float scaleX = matrixValues[0];
                    float scaleY = matrixValues[4];

                    // The translation is in view pixels for a bitmap scaled by bitmapScale;
                    // dividing and multiplying by 3 matches the triple-size copy drawn below, e.g.
                    // tx 30 at bitmapScale 0.5 becomes 180. Scale and skew entries, which carry
                    // any rotation, are kept as they are.
                    matrixValues[2] = calcX / bitmapScale * 3;
                    matrixValues[5] = calcY / bitmapScale * 3;
                    matrixValues[0] = scaleX / 1;
                    matrixValues[4] = scaleY / 1;
                    Matrix m = new Matrix();
                    m.setValues(matrixValues);

                    // The 1500x1500 canvas is three times the 500x500 output, and ARGB_8888 keeps
                    // transparency around the glyph.
                    Bitmap bmSave = Bitmap.createBitmap(1500, 1500, Bitmap.Config.ARGB_8888);
                    //绘制得到一张想要要的图片
                    Canvas canvas = new Canvas(bmSave);
                    // sourceBitmap is read here on the worker thread, not when saveCharImage was
                    // called.
                    Bitmap result = BitmapUtils.scaleBitmap(sourceBitmap, 3f);
                    canvas.drawBitmap(result, m, getAntiAliasPaint());
                    //还原为初始的500*500
                    Bitmap re500 = BitmapUtils.scaleByRatio(bmSave, 500f, 500);
                    bmSave.recycle();

                    //去掉路径的扩展名
                    String imgPath = ActivityFontCreateWritingPic.buildCharImagePath(pageNo, key);
                    // Drops the last four characters, which assumes a four-character extension
                    // such as ".png"; the base names both temporary files.
                    String basePath = imgPath.substring(0, imgPath.length() - 4);

                    //生成调整后的图片保存（32 bit格式）到文件
                    String adjustPath = basePath + "_adjust.png";
                    File adjustFile = new File(adjustPath);
                    BitmapUtils.savePngWithDirs(re500, adjustFile.getAbsolutePath(), 100);
                    re500.recycle();
                    //把得到的32位调整后文件转换为8bit色深的图片
                    String charPath = basePath + "_chars8.png";
                    File charFile = new File(charPath);
                    // Each native step must return exactly 1 to continue; any other value falls
                    // through with res still 0 and reports failure.
                    if (1 == PersonalFontNative.DetectPNG(adjustFile.getAbsolutePath())) {
                        //修改到8位色
                        if (1 == PersonalFontNative.Cvt32TransTo8Trans(adjustFile.getAbsolutePath(), charFile.getAbsolutePath())) {
                            //判断图片是否正常
                            if (1 == PersonalFontNative.DetectPNG(charFile.getAbsolutePath())) {
                                //读取文件判断是否可以打开
                                Bitmap bitmap = BitmapFactory.decodeFile(charFile.getAbsolutePath());
                                // Decoding the 8-bit file and encoding it again checks that the
                                // converted PNG can be opened before it replaces the character
                                // image.
                                if (bitmap != null && BitmapUtils.toPngBytes(bitmap).length > 0) {
                                    //压缩源文件集合调整后的文件
                                    ActivityFontCreateWritingPic.compressCharImage(adjustFile.getAbsolutePath());
                                    //把chars8.png重命名为原路径
                                    if (charFile.renameTo(new File(imgPath))) {
                                        // The character is marked written, with status 1, only
                                        // after the rename succeeds, so the database never points
                                        // at a half-made file.
                                        TtfDatabase.getInstance().setCharWrittenAndStatus(UserInfo.getInstance().getUserId(), pageNo, key, 1);
                                        res = 1;
                                    }
                                }

                            }
                        }
                    }
                    //删除调整后的文件
                    boolean delete = adjustFile.delete();
                    Logger.logInfo(WritingMatrixImageView.class.getSimpleName(), "delete temp image file:" + delete);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final int finalRes = res;
                // Posting to the view moves the callback onto the UI thread; failure is always
                // reported with an empty message.
                WritingMatrixImageView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalRes == 1) {
                            callback.onSuccess(true);
                        } else {
                            callback.onFailure("");
                        }
                    }
                });
            }
        });


    }


    /**
     * The idle touch mode, also the value after every finger lift.
     */
    private static final int LOCK_ON_TOP = 0x123;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_MASK strips the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
        // for any finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (writeFlagListener != null) {
                    handler.removeCallbacksAndMessages(null);
                    writeFlagListener.onWriteStart();
                }
                //更新单指移动时的矩阵参数
                savedMatrix.set(imageMatrix);
                //记录按下点
                downPoint.set(event.getX(), event.getY());
                touchMode = 801;
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                touchMode = LOCK_ON_TOP;
                if (writeFlagListener != null) {
                    // For ACTION_POINTER_UP the count still includes the lifting finger, so
                    // onWriteEnd is scheduled only when the last finger leaves; after a pointer up
                    // the mode is idle and the remaining finger no longer drags.
                    if (event.getPointerCount() == 1) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                writeFlagListener.onWriteEnd();
                            }
                        }, 500);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                //根据Event获取两指之间距离，若大于5，则说明为放大模式
                pinchStartDistance = getPointerDistance(event);
                // Fingers closer than 5 px do not start a pinch, which also keeps the later
                // division by pinchStartDistance away from near-zero values.
                if (pinchStartDistance > 5f) {
                    //更新矩阵
                    savedMatrix.set(imageMatrix);
                    //计算两指中心
                    computeMidPoint(pinchCenter, event);
                    //设置控件模式为手指放大状态
                    touchMode = 306;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //控件处理为单指移动模式
                if (touchMode == 801) {
                    // Starts from the gesture-start matrix and applies the full offset from
                    // downPoint, so no rounding error builds up across moves.
                    imageMatrix.set(savedMatrix);
                    //x和y方向的移动距离
                    float distanceX = event.getX() - downPoint.x;
                    float distanceY = event.getY() - downPoint.y;
                    //设置移动参数
                    imageMatrix.postTranslate(distanceX, distanceY);
                    //约束位移
                    constrainTranslate();

                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                } else {
                    //控件处理为手指放大模式
                    if (touchMode == 306 && event.getPointerCount() == 2) {
                        // Holds the matrix from before this move so the zoom can be undone if it
                        // pushes the image out of bounds.
                        Matrix deltaM = new Matrix();
                        deltaM.set(imageMatrix);
                        //计算手指放大距离
                        float distance = getPointerDistance(event);
                        imageMatrix.set(savedMatrix);
                        if (distance > 2f) {
                            imageMatrix.getValues(matrixValues);
                            // The length of the first column gives the zoom factor even when the
                            // matrix is rotated, where MSCALE_X alone would shrink.
                            float scale = (float) Math.hypot(matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSKEW_Y]);
                            float trueDist = distance / pinchStartDistance;
                            // Damps the pinch to a third of the finger change: spreading from 100
                            // to 160 px gives 1.6 and then 1.2, and closing to 70 px gives 0.7 and
                            // then 0.8.
                            if (trueDist > 1.0f) {
                                trueDist = 1.0f + (trueDist - 1.0f) / 3.0f;
                            } else {
                                trueDist = trueDist + (1.0f - trueDist) / 3.0f;
                            }
                            // Zoom is applied only while the current scale can still move in the
                            // pinch direction.
                            if ((scale < maxScale && trueDist > 1.0f) || (scale > minScale && trueDist < 1.0f)) {
                                // Clamps to the limit, e.g. scale 0.6, minScale 0.5 and trueDist
                                // 0.8 give 0.48, so trueDist becomes 0.5 / 0.6 ≈ 0.833; a toast is
                                // shown.
                                if (trueDist * scale < minScale) {
                                    trueDist = minScale / scale;
                                    ToastUtil.show("\u5df2\u7f29\u5c0f\u5230\u6700\u5c0f\u503c");
                                }
                                if (trueDist * scale > maxScale) {
                                    trueDist = maxScale / scale;
                                    ToastUtil.show("\u5df2\u653e\u5927\u5230\u6700\u5927\u503c");
                                }
                                //设置放大参数
                                imageMatrix.postScale(trueDist, trueDist, pinchCenter.x, pinchCenter.y);
                                //判断是否超出合理位置
                                if (isOutOfBounds()) {
                                    imageMatrix.set(deltaM);
                                    ToastUtil.show("\u5df2\u653e\u5927\u5230\u6700\u5927\u503c");
                                }

                            }

                        }


                    }
                }
                break;
        }
        //更新矩阵到控件
        setImageMatrix(imageMatrix);
        // Consuming every event keeps ACTION_MOVE and ACTION_UP coming to this view.
        return true;
    }


    //约束移动，为了约束移动至合理位置
    private void constrainTranslate() {
        //计算当前矩阵位置
        RectF r = getMatrixRectF();
        // An axis is limited only when the mapped image is no larger than cutRect on it, with a
        // 0.01 tolerance; e.g. cutRect.left 50 and r.left 30 give deltaX 20. The right limit is
        // the view width minus cutRect.left, and a later bottom or right correction overwrites a
        // top or left one.
        float deltaX = 0, deltaY = 0;
        // 控件宽度
        int width = getWidth();
        // 如果宽度小于裁剪区域宽度，则约束左右位置
        if (r.width() < cutRect.width() + 0.01) {
            if (r.left < cutRect.left) {
                deltaX = -r.left + cutRect.left;
            }
            if (r.right > width - cutRect.left) {
                deltaX = width - cutRect.left - r.right;
            }
        }
        // 如果高度小于裁剪区域高度，则约束上下位置
        if (r.height() < cutRect.height() + 0.01) {
            if (r.top < cutRect.top) {
                deltaY = -r.top + cutRect.top;
            }
            if (r.bottom > cutRect.bottom) {
                deltaY = cutRect.bottom - r.bottom;
            }
        }
        // 设置移动到达指定位置
        imageMatrix.postTranslate(deltaX, deltaY);
    }

    //判断是否超出合理位置
    private boolean isOutOfBounds() {
        RectF r = getMatrixRectF();
        //是否为缩小or放大导致超出屏幕
        boolean outOfBound = false;
        // The result is true when the image is at least as wide or tall as cutRect, or crosses
        // both sides of cutRect on one axis; otherwise it applies the correction to imageMatrix as
        // a side effect and returns false.
        float deltaX = 0, deltaY = 0;
        //view宽度
        int width = getWidth();
        //非满屏
        if (r.width() < cutRect.width() + 0.01) {
            boolean leftOut = false;
            if (r.left < cutRect.left) {
                deltaX = -r.left + cutRect.left;
                leftOut = true;
            }
            if (r.right > cutRect.right) {
                deltaX = width - cutRect.left - r.right;
                outOfBound = leftOut;
            }

        } else {
            outOfBound = true;
        }
        //非满屏
        if (r.height() < cutRect.height() + 0.01) {
            boolean topOut = false;
            if (r.top < cutRect.top) {
                deltaY = -r.top + cutRect.top;
                topOut = true;
            }
            if (r.bottom > cutRect.bottom) {
                deltaY = cutRect.bottom - r.bottom;
                if (topOut) {
                    outOfBound = true;
                }
            }
        } else {
            outOfBound = true;
        }

        if (!outOfBound) {
            imageMatrix.postTranslate(deltaX, deltaY);
        }
        return outOfBound;
    }

    //根据当前Matrix获取所代表的bitmap的实际RectF(位置)
    private RectF getMatrixRectF() {
        // Maps the drawable's intrinsic bounds through imageMatrix into view coordinates; with no
        // drawable it returns an empty rect at the origin.
        Matrix m = imageMatrix;
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (null != d) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            m.mapRect(rect);
        }
        return rect;
    }

    //两指缩放距离计算
    private float getPointerDistance(MotionEvent rawEvent) {
        // Reads only pointer indices 0 and 1, so a third finger is ignored.
        float x = rawEvent.getX(0) - rawEvent.getX(1);
        float y = rawEvent.getY(0) - rawEvent.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    //计算两指中心，用于缩放和平移的移动参考
    private void computeMidPoint(PointF point, MotionEvent rawEvent) {
        float x = rawEvent.getX(0) + rawEvent.getX(1);
        float y = rawEvent.getY(0) + rawEvent.getY(1);
        point.set(x / 2, y / 2);
    }

    //获取X轴的缩放比例
    public final float getScale() {
        imageMatrix.getValues(matrixValues);
        // Returns the raw MSCALE_X entry, which after a rotation differs from the hypot-based
        // scale used for pinch limits.
        return matrixValues[Matrix.MSCALE_X];
    }

    /*******************
     * 图片的操作
     *********************/

    // 加载图片至画布
    public void loadBitmap(Bitmap inputBitmap, Rect sourceRect, float scale) {
        // The bitmap passed in is kept and later recycled by release, so the caller must not
        // recycle it or use it afterwards.
        this.sourceBitmap = inputBitmap;
        this.sourceRect = sourceRect;
        this.bitmapScale = scale;
        imageMatrix = new Matrix();
        rotation = 0;
        needsFit = true;

        // The view shows a scaled copy with the border drawn on it, while saving always redraws
        // from the unbordered sourceBitmap.
        Bitmap bitmap = BitmapUtils.scaleBitmap(inputBitmap, scale);
        //绘制虚线边框
        bitmap = drawDashedBorder(bitmap);
        //更新控件的图片资源
        setImageDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
    }

    //绘制虚线框
    private Bitmap drawDashedBorder(Bitmap inputBitmap) {
        Bitmap bitmap = Bitmap.createBitmap(inputBitmap);
        Canvas canvas = new Canvas(bitmap);
        Paint mPaint = getAntiAliasPaint();
        mPaint.setColor(Color.parseColor("#D8D8D8"));

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(ScreenUtil.dpToPx(getContext(), 2));
        //设置虚线
        PathEffect effect = new DashPathEffect(new float[]{ScreenUtil.dpToPx(getContext(), 3), ScreenUtil.dpToPx(getContext(), 3)}, ScreenUtil.dpToPx(getContext(), 1));
        mPaint.setPathEffect(effect);
        // The clip bounds cover the whole bitmap, so the stroke is centred on its edge and the
        // outer half of it is clipped.
        canvas.drawRect(canvas.getClipBounds(), mPaint);
        return bitmap;

    }


    //获取抗锯齿画笔
    private Paint getAntiAliasPaint() {
        // A new paint on each call keeps the color, style and dash set in drawDashedBorder out of
        // the paint used by saveCharImage.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        //设置Filter
        paint.setFilterBitmap(true);
        return paint;
    }

    //输入所需要截取的矩形大小
    public void setCutRect(Rect cutRect) {
        // Must be set before layout for the initial fit to run, and before any drag, pinch or
        // rotation.
        this.cutRect = cutRect;
    }

    public int rotateImage(int rotation) {
        int saveRotation = this.rotation;

        Matrix m = new Matrix();
        m.set(imageMatrix);

        //角度差相对前一次
        int delta = rotation - this.rotation;

        RectF first = getMatrixRectF();

        imageMatrix.postRotate(-delta, first.left + first.width() / 2f, first.top + first.height() / 2f);
        // A rotation that would leave the image out of bounds is undone; the method returns the
        // requested angle when it is accepted and the previous one when it is refused.
        boolean outOfBound = isOutOfBounds();
        if (outOfBound) {
            imageMatrix.set(m);
            rotation = saveRotation;
        } else {
            this.rotation = this.rotation + delta;
        }
        setImageMatrix(imageMatrix);
        // A rotation signals the listener the same way as a touch: start now and end 500 ms later
        // unless another start comes first.
        if (writeFlagListener != null) {
            handler.removeCallbacksAndMessages(null);
            writeFlagListener.onWriteStart();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    writeFlagListener.onWriteEnd();
                }
            }, 500);
        }
        return rotation;
    }

    //重置
    public void reset() {
        rotation = 0;
        // A new matrix plus a refit returns the image to its starting offset and recomputes the
        // zoom limits; cutRect must not be null here.
        imageMatrix = new Matrix();
        fitToCutRect();
    }

    public void release() {
        // The drawable is cleared before the source is recycled, and sourceBitmap is set to null
        // afterwards.
        setImageDrawable(null);
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        setVisibility(GONE);
    }

    /**
     * onWriteStart comes on each ACTION_DOWN and each rotation; onWriteEnd comes 500 ms after the
     * last finger lifts or after a rotation, unless a new start cancels it.
     */
    public interface WriteFlagListener {
        void onWriteStart();

        void onWriteEnd();
    }
}
