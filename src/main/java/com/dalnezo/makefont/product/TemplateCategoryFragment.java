/*
 * Shows product templates grouped by category in a tabbed pager. Once the activity exists, it
 * fetches the category list and builds one ProductTemplateFragment and one tab per category. Four
 * layouts (loading, no network, data error, content) are shown one at a time by the show methods.
 * Tapping the no-network or error layout fetches again. Tabs use custom TextViews whose colour
 * follows the selection, and the tab strip's spacing is adjusted through reflection.
 */
package com.dalnezo.makefont.product;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ProductManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.commbean.ProductTemplateCategory;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 模板分类fragment
 */
public class TemplateCategoryFragment extends Fragment implements View.OnClickListener {

    /**
     * Saved in onAttach and used to build tab views and read colours, so populateTabs must only
     * run while the fragment is attached.
     */
    private Context context;
    private View contentView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private RelativeLayout waitingLayout;
    private RelativeLayout noNetLayout;
    private RelativeLayout dataBadLayout;
    /**
     * Filled from the server response. Tab positions index into it when the selection is reported.
     */
    private ArrayList<ProductTemplateCategory> categories = new ArrayList<>();
    /**
     * Kept parallel to categoryFragments: index i of each list belongs to the same category.
     */
    private ArrayList<String> categoryTitles = new ArrayList<>();
    private ArrayList<Fragment> categoryFragments = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_product_edit_template_category, container, false);
        contentView = root.findViewById(R.id.fragment_product_edit_template_category_content);
        viewPager = (ViewPager) root.findViewById(R.id.fragment_product_edit_template_category_pager);
        // Initial limit only; populateTabs raises it to the number of categories.
        viewPager.setOffscreenPageLimit(5);
        tabLayout = (TabLayout) root.findViewById(R.id.fragment_product_edit_template_category_tab);
        waitingLayout = (RelativeLayout) root.findViewById(R.id.layout_waitings);
        noNetLayout = (RelativeLayout) root.findViewById(R.id.no_net_rl);
        noNetLayout.setOnClickListener(this);
        dataBadLayout = (RelativeLayout) root.findViewById(R.id.data_bad_rl);
        dataBadLayout.setOnClickListener(this);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because loadCategories needs the views found in
        // onCreateView.
        loadCategories();
    }

    private void loadCategories() {
        showLoading();
        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            // The no-network layout appears after 500 ms, so the loading state shows briefly
            // first.
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNoNet();
                }
            }, 500);
        } else {
            // Cleared before every fetch, so a retry replaces the list instead of appending to it.
            categories.clear();
            ProductManager.getInstance().fetchTemplateCategories(new ResultCallback<ArrayList<ProductTemplateCategory>>() {
                @Override
                public void onSuccess(ArrayList<ProductTemplateCategory> result) {
                    // Results that arrive after the fragment is detached are dropped, because the
                    // views and context would no longer be usable.
                    if (isAdded()) {
                        categories.addAll(result);
                        populateTabs();
                        showContent();
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    if (isAdded()) {
                        showDataBad();
                    }
                }
            });
        }
    }

    private void showContent() {
        contentView.setVisibility(View.VISIBLE);
        waitingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        dataBadLayout.setVisibility(View.GONE);
    }

    private void showLoading() {
        contentView.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.VISIBLE);
        noNetLayout.setVisibility(View.GONE);
        dataBadLayout.setVisibility(View.GONE);
    }

    private void showNoNet() {
        contentView.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.VISIBLE);
        dataBadLayout.setVisibility(View.GONE);
    }

    private void showDataBad() {
        contentView.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        dataBadLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Serves the prebuilt fragments by position. The page count comes from the title list, so both
     * lists must stay the same length.
     */
    private class CategoryPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;
        private ArrayList<String> titles;

        CategoryPagerAdapter(List<Fragment> fragments, ArrayList<String> titles, FragmentManager fm) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Rebuilds the titles and fragments from categories and installs a new adapter. It then
     * creates tabs, styles the strip, swaps in custom views and adds the selection listener, in
     * that order.
     */
    private void populateTabs() {
        categoryTitles.clear();
        categoryFragments.clear();
        for (ProductTemplateCategory category : categories) {
            categoryTitles.add(category.getSub_name());
            ProductTemplateFragment fragment = new ProductTemplateFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("product_template_category", category);
            fragment.setArguments(bundle);
            categoryFragments.add(fragment);
        }
        CategoryPagerAdapter pagerAdapter = new CategoryPagerAdapter(
                categoryFragments,
                categoryTitles,
                getChildFragmentManager());
        viewPager.setOffscreenPageLimit(categoryFragments.size());// 预加载所有的fragment
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per page. The strip styling and the custom views
        // below depend on those tabs already existing.
        tabLayout.setupWithViewPager(viewPager);
        styleTabStrip(context, tabLayout);

        // 自定义tab
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                TextView tv = new TextView(context);
                tv.setText(categoryTitles.get(i));
                // A new adapter starts at page 0, so on first load only the first tab is blue and
                // the rest are gray, all at 14 sp.
                if (i == viewPager.getCurrentItem()) {
                    styleTabText(tv, 14, context.getResources().getColor(R.color.blue_5796CC));
                } else {
                    styleTabText(tv, 14, context.getResources().getColor(R.color.gray_b2b2b2));
                }
                tab.setCustomView(tv);
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView instanceof TextView) {
                    TextView tv = (TextView) customView;
                    styleTabText(tv, 14, getResources().getColor(R.color.blue_5796CC));
                }
                // Keeps the pager in step with tab taps. The tab with the custom view of the page
                // just left is greyed by onTabUnselected.
                viewPager.setCurrentItem(tab.getPosition());
                // 上报选中的分类id
                HashMap<String, String> params = new HashMap<>();
                // The category's sub_id is reported with a "category" prefix; a sub_id of 12 is
                // sent as "category12".
                params.put("on_click", "category" + categories.get(tab.getPosition()).getSub_id());
                MobclickAgent.onEvent(context, EventReporter.eventNames[197], params);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView instanceof TextView) {
                    TextView tv = (TextView) customView;
                    styleTabText(tv, 14, getResources().getColor(R.color.gray_b2b2b2));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Reads TabLayout's private mTabStrip field by reflection. If the field is missing or cannot
     * be read, it returns without changing anything.
     */
    public static void styleTabStrip(Context context, TabLayout tabLayout) {
        Field field = null;
        try {
            field = tabLayout.getClass().getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (field == null) {
            return;
        }
        field.setAccessible(true);
        LinearLayout mTabStrip = null;
        try {
            mTabStrip = (LinearLayout) field.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (mTabStrip == null) {
            return;
        }
        // 8 dp of margin and 5 dp of padding on each side of every tab, converted to pixels for
        // this screen.
        int left = ScreenUtil.dpToPx(context, 8);
        int right = ScreenUtil.dpToPx(context, 8);
        int paddingLeft = ScreenUtil.dpToPx(context, 5);
        int paddingRight = ScreenUtil.dpToPx(context, 5);

        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tabView = mTabStrip.getChildAt(i);
            tabView.setPadding(paddingLeft, 0, paddingRight, 0);
            // Width WRAP_CONTENT with weight 1 lets each tab take a share of the strip's spare
            // width on top of its text width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            tabView.setLayoutParams(params);

            tabView.invalidate();
        }

    }

    private void styleTabText(TextView tv, int textSize, int color) {
        tv.setTextSize(textSize);
        tv.setTextColor(color);
    }

    @Override
    public void onClick(View v) {
        // Both failure layouts act as retry buttons, which run the whole loading flow again.
        switch (v.getId()) {
            case R.id.data_bad_rl:
            case R.id.no_net_rl:
                loadCategories();
                break;
        }
    }

    private void initState() {
    }

}
