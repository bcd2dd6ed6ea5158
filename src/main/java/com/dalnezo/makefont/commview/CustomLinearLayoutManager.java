/*
 * A linear layout manager whose scrolling can be switched off at runtime. While disabled it
 * reports no scroll ability in either direction; otherwise it defers to the base class.
 */
package com.dalnezo.makefont.commview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/** 可关闭滚动的 LinearLayoutManager (列表嵌在滚动视图里时) */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Takes effect the next time RecyclerView asks whether it may scroll.
     */
    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }
}
