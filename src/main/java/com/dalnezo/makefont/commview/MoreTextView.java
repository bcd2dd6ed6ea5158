/*
 * A plain TextView subclass that only forwards the two standard constructors to the base class.
 */
package com.dalnezo.makefont.commview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** 模板说明文字 */
public class MoreTextView extends TextView {

    public MoreTextView(Context context) {
        super(context);
    }

    public MoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
