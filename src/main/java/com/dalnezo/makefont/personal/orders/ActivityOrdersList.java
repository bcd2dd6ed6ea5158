/*
 * Shows the user's orders as two swipeable pages under a custom TabLayout. The first page is an
 * OrdersListFragment with no arguments; the second is an OrdersListFragment given an
 * "isServiceBuy" argument, which makes it load a different order type. onCreate calls
 * setupSlidingPane, which inflates the layout, wires the back button and the page listener, and
 * then calls setupViewPager to build the fragments, the adapter and the custom tab views.
 * Selecting a tab restyles its text, moves the pager and turns swipe-back on or off, and each page
 * selection reports an event.
 */
package com.dalnezo.makefont.personal.orders;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.main.view.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心 - 我的订单列表
 *
 */
public class ActivityOrdersList extends BaseActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The order must match the fragments list: index 0 is font orders and index 1 is make-font
     * orders. The adapter's page count comes from this array's length.
     */
    private String tabTitles[] = {"字体订单", "造字订单"};
    /**
     * Filled once in setupViewPager and handed by reference to the adapter, which reads its pages
     * straight from this list.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupSlidingPane();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupSlidingPane() {
        setContentView(R.layout.activity_personal_order_list);
        setViewMarginBottomToFixNavigationBar(findViewById(R.id.view_pager));
        findViewById(R.id.lv_back).setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab);
        // With only two pages, a limit of 2 keeps the other page alive while one is shown, so
        // switching tabs does not tear down the other fragment's views.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(pageChangeListener);
        setupViewPager();
    }

    /**
     * 添加Fragment
     */
    private void setupViewPager() {
        OrdersListFragment fragment_font = new OrdersListFragment();
        OrdersListFragment fragment_make_font= new OrdersListFragment();
        Bundle bundle = new Bundle();
        // Only the key's presence is checked by OrdersListFragment (containsKey), so the value
        // true itself is never read.
        bundle.putBoolean("isServiceBuy", true);
        fragment_make_font.setArguments(bundle);
        fragments.add(fragment_font);
        fragments.add(fragment_make_font);
        OrdersPagerAdapter adapter = new OrdersPagerAdapter(fragments, tabTitles, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // The loop below runs after this call and styles whatever tabs the TabLayout holds at that
        // point.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                TextView textView = new TextView(this);
                textView.setGravity(Gravity.BOTTOM);
                textView.setBackgroundColor(getResources().getColor(R.color.transparent));
                textView.setText(tabTitles[i]);
                // A freshly adapted pager is on item 0, so tab 0 starts dark and bold and tab 1
                // starts gray. Both branches use 17sp and the same bottom padding, so only colour
                // and weight differ between states.
                if (i==viewPager.getCurrentItem()) {
                    textView.setTextColor(0xFF222222);
                    textView.getPaint().setFakeBoldText(true);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
                    textView.setPadding(0,0,0, (int)getResources().getDimension(R.dimen.width_10));
                } else {
                    textView.setTextColor(0xFFA0A0A0);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
                    textView.setPadding(0,0,0, (int)getResources().getDimension(R.dimen.width_10));
                }
                tab.setCustomView(textView);
            }
        }
        // The listener changes only colour and bold, while size and padding stay as set in the
        // loop above, so tab text does not shift when the selection changes.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view instanceof TextView) {
                    TextView textView = (TextView)view;
                    textView.setTextColor(0xFF222222);
                    textView.getPaint().setFakeBoldText(true);
                }
                // Moving the pager here also triggers pageChangeListener.onPageSelected, so a tab
                // tap is reported the same way as a swipe.
                viewPager.setCurrentItem(tab.getPosition(), true);
                //0:字体订单  1: 造字订单
                if (tab.getPosition()==0) {
                    // Swipe-back stays enabled only while the first tab is selected and is turned
                    // off on the second.
                    setSlidingBackEnabled(true);
                } else {
                    setSlidingBackEnabled(false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view instanceof TextView) {
                    TextView textView = (TextView)view;
                    textView.setTextColor(0xFFA0A0A0);
                    textView.getPaint().setFakeBoldText(false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps that AppUtil treats as too rapid are dropped before the switch runs.
        if (AppUtil.isRapidClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.lv_back: {
                onBackPressed();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after super.onBackPressed, so the closing activity uses these enter and exit
        // animations instead of the defaults.
        overridePendingTransition(R.anim.fast_alpha_in, R.anim.slide_out_right);
    }

    @Override
    protected boolean enableSlidingPane() {
        // Turns on BaseActivity's sliding pane. The tab listener then switches the swipe on and
        // off per page through setSlidingBackEnabled.
        return true;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            //埋点：滑动事件
            EventReporter.reportEvent(ActivityOrdersList.this, null, position == 0 ? 286 : 287);
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * 适配器类, ViewPager的Fragment适配器
     */
    private class OrdersPagerAdapter extends FragmentPagerAdapter{
        /**
         * This is the activity's own list, not a copy, so the adapter and the activity see the
         * same fragments.
         */
        private List<Fragment> fragments;
        private String[] titles;

        OrdersPagerAdapter(List<Fragment> fragments, String[] titles, FragmentManager fm) {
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
            // The count comes from titles, not from fragments, so both must have the same length
            // or getItem will index past the fragment list.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
