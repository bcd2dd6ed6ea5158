/*
 * A ListView with a pull-down refresh header and a load-more footer, both reported to one
 * listener. The header is a zero-height row whose height follows the finger at a reduced rate. If
 * released at or past refreshHeight, it stays open and onRefresh is called; it remains open until
 * stopRefresh. The footer starts a load when tapped or, with autoLoadMore, when scrolling reaches
 * the last row, and stays in the loading state until stopLoadMore. The refreshing and loadingMore
 * flags keep the two from starting together and block repeated starts.
 */
package com.dalnezo.makefont.commview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** 下拉刷新、上拉(或滑到底自动)加载更多的 ListView */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger travel is divided by this, so a 108 px drag grows the header by 60 px.
     */
    private static final float PULL_RATIO = 1.8f;

    private XListViewListener listener;
    private final LinearLayout header;
    private final TextView headerText;
    private final TextView footer;
    /**
     * 60dp is the header height that triggers a refresh and is held while refreshing. The footer's
     * minimum height is three quarters of it.
     */
    private final int refreshHeight;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean autoLoadMore;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * When set, a disabled footer shows a no-more message instead of being removed.
     */
    private boolean homepage;
    /**
     * -1 marks that no down event has been seen in the current gesture, so the first move adds no
     * height.
     */
    private float lastY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        headerText = new TextView(context);
        header.addView(headerText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 hides the header until a pull gives it height.
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Not selectable, and added in the constructor so that it comes before any adapter.
        addHeaderView(header, null, false);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setMinHeight(refreshHeight * 3 / 4);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setOnScrollListener(this);
        // Load-more starts disabled, so this leaves the footer hidden and detached.
        updateFooter();
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // Collapses a header that may be open; the refreshing flag is left as it is.
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (enable) {
            // Keeps the footer from being added twice. The check counts any footer view, not just
            // this one.
            if (getFooterViewsCount() == 0) {
                addFooterView(footer, null, false);
            }
        } else {
            // Disabling drops a pending loading state without notifying the listener.
            loadingMore = false;
        }
        updateFooter();
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /** 个人主页等: 关闭加载更多后页脚显示 "没有更多了" 而不是隐藏 */
    public void setHomepage(boolean homepage) {
        this.homepage = homepage;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public boolean isLoading() {
        return refreshing || loadingMore;
    }

    public void stopRefresh() {
        refreshing = false;
        // Must follow each onRefresh: pulls and load-more stay blocked while refreshing is set.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
        // Clears the loading state so the footer reads 查看更多 again and another load can start.
        updateFooter();
    }

    /**
     * Unlike stopLoadMore, this does not refresh the footer text. It only reattaches the footer in
     * homepage mode if it had been removed.
     */
    public void resetFooter() {
        loadingMore = false;
        if (getFooterViewsCount() == 0 && homepage) {
            addFooterView(footer, null, false);
        }
    }

    public void updateFooter() {
        if (pullLoadEnable) {
            footer.setVisibility(VISIBLE);
            footer.setText(loadingMore ? "正在加载..." : "查看更多");
        } else if (homepage) {
            // Homepage mode keeps the footer attached, showing an end-of-list message.
            if (getFooterViewsCount() == 0) {
                addFooterView(footer, null, false);
            }
            footer.setVisibility(VISIBLE);
            footer.setText("没有更多了");
        } else {
            footer.setVisibility(GONE);
            // Outside homepage mode, a disabled footer is both hidden and detached.
            removeFooterView(footer);
        }
    }

    private void startLoadMore() {
        // Each condition blocks a start: load-more disabled, a load already running, a refresh in
        // progress, or no listener. The flag is set before the callback, so scroll events during
        // onLoadMore cannot start a second load.
        if (pullLoadEnable && !loadingMore && !refreshing && listener != null) {
            loadingMore = true;
            updateFooter();
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        // Negative heights from upward drags are clamped to 0.
        lp.height = Math.max(height, 0);
        header.setLayoutParams(lp);
        // The label checks refreshing first, then whether the pull has reached refreshHeight.
        headerText.setText(refreshing ? "正在刷新..." : height >= refreshHeight ? "松开刷新" : "下拉刷新");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no recorded down contributes no height.
                float dy = lastY < 0 ? 0 : ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header is resized only while the list is at its first row and either the
                // header is already open or the finger moves down; an upward move then shrinks it.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (header.getHeight() > 0 || dy > 0)) {
                    setHeaderHeight((int) (header.getLayoutParams().height + dy / PULL_RATIO));
                    // Keeps the list pinned at its first row while the header changes size. The
                    // move is consumed so the list does not scroll as well.
                    setSelection(0);
                    return true;
                }
                break;
            default:
                lastY = -1;
                if (pullRefreshEnable && !refreshing && header.getLayoutParams().height > 0) {
                    // Released past the threshold with a listener set, the header snaps to exactly
                    // refreshHeight and stays open; otherwise it collapses. E.g. a 120 px pull at
                    // density 1 snaps to 60.
                    if (header.getLayoutParams().height >= refreshHeight && listener != null) {
                        refreshing = true;
                        setHeaderHeight(refreshHeight);
                        listener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last row is visible and the adapter has rows besides the header and
        // footer. Repeated scroll callbacks are absorbed by the loadingMore check in
        // startLoadMore.
        if (autoLoadMore && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }
}
