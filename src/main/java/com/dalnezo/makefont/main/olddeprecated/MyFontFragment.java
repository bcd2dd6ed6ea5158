/*
 * Shows the user's fonts in progress as a horizontally paged carousel of up to four cards, with a
 * date header, page dots, hint bubbles and loading or no-network states. initView runs setupViews
 * and then loadFonts. loadFonts fetches from FontApiClient, tags each item with a type (1 for a
 * lone placeholder, 2 for real fonts), caps the list at four and feeds both the adapter and the
 * dots. EventBus events reload the list or refresh the create bubble. The shared state is
 * fontCreating, the loading flag, the static screenWidth set in onAttach and the count kept in
 * UserInfo. setupViews must run before loadFonts, which touches scrollView, adapter and the
 * indicator views without null checks.
 */
package com.dalnezo.makefont.main.olddeprecated;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.ImageLoaderManager;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commutil.ScreenUtil;
import com.dalnezo.makefont.commutil.StringUtil;
import com.dalnezo.makefont.commutil.http.HttpStringUtil;
import com.dalnezo.makefont.commview.OneButtonDialog;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.createrttf.ActivityEditFontInfo;
import com.dalnezo.makefont.createrttf.FontCreator;
import com.dalnezo.makefont.main.ActivityMainNew;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.main.myfont.ActivityMainMyFonts;
import com.dalnezo.makefont.main.view.HorizontalScrollView;
import com.dalnezo.makefont.main.view.SnapPageScrollListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFontFragment extends Fragment implements View.OnClickListener {
    private Context context;
    private HorizontalScrollView scrollView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MyFontAdapter adapter;
    private View indicatorLayout;
    private ImageView indicator1, indicator2, indicator3, indicator4;
    private View createBubble;
    private View slideBubble;
    private View blockView; //阻挡滑动区域
    private View waitingLayout;
    private RelativeLayout noNetLayout;
    /**
     * Null until the first successful load, so the event handlers, the visibility hook and
     * onActivityResult check it before using zk.
     */
    private FontCreating fontCreating;
    /**
     * Set true at the start of loadFonts and cleared on every way out (offline, success, failure),
     * so a second call while a request is pending returns at once.
     */
    private boolean loading;
    private FontCreator fontMaker;
    /**
     * Static, so every instance shares the value written by the last onAttach; setupViews compares
     * it with 620 to choose the compact or the larger margins.
     */
    public static int screenWidth;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        int scaledDensityDpi = ScreenUtil.getDensityBase(context);
        screenWidth = ScreenUtil.getScaledValue(context, scaledDensityDpi);
        // Created on each attach and used by the type 1 card action; onDestroy calls its refresh.
        fontMaker = new FontCreator(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events can arrive before onCreateView
        // has built the views; each handler checks recyclerView first.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_my_font, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ImageLoaderManager.getInstance().recycleBitmaps();
        fontMaker.refresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only when the page becomes visible, no load is pending and the views exist.
        if (isVisibleToUser && !loading && recyclerView != null) {
            // Skips the lone placeholder card (type 1) and re-binds only when real fonts are
            // shown.
            if (fontCreating != null && fontCreating.zk != null && fontCreating.zk.size() > 0
                    && fontCreating.zk.get(0).getItemType() != 1) {
                // Rebinds while this user's guide flag is still false, or while more than one card
                // exists and the swipe flag was never stored, so the adapter redraws its items in
                // that state.
                if (!PreferencesUtil.getBoolean(context, "guide_setting_" + UserInfo.getInstance().getUserId(), false) ||
                        (fontCreating.zk.size() > 1 && !PreferencesUtil.getBoolean(getActivity(), "MAIN_SLIDE_KEY", false))) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEventRefresh messageEventRefresh) {
        // Only events of type 7 reload the list; every other type is ignored.
        if (messageEventRefresh.getType() == 7) {
            if (recyclerView != null && fontCreating != null) {
                loadFonts();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PersonalDetailInfo info) {
        // Updates only the create bubble and leaves the list as it is.
        if (recyclerView != null && fontCreating != null) {
            updateCreateBubble();
        }
    }

    private void initView(View view) {
        // Builds views and starts the first load at most once per view. Checking that
        // recyclerView belongs to this view stops repeat setup when refresh is called again.
        if (view != null && recyclerView != view.findViewById(R.id.fragment_main_my_font_list) && isAdded()) {
            setupViews(view);
            loadFonts();
        }
    }

    /**
     * Public entry that reuses initView; before onCreateView getView() is null, and after setup
     * the view check in initView makes this a no-op.
     */
    public void refresh() {
        initView(getView());
    }

    private void loadFonts() {
        if (loading) {
            return;
        }
        loading = true;
        showLoading();
        // Offline case: the spinner stays for 500 ms before the no-network layout shows, and
        // loading stays true until then, so a retry tap in that window does nothing.
        if (!NetworkUtil.isNetworkConnected(MainApplication.getInstance())) {
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNoNetwork();
                    loading = false;
                }
            }, 500);
            return;
        }
        FontApiClient.getInstance().getNewFontCreating(new ResultCallback<FontCreating>() {
            @Override
            public void onSuccess(FontCreating result) {
                // The unmodified result is posted to other subscribers before this callback sets
                // item types on it.
                EventBus.getDefault().post(result);
                // An empty or missing list is replaced by one placeholder item of type 1, so the
                // carousel still shows a single card.
                if (result.zk == null || result.zk.size() == 0) {
                    fontCreating = new FontCreating();
                    ArrayList<FontCreatingItem> tempList = new ArrayList<>();
                    FontCreatingItem i = new FontCreatingItem();
                    i.setItemType(1);
                    tempList.add(i);
                    fontCreating.zk = tempList;
                } else {
                    // Every server item is marked type 2; the adapter and setUserVisibleHint tell
                    // real fonts from the placeholder this way.
                    for (FontCreatingItem i : result.zk) {
                        i.setItemType(2);
                    }
                    fontCreating = result;
                }
                ArrayList<FontCreatingItem> list;
                if (fontCreating.zk.size() > 4) {
                    // Only the first four items are shown, copied into a new list. Example: 6
                    // fonts give a list of 4 and count 4, and all four dots show.
                    list = new ArrayList<>(fontCreating.zk.subList(0, 4));
                } else {
                    list = fontCreating.zk;
                }
                int count = list.size();
                // The placeholder alone counts as zero, so an empty result hides the dots and
                // stores "0".
                if (list.size() == 1 && list.get(0).getItemType() == 1) {
                    count = 0;
                }
                setIndicatorCount(count);
                adapter.setItems(list);
                adapter.notifyDataSetChanged();
                // Every reload returns the carousel to the first card.
                layoutManager.scrollToPositionWithOffset(0, 0);
                // The count is kept as a string in UserInfo's city name field, and
                // updateCreateBubble parses it back to an int.
                UserInfo.getInstance().setCityName(count + "");
                updateCreateBubble();
                showList();
                loading = false;
            }

            @Override
            public void onFailure(String errMsg) {
                // On failure the same layout as offline is shown, and its image tap retries
                // through onClick.
                ToastUtil.showRes(R.string.network_bad);
                showLoadFailed();
                loading = false;
            }
        });
    }

    private void setupViews(View view) {
        // title
        LinearLayout layoutTitle = (LinearLayout) view.findViewById(R.id.fragment_main_my_font_title);
        RelativeLayout.LayoutParams layoutParamsTitle = (RelativeLayout.LayoutParams) layoutTitle
                .getLayoutParams();
        // Widths under 620 get the smaller top margin; the same threshold is used for the list and
        // the dots below.
        if (screenWidth < 620) {
            layoutParamsTitle.topMargin = getResources().getDimensionPixelOffset(R.dimen.width_14);
        } else {
            layoutParamsTitle.topMargin = getResources().getDimensionPixelOffset(R.dimen.width_24);
        }
        layoutTitle.requestLayout();
        TextView tvDay = (TextView) view.findViewById(R.id.fragment_main_my_font_day);
        TextView tvWeek = (TextView) view.findViewById(R.id.fragment_main_my_font_week);
        TextView tvYearAndMonth = (TextView) view.findViewById(R.id.fragment_main_my_font_year_month);
        Calendar calendar = Calendar.getInstance();
        // The "#00" pattern pads to two digits, e.g. day 5 becomes "05".
        DecimalFormat format = new DecimalFormat("#00");
        tvDay.setText(format.format(calendar.get(Calendar.DAY_OF_MONTH)));
        tvWeek.setText(StringUtil.getLabelForIndex(calendar.get(Calendar.DAY_OF_WEEK)));
        // Calendar.MONTH counts from zero, hence the +1, e.g. March (2) shows as "03".
        tvYearAndMonth.setText(getString(
                R.string.year_and_month,
                format.format(calendar.get(Calendar.MONTH) + 1),
                calendar.get(Calendar.YEAR)
        ));

        // scroll view
        scrollView = (HorizontalScrollView) view.findViewById(R.id.fragment_main_my_font_scroll_view);
        // Called from HorizontalScrollView's release callback; it opens the full font list and
        // reports event 2.
        scrollView.setOnReleaseListener(new HorizontalScrollView.OnReleaseListener() {
            @Override
            public void onRelease() {
                startActivity(new Intent(getActivity(), ActivityMainMyFonts.class));
                EventReporter.reportEvent(getActivity(), null, 2);
            }
        });

        // recycler view
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_main_my_font_list);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        if (screenWidth < 620) {
            params.topMargin = getResources().getDimensionPixelOffset(R.dimen.width_4);
            params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.width_6);
        } else {
            params.topMargin = getResources().getDimensionPixelOffset(R.dimen.width_14);
            params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.width_16);
        }
        recyclerView.requestLayout();
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Snaps the list one card at a time, and SnapPageScrollListener reports the card it
        // settles on.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);

        // 间距问题
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.width_296);
        int spacing = getResources().getDimensionPixelSize(R.dimen.width_16);
        SpacingDecoration decoration = new SpacingDecoration(itemWidth, spacing);
        recyclerView.addItemDecoration(decoration);

//        Recycles View 一旦知道参加Adapter改变内容不影响RecyclerView 的布局大小，您可以设置此标志RecyclerView是true，这样可以避免昂贵的内容处理布局阶段。
        recyclerView.setHasFixedSize(true);

        // The adapter's click callback is itemListener, which dispatches on the action type it
        // gets.
        adapter = new MyFontAdapter();
        adapter.setItemClickListener(itemListener);
        recyclerView.setAdapter(adapter);

        // indicator view
        indicatorLayout = view.findViewById(R.id.fragment_main_my_font_indicator);
        RelativeLayout.LayoutParams paramsIndicator = (RelativeLayout.LayoutParams) indicatorLayout.getLayoutParams();
        if (screenWidth < 620) {
            paramsIndicator.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.width_9);
        } else {
            paramsIndicator.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.width_20);
        }
        indicatorLayout.requestLayout();
        indicator1 = (ImageView) indicatorLayout.findViewById(R.id.fragment_main_my_font_indicator_1);
        indicator2 = (ImageView) indicatorLayout.findViewById(R.id.fragment_main_my_font_indicator_2);
        indicator3 = (ImageView) indicatorLayout.findViewById(R.id.fragment_main_my_font_indicator_3);
        indicator4 = (ImageView) indicatorLayout.findViewById(R.id.fragment_main_my_font_indicator_4);
        recyclerView.addOnScrollListener(new SnapPageScrollListener() {
            @Override
            public void onSnapPositionChanged(int position) {
                // Show-more is turned on only from the fourth card (position 3), the last one the
                // list can hold.
                scrollView.setShowMore(position >= 3);
                selectIndicator(position);
                // slide bubble
                if (position != 0 && !PreferencesUtil.getBoolean(getActivity(), "MAIN_SLIDE_KEY", false)) {
                    PreferencesUtil.putBoolean(getActivity(), "MAIN_SLIDE_KEY", true);
                    slideBubble.setVisibility(View.GONE);
                }
            }
        });

        // bubbles
        createBubble = view.findViewById(R.id.fragment_main_my_font_create_bubble);
        // Runs before any load, so it reads the counts left in UserInfo by an earlier load or
        // event.
        updateCreateBubble();

        slideBubble = view.findViewById(R.id.fragment_main_my_font_slide_bubble);

        blockView = view.findViewById(R.id.fragment_main_my_font_block);
        // Setting a click listener makes the view clickable, so taps on it stop there; its case in
        // onClick does nothing.
        blockView.setOnClickListener(this);


        // waiting and no net
        waitingLayout = view.findViewById(R.id.layout_waitings);
        TextView text = (TextView) view.findViewById(R.id.text_waitings);
        text.setText("加载中...");
        noNetLayout = (RelativeLayout) view.findViewById(R.id.no_net_rl);
        ImageView addNetImage = (ImageView) view.findViewById(R.id.no_net_iv);
        addNetImage.setOnClickListener(this);
    }

    private void updateCreateBubble() {
        // Both counts are parsed from strings kept in UserInfo; Integer.valueOf throws
        // NumberFormatException if either is null or not a number.
        int createCount = Integer.valueOf(UserInfo.getInstance().getCityName());
        int uploadCount = Integer.valueOf(UserInfo.getInstance().getProvinceName());
        // The bubble shows only when both counts are zero, e.g. after an empty load stores "0".
        createBubble.setVisibility(createCount == 0 && uploadCount == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Null-checked so it can be called before setupViews has found blockView.
     */
    public void setBlockVisible(boolean visible) {
        if (visible) {
            if (blockView != null) {
                blockView.setVisibility(View.VISIBLE);
            }
        } else {
            if (blockView != null) {
                blockView.setVisibility(View.GONE);
            }
        }
    }

    private void setIndicatorCount(int count) {
        // A count of 0 makes the layout INVISIBLE, keeping its space, and leaves the dots as they
        // were; loadFonts caps the count at 4, so no case above 4 is needed.
        indicatorLayout.setVisibility(count >= 1 ? View.VISIBLE : View.INVISIBLE);
        switch (count) {
            case 1:
                indicator1.setVisibility(View.VISIBLE);
                indicator2.setVisibility(View.GONE);
                indicator3.setVisibility(View.GONE);
                indicator4.setVisibility(View.GONE);
                break;
            case 2:
                indicator1.setVisibility(View.VISIBLE);
                indicator2.setVisibility(View.VISIBLE);
                indicator3.setVisibility(View.GONE);
                indicator4.setVisibility(View.GONE);
                break;
            case 3:
                indicator1.setVisibility(View.VISIBLE);
                indicator2.setVisibility(View.VISIBLE);
                indicator3.setVisibility(View.VISIBLE);
                indicator4.setVisibility(View.GONE);
                break;
            case 4:
                indicator1.setVisibility(View.VISIBLE);
                indicator2.setVisibility(View.VISIBLE);
                indicator3.setVisibility(View.VISIBLE);
                indicator4.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void selectIndicator(int index) {
        // Marks one dot as selected and the rest unselected; any other index leaves the dots
        // unchanged, and the capped list never snaps past position 3.
        switch (index) {
            case 0:
                indicator1.setBackgroundResource(R.drawable.indicator_main_font_selected);
                indicator2.setBackgroundResource(R.drawable.indicator_main_font_unselected);
                indicator3.setBackgroundResource(R.drawable.indicator_main_font_unselected);
                indicator4.setBackgroundResource(R.drawable.indicator_main_font_unselected);
                break;
            case 1:
                indicator1.setBackgroundResource(R.drawable.indicator_main_font_unselected);
                indicator2.setBackgroundResource(R.drawable.indicator_main_font_selected);
                indicator3.setBackgroundResource(R.drawable.indicator_main_font_unselected);
                indicator4.setBackgroundResource(R.drawable.indicator_main_font_unselected);
                break;
            case 2:
                indicator1.setBackgroundResource(R.drawable.indicator_main_font_unselected);
                indicator2.setBackgroundResource(R.drawable.indicator_main_font_unselected);
                indicator3.setBackgroundResource(R.drawable.indicator_main_font_selected);
                indicator4.setBackgroundResource(R.drawable.indicator_main_font_unselected);
                break;
            case 3:
                indicator1.setBackgroundResource(R.drawable.indicator_main_font_unselected);
                indicator2.setBackgroundResource(R.drawable.indicator_main_font_unselected);
                indicator3.setBackgroundResource(R.drawable.indicator_main_font_unselected);
                indicator4.setBackgroundResource(R.drawable.indicator_main_font_selected);
                break;
        }
    }

    private void showLoading() {
        scrollView.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.VISIBLE);
        noNetLayout.setVisibility(View.GONE);
    }

    private void showList() {
        scrollView.setVisibility(View.VISIBLE);
        waitingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
    }

    private void showNoNetwork() {
        scrollView.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the same layout as showNoNetwork, so one retry image covers both offline and failed
     * requests.
     */
    private void showLoadFailed() {
        scrollView.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_main_my_font_block:
                break;
            // Retry reloads the list, then asks the host activity to rebuild its sliding pane; the
            // cast throws ClassCastException if the host is any other activity.
            case R.id.no_net_iv:
                loadFonts();
                ActivityMainNew activity = (ActivityMainNew) getActivity();
                if (activity != null) {
                    activity.setupSlidingPane();
                }
                break;
        }
    }

    private MyFontAdapter.MyFontClickListener itemListener = new MyFontAdapter.MyFontClickListener() {
        @Override
        public void onItemAction(FontCreatingItem item, int type) {
            // Type 1 opens the font by its id through FontCreator and reports event 1.
            if (type == 1) {
                // 查看字体
                fontMaker.openFont(item.getZiku_id());
                EventReporter.reportEvent(getActivity(), null, 1);
            } else if (type == 2) {
                // 提交字体信息
                Intent intent = new Intent(context, ActivityEditFontInfo.class);
                intent.putExtra("fontName", item.getZiku_name());
                intent.putExtra("fontBgNum", item.getBg_num());
                intent.putExtra("fontDesc", item.getDesc());
                intent.putExtra("fontID", item.getZiku_id());
                // hasTTF is "0" when the ttf level is empty or "0", otherwise "1";
                // onActivityResult reads it back from the result to choose dialog or toast.
                if (HttpStringUtil.isEmpty(item.getTtf_level()) || "0".equals(item.getTtf_level())) {
                    intent.putExtra("hasTTF", "0");
                } else {
                    intent.putExtra("hasTTF", "1");
                }
                startActivityForResult(intent, 10000);
                EventReporter.reportEvent(context, null, 110);
            } else if (type == 3) {
                // Type 3 shows the swipe hint only when there is more than one card and the user
                // has never swiped; cards exist only after a load, so fontCreating is set here.
                if (fontCreating.zk.size() > 1 && !PreferencesUtil.getBoolean(getActivity(), "MAIN_SLIDE_KEY", false)) {
                    slideBubble.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs both the request code sent for type 2 and RESULT_OK; without loaded data there is
        // nothing to update.
        if (requestCode == 10000 && resultCode == ActivityMainNew.RESULT_OK) {
            if (fontCreating == null || fontCreating.zk == null) {
                return;
            }
            String fontId = data.getStringExtra("fontId");
            String fontName = data.getStringExtra("fontName");
            String desc = data.getStringExtra("fontDesc");
            String hasTTF = data.getStringExtra("hasTTF");
            boolean isEditName = data.getBooleanExtra("isEditName", false);
            if (!HttpStringUtil.isEmpty(fontId)) {
                // Only the first item whose id matches is updated. The index into the full list
                // equals the adapter position for the first four items, which are the ones shown.
                for (int i = 0; i < fontCreating.zk.size(); i++) {
                    FontCreatingItem item = fontCreating.zk.get(i);
                    if (fontId.equals(item.getZiku_id())) {
                        item.setZiku_name(fontName);
                        item.setDesc(desc);
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
            // A null hasTTF also passes this check, since only the exact string "0" selects the
            // toast.
            if (isEditName && !"0".equals(hasTTF)) {
                new OneButtonDialog.OneButtonDialogBuilder(context)
                        .setTitleResource(R.string.tip_dlg_title)
                        .setMessage("提交成功，字体名称修改稍有延迟，修改成功后会发送至您绑定的邮箱，请注意查收",
                                Gravity.START)
                        .setButton("我知道了", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Clears the image loader's disk and memory caches when the dialog
                                // is dismissed, so images are loaded again instead of served from
                                // cache.
                                ImageLoader.getInstance().clearDiskCache();
                                ImageLoader.getInstance().clearMemoryCache();
                            }
                        }).setCancelable(false).build().show();
            } else {
                ToastUtil.show("提交成功");
            }
        }
    }

    /**
     * 首尾item居中显示，其余item之间留出间距
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * Every child is forced to this width in getItemOffsets, whatever its layout width was.
         */
        private final int itemWidth;
        /**
         * Total gap between two neighbouring cards, split in half on each side.
         */
        private int spacing;

        SpacingDecoration(int itemWidth, int spacing) {
            this.spacing = spacing;
            this.itemWidth = itemWidth;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            final int itemPosition = parent.getChildAdapterPosition(view);
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            final int parentWidth = parent.getWidth();
            // Applying the fixed width here keeps the centering math right, since it assumes each
            // card is exactly itemWidth wide.
            layoutParams.width = itemWidth;
            view.setLayoutParams(layoutParams);
            // Checked first, so a list with a single item gets the first-card insets: centered on
            // the left, with only half the spacing on the right.
            if (itemPosition == 0) { // 第1个
                outRect.set(Math.round((parentWidth - itemWidth) / 2f), 0, Math.round(spacing / 2f), 0);
            } else if (parent.getLayoutManager() != null && itemPosition == parent.getLayoutManager().getItemCount() - 1) { // 最后1个
                outRect.set(Math.round(spacing / 2f), 0, Math.round((parentWidth - itemWidth) / 2f), 0);
            } else {
                outRect.set(Math.round(spacing / 2f), 0, Math.round(spacing / 2f), 0);
            }
        }
    }
}
