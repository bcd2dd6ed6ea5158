/*
 * Draws a pen stroke whose width follows speed. A down event starts a new point list and clears
 * StrokeStore. Each move computes a width from the distance travelled, clamps it, and draws the
 * new segment in six slices that ramp from the previous width. An up event with more than three
 * points adds nine shrinking, extrapolated tail pieces. The points list, lastWidth and width
 * persist between events, and every width is also recorded in StrokeStore.
 */
package com.dalnezo.makefont.createrttf.write.handView.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.createrttf.write.handView.StrokeStore;
import com.dalnezo.makefont.createrttf.write.handView.model.StrokeSample;
import com.dalnezo.makefont.createrttf.write.handView.model.TracePoint;

import java.util.ArrayList;

//钢笔和硬笔
class BrushGangBi extends HandBrush {

    private Paint paint;

    /**
     * The down event adds the first point, which a move needs. The tail reads the last three.
     */
    private ArrayList<TracePoint> points = new ArrayList<>();
    private Path path;
    /**
     * Width at the end of the last drawn slice; the next ramp starts from it.
     */
    private float lastWidth;
    private float width;

    BrushGangBi(int type, Context context) {
        super(type, context);
        paint = new Paint(Paint.DITHER_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeJoin(Paint.Join.BEVEL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        this.path = new Path();
    }

    @Override
    public boolean onTouch(int action, int pointCount, long eventTime, float x, float y, float pressure) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                points.clear();
                points.add(new TracePoint(x, y, pressure));
                lastWidth = getBrushSize();
                StrokeStore.getInstance().clear();
                StrokeStore.getInstance().addStroke(new StrokeSample(x, y, getBrushSize()));
                break;
            case MotionEvent.ACTION_MOVE:
                drawSegment(x, y, pressure);
                break;
            case MotionEvent.ACTION_UP:
                // The tail needs three points, so short strokes end without one.
                if (points.size() > 3) {
                    flushStroke();
                }
                break;
            default:
                break;
        }
        return pointCount > 1;
    }

    private void drawSegment(float x, float y, float pressure) {
        float brushWidth = getBrushSize();
        Logger.logError("qHp", "BrushGangBi brushWidth = " + brushWidth);

        // Width is computed before appending, so the list's last element is still the previous
        // point.
        width = computeWidth(x, y, this.points, getBrushSize());
        points.add(new TracePoint(x, y, pressure));

        Logger.logError("qHp", "BrushGangBi width1 = " + width);

        width = clampWidth(brushWidth, width);

        Logger.logError("qHp", "BrushGangBi width2 = " + width);

        paint.setStrokeWidth(width);
        StrokeStore.getInstance().addStroke(new StrokeSample(x, y, width));
        // On the first move the ramp starts at the new width rather than at the brush size.
        if (points.size() <= 2) {
            lastWidth = width;
        }

        // Each slice adds a sixth of the change. A step whose ratio to lastWidth passes ±0.3 has
        // its magnitude cut to 30%. Example: lastWidth 10 and width 16 give step 1 (ratio 0.1), so
        // the slices draw at 11 through 16.
        float widthStep = (width + (-lastWidth)) / 6.0f;
        if (widthStep / lastWidth > 0.3f) {
            widthStep *= 0.3f;
        } else if (widthStep / lastWidth < -0.3f) {
            widthStep *= -0.3f;
        }
        // The slices split the line from the previous point to the new one. quadTo with its
        // control on the start point draws a straight piece.
        float stepX = (x - points.get(points.size() - 2).getX()) / 6.0f;
        float stepY = (y - points.get(points.size() - 2).getY()) / 6.0f;
        this.path.reset();
        // 分6段绘制，线宽逐段过渡
        for (int i = 0; i < 6; i++) {
            this.path.moveTo(points.get(points.size() - 2).getX() + (stepX * i), points.get(points.size() - 2).getY() + (i * stepY));
            this.path.quadTo(points.get(points.size() - 2).getX() + stepX * ((float) i), points.get(points.size() - 2).getY() + stepY * ((float) i), points.get(points.size() - 2).getX() + stepX * ((float) (i + 1)), points.get(points.size() - 2).getY() + stepY * ((float) (i + 1)));
            this.paint.setStrokeWidth(this.lastWidth + (widthStep * ((float) (i + 1))));
            this.paint.getPathEffect();
            getCanvas().drawPath(this.path, this.paint);
            this.path.reset();
        }
        this.lastWidth = width;
    }

    /**
     * Each call to drawTail extrapolates from the point the previous call appended, and the list
     * is emptied afterwards.
     */
    private void flushStroke() {
        for (int i = 1; i < 10; i++) {
            drawTail(getCanvas(), i, 10);
        }
        this.points.clear();
    }

    /**
     * For each axis and for pressure, the ratio is the last change over the sum of the last two
     * changes, times (steps-step)/steps.
     */
    private void drawTail(Canvas canvas, int step, int steps) {
        TracePoint points1 = this.points.get(this.points.size() - 1);
        TracePoint points2 = this.points.get(this.points.size() - 2);
        TracePoint points3 = this.points.get(this.points.size() - 3);

        float x = points1.getX();
        float y = points1.getY();
        float x2 = points2.getX();
        float y2 = points2.getY();
        float x3 = points3.getX();
        float y3 = points3.getY();

        float pressure = points1.getPressure();
        float pressure2 = points2.getPressure();
        float pressure3 = points3.getPressure();

        float dx = x2 - x;
        float xRatio;
        // The check also keeps the denominator positive. Example: dx 4, x3-x2 4 and step 1 give
        // 0.5*0.9 = 0.45.
        if (0.0f != dx) {
            xRatio = Math.abs(dx) / (Math.abs(dx) + Math.abs(x3 - x2)) * (steps - step) / steps;
        } else {
            xRatio = 0.0f;
        }

        float dy = y2 - y;
        float yRatio;
        if (0.0f != dy) {
            yRatio = Math.abs(dy) / (Math.abs(dy) + Math.abs(y3 - y2)) * (steps - step) / steps;
        } else {
            yRatio = 0.0f;
        }

        float dp = pressure2 - pressure;
        float pressureRatio = 0.0f != dp ? Math.abs(dp) / (Math.abs(dp) + Math.abs(pressure3 - pressure2)) * (steps - step) / steps : 0.0f;

        // 根据最后三个点外推收笔点
        TracePoint tailPoint = new TracePoint((((x - x2) * (xRatio + 1.0f) + x) * 2.0f + x * 1.5f) / 3.5f,
                (((y - y2) * (yRatio + 1.0f) + y) * 2.0f + 1.5f * y) / 3.5f,
                pressure + (pressure - pressure2) * (pressureRatio + 1.0f));

        // The tail point simplifies to x + (x-x2)(1+ratio)*4/7. The width shrinks by a compounding
        // factor: step 1 with both ratios 0 multiplies it by 0.9.
        this.width = (float) Math.pow((float) (steps - step) / steps, 1.0f - (xRatio + yRatio) / 2.0f) * this.width;
        paint.setStrokeWidth(this.width);

        // The appended point becomes the base for the next call's extrapolation.
        this.points.add(tailPoint);
        StrokeStore.getInstance().addStroke(new StrokeSample(tailPoint.getX(), tailPoint.getY(), this.width));

        if (this.points.size() <= 2) {
            this.lastWidth = this.width;
        }
        // The slices ramp from lastWidth to the shrunken width along the line from the last point
        // to the tail point.
        float widthStep = (this.width + (-this.lastWidth)) / 6.0f;
        float stepX = ((-x) + tailPoint.getX()) / 6.0f;
        float stepY = ((-y) + tailPoint.getY()) / 6.0f;

        for (int i = 0; i < 6; i++) {
            float startX = i * stepX + x;
            float startY = i * stepY + y;
            this.path.moveTo(startX, startY);
            this.path.quadTo(startX, startY, (i + 1) * stepX + x, (i + 1) * stepY + y);
            this.paint.setStrokeWidth(this.lastWidth + (i + 1) * widthStep);
            this.paint.getPathEffect();
            canvas.drawPath(this.path, this.paint);
            this.path.reset();
        }

        this.lastWidth = this.width;
    }

    /**
     * Both points are converted to units via dpi and scaleX/scaleY. Then width = 10b/(b^0.6 +
     * d^0.6), where b is the brush size and d the distance. Example with b 10: d 0 gives ≈ 25.1
     * and d 10 gives ≈ 12.6.
     */
    private float computeWidth(float x, float y, ArrayList<TracePoint> list, float brushSize) {
        float xDpi = getXDpi();
        float yDpi = getYDpi();

        float scaledX = x / xDpi * BrushConfig.scaleX; // 换算
        float scaledY = y / yDpi * BrushConfig.scaleY;

        float lastX = list.get(list.size() - 1).getX() / xDpi * BrushConfig.scaleX;
        float lastY = list.get(list.size() - 1).getY() / yDpi * BrushConfig.scaleY;

        float dx = lastX - scaledX;
        float dy = lastY - scaledY;
        float moveDistance = (float) Math.sqrt(dx * dx + dy * dy);

        float result = 10.0f * brushSize / (float) (Math.pow(brushSize, 0.6d) + Math.pow(moveDistance, 0.6d));
        // The start tapers in. With 2 to 5 points the width is scaled by size/5 (0.4 to 1.0); with
        // one point the factor is 2/scaleX/xDpi/5.
        if (list.size() <= 5) {
            float size = list.size();
            result *= (float) Math.pow((size < 2.0f ? 2.0f / BrushConfig.scaleX / xDpi : size) / 5, 1.0d);
        }
        return result;
    }

    /**
     * Without pressure sensitivity, the width is clamped to between 0.2 and 1.2 times the brush
     * width, times xDpi/scaleX. Example: brush 10 and xDpi 320 allow ≈ 3.99 to 23.94.
     */
    private float clampWidth(float brushWidth, float width) {
        float xDpi = getXDpi();
        if (!isPressureSensitive()) {
            float upper = 1.2f * brushWidth;
            if (width > upper / BrushConfig.scaleX * xDpi) {
                width = upper / BrushConfig.scaleX * xDpi;
            } else {
                float lower = brushWidth * 0.2f;
                if (width < lower / BrushConfig.scaleX * xDpi) {
                    width = lower / BrushConfig.scaleX * xDpi;
                }
            }
        }
        return width;
    }
}
