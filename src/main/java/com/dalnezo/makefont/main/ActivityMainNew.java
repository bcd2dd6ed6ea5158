package com.dalnezo.makefont.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ApiManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.base.dialog.BaseDialogFragment;
import com.dalnezo.makefont.commbean.FontDetailBean;
import com.dalnezo.makefont.commbean.FontListItem;
import com.dalnezo.makefont.commbean.MessageNewCount;
import com.dalnezo.makefont.commbean.SplashBean;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.ConfigUpdater;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.MarketUtils;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commutil.PressureSupport;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.commview.ProgressDialogHelper;
import com.dalnezo.makefont.commview.ProtocolDialog;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.commview.dialog.AppScoreReminderDialog;
import com.dalnezo.makefont.htmlshow.EventShowActivty;
import com.dalnezo.makefont.htmlshow.FontDraftDetailActivity;
import com.dalnezo.makefont.javaBean.UserItem;
import com.dalnezo.makefont.main.api.FontApi;
import com.dalnezo.makefont.main.api.FontApiCallback;
import com.dalnezo.makefont.main.applysign.ActivityMainApplySign;
import com.dalnezo.makefont.main.event.ActivityAwardEvent;
import com.dalnezo.makefont.main.event.ActivityBannerActive;
import com.dalnezo.makefont.main.event.ActivityBannerEvent;
import com.dalnezo.makefont.main.event.ActivityProductEvent;
import com.dalnezo.makefont.main.eventbus.FontEvents;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.main.message.MessageApiClient;
import com.dalnezo.makefont.main.utils.AppUpdateManager;
import com.dalnezo.makefont.main.utils.MainAnimOverlay;
import com.dalnezo.makefont.personal.ActivityHomePage;
import com.dalnezo.makefont.product.ProductDetailActivity;
import com.dalnezo.makefont.product.ProductEditActivity;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityMainNew extends BaseActivity implements View.OnClickListener {

	private Handler handler = new Handler();
	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			loadMessageCounts(false);
			handler.postDelayed(this, 1000 * 60 * 2);
		}
	};
	
	public static boolean signedToday;
	private long lastBackPressTime;
	
	private ArrayList<Fragment> fragments;
	private ViewPager viewPager;
	private MainAnimOverlay assistantView;
	private View makeFontTab;
	private View showFontTab;
	private View useFontTab;
	private View tipsLayout;
	private View tipsFirst;
	private View tipsSecond;
	private View tipsThird;
	private FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	};
	
	private AppUpdateManager mainHelper;
	private MessageNewCount messageCount;
	private boolean pendingAssistant;
	
	@Override
	public void onBackPressed() {
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			ToastUtil.showIn(this, "再按一次退出", 1);
			lastBackPressTime = System.currentTimeMillis();
		} else {
			MainApplication.getInstance().killProcess();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarOrange();
		initHelper();
		initViews();
		handleDeepLink();
		loadMessageCounts(true);
		handleSplashIntent(getIntent());
		handleProductIntent(getIntent());
		handleHomePageIntent(getIntent());
		scheduleStartupTasks();
		showNavigationOnce();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && !TextUtils.isEmpty(bundle.getString("bk_import_font_name"))) {
			openActivity(ProductEditActivity.class, bundle);
		}
		ConfigUpdater.checkUpdate(true);
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleSplashIntent(intent);
		handleProductIntent(intent);
		handleHomePageIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtil.setMeizuStatusBarDark(this);
		updateFragmentBadges();
		if (NetworkUtil.isNetworkAvailable(this)) {
			refreshUserInfo();
			handler.postDelayed(refreshRunnable, 1000 * 60 * 2);
			if (AppConfig.isReady) {
				AppConfig.isReady = false;
				EventBus.getDefault().post(new MessageEventRefresh(7));
			}
			setupSlidingPane();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (handler != null) {
			handler.removeCallbacks(refreshRunnable);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mainHelper.release();
		handler.removeCallbacksAndMessages(null);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(MessageEventRefresh event) {
		if (event.getType() == 8) {
			if (messageCount == null) return;
			messageCount.resetUnreadMsgNum(event.getFromMsgList());
			setUnreadBadge(messageCount.getTotalNum() > 0);
			EventBus.getDefault().post(messageCount);
		}
	}

	@Override
	public boolean useEventBus() {
		return true;
	}
	
	private void initHelper() {
		mainHelper = new AppUpdateManager(this);
	}
	
	private void initViews() {
		setContentView(R.layout.activity_main_new);
		assistantView = new MainAnimOverlay(this, (ViewGroup) findViewById(R.id.rl_assistant_container));
		fragments = new ArrayList<>();
		fragments.add(new MakeFontFragment());
		fragments.add(new MainFontsFragment());
		fragments.add(new UseFontsFragment());
		viewPager = (ViewPager) findViewById(R.id.activity_main_viewpager);
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setAdapter(pagerAdapter);
		makeFontTab = findViewById(R.id.activity_main_tab_make_font);
		makeFontTab.setOnClickListener(this);
		showFontTab = findViewById(R.id.activity_main_tab_show_font);
		showFontTab.setOnClickListener(this);
		useFontTab = findViewById(R.id.activity_main_tab_use_font);
		useFontTab.setOnClickListener(this);
		tipsLayout = findViewById(R.id.rl_main_tips);
		tipsFirst = findViewById(R.id.iv_main_tips_one);
		tipsSecond = findViewById(R.id.iv_main_tips_two);
		tipsThird = findViewById(R.id.iv_main_tips_three);
		tipsLayout.setOnClickListener(this);
		updateTabSelection();
	}

	private void handleDeepLink() {
		if (getIntent() != null && getIntent().getData() != null
				&& !getIntent().getData().getPathSegments().isEmpty()) {
			updateTabSelection();
			Intent intent = new Intent(this, ActivityBannerEvent.class);
			intent.putExtra("actID", getIntent().getData().getPathSegments().get(0))
			.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	
	private void handleSplashIntent(Intent intent) {
		SplashBean splash = (SplashBean) intent.getSerializableExtra("splashBean");
		if (splash != null) {
			if ("-1".equals(splash.getN_status())) return;
			if (splash.getN_type() == 1) {/** 跳转url类型 */
				String url = splash.getAdurl();
				Intent i = new Intent(this, EventShowActivty.class);
				i.putExtra("url", url);
				if (!TextUtils.isEmpty(splash.getTitle())) {
					i.putExtra("title", splash.getTitle());
				}
				startActivity(i);
			} else if (splash.getN_type() == 2) {/** 跳转活动类型 */
				if (splash.getJumpType() == 0) {
					HashMap<String, String> event_selecte = new HashMap<>();
					event_selecte.put("on_click_font_event", "闪屏页-" + splash.getAct_name());
					MobclickAgent.onEvent(this, EventReporter.eventNames[203], event_selecte);
				}
				if (splash.getAct_type() == 1) {
					startActivity(new Intent(this, ActivityBannerEvent.class).putExtra("actID", splash.getAdurl())
							.putExtra("actName", splash.getAct_name()));
				} else if (splash.getAct_type() == 2) {
					startActivity(new Intent(this, ActivityBannerActive.class).putExtra("actID", splash.getAdurl())
							.putExtra("actName", splash.getAct_name()));
				}
			} else if (splash.getN_type() == 3) {/** 跳转字作品详情 */
				FontApi.getInstance().getFontDetailInfo("" + UserInfo.getInstance().getUserId(), splash.getAdurl(), new FontApiCallback() {
					@Override
					public void onFontDetailResult(boolean success, FontDetailBean bean) {
						super.onFontDetailResult(success, bean);
						if (success && bean != null) {
							FontListItem fontListItem = bean.getInfo();
							FontDetailActivity.launch(ActivityMainNew.this, fontListItem.ziku_id, fontListItem.ziku_name,
									fontListItem.user_id, fontListItem.user_name, fontListItem.act_id, fontListItem.act_name);
						}
					}
				});
			} else if (splash.getN_type() == 4) {
				Logger.logDebug("ActivityMainNew", "splashBean.getN_type() == 4");
			} else if (splash.getN_type() == 5) {/** 跳转设计详情 */
				if (splash.getJumpType() == 0) {
					HashMap<String, String> event_selecte = new HashMap<>();
					event_selecte.put("on_click_product_event", "闪屏页-" + splash.getAct_name());
					MobclickAgent.onEvent(this, EventReporter.eventNames[203], event_selecte);
				}
				startActivity(new Intent(this, ActivityProductEvent.class).putExtra("actID", splash.getAdurl())
						.putExtra("actName", splash.getAct_name()));
			} else if (splash.getN_type() == 6) { //奖项详情
				if (splash.getJumpType() == 0) {
					HashMap<String, String> event_selecte = new HashMap<>();
					event_selecte.put("on_click_award_event", "闪屏页-" + splash.getAct_name());
					MobclickAgent.onEvent(this, EventReporter.eventNames[203], event_selecte);
				}
				startActivity(new Intent(this, ActivityAwardEvent.class).putExtra("actID", splash.getAdurl())
						.putExtra("actName", splash.getAct_name()));
			} else if (splash.getN_type() == 10) {
				startActivity(new Intent(this, ActivityMainApplySign.class));
			} else if(splash.getN_type() == 11){//调转字稿详情
				FontApi.getInstance().getFontDetailInfo("" + UserInfo.getInstance().getUserId(), splash.getAdurl(), new FontApiCallback() {
					@Override
					public void onFontDetailResult(boolean success, FontDetailBean bean) {
						super.onFontDetailResult(success, bean);
						if (success && bean != null) {
							FontListItem fontListItem = bean.getInfo();
							try {
								FontDraftDetailActivity.launch(ActivityMainNew.this, "" + fontListItem.ziku_id, fontListItem.ziku_name,
										fontListItem.act_id, fontListItem.act_name, fontListItem.ziku_bigpic,
										fontListItem.user_name, fontListItem.complete_count,
										Integer.parseInt(fontListItem.user_id));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			} else {
				ToastUtil.showIn(this, "您的版本过低，无法参与当前活动", ToastUtil.defaultDuration);
			}
		}
	}

	private void handleProductIntent(Intent intent) {
		try {
			productionId = intent.getStringExtra("production_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (productionId != null) {
			startActivity(new Intent(this, ProductDetailActivity.class).putExtra("production_id", productionId));
		}
	}
	private String productionId;

	private void handleHomePageIntent(Intent intent) {
		try {
			targetUserId = intent.getStringExtra("target_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (targetUserId != null) {
			startActivity(new Intent(this, ActivityHomePage.class).putExtra("isSelf", Integer.parseInt(targetUserId)
					== UserInfo.getInstance().getUserId()).putExtra("targetUserId", Integer.parseInt(targetUserId)));
		}
	}
	private String targetUserId;

	private void scheduleStartupTasks() {
		postOnMainThreadDelayed(new Runnable() {
			@Override
			public void run() {
				FontConfig.getInstance().setReloadDelayFragment(true);
				PressureSupport.getInstance().checkPressFromServer();
			}
		}, 3000);
	}
	
	// Users whose tab state is still "0" must accept the protocol dialog before the guide tips are shown.
	public void handleSignInPrompt (final boolean assistant) {
		pendingAssistant = assistant;
		if (!TextUtils.isEmpty(UserInfo.getInstance().getRegion()) 
				&& UserInfo.getInstance().getRegion().equalsIgnoreCase("0")) {
			if (FontConfig.getInstance().isPersonalPrivacyPolicyShowed()) {
				ApiManager.getInstance().updateTabState(UserInfo.getInstance().getUserId(), new ResultCallback<Boolean>() {
					@Override
					public void onSuccess(Boolean t) {
						UserInfo.getInstance().setRegion("1");
					}

					@Override
					public void onFailure(String err) {
					}
				});
				showNewUserTips(assistant);
			} else {
				ProtocolDialog.ProtocolDialogBuilder builder = new ProtocolDialog.ProtocolDialogBuilder(this);
				builder.setCancelable(false).setPositiveButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						ProgressDialogHelper.getInstance().show(ActivityMainNew.this, "", false, true, null, null);
						ApiManager.getInstance().updateTabState(UserInfo.getInstance().getUserId(), new ResultCallback<Boolean>() {
							@Override
							public void onSuccess(Boolean t) {
								FontConfig.getInstance().setPersonalPrivacyPolicyShowed(true);
								UserInfo.getInstance().setRegion("1");
								dialog.dismiss();
								ProgressDialogHelper.getInstance().dismiss();
								showNewUserTips(assistant);
							}

							@Override
							public void onFailure(String err) {
								dialog.dismiss();
								ProgressDialogHelper.getInstance().dismiss();
							}
						});
					}
				}).setNegativeButton(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityStack.finishAll();
					}
				}).build().show();
			}
		} else {
			FontConfig.getInstance().setPersonalPrivacyPolicyShowed(true);
			showNewUserTips(assistant);
		}
	}
	
	private void showNewUserTips(boolean assistant) {
		int userId = UserInfo.getInstance().getUserId();
		if (!FontConfig.getInstance().isPersonalMainTipsShowed(userId)) {
			tipsLayout.setVisibility(View.VISIBLE);
			tipsFirst.setVisibility(View.VISIBLE);
		} else if (assistant) {
			showAssistantTips();
		}
	}

	private void showNavigationOnce() {
		if (!FontConfig.getInstance().isPersonalNavigationShowed()) {
			FontConfig.getInstance().setPersonalNavigationShowed(true);
			startActivity(new Intent(this, ActivityNavigation.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slowly_alpha_out);
		}
	}
	
	private void updateTabSelection() {
		switch (viewPager.getCurrentItem()) {
		case 0:
			makeFontTab.setSelected(true);
			showFontTab.setSelected(false);
			useFontTab.setSelected(false);
			break;
		case 1:
			makeFontTab.setSelected(false);
			showFontTab.setSelected(true);
			useFontTab.setSelected(false);
			break;
		case 2:
			makeFontTab.setSelected(false);
			showFontTab.setSelected(false);
			useFontTab.setSelected(true);
			break;
		default:
			break;
		}
	}
	
	private void selectTab(int position) {
		if (viewPager.getCurrentItem() != position) {
			viewPager.setCurrentItem(position, false);
			updateTabSelection();
		} else {
			switch (position) {
			case 0:
				((MakeFontFragment) fragments.get(0)).scrollToTop();
				break;
			case 1:
				((MainFontsFragment) fragments.get(1)).scrollToTop();
				break;
			case 2:
				((UseFontsFragment) fragments.get(2)).resetHeader();
				break;
			default:
				break;
			}
		}
	}
	
	public void setupSlidingPane() {
		mainHelper.checkUpdate();
	}

	public int getCurrentTab() {
		return viewPager.getCurrentItem();
	}
	
	public void refreshUserInfo() {
		if (UserInfo.getInstance().getUserId() > 0) {
			ApiManager.getInstance().getUserInfo("" + UserInfo.getInstance().getUserId(), new ResultCallback<UserItem>() {
				@Override
				public void onSuccess(UserItem t) {
					if (!ActivityStack.containsSameActivity(ActivityMainNew.this)) {
						return;
					}
					UserInfo.getInstance().setPhoneNumber(t.userName);
					UserInfo.getInstance().setAccessToken(t.userHeadImage);
					UserInfo.getInstance().setEmail(t.userSign);
					UserInfo.getInstance().setFontCount(t.fontCount);
					UserInfo.getInstance().setProductionCount(t.productionCount);
					UserInfo.getInstance().setRegion(t.userTab);
					UserInfo.getInstance().setFollowedCount(t.userFollowedCount);
					UserInfo.getInstance().setFollowCount(t.userFollowCount);
					UserInfo.getInstance().setTotalZanCount(t.userTotalZanCount);
					UserInfo.getInstance().setTotalWriteFontCount(t.totalWriteFontCount);
					UserInfo.getInstance().setContinueSignCount(t.continueSignCount);
					UserInfo.getInstance().setSignStatus(t.signStatue);
				}

				@Override
				public void onFailure(String err) {
				}
			});
		}
	}
	
	private void loadMessageCounts(boolean clearCach) {
		if (clearCach) {
			MessageNewCount clearInfo = new MessageNewCount();
			clearInfo.assist_new = 0;
			clearInfo.zikumake_new = 0;
			clearInfo.zan_new = 0;
			clearInfo.gz_new = 0;
			applyMessageCounts(clearInfo);
		}
		if (UserInfo.getInstance().getUserId() > 0) {
			String userId = String.valueOf(UserInfo.getInstance().getUserId());
			String assistantLastTime = PreferencesUtil.getString(ActivityMainNew.this, "msg_assistant_first_item_date" + userId, "");
			String fontMakeLastTime = PreferencesUtil.getString(ActivityMainNew.this, "msg_font_make_first_item_id" + userId, "");
			String likeLastTime = PreferencesUtil.getString(ActivityMainNew.this, "msg_like_first_item_id" + userId, "");
			String attentionLastTime = PreferencesUtil.getString(ActivityMainNew.this, "msg_follow_first_item_date" + userId, "");
			MessageApiClient.getInstance().getNewMessageCount(UserInfo.getInstance().getUserId(), assistantLastTime, fontMakeLastTime, likeLastTime, attentionLastTime, new ResultCallback<MessageNewCount>() {

				@Override
				public void onSuccess(MessageNewCount t) {
					if (t == null) return;
					messageCount = t;
					if (t.is_sign != null) {
						signedToday = t.is_sign.equals("1");
					}
					setUnreadBadge(t.getTotalNum() > 0);
					applyMessageCounts(t);
					EventBus.getDefault().post(messageCount);
				}

				@Override
				public void onFailure(String err) {
					
				}
			});
		}
	}
	
	private void updateFragmentBadges() {
		int userId = UserInfo.getInstance().getUserId();
		int localCount = PreferencesUtil.getInt(this, "msg_assistant_new_count" + userId, 0)
				+ PreferencesUtil.getInt(this, "msg_font_make_new_count" + userId, 0)
				+ PreferencesUtil.getInt(this, "msg_like_new_count" + userId, 0)
				+ PreferencesUtil.getInt(this, "msg_follow_new_count" + userId, 0);
		if (fragments.get(0) instanceof MakeFontFragment) {
			((MakeFontFragment) fragments.get(0)).updateUnreadVisibility(localCount);
		}
		if (fragments.get(1) instanceof MainFontsFragment) {
			((MainFontsFragment) fragments.get(1)).setUnreadCount(localCount);
		}
		if (fragments.get(2) instanceof UseFontsFragment) {
			((UseFontsFragment) fragments.get(2)).updateUnreadCount(localCount);
		}
	}
	
	private void applyMessageCounts(MessageNewCount info) {
		String userId = String.valueOf(UserInfo.getInstance().getUserId());
		PreferencesUtil.putInt(ActivityMainNew.this, "msg_assistant_new_count" + userId, info.assist_new);
		PreferencesUtil.putInt(ActivityMainNew.this, "msg_font_make_new_count" + userId, info.zikumake_new);
		PreferencesUtil.putInt(ActivityMainNew.this, "msg_like_new_count" + userId, info.zan_new);
		PreferencesUtil.putInt(ActivityMainNew.this, "msg_follow_new_count" + userId, info.gz_new);
		
		if (fragments.get(0) instanceof MakeFontFragment) {
			((MakeFontFragment) fragments.get(0)).updateUnreadVisibility(info.getTotalNum());
		}
		if (fragments.get(1) instanceof MainFontsFragment) {
			((MainFontsFragment) fragments.get(1)).setUnreadCount(info.getTotalNum());
		}
		if (fragments.get(2) instanceof UseFontsFragment) {
			((UseFontsFragment) fragments.get(2)).updateUnreadCount(info.getTotalNum());
		}
	}

	public void setUnreadBadge(boolean visible) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_main_tab_make_font:
			selectTab(0);
			EventReporter.reportEvent(this, null, 130);
			break;
		case R.id.activity_main_tab_show_font:
			selectTab(1);
			EventReporter.reportEvent(this, null, 9);
			assistantView.setVisible(false);
			break;
		case R.id.activity_main_tab_use_font:
			selectTab(2);
			assistantView.setVisible(false);
			break;
		case R.id.rl_main_tips:
			// Steps through the three guide overlays one tap at a time
			if (tipsFirst.isShown()) {
				tipsFirst.setVisibility(View.GONE);
				tipsSecond.setVisibility(View.VISIBLE);
				EventReporter.reportEvent(this, null, 289);
			} else if (tipsSecond.isShown()) {
				tipsSecond.setVisibility(View.GONE);
				tipsThird.setVisibility(View.VISIBLE);
				EventReporter.reportEvent(this, null, 290);
			} else if (tipsThird.isShown()) {
				tipsThird.setVisibility(View.GONE);
				tipsLayout.setVisibility(View.GONE);
				FontConfig.getInstance().setPersonalMainTipsShowed(UserInfo.getInstance().getUserId(), true);
				EventReporter.reportEvent(this, null, 291);
				if (pendingAssistant) {
					showAssistantTips();
				}
			}
			break;
		}
	}
	
	public void showAssistantTips() {
		if (viewPager.getCurrentItem() != 0) return;
		if (PreferencesUtil.getBoolean(MainApplication.getInstance(), "main_assistant_first" + UserInfo.getInstance().getUserId(), false)) {
			if (!PreferencesUtil.getBoolean(MainApplication.getInstance(), "main_assistant_second" + UserInfo.getInstance().getUserId(), false) && !TimeUtil.getCurrentDate()
					.equals(PreferencesUtil.getString(MainApplication.getInstance(), "main_assistant_first_show_date" + UserInfo.getInstance().getUserId(), TimeUtil.getCurrentDate()))) {
				assistantView.show(2);
				PreferencesUtil.putBoolean(MainApplication.getInstance(), "main_assistant_second" + UserInfo.getInstance().getUserId(), true);
				EventReporter.reportEvent(this, null, 294);
			}
		} else {
			assistantView.show(1);
			PreferencesUtil.putBoolean(MainApplication.getInstance(), "main_assistant_first" + UserInfo.getInstance().getUserId(), true);
			PreferencesUtil.putString(MainApplication.getInstance(), "main_assistant_first_show_date" + UserInfo.getInstance().getUserId(), TimeUtil.getCurrentDate());
			EventReporter.reportEvent(this, null, 293);
		}
	}
	
	@Subscribe
	public void onEvent(FontEvents.TextEvent event) {
		new AppScoreReminderDialog().withTitle("邀请您给手迹造字评分")
				.withMessage("给手迹造字一些的鼓励，让我们能更快乐的一起玩耍。")
				.withNegativeButton(0, "去吐槽")
				.withPositiveButton(1, "去表扬")
				.withCloseButton(true)
				.setDialogListener(new BaseDialogFragment.ResultListener() {
					
					@Override
					public void onDialogResult(int which) {
						if (!MarketUtils.openMarketApp()) {
							ToastUtil.show("手机未安装任何应用市场");
						}
					}
				})
				.show(this);
	}
	
}
