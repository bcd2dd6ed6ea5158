/*
 * An ImageView whose image the user pans, pinch-zooms and rotates under a crop rectangle
 * (cutRect), with the image kept covering that rectangle. setCutRect must be called before the fit
 * can happen. setBitmap or the XML drawable, then the next global layout, fits the image so it
 * covers cutRect, and that cover scale becomes the minimum zoom. Touch gestures and rotate edit
 * imageMatrix, then constrainToBounds pulls the image edges back over cutRect. saveBinaryImage
 * copies the current matrix, renders the area under cutRect to a PNG on a worker thread, runs a
 * native adaptive threshold on it, and reports the result on the UI thread. The optional write
 * listener gets onWriteStart when a gesture or rotation begins and onWriteEnd 500 ms after it
 * stops.
 */
package com.dalnezo.makefont.createrttf.camera.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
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

import com.font.personalfont.PersonalFontNativePng;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.commutil.BitmapUtils;

/**
 * Description : 矩阵ImageView，允许对图片进行缩放、移动里操作 ;当裁剪框改变时，需要重新设置cutRect
 */
public class MatrixImageView extends AppCompatImageView implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Gesture state set in onTouchEvent: 291 means no gesture, 801 a one-finger drag and 306 a
     * two-finger pinch.
     */
    private int touchMode;
    private PointF downPoint;
    private PointF midPoint;
    private Matrix imageMatrix;
    private Matrix savedMatrix;
    /**
     * Cover scale computed by fitImage; pinch zoom never goes below it.
     */
    private float minScale = 1;
    /**
     * Set again by setBitmap; makes the next global layout fit the image once cutRect is known.
     */
    private boolean needsFit = true;
    /**
     * Finger spacing when the second finger went down; pinch ratios are measured against it.
     */
    private float oldDistance = 1F;
    private final float[] matrixValues = new float[9];
    private Rect cutRect;
    /**
     * Absolute angle already applied, so rotate can apply only the difference.
     */
    private float rotation = 0f;
    private boolean centerImage;
    private Bitmap sourceBitmap;

    /**
     * Bound to the main looper so the delayed onWriteEnd calls run on the UI thread and can be
     * cancelled together.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public void setWriteFlagListener(OnWriteFlagListener writeFlagListener) {
        this.writeFlagListener = writeFlagListener;
    }

    private OnWriteFlagListener writeFlagListener;

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Starts idle. sourceBitmap comes from the XML drawable, or from a fallback resource when the
     * conversion throws or yields null.
     */
    private void init() {
        imageMatrix = new Matrix();
        savedMatrix = new Matrix();
        downPoint = new PointF();
        midPoint = new PointF();
        touchMode = 291;
        Drawable drawable = getDrawable();

        try {
            sourceBitmap = drawableToBitmap(drawable);
        } catch (Exception e) {
            sourceBitmap = null;
        }

        if (sourceBitmap == null) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_writen_char_unfind, null);
        }
    }

    /**
     * Reuses the bitmap of a BitmapDrawable. Any other drawable is drawn at full screen size into
     * an ALPHA_8 bitmap, which keeps only alpha. A null drawable throws here, and init catches
     * that.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w = MainApplication.getInstance().getScreenWidth();
            int h = MainApplication.getInstance().getScreenHeight();

            Bitmap.Config config = Bitmap.Config.ALPHA_8;

            // 建立对应 bitmap
            bitmap = Bitmap.createBitmap(w, h, config);

            // 建立对应 bitmap 的画布
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }

        return bitmap;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * Called on every layout pass, but fits only once per setBitmap, and only after cutRect has
     * been set.
     */
    @Override
    public void onGlobalLayout() {
        if (needsFit && cutRect != null) {
            needsFit = false;
            fitImage();
        }
    }

    /**
     * The larger of the two ratios makes the image cover cutRect in both directions. With cutRect
     * 600x600 and a 300x400 drawable, max(2, 1.5) = 2, so the image becomes 600x800 and that is
     * the minimum zoom. The translation centers the image horizontally in the view. Subtracting dY
     * moves its vertical center onto cutRect's center. This is skipped when centerImage is set or
     * the view is not taller than the drawable. The image is only scaled up, about the view
     * center, never down.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null)
            return;

        int currentWidth = getWidth();
        int currentHeight = getHeight();

        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();

        //Center 'drawable' in cutRect, scaling to fill
        float minSizeBoundsRect = Math.max(
                (float) cutRect.width() / (float) drawableWidth,
                (float) cutRect.height() / (float) drawableHeight);
        minScale = minSizeBoundsRect;

        //Offset between the view's vertical center and cutRect's center
        int dY = currentHeight / 2 - (cutRect.top + cutRect.height() / 2);

        //Center image in height
        if (currentHeight - drawableHeight > 0 && !centerImage) {
            imageMatrix.postTranslate((currentWidth - drawableWidth) / 2, (currentHeight - drawableHeight) / 2 - dY);
        }

        if (minSizeBoundsRect > 1f) {
            imageMatrix.postScale(minSizeBoundsRect, minSizeBoundsRect, getWidth() / 2, getHeight() / 2);
        }
        constrainToBounds();
        setImageMatrix(imageMatrix);
    }

    /**
     * The matrix is copied and the bitmap reference captured before the worker runs, so later
     * gestures do not change what gets saved. Any exception leaves result[0] at 0, which is
     * reported as failure.
     */
    public void saveBinaryImage(String path, String ch, ResultCallback<Boolean> callback) {
        final Matrix drawMatrix = new Matrix(imageMatrix);
        final Bitmap drawBitmap = sourceBitmap;
        ThreadManager.getInstance().executeWork(new Runnable() {
            int[] result = new int[1];
            @Override
            public void run() {
                try {
                    Logger.logError("qHp", "cutRect width = " + cutRect.width()
                            + "  height = " + cutRect.height()
                            + "  lrtb = " + cutRect.left + "  " + cutRect.right + "  " + cutRect.top + "  " + cutRect.bottom);
                    Bitmap cutBitmap = Bitmap.createBitmap(cutRect.width(), cutRect.height(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(cutBitmap);
                    // Shifting by minus cutRect's top-left maps the crop rectangle onto the new
                    // bitmap's origin, so only the part under cutRect is drawn.
                    canvas.translate(-cutRect.left, -cutRect.top);

                    canvas.drawBitmap(drawBitmap, drawMatrix, null);
                    // ch is read as hexadecimal and written in decimal; for example "4e00" gives
                    // path + "19968.png".
                    String filename = path + Integer.parseInt(ch, 16) + ".png";
                    BitmapUtils.savePngWithDirs(cutBitmap, filename, 20);
                    Logger.logError("qHp", "imageBinary start");
                    // Reads and overwrites the same file; a return value of 1 is taken as success.
                    result[0] = PersonalFontNativePng.PNGFileAdaptiveThreshold(filename, filename);
                    Logger.logError("qHp", "imageBinary end");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Posted to the view so the callback runs on the UI thread.
                MatrixImageView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        if(result[0] == 1){
                            callback.onSuccess(true);
                        }else{
                            callback.onFailure("");
                        }

                    }
                });

            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event ends by applying imageMatrix and returns true, so the view receives the
        // whole gesture.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if(writeFlagListener != null) {
                    // Cancels a pending onWriteEnd from an earlier gesture, so a quick new touch
                    // does not get an end notice after its start.
                    handler.removeCallbacksAndMessages(null);
                    writeFlagListener.onWriteStart();
                }
                savedMatrix.set(imageMatrix);
                downPoint.set(event.getX(), event.getY());
                touchMode = 801;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 291;
                // ACTION_UP always carries one pointer. When the last finger of a pinch lifts,
                // onWriteEnd is scheduled for 500 ms later.
                if(writeFlagListener != null && event.getPointerCount() == 1) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            writeFlagListener.onWriteEnd();
                        }
                    }, 500);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == 801) {
                    // Starts each move from the matrix saved at touch-down and applies the total
                    // finger displacement, so movement does not add up across events.
                    imageMatrix.set(savedMatrix);
                    float dX = event.getX() - downPoint.x;
                    float dY = event.getY() - downPoint.y;

                    RectF boundsRect = getMatrixRectF();
                    // An axis along which the image is no wider or taller than cutRect cannot be
                    // panned.
                    if (boundsRect.width() <= cutRect.width())
                        dX = 0;
                    if (boundsRect.height() <= cutRect.height())
                        dY = 0;
                    imageMatrix.postTranslate(dX, dY);
                    constrainToBounds();
                } else if (touchMode == 306 && event.getPointerCount() == 2) {
                    float localDistance = spacing(event);
                    imageMatrix.set(savedMatrix);
                    // Spacings of 10 px or less are ignored.
                    if (localDistance > 10.0F) {
                        imageMatrix.getValues(matrixValues);
                        // Scale is measured as hypot(scaleX, skewY), so it stays correct after the
                        // image is rotated.
                        float localScale = (float) Math.hypot(matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSKEW_Y]);
                        float distanceChangeRatio = localDistance / oldDistance;
                        // 200 = maxScale
                        if ((localScale < 200 && distanceChangeRatio > 1) || (localScale > minScale && distanceChangeRatio < 1)) {
                            if (distanceChangeRatio * localScale < minScale) {
                                distanceChangeRatio = minScale / localScale;
                            }
                            // 200 = maxScale
                            if (distanceChangeRatio * localScale > 200) {
                                distanceChangeRatio = 200 / localScale;
                            }
                            imageMatrix.postScale(distanceChangeRatio, distanceChangeRatio, midPoint.x, midPoint.y);
                            constrainToBounds();
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch only starts when the two fingers are more than 10 px apart. Their
                // midpoint becomes the zoom pivot.
                oldDistance = spacing(event);
                if (oldDistance > 10.0f) {
                    savedMatrix.set(imageMatrix);
                    setMidPoint(midPoint, event);
                    touchMode = 306;
                }
        }
        setImageMatrix(imageMatrix);
        return true;
    }

    /**
     * Computes one translation that closes gaps between the image and cutRect, checked only on
     * axes where the image covers the rectangle (with a 0.01 tolerance for rounding). Horizontally
     * the right limit is viewWidth - cutRect.left, so cutRect is assumed to be centered in the
     * view. The right-edge check runs second and wins if both apply. For example, image left at 50
     * with cutRect.left 40 gives deltaX = -10.
     */
    private void constrainToBounds() {
        RectF rect = getMatrixRectF();
        // 1.横始终占满点选框
        // 需要根据矩阵变换后的图片尺寸和框的位置来确定
        int viewWidth = getWidth();
        // 图片缩放移动之后能够填补的距离
        float deltaX = 0;
        if (rect.width() + 0.01 >= cutRect.width()) {
            if (rect.left > cutRect.left) {
                deltaX = -rect.left + cutRect.left;
            }

            if (rect.right < viewWidth - cutRect.left) {
                deltaX = viewWidth - cutRect.left - rect.right;
            }
        }
        // 2.竖直向闭合
        float deltaY = 0;
        if (rect.height() + 0.01 >= cutRect.height()) {
            if (rect.top > cutRect.top) {
                deltaY = -rect.top + cutRect.top;
            }

            if (rect.bottom < cutRect.bottom) {
                deltaY = cutRect.bottom - rect.bottom;
            }
        }
        imageMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Returns the drawable's bounds mapped through the current matrix, or an empty rect when there
     * is no drawable.
     */
    private RectF getMatrixRectF() {
        Matrix matrix = imageMatrix;
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (null != d) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
        }
        return rect;
    }

    private float spacing(MotionEvent event) {
        float deltaX = event.getX(0) - event.getX(1);
        float deltaY = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    private void setMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Returns the raw scaleX entry, which equals the zoom only while the image is unrotated; at 90
     * degrees it is 0.
     */
    public final float getScale() {
        imageMatrix.getValues(matrixValues);
        return matrixValues[0];
    }

    /**
     * Discards the previous transform and asks for a new fit on the next global layout, using the
     * given centerImage choice.
     */
    public void setBitmap(Bitmap sourceBitmap, boolean centerImage) {
        this.sourceBitmap = sourceBitmap;
        imageMatrix = new Matrix();
        needsFit = true;
        this.centerImage = centerImage;
        setImageDrawable(new BitmapDrawable(getContext().getResources(), sourceBitmap));
    }

    public void setCutRect(Rect cutRect) {
        this.cutRect = cutRect;
    }

    /**
     * Rotates about cutRect's center by the negated change, so calls with 30 then 45 turn the
     * image by -30 then -15 degrees. Each call restarts the 500 ms onWriteEnd timer.
     */
    public void rotate(float rotation) {
        // rotation is absolute; rotate only by the change since the last call
        float delta = rotation - this.rotation;
        this.rotation += delta;
        imageMatrix.postRotate(-delta, cutRect.exactCenterX(), cutRect.exactCenterY());
        constrainToBounds();
        setImageMatrix(imageMatrix);

        if(writeFlagListener != null) {
            handler.removeCallbacksAndMessages(null);
            writeFlagListener.onWriteStart();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    writeFlagListener.onWriteEnd();
                }
            }, 500);
        }
    }

    /**
     * Refits immediately rather than waiting for a layout, so cutRect must already be set.
     */
    public void reset() {
        rotation = 0f;
        imageMatrix = new Matrix();
        fitImage();
    }

    /**
     * Notified when the user starts changing the image and, after 500 ms without touch or
     * rotation, when they stop.
     */
    public interface OnWriteFlagListener{
        public void onWriteStart();
        public void onWriteEnd();
    }
}
