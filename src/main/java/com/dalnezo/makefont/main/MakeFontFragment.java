/*
 * Shows the user's fonts as a horizontally paged header of at most five in-progress fonts above a
 * vertical list of finished fonts, and loads both from FontApiClient on creation, pull-to-refresh,
 * retry and certain EventBus events. The loadData callback rebuilds the two shared lists, adds a
 * placeholder item to any list left empty, and hands the same list objects to both adapters. Item
 * taps go to one listener that opens a font, edits its info or starts font creation after a quota
 * check. The font opened last is kept in pendingItem, so onResume can refresh its
 * written-character count when the user comes back. The loading, content and no-network layouts
 * are switched by small helpers that keep the first two mutually exclusive.
 */
package com.dalnezo.makefont.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.FontCreating;
import com.dalnezo.makefont.commbean.FontCreatingItem;
import com.dalnezo.makefont.commbean.PersonalDetailInfo;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.ImageLoaderManager;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.NumberFormatUtil;
import com.dalnezo.makefont.commview.OneButtonDialog;
import com.dalnezo.makefont.commview.ProgressDialogHelper;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.createrttf.ActivityCreateFont;
import com.dalnezo.makefont.createrttf.ActivityEditFontInfo;
import com.dalnezo.makefont.createrttf.FontCreator;
import com.dalnezo.makefont.javaBean.MainMakeFontItem;
import com.dalnezo.makefont.javaBean.MainMakeFontList;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.main.myfont.ActivityMainMyFonts;
import com.dalnezo.makefont.main.view.HorizontalScrollView;
import com.dalnezo.makefont.main.view.SnapPageScrollListener;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MakeFontFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and used for layouts, intents and event reports, so it is only valid while
     * the fragment is attached.
     */
    private Context context;

    private RelativeLayout noNetLayout;

    /**
     * Loading overlay; the show and hide helpers toggle it together with noNetLayout so that at
     * most one of the two is visible.
     */
    private View waitingLayout;

    private TextView titleView;
    private XRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private HorizontalScrollView headerScrollView;
    private LinearLayoutManager headerLayoutManager;
    private MakeFontHeaderAdapter headerAdapter;
    private MakeFontAdapter listAdapter;
    private View topShowView;
    private View unreadMessageView;
    private View headerUnreadView;

    /**
     * True only while a pull-to-refresh load is in flight; every loadData outcome resets it, and
     * onResume skips its local update while it is set.
     */
    private boolean loading;

    /**
     * Cards for the horizontal header: up to five loaded items, or one type-1 placeholder when
     * none came back, so after any successful load it holds at least one entry.
     */
    private ArrayList<FontCreatingItem> writingItems = new ArrayList<>();

    /**
     * Rows for the vertical list; the same instance is given to listAdapter, so clearing and
     * refilling it in loadData changes what the adapter shows.
     */
    private ArrayList<FontCreatingItem> writeUpItems = new ArrayList<>();

    /**
     * Created per attach and used to open a font for writing; its refresh is called when the
     * fragment is destroyed.
     */
    private FontCreator fontCreateHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.fontCreateHelper = new FontCreator(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events are received for the whole
        // fragment lifetime, including times when the view has been destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_make_font, container, false);

        titleView = view.findViewById(R.id.fragment_main_top_name);
        view.findViewById(R.id.iv_main_mine).setOnClickListener(this);
        view.findViewById(R.id.fragment_main_make_font_create).setOnClickListener(this);
        topShowView = view.findViewById(R.id.cl_top_show);
        unreadMessageView = view.findViewById(R.id.tv_unread_message);

        recyclerView = view.findViewById(R.id.fragment_main_make_font_list);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Spacing is 0, so this decoration only clears the offsets to zero.
        recyclerView.addItemDecoration(new BottomSpaceDecoration(0));
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setRefreshHeaderTopHeight(0);
        recyclerView.setFooterPadding(DensityUtil.dpToPx(10), DensityUtil.dpToPx(10));
        recyclerView.setHasFixedSize(true);
        View headerView = inflater.inflate(R.layout.fragment_main_make_font_list_header, null);
        headerScrollView = headerView.findViewById(R.id.fragment_main_make_font_header_scroll_view);
        headerUnreadView = headerView.findViewById(R.id.tv_unread_message);
        headerView.findViewById(R.id.iv_main_mine).setOnClickListener(this);
        // Releasing the header's scroll view when pulled past its end opens the my-fonts screen.
        headerScrollView.setOnReleaseListener(new HorizontalScrollView.OnReleaseListener() {
            @Override
            public void onRelease() {
                startActivity(new Intent(getActivity(), ActivityMainMyFonts.class));
                EventReporter.reportEvent(context, null, 2);
            }
        });

        RecyclerView headerList = headerView.findViewById(R.id.fragment_main_make_font_header_list);
        headerLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        headerList.setLayoutManager(headerLayoutManager);
        new PagerSnapHelper().attachToRecyclerView(headerList);
        // Each card is 69/75 of the screen width; for example, 1080 px gives 1080 * 69 / 75 = 993
        // px after integer division.
        headerList.addItemDecoration(new HorizontalItemDecoration(MainApplication.getInstance().getScreenWidth() * 69 / 75, 0));
        headerAdapter = new MakeFontHeaderAdapter();
        headerAdapter.setListener(itemClickListener);
        headerList.setAdapter(headerAdapter);
        // Snap index 4 is the fifth card, the last one addItems lets into the header, so the more
        // hint shows only when the user has paged to the end.
        headerList.addOnScrollListener(new SnapPageScrollListener() {
            @Override
            public void onSnapPositionChanged(int i) {
                headerScrollView.setShowMore(i >= 4);
            }
        });
        // Disabling nested scrolling and focus here keeps the horizontal list from taking vertical
        // scrolling or focus away from the outer list.
        headerList.setNestedScrollingEnabled(false);
        headerList.setFocusableInTouchMode(false);
        headerList.requestFocus();
        recyclerView.addHeaderView(headerView);
        recyclerView.setScrollAlphaChangeListener(scrollAlphaListener);
        recyclerView.setRefreshHeaderListener(refreshHeaderListener);
        listAdapter = new MakeFontAdapter();
        listAdapter.setListener(itemClickListener);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLoadingListener(loadingListener);

        waitingLayout = view.findViewById(R.id.layout_waitings);
        ((TextView) view.findViewById(R.id.text_waitings)).setText("加载中...");

        noNetLayout = view.findViewById(R.id.no_net_rl);
        noNetLayout.setOnClickListener(this);

        // The first load runs as active, so a failure shows the no-network layout instead of
        // leaving an empty screen.
        showLoading();
        loadData(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // pendingItem is set only when a font is opened for writing; it is cleared at the end of
        // this block whether or not an update ran.
        if (pendingItem != null) {
            if (!TextUtils.isEmpty(pendingItem.getZiku_id()) && !loading) {
                // Rereads the local written-character count, which may have changed while the user
                // was writing.
                fillCompleteCount(pendingItem);
                // An empty or "0" ttf_level is taken as a font still being written, shown in the
                // header, so only the header adapter is redrawn.
                if (TextUtils.isEmpty(pendingItem.getTtf_level()) || "0".equals(pendingItem.getTtf_level())) {
                    headerAdapter.notifyDataSetChanged();
                } else {
                    int index = writeUpItems.indexOf(pendingItem);
                    int visibleFirst = layoutManager.findFirstVisibleItemPosition();
                    int visibleLast = layoutManager.findLastVisibleItemPosition();
                    // writeUpItems index i sits at list position i + 2, so index 0 is checked
                    // against the visible range as position 2. If indexOf returns -1, the shifted
                    // value is 1, and no row is updated.
                    index += 2;
                    // Only a row that is on screen is patched in place, through its view holder;
                    // rows off screen pick up the new count when they are bound again.
                    if (index >= 2 && index - visibleFirst >= 0 && index <= visibleLast) {
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
                        if (holder != null) {
                            listAdapter.updateNumberText(pendingItem, holder.itemView);
                        }
                    }
                }
                // Finds the type-1 placeholder linked to this font and rewrites its prompt, for
                // example a complete_count of 37 gives 100 - 37 = 63 characters still to write.
                for (FontCreatingItem item : writeUpItems) {
                    if (item.getItemType() == 1 &&
                            !TextUtils.isEmpty(item.getZiku_id()) && item.getZiku_id().equals(pendingItem.getZiku_id())) {
                        if (NumberFormatUtil.toInt(pendingItem.getComplete_count()) >= 100)
                            item.showEmptyText = String.format("快去生成「%s」吧！", pendingItem.getZiku_name());
                        else
                            item.showEmptyText = String.format("再写%s个字「%s」就能生成啦!", String.valueOf(100 - NumberFormatUtil.toInt(pendingItem.getComplete_count())), pendingItem.getZiku_name());
                        listAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
            pendingItem = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ImageLoaderManager.getInstance().recycleBitmaps();
        this.fontCreateHelper.refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEventRefresh event) {
        // Type 7 triggers a quiet reload; writingItems being non-empty means at least one load has
        // already succeeded, since fillPlaceholders always leaves an item there.
        if (event.getType() == 7) {
            if (recyclerView != null && writingItems.size() > 0) {
                loadData(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PersonalDetailInfo event) {
        if (recyclerView != null && writingItems.size() > 0) {
            reloadPersonalInfo();
        }
    }

    /**
     * Called from outside with an unread count; the same dot exists in the top bar and in the list
     * header, so both are updated and a null check covers calls before the view exists.
     */
    public void updateUnreadVisibility(int num) {
        if (unreadMessageView != null)
            unreadMessageView.setVisibility((num > 0) ? View.VISIBLE : View.GONE);
        if (headerUnreadView != null)
            headerUnreadView.setVisibility((num > 0) ? View.VISIBLE : View.GONE);
    }

    /**
     * active marks a load the user is waiting on (first load or retry); only such a load shows the
     * no-network layout on failure, while a pull-to-refresh failure keeps the current content.
     */
    private void loadData(final boolean active) {
        // Without a network, the loading layout is shown for 500 ms before the no-network layout
        // replaces it, and the refresh spinner is stopped.
        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            showLoading();
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.refreshComplete();
                    showNoNetLayout();
                    loading = false;
                }
            }, 500);
            return;
        }
        FontApiClient.getInstance().getMainMakeFontList(new ResultCallback<MainMakeFontList>() {
            @Override
            public void onSuccess(MainMakeFontList list) {
                recyclerView.refreshComplete();
                // The raw list is forwarded on the EventBus before the local lists are rebuilt
                // from it.
                EventBus.getDefault().post(list);
                // Both lists are cleared and refilled rather than merged, so a refresh fully
                // replaces the previous content.
                writingItems.clear();
                writeUpItems.clear();
                addItems(list.getWritingList(), true);
                addItems(list.getWriteUpList(), false);
                UserInfo.getInstance().setCityName(String.valueOf(writingItems.size() + writeUpItems.size()));
                // Must run after both addItems calls, because the placeholders depend on whether
                // each list ended up empty.
                fillPlaceholders();
                headerAdapter.setItems(writingItems);
                headerAdapter.notifyDataSetChanged();
                listAdapter.setItems(writeUpItems);
                listAdapter.notifyDataSetChanged();
                // Both lists jump back to their start, because positions from before the reload
                // may no longer match the new items.
                headerLayoutManager.scrollToPositionWithOffset(0, 0);
                layoutManager.scrollToPositionWithOffset(0, 0);
                hideLoading();
                loading = false;

                try {
                    if (MakeFontFragment.this.getActivity() != null) {
                        ActivityMainNew activityMainNew = (ActivityMainNew) MakeFontFragment.this.getActivity();
                        // The activity is told whether the server returned no fonts at all; the
                        // cast is inside try so a different host activity only logs.
                        activityMainNew.handleSignInPrompt((list.getWritingList() == null || list.getWritingList().size() <= 0) && (list.getWriteUpList() == null || list.getWriteUpList().size() <= 0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                ToastUtil.showRes(R.string.network_bad);
                recyclerView.refreshComplete();
                loading = false;
                if (active) {
                    showNoNetHint();
                }
            }
        });
    }

    /**
     * Every loaded item becomes type 2; writing items beyond the fifth are dropped, while finished
     * items are all kept.
     */
    private void addItems(ArrayList<MainMakeFontItem> list, final boolean active) {
        if (list != null && list.size() > 0) {
            for (MainMakeFontItem hintItem : list) {
                FontCreatingItem item = hintItem.convert();
                item.setItemType(2);
                // Replaces the server count with the local count when one is known, before the
                // item goes into either list.
                fillCompleteCount(item);
                if (active) {
                    if (writingItems.size() < 5)
                        writingItems.add(item);
                } else {
                    writeUpItems.add(item);
                }
            }
        }
    }

    /**
     * The finished-list placeholder is built first because the header placeholder's haveFont flag
     * checks whether writeUpItems has a real item.
     */
    private void fillPlaceholders() {
        if (writeUpItems.size() == 0) {
            FontCreatingItem item = new FontCreatingItem();
            item.setItemType(1);
            item.showEmptyText = "没有已生成的字体";
            item.showEmptyImageResId = R.drawable.item_main_make_font_empty_icon2;
            // When the first writing font has ttf_state "0", the placeholder gets that font's id
            // and a prompt: generate it at 100 or more written characters, or write the remaining
            // 100 minus count.
            if (writingItems.size() > 0 && "0".equals(writingItems.get(0).ttf_state)) {
                if (NumberFormatUtil.toInt(writingItems.get(0).getComplete_count()) >= 100) {
                    item.showEmptyText = String.format("快去生成「%s」吧！", writingItems.get(0).getZiku_name());
                    item.showEmptyImageResId = R.drawable.item_main_make_font_empty_icon;
                    item.setZiku_id(writingItems.get(0).getZiku_id());
                } else {
                    item.showEmptyText = String.format("再写%s个字「%s」就能生成啦!", String.valueOf(100 - NumberFormatUtil.toInt(writingItems.get(0).getComplete_count())), writingItems.get(0).getZiku_name());
                    item.showEmptyImageResId = R.drawable.item_main_make_font_empty_icon;
                    item.setZiku_id(writingItems.get(0).getZiku_id());
                }
            }
            writeUpItems.add(item);
        }

        if (writingItems.size() == 0) {
            FontCreatingItem item = new FontCreatingItem();
            item.setItemType(1);
            // A single type-1 entry is the placeholder added above, so haveFont is set only when
            // at least one real finished font exists.
            if ((writeUpItems.size() == 1 && writeUpItems.get(0).getItemType() != 1) ||
                    (writeUpItems.size() > 1)) {
                item.haveFont = true;
            }
            writingItems.add(item);
        }
    }

    private void fillCompleteCount(FontCreatingItem item) {
        // A result of -1 leaves the server-provided count unchanged.
        int count = FontApiClient.getInstance().getCreatedCharCount(item);

        if (count != -1) {
            item.setComplete_count(String.valueOf(count));
        }
    }

    private void reloadPersonalInfo() {
    }

    private void showLoading() {
        waitingLayout.setVisibility(View.VISIBLE);
        noNetLayout.setVisibility(View.GONE);
    }

    private void hideLoading() {
        waitingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
    }

    private void showNoNetLayout() {
        waitingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.VISIBLE);
    }

    private void showNoNetHint() {
        waitingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Action 1 opens a font for writing and remembers it for onResume, 2 opens the info editor
     * with request code 10000, and 3 and 4 start the creation check.
     */
    private MakeFontAdapter.ItemActionListener itemClickListener = new MakeFontAdapter.ItemActionListener() {
        @Override
        public void onItemAction(FontCreatingItem item, int action) {
            if (action == 1) {
                pendingItem = item;
                fontCreateHelper.openFont(item.getZiku_id());
                EventReporter.reportEvent(context, null, 1);
            } else if (action == 2) {
                Intent intent = new Intent(context, ActivityEditFontInfo.class);
                intent.putExtra("fontName", item.getZiku_name());
                intent.putExtra("fontBgNum", item.getBg_num());
                intent.putExtra("fontDesc", item.getDesc());
                intent.putExtra("fontID", item.getZiku_id());
                // hasTTF is "0" when ttf_level is empty or "0", matching the test onResume uses to
                // tell in-progress fonts from finished ones.
                if (TextUtils.isEmpty(item.getTtf_level()) || "0".equals(item.getTtf_level()))
                    intent.putExtra("hasTTF", "0");
                else
                    intent.putExtra("hasTTF", "1");
                startActivityForResult(intent, 10000);
                EventReporter.reportEvent(context, null, 110);
            } else if (action == 3) {
                EventReporter.reportEvent(context, null, 292);
                checkFontCountAndCreate();
            } else if (action == 4) {
                checkFontCountAndCreate();
            }
        }
    };

    /**
     * Asks the server for the current font count before opening the creation screen; the progress
     * dialog is dismissed in both callbacks.
     */
    private void checkFontCountAndCreate() {
        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            ToastUtil.showRes(R.string.network_not_available);
            return;
        }

        ProgressDialogHelper.getInstance().show(context, "", false, false, null, null);
        FontApiClient.getInstance().getNewFontCreating(new ResultCallback<FontCreating>() {
            @Override
            public void onSuccess(FontCreating confirmInfo) {
                ProgressDialogHelper.getInstance().dismiss();
                try {
                    // A count of 20 or more blocks creation; a value that does not parse as an
                    // integer falls into the catch and shows the failure toast.
                    if (Integer.parseInt(confirmInfo.ziku_count + "") >= 20) {
                        ToastUtil.showIn(getActivity(), "您的字体数已达到上限", ToastUtil.longDuration);
                        return;
                    }
                    startActivity(new Intent(getActivity(), ActivityCreateFont.class));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showIn(getActivity(), "字体创建失败，请重试", ToastUtil.longDuration);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                ProgressDialogHelper.getInstance().dismiss();
                ToastUtil.showIn(getActivity(), "字体创建失败，请重试", ToastUtil.longDuration);
            }
        });
    }

    private XRecyclerView.RefreshHeaderListener refreshHeaderListener = new XRecyclerView.RefreshHeaderListener() {
        @Override
        public void onRefreshStateChanged(int state) {
            // Any refresh state other than 0 hides the floating top bar so it does not cover the
            // refresh header.
            if (state != 0) {
                topShowView.setVisibility(View.GONE);
            }
        }
    };

    private XRecyclerView.ScrollAlphaChangeListener scrollAlphaListener = new XRecyclerView.ScrollAlphaChangeListener() {
        @Override
        public void onAlphaChange(int dy) {

        }

        @Override
        public void onScrollDistanceChange(int scrollY) {
            // The top bar appears once the list is scrolled; its title reads the writing section
            // name up to the width_220 dimension and the finished section name past it.
            if (scrollY <= 0) {
                topShowView.setVisibility(View.GONE);
            } else {
                topShowView.setVisibility(View.VISIBLE);
                if (scrollY <= (int) getResources().getDimension(R.dimen.width_220)) {
                    // The text is compared first so setText runs only when the section actually
                    // changes.
                    if (!"书写中".equals(titleView.getText().toString())) {
                        titleView.setText("书写中");
                    }
                } else {
                    if (!"已生成".equals(titleView.getText().toString())) {
                        titleView.setText("已生成");
                    }
                }
            }
        }

        @Override
        public int setLimitHeight() {
            return 0;
        }
    };

    private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                ToastUtil.showRes(R.string.network_not_available);
                recyclerView.refreshComplete();
                return;
            }
            // Ignores a second pull while one load is running; loadData's callbacks clear the
            // flag.
            if (!loading) {
                loading = true;
                loadData(false);
            }
        }

        @Override
        public void onLoadMore() {

        }
    };

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any branch runs.
        if (AppUtil.isRapidClick()) return;
        switch (v.getId()) {
            // Retry from the no-network screen reloads as active and asks the host activity to set
            // up its sliding pane again.
            case R.id.no_net_rl:
                showLoading();

                loadData(true);
                ActivityMainNew activityMainNew = (ActivityMainNew) getActivity();
                if (activityMainNew != null) {
                    activityMainNew.setupSlidingPane();
                }
                break;
            case R.id.iv_main_mine:
                EventReporter.reportEvent(context, null, 254);
                startActivity(new Intent(getActivity(), ActivityMainMine.class));
                break;
            case R.id.fragment_main_make_font_create:
                EventReporter.reportEvent(context, null, 8);
                checkFontCountAndCreate();
                break;
            default:
        }
    }

    /**
     * Font opened for writing by action 1; read and cleared in onResume.
     */
    private FontCreatingItem pendingItem;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 编辑页返回之后，本地更新数据；
        if (requestCode == 10000 && resultCode == Activity.RESULT_OK) {
            String fontId = data.getStringExtra("fontId");
            String fontName = data.getStringExtra("fontName");
            String desc = data.getStringExtra("fontDesc");
            String hasTTF = data.getStringExtra("hasTTF");
            boolean isEditName = data.getBooleanExtra("isEditName", false);
            if (!TextUtils.isEmpty(fontId)) {
                // Only the finished list is searched, and the first item with a matching id is
                // updated; nothing here redraws the list.
                for (int i = 0; i < writeUpItems.size(); i++) {
                    FontCreatingItem item = writeUpItems.get(i);
                    if (fontId.equals(item.getZiku_id())) {
                        item.setZiku_name(fontName);
                        item.setDesc(desc);
                        break;
                    }
                }
            }
            // For a font with a TTF whose name was changed, a blocking dialog is shown and closing
            // it clears the image loader's disk and memory caches; any other successful edit gets
            // a short toast.
            if (!"0".equals(hasTTF) && isEditName) {
                new OneButtonDialog.OneButtonDialogBuilder(context)
                        .setTitleResource(R.string.tip_dlg_title)
                        .setMessage("提交成功，字体名称修改稍有延迟，修改成功后会发送至您绑定的邮箱，请注意查收", Gravity.START)
                        .setButton("我知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ImageLoader.getInstance().clearDiskCache();
                                ImageLoader.getInstance().clearMemoryCache();
                            }
                        })
                        .setCancelable(false)
                        .build().show();
            } else {
                ToastUtil.show("提交成功");
            }
        }
    }

    /**
     * Scrolls to the start, starts a refresh through the list's loading listener, and resets the
     * top bar to the writing section title.
     */
    public void scrollToTop() {
        try {
            recyclerView.scrollToPosition(0);
            recyclerView.refresh();
            topShowView.setVisibility(View.GONE);
            titleView.setText("书写中");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives every item the same bottom offset and no other spacing.
     */
    public class BottomSpaceDecoration extends RecyclerView.ItemDecoration {

        private int bottomSpacing;

        BottomSpaceDecoration(int bottomSpacing) {
            this.bottomSpacing = bottomSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(0, 0, 0, bottomSpacing);
        }
    }

    /**
     * Forces each child to the given width and pads the first and last items so they sit centered
     * in the list.
     */
    public class HorizontalItemDecoration extends RecyclerView.ItemDecoration {

        private int itemSpacing;
        private final int itemWidth;

        HorizontalItemDecoration(int itemWidth, int itemSpacing) {
            this.itemSpacing = itemSpacing;
            this.itemWidth = itemWidth;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int recyclerWidth = parent.getWidth();
            // The width is written into the child's layout params on every offset pass, so the
            // adapter's own item width is overridden.
            lp.width = itemWidth;
            view.setLayoutParams(lp);

            // Edge padding is half the leftover width, for example (1080 - 993) / 2 = 43.5,
            // rounded to 44 px, so the first and last cards can snap to the center.
            if (position == 0) {
                float offset = (recyclerWidth - itemWidth) / 2f;
                outRect.set(Math.round(offset), 0, Math.round(itemSpacing / 2f), 0);
            } else if (parent.getLayoutManager() != null && position == parent.getLayoutManager().getItemCount() - 1) {
                float offset = (recyclerWidth - itemWidth) / 2f;
                outRect.set(Math.round(itemSpacing / 2f), 0, Math.round(offset), 0);
            } else {
                outRect.set(Math.round(itemSpacing / 2f), 0, Math.round(itemSpacing / 2f), 0);
            }
        }
    }

}
