/*
 * A ViewPager that, when enabled, calls a listener for a leftward swipe longer than three touch
 * slops, measured from touch down to touch up. The touch is always passed on to the pager as well,
 * so normal paging continues.
 */
package com.dalnezo.makefont.commview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/** 引导页: 开启后在当前页向左滑(从右往左)时回调, 用来离开引导 */
public class NavigationViewPager extends ViewPager {

    public interface OnRightToLeftListener {
        void onRightToLeft();
    }

    private OnRightToLeftListener rightToLeftListener;
    private boolean supportRightToLeft;
    private float downX;

    public NavigationViewPager(Context context) {
        super(context);
    }

    public NavigationViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRightToLeftListener(OnRightToLeftListener listener) {
        this.rightToLeftListener = listener;
    }

    public void setSupportRightToLeft(boolean support) {
        this.supportRightToLeft = support;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Recorded on every down event, so the up event has a start point even if the callback
            // is enabled mid-gesture.
            downX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && supportRightToLeft && rightToLeftListener != null
                && downX - ev.getX() > ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3) {
            // For example, with a slop of 8 px the finger must lift more than 24 px left of where
            // it went down.
            rightToLeftListener.onRightToLeft();
        }
        return super.dispatchTouchEvent(ev);
    }
}
