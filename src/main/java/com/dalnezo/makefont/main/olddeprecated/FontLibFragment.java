/*
 * Shows a two-tab font list (hot and newest) under a header that holds a banner carousel, menu
 * entries and a tab row, with status views for waiting, no data, no network and failure. Loading
 * always starts with the banner request; its success callback then requests both font lists, and
 * each list callback stores its page and binds the one shared adapter only when its own tab is
 * active. A scroll listener turns the list's scroll offset into the top margin of a floating copy
 * of the tab row, moving it between collapsedMargin and expandedMargin with drags and short
 * animations. A timer reloads everything hourly, and EventBus messages patch follow, like and
 * download fields in both cached lists.
 */
package com.dalnezo.makefont.main.olddeprecated;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.FontListCallback;
import com.dalnezo.makefont.api.FontListRequests;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.commbean.BannerBean;
import com.dalnezo.makefont.commbean.BannerList;
import com.dalnezo.makefont.commbean.FontList;
import com.dalnezo.makefont.commbean.FontListItem;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.ImageLoaderManager;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.commview.WrapperView;
import com.dalnezo.makefont.htmlshow.EventShowActivty;
import com.dalnezo.makefont.main.event.ActivityAwardEvent;
import com.dalnezo.makefont.main.event.ActivityBannerActive;
import com.dalnezo.makefont.main.event.ActivityBannerCard;
import com.dalnezo.makefont.main.event.ActivityBannerEvent;
import com.dalnezo.makefont.main.event.ActivityProductEvent;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.main.utils.ImageLoadUtil;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One fragment plays three roles: click handler for the header, tab and status views, activatable
 * page driven by the parent through setActive, and banner click listener through OnBannerClick.
 */
public class FontLibFragment extends Fragment implements View.OnClickListener, MainIndexFragment.ActivatableFragment, OnBannerListener {

    /**
     * Saved in onAttach; the list callbacks and the timer task cast it to Activity to reach
     * runOnUiThread, so the host must be an Activity.
     */
    private Context context;
    private LinearLayoutManager layoutManager;
    private XRecyclerView listView;
    /**
     * Parent handler for scroll deltas, flings and settling; it stays null until setListener is
     * called, and while it is null onScrolled records no offsets or saved positions.
     */
    private MainIndexFragment.ScrollHandler listener;

    /*
     * tab布局
     * - 原始
     * - 浮层
     */
    private View tabLayout;
    /**
     * The header tabs scroll with the list while the stub tabs float above it; updateTabColors
     * always colors both pairs together so the two copies agree.
     */
    private TextView hotTab;
    private TextView newTab;
    private View stubTabLayout;
    private TextView stubHotTab;
    private TextView stubNewTab;
    /**
     * Negative offset that hides the floating tab above its parent; it stays 0, equal to
     * expandedMargin, until the post in onCreateView sets it from a dimension resource.
     */
    private int collapsedMargin;
    /**
     * Set during the delayed position restore after a tab switch so that the programmatic jump is
     * not taken as a user scroll and does not move the floating tab.
     */
    private boolean ignoreScroll;

    /**
     * Carousel inside the header; its images come from bannerList in the same order, so a click
     * position indexes bannerList directly.
     */
    private Banner banner;
    /**
     * Replaced by each non-empty banner response and cleared by an empty one; OnBannerClick reads
     * it by position.
     */
    private List<BannerBean> bannerList;

    /**
     * header
     */
    private LinearLayout bannerLayout;
    /**
     * Shown only when the banner response's is_channel is false; sellView takes its place
     * otherwise.
     */
    private View dividerView;
    private View sellView;

    /**
     * 定时刷新
     */
    private final Timer timer = new Timer();

    /**
     * Chooses which cached list the shared adapter shows and which of the two callbacks may touch
     * the shared list view's refresh, load-more and status state.
     */
    private boolean isHotTab = true;
    /**
     * 热门字体和最新字体列表
     */
    private FontList hotList;
    /**
     * Kept even while the hot tab is active, so a later switch to the newest tab can show it
     * without a request.
     */
    private FontList newList;
    /**
     * Created on the first bindAdapter call and then reused for both tabs through setItems.
     */
    private HotFontAdapter adapter;

    /**
     * Margin at which the floating tab is fully shown; the scroll code moves the margin between
     * this and collapsedMargin.
     */
    private int expandedMargin = 0;
    /**
     * First visible adapter position saved for each tab; the code treats values above 1 as
     * scrolled away from the top.
     */
    private int hotFirstItem = 1;
    private int newFirstItem = 1;
    /**
     * Top pixel of the saved first item for each tab, used as the offset when a tab switch
     * restores its position.
     */
    private int hotScrollTop;
    private int newScrollTop;

    /* status */
    private View waitingView;
    /**
     * The show methods make exactly one of these and the list visible at a time.
     */
    private View noDataView;
    private View noNetworkView;
    private View failView;

    /*
     * 滚动监听
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Shared by adjustTopMargin, updateTabVisibility and settleTab; a running animation makes
        // those methods either return early or cancel it, so only one margin change runs at once.
        ObjectAnimator animator;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            super.onScrollStateChanged(recyclerView, scrollState);
            // When the list comes to rest, the floating tab is snapped to whichever rest position
            // is nearer, unless a programmatic restore is in progress.
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                if (ignoreScroll) {
                    return;
                }
                if (listener != null) {
                    listener.onScrollSettled();
                }
                settleTab();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (ignoreScroll) {
                return;
            }
            // Offset tracking needs the first visible item's view; if that view is not laid out
            // yet the callback returns without changing the stored offset.
            if (listener != null) {
                /* 第一个可见view  */
                int position = layoutManager.findFirstVisibleItemPosition();
                View item = layoutManager.findViewByPosition(position);
                if (item == null) {
                    return;
                }
                // The first visible item's height and top are saved by position so
                // computeScrollOffset can add up the heights of items already scrolled past.
                ItemMetrics metrics = itemMetrics.get(position);
                if (metrics == null) {
                    metrics = new ItemMetrics();
                }
                metrics.height = item.getHeight();
                metrics.top = item.getTop();
                // SparseArray.append falls back to put when the key is not greater than the
                // largest one, so a revisited position replaces its stored entry.
                itemMetrics.append(position, metrics);
                firstVisiblePosition = position;

                // A larger offset than before means the content moved up: for example, from
                // lastOffset 300 to 340 the parent gets onScrollBy(40) and the floating tab moves
                // up by 16 pixels; a smaller offset goes to onFling and updateTabVisibility
                // instead.
                int delta = computeScrollOffset();
                if (delta != lastOffset) {
                    if (delta > lastOffset) {
                        listener.onScrollBy(delta - lastOffset);
                        adjustTopMargin(delta - lastOffset);
                    } else {
                        listener.onFling(lastOffset - delta, delta);
                        updateTabVisibility();
                    }
                }
                lastOffset = delta;

                // Saved per tab so that switching tabs can restore each list to where the user
                // left it.
                if (isHotTab) {
                    hotScrollTop = item.getTop();
                    hotFirstItem = position;
                } else {
                    newScrollTop = item.getTop();
                    newFirstItem = position;
                }
            }
        }

        /**
         * 根据滑动距离，让浮动tab以较慢的速度向上收起
         *
         * @param dy 滑动距离
         */
        private void adjustTopMargin(int dy) {
            /* banner仍然可见时，不移动浮动tab */
            if (bannerLayout.getBottom() > tabLayout.getHeight()) {
                // While the header's bottom is still below the tab row's height, the banner area
                // is on screen and the floating tab is left in place.
                return;
            }
            /* 复位动画进行中时，取消动画 */
            if (animator != null && animator.isRunning()) {
                animator.cancel();
                return;
            }
            // The floating tab's position is its top margin inside a RelativeLayout; a lower
            // margin moves it further up and out of view.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stubTabLayout.getLayoutParams();
            if (layoutParams.topMargin == collapsedMargin) {
                // 已经收起了，忽略
                return;
            }
            // The margin moves at 0.4 of the scroll distance and the compound assignment truncates
            // to int: from 0 with dy 25 the margin becomes -10, and with dy 3 it becomes -1.
            layoutParams.topMargin -= dy * 0.4;
            // Clamped so the tab never goes past fully hidden: with collapsedMargin -84, a margin
            // of -80 and dy 20 would reach -88 and is set back to -84.
            if (layoutParams.topMargin < collapsedMargin) {
                layoutParams.topMargin = collapsedMargin;
            }
            stubTabLayout.requestLayout();
        }

        /**
         * 滑动到某一位置，自动完成状态复位
         */
        private void updateTabVisibility() {
            /* 是否显示banner，即首个item是否可见 */
            boolean visible = bannerLayout.getBottom() > tabLayout.getHeight();
            /* 列表是否已滚动离开顶部 */
            boolean scrollable = (isHotTab ? hotFirstItem > 1 : newFirstItem > 1);
            // The floating tab is expanded when the header tab row has scrolled away or the active
            // tab's list sits past position 1; otherwise it is collapsed back into the header.
            if (!visible || scrollable) {
                /* 不显示banner位置
                 * 或出现可滚动状态
                 */
                if (!listView.isRefreshing()) {
                    /* 当前不是下拉刷新 */
                    if (animator != null && animator.isRunning()) {
                        return;
                    }

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stubTabLayout.getLayoutParams();
                    // Animates through WrapperView's topMargin property from the current margin to
                    // expandedMargin over 300 ms; it does nothing while a pull-to-refresh is
                    // active or another animation is running.
                    if (layoutParams.topMargin < expandedMargin) {
                        /* 启动tab展开动画 */
                        animator = ObjectAnimator.ofInt(new WrapperView(stubTabLayout),
                                "topMargin", layoutParams.topMargin, expandedMargin).setDuration(300);
                        animator.start();
                    }
                }
            } else {
                // At the top with the banner visible, a running expand animation is only cancelled
                // here; a later scroll callback then performs the collapse.
                if (animator != null && animator.isRunning()) {
                    animator.cancel();
                    return;
                }

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stubTabLayout.getLayoutParams();
                if (layoutParams.topMargin == collapsedMargin) {
                    return;
                }
                /* 收起浮动tab，完成状态复位 */
                layoutParams.topMargin = collapsedMargin;
                stubTabLayout.requestLayout();

                // Collapse path: the margin is set without animation, the parent hides its tab
                // divider, and the banner carousel resumes auto play.
                listener.hideTabDivider();

                /* 启动banner自动轮播 */
                banner.startAutoPlay();

            }
        }

        /**
         * 列表滑动高度、首个可见item的索引
         */
        private int lastOffset = 0;
        // lastOffset is the offset from the previous onScrolled call; firstVisiblePosition is the
        // key computeScrollOffset reads; itemMetrics maps each adapter position to its last seen
        // height and top.
        private int firstVisiblePosition = 0;
        private SparseArray<ItemMetrics> itemMetrics = new SparseArray<>();

        /**
         * 计算整个滚动列表的滑动距离
         * 1、根据索引值从itemMetrics中取出高度，累加；
         * 2、减去首个可见item的顶部坐标；
         *
         * @return 滚动距离
         */
        private int computeScrollOffset() {
            // Adds the stored heights of every position before the first visible one and subtracts
            // that item's top: with heights 200 and 150 at positions 0 and 1 and position 2 at top
            // -30, the offset is 350 + 30 = 380; positions never recorded add 0.
            int height = 0;
            for (int i = 0; i < firstVisiblePosition; i++) {
                ItemMetrics metrics = itemMetrics.get(i);
                if (metrics != null) {
                    height += metrics.height;
                }
            }
            ItemMetrics metrics = itemMetrics.get(firstVisiblePosition);
            if (metrics == null) {
                metrics = new ItemMetrics();
            }
            return height - metrics.top;
        }

        /**
         * 保存列表单个item布局metrics的类
         * 1、高度是recycleview的item布局高度
         * 2、顶部坐标是item的top值
         */
        class ItemMetrics {
            /**
             * metrics height
             */
            int height = 0;
            /**
             * 顶部坐标 top
             */
            int top = 0;
        }

        /**
         * 恢复布局
         */
        private void settleTab() {
            // An expand or collapse animation already running will reach a rest position by
            // itself, so settling is skipped.
            if (animator != null && animator.isRunning()) {
                return;
            }

            // Only a margin stopped between the two rest positions is corrected; a margin already
            // at expandedMargin or collapsedMargin is left alone.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stubTabLayout.getLayoutParams();

            /*  非展开状态及非收起状态 -- 滑动结束后状态位置不正常情况 -- 进行状态修正*/
            if (layoutParams.topMargin != expandedMargin
                    && layoutParams.topMargin != collapsedMargin) {

                // The halfway mark chooses the direction: with collapsedMargin -84 the threshold
                // is -42, so a margin of -30 animates to expanded and -60 animates to collapsed,
                // each in 150 ms.
                if (layoutParams.topMargin > collapsedMargin / 2) {
                    // 展开
                    animator = ObjectAnimator.ofInt(new WrapperView(stubTabLayout),
                            "topMargin", layoutParams.topMargin, expandedMargin).setDuration(150);
                    animator.start();
                } else {
                    // 收起
                    animator = ObjectAnimator.ofInt(new WrapperView(stubTabLayout),
                            "topMargin", layoutParams.topMargin, collapsedMargin).setDuration(150);
                    animator.start();
                }
            }
        }
    };

    /**
     * 热门字体
     */
    private FontListCallback hotListCallback = new FontListCallback() {
        // Handles hot-list results from both refreshes and load-more requests; it may run off the
        // main thread, so all view work is posted to the UI thread.
        @Override
        public void onFontListResult(final boolean isSuccess, final FontList list, final boolean isRefresh,
                                     int start, boolean isTemp, boolean isCharged) {
            super.onFontListResult(isSuccess, list, isRefresh, start, isTemp, isCharged);
            // Results that arrive after the host activity has left the activity stack are dropped
            // before any view is touched.
            if (!ActivityStack.containsSameActivity(getActivity())) {
                return; // 当前页面已经被销毁，杜绝无用操作
            }
            // Only results whose start argument is 0 are handled; any other result is ignored
            // entirely.
            if (start == 0) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list view is shared by both tabs, so only the active tab may end its
                        // refresh or load-more spinner.
                        if (isHotTab) {
                            if (isRefresh) {
                                listView.refreshComplete();
                            } else {
                                listView.loadMoreComplete();
                            }
                        }

                        // A null list, or a list without zk, counts as failure: a failed refresh
                        // shows the failure page and a failed load-more only shows a toast, both
                        // only when the hot tab is active.
                        if (!isSuccess || list == null || list.zk == null) {/* 失败 */
                            if (isHotTab) {
                                if (isRefresh) {
                                    showFailed();
                                } else {
                                    ToastUtil.showIn(getActivity(), "加载失败", ToastUtil.longDuration);
                                }
                            }
                        } else {
                            // An empty page shows the no-data page on refresh; on load-more it
                            // disables further loading and shows a toast.
                            if (list.zk.size() <= 0) {/* 无数据 */
                                if (isHotTab) {
                                    if (isRefresh) {
                                        showNoData();
                                    } else {
                                        listView.setNoMore(true); /* 加载更多隐藏 */
                                        ToastUtil.showIn(getActivity(), "没有更多字体了", ToastUtil.longDuration);
                                    }
                                }
                            } else {
                                // Data is stored whether or not the hot tab is active; a refresh
                                // replaces the cache and a load-more appends to the existing zk
                                // list.
                                if (isRefresh) {
                                    hotList = list;
                                } else {
                                    hotList.zk.addAll(list.zk);
                                }
                                if (isHotTab) {
                                    bindAdapter(true);
                                    // Pages hold 20 items, so fewer than 20 marks the last page
                                    // and hides load-more; a full page keeps it enabled.
                                    if (list.zk != null && list.zk.size() < 20) {/* 最后一页 */
                                        listView.setNoMore(true); /* 加载更多隐藏 */
                                    } else {
                                        listView.setNoMore(false);/* 加载更多显示 */
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * 最新字体
     */
    private FontListCallback newListCallback = new FontListCallback() {
        // Mirrors the hot-list callback for the newest list, reacting on screen only when the
        // newest tab is active and otherwise just updating newList.
        @Override
        public void onFontListResult(final boolean isSuccess, final FontList list, final boolean isRefresh,
                                     int start, boolean isTemp, boolean isCharged) {
            super.onFontListResult(isSuccess, list, isRefresh, start, isTemp, isCharged);
            if (!ActivityStack.containsSameActivity(getActivity())) {
                return; // 当前页面已经被销毁，杜绝无用操作
            }

            if (start == 0) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isHotTab) {
                            if (isRefresh) {
                                listView.refreshComplete();
                            } else {
                                listView.loadMoreComplete();
                            }
                        }
                        if (!isSuccess || list == null || list.zk == null) {/* 失败 */
                            if (!isHotTab) {
                                if (isRefresh) {
                                    // Unlike the hot tab, a failed refresh of the newest list keeps
                                    // old data on screen with a toast. The failed page is shown
                                    // only when there is no old data.
                                    if (newList != null && newList.zk != null && newList.zk.size() > 0) {
                                        showList();
                                        ToastUtil.showIn(getActivity(), "最新字体刷新失败", ToastUtil.longDuration);
                                    } else {
                                        showFailed();
                                    }
                                } else {
                                    ToastUtil.showIn(getActivity(), "加载失败", ToastUtil.longDuration);
                                }
                            }
                        } else {
                            // An empty page shows the no-data page on refresh, or disables further
                            // loading with a toast on load-more.
                            if (list.zk.size() <= 0) {/* 无数据 */
                                if (!isHotTab) {
                                    if (isRefresh) {
                                        showNoData();
                                    } else {
                                        listView.setNoMore(true);
                                        ToastUtil.showIn(getActivity(), "没有更多字体了", ToastUtil.longDuration);
                                    }
                                }
                            } else {
                                // A refresh replaces the newest cache and a load-more appends to
                                // it; 20 items is again the full page size.
                                if (isRefresh) {
                                    newList = list;
                                } else {
                                    newList.zk.addAll(list.zk);
                                }
                                if (!isHotTab) {
                                    bindAdapter(false);
                                    if (list.zk != null && list.zk.size() < 20) {
                                        listView.setNoMore(true);
                                    } else {
                                        listView.setNoMore(false);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    };


    /**
     * 定时刷新字体列表
     */
    class RefreshTask extends TimerTask {
        /**
         * Runs on the timer's own thread, so the refresh is posted to the UI thread through the
         * host activity.
         */
        @Override
        public void run() {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }


    /**
     * Keeps the attached context for the activity casts, the network checks, the help dialog and
     * the layout manager.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Registers for EventBus messages for the fragment's whole life; onDestroy unregisters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Sets up the floating tab, the header with banner, tabs and menu, the list view and the
     * status views, then starts the first load and the hourly timer.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View root = layoutInflater.inflate(R.layout.fragment_main_fontlib, container, false);

        /* 浮动tab布局 */
        stubTabLayout = root.findViewById(R.id.item_main_list_tab_stub_layout); /* 内部包含一层tab*/
        // The floating tab stays hidden until its margin is moved to the collapsed position, so it
        // never shows at margin 0 first.
        stubTabLayout.setVisibility(View.GONE); /* 先隐藏，设置完margin之后再显示，避免闪动 */
        // Posted so the margin change runs after the view is attached and has layout params from
        // its RelativeLayout parent.
        stubTabLayout.post(new Runnable() {
            @Override
            public void run() {
                // collapsedMargin is the negative of a dimension, which places the floating tab
                // just above its parent's top edge.
                collapsedMargin = -MainApplication.getInstance().getResources().
                        getDimensionPixelOffset(R.dimen.width_42);
                ((RelativeLayout.LayoutParams) stubTabLayout.getLayoutParams()).topMargin = collapsedMargin;
                stubTabLayout.requestLayout();
                stubTabLayout.setVisibility(View.VISIBLE);
            }
        });
        stubTabLayout.setOnClickListener(this);
        stubHotTab = (TextView) stubTabLayout.findViewById(R.id.item_main_list_tab_stub_hot);
        stubHotTab.setOnClickListener(this);
        stubNewTab = (TextView) stubTabLayout.findViewById(R.id.item_main_list_tab_stub_new);
        stubNewTab.setOnClickListener(this);
        stubTabLayout.findViewById(R.id.item_main_list_tab_stub_help).setOnClickListener(this);

        listView = (XRecyclerView) root.findViewById(R.id.listview_fontlib);
        // The header is inflated without a parent because addHeaderView takes ownership of it; the
        // SuppressLint annotation covers this null root.
        bannerLayout = (LinearLayout) layoutInflater.inflate(R.layout.find_banner_layout, null);

        /* banner */
        banner = (Banner) bannerLayout.findViewById(R.id.banner);
        // Asks the banner's parent not to intercept touch events so that horizontal swipes on the
        // banner are not taken by the parent.
        banner.getParent().requestDisallowInterceptTouchEvent(true);
        banner.setImageLoader(new ImageLoadUtil.GlideImageLoader()).setOnBannerListener(this);

        /* tab */
        tabLayout = bannerLayout.findViewById(R.id.item_main_list_tab_layout);
        hotTab = (TextView) bannerLayout.findViewById(R.id.item_main_list_tab_hot);
        hotTab.setOnClickListener(this);
        newTab = (TextView) bannerLayout.findViewById(R.id.item_main_list_tab_new);
        newTab.setOnClickListener(this);
        bannerLayout.findViewById(R.id.item_main_list_tab_help).setOnClickListener(this);

        /* header menu */
        bannerLayout.findViewById(R.id.fragment_main_font_header_sign).setOnClickListener(this);
        dividerView = bannerLayout.findViewById(R.id.fragment_main_font_header_divider);
        sellView = bannerLayout.findViewById(R.id.fragment_main_font_header_sell);
        sellView.setOnClickListener(this);
        bannerLayout.findViewById(R.id.fragment_main_font_header_market).setOnClickListener(this);
        // The header holds the banner, menu and tab row, and it takes header positions in the list
        // ahead of the font rows.
        listView.addHeaderView(bannerLayout);

        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        // Same listener object for both tabs; its stored offsets and metrics are not reset when
        // the tab changes.
        listView.addOnScrollListener(scrollListener);

        /* 下拉刷新和上拉加载样式 */
        listView.setRefreshProgressStyle(22);
        // Progress styles and spacing for the pull-to-refresh header and load-more footer.
        listView.setLoadingMoreProgressStyle(7);
        listView.setRefreshHeaderTopHeight(-100);
        listView.setFooterPadding(DensityUtil.dpToPx(20), DensityUtil.dpToPx(20));

        /* 设置监听 */
        listView.setLoadingListener(listLoadListener);

        /* status view */
        waitingView = root.findViewById(R.id.common_ui_status_waiting);
        noDataView = root.findViewById(R.id.common_ui_status_no_data);
        noNetworkView = root.findViewById(R.id.common_ui_status_no_network);
        noNetworkView.setOnClickListener(this);
        failView = root.findViewById(R.id.common_ui_status_data_fail);
        failView.setOnClickListener(this);

        /* 加载数据 */
        refresh();

        /* 间隔一小时刷新一次 */
        RefreshTask refreshTask = new RefreshTask();
        // First reload after one hour and every 3,600,000 ms after that, on the fragment's single
        // Timer.
        timer.schedule(refreshTask, 60 * 60 * 1000, 60 * 60 * 1000);

        //打开APP的首页 - 埋点
        EventReporter.reportEvent(getActivity(), null, 99);

        // The inflated root holds the list view and all status views; the header with the banner
        // and tabs is inside the list view.
        return root;
    }

    /**
     * Restarts the banner carousel each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        /* banner启动轮播 */
        banner.startAutoPlay();
    }


    /**
     * The Timer is cancelled before teardown so no RefreshTask posts a reload to a destroyed
     * fragment; a cancelled Timer cannot schedule again.
     */
    @Override
    public void onDestroy() {
        /* 停止定时刷新 */
        timer.cancel();

        ImageLoaderManager.getInstance().recycleBitmaps();

        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Event type 3 updates the follow state, 2 the like count and 4 the download count; type 4
     * passes the event's good count as the download count, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEventRefresh eventRefresh) {
        switch (eventRefresh.getType()) {
            case 3:
                updateFollowState(eventRefresh.getTarget_id(), eventRefresh.getGz_state());
                break;
            case 2:
                updateZanCount(eventRefresh.getZiku_id(), eventRefresh.getGood_count());
                break;
            case 4:
                updateDownCount(eventRefresh.getZiku_id(), eventRefresh.getGood_count());
                break;
            default:
                break;
        }
    }

    /**
     * The parent sets this; until it does, scroll tracking in onScrolled is off.
     */
    public void setListener(MainIndexFragment.ScrollHandler listener) {
        this.listener = listener;
    }

    /**
     * The analytics map is filled only by the three header menu cases, each with its own label,
     * before the shared font-list screen opens.
     */
    @Override
    public void onClick(View v) {
        final HashMap<String, String> map = new HashMap<>();
        switch (v.getId()) {
            // Header and floating tab clicks both lead to the same tab switch, followed by a
            // per-tab analytics report.
            case R.id.item_main_list_tab_stub_hot:/* tab out */
            case R.id.item_main_list_tab_hot:
                updateListDisplay(hotList, true);
                EventReporter.reportEvent(getActivity(), null, 187);
                break;
            case R.id.item_main_list_tab_stub_new:/* tab out */
            case R.id.item_main_list_tab_new:
                updateListDisplay(newList, false);
                EventReporter.reportEvent(getActivity(), null, 186);
                break;
            // Retry from the no-network or failure page reloads banners and both lists with the
            // waiting page.
            case R.id.common_ui_status_no_network:
            case R.id.common_ui_status_data_fail:
                reload();
                break;
            case R.id.fragment_main_font_header_sign:/* 签约字体 */
                map.put("on_click", "首页-签约字体");
                MobclickAgent.onEvent(getActivity(), EventReporter.eventNames[200], map);
                // The three header entries open the same screen and differ only in fontType 1, 2
                // or 3.
                startActivity(new Intent(getActivity(), ActivityMainFontList.class)
                        .putExtra("fontType", 1));
                break;
            case R.id.fragment_main_font_header_sell:/* 渠道在售 */
                map.put("on_click", "首页-渠道在售");
                MobclickAgent.onEvent(getActivity(), EventReporter.eventNames[200], map);
                startActivity(new Intent(getActivity(), ActivityMainFontList.class)
                        .putExtra("fontType", 2));
                break;
            case R.id.fragment_main_font_header_market:/* 精品字体*/
                map.put("on_click", "首页-精品字体");
                MobclickAgent.onEvent(getActivity(), EventReporter.eventNames[200], map);
                startActivity(new Intent(getActivity(), ActivityMainFontList.class)
                        .putExtra("fontType", 3));
                break;
            case R.id.item_main_list_tab_help:/* 帮助说明 */
            case R.id.item_main_list_tab_stub_help:
                // The help dialog is built on each click; its close button cancels it.
                final Dialog dialog = new Dialog(context, R.style.dialog);
                dialog.setContentView(R.layout.dialog_main_list_help_font);
                TextView content = (TextView) dialog.findViewById(R.id.find_banner_layout_help_content);
                String s = "2、字体被使用到文章中的次数也标志着字体的受欢迎程度<br>" +
                        " 3、官方小编也在不断挖掘，会把好的字体置顶推荐";
                content.setText(Html.fromHtml(s));
                dialog.findViewById(R.id.find_banner_layout_help_close)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                Window window = dialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.gravity = Gravity.CENTER;
                }
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化，并更新标签状态
     *
     * @param dataList 初始化列表使用的数据
     * @param isHot    true：加载热点推荐数据；false：加载最新字体数据
     */
    private void updateListDisplay(FontList dataList, final boolean isHot) {
        // A tab without cached items is not switched to; a toast asks the user to refresh, and the
        // current tab stays.
        if (dataList == null || dataList.zk == null || dataList.zk.size() == 0) {
            ToastUtil.showIn(getActivity(), isHot ? "热门推荐无数据，请刷新" : "最新字体无数据，请刷新", ToastUtil.longDuration);
            return;
        }
        // Clicking the tab already active does nothing, so its scroll position and load-more state
        // are kept.
        if (isHot == isHotTab) {
            return;
        }

        /* 更新状态并通知数据变化 */
        isHotTab = isHot;
        // Swaps the shared adapter's items in place instead of creating a new adapter.
        adapter.setItems(dataList.zk, isHot);
        adapter.notifyDataSetChanged();

        /* 调整点击状态部分 */
        updateTabColors(isHot);

        /*
         * 每页20条数据，不足整页时没有更多
         */
        if (dataList.zk != null && dataList.zk.size() % 20 != 0) {
            // Load-more state follows the size of the whole cached list: 40 items gives 40 % 20 =
            // 0 and keeps load-more on, while 35 items turns it off.
            listView.setNoMore(true);
        } else {
            listView.setNoMore(false);
        }

        /* 浮动tab已收起时不处理 */
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stubTabLayout.getLayoutParams();
        // With the floating tab collapsed, the list is left at its current position and nothing is
        // restored.
        if (layoutParams.topMargin == collapsedMargin) {
            return;
        }

        /*
         * 两个列表都未滚动离开顶部，则跳过
         */
        if (hotFirstItem == 0 || newFirstItem == 0 || (hotFirstItem == 1 && newFirstItem == 1)) {
            // No restore when either tab's saved position is 0 or both are still at 1, the top.
            return;
        }


        /*
         * 恢复切换后列表的滚动位置，期间忽略滚动监听
         * */
        listView.postDelayed(new Runnable() {
            // Runs 20 ms after the switch so the adapter change can lay out before the jump.
            @Override
            public void run() {
                // Scroll callbacks are ignored while the jump happens so that the programmatic
                // scroll does not move the floating tab.
                ignoreScroll = true;
                if (isHot) {
                    // A list still at position 1 is placed at position 2 with offset
                    // -collapsedMargin, a positive value: with collapsedMargin -84 that item
                    // starts 84 pixels down, below the floating tab; otherwise the saved position
                    // and top are used.
                    int position = hotFirstItem == 1 ? 2 : hotFirstItem;
                    int scrollTop = hotFirstItem == 1 ? -collapsedMargin : hotScrollTop;
                    ((LinearLayoutManager) (listView.getLayoutManager())).scrollToPositionWithOffset(position, scrollTop);
                } else {
                    int position = newFirstItem == 1 ? 2 : newFirstItem;
                    int scrollTop = newFirstItem == 1 ? -collapsedMargin : newScrollTop;
                    ((LinearLayoutManager) listView.getLayoutManager()).scrollToPositionWithOffset(position, scrollTop); /* 跳转不是平滑滚动 */
                }

                /* 当前列表已滚动离开顶部，展开浮动tab */
                boolean /*可滚动*/scrollable = (isHotTab ? hotFirstItem > 1 : newFirstItem > 1);
                // isHotTab already equals isHot here, so this checks the tab just switched to; if
                // it is scrolled past its top, the floating tab is shown at once without
                // animation.
                if (scrollable) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stubTabLayout.getLayoutParams();
                    if (layoutParams.topMargin != expandedMargin) {
                        layoutParams.topMargin = expandedMargin;
                        stubTabLayout.requestLayout();
                    }
                }

                /* 恢复滑动监听 */
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Scroll handling resumes 20 ms after the jump, after its scroll callbacks
                        // have been ignored.
                        ignoreScroll = false;
                    }
                }, 20);
            }
        }, 20);
    }

    /**
     * 重新加载页面
     */
    private void reload() {
        // With a connection the full load shows the waiting page; without one the waiting page
        // shows for 500 ms before the no-network page.
        if (NetworkUtil.isConnected(context)) {
            requestBanners(true);
        } else {
            showWaiting(); /* 无网时等待界面会一闪而过，需延迟 */
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNoNetwork();
                }
            }, 500);
        }
    }


    /**
     * 更新标签颜色
     *
     * @param isHot 是否是热门，用于颜色设置
     */
    private void updateTabColors(boolean isHot) {
        // Fragment.getResources throws when the fragment is not attached, so color updates from
        // late callbacks are skipped in that case.
        if (!isAdded()) {
            return;
        }
        if (isHot) {
            hotTab.setTextColor(getResources().getColor(R.color.black_333333));/* 黑色 */
            newTab.setTextColor(getResources().getColor(R.color.comm_grey));/* 灰色 */
            stubHotTab.setTextColor(getResources().getColor(R.color.black_333333));
            stubNewTab.setTextColor(getResources().getColor(R.color.comm_grey));
        } else {
            hotTab.setTextColor(getResources().getColor(R.color.comm_grey));
            newTab.setTextColor(getResources().getColor(R.color.black_333333));
            stubHotTab.setTextColor(getResources().getColor(R.color.comm_grey));
            stubNewTab.setTextColor(getResources().getColor(R.color.black_333333));
        }
    }

    /**
     * 初始页面等待加载-数据刷新、banner
     */
    public void refresh() {
        // Full reload with the waiting page, used at creation and by the hourly timer.
        requestBanners(true);
    }

    /**
     * 刷新列表部分
     */
    private void refreshList() {
        // Pull-to-refresh without a connection keeps cached newest data on screen with a toast, or
        // shows the no-network page when there is none.
        if (!NetworkUtil.isConnected(MainApplication.getInstance())) {
            if (newList != null && newList.zk != null) {
                /* 当前存在最新字体-提示网络错误 */
                ToastUtil.showResIn(getActivity(), R.string.network_bad, ToastUtil.longDuration);
            } else {
                showNoNetwork();
            }
            // The refresh spinner is ended after 500 ms instead of at once.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.refreshComplete();
                }
            }, 500);
            return;

        }
        // Load-more is enabled again before refreshing, because the previous page count no longer
        // applies.
        listView.setNoMore(false);/* 分页复位 */
        // Passes false so the list stays visible during a pull-to-refresh instead of switching to
        // the waiting page.
        requestBanners(false);
    }


    //刷新列表的回调
    private XRecyclerView.LoadingListener listLoadListener = new XRecyclerView.LoadingListener() {
        // Pull-to-refresh goes through refreshList, which checks the network before the banner and
        // list requests.
        @Override
        public void onRefresh() {
            refreshList();
        }

        // Load-more without a connection shows a toast and ends the footer spinner at once;
        // otherwise the next page is requested for the active tab.
        @Override
        public void onLoadMore() {
            if (!NetworkUtil.isConnected(MainApplication.getInstance())) {
                ToastUtil.showResIn(getActivity(), R.string.network_bad, ToastUtil.longDuration);
                listView.loadMoreComplete();
                return;
            }
            loadMoreList();
        }
    };


    // Banner组件监听
    @Override
    public void OnBannerClick(final int position) {
        // Only the first two banner positions send their own analytics report, with separate event
        // ids.
        if (position == 0) {
            EventReporter.reportEvent(getActivity(), null, 100);
        }
        if (position == 1) {
            EventReporter.reportEvent(getActivity(), null, 101);
        }
        // position indexes bannerList directly, which holds because updateBanners builds the image
        // list in bannerList's order.
        BannerBean banner = bannerList.get(position);
        int type = banner.getType();
        Log.e("FontLibFragment", "type=" + type);
        // The banner's type selects the screen: 1 a web page, 2 an activity page chosen by
        // acttype, 3 a font detail, 4 a card page, 5 a product event, 6 an award event.
        if (type == 1) { /*webview展示*/
            String detail = banner.getDetail();
            Intent intent = new Intent(getActivity(), EventShowActivty.class);
            intent.putExtra("url", detail);
            intent.putExtra("content", banner.getContent());
            intent.putExtra("title", banner.getTitle());
            context.startActivity(intent);
        } else if (type == 2) {
            final HashMap<String, String> map = new HashMap<>();
            map.put("on_click_font_event", "banner-" + banner.getAct_name());
            MobclickAgent.onEvent(getActivity(), EventReporter.eventNames[203], map);
            // Type 2 banners with any acttype other than 1 open ActivityBannerActive; acttype 1
            // opens ActivityBannerEvent, both with the detail as the activity id.
            if (banner.getActtype() != 1) {
                startActivity(new Intent(getActivity(), ActivityBannerActive.class)
                        .putExtra("actID", banner.getDetail())
                        .putExtra("actName", banner.getAct_name())); /* 活动名称 */
            } else {
                startActivity(new Intent(getActivity(), ActivityBannerEvent.class)
                        .putExtra("actID", banner.getDetail())
                        .putExtra("actName", banner.getAct_name()));
            }
        } else if (type == 3) {
            FontDetailActivity.launch(getActivity(), banner.getDetail(), banner.getZiku_name(), banner.getUser_id(), banner.getUser_name(),
                    0, null);
        } else if (type == 4) {
            startActivity(new Intent(getActivity(), ActivityBannerCard.class)
                    .putExtra("shareUrl", banner.getDetail())
                    .putExtra("content", banner.getContent())
                    .putExtra("title", banner.getTitle()));
        } else if (type == 5) {
            final HashMap<String, String> map = new HashMap<>();
            map.put("on_click_product_event", "banner-" + banner.getAct_name());
            MobclickAgent.onEvent(getActivity(), EventReporter.eventNames[203], map);
            startActivity(new Intent(getActivity(), ActivityProductEvent.class)
                    .putExtra("actID", banner.getDetail())
                    .putExtra("actName", banner.getAct_name()));
        } else if (type == 6) {
            final HashMap<String, String> map = new HashMap<>();
            map.put("on_click_award_event", "banner-" + banner.getAct_name());
            MobclickAgent.onEvent(getActivity(), EventReporter.eventNames[203], map);
            startActivity(new Intent(getActivity(), ActivityAwardEvent.class)
                    .putExtra("actID", banner.getDetail())
                    .putExtra("actName", banner.getAct_name()));
        } else {/*落后版本*/
            // Any other type value gets a toast instead of a screen.
            ToastUtil.showIn(getActivity(), "您的版本过低，无法参与当前活动", ToastUtil.defaultDuration);
        }
    }

    /**
     * 加载当前页数据
     *
     * @param showLoading 是否显示等待
     */
    private void requestBanners(boolean showLoading) {
        // Without a connection the no-network page replaces everything and no request is made.
        if (!NetworkUtil.isConnected(context)) {
            showNoNetwork();
            return;
        }
        if (showLoading) {
            showWaiting();
        }

        /*
         * banner数据请求
         * -- 字体列表数据在banner回调中请求
         */
        FontApiClient.getInstance().getBannerList(new ResultCallback<BannerList>() {
            @Override
            public void onSuccess(BannerList bannerList) {
                // A response arriving after the host activity has left the activity stack is
                // dropped before any view is touched.
                if (!ActivityStack.containsSameActivity(getActivity())) {
                    /* 当前界面被销毁了 */
                    return;
                }
                bannerLayout.setVisibility(View.VISIBLE);
                List<BannerBean> list = bannerList.getBannerlist();
                // A null banner list leaves the banner as it was; an empty list hides the carousel
                // and clears the saved banners so clicks cannot reach stale entries.
                if (list != null) {/* 首页banner列表为空后，直接隐藏 */
                    if (list.size() == 0) {
                        banner.setVisibility(View.GONE);
                        if (FontLibFragment.this.bannerList != null) {
                            FontLibFragment.this.bannerList.clear();
                        }
                    } else {/* load banner list and set banner image views */
                        banner.setVisibility(View.VISIBLE);
                        FontLibFragment.this.bannerList = list;
                        updateBanners();
                    }
                }

                /* 加载控制 */
                sellView.setVisibility(bannerList.isIs_channel() ? View.VISIBLE : View.GONE);
                dividerView.setVisibility(bannerList.isIs_channel() ? View.GONE : View.VISIBLE);
                // Both lists are reloaded from their first page (0, "0", refresh true) each time
                // the banners load, so every reload refreshes both tabs.
                FontListRequests.getInstance().getHotFontList(0, "0", true, false, hotListCallback);
                FontListRequests.getInstance().getFontList(0, "0", true, false, newListCallback);
            }

            @Override
            public void onFailure(String message) {
                // On banner failure no list request is sent; refresh and load-more spinners are
                // ended, then the old list is kept with a toast if the active tab has data, or the
                // failure page is shown.
                if (!ActivityStack.containsSameActivity(getActivity())) {
                    /* 当前界面被销毁了 */
                    return;
                }
                /* 关闭刷新 */
                listView.loadMoreComplete();
                listView.refreshComplete();
                /* 当前列表有数据 */
                boolean listDisplay =
                        (isHotTab && hotList != null && hotList.zk != null && hotList.zk.size() > 0)
                                || (!isHotTab && newList != null && newList.zk != null && newList.zk.size() > 0);
                if (listDisplay) {
                    showList();/* show old data  */
                    ToastUtil.showIn(getActivity(), "加载失败", ToastUtil.longDuration);
                } else {/* 无数据显示 -- 显示数据刷新失败 */
                    showFailed();
                }
            }
        });
    }

    /**
     * Builds the picture list in bannerList order, then starts the carousel with a 5000 ms delay
     * between images.
     */
    private void updateBanners() {
        if (bannerList == null || bannerList.size() == 0) {
            banner.setVisibility(View.GONE);
            return;
        }
        final List<String> list = new ArrayList<String>();
        int size = bannerList.size();
        for (int i = 0; i < size; i++) {
            if (bannerList.size() > 0) {
                list.add(bannerList.get(i).getBanner_pic());
            }
        }
        banner.setDelayTime(5000);
        banner.setImages(list).start();
    }

    /**
     * 加载更多，从当前列表最后一项开始请求
     */
    private void loadMoreList() {
        // Load-more uses the last cached item as a cursor, passing its ziku_id parsed as an int
        // and its date; ziku_id must be a decimal integer for Integer.parseInt, and with no items
        // the first page is requested with refresh false.
        if (isHotTab) {
            if (hotList.zk != null && hotList.zk.size() > 0) {
                FontListItem lastItem = hotList.zk.get(hotList.zk.size() - 1);
                String lastId = lastItem.ziku_id;
                String date = lastItem.date;
                FontListRequests.getInstance().getHotFontList(Integer.parseInt(lastId),
                        date, false, false, hotListCallback);
            } else {
                FontListRequests.getInstance().getHotFontList(0, "0", false, false, hotListCallback);
            }
        } else {/* newest */
            if (newList.zk != null && newList.zk.size() > 0) {
                FontListItem lastItem = newList.zk.get(newList.zk.size() - 1);
                String lastId = lastItem.ziku_id;
                String date = lastItem.date;
                FontListRequests.getInstance().getFontList(Integer.parseInt(lastId),
                        date, false, false, newListCallback);
            } else {
                FontListRequests.getInstance().getFontList(0, "0", false, false, newListCallback);
            }
        }
    }

    /**
     * Each of the five show methods makes exactly one of the list and the four status views
     * visible and hides the others.
     */
    private void showWaiting() {
        listView.setVisibility(View.GONE);
        waitingView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        failView.setVisibility(View.GONE);
    }

    private void showFailed() {
        listView.setVisibility(View.GONE);
        waitingView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        failView.setVisibility(View.VISIBLE);
    }

    private void showNoNetwork() {
        listView.setVisibility(View.GONE);
        waitingView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.VISIBLE);
        failView.setVisibility(View.GONE);
    }

    private void showNoData() {
        listView.setVisibility(View.GONE);
        waitingView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        failView.setVisibility(View.GONE);
    }

    private void showList() {
        listView.setVisibility(View.VISIBLE);
        waitingView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        failView.setVisibility(View.GONE);
    }

    /**
     * 绑定列表适配器或刷新数据列表
     *
     * @param isHot 是否热点推荐
     */
    private void bindAdapter(boolean isHot) {
        // Shows the list, makes the given tab active, creates the shared adapter on the first call
        // or swaps its items after that, and recolors both tab rows.
        showList();
        if (isHot) {
            isHotTab = true;
            if (adapter == null) {
                adapter = new HotFontAdapter(hotList.zk, true);
                listView.setAdapter(adapter);
            } else {
                adapter.setItems(hotList.zk, true);
                adapter.notifyDataSetChanged();
            }
            updateTabColors(isHotTab);
        } else {
            isHotTab = false;
            if (adapter == null) {
                adapter = new HotFontAdapter(newList.zk, false);
                listView.setAdapter(adapter);
            } else {
                adapter.setItems(newList.zk, false);
                adapter.notifyDataSetChanged();
            }
            updateTabColors(isHotTab);
        }
    }

    /**
     * Sets gz_state on every item in both lists whose user_id string equals target_id, writing 1
     * when the event carries -1; the adapter is notified even if nothing matched.
     */
    public void updateFollowState(String target_id, int gz_state) {
        if (listView == null || target_id == null || target_id.equalsIgnoreCase("")) {
            return;
        }

        /* 替换数据 */
        if (hotList != null && hotList.zk != null && hotList.zk.size() > 0) {
            for (FontListItem item : hotList.zk) {
                if (target_id.equals(String.valueOf(item.user_id))) {
                    item.gz_state = (gz_state == -1 ? 1 : gz_state);
                }
            }
        }

        if (newList != null && newList.zk != null && newList.zk.size() > 0) {
            for (FontListItem item : newList.zk) {
                if (target_id.equals(String.valueOf(item.user_id))) {
                    item.gz_state = (gz_state == -1 ? 1 : gz_state);
                }
            }
        }

        if (adapter != null) {/* 通知 */
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 更新赞的数量
     *
     * @param ziku_id  字体id
     * @param zanCount 现在赞的数量
     */
    public void updateZanCount(String ziku_id, int zanCount) {
        // Without an adapter nothing has been shown yet, so the event is dropped.
        if (listView == null || adapter == null || TextUtils.isEmpty(ziku_id)) {
            return;
        }

        boolean updateHotFont = false;
        if (hotList != null && hotList.zk != null && hotList.zk.size() > 0) {
            for (int i = 0; i < hotList.zk.size(); i++) {
                if (hotList.zk.get(i).ziku_id.equalsIgnoreCase(ziku_id)) {
                    // Only items whose is_zan is not "0" take the new count, and is_zan is then
                    // set to "0"; a repeated event for the same font leaves that item alone.
                    if (!"0".equals(hotList.zk.get(i).is_zan)) {
                        hotList.zk.get(i).zan_count = zanCount + "";
                        hotList.zk.get(i).is_zan = "0";
                        updateHotFont = true;
                    }
                }
            }
        }
        boolean updateNewFont = false;
        if (newList != null && newList.zk != null && newList.zk.size() > 0) {
            for (int i = 0; i < newList.zk.size(); i++) {
                if (newList.zk.get(i).ziku_id.equalsIgnoreCase(ziku_id)) {
                    if (!"0".equals(newList.zk.get(i).is_zan)) {
                        newList.zk.get(i).zan_count = zanCount + "";
                        newList.zk.get(i).is_zan = "0";
                        updateNewFont = true;
                    }
                }
            }
        }
        // The adapter is notified only when the visible tab's list changed, since && binds tighter
        // than ||.
        if (isHotTab && updateHotFont || !isHotTab && updateNewFont) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the download count on every matching item in both lists with no further condition, then
     * notifies only if the visible tab's list changed.
     */
    public void updateDownCount(String ziku_id, int downloadCount) {
        if (listView == null || adapter == null || TextUtils.isEmpty(ziku_id)) {
            return;
        }

        boolean updateHotFont = false;
        if (hotList != null && hotList.zk != null && hotList.zk.size() > 0) {
            for (int i = 0; i < hotList.zk.size(); i++) {
                if (hotList.zk.get(i).ziku_id.equalsIgnoreCase(ziku_id)) {
                    hotList.zk.get(i).down_count = downloadCount + "";
                    updateHotFont = true;
                }
            }
        }
        boolean updateNewFont = false;
        if (newList != null && newList.zk != null && newList.zk.size() > 0) {
            for (int i = 0; i < newList.zk.size(); i++) {
                if (newList.zk.get(i).ziku_id.equalsIgnoreCase(ziku_id)) {
                    newList.zk.get(i).down_count = downloadCount + "";
                    updateNewFont = true;
                }
            }
        }
        if (isHotTab && updateHotFont || !isHotTab && updateNewFont) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Package-private access to the cached hot list; it is null before the first successful hot
     * refresh.
     */
    FontList getHotList() {
        return hotList;
    }

    /**
     * With the list on screen, the floating tab is collapsed, the list jumps to the top and the
     * list view's own refresh starts; with a status page showing, the full reload runs instead.
     */
    @Override
    public void setActive(boolean scrollTopNeeded) {
        if (listView == null) {
            return;
        }
        if (listView.getVisibility() == View.VISIBLE) {
            /* 复位 */
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stubTabLayout.getLayoutParams();
            if (layoutParams.topMargin != collapsedMargin) {
                layoutParams.topMargin = collapsedMargin;
                stubTabLayout.requestLayout();
            }

            /* 滑动到顶部 */
            listView.scrollToPosition(0);
            /* 重新刷新 */
            listView.refresh();
        } else {
            reload();
        }
    }


}
