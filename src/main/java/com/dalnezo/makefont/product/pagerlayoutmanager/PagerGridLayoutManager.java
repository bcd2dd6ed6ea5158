/*
 * Places RecyclerView items on a virtual plane of pages, each page a grid of rows by columns
 * cells, and scrolls by keeping a pixel offset into that plane. cell() maps a position to its
 * rectangle; fill() recycles children outside the visible window and adds the missing ones. The
 * scroll methods clamp the offset to the last page, shift the children and refill. currentPage()
 * rounds the offset to the nearest page, and the package-level snap methods build on it so
 * PagerSnapHelper can settle on page starts. Page count and page index reach the listener only
 * when they differ from the last reported value.
 */
package com.dalnezo.makefont.product.pagerlayoutmanager;

import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lays items out in pages of rows x columns, the pages side by side (HORIZONTAL) or stacked
 * (VERTICAL). PagerSnapHelper settles scrolling on page borders; the PageListener hears the page
 * count and the page shown.
 */
public class PagerGridLayoutManager extends RecyclerView.LayoutManager implements RecyclerView.SmoothScroller.ScrollVectorProvider {
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    /**
     * onePageSize is the number of items on one page. A cell's size is the page's inner size
     * divided by columns and rows, so any leftover pixels stay empty.
     */
    private final int rows, columns, orientation, onePageSize;
    /**
     * offsetX and offsetY are the scroll position in pixels on the plane, and only the one
     * matching the orientation moves. pageCount and pageIndex start at -1, so the first real value
     * is always reported.
     */
    private int offsetX, offsetY, pageCount = -1, pageIndex = -1;
    private boolean changeSelectInScrolling = true;
    private PageListener pageListener;

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        this.rows = rows;
        this.columns = columns;
        this.orientation = orientation;
        this.onePageSize = rows * columns;
    }

    /** Whether the page listener hears page changes while a scroll is still running. */
    public void setChangeSelectInScrolling(boolean changeSelectInScrolling) {
        this.changeSelectInScrolling = changeSelectInScrolling;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
        // A listener set after layout gets the current count and page at once, because
        // setPageCount and setPageIndex report only changes.
        if (pageListener != null && pageCount >= 0) pageListener.onPageSizeChanged(pageCount);
        if (pageListener != null && pageIndex >= 0) pageListener.onPageSelect(pageIndex);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int pageHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int totalPages() {
        // Ceiling division: 10 items on 2x3 pages give (10 + 5) / 6 = 2 pages.
        return (getItemCount() + onePageSize - 1) / onePageSize;
    }

    private int maxScroll() {
        // At least one page is assumed, so an empty adapter gives a limit of 0. Example: 3 pages
        // of 1080 px width give a maximum offset of 2160.
        int pages = Math.max(1, totalPages());
        return orientation == HORIZONTAL ? (pages - 1) * pageWidth() : (pages - 1) * pageHeight();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.isPreLayout()) return;
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            setPageCount(0);
            setPageIndex(0);
            return;
        }
        // Clamps the kept offset after the item count or size changes, so it never lies past the
        // last page; the axis that does not scroll is held at 0.
        offsetX = Math.max(0, Math.min(offsetX, orientation == HORIZONTAL ? maxScroll() : 0));
        offsetY = Math.max(0, Math.min(offsetY, orientation == VERTICAL ? maxScroll() : 0));
        // All children are scrapped, so fill() places them again from the clamped offset.
        detachAndScrapAttachedViews(recycler);
        fill(recycler);
        setPageCount(totalPages());
        setPageIndex(currentPage());
    }

    /** Lays out the items whose cells meet the visible area; recycles the rest. */
    private void fill(RecyclerView.Recycler recycler) {
        int w = pageWidth(), h = pageHeight(), itemW = w / columns, itemH = h / rows;
        // Walks backward because removing a child shifts the indices of the children after it.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            int pos = getPosition(child);
            int[] r = cell(pos, w, h, itemW, itemH);
            if (!visible(r, w, h)) removeAndRecycleView(child, recycler);
        }
        // Scans every adapter position, so each fill costs time linear in the item count;
        // positions already shown are skipped.
        for (int pos = 0; pos < getItemCount(); pos++) {
            int[] r = cell(pos, w, h, itemW, itemH);
            if (!visible(r, w, h) || findViewByPosition(pos) != null) continue;
            View view = recycler.getViewForPosition(pos);
            addView(view);
            Rect decor = new Rect();
            calculateItemDecorationsForChild(view, decor);
            // Decoration insets are taken out of the cell, so the view plus its insets fills
            // exactly itemW by itemH.
            view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, itemW - decor.left - decor.right), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, itemH - decor.top - decor.bottom), View.MeasureSpec.EXACTLY));
            // Plane coordinates become view coordinates by subtracting the scroll offset and
            // adding the padding.
            layoutDecorated(view, r[0] - offsetX + getPaddingLeft(), r[1] - offsetY + getPaddingTop(),
                    r[0] - offsetX + getPaddingLeft() + itemW, r[1] - offsetY + getPaddingTop() + itemH);
        }
    }

    private int[] cell(int pos, int w, int h, int itemW, int itemH) {
        int page = pos / onePageSize, index = pos % onePageSize;
        // Example with 2 rows x 3 columns, horizontal pages and a page width of 900: position 8 is
        // page 1, index 2, so x = 2 * 300 + 900 = 1500 and y = 0.
        int x = (index % columns) * itemW, y = (index / columns) * itemH;
        if (orientation == HORIZONTAL) x += page * w;
        else y += page * h;
        return new int[]{x, y, itemW, itemH};
    }

    private boolean visible(int[] r, int w, int h) {
        // Overlap test against the window from offset to offset plus page size on both axes; a
        // cell that only touches an edge is not visible.
        return r[0] + r[2] > offsetX && r[0] < offsetX + w && r[1] + r[3] > offsetY && r[1] < offsetY + h;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The move is clamped to 0..maxScroll, and the distance actually moved is returned, which
        // tells RecyclerView that an edge was reached.
        int target = Math.max(0, Math.min(offsetX + dx, maxScroll()));
        int moved = target - offsetX;
        offsetX = target;
        // Children move opposite to the offset: scrolling forward by 50 moves them 50 px back.
        offsetChildrenHorizontal(-moved);
        fill(recycler);
        if (changeSelectInScrolling) setPageIndex(currentPage());
        return moved;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(offsetY + dy, maxScroll()));
        int moved = target - offsetY;
        offsetY = target;
        offsetChildrenVertical(-moved);
        fill(recycler);
        if (changeSelectInScrolling) setPageIndex(currentPage());
        return moved;
    }

    @Override
    public void onScrollStateChanged(int state) {
        // When changeSelectInScrolling is off, this is where the page index gets reported, once
        // scrolling stops.
        if (state == RecyclerView.SCROLL_STATE_IDLE) setPageIndex(currentPage());
    }

    /** The page most of which is shown. */
    int currentPage() {
        int size = orientation == HORIZONTAL ? pageWidth() : pageHeight();
        if (size <= 0) return 0;
        int offset = orientation == HORIZONTAL ? offsetX : offsetY;
        // Rounds to the nearest page: with a width of 1000, offset 1499 gives page 1 and offset
        // 1500 gives page 2.
        return (offset + size / 2) / size;
    }

    /** The distance (x, y) from the shown offset to the start of the page holding position. */
    int[] getSnapOffset(int position) {
        int page = position / onePageSize;
        // A positive value means the content must scroll forward; a position on page 2 at width
        // 1000 with offset 1700 gives 300.
        return orientation == HORIZONTAL ? new int[]{page * pageWidth() - offsetX, 0} : new int[]{0, page * pageHeight() - offsetY};
    }

    /** A shown view of the page most of which is shown. */
    View findSnapView() {
        int page = currentPage();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // getSnapOffset uses only the page of the returned child, so any child on the current
            // page gives the same distance.
            if (getPosition(child) / onePageSize == page) return child;
        }
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** The first position of the page reached by a fling of the given speed from the page shown. */
    int findTargetPosition(int velocityX, int velocityY) {
        int velocity = orientation == HORIZONTAL ? velocityX : velocityY, page = currentPage();
        int offset = orientation == HORIZONTAL ? offsetX : offsetY, pageStart = page * (orientation == HORIZONTAL ? pageWidth() : pageHeight());
        // Moves one page only if the offset is not already past the rounded page's start in the
        // fling direction. Example: offset 1300 at width 1000 rounds to page 1, which starts at
        // 1000; a forward fling goes to page 2, and a backward fling stays on page 1.
        if (velocity > 0 && offset >= pageStart) page++;
        else if (velocity < 0 && offset <= pageStart) page--;
        // Clamped so a fling at either end stays on the first or the last page.
        page = Math.max(0, Math.min(page, totalPages() - 1));
        return page * onePageSize;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        int[] d = getSnapOffset(targetPosition);
        // Only the sign is given, as the direction toward the target page.
        return new PointF(Math.signum(d[0]), Math.signum(d[1]));
    }

    @Override
    public void scrollToPosition(int position) {
        // Out-of-range positions are ignored; otherwise the offset jumps to the page start, and
        // the next layout clamps it and fills.
        if (position < 0 || position >= getItemCount()) return;
        int page = position / onePageSize;
        if (orientation == HORIZONTAL) offsetX = page * pageWidth();
        else offsetY = page * pageHeight();
        PagerConfig.log("scrollToPosition " + position + " page " + page);
        requestLayout();
    }

    private void setPageCount(int count) {
        if (count == pageCount) return;
        pageCount = count;
        PagerConfig.log("page count " + count);
        if (pageListener != null) pageListener.onPageSizeChanged(count);
    }

    private void setPageIndex(int index) {
        if (index == pageIndex) return;
        pageIndex = index;
        PagerConfig.log("page " + index);
        if (pageListener != null) pageListener.onPageSelect(index);
    }

    public interface PageListener {
        void onPageSizeChanged(int pageSize);

        void onPageSelect(int pageIndex);
    }
}
