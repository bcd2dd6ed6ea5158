/*
 * Shows a paged list of users related to targetUserId, in fans mode or favor mode according to the
 * isFans extra, with pull-to-refresh and load-more. Loads go through FavorFansListViewModel, which
 * reports back through the FavorFansListView methods below. Those methods end the list's refresh
 * or load-more indicator, switch between the content, loading, no-net, no-data and data-bad views,
 * and clear loadingMore. loadingMore keeps a refresh and a load-more from running at the same
 * time. While the activity lives it is registered on EventBus, so follow-state events can update
 * the rows shown.
 */
package com.dalnezo.makefont.personal;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseListActivity;
import com.dalnezo.makefont.commbean.FavouriteOrFansListItem;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.databinding.FavouriteListBaseBinding;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.personal.viewmodel.FavorFansListView;
import com.dalnezo.makefont.personal.viewmodel.FavorFansListViewModel;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityFavorAndFansMvvm extends BaseListActivity<FavouriteListBaseBinding> implements FavorFansListView<FavouriteOrFansListItem> {
    View decorView;
    /**
     * Set when a pull-to-refresh or load-more starts. It is cleared by the offline branch of
     * loadData and by every view-model callback except showMessage and onLoadComplete.
     */
    private boolean loadingMore;
    private int currentUserId, targetUserId;
    private FavorFansAdapter adapter;
    private boolean isFans;
    private FavorFansListViewModel viewModel;

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        decorView = getWindow().getDecorView();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favor_fans);
        setHeadShown(true);
        // initIntentArgs must set isFans before initRecyclerView hands it to the adapter, and the
        // view model built there must exist before loadData.
        initIntentArgs();
        initRecyclerView();
        initHeaderAndListeners();
        loadData(true);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initIntentArgs() {
        Bundle bundle = getIntent().getExtras();
        // Without extras the activity finishes, but onCreate still runs to the end with isFans
        // false and targetUserId 0.
        if (null != bundle) {
            isFans = bundle.getBoolean("isFans", false);
            // getInt yields 0 when the key is missing.
            targetUserId = bundle.getInt("targetUserId");
        } else {
            finish();
        }
        if (isFans) {
            ((TextView) findViewById(R.id.head_name_text)).setText(getString(R.string.title_fans));
        } else {
            ((TextView) findViewById(R.id.head_name_text)).setText(getString(R.string.title_favor));
        }
        currentUserId = UserInfo.getInstance().getUserId();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.favouriteList.setLayoutManager(layoutManager);
        binding.favouriteList.setRefreshProgressStyle(22);
        binding.favouriteList.setLoadingMoreProgressStyle(7);
        binding.favouriteList.setRefreshHeaderTopHeight(-100);
        binding.favouriteList.setFooterPadding(DensityUtil.dpToPx(20), DensityUtil.dpToPx(20));
        binding.favouriteList.setLoadingListener(listCallback);
        viewModel = new FavorFansListViewModel(this);
        // The adapter also receives the view model, and its isFans value is fixed at creation.
        adapter = new FavorFansAdapter(this, viewModel, isFans);
        binding.favouriteList.setAdapter(adapter);
        setViewMarginBottomToFixNavigationBar(findViewById(R.id.ll_list_content));
    }

    private void initHeaderAndListeners() {
        showContentView();
        findViewById(R.id.head_left_layout).setOnClickListener(this);
        findViewById(R.id.no_net_iv).setOnClickListener(this);
        findViewById(R.id.data_bad_iv).setOnClickListener(this);
    }

    @Override
    public void loadData(boolean isRefresh) {
        if (NetworkUtil.isNetworkAvailable(this)) {
            if (isRefresh) {
                showLoadingView();
            }
            viewModel.loadList(isFans, targetUserId, currentUserId, true);
        } else {
            loadingMore = false;
            // Offline with nothing shown gives the no-net view. With rows already present, the
            // rows stay and only a toast appears.
            if (adapter.getItemCount() == 0) {
                showNoNetView();
            } else {
                binding.favouriteList.refreshComplete();
                ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.defaultDuration);
            }
        }
    }

    private void loadNextPage() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            viewModel.loadList(isFans, targetUserId, currentUserId, false);
        } else {
            binding.favouriteList.loadMoreComplete();
            ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.defaultDuration);
        }
    }

    private XRecyclerView.LoadingListener listCallback = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            if (!NetworkUtil.isNetworkAvailable(ActivityFavorAndFansMvvm.this)) {
                ToastUtil.showResIn(ActivityFavorAndFansMvvm.this, R.string.network_bad, ToastUtil.defaultDuration);
                binding.favouriteList.refreshComplete();
                return;
            }
            if (!loadingMore) {
                loadingMore = true;
                // Pull-to-refresh goes through loadData(false), so the list stays visible instead
                // of being replaced by the loading view.
                loadData(false);
            } else {
                // A load already in flight ends the refresh indicator at once, without starting
                // another request.
                binding.favouriteList.refreshComplete();
            }
        }

        @Override
        public void onLoadMore() {
            if (!NetworkUtil.isNetworkAvailable(ActivityFavorAndFansMvvm.this)) {
                ToastUtil.showResIn(ActivityFavorAndFansMvvm.this, R.string.network_bad, ToastUtil.defaultDuration);
                binding.favouriteList.loadMoreComplete();
                return;
            }
            if (loadingMore) {
                binding.favouriteList.loadMoreComplete();
                return;
            }
            loadingMore = true;
            loadNextPage();
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEventRefresh message) {
        // Only events with type 3 are handled. The view model receives the current items, the
        // event's target id and its follow state.
        if (message.getType() == 3) {
            Logger.logError("qHp", "refresh relationship");
            viewModel.updateFollowState(isFans, targetUserId, adapter.getItems(), message.getTarget_id(), message.getGz_state());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showEmpty() {
        loadingMore = false;
        binding.favouriteList.refreshComplete();
        // Null or empty items show the data-bad view. Otherwise the existing rows stay and a
        // network_bad toast is shown.
        if (adapter.getItems() == null || adapter.getItems().size() <= 0) {
            showDataBadView();
        } else {
            ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.defaultDuration);
        }
    }

    @Override
    public void onLoadStart() {
        // Clears the flag, ends the load-more indicator and shows the network_bad toast.
        loadingMore = false;
        binding.favouriteList.loadMoreComplete();
        ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.defaultDuration);
    }

    @Override
    public void showData(List<FavouriteOrFansListItem> data, boolean isRefresh) {
        showContentView();
        if (isRefresh) {
            binding.favouriteList.refreshComplete();
            // A refresh replaces the rows, while a page load appends to them.
            adapter.clear();
        } else {
            binding.favouriteList.loadMoreComplete();
        }
        // Fewer than 20 rows marks the end of the list. For example, 15 rows set no-more, while
        // exactly 20 leave load-more enabled for another request.
        binding.favouriteList.setNoMore(data.size() < 20);
        adapter.addItems(data);
        loadingMore = false;
    }

    @Override
    public void showError() {
        loadingMore = false;
        binding.favouriteList.refreshComplete();
        // Shows the no-data view even when rows are already loaded.
        showNoDataView();
    }

    @Override
    public void onLoadFinish() {
        binding.favouriteList.setNoMore(true);
        ToastUtil.showIn(this, "没有更多数据了", ToastUtil.longDuration);
        loadingMore = false;
    }

    @Override
    public void showMessage(String msg) {

        // msg fills the count text through the list_fans or list_favor format. It is also stored
        // in UserInfo, via setDeviceId in fans mode and setRegistrationId in favor mode.
        if (isFans) {
            binding.totalNum.setText(getString(R.string.list_fans, msg));
            UserInfo.getInstance().setDeviceId(msg);
        } else {
            binding.totalNum.setText(getString(R.string.list_favor, msg));
            UserInfo.getInstance().setRegistrationId(msg);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadComplete() {
        // Redraws every row.
        adapter.notifyDataSetChanged();
    }
}
