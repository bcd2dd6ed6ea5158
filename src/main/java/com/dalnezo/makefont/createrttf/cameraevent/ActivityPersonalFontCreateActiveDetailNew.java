/*
 * Shows a user's handwritten-font project one page at a time and keeps the page data, the side
 * menu and the generate button in step with the local database and the server. On open it makes
 * sure the per-font character table and page table exist, copying them from model template tables
 * or first downloading the template. It then splits the stored characters into groups of 16, one
 * group per ViewPager page. A broadcast with the ON_PAGE_TAKEN action, sent after a photographed
 * page is split, reloads the data and jumps to that page. Each resume asks the server for the
 * font's generation state, which decides whether the button runs the phone-binding, agreement and
 * generation chain or opens the font detail screen.
 */
package com.dalnezo.makefont.createrttf.cameraevent;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.BindStateCallback;
import com.dalnezo.makefont.api.PersonalFontCallback;
import com.dalnezo.makefont.api.PersonalFontCameraLogic;
import com.dalnezo.makefont.api.PersonalFontLogic;
import com.dalnezo.makefont.api.ResponseCallback;
import com.dalnezo.makefont.api.ShareCallback;
import com.dalnezo.makefont.api.ShareHelper;
import com.dalnezo.makefont.api.UserFontRequests;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.FirstExperienceTTFCreateBean;
import com.dalnezo.makefont.commbean.FontDetailBean;
import com.dalnezo.makefont.commbean.FontListItem;
import com.dalnezo.makefont.commbean.ModelFontStateBean;
import com.dalnezo.makefont.commbean.ModelUrlBean;
import com.dalnezo.makefont.commbean.MovableCodePageList;
import com.dalnezo.makefont.commbean.PersonalDetailInfo;
import com.dalnezo.makefont.commbean.UserTelBindStateResult;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.ImageLoaderManager;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commview.EmailTemplateDialog;
import com.dalnezo.makefont.commview.OneButtonDialog;
import com.dalnezo.makefont.commview.ProgressDialog2;
import com.dalnezo.makefont.commview.TipDialog;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.createrttf.camera.model.CameraPageItem;
import com.dalnezo.makefont.createrttf.camera.model.CharItem;
import com.dalnezo.makefont.createrttf.database.FontDbManager;
import com.dalnezo.makefont.htmlshow.ActivityAgreementJumpPhoneNumberH5Show;
import com.dalnezo.makefont.htmlshow.FontDraftDetailActivity;
import com.dalnezo.makefont.htmlshow.HtmlShowActivty;
import com.dalnezo.makefont.main.api.FontApi;
import com.dalnezo.makefont.main.api.FontApiCallback;
import com.dalnezo.makefont.personal.ActivityEditInfoChangeEmail;
import com.dalnezo.makefont.personal.ActivityForcedPhoneNumBinding;
import com.dalnezo.makefont.personal.PersonalCallback;
import com.dalnezo.makefont.personal.PersonalLogic;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the sliding-menu library's fragment activity so a CameraDetailMenuFragment can sit
 * behind the content. The activity is also the click listener for the header, help, page-guide,
 * take-picture and generate controls.
 */
public class ActivityPersonalFontCreateActiveDetailNew extends com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity implements View.OnClickListener {

	private RelativeLayout titleLayout;
	private RelativeLayout headLeftLayout;
	private TextView headNameText;
	private RelativeLayout headRightLayout;
	private ViewPager pageViewPager;
	private TextView currentPageText;
	private TextView totalPagesText;
	private RelativeLayout helpLayout;
	private LinearLayout bottomLayout;
	private RelativeLayout guidePagesLayout;
	private RelativeLayout takePicLayout;
	private Button generateFontButton;
	private RelativeLayout leftRightLayout;
	private ImageView leftMoveImage;
	private ImageView rightMoveImage;
	
	/**
	 * Created in initSlidingMenu. It is null-checked before each use because the first-page jump
	 * and the page-taken receiver touch it.
	 */
	private CameraDetailMenuFragment leftMenuFragment;
	private CameraPagerAdapter pagerAdapter;
	/**
	 * Zero-based pager index. The counter text shows it plus one, and it also starts from the
	 * "currentPage" intent extra.
	 */
	private int currentPage = 0;

	//字库信息
	private int userId;
	private int actId;
	private int modelId;
	private	int fontId;
    private String actName;
    private	String fontName;
    private	String modelName, shareUrl;
    /**
     * Static, so any class can read the values of the activity opened last. When an extras bundle
     * is present, readIntentExtras never leaves zoomParam null.
     */
    public static String zoomParam, splitPicUrl;
	
	private ProgressDialog2 loadingDialog;
	
	private SlidingMenu.CanvasTransformer canvasTransformer;

	/**
	 * Starts at 1. Until fontStateListener sets it to 2, a click on the generate button opens the
	 * font detail screen instead of starting generation.
	 */
	private int generateState = 1;  //生成字体的状态，2生成字体按钮可用，4可以下载字体
	private PageTakenReceiver pageTakenReceiver;
	/**
	 * One CameraPageItem per page, loaded from the database by setupPager. Its size drives the
	 * total-page text and the search for the first unfinished page.
	 */
	public ArrayList<CameraPageItem> pageList;
	/**
	 * Characters cut into chunks of 16, one chunk per pager page, and handed to
	 * CameraPagerAdapter.
	 */
	private List<ArrayList<CharItem>> pageGroups;
	private ArrayList<CharItem> currentPageList, allPageList;
	/**
	 * Set in onCreate from the database. The local variable of the same name in setupPager shadows
	 * it, so grouping never changes this field.
	 */
	public static int pageCount;
	/**
	 * Read from the "isTakePic" extra. When true, onCreate skips the automatic jump to the first
	 * unfinished page.
	 */
	private boolean isTakePic = false;
	private int totalPages;
	/**
	 * Static flag set to true on both the agreement-shown path and the agreement-page path before
	 * generation is requested.
	 */
	public static boolean agreementPending;
	/**
	 * Guards the first-page jump in onCreate so it runs at most once for this instance.
	 */
	private boolean dataLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//如果存在草稿箱界面，则关闭草稿箱界面
		if(ActivityStack.isActivityRunning(FontDraftDetailActivity.class)){
			ActivityStack.removeActivities(FontDraftDetailActivity.class);
		}
		if(ActivityStack.isActivityRunning(FontDetailActivity.class)){
			ActivityStack.removeActivities(FontDetailActivity.class);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_camera_detail_active_main);
		
		//添加页面切分成功的刷新广播
		pageTakenReceiver = new PageTakenReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dalnezo.makefont.ON_PAGE_TAKEN");
		// Registered before the data loads and unregistered in onDestroy. Its action string must
		// match the one the page splitter broadcasts.
		registerReceiver(pageTakenReceiver, intentFilter);
		
		setFullScreen();
		//将activity加入堆栈，在退出的时候需要关闭
		ActivityStack.pushActivity(this);
		findViews();
		// Must run before the page-count query and loadPageData, because the table names and every
		// database call use userId, fontId and modelId.
		readIntentExtras();
		pageCount = FontDbManager.getInstance().countWrittenCategory4(userId, fontId, modelId);
		loadPageData();
		
		// The transformer must exist before initSlidingMenu passes it to the menu; in the reverse
		// order the menu would receive null.
		initSlidingCanvasTransformer();
		initSlidingMenu();
		
		setClickListeners();
		// Runs after the menu is set up because refreshPager may call toggle(). If loadPageData is
		// still waiting on the network, pageList is null here and no page is chosen.
		if(!isTakePic&&!dataLoaded){ //避免多次加载
			dataLoaded = true;
			loadFirstUnfinishedPage(false);
		}
		// First total comes straight from the database. updatePageInfo later replaces it with
		// pageList.size().
		totalPages = FontDbManager.getInstance().getPageCount(userId, modelId, fontId);
		totalPagesText.setText(totalPages+""); //第一次设置总页数值
		
		showGuideAnimation();
	}
	
	/**
	 * Plays only while the SHOW_GUIDE_ANIMATION preference is false. The pager's scroll-state
	 * listener sets that preference and hides these arrows.
	 */
	private void showGuideAnimation() {
		if(!PreferencesUtil.getBoolean(this, "SHOW_GUIDE_ANIMATION", false)) {
			leftRightLayout.setVisibility(View.VISIBLE);
			leftMoveImage.setVisibility(View.VISIBLE);
			int [] postions = new int[2];
			leftMoveImage.getLocationOnScreen(postions);
			// The left arrow animates from an X delta 50 above its screen X to that X, and the
			// right arrow from 50 below. Each runs for 1000 ms, and fillAfter keeps the final
			// frame.
			TranslateAnimation translateAnimation = new TranslateAnimation(postions[0]+50, postions[0], postions[1], postions[1]);
			translateAnimation.setDuration(1000);
			translateAnimation.setFillAfter(true);
			leftMoveImage.startAnimation(translateAnimation);
			
			rightMoveImage.setVisibility(View.VISIBLE);
			int [] postions2 = new int[2];
			rightMoveImage.getLocationOnScreen(postions2);
			TranslateAnimation translateAnimation2 = new TranslateAnimation(postions2[0]-50, postions2[0], postions2[1], postions2[1]);
			translateAnimation2.setDuration(1000);
			translateAnimation2.setFillAfter(true);
			rightMoveImage.startAnimation(translateAnimation2);
		}
	}
	
	public int getCurrentPage() {
		return currentPage;
	}
	
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	
	/**
	 * 设置全屏模式
	 */
	private void setFullScreen() {
		Window _window = getWindow();
		WindowManager.LayoutParams params = _window.getAttributes();
		// Replaces the whole systemUiVisibility value with a fixed flag set. onResume applies it
		// again each time.
		params.systemUiVisibility = 2050;
		getWindow().setAttributes(params);
	}
	
	private void findViews(){
		titleLayout = (RelativeLayout) findViewById(R.id.title_rl);
		headLeftLayout = (RelativeLayout) findViewById(R.id.head_left_layout);
		headNameText = (TextView) findViewById(R.id.head_name_text);
		headRightLayout = (RelativeLayout) findViewById(R.id.head_right_layout);
		
		pageViewPager = (ViewPager) findViewById(R.id.camera_page_view_vp);
		// Keeps one page on each side of the visible page alive in the ViewPager.
		pageViewPager.setOffscreenPageLimit(1);
		
		currentPageText = (TextView) findViewById(R.id.current_page_show_tv);
		totalPagesText = (TextView) findViewById(R.id.current_stage_all_pages_tv);
		
		helpLayout = (RelativeLayout) findViewById(R.id.help_rl);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		guidePagesLayout = (RelativeLayout) findViewById(R.id.guide_pages_rl);
		takePicLayout = (RelativeLayout) findViewById(R.id.take_pic_rl);
		generateFontButton = (Button) findViewById(R.id.generate_font_bt);
		
		leftRightLayout = (RelativeLayout) findViewById(R.id.left_right_rl);
		leftMoveImage = (ImageView) findViewById(R.id.left_move_iv);
		rightMoveImage = (ImageView) findViewById(R.id.right_move_iv);
	}
	
	private void readIntentExtras(){
		userId = UserInfo.getInstance().getUserId();
		// Without a bundle, the ids stay 0 and the strings keep their previous values. Absent int
		// keys read as 0.
		Bundle bundle = getIntent().getExtras();
		if(null != bundle){
			fontId = bundle.getInt("font_id");
			modelId = bundle.getInt("modelID");
			actId = bundle.getInt("actID");
			currentPage = bundle.getInt("currentPage");
			actName = bundle.getString("actName");
			modelName = bundle.getString("modelName");
			fontName = bundle.getString("font_name");
			splitPicUrl = bundle.getString("split_pic_url");
			zoomParam = bundle.getString("zoom_param");
			isTakePic = bundle.getBoolean("isTakePic"); //跳转到拍照界面
			// Runs only inside the bundle branch, so the static zoomParam can still be null or
			// stale when the activity has no extras.
			if(zoomParam == null)
				zoomParam = "";
		}
	}
	
	private void setClickListeners(){
		headLeftLayout.setOnClickListener(this);
		headRightLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		guidePagesLayout.setOnClickListener(this);
		takePicLayout.setOnClickListener(this);
		generateFontButton.setOnClickListener(this);
	}
	
	/**
	 * 初始化创作规划左侧菜单内容
	 * */
	private void initSlidingMenu(){
		leftMenuFragment = new CameraDetailMenuFragment();
	    setBehindContentView(R.layout.menu_frame_left);
	    getSupportFragmentManager()
	    .beginTransaction()
	    .replace(R.id.menu_frame, leftMenuFragment)
	    .commit();
	    // The title is set right after the transaction commit, using actName from the intent.
	    leftMenuFragment.setTitle(actName);
        // customize the SlidingMenu
	    
        SlidingMenu sm = getSlidingMenu();
        sm.setMode(0);
        sm.setShadowWidthRes(R.dimen.width_20);
        sm.setShadowDrawable(null);
        sm.setBehindOffsetRes(R.dimen.width_80);
        
        sm.setFadeDegree(0.8f);
        sm.setTouchModeAbove(2);
        sm.setBehindScrollScale(0.20f);
        sm.setBehindCanvasTransformer(canvasTransformer);
        
        // Restores the title and bottom bars that the guide-pages click hides before it opens the
        // menu.
        sm.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			
			@Override
			public void onClose() {
				titleLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
			}
		});
        
        sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			
			@Override
			public void onClosed() {
			}
		});
        
        // Each time the menu finishes opening, the fragment re-highlights the current page.
        sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			
			@Override
			public void onOpened() {
				if(leftMenuFragment != null){
					leftMenuFragment.refreshSelection();// 左侧菜单刷新选中
				}
			}
        });
	}
	
	/**
	 * 初始化字库创作初始页面的数据
	 * */
	private void loadPageData() {
		//先检查字库专属的表和模板的表是否存在
		String fontTableName = "tb_font_acitve_" + userId + "_" + fontId + "_" + modelId;
		String pageTableName = "tb_font_active_page_info_" + userId + "_" + fontId + "_" + modelId;
		// Path one: both per-font tables already exist, so the pager is built immediately.
		if (FontDbManager.getInstance().tableExists(fontTableName) && FontDbManager.getInstance().tableExists(pageTableName)) {
			setupPager();
		} else {
			String fontBaseTableName = "tb_acitve_" + modelId;
			String pageBaseTableName = "tb_active_page_info_" + modelId;
			// Path two: only the model's template tables exist. They are copied into the per-font
			// tables, and a failure of either copy shows a toast and leaves the pager unbuilt.
			if(FontDbManager.getInstance().tableExists(fontBaseTableName) && FontDbManager.getInstance().tableExists(pageBaseTableName)){
				//两个表存在，新建字库专属表，并填充内容
				if(!FontDbManager.getInstance().backupFontTable(fontTableName, modelId)  //复制模板中的字表
						|| !FontDbManager.getInstance().backupPageTable(pageTableName, modelId)){ //复制模板中的页表
					ToastUtil.showIn(this, "初始化数据库表失败", ToastUtil.longDuration);
				} else {
					setupPager();
				}
			} else {
				//两个表不存在，重新请求创建表
				CameraActiveLogic.getInstance().getModelCodeInfo(modelId + "", new CameraActiveCallback() {
					@Override
					public void onCodePageList(final boolean success, final MovableCodePageList codePageList) {
						super.onCodePageList(success, codePageList);
						ActivityPersonalFontCreateActiveDetailNew.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (success && codePageList != null && codePageList.modelcode != null && codePageList.modelcode.size() > 0) {
									if (!FontDbManager.getInstance().saveCodePages(codePageList.modelcode)) {
										ToastUtil.showIn(ActivityPersonalFontCreateActiveDetailNew.this, "初始化数据库表失败", ToastUtil.longDuration);
									} else {
										//两个模板表格制作成功，复制内容到新建表格中
										if (!FontDbManager.getInstance().backupFontTable(fontTableName, modelId)  //复制模板中的字表
												|| !FontDbManager.getInstance().backupPageTable(pageTableName, modelId)) { //复制模板中的页表
											ToastUtil.showIn(ActivityPersonalFontCreateActiveDetailNew.this, "初始化数据库表失败", ToastUtil.longDuration);
										} else {
											setupPager();
										}
									}
								} else {
									//未成功获得模板字库数据，提示用户
									ToastUtil.showIn(ActivityPersonalFontCreateActiveDetailNew.this, "初始化数据库表失败", ToastUtil.longDuration);
								}
							}
						});
					}
				});
			}
		}
	}

	private void setupPager() {
		// Rebuilt on every call. The page-taken receiver relies on this to pick up the new status
		// of a split page.
		pageList = FontDbManager.getInstance().getAllPages(userId, fontId, modelId);

		pageGroups = new ArrayList<>();
		currentPageList = new ArrayList<>();
		allPageList = new ArrayList<>();
		allPageList = FontDbManager.getInstance().getAllFontChars(userId, fontId, modelId);
		// Example: 40 characters with 3 pages give groups of 16 and 16, with pageCount 2 and count
		// 8.
		int count = 0, pageCount = 0;
		for (int i = 0; i < allPageList.size(); i++) {
			currentPageList.add(allPageList.get(i));
			count++;
			if (count % 16 == 0) {
				pageGroups.add(currentPageList);
				currentPageList = new ArrayList<>();
				count = 0;
				pageCount++;
			}
		}
		// The trailing partial group is added only when the full groups number one less than the
		// pages. In the example, 2 equals 3 - 1, so the 8 remaining characters become page three.
		// With 48 characters, count is 0 and nothing is added.
		if (allPageList != null && pageList.size() > 0&&pageCount==pageList.size()-1&&count>0){
			pageGroups.add(currentPageList);
		}
		// The first call creates the adapter, and later calls from the page-taken receiver only
		// swap in the new groups.
		if(pagerAdapter == null){
			pagerAdapter = new CameraPagerAdapter(this, pageGroups, fontId, modelId);
			pageViewPager.setAdapter(pagerAdapter);
		} else {
			pagerAdapter.setPageData(pageGroups);
			pagerAdapter.notifyDataSetChanged(); 
		}
		pageViewPager.setPageTransformer(true, new DepthPageTransformer());

		// Replaces any listener set by an earlier call, so only one listener stays attached.
		pageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps currentPage, the adapter's position and the counters in step with swipes.
				currentPage = position;
				pagerAdapter.refreshPage(position);
				pagerAdapter.setCurrentPosition(currentPage);
				pagerAdapter.notifyDataSetChanged();
				updatePageInfo();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The first scroll-state change of any kind stores the flag and hides the guide
				// arrows, so the animation never shows again.
				if(!PreferencesUtil.getBoolean(ActivityPersonalFontCreateActiveDetailNew.this,
						"SHOW_GUIDE_ANIMATION", false)) {
					PreferencesUtil.putBoolean(ActivityPersonalFontCreateActiveDetailNew.this,
							"SHOW_GUIDE_ANIMATION", true);
					leftMoveImage.setVisibility(View.GONE);
					leftRightLayout.setVisibility(View.GONE);
					rightMoveImage.setVisibility(View.GONE);
				}
			}
		});
		// Drops the image loader's memory and disk caches, so page images load anew after the data
		// is rebuilt.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiscCache();
		pageViewPager.setCurrentItem(currentPage);
		pagerAdapter.setCurrentPosition(currentPage);
		pagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 更新切换页面后的页面信息
	 * */
	private void updatePageInfo() {
		//更新总页数，当前页数
		totalPagesText.setText(pageList.size()+"");
		// currentPage is zero-based; for example, index 2 shows as 3.
		currentPageText.setText((currentPage + 1) + "");
		headNameText.setText(fontName);
	}
	
	/**
	 * 加载首次打开字库详情界面时的页面信息
	 * */
	private void loadFirstUnfinishedPage(boolean isFinished) {
		//更新总页数，当前页数
		if(pageList != null && pageList.size() > 0) {
			for (int i = 0; i < pageList.size(); i++) {
				// The loop picks the first page whose getStatus() is not 4. isFinished ends up true when
				// such a page is found. If every page returns 4, the last page is chosen, false is
				// passed on, and refreshPager also calls toggle().
				if(pageList.get(i).getStatus() != 4){
					currentPage = i;
					isFinished = true;
					break;
				}
			}
			// The caller passes false, so this branch runs only when no page was found.
			if(!isFinished) {
				currentPage = pageList.size()-1;
			}
			refreshPager(isFinished);
			// Keeps the menu's selection on the page that was just chosen.
			if(leftMenuFragment != null){
				leftMenuFragment.refreshSelection();
			}
		}
	}
	
	public void refreshPager(boolean isFinished){
		if(!isFinished){
			toggle();
		}
		// Both image caches are cleared before moving, as in setupPager.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiscCache();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
		pageViewPager.setCurrentItem(currentPage);
		// The adapter is still null while path three of loadPageData is waiting on the server.
		if(pagerAdapter != null){
			pagerAdapter.setCurrentPosition(currentPage);
			pagerAdapter.notifyDataSetChanged();
		}
		updatePageInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bitmaps are recycled after super.onDestroy, so nothing on this screen may draw them
		// afterwards.
		ImageLoaderManager.getInstance().recycleBitmaps();
		// Exceptions from unregistering are swallowed so ActivityStack.finishActivity still runs.
		try {
			if (pageTakenReceiver != null) {
				unregisterReceiver(pageTakenReceiver);
			}
		} catch (Exception e) {
		}
		ActivityStack.finishActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setFullScreen();
		// The generation state is fetched again on every resume, for example after returning from
		// the camera screen, and fontStateListener sets the button from it.
		CameraActiveLogic.getInstance().getModelFontState(fontId+"", fontStateListener);
	}

	@Override
	public void onBackPressed() {
		// Same exit path and animation as the header's back area.
		finish();
		overridePendingTransition(R.anim.fast_alpha_in, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.head_left_layout:
			finish();
			overridePendingTransition(R.anim.fast_alpha_in, R.anim.slide_out_right);
			break;
		case R.id.head_right_layout:
			// The share URL is fetched once. After a successful fetch, shareUrl and modelName are
			// cached and later clicks open the dialog directly.
			if (shareUrl == null || "".equalsIgnoreCase(shareUrl)) {
				if (NetworkUtil.isNetworkAvailable(this)) {
					showLoading(this, "", false, true);
					CameraActiveLogic.getInstance().getModelURL(modelId + "", new CameraActiveCallback() {
						@Override
						public void onModelUrl(final boolean success, final ModelUrlBean urlBean) {
							super.onModelUrl(success, urlBean);
							if (!ActivityStack.containsSameActivity(ActivityPersonalFontCreateActiveDetailNew.this)) {
								return;
							}
							ActivityPersonalFontCreateActiveDetailNew.this.runOnUiThread(new Runnable() {
								public void run() {
									dismissLoading();
									if ((!success) || urlBean == null || urlBean.url == null || urlBean.url.length() <= 0) {
										ToastUtil.showResIn(ActivityPersonalFontCreateActiveDetailNew.this, R.string.network_bad,
												ToastUtil.defaultDuration);
									} else {
										shareUrl = urlBean.url;
										modelName = urlBean.model_name;
										showShareDialog(shareUrl, modelName);
									}
								}
							});
						}
					});
				} else {
					ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.defaultDuration);
				}
			} else {
				showShareDialog(shareUrl, modelName);
			}
			break;
		case R.id.help_rl:
			Intent intent = new Intent(this, HtmlShowActivty.class);
			intent.putExtra("url", "https://app.example/help/help/help.html");
			// Uses request code 10001. onActivityResult branches on resultCode, so this page
			// starts generation only if it returns 10001 as its result.
			startActivityForResult(intent, 10001);
			break;
		case R.id.guide_pages_rl:
			// Hides the bars before opening the menu; the menu's onClose listener shows them
			// again.
			titleLayout.setVisibility(View.INVISIBLE);
			bottomLayout.setVisibility(View.INVISIBLE);
			toggle();
			break;
		case R.id.take_pic_rl:
			if(!NetworkUtil.isNetworkAvailable(this)) {
				ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.defaultDuration);
				break;
			}
			// Network is checked before the camera screen opens.
			openTakePic();
			break;
		case R.id.generate_font_bt:
			// Generation first checks phone binding. telBindListener then goes on to the agreement
			// step and requestGenerateFont.
			if(generateState == 2){ //生成字体
				if(NetworkUtil.isNetworkAvailable(this)) {
					UserFontRequests.getInstance().isUserTelBinded(UserInfo.getInstance().getUserId()+"", telBindListener);
				} else {
					ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.defaultDuration);
				}
			} else { //进入字库详情界面
				if(NetworkUtil.isNetworkAvailable(this)) {
					// Reached with generateState 1 or 4. On success, the detail screen opens with
					// ids and names from the returned FontListItem.
					FontApi.getInstance().getFontDetailInfo(userId+"", fontId+"", new FontApiCallback() {
						@Override
						public void onFontDetailResult(boolean success, FontDetailBean bean) {
							super.onFontDetailResult(success, bean);
							if(success && bean != null){
								FontListItem fontItem = bean.getInfo();
								FontDetailActivity.launch(ActivityPersonalFontCreateActiveDetailNew.this, fontItem.ziku_id, fontItem.ziku_name,
										fontItem.user_id, fontItem.user_name, fontItem.act_id, fontItem.act_name);
							}
						}
					});
				} else {
					ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.defaultDuration);
				}
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode. The 10000 path repeats telBindListener's
		// agreement check once binding is done.
		if (resultCode == 10000) { //完成绑定手机号码
			boolean isShow = FontConfig.getInstance().isFontCreateAgreementDlgShowed(userId, fontId);
			if(isShow){
				agreementPending = true;
				requestGenerateFont();
			} else {
				agreementPending = true;
				Intent intent2 = new Intent(ActivityPersonalFontCreateActiveDetailNew.this, ActivityAgreementJumpPhoneNumberH5Show.class).putExtra("fontID", fontId);
				startActivityForResult(intent2, 10001);
			}
		} else if (resultCode == 10001) { //同意第三方协议
			requestGenerateFont();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only replaces the stored intent. The extras are not read again, because readIntentExtras
		// runs only in onCreate.
		setIntent(intent);
	}

	
	private void initSlidingCanvasTransformer() {
		canvasTransformer = new SlidingMenu.CanvasTransformer() {
			float scale;
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Scale goes linearly from 0.75 when closed to 1.0 when open; for example,
				// percentOpen 0.5 gives 0.875, applied about the canvas centre.
				scale = (float) (percentOpen*0.25 + 0.75);
				canvas.scale(scale, scale, canvas.getWidth()/2, canvas.getHeight()/2);
			}
		};
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action-bar home item opens or closes the sliding menu.
			toggle();
			return true;
		}return super.onOptionsItemSelected(item);
	}

	public void openTakePic() {
		// Passes the font, model and activity ids and names to the camera screen. The photo save
		// path comes from StoragePaths with the fontId and "000".
		Intent i = new Intent(ActivityPersonalFontCreateActiveDetailNew.this, ActivityPersonalFontCreateActiveTakePic.class);
		i.putExtra("fontID", fontId);
		i.putExtra("modelID", modelId);
		i.putExtra("actID", actId);
		i.putExtra("modelName", modelName);
		i.putExtra("actName", actName);
		i.putExtra("font_name", fontName);
		i.putExtra("save_path", StoragePaths.getCameraPageFile(fontId + "", "000")); // 保存照片的路径
		startActivity(i);
	}
	
	/**
	 * 显示分享窗口
	 * */
	protected void showShareDialog(final String shareUrl, final String modelName) {
		try {
			final LayoutInflater inflater = LayoutInflater.from(this);
			// Full-size dialog anchored to the bottom. It cannot be cancelled, so only the four
			// buttons close it.
			final Dialog dialog = new Dialog(this, R.style.dialog_theme);
			View dialogView = inflater.inflate(R.layout.font_show_share_template_layout, null);
			dialog.setContentView(dialogView);
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialog_theme);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.gravity = Gravity.BOTTOM;
			lp.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
			lp.height = android.view.ViewGroup.LayoutParams.FILL_PARENT;
			dialogWindow.setAttributes(lp);
			LinearLayout emailLayout = (LinearLayout) dialogView.findViewById(R.id.layout_popmenus_share_email);
			LinearLayout wechatLayout = (LinearLayout) dialogView.findViewById(R.id.layout_popmenus_share_wechat);
			LinearLayout qqLayout = (LinearLayout) dialogView.findViewById(R.id.layout_popmenus_share_qqfriend);
			TextView cancelView = (TextView) dialogView.findViewById(R.id.text_menu_share_cancel);
			emailLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Email sharing loads the user's details first; personalInfoListener then
					// decides whether the template can be mailed.
					if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) { //检测网络是否正常
						showLoading(ActivityPersonalFontCreateActiveDetailNew.this, "", false, true);
						PersonalLogic.getInstance().fetchLocalUserInfo(personalInfoListener);
					} else {
						ToastUtil.showResIn(ActivityPersonalFontCreateActiveDetailNew.this, R.string.network_bad, ToastUtil.longDuration);
					}
					// The event is reported and the dialog closed whether or not the network was
					// available.
					EventReporter.reportEvent(ActivityPersonalFontCreateActiveDetailNew.this, null, 49);
					dialog.dismiss();
				}
			});
			
			wechatLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) { //检测网络是否正常
						// Each network option checks connectivity and then dismisses the dialog
						// whether sharing started or not.
						ShareHelper.getInstance().shareToWechat(ActivityPersonalFontCreateActiveDetailNew.this, "Wechat",
								modelName + "模板", "将模板下载并打印后即可书写", shareUrl, "", false, false, true, null);
					} else {
						ToastUtil.showResIn(ActivityPersonalFontCreateActiveDetailNew.this, R.string.network_bad, ToastUtil.longDuration);
					}
					dialog.dismiss();
				}
			});
			
			qqLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) { //检测网络是否正常
						ShareHelper.getInstance().shareToQQ(ActivityPersonalFontCreateActiveDetailNew.this, false,
								modelName + "模板", "将模板下载并打印后即可书写", null, shareUrl, false, true, new ShareCallback());
					} else {
						ToastUtil.showResIn(ActivityPersonalFontCreateActiveDetailNew.this, R.string.network_bad, ToastUtil.longDuration);
					}
					dialog.dismiss();
				}
			});
			cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setCancelable(false);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//个人信息获取，
	private PersonalCallback personalInfoListener = new PersonalCallback() {

		@Override
		public void onPersonalDetailLoaded(final boolean success,
				final PersonalDetailInfo detail) {
			super.onPersonalDetailLoaded(success, detail);
			if (!ActivityStack.containsSameActivity(ActivityPersonalFontCreateActiveDetailNew.this)) {
				return;
			}
			ActivityPersonalFontCreateActiveDetailNew.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (success && detail != null) {
						if (detail.user_email != null && detail.user_email.length() > 0) {
							// The loading dialog stays up until modelCreateListener dismisses it.
							PersonalFontCameraLogic.getInstance().fetchTemplate(modelId, "", UserInfo.getInstance().getUserId(), detail.user_email, "", modelCreateListener);
						} else {  //没有邮箱信息跳转到绑定邮箱界面
							dismissLoading();
							// With no email on record, the loading dialog is closed and the email
							// editor opens with request code 3.
							Intent intent = new Intent(ActivityPersonalFontCreateActiveDetailNew.this, ActivityEditInfoChangeEmail.class);
							intent.putExtra("tag", "");
							startActivityForResult(intent, 3);
						}
						return;
					}
					new OneButtonDialog.OneButtonDialogBuilder(ActivityPersonalFontCreateActiveDetailNew.this)
					.setTitleResource(R.string.tip_dlg_title)
					.setMessage("个人信息获取失败，请稍候再进行查看", Gravity.LEFT)
					.setButton("好的", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setCancelable(false).build().show();
					dismissLoading();
				}
			});
		}
		
	};
	
	//模板邮件发送请求结果
	private ResponseCallback modelCreateListener = new ResponseCallback() {

		@Override
		public void onTemplateResult(final boolean success, final CommRequestResponse result,
				 String localFontPath) {
			if(!ActivityStack.containsSameActivity(ActivityPersonalFontCreateActiveDetailNew.this)){
				return;
			}
			ActivityPersonalFontCreateActiveDetailNew.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissLoading();
					if(success){
						if(result == null||result.result == null){
							ToastUtil.showResIn(ActivityPersonalFontCreateActiveDetailNew.this, R.string.personalfont_fontcreate_return_error, ToastUtil.longDuration);
							return;
						}
						// Concatenating with "" turns the result into a string, so only a result
						// of "0" counts as sent.
						if(("" + result.result).equals("0")){
							new EmailTemplateDialog.Builder(ActivityPersonalFontCreateActiveDetailNew.this)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									ToastUtil.showIn(ActivityPersonalFontCreateActiveDetailNew.this, "发送成功，去下载并打印吧", ToastUtil.longDuration);
								}
							})
							.setCloseListener(
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										ToastUtil.showIn(ActivityPersonalFontCreateActiveDetailNew.this, "发送成功，去下载并打印吧", ToastUtil.longDuration);
									}
								}
							).setCancelable(false).build().show();
							// Dismissing twice is harmless because dismissLoading null-checks and
							// clears the field.
							dismissLoading();
							
						}else {
							dismissLoading();
							new OneButtonDialog.OneButtonDialogBuilder(ActivityPersonalFontCreateActiveDetailNew.this)
							.setTitleResource(R.string.tip_title)
							.setMessage("模板发送失败，请重新尝试", Gravity.LEFT)
							.setButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).build().show();
						}
					}else{
						dismissLoading();
						ToastUtil.showResIn(ActivityPersonalFontCreateActiveDetailNew.this, R.string.network_bad_null_refresh, ToastUtil.longDuration);
					}
				}
			});
		}
	};
	
	//发送生成字体请求
	private void requestGenerateFont() {
		dismissLoading();
		if(!NetworkUtil.isNetworkAvailable(this)) {
			ToastUtil.showIn(this, getString(R.string.network_bad_null_refresh), ToastUtil.longDuration);
			return;
		}
		ArrayList<CharItem> writtenPages = FontDbManager.getInstance().getAllFontChars(userId, fontId, modelId);
		// Falls back to 48 when the character list is null or empty; otherwise the number of
		// character rows is sent.
		int charCount = 48;
		if(writtenPages != null && writtenPages.size() > 0){
			charCount = writtenPages.size();
		}
		PersonalFontLogic.getInstance().setFirstExperienceTTFCreateStart(UserInfo.getInstance().getUserId(),
				fontId,  charCount, firstExperienceListener);
	}
	
	//首次体验字库生成结果返回
	private PersonalFontCallback firstExperienceListener = new PersonalFontCallback() {

		@Override
		public void onFirstExperienceResult(final boolean success, final FirstExperienceTTFCreateBean createBean) {
			if(!ActivityStack.containsSameActivity(ActivityPersonalFontCreateActiveDetailNew.this)){
				return;
			}
			ActivityPersonalFontCreateActiveDetailNew.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (success) {
						if(createBean == null || createBean.result == null){
							return;
						}
						// Only result 0 shows a dialog; any other code does nothing. Confirming
						// the dialog disables the button and shows the generating text.
						switch (Integer.valueOf(createBean.result)){
							case 0:
								if(!ActivityStack.containsSameActivity(ActivityPersonalFontCreateActiveDetailNew.this)){
									return;
								}
								TipDialog dialog = new TipDialog.Builder(ActivityPersonalFontCreateActiveDetailNew.this)
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												// 设置按钮点击状态 - 不可生成状态
												generateFontButton.setEnabled(false);
												generateFontButton.setText("生成中");
 											}
										})
										.setCloseListener(
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												}
										)
										.setCancelable(false)
										.build();
								dialog.show();
								break;

							default:
								break;
						}

					}
				}
			});
		}
	};
	
	//模板字库是否生成情况监测
	private CameraActiveCallback fontStateListener = new CameraActiveCallback() {

		@Override
		public void onModelFontState(final boolean success, final ModelFontStateBean stateBean) {
			super.onModelFontState(success, stateBean);
			if(!ActivityStack.containsSameActivity(ActivityPersonalFontCreateActiveDetailNew.this)){
				return;
			}
			ActivityPersonalFontCreateActiveDetailNew.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (success && stateBean != null && stateBean.state != null) {
						String state = stateBean.state;
						if ("1".equalsIgnoreCase(state)) {
							int localCompleteCount = 0;
							List<Integer> fontStateList = FontDbManager.getInstance().getPageStatuses(userId, fontId, modelId);
							// The button unlocks only when every local page status is 4; for
							// example, [4,4,3] gives 2 of 3 and stays locked. An empty list gives
							// 0 == 0, which also unlocks it.
							for(int i = 0; i < fontStateList.size(); i++) {
								if(fontStateList.get(i) == 4)
									localCompleteCount++;
							}
							if(localCompleteCount == fontStateList.size()) { //所有页面状态均为4，可以生成字体
								generateState = 2;
								generateFontButton.setEnabled(true);
							}
						} else if ("3".equalsIgnoreCase(state)) {
							// Enables the button as a download button, and the click falls into
							// the detail-screen branch.
							generateFontButton.setEnabled(true);
							generateFontButton.setText("下载");
							generateState = 4;
						} else if ("4".equalsIgnoreCase(state)) {
							generateFontButton.setEnabled(false);
							generateFontButton.setText("生成失败");
						} else {
							// Any other state string, including unknown ones, shows the button as
							// generating and disabled.
							generateFontButton.setEnabled(false);
							generateFontButton.setText("生成中");
						}
					}
				}
			});
		}

	};
	
	//手机号码绑定情况返回监听
	private BindStateCallback telBindListener = new BindStateCallback() {

		@Override
		public void onUserTelBindStateResult(final boolean success, final UserTelBindStateResult result) {
			super.onUserTelBindStateResult(success, result);
			if(!ActivityStack.containsSameActivity(ActivityPersonalFontCreateActiveDetailNew.this)){
				return;
			}
			ActivityPersonalFontCreateActiveDetailNew.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissLoading();
					if(success && result != null) {
						if(result!=null && result.isNotBinded()){
							// An unbound number opens the binding screen with request code 10000.
							// Its result comes back through onActivityResult.
							Intent intent = new Intent(ActivityPersonalFontCreateActiveDetailNew.this, ActivityForcedPhoneNumBinding.class);
							startActivityForResult(intent, 10000);
						} else {
							// Same branching as onActivityResult's 10000 path. The agreement page
							// is shown once per user and font, and only then is generation
							// requested.
							boolean isShow = FontConfig.getInstance().isFontCreateAgreementDlgShowed(userId, fontId);
							if(isShow){
								agreementPending = true;
								requestGenerateFont();
							} else {
								agreementPending = true;
								Intent intent2 = new Intent(ActivityPersonalFontCreateActiveDetailNew.this, ActivityAgreementJumpPhoneNumberH5Show.class).putExtra("fontID", fontId);
								startActivityForResult(intent2, 10001);
							}
						}
					} else {
						ToastUtil.showIn(ActivityPersonalFontCreateActiveDetailNew.this, "无法验证手机号是否绑定，请稍候再试", ToastUtil.longDuration);
					}
				}
			});
		}
	};
	
	/**
	 * Reuses one dialog. When it exists but is hidden, it is shown again rather than created anew.
	 */
	private void showLoading(Context context, String message, boolean isCancelable, boolean isCancelOutside) {
		try {
			// Locks on an interned string literal, so showLoading and dismissLoading share one
			// monitor.
			synchronized ("synchronized") {
				if (loadingDialog == null) {
					loadingDialog = new ProgressDialog2(context, message, isCancelable, isCancelOutside, null, null);
					loadingDialog.setCancelable(true);
					loadingDialog.show();
				} else {
					if (!loadingDialog.isShowing()) {
						loadingDialog.show();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dismissLoading() {
		try {
			synchronized ("synchronized") {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// Cleared after dismissal, so the next showLoading builds a fresh dialog with its
				// own arguments.
				loadingDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//页面切分完成之后刷新页面
	public class PageTakenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.dalnezo.makefont.ON_PAGE_TAKEN")) {
				Logger.logError("", "切分完一页，更新列表");
				try {
					// The page number arrives as a 1-based string; for example, "3" updates index
					// 2 and leaves the counter at 3.
					String pageNum = intent.getStringExtra("pagenum");
					CameraPageItem newItem = FontDbManager.getInstance().getPageInfo(userId, fontId, modelId, pageNum);
					pageList.set(Integer.valueOf(pageNum) - 1,newItem);
					// When the tables exist, this rebuilds pageList from the database through
					// setupPager, and the menu receives that rebuilt list.
					loadPageData();
					currentPage = Integer.parseInt(pageNum) -1;
					updatePageInfo();
					// Moves the pager to the freshly split page, overriding the position
					// setupPager restored.
					pageViewPager.setCurrentItem(currentPage); //返回新生成的页面
					if (leftMenuFragment != null) {
						leftMenuFragment.setPageItems(pageList);
						leftMenuFragment.refreshSelection();// 左侧菜单刷新选中
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
