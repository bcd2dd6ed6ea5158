/*
 * Shows one font-making event: it reads the event ID from the launching intent, fetches the
 * event's details and a paged list of fonts through FontApi, and shows a header image, a
 * collapsible description and the font list in an XListView with pull-to-refresh and load-more.
 * loadData resets the paging state (pageIndex, zikuList, adapter) and bindEventData fills it from
 * each response; actName, actType and modelList are also taken from responses. The join button
 * first asks the server whether the event is running, then opens an animated menu offering two
 * ways to create a font, each checking the user's font count before starting the creation screen.
 * When offline, a Timer task posts to uiHandler to swap the waiting view for the no-network view,
 * and that timer is cancelled in onDestroy.
 */
package com.dalnezo.makefont.main.event;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ShareCallback;
import com.dalnezo.makefont.api.ShareHelper;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.EventBean;
import com.dalnezo.makefont.commbean.FontCreating;
import com.dalnezo.makefont.commbean.FontListItem;
import com.dalnezo.makefont.commbean.IsEndingBean;
import com.dalnezo.makefont.commbean.ModelBean;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.ImageLoaderManager;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.ProgressBarLoading;
import com.dalnezo.makefont.commview.ProgressDialog2;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.commview.XListView;
import com.dalnezo.makefont.createrttf.cameraevent.ActivityPersonalFontCreateActiveTakePic;
import com.dalnezo.makefont.createrttf.write.ActivityFontCreateWriteStep1;
import com.dalnezo.makefont.main.api.FontApi;
import com.dalnezo.makefont.main.api.FontApiCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles its own clicks for the header buttons, the no-network view, the join button and the
 * description's expand control through onClick.
 */
public class ActivityBannerActive extends BaseActivity implements OnClickListener {

    private RelativeLayout expandLayout;

    private String actName;//活动名称
    private String actType;//活动类型
    /**
     * Collapsed description height is this many line heights, or one more when the text has
     * exactly this many lines.
     */
    private int maxLines = 3;//最大行数
    /**
     * Set to true by the first tap on the expand control and never reset here; bindEventData reads
     * it so a reload keeps the description fully open.
     */
    private boolean expanded = false;
    /**
     * -1 marks a missing or unparsable event ID; it is only replaced when the "actID" extra parses
     * as an int.
     */
    private int actId = -1;//活动ID

    /**
     * One-based page counter: loadData resets it to 1 and onLoadMore raises it. bindEventData
     * compares it with 1 to choose between the empty-state view and a "no more data" toast.
     */
    private int pageIndex = 1;
    private XListView bannerListView;
    private RelativeLayout headRightLayout;
    private RelativeLayout headLeftLayout;
    private RelativeLayout waitingLayout;
    private ProgressBarLoading waitingProgress;
    private TextView waitingText;
    private RelativeLayout noNetLayout;
    private ImageView noNetImage;
    private LinearLayout contentLayout;
    private Button runInButton;

    private ImageView topImage;
    private TextView descriptionView;
    private RelativeLayout noDataLayout;

    /**
     * Stays null until the first non-empty page arrives, and is set back to null when a refresh
     * returns an empty first page, so the next non-empty page builds a fresh adapter.
     */
    private FontListAdapter adapter;
    /**
     * Backing list shared with the adapter: loadData clears it and bindEventData appends each
     * page, so the adapter only needs notifyDataSetChanged.
     */
    private List<FontListItem> zikuList;
    private RelativeLayout addFontMenu;
    private LinearLayout createLayout;
    private View createFontBgAlpha;
    private RelativeLayout createAddLayout;
    /**
     * Set and cleared by the menu animation listeners; toggleCreateMenu ignores calls while it is
     * true.
     */
    private boolean animating;//动画是否执行中

    private RelativeLayout runInLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_active);
        setViewMarginBottomToFixNavigationBar(findViewById(R.id.lv_main));
        setupSlidingPane();
        readIntentExtras();
        if (actId == -1) {
            return;
        }
        initCreateMenu();
        bindClickListeners();
        loadData();
        EventReporter.reportEvent(this,null, 102);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces what getIntent returns; readIntentExtras is not run again, so actId and
        // the shown data stay those of the first launch.
        setIntent(intent);
    }

    private void setupSlidingPane() {
        headLeftLayout = (RelativeLayout) findViewById(R.id.head_left_layout);
        headRightLayout = (RelativeLayout) findViewById(R.id.head_right_layout);

        waitingLayout = (RelativeLayout) findViewById(R.id.layout_waitings);
        waitingProgress = (ProgressBarLoading) findViewById(R.id.progress_waitings);
        waitingText = (TextView) findViewById(R.id.text_waitings);

        noNetLayout = (RelativeLayout) findViewById(R.id.no_net_rl);
        noNetImage = (ImageView) findViewById(R.id.no_net_iv);
        noNetLayout.setOnClickListener(this);


        bannerListView = (XListView) findViewById(R.id.banner_content_lv);
        runInButton = (Button) findViewById(R.id.run_in_banner_bt);
        runInLayout = (RelativeLayout) findViewById(R.id.run_in_rl);

        // The header is inflated without a parent and added to the list as a header view, so the
        // image and description scroll together with the font rows.
        LinearLayout topContentView = (LinearLayout) View.inflate(ActivityBannerActive.this, R.layout.banner_top_content_ll, null);
        topImage = (ImageView) topContentView.findViewById(R.id.top_img_iv);
        expandLayout = (RelativeLayout) topContentView.findViewById(R.id.expand_view);
        descriptionView = (TextView) topContentView.findViewById(R.id.description_view);
        // The description starts clipped to maxLines line heights before any text arrives;
        // bindEventData resizes it once the real line count is known.
        descriptionView.setHeight(descriptionView.getLineHeight() * maxLines);
        noDataLayout = (RelativeLayout) topContentView.findViewById(R.id.no_data_rl);

        contentLayout = (LinearLayout) findViewById(R.id.content_ll);

        // The header is attached here, before bindEventData sets any adapter on the list.
        bannerListView.addHeaderView(topContentView);

        // Both gestures start enabled; bindEventData turns load-more off when data runs out and
        // loadData turns it back on.
        bannerListView.setPullRefreshEnable(true);
        bannerListView.setPullLoadEnable(true);

        bannerListView.setXListViewListener(listViewListener);
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                // A missing or non-numeric "actID" string makes parseInt throw, which is caught
                // and leaves actId at -1; actName is read only when the parse succeeds.
                actId = Integer.parseInt(bundle.getString("actID"));
                actName = getIntent().getStringExtra("actName");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // finish() does not return early; onCreate returns on actId -1 before the menu and
        // loadData.
        if (actId == -1) {
            //活动ID无效
            finish();
            overridePendingTransition(R.anim.fast_alpha_in, R.anim.slide_out_right);
        }

        // Created even when the activity is finishing, so later code never meets a null list.
        zikuList = new ArrayList<FontListItem>();
    }


    private void bindClickListeners() {
        headLeftLayout.setOnClickListener(this);
        headRightLayout.setOnClickListener(this);
        noNetImage.setOnClickListener(this);
        runInButton.setOnClickListener(this);
        expandLayout.setOnClickListener(this);
    }

    /**
     * Hides the content and the join bar and reuses the waiting layout as an error message, with
     * its spinner hidden.
     */
    private void showLoadError() {
        contentLayout.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.VISIBLE);
        waitingProgress.setVisibility(View.GONE);
        waitingText.setText("数据获取失败，请重试");
        runInLayout.setVisibility(View.GONE);
    }

    /**
     * Reverses both the error and the no-network states and brings back the join bar.
     */
    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        waitingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        runInLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Restarts the list from page 1 when a network is reported. Otherwise it stops the list
     * indicators, shows the waiting view and lets NoNetTimerTask switch to the no-network view 500
     * ms later; tapping that view calls this method again.
     */
    private void loadData() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            bannerListView.setPullLoadEnable(true);
            // The list is emptied and the adapter told at once, so old rows are not shown while
            // the new first page is loading.
            zikuList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            pageIndex = 1;
            noNetLayout.setVisibility(View.GONE);
            bannerListView.setVisibility(View.VISIBLE);
            // The first page goes out with page "1" and an empty last-ID cursor; onLoadMore sends
            // the last loaded ziku_id instead.
            FontApi.getInstance().getEventList("" + actId, "1", "", listCallback);
        } else {
            bannerListView.stopRefresh();
            bannerListView.stopLoadMore();
            waitingLayout.setVisibility(View.VISIBLE);
            noNetLayout.setVisibility(View.GONE);
            bannerListView.setVisibility(View.GONE);
            runInLayout.setVisibility(View.GONE);
            // The task runs on the Timer's own thread, so it only posts a message and uiHandler
            // changes the views on the UI thread.
            TimerTask task = new NoNetTimerTask();
            timer.schedule(task, 500);
        }
    }

    /**
     * Pull-to-refresh reloads from page 1; load-more asks for the next page after the last loaded
     * font.
     */
    private XListView.XListViewListener listViewListener = new XListView.XListViewListener() {
        @Override
        public void onRefresh() {
            loadData();
        }

        @Override
        public void onLoadMore() {
            // The page number goes up before the request is sent. It is rolled back when the
            // network check fails.
            pageIndex++;
            // With an empty list, get(-1) throws, which is caught and leaves lastId empty. With 20
            // loaded fonts, lastId is the 20th item's ziku_id and pageIndex goes from 1 to 2.
            String lastId = "";
            try {
                lastId = zikuList.get(zikuList.size() - 1).ziku_id;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (NetworkUtil.isNetworkAvailable(ActivityBannerActive.this)) {
                FontApi.getInstance().getEventList("" + actId, "" + pageIndex, lastId, listCallback);
            } else {
                bannerListView.stopRefresh();
                bannerListView.stopLoadMore();
                pageIndex--;
                ToastUtil.showResIn(ActivityBannerActive.this, R.string.network_bad, ToastUtil.defaultDuration);
            }
        }
    };

    /**
     * Receives both first-page and load-more responses; every result goes through bindEventData on
     * the UI thread.
     */
    private FontApiCallback listCallback = new FontApiCallback() {
        @Override
        public void onEventResult(final boolean success, final EventBean result) {
            // A response that arrives after ActivityStack stops reporting this activity is dropped
            // without touching any view.
            if (!ActivityStack.containsSameActivity(ActivityBannerActive.this)) {
                return;
            }
            // Views are changed only on the UI thread, whatever thread FontApi calls back on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both indicators are stopped because this callback cannot tell whether a
                    // refresh or a load-more started the request.
                    bannerListView.stopRefresh();
                    bannerListView.stopLoadMore();
                    if (success && result != null) {
                        showContent();
                        bindEventData(result);
                    } else {
                        showLoadError();
                    }
                }
            });
        }
    };

    /**
     * A response counts as usable only when model_data is non-empty; otherwise the error view is
     * shown even if fonts were returned. Name and type from the server override the intent values
     * only when non-empty, and fonts are appended to zikuList.
     */
    private void bindEventData(EventBean result) {
        if (result == null || result.getModel_data() == null) {
            showLoadError();
        } else {
            if (!TextUtils.isEmpty(result.getAct_name())) {
                actName = result.getAct_name();
            }
            if (!TextUtils.isEmpty(result.getAct_type())) {
                actType = result.getAct_type();
            }
            if (result.getModel_data() != null && result.getModel_data().size() > 0) {
                // modelList is replaced by a copy of each response's non-empty model data; the
                // camera creation path builds its modelInfo extra from it.
                modelList = new ArrayList<ModelBean>(result.getModel_data());
            }
            if (result.getModel_data() == null || result.getModel_data().size() < 1) {
                showLoadError();
            } else {
                if (result.getActivity_pic() != null && result.getActivity_pic().length() > 0) {
                    ImageLoader.getInstance().displayImage(result.getActivity_pic(), topImage, ImageLoaderManager.getInstance().getDefaultOptions());
                }
                if (result.getContent() != null && result.getContent().length() > 0) {
                    descriptionView.setText(result.getContent());
                    // The height is set in a posted runnable because getLineCount is only
                    // meaningful after the new text has been laid out.
                    descriptionView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Open state: height is one line more than the text, but never below
                            // maxLines. For example 5 lines give 6 line heights, 3 lines give 4
                            // and 2 lines give 3.
                            if (expanded) {
                                expandLayout.setVisibility(View.INVISIBLE);
                                if (descriptionView.getLineCount() < maxLines) {
                                    descriptionView.setHeight(descriptionView.getLineHeight() * (maxLines));
                                } else if (descriptionView.getLineCount() == maxLines) {
                                    descriptionView.setHeight(descriptionView.getLineHeight() * (maxLines + 1));
                                } else {
                                    descriptionView.setHeight(descriptionView.getLineHeight() * (descriptionView.getLineCount() + 1));
                                }
                            } else {
                                // Collapsed state: exactly 3 lines get 4 line heights so all of it
                                // shows, any other count gets 3. The expand control appears only
                                // above 3 lines; for example 7 lines show 3 line heights with the
                                // control visible.
                                if (descriptionView.getLineCount() == maxLines) {
                                    descriptionView.setHeight(descriptionView.getLineHeight() * (maxLines + 1));
                                } else {
                                    descriptionView.setHeight(descriptionView.getLineHeight() * (maxLines));
                                }
                                expandLayout.setVisibility(descriptionView.getLineCount() > maxLines ? View.VISIBLE : View.INVISIBLE);
                            }
                        }
                    });
                }
                if(result.getZikulist() != null && result.getZikulist().size() > 0)
                {
                    noDataLayout.setVisibility(View.GONE);
                    zikuList.addAll(result.getZikulist());
                    if(adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        // Passing the shared zikuList means later pages only need addAll plus
                        // notifyDataSetChanged.
                        adapter = new FontListAdapter(this, zikuList,actName);
                        bannerListView.setAdapter(adapter);
                    }
                    // This compares the total accumulated count, not the size of this page. A
                    // first page of 12 fonts turns load-more off, while once 20 or more are held
                    // it stays on until a page comes back empty.
                    if(zikuList.size() < 20)
                    {
                        bannerListView.setPullLoadEnable(false);
                    }
                }
                else
                {
                    // An empty page ends paging. On page 1 the list adapter is removed and the
                    // empty-state view is shown, and on later pages only a toast appears.
                    bannerListView.setPullLoadEnable(false);
                    if(pageIndex == 1)
                    {
                        bannerListView.setAdapter(null);
                        adapter = null;
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        ToastUtil.showIn(ActivityBannerActive.this,"没有更多数据",ToastUtil.defaultDuration);
                    }
                }
            }
        }
    }

    /**
     * Retry, back, share, join and expand actions for the views registered in bindClickListeners
     * and setupSlidingPane.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.no_net_iv:
            case R.id.no_net_rl:
                loadData();
                break;
            case R.id.head_left_layout:
                finish();
                overridePendingTransition(R.anim.fast_alpha_in, R.anim.slide_out_right);
                break;
            case R.id.head_right_layout://分享
                // Rapid repeated taps are ignored so only one share dialog opens.
                if (AppUtil.isRapidClick()) {
                    return;
                }
                EventReporter.reportEvent(this,null, 104);
                showShareDialog();
                break;
            case R.id.run_in_banner_bt:
                HashMap<String, String> params = new HashMap<String, String>();
                // Sends an analytics event whose parameter carries the event name, alongside the
                // app's own event report.
                params.put("on_click", "字体活动-"+actName);
                MobclickAgent.onEvent(this, EventReporter.eventNames[205], params);

                EventReporter.reportEvent(this, null, 103);
                //检测状态
                FontApi.getInstance().isEndingBannerEvent("" + actId, isEndingCallback);
                break;
            case R.id.expand_view:
                expanded = true;
                // The control is visible only when the text has more lines than maxLines, so taps
                // on an already open description do nothing.
                if (expandLayout.getVisibility() == View.VISIBLE) {
                    // Any running height animation is cleared first so startHeight is the current
                    // height.
                    descriptionView.clearAnimation();
                    final int startHeight = descriptionView.getHeight();
                    // The target is one line more than the text. For example, with a 40 px line
                    // height, 8 lines and a 120 px collapsed height, delta is 360 - 120 = 240 and
                    // the height grows to 360 px over 350 ms.
                    final int delta = descriptionView.getLineHeight() * (descriptionView.getLineCount() + 1) - startHeight;
                    if (expanded) {
                        expandLayout.setVisibility(View.INVISIBLE);
                    }
                    Animation animation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            // Each frame sets the height directly, so the list header lays out
                            // again as the description grows.
                            descriptionView.setHeight((int) (startHeight + delta * interpolatedTime));
                        }
                    };
                    animation.setDuration(350);
                    descriptionView.startAnimation(animation);
                }
                break;
            default:
                break;

        }

    }

    /**
     * Builds a full-width bottom dialog with four share entries and a cancel button, sharing a
     * link built from actId and actType. The title falls back to a default slogan when actName is
     * null or empty. Each entry checks the network, hands off to ShareHelper and dismisses the
     * dialog; any exception while building is caught and printed, and then no dialog is shown.
     */
    private void showShareDialog() {
        try {
            String tittle = (actName != null && !"".equalsIgnoreCase(actName)) ? actName : "活动已开，火速前来";
            final String shareTitle = tittle;
            LayoutInflater inflater = LayoutInflater.from(this);
            final Dialog dialog = new Dialog(this, R.style.dialog_theme);
            View contentView = inflater.inflate(R.layout.share_dialog_common_layout, null);
            dialog.setContentView(contentView);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.dialog_theme);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            LinearLayout wx = (LinearLayout) contentView.findViewById(R.id.share_wechat_ll);
            LinearLayout wx_friend = (LinearLayout) contentView.findViewById(R.id.share_friend_ll);
            LinearLayout qq = (LinearLayout) contentView.findViewById(R.id.share_qq_ll);
            LinearLayout qzone = (LinearLayout) contentView.findViewById(R.id.share_qq_heaven_ll);
            final TextView cancle = (TextView) contentView.findViewById(R.id.cut_share_cancel_tv);
            // All four entries share this one link, each passing it on with its scheme switched to
            // http.
            final String shareUrl = "https://www.fontapp.example/h5/activity/index.html?act_id=" + actId + "&is_font=1&act_type=" + actType;
            wx.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NetworkUtil.isNetworkAvailable(ActivityBannerActive.this)) {
                        ToastUtil.showResIn(ActivityBannerActive.this, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    String urlW = shareUrl.replace("https://", "http://");
                    ShareHelper.getInstance().shareToWechat(ActivityBannerActive.this, "Wechat", shareTitle, "手迹造字活动开启，惊喜不断，赶快参加吧！", urlW, null, true, true, true, new ShareCallback());
                    dialog.dismiss();
                }
            });
            wx_friend.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NetworkUtil.isNetworkAvailable(ActivityBannerActive.this)) {
                        ToastUtil.showResIn(ActivityBannerActive.this, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    String urlM = shareUrl.replace("https://", "http://");
                    ShareHelper.getInstance().shareToWechat(ActivityBannerActive.this, "WechatMoments", shareTitle, "手迹造字活动开启，惊喜不断，赶快参加吧！", urlM, null, true, true, true, new ShareCallback());
                    dialog.dismiss();
                }
            });
            qq.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NetworkUtil.isNetworkAvailable(ActivityBannerActive.this)) {
                        ToastUtil.showResIn(ActivityBannerActive.this, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    String urlQQ = shareUrl.replace("https://", "http://");
                    ShareHelper.getInstance().shareToQQ(ActivityBannerActive.this, false, shareTitle, "手迹造字活动开启，惊喜不断，赶快参加吧！", "", urlQQ, true, true, new ShareCallback());
                    dialog.dismiss();
                }
            });
            qzone.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NetworkUtil.isNetworkAvailable(ActivityBannerActive.this)) {
                        ToastUtil.showResIn(ActivityBannerActive.this, R.string.network_bad, ToastUtil.defaultDuration);
                        return;
                    }
                    String urlZone = shareUrl.replace("https://", "http://");
                    ShareHelper.getInstance().shareToQZone(false, false, shareTitle, "手迹造字活动开启，惊喜不断，赶快参加吧！", "", urlZone, true, true, new ShareCallback());
                    dialog.dismiss();
                }
            });
            cancle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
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
     * State "0" opens the creation menu, and any other state, including "1", shows the
     * out-of-period toast. A failed call or null result shows the network toast.
     */
    private FontApiCallback isEndingCallback = new FontApiCallback() {
        @Override
        public void onIsEndingResult(final boolean success, final IsEndingBean result) {
            if (!ActivityStack.containsSameActivity(ActivityBannerActive.this)) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (success && result != null) {
                        if (result.getState().equalsIgnoreCase("0")) {
                            toggleCreateMenu(true);
                        } else if (result.getState().equalsIgnoreCase("1")) {
                            ToastUtil.showIn(ActivityBannerActive.this, "活动不在有效期内", ToastUtil.defaultDuration);
                        } else {
                            ToastUtil.showIn(ActivityBannerActive.this, "活动不在有效期内", ToastUtil.defaultDuration);
                        }
                    } else {
                        ToastUtil.showResIn(ActivityBannerActive.this, R.string.network_bad, ToastUtil.defaultDuration);
                    }
                }
            });
        }
    };

    /**
     * Filled by bindEventData from non-empty model data and read only by the camera creation path.
     */
    private List<ModelBean> modelList;

    /**
     * Back first closes an open creation menu with its animation and only leaves the screen when
     * the menu is hidden.
     */
    @Override
    public void onBackPressed() {
        if (addFontMenu != null && addFontMenu.getVisibility() == View.VISIBLE) {
            toggleCreateMenu(false);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.fast_alpha_in, R.anim.slide_out_right);
        }
    }

    /**
     * Finds the creation menu views and wires them: tapping the plus area closes the menu. The
     * writing and camera entries each check the network, report an event, show a loading dialog
     * and fetch the user's font-making list; they start creation only when the returned ziku_count
     * is below 20.
     */
    private void initCreateMenu() {
        addFontMenu = (RelativeLayout) findViewById(R.id.layout_active_menu_add_font);
        createLayout = (LinearLayout) findViewById(R.id.layout_create_ll);
        createFontBgAlpha = findViewById(R.id.create_font_bg_alpha);

        createAddLayout = (RelativeLayout) findViewById(R.id.create_add_rl);

        LinearLayout addByWritingLayout = (LinearLayout) findViewById(R.id.layout_main_menu_add_writing);
        LinearLayout addByCameraLayout = (LinearLayout) findViewById(R.id.layout_main_menu_add_camera);

        createAddLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCreateMenu(false);
            }
        });
        addByWritingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                    ToastUtil.showResIn(ActivityBannerActive.this, R.string.network_bad, ToastUtil.longDuration);
                    return;
                }
                EventReporter.reportEvent(ActivityBannerActive.this,null, 11);
                {
                    //以前字体数量是否达到上限
                    showLoadingDialog(ActivityBannerActive.this,false);
                    FontApi.getInstance().getMainFontMakingList(UserInfo.getInstance().getUserId(),1,true, new FontApiCallback() {
                        @Override
                        public void onFontCreatingResult(final boolean success, final FontCreating result, boolean getAllFont) {
                            super.onFontCreatingResult(success, result, getAllFont);
                            if (!ActivityStack.containsSameActivity(ActivityBannerActive.this)) {
                                return;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoadingDialog();
                                    // Here a null ziku_count counts as a failure, while the camera
                                    // path treats it as zero.
                                    if (success && result != null && result.ziku_count != null) {
                                        try {
                                            // The count is turned into a string and parsed, so a
                                            // non-numeric value throws and ends in the failure
                                            // toast. A count of "20" or more shows the limit toast
                                            // instead.
                                            int ziku_count = Integer.parseInt(result.ziku_count + "");
                                            Logger.logError("", "count=" + ziku_count);
                                            if (ziku_count >= 20) {
                                                ToastUtil.showIn(ActivityBannerActive.this, "您的字体数已达到上限", ToastUtil.longDuration);
                                            } else {
                                                // The menu is hidden at once without the slide-out
                                                // animation, and hideCreateMenu only turns the plus
                                                // button back.
                                                addFontMenu.setVisibility(View.GONE);
                                                hideCreateMenu();
                                                Intent intent = new Intent(ActivityBannerActive.this, ActivityFontCreateWriteStep1.class).putExtra("actID", actId);
                                                startActivity(intent);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ToastUtil.showIn(ActivityBannerActive.this, "字体创建失败，请重试", ToastUtil.longDuration);
                                        }
                                    } else {
                                        ToastUtil.showIn(ActivityBannerActive.this, "字体创建失败，请重试", ToastUtil.longDuration);
                                    }
                                }
                            });
                        }
                    });
                }


            }
        });
        addByCameraLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                    ToastUtil.showResIn(ActivityBannerActive.this, R.string.network_bad, ToastUtil.longDuration);
                    return;
                }
                EventReporter.reportEvent(ActivityBannerActive.this,null, 225);
                //以前字体数量是否达到上限

                showLoadingDialog(ActivityBannerActive.this,true);
                FontApi.getInstance().getMainFontMakingList(UserInfo.getInstance().getUserId(), 1, true, new FontApiCallback() {
                    @Override
                    public void onFontCreatingResult(final boolean success, final FontCreating result, boolean getAllFont) {
                        super.onFontCreatingResult(success, result, getAllFont);
                        if (!ActivityStack.containsSameActivity(ActivityBannerActive.this)) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                if (success && result != null) {
                                    try {
                                        int ziku_count = 0;
                                        if(result.ziku_count != null) {
                                            ziku_count = Integer.parseInt(result.ziku_count + "");
                                            Logger.logError("", "count=" + ziku_count);
                                        }
                                        if (ziku_count >= 20) {
                                            ToastUtil.showIn(ActivityBannerActive.this, "您的字体数已达到上限", ToastUtil.longDuration);
                                        } else {
                                            addFontMenu.setVisibility(View.GONE);
                                            hideCreateMenu();
                                            Intent intent = new Intent(ActivityBannerActive.this, ActivityPersonalFontCreateActiveTakePic.class);
                                            // Builds modelInfo as id_name pairs joined by '#' with
                                            // no trailing separator. For example, models (3, "A")
                                            // and (5, "B") give "3_A#5_B", a single model gives
                                            // "3_A", and a null or empty modelList gives an empty
                                            // string.
                                            StringBuffer sb = new StringBuffer();
                                            if (modelList != null && modelList.size() > 0)
                                            {
                                                String indexModelName;
                                                for (int count = 0; count < modelList.size(); count++)
                                                {
                                                    sb.append(modelList.get(count).model_id);
                                                    sb.append("_");
                                                    indexModelName = modelList.get(count).model_name;
                                                    sb.append(indexModelName);
                                                    if(modelList.size() > 1 && count < modelList.size() - 1)
                                                    {
                                                        sb.append("#");
                                                    }
                                                }
                                            }
                                            intent.putExtra("modelInfo", sb.toString());
                                            intent.putExtra("actID", actId);
                                            intent.putExtra("actName",actName);
                                            startActivity(intent);

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ToastUtil.showIn(ActivityBannerActive.this, "字体创建失败，请重试", ToastUtil.longDuration);
                                    }
                                } else {
                                    ToastUtil.showIn(ActivityBannerActive.this, "字体创建失败，请重试", ToastUtil.longDuration);
                                }
                            }
                        });
                    }
                });


            }
        });


    }

    /**
     * Does nothing while a menu animation runs or when the menu is already in the requested state.
     * Showing makes the menu visible first, then slides the panel in, fades the backdrop in and
     * turns the plus button from 0 to 135 degrees; hiding plays the reverse.
     */
    public void toggleCreateMenu(boolean show) {
        if (animating) {
            return;
        }
        if (show) {
            if (addFontMenu.getVisibility() == View.GONE) {
                addFontMenu.setVisibility(View.VISIBLE);
                Animation.AnimationListener listener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                    }
                };
                Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.top_in);
                inAnim.setAnimationListener(listener);
                inAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                createLayout.startAnimation(inAnim);

                inAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
                // Fill-after keeps the backdrop at its faded-in state once the animation ends.
                inAnim.setFillAfter(true);
                createFontBgAlpha.startAnimation(inAnim);

                // The button turns about its own center, and fill-after keeps it at 135 degrees
                // after the 400 ms run.
                RotateAnimation ra = new RotateAnimation(0, 135,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                ra.setDuration(400);
                ra.setFillAfter(true);
                ra.setFillBefore(true);//保持动画状态
                ra.setRepeatMode(Animation.REVERSE);
                ra.setRepeatCount(0);
                ra.setStartOffset(0);
                createAddLayout.startAnimation(ra);
            }
        } else {
            if (addFontMenu.getVisibility() == View.VISIBLE) {
                Animation.AnimationListener listener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The menu goes GONE only when the panel's slide-out ends, so the
                        // animation stays visible while it runs.
                        addFontMenu.setVisibility(View.GONE);
                        animating = false;
                    }
                };
                Animation outAnim = AnimationUtils.loadAnimation(this, R.anim.top_out);
                outAnim.setAnimationListener(listener);
                outAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                createLayout.startAnimation(outAnim);

                outAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
                createFontBgAlpha.startAnimation(outAnim);

                RotateAnimation ra = new RotateAnimation(135, 0,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                ra.setDuration(400);
                ra.setFillAfter(true);
                ra.setFillBefore(true);//保持动画状态
                ra.setRepeatMode(Animation.REVERSE);
                ra.setRepeatCount(0);
                ra.setStartOffset(0);
                createAddLayout.startAnimation(ra);
            }
        }
    }

    /**
     * Only turns the plus button back from 135 to 0 degrees in 300 ms. It changes neither the
     * menu's visibility nor the animating flag, so callers hide addFontMenu themselves.
     */
    private void hideCreateMenu() {
        if (createAddLayout != null) {
            RotateAnimation ra = new RotateAnimation(135, 0,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(300);
            ra.setFillAfter(true);
            ra.setFillBefore(true);//保持动画状态
            ra.setRepeatMode(Animation.REVERSE);
            ra.setRepeatCount(0);
            ra.setStartOffset(0);
            createAddLayout.startAnimation(ra);
        }
    }

    /**
     * Cancelling the timer drops a pending no-network task, so it cannot post to uiHandler after
     * the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        ImageLoaderManager.getInstance().recycleBitmaps();
    }

    /**
     * Runs on the Timer's background thread and only sends message 1, which uiHandler handles on
     * the UI thread.
     */
    class NoNetTimerTask extends TimerTask {

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            uiHandler.sendMessage(msg);
        }

    }

    /**
     * At most one loading dialog is held. dismissLoadingDialog sets it to null, so the next show
     * builds a new one with that call's cancel flag.
     */
    private ProgressDialog2 loadingDialog;

    /**
     * An existing dialog is shown again as it is, so its original cancel flag stays in force.
     */
    private void showLoadingDialog(Context mContext, boolean canBeCanceled) {
        try {
            synchronized ("synchronized") {
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog2(mContext, "", false, canBeCanceled, null, null);
                    loadingDialog.setCancelable(canBeCanceled);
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
     * The field is cleared even when no dialog exists, which forces the next showLoadingDialog to
     * build a new one.
     */
    private void dismissLoadingDialog() {
        try {
            synchronized ("synchronized") {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created during field initialization on the UI thread, so handleMessage runs there. Only
     * message 1 is handled: it swaps the waiting view for the no-network view.
     */
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                waitingLayout.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }
            super.handleMessage(msg);
        }

    };

    /**
     * One timer serves the whole activity lifetime and is cancelled in onDestroy, including when
     * onCreate returned early for a missing event ID.
     */
    private final Timer timer = new Timer();

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }
}
