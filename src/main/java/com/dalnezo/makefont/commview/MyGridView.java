/*
 * A GridView measured at its full content height so that it can sit inside a scrolling parent.
 */
package com.dalnezo.makefont.commview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** 不滚动、按内容全部展开的 GridView (放在列表或滚动视图里) */
public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces the height spec with AT_MOST of the largest size a measure spec can hold, so
        // the grid sizes itself to all of its rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
