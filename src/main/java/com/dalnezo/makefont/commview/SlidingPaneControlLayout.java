/*
 * A SlidingPaneLayout whose drag can be turned off. While dragging is disallowed it neither
 * intercepts nor handles touches, which leaves them to its children; when allowed, it defers to
 * the base class.
 */
package com.dalnezo.makefont.commview;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.MotionEvent;

/** 右滑返回用的 SlidingPaneLayout, 可关闭滑动 */
public class SlidingPaneControlLayout extends SlidingPaneLayout {

    private boolean allowSlidingBack = true;

    public SlidingPaneControlLayout(Context context) {
        super(context);
    }

    public void setAllowSlidingBack(boolean allow) {
        this.allowSlidingBack = allow;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return allowSlidingBack && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return allowSlidingBack && super.onTouchEvent(ev);
    }
}
