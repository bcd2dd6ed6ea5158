/*
 * Pages a list of character groups through a ViewPager, one grid per group. Each grid is backed by
 * its own CameraGridAdapter and shares the square cell size, font id and flags held here. Adapters
 * of attached pages are tracked by position so font-URL and loaded changes reach them, and every
 * page is rebuilt on each notify.
 */
package com.dalnezo.makefont.createrttf.camera;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commview.MyGridView;
import com.dalnezo.makefont.createrttf.camera.model.CharItem;

import java.util.ArrayList;
import java.util.List;

public class CameraPagerAdapter extends PagerAdapter
{
    private Activity activity;
    private String keyword = "";
    private int zikuId;
    private boolean newZiku, loaded;
    private LinearLayout.LayoutParams layoutParams;
    private String highlightText;
    private CameraGridAdapter currentAdapter;
    private SparseArray<CameraGridAdapter> liveAdapters = new SparseArray<>();

    private List<ArrayList<CharItem>> pageGroups;

    CameraPagerAdapter(Activity activity, boolean newZiku, List<ArrayList<CharItem>> pageGroups, int zikuId, boolean loaded, String ttfUrl)
    {
        this.activity = activity;
        this.newZiku = newZiku;
        this.pageGroups = pageGroups;
        this.zikuId = zikuId;
        // Cell side is a quarter of the screen width left after subtracting the width_70
        // dimension. For example, 1080 px minus 200 px gives 880 / 4 = 220 px, truncated by
        // integer division.
        int dimen = MainApplication.getInstance().getScreenWidth() - activity.getResources().getDimensionPixelSize(R.dimen.width_70);
        dimen /= 4;
        layoutParams = new LinearLayout.LayoutParams(dimen, dimen);
        this.loaded = loaded;
        // The value passed as ttfUrl is kept in highlightText and handed to each grid as its font
        // URL; keyword becomes the grid's highlight text.
        this.highlightText = ttfUrl;
    }

    /**
     * Only grids built after this call get the new keyword; live grids keep the old one.
     */
    void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }

    /**
     * Replacing the groups refreshes nothing; the caller still has to call notifyDataSetChanged.
     */
    void setData(List<ArrayList<CharItem>> pageGroups)
    {
        this.pageGroups = pageGroups;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes ViewPager destroy and re-instantiate every page on
        // notifyDataSetChanged, so new data and fields reach all grids.
        return POSITION_NONE;
    }

    @Override
    public int getCount()
    {
        return pageGroups.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position)
    {
        View gridviewLayout = View.inflate(activity, R.layout.camera_pages_pre_page_layout, null);
        gridviewLayout.setTag(position);
        MyGridView gridView = (MyGridView) gridviewLayout.findViewById(R.id.camera_pages_page_item);

        gridView.setSelector(new ColorDrawable(0));
        gridView.setFocusable(false);
        CameraGridAdapter gridAdapter = new CameraGridAdapter(activity, newZiku, pageGroups.get(position), zikuId, layoutParams, loaded, highlightText, keyword);
        gridView.setAdapter(gridAdapter);
        // Every live page's adapter is tracked, so setSampleText and notifyLoaded reach each
        // attached grid; pages built later take the new values from the fields.
        currentAdapter = gridAdapter;
        liveAdapters.put(position, gridAdapter);

        container.addView(gridviewLayout);
        return gridviewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
        // Detached pages drop out so later updates skip them.
        liveAdapters.remove(position);
    }


    void setSampleText(String ttfUrl)
    {
        this.highlightText = ttfUrl;
        for (int i = 0; i < liveAdapters.size(); i++)
        {
            liveAdapters.valueAt(i).setTtfUrl(ttfUrl);
        }
    }

    void notifyLoaded()
    {
        this.loaded = true;
        for (int i = 0; i < liveAdapters.size(); i++)
        {
            liveAdapters.valueAt(i).markLoaded();
        }
    }
}
