/*
 * Shows the fonts a user can apply in the product editor, split across three paged tabs. The first
 * tab holds fonts fetched as written by the user. The second holds fonts from the user's font list
 * merged with files already on the device. The third holds fonts imported on the device. Each load
 * path marks an item selected when it has status 2 and its id matches the font id read from the
 * host ProductEditActivity, and choosing a font clears selected flags in the other lists before
 * the item is passed to the activity's onFontSelected. Downloads run through the shared
 * FontDownloadManager, with FontDownloadListener pushing progress into visible rows and re-reading
 * local font records when a download completes.
 */
package com.dalnezo.makefont.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.DownloadListener;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.FontDownloadManager;
import com.dalnezo.makefont.api.ProductManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.FileDownload;
import com.dalnezo.makefont.commbean.FontDetailItem;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.ProductConfigStore;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commutil.http.StringUtil;
import com.dalnezo.makefont.createrttf.database.LocalFontDao;
import com.dalnezo.makefont.javaBean.FontItem;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;
import com.dalnezo.makefont.main.eventbus.FontEvents;
import com.dalnezo.makefont.product.pagerlayoutmanager.PagerGridLayoutManager;
import com.dalnezo.makefont.product.pagerlayoutmanager.PagerSnapHelper;
import com.dalnezo.makefont.product.view.ProductEditIndicatorView;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registered on EventBus from onCreate until onDestroy, so its subscriber methods receive events
 * only between those two calls.
 */
public class ProductEditFontFragment extends Fragment implements View.OnClickListener {
    /**
     * Host context saved in onAttach; the import reader, config store, event reports and market
     * intent all use it, so those calls need the fragment attached.
     */
    private Context mContext;
    /**
     * Items of the first tab. Each successful loadMineFonts refills it from the server response.
     * The click listener, syncDownloadStates, cancelDownloads and the download listener's status
     * refresh also read it.
     */
    private ArrayList<MainMyFontsWrittenItem> mineItems = new ArrayList<MainMyFontsWrittenItem>();
    /**
     * Items of the second tab, kept sorted by descending order time in sortLocalItems. After a
     * successful load it starts with the built-in default entry, whose order time Long.MAX_VALUE
     * places it ahead of entries with non-negative order times.
     */
    private ArrayList<MainMyFontsWrittenItem> localItems = new ArrayList<MainMyFontsWrittenItem>();
    /**
     * Items of the import tab, replaced from FontApiClient.getLocalImportedFonts each time
     * loadImportFonts runs. Whether it is empty decides whether the import tab and divider are
     * shown at all.
     */
    private ArrayList<MainMyFontsWrittenItem> importItems = new ArrayList<MainMyFontsWrittenItem>();

    private TextView mineTab;
    private TextView localTab;
    private TextView importTab;

    private View mineLayout;
    private View localLayout;
    private View importLayout;

    /**
     * Empty-state view used only by the first tab, when the server returns no written fonts; the
     * second tab has no counterpart.
     */
    private View mineNoFontView;
    /**
     * The first tab's content, waiting, no-network and data-error views are switched together by
     * the show*State methods so one of them is visible at a time. The no-network and data-error
     * layouts are clickable and rerun loadMineFonts.
     */
    private View mineContent;
    private RelativeLayout mineWaiting;
    private RelativeLayout mineNoNetLayout;
    private RelativeLayout mineDataBadLayout;
    private RecyclerView mineRecycler;
    private ProductEditIndicatorView mineIndicator;
    private MyFontsAdapter mineAdapter;

    /**
     * Same set of state views for the second tab; its no-network and data-error layouts rerun
     * loadLocalFonts when clicked.
     */
    private View localContent;
    private RelativeLayout localWaiting;
    private RelativeLayout localNoNetLayout;
    private RelativeLayout localDataBadLayout;
    private RecyclerView localRecycler;
    private ProductEditIndicatorView localIndicator;
    private MyFontsAdapter localAdapter;

    /**
     * Hidden together with the import tab label when the device has no imported fonts.
     */
    private View importDivider;
    private ProductEditIndicatorView importIndicator;
    private MyFontsAdapter importAdapter;

    /**
     * Kept as fields, unlike the first tab's manager, because the delayed runnables that select a
     * font scroll these two lists to the chosen position.
     */
    private PagerGridLayoutManager localLayoutManager;
    private PagerGridLayoutManager importLayoutManager;

    /**
     * Shared manager fetched in initialize. It owns the download queue and the per-URL listener
     * map that startDownload, syncDownloadStates and cancelDownloads work on.
     */
    private FontDownloadManager downloadManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Registers with EventBus here, before any view exists; onDestroy is the matching unregister.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    /**
     * Builds each of the three tabs the same way: a PagerGridLayoutManager created with (2, 2, 1)
     * and selection change during scrolling turned off, a page listener that moves that tab's
     * indicator, a new PagerSnapHelper, and a MyFontsAdapter with the tab's click listener. Page
     * counts elsewhere are computed as ceil(size / 4).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_edit_font, container, false);

        mineNoFontView = rootView.findViewById(R.id.fragment_note_edit_font_mine_no_font);

        mineLayout = rootView.findViewById(R.id.fragment_note_edit_font_mine_layout);
        mineRecycler = (RecyclerView) rootView.findViewById(R.id.fragment_note_edit_font_mine_rv);
        PagerGridLayoutManager layoutManager = new PagerGridLayoutManager(2, 2, 1);
        layoutManager.setChangeSelectInScrolling(false);
        layoutManager.setPageListener(minePageListener);
        mineRecycler.setLayoutManager(layoutManager);
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mineRecycler);
        mineAdapter = new MyFontsAdapter();
        mineAdapter.setListener(mineClickListener);
        mineRecycler.setAdapter(mineAdapter);
        mineIndicator = (ProductEditIndicatorView) rootView.findViewById(R.id.fragment_note_edit_font_mine_indicator);

        mineContent = rootView.findViewById(R.id.fragment_note_edit_font_mine_content);
        mineWaiting = (RelativeLayout) rootView.findViewById(R.id.fragment_note_edit_font_mine_waiting);
        mineNoNetLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_note_edit_font_mine_no_net_rl);
        // Tapping a no-network or data-error layout goes through onClick and reruns the loader of
        // that tab.
        mineNoNetLayout.setOnClickListener(this);
        mineDataBadLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_note_edit_font_mine_data_bad_rl);
        mineDataBadLayout.setOnClickListener(this);


        localLayout = rootView.findViewById(R.id.fragment_note_edit_font_local_layout);
        localRecycler = (RecyclerView) rootView.findViewById(R.id.fragment_note_edit_font_local_rv);
        localLayoutManager = new PagerGridLayoutManager(2, 2, 1);
        localLayoutManager.setChangeSelectInScrolling(false);
        localLayoutManager.setPageListener(localPageListener);
        localRecycler.setLayoutManager(localLayoutManager);
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(localRecycler);
        localAdapter = new MyFontsAdapter();
        localAdapter.setListener(localClickListener);
        localRecycler.setAdapter(localAdapter);
        localIndicator = (ProductEditIndicatorView) rootView.findViewById(R.id.fragment_note_edit_font_local_indicator);

        localContent = rootView.findViewById(R.id.fragment_note_edit_font_local_content);
        localWaiting = (RelativeLayout) rootView.findViewById(R.id.fragment_note_edit_font_local_waiting);
        localNoNetLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_note_edit_font_local_no_net_rl);
        localNoNetLayout.setOnClickListener(this);
        localDataBadLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_note_edit_font_local_data_bad_rl);
        localDataBadLayout.setOnClickListener(this);


        // The import RecyclerView is held only in a local variable, because the download listener
        // looks up rows only in the first two lists.
        importDivider = rootView.findViewById(R.id.fragment_note_edit_font_import_divider);
        importLayout = rootView.findViewById(R.id.fragment_note_edit_font_import_layout);
        RecyclerView importRecycler = (RecyclerView) rootView.findViewById(R.id.fragment_note_edit_font_import_rv);
        importLayoutManager = new PagerGridLayoutManager(2, 2, 1);
        importLayoutManager.setChangeSelectInScrolling(false);
        importLayoutManager.setPageListener(importPageListener);
        importRecycler.setLayoutManager(importLayoutManager);
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(importRecycler);
        importAdapter = new MyFontsAdapter();
        importAdapter.setListener(importClickListener);
        importRecycler.setAdapter(importAdapter);
        importIndicator = (ProductEditIndicatorView) rootView.findViewById(R.id.fragment_note_edit_font_import_indicator);

        mineTab = (TextView) rootView.findViewById(R.id.fragment_note_edit_font_mine_tv);
        localTab = (TextView) rootView.findViewById(R.id.fragment_note_edit_font_local_tv);
        importTab = (TextView) rootView.findViewById(R.id.fragment_note_edit_font_import_tv);

        // The market entry and the three tab labels all route to onClick.
        rootView.findViewById(R.id.fragment_note_edit_font_market).setOnClickListener(this);
        mineTab.setOnClickListener(this);
        localTab.setOnClickListener(this);
        importTab.setOnClickListener(this);

        return rootView;
    }

    /**
     * Starts all three loads once the views exist and the activity is created, since
     * getSelectedFontId needs the host activity. Imports load synchronously here, while the other
     * two tabs complete through network callbacks.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadAllFonts();
    }

    /**
     * Re-syncs state each time the fragment starts again, for example on return from
     * FontMarketActivity. Once localItems has content, items matching a local font record get
     * status 2 and that record's path. Imports are reloaded when their count changed. When the
     * config store's tip status for this user is 1, the import tab is selected and, under
     * ProductEditActivity, the import tutorial is shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        // 重新根据本地字体更新本地当前用户Tab的字体状态
        if (localItems.size() > 0 && localRecycler != null) {
            boolean needUpdate = false;
            // Each item's string id is parsed with Integer.valueOf and compared with the record's
            // int id; for example, item "57" matches record 57.
            ArrayList<FontDetailItem> localFonts = LocalFontDao.getInstance().getOtherUsersFonts(UserInfo.getInstance().getUserId() + "");
            for (MainMyFontsWrittenItem item : localItems) {
                for (FontDetailItem fontItem : localFonts) {
                    if (Integer.valueOf(item.getZiku_id()) == fontItem.getZiku_id()) {
                        item.setStatus(2);
                        item.setLocalPath(fontItem.getFontLocalPath());
                        needUpdate = true;
                    }
                }
            }
            // Refreshes the adapter only when some item changed, then re-links rows to downloads
            // still in the queue so they keep showing progress.
            if (needUpdate) localAdapter.notifyDataSetChanged();
            syncDownloadStates(false);
        }
        // 重新根据本地字体更新导入Tab的字体状态
        ArrayList<MainMyFontsWrittenItem> fontItems = FontApiClient.getInstance().getLocalImportedFonts(mContext);
        // Reloads imports when the number on the device differs from the list. If that leaves
        // none, loadImportFonts hides the import tab, so the first tab is selected instead.
        if (fontItems.size() != importItems.size()) {
            loadImportFonts();
            if (importItems.size() == 0) {
                selectMineTab();
            }
        }
        // 如果是引导，切换到导入Tab，并展示字体导入教程
        int userId = UserInfo.getInstance().getUserId();
        // A tip status of 1 for the current user switches to the import tab. Only a
        // ProductEditActivity host is also asked to show the import tutorial.
        ProductConfigStore configStore = new ProductConfigStore(mContext);
        if (configStore.getFontTipStatus(userId) == 1) {
            selectImportTab();
            if (getActivity() instanceof ProductEditActivity) {
                ((ProductEditActivity) getActivity()).showFontImportTip();
            }
        }
    }

    /**
     * Pairs the unregister with initialize, then removes the download listeners this fragment
     * added. Entries already in the download queue are left to the manager.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        cancelDownloads();
    }

    private void initialize() {
        downloadManager = FontDownloadManager.getInstance();
        EventBus.getDefault().register(this);
    }

    /**
     * Runs the three loads, then selects the imported font named by the "bk_import_font_name"
     * argument, when arguments exist. Because the first two loads finish later in callbacks, their
     * items get their own selected flags from getSelectedFontId when they arrive.
     */
    private void loadAllFonts() {
        loadMineFonts();
        loadLocalFonts();
        loadImportFonts();
        // 直接显示已导入的字体
        Bundle bundle = getArguments();
        if (bundle != null) {
            String fontName = bundle.getString("bk_import_font_name");
            Logger.logInfo("ProductEditFontFragment", "import font...." + fontName);
            selectImportedFont(fontName);
        }
    }

    // 下载成功之后，设置字库
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MainMyFontsWrittenItem fontItem) {
        // Receives a font item posted after a download and appends it to the second tab unless an
        // item with the same id is already there. It then re-sorts and refreshes; an existing
        // entry is left unchanged.
        boolean hasItem = false;
        for (MainMyFontsWrittenItem item : localItems) {
            if (item.getZiku_id().equals(fontItem.getZiku_id())) {
                hasItem = true;
                break;
            }
        }
        if (!hasItem) {
            localItems.add(fontItem);
            sortLocalItems();
            localAdapter.setItems(localItems);
            localAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles only events of type 1 whose payload is a FontDetailItem. The matching local item, or
     * a new one built from the payload, gets status 2 and the payload's local path and becomes the
     * selected font. The activity receives onFontSelected right away, and 300 ms later the second
     * tab is clicked and scrolled to the item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEventFont event) {
        if (event.getType() != 1) {
            return;
        }
        Object object = event.getT();
        if (!(object instanceof FontDetailItem)) return;
        FontDetailItem fontItem = (FontDetailItem) object;
        int downloadFontId = fontItem.getZiku_id();
        MainMyFontsWrittenItem currentItem = null;
        for (MainMyFontsWrittenItem item : localItems) {
            if (item.getZiku_id().equals(downloadFontId + "")) {
                currentItem = item;
                break;
            }
        }
        // The new item is added and sorted before indexOf runs below, so the captured position is
        // its sorted place in the list.
        if (currentItem == null) {
            currentItem = new MainMyFontsWrittenItem();
            currentItem.setZiku_id(downloadFontId + "");
            currentItem.setZiku_name(fontItem.getZiku_name());
            currentItem.setTmpic(fontItem.getTmpic());
            currentItem.setOrderTime(fontItem.getFontDownloadTime());
            ArrayList<String> ttfurls = new ArrayList<String>();
            ttfurls.add(fontItem.getTtfurl());
            currentItem.setTtfurl(ttfurls);
            localItems.add(currentItem);
            sortLocalItems();
            localAdapter.setItems(localItems);
        }
        currentItem.setStatus(2);
        currentItem.setLocalPath(fontItem.getLocalPath());

        // Each of these loops clears only the first selected item it finds and then breaks, which
        // relies on each list holding at most one selected item.
        boolean changed = false;
        // find the item with selected and make unselected in mineItems
        for (MainMyFontsWrittenItem item : mineItems) {
            if (item.isSelected()) {
                item.setSelected(false);
                changed = true;
                break;
            }
        }
        if (changed) {
            mineAdapter.notifyDataSetChanged();
        }
        changed = false;
        // find the item with selected and make unselected in importItems
        for (MainMyFontsWrittenItem item : importItems) {
            if (item.isSelected()) {
                item.setSelected(false);
                changed = true;
                break;
            }
        }
        if (changed) {
            importAdapter.notifyDataSetChanged();
        }
        // find the item with selected and make unselected in localItems
        for (MainMyFontsWrittenItem item : localItems) {
            if (item.isSelected()) {
                item.setSelected(false);
                break;
            }
        }
        currentItem.setSelected(true);
        localAdapter.notifyDataSetChanged();
        // Page count is ceil(size / 4); for example, 9 items give ceil(2.25) = 3 indicator pages
        // and 8 give exactly 2.
        int pages = (int) Math.ceil(localItems.size() / 4.0f);
        // Requests layout so the indicator is remeasured for the new page count.
        localIndicator.setPageIndicators(pages);
        localIndicator.requestLayout();
        // performClick on the tab goes through onClick, so this path also reports event 140 and
        // switches the visible layout to the second tab before the scroll.
        final int position = localItems.indexOf(currentItem);
        localTab.postDelayed(new Runnable() {
            @Override
            public void run() {
                localTab.performClick();
                localLayoutManager.scrollToPosition(position);
            }
        }, 300);

        if (getActivity() instanceof ProductEditActivity) {
            ((ProductEditActivity) getActivity()).onFontSelected(currentItem);
        }
    }

    // 导入字体使用引导页面点击了某个字体
    @Subscribe
    public void onEvent(FontEvents.FontDetailEvent event) {
        // A subscriber without a thread mode, so EventBus delivers it on the posting thread. It
        // applies the same select-by-name path as the fragment argument.
        Logger.logInfo("ProductEditFontFragment", "onEvent(OnImportFontUsing)...." + "fontName:" + event.item.getZiku_name());
        selectImportedFont(event.item.getZiku_name());
    }

    // 切换到导入Tab，选中相应字体，并立即应用
    void selectImportedFont(String fontName) {
        // Returns early for names StringUtil.isEmpty reports as empty. Otherwise it reloads
        // imports and walks them. A match is selected after every item of the other two tabs is
        // deselected, all three adapters refresh, the indicator is recounted and the activity is
        // told. After 300 ms the import tab is clicked and scrolled to the match. Every
        // non-matching import item is deselected. With no match, the other two tabs keep their
        // flags.
        if (StringUtil.isEmpty(fontName)) return;
        loadImportFonts();
        for (MainMyFontsWrittenItem item : importItems) {
            String zikuName = item.getZiku_name();
            if (zikuName != null && zikuName.equals(fontName)) {
                // mine and local should deselect first
                for (MainMyFontsWrittenItem mineItem : mineItems) {
                    mineItem.setSelected(false);
                }
                for (MainMyFontsWrittenItem localItem : localItems) {
                    localItem.setSelected(false);
                }
                item.setSelected(true);
                mineAdapter.notifyDataSetChanged();
                localAdapter.notifyDataSetChanged();
                importAdapter.notifyDataSetChanged();

                int pages = (int) Math.ceil(importItems.size() / 4.0F);
                importIndicator.setPageIndicators(pages);
                importIndicator.requestLayout();
                final int position = importItems.indexOf(item);
                importTab.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        importTab.performClick();
                        importLayoutManager.scrollToPosition(position);
                    }
                }, 300);

                if (getActivity() instanceof ProductEditActivity) {
                    ((ProductEditActivity) getActivity()).onFontSelected(item);
                }
                // Skips the deselect below so the matched item keeps its flag.
                continue;
            }
            item.setSelected(false);
        }
    }

    /**
     * Shows the waiting view first. When offline, it swaps to the no-network view after 500 ms and
     * leaves the list as it was. Otherwise it clears the list and requests the user's fonts. On
     * success it builds the default entry, one item per server font, and merged local records,
     * then sorts, applies selection, recounts pages and re-links running downloads.
     */
    private void loadLocalFonts() {
        showLoadingState(false);
        if (!NetworkUtil.isNetworkConnected(MainApplication.getInstance())) {
            // The 500 ms delay keeps the waiting view up briefly before the no-network view
            // replaces it.
            mineContent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNoNetState(false);
                }
            }, 500);
            return;
        }
        // Cleared only after the network check, so an offline attempt keeps the previous items in
        // memory while they are hidden.
        localItems.clear();

        ProductManager.getInstance().fetchMyFonts(UserInfo.getInstance().getUserId() + "", new ResultCallback<ArrayList<FontDetailItem>>() {
            @Override
            public void onSuccess(ArrayList<FontDetailItem> remoteFontList) {
                // Drops results that arrive after the fragment has been detached from its
                // activity.
                if (isDetached()) return;
                // Built-in default entry with status 2, id "-1", a ttf list holding "defaultFont",
                // and order time Long.MAX_VALUE so that sortLocalItems places it first.
                MainMyFontsWrittenItem defaultItem = new MainMyFontsWrittenItem();
                defaultItem.setStatus(2);
                defaultItem.setZiku_id(-1 + "");
                defaultItem.setZiku_name("不仅仅是喜欢");
                defaultItem.setOrderTime(Long.MAX_VALUE);
                ArrayList<String> defaultTtfUrl = new ArrayList<String>();
                defaultTtfUrl.add("defaultFont");
                defaultItem.setTtfurl(defaultTtfUrl);
                localItems.add(defaultItem);
                // Records whose font file is missing are removed from this list and deleted from
                // LocalFontDao. The walk goes backwards so removals do not shift unvisited
                // indices. With records [a, b, c] and b's file gone, i visits 2, then 1 (removing
                // b), then 0, and a is still checked.
                final ArrayList<FontDetailItem> localFontList = LocalFontDao.getInstance().getOtherUsersFonts(UserInfo.getInstance().getUserId() + "");
                //清理本地已经不存在的字体文件
                for (int i = localFontList.size() - 1; i >= 0; i--) {
                    FontDetailItem localItem = localFontList.get(i);
                    File file = new File(localItem.getFontLocalPath());
                    if (!(file.exists())) {
                        localFontList.remove(localItem);
                        LocalFontDao.getInstance().deleteFont(UserInfo.getInstance().getUserId() + "", localItem);
                    }
                }
                //添加服务器字体
                for (FontDetailItem item : remoteFontList) {
                    // Each server font becomes a status-1 item carrying its metadata and its
                    // single ttf URL.
                    MainMyFontsWrittenItem serverItem = new MainMyFontsWrittenItem();
                    serverItem.setStatus(1);
                    serverItem.setTmpic(item.getTmpic());
                    serverItem.setZiku_id(item.getZiku_id() + "");
                    serverItem.setZiku_name(item.getZiku_name());
                    serverItem.setOrderTime(item.getOrder_date());
                    serverItem.setCreateUserId(item.getUser_id());
                    serverItem.setDate(item.getDate());
                    serverItem.setZiku_state(item.getZiku_state());
                    serverItem.setAuthor(item.getUser_name());
                    serverItem.setDoc_id(item.getDoc_id());
                    ArrayList<String> ttfurls = new ArrayList<String>();
                    ttfurls.add(item.getTtf_url());
                    serverItem.setTtfurl(ttfurls);
                    localItems.add(serverItem);
                }
                // 把本地字体合并到本地字体列表中
                for (FontDetailItem item : localFontList) {
                    // Each local record either upgrades the first item with the same id to status
                    // 2 with its path, or is added as a new status-2 item. A new item's order time
                    // is the record's download time.
                    boolean hasItem = false;
                    for (MainMyFontsWrittenItem serverItem : localItems) {
                        if (serverItem.getZiku_id().equals(item.getZiku_id() + "")) {
                            serverItem.setStatus(2);
                            serverItem.setLocalPath(item.getFontLocalPath());
                            hasItem = true;
                            break;
                        }
                    }
                    if (!hasItem) {
                        MainMyFontsWrittenItem serverItem = new MainMyFontsWrittenItem();
                        serverItem.setStatus(2);
                        serverItem.setTmpic(item.getFontNameImageUrl());
                        serverItem.setZiku_id(item.getZiku_id() + "");
                        serverItem.setZiku_name(item.getZiku_name());
                        serverItem.setLocalPath(item.getFontLocalPath());
                        serverItem.setOrderTime(item.getFontDownloadTime());
                        ArrayList<String> ttfurls = new ArrayList<String>();
                        ttfurls.add(item.getTtfurl());
                        serverItem.setTtfurl(ttfurls);
                        localItems.add(serverItem);
                    }
                }
                sortLocalItems();
                // getSelectedFontId returns null when the host is not ProductEditActivity;
                // equals(null) is false, so nothing is selected then.
                String fontId = getSelectedFontId();
                for (MainMyFontsWrittenItem item : localItems) {
                    boolean selected = item.getStatus() == 2 && item.getZiku_id().equals(fontId);
                    item.setSelected(selected);
                }
                localAdapter.setItems(localItems);
                localAdapter.notifyDataSetChanged();
                int pages = (int) Math.ceil(localItems.size() / 4.0F);
                localIndicator.setPageIndicators(pages);
                showContentState(false);
                // Re-links rows to downloads still queued in FontDownloadManager so progress shows
                // again after a reload.
                syncDownloadStates(false);
            }

            // A failed request switches the second tab to its data-error view, whose click
            // retries.
            @Override
            public void onFailure(String errorMsg) {
                if (isDetached()) return;
                showDataBadState(false);
            }
        });
    }

    /**
     * Runs synchronously. It replaces importItems with the device's imported fonts. With at least
     * one, it shows the divider and tab, sets selection on status-2 items from the activity font
     * id, and refreshes the adapter and indicator. With none, it only hides the divider and tab.
     */
    private void loadImportFonts() {
        importItems.clear();
        ArrayList<MainMyFontsWrittenItem> items = FontApiClient.getInstance().getLocalImportedFonts(mContext);
        importItems.addAll(items);
        if (importItems.size() > 0) {
            importDivider.setVisibility(View.VISIBLE);
            importTab.setVisibility(View.VISIBLE);
            String fontId = getSelectedFontId();
            for (MainMyFontsWrittenItem item : importItems) {
                boolean selected = item.getStatus() == 2 && item.getZiku_id().equals(fontId);
                item.setSelected(selected);
            }
            importAdapter.setItems(importItems);
            importAdapter.notifyDataSetChanged();
            int pages = (int) Math.ceil(importItems.size() / 4.0F);
            importIndicator.setPageIndicators(pages);
        } else {
            importDivider.setVisibility(View.GONE);
            importTab.setVisibility(View.GONE);
        }
    }

    /**
     * Works like loadLocalFonts for the first tab: waiting view, the no-network view after 500 ms
     * when offline, otherwise a request for the user's written fonts. An empty response shows the
     * no-font view. A non-empty one is reconciled with this user's local font records, given
     * selection, added to mineItems and shown, and running downloads are re-linked.
     */
    private void loadMineFonts() {
        showLoadingState(true);
        if (!NetworkUtil.isNetworkConnected(MainApplication.getInstance())) {
            mineContent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNoNetState(true);
                }
            }, 500);
            return;
        }
        mineItems.clear();
        ProductManager.getInstance().fetchMyFontsWritten(new ResultCallback<List<MainMyFontsWrittenItem>>() {
            @Override
            public void onSuccess(List<MainMyFontsWrittenItem> itemList) {
                if (isDetached()) return;
                if (itemList.size() > 0) {
                    // This tab reads the current user's records through getFontsByUser, while the
                    // second tab uses getOtherUsersFonts. The first pass below removes records
                    // whose file is gone, walking backwards so removals do not skip entries.
                    ArrayList<FontDetailItem> localFontList = LocalFontDao.getInstance().getFontsByUser(UserInfo.getInstance().getUserId() + "");
                    //清理本地已经不存在的字体文件
                    for (int i = localFontList.size() - 1; i >= 0; i--) {
                        FontDetailItem localItem = localFontList.get(i);
                        File ttfFile = new File(localItem.getFontLocalPath());
                        if (!ttfFile.exists()) {
                            Logger.logError("test", "本地不存在字体文件，则删除" + ttfFile.getAbsolutePath());
                            localFontList.remove(localItem);
                            LocalFontDao.getInstance().deleteFont(UserInfo.getInstance().getUserId() + "", localItem);
                        }
                    }

                    //清理在服务器已经更新的字体文件
                    for (int i = localFontList.size() - 1; i >= 0; i--) {
                        // The second pass drops local records whose date differs from the date of
                        // the server item with the same id and deletes them from LocalFontDao. The
                        // server item then no longer finds a record in the next loop.
                        FontDetailItem localItem = localFontList.get(i);
                        for (MainMyFontsWrittenItem remoteItem : itemList) {
                            if (remoteItem.getZiku_id().equals(localItem.getZiku_id() + "")) {
                                if (remoteItem.getDate() != localItem.getDate()) {
                                    localFontList.remove(localItem);
                                    LocalFontDao.getInstance().deleteFont(UserInfo.getInstance().getUserId() + "", localItem);
                                    Logger.logError("test", "服务器字体已更新，则删除   fontItem.getDate()=" + localItem.getDate() + "    item.getDate()=" + remoteItem.getDate());
                                }
                            }
                        }
                    }

                    // Every server item gets the current user id as creator. Items with a
                    // surviving local record get status 2 and its path; the rest keep the status
                    // they arrived with.
                    for (MainMyFontsWrittenItem serverItem : itemList) {
                        serverItem.setCreateUserId(UserInfo.getInstance().getUserId() + "");
                        for (FontDetailItem localItem : localFontList) {
                            if (serverItem.getZiku_id().equals(localItem.getZiku_id() + "")) {
                                serverItem.setStatus(2);
                                serverItem.setLocalPath(localItem.getFontLocalPath());
                            }
                        }
                    }
                    String fontId = getSelectedFontId();
                    for (MainMyFontsWrittenItem item : itemList) {
                        boolean selected = item.getStatus() == 2 && item.getZiku_id().equals(fontId);
                        item.setSelected(selected);
                    }
                    // mineItems was cleared before the request, so after one successful response
                    // it holds just that response.
                    mineItems.addAll(itemList);
                    mineAdapter.setItems(mineItems);
                    mineAdapter.notifyDataSetChanged();
                    int pages = (int) Math.ceil(mineItems.size() / 4.0F);
                    mineIndicator.setPageIndicators(pages);
                    showContentState(true);
                    syncDownloadStates(true);
                } else {
                    showMineEmpty();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (isDetached()) return;
                showDataBadState(true);
            }
        });
    }

    /**
     * Sorts localItems in place by descending order time. For times 100 and 200, compare(a100,
     * b200) computes 200 - 100 = 100 > 0 and returns 1, so b200 comes first. Equal times return 0,
     * and because Collections.sort is stable they keep their relative order.
     */
    private void sortLocalItems() {
        Collections.sort(localItems, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                MainMyFontsWrittenItem item1 = (MainMyFontsWrittenItem) o1;
                MainMyFontsWrittenItem item2 = (MainMyFontsWrittenItem) o2;
                return compareByOrderTime(item1, item2);
            }

            public int compareByOrderTime(MainMyFontsWrittenItem item1, MainMyFontsWrittenItem item2) {
                // The long difference is reduced to its sign instead of being narrowed to int,
                // where the truncated bits could change the sign.
                long c = item2.getOrderTime() - item1.getOrderTime();
                return c > 0 ? 1 : (c < 0 ? -1 : 0);
            }
        });
    }

    /**
     * Reads the applied font id from ProductEditActivity's sliding pane. It returns null for any
     * other host, including when getActivity() is null.
     */
    private String getSelectedFontId() {
        String fontId = null;
        FragmentActivity activity = getActivity();
        if (activity instanceof ProductEditActivity) {
            fontId = ((ProductEditActivity) activity).setupSlidingPane().getFontId();
        }
        return fontId;
    }

    /**
     * Each state method makes one view of the chosen tab visible and hides the rest. Only the
     * first tab's branch touches mineNoFontView, since the second tab has no empty view.
     */
    private void showContentState(boolean isMine) {
        if (isMine) {
            mineContent.setVisibility(View.VISIBLE);
            mineNoFontView.setVisibility(View.GONE);
            mineWaiting.setVisibility(View.GONE);
            mineNoNetLayout.setVisibility(View.GONE);
            mineDataBadLayout.setVisibility(View.GONE);
        } else {
            localContent.setVisibility(View.VISIBLE);
            localWaiting.setVisibility(View.GONE);
            localNoNetLayout.setVisibility(View.GONE);
            localDataBadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Empty state of the first tab, used when the server returns an empty list.
     */
    private void showMineEmpty() {
        mineContent.setVisibility(View.GONE);
        mineNoFontView.setVisibility(View.VISIBLE);
        mineWaiting.setVisibility(View.GONE);
        mineNoNetLayout.setVisibility(View.GONE);
        mineDataBadLayout.setVisibility(View.GONE);
    }

    private void showLoadingState(boolean isMine) {
        if (isMine) {
            mineContent.setVisibility(View.GONE);
            mineNoFontView.setVisibility(View.GONE);
            mineWaiting.setVisibility(View.VISIBLE);
            mineNoNetLayout.setVisibility(View.GONE);
            mineDataBadLayout.setVisibility(View.GONE);
        } else {
            localContent.setVisibility(View.GONE);
            localWaiting.setVisibility(View.VISIBLE);
            localNoNetLayout.setVisibility(View.GONE);
            localDataBadLayout.setVisibility(View.GONE);
        }
    }

    private void showNoNetState(boolean isMine) {
        if (isMine) {
            mineContent.setVisibility(View.GONE);
            mineNoFontView.setVisibility(View.GONE);
            mineWaiting.setVisibility(View.GONE);
            mineNoNetLayout.setVisibility(View.VISIBLE);
            mineDataBadLayout.setVisibility(View.GONE);
        } else {
            localContent.setVisibility(View.GONE);
            localWaiting.setVisibility(View.GONE);
            localNoNetLayout.setVisibility(View.VISIBLE);
            localDataBadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shown when a fetch fails; clicking it reruns the same loader through onClick.
     */
    private void showDataBadState(boolean isMine) {
        if (isMine) {
            mineContent.setVisibility(View.GONE);
            mineNoFontView.setVisibility(View.GONE);
            mineWaiting.setVisibility(View.GONE);
            mineNoNetLayout.setVisibility(View.GONE);
            mineDataBadLayout.setVisibility(View.VISIBLE);
        } else {
            localContent.setVisibility(View.GONE);
            localWaiting.setVisibility(View.GONE);
            localNoNetLayout.setVisibility(View.GONE);
            localDataBadLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches on view id. The tab labels switch layouts and label colours; the first two also
     * report events 139 and 140, and the import label reports nothing. The four retry layouts
     * rerun their loader. The market entry reports event 176 and opens FontMarketActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_note_edit_font_mine_tv:
                EventReporter.reportEvent(mContext, null, 139);
                selectMineTab();
                break;
            // Also reached through localTab.performClick from the download-event handler, so that
            // path reports event 140 too.
            case R.id.fragment_note_edit_font_local_tv:
                EventReporter.reportEvent(mContext, null, 140);
                mineLayout.setVisibility(View.GONE);
                localLayout.setVisibility(View.VISIBLE);
                importLayout.setVisibility(View.GONE);
                mineTab.setTextColor(getResources().getColor(R.color.gray_666666));
                localTab.setTextColor(getResources().getColor(R.color.blue_5796CC));
                importTab.setTextColor(getResources().getColor(R.color.gray_666666));
                break;
            case R.id.fragment_note_edit_font_import_tv:
                selectImportTab();
                break;
            case R.id.fragment_note_edit_font_mine_data_bad_rl:
                loadMineFonts();
                break;
            case R.id.fragment_note_edit_font_mine_no_net_rl:
                loadMineFonts();
                break;
            case R.id.fragment_note_edit_font_local_data_bad_rl:
                loadLocalFonts();
                break;
            case R.id.fragment_note_edit_font_local_no_net_rl:
                loadLocalFonts();
                break;
            case R.id.fragment_note_edit_font_market:
                EventReporter.reportEvent(getActivity(), null, 176);
                Intent intent = new Intent(mContext, FontMarketActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * Also called from onStart when the imported fonts have all disappeared.
     */
    private void selectMineTab() {
        mineLayout.setVisibility(View.VISIBLE);
        localLayout.setVisibility(View.GONE);
        importLayout.setVisibility(View.GONE);
        mineTab.setTextColor(getResources().getColor(R.color.blue_5796CC));
        localTab.setTextColor(getResources().getColor(R.color.gray_666666));
        importTab.setTextColor(getResources().getColor(R.color.gray_666666));
    }


    /**
     * Also called from onStart when the import tip status is 1.
     */
    private void selectImportTab() {
        mineLayout.setVisibility(View.GONE);
        localLayout.setVisibility(View.GONE);
        importLayout.setVisibility(View.VISIBLE);
        mineTab.setTextColor(getResources().getColor(R.color.gray_666666));
        localTab.setTextColor(getResources().getColor(R.color.gray_666666));
        importTab.setTextColor(getResources().getColor(R.color.blue_5796CC));
    }

    /**
     * Each page listener only moves its tab's indicator to the selected page. Page-size changes
     * are not handled; indicator counts are set by the loaders.
     */
    private PagerGridLayoutManager.PageListener minePageListener = new PagerGridLayoutManager.PageListener() {

        @Override
        public void onPageSelect(int index) {
            mineIndicator.setCurrentPage(index);
        }

        @Override
        public void onPageSizeChanged(int index) {

        }
    };

    private PagerGridLayoutManager.PageListener localPageListener = new PagerGridLayoutManager.PageListener() {

        @Override
        public void onPageSelect(int index) {
            localIndicator.setCurrentPage(index);
        }

        @Override
        public void onPageSizeChanged(int index) {

        }
    };

    private PagerGridLayoutManager.PageListener importPageListener = new PagerGridLayoutManager.PageListener() {

        @Override
        public void onPageSelect(int index) {
            importIndicator.setCurrentPage(index);
        }

        @Override
        public void onPageSizeChanged(int index) {

        }
    };

    private MyFontsAdapter.OnFontClickListener mineClickListener = new MyFontsAdapter.OnFontClickListener() {

        // For a selected item, it clears the first selected item in the other two lists, refreshes
        // only the adapters that changed, and passes the item to the activity. For an unselected
        // item, it sets status 4 and progress 0 on the item and row, asks FontApiClient for the
        // ttf path, and downloads it. If that request fails, the item and row go back to status 1
        // with progress 0.
        @Override
        public void onItemClick(final MainMyFontsWrittenItem item, final View view) {
            if (item.isSelected()) {
                // also should make localItems deselected
                boolean changed = false;
                for (MainMyFontsWrittenItem fontItem : localItems) {
                    if (fontItem.isSelected()) {
                        fontItem.setSelected(false);
                        changed = true;
                        break;
                    }
                }
                if (changed) {
                    localAdapter.notifyDataSetChanged();
                }
                // also should make importItems deselected
                changed = false;
                for (MainMyFontsWrittenItem fontItem : importItems) {
                    if (fontItem.isSelected()) {
                        fontItem.setSelected(false);
                        changed = true;
                        break;
                    }
                }
                if (changed) {
                    importAdapter.notifyDataSetChanged();
                }
                if (getActivity() instanceof ProductEditActivity) {
                    ((ProductEditActivity) getActivity()).onFontSelected(item);
                }
            } else {
                item.setStatus(4);
                item.setProgress(0);
                mineAdapter.updateProgress(view, 0, 4, item.getZiku_id());
                FontApiClient.getInstance().getFontItem(item.getZiku_id(), new ResultCallback<FontItem>() {
                    @Override
                    public void onSuccess(FontItem fontItem) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(fontItem.getTtfPath());
                        item.setTtfurl(list);
                        // The position is taken with indexOf when the request returns; it is -1 if
                        // the item is no longer in mineItems.
                        startDownload(true, item, mineItems.indexOf(item));
                    }

                    @Override
                    public void onFailure(String message) {
                        item.setStatus(1);
                        item.setProgress(0);
                        mineAdapter.updateProgress(view, 0, 1, item.getZiku_id());
                    }
                });
            }
        }
    };

    private MyFontsAdapter.OnFontClickListener localClickListener = new MyFontsAdapter.OnFontClickListener() {

        // Same flow as the first tab's listener, mirrored for the second tab: a selected item
        // clears the other two lists' selection, and an unselected one fetches its ttf path and
        // starts a download with mine set to false.
        @Override
        public void onItemClick(final MainMyFontsWrittenItem item, final View view) {
            if (item.isSelected()) {
                // also should make mineItems deselected
                boolean changed = false;
                for (MainMyFontsWrittenItem fontItem : mineItems) {
                    if (fontItem.isSelected()) {
                        fontItem.setSelected(false);
                        changed = true;
                        break;
                    }
                }
                if (changed) {
                    mineAdapter.notifyDataSetChanged();
                }
                // also should make importItems deselected
                changed = false;
                for (MainMyFontsWrittenItem fontItem : importItems) {
                    if (fontItem.isSelected()) {
                        fontItem.setSelected(false);
                        changed = true;
                        break;
                    }
                }
                if (changed) {
                    importAdapter.notifyDataSetChanged();
                }
                if (getActivity() instanceof ProductEditActivity) {
                    ((ProductEditActivity) getActivity()).onFontSelected(item);
                }
            } else {
                item.setStatus(4);
                item.setProgress(0);
                localAdapter.updateProgress(view, 0, 4, item.getZiku_id());
                FontApiClient.getInstance().getFontItem(item.getZiku_id(), new ResultCallback<FontItem>() {
                    @Override
                    public void onSuccess(FontItem fontItem) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(fontItem.getTtfPath());
                        item.setTtfurl(list);
                        startDownload(false, item, localItems.indexOf(item));
                    }

                    @Override
                    public void onFailure(String message) {
                        item.setStatus(1);
                        item.setProgress(0);
                        localAdapter.updateProgress(view, 0, 1, item.getZiku_id());
                    }
                });
            }
        }
    };

    private MyFontsAdapter.OnFontClickListener importClickListener = new MyFontsAdapter.OnFontClickListener() {

        // Only the selected case is handled: it clears the first selected item in the other two
        // lists and passes the item to the activity. A click on an unselected imported font does
        // nothing here.
        @Override
        public void onItemClick(final MainMyFontsWrittenItem item, final View view) {
            if (item.isSelected()) {
                // also should make mineItems deselected
                boolean changed = false;
                for (MainMyFontsWrittenItem fontItem : mineItems) {
                    if (fontItem.isSelected()) {
                        fontItem.setSelected(false);
                        changed = true;
                        break;
                    }
                }
                if (changed) {
                    mineAdapter.notifyDataSetChanged();
                }
                // also should make localItems deselected
                changed = false;
                for (MainMyFontsWrittenItem fontItem : localItems) {
                    if (fontItem.isSelected()) {
                        fontItem.setSelected(false);
                        changed = true;
                        break;
                    }
                }
                if (changed) {
                    localAdapter.notifyDataSetChanged();
                }
                if (getActivity() instanceof ProductEditActivity) {
                    ((ProductEditActivity) getActivity()).onFontSelected(item);
                }
            }
        }
    };

    /**
     * For each item of the chosen list that has a ttf URL, looks up the URL's key in the download
     * queue. When an entry exists, it copies that entry's progress and status onto the item and
     * registers a FontDownloadListener for the URL. The second-tab branch reads the first URL of
     * every item without a size check.
     */
    private void syncDownloadStates(boolean mine) {
        if (mine) {
            for (int i = 0; i < mineItems.size(); i++) {
                MainMyFontsWrittenItem item = mineItems.get(i);
                if (item.getTtfurl() == null || item.getTtfurl().size() == 0) {
                    continue;
                }
                String downloadUrl = item.getTtfurl().get(0);
                String key = FontDownloadManager.getDownloadUrlKey(downloadUrl);
                FileDownload fileDownload = FontDownloadManager.getDownloadQueue().get(key);
                if (fileDownload != null) {
                    MainMyFontsWrittenItem curItem = fileDownload.getItem();
                    item.setProgress(curItem.getProgress());
                    item.setStatus(curItem.getStatus());
                    // The index passed is the item's position in the list now; the listener finds
                    // its row by that index, so it matches only while the list is not reordered or
                    // reloaded.
                    downloadManager.addCallback(fileDownload.getDownloadUrl(), new FontDownloadListener(true, fileDownload, i, this));
                }
            }
        } else {
            for (int j = 0; j < localItems.size(); j++) {
                MainMyFontsWrittenItem item = localItems.get(j);
                String downloadUrl = item.getTtfurl().get(0);
                String key = FontDownloadManager.getDownloadUrlKey(downloadUrl);
                FileDownload fileDownload = FontDownloadManager.getDownloadQueue().get(key);
                if (fileDownload != null) {
                    MainMyFontsWrittenItem curItem = fileDownload.getItem();
                    item.setProgress(curItem.getProgress());
                    item.setStatus(curItem.getStatus());
                    downloadManager.addCallback(fileDownload.getDownloadUrl(), new FontDownloadListener(false, fileDownload, j, this));
                }
            }
        }
    }

    /**
     * Runs only when the manager holds callbacks. For each item with a URL, it removes the URL's
     * listener only if its path is "ProductEditFontFragment", the tag FontDownloadListener sets,
     * so listeners from other screens for the same URL stay registered.
     */
    private void cancelDownloads() {
        if (downloadManager.getCallbackCount() > 0) {
            for (MainMyFontsWrittenItem item : mineItems) {
                // fonts of the mine tab may not have a ttf url yet
                if (item.getTtfurl() == null || item.getTtfurl().size() == 0) {
                    continue;
                }
                String downloadUrl = item.getTtfurl().get(0);
                String key = FontDownloadManager.getDownloadUrlKey(downloadUrl);
                DownloadListener listener = downloadManager.getCallbacks().get(key);
                if (listener != null && "ProductEditFontFragment".equals(listener.getPath())) {
                    downloadManager.removeCallback(key);
                }
            }
            for (MainMyFontsWrittenItem item : localItems) {
                String downloadUrl = item.getTtfurl().get(0);
                String key = FontDownloadManager.getDownloadUrlKey(downloadUrl);
                DownloadListener listener = downloadManager.getCallbacks().get(key);
                if (listener != null && "ProductEditFontFragment".equals(listener.getPath())) {
                    downloadManager.removeCallback(key);
                }
            }
        }
    }

    /**
     * Builds a type-2 FileDownload for the item's first ttf URL, with file names taken from the
     * font name. For a font named Kai, the paths are the download directory plus Kai.zip, Kai.ttf
     * and Kai.ttf.png. The item is attached so listeners can write progress back onto it. The
     * listener is registered under the URL before enqueue, so it is in place when the manager
     * starts reporting.
     */
    private void startDownload(boolean mine, final MainMyFontsWrittenItem currentItem, int downloadPosition) {
        FileDownload fileDownload = new FileDownload();
        fileDownload.setType(2);
        fileDownload.setDownloadUrl(currentItem.getTtfurl().get(0));
        fileDownload.setDownloadFileSize(currentItem.getDownloadFileSize());
        String zipName = currentItem.getZiku_name() + ".zip"; //字库压缩包名
        String ttfName = currentItem.getZiku_name() + ".ttf"; //字库ttf名
        String downZipPath = StoragePaths.getDownloadTtfDir() + zipName; //字库压缩包路径
        String ttfPath = StoragePaths.getDownloadTtfDir() + ttfName; //ttf路径
        String picName = ttfPath + ".png"; //字库名图片路径
        fileDownload.setZipName(zipName);
        fileDownload.setTtfName(ttfName);
        fileDownload.setLocalZipPath(downZipPath);
        fileDownload.setLocalTTFPath(ttfPath);
        fileDownload.setLocalNamePicPath(picName);
        fileDownload.setItem(currentItem);
        downloadManager.addCallback(fileDownload.getDownloadUrl(), new FontDownloadListener(mine, fileDownload, downloadPosition, this));
        downloadManager.enqueue(fileDownload);
    }

    /**
     * Forwards one download's events to the row at a fixed adapter position in the first or second
     * tab's list. The fragment is held weakly, so a listener kept by the shared manager does not
     * keep the fragment reachable. Each handler acts only when the download reports the state it
     * expects: 4 for start, 3 for progress, 2 for completion and 1 for error.
     */
    private static class FontDownloadListener extends DownloadListener {
        private final WeakReference<ProductEditFontFragment> fragmentRef;
        private boolean isMine;
        private FileDownload download;
        private int position;

        /**
         * Sets the path tag, tab and position, then looks up the row. If the row is laid out and
         * the download is already in state 3, it paints the current progress at once, so a
         * re-linked listener shows progress without waiting for the next event.
         */
        FontDownloadListener(boolean mine, FileDownload download, int position, ProductEditFontFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            ProductEditFontFragment f = fragmentRef.get();
            if (f == null) return;
            setPath("ProductEditFontFragment");
            this.isMine = mine;
            this.download = download;
            this.position = position;
            RecyclerView recyclerView = mine ? f.mineRecycler : f.localRecycler;
            MyFontsAdapter adapter = mine ? f.mineAdapter : f.localAdapter;
            // findViewHolderForAdapterPosition returns null for rows not currently laid out, such
            // as those on another page. In that case this and the other handlers skip the update.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder == null) {
                return;
            }
            if (download.getDownloadState() == 3) {
                MainMyFontsWrittenItem currentItem = download.getItem();
                currentItem.setProgress(download.getProgress());
                currentItem.setStatus(download.getDownloadState());
                adapter.updateProgress(holder.itemView, download.getProgress(), download.getDownloadState(), currentItem.getZiku_id());
            }
        }

        /**
         * Resets the item and its visible row to progress 0 when the download is in state 4.
         */
        @Override
        public void onStart() {
            ProductEditFontFragment f = fragmentRef.get();
            if (f == null) return;
            RecyclerView recyclerView = isMine ? f.mineRecycler : f.localRecycler;
            MyFontsAdapter adapter = isMine ? f.mineAdapter : f.localAdapter;
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder == null) {
                return;
            }
            if (download.getDownloadState() == 4) {
                MainMyFontsWrittenItem currentItem = download.getItem();
                currentItem.setProgress(0);
                currentItem.setStatus(download.getDownloadState());
                adapter.updateProgress(holder.itemView, 0, download.getDownloadState(), currentItem.getZiku_id());
            }
        }

        /**
         * Writes the percent onto the item and row while the state is 3. When the row is not laid
         * out, the item's progress is not updated either, until a later event or
         * syncDownloadStates.
         */
        @Override
        public void onProgressPercent(int percent) {
            ProductEditFontFragment f = fragmentRef.get();
            if (f == null) return;
            RecyclerView recyclerView = isMine ? f.mineRecycler : f.localRecycler;
            MyFontsAdapter adapter = isMine ? f.mineAdapter : f.localAdapter;
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder == null) {
                return;
            }
            if (download.getDownloadState() == 3) {
                MainMyFontsWrittenItem currentItem = download.getItem();
                currentItem.setProgress(percent);
                currentItem.setStatus(download.getDownloadState());
                adapter.updateProgress(holder.itemView, percent, download.getDownloadState(), currentItem.getZiku_id());
            }
        }

        /**
         * Shows 100 on the row only if it is laid out and the state is 2. It then calls syncStatus
         * in every case, so list items pick up local records even when their row was off screen.
         */
        @Override
        public void completed(BaseDownloadTask task) {
            ProductEditFontFragment f = fragmentRef.get();
            if (f == null) return;
            RecyclerView recyclerView = isMine ? f.mineRecycler : f.localRecycler;
            MyFontsAdapter adapter = isMine ? f.mineAdapter : f.localAdapter;
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null && download.getDownloadState() == 2) {
                MainMyFontsWrittenItem currentItem = download.getItem();
                currentItem.setProgress(100);
                currentItem.setStatus(download.getDownloadState());
                adapter.updateProgress(holder.itemView, 100, download.getDownloadState(), currentItem.getZiku_id());
            }
            syncStatus(isMine);
        }

        /**
         * Returns the visible row and its item to progress 0 when the download reports state 1.
         */
        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            ProductEditFontFragment f = fragmentRef.get();
            if (f == null) return;
            RecyclerView recyclerView = isMine ? f.mineRecycler : f.localRecycler;
            MyFontsAdapter adapter = isMine ? f.mineAdapter : f.localAdapter;
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder == null) {
                return;
            }
            if (download.getDownloadState() == 1) {
                MainMyFontsWrittenItem currentItem = download.getItem();
                currentItem.setProgress(0);
                currentItem.setStatus(download.getDownloadState());
                adapter.updateProgress(holder.itemView, 0, download.getDownloadState(), currentItem.getZiku_id());
            }
        }

        /**
         * Re-reads local font records: getFontsByUser for the first tab, getOtherUsersFonts for
         * the second. Items with a matching id get status 2 and that record's path, and the whole
         * adapter is refreshed. Items without a record keep their current status.
         */
        private void syncStatus(boolean mine) {
            ProductEditFontFragment f = fragmentRef.get();
            if (f == null) return;
            if (mine) {
                ArrayList<FontDetailItem> localList = LocalFontDao.getInstance().getFontsByUser(UserInfo.getInstance().getUserId() + "");
                for (MainMyFontsWrittenItem serverItem : f.mineItems) {
                    for (FontDetailItem localItem : localList) {
                        if (serverItem.getZiku_id().equals(localItem.getZiku_id() + "")) {
                            serverItem.setStatus(2);
                            serverItem.setLocalPath(localItem.getFontLocalPath());
                        }
                    }
                }
                f.mineAdapter.notifyDataSetChanged();
            } else {
                ArrayList<FontDetailItem> localList = LocalFontDao.getInstance().getOtherUsersFonts(UserInfo.getInstance().getUserId() + "");
                for (MainMyFontsWrittenItem serverItem : f.localItems) {
                    for (FontDetailItem localItem : localList) {
                        if (serverItem.getZiku_id().equals(localItem.getZiku_id() + "")) {
                            serverItem.setStatus(2);
                            serverItem.setLocalPath(localItem.getFontLocalPath());
                        }
                    }
                }
                f.localAdapter.notifyDataSetChanged();
            }
        }
    }
}
