/*
 * Draws a pencil-like stroke by scattering random dots along each moved segment. Touch coordinates
 * are first mapped to reference units (pixel / dpi * refWidth or refHeight). A down event records
 * the start point, time and initial width, and clears StrokeStore. Each move derives a width from
 * the speed since the previous event, adjusted by pressure when the device reports it, and records
 * it in StrokeStore. From the third point on it calls drawStroke, which maps the dots back to
 * pixels. lastX, lastY, lastTime and lastWidth carry the previous event between calls.
 */
package com.dalnezo.makefont.createrttf.write.handView.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.createrttf.write.handView.StrokeStore;
import com.dalnezo.makefont.createrttf.write.handView.model.StrokeSample;

import java.util.Random;

@Deprecated
class BrushLaBi extends HandBrush {

    private float lastWidth;

    private float lastX;
    private float lastY;
    /**
     * Interleaved x,y pairs for drawPoints. It grows to twice the sample count when needed and is
     * reused otherwise.
     */
    private float[] dotBuffer;

    private long lastTime;

    /**
     * Seeded with 10, so each instance repeats the same dot pattern sequence.
     */
    private Random random;

    private Paint paint;

    /**
     * Set on down and for the first three points; computeSampleCount then uses the fixed larger
     * dot count.
     */
    private boolean isShort;

    BrushLaBi(int type, Context context) {
        super(type, context);
        paint = new Paint(Paint.DITHER_FLAG);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.BEVEL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        // This is the only place the paint width is set, so every dot is 5 pixels below 300 dpi
        // and 6 otherwise.
        paint.setStrokeWidth(getXDpi() < 300.0f ? 5.0f : 6.0f);
        this.dotBuffer = new float[200];
        this.random = new Random(10);
    }

    @Override
    public boolean onTouch(int action, int pointCount, long eventTime, float x, float y, float pressure) {
        float scaledX = (x / getXDpi()) * BrushConfig.refWidth;
        float scaledY = (y / getYDpi()) * BrushConfig.refHeight;
        boolean handled = true;
        switch (action) {
            // Other actions only affect the return value.
            case MotionEvent.ACTION_DOWN:
                this.isShort = true;
                this.lastX = scaledX;
                this.lastY = scaledY;
                this.lastTime = System.nanoTime();
                // The brush size in reference units; computeTargetWidth uses the same value as its
                // cap.
                this.lastWidth = (getBrushSize() * BrushConfig.refWidth) / getXDpi();
                StrokeStore.getInstance().clear();
                StrokeStore.getInstance().addStroke(new StrokeSample(scaledX, scaledY, getBrushSize()));
                break;
            case MotionEvent.ACTION_MOVE:
                this.isShort = pointCount <= 3;
                long nanoTime = System.nanoTime();
                float width = computeWidth(scaledX, this.lastX, scaledY, this.lastY, nanoTime, this.lastTime, this.lastWidth, pressure);
                StrokeStore.getInstance().addStroke(new StrokeSample(scaledX, scaledY, width));
                // Width and history update on every move, but dots appear only from the third
                // point on. onTouch returns false for the first two.
                if (pointCount >= 3) {
                    drawStroke(getCanvas(), scaledX, this.lastX, scaledY, this.lastY, width, this.lastWidth, action);
                }
                this.lastX = scaledX;
                this.lastY = scaledY;
                this.lastTime = nanoTime;
                this.lastWidth = width;
                break;
        }
        if (pointCount <= 2) {
            handled = false;
        }
        return handled;
    }

    /**
     * Walks from the previous point to the current one in stepCount evenly spaced positions,
     * excluding the start and including the end, and scatters dots around each.
     */
    private void drawStroke(Canvas canvas, float x, float startX, float y, float startY, float width, float oldWidth, int action) {
        Logger.logError("qHp", " BrushLaBi oldWidth = " + oldWidth + "   width = " + width);

        float xDpi = getXDpi();
        float yDpi = getYDpi();

        // The summed distance is truncated to an int before dividing. With spacing 2, a 7-unit
        // move gives 3 steps, and any count below 2 is raised to 2.
        int stepCount = (int) (Math.abs(x - startX) + Math.abs(y - startY)) / BrushConfig.sampleSpacing;
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            if (stepCount < 2) {
                stepCount = 2;
            }

            int sampleCount = computeSampleCount(x, startX, y, startY, (int) xDpi, this.isShort);
            float size = getBrushSize();

            for (int step = 1; step < stepCount + 1; step++) {
                float t = (float) step / stepCount;
                float pointX = startX - (startX - x) * t;
                float pointY = startY - (startY - y) * t;
                if (this.dotBuffer.length < sampleCount * 2) {
                    this.dotBuffer = new float[sampleCount * 2];
                }
                int dotCount = 0;
                // 在半径13的圆内随机撒点
                for (int i = 0; i < sampleCount; i++) {
                    // Each candidate is kept with probability 0.3. Its offset is later rescaled so
                    // the dot cloud has radius 3×brush size in reference units.
                    if (this.random.nextDouble() > 0.7d) {
                        double offsetX = this.random.nextDouble() * 13.0d;
                        if (this.random.nextDouble() > 0.5d) {
                            offsetX *= -1.0d;
                        }
                        // Bounding offsetY by the circle's half-height at offsetX keeps each dot
                        // inside the circle.
                        double offsetY = Math.sqrt(169.0d - offsetX * offsetX) * this.random.nextDouble();
                        if (this.random.nextDouble() > 0.5d) {
                            offsetY *= -1.0d;
                        }
                        // Dividing by refWidth or refHeight and multiplying by dpi undoes the
                        // mapping done in onTouch.
                        float dotX = (float) (pointX + (double) (3.0f * size) * offsetX / 13.0d) / BrushConfig.refWidth * xDpi; //除以换算值
                        float dotY = (float) (pointY + offsetY / 13.0d * 3.0d * size) / BrushConfig.refHeight * yDpi;
                        this.dotBuffer[dotCount * 2] = dotX;
                        this.dotBuffer[(dotCount * 2) + 1] = dotY;
                        dotCount++;
                    }
                }
                // Only the pairs filled in this step are drawn; any stale values after them are
                // ignored.
                canvas.drawPoints(this.dotBuffer, 0, dotCount * 2, this.paint);
            }
        }
    }

    private float computeWidth(float x, float startX, float y, float startY, long time, long startTime, float startWidth, float pressure) {
        float targetWidth = computeTargetWidth(startX, startY, startTime, startWidth, x, y, time);
        return isPressureSensitive() ? adjustWidth(targetWidth, pressure, getBrushSize()) : targetWidth;
    }

    /**
     * Longer moves get fewer dots per step: sizeLimit / (length*refWidth/xDpi + 1), at least 5,
     * while short strokes get baseCount*1.5. Example with the defaults: a length*refWidth below
     * xDpi gives 70, and a short stroke gets 75.
     */
    private int computeSampleCount(float x, float startX, float y, float startY, int xDpi, boolean isShort) {
        double length = (float) Math.sqrt(distance(x, y, startX, startY) / 160000.0f * 100000.0f);
        int limit = BrushConfig.sizeLimit;
        double refWidth = BrushConfig.refWidth;
        int count = limit / ((int) (length * refWidth) / xDpi + 1);
        int result = 5;
        if (count >= 5) {
            result = count;
        }
        if (isShort) {
            result = (int) (BrushConfig.baseCount * 1.5d);
        }
        return result;
    }

    private float computeTargetWidth(float startX, float startY, long startTime, float startWidth, float x, float y, long time) {
        // Speed is distance per elapsed microsecond (nanoseconds / 1000), times 100000,
        // square-rooted.
        float speed = (float) Math.sqrt(distance(x, y, startX, startY) / ((time - startTime) / 1000f) * 100000.0f);
        // The decay base falls with density: 0.01 by default, 0.008 below 300 dpi, 0.004 below 180
        // dpi.
        double d = 0.01d;
        if (getXDpi() < 300.0f) {
            d = 0.008d;
        }
        if (getXDpi() < 180.0f) {
            d = 0.004d;
        }
        float fullWidth = (getBrushSize() * BrushConfig.refWidth) / getXDpi();
        double speedValue = speed;
        // Example: d 0.01 and speed 10 give 1.01^-100 ≈ 0.37 of full width.
        float speedWidth = fullWidth * (float) Math.pow(d + 1.0d, -1.0d * speedValue * speedValue);
        float size;
        // Smooths toward the previous width, weighted 1.8:1 for brushes above 15 and 1.5:1
        // otherwise, then caps at full width.
        if (getBrushSize() - 15.0f > 0.0f) {
            size = (speedWidth * 1.0f + startWidth * 1.8f) / 2.8f;
        } else {
            size = (speedWidth * 1.0f + startWidth * 1.5f) / 2.5f;
        }
        float maxWidth = (getBrushSize() * BrushConfig.refWidth) / getXDpi();
        return size > maxWidth ? maxWidth : size;
    }

    private float adjustWidth(float width, float pressure, float currentBrushSize) {
        // delta works out to pressure × (1 - scaleY/yDpi). A negative delta is amplified 5 times,
        // a positive one 2 times.
        float ratio = pressure / getYDpi();
        float scaled = ratio * BrushConfig.scaleY;
        float delta = pressure - scaled;
        float factor;
        if (delta < 0.0f) {
            factor = delta * 5.0f;
        } else {
            factor = delta * 2.0f;
        }

        // The two pressure modes shown rebuild the width from factor, brush size and pressure; the
        // second takes the square root of that product times the speed width. Other modes keep the
        // speed width.
        if (getPressureMode() == 43969) {
            width = (1.1f + factor) * currentBrushSize * (factor + 0.7f) * pressure * 5.0f;
        } else if (getPressureMode() == 43970) {
            width = (float) Math.sqrt((1.2f + factor) * currentBrushSize * (factor + 0.7f) * pressure * 5.0f * width);
        }
        // Example: width 4 with brush 4 gives 10, capped to 8.
        float sqrt = ((float) Math.sqrt(width)) * 5.0f;
        float maxWidth = currentBrushSize * 2.0f;
        return sqrt > maxWidth ? maxWidth : sqrt;
    }
}
