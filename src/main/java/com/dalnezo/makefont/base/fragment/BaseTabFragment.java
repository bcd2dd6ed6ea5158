/*
 * A tab fragment base that builds a ViewPager of page fragments, optionally linked to a
 * PagerSlidingTabStrip, and acts as the TabPageController for its adapter. After the inherited
 * createView inflates the layout, setupViewPager finds the pager and tab strip and passes
 * getTabItems() to setPages. setPages wraps the pages in a PagerHolder and picks the adapter type.
 * When tabs change, animateTabs tells each BaseFragment page whether it is selected.
 */
package com.dalnezo.makefont.base.fragment;

import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.base.TabPageController;
import com.dalnezo.makefont.base.adapter.BaseFragmentPagerAdapter;
import com.dalnezo.makefont.base.adapter.TabFragmentPagerAdapter;
import com.dalnezo.makefont.base.page.PageHolder;
import com.dalnezo.makefont.base.presenter.BasePresenter;
import com.dalnezo.makefont.commview.PagerSlidingTabStrip;
import com.dalnezo.makefont.commview.viewpager.PagerHolder;

public abstract class BaseTabFragment<P extends BasePresenter> extends BaseFragment<P>
        implements TabPageController {

    protected ViewPager viewPager;
    protected BaseFragmentPagerAdapter pagerAdapter;
    protected PagerSlidingTabStrip tabStrip;

    @Override
    protected View createView(LayoutInflater inflater) {
        // With state layouts disabled, super.createView returns the plain content layout, which
        // must contain R.id.pager.
        View root = super.createView(inflater);
        setupViewPager(root);
        return root;
    }

    protected void setupViewPager(View root) {
        viewPager = (ViewPager) root.findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) root.findViewById(android.R.id.tabs);
        setPages(getTabItems(), getOffscreenLimit());
    }

    public void setPages(PageHolder[] pages, int offscreenPageLimit) {
        // A null or empty page array leaves the pager without an adapter and leaves pagerAdapter
        // unchanged.
        if (pages == null || pages.length <= 0) {
            return;
        }
        pagerAdapter = createPagerAdapter(new PagerHolder(this, viewPager, tabStrip, pages));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageMargin(getPageMargin());
        // The offscreen limit keeps that many pages on each side of the current one created; the
        // default is 2.
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
        // The tab strip is optional; without android.R.id.tabs in the layout, only the pager is
        // set up.
        if (tabStrip != null) {
            tabStrip.setViewPager(viewPager);
        }
    }

    protected BaseFragmentPagerAdapter createPagerAdapter(PagerHolder holder) {
        BaseFragmentPagerAdapter adapter;
        // TabFragmentPagerAdapter only when getTabItemLayout is nonzero, because it rejects 0.
        if (getTabItemLayout() != 0) {
            adapter = new TabFragmentPagerAdapter(getChildFragmentManager(), holder);
        } else {
            adapter = new BaseFragmentPagerAdapter(getChildFragmentManager(), holder);
        }
        return adapter;
    }

    @Override
    public void setCurrentTab(int currentTabIndex) {
    }

    /**
     * controller Tab view pager page changes.
     *
     * @param position             position of page
     * @param positionOffset       offset of the page scroll
     * @param positionOffsetPixels position offsets
     */
    @Override
    public void onTabScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void bindTab(View tabView, PageHolder item) {
    }

    //Notifies every page fragment whether it is the selected one.
    @Override
    public void animateTabs(View currentTabView, View tabViews, int currentTabIndex, int index) {
        PageHolder[] positions = getPagerAdapter().getPages();
        if (positions == null || positions.length < 1) {
            return;
        }
        // With currentTabIndex 1 and three pages, page 1 gets true and pages 0 and 2 get false;
        // every call passes currentTabIndex as the position and 3 as the count.
        for (int i = 0; i < positions.length; i++) {
            PageHolder item = positions[i];
            if (item.fragment instanceof BaseFragment) {
                ((BaseFragment) item.fragment)
                        .onVisibleChanged(currentTabIndex == i, currentTabIndex, positions.length);
            }
        }
    }


    public ViewPager getViewPager() {
        return viewPager;
    }

    public BaseFragmentPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    protected int getPageMargin() {
        // 4dp is converted to pixels and truncated by the cast, giving 8 at a density of 2.0.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        return (int) px;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_base_view_pager;
    }

    @Override
    public int getTabItemLayout() {
        // Returning 0 selects the plain BaseFragmentPagerAdapter in createPagerAdapter.
        return 0;
    }

    @Override
    public boolean isStateEnabled() {
        return false;
    }

    protected int getOffscreenLimit() {
        return 2;
    }
}
