/*
 * Shows a four-page ViewPager under a custom TabLayout and styles the tab titles. The selected
 * tab's title is 24sp and dark gray and the others are 18sp and light gray, and while a page is
 * dragged the size and color are blended between the two neighboring tabs. A title bar moves
 * between an expanded height (width_60) and a collapsed height (width_49). TabScrollHandler drives
 * that change: it is handed to every page as its scroll listener and writes the shared fields
 * titleBar, tabLayout, tabDivider, baseTabHeight and titleCollapsed directly. Separately, a
 * per-user assistant countdown is persisted in preferences and shows an overlay at tick 5 and
 * again when the countdown completes. onCreate registers with EventBus and reads the user id,
 * onCreateView builds the views and tabs, and onDestroy unregisters and stops the countdown.
 */
package com.dalnezo.makefont.main.olddeprecated;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.FontCreating;
import com.dalnezo.makefont.commbean.FontList;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commutil.ScreenUtil;
import com.dalnezo.makefont.main.search.ActivitySearch;
import com.dalnezo.makefont.main.utils.MainAnimOverlay;
import com.dalnezo.makefont.main.view.TabLayout;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainIndexFragment extends Fragment implements View.OnClickListener {
    Context context;
    private ViewGroup assistantContainer;
    private MainAnimOverlay assistantHelper;
    private Disposable countdownDisposable;
    /**
     * Read once in onCreate and appended to every preference key, so the saved tick and the shown
     * count are kept per user.
     */
    private int userId;
    /**
     * Stays false until a FontCreating event arrives whose zk is null or empty. Every lifecycle
     * callback checks it before touching the countdown or the overlay.
     */
    private boolean assistantEnabled = false;
    /**
     * Defaults to true, so onResume starts the countdown even if setUserVisibleHint is never
     * called.
     */
    private boolean visibleToUser = true;

    @Override
    public void onAttach(Context context) {
        // Kept for preference access in startCountdown, for dp/sp conversions, and as a fallback
        // activity in setupTabs.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        Logger.logError("qHp", "FragmentMainIndex isVisibleToUser = " + isVisibleToUser);
        // Until the assistant is enabled, visibility changes only record the flag.
        if (!assistantEnabled) {
            return;
        }
        if (isVisibleToUser) {
            startCountdown();
        } else {
            // Removing the overlay and disposing the interval pauses the countdown. The last tick
            // was already written to preferences, so the next startCountdown resumes from it.
            assistantHelper.remove();
            if (countdownDisposable != null) {
                countdownDisposable.dispose();
            }
        }
    }

    /**
     * Called when the Fragment is visible to the user.  This is generally
     * tied to {Activity#onStart() Activity.onStart} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.logError("qHp", "FragmentMainIndex onResume");
        if (!assistantEnabled) {
            return;
        }
        // Only the page the user actually sees restarts the countdown when the activity resumes. A
        // hidden tab stays idle.
        if (!visibleToUser) {
            return;
        }
        startCountdown();
    }

    /**
     * Called when the Fragment is no longer resumed.  This is generally
     * tied to {Activity#onPause() Activity.onPause} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.logError("qHp", "FragmentMainIndex onPause");
        if (!assistantEnabled) {
            return;
        }
        // Mirrors onResume: a hidden instance has nothing running, so there is nothing to stop.
        if (!visibleToUser) {
            return;
        }
        assistantHelper.remove();
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy. The subscriber method below runs on the main
        // thread.
        EventBus.getDefault().register(this);
        UserInfo currentUser = UserInfo.getInstance();
        userId = currentUser.getUserId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentMainIndex = inflater.inflate(R.layout.fragment_main_index, container, false);
        titleBar = fragmentMainIndex.findViewById(R.id.fragment_main_index_title);
        assistantContainer = (ViewGroup) fragmentMainIndex.findViewById(R.id.rl_assistant_container);
        assistantHelper = new MainAnimOverlay(getActivity(), assistantContainer);
        View viewSearch = fragmentMainIndex.findViewById(R.id.fragment_main_index_search);
        viewSearch.setOnClickListener(this);
        viewPager = (ViewPager) fragmentMainIndex.findViewById(R.id.fragment_main_index_pager);
        // The limit of 5 exceeds the four pages, so every page stays attached once created instead
        // of being destroyed when scrolled away.
        viewPager.setOffscreenPageLimit(5);
        tabLayout = (TabLayout) fragmentMainIndex.findViewById(R.id.fragment_main_index_tab);
        tabDivider = fragmentMainIndex.findViewById(R.id.fragment_main_index_tab_divider);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Must run after titleBar, viewPager and tabLayout are assigned above, because setupTabs
        // and the listeners dereference them.
        setupTabs();
        return fragmentMainIndex;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing here stops further ticks from writing preferences or showing the overlay after
        // the fragment is gone.
        EventBus.getDefault().unregister(this);
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FontCreating fontCreating) {
        Logger.logError("qHp", "FragmentMainIndex onEventMainThread FontCreating = " + fontCreating);
        // A non-empty zk list turns the assistant off and cancels any running countdown. A null or
        // empty list turns it on.
        if (fontCreating.zk != null && fontCreating.zk.size() != 0) {
            assistantEnabled = false;
            if (countdownDisposable != null) {
                countdownDisposable.dispose();
            }
            return;
        }
        assistantEnabled = true;
        // If the fragment is hidden, only the flag is set. A later setUserVisibleHint(true) or
        // onResume starts the countdown.
        if (!visibleToUser) {
            return;
        }
        startCountdown();
    }

    /**
     * start count down
     */
    private void startCountdown() {
        // Disposing the previous subscription keeps at most one interval running, so repeated
        // calls restart from the persisted tick.
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
        //retrieve countdown
        long initialDelay = PreferencesUtil.getLong(context, "main_assistant_countdown" + userId, 1L);
        // intervalRange(start, count) emits start through start+count-1, so the last tick is
        // always 30. Example: a saved 12 gives count 19, which emits 12..30. A saved 30 gives
        // count 1, which emits 30 and then completes.
        long count = 31 - initialDelay;
        if (count < 0) {
            return;
        }
        // With an initial delay of 0, the first tick fires at once. observeOn moves the preference
        // writes and overlay calls to the main thread, and onBackpressureDrop discards ticks the
        // main thread cannot keep up with.
        countdownDisposable = Flowable.intervalRange(initialDelay, count, 0L, 1L, TimeUnit.SECONDS)
                .onBackpressureDrop().observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        Logger.logError("qHp", "FragmentMainIndex intervalRange aLong = " + aLong);
                        //save interval
                        PreferencesUtil.putLong(context,
                                "main_assistant_countdown" + userId, aLong);
                        // Tick 5 is only reached when the countdown starts at or below 5. The
                        // showed_time check makes this first showing happen at most once per user.
                        if (aLong == 5) {
                            Logger.logError("qHp", "show assistant first time");
                            int showedTime = PreferencesUtil.getInt(context, "main_assistant_showed_time" + userId, 0);
                            if (showedTime < 1) {
                                PreferencesUtil.putInt(context, "main_assistant_showed_time" + userId, 1);
                                assistantHelper.show(1);
                                EventReporter.reportEvent(getActivity(), null, 233);
                            }
                        }
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        Logger.logError("qHp", "FragmentMainIndex intervalRange doOnComplete");
                        Logger.logError("qHp", "show assistant second time");
                        // showed_time goes 0, then 1 after the first showing, then 2 after the
                        // second. Disposing before completion skips this block, so the second
                        // showing needs the countdown to reach 30.
                        int showedTime = PreferencesUtil.getInt(context, "main_assistant_showed_time" + userId, 0);
                        // If the first showing was missed because a resume started past tick 5,
                        // this jumps straight from 0 to 2.
                        if (showedTime < 2) {
                            PreferencesUtil.putInt(context, "main_assistant_showed_time" + userId, 2);
                            assistantHelper.show(2);
                            EventReporter.reportEvent(getActivity(), null, 234);
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.logError(MainIndexFragment.class.getSimpleName(),
                                "assistantHelper error:" + throwable.toString());
                    }
                }).subscribe();
    }

    private void setupTabs() {
        // All three page types receive the same scrollHandler, so scrolling in any page collapses
        // the one shared title bar.
        FontLibFragment fontLib = new FontLibFragment();
        fontLib.setListener(scrollHandler);

        FontMainTabFragment hotTab = new FontMainTabFragment();
        hotTab.setScrollListener(scrollHandler);
        Bundle args = new Bundle();
        // The two FontMainTabFragment pages and the FontDraftListFragment differ only by this
        // dynamicType argument.
        args.putInt("dynamicType", 1);
        hotTab.setArguments(args);

        FontMainTabFragment newTab = new FontMainTabFragment();
        newTab.setScrollListener(scrollHandler);
        Bundle argsNew = new Bundle();
        argsNew.putInt("dynamicType", 2);
        newTab.setArguments(argsNew);

        FontDraftListFragment followTab = new FontDraftListFragment();
        followTab.setScrollCallback(scrollHandler);
        Bundle followArgs = new Bundle();
        followArgs.putInt("dynamicType", 3);
        followTab.setArguments(followArgs);

        // This order must match tabTitles by index, and onClick casts index 0 to FontLibFragment.
        fragments.add(fontLib);
        fragments.add(hotTab);
        fragments.add(newTab);
        fragments.add(followTab);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            activity = (FragmentActivity) context;
        }
        // The child fragment manager is used because the pages are nested inside this fragment.
        FragmentManager fragmentManager = getChildFragmentManager();
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(fragments, tabTitles, fragmentManager);
        viewPager.setAdapter(tabPagerAdapter);
        // setupWithViewPager creates one tab per adapter page, so the tab count equals
        // tabTitles.length (four).
        tabLayout.setupWithViewPager(viewPager);
        // The bottom padding of child 0 set here is preserved by every later setPadding call
        // through getPaddingBottom. Only its top padding varies.
        tabLayout.getChildAt(0).setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.width_13));
        //adjust tab view
        adjustTabStripSpacing(context, tabLayout);

        //set up self-defined tab title
        int childCount = tabLayout.getTabCount();
        // The initially current page gets the large dark style, and all others get the small light
        // style.
        int initPosition = viewPager.getCurrentItem();
        for (int i = 0; i < childCount; ++i) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt == null) {
                continue;
            }
            final TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.BOTTOM);
            tabView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tabView.setBackgroundColor(getResources().getColor(R.color.transparent));
            tabView.setText(tabTitles[i]);
            if (i == initPosition) {
                applyTabTextStyle(tabView, 24, Color.parseColor("#333333"));
                // The height is read in a post so it is measured after layout. baseTabHeight is
                // the height of a 24sp title and is the reference for every later vertical offset.
                tabView.post(new Runnable() {
                    @Override
                    public void run() {
                        baseTabHeight = tabView.getHeight();
                    }
                });
            } else {
                applyTabTextStyle(tabView, 18, Color.parseColor("#B2B2B2"));
            }
            tabAt.setCustomView(tabView);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // When the title is collapsed, a newly selected tab gets 18sp dark text instead of
                // 24sp, and the bar is forced to the collapsed height.
                if (titleCollapsed) {
                    ViewGroup.LayoutParams layoutParams = titleBar.getLayoutParams();
                    int targetVal = getResources().getDimensionPixelSize(R.dimen.width_49);
                    if (layoutParams.height != targetVal) {
                        layoutParams.height = targetVal;
                        titleBar.requestLayout();
                    }

                    View tab1 = tab.getCustomView();
                    if (tab1 instanceof TextView) {
                        TextView tabTextView = (TextView) tab1;
                        applyTabTextStyle(tabTextView, 18, Color.parseColor("#333333"));
                        int textHeight = tabTextView.getHeight();
                        // This is a fallback in case the posted measurement has not run yet: the
                        // first height measured becomes the base.
                        if (baseTabHeight == 0) {
                            baseTabHeight = textHeight;
                        }
                        // dy is base height minus current height, applied as top padding to keep
                        // the text bottom-aligned. Example: base 80px and an 18sp height of 60px
                        // gives 20px of padding. getHeight reflects the last layout pass, so the
                        // offset lags one layout behind the new size.
                        int dy = baseTabHeight - textHeight;
                        View childAt = tabLayout.getChildAt(0);
                        childAt.setPadding(0, dy, 0, childAt.getPaddingBottom());
                    }
                }
                // Passing false jumps straight to the page without a smooth scroll.
                viewPager.setCurrentItem(tab.getPosition(), false);
                switch (tab.getPosition()) {
                    case 0:
                        EventReporter.reportEvent(getActivity(), null, 127);
                        break;
                    case 1:
                        EventReporter.reportEvent(getActivity(), null, 188);
                        break;
                    case 2:
                        EventReporter.reportEvent(getActivity(), null, 191);
                        break;
                    case 3:
                        EventReporter.reportEvent(getActivity(), null, 129);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Recorded so that onPageScrolled can shrink this tab back once the pager settles.
                unselectedTabPosition = tab.getPosition();
                // While expanded, restyling the old tab is left to onPageScrolled when the offset
                // reaches 0.
                if (!titleCollapsed) {
                    return;
                }
                View tab1 = tab.getCustomView();
                if (tab1 instanceof TextView) {
                    TextView tabTextView = (TextView) tab1;
                    applyTabTextStyle(tabTextView, 18, Color.parseColor("#B2B2B2"));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the current tab again reactivates its page through ActivatableFragment.
                refreshCurrentPage();
            }
        });
    }

    /*
     * Widens the spacing of the tab strip's children, reached through reflection on the "mTabStrip" field
     */
    public static void adjustTabStripSpacing(Context context, TabLayout tabLayout) {
        // getDeclaredField looks only at the runtime class, so a subclass of TabLayout would not
        // find mTabStrip. In that case the method prints the stack trace and returns without
        // changes.
        Class<? extends TabLayout> tabLayoutClass = tabLayout.getClass();
        Field slidingTabIndicator = null;
        try {
            slidingTabIndicator = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (slidingTabIndicator == null) {
            return;
        }
        slidingTabIndicator.setAccessible(true);
        Object slidingTabIndicatorObj = null;
        try {
            slidingTabIndicatorObj = slidingTabIndicator.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (slidingTabIndicatorObj == null) {
            return;
        }
        // Each tab gets a 15dp margin on both sides and 1dp of horizontal padding. Weight 1 with
        // WRAP_CONTENT width shares the leftover strip width among the tabs.
        int rightMargin = ScreenUtil.dp2px(context, 15.0F);
        int leftMargin = ScreenUtil.dp2px(context, 15.0F);
        int leftPadding = ScreenUtil.dp2px(context, 1.0F);
        int rightPadding = ScreenUtil.dp2px(context, 1.0F);
        // The cast requires the reflected field to hold a LinearLayout; any other type throws
        // ClassCastException.
        for (int w = 0; w < ((LinearLayout) slidingTabIndicatorObj).getChildCount(); w++) {
            View tab = ((LinearLayout) slidingTabIndicatorObj).getChildAt(w);
            tab.setPadding(leftPadding, 0, rightPadding, 0);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            ll.leftMargin = leftMargin;
            ll.rightMargin = rightMargin;
            tab.setLayoutParams(ll);
            tab.invalidate();
        }
    }

    private void applyTabTextStyle(TextView tabTextView, int textSize, int textColor) {
        tabTextView.setTextSize(textSize);
        tabTextView.setTextColor(textColor);
    }

    /**
     * Blends tab title size between 24sp and 18sp and gray between 51 and 178 while pages are
     * dragged. When the title is collapsed, it returns at once and leaves tab styling to the
     * tab-selection listener.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // This is the previous positionOffset. Comparing it with the current one tells which way
        // the drag is moving.
        private float lastOffset;
        int animationDuration = 50;
        private int leftIndex;
        private int rightIndex;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (titleCollapsed) {
                return;
            }
            // An offset of 0 means the pager rests on a page. The selected tab is brought to the
            // full expanded style and the bar to width_60.
            if (positionOffset == 0.0f) {
                lastOffset = 0.0f;
                //after scroll finished/idle
                TabLayout.Tab tabAt = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
                if (tabAt != null) {
                    View tab1 = tabAt.getCustomView();
                    ViewGroup.LayoutParams layoutParams = titleBar.getLayoutParams();
                    int targetVal = getResources().getDimensionPixelSize(R.dimen.width_60);
                    if (layoutParams.height != targetVal) {
                        layoutParams.height = targetVal;
                        titleBar.requestLayout();
                    }
                    if (tab1 instanceof TextView) {
                        final TextView tabTextView = (TextView) tab1;
                        float textSize = ScreenUtil.px2sp(context, tabTextView.getTextSize());
                        // A gap of more than 5sp is applied instantly. Smaller gaps animate for
                        // (int)sizeDis*10 ms, where the cast truncates before multiplying.
                        // Example: 21.5sp gives a gap of 2.5, which becomes 2, so 20ms.
                        float sizeDis = 24 - textSize;
                        if (sizeDis > 5) {
                            //too much dif, finish instantly
                            applyTabTextStyle(tabTextView, 24, Color.parseColor("#333333"));
                            int textHeight = tabTextView.getHeight();
                            if (baseTabHeight == 0) {
                                baseTabHeight = textHeight;
                            }
                            int dy = baseTabHeight - textHeight;
                            View childAt = tabLayout.getChildAt(0);
                            childAt.setPadding(0, dy, 0, childAt.getPaddingBottom());
                        } else {
                            // A size within 0.02sp of 24 is treated as already reached, which
                            // absorbs rounding in the px-to-sp conversion.
                            if (textSize > 23.98) {
                                return;
                            }
                            animationDuration = (int) sizeDis * 10;
                            ValueAnimator ofFloat = ValueAnimator.ofFloat(textSize, 24);
                            ofFloat.setTarget(tabTextView);
                            ofFloat.setDuration(animationDuration);
                            ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    Float value = (Float) animation.getAnimatedValue();
                                    tabTextView.setTextSize(value);
                                    int textHeight = tabTextView.getHeight();
                                    if (baseTabHeight == 0) {
                                        baseTabHeight = textHeight;
                                    }
                                    int dy = baseTabHeight - textHeight;
                                    ViewGroup childAt = (ViewGroup) tabLayout.getChildAt(0);
                                    childAt.setPadding(0, dy, 0, childAt.getPaddingBottom());
                                }
                            });
                            ofFloat.start();
                        }
                        // Only the size is animated; the dark color is set immediately.
                        tabTextView.setTextColor(Color.rgb(51, 51, 51));
                    }
                }
                //上一个tab
                if (unselectedTabPosition != -1) {
                    // unselectedTabPosition is never reset, so this runs on every settle. The
                    // 18.01 lower bound makes repeated runs do nothing once the tab is back at
                    // 18sp.
                    TabLayout.Tab tabAt1 = tabLayout.getTabAt(unselectedTabPosition);
                    if (tabAt1 != null) {
                        View tab1 = tabAt1.getCustomView();
                        if (tab1 instanceof TextView) {
                            TextView tabTextView = (TextView) tab1;
                            float textSize = ScreenUtil.px2sp(context, tabTextView.getTextSize());
                            // Above 23sp the tab snaps to 18sp. Between 18.01 and 23sp,
                            // ObjectAnimator drives TextView.setTextSize(float), which is in sp,
                            // for (int)sizeDis*10 ms. Example: 21sp animates for 30ms.
                            float sizeDis = textSize - 18;
                            if (sizeDis > 5) {
                                //too much dif, finish instantly
                                applyTabTextStyle(tabTextView, 18, Color.parseColor("#B2B2B2"));
                            } else if (textSize >= 18.01) {
                                animationDuration = (int) sizeDis * 10;
                                ObjectAnimator.ofFloat(tabTextView, "textSize", textSize, 18).setDuration(animationDuration).start();
                                tabTextView.setTextColor(Color.rgb(178, 178, 178));
                            }
                        }
                    }
                }
                return;
            }
            // A falling offset means the drag is heading back to page position: tab position+1
            // shrinks and tab position grows. Example: offset 0.25 gives position+1 19.5sp and
            // gray 51+95=146, and position 22.5sp and gray 178-95=83.
            if (lastOffset > positionOffset) {
                //leftscroll:fling right
                leftIndex = position + 1;
                rightIndex = position;
                TabLayout.Tab tabAt = tabLayout.getTabAt(leftIndex);
                if (tabAt != null) {
                    View tab1 = tabAt.getCustomView();
                    if (tab1 instanceof TextView) {
                        TextView tabTextView = (TextView) tab1;
                        float textSize = 24 - (1 - positionOffset) * 6;
                        tabTextView.setTextSize(textSize < 18 ? 18 : textSize);
                        int colorRgb = 51 + (int) ((1 - positionOffset) * 127);
                        colorRgb = colorRgb > 178 ? 178 : colorRgb;
                        tabTextView.setTextColor(Color.rgb(colorRgb, colorRgb, colorRgb));
                    }
                }
                TabLayout.Tab tabAtR = tabLayout.getTabAt(rightIndex);
                if (tabAtR != null) {
                    View tab2 = tabAtR.getCustomView();
                    if (tab2 instanceof TextView) {
                        TextView tabTextView = (TextView) tab2;
                        float textSize = 18 + (1 - positionOffset) * 6;
                        tabTextView.setTextSize(textSize > 24 ? 24 : textSize);
                        int colorRgb = 178 - (int) ((1 - positionOffset) * 127);
                        colorRgb = colorRgb < 51 ? 51 : colorRgb;
                        tabTextView.setTextColor(Color.rgb(colorRgb, colorRgb, colorRgb));
                    }
                }
            } else if (lastOffset < positionOffset) {
                //right scroll: fling left
                leftIndex = position;
                rightIndex = position + 1;
                TabLayout.Tab tabAt = tabLayout.getTabAt(leftIndex);
                if (tabAt != null) {
                    View tab1 = tabAt.getCustomView();
                    if (tab1 instanceof TextView) {
                        TextView tabTextView = (TextView) tab1;
                        float textSize = 24 - positionOffset * 6;
                        tabTextView.setTextSize(textSize < 18 ? 18 : textSize);
                        int colorRgb = 51 + (int) (positionOffset * 127);
                        colorRgb = colorRgb > 178 ? 178 : colorRgb;
                        tabTextView.setTextColor(Color.rgb(colorRgb, colorRgb, colorRgb));
                    }
                }
                TabLayout.Tab tabAtR = tabLayout.getTabAt(rightIndex);
                if (tabAtR != null) {
                    View tab2 = tabAtR.getCustomView();
                    if (tab2 instanceof TextView) {
                        TextView tabTextView = (TextView) tab2;
                        float textSize = 18 + positionOffset * 6;
                        tabTextView.setTextSize(textSize > 24 ? 24 : textSize);
                        int colorRgb = 178 - (int) (positionOffset * 127);
                        colorRgb = colorRgb < 51 ? 51 : colorRgb;
                        tabTextView.setTextColor(Color.rgb(colorRgb, colorRgb, colorRgb));
                    }
                }
            }
            // Saved for the direction test on the next callback. The settle branch returns earlier
            // and resets it to 0 instead.
            lastOffset = positionOffset;
        }

        @Override
        public void onPageSelected(int position) {
            //refresh dynamic data
            Fragment fragment = fragments.get(position);
            if (fragment instanceof FontMainTabFragment) {
                ((FontMainTabFragment) fragment).refreshFragments();
            } else if (fragment instanceof FontDraftListFragment) {
                ((FontDraftListFragment) fragment).setupIfReady();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public boolean isVisibleToUser() {
        return visibleToUser;
    }

    /**
     * Holds a reference to the fragment's own list. getCount uses titles.length, so the list must
     * have at least that many entries or getItem throws.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private String[] titles;

        TabPagerAdapter(List<Fragment> fragments, String[] tabTitles, FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragments = fragments;
            this.titles = tabTitles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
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

    /**
     * Created during field initialization, before onCreate. The handler reads titleBar and the
     * other views only when a scroll callback fires, so they must exist by then.
     */
    private ScrollHandler scrollHandler = new TabScrollHandler(this);

    /**
     * This is a non-static inner class, so any subclass needs an enclosing MainIndexFragment
     * instance to construct it.
     */
    abstract class ScrollHandler implements ScrollListener {
        abstract void hideTabDivider();
    }

    public interface ScrollListener {
        void onScrollSettled();

        void onScrollBy(int dy);

        void onFling(int dy, int velocity);
    }

    public interface ActivatableFragment {
        void setActive(boolean active);
    }

    /**
     * 对应子类fragment对应的类型
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * These fields are package-private so that TabScrollHandler can resize the bar, restyle tabs
     * and toggle the divider directly.
     */
    View titleBar;
    TabLayout tabLayout;
    View tabDivider;
    /**
     * base tab height
     */
    int baseTabHeight = 0;
    /**
     * tab上的文字名
     */
    private String[] tabTitles = new String[]{"字体", "字稿", "字说", "关注"};

    /**
     * Assigned only by TabScrollHandler.onScrollSettled. It is read by the tab listeners and
     * onPageScrolled to choose the collapsed or expanded styling.
     */
    boolean titleCollapsed;
    /**
     * 上一个选中的tab
     */
    private int unselectedTabPosition = -1;

    /**
     * Does nothing before onCreateView assigns viewPager.
     */
    public void refreshCurrentPage() {
        if (viewPager != null) {
            setCurrentPageVisible(viewPager.getCurrentItem());
        }
    }

    public void setCurrentPageVisible(int index) {
        // The index is not range-checked. Pages that do not implement ActivatableFragment are
        // ignored.
        Fragment fragment = fragments.get(index);
        if (fragment instanceof ActivatableFragment) {
            ((ActivatableFragment) fragment).setActive(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.fragment_main_index_search: {
                FontList list = null;
                // If the list is empty or the first page has no hot list, the search screen
                // receives a null extra.
                if (fragments != null && fragments.size() != 0) {
                    FontLibFragment fontLib = (FontLibFragment) fragments.get(0);
                    if (fontLib != null) {
                        list = fontLib.getHotList();
                    }
                }
                startActivity(new Intent(getActivity(), ActivitySearch.class)
                                .putExtra("hot_list_data", list)
                );
                EventReporter.reportEvent(getActivity(), null, 200);
                break;
            }
        }
    }
}
