/*
 * Animates a circle's centre and radius from a start state to an end state and, on every frame,
 * hands the current circle to a CircularRevealCompatLayout that clips the target view. The layout
 * is found or inserted when the animator is constructed, so creating one already changes the view
 * hierarchy even if the animator never starts. A single CircleEvaluator produces each frame's
 * CircleState, and the update listener that feeds the layout stays attached for the animator's
 * life.
 */
package com.zenvato.circularrevealcompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Creates and configures an animator ready to circular reveal or conceal a {@link View}.
 */
class RevealAnimator extends ValueAnimator {

    private AnimatorUpdateListener updateListener;

    private RevealAnimator(View target, float startX, float startY, float startRadius, float endX,
        float endY, float endRadius) {
        setObjectValues(new CircleState(startX, startY, startRadius),
            new CircleState(endX, endY, endRadius));
        setEvaluator(new CircleEvaluator());

        final CircularRevealCompatLayout layout = ensureRevealLayout(target);
        updateListener = new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                CircleState state = (CircleState) animator.getAnimatedValue();
                // The state object is the evaluator's shared instance and is overwritten on the
                // next frame, so only its fields are copied out here.
                layout.updateReveal(state.centerX, state.centerY, state.radius);
            }
        };
        addUpdateListener(updateListener);
    }

    private CircularRevealCompatLayout ensureRevealLayout(View input) {
        final CircularRevealCompatLayout layout;

        // Uses the target itself, then its parent; otherwise a new layout replaces the target in
        // its parent, taking over its child index and layout params, and the target fills the
        // layout with MATCH_PARENT.
        if (input instanceof CircularRevealCompatLayout) {
            layout = (CircularRevealCompatLayout) input;
        } else {
            // The target must already be attached to a parent at this point.
            final ViewGroup parent = (ViewGroup) input.getParent();
            if (parent instanceof CircularRevealCompatLayout) {
                layout = (CircularRevealCompatLayout) parent;
            } else {
                layout = new CircularRevealCompatLayout(input.getContext());
                final ViewGroup.LayoutParams layoutParams = input.getLayoutParams();
                final int index = parent.indexOfChild(input);
                parent.removeView(input);
                final ViewGroup.LayoutParams childLayoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layout.addView(input, childLayoutParams);
                parent.addView(layout, index, layoutParams);
            }
        }

        return layout;
    }

    /**
     * Creates a {@link RevealAnimator} for the given arguments.
     */
    public static RevealAnimator create(View input, float startX, float startY, float startRadius,
        float endX, float endY, float endRadius) {
        return new RevealAnimator(input, startX, startY, startRadius, endX, endY, endRadius);
    }

    /**
     * Puts the reveal listener back right after clearing, so the clip keeps following the
     * animation even when callers remove all listeners.
     */
    @Override
    public void removeAllUpdateListeners() {
        super.removeAllUpdateListeners();
        addUpdateListener(updateListener);
    }

    /**
     * A class used to represent a Circle's visual state.
     */
    private static final class CircleState {

        public float centerX;
        public float centerY;
        public float radius;

        public CircleState(float centerX, float centerY, float radius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
        }
    }

    /**
     * A type evaluator to animate a {@link CircleState}.
     */
    private static final class CircleEvaluator implements TypeEvaluator {

        private CircleState cachedResult;

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (CircleState) startValue, (CircleState) endValue);
        }

        /**
         * Interpolates each field linearly; for example, at fraction 0.25 a radius going from 0 to
         * 200 gives 50, and a centre x going from 40 to 120 gives 60.
         */
        public CircleState interpolate(float fraction, CircleState leftStart,
            CircleState rightStart) {
            final float centerX = leftStart.centerX + (rightStart.centerX - leftStart.centerX)
                * fraction;
            final float centerY = leftStart.centerY + (rightStart.centerY - leftStart.centerY)
                * fraction;
            final float radius = leftStart.radius + (rightStart.radius - leftStart.radius) * fraction;

            // One object is reused for every frame, so a returned state must not be kept across
            // frames.
            if (cachedResult == null) {
                cachedResult = new CircleState(centerX, centerY, radius);
            } else {
                cachedResult.centerX = centerX;
                cachedResult.centerY = centerY;
                cachedResult.radius = radius;
            }

            return cachedResult;
        }
    }

    /**
     * Switches the target view to the given layer type while the animation runs and restores
     * its original layer type when it ends or is cancelled.
     */
    static final class LayerTypeListener extends AnimatorListenerAdapter {

        private View target;
        private int originalLayerType;
        private int targetLayerType;

        LayerTypeListener(View target, int layerType) {
            this.target = target;
            targetLayerType = layerType;
            // The original type is read when the listener is made, not when the animation starts,
            // and it is what both cancel and end restore.
            originalLayerType = target.getLayerType();
        }

        @Override
        public void onAnimationStart(Animator animator) {
            target.setLayerType(targetLayerType, null);
        }

        /**
         * A cancelled ValueAnimator also reports end, so the original type is simply set a second
         * time.
         */
        @Override
        public void onAnimationCancel(Animator animator) {
            target.setLayerType(originalLayerType, null);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            target.setLayerType(originalLayerType, null);
        }
    }
}
