/*
 * Binds general message items into rows with an avatar, a name, the message body (drawn through
 * MTextView.setMText), a time and unread styling. Tapping a row routes by the item's numeric type.
 * Type 13 opens the font draft detail screen, types 14, 15 and 16 open the font detail screen, and
 * every other type does nothing.
 */
package com.dalnezo.makefont.main.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.MessageListItem;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.commview.CircleImageView;
import com.dalnezo.makefont.commview.MTextView;
import com.dalnezo.makefont.htmlshow.FontDraftDetailActivity;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;

import java.util.List;

public class MessageAdapter2 extends RecyclerView.Adapter<MessageAdapter2.MessageViewHolder> {
    private Context context;
    private List<MessageListItem> items;

    public MessageAdapter2(Context context) {
        this.context = context;
    }

    /**
     * Keeps a reference to the caller's list and redraws all rows.
     */
    public void setItems(List<MessageListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Zero rows until a list is set.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the parent's context when none is held.
        if (context == null) {
            context = parent.getContext();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        MessageViewHolder viewHolder = new MessageViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, int position) {
        final MessageListItem item = items.get(position);
        ImageLoadUtils.displayImageWithResId(context, holder.avatar, item.user_img_url, R.drawable.font_owner_avatar_default);
        holder.msgText.setMText(item.s_text);
        holder.nameText.setText(item.user_name);
        // A date that is not a number clears the time.
        try {
            holder.timeText.setText(TimeUtil.formatTime(Long.parseLong(item.date)));
        } catch (Exception e) {
            e.printStackTrace();
            holder.timeText.setText("");
        }
        // The name switches between black for unread and the normal input colour for read. The
        // body switches between black for unread and the disabled colour for read.
        holder.nameText.setTextColor(context.getResources().getColor(item.is_new ? R.color.black : R.color.input_normal_color));
        holder.msgText.setTextColor(context.getResources().getColor(!item.is_new ? R.color.btn_unable : R.color.black));
        holder.msgText.getPaint().setFakeBoldText(item.is_new);
        holder.timeText.getPaint().setFakeBoldText(item.is_new);
        // The listener is set on every bind for every type, so unhandled types get a listener that
        // does nothing rather than keeping an old one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Too-fast repeat taps are dropped, so one press cannot start the detail screen
                // twice.
                if (AppUtil.isRapidClick()) {
                    return;
                }
                if (item.type == 13) {
                    FontDraftDetailActivity.launch(context, "" + item.detail_id, item.font_name, item.act_id, item.act_name, item.pic_url, UserInfo.getInstance().getPhoneNumber(),
                            item.complete_count, UserInfo.getInstance().getUserId());
                } else if (item.type == 16 || item.type == 14 || item.type == 15) {
                    FontDetailActivity.launch(context, String.valueOf(item.detail_id), item.font_name, String.valueOf(UserInfo.getInstance().getUserId()),
                            UserInfo.getInstance().getPhoneNumber(), item.act_id, item.act_name);
                }
            }
        });
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        MTextView msgText;
        TextView nameText;
        TextView timeText;

        MessageViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.img_item_message);
            msgText = (MTextView) itemView.findViewById(R.id.text_item_message_msg);
            nameText = (TextView) itemView.findViewById(R.id.text_item_message_name);
            timeText = (TextView) itemView.findViewById(R.id.text_item_message_time);
        }
    }
}
