/*
 * Shows the templates for the id in the "actID" extra and lets the user share one by email, WeChat
 * or QQ. Each resume calls loadTemplates, which either requests the list through CameraActiveLogic
 * or shows the no-network screen; templateListCallback then swaps between the list and the
 * bad-data screen, and the error screens retry on tap. downloadTemplate fetches a template's code
 * pages and stores them with FontDbManager before showShareDialog opens the share sheet. The email
 * option reads the local profile and either sends to the stored address, answered in sendCallback,
 * or opens the email-change screen. Network callbacks return early once the activity leaves
 * ActivityStack, do their UI work on the UI thread and share one loadingDialog.
 */
package com.dalnezo.makefont.createrttf.cameraevent;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.PersonalFontCameraLogic;
import com.dalnezo.makefont.api.ResponseCallback;
import com.dalnezo.makefont.api.ShareCallback;
import com.dalnezo.makefont.api.ShareHelper;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.MovableCodePageList;
import com.dalnezo.makefont.commbean.MovableTemplateBean;
import com.dalnezo.makefont.commbean.MovableTemplateList;
import com.dalnezo.makefont.commbean.PersonalDetailInfo;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.EmailTemplateDialog;
import com.dalnezo.makefont.commview.LoadingDialog;
import com.dalnezo.makefont.commview.OneButtonDialog;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.createrttf.database.FontDbManager;
import com.dalnezo.makefont.personal.ActivityEditInfoChangeEmail;
import com.dalnezo.makefont.personal.PersonalCallback;
import com.dalnezo.makefont.personal.PersonalLogic;

public class ActivityMovableTemplate extends BaseActivity implements View.OnClickListener {

    private RelativeLayout headLeftLayout;
    private ListView modelListView;
    private RelativeLayout noNetLayout;
    private RelativeLayout nothingLayout;
    /**
     * Read once from the "actID" extra, -1 when the extra is absent, and sent with every template
     * list request.
     */
    private int actId;
    /**
     * Built on the first non-empty list and then refilled through setItems, so later reloads keep
     * the same adapter on the ListView.
     */
    private MovableTemplateAdapter modelAdapter;
    /**
     * The one loading dialog shared by list loading, downloading and emailing; hideLoading sets it
     * back to null so the next showLoading builds a new one.
     */
    private LoadingDialog loadingDialog;
    /**
     * Shown when a list request fails or returns no templates; a tap on it reloads.
     */
    private RelativeLayout dataBadLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movable_template);
        DensityUtil.adjustStatusBar(this);
        // Views must be bound before bindListeners runs, since it attaches listeners to the fields
        // set here.
        bindViews();
        // Only reads actId from the intent; this runs in onCreate, before the first onResume
        // triggers loadTemplates, so the first request already carries the id.
        setupSlidingPane();
        bindListeners();

    }

    private void setupSlidingPane() {
        try {
            Intent intent = getIntent();
            actId = intent.getIntExtra("actID", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        headLeftLayout = (RelativeLayout) findViewById(R.id.head_left_layout);
        modelListView = (ListView) findViewById(R.id.listview_mode);
        noNetLayout = (RelativeLayout) findViewById(R.id.no_net_rl);
        nothingLayout = (RelativeLayout) findViewById(R.id.nothing_rl);
        dataBadLayout = (RelativeLayout) findViewById(R.id.data_bad_rl);
    }

    private void bindListeners() {
        headLeftLayout.setOnClickListener(this);
        noNetLayout.setOnClickListener(this);
        nothingLayout.setOnClickListener(this);
        dataBadLayout.setOnClickListener(this);
    }

    private void loadTemplates() {
        // When offline no request is made: the list is hidden and the no-network screen is shown
        // instead.
        if (NetworkUtil.isNetworkAvailable(this)) {
            // The loading dialog opened here is closed by templateListCallback on either outcome.
            showLoading(this, "", false, true);
            CameraActiveLogic.getInstance().getModelListInfo(actId, templateListCallback);
        }else {
            modelListView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the list after returning from screens opened
        // here, such as the email-change screen.
        loadTemplates();
    }

    @Override
    public void onClick(View v) {
        // The back header closes the screen; the empty, no-network and bad-data screens all retry
        // the same load.
        switch (v.getId()) {
            case R.id.head_left_layout:
                this.finish();
                break;
            case R.id.nothing_rl:
                loadTemplates();
                break;
            case R.id.no_net_rl:
                loadTemplates();
                break;
            case R.id.data_bad_rl:
                loadTemplates();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a full-screen dialog anchored to the bottom with email, WeChat, QQ and cancel
     * options; every option dismisses the dialog right after starting its action. Any exception
     * while building it is only printed and no dialog appears.
     */
    public void showShareDialog(final String modelUrl, final int modelId, final String modelName) {
        try {
            View view;
            LayoutInflater inflater = LayoutInflater.from(this);
            final Dialog dialog = new Dialog(this, R.style.dialog_theme);
            view = inflater.inflate(R.layout.show_share_template_movable_layout, null);
            dialog.setContentView(view);

            Window dialogWindow = dialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.dialog_theme);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.FILL_PARENT; // 宽度
            lp.height = WindowManager.LayoutParams.FILL_PARENT; // 高度
            dialogWindow.setAttributes(lp);

            LinearLayout mylevel_share_email = (LinearLayout) view.findViewById(R.id.layout_popmenus_share_email);
            LinearLayout moments = (LinearLayout) view.findViewById(R.id.layout_popmenus_share_wechat);
            LinearLayout friends = (LinearLayout) view.findViewById(R.id.layout_popmenus_share_qqfriend);
            TextView cancel = (TextView) view.findViewById(R.id.text_menu_share_cancel);

            mylevel_share_email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline, only a toast is shown; the sheet is still dismissed below.
                    if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                        showLoading(ActivityMovableTemplate.this, "", false, true);
                        // The profile reply may arrive off the UI thread, so the result is handled
                        // in runOnUiThread, and only after checking the activity is still on
                        // ActivityStack.
                        PersonalLogic.getInstance().fetchLocalUserInfo(new PersonalCallback() {
                            @Override
                            public void onPersonalDetailLoaded(final boolean success, final PersonalDetailInfo info) {
                                super.onPersonalDetailLoaded(success, info);
                                if (!ActivityStack.containsSameActivity(ActivityMovableTemplate.this)) {
                                    return;
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (success && info != null) {
                                            // With an address the template is sent to it and
                                            // sendCallback later hides the loading dialog; a null
                                            // or empty address instead hides it here and opens the
                                            // email-change screen with request code 3.
                                            if (info.user_email != null && info.user_email.length() > 0) {
                                                PersonalFontCameraLogic.getInstance().fetchTemplate(modelId, "",
                                                        UserInfo.getInstance().getUserId(), info.user_email, "", sendCallback);
                                            } else {
                                                hideLoading();
                                                Intent intent = new Intent(ActivityMovableTemplate.this, ActivityEditInfoChangeEmail.class);
                                                intent.putExtra("tag", "");
                                                startActivityForResult(intent, 3);
                                            }
                                        } else {
                                            // A failed load or a null profile shows a one-button
                                            // notice built as non-cancelable, then hides the
                                            // loading dialog.
                                            new OneButtonDialog.OneButtonDialogBuilder(ActivityMovableTemplate.this).setTitleResource(R.string.tip_dlg_title).setMessage("个人信息获取失败，请稍候再进行查看", Gravity.LEFT).setButton("好的", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).setCancelable(false).build().show();
                                            hideLoading();
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        ToastUtil.showResIn(ActivityMovableTemplate.this, R.string.network_bad, ToastUtil.longDuration);
                    }
                    // The sheet closes at once; the loading dialog opened above stays as the only
                    // sign of the running request.
                    dialog.dismiss();
                }
            });
            moments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                        // Shares modelUrl as the link, with the template name plus a fixed suffix
                        // as the title.
                        ShareHelper.getInstance().shareToWechat(ActivityMovableTemplate.this, "Wechat", modelName + "模板", "将模板下载并打印后即可书写", modelUrl, "", false, false, true, null);
                    } else {
                        ToastUtil.showResIn(ActivityMovableTemplate.this, R.string.network_bad, ToastUtil.longDuration);
                    }
                    dialog.dismiss();
                }
            });
            friends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                        // The QQ share uses the same title, text and modelUrl as the WeChat
                        // option, with a new ShareCallback.
                        ShareHelper.getInstance().shareToQQ(ActivityMovableTemplate.this, false, modelName + "模板", "将模板下载并打印后即可书写",null,
                                modelUrl, false, true, new ShareCallback());
                    } else {
                        ToastUtil.showResIn(ActivityMovableTemplate.this, R.string.network_bad, ToastUtil.longDuration);
                    }
                    dialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the code pages for the template's model_id and opens the share sheet for that
     * template's URL, id and name only when a non-empty list was stored by
     * FontDbManager.saveCodePages. The loading dialog shown here is closed on the UI thread before
     * the result is checked.
     */
    public void downloadTemplate(final MovableTemplateBean template) {
        showLoading(this,"",false,false);
        CameraActiveLogic.getInstance().getModelCodeInfo(template.model_id+"", new CameraActiveCallback() {
            @Override
            public void onCodePageList(final boolean isSuc, final MovableCodePageList codePageList) {
                super.onCodePageList(isSuc, codePageList);
                if (!ActivityStack.containsSameActivity(ActivityMovableTemplate.this)) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // A failed call, a null reply, a null modelcode list or an empty one all
                        // end with the same network_bad toast as a failed save.
                        if (isSuc&&codePageList!=null&&codePageList.modelcode!=null&&codePageList.modelcode.size()>0){
                            if (FontDbManager.getInstance().saveCodePages(codePageList.modelcode)){
                                showShareDialog(template.model_url,template.model_id,template.model_name);
                            }else {
                                ToastUtil.showResIn(ActivityMovableTemplate.this,R.string.network_bad,ToastUtil.defaultDuration);
                            }
                        }else {
                            ToastUtil.showResIn(ActivityMovableTemplate.this,R.string.network_bad,ToastUtil.defaultDuration);
                        }
                    }
                });
            }
        });

    }

    /**
     * Handles the reply to the email send: no success flag gives a network toast, success without
     * a result gives a creation-error toast, a result whose text is "0" shows the sent dialog, and
     * any other result shows a retry notice.
     */
    private ResponseCallback sendCallback = new ResponseCallback() {
        @Override
        public void onTemplateResult(final boolean suc, final CommRequestResponse response, String errMsg) {
            if (!ActivityStack.containsSameActivity(ActivityMovableTemplate.this)) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    if (suc) {
                        if (response == null || response.result == null) {
                            ToastUtil.showResIn(ActivityMovableTemplate.this, R.string.personalfont_fontcreate_return_error, ToastUtil.longDuration);
                            return;
                        }

                        // Concatenation yields the text form of result whatever its type, so a
                        // result of 0 becomes "0" and matches below.
                        String str = response.result + "";

                        if (str.equals("0")) {//推送成功
                            Dialog mDialog;
                            EmailTemplateDialog.Builder emailBuilder = new EmailTemplateDialog.Builder(ActivityMovableTemplate.this);
                            // The confirm button and the close control both dismiss the dialog and
                            // show the same sent toast, so either way out confirms the send.
                            emailBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    ToastUtil.showIn(ActivityMovableTemplate.this, "发送成功，去下载并打印吧", ToastUtil.longDuration);
                                }
                            }).setCloseListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    ToastUtil.showIn(ActivityMovableTemplate.this, "发送成功，去下载并打印吧", ToastUtil.longDuration);
                                }
                            })
                                .setCancelable(false);
                            mDialog = emailBuilder.build();
                            mDialog.show();
                            hideLoading();
                        } else {
                            hideLoading();
                            new OneButtonDialog.OneButtonDialogBuilder(ActivityMovableTemplate.this).setTitleResource(R.string.tip_title).setMessage("模板发送失败，请重新尝试", Gravity.LEFT).setButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).build().show();
                        }
                    } else {
                        hideLoading();
                        ToastUtil.showResIn(ActivityMovableTemplate.this, R.string.network_bad_null_refresh, ToastUtil.longDuration);
                    }
                }
            });

        }
    };

    /**
     * Receives the list requested by loadTemplates; it always closes the loading dialog first,
     * then shows the list or the bad-data screen.
     */
    private CameraActiveCallback templateListCallback = new CameraActiveCallback() {

        @Override
        public void onTemplateList(final boolean isSuccess, final MovableTemplateList templates) {
            super.onTemplateList(isSuccess, templates);

            if (!ActivityStack.containsSameActivity(ActivityMovableTemplate.this)) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    // Success alone is not enough: a null or empty modellist also shows the
                    // bad-data screen, so zero templates for this id looks like a load failure.
                    if (isSuccess&&templates!=null&&templates.modellist!=null&&templates.modellist.size()>0){
                        // a retry after an error screen has to bring the list back
                        modelListView.setVisibility(View.VISIBLE);
                        noNetLayout.setVisibility(View.GONE);
                        dataBadLayout.setVisibility(View.GONE);
                        // The first good load creates and attaches the adapter; later loads only
                        // swap its items.
                        if (modelAdapter==null){
                            modelAdapter = new MovableTemplateAdapter(ActivityMovableTemplate.this,ActivityMovableTemplate.this, templates.modellist);
                            modelListView.setAdapter(modelAdapter);
                        }else {
                            modelAdapter.setItems(templates.modellist);
                        }
                    }else {
                        // Also hides the no-network screen, so a failed retry from it leaves only
                        // the bad-data screen.
                        modelListView.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.GONE);
                        dataBadLayout.setVisibility(View.VISIBLE);
                    }

                }
            });
        }
    };

    /**
     * 显示加载框
     */
    private void showLoading(Context context, String message, boolean isOutsideTouch, boolean isSki) {
        try {
            // showLoading and hideLoading lock on the same interned string literal, so the null
            // check and creation here do not interleave with a dismissal there.
            synchronized ("synchronized") {
                // Only one dialog exists at a time: a repeat call reshows the existing dialog if
                // it is hidden, keeping the message and flags it was built with and ignoring the
                // new arguments.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(context, message, isOutsideTouch, isSki, null, null);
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

    /**
     * 隐藏加载框
     */
    private void hideLoading() {
        try {
            synchronized ("synchronized") {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Cleared even when already null, so the next showLoading always creates a dialog
                // with its own context and flags.
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
