/*
 * Feeds a ViewPager with page fragments taken from a PagerHolder, and each fragment's root view
 * serves as the page object. instantiateItem adds a fragment to the FragmentManager without a
 * container and commits it at once so that its view exists, then places that view in the pager.
 * destroyItem only detaches the view, so the fragment stays added and is reused on the next
 * instantiateItem. The page array is read from the holder on every call rather than cached.
 */
package com.dalnezo.makefont.base.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dalnezo.makefont.base.page.PageHolder;
import com.dalnezo.makefont.commview.viewpager.PagerHolder;

public class BaseFragmentPagerAdapter extends PagerAdapter {
    private FragmentManager fragmentManager;
    private PagerHolder pagerHolder;

    public BaseFragmentPagerAdapter(FragmentManager fm,
                                    PagerHolder pagerHolder) {
        this.fragmentManager = fm;
        this.pagerHolder = pagerHolder;
    }

    public PagerHolder getPagerHolder() {
        return pagerHolder;
    }

    public PageHolder[] getPageItems() {
        return pagerHolder.getPages();
    }

    public PageHolder[] getPages() {
        return getPageItems();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getPageItems()[position].title;
    }

    @Override
    public int getCount() {
        return getPageItems().length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The bounds check allows for the page array having shrunk since this item was created;
        // the fragment itself is left added.
        if (position < getPageItems().length
                && getPageItems()[position].fragment != null) {
            container.removeView(getPageItems()[position].fragment.getView());
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getPageItems()[position].fragment;
        if (!fragment.isAdded()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.fade_in, android.R.anim.fade_out);
            // Adding without a container id attaches the fragment with no host view; the tag is
            // the simple class name with the position appended, so position 2 ends in "2".
            ft.add(fragment, fragment.getClass().getSimpleName() + position);
            ft.commitAllowingStateLoss();
            // Runs the commit now, so onCreateView has already run and getView() is ready for the
            // checks below.
            fragmentManager.executePendingTransactions();
            fragment.setHasOptionsMenu(false);
        }
        if (fragment.getView() == null) {
            throw new NullPointerException("fragment has not view...");
        }
        if (fragment.getView().getParent() == null) {
            container.addView(fragment.getView());
        }
        return fragment.getView();
    }

    @Override
    public void notifyDataSetChanged() {
        pagerHolder.onDataSetChanged();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and re-create every page on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
