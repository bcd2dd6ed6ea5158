/*
 * Holds one touch sample's position and pressure behind getters; BrushGangBi keeps them in order
 * to draw segments and extrapolate the tail.
 */
package com.dalnezo.makefont.createrttf.write.handView.model;

public class TracePoint {
    float x;
    float y;
    float pressure;

    public TracePoint(float x, float y, float pressure) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
    }

    public float getPressure() {
        return pressure;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
