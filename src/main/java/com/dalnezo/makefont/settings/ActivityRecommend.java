/*
 * Shows a paged, pull-to-refresh list of recommendations from RecommendLogic and switches among
 * mutually exclusive screens: loading, list, no network, data error and empty. loadData restarts
 * at page 1 as a refresh, and loadNextPage asks for the current pageIndex. Both answer through
 * recommendCallback, which, on the UI thread, stops the XListView spinner, replaces or appends to
 * dataList, advances pageIndex and updates the adapter. A broadcast with the action
 * "notify_recommend_broadcast_FontDetail" reloads the list with the loading screen. Item buttons
 * open the URL stored in their tag in a browser.
 */
package com.dalnezo.makefont.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.RecommendList;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.ProgressBarLoading;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.commview.XListView;
import com.dalnezo.makefont.settings.recommend.ButtonClickListener;
import com.dalnezo.makefont.settings.recommend.RecommendCallback;
import com.dalnezo.makefont.settings.recommend.RecommendLogic;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityRecommend extends BaseActivity implements View.OnClickListener, ButtonClickListener {
	

	private RelativeLayout waitingLayout;
	private ProgressBarLoading waitingProgress;
	private TextView waitingText;
	/**
	 * Most recently scheduled delayed switch to the no-network screen after an offline retry.
	 */
	private ShowNoNetTask noNetTask;

	private String pageNum = "0";
	/**
	 * Next page to request: reset to 1 by loadData and advanced after each successful response.
	 */
	private int pageIndex;

	private XListView recommendListView;
	/**
	 * Static counter that is only reset to 0 here, when a refresh returns an empty page and
	 * nothing was loaded before.
	 */
	public static int emptyPageCount = 0;
	private RecommendAdapter adapter;
	/**
	 * Every item loaded so far; a refresh replaces it and load-more appends to its list.
	 */
	private RecommendList dataList;
	private RelativeLayout noNetLayout;
	private ImageView noNetImage;
	private RelativeLayout dataBadLayout;
	private ImageView dataBadImage;
	private RelativeLayout emptyLayout;
	private View waitingView;

	/**
	 * Registered in setupSlidingPane and unregistered in onDestroy; each matching broadcast
	 * reloads from page 1 with the loading screen.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("notify_recommend_broadcast_FontDetail")){
				loadData(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_recommend);
		setViewMarginBottomToFixNavigationBar(findViewById(R.id.xlv_recommend));
		TextView headerTitle = (TextView) findViewById(R.id.head_name_text);
		headerTitle.setText("推荐");
		findViewById(R.id.head_left_layout).setOnClickListener(this);
		// Registers the receiver, then finds the views before bindListeners uses dataBadImage and
		// noNetImage, then starts the first load.
		setupSlidingPane();
		initViews();
		bindListeners();
		startInitialLoad();
	}

	private void startInitialLoad() {
		loadData(true);
	}

	private void bindListeners() {
		dataBadImage.setOnClickListener(this);
		noNetImage.setOnClickListener(this);
	}

	private void initViews() {

		waitingLayout = (RelativeLayout) findViewById(R.id.layout_waitings);
		waitingProgress = (ProgressBarLoading) findViewById(R.id.progress_waitings);
		waitingText = (TextView) findViewById(R.id.text_waitings);
		recommendListView = (XListView) findViewById(R.id.xlv_recommend);
		recommendListView.setPullLoadEnable(true);
		recommendListView.setPullRefreshEnable(true);
		recommendListView.setAutoLoadMore(true);
		recommendListView.setXListViewListener(listViewListener);

		noNetLayout = (RelativeLayout)findViewById(R.id.no_net_rl);
		noNetImage = (ImageView)findViewById(R.id.no_net_iv);
		dataBadLayout = (RelativeLayout)findViewById(R.id.data_bad_rl);
		dataBadImage = (ImageView)findViewById(R.id.data_bad_iv);
		emptyLayout = (RelativeLayout)findViewById(R.id.nothing_rl);
		waitingView = findViewById(R.id.layout_waitings);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_left_layout:
				finish();
				break;
			case R.id.no_net_iv:
			// Both error images retry. When online they reload. When offline they show the waiting
			// layout (with the empty layout) and, 500 ms later, the timer task switches to the
			// no-network screen.
			case R.id.data_bad_iv:
				if(NetworkUtil.isNetworkAvailable(this)){
					loadData(true);
				}else {
					recommendListView.setVisibility(View.GONE);
					waitingLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.VISIBLE);
					dataBadLayout.setVisibility(View.GONE);
					noNetLayout.setVisibility(View.GONE);
					// handler发消息延迟关闭等待..
					noNetTask = new ShowNoNetTask();
					// Timer runs the task on its own background thread, so the view change goes
					// through uiHandler.
					refreshTimer.schedule(noNetTask, 500);
				}
				break;
		}
	}

	public void setupSlidingPane() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("notify_recommend_broadcast_FontDetail");
		this.registerReceiver(refreshReceiver, filter);
	}

	private XListView.XListViewListener listViewListener = new XListView.XListViewListener() {
		@Override
		public void onRefresh() {
			loadData(false);
		}

		@Override
		public void onLoadMore() {
			loadNextPage();
		}
	};

	/**
	 * Online: optionally shows the loading screen and requests page 1 as a refresh. Offline: if
	 * items are already shown it stops both spinners and shows a toast; otherwise it shows the
	 * no-network screen.
	 */
	private void loadData(boolean showLoadingTip) {
		if(NetworkUtil.isNetworkAvailable(this)){
			if(showLoadingTip){
				showLoadingState();
			}
			//重新加载时，要从第一页开始加载
			pageIndex = 1;
			RecommendLogic.getInstance().getRecommendList(pageIndex, true, recommendCallback);
		}else{
			if(dataList != null && dataList.recommendlist != null && dataList.recommendlist.size() != 0) {
				recommendListView.stopRefresh();//刷完数据之后，自动停止刷新
				recommendListView.stopLoadMore();//同时使其从doing状态变为Normal状态，否则还是卡在正在刷新
				ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.defaultDuration);
			}else{
				showNoNetState();
			}
		}
	}

	/**
	 * Requests pageIndex as a non-refresh page; offline it stops both spinners so the list does
	 * not stay stuck in its loading state.
	 */
	private void loadNextPage() {
		if(NetworkUtil.isNetworkAvailable(this)){
			RecommendLogic.getInstance().getRecommendList(pageIndex, false, recommendCallback);
		}else{
			recommendListView.stopLoadMore();
			recommendListView.stopRefresh();
			ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.defaultDuration);
		}
	}

	private RecommendCallback recommendCallback = new RecommendCallback() {
		@Override
		public void onListLoaded(final boolean isSuccess, final RecommendList result, final boolean isRefresh) {
			super.onListLoaded(isSuccess, result, isRefresh);
			if(!ActivityStack.containsSameActivity(ActivityRecommend.this)){
				//发动请求时，Activity已经关闭，放弃所有后续处理
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					//刷新
					if (isRefresh) {
						recommendListView.stopRefresh();
					} else {
						recommendListView.stopLoadMore();
					}

					if (isSuccess && result != null && result.recommendlist != null) {
						showListState();
						Logger.logInfo("ActivityRecommend", "result.msg.size():"+result.recommendlist.size());

						// An empty page disables load-more and shows a "no more" toast, or shows
						// the empty screen on a first refresh with nothing loaded. The steps below
						// still run for it.
						if (result.recommendlist.size() <= 0) {
							if(isRefresh){
								if(dataList != null && dataList.recommendlist != null
										&& dataList.recommendlist.size() != 0){
									recommendListView.setPullLoadEnable(false);
									ToastUtil.showIn(ActivityRecommend.this, "没有更多消息了", ToastUtil.longDuration);
								}else{
									showEmptyState();
									emptyPageCount = 0;
								}
							}else {
								recommendListView.setPullLoadEnable(false);
								ToastUtil.showIn(ActivityRecommend.this, "没有更多消息了", ToastUtil.longDuration);
							}
						}
						//上拉，加载更多消息
						if(result.recommendlist.size() < 20){
							recommendListView.setPullLoadEnable(false);
						}else{
							recommendListView.setPullLoadEnable(true);
						}

						// Appending needs dataList to be set already, which a successful refresh
						// does before any load-more can reply.
						if (isRefresh) {
							dataList = result;
							Logger.logInfo("ActivityRecommend", "mDataListInfo.msg.size():"+dataList.recommendlist.size());
						} else {
							dataList.recommendlist.addAll(result.recommendlist);
						}
						// Example: after the page-1 refresh this becomes 2, so the next pull-up
						// asks for page 2.
						pageIndex++;
						updateList(isRefresh);
					} else {
						// On failure, items already shown stay on screen with a toast; with
						// nothing loaded, the data-error screen is shown instead.
						if (dataList != null && dataList.recommendlist != null
								&& dataList.recommendlist.size() != 0) {
							ToastUtil.showIn(ActivityRecommend.this, "加载失败", ToastUtil.longDuration);
						} else {
							Logger.logInfo("ActivityRecommend", "获取消息列表失败，请重试");
							showErrorState("获取消息列表失败，请重试");
						}
					}
				}
			});
		}
	};

	/**
	 * Like the other show* methods, it sets the visibility of every state layout so that only one
	 * screen shows at a time.
	 */
	public void showLoadingState() {
		try {
			//显示等待条
			recommendListView.setVisibility(View.GONE);
			waitingLayout.setVisibility(View.VISIBLE);
			waitingProgress.setVisibility(View.VISIBLE);
			waitingText.setText("加载中...");
			noNetLayout.setVisibility(View.GONE);
			dataBadLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private void showErrorState(String str) {
		try {
			//显示数据异常提示
			recommendListView.setVisibility(View.GONE);
			waitingLayout.setVisibility(View.GONE);
			waitingProgress.setVisibility(View.GONE);
			dataBadLayout.setVisibility(View.VISIBLE);
			noNetLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示无网络状态
	 */
	private void showNoNetState() {
		try {
			//显示无网络提示
			recommendListView.setVisibility(View.GONE);
			waitingLayout.setVisibility(View.GONE);
			noNetLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			dataBadLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showEmptyState() {
		try {
			recommendListView.setVisibility(View.GONE);
			waitingLayout.setVisibility(View.GONE);
			noNetLayout.setVisibility(View.GONE);
			dataBadLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showListState() {
		try {
			recommendListView.setVisibility(View.VISIBLE);
			waitingLayout.setVisibility(View.GONE);
			noNetLayout.setVisibility(View.GONE);
			dataBadLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the list or empty screen from the size of dataList. A refresh builds a new adapter;
	 * load-more gives the grown list to the existing adapter, or creates one if none exists yet.
	 */
	private void updateList(final boolean isRefresh) {
		if(dataList.recommendlist.size()>0) {
			showListState();
		}else {
			showEmptyState();
		}
		if (isRefresh) {
			adapter = new RecommendAdapter(this, dataList.recommendlist,ActivityRecommend.this);
			recommendListView.setAdapter(adapter);
		} else {
			if(adapter == null) {
				adapter = new RecommendAdapter(this, dataList.recommendlist,ActivityRecommend.this);
				recommendListView.setAdapter(adapter);
			}else{
				adapter.setRecommendList(dataList.recommendlist);
			}
		}
	}

	@Override
	public void buttonClick(View v) {
		String url = (String)v.getTag();
		if(url!=null && Patterns.WEB_URL.matcher(url).matches()){
			String http = url.substring(0, 4);
			if(!http.equalsIgnoreCase("http")){
				url= "https://"+url;
			}
			String http1 = url.substring(0, 7);
			String http2 = url.substring(0, 8);
			Logger.logInfo("ActivityRecommend", "http1:"+http1+"    http2:"+http2);
			if(http1.equalsIgnoreCase("http://") || http2.equalsIgnoreCase("https://")) {
				try {
					// The catch logs errors such as no installed app being able to handle the
					// link.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
					Logger.logError("ActivityRecommend", "Exception:"+e);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in setupSlidingPane and cancels the timer so a pending
		// task cannot post after destruction.
		this.unregisterReceiver(refreshReceiver);
		if(refreshTimer != null){
			refreshTimer.cancel();
		}
	}

	@Override
	protected boolean enableSlidingPane() {
		return true;
	}

	/**
	 * One background Timer shared by every ShowNoNetTask the retry click schedules.
	 */
	private final Timer refreshTimer = new Timer();
	class ShowNoNetTask extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			// 1 is the only message code uiHandler acts on.
			message.what = 1;
			uiHandler.sendMessage(message);
		}
	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs there and can change
	 * views.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Swaps the waiting and empty layouts for the no-network screen; the list and
				// data-error layouts were already hidden by the retry click.
				waitingLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				noNetLayout.setVisibility(View.VISIBLE);
			}
			super.handleMessage(msg);
		}
	};
}
