/*
 * An ImageView that, each time it is attached to a window, starts at 80% scale and fully
 * transparent, then animates to full size and opacity over 250 ms.
 */
package com.dalnezo.makefont.commview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 查看大图: 显示时从小到大渐显 */
public class SmoothImageView extends ImageView {

    public SmoothImageView(Context context) {
        super(context);
    }

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setScaleX(0.8f);
        setScaleY(0.8f);
        setAlpha(0f);
        animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(250).start();
    }
}
