/*
 * A TextView with one helper, setMText, which sets the text and turns null into an empty string
 * before calling setText.
 */
package com.dalnezo.makefont.commview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** 显示消息、简介正文的 TextView */
public class MTextView extends TextView {

    public MTextView(Context context) {
        super(context);
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMText(String text) {
        setText(text == null ? "" : text);
    }
}
