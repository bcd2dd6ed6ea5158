/*
 * Keeps a horizontal strip of TextView tabs styled so that the tab at one stored index appears
 * selected. Tabs come from XML children, which are bound in onFinishInflate, or are created on
 * demand by setTitle. Each tab's click handler calls selectTab and then tells the listener its
 * index. The selected index is kept in a field, so tabs added later are styled to match it.
 */
package com.dalnezo.makefont.personal.View;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnezo.makefont.R;

/**
 * A row of text tabs. Tabs are the TextView children of the layout, and setTitle adds tabs up to
 * the index it is given. The selected tab is shown red and bold.
 */
public class MyTopIndicator extends LinearLayout {
    public interface OnMyTopIndicatorListener {
        void onTabSelected(int position);
    }

    private OnMyTopIndicatorListener listener;
    /**
     * Index last passed to selectTab; it starts at 0 and may point past the current children, in
     * which case no tab looks selected.
     */
    private int selected;

    public MyTopIndicator(Context context) {
        this(context, null);
    }

    public MyTopIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            bindTab(i);
        }
        selectTab(getContext(), selected);
    }

    public void setOnMyTopIndicatorListener(OnMyTopIndicatorListener listener) {
        this.listener = listener;
    }

    public void setTitle(int index, String title) {
        // Adds equal-weight tabs until the index exists, so setTitle(3, ...) on an empty strip
        // adds four tabs, the first three with no text.
        while (getChildCount() <= index) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            // Each tab is bound to its child index at the moment it is added, and it reports that
            // index when clicked.
            bindTab(getChildCount() - 1);
        }
        ((TextView) getChildAt(index)).setText(title);
        // Re-applied so that newly created tabs get the unselected style and the selected tab
        // stays red and bold.
        selectTab(getContext(), selected);
    }

    public void selectTab(Context context, int index) {
        selected = index;
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is cast to TextView, so every child of this layout must be one.
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == index);
            tab.setTextColor(context.getResources().getColor(i == index ? R.color.comm_red : R.color.gray_666666));
            tab.setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    private void bindTab(final int index) {
        getChildAt(index).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Styling changes before the listener runs, so the listener already sees the new
                // selection drawn.
                selectTab(getContext(), index);
                if (listener != null) {
                    listener.onTabSelected(index);
                }
            }
        });
    }
}
