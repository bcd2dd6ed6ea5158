/*
 * Draws a rough, dotted stroke by scattering many random points around each step between touch
 * events. Coordinates are moved into a reference space on entry (divided by dpi, multiplied by
 * BrushConfig.refWidth/refHeight) and mapped back to pixels only when dots are written.
 * ACTION_DOWN stores the start point, time and base width and clears StrokeStore. Each ACTION_MOVE
 * computes a width from speed, and from pressure when enabled, records the sample and, from count
 * 3 on, draws the segment. Other actions are ignored.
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

/**
 * 使图片的笔迹变得有模糊的效果
 * 绘制大量点到画布
 */
class BrushLangHao extends HandBrush {
    private Paint paint;
    private float lastWidth;
    private float lastX, lastY;
    private long lastTime;
    private boolean isDown;
    /**
     * Reusable buffer of x,y pairs. drawSegment grows it when a sub-step needs more room and never
     * shrinks it.
     */
    private float[] points;
    private Random random;

    /**
     * 初始化狼毫笔
     *
     * @param context Context
     */
    BrushLangHao(int type, Context context) {
        super(type, context);

        paint = new Paint(Paint.DITHER_FLAG);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.BEVEL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeWidth(getXDpi() < 300 ? 5 : 6);

        points = new float[1000];
        // Fixed seed, so every instance produces the same sequence of dot positions.
        random = new Random(10);
    }

    @Override
    public boolean onTouch(int action, int count,
                           long time, float x, float y,
                           float pressure) {
        x = (x / getXDpi()) * BrushConfig.refWidth;
        y = (y / getYDpi()) * BrushConfig.refHeight;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isDown = true;
                lastX = x;
                lastY = y;
                lastTime = time;
                lastWidth = (getBrushSize() * BrushConfig.refWidth) / getXDpi();

                StrokeStore.getInstance().clear();
                StrokeStore.getInstance().addStroke(new StrokeSample(x, y, getBrushSize()));

                break;
            case MotionEvent.ACTION_MOVE:
                // Stays true through count 3, so the first drawn segment uses the larger
                // first-point dot count.
                isDown = count <= 3;
                float width = computeWidth(x, lastX, y, lastY, time, lastTime, lastWidth, pressure);
                StrokeStore.getInstance().addStroke(new StrokeSample(x, y, width));
                if (count >= 3) {
                    drawSegment(getCanvas(), x, lastX, y, lastY, width, lastWidth, action);
                }
                lastX = x;
                lastY = y;
                lastTime = time;
                lastWidth = width;

                break;
            default:
                break;
        }
        return count > 2;
    }

    private void drawSegment(Canvas canvas,
                             float endX, float startX, float endY, float startY,
                             float endWidth, float startWidth,
                             int action) {
        Logger.logError("test", " BrushLangHao oldWidth = " + startWidth + "   width = " + endWidth);
        float xdpi = getXDpi();
        float ydpi = getYDpi();
        // Sub-steps every BrushConfig.sampleSpacing of x-plus-y travel, with at least 2. s runs
        // from 1 to lineStep, so partX reaches 1 at the end point, and the start point, already
        // drawn as the previous segment's end, is skipped.
        int lineStep = ((int) (Math.abs(endX - startX) + Math.abs(endY - startY))) / BrushConfig.sampleSpacing;
        if (lineStep < 2) {
            lineStep = 2;
        }
        int pointSize;
        float yInc;
        float xInc;
        float lineWidth;
        float scale = speedScale(endX, startX, endY, startY);

        for (int s = 1; s < lineStep + 1; s++) {
            float partX = (float) s / lineStep;
            boolean isFirstPoint = isDown;

            lineWidth = scale * (startWidth - (startWidth - endWidth) * partX);
            yInc = startY - (startY - endY) * partX;
            xInc = startX - (startX - endX) * partX;

            pointSize = pointCount(endX, startX, endY, startY, (int) xdpi, isFirstPoint);

            //压感模式下默认两倍数量
            if (isPressureSensitive()) {
                pointSize *= 2;
            }

            if (points.length < pointSize * 2) {
                points = new float[pointSize * 2];
            }

            for (int i = 0; i < pointSize; i++) {
                // About 30% of dots fall in a half-disk of radius lineWidth on the positive-x
                // side. The x offset is pre/13 of lineWidth with pre in [0,13), and the y offset
                // stays within ±sqrt(169-pre²)/13 of it.
                if (random.nextDouble() > 0.7) {
                    double pre = random.nextDouble() * 13;
                    double xR = pre;
                    double r = xR * xR;
                    xR = Math.sqrt(169 - r) * (random.nextDouble());
                    if (random.nextDouble() > 0.5) {
                        xR *= -1;
                    }
                    points[2 * i] = (float) (xInc + (pre * lineWidth / 13)) / BrushConfig.refWidth * xdpi;
                    points[2 * i + 1] = (float) (yInc + (xR / 13 * lineWidth)) / BrushConfig.refHeight * ydpi;
                } else {
                    // The rest form a band to the left, up to 40/13 ≈ 3.1 lineWidths. At xR = 0
                    // the y offset spans ±lineWidth; at xR = -40 it lies between about -21.3/13
                    // and -16.6/13 of lineWidth, so the band bends toward negative y.
                    double xR = random.nextDouble() * -40;
                    double r = xR * xR * 0.01852;
                    double yR = r - 13 + ((26 + 0.005165 * xR * xR - r) * random.nextDouble());
                    yR *= -1;
                    points[2 * i] = (float) (xInc + (xR / 13 * lineWidth)) / BrushConfig.refWidth * xdpi;
                    points[2 * i + 1] = (float) (yInc + (yR / 13 * lineWidth)) / BrushConfig.refHeight * ydpi;
                }
            }

            // Each dot's size comes from paint's stroke width, 5 or 6 depending on dpi.
            canvas.drawPoints(points, 0, pointSize * 2, paint);
        }
    }

    /**
     * 计算粗细
     *
     * @param endX       x
     * @param startX     lastX
     * @param endY       y
     * @param startY     lastY
     * @param endTime    time
     * @param startTime  lastTime
     * @param startWidth lastWidth
     * @param pressure   当前绘制的压力
     * @return 粗细
     */
    private float computeWidth(float endX, float startX,
                               float endY, float startY,
                               long endTime, long startTime,
                               float startWidth, float pressure) {
        float width = calcPressureWidth(startX, startY, startTime, startWidth, endX, endY, endTime);
        if (isPressureSensitive()) {
            width = clampWidth(width, pressure, getBrushSize());
        }
        return width;
    }

    /**
     * 根据压力和速度来生成宽度
     *
     * @param startX       上一个点 x
     * @param startY       上一个点 y
     * @param startTime    上一个点 time
     * @param startWidth   上一个点 width
     * @param endX         x
     * @param endY         y
     * @param endTime      time
     * @return 压力宽度
     */
    private float calcPressureWidth(float startX, float startY, long startTime, float startWidth,
                                    float endX, float endY, long endTime) {
        //像素点距,
        float pixelDistance = (float) Math.sqrt(distance(endX, endY, startX, startY) / ((endTime - startTime) / 1000f) * 100000);

        //系数越小的话,pixelWidth 对 speed 的变化越不敏感
        double coefficient;
        if (getXDpi() < 180) {
            coefficient = 0.004;
        } else if (getXDpi() < 300) {
            coefficient = 0.008;
        } else {
            coefficient = 0.01;
        }

        //基础宽度,和速度无关的宽度,可根据笔锋适当改动.
        float baseWidth = (getBrushSize() * BrushConfig.refWidth) / getXDpi();

        // pixelDistance 10 with coefficient 0.01 gives 1.01^-100 ≈ 0.37 of baseWidth. Lower-dpi
        // screens use smaller coefficients, so their width reacts less to speed.
        float pixelWidth = baseWidth * (float) Math.pow((coefficient + 1), -1.0 * pixelDistance * pixelDistance);

        //距上一次笔迹宽度的缩放系数,越大则对上一次笔迹越敏感
        float scaleDepend;
        // Blends with the previous width (1:1.8 above brush size 15, else 1:1.5), then clamps to
        // between 0.2 and 1 times the base width so the width changes gradually.
        if (getBrushSize() - 15 > 0) {
            //笔锋
            scaleDepend = (pixelWidth * 1 + 1.8f * startWidth) / 2.8f;
        } else {
            //正常
            scaleDepend = (pixelWidth * 1 + 1.5f * startWidth) / 2.5f;
        }
        //防止一下出来一笔很粗的,绘制的粗细激变
        float scaleWidth = (getBrushSize() * BrushConfig.refWidth) / getXDpi();
        if (scaleDepend < 0.2f * scaleWidth) {
            scaleDepend = 0.2f * scaleWidth;
        }
        if (scaleDepend > scaleWidth) {
            scaleDepend = scaleWidth;
        }
        return scaleDepend;
    }

    /**
     * @param width 宽度
     */
    private float clampWidth(float width, float pressure, float brushSize) {
        // p is pressure scaled by (1 - scaleY/ydpi). A negative p is weighted 5 times and a
        // positive one 2 times.
        float p = pressure - pressure / getYDpi() * BrushConfig.scaleY;
        float x;
        if (p < 0) {
            x = p * 5f;
        } else {
            x = p * 2.0f;
        }

        // One pressure mode drops the speed width and uses pressure alone. The other takes the
        // square root of the pressure term times the speed width, and other modes keep the speed
        // width; the result is then compressed by 5·sqrt and capped at twice brushSize.
        if (getPressureMode() == 43969) {
            width = brushSize * (1.1f + x) * (0.7f + x) * pressure * 5f;


        } else if (getPressureMode() == 43970) {
            width = brushSize * (1.2f + x) * (0.7f + x) * pressure * 5f * width;
            width = (float) Math.sqrt(width);
        }

        float maxWidth = 5 * (float) Math.sqrt(width);
        // 最大粗细为笔锋宽度的两倍
        if (maxWidth > 2 * brushSize) {
            return 2 * brushSize;
        } else {
            return maxWidth;
        }
    }

    /**
     * 计算点数
     *
     * @param startX  上一个点 x
     * @param startY  上一个点 y
     * @param endX    x
     * @param endY    y
     * @param xdpi    dpi
     * @param isFirst 是否是第一个点
     * @return 点数
     */
    private int pointCount(float endX, float startX, float endY, float startY, int xdpi, boolean isFirst) {
        float temp = (float) Math.sqrt(distance(endX, endY, startX, startY) / 160000 * 100000);//像素点距,
        // Longer moves get fewer dots: sizeLimit divided by one plus the integer
        // (temp·refWidth)/xdpi, with at least 5. A first point always uses baseCount·1.5 instead.
        int count = BrushConfig.sizeLimit / (((int) ((double) temp * BrushConfig.refWidth)) / xdpi + 1);
        if (count < 5) {
            count = 5;
        }
        if (isFirst) {
            count = (int) (BrushConfig.baseCount * 1.5);
        }
        return count;
    }

    /**
     * 计算速度压力大小
     *
     * @param endX  x
     * @param startX  lastX
     * @param endY  y
     * @param startY lastY
     * @return 速度压力大小
     */
    private float speedScale(float endX, float startX, float endY, float startY) {
        boolean isLeft;
        boolean isDown;
        float distX = endX  - startX;
        float distY = endY - startY;
        float scale = 1f;

        // This local isDown is separate from the field. Screen y grows downward, so isDown means
        // moving right and down by more than 3 each, and isLeft means moving left by more than 3
        // without rising by more than 3; the two cannot both hold. Right-down moves thicken (1.7
        // with pressure, 1.5 without), and leftward moves thin (0.6 or 0.75).
        isLeft = distX < -3 && distY > -3;
        isDown = distX > 3 && distY > 3;

        if (isPressureSensitive()) {
            if (isDown) {
                scale *= 1.7f;
            }
            if (isLeft) {
                scale *= 0.6f;
            }
        } else {
            if (isDown) {
                scale *= 1.5f;
            }
            if (isLeft) {
                scale *= 0.75f;
            }
        }
        return scale;
    }
}
