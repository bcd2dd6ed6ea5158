/*
 * Picasso transformation that enlarges a bitmap by a whole-number factor.
 */
package com.dalnezo.makefont.commutil;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/** 按倍数缩放图片, 倍数为 1 时原样显示 */
public class PicassoTransform implements Transformation {

    private final int scale;

    public PicassoTransform(int scale) {
        this.scale = scale;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Returning the same source tells Picasso that no copy was made, so the source must not be
        // recycled here.
        if (scale == 1 || scale <= 0) {
            return source;
        }
        // Example: a 100×50 bitmap with scale 2 becomes 200×100, with filtering.
        Bitmap result = Bitmap.createScaledBitmap(source, source.getWidth() * scale, source.getHeight() * scale, true);
        // Picasso requires the input to be recycled when a new bitmap is returned.
        // createScaledBitmap can return the source itself, and in that case it must stay alive.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // The key differs per scale, so Picasso caches each scale separately.
        return "scale" + scale;
    }
}
