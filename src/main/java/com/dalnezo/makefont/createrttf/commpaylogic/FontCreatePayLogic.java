/*
 * Runs the steps from a finished handwriting session to a font-generation request.
 * checkFontPayState asks the server for the pay state, caches the prices, and then either shows a
 * buy, free-create or sign-in dialog or goes straight to startCreate. startCreate checks the
 * network, optionally checks the local writing, and checks phone binding. startUploadFlow then
 * uploads any characters not yet sent through the shared UploadQueue, and createFontRequest
 * submits the font and shows a queue message. The static sPaying flag blocks a second pay check
 * across all instances, and the creating flag blocks a second run of the creation chain.
 */
package com.dalnezo.makefont.createrttf.commpaylogic;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.WrittenCharsKey;
import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.dialog.BaseDialogFragment;
import com.dalnezo.makefont.commbean.PersonalFontCreatePostAliyunUploadInfoResult;
import com.dalnezo.makefont.commbean.UserTelBindStateResult;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commutil.StringUtil;
import com.dalnezo.makefont.commview.ProgressDialogHelper;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.commview.TwoButtonCancelNetDialog;
import com.dalnezo.makefont.commview.dialog.CommonDialog;
import com.dalnezo.makefont.createrttf.database.TtfDatabase;
import com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPic;
import com.dalnezo.makefont.createrttf.write.WriteFontDirLoader;
import com.dalnezo.makefont.createrttf.write.view.ProgressDialogBuilder;
import com.dalnezo.makefont.javaBean.FontDir;
import com.dalnezo.makefont.javaBean.FontItem;
import com.dalnezo.makefont.javaBean.FontPayStatesBean;
import com.dalnezo.makefont.main.ActivityMainNew;
import com.dalnezo.makefont.main.eventbus.FontEvents;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.personal.ActivityForcedPhoneNumBinding;
import com.dalnezo.makefont.settings.SignInActivity;
import com.dalnezo.makefont.upload.UploadListener;
import com.dalnezo.makefont.upload.UploadQueue;
import com.dalnezo.makefont.upload.UploadTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：付费流程控制
 */
public class FontCreatePayLogic implements DialogInterface.OnDismissListener {

    /**
     * Read from fontCommonPrice and formatted. Only startCommonPayActivity uses it, so that method
     * needs a successful checkFontPayState first.
     */
    private String commonPrice; //标准价格
    /**
     * Amount sent to the type-1 purchase. It holds the discount price when the server gives one,
     * otherwise fontPrice.
     */
    private String price;
    /**
     * Non-null only when a discount exists, and then it holds the formatted fontPrice. Dialogs
     * show it as the original price and the pay screen receives it as price_pre.
     */
    private String prePrice;
    /**
     * Kept as a String and parsed with Integer.parseInt at many call sites, so an id that is not a
     * number throws NumberFormatException there.
     */
    private String fontId;
    private FragmentActivity activity;
    /**
     * Compared against a fixed 100 in checkFontPayState, and also used to pick the predicted wait
     * text.
     */
    private int wordCount; //字库字数
	/**
	 * True sends startCreate through checkLocalWriting and sends startUploadFlow through the
	 * upload path; false skips both and goes straight to createFontRequest.
	 */
	private boolean useLocalWriting;
	/**
	 * Set in checkPhoneBinding before any network call so repeated taps start only one chain. Each
	 * failure exit clears it, and resetCreating clears it from outside.
	 */
	private boolean creating;
	/**
	 * Built lazily on the first upload and reused for later uploads.
	 */
	private Dialog uploadDialog;
	/**
	 * Number of written characters needed before the upload steps issue the create request; the
	 * constructor sets it.
	 */
	private int minWordCount = 100;

    /**
     * Static, so a pay check running in one instance makes checkFontPayState return at once in
     * every other instance. It is cleared on request failure, before a direct startCreate, when
     * the activity has gone, and in onDismiss.
     */
    private static boolean sPaying;

    /**
     * May be null; every use checks for null first.
     */
    private PayFlowCallback callback;

    /**
     * onPayCheckDone gets false when the buy dialog closes with either button or the free dialog
     * is declined, and true after the free dialog starts creation. onProceed fires only in
     * checkAlways mode before the sign-in dialog.
     */
    public interface PayFlowCallback{
        void onPayCheckDone(boolean needBuy);
        void onProceed();
    }

    /**
     * Only stores its arguments; nothing runs until checkFontPayState or startCreate is called.
     */
    public FontCreatePayLogic(FragmentActivity activity, boolean useLocalWriting, final String fontId, int wordCount, int minWordCount,
                              PayFlowCallback callback){
        this.fontId = fontId;
        this.activity = activity;
        this.wordCount = wordCount;
        this.useLocalWriting = useLocalWriting;
        this.callback = callback;
		this.minWordCount = minWordCount;
    }

    /**
     * 检查付费状态，并包含弹框流程
     * @param checkAlways true 不显示加载框，需要购买时弹出带回调的造字提示； false 显示加载框
     */
	public void checkFontPayState(final boolean checkAlways) {
        // Example: with wordCount 87 the toast reports 13 characters remaining and no request is
        // made. The threshold here is the literal 100, not minWordCount.
        if (wordCount < 100) {
            String msg = String.format("距离可生成字体还剩%s字",String.valueOf(100 - wordCount));
            ToastUtil.showIn(activity, msg, ToastUtil.longDuration);
            return;
        }

        // The flag is set before the asynchronous call so that a second tap during the request
        // returns at once.
        if(sPaying){
            return;
        }
        sPaying = true;
		// The same checkAlways value later decides whether the progress dialog is dismissed, so
		// show and dismiss stay paired.
		if (!checkAlways)
			ProgressDialogHelper.getInstance().show(activity, "", false, true, null, null);
		FontApiClient.getInstance().getFontPayStates(fontId, new ResultCallback<FontPayStatesBean>() {
			@Override
			public void onSuccess(FontPayStatesBean result) {
                try{
                    // The screen has left the stack, so the flag is reset and no dialog is
                    // attached to a finished activity.
                    if (!ActivityStack.containsSameActivity(activity)) {
                        sPaying = false;
                        return;
                    }
                    if(!checkAlways)
                        ProgressDialogHelper.getInstance().dismiss();
                    // 保存检查结果
                    commonPrice = StringUtil.formatFloat(StringUtil.parseFloatSafe(result.fontCommonPrice));
                    // "-1" marks no discount. Example: fontPrice "30" with discount "-1" gives
                    // price from 30 and prePrice null; discount "25" gives price from 25 and
                    // prePrice from 30.
                    if ("-1".equals(result.fontDiscountPrice)) {
                        prePrice = null;
                        price = StringUtil.formatFloat(StringUtil.parseFloatSafe(result.fontPrice));
                    } else {
                        prePrice = StringUtil.formatFloat(StringUtil.parseFloatSafe(result.fontPrice));
                        price = StringUtil.formatFloat(StringUtil.parseFloatSafe(result.fontDiscountPrice));
                    }

                    // 处理支付流程
                    if(result.needBuy()){// 需要购买
                        // sPaying stays true while either dialog is open and is cleared by
                        // onDismiss when it closes.
                        if (checkAlways)
                            showBuyDialog();
                        else
                            showPriceDialog();
                    }else{ // 不需要购买
                        // 可修改次数用完，显示签到弹框
                        if(result.needGetCreateTime()){
                            // In checkAlways mode the caller is told to proceed first, and the
                            // sign-in dialog is still shown afterwards.
                            if(checkAlways) {
                                if(callback != null)
                                    callback.onProceed();
                            }
                            showSignInDialog();
                        }else{
                            // 免费生成次数有剩余或字库已经生成过，可以开始生成流程
                            if(result.freeFontOrderCount > 0 || result.hasTTF())
                            {
                                // No dialog will be dismissed on this path, so the flag has to be
                                // cleared here or later checks would stay blocked.
                                sPaying = false;
                                startCreate();
                            }else{ // 否则弹框询问是否现在生成字体
								// Reached when nothing is owed, the free count is zero and no TTF
								// exists yet; the dialog's dismissal clears sPaying.
								showFreeCreateDialog();
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
			}

			@Override
			public void onFailure(String errorMsg) {
                // Cleared before the UI work, so a retry is possible even if showing the toast
                // throws.
                sPaying = false;
                try{
                    if(!checkAlways)
                        ProgressDialogHelper.getInstance().dismiss();
                    ToastUtil.showResIn(activity, R.string.network_bad, ToastUtil.longDuration);
                }catch (Exception e){
                    e.printStackTrace();
                }

			}
		});
	}
	
	/**
	 * Used in checkAlways mode. The callback is told false before the pay screen opens, whichever
	 * button is pressed; only button id 1 starts the type-1 payment.
	 */
	private void showBuyDialog() {
        PayConfirmDialog dlg = new PayConfirmDialog();
        dlg.setTitle("造字提示")
                .setMessage("您已完成造字所需的最低字数，现在就可以生成字体。")
                .setPrice(price)
                .setNegativeButton(0, "继续书写")
                .setPositiveButton(1, "去支付")
                .setCancelableChained(false);
        dlg.setDialogListener(new BaseDialogFragment.ResultListener() {
            @Override
            public void onDialogResult(int which) {
                if (callback != null) {
                    callback.onPayCheckDone(false);
                }
                if (which == 1) {
                    startPayActivity();
                }
            }
        });
        if(prePrice != null){
            dlg.setOriginalPrice(prePrice);
        }
        // Registers this object so that closing the dialog, with any button, clears sPaying.
        dlg.setDismissListener(this);
        dlg.show(activity);
	}

    /**
     * Offers one free generation. Button ids 0 and 1 set here are the values the listener's switch
     * receives.
     */
    private void showFreeCreateDialog(){
        CommonDialog dialog = new CommonDialog();
        dialog.withTitle("造字提示")
                .withMessage("您拥有一次免费造字服务机会，是否现在生成字体？")
                .withNegativeButton(0, "暂不生成")
                .withPositiveButton(1, "立刻生成")
                .setCancelableChained(false);
        dialog.setDialogListener(new BaseDialogFragment.ResultListener() {
            @Override
            public void onDialogResult(int which) {
                switch (which) {
                    case 0:
                        if (callback != null) {
                            callback.onPayCheckDone(false);
                        }
                        break;
                    case 1:
                        // Creation starts before the callback is told true, so the caller sees the
                        // result only after the network and binding checks have begun.
                        startCreate();
                        if (callback != null) {
                            callback.onPayCheckDone(true);
                        }
                        break;
                }
            }
        });
        dialog.setDismissListener(this);
        dialog.show(activity);
    }

	/**
	 * Same as showBuyDialog but without the callback, for the case where checkAlways is false.
	 */
	private void showPriceDialog() {
        String title = "造字提示";
        String message = "是否现在生成字体？";
        String negtive = "继续书写";
        String positive = "去支付";
        PayConfirmDialog dlg = new PayConfirmDialog();
        dlg.setTitle(title)
                .setMessage(message)
                .setPrice(price)
                .setNegativeButton(0, negtive)
                .setPositiveButton(1, positive)
                .setCancelableChained(false);
        dlg.setDialogListener(new BaseDialogFragment.ResultListener() {
            @Override
            public void onDialogResult(int which) {
                if (which == 1) {
                    startPayActivity();
                }
            }
        });
        if(prePrice != null){
            dlg.setOriginalPrice(prePrice);
        }
        dlg.setDismissListener(this);
        dlg.show(activity);
	}

    /**
     * Shown when the modification count is used up. The negative button buys the modification
     * service (type 2 at commonPrice) and the positive button opens SignInActivity.
     */
    private void showSignInDialog(){
        CommonDialog dialog = new CommonDialog();
        dialog.withTitle("造字提示")
                .withMessage("您已用完字体修改次数，现在去打卡、分享获得免费字体修改次数。\n也可以直接购买修改字体服务。")
                .withNegativeButton(0, "购买修改服务")
                .withPositiveButton(1, "去打卡")
                .setCancelableChained(false);
        dialog.setDialogListener(new BaseDialogFragment.ResultListener() {
            @Override
            public void onDialogResult(int which) {
                switch (which) {
                    case 0:
                        startCommonPayActivity();
                        break;
                    case 1:
                        activity.startActivity(new Intent(activity, SignInActivity.class));
                        break;
                }
            }
        });
        dialog.setDismissListener(this);
        dialog.show(activity);
    }

	public void startPayActivity() {
		// Type 1 is the font purchase at price. The result comes back through the host activity's
		// onActivityResult with request code 188, not through this class.
		Intent intent = new Intent(activity, ActivityCreateFontPay.class);
		intent.putExtra("type", 1);
		intent.putExtra("price", price);
		// price_pre is added only when a discount exists, so the pay screen can tell discounted
		// and plain prices apart.
		if (!com.dalnezo.makefont.commutil.http.StringUtil.isEmpty(prePrice)) {
			intent.putExtra("price_pre", prePrice);
		}
		intent.putExtra("font_id", fontId);
		activity.startActivityForResult(intent, 188);
	}

    /**
     * 购买修改字体服务
     */
    public void startCommonPayActivity(){
        // Type 2 uses commonPrice and never sends an original price. It shares request code 188
        // with startPayActivity, so the result cannot be told apart by that code alone.
        Intent commonPayIntent = new Intent(activity, ActivityCreateFontPay.class);
        commonPayIntent.putExtra("type", 2);
        commonPayIntent.putExtra("price", commonPrice);
        commonPayIntent.putExtra("font_id", fontId);
        activity.startActivityForResult(commonPayIntent, 188);
    }

    /**
     * bugType picks the retry target: 1 reopens the font purchase and 2 the modification purchase;
     * any other value makes the positive button do nothing. The message is shown in the price
     * slot, and this dialog has no dismiss listener, so closing it leaves sPaying unchanged.
     */
    public void showPayFailDialog(final int bugType,String message, String pricePre) {
        String title = "支付失败";
        String negtive = "继续书写";
        String positive = "去支付";
        PayConfirmDialog dlg = new PayConfirmDialog();
        dlg.setTitle(title)
                .setPrice(message)
                .setNegativeButton(0, negtive)
                .setPositiveButton(1, positive)
                .setCancelableChained(false);
        dlg.setDialogListener(new BaseDialogFragment.ResultListener() {
            @Override
            public void onDialogResult(int which) {
                if (which == 1) {
                    if (bugType == 1) {
                        startPayActivity();
                    } else if (bugType == 2) {
                        startCommonPayActivity();
                    }
                }
            }
        });
		Logger.logError("test", "setpay=" + pricePre + "bugType=" + bugType);
		// The original price applies only to the font purchase, so it is ignored for type 2.
		if (bugType == 1 && pricePre != null) {
			dlg.setOriginalPrice(pricePre);
		}
		dlg.show(activity);
	}

	public void startCreate() {
        // Checked here and again in startUploadFlow and createFontOffline, because the chain can
        // also be entered part-way through through the public methods.
        if(!NetworkUtil.isNetworkConnected(MainApplication.getInstance())){
            ToastUtil.showResIn(activity, R.string.network_bad, ToastUtil.defaultDuration);
            return;
        }
        if (useLocalWriting) {
            // 检查本地书写，有提示信息则不继续
            checkLocalWriting();
        } else {
            // 检查手机是否绑定
            checkPhoneBinding();
        }
    }

	@Override
	public void onDismiss(DialogInterface dialog) {
		Logger.logError("test", "onDismiss");
		sPaying = false;
	}

    private void checkLocalWriting() {
        // Any non-empty message from the loader stops creation and is shown as a toast; creating
        // is not yet set on this path.
        String outdatedChars = WriteFontDirLoader.buildDeletedCharsMessage(activity,
                UserInfo.getInstance().getUserId(),Integer.parseInt(fontId));
        if (!com.dalnezo.makefont.commutil.http.StringUtil.isEmpty(outdatedChars)) {
            ToastUtil.showIn(activity, outdatedChars, ToastUtil.longDuration);
            return;
        }
        checkPhoneBinding();
    }

	/**
	 * Flow: set creating, show progress, query the binding state. If unbound, the binding screen
	 * opens with request code 9998 and creating stays true until resetCreating or a later step
	 * clears it. If bound, the upload flow runs; any other state shows a toast and clears
	 * creating.
	 */
	private void checkPhoneBinding() {
		if (creating)
			return;
		creating = true;
		ProgressDialogHelper.getInstance().show(activity, "", false, true, null, null);
		FontApiClient.getInstance().getUserTelBindState(UserInfo.getInstance().getUserId(),
				new ResultCallback<UserTelBindStateResult>() {
					@Override
					public void onSuccess(UserTelBindStateResult result) {
						// Returns without dismissing the progress dialog or clearing creating,
						// because the activity is gone.
						if (!ActivityStack.containsSameActivity(activity))
							return;
						ProgressDialogHelper.getInstance().dismiss();
						if (result.isNotBinded()) {
							Intent intent = new Intent(activity, ActivityForcedPhoneNumBinding.class);
							activity.startActivityForResult(intent, 9998);
						} else if (result.isBinded()) {
							startUploadFlow();
						} else {
							ToastUtil.showIn(activity, "无法验证手机号是否绑定，请稍候再试",ToastUtil.longDuration);
							creating = false;
						}
					}

					@Override
					public void onFailure(String errorMsg) {
						if (!ActivityStack.containsSameActivity(activity))
							return;
						ProgressDialogHelper.getInstance().dismiss();
						ToastUtil.showIn(activity,"无法验证手机号是否绑定，请稍候再试",ToastUtil.longDuration);
						creating = false;
					}

				});
	}
	
    /**
     * For hosts to call when a screen they launched, such as phone binding, returns without
     * continuing the chain.
     */
    public void resetCreating(){
        creating = false;
    }
    
	/**
	 * Public so it can be entered directly, for example after binding succeeds. It clears creating
	 * on its own early exits.
	 */
	public void startUploadFlow() {
        if (!NetworkUtil.isNetworkConnected(activity)) {
			creating = false;
			ToastUtil.showResIn(activity, R.string.network_bad, ToastUtil.longDuration);
			return;
		}
		if (!useLocalWriting) {
			createFontOffline();
			return;
        }
		// Example with minWordCount 100: 0 unuploaded and 120 written sends the request; 0
		// unuploaded and 80 written shows the not-complete toast; 5 unuploaded starts an upload.
		int hadWrittenNum = TtfDatabase.getInstance().countWrittenCharsInTable(UserInfo.getInstance().getUserId(),
				Integer.parseInt(fontId));
		int unUploadCount = TtfDatabase.getInstance().countFinishedChars(UserInfo.getInstance().getUserId(),
				Integer.parseInt(fontId));
		Logger.logError("test", "unUploadCount = " + unUploadCount + "  hadWrittenNum = " + hadWrittenNum);
		// 没有未上传的字，并且已写字数达到要求
		if (unUploadCount == 0 && hadWrittenNum >= minWordCount) {
			// The static unsaved-writing flag is cleared before the request, so the writing screen
			// no longer treats its content as pending.
			ActivityFontCreateWritingPic.hasUnsavedWriting = false;
			createFontRequest();
		} else if (unUploadCount == 0) {
			creating = false;
			ToastUtil.showResIn(activity, R.string.personalfont_fontcreate_upload_info_not_complete,
					ToastUtil.defaultDuration);
		} else if (unUploadCount > 0) {
			// Both remote paths must already be cached to upload at once; otherwise they are
			// fetched with getFontDir first.
			if (FontConfig.getInstance().getWritingConfAliyunPath(UserInfo.getInstance().getUserId(),
					Integer.parseInt(fontId)).length() > 0
					&& FontConfig.getInstance().getWritingPicAliyunPath(UserInfo.getInstance().getUserId(),
							Integer.parseInt(fontId)).length() > 0) {
				// A queue that is already uploading gets no new submission; only the flag is
				// released.
				if (!UploadQueue.getInstance().isUploading()) {
                    if (NetworkUtil.isWifiConnected(MainApplication.getInstance())) {
						uploadWritingPics();
                    } else if (NetworkUtil.isMobileConnected(MainApplication.getInstance())) {
						// The choice is kept on the application object: 0 or 1 means ask again,
						// and 2 means the user already allowed mobile data.
						if (MainApplication.getInstance().getPendingValue() == 0
								|| MainApplication.getInstance().getPendingValue() == 1) {
							new TwoButtonCancelNetDialog.Builder(activity)
									.withNegativeButton("暂不使用", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Declining stores 1, so the next attempt asks again,
											// and releases creating because no upload starts.
											MainApplication.getInstance().setPendingValue(1);
											dialog.dismiss();
											creating = false;
										}
									}).withPositiveButton("继续使用", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Accepting stores 2, so later uploads over mobile
											// data skip this dialog.
											MainApplication.getInstance().setPendingValue(2);
											dialog.dismiss();
											uploadWritingPics();
										}
									}).withCancelable(false).create().show();
						} else if (MainApplication.getInstance().getPendingValue() == 2) {
							uploadWritingPics();
						}
					}
				} else {
					creating = false;
				}
			} else {
				FontApiClient.getInstance().getFontDir(fontId, new ResultCallback<FontDir>() {
					@Override
					public void onSuccess(FontDir result) {
						if (!ActivityStack.containsSameActivity(activity))
							return;
						// Each path is saved only when the server returns it non-empty, so an
						// empty field keeps any cached value; the upload starts either way.
						if (result.getSmallImagePath() != null && result.getSmallImagePath().length() > 0) {
							FontConfig.getInstance().setWritingPicAliyunPath(UserInfo.getInstance().getUserId(),
									Integer.parseInt(fontId), result.getSmallImagePath());
						}
						if (result.getConfigPath() != null && result.getConfigPath().length() > 0) {
							FontConfig.getInstance().setWritingConfAliyunPath(UserInfo.getInstance().getUserId(),
									Integer.parseInt(fontId), result.getConfigPath());
						}
						if (result.getBackViewPath() != null && result.getBackViewPath().length() > 0) {
							FontConfig.getInstance().setWritingHandWritingAliyunPath(
									UserInfo.getInstance().getUserId(), Integer.parseInt(fontId),
									result.getBackViewPath());
						}
						uploadWritingPics();
					}

					@Override
					public void onFailure(String errorMsg) {
						if (!ActivityStack.containsSameActivity(activity))
							return;
						// Creation is released so the user can retry after the directory fetch
						// fails.
						ToastUtil.showResIn(activity, R.string.network_bad_null_refresh, ToastUtil.longDuration);
						creating = false;
					}
				});
			}
		}
	}

	private void createFontOffline() {
        if (!NetworkUtil.isNetworkConnected(MainApplication.getInstance())) {
			ToastUtil.showResIn(activity, R.string.network_bad_null_refresh, ToastUtil.longDuration);
			creating = false;
			return;
		}
		// Do create font request
		createFontRequest();
	}

	/**
	 * The close button pauses the shared queue rather than stopping it and only dismisses the
	 * dialog; it does not change creating.
	 */
	private void uploadWritingPics() {
		if (uploadDialog == null) {
			uploadDialog = new ProgressDialogBuilder().createDialog(activity,
					2, true, new ProgressDialogBuilder.CloseListener() {
				@Override
				public void onClose() {
					uploadDialog.dismiss();
					UploadQueue.getInstance().pause();
					ToastUtil.showResIn(activity, R.string.personalfont_fontcreate_upload_cancel,
										ToastUtil.longDuration);
				}
			});
			uploadDialog.setCancelable(false);
		}
		if (!uploadDialog.isShowing()) {
			uploadDialog.show();
		}
		UploadQueue.getInstance().addListener(uploadListener);
		// Passes the three cached remote paths and the local character directory, config file and
		// writing directory for this font.
		UploadQueue.getInstance().submitUpload(UserInfo.getInstance().getUserId(), Integer.parseInt(fontId),
				FontConfig.getInstance().getWritingPicAliyunPath(UserInfo.getInstance().getUserId(),
						Integer.parseInt(fontId)),
				FontConfig.getInstance().getWritingConfAliyunPath(UserInfo.getInstance().getUserId(),
						Integer.parseInt(fontId)),
				FontConfig.getInstance().getWritingHandWritingAliyunPath(UserInfo.getInstance().getUserId(),
						Integer.parseInt(fontId)),
				StoragePaths.getCharsDir(fontId), StoragePaths.getConfigFile(fontId), StoragePaths.getWritingDir(fontId), false);
	}

	/**
	 * Created with each instance, so its callbacks can reach this object's fontId, dialog and
	 * creating flag.
	 */
	private UploadListener uploadListener = new UploadListener() {
		@Override
		public void onSuccess(int userId, int fontId) {
			// Callbacks for another user or font go to onUploadFailed rather than reporting
			// success.
			if (userId == UserInfo.getInstance().getUserId()
					&& fontId == Integer.parseInt(FontCreatePayLogic.this.fontId)) {
				Logger.logInfo("test", "upload pics success ----->>>>>");
				// Takes the head of the queue as the task that just finished; the reported total
				// counts both its charCodes and its charNames.
				final UploadTask curUploadTask = UploadQueue.getInstance().peekTask();
				String chars = StringUtil.joinRecent(curUploadTask.charNames);
				// Stored writing time for this font, 0 if none; it is reset to 0 once the server
				// accepts the upload.
				int writingTime = PreferencesUtil.getInt(activity,
						WrittenCharsKey.WRITTEN_CHARS_KEY + "_" + FontCreatePayLogic.this.fontId, 0);
				int total = curUploadTask.charCodes.size() + curUploadTask.charNames.size();
				FontApiClient.getInstance().uploadPersonalFontResult(UserInfo.getInstance().getUserId(),
						Integer.parseInt(FontCreatePayLogic.this.fontId), chars, total,
						1, writingTime,
						new ResultCallback<PersonalFontCreatePostAliyunUploadInfoResult>() {
							@Override
							public void onSuccess(PersonalFontCreatePostAliyunUploadInfoResult result) {
								if (!ActivityStack.containsSameActivity(activity)) {
									return;
								}
								// Only a result of "0" counts as accepted; any other value or a
								// null result goes to onUploadFailed.
								if (result.getResult() != null
										&& result.getResult().equalsIgnoreCase("0")) {// 上传成功
									PreferencesUtil.putInt(activity,
											WrittenCharsKey.WRITTEN_CHARS_KEY + "_" + FontCreatePayLogic.this.fontId, 0);
									PreferencesUtil.putString(activity,
											"new_written_chars_" + FontCreatePayLogic.this.fontId, "");
									FontConfig.getInstance().setFontCreateUpdateTime(
											UserInfo.getInstance().getUserId(),
											Integer.parseInt(FontCreatePayLogic.this.fontId), result.getDate());
									final UploadTask curUploadTask = UploadQueue.getInstance().peekTask();
									if (curUploadTask != null) {
										TtfDatabase.getInstance().updateCharsWrittenStatus(curUploadTask.userId,
												curUploadTask.fontId, 1,
												2, curUploadTask.charNames);
										// The finished task is removed before the next one is
										// peeked, so queued tasks run one after another from this
										// callback.
										UploadQueue.getInstance().removeTask(curUploadTask);
										UploadTask newTask = UploadQueue.getInstance().peekTask();
										if (newTask != null) {
											UploadQueue.getInstance().runTask(newTask);
										} else {
											// The queue is empty, so the same count rule as in
											// startUploadFlow decides between requesting the font
											// and telling the user why not.
											int hadWrittenNum = TtfDatabase.getInstance()
													.countWrittenCharsInTable(UserInfo.getInstance().getUserId(),
															Integer.parseInt(FontCreatePayLogic.this.fontId));
											int unUploadCount = TtfDatabase.getInstance()
													.countFinishedChars(UserInfo.getInstance().getUserId(),
															Integer.parseInt(FontCreatePayLogic.this.fontId));
											if (unUploadCount == 0 && hadWrittenNum >= minWordCount) {
												ActivityFontCreateWritingPic.hasUnsavedWriting = false;
												if (uploadDialog != null && uploadDialog.isShowing()) {
													uploadDialog.dismiss();
												}
												createFontRequest();
											} else if (unUploadCount > 0) {
												creating = false;
												ToastUtil.showResIn(activity,
														R.string.personalfont_fontcreate_upload_info_less_than,
														ToastUtil.longDuration);
											} else {
												if (uploadDialog != null && uploadDialog.isShowing()) {
													uploadDialog.dismiss();
												}
												creating = false;
												ToastUtil.showResIn(activity,
														R.string.personalfont_fontcreate_upload_info_not_complete,
														ToastUtil.defaultDuration);
											}
										}
									}
								} else { // 失败
									onUploadFailed();
								}
							}

							@Override
							public void onFailure(String errorMsg) {
								if (!ActivityStack.containsSameActivity(activity)) {
									return;
								}
								onUploadFailed();
							}
						});
			} else {
				onUploadFailed();
			}
		}

		@Override
		public void onFailure(int userId, int fontId, int phase, String errorMsg) {
			Logger.logError("Aliyun Upload", "onFailure");
			// Runs for any failure, even one reported for another user or font; creating is reset
			// only when the ids match.
			onUploadFailed();
			if (userId == UserInfo.getInstance().getUserId()
					&& fontId == Integer.parseInt(FontCreatePayLogic.this.fontId)) {
				// The flag is changed on the UI thread, the same thread the dialog callbacks use.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						creating = false;
					}
				});
			}

		}
	};

	private void onUploadFailed() {
		// The queue is stopped before the activity check, so uploads halt even when this screen
		// has gone.
		UploadQueue.getInstance().stop();
		if (!ActivityStack.containsSameActivity(activity))
			return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The toast appears only if the upload dialog was showing, so a failure with no
				// dialog stays silent.
				if (uploadDialog != null && uploadDialog.isShowing()) {
					uploadDialog.dismiss();
					ToastUtil.showResIn(activity, R.string.network_bad, ToastUtil.longDuration);
				}
			}
		});
	}
    
    /**
     * 生成排队等待制作的提示文字
     */
	public static String buildWaitQueueMessage(String queueCount, int wordCount) {
        // A null queueCount gives the generic prefix; "0" or "-1" gives the starting-soon prefix;
        // any other value names the count. Example: "3" with a 30-minute level gives the count
        // prefix, then "预计需要等待30分钟，", then the tail. createFontRequest passes null.
        final String prefix;
        final String tailing = "制作结束将以消息通知您，请您及时关注进展。";
        String tmpMessage = "";
        if (queueCount != null) {
            if (queueCount.equalsIgnoreCase("0") || queueCount.equalsIgnoreCase("-1")) {
                prefix = "您的字体已排队等待制作，即将开始制作，";
            } else {
				prefix = "您的字体已排队等待制作，前面等待人数" + queueCount + "人，";
			}
            tmpMessage = getPredictedWaitText(wordCount);
            tmpMessage = prefix + tmpMessage + "制作结束将以消息通知您，请您及时关注进展。";
        } else {
            prefix = "您的字体已排队等待制作，";
            tmpMessage = getPredictedWaitText(wordCount);
            tmpMessage = prefix + tmpMessage + tailing;
        }
		return tmpMessage;
    }

    private static String getPredictedWaitText(int wordCount) {
        String msg = "";
        // The level comes from FontConfig for this word count. A result of zero or less yields an
        // empty string, so the message goes straight from prefix to tail.
        int minutes = FontConfig.getInstance().getWordNumLevel(wordCount);
        if (minutes > 0) {
            // 120 and 90 are written as hours; any other positive value is written in minutes.
            if (minutes == 120) {
                msg = "预计需要等待2小时，";
            } else if (minutes == 90) {
                msg = "预计需要等待1.5小时，";
            } else {
                msg = "预计需要等待" + minutes + "分钟，";
            }
        }
        return msg;
    }

    private void createFontRequest() {
        ProgressDialogHelper.getInstance().show(activity, "", false, true, null, null);
        // On success the broadcast and both EventBus posts go out before the activity check, so
        // other screens refresh even if this one has closed.
        FontApiClient.getInstance().getPaidFontItem("" + fontId, new ResultCallback<FontItem>() {
            @Override
            public void onSuccess(FontItem result) {
                AppConfig.isReady = true;
                Intent intent = new Intent();
                intent.setAction("update_font_list");
                activity.sendBroadcast(intent);
                EventBus.getDefault().post(new FontEvents.TextEvent(String.valueOf(fontId)));
                // 通知刷新我的字库状态
                EventBus.getDefault().post(new MessageEventRefresh(9, fontId, "1", ""));
                if (!ActivityStack.containsSameActivity(activity)) {
                    return;
                }
                ProgressDialogHelper.getInstance().dismiss();
                final String waitQueueMessage = buildWaitQueueMessage(null, wordCount);
                CommonDialog dlg = new CommonDialog();
                dlg.withTitle("字体制作申请成功")
                        .withMessage(waitQueueMessage)
                        .withPositiveButton(0, "返回首页")
                        .withNegativeButton(1, "继续书写更多字")
                        .setDialogListener(new BaseDialogFragment.ResultListener() {
                            @Override
                            public void onDialogResult(int which) {
                                // Any button other than id 1, which is "continue writing", closes
                                // every activity except the main one.
                                if (which != 1) {
                                    ActivityStack.finishAllExcept(ActivityMainNew.class);
                                }
                            }
                        })
                        .setCancelable(false);
                dlg.show(activity);
            }

            @Override
            public void onFailure(String errorMsg) {
                if (!ActivityStack.containsSameActivity(activity)) {
                    return;
                }
                ProgressDialogHelper.getInstance().dismiss();
                // "513" is handled as a request already in progress: the same refresh signals are
                // sent and creating stays set, so the chain cannot start again.
                if ("513".equals(errorMsg)) {
                    String waitQueueMessage = "字体已经处于生成中，请勿重复点击";
                    ToastUtil.showIn(activity, waitQueueMessage, ToastUtil.defaultDuration);
                    AppConfig.isReady = true;
                    Intent intent = new Intent();
                    intent.setAction("update_font_list");
                    activity.sendBroadcast(intent);
                    EventBus.getDefault().post(new MessageEventRefresh(9, fontId, "1", ""));
                } else {
                    // Only other failures release creating, so the user can tap again after the
                    // network toast.
                    creating = false;
                    ToastUtil.showResIn(activity, R.string.network_bad, ToastUtil.defaultDuration);
                }
            }
        });
    }
}
