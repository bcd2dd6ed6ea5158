package com.zenvato.circularrevealcompat;

import android.animation.Animator;
import android.view.View;

/**
 * A set of APIs to create animators for a circular reveal view.
 */
public final class CircularRevealAnimations {

    /**
     * Creates a reveal (enter) or conceal (exit) animator for the given target
     * view, moving a circular clip from the given start centre and radius
     * to the given end centre and radius.
     */
    public static Animator createRevealAnimator(View view, float startX, float startY,
        float startRadius, float endX, float endY, float endRadius) {
        // Uses a hardware layer while the reveal runs.
        return createRevealAnimatorWithLayer(view, startX, startY, startRadius, endX, endY,
            endRadius, View.LAYER_TYPE_HARDWARE);
    }

    /**
     * Same as {@link #createRevealAnimator}, using the given layer type on the view
     * while the animation runs.
     */
    public static Animator createRevealAnimatorWithLayer(View view, float startX, float startY,
        float startRadius, float endX, float endY, float endRadius,
        int animationLayerTypeHint) {
        RevealAnimator revealAnimator = RevealAnimator.create(view, startX, startY, startRadius,
            endX, endY, endRadius);
        // The listener is added only when the hint differs from the view's current layer type.
        // Otherwise the layer type is never switched.
        if (animationLayerTypeHint != view.getLayerType()) {
            revealAnimator.addListener(
                new RevealAnimator.LayerTypeListener(view, animationLayerTypeHint));
        }
        return revealAnimator;
    }
}
