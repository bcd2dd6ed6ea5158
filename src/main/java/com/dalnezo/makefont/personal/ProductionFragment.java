/*
 * Shows one user's works in a paged, pull-to-refresh XListView and keeps the list and its tab
 * title in step with EventBus events. onCreateView finds the views, reads targetUserId from the
 * arguments and starts the first load. loadProductions then fetches pages through PersonalLogic,
 * passing the id of the last loaded work as the cursor for the next page. Results are applied on
 * the UI thread. A first load or refresh replaces productionList, a load-more appends to it, and
 * the adapter is built over that same list. Exactly one of the list and the four status layouts is
 * shown at a time through the show methods.
 */
package com.dalnezo.makefont.personal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.ProductionBean;
import com.dalnezo.makefont.commbean.ProductionBeanList;
import com.dalnezo.makefont.commbean.TypefaceBean;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.ShareDialog;
import com.dalnezo.makefont.commview.XListView;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.UrlBuilder;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The host activity must be an ActivityHomePage, because result handling, removal and sharing cast
 * getActivity() to it and update its tab 0.
 */
public class ProductionFragment extends Fragment implements View.OnClickListener {

    private XListView listView;
    /**
     * Created only after the first non-empty load; until then it is null, and the event handlers
     * use that to skip updates.
     */
    private ProductListAdapter adapter;

    private RelativeLayout waitingLayout;
    private RelativeLayout noNetLayout;
    private RelativeLayout noDataLayout;
    private RelativeLayout dataBadLayout;

    private int targetUserId;
    private int currentUserId;
    /**
     * Holds the total the server sends in procount; removeProduction decrements it to relabel the
     * tab without a reload.
     */
    private int productionCount;
    /**
     * Paging cursor: the production_id of the last item in productionList, or empty to ask for the
     * first page. For example, after a first page ending with id "p20", the next load-more request
     * passes "p20".
     */
    private String lastProductionId;
    /**
     * Shared with the adapter and cleared and refilled in place, so the adapter sees each change
     * once notifyDataSetChanged is called.
     */
    private ArrayList<ProductionBean> productionList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, not the view's, so events can arrive before
        // any list has been built; the handlers guard for that.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home_page_production_old, container, false);
        initViews(view);
        initData();
        bindListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate so the bus keeps no reference after the
        // fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEventRefresh event) {
        // Type 1 bumps a share count, 2 sets a good count, 5 reloads if the work is listed and 6
        // drops the work; any other type is ignored.
        switch (event.getType()) {
            case 1:
                String productionId = event.getProduction_id();
                incrementShareCount(productionId);
                break;
            case 2:
                String _productionId = event.getProduction_id();
                int goodCount = event.getGood_count();
                updateGoodCount(_productionId, goodCount);
                break;
            case 5:
                String refresh_production_id = event.getProduction_id();
                refreshProduction(refresh_production_id);
                break;
            case 6:
                String remove_production_id = event.getProduction_id();
                removeProduction(remove_production_id);
                break;
            default:
                break;
        }
    }

    private void initViews(View view) {
        waitingLayout = (RelativeLayout) view.findViewById(R.id.layout_waitings);
        noNetLayout = (RelativeLayout) view.findViewById(R.id.no_net_rl);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.no_data_rl);
        dataBadLayout = (RelativeLayout) view.findViewById(R.id.data_bad_rl);
        listView = (XListView) view.findViewById(R.id.home_page_production_lv);
        // Both gestures start enabled; a page shorter than 20 later turns load-more off.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadMore(true);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                /*
                 * 下拉刷新：
                 * 1.网络状态监测
                 * 2.开始刷新
                 */
                ProductionFragment.this.refreshList();
            }

            @Override
            public void onLoadMore() {
                /*
                 * 上拉加载更多
                 * 1.网络状态监测
                 * 2.加载中判断
                 * 3.加载更多
                 */
                if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                    // A load that is already running is not started again, so the same cursor is
                    // not requested twice at once.
                    if (listView.isLoadingMore()) {
                        Logger.logError("", "载入中.............");
                    } else {
                        loadProductions(true);
                    }
                } else {
                    // Without network both loaders are stopped at once so the list does not stay
                    // in its loading state.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    ToastUtil.showResIn(getActivity(), R.string.network_bad, ToastUtil.defaultDuration);
                }
            }
        });
    }

    private void initData() {
        // targetUserId from the arguments overrides any value set earlier through setTargetUserId;
        // without arguments that earlier value stays.
        if (isAdded()) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                targetUserId = bundle.getInt("targetUserId");
            }
        }

        currentUserId = UserInfo.getInstance().getUserId();
        // An empty cursor and a new empty list make the first request fetch from the start.
        lastProductionId = "";
        productionList = new ArrayList<ProductionBean>();

        //判断网络状态
        if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            loadProductions(false);
        } else {
            // Only the status layouts are switched here; the list view keeps the visibility set in
            // the layout.
            waitingLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        noNetLayout.setOnClickListener(this);
        dataBadLayout.setOnClickListener(this);
    }

    /**
     * 加载作品列表
     *
     * @param moreLoading 是否为加载更多
     */
    private void loadProductions(final boolean moreLoading) {
        // moreLoading only decides how the result is applied; the request itself differs only
        // through lastProductionId, which refreshList and onRetry reset to empty.
        PersonalLogic.getInstance().getHomePageProductionList(currentUserId, targetUserId, lastProductionId, new PersonalCallback() {
            @Override
            public void onProductionListLoaded(final boolean success, final ProductionBeanList list) {
                super.onProductionListLoaded(success, list);

                // With no activity the result is dropped, since neither the UI thread hop nor the
                // views are available.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failure path: if the result is missing or unsuccessful on a first load
                        // with nothing listed, the error layout with its retry tap is shown;
                        // otherwise the current rows stay and only a toast appears.
                        if (isAdded() && !(success && list != null)) {
                            listView.stopLoadMore();
                            listView.stopRefresh();
                            if (!moreLoading && productionList != null && productionList.size() == 0) {
                                showDataBad();//数据加载失败
                            } else {
                                ToastUtil.showResIn(getActivity(), R.string.network_bad, ToastUtil.defaultDuration);
                            }
                        }
                        if (success && list != null && isAdded()) {
                            listView.stopLoadMore();
                            listView.stopRefresh();
                            // procount arrives as text and must hold a decimal integer for
                            // Integer.valueOf; a null or empty value leaves the count and tab
                            // title unchanged.
                            if (!TextUtils.isEmpty(list.procount)) {
                                productionCount = Integer.valueOf(list.procount);
                                ((ActivityHomePage) getActivity()).updateTabTitle(0, getString(R.string.home_page_production, "" + list.procount));
                            }
                            if (list.prolist != null) {
                                if (moreLoading) {
                                    // 20 is the full page size, so a shorter page means the end is
                                    // reached: load-more is switched off and the footer redrawn.
                                    // For example, 7 new rows are still appended, while 0 rows
                                    // shows the no-more toast and returns before the cursor moves.
                                    if (list.prolist.size() < 20) {
                                        listView.setPullLoadEnable(false);
                                        listView.resetFooter();
                                        listView.setHomepage(true);
                                        listView.updateFooter();
                                        if (list.prolist.size() == 0) {
                                            ToastUtil.showIn(getActivity(), "没有更多数据", ToastUtil.defaultDuration);
                                            return;
                                        }
                                    }
                                    // The cursor moves to the last new row so the next load-more
                                    // continues after it.
                                    lastProductionId = list.prolist.get(list.prolist.size() - 1).production_id;
                                    productionList.addAll(list.prolist);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // An empty first page shows the empty layout and leaves
                                    // productionList and the adapter as they were.
                                    if (list.prolist.size() == 0) {
                                        showNoData();//暂无数据
                                    } else {
                                        showList();
                                        // Cleared only once a non-empty page has arrived, so a
                                        // failed refresh keeps the rows on screen.
                                        productionList.clear();
                                        if (list.prolist.size() < 20) {
                                            listView.setPullLoadEnable(false);
                                            listView.resetFooter();
                                            listView.setHomepage(true);
                                            listView.updateFooter();
                                        } else {
                                            // A full page of 20 turns load-more back on, undoing a
                                            // switch-off left by an earlier short page.
                                            listView.setPullLoadEnable(true);
                                            listView.setAutoLoadMore(true);
                                        }
                                        lastProductionId = list.prolist.get(list.prolist.size() - 1).production_id;
                                        productionList.addAll(list.prolist);

                                        // A new adapter is built on every first load or refresh
                                        // and gets the share listener before it is attached.
                                        adapter = new ProductListAdapter(getActivity(), productionList);
                                        adapter.setOnShareListener(shareListener);
                                        listView.setAdapter(adapter);
                                    }
                                }
                            } else {
                                //加载更多失败
                                if (moreLoading) {
                                    ToastUtil.showResIn(getActivity(), R.string.network_bad, ToastUtil.defaultDuration);
                                } else {
                                    // A success flag with no prolist is handled like a failure:
                                    // the error layout when nothing is listed, a toast otherwise.
                                    if (productionList != null && productionList.size() == 0) {
                                        showDataBad();//数据加载失败
                                    } else {
                                        ToastUtil.showResIn(getActivity(), R.string.network_bad, ToastUtil.defaultDuration);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Update share count of this ProductionBean.
     */
    public void incrementShareCount(String productionId) {
        // Every listed bean whose id matches, ignoring case, gets one more share, and the adapter
        // redraws only if at least one matched.
        if (productionId == null || productionId.equalsIgnoreCase("")) {
            return;
        }
        // Before the first non-empty load there is no adapter, so the event is ignored.
        if (listView == null || adapter == null || productionList == null || productionList.size() == 0) {
            return;
        }
        boolean refresh = false;
        for (ProductionBean bean : productionList) {
            if (bean != null && bean.production_id != null) {
                if (bean.production_id.equalsIgnoreCase(productionId)) {
                    bean.share_count++;
                    refresh = true;
                }
            }
        }
        if (refresh) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Update good count of this ProductionBean.
     */
    public void updateGoodCount(String productionId, int goodCount) {
        if (productionId == null || productionId.equalsIgnoreCase("")) {
            return;
        }
        if (listView == null || adapter == null || productionList == null || productionList.size() == 0) {
            return;
        }
        boolean refresh = false;
        for (ProductionBean bean : productionList) {
            if (bean != null && bean.production_id != null) {
                // Beans whose is_good is already "0" are skipped and matched ones are set to "0",
                // so a repeated event for the same id changes nothing; the given count replaces
                // the stored one rather than adding to it.
                if (bean.production_id.equalsIgnoreCase(productionId) && !"0".equals(bean.is_good)) {
                    bean.good_count = goodCount;
                    bean.is_good = "0";
                    refresh = true;
                }
            }
        }
        if (refresh) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 列表中含有该作品时，刷新作品列表
     *
     * @param productionId
     */
    public void refreshProduction(String productionId) {
        // Unlike the count updates, matching here is case-sensitive, and a match reloads the whole
        // list from the first page instead of patching one row.
        if (listView == null || adapter == null || !isAdded()) {
            return;
        }
        for (ProductionBean bean : productionList) {
            if (productionId.equals(bean.getProductionId())) {
                refreshList();
                break;
            }
        }
    }

    /**
     * 删除相应作品
     *
     * @param productionId
     */
    public void removeProduction(String productionId) {
        if (listView == null || adapter == null || !isAdded()) {
            return;
        }
        boolean removed = false;
        // Only the first match is removed. The break right after remove is required, because
        // continuing a for-each over a modified ArrayList would throw
        // ConcurrentModificationException.
        for (ProductionBean bean : productionList) {
            if (productionId.equals(bean.getProductionId())) {
                productionList.remove(bean);
                removed = true;
                adapter.notifyDataSetChanged();
                if (productionList.size() == 0) {
                    showNoData();//暂无数据
                } else {
                    // The cursor is reset to the production_id of the new last row so it stays
                    // tied to what is shown.
                    lastProductionId = productionList.get(productionList.size() - 1).production_id;
                }
                break;
            }
        }

        //刷新主页作品Tab名称
        ActivityHomePage activity = (ActivityHomePage) getActivity();
        if (activity != null && removed) {
            // productionCount is pre-decremented and then shown, so 12 becomes 11 in the tab
            // title; the title changes only when a row was actually removed.
            activity.updateTabTitle(0, getString(R.string.home_page_production, "" + (--productionCount)));
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Both status layouts act as retry buttons.
        switch (viewId) {
            case R.id.data_bad_rl:
                onRetry();
                break;
            case R.id.no_net_rl:
                onRetry();
                break;
        }
    }

    private void refreshList() {
        if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            // Resetting the cursor makes the reload start from the first page and replace the
            // list.
            lastProductionId = "";
            loadProductions(false);
        } else {
            // Without network, the refresh header and footer are stopped 500 ms later through the
            // list view's queue, and a toast is shown at once.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }, 500);
            ToastUtil.showResIn(getActivity(), R.string.network_bad, ToastUtil.defaultDuration);
        }
    }

    public void setTargetUserId(int targetUserId) {
        this.targetUserId = targetUserId;
    }

    /**
     * Shows the spinner first in both branches; without network the no-network layout replaces it
     * 500 ms later.
     */
    public void onRetry() {
        if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            showLoading();
            lastProductionId = "";
            refreshList();
        } else {
            showLoading();
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNoNet();
                }
            }, 500);
        }
    }

    /**
     * Each show method makes exactly one of the list and the four status layouts visible.
     */
    private void showList() {
        try {
            listView.setVisibility(View.VISIBLE);
            waitingLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            dataBadLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoading() {
        try {
            listView.setVisibility(View.GONE);
            waitingLayout.setVisibility(View.VISIBLE);
            noNetLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            dataBadLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNoNet() {
        try {
            listView.setVisibility(View.GONE);
            waitingLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            dataBadLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNoData() {
        try {
            listView.setVisibility(View.GONE);
            waitingLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            dataBadLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDataBad() {
        try {
            listView.setVisibility(View.GONE);
            waitingLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            dataBadLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享
     */
    private ProductListAdapter.OnShareListener shareListener = new ProductListAdapter.OnShareListener() {
        // Set on each adapter built in loadProductions; it builds a link from the production id
        // and font name and passes it, the square picture and a tag summary to ShareDialog.
        @Override
        public void onShare(ProductionBean bean) {
            // 生成分享链接
            String link = UrlBuilder.buildTitleParams(bean.getProductionId(), bean.ziku_name);
            // The summary starts empty and gains one #name# tag for the work's SName and one for
            // each font in zikulist. For example, SName "A" with fonts "B" and "C" gives
            // "#A##B##C#".
            String shareSummary = "";
            String sharePicUrl = bean.s_square_pic;
            // The label is "来自" followed by whatever setupSlidingPane returns on the host
            // activity.
            String className = "来自" + ((ActivityHomePage) getActivity()).setupSlidingPane();
            int staggeredType = 1;

            if (bean.getSName() != null && !bean.getSName().equalsIgnoreCase("")) {
                shareSummary += "#" + bean.getSName() + "#";
            }
            if (bean.zikulist != null && bean.zikulist.size() > 0) {
                for (TypefaceBean typeface : bean.zikulist) {
                    shareSummary = shareSummary + "#" + typeface.getZikuName() + "#";
                }
            }
            Logger.logError("qHp", "shareUrl = " + link);
            ShareDialog.showShareDialog(getActivity(), link, sharePicUrl, false, className, shareSummary, staggeredType, bean.getProductionId());
        }
    };

    /**
     * Returns null until onCreateView has run.
     */
    public View getListView() {
        return listView;
    }
}
