package com.dalnezo.makefont.personal.View.scroll;

import android.view.View;

/**
 * Gives HeaderScrollView the list that scrolls once the header is gone.
 */
public interface ContentScrollable {
    View getScrollableView();
}
