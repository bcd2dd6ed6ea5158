/*
 * A layout that can be dragged downward to dismiss it. It takes a drag from its children only when
 * the drag starts inside the vertical band set by setLimits and moves down past the touch slop.
 * The layout then follows the finger through its translation. On release it calls the finish
 * listener if it has moved more than a third of its height; otherwise it animates back.
 */
package com.dalnezo.makefont.commview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/** 从顶部区域 (setLimits 给出的纵向范围) 向下拖动, 拖过三分之一高度松手即关闭界面 */
public class TopToBottomFinishLayout extends RelativeLayout {

    public interface OnFinishListener {
        void onFinish();
    }

    private OnFinishListener onFinishListener;
    private int limitTop;
    private int limitBottom;
    private float downY;
    private boolean dragging;

    public TopToBottomFinishLayout(Context context) {
        super(context);
    }

    public TopToBottomFinishLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.onFinishListener = listener;
    }

    /**
     * The band is in this view's own coordinates; both limits default to 0.
     */
    public void setLimits(int top, int bottom) {
        this.limitTop = top;
        this.limitBottom = bottom;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && inLimits(ev)
                && ev.getRawY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            dragging = true;
        }
        return dragging;
    }

    private boolean inLimits(MotionEvent ev) {
        // Converts the raw down position into view coordinates using this event's offset between
        // raw and local y.
        float startY = downY - (ev.getRawY() - ev.getY());
        return startY >= limitTop && startY <= limitBottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                // A touch that starts outside the band is refused here, so the rest of that
                // gesture does not reach this view.
                return inLimits(ev);
            case MotionEvent.ACTION_MOVE:
                // Upward movement is clamped at 0, so the layout never moves above its resting
                // place.
                setTranslationY(Math.max(0, ev.getRawY() - downY));
                return true;
            default:
                dragging = false;
                // Up, cancel and any other action end the drag. E.g. with height 900, a
                // translation over 300 finishes. Without a listener the layout springs back
                // instead.
                if (getTranslationY() > getHeight() / 3f && onFinishListener != null) {
                    onFinishListener.onFinish();
                } else {
                    animate().translationY(0).setDuration(200).start();
                }
                return true;
        }
    }
}
