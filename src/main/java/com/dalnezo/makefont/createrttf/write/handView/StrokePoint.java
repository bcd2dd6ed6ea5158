/*
 * Mutable holder for one touch sample, reused through the pool between posting and handling.
 */
package com.dalnezo.makefont.createrttf.write.handView;

class StrokePoint {
    float posX, posY, pressure;
    int action, strokeIndex;
    long timeNanos;
}
