/*
 * Shows the current user's productions as a paged, pull-to-refresh list and keeps it in step with
 * edits and deletions made here or reported over EventBus. onCreate reads the user id, registers
 * for EventBus events, builds the views and loads page 1. loadPage fetches a page through
 * PersonalLogic and, on the UI thread, either replaces or extends productions, then copies that
 * list into ProductionAdapter. Only one of the loading, content, nothing, data-bad and no-network
 * layouts is visible at a time, chosen through the show*View methods. Row button taps reach
 * actionListener, which edits or deletes through ProductManager.
 */
package com.dalnezo.makefont.main.myproduct;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ProductManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.MyProductionList;
import com.dalnezo.makefont.commbean.ProductionBean;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commview.XListView;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.commview.swipeDelMenu.SwipeMenuLayout;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.personal.PersonalLogic;
import com.dalnezo.makefont.personal.PersonalCallback;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityMyProduct extends BaseActivity implements View.OnClickListener {
    private XListView listView;
    private ProductionAdapter adapter;

    private View progressLayout;
    private View contentLayout;
    private View nothingLayout;
    private View dataBadLayout;
    private View noNetworkLayout;
    private View maskView;
    private TextView titleWarnView;

    private int userId;
    /**
     * Activity-side copy of every loaded row, in the order received. ProductionAdapter holds its
     * own copy, so each removal must update both lists, as removeProductionById does.
     */
    private ArrayList<ProductionBean> productions = new ArrayList<>();
    /**
     * The 1-based page last requested. A fresh load resets it to 1, load-more increments it before
     * the request, and a failed load-more steps it back so that a retry asks for the same page.
     */
    private int pageIndex;
    /**
     * Total reported by the server, and -1 until a page succeeds. removeProductionById lowers it
     * by one on each call, so the title stays current without a reload.
     */
    private int totalCount = -1;

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUserData must run first, because loadPage reads userId and the EventBus registration
        // has to exist before events can arrive; onDestroy undoes the registration.
        initUserData();
        initViews();
        loadFirstPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initUserData; without it the bus would keep delivering
        // events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so the list and views can be changed directly. Type 5 reloads only
     * when the id is already listed, type 6 drops the row locally without a request, and other
     * types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEventRefresh event) {
        switch (event.getType()) {
            case 5:
                refreshIfPresent(event.getProduction_id());
                break;
            case 6:
                removeProduction(event.getProduction_id());
                break;
            default:
                break;
        }
    }

    private void initUserData() {
        this.userId = UserInfo.getInstance().getUserId();
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        setContentView(R.layout.activity_my_production);
        setViewMarginBottomToFixNavigationBar(findViewById(R.id.lv_my_production));

        findViewById(R.id.activity_my_production_back).setOnClickListener(this);
        titleWarnView = (TextView) findViewById(R.id.activity_my_production_title_warn);
        progressLayout = findViewById(R.id.activity_my_production_progress_layout);
        contentLayout = findViewById(R.id.activity_my_production_content);
        nothingLayout = findViewById(R.id.activity_my_production_nothing);
        dataBadLayout = findViewById(R.id.activity_my_production_data_bad);
        noNetworkLayout = findViewById(R.id.activity_my_production_no_network);
        maskView = findViewById(R.id.activity_my_production_mask);
        // The three fallback screens double as retry buttons; onClick routes them to a delayed
        // loadFirstPage.
        noNetworkLayout.setOnClickListener(this);
        dataBadLayout.setOnClickListener(this);
        nothingLayout.setOnClickListener(this);
        listView = (XListView) findViewById(R.id.lv_my_production);
        // Pull-to-refresh reloads page 1, and load-more requests the page after pageIndex.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadMore(true);
        adapter = new ProductionAdapter(this);
        adapter.setActionListener(actionListener);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                onPullRefresh();
            }

            @Override
            public void onLoadMore() {
                if (NetworkUtil.isNetworkConnected(MainApplication.getInstance())) {
                    // Skips a second load-more while one is in flight; otherwise pageIndex would
                    // advance twice and a page would be skipped.
                    if (listView.isLoading()) {
                        Logger.logError("", "载入中.............");
                        return;
                    }
                    loadPage(true);
                } else {
                    // When offline, both indicators stop at once and a network toast is shown,
                    // while pageIndex is left unchanged.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    ToastUtil.showResIn(ActivityMyProduct.this, R.string.network_bad, ToastUtil.defaultDuration);
                }
            }
        });
    }

    /**
     * Entry point for a full reload, used on create, on retry and on refresh events. Offline it
     * shows the no-network screen; otherwise it shows the loading screen and requests page 1.
     */
    private void loadFirstPage() {
        if (!NetworkUtil.isNetworkConnected(this)) {
            showNoNetworkView();
        } else {
            showLoadingView();
            loadPage(false);
        }
    }

    private void onPullRefresh() {
        if (NetworkUtil.isNetworkConnected(MainApplication.getInstance())) {
            loadPage(false);
        } else {
            // When offline, the indicators stop after a 500 ms delay rather than immediately,
            // while the toast is shown right away.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }, 500);
            ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.defaultDuration);
        }
    }

    private void loadPage(final boolean isLoadMore) {
        // Example: after pages 1 and 2 pageIndex is 2, so load-more asks for page 3 and a refresh
        // asks for page 1.
        pageIndex = isLoadMore ? pageIndex + 1 : 1;
        PersonalLogic.getInstance().getMyProductionList(userId, pageIndex, new PersonalCallback() {
            @Override
            public void onMyProductionLoaded(final boolean success, final MyProductionList list) {
                super.onMyProductionLoaded(success, list);
                // All list and view work is posted with runOnUiThread, which runs the task at once
                // if the callback is already on the UI thread.
                ActivityMyProduct.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The indicators stop first so that they end on every branch, including
                        // the early returns below.
                        ActivityMyProduct.this.listView.stopLoadMore();
                        ActivityMyProduct.this.listView.stopRefresh();

                        // A page counts as good only when the call succeeded, info is present,
                        // total_count is not -1 and result equals "0"; anything else takes the
                        // failure branch.
                        if (success && list != null
                                && list.info != null
                                && list.total_count != -1
                                && list.result.equalsIgnoreCase("0")) {
                            totalCount = list.total_count;
                            // The header shows the server total, not the number of rows loaded so
                            // far.
                            titleWarnView.setText(getString(R.string.my_production_total_count, "" + list.total_count));

                            if (isLoadMore) {
                                // An empty extra page marks the end: load-more is turned off and
                                // nothing is appended.
                                if (list.info.size() == 0) {
                                    ToastUtil.showIn(ActivityMyProduct.this, "没有更多数据", ToastUtil.defaultDuration);
                                    listView.setPullLoadEnable(false);
                                    return;
                                }
                                // A page shorter than 20 rows is taken as the last one. For
                                // example, 45 rows arrive as 20, 20 and 5, and load-more stops
                                // after the third page.
                                if (list.info.size() < 20) {
                                    listView.setPullLoadEnable(false);
                                }
                                productions.addAll(list.info);
                                // The adapter keeps a copy, so the list is pushed to it again
                                // after every change.
                                adapter.setProductions(productions);
                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty first page shows the nothing screen and returns before
                                // productions is cleared.
                                if (list.info.size() == 0) {
                                    showNothingView();
                                    return;
                                }
                                showContentView();
                                // A fresh load replaces the rows rather than appending, and turns
                                // load-more back on if an earlier short page turned it off.
                                productions.clear();
                                if (list.info.size() < 20) {
                                    listView.setPullLoadEnable(false);
                                } else {
                                    listView.setPullLoadEnable(true);
                                }
                                productions.addAll(list.info);
                                adapter.setProductions(productions);
                                adapter.notifyDataSetChanged();
                                // The tutorial runs only after a first page that has rows, so the
                                // list has children to animate.
                                showSwipeTutorial();
                            }
                        } else {
                            if (isLoadMore) {
                                // Undoes the increment so the next load-more asks for the same
                                // page again.
                                pageIndex--;
                                ToastUtil.showResIn(ActivityMyProduct.this, R.string.network_bad, ToastUtil.defaultDuration);
                            } else {
                                // A failed first load shows the data-bad screen only when no rows
                                // are listed; otherwise the existing rows stay visible and a toast
                                // is shown.
                                if (productions != null && productions.size() == 0) {
                                    showDataBadView();
                                } else {
                                    showContentView();
                                    ToastUtil.showResIn(ActivityMyProduct.this, R.string.network_bad, ToastUtil.defaultDuration);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    // Opens and closes the swipe menu of one row once, to show the gesture
    private void showSwipeTutorial() {
        // The flag is written only after the whole animation completes, so an early exit below
        // leaves it unset and the tutorial is tried again on a later load.
        if (PreferencesUtil.getBoolean(this, "is_animation_tip_showed", false)) {
            return;
        }
        // The mask stays up for the whole sequence: a 600 ms wait, then the expand, a close 1500
        // ms later, and 600 ms more, so it hides about 2.7 s after this call.
        maskView.setVisibility(View.VISIBLE);
        this.listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Uses the list child at index 1. If there is no such child, or it has no swipe
                // layout, the mask is removed and the flag stays unset.
                View view = listView.getChildAt(1);
                if (view == null) {
                    maskView.setVisibility(View.GONE);
                    return;
                }
                final SwipeMenuLayout swipeLayout = (SwipeMenuLayout) view.findViewById(R.id.swipe_layout);
                if (swipeLayout == null) {
                    maskView.setVisibility(View.GONE);
                    return;
                }
                swipeLayout.animateExpand(600);
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Closes the row only if it is still expanded, so a row already closed is
                        // not animated again.
                        if (swipeLayout.isExpanded()) {
                            swipeLayout.animateClose(600);
                        }
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                maskView.setVisibility(View.GONE);
                                PreferencesUtil.putBoolean(ActivityMyProduct.this, "is_animation_tip_showed", true);
                            }
                        }, 600);
                    }
                }, 1500);
            }
        }, 600);
    }

    /**
     * Ignores events that arrive once the views are missing or the activity is finishing. A
     * matching id triggers a full reload of page 1 rather than a single-row update, and ids not in
     * the list are ignored.
     */
    private void refreshIfPresent(String productionId) {
        if (listView == null || adapter == null || isFinishing()) {
            return;
        }
        for (ProductionBean production : productions) {
            if (production.getProductionId().equals(productionId)) {
                loadFirstPage();
                break;
            }
        }
    }

    private void removeProduction(String productionId) {
        // Same guard as refreshIfPresent; the removal itself is purely local, with no request.
        if (listView == null || adapter == null || isFinishing()) {
            return;
        }
        removeProductionById(productionId);
    }

    /**
     * Receives row actions from ProductionAdapter, and AppUtil.isRapidClick drops repeated taps
     * before either branch runs.
     */
    private ProductionAdapter.OnProductionActionListener actionListener = new ProductionAdapter.OnProductionActionListener() {
        @Override
        public void onProductionAction(ProductionBean productionBean, int type) {
            if (AppUtil.isRapidClick()) {
                return;
            }
            switch (type) {
                // edit button of a row
                case 1:
                    // Local fonts are checked against the production's zk value before its package
                    // is downloaded using the user id, production id, date and zip path.
                    ProductManager.getInstance().checkLocalFonts(productionBean.zk);
                    ProductManager.getInstance().downloadFontPackage(ActivityMyProduct.this, String.valueOf(userId),
                            productionBean.production_id, productionBean.date, productionBean.s_zip_path);
                    EventReporter.reportEvent(ActivityMyProduct.this, null, 165);
                    break;
                // delete button of a row
                case 2:
                    EventReporter.reportEvent(ActivityMyProduct.this, null, 164);
                    // ProductManager asks for confirmation. On success it hands back the deleted
                    // id as a String, and that row is removed from both lists.
                    ProductManager.getInstance().confirmDeleteProduction(ActivityMyProduct.this, productionBean.production_id, userId, new ResultCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            String productionId = (String) obj;
                            onDeleted(productionId);
                        }

                        public void onDeleted(String productionId) {
                            removeProductionById(productionId);
                            ToastUtil.show("字说已删除");
                        }

                        @Override
                        public void onFailure(String obj) {
                            ToastUtil.show("删除失败");
                        }

                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each show*View method makes exactly one state layout visible and hides the other four, and
     * titleWarnView is shown only with the content layout. The try/catch keeps a missing view from
     * crashing the activity.
     */
    private void showLoadingView() {
        try {
            noNetworkLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            titleWarnView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            nothingLayout.setVisibility(View.GONE);
            dataBadLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDataBadView() {
        try {
            noNetworkLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            titleWarnView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            nothingLayout.setVisibility(View.GONE);
            dataBadLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNoNetworkView() {
        try {
            noNetworkLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            titleWarnView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            nothingLayout.setVisibility(View.GONE);
            dataBadLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNothingView() {
        try {
            noNetworkLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            titleWarnView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            nothingLayout.setVisibility(View.VISIBLE);
            dataBadLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showContentView() {
        try {
            noNetworkLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            titleWarnView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            nothingLayout.setVisibility(View.GONE);
            dataBadLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first row with this id from productions and from the adapter, and shows the
     * nothing screen once productions is empty. It then lowers totalCount by one for the title, so
     * 12 becomes 11.
     */
    private void removeProductionById(String productionId) {
        if (productions != null) {
            int idx = -1;
            for (int i = 0; i < productions.size(); i++) {
                if (productions.get(i).getProductionId().equals(productionId)) {
                    idx = i;
                    break;
                }
            }
            if (idx >= 0) {
                productions.remove(idx);
            }
        }
        adapter.removeProduction(productionId);
        if (productions.size() == 0) {
            showNothingView();
        }

        titleWarnView.setText(getString(R.string.my_production_total_count, "" + --totalCount));
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen. Any fallback screen retries by showing the loading view and
        // calling loadFirstPage 500 ms later, which checks the network again.
        switch (v.getId()) {
            case R.id.activity_my_production_back:
                onBackPressed();
                break;
            case R.id.activity_my_production_data_bad:
            case R.id.activity_my_production_no_network:
            case R.id.activity_my_production_nothing:
                showLoadingView();
                progressLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadFirstPage();
                    }
                }, 500);
                break;
            default:
                break;
        }
    }
}
