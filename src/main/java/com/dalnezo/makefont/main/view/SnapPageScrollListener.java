package com.dalnezo.makefont.main.view;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

/**
 * A {@link android.support.v7.widget.RecyclerView.OnScrollListener}
 * that can notify when a new page becomes active at the center of
 * a parent {@link RecyclerView}
 * .
 */
@SuppressWarnings("unused")
public abstract class SnapPageScrollListener extends RecyclerView.OnScrollListener {

    /**
     * -1 means no position has been reported yet.
     */
    private int snapPosition = -1;
    private SnapHelper snapHelper;

    @Override
    public final void onScrolled(RecyclerView recyclerView,
                                 int dx,
                                 int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();


        // snapHelper is taken from the fling listener once, and only if that listener is a SnapHelper.
        if (snapHelper == null) {
            RecyclerView.OnFlingListener f = recyclerView.getOnFlingListener();
            if (f instanceof SnapHelper) {
                snapHelper = (SnapHelper) f;
            }
        }

        View snapView = null;
        int snapPosition = -1;
        if (lm != null) {
            View centerView = snapHelper.findSnapView(lm);
            if (centerView != null) {
                snapView = centerView;
                snapPosition = lm.getPosition(centerView);
            }
        }

        // Nothing is reported while no position is found.
        if (snapPosition == -1) {
            return;
        }

        // setup the current position
        if (this.snapPosition != snapPosition) {
            this.snapPosition = snapPosition;
            this.onSnapPositionChanged(snapPosition);
        }

        int offset;
        float offsetRate;
        int prev;
        float prevRate;
        offset = prev = 0;
        offsetRate = prevRate = 0;

        int[] distance = snapHelper.calculateDistanceToFinalSnap(lm, snapView);
        if (distance != null) {
            // When lm.canScrollHorizontally() is true the first component and the width are used,
            // otherwise the second and the height. E.g. a distance of 100 on a 400 px view gives 0.25.
            if (lm.canScrollHorizontally()) {
                offset = distance[0];
                offsetRate = distance[0] / (float) snapView.getWidth();
            } else {
                offset = distance[1];
                offsetRate = distance[1] / (float) snapView.getHeight();
            }
        }
        // At zero or a negative rate the snapped position itself is reported with absolute
        // offsets; a positive rate switches to the previous position.
        if (offsetRate <= 0) {
            prevRate = Math.abs(offsetRate);
            prev = Math.abs(offset);
        } else {
            snapPosition--;
            prevRate = 0;
            prev = 0;
            View v = lm.findViewByPosition(snapPosition);
            // If no view exists at the previous position, the zeros here are what get reported.
            distance = new int[2];
            if (v != null) {
                distance = snapHelper.calculateDistanceToFinalSnap(lm, v);
            }
            if (distance != null) {
                if (lm.canScrollHorizontally()) {
                    prev = distance[0];
                    // Rates still divide by snapView's size, not v's.
                    prevRate = distance[0] / (float) snapView.getWidth();
                } else {
                    prev = distance[1];
                    prevRate = distance[1] / (float) snapView.getHeight();
                }
            }

            prevRate = Math.abs(prevRate);
            prev = Math.abs(prev);
        }

        this.onPageScrolled(snapPosition, Math.abs(prevRate), prev);
    }


    @Override
    public void onScrollStateChanged(RecyclerView recyclerView,
                                     int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (this.snapPosition == -1)
            return;
        // Once idle, the last snapped position is reported again with zero offsets.
        if (RecyclerView.SCROLL_STATE_IDLE == newState) {
            this.onPageScrolled(this.snapPosition, 0, 0);
        }
    }

    /**
     * Called when a new page becomes active at the center of
     * the parent {@link RecyclerView}
     *
     * @param position the position of the new item
     */
    public void onSnapPositionChanged(int position) {

    }

    /**
     * Called while the parent {@link RecyclerView} scrolls, and with
     * zero offsets once scrolling becomes idle.
     *
     * @param position             the page position the offsets refer to
     * @param positionOffset       the offset as a fraction of the snapped item's size
     * @param positionOffsetPixels the offset in pixels
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
}
