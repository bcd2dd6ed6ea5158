/*
 * Draws a bristle brush as 13 parallel hairs whose offsets and extra widths are resampled when
 * pointCount is 0. onTouch turns the scaled distance between events into a speed, and limits both
 * its range and how much it can change per event. It turns that speed into a width. From the
 * second point on, it passes the last three points to drawBristles, which draws each hair along a
 * quadratic Bezier between midpoints. Point, speed and width history lives in fields, so events
 * must arrive in order.
 */
package com.dalnezo.makefont.createrttf.write.handView.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.LinkedList;
import java.util.Random;

class BrushBristle extends HandBrush {
    /**
     * Pool of 22 candidate offsets. sampleBristles draws 13 of them without replacement, so
     * repeated values make small offsets more likely.
     */
    private final float[] xOffsets = {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 10.0f, 10.0f, -5.0f, -5.0f, -5.0f, -5.0f, -5.0f, -5.0f, -10.0f, -10.0f};
    private final float[] yOffsets = {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 10.0f, 10.0f, -5.0f, -5.0f, -5.0f, -5.0f, -5.0f, -5.0f, -10.0f, -10.0f};

    private final float[] bristleX = new float[13];
    private final float[] bristleY = new float[13];
    private final float[] bristleWidth = new float[13];

    private float lastX;
    private float lastY;
    private float prevWidth;
    private float prevSpeed;
    private float prevX;
    private float prevY;

    private final LinkedList<Float> offsetPool = new LinkedList<>();
    private final Path path = new Path();
    private final Paint paint = new Paint();

    /**
     * Seeded with 10, so each new instance repeats the same offset draws. Hair widths use
     * Math.random instead.
     */
    private final Random random;

    BrushBristle(int type, Context context) {
        super(type, context);

        this.random = new Random(10);

        this.paint.setColor(Color.BLACK);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(10.0f);
    }

    @Override
    public boolean onTouch(int action, int pointCount, long eventTime, float x, float y, float pressure) {
        float brushSize = getBrushSize();
        float scaled = getWidthScale();
        boolean hasPrevious = pointCount > 1;
        float speed = 20.0f;
        float width;
        if (!hasPrevious) {
            // Only a pointCount of 0 resamples the hairs; each hair gets an extra width in [0, 10%
            // of brushSize/widthScale).
            if (pointCount == 0) {
                sampleBristles(this.bristleX, this.xOffsets);
                sampleBristles(this.bristleY, this.yOffsets);
                for (int i = 0; i < this.bristleX.length; i++) {
                    double baseWidth = brushSize / getWidthScale() * 0.1f;
                    double randomValue = Math.random();
                    bristleWidth[i] = (float) (baseWidth * randomValue);
                }
            }
            // No segment is drawn here, and speed counts as 20. Example: prevSpeed 20 gives
            // 200/(20/3+100) - 0.76 ≈ 1.115.
            width = brushSize / scaled * (200.0f / (this.prevSpeed / 3.0f + 80.0f + 20.0f) - 0.76f);
        } else {
            float dist = distance(this.lastX, this.lastY, x, y) * scaled;
            if (dist > 130.0f) {
                speed = 130.0f;
            } else if (!(dist < 20.0f)) {
                speed = dist;
            }
            // 限制速度的突变
            if (speed - this.prevSpeed > 100.0f) {
                speed = this.prevSpeed + 100.0f;
            } else if (this.prevSpeed - speed > 100.0f) {
                speed = this.prevSpeed - 100.0f;
            }
            // Width shrinks as speed grows. With prevSpeed and speed both 130 the factor is
            // 200/253.3 - 0.76 ≈ 0.03, against ≈ 1.115 at 20.
            width = brushSize / scaled * (200.0f / (this.prevSpeed / 3.0f + 80.0f + speed) - 0.76f);
            drawBristles(getCanvas(), x, this.lastX, this.prevX, y, this.lastY, this.prevY, width, this.prevWidth);
        }
        // Shifting the history keeps the three-point window (current, last, previous) that
        // drawBristles needs.
        this.prevSpeed = speed;
        this.prevX = this.lastX;
        this.lastX = x;
        this.prevY = this.lastY;
        this.lastY = y;
        this.prevWidth = width;
        return hasPrevious;
    }

    /**
     * Each segment runs from the midpoint of previous and control to the midpoint of control and
     * current, with the last point as control, so consecutive segments meet at midpoints.
     */
    private void drawBristles(Canvas canvas, float x, float controlX, float previousX, float y, float controlY, float previousY, float width, float previousWidth) {
        float brushSize = getBrushSize();
        float endX = (x + controlX) * 0.5f;
        float endY = (y + controlY) * 0.5f;
        float startX = (controlX + previousX) * 0.5f;
        float startY = (controlY + previousY) * 0.5f;
        // This equals the width at steady speed 20. So offsetScale is 1 at that width and falls
        // toward 0.5 as the width nears 0, which pulls the hairs together on fast strokes.
        float scale = brushSize / getWidthScale() * 1.115f;
        for (int i = 0; i < this.bristleX.length; i++) {
            float extraWidth = this.bristleWidth[i];
            int step = 0;
            // 沿二次贝塞尔曲线分10段绘制每根笔毛
            while (step < 10) {
                float steps = 10;
                float t = step / steps;
                float u = 1.0f - t;
                float startWeight = u * u;
                float controlWeight = u * 2.0f * t;
                float endWeight = t * t;
                float segmentWidth = previousWidth - (previousWidth - width) * t;
                step++;
                float nextT = step / steps;
                float nextU = 1.0f - nextT;
                float nextStartWeight = nextU * nextU;
                float nextControlWeight = nextU * 2.0f * nextT;
                float nextEndWeight = nextT * nextT;
                float offsetScale = (segmentWidth * 0.5f + scale * 0.5f) / scale;
                this.path.reset();
                this.path.moveTo(startWeight * startX + controlWeight * controlX + endWeight * endX + this.bristleX[i] * offsetScale,
                        startWeight * startY + controlWeight * controlY + endWeight * endY + this.bristleY[i] * offsetScale);
                this.path.lineTo(nextStartWeight * startX + nextControlWeight * controlX + nextEndWeight * endX + this.bristleX[i] * offsetScale,
                        nextStartWeight * startY + nextControlWeight * controlY + nextEndWeight * endY + offsetScale * this.bristleY[i]);
                this.paint.setStrokeWidth(segmentWidth + extraWidth);
                this.path.close();
                canvas.drawPath(this.path, this.paint);
            }
        }
    }

    /**
     * Rebuilds the pool on each call, so both axes draw from all 22 values, scaled by
     * brushSize/widthScale/28*1.3.
     */
    private void sampleBristles(float[] target, float[] offsets) {
        float scale = getBrushSize() / getWidthScale() / 28.0f * 1.3f;
        this.offsetPool.clear();
        for (float offset : offsets) {
            this.offsetPool.add(Float.valueOf(offset));
        }
        // With 22 offsets and 13 targets, size is 9, so the loop removes exactly 13 values into
        // target[0..12]. offsets must hold at least as many values as target.
        int size = this.offsetPool.size() - target.length;
        int i = 0;
        while (this.offsetPool.size() > size) {
            target[i] = this.offsetPool.remove(this.random.nextInt(this.offsetPool.size())).floatValue() * scale;
            i++;
        }
        // The outer hairs are forced to -10 and +10, so every stroke keeps its full spread
        // whatever the draw.
        target[0] = -10.0f * scale;
        target[12] = scale * 10.0f;
    }
}
