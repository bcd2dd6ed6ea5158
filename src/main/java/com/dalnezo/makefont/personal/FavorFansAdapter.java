/*
 * Shows a list of followed users or of followers, with isFans choosing which event ids are
 * reported. Each FavouriteOrFansListItem is bound through data binding, and the adapter itself is
 * the presenter, so the layout calls its public formatting and state helpers. Tapping a row opens
 * that user's home page. Tapping the buttons area sends "0" at once when the item's state is "0",
 * and asks for confirmation before sending "1" in any other state. changeFavorState sends the
 * change through FriendManager. On success it posts a MessageEventRefresh on the UI thread so
 * subscribers can update; on failure it shows a toast chosen by the requested state.
 */
package com.dalnezo.makefont.personal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.adapter.BaseListAdapter;
import com.dalnezo.makefont.base.adapter.BindingViewHolder;
import com.dalnezo.makefont.commbean.FavorStateBean;
import com.dalnezo.makefont.commbean.FavouriteOrFansListItem;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.databinding.FavouriteItemBaseBinding;
import com.dalnezo.makefont.main.api.FollowCallback;
import com.dalnezo.makefont.main.api.FriendManager;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.personal.viewmodel.FavorFansListViewModel;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * 关注我的列表数据适配器
 */
public class FavorFansAdapter extends BaseListAdapter{
    /**
     * Must be an Activity, because changeFavorState casts it to call runOnUiThread.
     */
    private Context context;
    private FavorFansListViewModel viewModel;
    private boolean isFans;
    /**
     * Screen width minus 192dp. For example, a 1080 px screen at density 3 gives 1080 − 576 = 504
     * px, which each holder applies to statusText.
     */
    private int itemWidth;

    FavorFansAdapter(Context c, FavorFansListViewModel model, boolean isFans) {
        this.context = c;
        this.viewModel = model;
        this.isFans = isFans;

        itemWidth = MainApplication.getInstance().getScreenWidth() - DensityUtil.dp2px(192);
    }

    @Override
    public BindingViewHolder<FavouriteOrFansListItem, FavouriteItemBaseBinding> onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new FavorFansViewHolder(parent, R.layout.item_fans_and_favor_mvvm);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Makes no request when the network is unavailable and shows network_bad instead. Otherwise it
     * sends the current user's id, the target id and the requested state.
     */
    private void changeFavorState(final String userId, final String state) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            int myId = UserInfo.getInstance().getUserId();
            FriendManager.getInstance().updateRelationShip(myId + "", userId, state, new FollowCallback() {

                @Override
                public void onFavorStateResult(final boolean success, final FavorStateBean bean) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success needs the success flag, a non-null bean and a result of 0.
                            // The event then carries type 3, the target id and the server's
                            // gz_state.
                            if (success && bean != null && bean.result == 0) {
                                EventBus.getDefault().post(new MessageEventRefresh(3, userId, bean.gz_state));
                            } else {
                                // A failed request of "0" shows to_favor_failed, and any other
                                // requested state shows to_cancel_favor_failed.
                                if (state.equalsIgnoreCase("0")) {
                                    ToastUtil.showResIn(context,
                                            R.string.to_favor_failed, ToastUtil.defaultDuration);
                                } else {
                                    ToastUtil.showResIn(context,
                                            R.string.to_cancel_favor_failed, ToastUtil.defaultDuration);
                                }
                            }
                        }
                    });
                }
            });
        } else {
            ToastUtil.showResIn(context,
                    R.string.network_bad, ToastUtil.defaultDuration);
        }
    }

    public String getStateLabel(String state) {
        String stateLabel = "";

        switch (state) {
            case "1":
                stateLabel = "";
                break;
            case "2":
                stateLabel = "";
                break;
            case "0":
                stateLabel = "";
                break;
        }

        return stateLabel;
    }

    /**
     * "1" and "2" use the normal text color, while "0" and any other value use comm_red. A null
     * state throws NullPointerException, as switch on a String does.
     */
    public int getStateColor(String state) {
        int color;

        switch (state) {
            case "1":
            case "2":
                color = context.getResources().getColor(R.color.normal_text_color);
                break;
            case "0":
            default:
                color = context.getResources().getColor(R.color.comm_red);
                break;
        }

        return color;
    }

    /**
     * Maps "1" to icon_right and "2" to icon_mutual; "0" and any unknown state fall back to
     * icon_plus.
     */
    public Drawable getStateIcon(String state) {
        Drawable drawable;

        switch (state) {
            case "1":
                drawable = context.getResources().getDrawable(R.drawable.icon_right);
                break;
            case "2":
                drawable = context.getResources().getDrawable(R.drawable.icon_mutual);
                break;
            case "0":
            default:
                drawable = context.getResources().getDrawable(R.drawable.icon_plus);
                break;
        }

        return drawable;
    }

    /**
     * A null or empty count gives "0", and "42" gives "42". Non-numeric text throws
     * NumberFormatException from Integer.valueOf.
     */
    public String formatCount(String count) {
        int number = 0;
        if (!TextUtils.isEmpty(count)) {
            number = Integer.valueOf(count);
        }

        return  number + "";
    }

    /**
     * Counts below 100000 are returned as their plain digits, so "99999" gives "99999". Larger
     * counts are divided by 10000 as a double, so 123456 becomes 12.3456 before formatting.
     */
    public String formatNumber(String count) {
        int number = 0;
        if (!TextUtils.isEmpty(count)) {
            number = Integer.valueOf(count);
        }

        String text;

        if (number >= 100000) {
            String result = String.format(Locale.getDefault(), "", number / (double) 10000);

            text = result;

            if (result.indexOf(".") > 0) {
                // The lazy "0+?$" can only match when it reaches the end of the string, so it
                // strips every trailing zero, turning "12.50" into "12.5". It runs only when a dot
                // appears after the first character.
                result = result.replaceAll("0+?$", "");
                result = result.replaceAll("", "");
                text = result;
            }


            text += "";

        } else {
            text = "" + number;
        }

        return text;
    }

    /**
     * The one fixed default signature is hidden by returning "". Any other value, including null,
     * is returned unchanged.
     */
    public String cleanSignature(String signature) {
        if ("我不想说话，我只想写字".equals(signature)) {
            return "";
        } else {
            return signature;
        }
    }

    private class FavorFansViewHolder extends BindingViewHolder<FavouriteOrFansListItem,
            FavouriteItemBaseBinding> {
        /**
         * Widens statusText to itemWidth once for each inflated row, not on every bind.
         */
        FavorFansViewHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);

            ViewGroup.LayoutParams paramsFlLayout = mBinding.statusText.getLayoutParams();
            paramsFlLayout.width = itemWidth;
            mBinding.statusText.setLayoutParams(paramsFlLayout);
        }

        @Override
        public void bindData(final FavouriteOrFansListItem item, int position) {
            // A null item leaves the row as it was; nothing is bound and no listeners are set.
            if (item != null) {
                mBinding.setItem(item);
                // The adapter is the presenter, so binding expressions in the layout call its
                // state and format helpers.
                mBinding.setPresenter(FavorFansAdapter.this);

                mBinding.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtil.isRapidClick()) {
                            return;
                        }

                        // The flag is set before launching the home page. isSelf compares the
                        // parsed user_id with the current user id, and a non-numeric user_id
                        // throws NumberFormatException.
                        ActivityHomePage.pendingRefresh = true;
                        context.startActivity(new Intent(context, ActivityHomePage.class)
                                .putExtra("isSelf", Integer.parseInt(item.user_id) == UserInfo.getInstance().getUserId())
                                .putExtra("targetUserId", Integer.parseInt(item.user_id)));
                    }
                });

                mBinding.buttonsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtil.isRapidClick()) {
                            return;
                        }

                        ActivityHomePage.pendingRefresh = true;
                        // State "0" sends "0" straight away and reports event 134 for fans or 136
                        // otherwise. Any other state goes through the dialog first.
                        if (item.state.equalsIgnoreCase("0")) {
                            changeFavorState(item.user_id, "0");
                            if (isFans) {
                                EventReporter.reportEvent(context, null, 134);
                            } else {
                                EventReporter.reportEvent(context, null, 136);
                            }

                        } else {
                            new ConfirmDialog.ConfirmDialogBuilder(context)
                                    .setTitleRes(R.string.tip_dlg_title)
                                    .setMessage("", Gravity.CENTER)
                                    .setPositiveButton("",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface di, int which) {
                                                    // Sends "1" before dismissing the dialog, then
                                                    // reports 135 for fans or 137 otherwise.
                                                    changeFavorState(item.user_id, "1");
                                                    di.dismiss();
                                                    if (isFans) {
                                                        EventReporter.reportEvent(context, null, 135);
                                                    } else {
                                                        EventReporter.reportEvent(context, null, 137);
                                                    }
                                                }
                                            })
                                    .setNegativeButton("",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick
                                                        (DialogInterface dialog, int
                                                                which) {
                                                    // Cancelling only closes the dialog. The dialog is
                                                    // set as not cancelable, so the user must press one
                                                    // of the two buttons.
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setCancelable(false)
                                    .build().show();
                        }
                    }
                });
            }
        }
    }
}
