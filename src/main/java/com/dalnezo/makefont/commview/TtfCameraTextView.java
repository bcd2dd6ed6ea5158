/*
 * A TtfFontTextView subclass that only passes its two constructors through to the parent.
 */
package com.dalnezo.makefont.commview;

import android.content.Context;
import android.util.AttributeSet;

public class TtfCameraTextView extends TtfFontTextView {

    public TtfCameraTextView(Context context) {
        super(context);
    }

    public TtfCameraTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
