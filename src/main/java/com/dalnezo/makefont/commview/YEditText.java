/*
 * An AppCompatEditText that clears its hint while focused and puts it back when focus leaves.
 */
package com.dalnezo.makefont.commview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class YEditText extends AppCompatEditText {

    private String originalHint;

    public YEditText(Context context) {
        super(context);
        saveHint();
    }

    public YEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        saveHint();
    }

    /**
     * Captures the hint once, at construction, including one set from XML attributes; a hint set
     * later with setHint is replaced by this saved one at the next focus loss.
     */
    private void saveHint() {
        CharSequence hint = getHint();
        this.originalHint = hint != null ? hint.toString() : null;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // The hint changes before super.onFocusChanged, so focus listeners called from it already
        // see the new hint.
        if (focused) {
            setHint("");
        } else {
            setHint(originalHint);
        }

        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
}
