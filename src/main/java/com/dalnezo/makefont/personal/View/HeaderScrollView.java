/*
 * Scrolls the whole layout between 0 and maxY, the header's measured height, so a header can
 * collapse above an inner list. onMeasure sets maxY and sizes the last child.
 * onInterceptTouchEvent takes a drag only when its direction, the current offset and
 * contentAtTop() allow the header to move. onTouchEvent then follows the finger with scrollBy and
 * ends the gesture with a Scroller fling, which computeScroll advances each frame. All of these
 * movements go through the overridden scrollTo, which clamps the offset and reports it to the
 * listener.
 */
package com.dalnezo.makefont.personal.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.dalnezo.makefont.personal.View.scroll.ContentScrollable;

/**
 * Vertical layout whose first child (the header) scrolls away before the current list scrolls.
 * The last child is sized to the view's height minus the children between, so it fills the
 * screen once the header is gone.
 */
public class HeaderScrollView extends LinearLayout {
    public interface OnHeaderScrollListener {
        void onHeaderScroll(int currentY, int maxY);
    }

    /**
     * Supplies the inner list whose position decides whether a downward drag may pull the header
     * back; when null, the list counts as being at its top.
     */
    private ContentScrollable container;
    private OnHeaderScrollListener listener;
    private boolean scrollEnabled = true;
    /**
     * Largest scroll offset, equal to the header height from the last measure; it stays 0 until a
     * measure with at least two children.
     */
    private int maxY;
    /**
     * downX and downY hold the ACTION_DOWN point for the slop test; lastY is the previous Y, used
     * to turn each move into a scroll delta.
     */
    private float downX, downY, lastY;
    private final int touchSlop;
    private final Scroller scroller;
    private VelocityTracker tracker;

    public HeaderScrollView(Context context) {
        this(context, null);
    }

    public HeaderScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    public void setCurrentScrollableContainer(ContentScrollable container) {
        this.container = container;
    }

    public void setOnScrollListener(OnHeaderScrollListener listener) {
        this.listener = listener;
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public boolean isScrollAtTop() {
        return getScrollY() <= 0;
    }

    public boolean isAtTop() {
        return isScrollAtTop();
    }

    /**
     * True once the header is fully scrolled off; before any measure maxY is 0, so this already
     * holds at offset 0.
     */
    public boolean isSticked() {
        return getScrollY() >= maxY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int n = getChildCount();
        if (n < 2) {
            return;
        }
        // Example: a 200 px header, a 1000 px view with no padding and one 100 px bar between give
        // maxY 200, and the last child gets 1000 - 100 = 700 px, which fills the view exactly once
        // 200 px are scrolled.
        maxY = getChildAt(0).getMeasuredHeight();
        int rest = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Only children between the first and the last are subtracted, because the header scrolls
        // out of view; GONE children take no space.
        for (int i = 1; i < n - 1; i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                rest -= getChildAt(i).getMeasuredHeight();
            }
        }
        View last = getChildAt(n - 1);
        // Re-measured exactly after the superclass pass, so its height ignores its own layout
        // params; a negative remainder becomes 0.
        last.measure(MeasureSpec.makeMeasureSpec(last.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(rest, 0), MeasureSpec.EXACTLY));
    }

    private boolean contentAtTop() {
        View v = container == null ? null : container.getScrollableView();
        // canScrollVertically(-1) is true while the list can still move toward its start, so the
        // header returns only after the list is back at its top.
        return v == null || !v.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                // Stopping a running fling lets a new touch catch the header where it is.
                scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // The drag must pass the touch slop and be more vertical than horizontal, so taps
                // and sideways swipes stay with the children.
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
                    // Resetting lastY here makes the first scrollBy in onTouchEvent start from the
                    // point of interception rather than the down point, so the header does not
                    // jump by the slop.
                    lastY = ev.getY();
                    // Upward drags (dy < 0) are taken while the header is not fully hidden;
                    // downward drags only while it is partly hidden and the list cannot scroll
                    // further up. Any other drag is left to the list.
                    return (dy < 0 && getScrollY() < maxY) || (dy > 0 && getScrollY() > 0 && contentAtTop());
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return false;
        }
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                scroller.abortAnimation();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up makes lastY - y positive, so the offset grows; scrollTo
                // clamps the result.
                scrollBy(0, (int) (lastY - ev.getY()));
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second, capped at the platform's maximum fling speed.
                tracker.computeCurrentVelocity(1000, ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity());
                // The velocity is negated because an upward finger gives a negative Y velocity but
                // must raise the offset; the fling is bounded to 0..maxY.
                scroller.fling(0, getScrollY(), 0, (int) -tracker.getYVelocity(), 0, 0, 0, maxY);
                postInvalidateOnAnimation();
                tracker.recycle();
                tracker = null;
                return true;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Runs once per frame while the fling is active; posting another invalidate keeps frames
        // coming until computeScrollOffset returns false.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamps every scroll, whether from a drag, a fling or an outside call, to 0..maxY and
        // drops any horizontal part; the listener hears each call even when the offset is
        // unchanged.
        y = Math.max(0, Math.min(y, maxY));
        super.scrollTo(0, y);
        if (listener != null) {
            listener.onHeaderScroll(y, maxY);
        }
    }
}
