// Stand-in for com.jcodecraeer:xrecyclerview (XRecyclerView, the app's fork with MakeFontRefreshHeader/MakeFontLoadingMoreFooter).
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {
    private static final int TYPE_REFRESH_HEADER = 10000, TYPE_FOOTER = 10001, HEADER_INIT_INDEX = 10002;
    private static final float DRAG_RATE = 3;
    private final List<View> mHeaderViews = new ArrayList<>();
    private final MakeFontRefreshHeader mRefreshHeader;
    private View mFootView;
    private CustomFooterViewCallBack footerViewCallBack;
    private WrapAdapter mWrapAdapter;
    private LoadingListener mLoadingListener;
    private RefreshHeaderListener refreshHeaderListener;
    private ScrollAlphaChangeListener scrollAlphaChangeListener;
    private boolean isLoadingData, isNoMore, pullRefreshEnabled = true, loadingMoreEnabled = true;
    private float mLastY = -1;
    private int lastHeaderState, scrolledYDistance;
    private final AdapterDataObserver mDataObserver = new DataObserver();

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshHeader = new MakeFontRefreshHeader(context);
        MakeFontLoadingMoreFooter footer = new MakeFontLoadingMoreFooter(context);
        footer.setVisibility(GONE);
        mFootView = footer;
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        if (mWrapAdapter != null) mWrapAdapter.notifyDataSetChanged();
    }

    public void setFootView(View view, CustomFooterViewCallBack callBack) {
        mFootView = view;
        footerViewCallBack = callBack;
    }

    /** The fork's padding above and below the default footer's content. */
    public void setFooterPadding(int top, int bottom) {
        if (mFootView instanceof MakeFontLoadingMoreFooter) ((MakeFontLoadingMoreFooter) mFootView).setFooterPadding(top, bottom);
    }

    /** The fork's footer text shown once there is no more data. */
    public void setNoMoreHint(String hint) {
        if (mFootView instanceof MakeFontLoadingMoreFooter) ((MakeFontLoadingMoreFooter) mFootView).showHint(hint);
    }

    public void setRefreshHeaderTopHeight(int margin) {
        mRefreshHeader.setHeaderTopHeight(margin);
    }

    public void setRefreshHeaderListener(RefreshHeaderListener listener) {
        refreshHeaderListener = listener;
    }

    public void setScrollAlphaChangeListener(ScrollAlphaChangeListener listener) {
        scrollAlphaChangeListener = listener;
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        if (footerViewCallBack != null) footerViewCallBack.onLoadMoreComplete(mFootView);
        else if (mFootView instanceof MakeFontLoadingMoreFooter) ((MakeFontLoadingMoreFooter) mFootView).setState(1);
    }

    public void setNoMore(boolean noMore) {
        isLoadingData = false;
        isNoMore = noMore;
        if (footerViewCallBack != null) footerViewCallBack.onSetNoMore(mFootView, noMore);
        else if (mFootView instanceof MakeFontLoadingMoreFooter) ((MakeFontLoadingMoreFooter) mFootView).setState(noMore ? 2 : 1);
    }

    /** Shows the refresh header and asks the listener to refresh. */
    public void refresh() {
        if (pullRefreshEnabled && mLoadingListener != null) {
            showRefreshHeader();
            mLoadingListener.onRefresh();
        }
    }

    /** The fork's refresh header shown as refreshing, without calling the listener. */
    public void showRefreshHeader() {
        if (pullRefreshEnabled) {
            mRefreshHeader.setState(2);
            notifyHeaderState();
        }
    }

    /** True while the refresh header is pulled out or refreshing. */
    public boolean isRefreshing() {
        return mRefreshHeader.getState() != 0 || mRefreshHeader.getVisibleHeight() > 0;
    }

    public void reset() {
        setNoMore(false);
        loadMoreComplete();
        if (mRefreshHeader.getState() == 2) refreshComplete();
    }

    public void refreshComplete() {
        mRefreshHeader.refreshComplete();
        setNoMore(false);
        notifyHeaderState();
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled && mFootView instanceof MakeFontLoadingMoreFooter) ((MakeFontLoadingMoreFooter) mFootView).setState(1);
    }

    public void setRefreshProgressStyle(int style) {
        mRefreshHeader.setProgressStyle(style);
    }

    public void setLoadingMoreProgressStyle(int style) {
        if (mFootView instanceof MakeFontLoadingMoreFooter) ((MakeFontLoadingMoreFooter) mFootView).setProgressStyle(style);
    }

    public void setArrowImageView(int resId) {
        mRefreshHeader.setArrowImageView(resId);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mWrapAdapter != null) mWrapAdapter.adapter.unregisterAdapterDataObserver(mDataObserver);
        // A null adapter is accepted here and clears the wrapper. The library wraps the adapter
        // and registers on it without a check, so null throws there.
        mWrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
        if (adapter != null) adapter.registerAdapterDataObserver(mDataObserver);
    }

    @Override
    public Adapter getAdapter() {
        return mWrapAdapter == null ? null : mWrapAdapter.adapter;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        LayoutManager lm = getLayoutManager();
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || isLoadingData || !loadingMoreEnabled || lm == null) return;
        int last;
        if (lm instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            int[] into = ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null);
            last = into[0];
            for (int v : into) last = Math.max(last, v);
        } else {
            return;
        }
        if (lm.getChildCount() > 0 && last >= lm.getItemCount() - 1 && lm.getItemCount() > lm.getChildCount()
                && !isNoMore && mRefreshHeader.getState() < 2) {
            isLoadingData = true;
            if (footerViewCallBack != null) footerViewCallBack.onLoadingMore(mFootView);
            else if (mFootView instanceof MakeFontLoadingMoreFooter) ((MakeFontLoadingMoreFooter) mFootView).setState(0);
            mLoadingListener.onLoadMore();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (scrollAlphaChangeListener == null) return;
        scrolledYDistance = Math.max(0, scrolledYDistance + dy);
        if (isOnTop()) scrolledYDistance = 0;
        int limit = scrollAlphaChangeListener.setLimitHeight();
        if (limit <= 0) limit = Math.max(1, getHeight() / 3);
        scrollAlphaChangeListener.onAlphaChange(Math.min(255, scrolledYDistance * 255 / limit));
        scrollAlphaChangeListener.onScrollDistanceChange(scrolledYDistance);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) mLastY = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Pulling here ignores any enclosing AppBarLayout. The library also requires such
                // a bar to be fully expanded before the header moves.
                if (isOnTop() && pullRefreshEnabled) {
                    mRefreshHeader.onMove(deltaY / DRAG_RATE);
                    notifyHeaderState();
                    if (mRefreshHeader.getVisibleHeight() > 0 && mRefreshHeader.getState() < 2) return false;
                }
                break;
            default:
                mLastY = -1;
                if (isOnTop() && pullRefreshEnabled && mRefreshHeader.releaseAction()) {
                    notifyHeaderState();
                    if (mLoadingListener != null) mLoadingListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnTop() {
        return mRefreshHeader.getParent() != null;
    }

    private void notifyHeaderState() {
        int state = mRefreshHeader.getState();
        if (state != lastHeaderState && refreshHeaderListener != null) refreshHeaderListener.onRefreshStateChanged(state);
        lastHeaderState = state;
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        int headersCount() {
            return mHeaderViews.size() + 1;
        }

        boolean isHeader(int position) {
            return position < headersCount();
        }

        boolean isFooter(int position) {
            return loadingMoreEnabled && position == getItemCount() - 1;
        }

        @Override
        public int getItemCount() {
            return headersCount() + adapter.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return TYPE_REFRESH_HEADER;
            if (isHeader(position)) return HEADER_INIT_INDEX + position - 1;
            if (isFooter(position)) return TYPE_FOOTER;
            return adapter.getItemViewType(position - headersCount());
        }

        @Override
        public long getItemId(int position) {
            int p = position - headersCount();
            return p >= 0 && p < adapter.getItemCount() ? adapter.getItemId(p) : -1;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View fixed = null;
            if (viewType == TYPE_REFRESH_HEADER) fixed = mRefreshHeader;
            else if (viewType == TYPE_FOOTER) fixed = mFootView;
            else if (viewType >= HEADER_INIT_INDEX && viewType < HEADER_INIT_INDEX + mHeaderViews.size()) fixed = mHeaderViews.get(viewType - HEADER_INIT_INDEX);
            if (fixed == null) return adapter.onCreateViewHolder(parent, viewType);
            if (fixed.getParent() instanceof ViewGroup) ((ViewGroup) fixed.getParent()).removeView(fixed);
            ViewGroup.LayoutParams lp = fixed.getLayoutParams();
            fixed.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lp != null && lp.height != ViewGroup.LayoutParams.MATCH_PARENT ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT));
            if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams slp = new StaggeredGridLayoutManager.LayoutParams(fixed.getLayoutParams());
                slp.setFullSpan(true);
                fixed.setLayoutParams(slp);
            }
            ViewHolder holder = new ViewHolder(fixed) {
            };
            holder.setIsRecyclable(false);
            return holder;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (isHeader(position) || isFooter(position)) return;
            adapter.onBindViewHolder(holder, position - headersCount(), payloads);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (isHeader(position) || isFooter(position)) return;
            adapter.onBindViewHolder(holder, position - headersCount());
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) manager;
                final GridLayoutManager.SpanSizeLookup inner = grid.getSpanSizeLookup();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The library gives every content item a span of one. This stub instead
                        // keeps the grid's earlier lookup and asks it with the adapter position.
                        return isHeader(position) || isFooter(position) ? grid.getSpanCount() : inner.getSpanSize(position - headersCount());
                    }
                });
            }
            adapter.onAttachedToRecyclerView(recyclerView);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            int p = holder.getLayoutPosition();
            if (!isHeader(p) && !isFooter(p)) adapter.onViewAttachedToWindow(holder);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(ViewHolder holder) {
            int p = holder.getLayoutPosition();
            if (!isHeader(p) && !isFooter(p) && holder.getItemViewType() < TYPE_REFRESH_HEADER) adapter.onViewRecycled(holder);
        }
    }

    /** Like the library, forwards the adapter's positions unchanged: callers add the header count themselves. */
    private class DataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            if (mWrapAdapter != null) mWrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            mWrapAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            mWrapAdapter.notifyItemMoved(fromPosition, toPosition);
        }
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /** The fork's listener for refresh header states (0 normal, 1 release to refresh, 2 refreshing, 3 done). */
    public interface RefreshHeaderListener {
        void onRefreshStateChanged(int state);
    }

    public interface ScrollAlphaChangeListener {
        void onAlphaChange(int alpha);

        /** The fork's report of the distance scrolled from the top. */
        void onScrollDistanceChange(int scrollY);

        int setLimitHeight();
    }
}
