/*
 * Infers soft-keyboard visibility from global layout passes: after each layout it measures how
 * much of the root view's height lies outside the window's visible display frame and notifies
 * callbacks only when the inferred state flips. The constructor registers the listener with the
 * ViewTreeObserver at once, so a layout pass can run before any callback is added. Callbacks run
 * in the order they were added, and null entries are skipped.
 */
package com.dalnezo.makefont.commview;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class KeyboardVisibilityObserver implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View rootView;
    private boolean keyboardShown;
    private List<Callback> listeners = new LinkedList<Callback>();
    private int keyboardHeight;

    public KeyboardVisibilityObserver(View view) {
        this(view, false);
    }

    public KeyboardVisibilityObserver(View view, boolean isShown) {
        rootView = view;
        keyboardShown = isShown;
        final ViewTreeObserver vto = rootView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);

        int screenHeight = rootView.getRootView().getHeight();
        // Any height outside the visible frame counts, not only the keyboard; e.g. a root height
        // of 1920 with a frame from 72 to 1200 gives 1920 - 1128 = 792.
        int keypadHeight = screenHeight - (r.bottom - r.top);

        // The 100-pixel threshold is strict on both sides, so a gap of exactly 100 matches neither
        // branch and leaves the state unchanged; callbacks fire only on a transition, never twice
        // in a row for the same state.
        if (!keyboardShown && keypadHeight > 100) {
            // Keyboard is shown
            keyboardShown = true;
            notifyKeyboardShown(keypadHeight);
        } else if (keyboardShown && keypadHeight < 100) {
            // Keyboard is hidden
            keyboardShown = false;
            notifyKeyboardHidden();
        }
    }

    public void addListener(Callback listener) {
        listeners.add(listener);
    }

    private void notifyKeyboardShown(int height) {
        // Keeps the latest height measured while showing; it is not reset when the keyboard hides.
        keyboardHeight = height;
        for(Callback l: listeners) {
            if(l != null) {
                l.onKeyboardShown(height);
            }
        }
    }

    private void notifyKeyboardHidden() {
        for(Callback l: listeners) {
            if(l != null) {
                l.onKeyboardHidden();
            }
        }
    }

    public interface Callback {
        public void onKeyboardShown(int height);
        public void onKeyboardHidden();
    }
}
