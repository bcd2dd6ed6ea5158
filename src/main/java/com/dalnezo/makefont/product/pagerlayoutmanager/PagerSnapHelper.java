/*
 * Adapts SnapHelper to PagerGridLayoutManager by passing its three hooks to that manager's
 * package-level page methods. Any other layout manager gets no snap view, a zero distance and no
 * fling target. A fling slower than PagerConfig.FLING_THRESHOLD on both axes also returns
 * NO_POSITION, so no page is chosen for it.
 */
package com.dalnezo.makefont.product.pagerlayoutmanager;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

/**
 * Settles a PagerGridLayoutManager on whole pages; a fast enough fling turns one page.
 */
public class PagerSnapHelper extends SnapHelper {
    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        // A zero distance means no snap movement.
        if (!(layoutManager instanceof PagerGridLayoutManager)) return new int[2];
        return ((PagerGridLayoutManager) layoutManager).getSnapOffset(layoutManager.getPosition(targetView));
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return layoutManager instanceof PagerGridLayoutManager ? ((PagerGridLayoutManager) layoutManager).findSnapView() : null;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof PagerGridLayoutManager) || layoutManager.getItemCount() == 0) return RecyclerView.NO_POSITION;
        // The threshold is compared with the larger of the two axis speeds, which RecyclerView
        // gives in pixels per second.
        if (Math.max(Math.abs(velocityX), Math.abs(velocityY)) < PagerConfig.FLING_THRESHOLD) return RecyclerView.NO_POSITION;
        return ((PagerGridLayoutManager) layoutManager).findTargetPosition(velocityX, velocityY);
    }
}
