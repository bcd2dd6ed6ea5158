/*
 * Pages a list of character lists through a ViewPager, giving each page a grid backed by its own
 * CameraPageGridAdapter with square cells sized from the screen width. gridAdapters tracks the
 * live page adapters by position so refreshPage can redraw one page. getItemPosition returns
 * POSITION_NONE only for the page tagged with currentPosition, so calling setCurrentPosition
 * before notifyDataSetChanged rebuilds that page and keeps the others.
 */
package com.dalnezo.makefont.createrttf.cameraevent;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commview.MyGridView;
import com.dalnezo.makefont.createrttf.camera.model.CharItem;

import java.util.ArrayList;
import java.util.List;

public class CameraPagerAdapter extends PagerAdapter {
    private Activity activity;
    private List<ArrayList<CharItem>> pageData;
    private LinearLayout.LayoutParams itemLayoutParams;
    private MyGridView gridView;
    /**
     * Both this and gridView refer to the page instantiated last, which need not be the one on
     * screen.
     */
    private CameraPageGridAdapter currentGridAdapter;
    private int currentPosition;
    private List<CameraPageGridAdapter> gridAdapters;
    private int fontId;
    private int pageNumber;

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * gridAdapters is indexed by page position and holds null for pages that are not currently
     * instantiated. An index past the end or of a page that is not live is ignored.
     */
    public void refreshPage(int position){
        if (gridAdapters!=null){
            if (position<gridAdapters.size() && gridAdapters.get(position)!=null){
                gridAdapters.get(position).notifyDataSetChanged();
            }
        }
    }

    public CameraPagerAdapter(Activity activity, List<ArrayList<CharItem>> pages,int fontId, int pageNumber) {
        this.pageData = pages;
        this.fontId = fontId;
        this.activity = activity;
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.width_70);
        int width = MainApplication.getInstance().getScreenWidth()-padding;
        // Four columns share the screen width minus the width_70 padding; e.g. 1080 px minus 140
        // px gives 940 / 4 = 235 px squares, with the remainder dropped.
        int itemWidth = width/4;
        itemLayoutParams = new LinearLayout.LayoutParams(itemWidth,itemWidth);
        gridAdapters = new ArrayList<>();
        this.pageNumber = pageNumber;
    }

    public void setPageData(List<ArrayList<CharItem>> pages) {
        // No notification is sent here; the caller must call notifyDataSetChanged for the pages to
        // change.
        this.pageData = pages;
    }

    @Override
    public int getCount() {
        return pageData.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(activity, R.layout.camera_pages_pre_page_layout, null);
        // This position tag is what getItemPosition compares with currentPosition.
        view.setTag(position);
        gridView = (MyGridView) view.findViewById(R.id.camera_pages_page_item);
        gridView.setSelector(new ColorDrawable(0));
        gridView.setFocusable(false);
        currentGridAdapter = new CameraPageGridAdapter(activity, pageData.get(position), fontId, itemLayoutParams, pageNumber);
        // Pads with nulls so pages can be instantiated in any order; instantiating position 2 into
        // an empty list adds three slots.
        while (gridAdapters.size() <= position) {
            gridAdapters.add(null);
        }
        gridAdapters.set(position, currentGridAdapter);
        gridView.setAdapter(currentGridAdapter);
        currentGridAdapter.notifyDataSetChanged();

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
        // Nulling the slot makes refreshPage skip pages that no longer exist.
        if (position < gridAdapters.size()) {
            gridAdapters.set(position, null);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        View view = (View)object;
        if (currentPosition == ((int) view.getTag())) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

}
