/*
 * Draws a pen stroke that starts thin, follows a smoothed path and ends in a tapered tail.
 * ACTION_DOWN seeds points with the touch and clears the shared StrokeStore. Each ACTION_MOVE
 * smooths the touch into a control point, blends its width, records the sample and draws the
 * segment from the previous point in six pieces of stepped width. On ACTION_UP with more than
 * three points, finishStroke extrapolates nine tail points of shrinking width and then empties
 * points. lastX holds the latest computed width, and lastWidth holds the width the next segment
 * starts from.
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

/**
 * 下笔有锋的钢笔
 * 收笔也有锋的钢笔
 */
class BrushGangBi2 extends HandBrush {
    private Paint paint;
    private ArrayList<TracePoint> points;
    private float lastWidth;
    private float lastX;
    private Path path;

    /**
     * @param context Context
     */
    BrushGangBi2(int brushType, Context context) {
        super(brushType, context);
        points = new ArrayList<>();
        paint = new Paint(Paint.DITHER_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeJoin(Paint.Join.BEVEL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);

        path = new Path();
    }

    @Override
    public boolean onTouch(int action, int count,
                           long time, float x, float y,
                           float pressure) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                points.clear();
                points.add(new TracePoint(x, y, pressure));
                // lastX is left as it was, so in pressure mode the first move blends against the
                // last width of the previous stroke (0 before any stroke).
                lastWidth = getBrushSize();

                StrokeStore.getInstance().clear();
                StrokeStore.getInstance().addStroke(new StrokeSample(x, y, getBrushSize()));

                break;
            case MotionEvent.ACTION_MOVE:
                drawCurve(getCanvas(), x, y, pressure);
                break;
            case MotionEvent.ACTION_UP:
                // drawTail reads the last three entries. With fewer points no tail is drawn, and
                // points stays as it is until the next ACTION_DOWN.
                if (points.size() > 3) finishStroke(getCanvas());
                break;
            default:
                break;
        }
        return count > 0;
    }

    private void drawCurve(Canvas canvas, float x, float y, float pressure) {
        float brushWidth = getBrushSize();
        Logger.logError("qHp", "BrushGangBi brushWidth = " + brushWidth);
        float[] cp = computeControlPoints(x, y, pressure, points, getBrushSize());
        points.add(new TracePoint(cp[0], cp[1], pressure));
        lastX = computeStrokeWidth(lastX, brushWidth, cp, points);
        paint.setStrokeWidth(lastX);

        //记录笔迹点
        StrokeStore.getInstance().addStroke(new StrokeSample(cp[0], cp[1], lastX));

        // On the first move (two points), the start width equals the new width, so that segment is
        // drawn with no taper.
        if (points.size() <= 2) {
            lastWidth = lastX;
        }
        // Per-piece width step across the six pieces. A rising step above 30% of lastWidth is
        // scaled by 0.3: lastWidth 10 and lastX 40 give 5, cut to 1.5, so the pieces run from 11.5
        // to 19.
        float deltaW = (-lastWidth + lastX);
        deltaW /= 6;
        if (deltaW / lastWidth > 0.3f) {
            deltaW *= 0.3f;
        } else if (deltaW / lastWidth < -0.3f) {
            deltaW *= -0.3f;
        }
        // A sixth of the move from the previous control point to the new one. Each quadTo's
        // control point equals its start, so the pieces are straight; they are drawn one at a time
        // so each can carry its own stroke width.
        float dx = (-points.get(points.size() - 2).getX() + cp[0]) / 6;
        float dy = (-points.get(points.size() - 2).getY() + cp[1]) / 6;

        path.reset();
        for (int i = 0; i < 6; i++) {
            path.moveTo(points.get(points.size() - 2).getX() + i * dx, points.get(points.size() - 2).getY() + i * dy);
            path.quadTo(points.get(points.size() - 2).getX() + i * dx, points.get(points.size() - 2).getY() + i * dy,
                    points.get(points.size() - 2).getX() + (i + 1) * dx, points.get(points.size() - 2).getY() + (i + 1) * dy);
            paint.setStrokeWidth(lastWidth + (i + 1) * deltaW);
            paint.getPathEffect();
            canvas.drawPath(path, paint);
            path.reset();
        }
        // The next segment starts from the full new width, even when the step above was scaled
        // down.
        lastWidth = lastX;
    }

    private void finishStroke(Canvas canvas) {
        // Nine tail steps, cur 1 to 9 of 10. Each step appends a point, so the last-three lookup
        // stays valid.
        int total = 10;
        for (int i = 1; i < total; i++) {
            drawTail(canvas, i, total);
        }
        /*reset at the end*/
        points.clear();
    }

    /**
     * @param canvas 画布
     * @param cur    TAIL_COUNT current
     * @param line   TAIL_COUNT total
     */
    private void drawTail(Canvas canvas, int cur, int line) {
        TracePoint p1 = points.get(points.size() - 1);
        TracePoint p2 = points.get(points.size() - 2);
        TracePoint p3 = points.get(points.size() - 3);
        float endX = p1.getX();
        float endY = p1.getY();
        float x2 = p2.getX();
        float y2 = p2.getY();
        float x3 = p3.getX();
        float y3 = p3.getY();
        float endPressure = p1.getPressure();
        float pressure2 = p2.getPressure();
        float pressure3 = p3.getPressure();
        //x 方向的下降率
        float xRate;
        if (0 != (x2 - endX)) {
            // Share of the last two x moves taken by the newest move, faded by (line-cur)/line.
            // With x3=0, x2=10, endX=20 and cur=1 it is 10/20·0.9 = 0.45; a zero newest move gives
            // 0.
            xRate = (Math.abs(x2 - endX) / (Math.abs(x2 - endX) + Math.abs(x3 - x2))) * (float) (line - cur) / (float) line;
        } else {
            xRate = 0;
        }
        float yRate;
        //y 方向的下降率
        if (0 != (y2 - endY)) {
            yRate = (Math.abs(y2 - endY) / (Math.abs(y2 - endY) + Math.abs(y3 - y2))) * (float) (line - cur) / (float) line;
        } else {
            yRate = 0;
        }
        //压力顺延
        float pressureRate;
        if (0 != (pressure2 - endPressure)) {
            pressureRate = Math.abs(pressure2 - endPressure)
                    / (Math.abs(pressure2 - endPressure) + Math.abs(pressure3 - pressure2)) * (float) (line - cur) / (float) line;
        } else {
            pressureRate = 0;
        }

        // Equals endX + (4/7)(endX-x2)(1+xRate), which continues the last direction; the example
        // gives 20 + (4/7)·10·1.45 ≈ 28.3.
        float nextX = (((endX - x2) * (1 + xRate) + endX) * 2 + endX * 1.5f) / 3.5f;
        float nextY = (((endY - y2) * (1 + yRate) + endY) * 2 + 1.5f * endY) / 3.5f;
        float nextPressure = endPressure + (endPressure - pressure2) * (1 + pressureRate);
        TracePoint nextPoint = new TracePoint(nextX, nextY, nextPressure);
        // Width is multiplied by ((line-cur)/line) raised to 1 minus the mean rate, so it
        // compounds down from a 0.9 factor toward 0.1. Higher rates shrink it less.
        lastX = (float) Math.pow((float) (line - cur) / (float) line, 1.0f - (xRate + yRate) / 2) * lastX;
        paint.setStrokeWidth(lastX);
        points.add(nextPoint);

        StrokeStore.getInstance().addStroke(new StrokeSample(nextPoint.getX(), nextPoint.getY(), lastX));

        if (points.size() <= 2)
            lastWidth = lastX;
        float deltaW = (-lastWidth + lastX);
        deltaW /= 6;
        float dx = (-endX + nextPoint.getX()) / 6;
        float dy = (-endY + nextPoint.getY()) / 6;
        for (int i = 0; i < 6; i++) {
            path.moveTo(endX + i * dx, endY + i * dy);
            path.quadTo(endX + i * dx, endY + i * dy, endX + (i + 1) * dx, endY + (i + 1) * dy);
            paint.setStrokeWidth(lastWidth + (i + 1) * deltaW);
            paint.getPathEffect();
            canvas.drawPath(path, paint);
            path.reset();
        }
        lastWidth = lastX;
    }

    /**
     * @param x        当前点 x
     * @param y        当前点 y
     * @param widthPre 笔迹预设的粗细
     * @return 三个值分别为cp x、y 和 width
     */
    private float[] computeControlPoints(float x, float y, float pressure, ArrayList<TracePoint> points, float widthPre) {
        float xdpi = getXDpi();
        float ydpi = getYDpi();
        /* 获取控制点前的点*/
        float scaledX = (x / xdpi) * BrushConfig.scaleX;
        float scaledY = (y / ydpi) * BrushConfig.scaleY;
        float[] ret = new float[3];
        /* [0]x  [1]y*/
        float priEndX = (points.get(points.size() - 1).getX() / xdpi) * BrushConfig.scaleX;
        float priEndY = (points.get(points.size() - 1).getY() / ydpi) * BrushConfig.scaleY;
        float priDistance = (float) Math.sqrt((priEndX - scaledX) * (priEndX - scaledX) + (priEndY - scaledY) * (priEndY - scaledY));
        // Width falls as the move grows. widthPre 10 gives 30·10/10^0.6 ≈ 75 with no movement, and
        // ≈ 38 once 3·distance reaches 10.
        float priWidth = 30.f * widthPre / (float) (Math.pow(widthPre, 0.6) + Math.pow(priDistance * 3, 0.6));
        float defalutRadis;
        if (isPressureSensitive()) {
            // Pressure change since the last point. A drop is weighted 5 times and a rise 2 times,
            // so temp is never negative.
            float scaledPressure = pressure - points.get(points.size() - 1).getPressure();
            //向上翻有额外加成
            float temp;
            if (scaledPressure < 0) {
                temp = -scaledPressure * 5f;
            } else {
                temp = scaledPressure * 2.0f;
            }
            float pressureScale = (1.2f + temp) * widthPre * (0.7f + temp) * pressure * 5f;

            // One pressure mode replaces the distance width with pressureScale, and the other
            // takes the square root of their product. Any other mode keeps the distance width; all
            // modes are then compressed by 5·sqrt and capped at twice widthPre.
            if (getPressureMode() == 43969) {
                priWidth = pressureScale;
            } else if (getPressureMode() == 43970) {
                priWidth *= pressureScale;
                priWidth = (float) Math.sqrt(priWidth);
            }

            priWidth = 5 * (float) Math.sqrt(priWidth);

            // 最大粗细为笔锋宽度的两倍
            if (priWidth > 2 * widthPre) {
                priWidth = 2 * widthPre;
            }
            defalutRadis = 6;
        } else {
            defalutRadis = 10;
        }

        //前几个点做好笔锋
        if (points.size() <= defalutRadis) {
            float cellCount = points.size();
            if (cellCount < 2) {
                cellCount = 2.0f / BrushConfig.scaleX / xdpi;
            }
            priWidth *= (float) Math.pow(cellCount / defalutRadis, 1);
        }

        /* 点一点进行运算*/
        float cpx, cpy;
        // With one earlier point the control point is the midpoint. With two it is (new + 2·last +
        // 2·previous)/5, and with three or more it is (2·new + 3·last + 2·previous + one
        // before)/8.
        if (points.size() < 2) {
            cpx = (priEndX + scaledX) / 2;
            cpy = (priEndY + scaledY) / 2;
        } else if (points.size() < 3) {
            float priPreX = (points.get(points.size() - 2).getX() / xdpi) * BrushConfig.scaleX;
            float priPreY = (points.get(points.size() - 2).getY() / ydpi) * BrushConfig.scaleY;

            cpx = (scaledX + 2 * priEndX + 2 * priPreX) / 5;
            cpy = (scaledY + 2 * priEndY + 2 * priPreY) / 5;
        } else {
            float priPreX = (points.get(points.size() - 2).getX() / xdpi) * BrushConfig.scaleX;
            float priPreY = (points.get(points.size() - 2).getY() / ydpi) * BrushConfig.scaleY;
            float priPprevX = (points.get(points.size() - 3).getX() / xdpi) * BrushConfig.scaleX;
            float priPprevY = (points.get(points.size() - 3).getY() / ydpi) * BrushConfig.scaleY;

            cpx = (2 * scaledX + 3 * priEndX + 2 * priPreX + 1 * priPprevX) / 8;
            cpy = (2 * scaledY + 3 * priEndY + 2 * priPreY + 1 * priPprevY) / 8;
        }

        cpx = (cpx / BrushConfig.scaleX) * xdpi;
        cpy = (cpy / BrushConfig.scaleY) * ydpi;

        // 限制CP点，减少绘制误差
        boolean x2Flag = false;
        boolean y2Flag = false;
        // Each pass pulls every axis not yet within 20% of its touch coordinate 5% closer, and the
        // loop stops once either axis qualifies. With x = 100 and cpx = 70, eight passes bring cpx
        // to about 80. The loop is skipped when x and y are both 0.
        while (!x2Flag && !y2Flag && (x != 0 || y != 0)) {
            if (Math.abs(cpx - x) / x < 0.2f) {
                x2Flag = true;
            }
            if (!x2Flag) {
                cpx = cpx + 0.05f * (x - cpx);
            }
            if (Math.abs(cpy - y) / y < 0.2f) {
                y2Flag = true;
            }
            if (!y2Flag) {
                cpy = cpy + 0.05f * (y - cpy);
            }
        }

        ret[0] = cpx;
        ret[1] = cpy;
        ret[2] = priWidth;
        return ret;
    }

    /**
     * @param lastWidth 前一个宽度
     * @param brushSize 该笔迹预设的粗细
     * @param cp        cp数组  0 x  1 y  2 width
     * @param points    前几个点
     * @return width
     */
    private float computeStrokeWidth(float lastWidth, float brushSize, float[] cp,
                                     ArrayList<TracePoint> points) {
        float xdpi = getXDpi();
        float newW;
        // Without pressure, points fewer than 10 take cp[2] directly. Later, the further cp[2] is
        // from lastWidth, the more lastWidth weighs: 1:2 under 20%, 1:3 under 30%, 1:4 under 40%,
        // else 1:5; cp[2] 10 against 12 gives (10+36)/4 = 11.5. At exactly 10 points every test
        // fails and 1:5 applies.
        if (!isPressureSensitive()) {
            if (points.size() < 10) {
                newW = cp[2];
            } else {
                if (Math.abs((lastWidth - cp[2]) / cp[2]) < 0.2f && points.size() > 10) {
                    newW = (cp[2] + 2 * lastWidth) / 3;
                } else if (Math.abs((lastWidth - cp[2]) / cp[2]) < 0.3f && points.size() > 10) {
                    newW = (cp[2] + 3 * lastWidth) / 4;
                } else if (Math.abs((lastWidth - cp[2]) / cp[2]) < 0.4f && points.size() > 10) {
                    newW = (cp[2] + 4 * lastWidth) / 5;
                } else {
                    newW = (cp[2] + 5 * lastWidth) / 6;
                }
            }


            // Clamp to 0.2–1.2 times brushSize/scaleX·xdpi. The pressure branch has no clamp here
            // because computeControlPoints already capped its target.
            if (newW > 1.2f * brushSize / BrushConfig.scaleX * xdpi) {
                newW = 1.2f * brushSize / BrushConfig.scaleX * xdpi;
            } else if (newW < 0.2f * brushSize / BrushConfig.scaleX * xdpi) {
                newW = 0.2f * brushSize / BrushConfig.scaleX * xdpi;
            }
        } else {
            if (Math.abs((lastWidth - cp[2]) / cp[2]) < 0.2f) {
                newW = (cp[2] + 2 * lastWidth) / 3;
            } else if (Math.abs((lastWidth - cp[2]) / cp[2]) < 0.3f) {
                newW = (cp[2] + 3 * lastWidth) / 4;
            } else if (Math.abs((lastWidth - cp[2]) / cp[2]) < 0.4f) {
                newW = (cp[2] + 4 * lastWidth) / 5;
            } else {
                newW = (cp[2] + 5 * lastWidth) / 6;
            }
        }
        return newW;
    }
}
