// Stand-in for jfeinstein10 SlidingMenu (lib.SlidingMenu: a menu behind the content, shown by sliding the content aside).
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0, RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0, TOUCHMODE_FULLSCREEN = 1, TOUCHMODE_NONE = 2;
    private final FrameLayout behind, above;
    private int mode = LEFT, behindOffset, shadowWidth, touchModeAbove = TOUCHMODE_MARGIN;
    private float fadeDegree, behindScrollScale, percentOpen;
    private Drawable shadowDrawable;
    private CanvasTransformer canvasTransformer;
    private OnOpenedListener onOpenedListener;
    private OnCloseListener onCloseListener;
    private OnClosedListener onClosedListener;
    private ValueAnimator animator;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return percentOpen > 0 || super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                if (percentOpen > 0 && ev.getAction() == MotionEvent.ACTION_UP) showContent();
                return percentOpen > 0 || super.onTouchEvent(ev);
            }
        };
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behind.setVisibility(INVISIBLE);
    }

    /** Puts this menu between the activity's content frame and the content it holds. */
    public void attachToActivity(Activity activity) {
        // Takes only the activity and always slides the view inside the content frame. The
        // library's attachToActivity also takes a slide style and can slide the whole window,
        // title bar included.
        ViewGroup contentParent = activity.findViewById(android.R.id.content);
        View content = contentParent.getChildCount() > 0 ? contentParent.getChildAt(0) : null;
        if (content != null) contentParent.removeView(content);
        contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (content != null) setContent(content);
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(Drawable d) {
        shadowDrawable = d;
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float f) {
        fadeDegree = f;
    }

    /**
     * The mode is stored but never read, so no touch drags the menu open here. The library opens
     * it by a swipe from the edge in margin mode or from anywhere in fullscreen mode.
     */
    public void setTouchModeAbove(int i) {
        touchModeAbove = i;
    }

    public void setBehindScrollScale(float f) {
        behindScrollScale = f;
    }

    public void setBehindCanvasTransformer(CanvasTransformer t) {
        canvasTransformer = t;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        onOpenedListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return percentOpen > 0.5f;
    }

    public void toggle() {
        if (isMenuShowing()) showContent();
        else showMenu();
    }

    public void showMenu() {
        slideTo(1f);
    }

    public void showContent() {
        if (percentOpen > 0 && onCloseListener != null) onCloseListener.onClose();
        slideTo(0f);
    }

    private void slideTo(final float target) {
        if (animator != null) animator.cancel();
        // Opening and closing are fixed 250 ms animations, with no drag or fling as in the
        // library.
        animator = ValueAnimator.ofFloat(percentOpen, target).setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                setPercentOpen((Float) a.getAnimatedValue());
                if (a.getAnimatedFraction() >= 1f) {
                    if (target == 1f && onOpenedListener != null) onOpenedListener.onOpened();
                    if (target == 0f && onClosedListener != null) onClosedListener.onClosed();
                }
            }
        });
        animator.start();
    }

    private void setPercentOpen(float p) {
        percentOpen = p;
        int width = Math.max(0, getWidth() - behindOffset), sign = mode == RIGHT ? -1 : 1;
        above.setTranslationX(sign * width * p);
        behind.setTranslationX(-sign * width * behindScrollScale * (1 - p));
        behind.setVisibility(p > 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child != behind) {
            boolean r = super.drawChild(canvas, child, drawingTime);
            if (shadowDrawable != null && percentOpen > 0) {
                int x = (int) above.getTranslationX();
                shadowDrawable.setBounds(mode == RIGHT ? getWidth() + x : x - shadowWidth, 0, mode == RIGHT ? getWidth() + x + shadowWidth : x, getHeight());
                shadowDrawable.draw(canvas);
            }
            return r;
        }
        canvas.save();
        if (canvasTransformer != null) canvasTransformer.transformCanvas(canvas, percentOpen);
        boolean r = super.drawChild(canvas, child, drawingTime);
        if (fadeDegree > 0) canvas.drawColor((int) (fadeDegree * (1 - percentOpen) * 255) << 24);
        canvas.restore();
        return r;
    }

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnClosedListener {
        void onClosed();
    }
}
