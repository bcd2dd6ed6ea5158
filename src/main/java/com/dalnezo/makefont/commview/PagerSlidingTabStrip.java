/*
 * A horizontally scrolling strip of equal-width tabs bound to a ViewPager. setViewPager registers
 * a page listener and builds one tab per adapter page, either inflated from the adapter's own
 * layout or as a centred title TextView. Page scrolling updates the position and offset that
 * onDraw uses to slide an indicator bar between neighbouring tabs. Page selection marks the chosen
 * tab and scrolls it toward the centre. notifyDataSetChanged reads the pager field, so it needs
 * setViewPager first.
 */
package com.dalnezo.makefont.commview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** ViewPager 的标签栏: 每页一个标签, 选中的标签下画指示线, 点击标签翻页 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** 标签用自定义布局的 adapter */
    public interface CustomTabProvider {
        /**
         * The layout inflated once for each page's tab.
         */
        int getTabLayoutId();

        /**
         * Called right after inflation with the page index, before the click listener is attached.
         */
        void fillTab(View tabView, int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private int currentPosition;
    private float currentOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport lets the weighted tabs stretch across the full width when they fit.
        setFillViewport(true);
        // A scroll view skips onDraw by default, and the indicator is drawn there.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(Color.parseColor("#FC9A3F"));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The pager reports fractional scroll progress here; the position and offset drive
                // the indicator between tabs.
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateSelection(position);
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    // Centres the selected tab. A tab at left 400 with width 100 in a 300-wide
                    // strip gives a scroll x of 300.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // With no adapter the strip is left empty.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tab;
            // An adapter that implements CustomTabProvider supplies its own tab layout; otherwise
            // the page title is used.
            if (adapter instanceof CustomTabProvider) {
                tab = LayoutInflater.from(getContext()).inflate(((CustomTabProvider) adapter).getTabLayoutId(), tabsContainer, false);
                ((CustomTabProvider) adapter).fillTab(tab, i);
            } else {
                TextView text = new TextView(getContext());
                text.setText(adapter.getPageTitle(i));
                text.setGravity(Gravity.CENTER);
                tab = text;
            }
            // Copied to a final local so that each click handler keeps its own index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the width.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Resyncs the indicator position and the selected state after the tabs are rebuilt.
        currentPosition = pager.getCurrentItem();
        updateSelection(currentPosition);
    }

    private void updateSelection(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft(), right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Mid-swipe, the indicator moves toward the next tab by the offset. With offset 0.5
        // between tabs spanning 0..100 and 100..200, it is drawn from 50 to 150.
        if (next != null && currentOffset > 0) {
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // The indicator is a 2dp bar along the bottom edge.
        float h = 2 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - h, right, getHeight(), indicatorPaint);
    }
}
