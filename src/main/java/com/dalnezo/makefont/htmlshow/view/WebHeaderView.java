/*
 * Shows a user header with avatar, name, source type, update time and a follow-relation icon, all
 * filled in by callers through the bind and update methods. Tapping the icon sends a follow
 * request at once, or an unfollow request after a confirm dialog, through FriendManager. On
 * success an EventBus MessageEventRefresh of type 3 is posted, which every attached header, this
 * one included, turns into a new icon state. Bus registration follows attach and detach, so
 * detached headers miss these events. bindUser is expected to run before clicks or events arrive,
 * because both read userId.
 */
package com.dalnezo.makefont.htmlshow.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.FavorStateBean;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.StringUtil;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.main.api.FollowCallback;
import com.dalnezo.makefont.main.api.FriendManager;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.personal.ActivityHomePage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebHeaderView extends FrameLayout implements View.OnClickListener {
    /**
     * Set only by bindUser; compared as a string with event target ids and parsed as an int when
     * opening the home page.
     */
    private String userId;
    private Context context;
    private ImageView relationIcon;
    private ImageView portraitView;
    private View infoView;
    private TextView nameView;
    private TextView typeView;
    private TextView timeView;
    private View divider;
    /**
     * Last value given to updateFavorState; read by the icon click to choose between following and
     * asking to unfollow.
     */
    private String favorState;

    public WebHeaderView(Context context) {
        this(context, null);
    }

    public WebHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflation runs in every constructor, since the two shorter ones delegate here.
        initViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Registration is paired with onAttachedToWindow, so the subscriber is only registered
        // while the view is on screen.
        EventBus.getDefault().unregister(this);
        Logger.logError("test", "onDetachedFromWindow=============================");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        Logger.logError("test", "onAttachedToWindow=============================");
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.web_header_layout, this);
        relationIcon = findViewById(R.id.relation_iv);
        portraitView = findViewById(R.id.img_portrait);
        infoView = findViewById(R.id.lv_info);
        nameView = findViewById(R.id.tv_user_name);
        typeView = findViewById(R.id.tv_font_type);
        divider = findViewById(R.id.view_font_message_divide);
        timeView = findViewById(R.id.tv_update_time);

        relationIcon.setOnClickListener(this);
        portraitView.setOnClickListener(this);
        nameView.setOnClickListener(this);
    }

    public void bindUser(String userId, String name, String avatarUrl) {
        this.userId = userId;
        ImageLoadUtils.displayImageWithResId(context, portraitView,
                avatarUrl, R.drawable.font_owner_avatar_default);
        nameView.setText(StringUtil.ellipsize(name, 20));


        // Hides the icon for the signed-in user, whose int id is compared as text with the bound
        // id.
        if(this.userId.equals(""+UserInfo.getInstance().getUserId())){
            relationIcon.setVisibility(GONE);
        }
    }

    public void updateFavorState(String favorState) {
        this.favorState = favorState;

        // "0", "1" and "2" each select an icon. Any other value is still stored but leaves the
        // icon unchanged.
        switch (favorState) {
            case "0":
                relationIcon.setImageResource(R.drawable.add_favor_pic);
                break;
            case "1":
                relationIcon.setImageResource(R.drawable.concern_favor_pic);
                break;
            case "2":
                relationIcon.setImageResource(R.drawable.mutul_concern_pic);
                break;
        }

    }

    public void updateSourceType(String type) {
        // Only "1" selects the first label; any other value, null included, gets the second.
        if ("1".equals(type)) {
            typeView.setText("纸写扫描");
        } else {
            typeView.setText("屏幕手写");
        }
    }

    public void updateTime(String time) {
        try {
            // The time is a long in text form; a non-numeric value throws, the exception is
            // printed, and the view is left as it was.
            timeView.setText(TimeUtil.formatTime(Long.parseLong(time)) + "更新");
            // At display level 2 or higher, both texts shrink to 12sp and the divider height is
            // set to the width_12 dimension.
            if (TimeUtil.getTimeDisplayLevel(Long.parseLong(time)) >= 2) {
                timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                typeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                divider.getLayoutParams().height = (int) getResources().getDimension(R.dimen.width_12);
                divider.requestLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRelationVisible(boolean show) {
        relationIcon.setVisibility(show ? VISIBLE : GONE);
    }

    public void hideInfo() {
        infoView.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Clicks that AppUtil judges too fast are dropped, which keeps a double tap from sending
        // two requests or opening two pages.
        if (AppUtil.isRapidClick())return;
        switch (v.getId()) {
            case R.id.relation_iv:
                // Sets the home page's static refresh flag before any request is sent.
                ActivityHomePage.pendingRefresh = true;
                // State "0" sends "0" to FriendManager with no dialog. Any other state, null
                // included, asks for confirmation and then sends "1".
                if ("0".equalsIgnoreCase(favorState)) {
                    toggleFavor(userId, "0");
                } else {
                    new ConfirmDialog.ConfirmDialogBuilder(context)
                            .setTitleRes(R.string.tip_dlg_title)
                            .setMessage("您确定要取消关注吗？", Gravity.CENTER)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    toggleFavor(userId, "1");
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setCancelable(false)
                            .build()
                            .show();
                }
                break;
            case R.id.img_portrait:
            case R.id.tv_user_name:
                Intent intent = new Intent(context, ActivityHomePage.class);
                // The userId must be a decimal integer here, since Integer.parseInt throws
                // otherwise.
                intent.putExtra("isSelf", String.valueOf(UserInfo.getInstance().getUserId()).equals(userId))
                        .putExtra("targetUserId", Integer.parseInt(userId));
                context.startActivity(intent);
                break;
        }
    }

    /**
     * The callback may arrive off the main thread. Its result is moved to the UI thread by casting
     * the context to Activity, so the header must be created with an Activity context.
     */
    private void toggleFavor(final String userId, final String state) {
        //是否连接网络
        if (NetworkUtil.isNetworkConnected(context)) {
            int selfUserId = UserInfo.getInstance().getUserId();
            FriendManager.getInstance().updateRelationShip("" +selfUserId,
                    userId, state, new FollowCallback() {
                        @Override
                        public void onFavorStateResult(final boolean result, final FavorStateBean bean) {
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Success needs a true result, a non-null bean and bean.result
                                    // of 0. Otherwise a failure toast is shown, chosen by the
                                    // state that was sent.
                                    if (result && bean != null && bean.result == 0) {
                                        EventBus.getDefault().post(new MessageEventRefresh(3, userId, bean.gz_state));
                                    } else {
                                        if (state.equalsIgnoreCase("0")) {
                                            ToastUtil.showResIn(context, R.string.to_favor_failed, ToastUtil.defaultDuration);
                                        } else {
                                            ToastUtil.showResIn(context, R.string.to_cancel_favor_failed, ToastUtil.defaultDuration);
                                        }
                                    }
                                }
                            });
                        }
                    });
        } else {
            // With no connection, no request is made and the stored state and icon stay as they
            // are.
            ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEventRefresh event) {
        // Only type-3 events whose target matches this header's user change the icon.
        if (event.getType() == 3) {
            Logger.logError("test", "mUserId=" + userId + "     event.getTarget_id()=" + event.getTarget_id() + "    state=" + event.getGz_state());
            if(userId.equals(event.getTarget_id())){
                int state = event.getGz_state();
                // Worked mapping: -1 becomes 1 and then 0, so it shows "0". A state of 0 shows
                // "1", 1 shows "0", and 2 passes through as "2".
                if (state == -1) {
                    state = 1;
                }

                if (state == 0) {
                    state = 1;
                } else if (state == 1) {
                    state = 0;
                }
                updateFavorState(String.valueOf(state));
            }
        }
    }
}
