/*
 * Shows a vertical list of font subjects fetched through ProductManager, and switches between four
 * mutually exclusive panels: the list, a loading spinner, a no-network panel and a bad-data panel.
 * onCreate builds the views and starts the first fetch with the spinner visible. Pull-to-refresh
 * fetches again without the spinner, and the loadingMore flag keeps it to one listener-started
 * request at a time. A successful non-empty result replaces the cached fontSubjects list that the
 * adapter shows. A failure shows a full-screen error panel only when nothing is cached, and
 * otherwise just a toast. Tapping either error panel retries.
 */
package com.dalnezo.makefont.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ProductManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.FontSubjectBean;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

public class FontMarketActivity extends BaseActivity implements View.OnClickListener {
    private XRecyclerView recyclerView;
    private SubjectAdapter adapter;
    private RelativeLayout loadingLayout;
    private RelativeLayout noNetLayout;
    private RelativeLayout dataBadLayout;
    /**
     * Set by onRefresh before fetching and cleared in every callback and in the offline branch, so
     * a second pull while a request is pending is ignored.
     */
    private boolean loadingMore;
    /**
     * Holds the last successful non-empty result. Its size decides whether a failed or offline
     * load replaces the screen with an error panel or only shows a toast.
     */
    private ArrayList<FontSubjectBean> fontSubjects = new ArrayList<>();

    private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        public void onRefresh() {
            // When offline, refreshComplete is still called so the pull header stops spinning.
            // loadingMore is left unchanged because no request was started.
            if (!NetworkUtil.isNetworkAvailable(FontMarketActivity.this)) {
                ToastUtil.showResIn(FontMarketActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                recyclerView.refreshComplete();
                return;
            }
            if (!loadingMore) {
                loadingMore = true;
                loadFontSubjects(false);
            }
        }

        // Does nothing, since paging is not used and every successful fetch marks the list as
        // having no more items.
        public void onLoadMore() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtil.setTransparentStatusBar(this);
        setupSlidingPane();
        initViews();
        // The first load passes true so the loading panel covers the empty list until a callback
        // picks the next panel.
        loadFontSubjects(true);
    }

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    private void setupSlidingPane() {
    }

    private void initViews() {
        setContentView(R.layout.activity_font_market);
        findViewById(R.id.activity_font_market_back).setOnClickListener(this);

        recyclerView = (XRecyclerView) findViewById(R.id.activity_font_market_rv);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setRefreshHeaderTopHeight(-100);
        recyclerView.setFooterPadding(DensityUtil.dpToPx(20), DensityUtil.dpToPx(20));
        // Turns off change animations so that rebinding items does not play the default
        // cross-fade. The cast assumes the view's animator is a SimpleItemAnimator.
        SimpleItemAnimator defaultItemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        defaultItemAnimator.setSupportsChangeAnimations(false);

        adapter = new SubjectAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(loadingListener);

        loadingLayout = (RelativeLayout) findViewById(R.id.activity_font_market_waiting);
        noNetLayout = (RelativeLayout) findViewById(R.id.activity_font_market_no_net_rl);
        // Both error panels send taps to onClick, which treats them as a retry.
        noNetLayout.setOnClickListener(this);
        dataBadLayout = (RelativeLayout) findViewById(R.id.activity_font_market_data_bad_rl);
        dataBadLayout.setOnClickListener(this);
    }

    /**
     * showLoading is true for the first load and for retry taps, and false for pull-to-refresh,
     * where the refresh header already shows progress.
     */
    private void loadFontSubjects(boolean showLoading) {
        if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            if (showLoading) {
                showLoadingView();
            }
            ProductManager.getInstance().fetchFontSubjects(new ResultCallback<ArrayList<FontSubjectBean>>() {
                @Override
                public void onSuccess(ArrayList<FontSubjectBean> fontSubjects) {
                    recyclerView.refreshComplete();
                    // Marks the footer as having no more items after every success, which matches
                    // the empty onLoadMore.
                    recyclerView.setNoMore(true);
                    // An empty response is treated as bad data even if older results are cached.
                    // For example, with 5 cached subjects a refresh that returns 0 shows the
                    // bad-data panel and hides the list, while the field still holds the 5.
                    if (fontSubjects.size() > 0) {
                        // The callback parameter shadows the field, so the field is named through
                        // FontMarketActivity.this. The list's contents are replaced in place and
                        // the same list is handed to the adapter.
                        FontMarketActivity.this.fontSubjects.clear();
                        FontMarketActivity.this.fontSubjects.addAll(fontSubjects);
                        adapter.setSubjects(FontMarketActivity.this.fontSubjects);
                        showListView();
                    } else {
                        showDataBadView();
                    }
                    loadingMore = false;
                }

                @Override
                public void onFailure(String msg) {
                    recyclerView.refreshComplete();
                    // No parameter shadows the field here, so this checks the cached list.
                    if (fontSubjects.size() == 0) {
                        showDataBadView();
                    } else {
                        ToastUtil.showResIn(FontMarketActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                    }
                    loadingMore = false;
                }
            });
        } else {
            // Reset here because no callback will run to clear the flag.
            loadingMore = false;
            if (fontSubjects == null || fontSubjects.size() == 0) {
                showNoNetView();
            } else {
                recyclerView.refreshComplete();
                ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.defaultDuration);
            }
        }
    }

    private void showListView() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        dataBadLayout.setVisibility(View.GONE);
    }

    private void showLoadingView() {
        recyclerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        noNetLayout.setVisibility(View.GONE);
        dataBadLayout.setVisibility(View.GONE);
    }

    private void showNoNetView() {
        recyclerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.VISIBLE);
        dataBadLayout.setVisibility(View.GONE);
    }

    private void showDataBadView() {
        recyclerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        dataBadLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_font_market_back:
                onBackPressed();
                break;
            case R.id.activity_font_market_no_net_rl:
            case R.id.activity_font_market_data_bad_rl:
                // When online, the retry reloads with the spinner. When offline, the spinner shows
                // for 500 ms before the no-network panel returns, so the tap gets visible
                // feedback.
                if (NetworkUtil.isNetworkAvailable(this)) {
                    loadFontSubjects(true);
                } else {
                    showLoadingView();
                    postOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNoNetView();
                        }
                    }, 500);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Closes this screen only when both the request code and the result code equal 10000.
        if (requestCode == 10000 && resultCode == 10000) {
            finish();
        }
    }
}
