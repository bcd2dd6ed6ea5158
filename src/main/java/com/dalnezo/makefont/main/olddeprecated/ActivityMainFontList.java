/*
 * Shows a paged list of fonts in one of three categories, chosen by the "fontType" extra. loadData
 * shows a waiting view and checks the network, then refreshList fetches page 1; loadMore fetches
 * later pages using a page number and the last item's ziku_id as a cursor. The loading flag lets
 * only one list request run at a time across first load, pull-to-refresh and load more. Taps on
 * items come back through an adapter listener and can open a profile, follow or unfollow, like, or
 * open font details. EventBus messages of types 2, 3 and 4 update the matching items in place,
 * including the messages this screen posts after its own like and follow actions.
 */
package com.dalnezo.makefont.main.olddeprecated;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.DianZanBean;
import com.dalnezo.makefont.commbean.FavorStateBean;
import com.dalnezo.makefont.commbean.FontListItem;
import com.dalnezo.makefont.commutil.AnimationHelper;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.NumberFormatUtil;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.main.api.FollowCallback;
import com.dalnezo.makefont.main.api.FriendManager;
import com.dalnezo.makefont.main.applysign.ActivityMainApplySign;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.personal.ActivityHomePage;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 新的热门字体
 */
public class ActivityMainFontList extends BaseActivity implements View.OnClickListener {

    private XRecyclerView recyclerView;
    private View waitingView;
    private View noDataView;
    private View noNetworkView;
    private View dataFailView;
    /**
     * Next page number to request. It is reset to 1 by refreshList and raised after each
     * successful page.
     */
    private int page = 1;
    /**
     * Paging cursor: the ziku_id of the last item held, or "" for the first page.
     */
    private String lastZikuId;
    /**
     * True from the start of a list request until either of its callbacks runs; onRefresh and
     * onLoadMore check it.
     */
    private boolean loading;
    private HotFontAdapter2 adapter;
    /**
     * The one list instance handed to the adapter. Refresh clears and refills it instead of
     * replacing it.
     */
    private ArrayList<FontListItem> fontItems;
    private int fontType;
    /**
     * Stops a second like request while the first has not answered; both zan callbacks clear it.
     */
    private boolean zanInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list must exist before any callback or event handler reads it. setupSlidingPane must
        // run before initViews, because the title and the adapter mode depend on fontType.
        fontItems = new ArrayList<>();
        setupSlidingPane();
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in setupSlidingPane, so no events reach this activity after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEventRefresh msgEvent) {
        // Type 2 carries a like count, type 3 a follow state and type 4 a download count. Type 4
        // reads its count from getGood_count. Any other type is ignored.
        switch (msgEvent.getType()) {
            case 2:       //点赞
                updateZanCount(msgEvent.getZiku_id(), msgEvent.getGood_count());
                break;
            case 3: //接收关注动态状态
                updateFollowState(msgEvent.getTarget_id(), msgEvent.getGz_state());
                break;
            case 4:       //下载
                updateDownCount(msgEvent.getZiku_id(), msgEvent.getGood_count());
                break;
        }
    }

    private void setupSlidingPane() {
        // Defaults to 1 when the extra is missing.
        fontType = getIntent().getIntExtra("fontType", 1);
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        setContentView(R.layout.activity_main_font_list);
        findViewById(R.id.activity_main_font_list_back).setOnClickListener(this);
        TextView titleTv = (TextView)findViewById(R.id.activity_main_font_list_title);
        // Type 1, and any value other than 2 or 3, keeps this title and leaves the apply-sign
        // button visible.
        String title = "签约字体";
        if(fontType == 2) {
            title = "渠道在售字体";
            findViewById(R.id.tv_apply_sign).setVisibility(View.GONE);
        }else if(fontType == 3) {
            title = "精品字体";
            findViewById(R.id.tv_apply_sign).setVisibility(View.GONE);
        }
        titleTv.setText(title);
        recyclerView = (XRecyclerView) findViewById(R.id.activity_main_font_list_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setRefreshHeaderTopHeight(-100);

        recyclerView.setFooterPadding(DensityUtil.dp2px(20),
                DensityUtil.dp2px(20));
        recyclerView.setLoadingListener(loadingListener);

        adapter = new HotFontAdapter2();
        // The adapter gets the same fontType as its display mode.
        adapter.setDisplayMode(fontType);
        adapter.setActionListener(itemClickListener);
        recyclerView.setAdapter(adapter);

        waitingView = findViewById(R.id.common_ui_status_waiting);
        noDataView = findViewById(R.id.common_ui_status_no_data);
        noNetworkView = findViewById(R.id.common_ui_status_no_network);
        noNetworkView.setOnClickListener(this);
        dataFailView = findViewById(R.id.common_ui_status_data_fail);
        dataFailView.setOnClickListener(this);
        findViewById(R.id.tv_apply_sign).setOnClickListener(this);
    }

    private void loadData() {
        showWaiting();
        // When offline, the waiting view shows for 500 ms before the no-network view. loading
        // stays false, and tapping that view calls loadData again.
        if(!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNoNetwork();
                }
            }, 500);
            return;
        }

        // Set before the request so pull-to-refresh and load more cannot start a second one.
        loading = true;
        refreshList();
    }

    private void refreshList() {
        page = 1;
        // An empty cursor together with page 1 asks for the first page.
        lastZikuId = "";
        FontApiClient.getInstance().getFontList(fontType, page, lastZikuId, new ResultCallback<ArrayList<FontListItem>>() {
            @Override
            public void onSuccess(ArrayList<FontListItem> results) {
                // Clear and refill replaces the whole list with the first page.
                fontItems.clear();
                fontItems.addAll(results);
                adapter.setItems(fontItems);
                adapter.notifyDataSetChanged();
                recyclerView.refreshComplete(); //通知列表刷新完成
                // An empty first page shows the no-data view instead of the list.
                if (fontItems.size() == 0) {
                    showNoData();
                } else {
                    page++;
                    // For example, 20 results make page 2 and the cursor the 20th item's ziku_id
                    // for the next loadMore.
                    lastZikuId = fontItems.get(fontItems.size() - 1).ziku_id;

                    // Fewer than 20 results counts as the last page. A page of exactly 20 leaves
                    // load more on, so the next call may return nothing.
                    if (results.size() < 20) {
                        recyclerView.setNoMore(true);
                        recyclerView.setNoMoreHint("—— 我是底线 ——");
                    }
                    showList();
                }
                loading = false;
            }

            @Override
            public void onFailure(String message) {
                // A failed refresh keeps a list that is already shown and only closes the header.
                // The failure view appears only when nothing is held.
                if(fontItems.size() > 0){
                    recyclerView.refreshComplete(); //通知列表刷新完成
                }else {
                    showDataFail();
                }
                loading = false;
            }
        });
    }

    private void loadMore() {
        FontApiClient.getInstance().getFontList(fontType, page, lastZikuId, new ResultCallback<ArrayList<FontListItem>>() {
            @Override
            public void onSuccess(ArrayList<FontListItem> results) {
                recyclerView.loadMoreComplete(); //通知列表加载完成

                // Results are appended. An empty page leaves the cursor unchanged but still raises
                // page, and because 0 is less than 20 it turns load more off.
                fontItems.addAll(results);
                adapter.setItems(fontItems);
                adapter.notifyDataSetChanged();

                page++;
                lastZikuId = fontItems.get(fontItems.size() - 1).ziku_id;

                if (results.size() < 20) {
                    recyclerView.setNoMore(true);
                    recyclerView.setNoMoreHint("—— 我是底线 ——");
                }

                showList();
                loading = false;
            }

            @Override
            public void onFailure(String message) {
                // page and the cursor stay unchanged, so the next load more asks for the same page
                // again.
                recyclerView.loadMoreComplete(); //通知列表加载失败
                loading = false;
            }
        });
    }

    /**
     * clickedPos is an action code from the adapter: 1 avatar, 2 follow, 3 like, 5 cover, 6 input
     * button. Other codes do nothing.
     */
    private HotFontAdapter2.HotFontActionListener itemClickListener = new HotFontAdapter2.HotFontActionListener() {
        @Override
        public void onItemAction(final FontListItem item, final HotFontAdapter2.HotFontViewHolder holder, int clickedPos) {
            switch (clickedPos) {
                case 1:  //点击用户头像
                    if (!TextUtils.isEmpty(item.user_id)) {
                        // user_id must be numeric text, because Integer.valueOf throws on anything
                        // else.
                        int userId = Integer.valueOf(item.user_id);
                        Intent intent = new Intent(ActivityMainFontList.this, ActivityHomePage.class);
                        // isSelf is true when the author is the signed-in user.
                        intent.putExtra("isSelf", userId == UserInfo.getInstance().getUserId()).putExtra("targetUserId", userId);
                        startActivity(intent);
                    }
                    break;
                case 2:  //点击关注
                    // State "0" asks to follow and "1" asks to unfollow, as setFavor's failure
                    // toasts read. Only the unfollow path asks for confirmation first.
                    if (item.gz_state == 1) {
                        setFavor("" + item.user_id, "0");
                        EventReporter.reportEvent(ActivityMainFontList.this, null, 132);
                    } else {
                        new ConfirmDialog.ConfirmDialogBuilder(ActivityMainFontList.this)
                                .setMessage("您确定取消关注吗？", Gravity.CENTER_HORIZONTAL)
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        setFavor("" + item.user_id, "1");
                                        EventReporter.reportEvent(ActivityMainFontList.this, null, 133);
                                    }
                                })
                                .setCancelable(false)
                                .setDismissOnBack(false)
                                .build().show();
                    }
                    break;
                case 3: //点击赞
                    // A tap during a running like request is dropped.
                    if (zanInProgress) return;
                    zanInProgress = true;
                    // 点赞
                    zan(holder, item);
                    break;
                case 5:  //点击字体封面item，立即书写按钮
                    HashMap<String, String> map = new HashMap<>();
                    // The analytics label comes from fontType; any value other than 1 or 2 gets
                    // the third label.
                    if (fontType == 1) {
                        map.put("on_click", "签约列表封面总点击");
                    } else if (fontType == 2) {
                        map.put("on_click", "渠道列表封面总点击");
                    } else {
                        map.put("on_click", "精品列表封面总点击");
                    }
                    MobclickAgent.onEvent(ActivityMainFontList.this, EventReporter.eventNames[201], map);
                    // The last argument is false here and true for the input button.
                    FontDetailActivity.launch(ActivityMainFontList.this, item.ziku_id, item.ziku_name, item.user_id, item.user_name, item.act_id, item.act_name, false);
                    break;
                case 6: //点击立即输入按钮
                    EventReporter.reportEvent(ActivityMainFontList.this, null, 203);
                    FontDetailActivity.launch(ActivityMainFontList.this, item.ziku_id, item.ziku_name, item.user_id, item.user_name, item.act_id, item.act_name, true);
                    break;
            }
        }
    };

    /**
     * 设置赞状态
     */
    private void zan(final HotFontAdapter2.HotFontViewHolder holder, final FontListItem item) {
        String ziku_id = item.ziku_id + "";
        String user_id = UserInfo.getInstance().getUserId() + "";
        FontApiClient.getInstance().submitDianZan(ziku_id, user_id, new ResultCallback<DianZanBean>() {

            @Override
            public void onSuccess(final DianZanBean result) {
                // The item and the holder's views are updated directly, without notifying the
                // adapter. The icon is set selected whatever is_good holds.
                item.is_zan = result.is_good;
                item.zan_count = result.good_count + "";
                holder.likeIcon.setSelected(true);
                holder.likeCountText.setText(NumberFormatUtil.formatCount(result.good_count));
                AnimationHelper.bounceScale(holder.likeIcon);
                // 消息通知
                EventBus.getDefault().post(new MessageEventRefresh(2, result.ziku_id, null, result.good_count));
                zanInProgress = false;
            }

            @Override
            public void onFailure(String message) {
                ToastUtil.showRes(R.string.network_bad);
                zanInProgress = false;
            }
        });

    }

    /**
     * 设置关注
     */
    private void setFavor(final String target_id, final String state) {
        // When offline, only a toast shows and no request is sent.
        if (NetworkUtil.isNetworkAvailable(this)) {
            int user_id = UserInfo.getInstance().getUserId();
            FriendManager.getInstance().updateRelationShip(user_id + "", target_id, state, new FollowCallback() {
                @Override
                public void onFavorStateResult(final boolean isSuccess, final FavorStateBean favored) {
                    // All of the callback's work is moved to the UI thread, because it shows
                    // toasts and posts messages whose subscribers update views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 如果关注成功
                            if (isSuccess && favored != null && favored.result == 0) {
                                // 发送消息， 通知其他界面状态改变
                                EventBus.getDefault().post(new MessageEventRefresh(3, target_id, favored.gz_state));
                            } else {
                                // Any failure, including a null bean or a nonzero result, shows
                                // the toast that matches the requested state.
                                if ("0".equalsIgnoreCase(state)) {
                                    ToastUtil.show("关注失败，请稍后再试");
                                } else {
                                    ToastUtil.show("取消关注失败，请稍后再试");
                                }
                            }
                        }
                    });
                }
            });
        } else {
            ToastUtil.showRes(R.string.network_bad);
        }
    }

    /**
     * 下载数
     */
    public void updateDownCount(String ziku_id, int down_count) {
        // Nothing is updated before the list exists or while it is empty.
        if (recyclerView == null || adapter == null || fontItems.size() == 0) {
            return;
        }
        if (TextUtils.isEmpty(ziku_id)) {
            return;
        }
        boolean needRefresh = false;
        for (int i = 0; i < fontItems.size(); ++i) {
            // Every item with this ziku_id is updated, not just the first one. The count is stored
            // as text.
            if (fontItems.get(i).ziku_id.equals(ziku_id)) {
                fontItems.get(i).down_count = down_count + "";
                needRefresh = true;
            }
        }
        if (needRefresh) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 关注动态状态
     */
    public void updateFollowState(String targetId, int gz_state) {
        if (recyclerView == null || adapter == null || fontItems.size() == 0) {
            return;
        }
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        boolean needRefresh = false;
        for (FontListItem item : fontItems) {
            // Items match by their author's user_id, so every font by that author gets the new
            // state.
            if (targetId.equals(item.user_id)) {
                // -1 is stored as 1, which the follow tap then treats as state 1. For example, -1
                // becomes 1, while 0 and 2 are stored as they come.
                int newState = gz_state == -1 ? 1 : gz_state;
                item.gz_state = newState;
                needRefresh = true;
            }
        }
        if (needRefresh) {
            adapter.setItems(fontItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 赞数
     */
    private void updateZanCount(String ziku_id, int good_count) {
        if (recyclerView == null || adapter == null || fontItems.size() == 0) {
            return;
        }

        if (TextUtils.isEmpty(ziku_id)) {
            return;
        }
        boolean needRefresh = false;
        for (FontListItem item : fontItems) {
            // Skips null items and items whose is_zan is already "0". After the first message for
            // a font, repeats of the same message change nothing.
            if (item != null && ziku_id.equals(item.ziku_id) && !"0".equals(item.is_zan)) {
                item.zan_count = "" + good_count;
                item.is_zan = "0";
                needRefresh = true;
            }
        }
        if (needRefresh) {
            adapter.setItems(fontItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each show method makes exactly one of the five views visible and hides the other four.
     */
    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        waitingView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        dataFailView.setVisibility(View.GONE);
    }

    private void showNoData() {
        recyclerView.setVisibility(View.GONE);
        waitingView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        dataFailView.setVisibility(View.GONE);
    }

    private void showWaiting() {
        recyclerView.setVisibility(View.GONE);
        waitingView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        dataFailView.setVisibility(View.GONE);
    }

    private void showNoNetwork() {
        recyclerView.setVisibility(View.GONE);
        waitingView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.VISIBLE);
        dataFailView.setVisibility(View.GONE);
    }

    private void showDataFail() {
        recyclerView.setVisibility(View.GONE);
        waitingView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        dataFailView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_main_font_list_back:
                onBackPressed();
                break;
            case R.id.common_ui_status_no_network:
            // Both retry views run the full first load again, starting at page 1.
            case R.id.common_ui_status_data_fail:
                loadData();
                break;
            case R.id.tv_apply_sign:
                EventReporter.reportEvent(this, null,223);
                startActivity(new Intent(this, ActivityMainApplySign.class));
                break;
        }
    }

    private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            // When offline, the header closes at once so it does not keep spinning.
            if(!NetworkUtil.isNetworkAvailable(ActivityMainFontList.this)){
                recyclerView.refreshComplete();
                ToastUtil.showRes(R.string.network_bad);
                return;
            }
            // Skipped while another request runs, and the refresh header is closed. The running
            // request clears loading when it answers.
            if (!loading) {
                loading = true;
                refreshList();
            } else {
                // The header is closed at once. The running request clears loading when it
                // answers.
                recyclerView.refreshComplete();
            }
        }

        @Override
        public void onLoadMore() {
            // When offline, the footer closes and the page state stays unchanged.
            if(!NetworkUtil.isNetworkAvailable(ActivityMainFontList.this)){
                recyclerView.loadMoreComplete();
                ToastUtil.showRes(R.string.network_bad);
                return;
            }
            if (!loading) {
                loading = true;
                loadMore();
            }
        }
    };
}
