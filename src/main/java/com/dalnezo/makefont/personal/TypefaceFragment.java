/*
 * Shows one user's fonts in a paged, pull-to-refresh XListView and keeps their share and good
 * counts in step with EventBus events. onCreateView finds the views, reads targetUserId and starts
 * the first load. loadTypefaces asks PersonalLogic for numbered pages, starting from 1 on a first
 * load or refresh and counting up on each load-more. Results are applied on the UI thread: a first
 * load replaces typefaceList, a load-more appends to it, and the adapter is built over that list
 * together with targetUserId. Exactly one of the list and the four status layouts is visible at a
 * time.
 */
package com.dalnezo.makefont.personal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.TypefaceBean;
import com.dalnezo.makefont.commbean.TypefaceBeanList;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.XListView;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The host must be an ActivityHomePage, whose tab 1 title is updated with the font count.
 */
public class TypefaceFragment extends Fragment implements View.OnClickListener {

    private XListView listView;
    /**
     * Null until the first non-empty page arrives; the count handlers return early while it is
     * null.
     */
    private TypefaceListAdapter adapter;

    private RelativeLayout waitingLayout;
    private RelativeLayout noNetLayout;
    private RelativeLayout noDataLayout;
    private RelativeLayout dataBadLayout;

    private int targetUserId;
    private int currentUserId;
    /**
     * 1-based number of the last requested page; it is advanced before a load-more request and
     * rolled back when that request fails.
     */
    private int pageIndex;
    private ArrayList<TypefaceBean> typefaceList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment lifetime and removed in onDestroy, so events can arrive
        // before any list exists.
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
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEventRefresh event) {
        // Only types 1 and 2 are handled here, keyed by the font id; every other type is ignored.
        switch (event.getType()) {
            case 1:
                String typefaceId = event.getZiku_id();
                incrementShareCount(typefaceId);
                break;
            case 2:
                String _typefaceId = event.getZiku_id();
                int goodCount = event.getGood_count();
                updateGoodCount(_typefaceId, goodCount);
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
                TypefaceFragment.this.refreshList();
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
                    // A running load-more is not started again, so pageIndex is not advanced twice
                    // for one page.
                    if (listView.isLoadingMore()) {
                        Logger.logError("", "载入中.............");
                    } else {
                        loadTypefaces(true);
                    }
                } else {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    ToastUtil.showResIn(getActivity(), R.string.network_bad, ToastUtil.defaultDuration);
                }
            }
        });
    }

    private void initData() {
        if (isAdded()) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // The argument value overrides any earlier setTargetUserId call.
                targetUserId = bundle.getInt("targetUserId");
            }
        }

        currentUserId = UserInfo.getInstance().getUserId();
        typefaceList = new ArrayList<TypefaceBean>();

        //判断网络状态
        if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            loadTypefaces(false);
        } else {
            // Only the status layouts change here; the list view keeps the visibility set in the
            // layout.
            waitingLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        noNetLayout.setOnClickListener(this);
        dataBadLayout.setOnClickListener(this);
    }

    private void loadTypefaces(final boolean moreLoading) {
        // Example: with pages 1 and 2 shown, pageIndex is 2, a load-more requests page 3, and any
        // refresh resets it to 1.
        pageIndex = moreLoading ? ++pageIndex : 1;
        PersonalLogic.getInstance().getHomePageTypefaceList(currentUserId, targetUserId, pageIndex, new PersonalCallback() {
            @Override
            public void onTypefaceListLoaded(final boolean success, final TypefaceBeanList list) {
                super.onTypefaceListLoaded(success, list);

                // Results that arrive with no activity are dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Once the fragment is attached, both loaders stop for every outcome, and
                        // a zikucount value updates the tab title even when the page has no list.
                        if (isAdded()) {
                            listView.stopRefresh();
                            listView.stopLoadMore();
                            if (success && list != null && list.zikucount != null) {
                                ((ActivityHomePage) getActivity()).updateTabTitle(1, getString(R.string.home_page_typeface, "" + list.zikucount));
                            }
                            if (success && list != null && list.zikulist != null) {
                                if (moreLoading) {
                                    // A page shorter than 20 ends paging: load-more is turned off
                                    // and the footer redrawn, and an empty page only shows the
                                    // no-more toast.
                                    if (list.zikulist.size() < 20) {
                                        listView.setPullLoadEnable(false);
                                        listView.resetFooter();
                                        listView.setHomepage(true);
                                        listView.updateFooter();
                                        if (list.zikulist.size() == 0) {
                                            ToastUtil.showIn(getActivity(), "没有更多数据", ToastUtil.defaultDuration);
                                            return;
                                        }
                                    }
                                    typefaceList.addAll(list.zikulist);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // An empty first page shows the empty layout without touching
                                    // typefaceList or the adapter.
                                    if (list.zikulist.size() == 0) {
                                        showNoData();
                                    } else {
                                        showList();
                                        // The list is cleared only after a non-empty first page
                                        // arrives, so a failed refresh leaves the rows visible.
                                        typefaceList.clear();
                                        if (list.zikulist.size() < 20) {
                                            listView.setPullLoadEnable(false);
                                            listView.resetFooter();
                                            listView.setHomepage(true);
                                            listView.updateFooter();
                                        } else {
                                            // A full page of 20 turns load-more back on after an
                                            // earlier short page turned it off.
                                            listView.setPullLoadEnable(true);
                                            listView.setAutoLoadMore(true);
                                        }
                                        typefaceList.addAll(list.zikulist);
                                        // A fresh adapter is attached on every first load or
                                        // refresh.
                                        adapter = new TypefaceListAdapter(getActivity(), typefaceList, targetUserId);
                                        listView.setAdapter(adapter);
                                    }
                                }
                            } else {
                                //加载更多失败
                                if (moreLoading) {
                                    // The failed page number is rolled back so the next load-more
                                    // asks for the same page again. For example, 4 returns to 3
                                    // and the retry requests 4.
                                    pageIndex--;
                                    ToastUtil.showResIn(getActivity(), R.string.network_bad, ToastUtil.defaultDuration);
                                } else {
                                    // A failed first load with nothing listed shows the retry
                                    // layout; with rows present only a toast appears.
                                    if (typefaceList != null && typefaceList.size() == 0) {
                                        showDataBad();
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
     * Update share count of this TypefaceBean.
     */
    public void incrementShareCount(String typefaceId) {
        // Every bean whose zikuId matches, ignoring case, gets one more share; the adapter redraws
        // only if at least one matched.
        if (typefaceId == null || typefaceId.equalsIgnoreCase("")) {
            return;
        }
        // No adapter exists before the first non-empty load, so such events are ignored.
        if (listView == null || adapter == null || typefaceList == null || typefaceList.size() == 0) {
            return;
        }
        boolean refresh = false;
        for (TypefaceBean bean : typefaceList) {
            if (bean != null && bean.getZikuId() != null) {
                if (bean.getZikuId().equalsIgnoreCase(typefaceId)) {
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
     * Update good count of this TypefaceBean.
     */
    public void updateGoodCount(String typefaceId, int goodCount) {
        if (typefaceId == null || typefaceId.equalsIgnoreCase("")) {
            return;
        }
        if (listView == null || adapter == null || typefaceList == null || typefaceList.size() == 0) {
            return;
        }
        boolean refresh = false;
        for (TypefaceBean bean : typefaceList) {
            if (bean != null && bean.getZikuId() != null) {
                // Beans already marked "0" are skipped and matched ones are marked "0", so
                // repeating an event for the same id has no effect; the given count replaces the
                // stored one.
                if (bean.getZikuId().equalsIgnoreCase(typefaceId) && !"0".equals(bean.getIsGood())) {
                    bean.good_count = goodCount;
                    bean.setIsGood("0");
                    refresh = true;
                }
            }
        }
        if (refresh) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Both status layouts retry the load.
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
            // A first-page load is enough to refresh, since loadTypefaces resets pageIndex to 1
            // when moreLoading is false.
            loadTypefaces(false);
        } else {
            // Without network, the loaders are stopped 500 ms later through the list view's queue;
            // the toast below is shown through showRes without passing an activity.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }, 500);
            ToastUtil.showRes(R.string.network_bad);
        }
    }

    public void setTargetUserId(int targetUserId) {
        this.targetUserId = targetUserId;
    }

    /**
     * The spinner is shown in both branches; without network it gives way to the no-network layout
     * after 500 ms.
     */
    public void onRetry() {
        if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            showLoading();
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
     * Each show method leaves exactly one of the list and the four status layouts visible.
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
     * Returns null until onCreateView has run.
     */
    public View getListView() {
        return listView;
    }
}
