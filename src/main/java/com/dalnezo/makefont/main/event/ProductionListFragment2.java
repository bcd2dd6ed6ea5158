/*
 * Shows a paged list of production entries for one activity, fetched with
 * ProductManager.fetchEvents and drawn by a FontDraftAdapter inside an XRecyclerView. onCreateView
 * reads the arguments, binds the views and starts the first load; refresh and load-more both go
 * through requestData, which pages with the last item's product id and date and switches among the
 * list, loading, no-network, no-data and error layouts. The loadingMore flag is shared by the
 * list's loading callbacks, refreshItem and the request callbacks to hold back a second request
 * from those paths while one is running. EventBus messages for share, like, follow, item refresh
 * and item removal patch the in-memory list, and the host gets load results through DataListener
 * and scroll state through PageStateListener.
 */
package com.dalnezo.makefont.main.event;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.UrlBuilder;
import com.dalnezo.makefont.api.ProductManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.DianZanBean;
import com.dalnezo.makefont.commbean.DynamicBean;
import com.dalnezo.makefont.commbean.EventBean;
import com.dalnezo.makefont.commbean.FavorStateBean;
import com.dalnezo.makefont.commbean.TypefaceBean;
import com.dalnezo.makefont.commutil.AnimationHelper;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.NumberFormatUtil;
import com.dalnezo.makefont.commutil.ShareDialog;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.main.api.FollowCallback;
import com.dalnezo.makefont.main.api.FriendManager;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.personal.ActivityHomePage;
import com.dalnezo.makefont.product.ProductDetailActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ProductionListFragment2 extends Fragment implements View.OnClickListener {

    private Context context;
    private XRecyclerView recyclerView;
    private FontDraftAdapter adapter;
    /**
     * Starts empty, so the size checks in the event handlers work before the first response. A
     * refresh replaces this reference with the response list and a load-more appends to it; the
     * adapter is handed this same list each time.
     */
    private ArrayList<DynamicBean> dynamics = new ArrayList<>();

    /**
     * Read from UserInfo each time the view is created, then sent with every fetch.
     */
    private int userId;
    private int actId;

    // 滑动加载参数
    private String lastProductId;
    /**
     * Paging cursor sent with each fetch. refresh() and the retry click empty both so the server
     * returns the first page; each successful page and each removal set them from the current last
     * item.
     */
    private String lastDate;

    // 接口数据回调
    private DataListener dataListener;
    private PageStateListener scrollListener;

    /**
     * Set before a like request and cleared in both of its callbacks, so repeated taps on like
     * send only one request at a time.
     */
    private boolean likePending = false;
    /**
     * Checked by the loading listener and refreshItem; cleared at the end of each requestData
     * callback and when refresh() finds no network.
     */
    private boolean loadingMore;
    /**
     * Comes from the "sort_type" argument; sent with each fetch, given to the adapter as its page
     * type, and passed back to both host listeners with every call.
     */
    private int sortType;
    /**
     * Starts from the "act_name" argument and is replaced by any non-empty act name in a response;
     * used only in the analytics label of the item-click event.
     */
    private String actName;

    // 以上是参数

    // 以下是视图和布局
    private RelativeLayout waitingLayout;
    private RelativeLayout noNetLayout;
    private RelativeLayout dataBadLayout;
    private RelativeLayout noDataLayout;

    /**
     * Built in the constructor so it already exists when bindViews attaches it to the list.
     */
    public XRecyclerView.LoadingListener loadingListener ;


    public ProductionListFragment2() {
        loadingListener = new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // dataListener is used here without a null check, so it must be set before a
                // refresh is triggered. Offline, or with a request already running, this reports
                // code 1 with null data instead of fetching.
                Logger.logError("qHp", "onRefresh");
                if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                    dataListener.onDataLoaded(null, sortType, 1);
                } else {
                    if (!loadingMore) {
                        loadingMore = true;
                        refresh();
                    } else {
                        dataListener.onDataLoaded(null, sortType, 1);
                    }
                }
            }

            @Override
            public void onLoadMore() {
                // Offline or busy, the footer is closed at once so the list does not stay in its
                // loading state.
                if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                    recyclerView.loadMoreComplete();
                } else {
                    if (loadingMore) {
                        recyclerView.loadMoreComplete();
                    } else {
                        loadingMore = true;
                        loadMore();
                    }
                }
            }
        };
    }


    @Override
    public void onAttach(Context context) {
        // Kept for toasts, dialogs and starting activities; setFollowState casts it to Activity,
        // so the fragment must be attached to an Activity.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscription covers the fragment's
        // whole life rather than only its view.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page_production_old, container, false);
        // Must run before bindViews, since bindViews gives sortType to the adapter and may start a
        // fetch that uses actId, sortType and userId.
        readArguments();
        bindViews(view);
        bindClickListeners();
        return view;

    }

    /**
     * Delivered on the main thread. Types 1, 2, 3, 5 and 6 are handled and any other type is
     * ignored; each handler returns early if the list has not been created yet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEventRefresh event) {
        switch (event.getType()) {
            case 1:// 分享成功
                increaseShareCount(event.getProduction_id());
                break;
            case 2:// 点赞成功
                updateLikeState(event.getProduction_id(), event.getGood_count());
                break;
            case 3:// 关注成功
                updateFollowState(event.getTarget_id(), event.getGz_state());
                break;
            case 5:// 刷新单项
                refreshItem(event.getProduction_id());
                break;
            case 6:// 删除单项
                removeItem(event.getProduction_id());
                break;
        }
    }

    private void bindViews(View view) {
        waitingLayout = view.findViewById(R.id.layout_waitings);
        noNetLayout = view.findViewById(R.id.no_net_rl);
        noDataLayout = view.findViewById(R.id.no_data_rl);

        ImageView iv = view.findViewById(R.id.no_data);
        iv.setImageDrawable(getResources().getDrawable(R.drawable.nothing_product_event));
        dataBadLayout = view.findViewById(R.id.data_bad_rl);
        recyclerView = view.findViewById(R.id.xrv_data_list);
        LinearLayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Pull-to-refresh is switched off further down, so the list itself only triggers
        // load-more.
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setRefreshHeaderTopHeight(-100);
        recyclerView.setFooterPadding(DensityUtil.dp2px(20), DensityUtil.dp2px(20));
        recyclerView.setLoadingListener(loadingListener);
        recyclerView.setPullRefreshEnabled(false);
        adapter = new FontDraftAdapter();
        adapter.setPageType(sortType);
        adapter.setActionListener(adapterListener);
        recyclerView.setAdapter(adapter);
        // Tells the host about scrolling: state 3 when the list settles, 2 for any other scroll
        // state, each tagged with this page's sortType.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (scrollListener != null) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        scrollListener.onPageState(sortType, 3);
                    } else {
                        scrollListener.onPageState(sortType, 2);
                    }
                }
            }
        });
        // The first load starts as soon as the view exists. Offline it shows the no-network layout
        // directly, and dataListener is not called in that case.
        if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            refresh();
        } else {
            waitingLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Arguments are read only while the fragment is added; a missing key leaves the int
            // fields at 0 and actName null.
            if (isAdded()) {
                sortType = bundle.getInt("sort_type");
                actId = bundle.getInt("act_id");
                actName = bundle.getString("act_name");
            }
        }
        userId = UserInfo.getInstance().getUserId();
    }

    private void bindClickListeners() {
        noNetLayout.setOnClickListener(this);
        dataBadLayout.setOnClickListener(this);
    }

    /**
     * Online it shows the loading layout and fetches the first page with an empty cursor. Offline
     * it clears loadingMore, reports code 1 and shows the no-data layout if nothing is loaded yet,
     * or only a toast if a list is already shown.
     */
    public void refresh() {
        if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            showLoading();
            lastProductId = "";
            lastDate = "";
            requestData(true);
        } else {
            loadingMore = false;
            dataListener.onDataLoaded(null, sortType, 1);
            if (dynamics == null || dynamics.size() == 0) {
                showNoData();
            } else {
                ToastUtil.showResIn(getActivity(), R.string.network_bad, ToastUtil.defaultDuration);
            }
        }
    }

    /**
     * Keeps the current cursor, so the next page starts after the last loaded item.
     */
    private void loadMore() {
        if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            requestData(false);
        } else {
            recyclerView.loadMoreComplete();
            ToastUtil.showResIn(getActivity(), R.string.network_bad, ToastUtil.defaultDuration);
        }
    }

    /**
     * isRefresh decides whether the response replaces the list or is appended to it. Both
     * callbacks clear loadingMore unless the fragment has been detached.
     */
    private void requestData(final Boolean isRefresh) {
        ProductManager.getInstance().fetchEvents(userId, actId, lastProductId, lastDate, sortType, new ResultCallback<EventBean>() {
            @Override
            public void onSuccess(EventBean bean) {
                // Responses that arrive after the fragment is detached are dropped so no view or
                // context is touched; loadingMore is left as it was in that case.
                if (!isAdded()) {
                    return;
                }
                // A refresh reports to dataListener, and a load-more calls recyclerView.loadMoreComplete()
                // instead.
                if (isRefresh) {
                    if (dataListener != null) {
                        dataListener.onDataLoaded(bean, sortType, 0);
                    }
                } else {
                    recyclerView.loadMoreComplete();
                }
                // A response counts as usable only when its list, activity picture and content are
                // all non-null. For example, a bean with items but null content goes to the error
                // branch below.
                if (bean != null && bean.production_list != null &&
                        bean.getActivity_pic() != null && bean.getContent() != null) {
                    // An empty page means nothing to show on refresh, or the end of the list on
                    // load-more.
                    if (bean.production_list == null || bean.production_list.size() <= 0) {
                        if (isRefresh) {
                            showNoData();
                        } else {
                            recyclerView.setNoMore(true);
                            ToastUtil.showIn(context, "没有更多数据了", ToastUtil.longDuration);
                        }
                    } else {
                        if (!TextUtils.isEmpty(bean.getAct_name())) {
                            actName = bean.getAct_name();
                        }

                        // 请求成功，展示界面
                        showList();
                        for (DynamicBean dynamic : bean.production_list) {
                            // Marks every loaded item as type 2; increaseShareCount and
                            // updateLikeState only change items of that type.
                            dynamic.type = 2;
                        }
                        // Cursor comes from the last item of this page, e.g. a last item with
                        // product_id "p9" and date 42 gives lastProductId "p9" and lastDate "42".
                        lastProductId = bean.production_list.get(bean.production_list.size() - 1).product_id;
                        lastDate = String.valueOf(bean.production_list.get(bean.production_list.size() - 1).date);
                        if (isRefresh) {
                            // A refresh reopens paging after an earlier end-of-list; this branch
                            // does not test the page size.
                            recyclerView.setNoMore(false);
                            dynamics = bean.production_list;
                            adapter.setItems(dynamics);
                            adapter.notifyDataSetChanged();
                        } else {
                            // 有数据就往上加
                            dynamics.addAll(bean.production_list);
                            // A page shorter than 20 is taken as the last one: 12 items ends
                            // paging, while exactly 20 allows one more load.
                            recyclerView.setNoMore(bean.production_list.size() < 20);
                            adapter.setItems(dynamics);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    loadingMore = false;
                } else {// 没有更多数据,或者获取数据为空,都认为是错误
                    // The error layout is shown only on a refresh with nothing loaded yet; in
                    // every other case a toast appears and the current list stays.
                    if (dynamics == null || dynamics.size() == 0) {// 第一次,就没有数据
                        if (isRefresh) {
                            showError();
                        } else {
                            ToastUtil.showIn(context, "加载失败", ToastUtil.longDuration);
                        }
                    } else {
                        ToastUtil.showIn(context, "加载失败", ToastUtil.longDuration);
                    }
                    loadingMore = false;
                }
            }

            @Override
            public void onFailure(String error) {
                if (!isAdded()) {
                    return;
                }
                // Unlike the success path, dataListener is used here without a null check.
                if (isRefresh) {
                    dataListener.onDataLoaded(null, sortType, 1);
                } else {
                    recyclerView.loadMoreComplete();
                }
                // A failed refresh shows the no-data layout even when items were already on
                // screen; a failed load-more only closes the footer.
                if (isRefresh) {
                    showNoData();
                }
                loadingMore = false;
            }
        });
    }


    /**
     * A change to one shown item reloads the whole list from the first page rather than just that
     * row, and only when no request is running.
     */
    private void refreshItem(String product_id) {
        if (recyclerView == null || adapter == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        for (DynamicBean dynamic : dynamics) {
            if (product_id.equals(dynamic.product_id)) {
                if (!loadingMore) {
                    loadingMore = true;
                    refresh();
                }
                break;
            }
        }
    }

    /**
     * Removes the first item with this product id and moves the cursor to the new last item, so
     * the next load-more continues after it; an emptied list shows the no-data layout.
     */
    private void removeItem(String product_id) {
        if (recyclerView == null || adapter == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        for (DynamicBean dynamic : dynamics) {
            if (product_id.equals(dynamic.product_id)) {
                dynamics.remove(dynamic);
                adapter.setItems(dynamics);
                adapter.notifyDataSetChanged();
                if (dynamics.size() == 0) {
                    showNoData();
                } else {
                    lastProductId = dynamics.get(dynamics.size() - 1).product_id;
                    lastDate = String.valueOf(dynamics.get(dynamics.size() - 1).date);
                }
                // Leaving the loop right after the removal keeps the for-each from stepping over
                // the changed list, which would throw ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Sends the state string as given. On success it posts a type 3 event carrying the server's
     * gz_state, which updateFollowState here and any other subscriber apply.
     */
    private void setFollowState(final String userId, final String state) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            int myId = UserInfo.getInstance().getUserId();
            FriendManager.getInstance().updateRelationShip(myId + "", userId,
                    state, new FollowCallback() {
                        @Override
                        public void onFavorStateResult(final boolean success, final FavorStateBean bean) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (success && bean != null && bean.result == 0) {
                                        EventBus.getDefault().post(new MessageEventRefresh(3, userId, bean.gz_state));
                                    } else {
                                        // State "0" gets the follow-failed message and any other
                                        // state the unfollow-failed one.
                                        if ("0".equalsIgnoreCase(state)) {
                                            ToastUtil.showIn(context, "关注失败，请稍后再试", ToastUtil.defaultDuration);
                                        } else {
                                            ToastUtil.showIn(context, "取消关注失败，请稍后再试", ToastUtil.defaultDuration);
                                        }
                                    }
                                }
                            });

                        }
                    });
        } else {
            ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
        }
    }

    /**
     * Handles the adapter's item actions: 1 opens the author's home page, 2 changes follow state,
     * 3 likes, 4 opens the share dialog and 5 opens the production detail.
     */
    private FontDraftAdapter.ActionListener adapterListener = new FontDraftAdapter.ActionListener() {

        @Override
        public void onAction(final DynamicBean item, FontDraftAdapter.DraftViewHolder holder, int event) {
            switch (event) {
                case 1:
                    Intent intent = new Intent(context, ActivityHomePage.class);
                    intent.putExtra("isSelf", item.user_id == UserInfo.getInstance().getUserId() ? true : false).
                            putExtra("targetUserId", item.user_id);
                    context.startActivity(intent);
                    break;
                case 2:
                    // gz_state 1 sends "0" at once; any other state first asks for confirmation in
                    // a dialog that cannot be cancelled, then sends "1".
                    if (item.gz_state == 1) {
                        setFollowState("" + item.user_id, "0");
                        EventReporter.reportEvent(context, null, 132);
                    } else {
                        new ConfirmDialog.ConfirmDialogBuilder(context)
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
                                        setFollowState("" + item.user_id, "1");
                                        EventReporter.reportEvent(context, null, 133);
                                    }
                                })
                                .setCancelable(false)
                                .build().show();

                    }
                    break;
                case 3:
                    // Ignores the tap while a like request is outstanding; return and break have
                    // the same effect here.
                    if (likePending) {
                        return;
                    }
                    likePending = true;
                    likeItem(holder, item);
                    break;
                case 4:
                    String url = UrlBuilder.buildTitleParams(item.product_id, item.ziku_name);

                    // Share text is the product name followed by each typeface name wrapped in #
                    // marks, e.g. name "A" with typefaces X and Y gives "A#X##Y#".
                    StringBuilder sb = new StringBuilder();
                    if (item.product_name != null) {
                        sb.append(item.product_name);
                    }
                    if (item.zikuarr != null && item.zikuarr.size() > 0) {
                        for (TypefaceBean typefaceBean : item.zikuarr) {
                            sb.append("#").append(typefaceBean.getZikuName()).append("#");
                        }
                    }
                    ShareDialog.showShareDialog(
                            context,
                            url,
                            item.product_square,
                            false,
                            "来自" + UserInfo.getInstance().getPhoneNumber(),
                            sb.toString(),
                            2,
                            item.product_id
                    );
                    break;
                case 5:
                    // Only sortType 1 or 2 reports an event here; other sort types report nothing.
                    switch (sortType) {
                        case 1:
                            EventReporter.reportEvent(context, null, 194);
                            break;
                        case 2:
                            EventReporter.reportEvent(context, null, 195);
                            break;
                    }
                    HashMap<String, String> map = new HashMap<>();
                    // The label joins a fixed prefix with actName; a null actName becomes the text
                    // "null" through string concatenation.
                    map.put("on_click", "字说活动-" + actName);
                    MobclickAgent.onEvent(context, EventReporter.eventNames[204], map);
                    context.startActivity(new Intent(context, ProductDetailActivity.class)
                            .putExtra("production_id", item.product_id));
                    break;
            }
        }
    };

    // 设置为喜欢
    private void likeItem(final FontDraftAdapter.DraftViewHolder holder, final DynamicBean item) {
        // On success it updates the item and the holder's views directly instead of notifying the
        // adapter, then posts a type 2 event that also reaches updateLikeState in this fragment.
        ProductManager.getInstance().requestLikeStatus(item.product_id, UserInfo.getInstance().getUserId() + "",
                new ResultCallback<DianZanBean>() {
                    @Override
                    public void onSuccess(DianZanBean bean) {
                        // is_good arrives as a string and is parsed to an int before being stored.
                        item.is_good = Integer.parseInt(bean.is_good);
                        item.good_count = bean.good_count;
                        holder.likeCountText.setText(NumberFormatUtil.formatCount(bean.good_count));
                        holder.likeIcon.setBackgroundResource(R.drawable.dian_zan_p);
                        AnimationHelper.bounceScale(holder.likeIcon);
                        // 广播点赞成功状态以更新显示
                        EventBus.getDefault().post(new MessageEventRefresh(2, null, item.product_id,
                                bean.good_count));
                        likePending = false;
                    }

                    @Override
                    public void onFailure(String message) {
                        ToastUtil.showRes(R.string.network_bad);
                        likePending = false;
                    }
                });
    }

    /**
     * Adds one share to every type-2 item whose product id matches ignoring case, then redraws
     * once if anything changed; an empty id changes nothing.
     */
    public void increaseShareCount(String product_id) {
        if (recyclerView == null) {
            return;
        }
        // dynamics starts as an empty list, so this size check also covers the time before the
        // first refresh succeeds.
        if (dynamics.size() == 0) {
            return;
        }
        boolean hasChanged = false;
        if (!TextUtils.isEmpty(product_id)) {
            for (DynamicBean item : dynamics) {
                if (item != null && item.product_id != null
                        && item.product_id.equalsIgnoreCase(product_id) && item.type == 2) {
                    item.sharecount += 1;
                    hasChanged = true;
                }
            }
        }
        if (adapter != null && hasChanged) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only items whose is_good is not 0 are changed, and they are then set to 0. For example, an
     * item with is_good 1 and count 5 gets an event with count 6 and becomes count 6 with is_good
     * 0; a second event with count 7 is then ignored.
     */
    public void updateLikeState(String product_id, int good_count) {
        if (recyclerView == null) {
            return;
        }
        if (dynamics.size() == 0) {
            return;
        }
        boolean hasChanged = false;
        if (!TextUtils.isEmpty(product_id)) {
            for (DynamicBean item : dynamics) {
                if (item != null && item.product_id != null
                        && item.product_id.equalsIgnoreCase(product_id)
                        && item.is_good != 0 && item.type == 2) {
                    item.good_count = good_count;
                    item.is_good = 0;
                    hasChanged = true;
                }
            }
        }
        if (adapter != null && hasChanged) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares each item's user_id as a decimal string, so every item by that author is updated. A
     * gz_state of -1 is stored as 1; any other value is stored as it is.
     */
    public void updateFollowState(String target_id, int gz_state) {
        if (recyclerView == null) {
            return;
        }
        if (dynamics.size() == 0) {
            return;
        }
        if (TextUtils.isEmpty(target_id)) {
            return;
        }
        boolean hasChanged = false;
        for (DynamicBean item : dynamics) {
            if (target_id.equals(item.user_id + "")) {
                item.gz_state = gz_state == -1 ? 1 : gz_state;
                hasChanged = true;
            }
        }
        if (adapter != null && hasChanged) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Retry taps on the no-network and error layouts. Online it fetches the first page; offline it
     * shows the loading layout for 500 ms and then the no-network layout again. This path does not
     * check or set loadingMore.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.no_net_rl:
            case R.id.data_bad_rl:
                if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                    lastProductId = "";
                    lastDate = "";
                    showLoading();
                    requestData(true);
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
        }
    }

    /**
     * Each show method makes one of the five views visible and hides the other four; the try/catch
     * swallows exceptions such as a NullPointerException if one is called before bindViews.
     */
    private void showList() {
        try {
            recyclerView.setVisibility(View.VISIBLE);
            waitingLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            dataBadLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示正在加载
     */
    private void showLoading() {
        try {
            recyclerView.setVisibility(View.GONE);
            waitingLayout.setVisibility(View.VISIBLE);
            noNetLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            dataBadLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 显示没有网络
    private void showNoNet() {
        try {
            recyclerView.setVisibility(View.GONE);
            waitingLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            dataBadLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 无数据 显示无内容
    private void showNoData() {
        try {
            recyclerView.setVisibility(View.GONE);
            waitingLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            dataBadLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示数据错误
     */
    private void showError() {
        try {
            recyclerView.setVisibility(View.GONE);
            waitingLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            dataBadLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The third argument of onDataLoaded is 0 with a fetched bean on success, and 1 with null data
     * when a refresh fails or is skipped.
     */
    public void setDataListener(DataListener handler) {
        this.dataListener = handler;
    }

    public interface DataListener {
        void onDataLoaded(EventBean data, int sortType, int i);
    }

    public void setScrollListener(PageStateListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * s is the sortType of the page and state is 2 while scrolling or 3 when idle.
     */
    public interface PageStateListener {
        void onPageState(int s, int state);
    }

    /**
     * Gives the host the list widget typed as a plain View; it is null until onCreateView has run.
     */
    public View getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so EventBus stops delivering to this fragment
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

}
