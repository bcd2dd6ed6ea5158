/*
 * Shows a paged, pull-to-refresh list of dynamics fetched from FontApiClient and keeps it in step
 * with like, share, follow and product events that arrive over EventBus. The list is bound lazily
 * by setupIfReady. reload and the refresh, load-more and setActive paths all call refreshList or
 * loadMoreList. Those two share a cursor (lastDynamicId, lastDate) and a loading flag that stops
 * overlapping requests. Taps on items go through itemActionListener, which opens screens or sends
 * like and follow requests. Their results are posted back as MessageEventRefresh events. Five
 * status views are switched so that exactly one of them shows at a time.
 */
package com.dalnezo.makefont.main.olddeprecated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ProductManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.DianZanBean;
import com.dalnezo.makefont.commbean.DynamicBean;
import com.dalnezo.makefont.commbean.FavorStateBean;
import com.dalnezo.makefont.commutil.AnimationHelper;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.NumberFormatUtil;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.htmlshow.FontDraftDetailActivity;
import com.dalnezo.makefont.main.api.FollowCallback;
import com.dalnezo.makefont.main.api.FriendManager;
import com.dalnezo.makefont.main.event.FontDraftAdapter;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.personal.ActivityHomePage;
import com.dalnezo.makefont.product.ProductDetailActivity;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * As an ActivatableFragment it reacts to setActive from its host. As a click listener it serves
 * only the two retry views, no-network and load-failed.
 */
public class FontDraftListFragment extends Fragment implements View.OnClickListener, MainIndexFragment.ActivatableFragment {

    /**
     * Stays null until bindViews runs. Most public update methods return early while it is null,
     * so events that arrive before binding are dropped.
     */
    private XRecyclerView recyclerView;
    private FontDraftAdapter adapter;
    /**
     * The single list owned by this fragment. The adapter is handed this same list by setItems
     * after every change, and the paging cursor is always read from its last element.
     */
    private ArrayList<DynamicBean> dynamics = new ArrayList<>();

    private View waitingView;
    private ViewGroup noDataContainer;
    private View noNetworkView;
    private View loadFailView;
    /**
     * Captured in onAttach. changeFollowState casts it to Activity, so the host must be an
     * Activity.
     */
    private Context context;

    /**
     * Read from the "dynamicType" argument, default 1. It is sent to the server and the adapter.
     * The value 3 also swaps in a different empty-state layout and stops follow events from
     * updating this list.
     */
    private int dynamicType = 1;
    /**
     * Read from the "sortType" argument, default 1. It is passed to the server and to the adapter
     * as its source. onRefresh hands the other value (1 becomes 2, anything else becomes 1) to
     * loadCallback.
     */
    private int sortType = 1;
    /**
     * Paging cursor together with lastDate. Empty strings request the first page; after each load
     * both are taken from the last item in dynamics.
     */
    private String lastDynamicId;
    private String lastDate;
    /**
     * True while a list request is in flight. Both callbacks of refreshList and loadMoreList clear
     * it. Every path that starts a request checks it first, so two requests never overlap.
     */
    private boolean loading;

    private MainIndexFragment.ScrollListener scrollCallback;
    private FontMainTabFragment.TabSelectListener loadCallback;
    private LinearLayoutManager layoutManager;
    /**
     * Set while a like request runs. Further like taps are ignored until that request's success or
     * failure callback clears it.
     */
    private boolean actionInProgress = false;

    public void setScrollCallback(MainIndexFragment.ScrollListener scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    public void setLoadCallback(FontMainTabFragment.TabSelectListener loadCallback) {
        this.loadCallback = loadCallback;
    }

    /**
     * Stores the context before the super call, so it is available to every later lifecycle step
     * and callback.
     */
    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy. Events can therefore arrive while no view
        // exists, which is why the handlers check recyclerView and adapter.
        EventBus.getDefault().register(this);
        Bundle args = getArguments();
        if (args != null) {
            dynamicType = args.getInt("dynamicType", 1);
            sortType = args.getInt("sortType", 1);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_font_draft_list, container, false);

        // When this flag is off, nothing is bound here. A later call to the public setupIfReady()
        // then performs binding and the first load.
        if (FontConfig.getInstance().isReloadDelayFragment()) {
            setupIfReady(view);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    // eventBus methods
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEventRefresh messageEventRefresh) {
        switch (messageEventRefresh.getType()) {
            case 1:
                incrementShareCount(messageEventRefresh.getZiku_id(), messageEventRefresh.getProduction_id());
                break;
            case 2:
                updateLikeCount(messageEventRefresh.getZiku_id(), messageEventRefresh.getProduction_id(),
                        messageEventRefresh.getGood_count());
                break;
            case 3:
                if (dynamicType != 3) { // 关注里面取消关注不能在关注列表里更新了
                    updateFollowState(messageEventRefresh.getTarget_id(), messageEventRefresh.getGz_state());
                }
                break;
            case 5:
                onProductChanged(messageEventRefresh.getProduction_id());
                break;
            case 6:
                removeProduct(messageEventRefresh.getProduction_id());
                break;
            default:
                break;
        }
    }

    /**
     * Position and summed scroll offset seen at the previous onScrolled call. The difference
     * between offsets becomes the delta reported to scrollCallback.
     */
    private int lastFirstPos = 0;
    private int lastOffset = 0;
    /**
     * Turns RecyclerView scroll callbacks into an absolute offset from the top of the list. To do
     * this it caches the height and top of each item as it becomes the first visible one.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // Keyed by adapter position. Entries are added only when a position is the first visible
        // item, so positions scrolled past too fast stay missing.
        private SparseArray<ItemMetrics> metricsCache = new SparseArray<>();

        class ItemMetrics {
            int height = 0;
            int top = 0;
        }

        /* compute scroll offset to 0 position */
        private int computeScrollOffset() {
            int offset = 0;
            for (int i = 0; i < lastFirstPos; i++) {
                ItemMetrics im = metricsCache.get(i);
                if (im != null) {
                    offset += im.height;
                }
            }
            ItemMetrics firstItem = metricsCache.get(lastFirstPos);
            if (firstItem == null) {
                firstItem = new ItemMetrics();
            }
            offset -= firstItem.top;
            return offset;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // State 0 is the idle state, so scrollCallback is told once the list stops moving.
            if (0 == newState && scrollCallback != null) {
                scrollCallback.onScrollSettled();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (scrollCallback != null) {
                // Metrics are only gathered while a scrollCallback is set. Without one, the cache
                // and lastOffset are left as they were.
                int firstItemPos = layoutManager.findFirstVisibleItemPosition();
                View firstItem = layoutManager.findViewByPosition(firstItemPos);
                if (firstItem != null) {
                    lastFirstPos = firstItemPos;
                    ItemMetrics im = metricsCache.get(firstItemPos);
                    if (im == null) {
                        im = new ItemMetrics();
                    }
                    im.height = firstItem.getHeight();
                    im.top = firstItem.getTop();
                    // append falls back to a keyed put when the key is not the largest, so a
                    // position seen again overwrites its old metrics.
                    metricsCache.append(firstItemPos, im);

                    int offset = computeScrollOffset();
                    // A growing offset is reported as onScrollBy(delta). A shrinking one is
                    // reported as onFling with the positive delta and the new offset. Example:
                    // lastOffset 550 and offset 400 gives onFling(150, 400). No call is made when
                    // the offset is unchanged.
                    if (offset != lastOffset) {
                        if (offset > lastOffset) {
                            scrollCallback.onScrollBy(offset - lastOffset);
                        } else {
                            scrollCallback.onFling(lastOffset - offset, offset);
                        }
                    }
                    lastOffset = offset;
                }
            }
        }
    };

    /**
     * Binding runs once per view. A recyclerView already bound from this view blocks a second
     * bind, and the fragment must be added for the view to be bound.
     */
    private void setupIfReady(View view) {
        // After a successful bind, recyclerView is the same object found in this view, so a
        // repeated call skips. A newly created view holds a different RecyclerView, so it is bound
        // again.
        if (view != null && view.findViewById(R.id.fragment_main_font_draft_list_rv) != recyclerView && isAdded()) {
            bindViews(view);
            reload();
        }
    }

    /**
     * Public entry used when onCreateView skipped binding. It does nothing until getView() is
     * non-null and the fragment is added.
     */
    public void setupIfReady() {
        View view = getView();
        setupIfReady(view);
    }

    @SuppressLint("InflateParams")
    private void bindViews(View view) {
        // initialize view
        recyclerView = (XRecyclerView) view.findViewById(R.id.fragment_main_font_draft_list_rv);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);

        // Sets the library's progress styles, header offset and footer padding. These are fixed
        // constants passed straight to XRecyclerView.
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setRefreshHeaderTopHeight(-100);
        recyclerView.setFooterPadding(DensityUtil.dp2px(20), DensityUtil.dp2px(20));
        // Pull-to-refresh and load-more gestures are routed to loadingListener, which applies the
        // network and loading checks.
        recyclerView.setLoadingListener(loadingListener);

        adapter = new FontDraftAdapter();
        adapter.setPageType(dynamicType);
        adapter.setSource(sortType);
        adapter.setActionListener(itemActionListener);
        recyclerView.setAdapter(adapter);

        waitingView = view.findViewById(R.id.common_ui_status_waiting);
        noDataContainer = (ViewGroup) view.findViewById(R.id.common_ui_status_no_data);
        // In the dynamicType 3 list, the default empty-state content is replaced by
        // main_dynamic_list_favor_no_data.
        if (dynamicType == 3) {
            noDataContainer.removeAllViews();
            noDataContainer.addView(LayoutInflater.from(context).inflate(R.layout.main_dynamic_list_favor_no_data, null));
        }
        noNetworkView = view.findViewById(R.id.common_ui_status_no_network);
        noNetworkView.setOnClickListener(this);
        loadFailView = view.findViewById(R.id.common_ui_status_data_fail);
        loadFailView.setOnClickListener(this);
    }

    /**
     * Full reload behind the waiting view. It is used on the first bind, on retry taps, and from
     * setActive when the list is not showing. Unlike the pull-to-refresh paths, it does not check
     * loading itself.
     */
    private void reload() {
        showLoading();
        if (!NetworkUtil.isConnected(MainApplication.getInstance())) {
            // With no network, the waiting view stays for 500 ms before the no-network view
            // replaces it, and no request is sent.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNoNetwork();
                }
            }, 500);
            return;
        }

        loading = true;
        // Empty cursor values ask for the first page.
        lastDynamicId = "";
        lastDate = "";
        refreshList();
    }


    /**
     * Replaces the whole list with the page returned for the current cursor. Callers reset the
     * cursor to empty strings and set loading first.
     */
    private void refreshList() {
        FontApiClient.getInstance().getDynamicList(dynamicType, sortType, lastDynamicId, lastDate,
                new ResultCallback<ArrayList<DynamicBean>>() {
                    @Override
                    public void onSuccess(ArrayList<DynamicBean> data) {
                        // Clearing before the filter means filterNewDynamics compares against an
                        // empty list, so every returned item is kept.
                        dynamics.clear();
                        dynamics.addAll(filterNewDynamics(data));
                        adapter.setItems(dynamics);
                        adapter.notifyDataSetChanged();
                        recyclerView.refreshComplete();
                        // 假设分页数量为20
                        recyclerView.setNoMore(data.size() < 20 ? true : false);

                        if (dynamics.size() == 0) {
                            showEmpty();
                        } else {
                            lastDynamicId = dynamics.get(dynamics.size() - 1).dynamic_id;
                            lastDate = String.valueOf(dynamics.get(dynamics.size() - 1).date);
                            showList();
                        }
                        loading = false;
                    }

                    @Override
                    public void onFailure(String message) {
                        // 刷新数据失败，保留之前数据
                        if (dynamics.size() > 0) {
                            recyclerView.refreshComplete();
                            showList();
                        } else {
                            showLoadFailed();
                        }
                        loading = false;
                    }
                });
    }

    /**
     * Appends the next page after the cursor. Only onLoadMore calls it, and only after setting
     * loading.
     */
    private void loadMoreList() {
        FontApiClient.getInstance().getDynamicList(dynamicType, sortType, lastDynamicId, lastDate,
                new ResultCallback<ArrayList<DynamicBean>>() {
                    @Override
                    public void onSuccess(ArrayList<DynamicBean> data) {
                        recyclerView.loadMoreComplete();
                        // Drops items whose dynamic_id is already in the list, so overlapping
                        // pages do not show duplicates.
                        dynamics.addAll(filterNewDynamics(data));
                        adapter.setItems(dynamics);
                        adapter.notifyDataSetChanged();
                        recyclerView.setNoMore(data.size() < 20 ? true : false);

                        lastDynamicId = dynamics.get(dynamics.size() - 1).dynamic_id;
                        lastDate = String.valueOf(dynamics.get(dynamics.size() - 1).date);
                        showList();
                        loading = false;
                    }

                    @Override
                    public void onFailure(String message) {
                        recyclerView.loadMoreComplete();
                        loading = false;
                    }
                });
    }

    /**
     * Keeps each bean whose dynamic_id is not yet in dynamics, in server order. Items repeated
     * within one page are not removed. Each new bean is compared with every existing one.
     */
    private ArrayList<DynamicBean> filterNewDynamics(ArrayList<DynamicBean> newDynamics) {
        ArrayList<DynamicBean> result = new ArrayList<>();
        for (DynamicBean bean : newDynamics) {
            boolean isNew = true;
            for (DynamicBean existed : dynamics) {
                if (bean.dynamic_id.equals(existed.dynamic_id)) {
                    isNew = false;
                    break;
                }
            }
            if (isNew) result.add(bean);
        }
        return result;
    }

    private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            // With no network, the pull header closes and a toast shows; loading and the cursor
            // are not touched.
            if (!NetworkUtil.isConnected(context)) {
                recyclerView.refreshComplete();
                ToastUtil.showRes(R.string.network_bad);
                return;
            }
            if (!loading) {
                loading = true;
                lastDynamicId = "";
                lastDate = "";
                refreshList();
            } else {
                recyclerView.refreshComplete();
            }

            // Runs whether or not a refresh was started. loadCallback is passed the other sort
            // type.
            if (loadCallback != null) {
                loadCallback.onTabSelected(sortType == 1 ? 2 : 1);
            }
        }

        @Override
        public void onLoadMore() {
            if (!NetworkUtil.isConnected(context)) {
                recyclerView.loadMoreComplete();
                ToastUtil.showRes(R.string.network_bad);
                return;
            }

            // Without this check a second gesture could append the same page twice. When a request
            // is already in flight, the gesture is simply dropped.
            if (!loading) {
                loading = true;
                loadMoreList();
            }
        }
    };


    private FontDraftAdapter.ActionListener itemActionListener = new FontDraftAdapter.ActionListener() {
        @Override
        public void onAction(final DynamicBean dynamic, final FontDraftAdapter.DraftViewHolder holder, int type) {
            switch (type) {
                case 1:
                    // open user page
                    context.startActivity(new Intent(context, ActivityHomePage.class)
                            .putExtra("isSelf", dynamic.user_id == UserInfo.getInstance().getUserId())
                            .putExtra("targetUserId", dynamic.user_id));
                    break;
                case 2:
                    // With gz_state 1, "0" is sent at once with no dialog. Otherwise a
                    // non-cancelable confirm dialog is shown, and only its positive button sends
                    // "1". Each path reports a different event code, 132 or 133.
                    if (dynamic.gz_state == 1) {
                        changeFollowState("" + dynamic.user_id, "0");
                        EventReporter.reportEvent(context, null, 132);
                    } else {
                        ConfirmDialog confirmDialog = new ConfirmDialog.ConfirmDialogBuilder(context)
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
                                        changeFollowState("" + dynamic.user_id, "1");
                                        EventReporter.reportEvent(context, null, 133);
                                    }
                                })
                                .setCancelable(false).setDismissOnBack(false).build();
                        confirmDialog.show();
                    }
                    break;
                case 3:
                    // Only one like request may run at a time, across all items. The flag is
                    // cleared in both callbacks of the toggle methods.
                    if (actionInProgress) {
                        return;
                    }
                    actionInProgress = true;
                    // Type 2 items are products and use ProductManager keyed by product_id. All
                    // other types use submitDianZan keyed by ziku_id.
                    if (dynamic.type == 2) {
                        toggleProductLike(holder, dynamic);
                    } else {
                        toggleZikuLike(holder, dynamic);
                    }
                    break;
                case 5: {
                    // Type 0 opens the draft detail screen, type 2 opens the product detail
                    // screen, and any other type opens the font detail screen.
                    if (dynamic.type == 0) {
                        FontDraftDetailActivity.launch(context, dynamic.ziku_id + "", dynamic.ziku_name,
                                dynamic.act_id, dynamic.act_name,
                                dynamic.ziku_bgpic, dynamic.user_name, dynamic.complete_count, dynamic.user_id);
                    } else if (dynamic.type == 2) {
                        context.startActivity(new Intent(context, ProductDetailActivity.class)
                                .putExtra("production_id", dynamic.product_id));
                    } else {
                        FontDetailActivity.launch(context,
                                String.valueOf(dynamic.ziku_id),
                                dynamic.ziku_name,
                                String.valueOf(dynamic.user_id),
                                dynamic.user_name, dynamic.act_id, dynamic.act_name);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Applies the server's like status to the bean and the visible row directly, then broadcasts
     * the new count. The broadcast also reaches this fragment's own handler and other lists.
     */
    private void toggleProductLike(final FontDraftAdapter.DraftViewHolder holder, final DynamicBean dynamic) {
        ProductManager.getInstance().requestLikeStatus(dynamic.product_id, UserInfo.getInstance().getUserId() + "",
                new ResultCallback<DianZanBean>() {
                    @Override
                    public void onSuccess(DianZanBean data) {
                        // is_good arrives as a string and is parsed to int. A non-numeric value
                        // throws inside the callback.
                        dynamic.is_good = Integer.parseInt(data.is_good);
                        dynamic.good_count = data.good_count;
                        holder.likeCountText.setText(NumberFormatUtil.formatCount(data.good_count));
                        holder.likeIcon.setBackgroundResource(R.drawable.dian_zan_p);
                        AnimationHelper.bounceScale(holder.likeIcon);
                        // Event type 2 carries only the production id, so updateLikeCount matches
                        // product items by product_id.
                        EventBus.getDefault().post(new MessageEventRefresh(2,
                                null, data.production_id, data.good_count));
                        actionInProgress = false;
                    }

                    @Override
                    public void onFailure(String message) {
                        ToastUtil.showRes(R.string.network_bad);
                        actionInProgress = false;
                    }
                });
    }

    /**
     * Same flow as toggleProductLike for non-product items. The broadcast event carries only
     * ziku_id, so receivers match by ziku_id.
     */
    private void toggleZikuLike(final FontDraftAdapter.DraftViewHolder holder, final DynamicBean dynamic) {
        FontApiClient.getInstance().submitDianZan(dynamic.ziku_id + "",
                UserInfo.getInstance().getUserId() + "", new ResultCallback<DianZanBean>() {
                    @Override
                    public void onSuccess(DianZanBean data) {
                        dynamic.is_good = Integer.parseInt(data.is_good);
                        dynamic.good_count = data.good_count;
                        holder.likeIcon.setBackgroundResource(R.drawable.dian_zan_p);
                        holder.likeCountText.setText(NumberFormatUtil.formatCount(data.good_count));
                        AnimationHelper.bounceScale(holder.likeIcon);
                        EventBus.getDefault().post(new MessageEventRefresh(2, data.ziku_id, null, data.good_count));
                        actionInProgress = false;
                    }

                    @Override
                    public void onFailure(String message) {
                        ToastUtil.showRes(R.string.network_bad);
                        actionInProgress = false;
                    }
                });
    }

    // 关注或者取消关注
    private void changeFollowState(final String targetId, final String followState) {
        if (NetworkUtil.isConnected(context)) {
            int userId = UserInfo.getInstance().getUserId();
            FollowCallback favorCallback = new FollowCallback() {
                @Override
                public void onFavorStateResult(final boolean success,
                                               final FavorStateBean followStateInfo) {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success needs the success flag, a non-null bean and result 0
                            // together. Any other outcome shows a failure toast chosen by the
                            // followState that was sent.
                            if (success && followStateInfo != null && followStateInfo.result == 0) {// 网络请求成功
                                EventBus.getDefault().post(new MessageEventRefresh(3, targetId, followStateInfo.gz_state));
                            } else {
                                if ("0".equalsIgnoreCase(followState)) {
                                    ToastUtil.showIn(context, "关注失败，请稍后再试", ToastUtil.defaultDuration);
                                } else {
                                    ToastUtil.showIn(context, "取消关注失败，请稍后再试", ToastUtil.defaultDuration);
                                }
                            }
                        }
                    });
                }
            };
            FriendManager.getInstance().updateRelationShip("" + userId, targetId, followState, favorCallback);

        } else {
            ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
        }
    }


    /**
     * Each of the five show methods makes exactly one status view visible and hides the other
     * four.
     */
    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        waitingView.setVisibility(View.GONE);
        noDataContainer.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        waitingView.setVisibility(View.GONE);
        noDataContainer.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
    }

    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        waitingView.setVisibility(View.VISIBLE);
        noDataContainer.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
    }

    private void showNoNetwork() {
        recyclerView.setVisibility(View.GONE);
        waitingView.setVisibility(View.GONE);
        noDataContainer.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.VISIBLE);
        loadFailView.setVisibility(View.GONE);
    }

    private void showLoadFailed() {
        recyclerView.setVisibility(View.GONE);
        waitingView.setVisibility(View.GONE);
        noDataContainer.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Both the load-failed and no-network views retry with a full reload.
            case R.id.common_ui_status_data_fail:
            case R.id.common_ui_status_no_network:
                reload();
                break;
        }
    }


    /**
     * zikuId takes priority. When it is non-empty, non-product items (type not 2) with that
     * ziku_id are matched, and zikuId must parse as an int. Otherwise product items are matched by
     * product_id, ignoring case. Every match has its share count raised by 1.
     */
    public void incrementShareCount(String zikuId, String productionId) {
        if (recyclerView == null || adapter == null || dynamics.size() == 0)
            return;

        boolean dataChanged = false;
        if (!TextUtils.isEmpty(zikuId)) {
            for (DynamicBean dynamicBean : dynamics) {
                if (dynamicBean != null && dynamicBean.ziku_id != 0
                        && dynamicBean.ziku_id == Integer.parseInt(zikuId)
                        && dynamicBean.type != 2) {
                    dynamicBean.sharecount += 1;
                    dataChanged = true;
                }
            }
        } else if (!TextUtils.isEmpty(productionId)) {
            for (DynamicBean dynamicBean : dynamics) {
                if (dynamicBean != null && dynamicBean.product_id != null
                        && dynamicBean.product_id.equalsIgnoreCase(productionId)
                        && dynamicBean.type == 2) {
                    dynamicBean.sharecount += 1;
                    dataChanged = true;
                }
            }
        }
        if (dataChanged)
            adapter.notifyDataSetChanged();
    }

    /**
     * Uses the same matching as incrementShareCount, but only items whose is_good is non-zero are
     * updated. Their count is set to good_count and is_good to 0. The adapter refreshes only if
     * something changed.
     */
    public void updateLikeCount(String zikuId, String productionId, int good_count) {
        if (recyclerView == null || adapter == null || dynamics.size() == 0)
            return;

        boolean dataChanged = false;
        if (!TextUtils.isEmpty(zikuId)) {
            for (DynamicBean dynamicBean : dynamics) {
                if (dynamicBean != null && dynamicBean.ziku_id != 0
                        && dynamicBean.ziku_id == Integer.parseInt(zikuId)
                        && dynamicBean.is_good != 0
                        && dynamicBean.type != 2) {
                    dynamicBean.good_count = good_count;
                    dynamicBean.is_good = 0;
                    dataChanged = true;
                }
            }
        } else if (!TextUtils.isEmpty(productionId)) {
            for (DynamicBean dynamicBean : dynamics) {
                if (dynamicBean != null && dynamicBean.product_id != null
                        && dynamicBean.product_id.equalsIgnoreCase(productionId)
                        && dynamicBean.is_good != 0
                        && dynamicBean.type == 2) {
                    dynamicBean.good_count = good_count;
                    dynamicBean.is_good = 0;
                    dataChanged = true;
                }
            }
        }
        if (dataChanged)
            adapter.notifyDataSetChanged();
    }

    /**
     * Applies the state to every item by that user, since one user can have several rows. A
     * gz_state of -1 is stored as 1; example: an event with -1 sets each matching row to 1.
     */
    public void updateFollowState(String userId, int gz_state) {
        if (recyclerView == null || adapter == null || dynamics.size() == 0 || TextUtils.isEmpty(userId))
            return;

        boolean dataChanged = false;
        for (DynamicBean dynamicBean : dynamics) {
            if (userId.equals(dynamicBean.user_id + "")) {
                dynamicBean.gz_state = gz_state == -1 ? 1 : gz_state;
                dataChanged = true;
            }
        }
        if (dataChanged) {
            adapter.notifyDataSetChanged();
        }
    }

    // 作品状态发生变化，更新列表
    public void onProductChanged(String production_id) {
        if (recyclerView == null || adapter == null || !isAdded()) {
            return;
        }
        for (DynamicBean dynamic : dynamics) {
            if (production_id.equals(dynamic.product_id)) {
                setActive(false);
                break;
            }
        }
    }

    /**
     * Removes only the first matching item. Breaking right after the removal stops the for-each
     * loop before its iterator can throw ConcurrentModificationException.
     */
    public void removeProduct(String productId) {
        if (recyclerView == null || adapter == null || !isAdded())
            return;

        for (DynamicBean dynamicBean : dynamics) {
            if (productId.equals(dynamicBean.product_id)) {
                dynamics.remove(dynamicBean);
                adapter.setItems(dynamics);
                adapter.notifyDataSetChanged();
                if (dynamics.size() == 0) {
                    showEmpty();
                } else {
                    // The cursor moves to the new last item, so the next load-more continues from
                    // the shortened list.
                    lastDynamicId = dynamics.get(dynamics.size() - 1).dynamic_id;
                    lastDate = String.valueOf(dynamics.get(dynamics.size() - 1).date);
                }
                break;
            }
        }
    }

    @Override
    public void setActive(boolean activate) {
        if (recyclerView == null) {
            return;
        }
        // load dynamic list
        if (!loading && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.scrollToPosition(0);
            if (activate) {
                // With activate true, the refresh header is shown first. The network and loading
                // checks run again after 500 ms, since either may have changed in that time.
                recyclerView.showRefreshHeader();

                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!NetworkUtil.isConnected(context)) {
                            recyclerView.refreshComplete();
                            ToastUtil.showRes(R.string.network_bad);
                            return;
                        }
                        if (!loading) {
                            loading = true;
                            lastDynamicId = "";
                            lastDate = "";
                            refreshList();
                        } else {
                            recyclerView.refreshComplete();
                        }
                    }
                }, 500);
            } else {
                // With activate false, as in onProductChanged, the refresh starts at once and no
                // header is shown.
                if (!NetworkUtil.isConnected(context)) {
                    recyclerView.refreshComplete();
                    ToastUtil.showRes(R.string.network_bad);
                    return;
                }
                if (!loading) {
                    loading = true;
                    lastDynamicId = "";
                    lastDate = "";
                    refreshList();
                }
            }
        } else if (!loading) {
            // reload
            reload();
        }
    }
}
