/*
 * Fetches the product feed (list type 2) through FontApiClient into a ProductListAdapter and swaps
 * between loading, empty, no-network, error and list screens. onCreateView builds the list and
 * starts a full-screen load. Pull-to-refresh and load-more both call loadData, which refuses to
 * overlap requests through isLoading and continues paging from the id and time of the last item
 * held. dataList is what the adapter is always rebuilt from. The fragment listens on EventBus from
 * onCreate until onDestroy and applies type 2 refresh events to the item whose product_id matches.
 */
package com.dalnezo.makefont.main.secondpages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.commbean.DynamicBean;
import com.dalnezo.makefont.commbean.PageState;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 应用作品列表
 */
public class ProductListFragment extends Fragment implements View.OnClickListener {
    /**
     * Saved in onAttach so onCreateView can build the layout manager with it.
     */
    private Context context;
    private XRecyclerView recyclerView;
    /* 正在加载页面 */
    private View loadingView;
    /* 无网络页面 */
    private RelativeLayout noNetLayout;
    /* 无数据页面 */
    private RelativeLayout noDataLayout;
    /* 数据错误加载失败页面 */
    private RelativeLayout dataBadLayout;
    /**
     * Set when a request starts and cleared in both callbacks; calls made while it is set return
     * early.
     */
    private boolean isLoading;

    private ProductListAdapter adapter;
    /**
     * Every request sends this value. It stays 1 unless the arguments contain "isNew", which makes
     * it 2; further pages come from the last item's id and time, not from this number.
     */
    private int page = 1;
    /**
     * All items currently shown, in order; each change is pushed to the adapter through setData.
     */
    private ArrayList<DynamicBean> dataList = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Events are received for the fragment's whole lifetime; onDestroy removes the
        // registration.
        EventBus.getDefault().register(this);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("isNew")) {
                page = 2;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main_fontdraft_list, container, false);
        recyclerView = (XRecyclerView) root.findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // 刷新动画的样式
        recyclerView.setRefreshProgressStyle(22);
        // 加载更多的动画样式
        recyclerView.setLoadingMoreProgressStyle(7);
        // 设置刷新header的顶部高度
        recyclerView.setRefreshHeaderTopHeight(-100);
        recyclerView.setFooterPadding(DensityUtil.dip2px(20), DensityUtil.dip2px(20));
        // 绑定加载刷新监听
        recyclerView.setLoadingListener(loadingListener);
        adapter = new ProductListAdapter();
        // Starts with no rows until the first successful load.
        recyclerView.setAdapter(adapter);

        this.loadingView = root.findViewById(R.id.rl_loading);
        this.noNetLayout = (RelativeLayout) root.findViewById(R.id.no_net_rl);
        this.noDataLayout = (RelativeLayout) root.findViewById(R.id.no_data_rl);
        this.dataBadLayout = (RelativeLayout) root.findViewById(R.id.data_bad_rl);
        // Tapping the no-network or error screen retries through onClick.
        this.noNetLayout.setOnClickListener(this);
        this.dataBadLayout.setOnClickListener(this);

        // Every view creation begins with a full-screen load.
        loadData(true, true);

        return root;
    }

    /**
     * 动态列表
     *
     * @param showLoading true：切换页面，状态提示，false：recyclerView显示，弹框
     * @param isRefresh   true:刷新，false:加载更多
     */
    public void loadData(final boolean showLoading, final boolean isRefresh) {
        // When offline, a full-screen call shows the no-network page, while a pull gesture only
        // gets a toast and has both footer and header spinners stopped.
        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            if (showLoading) {
                showState(PageState.PageStates.NetError);
            } else {
                ToastUtil.showRes(R.string.network_bad);
                recyclerView.loadMoreComplete();
                recyclerView.refreshComplete();
            }
            return;
        }
        // During a running request a new refresh only closes its header; a new load-more returns
        // without touching the footer.
        if (isLoading) {
            if (isRefresh) {
                recyclerView.refreshComplete();
            }
            return;
        }
        if (showLoading) {
            showState(PageState.PageStates.Loading);
        }
        isLoading = true;
        String lastDynamicId;// 二次加载时需要留最后一条的dyviewId
        String lastItemTime;

        // A refresh, or an empty list, sends blank cursors; otherwise the last item's dynamic_id
        // and date tell the server where to resume.
        if (isRefresh || dataList == null || dataList.size() == 0) {
            lastDynamicId = "";
            lastItemTime = "";
        } else {
            lastDynamicId = dataList.get(dataList.size() - 1).dynamic_id;
            lastItemTime = "" + dataList.get(dataList.size() - 1).date;
        }

        // Identical to the draft request apart from the list type 2.
        FontApiClient.getInstance().getDynamicList(2, page, lastDynamicId, lastItemTime, new ResultCallback<ArrayList<DynamicBean>>() {
            @Override
            public void onSuccess(ArrayList<DynamicBean> list) {
                isLoading = false;
                if (isRefresh) {// 下拉刷新
                    recyclerView.refreshComplete();
                    // Because dataList is emptied first, filterNewItems has nothing to compare
                    // against and the whole response is kept.
                    if (dataList != null)
                        dataList.clear();
                    if (list == null || list.size() <= 0) {
                        // An empty response shows the empty page; the adapter keeps its earlier
                        // rows behind it.
                        showState(PageState.PageStates.Empty);
                    } else {
                        showState(PageState.PageStates.Normal);
                        dataList = filterNewItems(list);
                        adapter.setData(dataList);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    recyclerView.loadMoreComplete();
                    // Fewer than 20 items marks the end: for 7 returned items the new ones are
                    // added and the footer then reports no more data. A null or empty response
                    // just marks the end.
                    if (list == null || list.size() < 20) {
                        if (list != null && list.size() > 0) {
                            dataList.addAll(filterNewItems(list));
                            adapter.setData(dataList);
                            adapter.notifyDataSetChanged();
                        }
                        ToastUtil.show("没有更多了");
                        recyclerView.setNoMore(true);
                        recyclerView.setNoMoreHint("—— 我是底线 ——");
                    } else {
                        dataList.addAll(filterNewItems(list));
                        adapter.setData(dataList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                isLoading = false;
                recyclerView.loadMoreComplete();
                recyclerView.refreshComplete();
                // A failed first full-screen load shows the error page; any other failure gets a
                // generic toast and keeps the current list.
                if (isRefresh && showLoading) {
                    showState(PageState.PageStates.Error);
                } else {
                    ToastUtil.show("数据加载失败");
                }
            }
        });
    }

    /**
     * @param list 去除重复数据
     */

    private ArrayList<DynamicBean> filterNewItems(ArrayList<DynamicBean> list) {
        // Drops incoming items whose dynamic_id is already held in dataList and keeps the rest in
        // order. Each incoming item scans all of dataList, so 20 against 300 held costs up to 6000
        // comparisons. Repeats within list are kept.
        ArrayList<DynamicBean> result = new ArrayList<>();
        for (DynamicBean bean :
                list) {
            boolean isNew = true;
            for (DynamicBean bean1 :
                    dataList) {
                if (bean.dynamic_id.equals(bean1.dynamic_id)) {
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                result.add(bean);
            }
        }
        return result;
    }

    /**
     * Known states show exactly one of the five views; an unlisted state changes nothing.
     */
    private void showState(final PageState.PageStates state) {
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
                noDataLayout.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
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
            case R.id.no_net_rl:
            case R.id.data_bad_rl:// 数据加载错误或者无网络
                // Offline, the loading page flashes for 500 ms before the no-network page comes
                // back, so the tap visibly does something; online, a full reload runs.
                if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                    showState(PageState.PageStates.Loading);
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showState(PageState.PageStates.NetError);
                        }
                    }, 500);
                } else {
                    loadData(true, true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Pull gestures keep the list visible and report problems by toast.
     */
    private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {// 下拉刷新
            loadData(false, true);
        }

        @Override
        public void onLoadMore() {// 上拉加载下一页
            loadData(false, false);
        }
    };

    /**
     * EventBus delivers this on the main thread, so the adapter is updated in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEventRefresh event) {
        // Handles only type 2, the event posted after a successful like.
        if (event.getType() == 2) {
            refreshItem(event);
        }
    }

    /**
     * 刷新item中点赞状态
     */
    private void refreshItem(MessageEventRefresh event) {
        // Matches the string form of each item's product_id against the event's production id. The
        // first match whose isZan() is false has is_good set to 0 and the adapter is rebuilt; an
        // empty id skips the search. Exceptions are printed and ignored.
        try {
            if (!TextUtils.isEmpty(event.getProduction_id())) {
                for (DynamicBean bean :
                        dataList) {
                    if (("" + bean.product_id).equals(event.getProduction_id())) {
                        if (!bean.isZan()) {
                            bean.is_good = 0;
                            adapter.setData(dataList);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
