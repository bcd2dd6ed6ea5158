/*
 * Forwards its ViewPager's scroll and selection callbacks to a TabPageController. On selection it
 * also passes the previous and new tab views so the controller can animate between them. It
 * registers itself as a page listener in the constructor, so constructing one starts the
 * forwarding. With a null controller, every callback only tracks the index.
 */
package com.dalnezo.makefont.commview.viewpager;

import android.support.v4.view.ViewPager;

import com.dalnezo.makefont.base.TabPageController;
import com.dalnezo.makefont.base.page.PageHolder;
import com.dalnezo.makefont.commview.PagerSlidingTabStrip;

/** 一组页面与它们的 ViewPager、标签栏、控制者; 翻页时通知控制者 */
public class PagerHolder implements ViewPager.OnPageChangeListener {

    private final TabPageController controller;
    private final ViewPager viewPager;
    private final PagerSlidingTabStrip tabStrip;
    private PageHolder[] pages;
    private int currentIndex;

    public PagerHolder(TabPageController controller, ViewPager viewPager, PagerSlidingTabStrip tabStrip, PageHolder[] pages) {
        this.controller = controller;
        this.viewPager = viewPager;
        this.tabStrip = tabStrip;
        this.pages = pages;
        viewPager.addOnPageChangeListener(this);
    }

    public PageHolder[] getPages() {
        return pages;
    }

    public TabPageController getController() {
        return controller;
    }

    /** 页面有变化时从控制者重新取页面 */
    public void onDataSetChanged() {
        // A null controller or a null result keeps the current pages.
        PageHolder[] items = controller == null ? null : controller.getTabItems();
        if (items != null) {
            pages = items;
        }
    }

    /**
     * Tab views are the children of the strip's first child. A missing or empty strip yields null,
     * as does an index outside that container.
     */
    private android.view.View tabAt(int index) {
        if (tabStrip == null || tabStrip.getChildCount() == 0) {
            return null;
        }
        android.view.ViewGroup tabs = (android.view.ViewGroup) tabStrip.getChildAt(0);
        return tabs.getChildAt(index);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (controller != null) {
            controller.onTabScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (controller != null) {
            controller.setCurrentTab(position);
            // currentIndex still holds the previously selected page here, so it may only be
            // updated after this call. It starts at 0.
            controller.animateTabs(tabAt(currentIndex), tabAt(position), currentIndex, position);
        }
        currentIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
