/*
 * Paints a textured stroke by stamping bitmaps loaded from assets along a curve through recent
 * touch points. onTouch keeps the last three positions and derives a stamp size from how far the
 * curve midpoints moved. It passes both the new and the previous stroke size to drawStamps, which
 * lays jittered stamps along a quadratic curve while resizing them between the two. Faster
 * movement yields smaller stamps.
 */
package com.dalnezo.makefont.createrttf.write.handView.brush;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.Log;

import java.io.InputStream;

class StampBrush extends HandBrush {
    private final Bitmap[] bitmaps;
    private final RectF stampRect;
    private float lastX;
    private float lastY;
    private float prevX;
    private float prevY;
    private float olderX;
    private float olderY;
    private float lastSize;
    private float lastStroke;

    StampBrush(int style, Context context) {
        super(style, context);
        bitmaps = new Bitmap[3];
        stampRect = new RectF();
        bitmaps[0] = loadBitmap(context, "bx_yh_0.png");
        bitmaps[1] = loadBitmap(context, "bx_yh_1.png");
        bitmaps[2] = loadBitmap(context, "bx_yh_2.png");
    }

    /**
     * Returns null when the asset can't be opened or decoded; drawStamps skips null bitmaps
     * instead of failing.
     */
    private Bitmap loadBitmap(Context context, String filename) {
        Bitmap result = null;
        try {
            AssetManager assets = context.getAssets();
            try (InputStream stream = assets.open(filename)) {
                result = BitmapFactory.decodeStream(stream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onTouch(int action, int pointCount, long eventTime, float x, float y, float pressure) {
        float baseSize = getScaledSize();
        boolean move = pointCount > 0;
        float size = 40.0f;
        float stroke = 40.0f;
        float baseStroke = 0;
        // pointCount 0 starts a stroke. All three history points collapse onto the touch, so the
        // curve has zero length and only the minimum two stamps are drawn. Their width ramps from
        // lastStroke, which carries over from the previous stroke.
        if (pointCount == 0) {
            lastX = x;
            prevX = x;
            olderX = x;
            lastY = y;
            prevY = y;
            olderY = y;
            size = 40.0f;
            float rn0 = 300.0f / (((lastSize / 3.0f) + 120.0f) + size) - 0.8f;
            baseStroke = baseSize * rn0;
            stroke = baseStroke;
            drawStamps(x, lastX, prevX, olderX, y, lastY, prevY, olderY, baseStroke, lastStroke);
        } else {
            float[] centers = new float[2];
            centers[0] = (lastX + x) / 2.0f;
            centers[1] = (lastY + y) / 2.0f;
            float[] prevCenters = new float[2];
            prevCenters[0] = (lastX + prevX) / 2.0f;
            prevCenters[1] = (lastY + prevY) / 2.0f;
            // Travel between successive curve midpoints, divided by widthScale, serves as the
            // speed. It is clamped to 40..130 to give size.
            float len = distance(prevCenters[0], prevCenters[1], centers[0], centers[1]) / getWidthScale();

            float maxSpeed = 130.0f;
            if (len > maxSpeed) {
                size = maxSpeed;
            } else {
                float minSpeed = 40.0f;
                if (len < minSpeed) {
                    size = minSpeed;
                } else {
                    size = len;
                }
            }

            float maxDiff = 100.0f;
            if (size - lastSize > maxDiff) {
                size = lastSize + maxDiff;
            } else if (lastSize - size > maxDiff) {
                size = lastSize - maxDiff;
            }
            // A larger size means a thinner stroke. lastSize 40 with size 40 gives 300/173.3-0.8,
            // about 0.93 of the scaled size, while 130 with 130 gives about 0.22.
            float rn0 = 300.0f / (((lastSize / 3.0f) + 120.0f) + size) - 0.8f;
            baseStroke = baseSize * rn0;
            stroke = baseStroke;
            drawStamps(x, lastX, prevX, olderX, y, lastY, prevY, olderY, baseStroke, lastStroke);
        }
        // The history is shifted after drawing, so the next event sees this touch as the newest
        // point.
        lastSize = size;
        olderX = prevX;
        prevX = lastX;
        lastX = x;
        olderY = prevY;
        prevY = lastY;
        lastY = y;
        lastStroke = stroke;
        return move;
    }

    private void drawStamps(float x, float lastX, float prevX, float olderX, float y, float lastY, float prevY, float olderY, float minStroke, float maxStroke) {
        float scaledSize = getScaledSize();
        float startX = (lastX + prevX) / 2.0f;
        float startY = (lastY + prevY) / 2.0f;
        float controlX1 = (x + lastX) / 2.0f;
        float controlY1 = (y + lastY) / 2.0f;
        // Roughly one stamp per two pixels of curve, never fewer than two. t stops short of 1, so
        // the end midpoint is left for the next segment, where it becomes the start.
        int steps = Math.round(distance(controlX1, controlY1, startX, startY)) / 2;
        if (steps < 2) {
            steps = 2;
        }

        for (int i = 0; i < steps; ++i) {
            float t = (float) i / (float) steps;
            float invT = 1.0f - t;
            float curveX = startX * invT * invT + lastX * 2.0f * invT * t + controlX1 * t * t;
            float curveY = startY * invT * invT + lastY * 2.0f * invT * t + controlY1 * t * t;
            // Jitter offsets each stamp by scaledSize/28 times a value from -2 to 1. When
            // scaledSize is 28, that is -2 to 1 pixels.
            float spread = scaledSize / 28.0f;
            curveX += spread * randomJitter();
            curveY += spread * randomJitter();

            // interpolate from the previous stroke width towards the new one
            float size = maxStroke - (maxStroke - minStroke) * t;
            // The 1.5 factor makes this the stamp square's half-side, so a stroke of 10 draws a
            // 30-wide stamp.
            size *= 1.5f;
            stampRect.set(curveX - size, curveY - size, curveX + size, curveY + size);

            // minStroke is scaledSize times the ratio from onTouch, so rn0 recovers that ratio.
            // Slow strokes near 0.93 pick bitmaps[0], and faster ones pick bitmaps[2].
            float rn0 = (minStroke + 0.0f) / scaledSize;
            Log.i("width", "rn0 = " + rn0);
            Bitmap bitmap;
            if (rn0 <= 0.9f) {
                bitmap = bitmaps[2];
            } else {
                bitmap = bitmaps[0];
            }
            if (bitmap != null) {
                getCanvas().drawBitmap(bitmap, null, stampRect, null);
            }
        }
    }

    private int randomJitter() {
        return (int) (Math.random() * 4.0D) - 2;
    }
}
