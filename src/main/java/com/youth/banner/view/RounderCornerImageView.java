/*
 * Shows an image with rounded corners in one of two modes, chosen by the rc_antiAlias attribute.
 * By default each draw clips the canvas to a rounded rectangle of the current size and lets the
 * ImageView draw inside it. With antiAlias on, a bitmap drawable is instead composited into a
 * cached offscreen bitmap through a rounded mask and mapped by the scale type, and an optional
 * stroke is traced along the same path. Radii come from XML attributes at construction and can be
 * replaced later through setRoundCorner.
 */
package com.youth.banner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.youth.banner.R;

public class RounderCornerImageView extends AppCompatImageView {

    private Paint maskPaint;
    private Paint fillPaint;
    private Paint strokePaint;

    private Canvas maskCanvas;
    private Path clipPath;
    private RectF bounds;
    private Rect srcRect;
    private Bitmap maskBitmap;
    /**
     * Four x/y radius pairs, in the order addRoundRect reads them: top-left, top-right,
     * bottom-right, bottom-left.
     */
    private float[] cornerRadii = new float[8];
    private int cornerColor = 0xffffffff;
    private int strokeColor = 0xffdddddd;
    private boolean antiAlias;

    public RounderCornerImageView(Context context) {
        super(context);
        initAttributes(null);
    }

    public RounderCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public RounderCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps source pixels only where the mask already holds opaque pixels, which is how
        // the bitmap gets its rounded outline.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bounds = new RectF();
        srcRect = new Rect();
        clipPath = new Path();

        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RounderCornerImageView);
            // The shared radius is applied first and per-corner attributes then override it; for
            // example, rc_corners of 8 with rc_cornerTopLeft of 16 gives [16,16,8,8,8,8,8,8].
            final int outerRadius = a.getDimensionPixelOffset(
                    R.styleable.RounderCornerImageView_rc_corners, 0);
            if (outerRadius > 0) {
                for (int i = 0; i < cornerRadii.length; i++) {
                    cornerRadii[i] = outerRadius;
                }
            }

            final int topLeft = a.getDimensionPixelOffset(
                    R.styleable.RounderCornerImageView_rc_cornerTopLeft, 0);
            if (topLeft > 0) {
                cornerRadii[0] = topLeft;
                cornerRadii[1] = topLeft;
            }
            final int topRight = a.getDimensionPixelOffset(
                    R.styleable.RounderCornerImageView_rc_cornerTopRight, 0);
            if (topRight > 0) {
                cornerRadii[2] = topRight;
                cornerRadii[3] = topRight;
            }
            final int bottomRight = a.getDimensionPixelOffset(
                    R.styleable.RounderCornerImageView_rc_cornerBottomRight, 0);
            if (bottomRight > 0) {
                cornerRadii[4] = bottomRight;
                cornerRadii[5] = bottomRight;
            }
            final int bottomLeft = a.getDimensionPixelOffset(
                    R.styleable.RounderCornerImageView_rc_cornerBottomLeft, 0);
            if (bottomLeft > 0) {
                cornerRadii[6] = bottomLeft;
                cornerRadii[7] = bottomLeft;
            }

            cornerColor = a.getColor(R.styleable.RounderCornerImageView_rc_cornerColor, cornerColor);
            strokeColor = a.getColor(R.styleable.RounderCornerImageView_rc_cornerStrokeColor, strokeColor);
            // With the default of -1, no stroke paint is made unless a positive width is given,
            // and drawing then skips the stroke.
            final int strokeWidth = a.getDimensionPixelOffset(
                    R.styleable.RounderCornerImageView_rc_cornerStrokeWidth, -1);
            antiAlias = a.getBoolean(R.styleable.RounderCornerImageView_rc_antiAlias, false);

            if (strokeWidth > 0) {
                strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeWidth(strokeWidth);
                strokePaint.setColor(strokeColor);
            }
            a.recycle();
        } else {
            for (int i = 0; i < cornerRadii.length; i++) {
                cornerRadii[i] = 0;
            }
            antiAlias = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (antiAlias) {
            Drawable drawable = getDrawable();
            // In this mode only a BitmapDrawable on a view of positive size is drawn; any other
            // drawable leaves the view empty.
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();

                if (getWidth() > 0 && getHeight() > 0) {
                    canvas.drawBitmap(renderRoundedBitmap(bitmap, getWidth(),
                            getHeight()), 0, 0, null);
                    if (strokePaint != null
                            && strokePaint.getStrokeWidth() > 0
                            && strokeColor != 0) {
                        // renderRoundedBitmap has just rebuilt clipPath for the current size, so
                        // the stroke follows the rounded edge.
                        canvas.drawPath(clipPath, strokePaint);
                    }
                }
            }
        } else {
            // The path is rebuilt on every draw so that it always matches the current width and
            // height.
            clipPath.reset();
            bounds.set(0, 0, getWidth(), getHeight());
            clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
        }
    }

    private Bitmap renderRoundedBitmap(final Bitmap source, final int width, final int height) {
        // The offscreen bitmap is reused across draws and is reallocated only when the size
        // changes or the bitmap has been recycled.
        if (maskBitmap == null
                || maskBitmap.getWidth() != width
                || maskBitmap.getHeight() != height
                || maskBitmap.isRecycled()) {
            maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }

        if (maskCanvas == null) {
            maskCanvas = new Canvas(maskBitmap);
        } else {
            // Re-targets the existing canvas in case maskBitmap was just replaced.
            maskCanvas.setBitmap(maskBitmap);
        }

        bounds.set(0, 0, width, height);
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
        // fillPaint is an untouched Paint, so the path is filled in its default opaque colour,
        // forming the mask for the SRC_IN draw below.
        maskCanvas.drawPath(clipPath, fillPaint);

        // A null result means the bitmap already matches the view, and drawBitmap then uses the
        // whole bitmap as its source.
        Rect srcRect = computeBitmapRect(source.getWidth(), source.getHeight(), width, height);

        maskCanvas.drawBitmap(source, srcRect, bounds, maskPaint);

        // The returned bitmap is the shared cache, which the next draw reuses.
        return maskBitmap;
    }

    /**
     * Returns the region of the bitmap, in bitmap pixels, that is stretched onto the whole view;
     * this region can reach outside the bitmap, which leaves empty margins in the view.
     */
    private Rect computeBitmapRect(final int bitmapWidth, final int bitmapHeight,
                                final int viewWidth, final int viewHeight) {
        if (bitmapWidth == viewWidth && bitmapHeight == viewHeight) {
            return null;
        }

        final ScaleType scaleType = getScaleType();

        switch (scaleType) {
            // CENTER is handled like FIT_CENTER, so the bitmap is scaled to fit. Example: a
            // 200x100 bitmap in a 100x100 view gives scale 2, dyBias 50 and rect (0,-50,200,150),
            // so the image fills the width and is centred vertically.
            case CENTER:
            case FIT_CENTER: {
                final float scale = Math.max(bitmapWidth * 1.0F / viewWidth, bitmapHeight * 1.0F / viewHeight);
                final float dxBias = (viewWidth * scale - bitmapWidth) / 2.0F;
                final float dyBias = (viewHeight * scale - bitmapHeight) / 2.0F;
                srcRect.set((int)(-dxBias), (int)(-dyBias), (int)(bitmapWidth + dxBias), (int)(bitmapHeight + dyBias));
                break;
            }

            case FIT_XY: {
                srcRect.set(0, 0, bitmapWidth, bitmapHeight);
                break;
            }

            case CENTER_INSIDE: {
                // Scales down only when the bitmap is larger than the view, then centres. E.g. a
                // 50x50 bitmap in a 100x100 view gives (-25,-25,75,75).
                final float scale = Math.max(1.0F, Math.max(bitmapWidth * 1.0F / viewWidth, bitmapHeight * 1.0F / viewHeight));
                final float dxBias = (viewWidth * scale - bitmapWidth) / 2.0F;
                final float dyBias = (viewHeight * scale - bitmapHeight) / 2.0F;
                srcRect.set((int)(-dxBias), (int)(-dyBias), (int)(bitmapWidth + dxBias), (int)(bitmapHeight + dyBias));
                break;
            }

            case CENTER_CROP: {
                // Example: a 200x100 bitmap in a 100x100 view gives scale 1 and rect
                // (50,0,150,100), the centre square cropped from the bitmap.
                final float scale = Math.min(bitmapWidth * 1.0F / viewWidth, bitmapHeight * 1.0F / viewHeight);
                final int dstWidth = (int)(viewWidth * scale);
                final int dstHeight = (int)(viewHeight * scale);
                final int left = (bitmapWidth - dstWidth) / 2;
                final int top = (bitmapHeight - dstHeight) / 2;
                srcRect.set(left, top, left + dstWidth, top + dstHeight);
                break;
            }

            default: {
                // Other scale types take a view-sized region from the bitmap's top-left corner at
                // one-to-one size.
                srcRect.set(0, 0, viewWidth, viewHeight);
                break;
            }

        }
        return srcRect;
    }

    /**
     * Values apply to the corners in the order top-left, top-right, bottom-right, bottom-left,
     * each as both x and y radius, and any corner without a value gets 0; for example,
     * setRoundCorner(10) rounds only the top-left corner.
     */
    public void setRoundCorner(float ...topLeft) {
        if (topLeft == null || topLeft.length < 1) {
            return;
        }

        final float oc1 = cornerRadii[0];
        final float oc2 = cornerRadii[2];
        final float oc3 = cornerRadii[4];
        final float oc4 = cornerRadii[6];
        final float c1 = topLeft.length > 0 ? topLeft[0]:0;
        final float c2 = topLeft.length > 1 ? topLeft[1]:0;
        final float c3 = topLeft.length > 2 ? topLeft[2]:0;
        final float c4 = topLeft.length > 3 ? topLeft[3]:0;
        final int length = topLeft.length;
        for (int i=0; i < length; i++) {
            cornerRadii[i*2] = topLeft[i];
            cornerRadii[i*2+1] = topLeft[i];
        }
        for (int i = length; i < 4; i++) {
            cornerRadii[i*2] = 0;
            cornerRadii[i*2+1] = 0;
        }

        // The comparison uses the old x radii, so the view redraws only when a corner actually
        // changed.
        if (oc1 != c1 || oc2 != c2 || oc3 != c3
                || oc4 != c4) {
            invalidate();
        }
    }

    public void setRoundRectColor(int color) {
        if (cornerColor != color) {
            cornerColor = color;
            invalidate();
        }
    }

    /**
     * Needs strokePaint, which exists only when a positive stroke width was set in XML.
     */
    private void setRoundRectStrokeColor(int color) {
        if (strokeColor != color) {
            strokeColor = color;
            strokePaint.setColor(color);
            invalidate();
        }
    }

    /**
     * Like setRoundRectStrokeColor, this needs strokePaint to exist.
     */
    private void setRoundRectStrokeWidth(int width) {
        if (strokePaint.getStrokeWidth() != width) {
            strokePaint.setStrokeWidth(width);
            invalidate();
        }
    }
}
