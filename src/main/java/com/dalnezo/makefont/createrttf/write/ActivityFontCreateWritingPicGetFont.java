/*
 * Shows the generation status of a handwritten font and drives the request to turn its written
 * characters into a font. onCreate reads the font from the launching intent and fills the
 * counters. loadFontState then fetches the server state and loadQueueNum the queue position, and
 * only after both may a direct-generate request fire, because onGenerateClick reads fontState. A
 * generate click runs checkAndSubmit, which checks the phone binding. checkUploadState then either
 * submits the goal at once or pushes pending character images through the shared UploadQueue,
 * whose uploadListener reports each finished task to the server and submits once nothing is left.
 */
package com.dalnezo.makefont.createrttf.write;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.WrittenCharsKey;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.base.dialog.BaseDialogFragment;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.FontQueueNumList;
import com.dalnezo.makefont.commbean.PersonalFontCreatePostAliyunUploadInfoResult;
import com.dalnezo.makefont.commbean.UserTelBindStateResult;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commutil.StringUtil;
import com.dalnezo.makefont.commutil.http.HttpTextUtil;
import com.dalnezo.makefont.commview.CancelableOneButtonDialog;
import com.dalnezo.makefont.commview.ProgressDialogHelper;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.commview.TwoButtonCancelNetDialog;
import com.dalnezo.makefont.commview.dialog.CommonDialog;
import com.dalnezo.makefont.createrttf.FontButtonState;
import com.dalnezo.makefont.createrttf.FontOpenHelper;
import com.dalnezo.makefont.createrttf.commpaylogic.FontCreatePayLogic;
import com.dalnezo.makefont.createrttf.database.TtfDatabase;
import com.dalnezo.makefont.createrttf.write.view.ProgressDialogBuilder;
import com.dalnezo.makefont.javaBean.FontDir;
import com.dalnezo.makefont.javaBean.FontItem;
import com.dalnezo.makefont.javaBean.FontStateBean;
import com.dalnezo.makefont.main.ActivityMainNew;
import com.dalnezo.makefont.main.eventbus.FontEvents;
import com.dalnezo.makefont.personal.ActivityForcedPhoneNumBinding;
import com.dalnezo.makefont.settings.SignInActivity;
import com.dalnezo.makefont.upload.UploadListener;
import com.dalnezo.makefont.upload.UploadQueue;
import com.dalnezo.makefont.upload.UploadTask;

public class ActivityFontCreateWritingPicGetFont extends BaseActivity implements View.OnClickListener {

	private final String tag = this.getClass().getSimpleName();
	private LinearLayout headLeftLayout;// 左上角返回布局
	private TextView fontNameTv; // 字体名称
	private TextView targetNumTv;
	private TextView leftGenNumTv;
	private TextView commonNumTv;
	private TextView gapNumTv;
	private Button fontStatusDescBt;
	private LinearLayout bottomGuideBar;
	private Button fontStateChangeBt; // 字体状态变更按钮
	private Button downloadTtfBt; // 下载TTF字体按钮

	private FontStateBean fontState;
	private int userId;
	private int fontId;
	private String fontName;
	private int hadWrittenNum;
	/**
	 * Character count required before generation can be requested; it drives the remaining-count
	 * text and is sent as the goal in submitFont.
	 */
	private int targetCount = 100; // 申请生成所需的字数
	/**
	 * Set from the intent; continueDirectGenerate clears it before acting, so the automatic
	 * generate runs at most once per screen.
	 */
	private boolean directlyGenerate = false;
	/**
	 * Set by lockButtons and cleared by unlockButtons or on failure paths; checkAndSubmit returns
	 * early while it is true, which blocks a second submission.
	 */
	private boolean uploading = false; // 正在提交，防止重复点击
	private FontOpenHelper fontDownloadHelper;

	private RelativeLayout contentLayout;
	private RelativeLayout noNetLayout;
	private RelativeLayout wrongDataLayout;
	/**
	 * Queue position string from the server, null until loadQueueNum succeeds with an index; read
	 * by updateGenerateButton and by the success message in submitFont.
	 */
	private String queueNum;

	/**
	 * The order matters: intent data must be read before initViews shows the name and counts, and
	 * listeners are bound before loadFontState so the buttons start disabled until the state
	 * arrives.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_writingpic_getfont);
	    setViewMarginBottomToFixNavigationBar(findViewById(R.id.lv_main));

        initIntentData();
        initViews();
        bindClickListeners();

        loadFontState();
    }

	/**
	 * Reads the FontItem and counts from the extras. When no font id is parsed, fontId stays 0 and
	 * finish() is requested; finish only schedules closing, so the remaining setup in onCreate
	 * still runs. The id string goes through Integer.parseInt, so a non-numeric id throws
	 * NumberFormatException.
	 */
	private void initIntentData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			FontItem fontBean = (FontItem) bundle.getSerializable("font_bean");
			if(fontBean != null){
				fontId = Integer.parseInt(fontBean.getFontId());
				fontName = fontBean.getFontName();
				hadWrittenNum = bundle.getInt("had_write_num");
				directlyGenerate = bundle.getBoolean("directly_generate");
			}
		}
		if(fontId == 0){
			finish();
		}
		fontDownloadHelper = new FontOpenHelper(this);
		userId = UserInfo.getInstance().getUserId();
	}

	/**
	 * Binds views and shows the local written count and the gap to targetCount. With targetCount
	 * 100 and 60 written the gap shows 40; with 120 written it shows 0 and the two remaining-count
	 * views are hidden.
	 */
	private void initViews() {
		headLeftLayout = (LinearLayout) findViewById(R.id.head_left_layout);
		fontNameTv = (TextView) findViewById(R.id.font_name_tv);
		targetNumTv = (TextView) findViewById(R.id.target_num_tv);
		leftGenNumTv = (TextView) findViewById(R.id.left_gen_num_tv);
		commonNumTv = (TextView) findViewById(R.id.tv_common_num);
		gapNumTv = (TextView) findViewById(R.id.gap_num_tv);
		fontStatusDescBt = (Button) findViewById(R.id.font_status_desc_bt);
		bottomGuideBar = (LinearLayout) findViewById(R.id.layout_bottom_guide_bar_rl);
		fontStateChangeBt = (Button) findViewById(R.id.font_state_change_deal_bt);
		downloadTtfBt = (Button) findViewById(R.id.down_load_ttf_bt);
		contentLayout = (RelativeLayout) findViewById(R.id.content_rl);
		noNetLayout = (RelativeLayout) findViewById(R.id.no_net_rl);
		wrongDataLayout = (RelativeLayout) findViewById(R.id.wrong_data_rl);
		
		fontNameTv.setText(fontName);
		
		targetNumTv.setText(getString(R.string.get_font_complete_font_num,
			""+hadWrittenNum));
		if(hadWrittenNum >= targetCount){
			gapNumTv.setText(getString(R.string.get_font_complete_font_num,
					"0"));
			findViewById(R.id.ll_num_left).setVisibility(View.GONE);
			findViewById(R.id.view_num_left).setVisibility(View.GONE);
		}else{
			int gapNum = targetCount - hadWrittenNum;
			gapNumTv.setText(getString(R.string.get_font_complete_font_num,
					""+gapNum));

		}
		targetNumTv.setText(getString(R.string.get_font_complete_font_num,
				""+hadWrittenNum));

	}
	/**
	 * Both generate buttons start disabled so nothing can be submitted before fontState is loaded.
	 */
	private void bindClickListeners() {
		headLeftLayout.setOnClickListener(this);
		fontStatusDescBt.setOnClickListener(this);
		fontStatusDescBt.setEnabled(false);
		fontStateChangeBt.setOnClickListener(this);
		fontStateChangeBt.setEnabled(false);
		downloadTtfBt.setOnClickListener(this);
		noNetLayout.setOnClickListener(this);
		wrongDataLayout.setOnClickListener(this);
		findViewById(R.id.tv_sign_in).setOnClickListener(this);
	}

	/**
	 * Releases the font download helper and stops the shared UploadQueue when this screen is
	 * destroyed.
	 */
	@Override
    protected void onDestroy() {
	    super.onDestroy();
		fontDownloadHelper.release();
		UploadQueue.getInstance().stop();
    }
	
	@Override
	protected boolean enableSlidingPane() {
		return true;
	}

	/**
	 * Without a network it only shows the no-network layout, and tapping that layout calls this
	 * again. Otherwise it fetches the font state behind a progress dialog. Each callback returns
	 * early when this activity is no longer in ActivityStack, so a late response does not touch a
	 * closed screen.
	 */
	private void loadFontState(){
		if (NetworkUtil.isNetworkAvailable(this)){
			ProgressDialogHelper.getInstance().show(this, "", false, true, null, null);
			FontApiClient.getInstance().getFontState(fontId,
					new ResultCallback<FontStateBean>() {
				
				@Override
				public void onSuccess(final FontStateBean bean) {
					if(!ActivityStack.containsSameActivity(ActivityFontCreateWritingPicGetFont.this)){
						return;
					}
					ProgressDialogHelper.getInstance().dismiss();
					showContent();
					fontState = bean;
					// The server counts replace the placeholders, and the agreement flag is cached
					// as true only when isRead is "1", compared case-insensitively.
					leftGenNumTv.setText(getString(R.string.app_int_as_string, "" + fontState.getCount()));
					commonNumTv.setText(getString(R.string.app_int_as_string, "" + fontState.getCommonCount()));
					FontConfig.getInstance().setFontCreateAgreementDlgShowed(userId, fontId, "1".equalsIgnoreCase(bean.getIsRead()));
					fontNameTv.setText(bean.getFontName());
					// When isTtf is 1 the bottom bar with fontStateChangeBt is shown; any other
					// value shows fontStatusDescBt instead, and applyFontState is given whichever
					// button is visible.
					if(bean.getIsTtf() == 1){
						bottomGuideBar.setVisibility(View.VISIBLE);
						fontStatusDescBt.setVisibility(View.GONE);
						FontButtonState.applyFontState(bean,
								fontStateChangeBt, targetCount, hadWrittenNum );
					}else{
						bottomGuideBar.setVisibility(View.GONE);
						fontStatusDescBt.setVisibility(View.VISIBLE);
						FontButtonState.applyFontState(bean,
								fontStatusDescBt, targetCount, hadWrittenNum );
					}

					// With both counts at zero or below the texts are reset, and loadQueueNum
					// later leaves them as they are because it relabels only when a count remains.
					if(fontState.getCount() <= 0 && fontState.getCommonCount() <= 0){
						FontButtonState.resetButtonText(fontStatusDescBt);
						FontButtonState.resetButtonText(fontStateChangeBt);
					}
					// The queue query state is isTtf plus one, for example 1 when isTtf is 0 and 2
					// when it is 1.
					loadQueueNum(bean.getIsTtf() + 1);
				}
				
				@Override
				public void onFailure(String error) {
					if(!ActivityStack.containsSameActivity(ActivityFontCreateWritingPicGetFont.this)){
						return;
					}
					ProgressDialogHelper.getInstance().dismiss();
					showLoadError();
				}
			});
		}else{
			showNoNet();
		}
	}

	/**
	 * Fetches the queue position. Success and failure both end in continueDirectGenerate, so a
	 * pending direct generate still runs when the lookup fails. This is only called after
	 * fontState is set, so onGenerateClick can read it safely from here.
	 */
	private void loadQueueNum(int state) {
		ProgressDialogHelper.getInstance().show(this, "", false, true, null, null);
		FontApiClient.getInstance().getFontQueueNum(fontId, state,
				new ResultCallback<FontQueueNumList > (){

					@Override
					public void onSuccess(FontQueueNumList data) {
						if(!ActivityStack.containsSameActivity(ActivityFontCreateWritingPicGetFont.this)){
							return;
						}
						ProgressDialogHelper.getInstance().dismiss();

						if(data.data != null){
							if(data.data.indexNumber != null){
								queueNum = data.data.indexNumber;
								Logger.logError("qhp","queueNum = " + queueNum);
								// Buttons are relabelled with the queue position only when
								// generations remain, matching the text reset done in
								// loadFontState for zero counts.
								if (fontState.getCount() > 0
										|| fontState.getCommonCount() > 0) {
									updateGenerateButton(fontStatusDescBt);
									updateGenerateButton(fontStateChangeBt);
								}
							}
						}
						continueDirectGenerate();
					}

					@Override
					public void onFailure(String error) {
						if(!ActivityStack.containsSameActivity(ActivityFontCreateWritingPicGetFont.this)){
							return;
						}
						ProgressDialogHelper.getInstance().dismiss();
						continueDirectGenerate();
					}
				});
	}
	
	/**
	 * Only a button whose text starts with the three characters 生成中 is changed, and it is then
	 * disabled. queueNum "0" selects the upcoming text and "-1" the being-generated text. Any
	 * other value, such as "5", is put into the waiting text.
	 */
	private void updateGenerateButton(
			Button button) {
		if(button.getText().toString().substring(0, 3).equals("生成中")){
			if(queueNum.equalsIgnoreCase("0")){
				button.setText(getString(R.string.get_font_in_the_generated_upcoming));
			}else if(queueNum.equalsIgnoreCase("-1")){
				button.setText(getString(R.string.get_font_in_the_generated_being));
			}else{
				button.setText(getString(R.string.get_font_in_the_generated_wait,queueNum));
			}
			button.setEnabled(false);
		}
	}
	
	/**
	 * The three show methods keep exactly one of the content, no-network and error layouts
	 * visible.
	 */
	private void showContent(){
		contentLayout.setVisibility(View.VISIBLE);
		noNetLayout.setVisibility(View.GONE);
		wrongDataLayout.setVisibility(View.GONE);
	}
	
	private void showLoadError(){
		contentLayout.setVisibility(View.GONE);
		noNetLayout.setVisibility(View.GONE);
		wrongDataLayout.setVisibility(View.VISIBLE);
	}
	private void showNoNet(){
		contentLayout.setVisibility(View.GONE);
		noNetLayout.setVisibility(View.VISIBLE);
		wrongDataLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Clears the flag before calling onGenerateClick, so later reloads of the state, such as after
	 * returning from sign-in, do not start another generate.
	 */
	private void continueDirectGenerate() {
		if(directlyGenerate){
			directlyGenerate = false;
			onGenerateClick();
		}
	}

	/**
	 * Shared entry for both generate buttons and the direct-generate path. With no remaining count
	 * and no common count it only shows the notice dialog; otherwise it runs the checks in
	 * checkAndSubmit.
	 */
	private void onGenerateClick() {
		if(fontState.getCount() <= 0 && fontState.getCommonCount() <= 0){
			showNoCountDialog();
		}else{
			checkAndSubmit();
		}
	}

	/**
	 * Asks the server to generate the font with targetCount as the goal, behind a progress dialog.
	 */
	private void submitFont() {
		ProgressDialogHelper.getInstance().show(this, "", false, true, null, null);
		FontApiClient.getInstance().submitFontGoal(fontId + "", userId + "", targetCount + "", new FontApiClient.CommRequestCallback() {
			@Override
			public void onSuccess(CommRequestResponse crr) {
				// The ready flag, the list-update broadcast and the TextEvent are sent before the
				// ActivityStack check, so other screens learn of the request even if this one has
				// closed.
				AppConfig.isReady = true;
				Intent mIntent = new Intent();
				mIntent.setAction("update_font_list");
				sendBroadcast(mIntent);
				org.greenrobot.eventbus.EventBus.getDefault().post(new FontEvents.TextEvent(String.valueOf(fontId)));
				// 申请制作成功
				if(!ActivityStack.containsSameActivity(ActivityFontCreateWritingPicGetFont.this)){
					return;
				}
				// On success uploading is cleared but both buttons stay disabled, so the same font
				// cannot be submitted again from this screen.
				ProgressDialogHelper.getInstance().dismiss();
				uploading = false;
				fontStateChangeBt.setEnabled(false);
				fontStatusDescBt.setEnabled(false);

				// The message is built from the queue position loaded earlier and the local
				// written count; queueNum is still null here if the queue lookup failed or
				// returned no index.
				String message = FontCreatePayLogic.buildWaitQueueMessage(queueNum, hadWrittenNum);

				CommonDialog commonDialog = new CommonDialog();
				commonDialog.withTitle("字体制作申请成功")
						.withMessage(message)
						.withPositiveButton(0, "返回首页")
						.withNegativeButton(1,
								"继续书写更多字")
						.setDialogListener(new BaseDialogFragment.ResultListener() {
							@Override
							public void onDialogResult(int which) {
								// Button id 1 is the continue-writing choice and only closes this
								// screen with a slide-out. Id 0 returns home by finishing every
								// activity except ActivityMainNew.
								if (which == 1) {
									finish();
									overridePendingTransition(R.anim.fast_alpha_in, R.anim.slide_out_right);
								} else {
									ActivityStack.finishAllExcept(ActivityMainNew.class);
								}
							}
						}).setCancelable(false);
				commonDialog.show(ActivityFontCreateWritingPicGetFont.this);
			}

			@Override
			public void onFailure(CommRequestResponse crr) {
				if(!ActivityStack.containsSameActivity(ActivityFontCreateWritingPicGetFont.this)){
					return;
				}
				// Result "3" (too few finished characters) and any unknown failure unlock the
				// buttons for a retry. Result "4" (already generating) only shows a toast and
				// leaves the buttons locked.
				ProgressDialogHelper.getInstance().dismiss();
				// 字体完成字数不足
				if (crr != null && "3".equals(crr.result)) {
					Logger.logError("", "字体完成字数不足，当前完成字数" + crr.complete_count + "个字");
					unlockButtons();
					ToastUtil.showResIn(ActivityFontCreateWritingPicGetFont.this, R.string.personalfont_fontcreate_upload_info_not_complete, ToastUtil.defaultDuration);
				} else if (crr != null && "4".equals(crr.result)) {
					Logger.logError("", "字体已经处于生成中");
					ToastUtil.showIn(ActivityFontCreateWritingPicGetFont.this,
							"字体已经处于生成中，请勿重复点击", ToastUtil.defaultDuration);
				} else {
					unlockButtons();
					ToastUtil.showResIn(ActivityFontCreateWritingPicGetFont.this, R.string.network_bad, ToastUtil.defaultDuration);
				}
			}
		});
    }

    /**
     * Shows the upload progress dialog and hands this font's remote paths and its local character,
     * config and writing locations to UploadQueue. The dialog is created once and reused. Its
     * close listener pauses the queue, unlocks the buttons and shows a cancel toast.
     */
    void setupSlidingPane() {
		if (uploadDialog == null) {
			uploadDialog = new ProgressDialogBuilder().createDialog(ActivityFontCreateWritingPicGetFont.this, 2, true,
					new ProgressDialogBuilder.CloseListener() {
						@Override
						public void onClose() {
							uploadDialog.dismiss();
							UploadQueue.getInstance().pause();
							unlockButtons();
							ToastUtil.showResIn(
									ActivityFontCreateWritingPicGetFont.this,
									R.string.personalfont_fontcreate_upload_cancel,
									ToastUtil.longDuration);
						}
					});
			uploadDialog.setCancelable(false);
		}
		if (!uploadDialog.isShowing()) {
			uploadDialog.show();
		}

		// uploadListener receives each task's result; it runs the next task, or submits the font
		// when the queue is empty and the counts allow it.
		UploadQueue.getInstance().addListener(uploadListener);
		UploadQueue.getInstance().submitUpload(userId, fontId,
				FontConfig.getInstance().getWritingPicAliyunPath(userId, fontId),
				FontConfig.getInstance().getWritingConfAliyunPath(userId, fontId),
				FontConfig.getInstance().getWritingHandWritingAliyunPath(userId, fontId),
				StoragePaths.getCharsDir(fontId + ""), StoragePaths.getConfigFile(fontId + ""),
				StoragePaths.getWritingDir(fontId + ""), false);
	}

    /**
     * Returns early when AppUtil.isRapidClick reports true. Both generate buttons share
     * onGenerateClick, the error and no-network layouts retry loadFontState, and sign-in uses
     * request 9990, which onActivityResult answers by reloading the state.
     */
    @Override
	public void onClick(View v) {
		if (AppUtil.isRapidClick()){
			return ;
		}
		switch (v.getId()) {
		case R.id.head_left_layout:
			finish();
			break;
		case R.id.font_status_desc_bt:
		case R.id.font_state_change_deal_bt:
			onGenerateClick();
			break;
		case R.id.down_load_ttf_bt:
			EventReporter.reportEvent(this, null, 174);
			fontDownloadHelper.loadFontDetail(fontId);
			break;
		case R.id.wrong_data_rl:
		case R.id.no_net_rl:
			loadFontState();
			break;
			case R.id.tv_sign_in:
				EventReporter.reportEvent(this, null, 184);
				openActivityForResult(SignInActivity.class, 9990);
				break;
		default:
			break;
		}
	}

	/**
	 * When buildDeletedCharsMessage reports deleted characters, it shows that text, recounts the
	 * written characters from TtfDatabase and returns without submitting. Otherwise, with a
	 * network and no upload in progress, it locks the buttons and checks the phone binding.
	 * Unbound users go to the binding screen with request 9998, bound users continue to
	 * checkUploadState, and an unknown state or a failed call shows a toast.
	 */
	private void checkAndSubmit() {
		String deletedChars = WriteFontDirLoader
				.buildDeletedCharsMessage(ActivityFontCreateWritingPicGetFont.this,
						userId, fontId);
		if (!HttpTextUtil.isEmpty(deletedChars)) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ToastUtil.showIn(
							ActivityFontCreateWritingPicGetFont.this,
							deletedChars, ToastUtil.longDuration);
				}
			});
			hadWrittenNum = TtfDatabase.getInstance().countWrittenCharsInTable(
					userId, fontId);
			targetNumTv.setText(getString(R.string.app_int_as_string,
					"" + hadWrittenNum));
			// Example: with 95 written after deletion and targetCount 100, the gap shows 5 and
			// both buttons are disabled; at 100 or more the text shows reached and the buttons are
			// not touched.
			if(hadWrittenNum >= targetCount){
				gapNumTv.setText("已达成");
			}else{
				int gapNum = targetCount - hadWrittenNum;
				gapNumTv.setText(getString(R.string.get_font_complete_font_num,
						"" + gapNum));
				fontStateChangeBt.setEnabled(false);
				fontStatusDescBt.setEnabled(false);
			}
			return;
		}
		if (NetworkUtil.isNetworkAvailable(this)) {
			if(uploading){
				return;
			}
			lockButtons();
			ProgressDialogHelper.getInstance().show(this, "", false, true, null, null);
			FontApiClient.getInstance().getUserTelBindState(userId,
					new ResultCallback<UserTelBindStateResult> (){

						@Override
						public void onSuccess(UserTelBindStateResult data) {
							if(!ActivityStack.containsSameActivity(ActivityFontCreateWritingPicGetFont.this)){
								return;
							}
							ProgressDialogHelper.getInstance().dismiss();
							if (data.isNotBinded()) {
								Intent mobileIntent = new Intent(ActivityFontCreateWritingPicGetFont.this, ActivityForcedPhoneNumBinding.class);
								startActivityForResult(mobileIntent, 9998);
							} else if (data.isBinded()) {
								checkUploadState();
							} else {
								ToastUtil.showIn(ActivityFontCreateWritingPicGetFont.this, "无法验证手机号是否绑定，请稍候再试", ToastUtil.longDuration);
							}
						}

						@Override
						public void onFailure(String error) {
							if(!ActivityStack.containsSameActivity(ActivityFontCreateWritingPicGetFont.this)){
								return;
							}
							ProgressDialogHelper.getInstance().dismiss();
							ToastUtil.showIn(ActivityFontCreateWritingPicGetFont.this,
									"无法验证手机号是否绑定，请稍候再试", ToastUtil.longDuration);
						}
					});
		} else {
			ToastUtil.showResIn(this, R.string.network_bad,
					ToastUtil.longDuration);
		}
	}

	/**
	 * lockButtons and unlockButtons always change the flag and both buttons together, so the
	 * uploading guard and the enabled state stay in step.
	 */
	private void lockButtons() {
		uploading = true;
		fontStateChangeBt.setEnabled(false);
		fontStatusDescBt.setEnabled(false);
	}
	
	private void unlockButtons(){
		uploading = false;
		fontStateChangeBt.setEnabled(true);
		fontStatusDescBt.setEnabled(true);
	}

	/**
	 * Upload progress dialog, created lazily by setupSlidingPane and dismissed by its close
	 * listener, by onUploadFailed or when the queue finishes.
	 */
	private Dialog uploadDialog;
	
	/**
	 * Request 1 with OK calls sendTtfByEmail on the download helper. Request 9998 with OK means
	 * the phone was bound, so the upload check resumes. Request 9990 only reloads the state. Any
	 * other result, including a cancelled binding, clears uploading and reloads the state.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent chooseData) {
		super.onActivityResult(requestCode, resultCode, chooseData);
		if (requestCode == 1
				&& resultCode == RESULT_OK) {
			fontDownloadHelper.sendTtfByEmail();
			return;
		}else if(resultCode == RESULT_OK && requestCode == 9998){
			checkUploadState();
			return;
		}else if(requestCode == 9990){
			loadFontState();
			return;
		}
		uploading = false;
		loadFontState();
	}

	/**
	 * Decides the next step from two local counts: the written characters and countFinishedChars,
	 * marked in the code as not yet uploaded. With nothing pending and at least targetCount
	 * written, it submits at once. With nothing pending but fewer written, it disables both
	 * buttons and shows a toast. Pending characters start an upload.
	 */
	private void checkUploadState() {
		if (!NetworkUtil.isNetworkAvailable(this)){
			uploading = false;
			showNoNet();
			return ;
		}
		int hadWrittenNum = TtfDatabase.getInstance().countWrittenCharsInTable(userId, fontId);
		int unUploadNum = TtfDatabase.getInstance().countFinishedChars(userId, fontId);// 未上传的字数
		Logger.logError("test", "unUploadCount = " + unUploadNum + "  hadWrittenNum = " + hadWrittenNum);
		if (unUploadNum == 0 && hadWrittenNum >= targetCount) {
			ActivityFontCreateWritingPic.hasUnsavedWriting = false;
			submitFont();
		} else if (unUploadNum == 0){
			uploading = false;
			fontStateChangeBt.setEnabled(false);
			fontStatusDescBt.setEnabled(false);
			ToastUtil.showResIn(ActivityFontCreateWritingPicGetFont.this, R.string.personalfont_fontcreate_upload_info_not_complete, ToastUtil.defaultDuration);
		}else if (unUploadNum > 0) {
			//上传
			String configPath = FontConfig.getInstance().getWritingConfAliyunPath(userId, fontId);
			String imagePath = FontConfig.getInstance().getWritingPicAliyunPath(userId, fontId);
			// Uploads need both remote paths cached in FontConfig. When one is empty they are
			// fetched with getFontDir first, only non-empty values are stored, and the upload
			// starts afterwards.
			if (configPath.length() > 0 && imagePath.length() > 0){
				// While the queue is already uploading, or with neither Wi-Fi nor mobile data, the
				// buttons are only unlocked.
				if (!UploadQueue.getInstance().isUploading()) {
					if (NetworkUtil.isWifi(MainApplication.getInstance())) {
						setupSlidingPane();
					} else if (NetworkUtil.isMobile(MainApplication.getInstance())) {

						// 移动网络下询问是否继续使用流量上传
						if (MainApplication.getInstance().getPendingValue() == 0
								|| MainApplication.getInstance().getPendingValue() == 1) {
							// On mobile data a pending value of 0 or 1 asks before using data:
							// declining stores 1 and unlocks, and accepting stores 2 and uploads.
							// Value 2 skips the question on later attempts.
							new TwoButtonCancelNetDialog.Builder(ActivityFontCreateWritingPicGetFont.this)
									.withNegativeButton("暂不使用", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											MainApplication.getInstance().setPendingValue(1);
											dialog.dismiss();
											unlockButtons();
										}
									}).withPositiveButton("继续使用", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									MainApplication.getInstance().setPendingValue(2);
									dialog.dismiss();
									setupSlidingPane();
								}
							}).withCancelable(false).create().show();
						} else if (MainApplication.getInstance().getPendingValue() == 2) {
							setupSlidingPane();
						}
					} else {
						unlockButtons();
					}

				}else {
					unlockButtons();
				}
			}else {
				FontApiClient.getInstance().getFontDir(fontId + "", new ResultCallback<FontDir>() {
					@Override
					public void onSuccess(FontDir data) {
						if(!ActivityStack.containsSameActivity(ActivityFontCreateWritingPicGetFont.this)){
							return;
						}
						if (data.getSmallImagePath() != null && data.getSmallImagePath().length() > 0){
							FontConfig.getInstance().setWritingPicAliyunPath(userId, fontId, data.getSmallImagePath());
						}
						if (data.getConfigPath() != null && data.getConfigPath().length() > 0){
							FontConfig.getInstance().setWritingConfAliyunPath(userId, fontId, data.getConfigPath());
						}
						if (data.getBackViewPath() != null && data.getBackViewPath().length() > 0){
							FontConfig.getInstance().setWritingHandWritingAliyunPath(userId, fontId, data.getBackViewPath());
						}
						setupSlidingPane();
					}

					@Override
					public void onFailure(String error) {
						if(!ActivityStack.containsSameActivity(ActivityFontCreateWritingPicGetFont.this)){
							return;
						}
						unlockButtons();
						ToastUtil.showResIn(ActivityFontCreateWritingPicGetFont.this, R.string.network_bad_null_refresh, ToastUtil.longDuration);
					}
				});
			}
		}
	}
	/**
	 * Shown when neither the remaining nor the common count is above zero; both the button and the
	 * close control only dismiss it.
	 */
	private void showNoCountDialog() {
		new CancelableOneButtonDialog.CancelableOneButtonDialogBuilder(
				ActivityFontCreateWritingPicGetFont.this)
				.setTitle("【温馨提示】")
				.setMessage("剩余生成字数为0，无法生成\n若有疑问，请联系管理员\nQQ群：123456789",
						Gravity.CENTER)
				.setTextSize(16)
				.setButton("我知道了",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						})
				.setCloseListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
					}
				}).setCancelable(false).build().show();
	}

	/**
	 * Reacts to UploadQueue results for a task. Its failure paths post their UI work with
	 * runOnUiThread.
	 */
	private UploadListener uploadListener = new UploadListener() {
		@Override
		public void onSuccess(int userId, int fontId) {
			// 传入的ID与当前字体不一致时按上传失败处理
			if (userId != ActivityFontCreateWritingPicGetFont.this.userId
			|| fontId != ActivityFontCreateWritingPicGetFont.this.fontId){
				onUploadFailed();
				return ;
			}
			Logger.logInfo(tag, "upload pics success ----->>>>>");
			// The head task is the one just uploaded. Its charCodes and charNames sizes add up to
			// the picture count; for example, 4 codes and 4 names report 8.
			final UploadTask uploadTask = UploadQueue.getInstance().peekTask();
			String chars = StringUtil.joinRecent(uploadTask.charNames);

			final int totalPicsCount = uploadTask.charCodes.size() + uploadTask.charNames.size();

			// A per-font counter kept in preferences; it is sent with the report and reset to 0
			// once the server accepts it.
			int userChangeFontCreateCount = PreferencesUtil.getInt(ActivityFontCreateWritingPicGetFont.this, WrittenCharsKey.WRITTEN_CHARS_KEY + "_" + fontId, 0);

			FontApiClient.getInstance().uploadPersonalFontResult( userId, fontId,
					chars, totalPicsCount, 1 , userChangeFontCreateCount, new ResultCallback<PersonalFontCreatePostAliyunUploadInfoResult>() {
						@Override
						public void onSuccess(PersonalFontCreatePostAliyunUploadInfoResult data) {
							if(!ActivityStack.containsSameActivity(ActivityFontCreateWritingPicGetFont.this)){
								return;
							}
							// Only result "0" counts as accepted. The counter and the
							// new-character list are reset, the update time is stored, the task's
							// characters are updated in TtfDatabase and the task is removed. Any
							// other result goes to onUploadFailed.
							if (data.getResult() != null && data.getResult().equalsIgnoreCase("0")){
								// 更新字体制作状态
								PreferencesUtil.putInt(ActivityFontCreateWritingPicGetFont.this, WrittenCharsKey.WRITTEN_CHARS_KEY + "_" + fontId, 0);
								PreferencesUtil.putString(ActivityFontCreateWritingPicGetFont.this, "new_written_chars_" + fontId, "");
								FontConfig.getInstance().setFontCreateUpdateTime(userId, fontId, data.getDate());
								UploadTask currentTask = UploadQueue.getInstance().peekTask();
								if (currentTask != null){
									// 更新数据
									TtfDatabase.getInstance().updateCharsWrittenStatus(currentTask.userId, currentTask.fontId,
											1,
											2, currentTask.charNames);
									UploadQueue.getInstance().removeTask(currentTask);

									// Remaining tasks run one after another. When the queue is
									// empty, the counts decide between submitting and unlocking
									// with a toast. When nothing is pending but the target is not
									// reached, the dialog is dismissed and the buttons unlocked.
									UploadTask currentTask2 = UploadQueue.getInstance().peekTask();
									if (currentTask2 != null){
										UploadQueue.getInstance().runTask(currentTask2);
									}else {
										int hadWrittenNum = TtfDatabase.getInstance().countWrittenCharsInTable(userId, fontId);
										int unUploadNum = TtfDatabase.getInstance().countFinishedChars(userId, fontId);// 未上传的字数

										if (unUploadNum == 0 && hadWrittenNum >= targetCount) {
											ActivityFontCreateWritingPic.hasUnsavedWriting = false;
											if(uploadDialog != null
													&& uploadDialog.isShowing()){
												uploadDialog.dismiss();
											}
											submitFont();
										}else if (unUploadNum > 0){
											unlockButtons();
											ToastUtil.showResIn(ActivityFontCreateWritingPicGetFont.this,
													R.string.personalfont_fontcreate_upload_info_less_than,
													ToastUtil.longDuration);
										}else {
											if(uploadDialog != null
													&& uploadDialog.isShowing()){
												uploadDialog.dismiss();
											}
											unlockButtons();
										}
									}
								}
							} else {
								onUploadFailed();

							}
						}

						@Override
						public void onFailure(String error) {
							if(!ActivityStack.containsSameActivity(ActivityFontCreateWritingPicGetFont.this)){
								return;
							}
							onUploadFailed();
						}
					});
		}

		@Override
		public void onFailure(final int userId, final int fontId, int errorCode, String msg) {
			// onUploadFailed runs before the id check, so the queue is stopped and the dialog
			// closed even for another font; only a matching font unlocks the buttons.
			Logger.logError("Aliyun Upload", "onFailure");
			onUploadFailed();

			// 传入的ID与当前字体不一致时不更新按钮
			if (userId != ActivityFontCreateWritingPicGetFont.this.userId
					|| fontId != ActivityFontCreateWritingPicGetFont.this.fontId){
				return ;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					unlockButtons();
				}
			});
		}
	};

	/**
	 * Stops the queue. The dialog is dismissed and the network toast shown only while the dialog
	 * is visible, so repeated failures show a single toast for one open dialog.
	 */
	private void onUploadFailed(){
		UploadQueue.getInstance().stop();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (uploadDialog != null&& uploadDialog.isShowing()) {
					uploadDialog.dismiss();
					ToastUtil.showResIn(
							ActivityFontCreateWritingPicGetFont.this,
							R.string.network_bad,
							ToastUtil.longDuration);
				}
			}
		});
	}
}
