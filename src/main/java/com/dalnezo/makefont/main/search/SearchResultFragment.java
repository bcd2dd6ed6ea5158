/*
 * Shows font search results for a keyword passed in by search(), in one of four states: loading,
 * no network, error, or the list. loadPage fetches page 1 for a new search or the next page for
 * load-more. A sequence counter makes callbacks from superseded requests return early. When a
 * search finds nothing, the list shows hotFonts instead: a placeholder item followed by hot fonts,
 * which come either from the activity through addHotFonts or from loadHotFonts. The fragment is
 * registered on the default EventBus from onCreate to onDestroy.
 */
package com.dalnezo.makefont.main.search;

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
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.javaBean.JavaFontListHotNew;
import com.dalnezo.makefont.javaBean.SearchResultFonts;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


public class SearchResultFragment extends Fragment implements View.OnClickListener {
    private Context context;
    private int userId;
    private RelativeLayout loadingLayout;
    private RelativeLayout noNetLayout;
    private RelativeLayout errorLayout;
    private XRecyclerView resultList;
    private SearchFontAdapter adapter;
    /**
     * True while a load-more request is in flight, so repeated scroll triggers do not send
     * overlapping page requests. It is cleared when the current request finishes, or when
     * reloadData finds no network.
     */
    private boolean loading;
    /**
     * Incremented for each request. A callback whose captured number differs belongs to an older
     * request and stops after releasing the footer.
     */
    private int loadSequence;

    /**
     * Element 0 is a header item inserted with page 1, and later pages are appended after it.
     */
    private List<SearchResultFonts.SearchResultFont> fontList;

    /**
     * The page last requested. It is decremented when a load-more fails, so the next attempt asks
     * for the same page again.
     */
    private int pageNumber;
    /**
     * Element 0 is the placeholder from addPlaceholderItem. A size of 1 means no hot fonts yet,
     * and a size above 1 means they were added.
     */
    private ArrayList<SearchResultFonts.SearchResultFont> hotFonts = new ArrayList<>();
    private String keyword = "";

    private XRecyclerView.LoadingListener loadMoreListener = new XRecyclerView.LoadingListener() {

        @Override
        public void onLoadMore() {
            // Offline, it shows a toast and stops the footer. While a request is already running,
            // it only stops the footer.
            if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
                resultList.loadMoreComplete();
                return;
            }
            if (loading) {
                resultList.loadMoreComplete();
                return;
            }
            loading = true;
            loadNextPage();
        }

        @Override
        public void onRefresh() {
        }
    };

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_page_production, container, false);
        // The placeholder is added before the views are bound. The loading state then stays until
        // the first search arrives through search().
        addPlaceholderItem();
        bindViews(rootView);
        bindClicks();
        showLoading();
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEventRefresh event) {
        event.getType();
    }

    private void bindViews(View view) {
        loadingLayout = (RelativeLayout) view.findViewById(R.id.layout_waitings);
        noNetLayout = (RelativeLayout) view.findViewById(R.id.no_net_rl);
        ImageView noDataIv = (ImageView) view.findViewById(R.id.no_data);
        noDataIv.setImageDrawable(getResources().getDrawable(R.drawable.nothing_product_event));
        errorLayout = (RelativeLayout) view.findViewById(R.id.data_bad_rl);
        resultList = (XRecyclerView) view.findViewById(R.id.xrv_data_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        resultList.setLayoutManager(linearLayoutManager);
        resultList.setRefreshProgressStyle(22);
        resultList.setLoadingMoreProgressStyle(7);
        resultList.setRefreshHeaderTopHeight(-100);
        resultList.setFooterPadding(DensityUtil.dp2px(20), DensityUtil.dp2px(20));
        resultList.setLoadingListener(loadMoreListener);
        resultList.setPullRefreshEnabled(false);
        adapter = new SearchFontAdapter(context);
        resultList.setAdapter(adapter);
    }

    private void addPlaceholderItem() {
        SearchResultFonts.SearchResultFont font = new SearchResultFonts.SearchResultFont();
        font.isNormalData = false;
        font.showNoFontTip = true;
        // Adds the placeholder only when hotFonts is empty. The list lives in the fragment
        // instance, so a recreated view does not add a second one.
        if (hotFonts.isEmpty()) {
            hotFonts.add(font);
        }

        getArguments();
        userId = UserInfo.getInstance().getUserId();
    }

    private void bindClicks() {
        noNetLayout.setOnClickListener(this);
        errorLayout.setOnClickListener(this);
    }

    /**
     * Starts a fresh page-1 load for the current keyword. Offline, it clears loading and shows the
     * no-network state.
     */
    public void reloadData() {
        if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            showLoading();
            loadPage(false);
        } else {
            loading = false;
            showNoNet();
        }
    }

    private void loadNextPage() {
        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            resultList.loadMoreComplete();
            ToastUtil.showResIn(getActivity(), R.string.network_bad, ToastUtil.defaultDuration);
            return;
        }
        loadPage(true);
    }

    private void loadPage(final Boolean loadMore) {
        if (!loadMore) {
            resultList.scrollToPosition(0);
        }

        // With two pages loaded, pageNumber is 2 and load-more asks for "3"; a new search resets
        // it and asks for "1".
        pageNumber = loadMore ? pageNumber + 1 : 1;
        String last = "";
        if (loadMore) {
            last = fontList.get(fontList.size() - 1).fontId;
        }
        final int sequence = ++loadSequence;
        resultList.setLoadingMoreEnabled(true);
        FontApiClient.getInstance().searchFonts("" + pageNumber, keyword, new ResultCallback<SearchResultFonts>() {
            @Override
            public void onSuccess(SearchResultFonts result) {
                if (!isAdded()) {
                    return;
                }
                // The footer is released before the sequence check, so even an outdated load-more
                // response stops its spinner.
                if (loadMore) {
                    resultList.loadMoreComplete();
                }
                if (sequence != loadSequence) {
                    return;
                }
                loading = false;

                // A type of -1 turns off load-more and shows the hot-font fallback.
                if (result.type == -1) {
                    resultList.setLoadingMoreEnabled(false);
                    showEmpty();
                } else {
                    if (result.list == null) {
                        if (!loadMore) {
                            showError();
                        } else {
                            pageNumber--;
                            ToastUtil.showIn(context, "加载失败", ToastUtil.longDuration);
                        }
                    } else {
                        if (result.list.size() > 0) {

                            if (!loadMore) {
                                // fontList is the response list itself, so the header added at
                                // index 0 also counts in result.list.size(). The check below
                                // subtracts it.
                                fontList = result.list;

                                SearchResultFonts.SearchResultFont item = new SearchResultFonts.SearchResultFont();
                                item.isNormalData = true;
                                item.showNoFontTip = false;
                                fontList.add(0, item);

                            } else {
                                fontList.addAll(result.list);
                            }

                            showList();
                            adapter.setFonts(fontList);
                            adapter.setUserName(result.total);
                            adapter.notifyDataSetChanged();

                            // Fewer than 20 new fonts marks the last page. A first page of 20
                            // results has size 21 with the header, and 21 - 1 = 20 keeps load-more
                            // on; 12 results stop it.
                            boolean noData = (loadMore ? result.list.size() : result.list.size() - 1) < 20;
                            resultList.setNoMore(noData);
                            if (noData) {
                                resultList.setNoMoreHint("无更多内容");
                            }

                        } else {
                            // An empty first page falls back to hot fonts, while an empty later
                            // page only ends loading more.
                            if (!loadMore) {
                                resultList.setLoadingMoreEnabled(false);
                                showEmpty();
                            } else {
                                resultList.setNoMore(true);
                                resultList.setNoMoreHint("无更多内容");

                                ToastUtil.showIn(context, "没有更多数据了", ToastUtil.longDuration);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                if (!isAdded()) {
                    return;
                }
                if (loadMore) {
                    resultList.loadMoreComplete();
                }
                if (sequence != loadSequence) {
                    return;
                }
                loading = false;
                // Same outcome as a null list: the error state on page 1, or a rollback of
                // pageNumber plus a toast on load-more.
                if (!loadMore) {
                    showError();
                } else {
                    pageNumber--;
                    ToastUtil.showIn(context, "加载失败", ToastUtil.longDuration);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.data_bad_rl:
            case R.id.no_net_rl:
                // Offline, the spinner shows for 500 ms before the no-network state returns, so
                // the tap is visibly handled.
                if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                    showLoading();
                    loadPage(false);
                } else {
                    showLoading();
                    resultList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNoNet();
                        }
                    }, 500L);
                }
                break;
        }
    }

    private void showList() {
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

    private void showEmpty() {
        // With only the placeholder present, showEmpty starts loadHotFonts, whose success calls
        // showEmpty again. The event is reported only when real hot fonts are in the list, so it
        // fires on that second pass.
        if (hotFonts.size() <= 1) {
            loadHotFonts();
        }
        if (hotFonts.size() > 1) {
            EventReporter.reportEvent(context, null, 229);
        }
        adapter.setFonts(hotFonts);
        adapter.notifyDataSetChanged();
        resultList.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showError() {
        resultList.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    public void search(String inputKey) {
        // Ignored until onCreateView has bound the list and adapter. After that, it stores the
        // keyword, hands it to the adapter and reloads page 1.
        if (resultList == null || adapter == null) {
            return;
        }
        keyword = inputKey;
        adapter.setKeyword(keyword);
        reloadData();
    }

    public void addHotFonts(List<JavaFontListHotNew.JavaFontListHotNewItem> rawList) {
        // Appends only while hotFonts holds just the placeholder, so calls from both the activity
        // and loadHotFonts do not duplicate fonts. Each font takes the filePath of the first image
        // whose fileType is "7", written onto the source item, or else keeps that item's existing
        // showImageUrlInList.
        if (hotFonts.size() == 1) {
            if (rawList != null) {
                List<SearchResultFonts.SearchResultFont> fonts = new ArrayList<>();
                for (JavaFontListHotNew.JavaFontListHotNewItem fontItem : rawList) {
                    SearchResultFonts.SearchResultFont font = new SearchResultFonts.SearchResultFont();
                    if (fontItem.showImageList != null && fontItem.showImageList.size() > 0) {
                        for (JavaFontListHotNew.JavaFontListHotNewItemImg img : fontItem.showImageList) {
                            if ("7".equals(img.fileType)) {
                                fontItem.showImageUrlInList = img.filePath;
                                break;
                            }
                        }
                    }
                    font.fontImage = fontItem.showImageUrlInList;
                    font.fontId = fontItem.fontId;
                    font.fontName = fontItem.fontName;
                    fonts.add(font);
                }
                hotFonts.addAll(fonts);
            }
        }
    }

    private void loadHotFonts() {
        FontApiClient.getInstance().getHotNewFontList(true, null, null, new ResultCallback<JavaFontListHotNew>() {
            @Override
            public void onSuccess(final JavaFontListHotNew result) {
                // Returns before touching views once the fragment has no activity or the activity
                // is no longer on ActivityStack.
                if (getActivity() == null || !ActivityStack.containsSameActivity(getActivity())) {
                    return;
                }
                if (result != null) {
                    if (result.fontList != null) {
                        if (result.fontList.size() > 0) {
                            addHotFonts(result.fontList);
                            // Posts showEmpty to the UI thread so the view updates run there,
                            // whichever thread delivers the callback.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showEmpty();
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
