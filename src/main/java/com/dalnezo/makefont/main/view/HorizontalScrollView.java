/*
 * Wraps one horizontally scrolling child and adds a pull-past-the-end gesture.
 * onInterceptTouchEvent takes over the touch stream when showMore is set, the child can no longer
 * scroll right and the finger has moved left by more than the touch slop. onTouchEvent then shifts
 * the child left by half the drag. On lift it springs the child back and calls the listener if the
 * pull went far enough.
 */
package com.dalnezo.makefont.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a horizontal list. Once showMore is on and the list is at its end, dragging further left
 * pulls the content aside; letting go past a threshold reports onRelease, and the content springs
 * back.
 */
public class HorizontalScrollView extends FrameLayout {

    public interface OnReleaseListener {
        void onRelease();
    }

    private OnReleaseListener releaseListener;
    private boolean showMore;
    /**
     * True from the intercepted move until the finger lifts or the gesture is cancelled.
     */
    private boolean pulling;
    private float downX;
    private final int touchSlop;

    public HorizontalScrollView(Context context) {
        this(context, null);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnReleaseListener(OnReleaseListener listener) {
        this.releaseListener = listener;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (showMore && content != null && downX - ev.getX() > touchSlop && !content.canScrollHorizontally(1)) {
                    pulling = true;
                    // Resets the origin so the pull starts from zero offset rather than jumping by
                    // the slop.
                    downX = ev.getX();
                    // Keeps ancestors from taking over the drag once pulling starts.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (!pulling || content == null) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger distance, clamped at 0 so the content never moves right; a
                // 200-pixel leftward drag gives -100.
                content.setTranslationX(Math.min(0, (ev.getX() - downX) / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // The threshold is an eighth of the width: on an 800-pixel view the content must
                // pass 100 pixels, which takes a 200-pixel drag.
                boolean released = -content.getTranslationX() > getWidth() / 8f;
                content.animate().translationX(0).setDuration(200).start();
                // A cancelled gesture springs back without reporting.
                if (released && ev.getActionMasked() == MotionEvent.ACTION_UP && releaseListener != null) {
                    releaseListener.onRelease();
                }
                return true;
        }
        return true;
    }
}
