/*
 * Builds an event detail screen: a list header with the event picture and a collapsible
 * description, a paged list of fonts, a join button and a share dialog. The event id comes from
 * the launching intent, and without a usable one the screen closes before any listener or request
 * is set up. loadData restarts at page 1, and list refresh and load-more requests all report to
 * loadListener, which renders through showContent and showEvent and appends each page to the
 * shared zikuList behind the adapter. The join button asks the server for the event state through
 * stateListener, then checks the user's font count before opening the font creation screen. The
 * offline view appears after a short delay through a timer task that posts to a main-thread
 * handler.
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
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ShareCallback;
import com.dalnezo.makefont.api.ShareHelper;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.EventBean;
import com.dalnezo.makefont.commbean.FontCreating;
import com.dalnezo.makefont.commbean.FontListItem;
import com.dalnezo.makefont.commbean.IsEndingBean;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.ImageLoaderManager;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.ProgressBarLoading;
import com.dalnezo.makefont.commview.ProgressDialog2;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.commview.XListView;
import com.dalnezo.makefont.createrttf.ActivityCreateFont;
import com.dalnezo.makefont.main.api.FontApi;
import com.dalnezo.makefont.main.api.FontApiCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityBannerEvent extends BaseActivity implements View.OnClickListener {

    private RelativeLayout headLeftLayout, headRightLayout;

    private RelativeLayout noNetLayout;
    private ImageView noNetImage;
    private ProgressBarLoading progressWaitings;
    private TextView textWaitings;
    private RelativeLayout layoutWaitings;
    public LinearLayout createLayout;

    private XListView bannerListView;
    private Button runInButton;

    private RelativeLayout noDataLayout;

    private ImageView topImage;
    private RelativeLayout expandView;
    private TextView descriptionView;
    /**
     * Number of description lines shown while collapsed; heights are computed as line height times
     * this count, e.g. 40 px lines give 120 px.
     */
    private int collapsedLines = 3;
    /**
     * Set once the user taps expand; showEvent reads it so that a later reload keeps the
     * description at full height instead of collapsing it again.
     */
    private boolean expanded = false;
    /**
     * -1 means the id was missing or could not be parsed; onCreate stops setup while it stays -1.
     */
    private int actId = -1;
    /**
     * Start from the intent and are replaced by non-empty values from each loaded event; actName
     * titles shares and goes to the adapter, and actType goes into the share link.
     */
    private String actName,actType;

    /**
     * Holds every loaded page in order; this one instance is created once and then cleared or
     * appended in place, and the adapter is built from it.
     */
    private List<FontListItem> zikuList;
    private FontListAdapter adapter;
    /**
     * 1-based number of the last requested page; load-more raises it before the request, and
     * failures lower it again.
     */
    private int page = 1;
    private LinearLayout contentLayout;
    private RelativeLayout runInLayout;

    /**
     * Null whenever no dialog is held; dismissLoadingDialog resets it so the next show builds a
     * new dialog.
     */
    private ProgressDialog2 loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_event);
        setViewMarginBottomToFixNavigationBar(findViewById(R.id.lv_main));
        setupSlidingPane();
        initIntentData();
        // initIntentData has already called finish in this case; returning also skips wiring the
        // listeners and sending a request with the id -1.
        if (actId == -1) {
            return;
        }
        initCreateLayout();
        bindClickListeners();
        loadData();

        // 统计事件ID
        EventReporter.reportEvent(this, null, 102);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces the stored intent; actId and the loaded data stay as they are, because
        // initIntentData runs only from onCreate.
        setIntent(intent);
    }

    /**
     * Looks up the views and builds the list header, so the picture, description and empty-data
     * view scroll together with the rows.
     */
    private void setupSlidingPane() {
        headLeftLayout = (RelativeLayout) findViewById(R.id.head_left_layout);
        headRightLayout = (RelativeLayout) findViewById(R.id.head_right_layout);

        layoutWaitings = (RelativeLayout) findViewById(R.id.layout_waitings);
        progressWaitings = (ProgressBarLoading) findViewById(R.id.progress_waitings);
        textWaitings = (TextView) findViewById(R.id.text_waitings);

        noNetLayout = (RelativeLayout) findViewById(R.id.no_net_rl);
        noNetImage = (ImageView) findViewById(R.id.no_net_iv);
        noNetLayout.setOnClickListener(this);

        bannerListView = (XListView) findViewById(R.id.banner_content_lv);
        runInButton = (Button) findViewById(R.id.run_in_banner_bt);
        runInLayout = (RelativeLayout) findViewById(R.id.run_in_rl);

        LinearLayout headerView = (LinearLayout) View.inflate(this, R.layout.banner_top_content_ll, null);
        topImage = (ImageView) headerView.findViewById(R.id.top_img_iv);
        expandView = (RelativeLayout) headerView.findViewById(R.id.expand_view);
        descriptionView = (TextView) headerView.findViewById(R.id.description_view);
        // Gives the description its collapsed height before any text arrives, so the header
        // doesn't jump when content loads.
        descriptionView.setHeight(descriptionView.getLineHeight() * collapsedLines);
        noDataLayout = (RelativeLayout) headerView.findViewById(R.id.no_data_rl);
        contentLayout = (LinearLayout) findViewById(R.id.content_ll);

        // The header is added before any adapter is set, so it sits above the font rows.
        bannerListView.addHeaderView(headerView);
        bannerListView.setPullRefreshEnable(true);
        bannerListView.setPullLoadEnable(true);
        bannerListView.setAutoLoadMore(true);

        // Refresh reloads from page 1, and load-more asks for the next page after the last loaded
        // row.
        bannerListView.setXListViewListener(listListener);
    }

    private void initIntentData() {
        try {
            // A missing extras bundle, a missing key or a non-numeric value throws here, and actId
            // stays -1.
            actId = Integer.parseInt(getIntent().getExtras().getString(
                    "actID"));
            actName = getIntent().getStringExtra("actName");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // finish only schedules the close, so onCreate has to repeat this check and return.
        if (actId == -1) {
            // actId异常，直接退出
            finish();
            overridePendingTransition(R.anim.fast_alpha_in,
                    R.anim.slide_out_right);
        }

        zikuList = new ArrayList<>();

    }

    private void bindClickListeners() {
        headLeftLayout.setOnClickListener(this);
        headRightLayout.setOnClickListener(this);
        noNetImage.setOnClickListener(this);
        runInButton.setOnClickListener(this);
        expandView.setOnClickListener(this);
    }


    /**
     * Hides the list and shows the spinner with its loading text.
     */
    private void showWaiting() {
        bannerListView.setVisibility(View.GONE);
        layoutWaitings.setVisibility(View.VISIBLE);
        progressWaitings.setVisibility(View.VISIBLE);
        textWaitings.setText("加载中...");
    }

    /**
     * Hides the whole content area and the join bar, leaving only the waiting area with the
     * spinner off and a retry message; a later successful load brings the content back through
     * showContent.
     */
    private void showLoadError() {

        contentLayout.setVisibility(View.GONE);
        layoutWaitings.setVisibility(View.VISIBLE);
        progressWaitings.setVisibility(View.GONE);
        textWaitings.setText("数据获取失败，请重试");
        runInLayout.setVisibility(View.GONE);
    }

    /**
     * Undoes both the error view and the offline view.
     */
    private void showContent() {

        contentLayout.setVisibility(View.VISIBLE);
        layoutWaitings.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        runInLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Restarts from page 1: empties the shared list and notifies the adapter at once so that no
     * stale rows remain while the request runs, then asks for the first page with an empty
     * last-item id.
     */
    private void loadData() {

        if (NetworkUtil.isNetworkConnected(this)) { // 网络已连接
            // Turned back on because an earlier short or empty page may have switched load-more
            // off.
            bannerListView.setPullLoadEnable(true);
            zikuList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            page = 1;
            noNetLayout.setVisibility(View.GONE);
            bannerListView.setVisibility(View.VISIBLE);
            FontApi.getInstance().getEventList(actId + "", page + "", "", loadListener);

        } else { // 无网络连接
            // Ends any pull gesture in progress, since no request callback will come to stop it.
            bannerListView.stopRefresh();
            bannerListView.stopLoadMore();
            layoutWaitings.setVisibility(View.VISIBLE);
            noNetLayout.setVisibility(View.GONE);
            bannerListView.setVisibility(View.GONE);
            // The spinner area stays visible for now; the timer swaps it for the offline view
            // after 500 ms.
            runInLayout.setVisibility(View.GONE);
            // 500毫秒后显示无网络提示
            NoNetTimerTask noNetTimerTask = new NoNetTimerTask();
            // Timer.schedule throws once onDestroy has cancelled the timer.
            timer.schedule(noNetTimerTask, 500);
        }
    }

    /**
     * Renders one loaded page: picks up the name and type, shows the picture and description, then
     * appends the page's fonts. The first page and later pages take the same path, and page only
     * tells them apart when a page comes back empty.
     */
    private void showEvent(EventBean bean) {
        if (bean == null) {
            showWaiting();
            return;
        }
        if (!TextUtils.isEmpty(bean.getAct_name())) {
            actName = bean.getAct_name();
        }
        if (!TextUtils.isEmpty(bean.getAct_type())) {
            actType = bean.getAct_type();
        }


        // A bean with no picture or content leaves the current picture and text in place.
        if (bean.getActivity_pic() != null && bean.getActivity_pic().length() > 0) {
            ImageLoader.getInstance().displayImage(bean.getActivity_pic(), topImage,
                    ImageLoaderManager.getInstance().getDefaultOptions());
        }
        if (bean.getContent() != null && bean.getContent().length() > 0) {
            descriptionView.setText(bean.getContent());
            // Posted so that it runs after layout, when getLineCount reflects the new text rather
            // than the previous layout.
            descriptionView.post(new Runnable() {
                @Override
                public void run() {
                    // After an expand, the height follows the full text plus one spare line and
                    // the expand control stays hidden; e.g. 6 lines of 40 px give 280 px, while
                    // fewer than 3 lines keep the 120 px minimum.
                    if (expanded) {
                        expandView.setVisibility(View.INVISIBLE);
                        if (descriptionView.getLineCount() < collapsedLines) {
                            descriptionView.setHeight(descriptionView.getLineHeight() * collapsedLines);
                        } else if (descriptionView.getLineCount() == collapsedLines) {
                            descriptionView.setHeight(descriptionView.getLineHeight() * (collapsedLines + 1));
                        } else {
                            descriptionView.setHeight(descriptionView.getLineHeight() * (descriptionView.getLineCount() + 1));
                        }
                    } else {
                        // Collapsed: exactly three lines get one extra line of room, any other
                        // count gets three lines, and the control shows only above three lines;
                        // e.g. 5 lines of 40 px show 120 px with the control visible.
                        if (descriptionView.getLineCount() == collapsedLines) {
                            descriptionView.setHeight(descriptionView.getLineHeight() * (collapsedLines + 1));
                        } else {
                            descriptionView.setHeight(descriptionView.getLineHeight() * collapsedLines);
                        }

                        expandView.setVisibility(descriptionView.getLineCount() > collapsedLines ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            });
        }

        if (bean.getZikulist() != null && bean.getZikulist().size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            zikuList.addAll(bean.getZikulist());

            // The adapter is built once from zikuList; later pages only append to that list and
            // notify.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new FontListAdapter(this, zikuList, actName);
                bannerListView.setAdapter(adapter);
            }

            // Compares the accumulated total, not this page's size: e.g. a first page of 12 rows
            // turns load-more off, while 20 rows plus 5 on page two leave it on.
            if (zikuList.size() < 20) {
                bannerListView.setPullLoadEnable(false);
            }

        } else {
            // An empty response stops load-more; on page 1 the adapter is dropped and the
            // empty-data view shown, and on later pages a toast says there is no more.
            bannerListView.setPullLoadEnable(false);
            if (page == 1) { // 第一页
                bannerListView.setAdapter(null);
                adapter = null;
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                ToastUtil.showIn(this, "没有更多数据", ToastUtil.defaultDuration);
            }

        }

    }

    private XListView.XListViewListener listListener = new XListView.XListViewListener() {
        @Override
        public void onRefresh() {
            loadData();
        }

        @Override
        public void onLoadMore() {
            // The page is advanced before the request and rolled back when a load-more fails or
            // the device is offline, so the next try asks for the same page again.
            page++;
            // 找到最后一个item
            String minZikuId = "";
            // The last loaded row's ziku_id tells the server where to continue; with an empty list
            // the lookup throws, is caught, and the empty string is sent.
            try {
                minZikuId = zikuList.get(zikuList.size() - 1).ziku_id;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (NetworkUtil.isNetworkConnected(ActivityBannerEvent.this)) {
                FontApi.getInstance().getEventList(actId + "", page + "", minZikuId, loadListener);
            } else {
                page--;
                // Stops the indicators here, because no request callback will arrive.
                bannerListView.stopRefresh();
                bannerListView.stopLoadMore();
                ToastUtil.showResIn(ActivityBannerEvent.this, R.string.network_bad,
                        ToastUtil.defaultDuration);
            }
        }
    };


    private FontApiCallback loadListener = new FontApiCallback() {
        @Override
        public void onEventResult(final boolean success, final EventBean bean) {
            // Results may arrive off the main thread, so UI work is posted with runOnUiThread;
            // answers that arrive after ActivityStack no longer lists this activity are dropped.
            if (!ActivityStack.containsSameActivity(ActivityBannerEvent.this)) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both indicators are stopped whichever request this answers, since refresh
                    // and load-more share this callback.
                    bannerListView.stopRefresh();
                    bannerListView.stopLoadMore();

                    if (success && bean != null) {
                        showContent();
                        showEvent(bean);
                    } else {
                        // Keeps page at 1 when a first-page refresh fails.
                        if (page > 1) {
                            page--;
                        }
                        // Any failure, a load-more included, hides the rows already loaded behind
                        // the retry message.
                        showLoadError();
                    }
                }
            });
        }
    };

    /**
     * Answers the join button: state "0" goes on to the font-count check, any other state shows
     * the out-of-period toast, and a failed call shows the network toast.
     */
    private FontApiCallback stateListener = new FontApiCallback() {

        @Override
        public void onIsEndingResult(final boolean success, final IsEndingBean bean) {
            if (!ActivityStack.containsSameActivity(ActivityBannerEvent.this)) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (success && bean != null) {
                        if (bean.getState().equalsIgnoreCase("0")) {
                            // The dialog stays up while the user's font list is fetched and is
                            // dismissed in the nested callback once the result reaches a live
                            // activity.
                            showLoadingDialog(ActivityBannerEvent.this, "", false, false);
                            // Requests page 1 of the user's fonts only to read ziku_count.
                            FontApi.getInstance().getMainFontMakingList(UserInfo.getInstance().getUserId(), 1, true, new FontApiCallback() {
                                @Override
                                public void onFontCreatingResult(final boolean val, final FontCreating obj, boolean silentUpdate) {
                                    super.onFontCreatingResult(val, obj, silentUpdate);
                                    if (!ActivityStack.containsSameActivity(ActivityBannerEvent.this)) {
                                        return;
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissLoadingDialog();
                                            if (val && obj != null && obj.ziku_count != null) {
                                                try {
                                                    // ziku_count is turned into text and then parsed, so
                                                    // a non-numeric value goes to the catch and shows
                                                    // the failure toast.
                                                    int count = Integer.parseInt(obj.ziku_count +"");
                                                    Logger.logError("","count="+count);
                                                    // At 20 or more fonts creation is refused; e.g. a
                                                    // count of 19 still opens the creation screen.
                                                    if (count >= 20) {//控制数量
                                                        ToastUtil.showIn(ActivityBannerEvent.this, "您的字体数已达到上限", ToastUtil.longDuration);
                                                    } else {
                                                        // actId is passed as an int extra here, while this
                                                        // screen reads its own actID as a string.
                                                        Intent intent = new Intent(ActivityBannerEvent.this, ActivityCreateFont.class).putExtra("actID", actId);
                                                        startActivity(intent);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    ToastUtil.showIn(ActivityBannerEvent.this, "字体创建失败，请重试", ToastUtil.longDuration);
                                                }
                                            } else {
                                                ToastUtil.showIn(ActivityBannerEvent.this, "字体创建失败，请重试", ToastUtil.longDuration);
                                            }
                                        }
                                    });
                                }
                            });
                        } else if (bean.getState().equalsIgnoreCase("1")) {
                            ToastUtil.showIn(ActivityBannerEvent.this, "活动不在有效期内", ToastUtil.defaultDuration);
                        } else {
                            ToastUtil.showIn(ActivityBannerEvent.this, "活动不在有效期内", ToastUtil.defaultDuration);
                        }
                    } else {
                        ToastUtil.showResIn(ActivityBannerEvent.this, R.string.network_bad, ToastUtil.defaultDuration);
                    }
                }
            });

        }

    };


    /**
     * One timer for the delayed offline tasks, cancelled in onDestroy.
     */
    private final Timer timer = new Timer();

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                layoutWaitings.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the timer's background thread and only posts message 1, leaving all view changes to
     * the handler.
     */
    class NoNetTimerTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // One listener for the header, retry, join and expand views, told apart by view id.
        switch (view.getId()) {
            case R.id.head_left_layout: {
                finish();
                overridePendingTransition(R.anim.fast_alpha_in,
                        R.anim.slide_out_right);
                break;
            }
            case R.id.head_right_layout: {
                // Returns early when AppUtil reports a rapid repeat tap, so repeated taps don't
                // each open a share dialog.
                if (AppUtil.isRapidClick()) {
                    return;
                }

                // 统计事件
                EventReporter.reportEvent(this, null, 104);
                showShareDialog();
                break;
            }
            case R.id.no_net_rl:
            // Both the offline area and its image retry a full reload from page 1.
            case R.id.no_net_iv: {
                loadData();
                break;
            }
            case R.id.run_in_banner_bt: {//活动详情运行字体

                // Carries the event name as the attribute of the analytics event.
                HashMap activityMap = new HashMap();
                activityMap.put("on_click", "字体活动-" + actName);
                MobclickAgent.onEvent(this, EventReporter.eventNames[205], activityMap);

                // 统计事件
                EventReporter.reportEvent(this, null, 103);

                // Joining goes through the server state check first; stateListener decides what
                // happens next.
                FontApi.getInstance().isEndingBannerEvent(actId + "", stateListener);
                break;
            }
            case R.id.expand_view:
                // Set before the animation so that any later showEvent layout keeps the full
                // height.
                expanded = true;
                if (expandView.getVisibility() == View.VISIBLE) {
                    descriptionView.clearAnimation();
                    // deltaHeight is the current collapsed height and distance is the growth
                    // needed to show all lines plus one; e.g. 120 px now and 6 lines of 40 px give
                    // a 280 px target and a distance of 160.
                    final int deltaHeight = descriptionView.getHeight();
                    final int distance = descriptionView.getLineHeight() * (descriptionView.getLineCount() + 1) - deltaHeight;
                    if (expanded) {
                        expandView.setVisibility(View.INVISIBLE);
                    }
                    // The animation only calls setHeight each frame; in the example,
                    // interpolatedTime 0.5 gives 200 px and the last frame sets 280 px, which
                    // stays after the animation ends.
                    Animation animation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            descriptionView.setHeight((int) (deltaHeight + distance * interpolatedTime));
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

    // 分享
    private void showShareDialog() {
        // Builds a bottom, full-size dialog with four share targets and a cancel button; each
        // target checks the network first and dismisses the dialog only after handing off to
        // ShareHelper. Any exception while building it is caught and only printed.
        try {
            // Uses a fixed title when actName is null or empty.
            final String shareTitle = actName != null && !"".equalsIgnoreCase(actName) ? actName : "开学季，我想寄一张明信片给你";
            final LayoutInflater inflater = LayoutInflater.from(this);
            // 对话框
            final Dialog dialog = new Dialog(this, R.style.dialog_theme);
            // 引入窗口配置
            final View v = inflater.inflate(R.layout.share_dialog_common_layout,
                    null);
            // 设置对话框布局
            dialog.setContentView(v);
            // 获得dialog的window窗口
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.dialog_theme);
            WindowManager.LayoutParams wl = window.getAttributes();
            // 设置dialog在底部
            wl.gravity = Gravity.BOTTOM;
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.MATCH_PARENT;
            // 设置显示位置
            window.setAttributes(wl);

            final LinearLayout wechatLayout = (LinearLayout) v.findViewById(R.id.share_wechat_ll);
            final LinearLayout friendLayout = (LinearLayout) v.findViewById(R.id.share_friend_ll);
            final LinearLayout qqLayout = (LinearLayout) v.findViewById(R.id.share_qq_ll);
            final LinearLayout qzoneLayout = (LinearLayout) v.findViewById(R.id.share_qq_heaven_ll);

            final TextView cancelBtn = (TextView) v.findViewById(R.id.cut_share_cancel_tv);

            // The share link carries actId and actType; if no loaded event has supplied a type,
            // the concatenation inserts the text null.
            String url = "https://events.example/h5/activity/index.html?act_id="+actId+"&is_font=1&act_type="+actType;
            url = url.replace("https://", "http://");

            final String desc = "手迹造字活动开启，惊喜不断，赶快参加吧！";

            final String mTitle = shareTitle;
            final String mDesc = desc;
            final String mUrl = url;
            wechatLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each target repeats this offline check, so a tap without network leaves the
                    // dialog open.
                    if (!NetworkUtil.isNetworkConnected(ActivityBannerEvent.this)) {
                        ToastUtil.showResIn(ActivityBannerEvent.this, R.string.network_bad,
                                ToastUtil.defaultDuration);
                        return;
                    }
                    ShareHelper.getInstance().shareToWechat(ActivityBannerEvent.this, "Wechat", mTitle, mDesc
                            , mUrl, null, true, true, true, new ShareCallback());
                    dialog.dismiss();
                }
            });

            friendLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkConnected(ActivityBannerEvent.this)) {
                        ToastUtil.showResIn(ActivityBannerEvent.this, R.string.network_bad,
                                ToastUtil.defaultDuration);
                        return;
                    }

                    // Same helper call as the target above; only the platform key string differs.
                    ShareHelper.getInstance().shareToWechat(ActivityBannerEvent.this, "WechatMoments", mTitle, mDesc
                            , mUrl, null, true, true, true, new ShareCallback());
                    dialog.dismiss();
                }
            });

            qqLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkConnected(ActivityBannerEvent.this)) {
                        ToastUtil.showResIn(ActivityBannerEvent.this, R.string.network_bad,
                                ToastUtil.defaultDuration);
                        return;
                    }

                    ShareHelper.getInstance().shareToQQ(ActivityBannerEvent.this, false, mTitle, mDesc
                            , "", mUrl, true, true, new ShareCallback());
                    dialog.dismiss();
                }
            });

            qzoneLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkConnected(ActivityBannerEvent.this)) {
                        ToastUtil.showResIn(ActivityBannerEvent.this, R.string.network_bad,
                                ToastUtil.defaultDuration);
                        return;
                    }

                    // Unlike the other targets, this call isn't given the activity.
                    ShareHelper.getInstance().shareToQZone(false, false, mTitle, mDesc
                            , "", mUrl, true, true, new ShareCallback());
                    dialog.dismiss();
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Back or an outside tap also closes the dialog, besides the cancel button.
            dialog.setCancelable(true);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same exit animation as the header back button.
        super.onBackPressed();
        overridePendingTransition(R.anim.fast_alpha_in,
                R.anim.slide_out_right);
    }

    private void initCreateLayout() {
        createLayout = (LinearLayout) this.findViewById(R.id.layout_create_ll);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending offline task so that it can't post to views after destruction.
        timer.cancel();
        ImageLoaderManager.getInstance().recycleBitmaps();
    }

    // 显示转圈等待ui
    private void showLoadingDialog(Context context, String message,
                                   boolean canBack, boolean needHintAfterDismiss) {
        // Reuses an existing but hidden dialog, or else builds one; message and flags apply only
        // when a dialog is built.
        try {
            Object sync = "synchronized";
            synchronized (sync) {
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog2(context, message, canBack,
                            needHintAfterDismiss, null, null);
                    loadingDialog.setCancelable(true);
                    loadingDialog.show();
                } else if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 取消转圈等待ui
    private void dismissLoadingDialog() {
        // Dismisses the dialog and clears the field so that the next showLoadingDialog builds a
        // fresh one; with no dialog held it only sets the field to null again.
        try {
            Object sync = "synchronized";
            synchronized (sync) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
