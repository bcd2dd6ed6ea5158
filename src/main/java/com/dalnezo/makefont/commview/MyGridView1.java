package com.dalnezo.makefont.commview;

import android.content.Context;
import android.util.AttributeSet;

public class MyGridView1 extends MyGridView {

    public MyGridView1(Context context) {
        super(context);
    }

    public MyGridView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
