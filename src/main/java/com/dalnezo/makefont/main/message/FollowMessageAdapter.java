/*
 * Binds follow-notification items into rows that show the follower's avatar, a red-tinted name, a
 * time and a relation button whose icon and label come from the item's gz_state. Tapping the
 * button either follows at once (state "0") or first asks for confirmation and then unfollows, and
 * both paths go through requestFavorState. On success the adapter does not change the row itself;
 * it posts a MessageEventRefresh on EventBus and leaves the list update to its listeners. Rows are
 * drawn from whatever list the last setItems call supplied, and tapping an avatar opens that
 * user's home page.
 */
package com.dalnezo.makefont.main.message;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.FavorStateBean;
import com.dalnezo.makefont.commbean.MessageListItem;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.commview.CircleImageView;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.main.api.FollowCallback;
import com.dalnezo.makefont.main.api.FriendManager;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.personal.ActivityHomePage;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class FollowMessageAdapter extends RecyclerView.Adapter<FollowMessageAdapter.FollowViewHolder> {
    private Context context;
    private List<MessageListItem> items;
    private int textWidthLimit;
    private int spacing;

    public FollowMessageAdapter(Context context) {
        this.context = context;
        // The widest the name view may be: screen width minus a dimension resource. For example,
        // on a 1080 px screen with a 600 px dimension, the limit is 480 px, and onBindViewHolder
        // caps names against it.
        textWidthLimit = MainApplication.getInstance().getScreenWidth() - (int) context.getResources().getDimension(R.dimen.width_223);
        spacing = (int) context.getResources().getDimension(R.dimen.size_16);
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, and rebinds every visible row, so
     * later changes to that list show only after another notify call.
     */
    public void setItems(List<MessageListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Until setItems has been called the adapter reports zero rows, so the RecyclerView can be
        // attached before any data arrives.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so it follows the position and not the item.
        return position;
    }

    @Override
    public FollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the parent's context if the adapter holds none, so inflation and the later resource
        // lookups always have a context.
        if (context == null) {
            context = parent.getContext();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_follow_message, parent, false);
        FollowViewHolder viewHolder = new FollowViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final FollowViewHolder holder, final int position) {
        // Rebinds every view on each call, because a recycled holder still carries the previous
        // item's text, colours and listeners.
        final MessageListItem item = items.get(position);
        ImageLoadUtils.displayImageWithResId(context, holder.avatar, item.user_img_url, R.drawable.font_owner_avatar_default);

        // A null or empty name becomes "" in the item itself, so the SpannableString and the
        // span's end index below never see null.
        if (TextUtils.isEmpty(item.user_name)) {
            item.user_name = "";
        }
        SpannableString opName = new SpannableString(item.user_name);
        // The span runs from 0 to the name's length, so the whole name is red; an empty name gives
        // a zero-length span.
        opName.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comm_red)), 0, item.user_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.nameText.setText(opName);
        holder.nameText.setTag(item.user_name);
        ViewGroup.LayoutParams layoutParams = holder.nameText.getLayoutParams();
        // Caps the name at textWidthLimit only when the item's measured text_length exceeds it.
        // With a 480 px limit, a length of 500 gives a fixed width of 480, while 300 gives
        // WRAP_CONTENT.
        layoutParams.width = item.text_length > textWidthLimit ? textWidthLimit : ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.nameText.setLayoutParams(layoutParams);
        // A null or non-numeric date makes Long.parseLong throw, and the time is then cleared
        // rather than left from a recycled row.
        try {
            holder.timeText.setText(TimeUtil.formatTime(Long.parseLong(item.date)));
        } catch (Exception e) {
            e.printStackTrace();
            holder.timeText.setText("");
        }
        // Unread items (is_new) get black tip text and fake-bold name, tip and time; read items
        // get the disabled colour and normal weight.
        holder.tipText.setTextColor(context.getResources().getColor(item.is_new ? R.color.black : R.color.btn_unable));
        holder.nameText.getPaint().setFakeBoldText(item.is_new);
        holder.tipText.getPaint().setFakeBoldText(item.is_new);
        holder.timeText.getPaint().setFakeBoldText(item.is_new);

        //关注状态 0，未关注，1，已关注，2：关注中（相互关注）
        switch (item.gz_state) {
            case "0":
                holder.relationIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_plus));
                holder.relationText.setText("关注");
                holder.relationText.setTextColor(context.getResources().getColor(R.color.comm_red));
                break;
            case "1":
                holder.relationIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_right));
                holder.relationText.setText("已关注");
                holder.relationText.setTextColor(context.getResources().getColor(R.color.normal_text_color));
                break;
            case "2":
                holder.relationIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_mutual));
                holder.relationText.setText("互相关注");
                holder.relationText.setTextColor(context.getResources().getColor(R.color.normal_text_color));
                break;
            // Any other state leaves the relation icon, label and colour as this holder last had
            // them.
            default:
                break;
        }

        holder.relationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops taps that come too fast after an earlier one, so one press cannot send two
                // relation requests or open two dialogs.
                if (AppUtil.isRapidClick()) {
                    return;
                }
                // Sets the home page's static refresh flag before any request is sent, so it is
                // set whether or not the request later succeeds.
                ActivityHomePage.pendingRefresh = true;
                Logger.logError("", "获取点击事件, position=" + position);
                // Only state "0" follows without a prompt, passing cancel "0". States "1", "2" and
                // any other value go to the confirmation dialog, which sends cancel "1".
                if (item.gz_state.equalsIgnoreCase("0")) {
                    requestFavorState(item.user_id, "0", position, item.gz_state);
                } else {
                    ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(context)
                            .setTitleRes(R.string.tip_dlg_title)
                            .setMessage("您确定要取消关注吗？", Gravity.CENTER)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The request starts before the dialog is dismissed; its
                                    // result arrives later through the callback.
                                    requestFavorState(item.user_id, "1", position, item.gz_state);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            }).setCancelable(false);
                    ConfirmDialog confirmDialog = builder.build();
                    confirmDialog.show();
                }
            }
        });

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isRapidClick()) {
                    return;
                }

                // Parses user_id twice: once to compare with the signed-in user's id for the
                // isSelf flag, and once as the target id. A non-numeric id throws
                // NumberFormatException here.
                context.startActivity(new Intent(context, ActivityHomePage.class).putExtra("isSelf", Integer.parseInt(item.user_id) == UserInfo.getInstance().getUserId()).putExtra("targetUserId", Integer.parseInt(item.user_id)));
            }
        });
    }


    /**
     * 关注/取消关注
     *
     * @param id:     关注/取消关注对象id
     * @param cancel：0 关注，1 取消
     */
    private void requestFavorState(final String id, final String cancel, final int position, final String preFollow) {
        // Checks the connection first; with no network it only shows a toast and sends no request.
        if (NetworkUtil.isNetworkConnected(MainApplication.getInstance())) {
            int userId = UserInfo.getInstance().getUserId();
            // The current user's numeric id is sent as a string, together with the target id and
            // the cancel flag ("0" follow, "1" unfollow).
            FriendManager.getInstance().updateRelationShip("" + userId, id, cancel, new FollowCallback() {

                @Override
                public void onFavorStateResult(final boolean success, final FavorStateBean bean) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success needs all three checks: the success flag, a non-null bean
                            // and a result code of 0. The new gz_state from the server is then
                            // broadcast with code 3 and the target id, so subscribers can update
                            // the item.
                            if (success && (bean != null) && bean.result == 0) {
                                EventBus.getDefault().post(new MessageEventRefresh(3, id, bean.gz_state));
                            } else {
                                // On failure the toast depends on which request was sent: the
                                // follow-failed message for "0", the unfollow-failed message
                                // otherwise.
                                if (cancel.equalsIgnoreCase("0")) {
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
            ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
        }
    }

    /**
     * Looks up each child view once, when the holder is created, so binding does not repeat the
     * findViewById calls.
     */
    class FollowViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        TextView nameText;
        TextView tipText;
        TextView timeText;
        LinearLayout relationLayout;
        ImageView relationIcon;
        TextView relationText;

        FollowViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.img_item_message);
            nameText = (TextView) itemView.findViewById(R.id.text_item_message_msg);
            tipText = (TextView) itemView.findViewById(R.id.tv_follow_tip);
            timeText = (TextView) itemView.findViewById(R.id.text_item_message_time);
            relationLayout = (LinearLayout) itemView.findViewById(R.id.ll_relation);
            relationIcon = (ImageView) itemView.findViewById(R.id.img_icon_relation);
            relationText = (TextView) itemView.findViewById(R.id.tv_relation);
        }
    }
}
