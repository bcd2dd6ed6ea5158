/*
 * Static view animations. bounceScale grows a view to 1.3x and back, taking 150 ms each way.
 * slideVertically animates a view's top margin through a WrapperView, toward 0 or toward minus the
 * given height. The last target requested for each view is kept in a weak map, so repeated calls
 * with the same target do not restart a running slide.
 */
package com.dalnezo.makefont.commutil;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.WeakHashMap;

import com.dalnezo.makefont.commview.WrapperView;

/** 点赞图标的弹跳、标题栏的滑入滑出 */
public class AnimationHelper {

    public static void bounceScale(View view) {
        // Cancelling and resetting the scale first makes a second tap during a bounce restart from
        // 1x instead of growing from the current scale.
        view.animate().cancel();
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.animate().scaleX(1.3f).scaleY(1.3f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
            }
        }).start();
    }

    /**
     * Weak keys let views that are no longer referenced be collected with their entries.
     */
    private static final WeakHashMap<View, Integer> targets = new WeakHashMap<>();

    /** show 为 true 时滑回原位, 否则向上滑出 height */
    public static void slideVertically(View view, boolean show, int height) {
        // The animation drives topMargin, so views without margin layout params are left
        // untouched.
        if (!(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        WrapperView wrapper = new WrapperView(view);
        int target = show ? 0 : -height;
        Integer running = targets.get(view);
        // The first call compares the current margin, and later calls compare the last target
        // requested. For example, hiding with height 120 targets -120, and a second hide call then
        // sees -120 and starts nothing.
        if (running == null ? wrapper.getTopMargin() != target : running != target) {
            targets.put(view, target);
            // With a single value, ObjectAnimator reads the start through getTopMargin and writes
            // each frame through setTopMargin on the wrapper.
            ObjectAnimator.ofInt(wrapper, "topMargin", target).setDuration(300).start();
        }
    }
}
