/*
 * Shared static tuning values read by the brushes: point spacing, dot-count limits, and the
 * reference sizes used to convert pixels and widths by screen dpi.
 */
package com.dalnezo.makefont.createrttf.write.handView.brush;

public class BrushConfig {

    public static int sampleSpacing = 2;

    public static int sizeLimit = 70;

    public static int baseCount = 50;

    public static float refWidth = 442.452F;
    public static float refHeight = 443.345F;
    public static float scaleX = 160.42105F;
    public static float scaleY = 159.49706F;

    public static void setSizeLimit(int limit) {
        sizeLimit = limit;
    }

    public static void setBaseCount(int count) {
        baseCount = count;
    }
}
