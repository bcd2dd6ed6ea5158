package com.dalnezo.makefont.base;

import android.view.View;

import com.dalnezo.makefont.base.page.PageHolder;

/**
 * Provide a common API use to operate tabs.
 */
public interface TabPageController {

    /**
     * Set current tab item.
     */
    void setCurrentTab(int value);

    /**
     * Called when the tabs are scrolled.
     */
    void onTabScrolled(int position, float positionOffset, int positionOffset1);

    /**
     * Animate the views shown in a tab item
     */
    void animateTabs(View before, View after, int oldPosition, int newPosition);

    /**
     * Bind a view to a tab item
     */
    void bindTab(View view, PageHolder holder);

    /**
     * Definition of tab items
     */
    PageHolder[] getTabItems();

    /**
     * Tab item的布局id
     */
    public int getTabItemLayout();

}
