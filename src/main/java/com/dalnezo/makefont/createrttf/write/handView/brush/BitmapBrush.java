/*
 * Paints strokes by stamping three bitmap images along each segment between successive touch
 * points. onTouch turns the speed since the previous event into a width, then smooths and clamps
 * it. When count is positive, drawStamps fills the line from the previous point to the current one
 * with jittered, randomly picked stamps, sized from the old width to the new. lastX, lastY,
 * lastTime and lastWidth carry each event's values into the next.
 */
package com.dalnezo.makefont.createrttf.write.handView.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import java.io.InputStream;

/**
 * 实现 Bitmap 绘画
 * 写字缓慢的时候线条影响, 越快字的线条会变细
 */
class BitmapBrush extends HandBrush {
    private long lastTime;
    private float lastX, lastY;
    private float lastWidth;
    private final RectF rect = new RectF();
    private final Bitmap[] bitmaps = new Bitmap[3];

    /**
     * @param context Context
     */
    BitmapBrush(int brushType, Context context) {
        super(brushType, context);
        bitmaps[0] = loadBitmap(context, "bx_lh_0.png");
        bitmaps[1] = loadBitmap(context, "bx_lh_1.png");
        bitmaps[2] = loadBitmap(context, "bx_lh_2.png");

    }

    /**
     * Any load failure prints the trace and leaves that slot null, and drawStamps skips null
     * slots.
     */
    private Bitmap loadBitmap(Context context, String filename) {
        try (InputStream is = context.getAssets().open(filename)) {
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean onTouch(int action, int count,
                           long time, float x, float y,
                           float pressure) {
        float size = getScaledSize() * 1.5f;//相较于笔大小，粗细增加1.5倍
        // Speed term: the distance() result divided by the elapsed seconds, so faster motion gives
        // a larger temp.
        float temp = (float) Math.sqrt(distance(x, y, lastX, lastY) / ((time - lastTime) / 1000f) * 100000);
        // 1.01 raised to -temp² falls toward 0 as speed grows, so pixelWidth runs from size+5 for
        // a still pen down to 5 for a fast one.
        float pixelWidth = size * (float) Math.pow(0.01f + 1.0, -1.0f * temp * temp) + 5;//基础乘数
        float scaleDepend;
        // Blends with the previous width, 1:1.8 above brush size 15 and 1:1.5 otherwise;
        // pixelWidth 10 with lastWidth 20 gives (10+30)/2.5 = 16, which is then clamped to
        // [0.2·size, size].
        if (getBrushSize() > 15) {//笔锋-划笔
            scaleDepend = (pixelWidth + 1.8f * lastWidth) / 2.8f; //距前者影响倍数
        } else {//正常
            scaleDepend = (pixelWidth + 1.5f * lastWidth) / 2.5f;//距前者影响倍数
        }
            /* 防止一下出来一笔很粗的,绘制的粗细激变*/
        if (scaleDepend < 0.2f * size) {
            scaleDepend = 0.2f * size;
        } else if (scaleDepend > size) {
            scaleDepend = size;
        }
        boolean consumed = count > 0;
        if (consumed) drawStamps(x, lastX, lastX, lastX,
                y, lastY, lastY, lastY, scaleDepend, lastWidth);
        lastTime = time;
        lastX = x;
        lastY = y;
        lastWidth = scaleDepend;
        return consumed;
    }

    private void drawStamps(float endX, float startX, float x2, float x3,
                            float endY, float startY, float y2, float y3,
                            float endWidth, float startWidth) {
        float brushSize = getScaledSize();
        float sx = (startX + startX) / 2;
        float sy = (startY + startY) / 2;
        float ex = (endX + endX) / 2;
        float ey = (endY + endY) / 2;
        int deltaScale = 4; // 越小越密
        // One stamp per 4 pixels of x-plus-y travel, with at least 2. A move from (0,0) to (20,8)
        // gives 7 stamps at t = 0 to 6/7, so the end point is left for the next segment to stamp.
        int stepCount = ((int) (Math.abs(endX - startX) + Math.abs(endY - startY))) / deltaScale;
        if (stepCount <= 2) stepCount = 2;
        for (int i = 0; i < stepCount; i++) {
            float t = i / (float) stepCount;
            float s = 1 - t;
            float dx1 = randomOffset() * (brushSize / 28);
            float dy1 = randomOffset() * (brushSize / 28);
            float x = sx * s + ex * t + dx1;
            float y = sy * s + ey * t + dy1;
            float radius = (startWidth - (startWidth - endWidth) * t) * 1.5f;
            rect.set(x - radius, y - radius, x + radius, y + radius);
            Bitmap bitmap;
            // randomOffset returns -2, -1, 0 or 1 with equal odds, so image 2 and image 1 each
            // take a quarter of the stamps and image 0 takes half.
            switch (randomOffset()) {
                case -2:
                    bitmap = bitmaps[2];
                    break;
                case -1:
                    bitmap = bitmaps[1];
                    break;
                case 0:
                    bitmap = bitmaps[0];
                    break;
                default:
                    bitmap = bitmaps[0];
                    break;
            }
            if (bitmap != null) {
                getCanvas().drawBitmap(bitmap, null, rect, null);
            }
        }
    }

    private int randomOffset() {
        return (int) (Math.random() * 4) - 2;
    }
}
