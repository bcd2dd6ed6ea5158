/*
 * Holds the settings shared by every brush: the base size, a width scale, the scaled size derived
 * from both, the pressure switches, the target canvas and the screen's horizontal and vertical
 * dpi. It also turns a style number into a concrete brush through create. Subclasses read these
 * values through the getters and do their drawing in onTouch. The brushes shown draw straight onto
 * getCanvas(), so setCanvas must have been called before touch input arrives.
 */
package com.dalnezo.makefont.createrttf.write.handView.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.util.Log;

public abstract class HandBrush {
    private final int brushType;
    private float brushSize;
    private Canvas canvas;
    private float widthScale;
    private boolean pressureSensitive;
    private int pressureMode;
    private float xDpi;
    private float yDpi;
    private float scaledSize;

    /**
     * Package-private, so brushes are built inside this package, normally via create. The dpi
     * values are read once here and kept for the brush's lifetime, since no setter touches them.
     */
    HandBrush(int style, Context context) {
        brushType = style;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        xDpi = metrics.xdpi;
        yDpi = metrics.ydpi;
    }

    public final int getBrushType() {
        return brushType;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public float getBrushSize() {
        return brushSize;
    }

    public boolean isPressureSensitive() {
        return pressureSensitive;
    }

    public int getPressureMode() {
        return pressureMode;
    }

    public float getXDpi() {
        return xDpi;
    }

    public float getYDpi() {
        return yDpi;
    }

    public float getWidthScale() {
        return widthScale;
    }

    /**
     * scaledSize is fixed here, not when it is read. Size 20 with widthScale 1.5 gives 30, while a
     * widthScale of 0 or below leaves it at 20. The raw widthScale is still stored and returned as
     * given, even when it was not applied.
     */
    public void setBrushSize(float size, float widthScale) {
        brushSize = size;
        this.widthScale = widthScale;
        if (widthScale > 0f) {
            scaledSize = brushSize * widthScale;
        } else {
            scaledSize = brushSize;
        }
        Log.i("FZ_HandWriteBrush", "setBrushSize....brushSize:" + size + ", widthScale:" + widthScale);
    }

    /**
     * Subclasses read the arguments differently: StampBrush treats pointCount 0 as a stroke
     * start, while PenBrush uses the actions down, up and move as start, clear and draw.
     */
    public abstract boolean onTouch(int action, int pointCount, long eventTime, float x, float y, float pressure);

    /**
     * Only stores the flags. PenBrush reads them for each sample, where the mode picks how
     * pressure blends into the width.
     */
    public void setPressureOptions(boolean enabled, int mode) {
        pressureSensitive = enabled;
        pressureMode = mode;
    }

    /**
     * Package-private accessor for the size computed in setBrushSize. It stays 0 until that method
     * runs.
     */
    final float getScaledSize() {
        return scaledSize;
    }

    /**
     * Style 7 and any unlisted value fall through to XiuLiBrush, so this never returns null.
     */
    public static HandBrush create(int style, Context context) {
        Log.i("HandWriteBrush", "create......brushType:" + style);
        switch (style) {
            case 0:
                return new SmoothLineBrush(style, context);
            case 1:
                return new BrushGangBi(style, context);
            case 2:
                return new BrushGangBi2(style, context);
            case 3:
                return new BrushLangHao(style, context);
            case 4:
                return new YangHaoBrush(style, context);
            case 5:
                return new BrushLaBi(style, context);
            case 6:
                return new XiuLiOldBrush(style, context);
            case 8:
                return new PenBrush(style, context);
            case 9:
                return new BitmapBrush(style, context);
            case 10:
                return new StampBrush(style, context);
            case 11:
                return new BrushBristle(style, context);
            default:
                return new XiuLiBrush(style, context);
        }
    }

    /**
     * Plain Euclidean distance in the same units as the inputs, e.g. (0,0) to (3,4) gives 5.
     */
    float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

}
