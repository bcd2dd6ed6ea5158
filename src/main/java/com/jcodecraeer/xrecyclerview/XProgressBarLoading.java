/*
 * A ProgressBar that, on API 22 and above, uses the loading_refresh drawable as its indeterminate
 * drawable from construction. When detached it removes the indeterminate drawable and keeps it,
 * and it puts the drawable back on reattach.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * loading view 根据不同系统 设置加载
 */
public class XProgressBarLoading extends android.widget.ProgressBar {

    private Context context;

    /**
     * Non-null only between a detach and the next attach.
     */
    private Drawable detachedDrawable;

    public XProgressBarLoading(Context context, AttributeSet atts) {
        super(context, atts);
        this.context = context;
        initLoadingDrawable();
    }

    private void initLoadingDrawable() {
        try {
            // Any failure is printed and the bar keeps the drawable it already had.
            applyIndeterminateDrawable(R.drawable.loading_refresh,this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // The drawable is restored before super.onAttachedToWindow, so the superclass's attach
        // handling works with it.
        if (detachedDrawable != null) {
            setIndeterminateDrawable(detachedDrawable);
            detachedDrawable = null;
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // The drawable dropped here is kept and set again when the bar is reattached.
            detachedDrawable = getIndeterminateDrawable();
            setIndeterminateDrawable(null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void applyIndeterminateDrawable(int id, ProgressBar progressBar) {
        // Below API 22 nothing is applied, so the bar keeps the drawable from its theme or XML.
        if (Build.VERSION.SDK_INT >= 22) {
            try {
                Drawable drawable= getResources().getDrawable(id);
                progressBar.setIndeterminateDrawable(drawable);
                progressBar.setIndeterminate(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
