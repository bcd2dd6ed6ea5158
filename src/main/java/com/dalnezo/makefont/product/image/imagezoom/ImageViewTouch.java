/*
 * Turns touch gestures into changes of the supplementary matrix inherited from ImageViewTouchBase,
 * then reapplies it on top of the base placement. Each touch goes to a GestureDetector for drag
 * and fling, and to a ScaleGestureDetector for pinch when scaling is enabled. The scale callback
 * clamps the total zoom, and the scroll callback translates the image. Flings are not animated
 * here but are passed to an optional listener.
 */
package com.dalnezo.makefont.product.image.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageViewTouchBase with pinch zoom (between 1x and 4x of the base placement), drag and fling.
 */
public class ImageViewTouch extends ImageViewTouchBase {
    private static final float MAX_ZOOM = 4f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private boolean scaleEnabled = true;
    private OnFlingListener flingListener;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // v[0] is the matrix's x scale; because this class applies only scales and
                // translations to suppMatrix, it equals the current zoom relative to the base
                // placement.
                float[] v = new float[9];
                suppMatrix.getValues(v);
                // Example: zoom 3.5 with a factor of 1.5 gives 5.25, which is clamped to 4, so the
                // matrix is scaled by 4 / 3.5 ≈ 1.14 about the pinch focus.
                float zoom = Math.max(1f, Math.min(MAX_ZOOM, v[0] * detector.getScaleFactor()));
                suppMatrix.postScale(zoom / v[0], zoom / v[0], detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // With scaling off, drags do not pan either. distanceX and distanceY are the
                // previous position minus the current one, so negating them moves the image with
                // the finger.
                if (!scaleEnabled) return false;
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (flingListener != null) flingListener.onFling(e1, e2, velocityX, velocityY);
                // The fling is consumed even when no listener is set.
                return true;
            }
        });
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setFlingListener(OnFlingListener listener) {
        flingListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleEnabled) scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true for every event keeps the whole gesture coming to this view after
        // ACTION_DOWN.
        return true;
    }

    public interface OnFlingListener {
        void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }
}
