/*
 * Single-method listener that hands a clicked view to its implementer.
 */
package com.dalnezo.makefont.settings.recommend;

import android.view.View;

public interface ButtonClickListener {
    void buttonClick(View view);
}
