/*
 * A pager adapter for the tab strip that takes each tab's custom layout from the holder's
 * controller and lets the controller fill each tab view with its page.
 */
package com.dalnezo.makefont.base.adapter;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.dalnezo.makefont.commview.PagerSlidingTabStrip;
import com.dalnezo.makefont.commview.viewpager.PagerHolder;

public class TabFragmentPagerAdapter extends BaseFragmentPagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {
    public TabFragmentPagerAdapter(FragmentManager fm, PagerHolder pagerHolder) {
        super(fm, pagerHolder);
    }


    /**
     * Returns the controller's getTabItemLayout() value; a controller reporting 0 is rejected, and
     * without a controller 0 is returned.
     */
    @Override
    public int getTabLayoutId() {
        if (getPagerHolder().getController() != null) {
            // getTabItemLayout is called again for the return value, so the controller should give
            // the same value each time.
            if (getPagerHolder().getController().getTabItemLayout() == 0) {
                throw new IllegalArgumentException("TabViewPagerAdapter  必须要有自定义布局！getTabItemLayout return>0");
            }
            return getPagerHolder().getController().getTabItemLayout();
        }
        return 0;
    }

    @Override
    public void fillTab(View tabView, int position) {
        if (getPagerHolder().getController() != null) {
            // The position indexes the holder's page array directly; without a controller the tab
            // view is left untouched.
            getPagerHolder().getController().bindTab(tabView, getPagerHolder().getPages()[position]);
        }
    }
}
