/*
 * Shows one lettering event by the actId passed in the launching intent. It has a collapsing
 * header, three ProductionListFragment tabs in a ViewPager, a footer and a floating top bar.
 * onCreate reads the intent, then builds the views and tabs, and shows either the waiting or the
 * no-network layout. The fragments report results through dataListener, which fills the header and
 * footer and switches the loading layouts. HeaderScrollView scroll offsets drive the top bar's
 * fade and the sliding of the duplicate "hide" bar and tabs. The create-font buttons chain an
 * event-ending check, a font-count check and the launch of ActivityCreateFont, with clickPending
 * blocking repeat taps until the first check answers.
 */
package com.dalnezo.makefont.main.event;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.ShareCallback;
import com.dalnezo.makefont.api.ShareHelper;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.AwardEventBean;
import com.dalnezo.makefont.commbean.DynamicBean;
import com.dalnezo.makefont.commbean.FontCreating;
import com.dalnezo.makefont.commbean.FontCreatingItem;
import com.dalnezo.makefont.commbean.IsEndingBean;
import com.dalnezo.makefont.commbean.VoteStateBean;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DeviceUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.HashUtil;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.ScreenUtil;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.commview.ProgressDialogHelper;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.createrttf.ActivityCreateFont;
import com.dalnezo.makefont.createrttf.FontCreator;
import com.dalnezo.makefont.htmlshow.EventShowActivty;
import com.dalnezo.makefont.htmlshow.FontDraftDetailActivity;
import com.dalnezo.makefont.main.api.FontApi;
import com.dalnezo.makefont.main.api.FontApiCallback;
import com.dalnezo.makefont.main.event.view.AwardFooterView;
import com.dalnezo.makefont.main.event.view.AwardHeaderView;
import com.dalnezo.makefont.main.view.TabLayout;
import com.dalnezo.makefont.personal.ActivityHomePage;
import com.dalnezo.makefont.personal.View.HeaderScrollView;
import com.dalnezo.makefont.personal.View.scroll.ContentScrollable;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click handler for header, footer and bar buttons, and as the ContentScrollable
 * that tells HeaderScrollView which list is under the header.
 */
public class ActivityAwardEvent extends BaseActivity implements View.OnClickListener,
        HeaderScrollView.OnHeaderScrollListener, ContentScrollable {

    /**
     * tabLayout sits inside the scrolling content and tabLayoutHide is its pinned copy; both are
     * bound to the same viewPager, so they always show the same selected page.
     */
    private TabLayout tabLayout, tabLayoutHide;
    private ViewPager viewPager;
    /**
     * These three fragments are also kept in fragments in the order hot, new, rank, and the switch
     * statements map page indexes 0, 1 and 2 onto that order.
     */
    private ProductionListFragment newFragment, rankFragment, hotFragment;
    /**
     * targetCount starts at 898 and is only replaced when onListLoaded gets a non-empty target
     * count. It is passed to ActivityCreateFont as event_target. guideHeight and headerThreshold
     * are read from dimension resources in setupSlidingPane.
     */
    private int userId, tabWidth, tabLeftMargin, headerThreshold, guideHeight,
            targetCount = 898, headerHeight;
    /**
     * -1 means no event id was supplied; onCreate stops building the screen in that case.
     */
    private int actId = -1;
    private String actName;
    /**
     * True while the header is being scrolled normally. scrollListener sets it false once the list
     * moves the pinned bar, and onHeaderScroll sets it back to true when the header is scrolled
     * back above threshold - guideHeight.
     */
    private boolean headerExpanded = true;
    /**
     * Set when a create-font button starts the event-ending request and cleared only inside
     * endingCallback's UI-thread runnable, so taps in between are ignored.
     */
    private boolean clickPending = false;
    /**
     * Titles for pages 0, 1 and 2. FragmentAdapter.getCount returns this array's length, so it
     * must stay the same size as fragments.
     */
    private String[] tabTitles = {"热榜", "最新", "疾书榜"};
    /**
     * Filled once in initViews; the size check there keeps a second call from adding duplicates.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private FontCreator fontCreator;
    // 自定义view
    private RelativeLayout headGuide,headGuideHide;
    private ImageView backBlack,backWhite;
    private FrameLayout shareLayout;
    private ImageView shareBlack,shareWhite;
    private RelativeLayout runInLayout,navigateHide;
    private AwardHeaderView headerView;
    private AwardFooterView footerView;

    // 加载相关
    private RelativeLayout waitingLayout, noNetLayout, dataBadLayout;
    private ImageView noNetImage;
    private ProgressBar waitingProgress;
    private TextView waitingText;

    private PtrClassicFrameLayout refreshLayout;
    private HeaderScrollView headerScrollView;

    /**
     * Intent parsing happens before any view lookup because a missing actId must stop the method
     * before initViews touches the layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award_event);
        setViewMarginBottomToFixNavigationBar(findViewById(R.id.lv_main));

        // setupSlidingPane may already have called finish(); the early return below then skips
        // initViews and bindListeners.
        setupSlidingPane();
        if (actId == -1) {
            return;
        }
        initViews();
        bindListeners();

        // The waiting layout stays up until dataListener.onListLoaded replaces it with the content
        // or the data-error layout.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showNoNet();
        } else {
            showWaiting();
        }
    }

    /**
     * Only replaces the stored intent; actId and actName were read once in onCreate and are not
     * read again here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Reads userId, actId and actName, then registers with EventBus and creates fontCreator. The
     * method keeps running after finish(), so onDestroy still finds an EventBus registration and a
     * fontCreator even when actID was absent.
     */
    private void setupSlidingPane() {
        userId = UserInfo.getInstance().getUserId();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String actIdText = bundle.getString("actID");
            if (actIdText != null) {
                // The id arrives as a string extra, so a non-numeric value makes parseInt throw
                // out of onCreate.
                actId = Integer.parseInt(actIdText);
            }
            actName = getIntent().getStringExtra("actName");
        }

        if (actId == -1) {
            finish();
        }

        guideHeight = (int) getResources().getDimension(R.dimen.width_44);
        headerThreshold = (int) getResources().getDimension(R.dimen.width_162);

        // Paired with the unregister call in onDestroy. Registration is needed for
        // onEventMainThread to receive VoteStateBean posts.
        EventBus.getDefault().register(this);

        fontCreator = new FontCreator(this);
    }

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    /**
     * Looks up the views, creates the three list fragments, builds both tab strips with custom
     * text views, and configures pull-to-refresh. It ends by posting two runnables that need
     * measured sizes.
     */
    private void initViews() {
        headGuide = (RelativeLayout) findViewById(R.id.head_guide);
        headGuideHide = (RelativeLayout) findViewById(R.id.head_guide_hide);
        // mutate() gives each view its own drawable state before the alpha changes. Without it,
        // views sharing the same background resource would fade together. The black icons start
        // invisible and the white ones opaque, which matches the fully expanded header.
        headGuide.getBackground().mutate().setAlpha(0);
        backBlack = (ImageView) findViewById(R.id.iv_back_black);
        backWhite = (ImageView) findViewById(R.id.iv_back_white);
        backBlack.getBackground().mutate().setAlpha(0);
        backWhite.getBackground().mutate().setAlpha(255);
        shareLayout = (FrameLayout) findViewById(R.id.activity_share_award_event);
        shareBlack = (ImageView) findViewById(R.id.img_opera_share_black);
        shareWhite = (ImageView) findViewById(R.id.img_opera_share_white);
        shareBlack.getBackground().mutate().setAlpha(0);
        shareWhite.getBackground().mutate().setAlpha(255);
        navigateHide = (RelativeLayout) findViewById(R.id.rl_navigate_hide);
        tabLayoutHide = (TabLayout) findViewById(R.id.award_index_tab_hide);

        waitingLayout = (RelativeLayout) findViewById(R.id.layout_waitings);
        waitingProgress = (ProgressBar) findViewById(R.id.progress_waitings);
        waitingText = (TextView) findViewById(R.id.text_waitings);

        noNetLayout = (RelativeLayout) findViewById(R.id.no_net_rl);
        noNetImage = (ImageView) findViewById(R.id.no_net_iv);

        dataBadLayout = (RelativeLayout) findViewById(R.id.data_bad_rl);
        ImageView dataBadIv = (ImageView) findViewById(R.id.data_bad_iv);
        noNetLayout.setOnClickListener(this);
        noNetImage.setOnClickListener(this);
        dataBadLayout.setOnClickListener(this);
        dataBadIv.setOnClickListener(this);

        runInLayout = (RelativeLayout) findViewById(R.id.run_in_rl);
        headerView = (AwardHeaderView) findViewById(R.id.activity_award_event_header);
        headerView.setOnHeaderButtonClickListener(this);

        footerView = (AwardFooterView) findViewById(R.id.activity_award_event_footer);
        footerView.setOnFooterButtonClickListener(this);
        footerView.setContinueWriteFontListener(continueWriteListener);

        tabLayout = (TabLayout) findViewById(R.id.award_index_tab);
        headerScrollView = (HeaderScrollView)findViewById(R.id.scroll_view_header_award_event);

        viewPager = (ViewPager) findViewById(R.id.viewpager_award_event);
        // With three pages, an offscreen limit of 2 keeps every page alive. Each page's
        // RecyclerView therefore stays available to getScrollableView and scrollToTop.
        viewPager.setOffscreenPageLimit(2);

        // The sort_type values are 1 for hot, 3 for new and 2 for rank. onEventMainThread compares
        // VoteStateBean.from_type against these same numbers.
        if (fragments.size() == 0) {
            Bundle bundleA = new Bundle();
            bundleA.putInt("sort_type", 1);
            bundleA.putInt("act_id", actId);
            bundleA.putString("act_name", actName);
            hotFragment = new ProductionListFragment();
            hotFragment.setArguments(bundleA);
            hotFragment.setDataListener(dataListener);
            hotFragment.setScrollListener(scrollListener);

            Bundle bundleB = new Bundle();
            bundleB.putInt("sort_type", 3);
            bundleB.putInt("act_id", actId);
            bundleB.putString("act_name", actName);
            newFragment = new ProductionListFragment();
            newFragment.setArguments(bundleB);
            newFragment.setDataListener(dataListener);
            newFragment.setScrollListener(scrollListener);

            Bundle bundleC = new Bundle();
            bundleC.putInt("sort_type", 2);
            bundleC.putInt("act_id", actId);
            bundleC.putString("act_name", actName);
            rankFragment = new ProductionListFragment();
            rankFragment.setArguments(bundleC);
            rankFragment.setDataListener(dataListener);
            rankFragment.setScrollListener(scrollListener);

            fragments.add(hotFragment);
            fragments.add(newFragment);
            fragments.add(rankFragment);
        }

        // FragmentStatePagerAdapter returns the prebuilt fragments from the list instead of
        // creating new ones per position.
        FragmentAdapter fragmentAdapter = new FragmentAdapter(fragments, tabTitles, getSupportFragmentManager());

        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayoutHide.setupWithViewPager(viewPager);

        // The bottom padding on the tab strip container lifts the tab texts above the strip's
        // bottom edge.
        tabLayout.getChildAt(0).setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.width_13));
        adjustTabStrip(this, tabLayout);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);

            if (tabAt == null) {
                continue;
            }

            TextView textView = new TextView(this);
            textView.setBackgroundColor(getResources().getColor(R.color.transparent));
            textView.setText(tabTitles[i]);

            // tab item字体加粗
            if (i == viewPager.getCurrentItem()) {
                // Only the page current at setup gets the dark color; tabSelectListener recolors
                // tabs when the selection changes later.
                setTabTextStyle(textView, getResources().getColor(R.color.black_333333));
            } else {
                setTabTextStyle(textView, getResources().getColor(R.color.gray_b2b2b2));
            }

            tabAt.setCustomView(textView);
        }
        // Repeats the same custom-view setup for the pinned copy so both strips look identical.
        tabLayoutHide.getChildAt(0).setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.width_13));
        adjustTabStrip(this, tabLayoutHide);
        for (int i = 0; i < tabLayoutHide.getTabCount(); i++) {
            TabLayout.Tab tabAt = tabLayoutHide.getTabAt(i);

            if (tabAt == null) {
                continue;
            }

            TextView textView = new TextView(this);
            textView.setBackgroundColor(getResources().getColor(R.color.transparent));
            textView.setText(tabTitles[i]);

            // tab item字体加粗
            if (i == viewPager.getCurrentItem()) {
                setTabTextStyle(textView, getResources().getColor(R.color.black_333333));
            } else {
                setTabTextStyle(textView, getResources().getColor(R.color.gray_b2b2b2));
            }

            tabAt.setCustomView(textView);
        }

        // One listener serves both strips, so a selection in either one styles that strip's tab
        // and drives the shared viewPager.
        tabLayout.addOnTabSelectedListener(tabSelectListener);
        tabLayoutHide.addOnTabSelectedListener(tabSelectListener);

        // 下拉刷新
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.content_ptr_layout);
        // Routes a pull-to-refresh gesture to whichever page is showing; the header then stays
        // open until onListLoaded calls refreshComplete.
        refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        hotFragment.loadMoreListener.onRefresh();
                        break;

                    case 1:
                        newFragment.loadMoreListener.onRefresh();
                        break;

                    case 2:
                        rankFragment.loadMoreListener.onRefresh();
                        break;
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View b) {
                // Refresh is only allowed when the header scroll view is fully at the top;
                // otherwise a downward drag scrolls the header back.
                return headerScrollView.isAtTop();
            }

            public void onStateChanged(int state, int oldState) {

            }
        });

        // A resistance of 1.7 makes the pull move slower than the finger. Refresh needs a pull of
        // 1.2 times the header height. The header closes over 500 ms, or 200 ms for the rest of
        // the closing animation.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(500);
        // With pull-to-refresh off, the refresh starts when the finger is released past the
        // trigger distance rather than as soon as it is reached.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);

        // Posted so the width is read after the first layout pass, when getMeasuredWidth is no
        // longer 0.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabWidth = tabLayout.getMeasuredWidth();
                // Centers the strip. For example, a 1080 px wide screen and a 600 px wide strip
                // give a left margin of (1080 - 600) / 2 = 240 px, and the same margin is copied
                // to the pinned strip.
                tabLeftMargin = (MainApplication.getInstance().getScreenWidth() - tabWidth) / 2;
                Logger.logError("qHp", "tabWidth = " + tabWidth);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tabLayout.getLayoutParams();
                layoutParams.leftMargin = tabLeftMargin;
                tabLayout.requestLayout();

                ViewGroup.MarginLayoutParams layoutParamsHide = (ViewGroup.MarginLayoutParams) tabLayoutHide.getLayoutParams();
                layoutParamsHide.leftMargin = tabLeftMargin;
                tabLayoutHide.requestLayout();
            }
        });

        // Like the tab post above, this waits for layout so the header's measured height is real.
        headerView.post(new Runnable() {
            @Override
            public void run() {
                headerHeight = headerView.getMeasuredHeight();
                Logger.logError("qHp", "headerHeight = " + headerHeight);
            }
        });
    }

    /**
     * Selected and unselected tabs share a 16sp fake-bold style and differ only in color.
     */
    private void setTabTextStyle(TextView textView, int textColor) {
        textView.setTextSize(16);
        textView.getPaint().setFakeBoldText(true);
        textView.setTextColor(textColor);
    }

    /**
     * Wiring for views that initViews does not already handle. The header scroll view gets this
     * activity both as its scroll-content source and as its scroll listener.
     */
    private void bindListeners() {
        shareLayout.setOnClickListener(this);

        headerScrollView.setCurrentScrollableContainer(this);
        headerScrollView.setOnScrollListener(this);

        viewPager.addOnPageChangeListener(pageChangeListener);

        noNetImage.setOnClickListener(this);

        findViewById(R.id.iv_award_refresh).setOnClickListener(this);
        findViewById(R.id.iv_award_refresh_hide).setOnClickListener(this);

        findViewById(R.id.activity_award_back).setOnClickListener(this); // 返回键
        findViewById(R.id.activity_award_back_hide).setOnClickListener(this); // 返回键
        findViewById(R.id.activity_share_award_event_hide).setOnClickListener(this);
    }

    /**
     * Leaves refreshLayout's visibility as it was and hides sharing until content arrives.
     */
    private void showWaiting() {
        shareLayout.setVisibility(View.GONE);

        waitingLayout.setVisibility(View.VISIBLE);
        waitingProgress.setVisibility(View.VISIBLE);
        waitingText.setText("加载中...");

        noNetLayout.setVisibility(View.GONE);
        dataBadLayout.setVisibility(View.GONE);
        runInLayout.setVisibility(View.GONE);
    }

    /**
     * Unlike showNoNet, this hides refreshLayout too, leaving only the data-error layout, whose
     * image retries through onClick.
     */
    private void showDataError() {
        shareLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);

        waitingLayout.setVisibility(View.GONE);
        waitingProgress.setVisibility(View.GONE);

        noNetLayout.setVisibility(View.GONE);
        dataBadLayout.setVisibility(View.VISIBLE);
        runInLayout.setVisibility(View.GONE);
    }

    private void showContent() {
        shareLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.VISIBLE);

        waitingLayout.setVisibility(View.GONE);
        waitingProgress.setVisibility(View.GONE);

        noNetLayout.setVisibility(View.GONE);
        dataBadLayout.setVisibility(View.GONE);
        runInLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps refreshLayout visible under the no-network layout; tapping the no-network image
     * retries through onClick.
     */
    private void showNoNet() {
        shareLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);

        waitingLayout.setVisibility(View.GONE);

        noNetLayout.setVisibility(View.VISIBLE);
        dataBadLayout.setVisibility(View.GONE);
        runInLayout.setVisibility(View.GONE);
    }

    /**
     * HeaderScrollView scrolls the view returned here once the header is collapsed, so it must
     * follow the current page. Indexes outside 0 to 2 return null.
     */
    @Override
    public View getScrollableView() {
        switch (viewPager.getCurrentItem()) {
            case 0:
                return hotFragment.getRecyclerView();

            case 1:
                return newFragment.getRecyclerView();

            case 2:
                return rankFragment.getRecyclerView();

            default:
                return null;
        }
    }

    /**
     * Called by HeaderScrollView with its current scroll offset and its sticking threshold. It
     * fades the top bar and icons, slides the bar and the pinned tabs, and toggles which of them
     * are visible.
     */
    @Override
    public void onHeaderScroll(int headerScrollViewY, int threshold) {
        // When the header is scrolled fully back down, the current list is reset to its first item
        // so header and list line up again.
        if (headerScrollViewY == 0) {
            ProductionListFragment prodListFrag = (ProductionListFragment) fragments.get(viewPager.getCurrentItem());
            prodListFrag.scrollToTop();
        }
        if (headerScrollViewY <= 0) {
            headGuide.getBackground().setAlpha(0); // 头部黑色（透明）
            shareBlack.getBackground().setAlpha(0); // 分享图标黑色（透明）
            shareWhite.getBackground().setAlpha(255); // 分享图标白色(不透明)
            backBlack.getBackground().setAlpha(0);
            backWhite.getBackground().setAlpha(255);
        } else if (headerScrollViewY < headerThreshold) {
            // deltaY runs from 1 at offset 0 to 0 at headerThreshold. For example, with
            // headerThreshold 300 and offset 75, deltaY = 225 / 300 = 0.75. The bar background and
            // black icons then get alpha (0.25 * 255) = 63, and the white icons get 191, so one
            // icon set fades in as the other fades out.
            float deltaY = (float) (headerThreshold - headerScrollViewY) / headerThreshold;
            headGuide.getBackground().setAlpha((int) ((1 - deltaY) * 255));
            shareBlack.getBackground().setAlpha((int) ((1 - deltaY) * 255));
            shareWhite.getBackground().setAlpha((int) (deltaY * 255));
            backBlack.getBackground().setAlpha((int) ((1 - deltaY) * 255));
            backWhite.getBackground().setAlpha((int) (deltaY * 255));
        } else {
            headGuide.getBackground().setAlpha(255);
            shareBlack.getBackground().setAlpha(255);
            shareWhite.getBackground().setAlpha(0);
            backBlack.getBackground().setAlpha(255);
            backWhite.getBackground().setAlpha(0);
        }

        // Margin rules: above threshold - guideHeight the bar sits at 0 and the pinned tabs just
        // under it. In the last guideHeight pixels before threshold, both are pushed up together.
        // For example, with threshold 500, guideHeight 132 and offset 434, delta is 66, the bar's
        // top margin is -66 and the pinned tabs sit at 66. Past threshold, only the in-content bar
        // is hidden at -guideHeight.
        ViewGroup.MarginLayoutParams headGuideLayoutParams = (ViewGroup.MarginLayoutParams) headGuide.getLayoutParams();
        ViewGroup.MarginLayoutParams headGuideHideLayoutParams = (ViewGroup.MarginLayoutParams) headGuideHide.getLayoutParams();
        ViewGroup.MarginLayoutParams navigateHideLayoutParams = (ViewGroup.MarginLayoutParams) navigateHide.getLayoutParams();
        // 实现标题跟随向上
        if (headerScrollViewY < threshold - guideHeight) {
            headGuideLayoutParams.topMargin = 0;
            headGuideHideLayoutParams.topMargin = 0;
            navigateHideLayoutParams.topMargin = guideHeight;
            headerExpanded = true;
        } else if (headerScrollViewY < threshold) {
            int delta = threshold - headerScrollViewY;
            headGuideLayoutParams.topMargin = delta - guideHeight;
            // After the list has moved the pinned bar, header scrolling may only lower it further,
            // when delta exceeds its current margin. It never pulls the bar back up past where
            // scrollListener left it.
            if (headerExpanded) {
                headGuideHideLayoutParams.topMargin = delta - guideHeight;
                navigateHideLayoutParams.topMargin = delta;
            } else if (delta > navigateHideLayoutParams.topMargin) {
                headGuideHideLayoutParams.topMargin = delta - guideHeight;
                navigateHideLayoutParams.topMargin = delta;
            }
        } else {
            headGuideLayoutParams.topMargin = -guideHeight;
        }

        headGuide.requestLayout();
        headGuideHide.requestLayout();
        navigateHide.requestLayout();

        // 实现有跟随到固定
        if (headerScrollViewY < threshold - guideHeight) { // 滑动到距离顶部guideheight处之前
            headGuide.setVisibility(View.VISIBLE);
            headGuideHide.setVisibility(View.GONE);

            navigateHide.setVisibility(View.GONE);
        } else if (headerScrollViewY < threshold) {
            headGuide.setVisibility(View.VISIBLE);
            headGuideHide.setVisibility(View.VISIBLE);
            navigateHide.setVisibility(View.VISIBLE);
        } else {
            headGuide.setVisibility(View.GONE);
            headGuideHide.setVisibility(View.VISIBLE);
            navigateHide.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches every button click on the page by view id. Ids that match no case are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.award_event_header_regular: // 活动规则
                Intent regularTip = new Intent(this, EventShowActivty.class);
                regularTip.putExtra("isFloatTile", false);
                regularTip.putExtra("url", "https://app.example/h5/fontCollection/tip.html?act_id=" + actId);
                regularTip.putExtra("content", "content");
                regularTip.putExtra("title", "title");

                startActivity(regularTip);
                break;

            case R.id.activity_award_back: // 返回键
            case R.id.activity_award_back_hide: // 返回键
                finish();
                overridePendingTransition(R.anim.fast_alpha_in, R.anim.slide_out_right);
                break;

            case R.id.activity_share_award_event:
            case R.id.activity_share_award_event_hide:
                // AppUtil.isRapidClick filters quick repeat taps so only one share dialog opens.
                if (AppUtil.isRapidClick()) {
                    return;
                }
                showShareDialog();
                break;

            // The retry path first shows the waiting layout. With no network, the no-network
            // layout comes back 500 ms later, so the waiting state is briefly visible as feedback.
            case R.id.no_net_iv:
            case R.id.data_bad_iv:
                showWaiting();
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    postOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNoNet();
                        }
                    }, 500);
                    return;
                }

                // A reload goes through the hot fragment only. Its onListLoaded callback then
                // restores the header, footer and layout state for the whole page.
                if (hotFragment != null) {
                    hotFragment.loadAwardEvents();
                } else {
                    ToastUtil.showIn(this, "更新数据失败，请重进页面", ToastUtil.defaultDuration);
                }
                break;

            case R.id.item_award_header_font_image: // 点击作品
                // The tapped item carries its DynamicBean as a tag under adapter_item_object; the
                // header view is expected to have set it.
                DynamicBean dynamic = (DynamicBean) v.getTag(R.id.adapter_item_object);
                FontDraftDetailActivity.launch(this, dynamic.ziku_id + "",
                        dynamic.ziku_name, dynamic.act_id, dynamic.act_name,
                        dynamic.ziku_bgpic, dynamic.user_name, dynamic.complete_count,
                        dynamic.user_id);
                break;

            case R.id.item_award_header_user_layout: // 点击头像跳转活动用户信息
                DynamicBean dynamic_user = (DynamicBean) v.getTag(R.id.adapter_item_object);
                Intent userIntent = new Intent(this, ActivityHomePage.class);
                // isSelf is true when the tapped user's id equals the signed-in user's id.
                userIntent.putExtra("isSelf", dynamic_user.user_id == UserInfo.getInstance().getUserId() ? true : false)
                        .putExtra("targetUserId", dynamic_user.user_id);
                startActivity(userIntent);
                break;

            case R.id.iv_award_refresh:
            case R.id.iv_award_refresh_hide:
                if (AppUtil.isRapidClick()) {
                    return;
                }
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        hotFragment.pullRefresh();
                        break;

                    case 1:
                        newFragment.pullRefresh();
                        break;

                    case 2:
                        rankFragment.pullRefresh();
                        break;
                }

                break;

            // All three create-font buttons share this flow. Analytics events are reported, a
            // non-cancelable progress dialog opens, and the event-ending check starts;
            // endingCallback continues from there.
            case R.id.tv_no_font:
            case R.id.tv_one_font:
            case R.id.tv_multiple_font:
                if (AppUtil.isRapidClick()) {
                    return;
                }
                // The second guard blocks repeat taps for as long as the ending request is open,
                // which lasts longer than the rapid-click window.
                if (clickPending) {
                    return;
                }
                clickPending = true;
                HashMap<String, String> hashMap = new HashMap<>();
                Logger.logError("qHp", "actName = " + actName);
                // The event name is appended to the analytics label; actName may already have been
                // replaced by the name from onListLoaded.
                hashMap.put("on_click", "集字活动-" + actName);
                MobclickAgent.onEvent(this, EventReporter.eventNames[205], hashMap);
                EventReporter.reportEvent(this, null, 103);
                ProgressDialogHelper.getInstance().show(this, "", false, false, null, null);
                FontApi.getInstance().isEndingBannerEvent("" + actId, endingCallback);
                return;

            default:
                break;
        }
    }

    /**
     * Builds a full-screen, bottom-gravity share dialog. Each share button checks the network,
     * shares the same title, text and URL, then dismisses the dialog. Any exception while building
     * the dialog is printed and no dialog appears.
     */
    private void showShareDialog() {
        try {
            String mShareTitle = actName;
            // A null or empty event name falls back to the default share title.
            if (mShareTitle == null || "".equalsIgnoreCase(mShareTitle)) {
                mShareTitle = "活动已开，火速前来";
            }
            LayoutInflater inflater = LayoutInflater.from(this);
            final Dialog dialog = new Dialog(this, R.style.dialog_theme);
            View view = inflater.inflate(R.layout.share_dialog_common_layout, null);
            dialog.setContentView(view);
            Window dialogWindow = dialog.getWindow();

            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.dialog_theme);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.gravity = Gravity.BOTTOM;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(lp);
            }

            LinearLayout wechat_ll = (LinearLayout) view.findViewById(R.id.share_wechat_ll);
            LinearLayout friend_ll = (LinearLayout) view.findViewById(R.id.share_friend_ll);
            LinearLayout qq_ll = (LinearLayout) view.findViewById(R.id.share_qq_ll);
            LinearLayout qq_heaven_ll = (LinearLayout) view.findViewById(R.id.share_qq_heaven_ll);
            TextView cancelTextView = (TextView) view.findViewById(R.id.cut_share_cancel_tv);

            String sys = DeviceUtil.getSystemName();
            String version = AppUtil.getVersionName(MainApplication.getInstance());
            String t = TimeUtil.getTimestamp() + "";
            // Each of the four tokens hashes the system name, actId, app version and timestamp t
            // in a different order and nesting. The page reads them together with the same t
            // passed in the query.
            String token_info = HashUtil.hash(sys + HashUtil.hash(actId + version) + t);
            String token_hot = HashUtil.hash(sys + HashUtil.hash(actId + "") + version + t);
            String token_max = HashUtil.hash(HashUtil.hash(sys + actId + t) + version);
            String token_new = HashUtil.hash(t + HashUtil.hash(version) + sys + actId);

            String targetUrl = "https://app.example//h5/fontCollection/index.html" + "?act_id=" + actId +
                    "&sys=" + sys + "&t=" + t + "&clientSW=" + version + "&token_info=" + token_info +
                    "&token_hot=" + token_hot + "&token_max=" + token_max + "&token_new=" + token_new;
            final String url = targetUrl.replace("https://", "http://");

            // shareTitle is a final copy because the anonymous click listeners below can only
            // capture final locals.
            final String shareTitle = mShareTitle;
            wechat_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network check runs at tap time, not when the dialog opens, and on
                    // failure the dialog stays open.
                    if (!NetworkUtil.isNetworkAvailable(ActivityAwardEvent.this)) {
                        ToastUtil.showResIn(ActivityAwardEvent.this, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }

                    ShareHelper.getInstance().shareToWechat(ActivityAwardEvent.this, "Wechat", shareTitle,
                            "手迹造字活动开启，惊喜不断，赶快参加吧！", url, null,
                            true, true, true, new ShareCallback());

                    dialog.dismiss();
                }
            });
            friend_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkAvailable(ActivityAwardEvent.this)) {
                        ToastUtil.showResIn(ActivityAwardEvent.this, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }

                    ShareHelper.getInstance().shareToWechat(ActivityAwardEvent.this, "WechatMoments", shareTitle,
                            "手迹造字活动开启，惊喜不断，赶快参加吧！", url, null,
                            true, true, true, new ShareCallback());

                    dialog.dismiss();
                }
            });
            qq_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkAvailable(ActivityAwardEvent.this)) {
                        ToastUtil.showResIn(ActivityAwardEvent.this, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }

                    ShareHelper.getInstance().shareToQQ(ActivityAwardEvent.this, false, shareTitle,
                            "手迹造字活动开启，惊喜不断，赶快参加吧！", "", url,
                            true, true, new ShareCallback());

                    dialog.dismiss();
                }
            });
            qq_heaven_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkAvailable(ActivityAwardEvent.this)) {
                        ToastUtil.showResIn(ActivityAwardEvent.this, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }

                    ShareHelper.getInstance().shareToQZone(false, false, shareTitle,
                            "手迹造字活动开启，惊喜不断，赶快参加吧！", "", url,
                            true, true, new ShareCallback());

                    dialog.dismiss();
                }
            });
            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The custom exit animation is applied after the default back handling finishes the activity,
     * matching the back-button case in onClick.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fast_alpha_in, R.anim.slide_out_right);
    }

    /**
     * Keeps the tab text colors, the pager page and the sliding-back gesture in step with the
     * selected tab.
     */
    private TabLayout.OnTabSelectedListener tabSelectListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            View tabView = tab.getCustomView();
            if (tabView instanceof TextView) {
                TextView tab_tv = (TextView) tabView;
                // tab item字体加粗
                setTabTextStyle(tab_tv, getResources().getColor(R.color.black_333333));
            }

            // Changing the page here matters when the selection comes from the pinned strip. The
            // newly shown fragment then gets a chance to load if its data is still needed.
            viewPager.setCurrentItem(tab.getPosition());

            switch (viewPager.getCurrentItem()) {
                case 0:
                    hotFragment.reloadIfNeeded();
                    break;

                case 1:
                    newFragment.reloadIfNeeded();
                    break;

                case 2:
                    rankFragment.reloadIfNeeded();
                    break;
            }

            // The sliding-back gesture is enabled only while the first tab is selected.
            setSlidingBackEnabled(tab.getPosition() == 0);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            View tabView = tab.getCustomView();
            if (tabView instanceof TextView) {
                TextView tab_tv = (TextView) tabView;
                // tab item字体加粗
                setTabTextStyle(tab_tv, getResources().getColor(R.color.gray_b2b2b2));
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    // 继续造字
    private AwardFooterView.ContinueWriteFontListener continueWriteListener = new AwardFooterView.ContinueWriteFontListener() {
        // Opens the draft font chosen in the footer through the shared fontCreator, using its ziku
        // id.
        @Override
        public void onFontSelected(FontCreatingItem fontCreating_bean) {
            fontCreator.openFont(fontCreating_bean.getZiku_id());
        }
    };

    /**
     * Shared by all three fragments, so whichever list finishes loading updates the common header,
     * footer and layout state.
     */
    private ProductionListFragment.DataListener dataListener = new ProductionListFragment.DataListener() {
        @Override
        public void onListLoaded(AwardEventBean awardEventBean, int requestCount, int loadState) {
            // Called before the error check so the pull-to-refresh header retracts after failures
            // as well as successes.
            refreshLayout.refreshComplete(); // 结束加载，松开回弹

            // A loadState of 1 is the failure case; any other value is treated as loaded.
            if (loadState == 1) {
                showDataError();
                return;
            }

            showContent();

            if (awardEventBean != null) {
                if (awardEventBean.awardInfoBean != null) {
                    headerView.setAwardInfo(awardEventBean.awardInfoBean);
                    Logger.logError("qHp", "target_count = " + awardEventBean.awardInfoBean.getTarget_count());
                    // The target count arrives as a string; an empty value keeps the previous
                    // targetCount.
                    if (!TextUtils.isEmpty(awardEventBean.awardInfoBean.getTarget_count())) {
                        targetCount = Integer.parseInt(awardEventBean.awardInfoBean.getTarget_count());
                    }
                    // A non-empty server event name replaces the intent's name in this activity
                    // and in all three fragments, so sharing, analytics and fragment requests use
                    // the same name.
                    if (!TextUtils.isEmpty(awardEventBean.awardInfoBean.getActName())) {
                        actName = awardEventBean.awardInfoBean.getActName();
                        hotFragment.setActName(actName);
                        newFragment.setActName(actName);
                        rankFragment.setActName(actName);
                    }
                }

                if (awardEventBean.awardFontBean != null) {
                    footerView.setAwardBean(awardEventBean.awardFontBean);
                }
            }
        }
    };

    /**
     * Runs only while the header is stuck. It slides the pinned bar by the list's scroll delta,
     * keeping its top margin between -guideHeight and 0, and keeps the pinned tabs right under it.
     */
    private ProductionListFragment.ScrollListener scrollListener = new ProductionListFragment.ScrollListener() {
        @Override
        public void onScrolled(int dx, int dy) {
            if (headerScrollView.isSticked()) {
                ViewGroup.MarginLayoutParams headerLayoutParams = (ViewGroup.MarginLayoutParams) headGuideHide.getLayoutParams();
                ViewGroup.MarginLayoutParams navigateHideLayoutParams = (ViewGroup.MarginLayoutParams) navigateHide.getLayoutParams();

                // Scrolling the list up (positive dy) hides the bar and scrolling down shows it.
                // For example, with guideHeight 132, margin 0 and dy 40, the bar moves to -40 and
                // the pinned tabs to 92.
                int topMargin = headerLayoutParams.topMargin - dy;
                if (topMargin > 0) {
                    topMargin = 0;
                }
                if (topMargin < -guideHeight) {
                    topMargin = -guideHeight;
                }
                headerLayoutParams.topMargin = topMargin;
                headGuideHide.requestLayout();

                navigateHideLayoutParams.topMargin = topMargin + guideHeight;
                navigateHide.requestLayout();

                // Marks that the list has taken over the bar's position, so onHeaderScroll then
                // only lets header scrolling lower the bar.
                headerExpanded = false;
            }
        }
    };

    /**
     * This method can't change the tabs, but can make it more slim and has more space between two tabs
     */
    public static void adjustTabStrip(Context context, TabLayout tabLayout) {
        // getDeclaredField looks only at the exact runtime class, so the mTabStrip field must be
        // declared on the TabLayout class itself. If the field is missing or cannot be read, the
        // stack trace is printed and the tabs keep their default layout.
        final Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (tabStrip == null) {
            return;
        }

        // The field is private, so access has to be opened before it can be read.
        tabStrip.setAccessible(true);
        LinearLayout layout = null;
        try {
            layout = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (layout == null) {
            return;
        }

        // Each tab gets 15dp margins on both sides and 1dp side padding, converted to pixels for
        // this screen density.
        int leftDip = 15;
        int rightDip = 15;
        int left = ScreenUtil.dpToPx(context, leftDip);
        int right = ScreenUtil.dpToPx(context, rightDip);
        int padLeft = ScreenUtil.dpToPx(context, 1);
        int padRight = ScreenUtil.dpToPx(context, 1);


        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            child.setPadding(padLeft, 0, padRight, 0);
            // Width is WRAP_CONTENT with weight 1, so any leftover strip width is shared equally
            // among the tabs on top of their own text widths.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);

            child.invalidate();
        }
    }


    /**
     * Only logs pager events; page changes that matter are handled by tabSelectListener.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
            Logger.logError("qHp", "onPageScrolled");
        }

        @Override
        public void onPageSelected(int i) {
            Logger.logError("qHp", "onPageSelected");
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            Logger.logError("qHp", "onPageScrollStateChanged");
        }
    };

    /**
     * Receives the event-ending answer for the create-font buttons. A state of "0" continues to
     * createFont; any other state, or a failed request, shows a toast.
     */
    private FontApiCallback endingCallback = new FontApiCallback() {
        @Override
        public void onIsEndingResult(final boolean succeed, final IsEndingBean bean) {
            // If this activity is no longer in the activity stack, the result is dropped.
            if (!ActivityStack.containsSameActivity(ActivityAwardEvent.this)) {
                return;
            }

            // The rest runs on the UI thread because it touches the dialog, the toasts and the
            // clickPending flag.
            ActivityAwardEvent.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogHelper.getInstance().dismiss();
                    if (succeed && bean != null) {
                        if (bean.getState().equalsIgnoreCase("0")) {
                            createFont();
                        } else if (bean.getState().equalsIgnoreCase("1")) {
                            ToastUtil.showIn(ActivityAwardEvent.this, "活动不在有效期内", ToastUtil.defaultDuration);
                        } else {
                            ToastUtil.showIn(ActivityAwardEvent.this, "活动不在有效期内", ToastUtil.defaultDuration);
                        }
                    } else {
                        ToastUtil.showResIn(ActivityAwardEvent.this, R.string.network_bad, ToastUtil.defaultDuration);
                    }

                    // Reset on every branch inside the runnable, so the create-font buttons work
                    // again once the answer is handled.
                    clickPending = false;
                }
            });
        }
    };

    /**
     * Checks the network, asks the server how many fonts the user already has, and opens
     * ActivityCreateFont only when that count is below 20.
     */
    private void createFont() {
        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.longDuration);
            return;
        }

        ProgressDialogHelper.getInstance().show(this, "", false, false, null, null);
        FontApiClient.getInstance().getNewFontCreating(new ResultCallback<FontCreating>() {
            @Override
            public void onSuccess(FontCreating fontCreating) {
                ProgressDialogHelper.getInstance().dismiss();
                try {
                    int cnt = Integer.parseInt(fontCreating.ziku_count);
                    Logger.logError("", "count=" + cnt);
                    // A count of 20 or more blocks creation. For example, a ziku_count of "20"
                    // shows the limit toast, while "19" opens the create screen.
                    if (cnt >= 20) {
                        ToastUtil.showIn(ActivityAwardEvent.this, "您的字体数已达到上限", ToastUtil.longDuration);
                    } else {
                        Logger.logError("qHp", "create in target = " + targetCount);
                        // The event id and current targetCount go to the create screen as int
                        // extras.
                        Intent intent = new Intent(ActivityAwardEvent.this, ActivityCreateFont.class)
                                .putExtra("actID", actId)
                                .putExtra("event_target", targetCount);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showIn(ActivityAwardEvent.this, "字体创建失败，请重试", ToastUtil.longDuration);
                }
            }

            // A request failure and a parse failure in onSuccess both end in the same retry toast
            // after the progress dialog closes.
            @Override
            public void onFailure(String errMsg) {
                ProgressDialogHelper.getInstance().dismiss();
                ToastUtil.showIn(ActivityAwardEvent.this, "字体创建失败，请重试", ToastUtil.longDuration);
            }
        });
    }

    /**
     * Serves the prebuilt fragments by position; getItem assumes fragments has at least as many
     * entries as mTitle.
     */
    private class FragmentAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments;
        private String[] mTitle;

        FragmentAdapter(List<Fragment> fragments, String[] mTitle, FragmentManager fm) {
            super(fm);
            this.fragments = fragments;
            this.mTitle = mTitle;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from the titles array, not the fragment list, so the two must
            // be the same length.
            return mTitle.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitle[position];
        }
    }

    /**
     * Applies a vote-state change posted through EventBus on the main thread. from_type uses the
     * sort_type numbers: 1 skips hotFragment, 3 skips newFragment, and rankFragment is not updated
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoteStateBean voteStateBean) {
        if (voteStateBean.from_type != 1) {
            hotFragment.updateVoteState(voteStateBean);
        }
        if (voteStateBean.from_type != 3) {
            newFragment.updateVoteState(voteStateBean);
        }
    }

    /**
     * Undoes the registration made in setupSlidingPane and calls refresh on fontCreator.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        fontCreator.refresh();
    }
}
