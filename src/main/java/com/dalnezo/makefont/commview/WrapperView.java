/*
 * Exposes a view's top margin as a getter and setter pair so that a property animator can drive
 * it. The view's layout params must be MarginLayoutParams or the cast fails. Setting the margin
 * requests a new layout so the change shows.
 */
package com.dalnezo.makefont.commview;

import android.view.View;
import android.view.ViewGroup;

/** 给属性动画用的包装: 把 view 的上边距作为 "topMargin" 属性 */
public class WrapperView {

    private final View target;

    public WrapperView(View target) {
        this.target = target;
    }

    public int getTopMargin() {
        return ((ViewGroup.MarginLayoutParams) target.getLayoutParams()).topMargin;
    }

    public void setTopMargin(int topMargin) {
        ((ViewGroup.MarginLayoutParams) target.getLayoutParams()).topMargin = topMargin;
        target.requestLayout();
    }
}
