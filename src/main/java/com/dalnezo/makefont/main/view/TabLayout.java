/*
 * Subclasses the design-library TabLayout without changes, passing each constructor straight
 * through, so it works wherever that widget does.
 */
package com.dalnezo.makefont.main.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The design-library TabLayout under the name the main screens import.
 */
public class TabLayout extends android.support.design.widget.TabLayout {

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
