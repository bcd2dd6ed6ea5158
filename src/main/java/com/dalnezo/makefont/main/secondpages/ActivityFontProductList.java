/*
 * Shows two ProductListFragment pages in a ViewPager under a TabLayout, the first without
 * arguments and the second with isNew set to true. onCreate inflates the layout and then builds
 * the tabs, whose custom TextViews are restyled by a tab listener as the selection moves. Page
 * selection reports an event, and the help button reports one and opens a dialog.
 */
package com.dalnezo.makefont.main.secondpages;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.main.view.TabLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ActivityFontProductList extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * getCount of the adapter returns this array's length, so fragments needs one fragment per
     * title, in matching order.
     */
    private String[] tabTitles = new String[]{"最热字说", "最新字说"};
    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Reports one event id when the first page becomes selected and another for any other page.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            EventReporter.reportEvent(ActivityFontProductList.this, null, position == 0 ? 283 : 284);
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupSlidingPane();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setupSlidingPane() {
        // Must run before the findViewById calls that follow, which search the tree it inflates.
        setContentView(R.layout.activity_main_font_draft_product_list);
        setViewMarginBottomToFixNavigationBar(findViewById(R.id.view_pager));
        findViewById(R.id.lv_back).setOnClickListener(this);
        findViewById(R.id.lv_help).setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab);
        // The pager holds just two pages, so a limit of 2 keeps both fragments attached while
        // switching.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(pageListener);
        // Called last because it uses the viewPager and tabLayout fields assigned just above.
        setupTabs();
    }

    private void setupTabs() {
        Fragment fragment1 = new ProductListFragment();
        Fragment fragment2 = new ProductListFragment();
        // Arguments go only to the second fragment; the first has no isNew flag.
        Bundle args = new Bundle();
        args.putBoolean("isNew", true);
        fragment2.setArguments(args);

        fragments.add(fragment1);
        fragments.add(fragment2);

        // Hands the already built fragments to the adapter instead of letting it create them per
        // position.
        ProductTabAdapter adapter = new ProductTabAdapter(fragments, tabTitles, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // Gives each tab a TextView whose style depends on whether its index equals the pager's
        // current item. Both branches set 17sp and the same bottom padding; they differ only in
        // color and bold. This runs after setupWithViewPager so the tabs it reads exist.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                TextView tabView = new TextView(this);
                tabView.setGravity(Gravity.BOTTOM);
                tabView.setBackgroundColor(getResources().getColor(R.color.transparent));
                tabView.setText(tabTitles[i]);
                if (i == viewPager.getCurrentItem()) {
                    tabView.setTextColor(0xFF222222);
                    tabView.getPaint().setFakeBoldText(true);
                    tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    tabView.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.width_10));
                } else {
                    tabView.setTextColor(0xFFa0a0a0);
                    tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    tabView.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.width_10));
                }
                tab.setCustomView(tabView);
            }
        }
        // On selection only color and bold change. The pager scrolls with animation, and
        // sliding-back is enabled only while the first tab is selected.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView instanceof TextView) {
                    TextView textView = (TextView) tabView;
                    textView.setTextColor(0xFF222222);
                    textView.getPaint().setFakeBoldText(true);
                }
                viewPager.setCurrentItem(tab.getPosition(), true);
                if (tab.getPosition() == 0) {
                    setSlidingBackEnabled(true);
                } else {
                    setSlidingBackEnabled(false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView instanceof TextView) {
                    TextView textView = (TextView) tabView;
                    textView.setTextColor(0xFFa0a0a0);
                    textView.getPaint().setFakeBoldText(false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_back:
                onBackPressed();
                break;
            case R.id.lv_help:
                // Reports the help event before creating a fresh dialog for this tap.
                EventReporter.reportEvent(this, null, 282);
                final Dialog helpDialog = new Dialog(this, R.style.dialog);
                helpDialog.setContentView(R.layout.dialog_main_list_help_product);
                helpDialog.findViewById(R.id.find_banner_layout_help_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The close view inside the dialog layout cancels the dialog.
                        helpDialog.cancel();
                    }
                });
                // Center gravity is written to the window's attribute object only when the dialog
                // has a window.
                Window window = helpDialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.gravity = Gravity.CENTER;
                }
                helpDialog.show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Placed after super.onBackPressed() so the transition applies to this activity as it
        // closes.
        overridePendingTransition(R.anim.fast_alpha_in, R.anim.slide_out_right);
    }

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    /**
     * Returns the prebuilt fragments by position, with count and titles both read from the titles
     * array, so the list and array must match index for index.
     */
    private class ProductTabAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragmentList;
        private String[] titles;

        ProductTabAdapter(List<Fragment> list, String[] titles, FragmentManager fm) {
            super(fm);
            this.fragmentList = list;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
