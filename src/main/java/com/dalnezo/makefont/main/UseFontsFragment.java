/*
 * Shows a page with a banner image, a horizontal strip of recommended drafts and a vertical list
 * of products, all filled from a single server request. onCreateView builds the header and footer
 * into an XRecyclerView and calls loadData. A successful response is stored in pageData and pushed
 * into the two adapters by bindPageData, while showPageState picks which of five full-page views
 * is visible. The loading flag stops overlapping requests, and pull-to-refresh reuses loadData
 * without the full-page loading state. A scroll listener swaps between two top bars and picks a
 * title; EventBus events set isZan on matching list items.
 */
package com.dalnezo.makefont.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.commbean.PageState;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.htmlshow.FontDraftDetailActivity;
import com.dalnezo.makefont.javaBean.JavaUseFontPageData;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.main.secondpages.ActivityFontDraftList;
import com.dalnezo.makefont.main.secondpages.ActivityFontProductList;
import com.dalnezo.makefont.main.view.HorizontalScrollView;
import com.dalnezo.makefont.product.ProductDetailActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Use Font Fragment
 */
public class UseFontsFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Set in onAttach before super runs. Used for the layout managers, image loading and the
	 * activity launches in the item click listeners.
	 */
	private Context context;
	private XRecyclerView recyclerView;
	private View loadingView;
	private View layoutTop2;
	private RelativeLayout noNetLayout;
	private RelativeLayout noDataLayout;
	private RelativeLayout dataBadLayout;
	private LinearLayout layoutTop;
	
	private TextView titleView;
	private ImageView recommendImage;
	private FontDraftAdapter draftAdapter;
	private FontProductAdapter productAdapter;
	private View headerDraftView;
	private View headerProductView;
	private HorizontalScrollView headerScrollView;
	private ImageView unreadMessage;
	private ImageView unreadMessage2;
	
	private int recommendDraftCount;
	/**
	 * True from the moment a request is sent until onSuccess or onFailure runs. While it is set,
	 * loadData returns early, so a second request is never in flight.
	 */
	private boolean loading;
	private LinearLayoutManager headerLayoutManager;
	private LinearLayoutManager productLayoutManager;
	
	/** 页面数据 **/
	private JavaUseFontPageData pageData;
	
	@Override
	public void onAttach(Context context)
	{
		this.context = context;
		super.onAttach(context);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Registration lasts from onCreate to onDestroy, which is longer than the view's life. An
		// event that arrives before the first load meets a null pageData, and updateZanState's
		// catch absorbs the resulting exception.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater
				.inflate(R.layout.fragment_main_use_fonts, container, false);
		
		// create the page state view
		loadingView = view.findViewById(R.id.rl_loading);
		noNetLayout = (RelativeLayout) view.findViewById(R.id.no_net_rl);
		noDataLayout = (RelativeLayout) view.findViewById(R.id.no_data_rl);
		dataBadLayout = (RelativeLayout) view.findViewById(R.id.data_bad_rl);
		noNetLayout.setOnClickListener(this);
		dataBadLayout.setOnClickListener(this);
		recyclerView = (XRecyclerView) view.findViewById(R.id.fragment_main_use_font_list);
		
		titleView = (TextView) view.findViewById(R.id.tv_title);
		unreadMessage2 = (ImageView) view.findViewById(R.id.tv_unread_message2);
		layoutTop2 = view.findViewById(R.id.layout_top2);
		view.findViewById(R.id.ic_portrait2).setOnClickListener(this);
		
		// Inflated with no parent. It is added at 186 as the XRecyclerView header, so it scrolls
		// away with the product list.
		View headerView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_main_use_fonts_header, null);
		recommendImage = (ImageView) headerView.findViewById(R.id.iv_recommend);
		recommendImage.setOnClickListener(this);
		headerView.findViewById(R.id.tv_font_more_draft).setOnClickListener(this);
		headerView.findViewById(R.id.tv_font_more_product).setOnClickListener(this);
		
		LinearLayout layout=(LinearLayout)headerView.findViewById(R.id.lv_current);
		android.widget.LinearLayout.LayoutParams layoutParams=(android.widget.LinearLayout.LayoutParams)layout.getLayoutParams();
		// The card takes the screen width minus width_10, and its height is that width minus
		// width_26 plus width_29. For example, with a 1080 px screen and dimensions of 30, 78 and
		// 87 px, the card is 1050 wide and 1059 tall.
		layoutParams.width= MainApplication.getInstance().getScreenWidth()-(int)getResources().getDimension(R.dimen.width_10);
		layoutParams.height=layoutParams.width-(int)getResources().getDimension(R.dimen.width_26)+(int)getResources().getDimension(R.dimen.width_29);
		layout.requestLayout();
		layout.setOnClickListener(this);
		View backgroundView=headerView.findViewById(R.id.img_bg);
		backgroundView.getLayoutParams().width=MainApplication.getInstance().getScreenWidth();
		backgroundView.requestLayout();
		
		headerDraftView = headerView.findViewById(R.id.lv_header_draft);
		headerProductView = headerView.findViewById(R.id.lv_header_product);

		headerScrollView = (HorizontalScrollView) headerView.findViewById(R.id.fragment_main_use_fonts_header_scroll_view);
		// Releasing an overscroll of the draft strip opens the full draft list. The rapid-click
		// check stops a repeated release from opening it twice.
		headerScrollView.setOnReleaseListener(new HorizontalScrollView.OnReleaseListener()
		{
			@Override
			public void onRelease()
			{
				if(AppUtil.isRapidClick())
					return;
				
				EventReporter.reportEvent(getActivity(), null, 281);
				startActivity(new Intent(getContext(), ActivityFontDraftList.class));
			}
		});
		
		RecyclerView headerList = (RecyclerView) headerView.findViewById(R.id.fragment_main_use_fonts_header_list);
		headerLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		headerList.setLayoutManager(headerLayoutManager);
		// The decoration centres the end items against a width of the screen minus width_30. Its
		// spacing is 0, so there is no gap between inner items.
		headerList.addItemDecoration(new BannerItemDecoration(MainApplication.getInstance().getScreenWidth()-(int)getResources().getDimension(R.dimen.width_30), 0));
		
		draftAdapter = new FontDraftAdapter();
		draftAdapter.setOnItemClickListener(draftClickListener);
		headerList.setAdapter(draftAdapter);
		draftAdapter.notifyDataSetChanged();
		headerList.setHorizontalScrollBarEnabled(true);
		headerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
		unreadMessage = (ImageView) headerView.findViewById(R.id.tv_unread_message);
		layoutTop = (LinearLayout) headerView.findViewById(R.id.layout_top);
		headerView.findViewById(R.id.ic_portrait).setOnClickListener(this);
		headerList.setNestedScrollingEnabled(false);
        headerList.setFocusableInTouchMode(false);
        headerList.requestFocus();

		recyclerView = (XRecyclerView) view.findViewById(R.id.fragment_main_use_font_list);
		productLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(productLayoutManager);
		recyclerView.addItemDecoration(new FooterItemDecoration(0));
		recyclerView.addHeaderView(headerView);
		recyclerView.addOnScrollListener(scrollListener);
		recyclerView.setLoadingListener(loadMoreListener);
		
		View footerView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_main_use_fonts_footer, null);
		// All footer callbacks are empty, so the footer never changes for loading or no-more
		// states. It only holds the two "more" links wired at 211.
		recyclerView.setFootView(footerView, new CustomFooterViewCallBack()
		{
			@Override
			public void onSetNoMore(View view, boolean rightOfScreen)
			{
			
			}
			
			@Override
			public void onLoadingMore(View view)
			{
			
			}
			
			@Override
			public void onLoadMoreComplete(View view)
			{
			
			}
		});
		footerView.findViewById(R.id.tv_footer_more_draft).setOnClickListener(this);
		footerView.findViewById(R.id.tv_footer_more_product).setOnClickListener(this);
		View footerLayout=footerView.findViewById(R.id.lv_footer);
		footerLayout.getLayoutParams().width=MainApplication.getInstance().getScreenWidth();
		footerLayout.requestLayout();
		
		// A pull-to-refresh reaches loadMoreListener.onRefresh, which calls loadData(false).
		recyclerView.setPullRefreshEnabled(true);
		recyclerView.setLoadingMoreEnabled(true);
		recyclerView.setFooterPadding(DensityUtil.dpToPx(10), DensityUtil.dpToPx(10));
		recyclerView.setHasFixedSize(true);

		productAdapter = new FontProductAdapter();
		productAdapter.setOnItemClickListener(productClickListener);
		recyclerView.setAdapter(productAdapter);
		productAdapter.notifyDataSetChanged();
		
		// The first load uses the full-page loading state, so the list stays hidden until a result
		// arrives.
		loadData(true);
		
		return view;
	}
	
	/**
	 * load the page data from the server
	 */
	private void loadData(final boolean showLoadingState)
	{
		// Checked before the loading guard, so the offline path runs even while a request is
		// pending. On the first load it shows the no-network page; on a refresh it shows a toast
		// and stops the refresh spinner.
		if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance()))
		{
			if (showLoadingState)
				showPageState(PageState.PageStates.NetError);
			else
			{
				ToastUtil.showRes(R.string.network_not_available);
				recyclerView.refreshComplete();
			}
			return;
		}
		
		if (loading)
			return;

		if (showLoadingState)
			showPageState(PageState.PageStates.Loading);
		
		// Set before the call is made; both callbacks clear it.
		loading = true;

		FontApiClient.getInstance().getUseFontPage(new ResultCallback<JavaUseFontPageData>()
			{
				@Override
				public void onSuccess(JavaUseFontPageData data)
				{
					recyclerView.refreshComplete();
					loading = false;
					// A null response or any null list counts as empty. During a refresh nothing
					// is shown and pageData keeps its previous value, so the old content stays on
					// screen.
					if (data == null || data.indexBannerList == null || data.recommendDraftList == null
						|| data.recommendProductionList == null)
					{
						if (showLoadingState)
							showPageState(PageState.PageStates.Empty);
						
						return;
					}
					
					pageData = data;
					showPageState(PageState.PageStates.Normal);
					// The scroll listener may have left the header bar invisible, so it is shown
					// again here before the new data is bound.
					layoutTop.setVisibility(View.VISIBLE);
					bindPageData();
				}

				@Override
				public void onFailure(String msg)
				{
					recyclerView.refreshComplete();
					loading = false;
					// The first load falls back to the no-network page. A refresh keeps the
					// existing content and shows a toast instead.
					if (showLoadingState)
						showPageState(PageState.PageStates.NetError);
					else
						ToastUtil.show("数据加载失败");
				}
			});
	}
	
	/**
	 * bind data for views
	 */
	private void bindPageData()
	{
		// Any exception here, such as a null list or pageData, switches to the Error page. That
		// page is dataBadLayout, whose click runs the retry path in onClick.
		try
		{
			// An empty banner list shows the default recommend image.
			if (pageData.indexBannerList.size() > 0)
				ImageLoadUtils.displayImageWithResId(context, recommendImage, pageData.indexBannerList.get(0).bannerPic, R.drawable.font_bg_main_default);
			else
				recommendImage.setImageResource(R.drawable.font_bg_main_default);
			draftAdapter.setDrafts(pageData.recommendDraftList);
			draftAdapter.notifyDataSetChanged();
			
			recommendDraftCount = pageData.recommendDraftList.size();
			// Half a second after binding, the strip is notified again and scrolled back to its
			// first item at offset 0. This way a refresh does not leave the strip scrolled
			// part-way along.
			headerScrollView.postDelayed(new Runnable() {
				@Override
				public void run() {
					draftAdapter.notifyDataSetChanged();
					headerLayoutManager.scrollToPositionWithOffset(0, 0);
				}
			}, 500);
			
			productAdapter.setProducts(pageData.recommendProductionList);
			productAdapter.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			showPageState(PageState.PageStates.Error);
		}
	}
	
	/**
	 * show the page state (error or loading)
	 * 
	 * @param state the page state for the ui state
	 */
	private void showPageState(PageState.PageStates state)
	{
		// Each state makes exactly one of the five views visible and hides the other four. Only
		// Normal shows the list. The top bar layoutTop2 is not touched here.
		switch (state)
		{
			case Empty:
				recyclerView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				noNetLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
				dataBadLayout.setVisibility(View.GONE);
				break;
			case Error:
				recyclerView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				noNetLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				dataBadLayout.setVisibility(View.VISIBLE);
				break;
			case Normal:
				recyclerView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				noNetLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				dataBadLayout.setVisibility(View.GONE);
				break;
			case NetError:
				recyclerView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				noNetLayout.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
				dataBadLayout.setVisibility(View.GONE);
				break;
			case Loading:
				recyclerView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				noNetLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				dataBadLayout.setVisibility(View.GONE);
				break;
		}
	}
	
	@Override
	public void onClick(View view)
	{
		// Every click, including retry, is dropped when it comes too soon after the previous one.
		if(AppUtil.isRapidClick())
			return;
		
		switch (view.getId())
		{
			case R.id.data_bad_rl:
			case R.id.no_net_rl:
				// While offline, no request is sent. The loading view is shown for 500 ms and then
				// the no-network page returns, so the tap still gives visible feedback.
				if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance()))
				{
					showPageState(PageState.PageStates.Loading);
					recyclerView.postDelayed(new Runnable() {
						@Override
						public void run() {
							showPageState(PageState.PageStates.NetError);
						}
					}, 500);
				}
				else
				{
					loadData(true);
				}
				break;
			case R.id.tv_font_more_draft:
			case R.id.tv_footer_more_draft:
				// The header and footer links report different event codes but open the same draft
				// list.
				EventReporter.reportEvent(getActivity(), null, view.getId() == R.id.tv_font_more_draft ? 277 : 279);
				startActivity(new Intent(getContext(), ActivityFontDraftList.class));
				break;
			case R.id.tv_font_more_product:
			case R.id.tv_footer_more_product:
				EventReporter.reportEvent(getActivity(), null, view.getId() == R.id.tv_font_more_product ? 278 : 280);
				startActivity(new Intent(getActivity(), ActivityFontProductList.class));
				break;
			case R.id.ic_portrait:
			case R.id.ic_portrait2:
				startActivity(new Intent(getActivity(), ActivityMainMine.class));
				break;
			case R.id.iv_recommend: {
				// This needs loaded data and at least one banner. Only the first banner is used,
				// matching the image bound in bindPageData.
				if (pageData != null && pageData.indexBannerList.size() > 0) {
					EventReporter.reportEvent(getActivity(), null, 276);
					pageData.indexBannerList.get(0).performOnClicked(false, 0, getActivity());
				}
			}break;
		}
	}
	
	/**
	 * update the unread count for the unread message icon
	 * @param count the unread count
	 */
	public void updateUnreadCount(int count)
	{
		// Both icons are null-checked because this can be called before onCreateView has run. A
		// count of zero or less hides both icons.
		if (unreadMessage != null)
			unreadMessage.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		
		if (unreadMessage2 != null)
			unreadMessage2.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(MessageEventRefresh messageEventRefresh) {
		// Only events of type 2 are handled; every other type is ignored.
		if (messageEventRefresh.getType() == 2)
			updateZanState(messageEventRefresh);
	}
	
	private void updateZanState(MessageEventRefresh messageEventRefresh) {
		try {
			// A non-empty draft id takes precedence, and the production id is then not checked.
			// Items whose isZan() is already true are skipped. Only the first matching item is
			// changed, after which its adapter is rebound and the method returns.
			if (!TextUtils.isEmpty(messageEventRefresh.getZiku_id())) {
				for (JavaUseFontPageData.FontDraftInfo draftInfo : pageData.recommendDraftList) {
					if (draftInfo.fontId.equals(messageEventRefresh.getZiku_id()) && !draftInfo.isZan()) {
						draftInfo.isZan = "1";
						draftAdapter.setDrafts(pageData.recommendDraftList);
						draftAdapter.notifyDataSetChanged();
						return;
					}
				}
			} else if (!TextUtils.isEmpty(messageEventRefresh.getProduction_id())) {
				for (JavaUseFontPageData.FontProductInfo productInfo : pageData.recommendProductionList) {
					if (productInfo.productionId.equals(messageEventRefresh.getProduction_id()) && !productInfo.isZan()) {
						productInfo.isZan = "1";
						productAdapter.setProducts(pageData.recommendProductionList);
						productAdapter.notifyDataSetChanged();
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void resetHeader()
	{
		try {
			// Clearing the title matters because, while the title reads "字说", the scroll listener
			// keeps the compact bar shown. After clearing, the header bar shows again once it is
			// on screen.
			titleView.setText("");
			layoutTop2.setVisibility(View.GONE);
			layoutTop.setVisibility(View.VISIBLE);
			recyclerView.scrollToPosition(0);
			// Starts the list's own refresh after it has jumped to the top.
			recyclerView.refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 列表加载监听
	 */
	private XRecyclerView.LoadingListener loadMoreListener = new XRecyclerView.LoadingListener()
	{
		@Override
		public void onRefresh()
		{
			// A pull-to-refresh reloads without the full-page loading state, so the current
			// content stays visible while the request runs.
			loadData(false);
		}
		
		@Override
		public void onLoadMore()
		{
		
		}
	};

	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
	{
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy)
		{
			super.onScrolled(recyclerView, dx, dy);

            // location[1] is the header bar's y position on screen; it becomes negative once the
            // bar has scrolled above the top.
            int[] location = new int[2];
            layoutTop.getLocationOnScreen(location);

			// The header bar is restored only while it is on screen and the title is not "字说".
			// Otherwise the compact bar stays, even near the top.
			if (location[1] >= 0 && !titleView.getText().toString().equals("字说"))
			{
				layoutTop2.setVisibility(View.GONE);
				layoutTop.setVisibility(View.VISIBLE);
			}
			else
			{
				if (location[1] < 0) {
					// The compact bar fades in over width_10 pixels of scroll. For example, with
					// width_10 at 30 px, a y of -15 gives alpha 0.5, and a y of -60 gives 2, which
					// is capped to 1. A y of 0 or more leaves the alpha unchanged.
					float alpha = -location[1] / getResources().getDimension(R.dimen.width_10);
					layoutTop2.setAlpha(alpha > 1 ? 1 : alpha);
				}
				layoutTop2.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the bar's space in the header, so the list
				// content does not jump.
				layoutTop.setVisibility(View.INVISIBLE);
				
				int[] location2 = new int[2];
				headerDraftView.getLocationOnScreen(location2);
				
				// A draft-section y of exactly 0 leaves the title unchanged. Once the draft
				// section is within width_50 of the top, the title shows "字稿"; once the product
				// section also reaches that line, it switches to "字说".
				if (location2[1] != 0)
				{
					if (location2[1] <= getResources().getDimension(R.dimen.width_50))
					{
						titleView.setVisibility(View.VISIBLE);
						headerProductView.getLocationOnScreen(location2);
						if (location2[1] <= getResources().getDimension(R.dimen.width_50))
						{
							if (!titleView.getText().toString().equals("字说"))
								titleView.setText("字说");
						} else {
							if (!titleView.getText().toString().equals("字稿"))
								titleView.setText("字稿");
						}
					}
					else
					{
						titleView.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	};


	
	/**
	 * Item Decoration for header scroll view
	 */
	public class BannerItemDecoration extends RecyclerView.ItemDecoration
	{
		private int itemSpacing;
		
		private final int itemWidth;
		
		/**
		 * @param width width used to centre the first and last items
		 * @param itemSpacing spacing between items
		 */

        BannerItemDecoration(int width, int itemSpacing)
		{
			this.itemSpacing = itemSpacing;
			this.itemWidth = width;
		}
		
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
		{
			int position = parent.getChildAdapterPosition(view);

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

			int parentWidth = parent.getWidth();
			if (position == 0)
			{
				// The two end items are screen*184/375 wide and inner items screen*174/375, using
				// integer division. For example, on a 1080 px screen, 198720/375 gives 529 and
				// 187920/375 gives 501.
				layoutParams.width = MainApplication.getInstance().getScreenWidth() * 184 / 375;
                // The outer inset is half of the parent width minus itemWidth, less width_15. For
                // example, with a parent of 1080, itemWidth 990 and width_15 at 45 px, this gives
                // round(90/2) - 45 = 0.
                outRect.set(Math.round((parentWidth - itemWidth) / 2f) - (int)getResources().getDimension(R.dimen.width_15), 0, Math.round(itemSpacing / 2f), 0);
			}
			else if (parent.getLayoutManager() != null && position == parent.getLayoutManager().getItemCount() - 1)
			{
				layoutParams.width = MainApplication.getInstance().getScreenWidth() * 184 / 375;
				outRect.set(Math.round(itemSpacing / 2f), 0, Math.round((parentWidth - itemWidth) / 2f) + (int)getResources().getDimension(R.dimen.width_15), 0);
			}
			else
			{
				layoutParams.width = MainApplication.getInstance().getScreenWidth() * 174 / 375;
				outRect.set(Math.round(itemSpacing / 2f), 0, Math.round(itemSpacing / 2f), 0);
			}

			// The width is written back on every offset pass, so items keep the width that matches
			// their position as they are recycled.
			view.setLayoutParams(layoutParams);
			super.getItemOffsets(outRect, view, parent, state);
		}
	}

	/**
	 * Item Decoration adding bottom spacing to each item of the main list
	 */
	public class FooterItemDecoration extends RecyclerView.ItemDecoration
	{
		private int itemSpacing;

		FooterItemDecoration(int itemSpacing)
		{
			this.itemSpacing = itemSpacing;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
		{
			// super runs first so that outRect.set replaces whatever it set. Each item then gets
			// only a bottom inset, and this list passes 0.
			super.getItemOffsets(outRect, view, parent, state);
			outRect.set(0, 0, 0, itemSpacing);
		}
	}
	
	private FontDraftAdapter.OnDraftClickListener draftClickListener = new FontDraftAdapter.OnDraftClickListener()
	{
		@Override
		public void onDraftClick(int position, JavaUseFontPageData.FontDraftInfo info, int type)
		{
			Logger.logError("test", "onClick   position=" + position);
			// Only type 1 clicks open the draft detail; the switch has just a default case.
			if (type == 1)
			{
				switch (position) {
					default: {
						try {
							// Integer.parseInt throws on a non-numeric or null userId. The catch
							// then only prints the error, and nothing is launched.
							FontDraftDetailActivity.launch(context
									, info.fontId
									, info.fontName
									, info.activityId
									, info.activityName
									, info.ziku_bgpic
									, info.userName
									, info.fontCompleteCount
									, Integer.parseInt(info.userId)
									);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
			}
		}
	};
	
	private FontProductAdapter.OnProductClickListener productClickListener = new FontProductAdapter.OnProductClickListener()
	{
		@Override
		public void onProductClick(int position, JavaUseFontPageData.FontProductInfo info, int type)
		{
			// Only type 1 clicks open the product detail, passing the product's id under the
			// "production_id" extra.
			if (type == 1)
			{
				context.startActivity(new Intent(context, ProductDetailActivity.class)
						.putExtra("production_id", info.productionId));
			}
		}
	};
}
