/*
 * Shows the generate step for one handwritten font. It reads the font id, target and written
 * counts from the launching intent, then asks the server for the font's state to fill in the
 * counts and a single generate button. Loading runs as a chain: loadFontState sets counts and the
 * button label, loadQueueNumber replaces an in-progress label with the queue position, and
 * showStartPromptIfNeeded can start the generate flow without a tap. Generating goes
 * checkPhoneBinding, an optional phone-binding screen, startGenerate, then submitGenerateRequest,
 * while generatePending and the disabled buttons keep one request in flight.
 */
package com.dalnezo.makefont.createrttf.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.base.dialog.BaseDialogFragment;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.FontQueueNumList;
import com.dalnezo.makefont.commbean.UserTelBindStateResult;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.OneButtonDialog;
import com.dalnezo.makefont.commview.ProgressDialogHelper;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.commview.dialog.CommonDialog;
import com.dalnezo.makefont.createrttf.FontOpenHelper;
import com.dalnezo.makefont.createrttf.commpaylogic.FontCreatePayLogic;
import com.dalnezo.makefont.javaBean.FontStateBean;
import com.dalnezo.makefont.main.ActivityMainNew;
import com.dalnezo.makefont.main.eventbus.FontEvents;
import com.dalnezo.makefont.personal.ActivityForcedPhoneNumBinding;
import com.dalnezo.makefont.settings.SignInActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements OnClickListener so that one onClick serves every tappable view, dispatching on the
 * view id.
 */
public class ActivityFontCreateCameraGetFont extends BaseActivity implements View.OnClickListener {
    /**
     * Server id of the font from the "font_id" extra; every API call on this screen is keyed by
     * it.
     */
    private int fontId;
    /**
     * Count of characters the font needs; while status is 0, generating is allowed only once
     * hadWriteNum reaches it. A missing extra leaves it 0, which makes readIntentExtras finish the
     * activity.
     */
    private int targetNum;
    private FontOpenHelper createHelper;
    private String fontName;
    private LinearLayout headLeftLayout;
    /**
     * Compared against targetNum both for the remaining-count text and for enabling the button
     * when the server status is 0.
     */
    private int hadWriteNum;//已写字数
    private TextView fontNameTv;
    private TextView leftGenNumTv;//剩余生成次数
    private Button statusDescButton;
    private LinearLayout bottomGuideBar;
    private Button stateChangeButton;
    private Button downloadTtfButton;
    /**
     * True when the server reports getIsTtf() equal to 1. stateChangeButton in the bottom bar is
     * then the visible generate button, otherwise statusDescButton is, and a successful submit
     * disables only the one in use.
     */
    private boolean isTtf = false;

    private RelativeLayout contentLayout;
    private RelativeLayout noNetLayout;
    private RelativeLayout wrongDataLayout;
    /**
     * Set from the server's getCount(); together with commonCount it decides whether generating is
     * offered at all.
     */
    private int generatedCount;
    private TextView commonNumTv;
    private int commonCount;
    /**
     * Queue position text from loadQueueNumber; it stays null if that call fails or returns no
     * data, and is passed as it is to buildWaitQueueMessage.
     */
    private String queueNumber;
    /**
     * 用户编号
     */
    private int userId;

    /**
     * From the "self_update" extra; when true, the first finished queue load starts the generate
     * flow without a tap, and it is cleared so that happens only once.
     */
    private boolean selfUpdate = false;
    /**
     * Set while a phone-binding check or generate request is under way, so checkPhoneBinding
     * ignores new calls. Cleared by resetGenerateButtons, a successful submit, startGenerate
     * without network, and the fallback branch of onActivityResult.
     */
    private boolean generatePending = false;

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_getfont);
        setViewMarginBottomToFixNavigationBar(findViewById(R.id.lv_main));
        // readIntentExtras must run before setupSlidingPane, which prints fontName, hadWriteNum
        // and targetNum; views must be bound before listeners are set and before loadFontState
        // touches them.
        readIntentExtras();
        setupSlidingPane();
        bindClickListeners();
        loadFontState();
    }

    /**
     * 初始化视图
     */
    private void setupSlidingPane() {
        headLeftLayout = (LinearLayout) findViewById(R.id.head_left_layout);
        fontNameTv = (TextView) findViewById(R.id.font_name_tv);
        TextView tv_already_num = (TextView) findViewById(R.id.target_num_tv);
        TextView gapNumTv = (TextView) findViewById(R.id.gap_num_tv);
        leftGenNumTv = (TextView) findViewById(R.id.left_gen_num_tv);
        commonNumTv = (TextView) findViewById(R.id.tv_common_num);
        statusDescButton = (Button) findViewById(R.id.font_status_desc_bt);
        bottomGuideBar = (LinearLayout) findViewById(R.id.layout_bottom_guide_bar_rl);
        stateChangeButton = (Button) findViewById(R.id.font_state_change_deal_bt);
        downloadTtfButton = (Button) findViewById(R.id.down_load_ttf_bt);
        contentLayout = (RelativeLayout) findViewById(R.id.content_rl);
        noNetLayout = (RelativeLayout) findViewById(R.id.no_net_rl);
        wrongDataLayout = (RelativeLayout) findViewById(R.id.wrong_data_rl);

        // The name from the intent is shown at first and later replaced by the server's
        // getFontName() in loadFontState.
        fontNameTv.setText(fontName);
        tv_already_num.setText(getString(R.string.get_font_complete_font_num, hadWriteNum + ""));
        // Example: targetNum 100 and hadWriteNum 80 show 20 remaining; with hadWriteNum 120 the
        // remaining text shows 0 and the ll_num_left and view_num_left rows are hidden instead of
        // showing a negative number.
        if(hadWriteNum >= targetNum) {
            gapNumTv.setText(getString(R.string.get_font_complete_font_num, "0"));
            findViewById(R.id.ll_num_left).setVisibility(View.GONE);
            findViewById(R.id.view_num_left).setVisibility(View.GONE);
        }else {
            gapNumTv.setText(getString(R.string.get_font_complete_font_num, (targetNum - hadWriteNum) + ""));
        }
    }

    private void readIntentExtras() {
        Bundle extras = this.getIntent().getExtras();

        // Without extras every field keeps its default, so targetNum is 0 as well.
        if (extras != null) {
            fontId = extras.getInt("font_id");
            targetNum = extras.getInt("target", 0);
            fontName = extras.getString("font_name");
            hadWriteNum = extras.getInt("had_write_num");
            selfUpdate = extras.getBoolean("self_update");
        } else {
            // finish() only asks the activity to close; execution goes on, so the targetNum check
            // below also runs and onCreate still binds views and starts loading.
            finish();
            this.overridePendingTransition(R.anim.fast_alpha_in, R.anim.slide_out_right);
        }

        // getInt falls back to 0 here, so the screen refuses to stay open without a target.
        if (targetNum == 0) {
            finish();
            this.overridePendingTransition(R.anim.fast_alpha_in, R.anim.slide_out_right);
        }

        // Created whatever the extras held, so onDestroy always has an instance to release.
        createHelper = new FontOpenHelper(this);
        userId = UserInfo.getInstance().getUserId();
    }

    private void bindClickListeners() {

        headLeftLayout.setOnClickListener(this);

        statusDescButton.setOnClickListener(this);
        stateChangeButton.setOnClickListener(this);
        downloadTtfButton.setOnClickListener(this);
        noNetLayout.setOnClickListener(this);
        wrongDataLayout.setOnClickListener(this);
        // The sign-in view is not kept in a field; only its click is handled.
        this.findViewById(R.id.tv_sign_in).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Released after super.onDestroy, at the end of the activity's life.
        createHelper.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadFontState() {
        // Without network no request is sent; the no-net layout is shown, and tapping it calls
        // this method again.
        if (NetworkUtil.isNetworkAvailable(this)) {
            // Each callback below dismisses this progress dialog before touching the views.
            ProgressDialogHelper.getInstance().show(this, "", false, true, null, null);

            FontApiClient.getInstance().getFontState( fontId, new ResultCallback<FontStateBean>() {
                @Override
                public void onSuccess(FontStateBean result) {
                    // Skips all view updates when ActivityStack.containsSameActivity reports this
                    // activity absent; the same guard opens every server callback here.
                    if (!ActivityStack.containsSameActivity(ActivityFontCreateCameraGetFont.this)) {
                        return;
                    }
                    ProgressDialogHelper.getInstance().dismiss();

                    showContentLayout();

                    generatedCount = result.getCount();
                    leftGenNumTv.setText(getString(R.string.app_int_as_string,  generatedCount + ""));

                    commonCount = result.getCommonCount();
                    commonNumTv.setText(getString(R.string.app_int_as_string,  commonCount + ""));

                    fontNameTv.setText(result.getFontName());

                    // getIsTtf() 1 shows the bottom bar with stateChangeButton and hides
                    // statusDescButton; any other value does the reverse.
                    if (result.getIsTtf() == 1) {
                        isTtf = true;
                        bottomGuideBar.setVisibility(View.VISIBLE);
                        statusDescButton.setVisibility(View.GONE);

                        // Status 0 enables the button only when hadWriteNum has reached targetNum,
                        // 1 shows the in-progress label and disables it, 2 and 3 always enable it,
                        // and any other code disables it.
                        switch (result.getStatus()) {
                            case 0:
                                stateChangeButton.setText("生成字体");
                                if (targetNum <= hadWriteNum) {
                                    stateChangeButton.setEnabled(true);
                                } else {
                                    stateChangeButton.setEnabled(false);
                                }
                                break;
                            case 1:
                                stateChangeButton.setText("生成中");
                                stateChangeButton.setEnabled(false);
                                break;
                            case 2:
                                stateChangeButton.setText("生成字体");
                                stateChangeButton.setEnabled(true);
                                break;
                            case 3:
                                stateChangeButton.setText("生成失败，请重新生成");
                                stateChangeButton.setEnabled(true);
                                break;
                            default:
                                stateChangeButton.setText("生成字体");
                                stateChangeButton.setEnabled(false);
                                break;
                        }
                    } else {
                        isTtf = false;
                        bottomGuideBar.setVisibility(View.GONE);
                        statusDescButton.setVisibility(View.VISIBLE);
                        // Same status mapping as above, applied to statusDescButton for the
                        // non-TTF layout.
                        switch (result.getStatus()) {
                            case 0:
                                statusDescButton.setText("生成字体");
                                if (targetNum <= hadWriteNum) {
                                    statusDescButton.setEnabled(true);
                                } else {
                                    statusDescButton.setEnabled(false);
                                }
                                break;
                            case 1:
                                statusDescButton.setText("生成中");
                                statusDescButton.setEnabled(false);
                                break;
                            case 2:
                                statusDescButton.setText("生成字体");
                                statusDescButton.setEnabled(true);
                                break;
                            case 3:
                                statusDescButton.setText("生成失败，请重新生成");
                                statusDescButton.setEnabled(true);
                                break;
                            default:
                                statusDescButton.setText("生成字体");
                                statusDescButton.setEnabled(false);
                                break;
                        }
                    }

                    // When both counts are 0 or less, any button whose label does not start with
                    // the three-character in-progress text gets the no-count label and is
                    // disabled; an in-progress label is kept. Both buttons are checked, though
                    // only one is visible.
                    if (generatedCount <= 0 && commonCount <= 0) {
                        if (!statusDescButton.getText().toString().substring(0, 3).equals("生成中")) {
                            statusDescButton.setText("不可生成（无次数）");
                            statusDescButton.setEnabled(false);
                        }
                        if (!stateChangeButton.getText().toString().substring(0, 3).equals("生成中")) {
                            stateChangeButton.setText("不可生成（无次数）");
                            stateChangeButton.setEnabled(false);
                        }
                    }

                    // 确认过生成字体协议
                    FontConfig.getInstance().setFontCreateAgreementDlgShowed(userId, fontId, "1".equalsIgnoreCase(result.getIsRead()));

                    // The queue type is getIsTtf() plus one, so 1 gives type 2 and 0 gives type 1.
                    // The queue load starts only after a successful state load, so a state failure
                    // also skips the automatic prompt.
                    loadQueueNumber(result.getIsTtf() + 1);
                }

                @Override
                public void onFailure(String errMsg) {
                    if (!ActivityStack.containsSameActivity(ActivityFontCreateCameraGetFont.this)) {
                        return;
                    }
                    ProgressDialogHelper.getInstance().dismiss();
                    // Failure shows the wrong-data layout, whose tap reloads the state.
                    showErrorLayout();
                }
            });
        } else {
            showNoNetLayout();
        }
    }

    /**
     * These three helpers show exactly one of the content, no-net and wrong-data layouts and hide
     * the other two.
     */
    private void showContentLayout() {
        contentLayout.setVisibility(View.VISIBLE);
        noNetLayout.setVisibility(View.GONE);
        wrongDataLayout.setVisibility(View.GONE);
    }

    private void showErrorLayout() {
        contentLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        wrongDataLayout.setVisibility(View.VISIBLE);
    }

    private void showNoNetLayout() {
        contentLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.VISIBLE);
        wrongDataLayout.setVisibility(View.GONE);
    }

    private void loadQueueNumber(int type) {
        // Shows progress again, since the state callback has already dismissed its own dialog.
        ProgressDialogHelper.getInstance().show(this, "", false, true, null, null);
        FontApiClient.getInstance().getFontQueueNum(fontId, type, new ResultCallback<FontQueueNumList>() {
            @Override
            public void onSuccess(FontQueueNumList result) {
                if (!ActivityStack.containsSameActivity(ActivityFontCreateCameraGetFont.this)) {
                    return;
                }
                ProgressDialogHelper.getInstance().dismiss();

                // With no queue data the labels are left alone, but the prompt still runs so a
                // pending selfUpdate flow is not lost.
                if (result.data == null || result.data.indexNumber == null) {
                    showStartPromptIfNeeded();
                } else {
                    queueNumber = result.data.indexNumber;
                    Logger.logError("FontQueue", "queueNum = " + queueNumber);
                    // Queue text is applied only while a count is left; an in-progress button with
                    // no counts keeps its plain label.
                    if (generatedCount > 0 || commonCount > 0) {
                        if (statusDescButton.getText().toString().substring(0, 3).equals("生成中")) {
                            // "0" selects the upcoming string, "-1" the being-generated string,
                            // and any other value such as "5" fills the waiting string with "5".
                            if (queueNumber.equalsIgnoreCase("0")) {
                                statusDescButton.setText(getString(R.string.get_font_in_the_generated_upcoming));
                            } else if (queueNumber.equalsIgnoreCase("-1")) {
                                statusDescButton.setText(getString(R.string.get_font_in_the_generated_being));
                            } else {
                                statusDescButton.setText(getString(R.string.get_font_in_the_generated_wait, queueNumber));
                            }
                            statusDescButton.setEnabled(false);
                        }
                        if (stateChangeButton.getText().toString().substring(0, 3).equals("生成中")) {
                            if (queueNumber.equalsIgnoreCase("0")) {
                                stateChangeButton.setText(getString(R.string.get_font_in_the_generated_upcoming));
                            } else if (queueNumber.equalsIgnoreCase("-1")) {
                                stateChangeButton.setText(getString(R.string.get_font_in_the_generated_being));
                            } else {
                                stateChangeButton.setText(getString(R.string.get_font_in_the_generated_wait, queueNumber));
                            }
                            stateChangeButton.setEnabled(false);
                        }
                    }
                    showStartPromptIfNeeded();
                }
            }

            @Override
            public void onFailure(String errMsg) {
                if (!ActivityStack.containsSameActivity(ActivityFontCreateCameraGetFont.this)) {
                    return;
                }
                ProgressDialogHelper.getInstance().dismiss();
                // 获取失败不响应
                showStartPromptIfNeeded();
            }
        });
    }

    /**
     * 判断是否需要弹出提示框，如果需要弹出，则展示
     */
    private void showStartPromptIfNeeded() {
        // Cleared before anything else so later state reloads, from retries or activity results,
        // never trigger the prompt again.
        if (selfUpdate) {
            selfUpdate = false;

            // Both counts exactly 0 give the no-count dialog; any other pair goes on to the
            // phone-binding check.
            if (generatedCount == 0 && commonCount == 0) {
                showNoCountDialog();
                return;
            }

            // 在这里校验手机号码
            checkPhoneBinding();
        }
    }

    /**
     * 无次数时弹出此窗体
     */
    private void showNoCountDialog() {
        // Cannot be cancelled by tapping outside; its single button only dismisses it, and no
        // screen state changes.
        new OneButtonDialog.OneButtonDialogBuilder(this)
                .setCancelable(false)//点外面是否可dismiss
                .setTitle("温馨提示")
                .setMessage("剩余生成次数为0，无法生成\n若有疑问，请联系管理员\nQQ群：100000000", Gravity.START)
                .setButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).build().show();
    }

    /**
     * 提交生成请求到服务器
     */
    private void submitGenerateRequest() {
        // Sends the font id, user id and target count as strings.
        ProgressDialogHelper.getInstance().show(this, "", false, true, null, null);
        FontApiClient.getInstance().submitFontGoal(fontId + "", userId + "", targetNum + "",
                new FontApiClient.CommRequestCallback() {

                    @Override
                    public void onSuccess(CommRequestResponse result) {
                        // 发送广播，通知字体列表更新
                        AppConfig.isReady = true;
                        // The broadcast and the EventBus event are sent before the ActivityStack
                        // check, so other screens learn of the new request even when this one has
                        // already closed.
                        Intent intent = new Intent();
                        intent.setAction("update_font_list");
                        sendBroadcast(intent);
                        EventBus.getDefault().post(new FontEvents.TextEvent(String.valueOf(fontId)));

                        if (!ActivityStack.containsSameActivity(ActivityFontCreateCameraGetFont.this)) {
                            return;
                        }
                        ProgressDialogHelper.getInstance().dismiss();

                        // Clears the pending flag but keeps the visible button disabled, so the
                        // same font cannot be submitted again from this screen.
                        generatePending = false;
                        if (isTtf) {
                            stateChangeButton.setEnabled(false);
                        } else {
                            statusDescButton.setEnabled(false);
                        }
                        // The dialog text is built from the queue position, which may be null, and
                        // the written count.
                        String dialogMsg = FontCreatePayLogic.buildWaitQueueMessage(queueNumber, hadWriteNum);
                        CommonDialog dlg = new CommonDialog();
                        dlg.withTitle("字体制作申请成功")
                                .withMessage(dialogMsg)
                                .withNegativeButton(0, "返回首页")
                                .withPositiveButton(1, "继续书写更多字")
                                .setDialogListener(new BaseDialogFragment.ResultListener() {
                                    @Override
                                    public void onDialogResult(int rstCode) {
                                        // Code 1, the positive button, just closes this screen;
                                        // code 0 finishes every activity except ActivityMainNew.
                                        if (rstCode == 1) {
                                            finish();
                                            ActivityFontCreateCameraGetFont.this.overridePendingTransition(R.anim.fast_alpha_in, R.anim.slide_out_right);
                                        } else {
                                            ActivityStack.finishAllExcept(ActivityMainNew.class);
                                        }
                                    }
                                })
                                .setCancelable(false);
                        dlg.show(ActivityFontCreateCameraGetFont.this);
                    }

                    @Override
                    public void onFailure(CommRequestResponse response) {
                        if (!ActivityStack.containsSameActivity(ActivityFontCreateCameraGetFont.this)) {
                            return;
                        }
                        ProgressDialogHelper.getInstance().dismiss();
                        // Result "3" only logs complete_count and "4" shows an already-generating
                        // toast; in both cases the buttons stay disabled and generatePending stays
                        // set, so checkPhoneBinding ignores later taps on this screen.
                        if (response != null && "3".equals(response.result)) {
                            Logger.logError("", "字体完成字数不足，当前完成字数" + response.complete_count + "个字");
                        } else if (response != null && "4".equals(response.result)) {
                            Logger.logError("", "字体已经处于生成中");
                            ToastUtil.showIn(ActivityFontCreateCameraGetFont.this, "字体已经处于生成中，请勿重复点击",
                                    ToastUtil.defaultDuration);
                        } else {
                            // Any other failure, including a null response, enables both buttons,
                            // even the hidden one, and shows the network toast.
                            resetGenerateButtons();
                            ToastUtil.showResIn(ActivityFontCreateCameraGetFont.this, R.string.network_bad,
                                    ToastUtil.defaultDuration);
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {
        // 防止快速重复点击
        if (AppUtil.isRapidClick()) {
            // A rapid repeat tap is dropped before any dispatch.
            return;
        }

        switch (v.getId()) {
            case R.id.head_left_layout:
                finish();
                this.overridePendingTransition(R.anim.fast_alpha_in, R.anim.slide_out_right);
                break;
            // Both generate buttons share one path; which one the user sees depends on isTtf.
            case R.id.font_status_desc_bt:
            case R.id.font_state_change_deal_bt:
                if (NetworkUtil.isNetworkAvailable(this)) {
                    // The no-count check runs locally here, so the dialog appears without a server
                    // call.
                    if (generatedCount == 0 && commonCount == 0) {
                        showNoCountDialog();
                        return;
                    }

                    // 检查完成后，决定是展示绑定页还是直接生成
                    checkPhoneBinding();
                } else {
                    ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.defaultDuration);
                }
                break;
            case R.id.down_load_ttf_bt:
                // Reports event 174, then hands detail loading for this font to createHelper.
                EventReporter.reportEvent(this, null, 174);
                createHelper.loadFontDetail(fontId);
                break;
            case R.id.no_net_rl://重新加载
            case R.id.wrong_data_rl://重新加载
                loadFontState();
                break;
            case R.id.tv_sign_in: //登录
                EventReporter.reportEvent(this, null, 184);
                // Request code 9990; any result for it reloads the state in onActivityResult.
                openActivityForResult(SignInActivity.class, 9990);
                break;
            default:
                break;
        }
    }

    /**
     * 检查用户绑定手机状态
     */
    private void checkPhoneBinding() {
        // Without network only a toast is shown; buttons and generatePending are left as they
        // were.
        if (NetworkUtil.isNetworkAvailable(this)) {
            // A check or submit is already under way, so this call does nothing.
            if (generatePending) {
                return;
            }
            // Buttons are disabled before the network call, so a second tap during the request
            // cannot start another check.
            disableGenerateButtons();
            // 检查手机是否已绑定
            ProgressDialogHelper.getInstance().show(this, "", false, true, null, null);
            FontApiClient.getInstance().getUserTelBindState(userId, new ResultCallback<UserTelBindStateResult>() {
                @Override
                public void onSuccess(UserTelBindStateResult result) {
                    if (!ActivityStack.containsSameActivity(ActivityFontCreateCameraGetFont.this)) {
                        return;
                    }
                    ProgressDialogHelper.getInstance().dismiss();

                    // An unbound phone opens the binding screen with request code 9998; only its
                    // RESULT_OK continues to startGenerate.
                    if (result.isNotBinded()) {
                        // 跳转到手机绑定页面
                        startActivityForResult(
                                new Intent(ActivityFontCreateCameraGetFont.this, ActivityForcedPhoneNumBinding.class),
                                9998);
                    } else if (result.isBinded()) {
                        // 开始生成字体
                        startGenerate();
                    } else {
                        // Neither bound nor unbound: the user is told to retry and the buttons are
                        // enabled again.
                        ToastUtil.showIn(ActivityFontCreateCameraGetFont.this, "无法验证手机号是否绑定，请稍候再试",
                                ToastUtil.longDuration);
                        resetGenerateButtons();
                    }
                }

                @Override
                public void onFailure(String errMsg) {
                    if (!ActivityStack.containsSameActivity(ActivityFontCreateCameraGetFont.this)) {
                        return;
                    }
                    ProgressDialogHelper.getInstance().dismiss();
                    ToastUtil.showIn(ActivityFontCreateCameraGetFont.this,
                            "无法验证手机号是否绑定，请稍候再试", ToastUtil.longDuration);
                    resetGenerateButtons();
                }
            });
        } else {
            // 直接弹出网络异常提示
            ToastUtil.showResIn(this,
                    R.string.network_bad, ToastUtil.defaultDuration);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 with RESULT_OK makes createHelper send the TTF by email.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            createHelper.sendTtfByEmail();
        } else if (resultCode == RESULT_OK && requestCode == 9998) {
            startGenerate();
        } else if (requestCode == 9990) {
            loadFontState();
        } else {
            // Every other result, including a cancelled binding screen, clears the flag and
            // reloads, which resets labels and enabled states from the server.
            generatePending = false;
            loadFontState();
        }
    }

    /**
     * 开始生成生成字体的请求
     */
    private void startGenerate() {
        // Without network the flag is cleared, both buttons are disabled and the no-net layout is
        // shown; tapping it reloads the state, which enables them again.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            // 无网络，弹出提示
            ToastUtil.showIn(ActivityFontCreateCameraGetFont.this, getString(R.string.network_bad_null_refresh),
                    ToastUtil.longDuration);

            generatePending = false;
            stateChangeButton.setEnabled(false);
            statusDescButton.setEnabled(false);

            showNoNetLayout();
        } else {
            submitGenerateRequest();
        }
    }

    /**
     * 禁用生成按钮
     */
    private void disableGenerateButtons() {
        // Sets the flag together with disabling, so checkPhoneBinding's guard and the disabled
        // buttons always agree.
        generatePending = true;

        stateChangeButton.setEnabled(false);
        statusDescButton.setEnabled(false);
    }

    /**
     * 重置生成按钮
     */
    private void resetGenerateButtons() {
        // Enables both buttons whatever the server status mapping set before; a later
        // loadFontState restores the proper states.
        generatePending = false;

        stateChangeButton.setEnabled(true);
        statusDescButton.setEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the same slide animation as the header, and the event is still passed
        // to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            overridePendingTransition(R.anim.fast_alpha_in, R.anim.slide_out_right);
        }
        return super.onKeyDown(keyCode, event);
    }
}
