/*
 * One page of the orders screen, which loads either purchase orders (orderType 1, through
 * ProductManager.fetchMyOrders) or font-creation orders (orderType 2, through
 * FontApiClient.getFontCreateOrders). initData picks the type from the "isServiceBuy" argument,
 * installs the matching adapter and starts the first load. Pull-to-refresh, load-more and the
 * retry overlays all go through loadOrders, which tracks the page number and uses the loading flag
 * to block overlapping requests. Each result is merged into this fragment's item list, pushed to
 * the adapter, and ends with showState choosing one of five views to show.
 */
package com.dalnezo.makefont.personal.orders;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ProductManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.fragment.BaseFragment;
import com.dalnezo.makefont.commbean.PageState;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.javaBean.FontCreateOrders;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

/**
 * 个人中心 - 订单列表
 *
 */
public class OrdersListFragment extends BaseFragment implements View.OnClickListener {
    private XRecyclerView recyclerView;
    private View loadingView;
    private RelativeLayout noNetLayout;
    private RelativeLayout noDataLayout;
    private RelativeLayout dataBadLayout;
    /**
     * Set when a request starts and cleared in both callbacks. While it is true, loadOrders
     * returns at once without touching the refresh indicators.
     */
    private boolean loading;
    /**
     * The page number sent to the server. A clearing load resets it to 1 for purchase orders or 0
     * for creation orders, and each load-more adds one first. For example, for type 2 the first
     * load asks for page 0 and the first load-more asks for page 1.
     */
    private int page;
    private int orderType = 1; // 1-字体订单 2-造字订单
    private Context context;
    private PurchaseOrderAdapter purchaseAdapter;
    private FontCreateOrderAdapter createOrderAdapter;

    private ArrayList<MainMyFontsWrittenItem> purchaseItems = new ArrayList<>();
    private ArrayList<FontCreateOrders.FontCreateOrdersItem> createOrderItems = new ArrayList<>();

    @Override
    public void onAttach(Context context){
        // Stored before super so createView can build its LinearLayoutManager with this context.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_fontdraft_list;
    }

    @Override
    public boolean isStateEnabled() {
        // Returns false to the base class, and this fragment switches its own loading, empty,
        // error and no-network views through showState.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View root = super.createView(inflater);
        recyclerView = (XRecyclerView) root.findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        //设置下拉刷新的位置
        recyclerView.setRefreshHeaderTopHeight(-100);
        recyclerView.setFooterPadding(DensityUtil.dp(20), DensityUtil.dp(20));
        loadingView = root.findViewById(R.id.rl_loading);
        noNetLayout = (RelativeLayout) root.findViewById(R.id.no_net_rl);
        noDataLayout = (RelativeLayout) root.findViewById(R.id.no_data_rl);
        dataBadLayout = (RelativeLayout) root.findViewById(R.id.data_bad_rl);
        return root;
    }

    @Override
    public void initData(Bundle savestate) {
        Bundle bundle  = getArguments();
        // Only the key's presence matters, so any value under "isServiceBuy" selects creation
        // orders.
        if (bundle != null && bundle.containsKey("isServiceBuy")) {
            orderType = 2;
        }
        // Only one of the two adapters is ever created, and the callbacks in loadOrders use the
        // one that matches orderType.
        if (orderType == 1) {
            purchaseAdapter = new PurchaseOrderAdapter();
            recyclerView.setAdapter(purchaseAdapter);
        } else {
            createOrderAdapter = new FontCreateOrderAdapter();
            recyclerView.setAdapter(createOrderAdapter);
        }
        recyclerView.setLoadingListener(refreshListener);
        noNetLayout.setOnClickListener(this);
        dataBadLayout.setOnClickListener(this);

        // The first load clears and shows the full-page Loading view instead of the
        // pull-to-refresh header.
        loadOrders(true, true);
    }

    private XRecyclerView.LoadingListener refreshListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            // A pull-to-refresh resets to the first page but does not replace the list with the
            // Loading view, and when offline it shows a toast instead.
            loadOrders(false, true);
        }

        @Override
        public void onLoadMore() {
            loadOrders(false, false);
        }
    };

    /**
     * 展示订单
     * @param stateEnable 当前页面状态栏空间是否使用State
     * @param clear 是否清空已有数据
     */
    public void loadOrders(boolean stateEnable, final boolean clear) {
        // The network check runs before the loading check. Offline, a state-enabled load shows the
        // NetError page; otherwise a toast is shown and both refreshComplete and loadMoreComplete
        // are called, because the caller could be either gesture. page and loading are left
        // untouched.
        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            if (stateEnable) {
                showState(PageState.PageStates.NetError);
            } else {
                ToastUtil.showRes(R.string.network_bad);
                recyclerView.loadMoreComplete();
                recyclerView.refreshComplete();
            }
            return;
        } else if (loading) {
            return;
        } else if (stateEnable) {
            showState(PageState.PageStates.Loading);
        }
        loading = true;
        if (clear) {
            page = orderType == 1 ? 1 : 0;
        } else {
            // The page is advanced before the request and is not rolled back if the request fails,
            // so the next load-more asks for the page after it.
            page++;
        }
        if (orderType == 1) {
            ProductManager.getInstance().fetchMyOrders(page, "" + UserInfo.getInstance().getUserId(), new ResultCallback<ArrayList<MainMyFontsWrittenItem>>() {
                @Override
                public void onSuccess(ArrayList<MainMyFontsWrittenItem> resultList) {
                    // A clearing load replaces the list, and a load-more (else branch) appends to
                    // it.
                    if (clear) {
                        purchaseItems.clear();
                        purchaseItems.addAll(resultList);
                        purchaseAdapter.setItems(purchaseItems);
                        purchaseAdapter.notifyDataSetChanged();
                        //完成下拉刷新
                        recyclerView.refreshComplete();
                        // A short page ends paging: 20 results leave load-more enabled, while 19
                        // mark no more.
                        recyclerView.setNoMore(resultList.size() < 20);
                        if (purchaseItems.size() == 0) {
                            // An empty first page shows the no-data view instead of an empty list.
                            showState(PageState.PageStates.Empty);
                        } else {
                            showState(PageState.PageStates.Normal);
                        }
                    } else {
                        recyclerView.loadMoreComplete();
                        purchaseItems.addAll(resultList);
                        purchaseAdapter.setItems(purchaseItems);
                        purchaseAdapter.notifyDataSetChanged();
                        recyclerView.setNoMore(resultList.size() < 20);
                        showState(PageState.PageStates.Normal);
                    }
                    loading = false;
                }

                @Override
                public void onFailure(String error) {
                    // On a clearing load, existing rows are kept and only the refresh spinner
                    // stops. With no rows, the data-error view replaces the list, and tapping it
                    // retries.
                    if (clear) {
                        if (purchaseItems.size() > 0) {
                            recyclerView.refreshComplete();
                        } else {
                            showState(PageState.PageStates.Error);
                        }
                    } else {
                        recyclerView.loadMoreComplete();
                    }
                    loading = false;
                }
            });
        } else {
            FontApiClient.getInstance().getFontCreateOrders(String.valueOf(page), new ResultCallback<FontCreateOrders>() {
                @Override
                public void onSuccess(FontCreateOrders resultObj) {
                    if (clear) {
                        createOrderItems.clear();
                        // A null list is treated as no orders, so the list is cleared and the
                        // Empty view is shown, but setNoMore is not called in that case.
                        if (resultObj.FontOrderList != null) {
                            createOrderItems.addAll(resultObj.FontOrderList);
                        }
                        createOrderAdapter.setItems(createOrderItems);
                        createOrderAdapter.notifyDataSetChanged();
                        //完成下拉刷新
                        recyclerView.refreshComplete();
                        if (resultObj.FontOrderList != null) {
                            recyclerView.setNoMore(resultObj.FontOrderList.size() < 20);
                            if (resultObj.FontOrderList.size() == 0) {
                                showState(PageState.PageStates.Empty);
                            } else {
                                showState(PageState.PageStates.Normal);
                            }
                        } else {
                            showState(PageState.PageStates.Empty);
                        }
                    } else {
                        recyclerView.loadMoreComplete();
                        if (resultObj.FontOrderList != null) {
                            createOrderItems.addAll(resultObj.FontOrderList);
                        }
                        createOrderAdapter.setItems(createOrderItems);
                        createOrderAdapter.notifyDataSetChanged();
                        // On load-more, a null list leaves both the items and the no-more flag as
                        // they were.
                        if (resultObj.FontOrderList != null) {
                            recyclerView.setNoMore(resultObj.FontOrderList.size() < 20);
                        }
                        showState(PageState.PageStates.Normal);
                    }
                    loading = false;
                }

                @Override
                public void onFailure(String error) {
                    if (clear) {
                        if (createOrderItems.size() > 0) {
                            recyclerView.refreshComplete();
                        } else {
                            showState(PageState.PageStates.Error);
                        }
                    } else {
                        recyclerView.loadMoreComplete();
                    }
                    loading = false;
                }
            });
        }
    }

    /**
     * 切换当前页面各种状态
     * @param state
     */
    private void showState(PageState.PageStates state) {
        // Each case sets all five views and leaves exactly one visible: Normal shows the list, and
        // the other cases show their own overlay. The default case changes nothing.
        switch (state) {
            case Empty:
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                dataBadLayout.setVisibility(View.GONE);
                break;
            case Error:
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                dataBadLayout.setVisibility(View.VISIBLE);
                break;
            case Normal:
                recyclerView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                dataBadLayout.setVisibility(View.GONE);
                break;
            case NetError:
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                dataBadLayout.setVisibility(View.GONE);
                break;
            case Loading:
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                noNetLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                dataBadLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.data_bad_rl:
            case R.id.no_net_rl: {
                // Offline, the retry makes no request. It shows the Loading view for 500 ms and
                // then puts NetError back.
                if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                    showState(PageState.PageStates.Loading);
                    recyclerView.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            showState(PageState.PageStates.NetError);
                        }
                    }, 500);
                } else {
                    // Online, the retry is a full clearing reload behind the Loading view.
                    loadOrders(true, true);
                }
                break;
            }
            default:
                break;
        }
    }
}
