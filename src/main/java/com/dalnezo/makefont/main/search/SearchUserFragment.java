/*
 * Searches users by keyword with paging and shows the results, or a list of recommended users when
 * the first page comes back empty. Each page goes through loadUsers, and the first page puts a
 * header placeholder at index 0 of userList before the adapter gets it. Two counters drop stale
 * responses: loadSequence guards paged loads and requestSequence guards the recommendation
 * request. The four visibility helpers each show one of the list, loading, no-network and error
 * views and hide the rest. Follow-state events from the EventBus change matching users in place in
 * both lists, and search only works after onCreateView has bound the views.
 */
package com.dalnezo.makefont.main.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.SearchUserBean;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.javaBean.SearchResultUsers;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchUserFragment extends Fragment implements View.OnClickListener {
    /**
     * Each instance of this fragment has its own. showRecommendUsers increments it for each
     * request, and so does a fresh search; a response is applied only if the value it captured
     * still matches.
     */
    private int requestSequence;
    private int userId;

    private XRecyclerView resultList;
    private RelativeLayout loadingLayout;
    private RelativeLayout noNetLayout;
    private RelativeLayout errorLayout;

    private Context context;

    private String keyword = "";
    /**
     * Holds the 1-based page of the latest request; a fresh load resets it to 1 and a load-more
     * bumps it.
     */
    private int pageIndex;
    /**
     * Only onLoadMore sets this; both callbacks and a fresh search clear it. A second scroll to the
     * bottom while a page is in flight therefore starts no new request.
     */
    private boolean isLoading;
    /**
     * Bumped by every loadUsers call; a callback whose captured value no longer matches returns
     * before it touches the list.
     */
    private int loadSequence;
    /**
     * Holds the header placeholder at index 0 followed by every loaded page, and follow updates
     * write into it.
     */
    private List<SearchResultUsers.SearchResultUser> userList;
    /**
     * Holds the header placeholder followed by the fetched recommendations; it is cleared whenever
     * the empty-result path starts again.
     */
    private ArrayList<SearchResultUsers.SearchResultUser> recommendedUsers = new ArrayList<>();
    private SearchUserAdapter userAdapter;

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so follow events arrive for the
        // fragment's whole life, even while its view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mParentView = inflater.inflate(R.layout.fragment_home_page_production, container, false);
        // initData must run first so userId is set, and bindViews must run before the listener and
        // visibility calls that use the views it looks up.
        initData();
        bindViews(mParentView);
        bindClickListeners();
        showLoading();
        return mParentView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEventRefresh event) {
        // Only events of type 3 carry a follow change; every other type is ignored.
        if (event.getType() == 3) {
            updateFollowState(event.getTarget_id(), event.getGz_state());
        }
    }

    private void bindViews(View mParentView) {
        loadingLayout = (RelativeLayout) mParentView.findViewById(R.id.layout_waitings);
        noNetLayout = (RelativeLayout) mParentView.findViewById(R.id.no_net_rl);
        ImageView noDataImg = (ImageView) mParentView.findViewById(R.id.no_data);
        noDataImg.setImageDrawable(getResources().getDrawable(R.drawable.nothing_product_event));
        errorLayout = (RelativeLayout) mParentView.findViewById(R.id.data_bad_rl);

        resultList = (XRecyclerView) mParentView.findViewById(R.id.xrv_data_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        resultList.setLayoutManager(layoutManager);
        resultList.setRefreshProgressStyle(22);
        resultList.setLoadingMoreProgressStyle(7);
        resultList.setRefreshHeaderTopHeight(-100);
        resultList.setFooterPadding(DensityUtil.dp2px(20), DensityUtil.dp2px(20));
        resultList.setLoadingListener(loadMoreListener);
        // Pull-to-refresh is off, so the listener's onRefresh never does any work and only
        // load-more drives paging.
        resultList.setPullRefreshEnabled(false);
        userAdapter = new SearchUserAdapter(context);
        resultList.setAdapter(userAdapter);
    }

    private void initData() {
        if (getArguments() != null && isAdded()) {
            SearchUserBean userBean = new SearchUserBean();
            userBean.isNormalData = false;
            userBean.showNoFontTip = true;
        }
        requestSequence++;
        // Read once per view creation and reused by every search and recommendation request until
        // onCreateView runs again.
        userId = UserInfo.getInstance().getUserId();
    }

    /*************
     *
     * 绑定事件
     */
    private void bindClickListeners() {
        noNetLayout.setOnClickListener(this);
        errorLayout.setOnClickListener(this);
    }

    /**
     * 外部控制刷新
     */
    public void refresh() {
        // Without a network this clears isLoading, so a later scroll to the bottom can start a
        // load again.
        if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            showLoading();
            loadUsers(false);
        } else {
            isLoading = false;
            showNoNet();
        }
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            loadUsers(true);
        } else {
            // The footer must be released here or the list stays in its loading-more state, since
            // no request will complete it.
            resultList.loadMoreComplete();
            ToastUtil.showResIn(getActivity(), R.string.network_bad, ToastUtil.defaultDuration);
        }
    }

    private XRecyclerView.LoadingListener loadMoreListener = new XRecyclerView.LoadingListener() {

        @Override
        public void onLoadMore() {
            if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
                resultList.loadMoreComplete();
                return;
            }
            if (isLoading) {
                // Another page is already in flight, so this call only stops the footer spinner.
                resultList.loadMoreComplete();
            } else {
                isLoading = true;
                loadNextPage();
            }
        }

        @Override
        public void onRefresh() {

        }
    };

    /**
     * 加载网络数据
     */
    private void loadUsers(final boolean isLoadMore) {
        if (!isLoadMore) {
            // A fresh search jumps to the top; paging keeps the scroll position.
            resultList.scrollToPosition(0);
        }
        // A fresh load starts at page 1, and two load-mores after that ask for pages 2 and then 3.
        pageIndex = isLoadMore == true ? pageIndex + 1 : 1;
        if (!isLoadMore) {
            isLoading = false;
            // Bumping requestSequence also voids any pending recommendation response, so it cannot
            // replace the new results.
            requestSequence++;
        }
        final int sequence = ++loadSequence;
        resultList.setLoadingMoreEnabled(true);
        FontApiClient.getInstance().searchUsersByName(userId, pageIndex, keyword, new ResultCallback<SearchResultUsers>() {
            @Override
            public void onSuccess(SearchResultUsers result) {
                if (!isAdded()) {
                    return;
                }
                // The footer is released before the staleness check, so a superseded page still
                // stops its spinner.
                if (isLoadMore) {
                    resultList.loadMoreComplete();
                }
                if (sequence != loadSequence) {
                    return;
                }
                isLoading = false;
                if (result != null && result.list != null) {
                    if (result.list.size() > 0) {
                        if (!isLoadMore) {
                            // 首页数据前插入一个提示卡片
                            userList = result.list;
                            SearchResultUsers.SearchResultUser header = new SearchResultUsers.SearchResultUser();
                            header.isNormalData = true;
                            header.showNoFontTip = false;
                            userList.add(0, header);
                        } else {
                            userList.addAll(result.list);
                        }
                        showResultList();
                        userAdapter.setUsers(userList);
                        userAdapter.setTipKeyword(result.total);
                        userAdapter.notifyDataSetChanged();

                        // Treats 20 as a full page: 20 rows leave paging on, and 7 rows end it
                        // with the no-more hint.
                        resultList.setNoMore(result.list.size() < 20);
                        if (result.list.size() < 20) {
                            resultList.setNoMoreHint("无更多内容");
                        }
                    } else {
                        if (!isLoadMore) {
                            resultList.setLoadingMoreEnabled(false);
                            // An empty first page turns off paging and shows recommendations
                            // instead.
                            showRecommendUsers();
                        } else {
                            resultList.setNoMore(true);
                            resultList.setNoMoreHint("无更多内容");
                            ToastUtil.showIn(context, "没有更多数据了", ToastUtil.longDuration);
                        }
                    }
                } else {
                    if (!isLoadMore) {
                        showError();
                    } else {
                        // Undoes the page increment, so the next load-more asks for the same page
                        // again.
                        pageIndex--;
                        ToastUtil.showIn(context, "加载失败", ToastUtil.longDuration);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                if (!isAdded()) {
                    return;
                }
                if (isLoadMore) {
                    resultList.loadMoreComplete();
                }
                if (sequence != loadSequence) {
                    return;
                }
                isLoading = false;
                if (!isLoadMore) {
                    showError();
                } else {
                    pageIndex--;
                    ToastUtil.showIn(context, "加载失败", ToastUtil.longDuration);
                }
            }
        });
    }

    public void updateFollowState(String target_id, int isFav) {
        // Does nothing before the views exist or when the id is empty.
        if (resultList == null || TextUtils.isEmpty(target_id)) {
            return;
        }

        boolean needUpdate = false;
        if (userList != null && userList.size() > 0) {
            for (SearchResultUsers.SearchResultUser user : userList) {
                if (target_id.equals(String.valueOf(user.userId))) {
                    // Mapping: −1 gives "0", 0 gives "1", 1 gives "0", and any other value is
                    // stored as its own string.
                    user.followState = isFav == -1 ? "0" : String.valueOf(isFav);
                    if (isFav == 0) {
                        user.followState = "1";
                    } else if (1 == isFav) {
                        user.followState = "0";
                    }
                    // −1 takes one from the count and any other value adds one; the count is then
                    // held at 0 or above.
                    user.userFollowCount = (isFav == -1 ? user.userFollowCount - 1 : user.userFollowCount + 1);
                    if (user.userFollowCount < 0) {
                        user.userFollowCount = 0;
                    }
                    needUpdate = true;
                }
            }
        }

        for (SearchResultUsers.SearchResultUser user : recommendedUsers) {
            if (target_id.equals(String.valueOf(user.userId))) {
                user.followState = isFav == -1 ? "0" : String.valueOf(isFav);
                if (isFav == 0) {
                    user.followState = "1";
                } else if (1 == isFav) {
                    user.followState = "0";
                }
                user.userFollowCount = (isFav == -1 ? user.userFollowCount - 1 : user.userFollowCount + 1);
                if (user.userFollowCount < 0) {
                    user.userFollowCount = 0;
                }
                needUpdate = true;
            }
        }

        // Redraws only when a matching user was found in either list.
        if (userAdapter != null && needUpdate) {
            userAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.data_bad_rl:
            case R.id.no_net_rl:
                if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                    showLoading();
                    loadUsers(false);
                } else {
                    showLoading();
                    // Offline, the loading view shows for 500 ms before the no-network view, so
                    // the tap has a visible effect.
                    resultList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNoNet();
                        }
                    }, 500);
                }
                break;
        }
    }

    private void showResultList() {
        resultList.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showLoading() {
        resultList.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        noNetLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showNoNet() {
        resultList.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showRecommendUsers() {
        // Shows the header alone at once, then appends the recommendations if the request
        // succeeds.
        recommendedUsers.clear();
        SearchResultUsers.SearchResultUser user = new SearchResultUsers.SearchResultUser();
        user.isNormalData = false;
        user.showNoFontTip = true;
        recommendedUsers.add(user);
        userAdapter.setUsers(recommendedUsers);
        userAdapter.notifyDataSetChanged();
        resultList.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);

        // 只处理最近一次请求的结果
        requestSequence++;
        final int sequence = requestSequence;
        FontApiClient.getInstance().searchUsersById(userId, new ResultCallback<SearchResultUsers>() {
            @Override
            public void onSuccess(SearchResultUsers result) {
                // Drops the response if the fragment is detached or a newer search or
                // recommendation request has started since.
                if (!isAdded() || sequence != requestSequence) {
                    return;
                }
                if (result != null && result.userList != null) {
                    // Fewer than 10 users leaves only the header. With 15 users the list grows to
                    // 16 and is cut to 11 (header plus 10), while exactly 20 keeps all 21.
                    if (result.userList.size() >= 10) {
                        EventReporter.reportEvent(context, null, 229);
                        recommendedUsers.addAll(result.userList);
                        if (result.userList.size() != 20) {
                            while (recommendedUsers.size() > 11) {
                                recommendedUsers.remove(recommendedUsers.size() - 1);
                            }
                        }
                        userAdapter.setUsers(recommendedUsers);
                        userAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    private void showError() {
        resultList.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    public void search(String keyword) {
        // Ignored before onCreateView has built the list and adapter.
        if (resultList == null || userAdapter == null) {
            return;
        }
        this.keyword = keyword;
        // The adapter gets the keyword before refresh runs so that rows bound from the new results
        // use it.
        userAdapter.setSearchText(keyword);
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
