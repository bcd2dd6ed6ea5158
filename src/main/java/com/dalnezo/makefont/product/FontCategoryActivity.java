/*
 * Shows the fonts of one subject as a paged list with pull-to-refresh. From each row the user can
 * open details, pay, download or apply a font. loadFontList and loadMore fetch pages from
 * ProductManager and check them against the local font database, then fill fontList, which the
 * adapter shares. Downloads go through the shared FontDownloadManager, and FontDownloadCallback
 * instances tagged "FontCategoryActivity" write progress into fontList and into visible rows;
 * onDestroy removes them. EventBus events mark items as paid or close the screen.
 */
package com.dalnezo.makefont.product;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.alipay.ActivityPayment;
import com.dalnezo.makefont.api.DownloadListener;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.FontDownloadManager;
import com.dalnezo.makefont.api.ProductManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.FileDownload;
import com.dalnezo.makefont.commbean.FontDetailItem;
import com.dalnezo.makefont.commbean.FontSubjectBean;
import com.dalnezo.makefont.commbean.TypefaceBean;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.createrttf.database.LocalFontDao;
import com.dalnezo.makefont.javaBean.FontItem;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FontCategoryActivity extends BaseActivity implements View.OnClickListener {
    private XRecyclerView recyclerView;
    private RelativeLayout waitingLayout;
    private RelativeLayout noNetLayout;
    private RelativeLayout dataBadLayout;
    private FontCategoryAdapter adapter;
    /**
     * The single backing list, handed to the adapter by reference through setItems. Download
     * callbacks read and write it by list index, so replacing or reordering entries changes which
     * item an existing callback updates.
     */
    private ArrayList<FontDetailItem> fontList = new ArrayList<>();

    private FontSubjectBean subjectBean;
    private FontDownloadManager downloadManager;

    /**
     * The next page number to request. loadFontList resets it to 1, and each successful page that
     * holds items adds one.
     */
    private int currentPage;
    /**
     * Set to true by refreshListener before it starts a load and cleared in the load callbacks. A
     * refresh or load-more that arrives while it is true is ended at once, so two page requests
     * never overlap.
     */
    private boolean isLoading;

    /**
     * Ziku id of the last font the user chose to download or apply. completed() compares it with
     * the finished download to decide whether to apply that font automatically.
     */
    private int pendingZikuId;
    /**
     * True between onResume and onPause. Action 1 also clears it before leaving the screen.
     */
    private boolean isResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtil.init(this);
        // setupSlidingPane reads subjectBean from the intent. The early return stops initView,
        // which reads subjectBean.sub_name, from running when no subject was passed.
        setupSlidingPane();
        if (subjectBean == null) {
            finish();
            return;
        }
        initView();
        loadFontList(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs again each time the screen returns and is skipped while the list is empty. Items
        // whose ziku id matches a locally stored font get status 2 and that font's path. The
        // adapter is redrawn only if at least one match was found.
        if (fontList.size() > 0 && recyclerView != null) {
            boolean boo = false;
            ArrayList<FontDetailItem> fontLocalArrayList = LocalFontDao.getInstance().getOtherUsersFonts("" + UserInfo.getInstance().getUserId());
            for (FontDetailItem item : fontList) {
                for (FontDetailItem item2 : fontLocalArrayList) {
                    if (item.getZiku_id() == item2.getZiku_id()) {
                        item.setStatus(2);
                        item.setLocalPath(item2.getFontLocalPath());
                        boo = true;
                    }
                }
            }
            if (boo) adapter.notifyDataSetChanged();

            // Runs whether or not any local match was found, so rows whose downloads are still
            // queued get their callbacks back.
            refreshDownloadState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        isResumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes this screen's download callbacks by url before the list they index goes away.
        // EventBus was registered in setupSlidingPane, which runs even when the screen finishes
        // early.
        unregisterDownloads();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MainMyFontsWrittenItem item) {
        for (int i = 0; i < fontList.size(); i++) {
            FontDetailItem currentItem = fontList.get(i);
            if (TextUtils.equals("" + currentItem.getZiku_id(), item.getZiku_id())) {
                currentItem.setIs_pay(1);
                currentItem.setTtf_url(item.getTtfurl().get(0));
                currentItem.setOrder_date(item.getOrder_date());

                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEventActivity messageEventActivity) {
        // Closes with result 10000 only for a type 1 event whose name is this class's simple name;
        // events meant for other screens are ignored.
        if (messageEventActivity.getType() == 1
                && TextUtils.equals(FontCategoryActivity.class.getSimpleName(), messageEventActivity.getName())) {
            setResult(10000);
            finish();
        }
    }

    private void setupSlidingPane() {
        // With no extras the screen finishes. The download manager and the EventBus registration
        // below are still set up, because onDestroy uses both.
        if (getIntent().getExtras() != null) {
            subjectBean = (FontSubjectBean) getIntent().getSerializableExtra("subject_bean");
        } else {
            finish();
        }

        downloadManager = FontDownloadManager.getInstance();
        EventBus.getDefault().register(this);
    }

    private void initView() {
        setContentView(R.layout.activity_font_market);

        findViewById(R.id.activity_font_market_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_market_title);
        if (subjectBean.sub_name != null) {
            title.setText(subjectBean.sub_name);
        }

        // XRecyclerView gets a vertical layout manager, custom progress styles, a raised refresh
        // header and 20dp footer padding. Change animations are turned off so that rows redrawn on
        // each progress update do not flash.
        recyclerView = (XRecyclerView) findViewById(R.id.activity_font_market_rv);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setRefreshHeaderTopHeight(-100);
        recyclerView.setFooterPadding(DensityUtil.dp2px(20), DensityUtil.dp2px(20));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Row taps reach itemClickListener as an action code and a list index.
        adapter = new FontCategoryAdapter();
        adapter.setListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(refreshListener);

        waitingLayout = (RelativeLayout) findViewById(R.id.activity_font_market_waiting);
        noNetLayout = (RelativeLayout) findViewById(R.id.activity_font_market_no_net_rl);
        noNetLayout.setOnClickListener(this);
        dataBadLayout = (RelativeLayout) findViewById(R.id.activity_font_market_data_bad_rl);
        dataBadLayout.setOnClickListener(this);

    }

    /**
     * Every exit path ends the gesture with refreshComplete or loadMoreComplete, so the list's
     * refresh or load-more indicator is released even when no request is sent.
     */
    private XRecyclerView.LoadingListener refreshListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            if (!NetworkUtil.isNetworkAvailable(FontCategoryActivity.this)) {
                ToastUtil.showResIn(FontCategoryActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                recyclerView.refreshComplete();
                return;
            }
            // isLoading is set here, before the call; the callbacks in loadFontList and loadMore
            // clear it again.
            if (!isLoading) {
                isLoading = true;
                loadFontList(false);
            } else {
                recyclerView.refreshComplete();
            }
        }

        @Override
        public void onLoadMore() {
            if (!NetworkUtil.isNetworkAvailable(FontCategoryActivity.this)) {
                ToastUtil.showResIn(FontCategoryActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                recyclerView.loadMoreComplete();
                return;
            }
            if (!isLoading) {
                Logger.logError("qHp", "loadMore");
                isLoading = true;
                loadMore();
            } else {
                recyclerView.loadMoreComplete();
            }
        }
    };

    /**
     * Fetches page 1 and replaces the whole list. showLoading is true from onCreate and from retry
     * taps, where the waiting layout covers the screen. Pull-to-refresh passes false and keeps the
     * current list visible.
     */
    private void loadFontList(final boolean showLoading) {
        if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            if (showLoading) {
                showWaiting();
            }
            currentPage = 1;
            ProductManager.getInstance().fetchCommodityFonts("" + UserInfo.getInstance().getUserId(), subjectBean.sub_id, currentPage, new ResultCallback<ArrayList<FontDetailItem>>() {
                @Override
                public void onSuccess(ArrayList<FontDetailItem> result) {
                    isLoading = false;
                    recyclerView.refreshComplete();
                    // An empty first page shows the data-bad layout and leaves fontList and
                    // currentPage as they were.
                    if (result.size() == 0) {
                        showDataBad();
                        return;
                    }

                    ArrayList<FontDetailItem> fontLocalArrayList = LocalFontDao.getInstance().getOtherUsersFonts("" + UserInfo.getInstance().getUserId());

                    int size = fontLocalArrayList.size();

                    // First pass over the local records: any record whose file no longer exists on
                    // disk is removed from the list and deleted from the database. The loop walks
                    // backwards so a removal does not shift entries not yet visited.
                    for (int i = size - 1; i >= 0; i--) {
                        FontDetailItem item = fontLocalArrayList.get(i);
                        File path = new File(item.getFontLocalPath());
                        if (!path.exists()) {
                            fontLocalArrayList.remove(item);
                            LocalFontDao.getInstance().deleteFont("" + UserInfo.getInstance().getUserId(), item);
                        }
                    }
                    // Second pass: a local record whose ziku id matches a server item but whose
                    // date differs is dropped. After this, that item is not marked as downloaded
                    // below, and the font can be fetched again.
                    for (int i = fontLocalArrayList.size() - 1; i >= 0; i--) {
                        FontDetailItem item = fontLocalArrayList.get(i);
                        for (FontDetailItem item2 : result) {
                            if (item2.getZiku_id() == item.getZiku_id() && item2.getDate() != item.getDate()) {
                                fontLocalArrayList.remove(item);
                                LocalFontDao.getInstance().deleteFont("" + UserInfo.getInstance().getUserId(), item);
                            }
                        }
                    }

                    // Each remaining local match gives the server item status 2 and the local
                    // path, which the adapter uses to draw the row.
                    for (FontDetailItem item : result) {
                        for (FontDetailItem item2 : fontLocalArrayList) {
                            if (item.getZiku_id() == item2.getZiku_id()) {
                                item.setStatus(2);
                                item.setLocalPath(item2.getFontLocalPath());
                            }
                        }
                    }

                    // Moves to page 2. A page under 20 items is taken as the last one: 20 items
                    // leave load-more on, while 7 items turn it off and show the footer hint.
                    currentPage++;
                    if (result.size() < 20) {
                        recyclerView.setNoMore(true);
                        recyclerView.setNoMoreHint("—— 我是底线 ——");
                    }
                    // The list is cleared and refilled in place rather than replaced, because the
                    // adapter and the download callbacks hold this same list.
                    fontList.clear();
                    fontList.addAll(result);
                    adapter.setItems(fontList);
                    adapter.notifyDataSetChanged();
                    showList();
                    // Callbacks are re-attached using the positions of the new list.
                    refreshDownloadState();
                }

                @Override
                public void onFailure(String errorMsg) {
                    recyclerView.refreshComplete();
                    // On failure, an empty list falls back to the data-bad layout; otherwise the
                    // old list stays and only a toast is shown.
                    if (fontList.size() == 0) {
                        showDataBad();
                    } else {
                        ToastUtil.showResIn(FontCategoryActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                    }
                    isLoading = false;
                }
            });
        } else {
            // Offline: isLoading is cleared here because a pull-to-refresh set it before calling
            // in.
            isLoading = false;
            if (fontList == null || fontList.size() == 0) {
                showNoNet();
            } else {
                recyclerView.refreshComplete();
                ToastUtil.showResIn(FontCategoryActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
            }
        }
    }

    /**
     * Fetches the page at currentPage and runs the same three passes against the local database as
     * loadFontList, but appends the results. An empty page turns load-more off without moving
     * currentPage.
     */
    private void loadMore() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            ProductManager.getInstance().fetchCommodityFonts("" + UserInfo.getInstance().getUserId(), subjectBean.sub_id, currentPage, new ResultCallback<ArrayList<FontDetailItem>>() {
                @Override
                public void onSuccess(ArrayList<FontDetailItem> result) {
                    isLoading = false;
                    recyclerView.loadMoreComplete();
                    if (result.size() > 0) {
                        ArrayList<FontDetailItem> fontLocalArrayList = LocalFontDao.getInstance().getOtherUsersFonts("" + UserInfo.getInstance().getUserId());

                        int size = fontLocalArrayList.size();

                        for (int i = size - 1; i >= 0; i--) {
                            FontDetailItem item = fontLocalArrayList.get(i);
                            File path = new File(item.getFontLocalPath());
                            if (!path.exists()) {
                                fontLocalArrayList.remove(item);
                                LocalFontDao.getInstance().deleteFont("" + UserInfo.getInstance().getUserId(), item);
                            }
                        }
                        for (int i = fontLocalArrayList.size() - 1; i >= 0; i--) {
                            FontDetailItem item = fontLocalArrayList.get(i);
                            for (FontDetailItem item2 : result) {
                                if (item2.getZiku_id() == item.getZiku_id() && item2.getDate() != item.getDate()) {
                                    fontLocalArrayList.remove(item);
                                    LocalFontDao.getInstance().deleteFont("" + UserInfo.getInstance().getUserId(), item);
                                }
                            }
                        }

                        for (FontDetailItem item : result) {
                            for (FontDetailItem item2 : fontLocalArrayList) {
                                if (item.getZiku_id() == item2.getZiku_id()) {
                                    item.setStatus(2);
                                    item.setLocalPath(item2.getFontLocalPath());
                                }
                            }
                        }

                        currentPage++;
                        if (result.size() < 20) {
                            recyclerView.setNoMore(true);
                            recyclerView.setNoMoreHint("—— 我是底线 ——");
                        }
                        // New items are appended after the existing ones, so callbacks already
                        // registered for earlier positions still point at the right entries.
                        fontList.addAll(result);
                        adapter.setItems(fontList);
                        adapter.notifyDataSetChanged();
                        refreshDownloadState();
                    } else {
                        // An empty page ends paging with the same footer hint as a short page.
                        recyclerView.setNoMore(true);
                        recyclerView.setNoMoreHint("—— 我是底线 ——");
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    isLoading = false;
                    recyclerView.loadMoreComplete();
                    ToastUtil.showResIn(FontCategoryActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                }
            });
        } else {
            // Offline: ends the load-more gesture and shows the network toast.
            recyclerView.loadMoreComplete();
            ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.defaultDuration);
        }
    }

    /**
     * Action codes from the adapter: 1 opens the detail screen, 2 opens payment, 3 downloads the
     * font, 4 applies a downloaded font and closes this screen. position is the index in fontList.
     */
    private FontCategoryAdapter.OnItemActionListener itemClickListener = new FontCategoryAdapter.OnItemActionListener() {
        @Override
        public void onItemAction(final FontDetailItem item, int action, int position) {
            switch (action) {
                case 1: {
                    // Cleared before launching, not only in onPause, so a download that finishes
                    // in the gap cannot trigger the automatic apply.
                    isResumed = false;
                    FontDetailActivity.launch(
                            FontCategoryActivity.this,
                            String.valueOf(item.getZiku_id()),
                            item.getZiku_name(),
                            item.getUser_id(),
                            item.getUser_name(),
                            item.getAct_id(),
                            item.getAct_name(),
                            1
                    );
                    break;
                }

                case 2: {
                    EventReporter.reportEvent(FontCategoryActivity.this, null, 177);
                    // The payment screen gets a TypefaceBean with the id, name, price and big
                    // picture. It is started with request code 10000, which onActivityResult
                    // matches on return.
                    Intent intent = new Intent(FontCategoryActivity.this, ActivityPayment.class);
                    TypefaceBean typefaceBean = new TypefaceBean();
                    typefaceBean.setZikuId(item.getZiku_id() + "");
                    typefaceBean.setZikuName(item.getZiku_name());
                    typefaceBean.setFontPrice(item.getPrice() + "");
                    typefaceBean.setZikuBigPic(item.getTmpic());
                    intent.putExtra("typefaceBean", typefaceBean);
                    startActivityForResult(intent, 10000);
                    break;
                }

                case 3: {
                    // With no network, no request is sent and pendingZikuId is left unchanged.
                    if (!NetworkUtil.isNetworkAvailable(FontCategoryActivity.this)) {
                        ToastUtil.showResIn(FontCategoryActivity.this, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    // Recording the id lets completed() apply this font on its own once its
                    // download finishes.
                    pendingZikuId = item.getZiku_id();
                    startItemDownload(item, position);
                    break;
                }

                case 4: {
                    // Posts MessageEventFont of type 1 carrying the item, then closes with result
                    // 10000. completed() also reaches this branch, passing a FontDetailItem built
                    // from the finished download.
                    pendingZikuId = item.getZiku_id();
                    EventReporter.reportEvent(FontCategoryActivity.this, null, 178);
                    EventBus.getDefault().post(new MessageEventFont(1, item));
                    setResult(10000);
                    finish();
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Shows the row as busy at 0% right away, then fetches the ttf url and queues the download.
     * The row for the list index is looked up with an offset of one, as everywhere else in this
     * class. The row is only redrawn when that row's view is found.
     */
    private void startItemDownload(final FontDetailItem item, final int position) {
        item.setStatus(4);
        item.setProgress(0);

        Logger.logError("qHp", "回调位置 = " + position);
        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position + 1);
        Logger.logError("qHp", "holder = " + vh + "    holder.itemView = " + vh);
        if (vh != null && vh.itemView != null) {
            adapter.updateProgress(vh.itemView, 0, 4, item.getZiku_id() + "");
        }
        FontApiClient.getInstance().getFontItem("" + item.getZiku_id(), new ResultCallback<FontItem>() {
            @Override
            public void onSuccess(FontItem result) {
                // The request is asynchronous. If this activity is no longer in ActivityStack by
                // the time it returns, neither the list nor the views are touched.
                if (!ActivityStack.containsSameActivity(FontCategoryActivity.this)) {
                    return;
                }
                // The fetched ttf url is stored on the list item first, so refreshDownloadState
                // and unregisterDownloads can later derive the same url key for it.
                item.setTtf_url(result.getTtfPath());
                //去下载这个Typeface，从这里来
                MainMyFontsWrittenItem tmpItem = new MainMyFontsWrittenItem();
                // Builds the download record from the list item, starting at status 1. Its only
                // ttf url is the one just fetched, which startDownload reads as its first entry.
                tmpItem.setStatus(1);
                tmpItem.setZiku_id(item.getZiku_id() + "");
                tmpItem.setZiku_name(item.getZiku_name());
                tmpItem.setZiku_bgpic(item.getZiku_bgpic());
                tmpItem.setTmpic(item.getTmpic());
                tmpItem.setTtflevel(item.getTtf_level() + "");
                tmpItem.setStep(item.getStep() + "");
                tmpItem.setDoc_id(item.getDoc_id());
                tmpItem.setZiku_desc(item.getS_description());
                tmpItem.setDate(item.getDate());
                tmpItem.setCreateUserId(item.getUser_id());
                tmpItem.setAuthor(item.getUser_name());
                tmpItem.setZiku_state(item.getZiku_state());
                ArrayList<String> ttfArrayList = new ArrayList<>();
                ttfArrayList.add(item.getTtf_url());
                tmpItem.setTtfurl(ttfArrayList);

                startDownload(tmpItem, position);
            }

            @Override
            public void onFailure(String errorMsg) {
                if (!ActivityStack.containsSameActivity(FontCategoryActivity.this)) {
                    return;
                }
                // A failed lookup puts the item back to status 1 at 0% and redraws its row if the
                // row is on screen.
                item.setStatus(1);
                item.setProgress(0);
                RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position + 1);
                if (vh != null) {
                    adapter.updateProgress(vh.itemView, 0, 1, item.getZiku_id() + "");
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10000 && resultCode == 10000 && data != null
                && data.getExtras() != null && NetworkUtil.isConnected(this)) {
            String zikuId = data.getExtras().getString("ziku_id");
            for (int i = 0; i < fontList.size(); i++) {
                final FontDetailItem item = fontList.get(i);
                if (TextUtils.equals(zikuId, "" + item.getZiku_id())
                        && item.getIs_pay() == 1) {
                    final int position = i;
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startItemDownload(item, position);
                        }
                    }, 300);
                    break;
                }
            }
        }
    }

    /**
     * Each of the four state helpers makes exactly one of the list, waiting, no-network or
     * data-bad layouts visible and hides the other three.
     */
    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        waitingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        dataBadLayout.setVisibility(View.GONE);
    }

    private void showWaiting() {
        recyclerView.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.VISIBLE);
        noNetLayout.setVisibility(View.GONE);
        dataBadLayout.setVisibility(View.GONE);
    }

    private void showNoNet() {
        recyclerView.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.VISIBLE);
        dataBadLayout.setVisibility(View.GONE);
    }

    private void showDataBad() {
        recyclerView.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        dataBadLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // Tapping either error layout retries. When online it reloads with the waiting layout.
        // When offline it shows the waiting layout, then after 500 ms goes back to the no-network
        // layout.
        switch (view.getId()) {
            case R.id.activity_font_market_back: {
                onBackPressed();
                break;
            }
            case R.id.activity_font_market_no_net_rl:
            case R.id.activity_font_market_data_bad_rl: {
                boolean isNetWorkAvailable = NetworkUtil.isNetworkAvailable(this);
                if (isNetWorkAvailable) {
                    loadFontList(true);
                } else {
                    showWaiting();
                    postOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNoNet();
                        }
                    }, 500);
                }
                break;
            }
        }
    }

    /**
     * For each item whose url key is in the shared download queue, copies the queued progress and
     * status onto the item and registers a callback for its current index. The adapter is not
     * notified here; the callback constructor redraws a visible row only when the download state
     * is 3.
     */
    private void refreshDownloadState() {
        for (int pos = 0; pos < fontList.size(); pos++) {
            FontDetailItem fontItem = fontList.get(pos);
            String downloadUrl = FontDownloadManager.getDownloadUrlKey(fontItem.getTtf_url());
            FileDownload fd = FontDownloadManager.getDownloadQueue().get(downloadUrl);
            if (fd != null) {
                MainMyFontsWrittenItem item = fd.getItem();
                fontItem.setProgress(item.getProgress());
                fontItem.setStatus(item.getStatus());
                downloadManager.addCallback(fd.getDownloadUrl(), new FontDownloadCallback(fd, pos, this));
            }
        }
    }

    /**
     * Removes only callbacks whose path is "FontCategoryActivity", the tag set in
     * FontDownloadCallback's constructor. Callbacks for the same url registered under any other
     * path are kept.
     */
    private void unregisterDownloads() {
        if (downloadManager.getCallbackCount() > 0) {
            for (FontDetailItem fontItem : fontList) {
                String downloadUrl = FontDownloadManager.getDownloadUrlKey(fontItem.getTtf_url());
                DownloadListener fdc = downloadManager.getCallbacks().get(downloadUrl);
                if (fdc != null && "FontCategoryActivity".equals(fdc.getPath())) {
                    downloadManager.removeCallback(downloadUrl);
                }
            }
        }
    }

    /**
     * Builds a type 2 FileDownload whose zip and ttf files are named after the font, in the ttf
     * download directory. For a font named Foo this gives Foo.zip, Foo.ttf and Foo.ttf.png. The
     * callback is added before enqueue, so the first events of the download reach it.
     */
    private void startDownload(MainMyFontsWrittenItem item, int position) {
        FileDownload fd = new FileDownload();
        fd.setType(2);
        fd.setDownloadUrl(item.getTtfurl().get(0));
        fd.setDownloadFileSize(item.getDownloadFileSize());
        String zipName = item.getZiku_name() + ".zip";
        String ttfName = item.getZiku_name() + ".ttf";
        String zipPath = StoragePaths.getDownloadTtfDir() + zipName;
        String ttfPath = StoragePaths.getDownloadTtfDir() + ttfName;
        fd.setZipName(zipName);
        fd.setTtfName(ttfName);
        fd.setLocalZipPath(zipPath);
        fd.setLocalTTFPath(ttfPath);
        fd.setLocalNamePicPath(ttfPath + ".png");
        fd.setItem(item);
        downloadManager.addCallback(fd.getDownloadUrl(), new FontDownloadCallback(fd, position, this));
        downloadManager.enqueue(fd);
    }

    /**
     * Holds the activity only weakly, and each handler returns early once the activity has been
     * collected. position is a fontList index, and the row for it is found at position + 1. Each
     * handler writes to the list entry unconditionally, but redraws the row only when it is
     * visible and the download state equals the value that handler expects.
     */
    private static class FontDownloadCallback extends DownloadListener {
        private final WeakReference<FontCategoryActivity> activityRef;

        private FileDownload fileDownload;
        private int position;

        FontDownloadCallback(FileDownload fd, int pos, FontCategoryActivity activity) {
            activityRef = new WeakReference<FontCategoryActivity>(activity);

            FontCategoryActivity activityObject = activityRef.get();
            if (activityObject == null) {
                return;
            }

            // This tag is what unregisterDownloads matches when it removes callbacks.
            setPath("FontCategoryActivity");

            fileDownload = fd;
            position = pos;
            // On re-attach, a visible row whose download state is 3 is brought up to the current
            // progress right away, without waiting for the next progress event.
            if (position >= 0) {
                RecyclerView.ViewHolder vh = activityObject.recyclerView.findViewHolderForAdapterPosition(position + 1);
                if (vh != null && vh.itemView != null
                        && fd.getDownloadState() == 3) {
                    MainMyFontsWrittenItem item = fd.getItem();
                    item.setProgress(fd.getProgress());
                    item.setStatus(fd.getDownloadState());
                    activityObject.adapter.updateProgress(vh.itemView, fd.getProgress(), fd.getDownloadState(), item.getZiku_id());
                }
            }
        }

        @Override
        public void onStart() {
            FontCategoryActivity activityObject = activityRef.get();
            if (activityObject == null) {
                return;
            }

            if (position >= 0) {
                // The list entry restarts at 0%. The row is redrawn only while the download state
                // is 4.
                activityObject.fontList.get(position).setProgress(0);
                RecyclerView.ViewHolder vh = activityObject.recyclerView.findViewHolderForAdapterPosition(position + 1);
                if (vh != null && vh.itemView != null
                        && fileDownload.getDownloadState() == 4) {
                    MainMyFontsWrittenItem item = fileDownload.getItem();
                    item.setProgress(0);
                    item.setStatus(fileDownload.getDownloadState());
                    activityObject.adapter.updateProgress(vh.itemView, 0, fileDownload.getDownloadState(), item.getZiku_id());
                }
            }
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onProgressPercent(int percent) {
            FontCategoryActivity activityObject = activityRef.get();
            if (activityObject == null) {
                return;
            }

            if (position >= 0) {
                // The percentage is stored on the list entry even when the row is off screen, so
                // the adapter shows it when the row is bound again.
                activityObject.fontList.get(position).setProgress(percent);
                RecyclerView.ViewHolder vh = activityObject.recyclerView.findViewHolderForAdapterPosition(position + 1);
                if (vh != null && vh.itemView != null
                        && fileDownload.getDownloadState() == 3) {
                    MainMyFontsWrittenItem item = fileDownload.getItem();
                    item.setProgress(percent);
                    item.setStatus(fileDownload.getDownloadState());
                    activityObject.adapter.updateProgress(vh.itemView, percent, fileDownload.getDownloadState(), item.getZiku_id());
                }
            }
        }

        @Override
        public void completed(BaseDownloadTask task) {
            FontCategoryActivity activityObject = activityRef.get();
            if (activityObject == null) {
                return;
            }

            if (position >= 0) {
                // The list entry gets 100%, status 2 and the ttf path whether or not the row is
                // visible.
                activityObject.fontList.get(position).setProgress(100);
                activityObject.fontList.get(position).setStatus(2);
                activityObject.fontList.get(position).setLocalPath(fileDownload.getLocalTTFPath());
                RecyclerView.ViewHolder vh = activityObject.recyclerView.findViewHolderForAdapterPosition(position + 1);
                if (vh != null && vh.itemView != null
                        && fileDownload.getDownloadState() == 2) {
                    MainMyFontsWrittenItem item = fileDownload.getItem();
                    item.setProgress(100);
                    item.setStatus(fileDownload.getDownloadState());
                    activityObject.adapter.updateProgress(vh.itemView, 100, fileDownload.getDownloadState(), item.getZiku_id());

                    activityObject.fontList.get(position).setStatus(2);
                    activityObject.fontList.get(position).setLocalPath(fileDownload.getLocalTTFPath());
                    activityObject.fontList.get(position).setFontDownloadTime(item.getFontDownloadTime());

                    // notifyItemChanged rebinds the row so it picks up the status and local path
                    // just set on the list entry.
                    activityObject.adapter.notifyItemChanged(position + 1);
                }
            }

            // Applies the font automatically only while the screen is resumed and the finished
            // font's id equals pendingZikuId. For example, after tapping download on font 42 and
            // staying here, "42" matches 42, and action 4 runs with an item built from the
            // download record.
            MainMyFontsWrittenItem item = fileDownload.getItem();
            if (activityObject.itemClickListener != null && activityObject.isResumed
                    && activityObject.pendingZikuId == Integer.valueOf(item.getZiku_id())) {
                // 模拟点击体验按钮
                FontDetailItem fontItem = new FontDetailItem();
                fontItem.setZiku_id(Integer.valueOf(item.getZiku_id()));
                fontItem.setZiku_name(item.getZiku_name());
                fontItem.setTmpic(item.getTmpic());
                fontItem.setFontDownloadTime(item.getFontDownloadTime());
                fontItem.setTtfurl(item.getTtfurl().get(0));
                fontItem.setLocalPath(fileDownload.getLocalTTFPath());
                activityObject.itemClickListener.onItemAction(
                        fontItem,
                        4,
                        position
                );
            }
        }

        @Override
        public void error(BaseDownloadTask task, Throwable throwable) {
            FontCategoryActivity activityObject = activityRef.get();
            if (activityObject == null) {
                return;
            }

            // A failed download puts the list entry back to status 1 at 0%. A visible row is
            // redrawn only when the download state is 1.
            if (position >= 0) {
                activityObject.fontList.get(position).setStatus(1);
                activityObject.fontList.get(position).setProgress(0);
                RecyclerView.ViewHolder vh = activityObject.recyclerView.findViewHolderForAdapterPosition(position + 1);
                if (vh != null && vh.itemView != null
                        && fileDownload.getDownloadState() == 1) {
                    MainMyFontsWrittenItem item = fileDownload.getItem();
                    item.setProgress(0);
                    item.setStatus(fileDownload.getDownloadState());
                    activityObject.adapter.updateProgress(vh.itemView, 0, fileDownload.getDownloadState(), item.getZiku_id());
                }
            }
        }
    }
}
