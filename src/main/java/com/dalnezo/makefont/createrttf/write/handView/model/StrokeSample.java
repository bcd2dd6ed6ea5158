package com.dalnezo.makefont.createrttf.write.handView.model;

/**
 * One recorded stroke point with the brush width there; saved with the stroke JSON.
 */
public class StrokeSample {
    float point_x;
    float point_y;
    float point_w;

    public StrokeSample(float x, float y, float width) {
        point_x = x;
        point_y = y;
        point_w = width;
    }
}
