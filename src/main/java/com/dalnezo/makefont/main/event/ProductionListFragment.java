/*
 * Shows one tab of an event's entries in an XRecyclerView, configured by the sort_type, act_id and
 * act_name arguments. With sortType 1 the whole list is loaded once through getAwardEvent when the
 * view is built; other types wait for reloadIfNeeded, pullRefresh or a retry tap, which go through
 * requestDynamicList, and only sortType 3 pages, using the last ziku_id as a cursor. The loading
 * flag keeps requests from overlapping, and the show* methods switch between the list and the
 * status layouts. Item actions open a home page, vote in two server steps, or open the draft
 * detail screen, and the host hears about loads and scrolls through DataListener and
 * ScrollListener.
 */
package com.dalnezo.makefont.main.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.AwardEventBean;
import com.dalnezo.makefont.commbean.DynamicBean;
import com.dalnezo.makefont.commbean.ResultInfo;
import com.dalnezo.makefont.commbean.VoteStateBean;
import com.dalnezo.makefont.commutil.AnimationHelper;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.NumberFormatUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.htmlshow.FontDraftDetailActivity;
import com.dalnezo.makefont.personal.ActivityHomePage;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductionListFragment extends Fragment implements View.OnClickListener{
    /**
     * Captured in onAttach and used later for resources, toasts and starting activities from
     * network callbacks.
     */
    private Context context;

    /**
     * Spinner layout shown while a first load runs.
     */
    private RelativeLayout waitingLayout;
    // 无网，重新加载，布局
    private RelativeLayout noNetLayout;
    // 没有数据，布局
    private RelativeLayout noDataLayout;
    // 数据加载错误，重新加载
    private RelativeLayout dataBadLayout;
    private XRecyclerView recyclerView;

    /**
     * Read from the sort_type argument; it picks the loading path in initViews, is sent with
     * requests, sets the adapter mode and tags every listener call, and only the value 3 enables
     * paging.
     */
    private int sortType;
    private String actName;
    private int actId;
    private int userId;

    private AwardEventAdapter adapter;
    /**
     * The entries currently shown: null until the first successful load, replaced on refresh and
     * grown in place by appendDynamicList. Checks for null or empty decide between a full-screen
     * status layout and a toast.
     */
    private ArrayList<DynamicBean> dynamicList;
    /**
     * Paging cursor: the ziku_id of the last entry received, reset to an empty string before every
     * refresh request.
     */
    private String lastZikuId;
    /**
     * Set before a request starts and cleared in each requestDynamicList callback, so
     * pull-refresh, load-more and reloads do not run at the same time.
     */
    private boolean loading;

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_home_page_production_old, container, false);

        // Arguments must be read before initViews, which uses sortType for the adapter mode and to
        // choose between loading at once and only showing the spinner.
        loadArguments();
        initViews(contentView);
        bindClickListeners();

        return contentView;
    }

    private void initViews(View contentView) {
        waitingLayout = (RelativeLayout) contentView.findViewById(R.id.layout_waitings);
        noNetLayout = (RelativeLayout) contentView.findViewById(R.id.no_net_rl);
        noDataLayout = (RelativeLayout) contentView.findViewById(R.id.no_data_rl);
        dataBadLayout = (RelativeLayout) contentView.findViewById(R.id.data_bad_rl);

        recyclerView = (XRecyclerView) contentView.findViewById(R.id.xrv_data_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setRefreshHeaderTopHeight(-100);
        recyclerView.setFooterPadding(DensityUtil.dpToPx(20), DensityUtil.dpToPx(20));
        recyclerView.setLoadingListener(loadMoreListener);
        // Pull-to-refresh stays off by default; pullRefresh switches it on just before showing the
        // header, and every refresh callback switches it off again.
        recyclerView.setPullRefreshEnabled(false);
        adapter = new AwardEventAdapter();
        adapter.setMode(sortType);
        adapter.setListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        // The margin is changed on the existing layout params, so requestLayout is needed for the
        // new bottom margin to take effect.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        layoutParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.width_60);
        recyclerView.requestLayout();

        // Forwards each vertical scroll delta, tagged with sortType, to the host's ScrollListener
        // when one is set.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (scrollListener != null) {
                    scrollListener.onScrolled(sortType, dy);
                }
            }
        });
        // sortType 1 fetches its data right away; every other type only shows the spinner and
        // waits for reloadIfNeeded, pullRefresh or a retry tap to start a request.
        if (sortType == 1) {
            loadAwardEvents();
        } else {
            showLoading();
        }
    }

    private void loadArguments() {
        Bundle args = getArguments();
        // Without arguments, sortType and actId stay 0 and actName null, so initViews takes the
        // spinner path.
        if (args != null && isAdded()) {
            sortType = args.getInt("sort_type");
            actId = args.getInt("act_id");
            actName = args.getString("act_name");
        }
        // Read on each view creation; it is sent with every request and compared with entry
        // authors to set isSelf.
        userId = UserInfo.getInstance().getUserId();
    }

    /**
     * Replaces the act_name argument; actName is used only in the analytics label when an entry's
     * draft detail screen is opened.
     */
    public void setActName(String actName) {
        this.actName = actName;
    }

    private void bindClickListeners() {
        noNetLayout.setOnClickListener(this);
        dataBadLayout.setOnClickListener(this);
    }

    /**
     * Online, this clears the cursor and starts a refresh that may use the cache. Offline, it
     * clears loading (set by onRefresh), reports code 0 with no event to the listener, then shows
     * the no-data layout when nothing is loaded, or a toast when a list is already on screen.
     */
    public void refreshData() {
        if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            lastZikuId = "";
            requestDynamicList(true, true);
        } else {
            loading = false;
            dataListener.onListLoaded(null, sortType, 0);
            if (dynamicList == null || dynamicList.size() == 0) {
                showNoData();
            } else {
                ToastUtil.showResIn(getActivity(), R.string.network_bad, ToastUtil.defaultDuration);
            }
        }
    }

    /**
     * Online, this requests the next page without cache; offline, it closes the load-more footer
     * at once and shows a toast.
     */
    private void loadMore() {
        if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            requestDynamicList(false, false);
        } else {
            recyclerView.loadMoreComplete();
            ToastUtil.showResIn(getActivity(), R.string.network_bad, ToastUtil.defaultDuration);
        }
    }

    /**
     * Called by the host to bring the tab up to date. It returns early before the view exists.
     * Online with nothing loaded it shows the spinner and starts a no-cache refresh unless one is
     * already running; with data it just shows the list. Offline it shows the no-network layout
     * only when there is nothing to show.
     */
    void reloadIfNeeded() {
        if (recyclerView == null) {
            return;
        }

        if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            if (dynamicList == null || dynamicList.size() == 0) {
                showLoading();
                if (!loading) {
                    loading = true;
                    requestDynamicList(true, false);
                }
            } else {
                showList();
            }
        } else {
            if (dynamicList == null || dynamicList.size() == 0) {
                showNoNet();
            }
        }
    }

    /**
     * Does nothing before the view is created.
     */
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Host-triggered refresh. It resets the list's footer state, shows the list scrolled to the
     * top, enables pull-refresh so the refresh header can be shown by hand, and then requests
     * without cache. Offline, an empty tab gets the no-network layout and a filled one gets a
     * toast.
     */
    void pullRefresh() {
        if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            if (!loading) {
                loading = true;
                recyclerView.reset();
                showList();
                recyclerView.scrollToPosition(0);
                recyclerView.setPullRefreshEnabled(true);
                recyclerView.showRefreshHeader();
                requestDynamicList(true, false);
            }
        } else {
            if (dynamicList == null || dynamicList.size() == 0) {
                showNoNet();
            } else {
                ToastUtil.showResIn(getActivity(), R.string.network_bad, ToastUtil.defaultDuration);
            }
        }
    }

    /**
     * One-shot load used by sortType 1. It fetches the event with its full entry list, reports it
     * to the DataListener with code 0 and sets the no-more footer at once. On failure it reports
     * code 1 with no event and shows the data-error layout, whose tap retries through
     * requestDynamicList.
     */
    public void loadAwardEvents() {
        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            showNoNet();
        } else {
            showLoading();
            FontApiClient.getInstance().getAwardEvent("" + actId, "" + userId, new ResultCallback<AwardEventBean>() {
                @Override
                public void onSuccess(AwardEventBean result) {
                    // The view can be destroyed or the fragment detached before the response
                    // arrives; getString would throw IllegalStateException on a detached fragment.
                    if (null == recyclerView || !isAdded()) {
                        return;
                    }

                    if (dataListener != null) {
                        dataListener.onListLoaded(result, sortType, 0);
                    }

                    recyclerView.setNoMore(true);
                    recyclerView.setNoMoreHint(getString(R.string.list_bottom_tip_one));
                    if (result.dynamicList != null && result.dynamicList.size() > 0) {
                        showList();
                        dynamicList = result.dynamicList;
                        adapter.updateItems(dynamicList);
                        adapter.notifyDataSetChanged();
                    } else {
                        showNoData();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    if (null == recyclerView || !isAdded()) {
                        return;
                    }

                    dataListener.onListLoaded(null, sortType, 1);
                    showDataBad();
                }
            });
        }
    }

    /**
     * A refresh (isRefresh true) resets the cursor and replaces the whole list; otherwise, for
     * sortType 3 only, it sends lastZikuId and appends the page. AwardCallback delivers either a
     * full AwardEventBean or a bare DynamicBean list. Both handle the list the same way, but only
     * onAwardEvent also reports to the DataListener.
     */
    private void requestDynamicList(Boolean isRefresh, boolean allowCache) {
        if (isRefresh) {
            lastZikuId = "";
            FontApiClient.getInstance().getAwardInfo(sortType, allowCache, "" + actId, "" + userId, lastZikuId,
                    new FontApiClient.AwardCallback() {
                        @Override
                        public void onAwardEvent(AwardEventBean result) {
                            if (!isAdded()) {
                                return;
                            }

                            loading = false;

                            if (dataListener != null) {
                                dataListener.onListLoaded(result, sortType, 0);
                            }

                            recyclerView.refreshComplete();
                            recyclerView.setPullRefreshEnabled(false);
                            // Types other than 3 get their complete list in one response, so the
                            // end-of-list footer is set up front; type 3 decides below from the
                            // page size.
                            if (sortType != 3) {
                                recyclerView.setNoMore(true);
                                recyclerView.setNoMoreHint(getString(R.string.list_bottom_tip_one));
                            }

                            if (result.dynamicList != null && result.dynamicList.size() > 0) {
                                showList();
                                if (sortType == 3) {
                                    // A page with fewer than 20 entries is taken as the last one:
                                    // 20 entries keep load-more open, while 13 close it and show
                                    // the bottom hint.
                                    recyclerView.setNoMore(result.dynamicList.size() < 20);
                                    if (result.dynamicList.size() < 20) {
                                        recyclerView.setNoMoreHint(getString(R.string.list_bottom_tip_one));
                                    }
                                }
                                // The last entry's ziku_id becomes the cursor that the next
                                // load-more request sends.
                                lastZikuId = String.valueOf(result.dynamicList.get(result.dynamicList.size() - 1).ziku_id);
                                dynamicList = result.dynamicList;
                                adapter.updateItems(dynamicList);
                                adapter.notifyDataSetChanged();
                            } else {
                                showNoData();
                            }
                        }

                        @Override
                        public void onDynamicList(ArrayList<DynamicBean> result) {
                            if (!isAdded()) {
                                return;
                            }

                            loading = false;
                            recyclerView.refreshComplete();
                            recyclerView.setPullRefreshEnabled(false);
                            if (sortType != 3) {
                                recyclerView.setNoMore(true);
                                recyclerView.setNoMoreHint(getString(R.string.list_bottom_tip_one));
                            }

                            if (result != null && result.size() > 0) {
                                showList();
                                if (sortType == 3) {
                                    recyclerView.setNoMore(result.size() < 20);
                                    if (result.size() < 20) {
                                        recyclerView.setNoMoreHint(getString(R.string.list_bottom_tip_one));
                                    }
                                }
                                lastZikuId = String.valueOf(result.get(result.size() - 1).ziku_id);
                                dynamicList = result;
                                adapter.updateItems(dynamicList);
                                adapter.notifyDataSetChanged();
                            } else {
                                showNoData();
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            if (!isAdded()) {
                                return;
                            }

                            loading = false;
                            // Errors report code 0 with no event, unlike the code 1 that
                            // loadAwardEvents reports. An empty tab gets the data-error layout
                            // with its retry tap; a list already shown stays and only a toast
                            // appears.
                            dataListener.onListLoaded(null, sortType, 0);
                            recyclerView.refreshComplete();
                            recyclerView.setPullRefreshEnabled(false);
                            if (dynamicList == null || dynamicList.size() == 0) {
                                showDataBad();
                            } else {
                                ToastUtil.showResIn(getActivity(), R.string.network_bad, ToastUtil.defaultDuration);
                            }
                        }
                    });
        } else {
            // Later pages are always requested with the cache off.
            if (sortType == 3) {
                FontApiClient.getInstance().getAwardInfo(sortType, false, "" + actId, "" + userId, lastZikuId,
                        new FontApiClient.AwardCallback() {
                            @Override
                            public void onAwardEvent(AwardEventBean result) {
                                if (!isAdded()) {
                                    return;
                                }

                                // This branch ignores the event data and only ends the load-more
                                // state.
                                loading = false;
                                recyclerView.loadMoreComplete();
                            }

                            @Override
                            public void onDynamicList(ArrayList<DynamicBean> result) {
                                if (!isAdded()) {
                                    return;
                                }

                                loading = false;
                                recyclerView.loadMoreComplete();

                                // A non-empty page moves the cursor forward and closes paging if
                                // it is shorter than 20; an empty page closes paging and tells the
                                // user there is no more data.
                                if (result != null && result.size() > 0) {
                                    lastZikuId = String.valueOf(result.get(result.size() - 1).ziku_id);
                                    recyclerView.setNoMore(result.size() < 20);
                                    if (result.size() < 20) {
                                        recyclerView.setNoMoreHint(getString(R.string.list_bottom_tip_one));
                                    }

                                    appendDynamicList(result);
                                } else {
                                    recyclerView.setNoMore(true);
                                    recyclerView.setNoMoreHint(getString(R.string.list_bottom_tip_one));
                                    ToastUtil.showIn(context, "没有更多数据了", ToastUtil.longDuration);
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                if (!isAdded()) {
                                    return;
                                }

                                loading = false;
                                recyclerView.loadMoreComplete();
                                ToastUtil.showIn(context, "加载失败", ToastUtil.longDuration);
                            }
                        });
            } else {
                // Load-more requests are only sent for sortType 3; any other type logs an error
                // and sends nothing.
                Logger.logError("qHp", "error: should not reach");
            }
        }
    }

    /**
     * Appends only entries whose ziku_id is not already in dynamicList, so an entry returned again
     * by a later page is not shown twice. Each new entry is checked by a linear scan of the
     * current list. dynamicList must already hold the list from a refresh.
     */
    private void appendDynamicList(ArrayList<DynamicBean> items) {
        ArrayList<DynamicBean> addedItems = new ArrayList<DynamicBean>();
        for (DynamicBean item1 : items) {
            boolean found = false;
            for (DynamicBean item2 : dynamicList) {
                if (item1.ziku_id == item2.ziku_id) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                addedItems.add(item1);
            }
        }
        dynamicList.addAll(addedItems);
        adapter.updateItems(dynamicList);
        adapter.notifyDataSetChanged();
    }

    /**
     * First voting step: asks the server for this user's vote state on the entry. State 0 hands
     * off to voteOnServer. State 1 marks the item voted, updates the count text, bounces the icon
     * and posts the state on EventBus tagged with this tab's sortType. in_process is cleared for
     * state 1, for a missing state and on failure; for state 0, voteOnServer clears it.
     */
    private void vote(final AwardEventAdapter.AwardViewHolder holder, final DynamicBean item) {
        FontApiClient.getInstance().getVoteState(item.ziku_id, userId, new ResultCallback<VoteStateBean>() {
            @Override
            public void onSuccess(VoteStateBean result) {
                if (!isAdded()) {
                    return;
                }
                if (result.vote_state != null) {
                    if (result.vote_state.equalsIgnoreCase("0")) {
                        voteOnServer(holder, item);
                    } else if (result.vote_state.equalsIgnoreCase("1")) {
                        // The string state from the server is parsed into the item's int field so
                        // the adapter shows it as voted when the row is bound again.
                        item.vote_state = Integer.parseInt(result.vote_state);
                        holder.voteIcon.setBackgroundResource(R.drawable.icon_award_voted);
                        if (result.vote_count != null) {
                            item.vote_count = Integer.parseInt(result.vote_count);
                            holder.voteCountText.setText(context.getResources().getString(R.string.award_event_vote_num,
                                    NumberFormatUtil.formatCount(item.vote_count)));
                        }
                        AnimationHelper.bounceScale(holder.voteIcon);

                        result.from_type = sortType;
                        EventBus.getDefault().post(result);

                        item.in_process = false;
                    }
                } else {
                    item.in_process = false;
                }
            }

            @Override
            public void onFailure(String msg) {
                if (!isAdded()) {
                    return;
                }

                item.in_process = false;
                ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
            }
        });
    }

    /**
     * Casts the vote. A successful result with state 1 updates the item and its row the same way
     * vote() does and posts the new state on EventBus. A failed result shows a not-started message
     * for code 4, an ended message for code 5, and a network toast for any other code. in_process
     * is cleared after every response so the item can be tapped again.
     */
    private void voteOnServer(final AwardEventAdapter.AwardViewHolder holder, final DynamicBean item) {
        FontApiClient.getInstance().getVoteInfo(item.ziku_id, userId,
                new ResultCallback<ResultInfo<VoteStateBean>>() {
                    @Override
                    public void onSuccess(ResultInfo<VoteStateBean> result) {
                        if (!isAdded()) {
                            return;
                        }

                        if (result.isResultOk()) {
                            VoteStateBean voteInfo = result.getInfo();
                            if (voteInfo.vote_state.equalsIgnoreCase("1")) {
                                item.vote_state = Integer.parseInt(voteInfo.vote_state);
                                if (voteInfo.vote_count != null) {
                                    item.vote_count = Integer.parseInt(voteInfo.vote_count);
                                    holder.voteCountText.setText(context.getResources().getString(R.string.award_event_vote_num,
                                            NumberFormatUtil.formatCount(item.vote_count)));
                                }
                                holder.voteIcon.setBackgroundResource(R.drawable.icon_award_voted);
                                AnimationHelper.bounceScale(holder.voteIcon);

                                voteInfo.from_type = sortType;
                                EventBus.getDefault().post(voteInfo);
                            }
                        } else {
                            if (result.getResult() == 4) {
                                ToastUtil.showIn(context, "无法投票，活动未开始", ToastUtil.defaultDuration);
                            } else if (result.getResult() == 5) {
                                ToastUtil.showIn(context, "无法投票，活动已结束", ToastUtil.defaultDuration);
                            } else {
                                ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
                            }
                        }

                        item.in_process = false;
                    }

                    @Override
                    public void onFailure(String msg) {
                        if (!isAdded()) {
                            return;
                        }

                        item.in_process = false;
                        ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
                    }
                });
    }

    /**
     * Applies a vote state received from elsewhere to every loaded entry whose ziku_id matches the
     * one parsed from the string, and only when that state is 1. A missing vote_count leaves the
     * stored count unchanged. The whole list is then redrawn.
     */
    void updateVoteState(VoteStateBean newVoteInfo) {
        if (dynamicList == null || dynamicList.size() == 0) {
            return;
        }
        for (DynamicBean item : dynamicList) {
            if (item.ziku_id == Integer.parseInt(newVoteInfo.ziku_id)) {
                if (newVoteInfo.vote_state.equalsIgnoreCase("1")) {
                    item.vote_state = Integer.parseInt(newVoteInfo.vote_state);
                    if (newVoteInfo.vote_count != null) {
                        item.vote_count = Integer.parseInt(newVoteInfo.vote_count);
                    }
                }
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Retry tap on the no-network or data-error layout. Online it clears the cursor, marks loading
     * and refreshes without cache. Offline it shows the spinner for 500 ms and then the no-network
     * layout again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.data_bad_rl:
            case R.id.no_net_rl:
                if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                    lastZikuId = "";
                    loading = true;
                    showLoading();
                    requestDynamicList(true, false);
                } else {
                    showLoading();
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNoNet();
                        }
                    }, 500);
                }
                break;
            default:
                break;
        }
    }

    /**
     * onRefresh answers the DataListener at once with code 0 and no event when offline or when a
     * load is already running; otherwise refreshData starts the load and the request callbacks
     * report. onLoadMore closes the footer instead of starting a second request while one is
     * running.
     */
    public XRecyclerView.LoadingListener loadMoreListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            Logger.logError("qHp", "onRefresh");
            if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                dataListener.onListLoaded(null, sortType, 0);
                ToastUtil.showResIn(getActivity(), R.string.network_bad, ToastUtil.defaultDuration);
            } else {
                if (!loading) {
                    loading = true;
                    refreshData();
                } else {
                    dataListener.onListLoaded(null, sortType, 0);
                }
            }
        }

        @Override
        public void onLoadMore() {
            if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                recyclerView.loadMoreComplete();
                ToastUtil.showResIn(getActivity(), R.string.network_bad, ToastUtil.defaultDuration);
            } else {
                if (loading) {
                    recyclerView.loadMoreComplete();
                } else {
                    loading = true;
                    loadMore();
                }
            }
        }
    };

    /**
     * actionType comes from the adapter: 1 opens the author's home page, 2 votes, and 3 reports an
     * analytics event labelled with actName and then opens the draft detail screen.
     */
    private AwardEventAdapter.OnActionListener itemClickListener = new AwardEventAdapter.OnActionListener() {
        @Override
        public void onActionClick(DynamicBean item, AwardEventAdapter.AwardViewHolder holder, int actionType) {
            switch (actionType) {
                case 1:
                    // Here user_id is an int and is compared directly with the signed-in user's
                    // id.
                    context.startActivity(new Intent(context, ActivityHomePage.class)
                            .putExtra("isSelf", item.user_id == userId)
                            .putExtra("targetUserId", item.user_id));
                    break;
                case 2:
                    // in_process blocks a second vote tap on the same item until the vote requests
                    // finish.
                    if (item.in_process) {
                        return;
                    }
                    item.in_process = true;
                    vote(holder, item);
                    break;
                case 3:
                    HashMap<String, String> mapOnEvent = new HashMap<String, String>();
                    mapOnEvent.put("on_click", "集字活动-" + actName);
                    MobclickAgent.onEvent(context, EventReporter.eventNames[204], mapOnEvent);
                    FontDraftDetailActivity.launch(context, "" + item.ziku_id, item.ziku_name, item.act_id, item.act_name,
                            item.ziku_bgpic, item.user_name, item.complete_count, item.user_id);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each show* method makes one of the list and the four status layouts visible and hides the
     * rest. showNoData is the exception: it keeps the list visible under the no-data layout and
     * clears the footer hint.
     */
    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        waitingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        dataBadLayout.setVisibility(View.GONE);
    }
    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.VISIBLE);
        noNetLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        dataBadLayout.setVisibility(View.GONE);
    }

    private void showNoNet() {
        recyclerView.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        dataBadLayout.setVisibility(View.GONE);
    }

    private void showNoData() {
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setNoMoreHint("");
        waitingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        dataBadLayout.setVisibility(View.GONE);
    }

    private void showDataBad() {
        recyclerView.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        dataBadLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The event is non-null only after a successful load in loadAwardEvents or onAwardEvent.
     * result is 1 only when loadAwardEvents fails and 0 in every other call, including request
     * errors and offline refreshes.
     */
    public interface DataListener {
        void onListLoaded(AwardEventBean event, int sortType, int result);
    }
    private DataListener dataListener;
    public void setDataListener(DataListener listener) {
        dataListener = listener;
    }

    public interface ScrollListener {
        void onScrolled(int sortType, int dy);
    }
    private ScrollListener scrollListener;
    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Returns null until onCreateView has run.
     */
    public View getRecyclerView() {
        return recyclerView;
    }
}
