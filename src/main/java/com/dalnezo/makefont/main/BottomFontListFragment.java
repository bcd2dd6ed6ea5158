/*
 * Shows a paged list of fonts, either the hot list or the new list depending on whether the
 * fragment's arguments contain the "is_hot_list" key. The first page is requested when the view is
 * created, and each load-more request appends the next page, using the last loaded item's id and
 * date as the cursor. The isLoading flag keeps the first-page and load-more requests from
 * overlapping, and showPageState switches between the list, loading, empty, error and no-network
 * views. The fragment registers with EventBus in onCreate and unregisters in onDestroy, so like
 * events posted by FontListAdapter can update the items already shown.
 */
package com.dalnezo.makefont.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.commbean.PageState;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.javaBean.JavaFontListHotNew;
import com.dalnezo.makefont.javaBean.JavaFontListHotNew.JavaFontListHotNewItem;
import com.dalnezo.makefont.javaBean.JavaFontListHotNew.JavaFontListHotNewItemImg;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 最热、最新字库列表
 */
public class BottomFontListFragment extends Fragment implements View.OnClickListener, FontListAdapter.OnItemClickListener {

    private View rootView;
    private XRecyclerView recyclerView;
    private View loadingView;
    private RelativeLayout noNetLayout, noDataLayout, dataBadLayout;
    private boolean isHotList;
    private FontListAdapter adapter;
    /**
     * The fragment's own list of loaded items. The adapter copies these references into its own
     * list, so both lists point at the same item objects and changes made here (such as like
     * state) show up in the adapter once it is notified.
     */
    private ArrayList<JavaFontListHotNewItem> fontList = new ArrayList<>();
    /**
     * Set while a request is in flight and cleared in both callbacks. Requests that arrive
     * meanwhile are dropped instead of queued.
     */
    private boolean isLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must stay paired with the unregister in onDestroy, or the bus keeps a reference to a
        // destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the presence of the key is checked; its value is ignored, so even a false value
        // selects the hot list.
        if (getArguments() != null && getArguments().containsKey("is_hot_list"))
            isHotList = true;

        rootView = inflater.inflate(R.layout.fragment_main_fonts_bottom_list, container, false);

        recyclerView = (XRecyclerView) rootView.findViewById(R.id.lv_data);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // Pull-to-refresh is off, so onRefresh below is never needed, and load-more is the only
        // way the list requests another page.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setRefreshHeaderTopHeight(-100);
        recyclerView.setFooterPadding(DensityUtil.dpToPx(20),DensityUtil.dpToPx(20));
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                Logger.logError("FragmentMainFontsBottom", "load more ------------------------------");
                // No full-page loading view and no refresh, so the result is appended after the
                // last loaded item.
                loadFontList(false, false);
            }
        });

        loadingView = rootView.findViewById(R.id.layout_waitings);
        noNetLayout = (RelativeLayout) rootView.findViewById(R.id.no_net_rl);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.no_data_rl);
        dataBadLayout = (RelativeLayout) rootView.findViewById(R.id.data_bad_rl);

        adapter = new FontListAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setItemListener(this);

        // The first page replaces the list and shows the full-page loading view while the request
        // runs.
        loadFontList(true, true);

        noNetLayout.setOnClickListener(this);
        dataBadLayout.setOnClickListener(this);
        return rootView;
    }

    public void scrollToTop() {
        if (recyclerView != null)
            recyclerView.scrollToPosition(0);
    }

    /**
     * isShowLoading chooses between full-page state views and toasts for feedback, and refresh
     * chooses between replacing the list and appending to it. For example, (true, true) is used
     * for the first load and retries, and (false, false) for load-more.
     */
    public void loadFontList(final boolean isShowLoading, final boolean refresh) {
        // The network check runs before the isLoading guard, so an offline load-more still ends
        // the footer's loading state instead of leaving it spinning.
        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            if (isShowLoading) {
                showPageState(PageState.PageStates.NetError);
            } else {
                ToastUtil.showRes(R.string.network_not_available);
                recyclerView.loadMoreComplete();
            }
            return;
        }

        if (isLoading) return;

        if (isShowLoading) {
            showPageState(PageState.PageStates.Loading);
        }
        isLoading = true;
        String referId = "";
        String referTime = "";
        // A refresh, or an empty list, sends empty cursor strings, so the first page is requested.
        // Otherwise the cursor comes from the last item; for example, with 40 items loaded, item
        // 39's fontId and date are sent.
        if (!refresh && fontList.size() != 0) {
            referId = fontList.get(fontList.size() - 1).fontId;
            referTime = fontList.get(fontList.size() - 1).date;
        }

        FontApiClient.getInstance().getHotNewFontList(isHotList, referId, referTime, new ResultCallback<JavaFontListHotNew>() {
            @Override
            public void onSuccess(JavaFontListHotNew result) {
                recyclerView.loadMoreComplete();
                isLoading = false;
                if (refresh) {
                    // Clearing before prepareItems runs makes prepareItems see an empty list, so a
                    // refresh takes every returned item without de-duplication.
                    fontList.clear();
                    if (result == null || result.fontList == null || result.fontList.size() <= 0) {
                        showPageState(PageState.PageStates.Empty);
                    } else {
                        showPageState(PageState.PageStates.Normal);
                        fontList = prepareItems(result.fontList);
                        adapter.setItems(fontList);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Any page with fewer than 20 items is treated as the last one. For example,
                    // 12 returned items are appended, then the footer switches to no-more and
                    // load-more stops. A null or empty result is handled the same way but appends
                    // nothing.
                    if (result == null || result.fontList == null || result.fontList.size() < 20) {
                        if (result != null && result.fontList != null && result.fontList.size() > 0) {
                            fontList.addAll(prepareItems(result.fontList));
                            adapter.setItems(fontList);
                            adapter.notifyDataSetChanged();
                        }
                        ToastUtil.show("没有更多了");
                        recyclerView.setNoMore(true);
                        recyclerView.setNoMoreHint("—— 我是底线 ——");
                    } else {
                        fontList.addAll(prepareItems(result.fontList));
                        adapter.setItems(fontList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                isLoading = false;
                recyclerView.loadMoreComplete();
                // Only a first load or retry with the loading view turns a failure into the error
                // page. A failed load-more keeps the current list and shows a toast.
                if (refresh && isShowLoading) {
                    showPageState(PageState.PageStates.Error);
                } else {
                    Log.e("sjzz", "error=" + error);
                    ToastUtil.show("数据加载失败");
                }
            }
        });
    }

    /**
     * Returns the names in list order, but only when at least 20 items are loaded. With 19 or
     * fewer, or a null list, it returns an empty list.
     */
    public ArrayList<String> getFontNames() {
        ArrayList<String> fontNames = new ArrayList<>();
        if(fontList == null || fontList.size() < 20){
            return fontNames;
        }
        for (int i = 0; i < fontList.size(); i++) {
            fontNames.add(fontList.get(i).fontName);
        }
        return  fontNames;
    }

    /**
     * Resolves the list image of each item kept. When nothing is loaded yet, the incoming list is
     * returned as is. Otherwise, items whose fontId already appears in fontList are dropped, so a
     * page that overlaps the last one adds only the new ids. The check is a nested scan, about n ×
     * m comparisons.
     */
    private ArrayList<JavaFontListHotNewItem> prepareItems(ArrayList<JavaFontListHotNewItem> list) {
        if (fontList.size() <= 0) {
            for (JavaFontListHotNewItem item : list) {
                resolveListImage(item);
            }
            return list;
        }

        ArrayList<JavaFontListHotNewItem> newList = new ArrayList<>();
        for (JavaFontListHotNewItem item : list) {
            boolean isNewItem = true;
            for (JavaFontListHotNewItem tmp : fontList) {
                if (item.fontId.equals(tmp.fontId)) {
                    isNewItem = false;
                    break;
                }
            }
            if (isNewItem) {
                resolveListImage(item);
                newList.add(item);
            }
        }
        return newList;
    }

    private void resolveListImage(JavaFontListHotNewItem item) {
        if (item.showImageList != null && item.showImageList.size() > 0) {
            for (JavaFontListHotNewItemImg img : item.showImageList) {
                // The first image whose fileType is "7" supplies the list image. If none matches,
                // showImageUrlInList keeps its previous value, and the adapter then shows its
                // default drawable.
                if ("7".equals(img.fileType)) {
                    item.showImageUrlInList = img.filePath;
                    break;
                }
            }
        }
    }

    /**
     * Each state sets all five views, so calls can come in any order without leaving two panels
     * visible. The list uses INVISIBLE rather than GONE.
     */
    private void showPageState(PageState.PageStates state) {
        switch (state) {
            case Normal:
                recyclerView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                dataBadLayout.setVisibility(View.GONE);
                break;
            case Empty:
                recyclerView.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                dataBadLayout.setVisibility(View.GONE);
                break;
            case Error:
                recyclerView.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                dataBadLayout.setVisibility(View.VISIBLE);
                break;
            case NetError:
                recyclerView.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                dataBadLayout.setVisibility(View.GONE);
                break;
            case Loading:
                recyclerView.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                noNetLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                dataBadLayout.setVisibility(View.GONE);
                break;
        }
    }

    public View getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /*********************eventBus begin********************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEventRefresh event) {
        // Type 2 is the type FontListAdapter posts after a successful like. Other types are
        // ignored here.
        if (event.getType() == 2) {
            updateZanState(event.getZiku_id(), event.getGood_count());
        }
    }
    /*******************eventBus end************************/

    public void updateZanState(String ziku_id, int good_count) {
        // Runs on the main thread via the subscriber above. Before the view exists, recyclerView
        // and adapter are null and the event is ignored. The id match ignores case, and only items
        // not already marked "1" are changed, so a repeated event causes no second redraw.
        if (recyclerView == null || adapter == null || TextUtils.isEmpty(ziku_id)) {
            return;
        }
        boolean hasChanged = false;
        if (fontList != null && fontList.size() > 0) {
            for (int i = 0; i < fontList.size(); i++) {
                if (fontList.get(i).fontId.equalsIgnoreCase(ziku_id)) {
                    if (!"1".equals(fontList.get(i).isZan)) {
                        // Because the adapter holds the same item objects, changing them here and
                        // calling notifyDataSetChanged is enough to redraw the rows.
                        fontList.get(i).zanCount = "" + good_count;
                        fontList.get(i).isZan = "1";
                        hasChanged = true;
                    }
                }
            }
        }
        if (hasChanged) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View v) {
        // Taps that AppUtil.isRapidClick reports as rapid are ignored, so a double tap cannot
        // start two retries.
        if (AppUtil.isRapidClick()) return;
        switch (v.getId()) {
            case R.id.no_net_rl:
                // If the device is still offline, the loading view is shown for 500 ms and then
                // the no-network view returns, so the tap visibly does something. Otherwise the
                // list is reloaded as on first load.
                if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                    showPageState(PageState.PageStates.Loading);
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showPageState(PageState.PageStates.NetError);
                        }
                    }, 500);
                } else {
                    loadFontList(true, true);
                }
                break;
            case R.id.data_bad_rl:
                if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                    showPageState(PageState.PageStates.Loading);
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showPageState(PageState.PageStates.NetError);
                        }
                    }, 500);
                } else {
                    loadFontList(true, true);
                }
                break;
        }
    }

    @Override
    public void onItemClick(JavaFontListHotNewItem item, int type) {
        // Only action type 1, a tap on the row, opens the detail screen. The event id reported
        // differs between the hot list and the new list.
        if (type == 1) {
            if(isHotList) {
                EventReporter.reportEvent(getContext(), null, 116);
            }else {
                EventReporter.reportEvent(getContext(), null, 117);
            }
            FontDetailActivity.launch(getContext(), item.fontId, item.fontName,
                    item.userId, item.userName, item.actId, item.actName);
        }
    }
}
