/*
 * Shows the signed-in user's order history as a paged list, fetched through
 * ProductManager.fetchMyOrders. onCreate registers for EventBus, builds the views and starts the
 * first load. Pull-to-refresh reloads page 1 and replaces the list, while scrolling to the end
 * appends the next page. Both paths share the page counter and the loading flag: a successful
 * fetch advances page, and loading stops a second refresh or load-more from starting while one is
 * pending. Each show method makes one of five views visible (list, spinner, empty, no-network or
 * error) and hides the rest.
 */
package com.dalnezo.makefont.alipay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ProductManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;
import com.dalnezo.makefont.product.MessageEventActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderListActivity extends BaseActivity implements View.OnClickListener {
    private XRecyclerView recyclerView;
    private RelativeLayout waitingLayout;
    private View noDataView;
    private RelativeLayout noNetLayout;
    private RelativeLayout dataErrorLayout;

    /**
     * Every order fetched so far, in page order; the adapter receives a copy of it after each
     * change.
     */
    private ArrayList<MainMyFontsWrittenItem> orders = new ArrayList<>(); //总的交易记录
    private OrderListAdapter adapter;
    /**
     * Next page to request, starting at 1; it is reset to 1 before a full reload and advanced only
     * after a successful fetch, so a failed load-more asks for the same page again.
     */
    private int page = 1;
    /**
     * True while a fetch is pending; refresh and load-more check it so that they don't start a
     * second request.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with EventBus; onDestroy unregisters it, so the two calls must
        // stay paired.
        setupSlidingPane();
        initViews();
        loadOrders();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEventActivity event) {
        // Type 1 carrying this class's simple name asks this screen to close; events naming other
        // screens are ignored.
        if (event.getType() == 1) {
            if (TextUtils.equals(OrderListActivity.class.getSimpleName(), event.getName())) {
                finish();
            }
        }
    }

    private void setupSlidingPane() {
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        setContentView(R.layout.activity_order_list);
        findViewById(R.id.activity_order_list_back).setOnClickListener(this);

        recyclerView = (XRecyclerView) findViewById(R.id.activity_order_list_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setRefreshHeaderTopHeight(-100);
        recyclerView.setFooterPadding(DensityUtil.dp2px(20), DensityUtil.dp2px(20));

        recyclerView.setLoadingListener(loadMoreListener);
        adapter = new OrderListAdapter();
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);

        waitingLayout = (RelativeLayout) findViewById(R.id.activity_order_list_waiting);
        noDataView = findViewById(R.id.activity_order_list_no_data);

        noNetLayout = (RelativeLayout) findViewById(R.id.activity_order_list_no_net_rl);
        noNetLayout.setOnClickListener(this);
        dataErrorLayout = (RelativeLayout) findViewById(R.id.activity_order_list_data_bad_rl);
        dataErrorLayout.setOnClickListener(this);
    }

    private void loadOrders() {
        showWaiting();
        // With no network the spinner stays up for 500 ms before the no-network view replaces it,
        // and no request is made and loading is not set.
        if(!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())){
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNoNet();
                }
            },500);

            return;
        }
        loading = true;
        page = 1;
        requestOrders();
    }

    /**
     * Loads the current page and replaces the shown orders with it.
     */
    private void requestOrders() {
        ProductManager.getInstance().fetchMyOrders(page, "" + UserInfo.getInstance().getUserId(), new ResultCallback<ArrayList<MainMyFontsWrittenItem>>() {
            @Override
            public void onSuccess(ArrayList<MainMyFontsWrittenItem> mainMyFontsWrittenItems) {
                // Replaces rather than appends, because the first load and pull-to-refresh both
                // fetch page 1.
                orders.clear();
                orders.addAll(mainMyFontsWrittenItems);
                adapter.setOrders(orders);
                adapter.notifyDataSetChanged();
                recyclerView.refreshComplete();
                // A page shorter than 20 items is taken as the last one: 20 items keep load-more
                // enabled, 13 turn it off.
                recyclerView.setNoMore(mainMyFontsWrittenItems.size() < 20);

                if (orders.size() == 0) {
                    showNoData();
                } else {
                    showList();
                }

                loading = false;
                // After page 1 loads, page becomes 2, which is what the next load-more requests.
                page++;
            }

            @Override
            public void onFailure(String errorMessage) {
                // If orders are already shown, a failed refresh keeps them and only closes the
                // refresh header; with nothing shown, the error view offers a retry. page stays
                // unchanged.
                if (orders.size() > 0) {
                    recyclerView.refreshComplete();
                } else {
                    showDataError();
                }
                loading = false;
            }
        });
    }

    private XRecyclerView.LoadingListener loadMoreListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            // Offline, a refresh only closes the header and shows a toast, and the current list
            // stays.
            if (!NetworkUtil.isNetworkAvailable(OrderListActivity.this)) {
                recyclerView.refreshComplete();
                ToastUtil.showRes(R.string.network_bad);
                return;
            }
            // If a fetch is pending, the header closes at once and no second request starts.
            if (!loading) {
                loading = true;
                page = 1;
                requestOrders();
            } else {
                recyclerView.refreshComplete();
            }
        }

        @Override
        public void onLoadMore() {
            if (!NetworkUtil.isNetworkAvailable(OrderListActivity.this)) {
                recyclerView.loadMoreComplete();
                ToastUtil.showRes(R.string.network_bad);
                return;
            }
            // While a fetch is pending, this load-more request is dropped.
            if (!loading) {
                loading = true;
                loadMoreOrders();
            }
        }
    };

    /**
     * Fetches the page numbered by page and appends it to orders; it depends on requestOrders
     * having already moved page past what is shown.
     */
    private void loadMoreOrders() {
        ProductManager.getInstance().fetchMyOrders(page, "" + UserInfo.getInstance().getUserId(), new ResultCallback<ArrayList<MainMyFontsWrittenItem>>() {
            @Override
            public void onSuccess(ArrayList<MainMyFontsWrittenItem> mainMyFontsWrittenItems) {
                recyclerView.loadMoreComplete();
                orders.addAll(mainMyFontsWrittenItems);
                adapter.setOrders(orders);
                adapter.notifyDataSetChanged();
                recyclerView.setNoMore(mainMyFontsWrittenItems.size() < 20);

                // The list view stays visible even when the appended page is empty, because the
                // earlier pages are still in it.
                showList();
                loading = false;
                page++;
            }

            @Override
            public void onFailure(String errorMessage) {
                // On failure only the footer is closed, and page is not advanced.
                recyclerView.loadMoreComplete();
                loading = false;
            }
        });
    }

    private OrderListAdapter.OnOrderClickListener itemClickListener = new OrderListAdapter.OnOrderClickListener() {
        @Override
        public void onOrderClick(MainMyFontsWrittenItem dbItem) {
            // Logs event 183, then opens OrderDetailActivity with the order number and
            // show_entrance set to true.
            EventReporter.reportEvent(OrderListActivity.this, null, 183);
            startActivity(new Intent(OrderListActivity.this, OrderDetailActivity.class)
                    .putExtra("order_num", dbItem.getOrdernum())
                    .putExtra("show_entrance", true));
        }
    };

    /**
     * Each show method makes one of the five state views visible and hides the other four, so a
     * new state view must be added to all five.
     */
    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        waitingLayout.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        dataErrorLayout.setVisibility(View.GONE);
    }

    private void showNoData() {
        recyclerView.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        noNetLayout.setVisibility(View.GONE);
        dataErrorLayout.setVisibility(View.GONE);
    }

    private void showWaiting() {
        recyclerView.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        dataErrorLayout.setVisibility(View.GONE);
    }

    private void showNoNet() {
        recyclerView.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.VISIBLE);
        dataErrorLayout.setVisibility(View.GONE);
    }

    private void showDataError() {
        recyclerView.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        dataErrorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_order_list_back:
                onBackPressed();
                break;

            // Tapping either the no-network view or the error view retries through the full
            // loadOrders path, including the spinner and the network check.
            case R.id.activity_order_list_no_net_rl:
            case R.id.activity_order_list_data_bad_rl:
                loadOrders();
                break;
        }
    }

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }
}
