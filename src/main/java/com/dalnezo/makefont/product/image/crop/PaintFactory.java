package com.dalnezo.makefont.product.image.crop;

import android.content.Context;
import android.graphics.Paint;

import com.dalnezo.makefont.R;

/**
 * Paints of the crop panel.
 */
public class PaintFactory {
    /** The translucent shade drawn over the image outside the crop rect. */
    public static Paint createShadowPaint(Context context) {
        Paint paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.crop_shadow));
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }
}
