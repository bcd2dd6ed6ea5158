/*
 * Lays out a list row whose first child fills the row's width and whose later children sit side by
 * side to its right. Scrolling the layout horizontally by up to menuWidth, the summed width of
 * those trailing children, reveals them. A mostly horizontal drag past the touch slop scrolls the
 * row, clamped to 0..menuWidth, and on release the row snaps fully open or closed. Every open and
 * close goes through moveTo, which keeps the static openMenu pointing at the open instance and
 * instantly closes any other before opening this one.
 */
package com.dalnezo.makefont.commview.swipeDelMenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 左滑显示菜单的列表项: 第一个子 View 是内容, 其后的子 View 是排在右侧的菜单按钮。
 * 同一时间只有一个菜单展开; 拦截模式下, 有菜单展开时点别的项只会先收起那个菜单。
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Shared by every instance. It is set as soon as an instance starts opening, before any
     * animation ends, and cleared when that instance closes or is detached.
     */
    private static SwipeMenuLayout openMenu;

    private final int touchSlop;
    private boolean swipeEnable = true;
    private boolean interceptMode = true;
    private int menuWidth;
    /**
     * downX and downY hold the ACTION_DOWN position for the slop test. lastX is the previous x
     * during a drag, so each move scrolls by the change since the last event.
     */
    private float downX, downY, lastX;
    private boolean dragging;
    private ValueAnimator animator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static boolean hasOpenMenu() {
        return openMenu != null;
    }

    public static boolean isAnyMenuOpen() {
        return hasOpenMenu();
    }

    public boolean isExpanded() {
        // menuWidth > 0 keeps a row without menu children from ever counting as open. A row that
        // is part-way through an animation is not expanded yet.
        return menuWidth > 0 && getScrollX() >= menuWidth;
    }

    public boolean isMenuOpen() {
        return isExpanded();
    }

    public void setSwipeEnable(boolean enable) {
        swipeEnable = enable;
    }

    public void setMenuEnabled(boolean enable) {
        setSwipeEnable(enable);
    }

    public void setInterceptMode(boolean intercept) {
        interceptMode = intercept;
    }

    public void setSwipeMode(boolean intercept) {
        setInterceptMode(intercept);
    }

    public void setMenuLocked(boolean intercept) {
        setInterceptMode(intercept);
    }

    /**
     * A running animation is cancelled first so two animators don't both drive scrollX. The new
     * animation starts from wherever the cancelled one stopped.
     */
    private void moveTo(int x, int duration) {
        if (animator != null) {
            animator.cancel();
        }
        // Any positive target counts as opening. Another open row is closed instantly, with
        // duration 0, which clears openMenu before this row claims it.
        final boolean open = x > 0;
        if (open) {
            if (openMenu != null && openMenu != this) {
                openMenu.quickClose();
            }
            openMenu = this;
        } else if (openMenu == this) {
            openMenu = null;
        }
        if (duration <= 0) {
            scrollTo(x, 0);
            return;
        }
        animator = ValueAnimator.ofInt(getScrollX(), x).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }

    public void quickExpand() { moveTo(menuWidth, 0); }

    public void expandMenu() { quickExpand(); }

    public void animateExpand(int duration) { moveTo(menuWidth, duration); }

    public void openMenu(int duration) { animateExpand(duration); }

    public void smoothExpand() { animateExpand(200); }

    public void quickClose() { moveTo(0, 0); }

    public void closeImmediately() { quickClose(); }

    public void collapse() { quickClose(); }

    public void animateClose(int duration) { moveTo(0, duration); }

    public void closeMenu(int duration) { animateClose(duration); }

    public void smoothClose() { animateClose(200); }

    public void closeSmoothly() { smoothClose(); }

    public void closeMenu() { smoothClose(); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);
        if (content == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int height = content.getMeasuredHeight();
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            menu.measure(getChildMeasureSpec(widthMeasureSpec, 0, menu.getLayoutParams().width),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        // menuWidth is recomputed on every layout, so adding or resizing menu children changes how
        // far the row can open.
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child 0 is laid out at the layout's own width, so it covers the visible area, and
            // each later child starts where the previous one ended. Example: width 1080 with menus
            // of 200 and 150 puts the content at 0–1080 and the menus at 1080–1280 and 1280–1430,
            // giving menuWidth 350.
            int w = i == 0 ? getMeasuredWidth() : child.getMeasuredWidth();
            child.layout(x, 0, x + w, child.getMeasuredHeight());
            x += w;
            if (i > 0) {
                menuWidth += w;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // In intercept mode, a touch on any other row while one is open only closes the
                // open row. Returning true sends the rest of the gesture to this row's
                // onTouchEvent instead of to its children.
                if (interceptMode && openMenu != null && openMenu != this) {
                    openMenu.smoothClose();
                    return true;
                }
                // With this row open, a down left of the visible menu strip is taken over, so
                // releasing it closes the row instead of clicking the content. x is in view
                // coordinates, so the strip is the rightmost menuWidth pixels.
                return isExpanded() && ev.getX() < getWidth() - menuWidth;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev);
            default:
                return dragging;
        }
    }

    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // The drag starts once, when horizontal travel exceeds the slop and outweighs vertical
        // travel. lastX is reset then so the row does not jump by the slop distance, and the
        // parent is told not to intercept so a vertical list cannot take the gesture.
        if (!dragging && swipeEnable && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            dragging = true;
            lastX = ev.getX();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev)) {
                    // Moving left grows scrollX. Example: with menuWidth 300 and scrollX 100, a 40
                    // px move to the left gives 140, and the clamp keeps the value within 0..300.
                    scrollTo((int) Math.max(0, Math.min(menuWidth, getScrollX() - (ev.getX() - lastX))), 0);
                    lastX = ev.getX();
                }
                return true;
            default:
                if (dragging) {
                    // Past half opens the row; otherwise it closes. With menuWidth 300 the integer
                    // half is 150, so 151 opens and 150 closes.
                    if (getScrollX() > menuWidth / 2) {
                        smoothExpand();
                    } else {
                        smoothClose();
                    }
                } else if (isExpanded()) {
                    smoothClose();
                }
                dragging = false;
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the static reference stops it from holding a detached row. Resetting the scroll
        // makes a reattached row show as closed.
        if (openMenu == this) {
            openMenu = null;
            scrollTo(0, 0);
        }
        super.onDetachedFromWindow();
    }
}
