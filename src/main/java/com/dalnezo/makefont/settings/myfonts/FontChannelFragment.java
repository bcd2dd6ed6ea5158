/*
 * Loads the sales channels for one font id and shows them in a pull-to-refresh list, with
 * full-screen states for loading, no network, no data and error. onCreateView builds the views,
 * reads the font id from the arguments and starts the first request. requestChannels calls the
 * font API, and its callbacks fill the adapter and switch to exactly one visible state through the
 * show methods. Pull-to-refresh and the public refresh method send the same request again. The
 * loading flag stops a second pull from starting while one is in flight. Retry icons on the
 * no-network and error screens request again.
 */
package com.dalnezo.makefont.settings.myfonts;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.commbean.FontChannelBean;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

public class FontChannelFragment extends Fragment implements View.OnClickListener{

    /**
     * Set in onAttach, which runs before onCreateView, so initViews can read resources through it.
     */
    private Context context;
    private XRecyclerView recyclerView;
    private FontChannelAdapter adapter;
    /**
     * Set only on the pull-to-refresh path and cleared by both request callbacks; requests started
     * elsewhere do not set it.
     */
    private boolean loading = false;
    private RelativeLayout loadingLayout;
    private RelativeLayout noNetLayout;
    private RelativeLayout noDataLayout;
    private RelativeLayout dataErrorLayout;
    /**
     * Stays 0 when no arguments were supplied, and 0 is then sent as the font id.
     */
    private int fontId;

    private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            // Without a network the refresh header is closed at once; otherwise its spinner would
            // keep showing with no request to end it.
            if (!NetworkUtil.isNetworkAvailable(context)) {
                recyclerView.refreshComplete();
                return;
            }
            if (!loading) {
                loading = true;
                requestChannels(false,fontId);
            }
        }

        @Override
        public void onLoadMore() {}
    };

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page_production_old, container, false);
        initViews(view);
        loadData();
        return view;

    }

    /**
     * Finds the four state layouts and the list, wires both retry icons to onClick, and sets up
     * the list with pull-to-refresh on and load-more off.
     */
    private void initViews(View contentView) {
        loadingLayout = (RelativeLayout) contentView.findViewById(R.id.layout_waitings);
        noNetLayout = (RelativeLayout) contentView.findViewById(R.id.no_net_rl);
        noDataLayout = (RelativeLayout) contentView.findViewById(R.id.no_data_rl);
        dataErrorLayout = (RelativeLayout) contentView.findViewById(R.id.data_bad_rl);
        ImageView noNetIcon = (ImageView) contentView.findViewById(R.id.no_net_iv);
        ImageView dataBadIcon = (ImageView) contentView.findViewById(R.id.data_bad_iv);
        noNetIcon.setOnClickListener(this);
        dataBadIcon.setOnClickListener(this);

        // 设置各状态布局的顶部间距
        ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) loadingLayout.getLayoutParams();
        params1.topMargin = (int) context.getResources().getDimension(
                R.dimen.width_160);
        ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) noNetLayout.getLayoutParams();
        params2.topMargin = (int) context.getResources().getDimension(
                R.dimen.width_160);
        ViewGroup.MarginLayoutParams params3 = (ViewGroup.MarginLayoutParams) noDataLayout.getLayoutParams();
        params3.topMargin = (int) context.getResources().getDimension(
                R.dimen.width_160);
        ViewGroup.MarginLayoutParams params4 = (ViewGroup.MarginLayoutParams) dataErrorLayout.getLayoutParams();
        params4.topMargin = (int) context.getResources().getDimension(
                R.dimen.width_160);

        recyclerView = (XRecyclerView) contentView.findViewById(R.id.xrv_data_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(false);
        // Marks the list as having nothing more to load, together with load-more being disabled.
        recyclerView.setNoMore(true);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setRefreshHeaderTopHeight(-100);
        recyclerView.setFooterPadding(DensityUtil.dp2px(20), DensityUtil.dp2px(20));

        // The adapter is created once here; refresh and the callbacks rely on it not being null.
        adapter = new FontChannelAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(loadingListener);

    }

    /**
     * Must run after initViews, because every branch switches visibility on views that method
     * finds.
     */
    private void loadData() {
        Bundle bundle = getArguments();
        if (isAdded() && bundle != null) {
            // getInt returns 0 for a missing key.
            fontId = getArguments().getInt("font_id");
        }
        if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            requestChannels(true,fontId);
        } else {
            showNoNet();
        }
    }

    /**
     * Does nothing before the views exist. With rows already shown it goes through the
     * pull-to-refresh path, keeping the list visible. With an empty list it shows the full-screen
     * loading view, or the no-network screen when offline.
     */
    public void refresh() {
        if (recyclerView != null) {
            if (adapter.getChannels().size() > 0) {
                loadingListener.onRefresh();
            } else {
                if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                    requestChannels(true,fontId);
                } else {
                    showNoNet();
                }
            }
        }
    }

    /**
     * hasLoadingView true replaces everything with the full-screen loading view; false leaves the
     * current screen in place, as a pull-to-refresh does. The id is sent as its decimal string.
     */
    private void requestChannels(final boolean hasLoadingView, final int fontId) {
        if (hasLoadingView) {
            showLoading();
        }
        FontApiClient.getInstance().getFontChannels(fontId + "", new ResultCallback<ArrayList<FontChannelBean>>() {

            @Override
            public void onSuccess(ArrayList<FontChannelBean> channelBeen) {
                // Clears the flag and closes the refresh header first, so a later pull can start
                // whatever the result.
                loading = false;
                recyclerView.refreshComplete();
                recyclerView.setNoMore(true);
                // An empty result shows the no-data screen without clearing the adapter, so rows
                // from an earlier load stay in it.
                if (channelBeen.size() > 0) {
                    adapter.setChannels(channelBeen);
                    showList();
                } else {
                    showNoData();
                }
            }

            @Override
            public void onFailure(String error) {
                loading = false;
                recyclerView.refreshComplete();
                recyclerView.setNoMore(true);
                // When rows are already on screen a failure only shows a toast and keeps them;
                // only a list with no rows switches to the error screen.
                if (adapter.getChannels().size() > 0) {
                    ToastUtil.showResIn(context,R.string.network_bad,ToastUtil.longDuration);
                } else {
                    showDataError();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Both retry icons run the same check: with a network they start a request with the
            // loading view.
            case R.id.data_bad_iv:
            case R.id.no_net_iv:
                if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                    requestChannels(true,fontId);
                } else {
                    showLoading();
                    // 短暂显示loading后再显示无网络页面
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
     * Each show method makes exactly one of the five views visible and hides the other four.
     */
    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        dataErrorLayout.setVisibility(View.GONE);
    }

    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        noNetLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        dataErrorLayout.setVisibility(View.GONE);
    }

    private void showNoNet() {
        recyclerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        dataErrorLayout.setVisibility(View.GONE);
    }

    private void showNoData() {
        recyclerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        dataErrorLayout.setVisibility(View.GONE);
    }

    private void showDataError() {
        recyclerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        dataErrorLayout.setVisibility(View.VISIBLE);
    }
}
