/*
 * Builds the fonts home screen: a pull-to-refresh page with a banner carousel, a paged strip of
 * recommended fonts, optional recommend, advert and font-theme images, and two tabbed font lists
 * ("hot" and "new") held in a ViewPager below a collapsible header. onCreateView wires every view
 * and listener and then calls loadData(true). A successful header response fills the banner, the
 * strip and the three image slots, and keeps their data in fields that onClick reads later.
 * HeaderScrollView reports its scroll offset to onHeaderScroll, which swaps between two search
 * bars and pins a second copy of the tabs. The same scroll view asks getScrollableView for the
 * list of the current page so inner and outer scrolling can be coordinated.
 */
package com.dalnezo.makefont.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.MiniProgramLauncher;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.commbean.PageState;
import com.dalnezo.makefont.commutil.AppInstallChecker;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.http.StringUtil;
import com.dalnezo.makefont.commview.ProgressDialogHelper;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.htmlshow.EventShowActivty;
import com.dalnezo.makefont.javaBean.JavaFontListHeader;
import com.dalnezo.makefont.main.search.ActivitySearch;
import com.dalnezo.makefont.main.secondpages.boutique.ActivityBoutiqueList;
import com.dalnezo.makefont.main.utils.ImageLoadUtil;
import com.dalnezo.makefont.main.view.HorizontalScrollView;
import com.dalnezo.makefont.main.view.SnapPageScrollListener;
import com.dalnezo.makefont.main.view.TabLayout;
import com.dalnezo.makefont.personal.View.HeaderScrollView;
import com.dalnezo.makefont.personal.View.scroll.ContentScrollable;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;
import com.youth.banner.Banner;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for all of its own buttons, the scroll listener and scrollable
 * container for HeaderScrollView, and the banner click listener, so these callbacks share the
 * fields below instead of needing separate objects.
 */
public class MainFontsFragment extends Fragment implements View.OnClickListener, HeaderScrollView.OnHeaderScrollListener,
        ContentScrollable, com.youth.banner.listener.OnBannerListener {
    /**
     * Tab labels. Their order must match the order in which initPagers adds the pages: index 0 is
     * the hot list and index 1 the new list. FontPagerAdapter takes its page count from this
     * array.
     */
    private String[] tabTitles = new String[]{"最热字体", "最新字体"};
    /**
     * Pages of the ViewPager, filled once by initPagers. Index 0 is always the fragment created
     * with is_hot_list set, which the search click reads font names from.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private View tabContainer2;
    private TabLayout tabLayout1;
    private TabLayout tabLayout2;
    private ViewPager viewPager;
    private TextView searchText;
    private View topSearchLayout;
    private View topSearchLayout2;
    private HeaderScrollView mainScrollView;
    private PtrClassicFrameLayout refreshLayout;
    private View loadingView;
    private RelativeLayout noNetLayout;
    private RelativeLayout noDataLayout;
    private RelativeLayout dataBadLayout;
    private Banner banner;
    private ImageView adImage;
    private LinearLayout adLayout;
    /**
     * Holds the same list object last passed to showBanners, so OnBannerClick can index it by
     * carousel position. It stays null until the first non-empty banner response arrives.
     */
    private ArrayList<JavaFontListHeader.BannerInfo> bannerList;
    /**
     * Last offset and range reported by onHeaderScroll. onPageSelected compares them to tell
     * whether the header is fully collapsed.
     */
    private int scrollY;
    private int scrollRange;
    private ImageView portraitImage;
    private ImageView recommendImage;
    private ImageView fontThemeImage;
    private ImageView unreadMessageIcon;
    private ImageView unreadMessageIcon2;
    private ImageView unreadMessageIcon3;
    /**
     * True while a header request is in flight. It is set just before the request and reset in
     * both callbacks, so repeated refreshes cannot stack requests.
     */
    private boolean loading;
    private View searchFrame;
    private HorizontalScrollView headerScrollView;
    private HeaderListAdapter headerAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Parts of the last successful header response that onClick needs. Each is overwritten on
     * every successful load, and advertising and fontThemeChannel are cleared first when the
     * response has no entry.
     */
    private JavaFontListHeader.RecomendHtml recommendSettings;
    private JavaFontListHeader.RecomendAd advertising;
    private JavaFontListHeader.FontThemeChannel fontThemeChannel;
    /**
     * Stored in onAttach, which runs before onCreateView. initPagers falls back to it when
     * getActivity() is null, and it is used to load images and start activities.
     */
    private Context context;
    private LinearLayout recommendLayout;
    private LinearLayout fontThemeLayout;
    /**
     * Number of snap pages in the recommend strip, computed by showRecommendList as the item count
     * divided by two, rounded up. The snap listener uses it to tell when the last page is showing.
     */
    private int recommendPageCount;
    /**
     * Handles taps in the recommend strip. Only type 1 does anything. Positions 0 to 4 each report
     * their own event id before opening the font detail; a position of 5 or more opens the detail
     * without reporting.
     */
    private HeaderListAdapter.OnHeaderClickListener itemClickListener = new HeaderListAdapter.OnHeaderClickListener() {
        @Override
        public void onHeaderClick(int pos, JavaFontListHeader.FontRecomendInfo itemData, int type) {
            Logger.logError("test", "onClick   position=" + pos);
            if (type == 1) {
                switch (pos) {
                    case 0:
                        EventReporter.reportEvent(getActivity(), null, 264);
                        break;
                    case 1:
                        EventReporter.reportEvent(getActivity(), null, 265);
                        break;
                    case 2:
                        EventReporter.reportEvent(getActivity(), null, 266);
                        break;
                    case 3:
                        EventReporter.reportEvent(getActivity(), null, 267);
                        break;
                    case 4:
                        EventReporter.reportEvent(getActivity(), null, 268);
                        break;
                }
                // Opens the detail screen with the font and author taken from the tapped item. The
                // last two arguments are fixed as 0 and an empty string.
                FontDetailActivity.launch(context, itemData.fontId, itemData.fontName, itemData.userId, itemData.userName, 0, "");
            }
        }
    };

    /**
     * Keeps the context before calling super, so it is available to initPagers and the image loads
     * that onCreateView triggers.
     */
    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    /**
     * Runs each time the screen returns to the foreground. It closes the progress dialog that the
     * advert click shows before launching a mini program, and restarts the banner's automatic
     * paging.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Both calls are wrapped so that a failure in either one only prints a stack trace and
        // cannot crash the resume.
        try {
            // 消除progressDialog
            ProgressDialogHelper.getInstance().dismiss();
            this.banner.startAutoPlay();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates the layout, sizes the banner, the recommend card and the image slots from the
     * screen width, and attaches the pager, tabs, refresh handler, recommend strip and click
     * listeners. It ends by starting the first load with full-page loading states, so every view
     * field must be assigned before that final call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_fonts, container, false);
        this.loadingView = v.findViewById(R.id.rl_loading);
        this.noNetLayout = (RelativeLayout) v.findViewById(R.id.no_net_rl);
        this.noDataLayout = (RelativeLayout) v.findViewById(R.id.no_data_rl);
        this.dataBadLayout = (RelativeLayout) v.findViewById(R.id.data_bad_rl);
        this.searchText = (TextView) v.findViewById(R.id.tv_search);
        this.topSearchLayout = v.findViewById(R.id.layout_top_search);
        this.topSearchLayout2 = v.findViewById(R.id.layout_top_search2);
        this.recommendLayout = (LinearLayout) v.findViewById(R.id.lv_recomend_h5);
        this.recommendImage = (ImageView) v.findViewById(R.id.iv_recommend);
        this.tabContainer2 = v.findViewById(R.id.lv_tab2);
        this.banner = (Banner) v.findViewById(R.id.banner);
        this.adImage = (ImageView) v.findViewById(R.id.iv_ad);
        this.adLayout = (LinearLayout) v.findViewById(R.id.lv_ad);
        this.fontThemeLayout = (LinearLayout) v.findViewById(R.id.lv_font_theme);
        this.fontThemeImage = (ImageView) v.findViewById(R.id.iv_font_theme);
        ViewGroup.LayoutParams bannerParams = banner.getLayoutParams();
        ((LinearLayout.LayoutParams) bannerParams).height = MainApplication.getInstance().getScreenWidth() * 210 / 375;
        banner.requestLayout();
        // Asks the banner's parent not to intercept touch events, so horizontal swipes on the
        // carousel are not taken over by the surrounding scroll container.
        banner.getParent().requestDisallowInterceptTouchEvent(true);
        banner.setImageLoader(new ImageLoadUtil.GlideImageLoader());
        banner.setOnBannerListener(MainFontsFragment.this);
        banner.setSingleBannerEnable(true);
        v.findViewById(R.id.tv_font_more).setOnClickListener(this);
        ImageView recommendView = (ImageView) v.findViewById(R.id.iv_recommend);
        LinearLayout currentLayout = (LinearLayout) v.findViewById(R.id.lv_current);
        LinearLayout.LayoutParams currentParams = (LinearLayout.LayoutParams) currentLayout.getLayoutParams();
        // The recommend card is the screen width less width_10 wide. Its height is derived from
        // that width by subtracting width_26 and adding width_29.
        currentParams.width = MainApplication.getInstance().getScreenWidth() - (int) getResources().getDimension(R.dimen.width_10);
        currentParams.height = currentParams.width - (int) getResources().getDimension(R.dimen.width_26) + (int) getResources().getDimension(R.dimen.width_29);
        currentLayout.requestLayout();
        LinearLayout.LayoutParams adParams = (LinearLayout.LayoutParams) this.adImage.getLayoutParams();
        adParams.width = MainApplication.getInstance().getScreenWidth() - (int) getResources().getDimension(R.dimen.width_38);
        // Advert and font-theme images share a 335:110 ratio. A width of 1000 px gives 1000 × 110
        // / 335 = 328 px after integer division.
        adParams.height = adParams.width * 110 / 335;
        this.adImage.requestLayout();
        LinearLayout.LayoutParams fontThemeParams = (LinearLayout.LayoutParams) this.fontThemeImage.getLayoutParams();
        fontThemeParams.width = MainApplication.getInstance().getScreenWidth() - (int) getResources().getDimension(R.dimen.width_38);
        fontThemeParams.height = fontThemeParams.width * 110 / 335;
        this.fontThemeImage.requestLayout();
        this.portraitImage = (ImageView) v.findViewById(R.id.ic_portrait);
        this.unreadMessageIcon = (ImageView) v.findViewById(R.id.tv_unread_message);
        this.unreadMessageIcon2 = (ImageView) v.findViewById(R.id.tv_unread_message2);
        this.unreadMessageIcon3 = (ImageView) v.findViewById(R.id.tv_unread_message3);
        this.searchFrame = v.findViewById(R.id.fl_search);
        this.viewPager = (ViewPager) v.findViewById(R.id.view_pager);
        // A limit of 2 covers both pages, so the hot and new lists stay alive when the user
        // switches tabs.
        this.viewPager.setOffscreenPageLimit(2);
        this.viewPager.addOnPageChangeListener(this.pageChangeListener);
        this.tabLayout1 = (TabLayout) v.findViewById(R.id.tab1);
        this.tabLayout2 = (TabLayout) v.findViewById(R.id.tab2);
        this.initPagers();
        v.findViewById(R.id.lv_refresh).setBackgroundColor(-222657);
        this.mainScrollView = (HeaderScrollView) v.findViewById(R.id.scroll_view_content);
        this.refreshLayout = (PtrClassicFrameLayout) v.findViewById(R.id.content_ptr_layout);
        // Scrolling must be enabled before the refresh handler is attached, because
        // checkCanDoRefresh depends on the scroll view reporting its top position.
        this.mainScrollView.setScrollEnabled(true);
        // A pull on this layout runs loadData(false), which reports errors with a toast instead of
        // swapping the whole page state.
        this.refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(false);
            }

            // Pushes the top search bar down by the pulled distance through its top margin, so the
            // bar moves together with the pulled header.
            public void onPullPositionChange(int progress, int total) {
                FrameLayout.LayoutParams searchLayoutParams = (FrameLayout.LayoutParams) MainFontsFragment.this.topSearchLayout.getLayoutParams();
                searchLayoutParams.setMargins(0, total, 0, 0);
                MainFontsFragment.this.topSearchLayout.requestLayout();
            }

            // A pull may start only when the header scroll view is at its top. Otherwise the
            // gesture goes to normal scrolling.
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View header, View content) {
                return MainFontsFragment.this.mainScrollView.isScrollAtTop();
            }
        });
        // Registers this fragment as both the source of the inner scrollable view
        // (getScrollableView) and the receiver of header scroll offsets (onHeaderScroll).
        this.mainScrollView.setCurrentScrollableContainer(this);
        this.mainScrollView.setOnScrollListener(this);
        this.headerScrollView = (HorizontalScrollView) v.findViewById(R.id.fragment_main_fonts_header_scroll_view);
        // Fires when the user releases a drag on the strip's custom scroll view. It opens the
        // boutique list, with the same rapid-click guard and report pattern used in onClick.
        headerScrollView.setOnReleaseListener(new HorizontalScrollView.OnReleaseListener() {
            @Override
            public void onRelease() {
                if (AppUtil.isRapidClick()) {
                    return;
                }
                EventReporter.reportEvent(getActivity(), null, 269);
                Intent it = new Intent(getActivity(), ActivityBoutiqueList.class);
                startActivity(it);
            }
        });
        RecyclerView headerList = (RecyclerView) v.findViewById(R.id.fragment_main_fonts_header_list);
        // A horizontal, non-reversed linear layout. Paired with PagerSnapHelper below, each fling
        // settles on a single item.
        this.layoutManager = new LinearLayoutManager(context, 0, false);
        headerList.setLayoutManager(layoutManager);
        PagerSnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(headerList);
        // Every item is the screen width less width_30 wide, with zero spacing between items.
        // SpaceItemDecoration also pads the first and last items so they can be centred.
        headerList.addItemDecoration(new SpaceItemDecoration(MainApplication.getInstance().getScreenWidth() - (int) getResources().getDimension(R.dimen.width_30), 0));
        this.headerAdapter = new HeaderListAdapter();
        this.headerAdapter.setListener(this.itemClickListener);
        headerList.setAdapter(this.headerAdapter);
        this.headerAdapter.notifyDataSetChanged();
        headerList.setHorizontalScrollBarEnabled(true);
        // Once the snapped page reaches the last one (recommendPageCount − 1), the scroll view is
        // told to show its "more" state. For example, 5 items give 3 pages, so this turns on at
        // position 2.
        headerList.addOnScrollListener(new SnapPageScrollListener() {
            @Override
            public void onSnapPositionChanged(int position) {
                Log.e("zgytest", "position=" + position);
                // A comparison with >= instead of == still turns the state on if the reported
                // position ever passes the computed last page.
                headerScrollView.setShowMore(position >= recommendPageCount - 1);
            }
        });
        v.findViewById(R.id.fl_search2).setOnClickListener(this);
        this.searchFrame.setOnClickListener(this);
        v.findViewById(R.id.ic_portrait2).setOnClickListener(this);
        this.portraitImage.setOnClickListener(this);
        recommendView.setOnClickListener(this);
        this.noNetLayout.setOnClickListener(this);
        this.dataBadLayout.setOnClickListener(this);
        this.adImage.setOnClickListener(this);
        this.fontThemeImage.setOnClickListener(this);
        v.findViewById(R.id.ic_search).setOnClickListener(this);
        v.findViewById(R.id.ic_portrait3).setOnClickListener(this);
        v.findViewById(R.id.iv_font_list_help).setOnClickListener(this);
        // Tunes the refresh gesture. A resistance of 1.7 slows the pull; a ratio of 1.2 means the
        // pull must pass 1.2 times the header height; with pull-to-refresh off, the refresh starts
        // on release; and the header stays in place while loading.
        this.refreshLayout.setResistance(1.7F);
        this.refreshLayout.setRatioOfHeaderHeightToRefresh(1.2F);
        this.refreshLayout.setDurationToClose(200);
        this.refreshLayout.setDurationToCloseHeader(1200);
        this.refreshLayout.setPullToRefresh(false);
        this.refreshLayout.setKeepHeaderWhenRefresh(true);
        // The first load uses full-page states: a loading view, then an empty view or a
        // network-error view if it fails.
        this.loadData(true);
        return v;
    }

    /**
     * Fetches the header data. showLoading is true for a full-page load and false for a
     * pull-to-refresh. A pull reports failure with a toast and, on success, also reloads the
     * visible font list.
     */
    private void loadData(final boolean showLoading) {
        // The network is checked before the loading flag. Without a connection a pull still calls
        // refreshComplete, so the refresh header closes instead of spinning.
        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            if (showLoading) {
                this.showPageState(PageState.PageStates.NetError);
            } else {
                ToastUtil.showRes(R.string.network_not_available);
                refreshLayout.refreshComplete();
            }
            return;
        }

        // A second call while a request is running is dropped. A pull that arrives at that moment
        // is left open until the running request completes.
        if (this.loading) {
            return;
        }

        if (showLoading) {
            this.showPageState(PageState.PageStates.Loading);
        }

        // Set before the async call and cleared in both callbacks, so a failed request does not
        // block later loads.
        this.loading = true;
        FontApiClient.getInstance().getFontListHeader(new ResultCallback<JavaFontListHeader>() {
            @Override
            public void onSuccess(JavaFontListHeader result) {
                // Closes the pull header first, whatever the outcome, so a null result cannot
                // leave it open.
                refreshLayout.refreshComplete();
                loading = false;
                // A null result during a pull keeps the current content on screen. Only a
                // full-page load switches to the empty view.
                if (result == null) {
                    if (showLoading) {
                        showPageState(PageState.PageStates.Empty);
                    }
                    return;
                }
                // The top search bar is forced visible because onHeaderScroll may have hidden it.
                // onHeaderScroll resets it on the next scroll.
                topSearchLayout.setVisibility(View.VISIBLE);
                showPageState(PageState.PageStates.Normal);
                showBanners(result.bannerList);
                showRecommendList(result.fontExcellentListByPlatform);

                recommendSettings = result.fontRecommendSettings;
                if (recommendSettings == null) {
                    recommendLayout.setVisibility(View.GONE);
                } else {
                    recommendLayout.setVisibility(View.VISIBLE);
                    ImageLoadUtils.displayImageWithResId(context, recommendImage, recommendSettings.coverPic, R.drawable.font_bg_main_default);
                }

                // Cleared before reassignment so that an earlier advert cannot remain clickable
                // when the new response has none. Only the first entry of the list is used.
                advertising = null;
                if (result.advertisingList != null && result.advertisingList.size() > 0) {
                    advertising = result.advertisingList.get(0);
                }
                // An advert without an image path hides the whole slot. The click handler checks
                // separately that path is set.
                if (advertising == null || StringUtil.isEmpty(advertising.imagePath)) {
                    adLayout.setVisibility(View.GONE);
                } else {
                    adLayout.setVisibility(View.VISIBLE);
                    ImageLoadUtils.displayImageWithResId(context, adImage, advertising.imagePath, R.drawable.font_bg_main_default);
                }

                // Same pattern as the advert: the first channel entry is used, and the slot is
                // shown only when its theme URL is non-empty. The image itself comes from
                // imagePath.
                fontThemeChannel = null;
                if (result.advertisingChannelList != null && result.advertisingChannelList.size() > 0) {
                    fontThemeChannel = result.advertisingChannelList.get(0);
                }

                if (fontThemeChannel == null || StringUtil.isEmpty(fontThemeChannel.getFontThemeUrl())) {
                    fontThemeLayout.setVisibility(View.GONE);
                } else {
                    fontThemeLayout.setVisibility(View.VISIBLE);
                    ImageLoadUtils.displayImageWithResId(context, fontThemeImage, fontThemeChannel.imagePath, R.drawable.font_bg_main_default);
                }

                // During a pull the header data alone is not enough, so the font list on the
                // current tab is reloaded as well. A full-page load skips this.
                if (!showLoading) {
                    // 下拉刷新，还得刷新列表
                    BottomFontListFragment current = (BottomFontListFragment) fragments.get(viewPager.getCurrentItem());
                    current.loadFontList(false, true);
                }

            }

            // A full-page load shows the network-error view, whose tap retries. A pull keeps its
            // content and only shows a toast.
            @Override
            public void onFailure(String msg) {
                refreshLayout.refreshComplete();
                loading = false;
                if (showLoading) {
                    showPageState(PageState.PageStates.NetError);
                } else {
                    Log.e("sjzz", "error=" + msg);
                    ToastUtil.show("数据加载失败");
                }
            }
        });
    }

    /**
     * Does nothing for a null or empty list, so the strip keeps its previous items. Otherwise it
     * replaces the items and recomputes the page count.
     */
    private void showRecommendList(ArrayList<JavaFontListHeader.FontRecomendInfo> itemsDatas) {
        if (itemsDatas != null && itemsDatas.size() > 0) {
            this.headerAdapter.setItems(itemsDatas);
            this.headerAdapter.notifyDataSetChanged();
            // Pages are counted in pairs, rounded up. For example, 7 items give 7 / 2 + 1 = 4
            // pages, and 6 items give 3.
            recommendPageCount = itemsDatas.size() % 2 > 0 ? itemsDatas.size() / 2 + 1 : itemsDatas.size() / 2;
            // After 500 ms the adapter is refreshed again and the strip is returned to its first
            // item with no offset. A reload therefore always starts the strip from the beginning.
            headerScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    headerAdapter.notifyDataSetChanged();
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }
            }, 500);
        } else {
            return;
        }
    }

    /**
     * Fills the carousel, or hides it when the list is null or empty. After start(), it restyles
     * the banner's own page views: a peeking multi-page layout, or a single framed image.
     */
    private void showBanners(ArrayList<JavaFontListHeader.BannerInfo> bannerList) {
        if (bannerList != null && bannerList.size() != 0) {
            this.banner.setVisibility(View.VISIBLE);
            // Keeps the same list object, so the position passed to OnBannerClick indexes the images
            // in the order built below.
            this.bannerList = bannerList;
            // Image URLs are collected in list order, so carousel position i matches bannerList
            // entry i in OnBannerClick.
            List<String> images = new ArrayList<>();
            int imageCount = bannerList.size();
            for (int i = 0; i < imageCount; i++) {
                if (this.bannerList.size() > 0) {
                    images.add(this.bannerList.get(i).bannerPic);
                }
            }
            // Each page is shown for 5000 ms before the banner advances.
            this.banner.setDelayTime(5000);
            this.banner.setImages(images).start();

            // The styling reaches into the banner's internal views and casts their layout params.
            // Any exception is printed, and the carousel keeps running with its default look.
            try {
                // The else branch covers exactly one image, since an empty list never reaches this
                // point.
                if (imageCount > 1) {
                    List<View> imageViews = this.banner.getImageViews();
                    ViewPager bannerViewPager = this.banner.getViewPager();
                    // Keeping every page attached, together with disabled child clipping and the
                    // width_15 side margins, lets the neighbouring pages show at the edges of the
                    // current one.
                    bannerViewPager.setOffscreenPageLimit(imageViews.size());
                    bannerViewPager.setClipChildren(false);
                    RelativeLayout.LayoutParams bannerLayoutParams = (RelativeLayout.LayoutParams) bannerViewPager.getLayoutParams();
                    bannerLayoutParams.setMargins((int) getResources().getDimension(R.dimen.width_15), 0, (int) getResources().getDimension(R.dimen.width_15), 0);
                    bannerViewPager.requestLayout();
                    // Each page gets the middle-card background, with 4 dp side padding, 9 dp top
                    // padding and 18 dp bottom padding.
                    for (View imageView : imageViews) {
                        imageView.setBackgroundResource(R.drawable.bg_banner_middle);
                        imageView.setPadding(DensityUtil.dpToPx(4), DensityUtil.dpToPx(9),
                                DensityUtil.dpToPx(4), DensityUtil.dpToPx(18));
                    }
                } else {
                    // A single image gets its own background, wider 15 dp side padding and 4 dp
                    // margins, and does not peek at any neighbours.
                    View imageView = this.banner.getImageViews().get(0);
                    imageView.setBackgroundResource(R.drawable.bg_banner_single);
                    imageView.setPadding(DensityUtil.dpToPx(15), DensityUtil.dpToPx(9),
                            DensityUtil.dpToPx(15), DensityUtil.dpToPx(19));
                    RelativeLayout.LayoutParams bannerLayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    bannerLayoutParams.setMargins(DensityUtil.dpToPx(4), 0, DensityUtil.dpToPx(4), 0);
                    imageView.requestLayout();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Clears the stored list, so a stale carousel position can no longer map to old banner
            // data.
            this.banner.setVisibility(View.GONE);

            if (this.bannerList != null) {
                this.bannerList.clear();
            }
        }

    }

    /**
     * Creates the two list pages. Only the first is given is_hot_list, which is how the pages are
     * told apart. It then binds both tab layouts to the same pager.
     */
    private void initPagers() {
        BottomFontListFragment hotFragment = new BottomFontListFragment();
        BottomFontListFragment newFragment = new BottomFontListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_hot_list", true);
        hotFragment.setArguments(bundle);

        // The insertion order fixes the meaning of indexes 0 and 1 for tabTitles, the search click
        // and onPageSelected.
        this.fragments.add(hotFragment);
        this.fragments.add(newFragment);
        // Uses the hosting activity's support fragment manager. When getActivity() is still null,
        // it casts the context saved in onAttach, which must be a FragmentActivity.
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            activity = (FragmentActivity) this.context;
        }

        // Each call creates a new adapter over the shared fragments list. The pager shows as many
        // pages as there are titles, so both arrays must stay the same length.
        MainFontsFragment.FontPagerAdapter adapter = new MainFontsFragment.FontPagerAdapter(this.fragments, this.tabTitles, activity.getSupportFragmentManager());
        this.viewPager.setAdapter(adapter);
        // The inline tabs and the pinned copy differ only in the bottom padding of their labels:
        // width_5 and width_15.
        setupTabLayout((int) getResources().getDimension(R.dimen.width_5), tabLayout1);
        setupTabLayout((int) getResources().getDimension(R.dimen.width_15), tabLayout2);
    }

    /**
     * Links the tab layout to the pager, then replaces each tab's view with a TextView. The
     * selected tab has a dark colour and fake bold text, and the others are grey and regular. The
     * listener keeps this styling in step with the selection.
     */
    private void setupTabLayout(final int descOffSet, final TabLayout tabLayout) {
        tabLayout.setupWithViewPager(this.viewPager);

        // The text comes from tabTitles[i], which relies on the tab count never exceeding the
        // number of titles.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                TextView tabTv = new TextView(this.getContext());
                tabTv.setGravity(Gravity.BOTTOM);
                tabTv.setBackgroundColor(getResources().getColor(R.color.transparent));
                tabTv.setText(this.tabTitles[i]);
                // The style matches the page the pager shows when this runs, which is page 0 right
                // after the adapter is set.
                if (i == this.viewPager.getCurrentItem()) {
                    tabTv.setTextColor(-14540254);
                    tabTv.getPaint().setFakeBoldText(true);
                    tabTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    tabTv.setPadding(0, 0, 0, descOffSet);
                } else {
                    tabTv.setTextColor(-6250336);
                    tabTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    tabTv.setPadding(0, 0, 0, descOffSet);
                }

                tab.setCustomView(tabTv);
            }
        }

        // Styles the new selection and moves the pager to it. Both tab layouts register this
        // listener on the same pager, so either one can drive the page.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView instanceof TextView) {
                    TextView tabText = (TextView) customView;
                    tabText.setTextColor(-14540254);
                    tabText.getPaint().setFakeBoldText(true);
                }

                int position = tab.getPosition();
                // Scrolls the pager with animation to the selected tab.
                MainFontsFragment.this.viewPager.setCurrentItem(position, true);
            }

            // Reverses the selected style. Text size and padding do not change, so labels keep the
            // same layout in both states.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView instanceof TextView) {
                    TextView tabText = (TextView) customView;
                    tabText.setTextColor(-6250336);
                    tabText.getPaint().setFakeBoldText(false);
                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Shows exactly one of the five views (content, loading, no network, no data, bad data) and
     * hides the other four, so the case must list every view.
     */
    private void showPageState(PageState.PageStates state) {
        switch (state) {
            case Empty:
                this.refreshLayout.setVisibility(View.GONE);
                this.loadingView.setVisibility(View.GONE);
                this.noNetLayout.setVisibility(View.GONE);
                this.noDataLayout.setVisibility(View.VISIBLE);
                this.dataBadLayout.setVisibility(View.GONE);
                break;
            case Error:
                this.refreshLayout.setVisibility(View.GONE);
                this.loadingView.setVisibility(View.GONE);
                this.noNetLayout.setVisibility(View.GONE);
                this.noDataLayout.setVisibility(View.GONE);
                this.dataBadLayout.setVisibility(View.VISIBLE);
                break;
            case Normal:
                this.refreshLayout.setVisibility(View.VISIBLE);
                this.loadingView.setVisibility(View.GONE);
                this.noNetLayout.setVisibility(View.GONE);
                this.noDataLayout.setVisibility(View.GONE);
                this.dataBadLayout.setVisibility(View.GONE);
                break;
            case NetError:
                this.refreshLayout.setVisibility(View.GONE);
                this.loadingView.setVisibility(View.GONE);
                this.noNetLayout.setVisibility(View.VISIBLE);
                this.noDataLayout.setVisibility(View.GONE);
                this.dataBadLayout.setVisibility(View.GONE);
                break;
            case Loading:
                this.refreshLayout.setVisibility(View.GONE);
                this.loadingView.setVisibility(View.VISIBLE);
                this.noNetLayout.setVisibility(View.GONE);
                this.noDataLayout.setVisibility(View.GONE);
                this.dataBadLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Handles every button on the page, with one rapid-click guard in front of all cases. Cases
     * that depend on loaded data return quietly when that data is missing.
     */
    @Override
    public void onClick(View view) {
        // When AppUtil.isRapidClick() reports true, the tap is dropped before any case runs.
        if (AppUtil.isRapidClick()) {
            return;
        }

        int id = view.getId();
        Intent it;
        switch (id) {
            // Retry from the error views. When still offline, it shows the loading view for 500 ms
            // and then returns to the no-network view, so the tap still gives visible feedback.
            case R.id.no_net_rl:
            case R.id.data_bad_rl:
                // When online, the retry runs a full-page load, because the content view is hidden
                // at this point.
                if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                    this.showPageState(PageState.PageStates.Loading);
                    this.refreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainFontsFragment.this.showPageState(PageState.PageStates.NetError);
                        }
                    }, 500L);
                } else {
                    loadData(true);
                }
                break;
            // All three search entries open the search screen. It is given the font names from the
            // hot page at index 0 under the key hot_list_data, and slides in with a custom
            // animation.
            case R.id.fl_search2:
            case R.id.fl_search:
            case R.id.ic_search:
                it = new Intent(getActivity(), ActivitySearch.class);
                Bundle bundle = new Bundle();
                // fragments.get(0) is the hot list because initPagers adds it first.
                BottomFontListFragment hotList = (BottomFontListFragment) fragments.get(0);
                ArrayList<String> fontNameList = hotList.getFontNames();
                bundle.putStringArrayList("hot_list_data", fontNameList);
                it.putExtras(bundle);
                startActivity(it);
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.bottom_slide_alpha_in, R.anim.slowly_alpha_out);
                }
                break;
            // All three portrait buttons open the same personal screen.
            case R.id.ic_portrait2:
            case R.id.ic_portrait3:
            case R.id.ic_portrait:
                it = new Intent(getActivity(), ActivityMainMine.class);
                startActivity(it);
                break;
            // Reports the event, then shows a help dialog whose close button cancels it.
            case R.id.iv_font_list_help:
                EventReporter.reportEvent(getActivity(), null, 275);
                final Dialog dialog = new Dialog(this.context, R.style.dialog);
                dialog.setContentView(R.layout.dialog_main_list_help_font);
                dialog.findViewById(R.id.find_banner_layout_help_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                // The window can be null, so the centring is applied only when it exists.
                Window window = dialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams wl = window.getAttributes();
                    wl.gravity = Gravity.CENTER;
                }
                dialog.show();
                break;
            // Event 270 is reported before the data check, so taps are counted even when nothing
            // opens.
            case R.id.iv_recommend:
                EventReporter.reportEvent(getActivity(), null, 270);
                // Type "1" takes its URL from typeValue and type "2" from contentPath. Any other
                // type leaves the URL null, and nothing opens.
                if (recommendSettings == null || StringUtil.isEmpty(recommendSettings.type)) {
                    return;
                }
                String targetUrl = null;
                switch (recommendSettings.type) {
                    case "1":
                        targetUrl = recommendSettings.typeValue;
                        break;
                    case "2":
                        targetUrl = recommendSettings.contentPath;
                }
                if (!StringUtil.isEmpty(targetUrl)) {
                    Intent intent = new Intent(context, EventShowActivty.class);
                    intent.putExtra("url", targetUrl);
                    // Concatenating with an empty string always passes a non-null String, and a
                    // null field becomes the text "null".
                    intent.putExtra("content", "" + this.recommendSettings.shareContent);
                    intent.putExtra("title", "" + this.recommendSettings.name);
                    context.startActivity(intent);
                }
                break;
            case R.id.tv_font_more:
                EventReporter.reportEvent(getActivity(), null, 263);
                it = new Intent(getActivity(), ActivityBoutiqueList.class);
                startActivity(it);
                break;
            // The server type code is mapped to the local link kind listed in the comment below:
            // "0" becomes mini program (2), "1" becomes in-app (0), "2" becomes external browser
            // (1), and any other code stays −1, so nothing happens.
            case R.id.iv_ad:
                EventReporter.reportEvent(getActivity(), null, 295);
                if (advertising == null || StringUtil.isEmpty(advertising.path)) {
                    return;
                }
                // 0: 应用内, 1: 外部浏览器, 2: 微信小程序
                int linkType = -1;
                switch (advertising.type) {
                    case "0":
                        linkType = 2;
                        break;
                    case "1":
                        linkType = 0;
                        break;
                    case "2":
                        linkType = 1;
                        break;
                }
                // Dispatches on the mapped kind, not on the raw server code.
                switch (linkType) {
                    case 2:
                        // The mini-program path requires the package named in this check. Without
                        // it the user gets a toast and nothing else happens.
                        if (!AppInstallChecker.isAppInstalled("com.tencent.mm")) {
                            ToastUtil.show("请安装微信");
                            break;
                        }
                        // The progress dialog stays up while the mini program launches, and
                        // onResume dismisses it when the user returns.
                        ProgressDialogHelper.getInstance().show(getActivity(), "", true, false, null, null);
                        MiniProgramLauncher.launchMiniProgram(advertising.path);
                        break;
                    case 0:
                        // 应用内
                        if (advertising.path.startsWith("http")) {
                            Intent intent = new Intent(context, EventShowActivty.class);
                            intent.putExtra("url", advertising.path);
                            startActivity(intent);
                        }
                        break;
                    // Only paths starting with http are opened. Here a VIEW intent hands the URL
                    // to whatever app handles it, while the in-app case above opens
                    // EventShowActivty instead.
                    case 1:
                        if (advertising.path.startsWith("http")) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(advertising.path);
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                        break;
                    // Link kind −1, from an unknown type code, falls through with no action.
                    default:

                }
                break;
            // Opens the theme URL in-app only when it starts with http. Other non-empty values are
            // ignored after the event is reported.
            case R.id.iv_font_theme:
                EventReporter.reportEvent(getActivity(), null, 296);
                if(fontThemeChannel==null||StringUtil.isEmpty(fontThemeChannel.getFontThemeUrl())){
                    return;
                }
                if(fontThemeChannel.getFontThemeUrl().startsWith("http")){
                    Intent intent = new Intent(context, EventShowActivty.class);
                    intent.putExtra("url", fontThemeChannel.getFontThemeUrl());
                    startActivity(intent);
                }
                break;
        }

    }

    /**
     * Gives HeaderScrollView the list of the page on screen, so its inner scrolling follows
     * whichever tab is selected.
     */
    @Override
    public View getScrollableView() {
        BottomFontListFragment currentPager = (BottomFontListFragment) this.fragments.get(this.viewPager.getCurrentItem());
        return currentPager.getRecyclerView();
    }

    /**
     * Stores the offsets for onPageSelected and then updates two things: which top search bar is
     * visible, and whether the tabs are pinned.
     */
    @Override
    public void onHeaderScroll(int scrollY, int scrollRange) {
        this.scrollY = scrollY;
        this.scrollRange = scrollRange;

        // At or beyond width_58 of scroll the second bar is fully shown. At 0 or less the original
        // bar returns.
        if (scrollY >= (int) getResources().getDimension(R.dimen.width_58)) {
            this.topSearchLayout2.setVisibility(View.VISIBLE);
            this.topSearchLayout.setVisibility(View.GONE);
            this.topSearchLayout2.setAlpha(1);
        } else if (scrollY <= 0) {
            this.topSearchLayout2.setAlpha(0);
            this.topSearchLayout2.setVisibility(View.GONE);
            this.topSearchLayout.setVisibility(View.VISIBLE);
        } else {
            // Between those two points the second bar fades in over the first width_10 of scroll.
            // If width_10 is 30 px, a scroll of 15 px gives an alpha of 0.5, and any value above 1
            // is capped.
            float alpha = (float) scrollY / getResources().getDimension(R.dimen.width_10);
            if (alpha > 1) {
                alpha = 1;
            }
            this.topSearchLayout2.setAlpha(alpha);
            this.topSearchLayout2.setVisibility(View.VISIBLE);
            this.topSearchLayout.setVisibility(View.GONE);
        }

        // Pinning is decided from the tabs' position in the window, not from scrollY. Once
        // tabLayout1 rises to within width_8 of the status bar, the copy in tabContainer2 takes
        // over.
        int[] locations = new int[2];
        this.tabLayout1.getLocationInWindow(locations);
        if (locations[1] <= DensityUtil.getStatusBarHeight() + getResources().getDimension(R.dimen.width_8)) {
            this.tabContainer2.setVisibility(View.VISIBLE);
            this.topSearchLayout.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps tabLayout1 in the layout, so the content does not
            // jump and its window position can still be measured on the next scroll.
            tabLayout1.setVisibility(View.INVISIBLE);
        } else {
            this.tabContainer2.setVisibility(View.GONE);
            this.topSearchLayout.setVisibility(View.VISIBLE);
            tabLayout1.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens the banner at the given position, which indexes bannerList in the order that
     * showBanners collected the images.
     */
    @Override
    public void OnBannerClick(int position) {
        if (AppUtil.isRapidClick()) {
            return;
        }
        // The banner entry performs its own action, given the position and the activity.
        bannerList.get(position).performOnClicked(true, position, this.getActivity());
    }

    /**
     * Shows or hides all three unread markers together: any count above zero shows them. The null
     * checks make a call that arrives before onCreateView harmless.
     */
    public void setUnreadCount(int count) {
        if (this.unreadMessageIcon != null) {
            this.unreadMessageIcon.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }

        if (this.unreadMessageIcon2 != null) {
            this.unreadMessageIcon2.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }

        if (this.unreadMessageIcon3 != null) {
            this.unreadMessageIcon3.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Resets both scroll containers and the header bars to their unscrolled state, then triggers a
     * refresh.
     */
    public void scrollToTop() {
        try {
            this.mainScrollView.scrollTo(0, 0);
            this.refreshLayout.scrollTo(0, 0);
            this.tabContainer2.setVisibility(View.GONE);
            this.topSearchLayout2.setVisibility(View.GONE);
            this.topSearchLayout.setVisibility(View.VISIBLE);
            // autoRefresh starts the refresh without a touch, and the handler's onRefreshBegin
            // then runs loadData(false).
            this.refreshLayout.autoRefresh(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sizes and offsets the items of the recommend strip. Middle items are itemWidth wide, and the
     * first and last items are widened by width_15 and inset by the centring gap so they can be
     * centred when snapped.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        private final int itemWidth;

        /**
         * itemWidth is the intended item width in pixels. spacing is the total gap between
         * neighbours, split in half on each side of an item.
         */
        SpaceItemDecoration(int itemWidth, int spacing) {
            this.spacing = spacing;
            this.itemWidth = itemWidth;
        }

        /**
         * Sets the item's width and its left and right offsets, chosen by whether it is the first,
         * the last or a middle item in the adapter.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int parentWidth = parent.getWidth();
            // The first item gets a left offset of half the free width minus width_15. For
            // example, with a 1080 px parent, a 960 px item and width_15 = 30, that is 60 − 30 =
            // 30 px, and the item becomes 990 px wide.
            if (itemPosition == 0) {
                lp.width = itemWidth + (int) MainFontsFragment.this.getResources().getDimension(R.dimen.width_15);
                outRect.set(Math.round((parentWidth - itemWidth) / 2f) - (int) MainFontsFragment.this.getResources().getDimension(R.dimen.width_15), 0,
                        Math.round(spacing / 2f), 0);

            } else if (parent.getLayoutManager() != null && itemPosition == parent.getLayoutManager().getItemCount() - 1) {
                // Mirror of the first branch: the item is widened by width_15, with the centring
                // gap minus width_15 on its right.
                lp.width = itemWidth + (int) MainFontsFragment.this.getResources().getDimension(R.dimen.width_15);
                outRect.set(Math.round(spacing / 2f), 0, Math.round((parentWidth - itemWidth) / 2f) - (int) MainFontsFragment.this.getResources().getDimension(R.dimen.width_15), 0);
            } else {
                // Middle items get the plain width and half the spacing on each side, which is 0
                // here because the strip passes 0.
                lp.width = itemWidth;
                outRect.set(Math.round(spacing / 2f), 0, Math.round(spacing / 2f), 0);
            }

            // The width change is written back to the view, and the super call follows the
            // offsets.
            view.setLayoutParams(lp);
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    /**
     * State-saving pager adapter over the fragments list. The page count comes from the titles
     * array, so getItem relies on both having the same length.
     */
    private class FontPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
        private List<Fragment> fragments;
        private String[] titles;

        FontPagerAdapter(List<Fragment> fragments, String[] titles, FragmentManager fm) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        /**
         * With the two titles this is always 2.
         */
        @Override
        public int getCount() {
            return this.titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles[position];
        }
    }

    /**
     * Only page selection matters here. It resets the new page's list when the header is not fully
     * collapsed and reports which tab was chosen.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // While scrollY differs from scrollRange the header is partly visible, so the newly
            // selected list is scrolled to its top to match the header.
            if (MainFontsFragment.this.scrollY != MainFontsFragment.this.scrollRange) {
                BottomFontListFragment current = (BottomFontListFragment) MainFontsFragment.this.fragments.get(position);
                current.scrollToTop();
            }

            // Page 0 (hot) reports event 187, and page 1 (new) reports event 186.
            if (position == 0) {
                EventReporter.reportEvent(getActivity(), null, 187);
            } else {
                EventReporter.reportEvent(getActivity(), null, 186);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
