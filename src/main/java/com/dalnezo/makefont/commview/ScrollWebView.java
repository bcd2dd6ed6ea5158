/*
 * A WebView that classifies each scroll change as at the bottom, at the top or in between, and
 * reports exactly one of these to the listener if one is set.
 */
package com.dalnezo.makefont.commview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** 报告滚动到顶、到底与滚动中的 WebView */
public class ScrollWebView extends WebView {

    public interface ScrollListener {
        void onPageEnd(int l, int t, int oldl, int oldt);

        void onPageTop(int l, int t, int oldl, int oldt);

        void onScrolled(int l, int t, int oldl, int oldt);
    }

    private ScrollListener scrollListener;

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener == null) {
            return;
        }
        // Content height is scaled to screen pixels before it is compared with the visible bottom,
        // and a gap of 1 px or less counts as the end. The end check runs first, so content
        // shorter than the view reports the end even at the top.
        if (getContentHeight() * getScale() - (getHeight() + getScrollY()) <= 1) {
            scrollListener.onPageEnd(l, t, oldl, oldt);
        } else if (getScrollY() == 0) {
            scrollListener.onPageTop(l, t, oldl, oldt);
        } else {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }
}
