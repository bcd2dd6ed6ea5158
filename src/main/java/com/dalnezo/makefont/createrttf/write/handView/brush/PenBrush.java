/*
 * Draws an ink line whose width follows drawing speed and, optionally, pen pressure. A down event
 * resets the point list and the shared StrokeStore record. Each move computes a width for the new
 * point in computeSamplePoint and smooths it against the last width in smoothWidth. It then
 * records the sample in StrokeStore, and drawSegment paints six short pieces from the previous
 * point whose widths step towards the new width. An up only clears the points; strokeWidth is not
 * reset between strokes.
 */
package com.dalnezo.makefont.createrttf.write.handView.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.createrttf.write.handView.StrokeStore;
import com.dalnezo.makefont.createrttf.write.handView.model.StrokeSample;
import com.dalnezo.makefont.createrttf.write.handView.model.TracePoint;

import java.util.ArrayList;

class PenBrush extends HandBrush {
    private float strokeWidth;
    private float prevStrokeWidth;
    /**
     * Raw touch positions of the current stroke. drawSegment reads the two newest entries after
     * adding each point.
     */
    private ArrayList<TracePoint> points;
    private Path path;
    private Paint paint = new Paint(Paint.DITHER_FLAG);

    PenBrush(int style, Context context) {
        super(style, context);
        points = new ArrayList<TracePoint>();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(0xff000000);
        paint.setStrokeJoin(Paint.Join.BEVEL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        path = new Path();
    }

    @Override
    public boolean onTouch(int action, int pointCount, long eventTime, float x, float y, float pressure) {
        // The action acts as a phase. Drawing reads the last stored point, so a move after an up,
        // with the list emptied, throws; a down must come first.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                points.clear();
                points.add(new TracePoint(x, y, pressure));
                prevStrokeWidth = getBrushSize();
                StrokeStore.getInstance().clear();
                StrokeStore.getInstance().addStroke(new StrokeSample(x, y, getBrushSize()));

                break;
            case MotionEvent.ACTION_UP:
                points.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                Canvas canvas = getCanvas();
                drawSegment(canvas, x, y, pressure);
                break;
        }
        // Returns true only for multi-pointer events; the drawing itself does not depend on this
        // result.
        return pointCount > 1;
    }

    private void drawSegment(Canvas canvas, float x, float y, float pressure) {
        float brushWidth = getBrushSize();
        Logger.logError("qHp", "BrushGangBi brushWidth = " + brushWidth);
        // Only sample[2], the width, is computed; the x and y stored are the raw touch
        // coordinates.
        float[] newPoint = computeSamplePoint(x, y, pressure, points, getBrushSize());
        points.add(new TracePoint(newPoint[0], newPoint[1], pressure));
        strokeWidth = smoothWidth(strokeWidth, brushWidth, newPoint, points);
        paint.setStrokeWidth(strokeWidth);
        StrokeStore.getInstance().addStroke(new StrokeSample(newPoint[0], newPoint[1], strokeWidth));
        // On the first move the list holds just the down point and this one. The previous width is
        // therefore set equal to the new width, so the first segment has no width ramp.
        if (points.size() <= 2) {
            prevStrokeWidth = strokeWidth;
        }
        // Width step for each of the six pieces, limited to 30% of the previous width. From 10 to
        // 16 the step is 1 (ratio 0.1), giving widths 11 to 16. From 10 to 40 the step of 5 is cut
        // to 1.5, giving 11.5 to 19.
        float offsetDy0 = (-prevStrokeWidth + strokeWidth) / 6.0F;
        if (offsetDy0 / prevStrokeWidth > 0.3F) {
            offsetDy0 *= 0.3F;
        } else if (offsetDy0 / prevStrokeWidth < -0.3F) {
            offsetDy0 *= -0.3F;
        }
        float dxf1 = (-points.get(points.size() - 2).getX() + newPoint[0]) / 6.0F;
        float dyf0 = (-points.get(points.size() - 2).getY() + newPoint[1]) / 6.0F;
        path.reset();
        // The control point equals each piece's start, so every quadTo draws a straight piece.
        // Splitting the segment into six lets each piece carry its own width and spreads the width
        // change across the segment.
        for (int i = 0; i < 6; i++) {
            path.moveTo(points.get(points.size() - 2).getX() + i * dxf1,
                    points.get(points.size() - 2).getY() + i * dyf0);
            path.quadTo(points.get(points.size() - 2).getX() + i * dxf1,
                    points.get(points.size() - 2).getY() + i * dyf0,
                    points.get(points.size() - 2).getX() + (i + 1) * dxf1,
                    points.get(points.size() - 2).getY() + (i + 1) * dyf0);
            paint.setStrokeWidth(prevStrokeWidth + (i + 1) * offsetDy0);
            paint.getPathEffect();
            canvas.drawPath(path, paint);
            path.reset();
        }

        prevStrokeWidth = strokeWidth;
    }

    private float[] computeSamplePoint(float x, float y, float pressure, ArrayList<TracePoint> points, float brushSize) {
        float dx;
        float dy;
        float tmpX = x;
        float tmpY = y;
        float xdpi = getXDpi();
        float ydpi = getYDpi();
        tmpX = (tmpX / xdpi) * BrushConfig.scaleX;
        tmpY = (tmpY / ydpi) * BrushConfig.scaleY;
        float[] sample = new float[3];
        float prevX = (points.get(points.size() - 1).getX() / xdpi) * BrushConfig.scaleX;
        float prevY = (points.get(points.size() - 1).getY() / ydpi) * BrushConfig.scaleY;
        float prevPressure = points.get(points.size() - 1).getPressure();
        dx = prevX - tmpX;  // dx:当前点与上一个点之间的距离
        dy = prevY - tmpY;
        // Distance is measured in dpi-normalised units scaled by BrushConfig, so equal physical
        // movement gives equal widths on screens of different density.
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        dx = pressure - prevPressure; //dx:当前压力与上一个压力点之间的压力差
        // Pressure change is weighted by direction: a drop of 0.1 gives 0.5, and a rise of 0.1
        // gives 0.2.
        float totalDistance = 0f;
        if (dx < 0f) {
            totalDistance = -5.0f * dx;
        } else {
            totalDistance = 2.0f * dx;
        }

        // With only the down point stored, the distance term is replaced by 3. For brushSize 10
        // that gives 30*10/(10^0.6+(11.69*6)^0.6), about 17.9.
        float baseWidth = (float) (Math.pow(3.0f, 0.9) + 9.0f);
        if (points.size() > 1) {
            baseWidth = (float) (Math.pow(distance, 0.9) + 9.0f);
        }

        // width shrinks as the distance between samples grows
        float width = 30.0f * brushSize / (float) (Math.pow(brushSize, 0.6) + Math.pow(baseWidth * 6.0f, 0.6));

        if (isPressureSensitive()) {
            float pressureWidth = (1.2f + totalDistance) * brushSize * (totalDistance + 0.7f) * pressure * 5.0f;
            // Mode 43969 uses the pressure width alone, 43970 uses the geometric mean of it and
            // the distance width, and any other mode keeps the distance width. The result is then
            // square-rooted, multiplied by 5 and capped at twice brushSize.
            if (getPressureMode() == 43969) {
                width = pressureWidth;
            } else if (getPressureMode() == 43970) {
                width = (float) Math.sqrt(pressureWidth * width);
            }
            width = (float) Math.sqrt(width) * 5.0f;
            float maxWidth = 2.0f * brushSize;
            if (width > maxWidth) {
                width = maxWidth;
            }
        }
        sample[0] = x;
        sample[1] = y;
        sample[2] = width;
        return sample;
    }


    /**
     * Blends the new width into the previous one, weighting the old width more as the relative gap
     * grows: under 20% the mix is 1:2, under 30% 1:3, under 40% 1:4, otherwise 1:5. Without
     * pressure, a stroke holding fewer than 10 points takes the raw width, and a stroke of exactly
     * 10 points takes the 1:5 mix. The result is then clamped between 0.2 and 1.2 times brushSize
     * converted back through BrushConfig.scaleX and xdpi. With pressure there is no clamp.
     */
    private float smoothWidth(float strokeWidth, float brushSize, float[] sample, ArrayList<TracePoint> stroke) {
        float res = 0.0f;
        float xdpi = getXDpi();
        if (!isPressureSensitive()) {
            if (stroke.size() < 10) {
                res = sample[2];
            } else if (Math.abs((strokeWidth - sample[2]) / sample[2]) < 0.2f && stroke.size() > 10) {
                res = (sample[2] + strokeWidth * 2.0f) / 3.0f;
            } else if (Math.abs((strokeWidth - sample[2]) / sample[2]) < 0.3f && stroke.size() > 10) {
                res = (sample[2] + strokeWidth * 3.0f) / 4.0f;
            } else if (Math.abs((strokeWidth - sample[2]) / sample[2]) < 0.4f && stroke.size() > 10) {
                res = (sample[2] + strokeWidth * 4.0f) / 5.0f;
            } else {
                res = (sample[2] + strokeWidth * 5.0f) / 6.0f;
            }
            if (res > 1.2f * brushSize / BrushConfig.scaleX * xdpi) {
                res = 1.2f * brushSize / BrushConfig.scaleX * xdpi;
            } else if (res < 0.2f * brushSize / BrushConfig.scaleX * xdpi) {
                res = 0.2f * brushSize / BrushConfig.scaleX * xdpi;
            }
        } else {
            if (Math.abs((strokeWidth - sample[2]) / sample[2]) < 0.2f) {
                res = (sample[2] + strokeWidth * 2.0f) / 3.0f;
            } else if (Math.abs((strokeWidth - sample[2]) / sample[2]) < 0.3f) {
                res = (sample[2] + strokeWidth * 3.0f) / 4.0f;
            } else if (Math.abs((strokeWidth - sample[2]) / sample[2]) < 0.4f) {
                res = (sample[2] + strokeWidth * 4.0f) / 5.0f;
            } else {
                res = (sample[2] + strokeWidth * 5.0f) / 6.0f;
            }
        }
        return res;
    }

}
