/*
 * Pages a list of font items four at a time, one TypefacePageFragment per page, with a circle
 * indicator shown only when there is more than one page. initData builds the pages once from
 * itemList and switches to either the empty layout or the content. refreshPages and updatePages
 * later push redraws to every page the base adapter holds, and they return early while there is no
 * adapter.
 */
package com.dalnezo.makefont.settings.typeface;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.base.fragment.BaseTabFragment;
import com.dalnezo.makefont.base.page.PageHolder;
import com.dalnezo.makefont.commview.viewpager.CirclePageIndicator;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;
import com.dalnezo.makefont.settings.view.ItemSelectCallback;

import java.util.List;

public class TypefacePagerFragment extends BaseTabFragment {

    private List<MainMyFontsWrittenItem> itemList;
    private ItemSelectCallback listener;
    private CirclePageIndicator pageIndicator;

    public TypefacePagerFragment() {
    }

    /**
     * Returns null past the end of the list, which leaves the trailing slots of the last page
     * empty.
     */
    private MainMyFontsWrittenItem itemAt(int position) {
        if (position < itemList.size()) {
            return itemList.get(position);
        }
        return null;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View contentView = super.createView(inflater);

        pageIndicator = (CirclePageIndicator) contentView.findViewById(R.id.pager_indicator);
        // Ties the indicator to the view pager provided by the base class.
        pageIndicator.setViewPager(getViewPager());

        return contentView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_typeface_view_pager;
    }

    @Override
    public int getEmptyLayoutId() {
        return R.layout.view_empty_typeface_list;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        PageHolder[] pageHolders = buildPages();
        if (pageHolders == null || pageHolders.length == 0) {
            switchToEmpty();
        } else {
            setPages(pageHolders, getOffscreenLimit());
            pageIndicator.setVisibility(pageHolders.length > 1 ? View.VISIBLE : View.INVISIBLE);
            switchToContent();
        }
    }

    // Splits the item list into pages of four; missing slots stay null.
    private PageHolder[] buildPages() {
        if (itemList == null || itemList.isEmpty()) {
            return null;
        } else {
            int itemCount = itemList.size();
            // Rounds itemCount / 4 up: 8 items give 2 pages, and 9 give 3, the third holding item
            // 8 and three nulls.
            int pageCount = itemCount % 4 == 0 ? itemCount / 4 : itemCount / 4 + 1;

            PageHolder[] pageHolders = new PageHolder[pageCount];
            for (int i = 0; i < pageCount; i++) {
                MainMyFontsWrittenItem[] items = new MainMyFontsWrittenItem[4];
                items[0] = itemAt(i * 4);
                items[1] = itemAt(i * 4 + 1);
                items[2] = itemAt(i * 4 + 2);
                items[3] = itemAt(i * 4 + 3);
                PageHolder pageHolder = new PageHolder();
                // Each page gets its own array, but it shares the item objects with itemList and
                // uses the same listener.
                pageHolder.fragment = TypefacePageFragment.newInstance(items, listener);
                pageHolder.index = i;
                pageHolders[i] = pageHolder;
            }
            return pageHolders;
        }
    }

    /**
     * Pages come from setPages in initData, not from tab items.
     */
    @Override
    public PageHolder[] getTabItems() {
        return null;
    }

    public static TypefacePagerFragment newInstance(List<MainMyFontsWrittenItem> itemList,
                                                    ItemSelectCallback listener) {
        TypefacePagerFragment fragment = new TypefacePagerFragment();
        fragment.itemList = itemList;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public boolean isStateEnabled() {
        return true;
    }

    /**
     * The page arrays hold the list's own objects, so changing an item in itemList and then
     * calling this redraws it. The cast holds because every page built in buildPages is a
     * TypefacePageFragment.
     */
    public void refreshPages() {
        if(getPagerAdapter() == null)
            return;
        PageHolder[] pageHolders = getPagerAdapter().getPages();
        if (pageHolders == null || pageHolders.length == 0) {
        } else {
            for (PageHolder pageHolder : pageHolders) {
                TypefacePageFragment f = (TypefacePageFragment) pageHolder.fragment;
                f.refreshItems();
            }
        }
    }

    /**
     * Sends the item to every page, and each page ignores it unless one of its slots has the same
     * font id.
     */
    public void updatePages(MainMyFontsWrittenItem item) {
        if(getPagerAdapter() == null)
            return;
        PageHolder[] pageHolders = getPagerAdapter().getPages();
        if (pageHolders == null || pageHolders.length == 0) {
        } else {
            for (PageHolder pageHolder : pageHolders) {
                TypefacePageFragment f = (TypefacePageFragment) pageHolder.fragment;
                f.updateItem(item);
            }
        }
    }

}
