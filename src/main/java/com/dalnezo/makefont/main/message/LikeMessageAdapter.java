/*
 * Binds like-notification items into rows with an avatar, a message, a time and, depending on the
 * item type, a font cover or a product image. Type 7 means a liked font and type 8 a liked
 * product. Each type picks its own message string, its image view and the screen opened on tap,
 * and any other type shows only the tinted name with no row click. The cover height is computed
 * once in the constructor from the screen width and reused for every font row.
 */
package com.dalnezo.makefont.main.message;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.MessageListItem;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.commview.CircleImageView;
import com.dalnezo.makefont.htmlshow.FontDraftDetailActivity;
import com.dalnezo.makefont.personal.ActivityHomePage;
import com.dalnezo.makefont.product.ProductDetailActivity;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;

import java.util.List;

public class LikeMessageAdapter extends RecyclerView.Adapter<LikeMessageAdapter.LikeViewHolder> {
    private Context context;
    private List<MessageListItem> items;
    private int coverHeight;

    public LikeMessageAdapter(Context context) {
        this.context = context;
        // The width the cover may use: screen width minus a dimension resource.
        int screenWidth = MainApplication.getInstance().getScreenWidth() - (int) context.getResources().getDimension(R.dimen.width_120);
        // Keeps the cover at a 255:148 aspect ratio using integer division. For example, a 960 px
        // width gives 960 * 148 / 255 = 557 px.
        coverHeight = screenWidth * 148 / 255;
        Logger.logError("qHp", "coverHeight = " + coverHeight);
    }

    /**
     * Keeps a reference to the given list and rebinds all rows.
     */
    public void setItems(List<MessageListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A list that has not been set yet gives zero rows.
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
    public LikeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the parent's context if none is held, for inflation and resources.
        if (context == null) {
            context = parent.getContext();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_like_message, parent, false);
        LikeViewHolder viewHolder = new LikeViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final LikeViewHolder holder, int position) {
        final MessageListItem item = items.get(position);
        ImageLoadUtils.displayImageWithResId(context, holder.avatar, item.user_img_url, R.drawable.font_owner_avatar_default);

        // Replaces a null or empty name with "" in the item, so the formatted strings and span
        // ends below never use null.
        if (TextUtils.isEmpty(item.user_name)) {
            item.user_name = "";
        }
        SpannableString opName;
        // For types 7 and 8 the name is placed into a formatted string resource, and the red span
        // covers the first user_name.length() characters. That equals the name only when the
        // string begins with it.
        switch (item.type) {
            case 7:
                opName = new SpannableString(context.getString(R.string.msg_like_list_font, item.user_name, item.font_name));
                opName.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comm_red)), 0, item.user_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 8:
                opName = new SpannableString(context.getString(R.string.msg_like_list_product, item.user_name));
                opName.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comm_red)), 0, item.user_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            default:
                opName = new SpannableString(item.user_name);
                opName.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comm_red)), 0, item.user_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
        }
        holder.msgText.setText(opName);
        // A date that is not a number blanks the time instead of leaving the recycled text.
        try {
            holder.timeText.setText(TimeUtil.formatTime(Long.parseLong(item.date)));
        } catch (Exception e) {
            e.printStackTrace();
            holder.timeText.setText("");
        }

        // Unread rows are black and fake-bold; read rows use the disabled colour.
        holder.msgText.setTextColor(context.getResources().getColor(item.is_new ? R.color.black : R.color.btn_unable));
        holder.msgText.getPaint().setFakeBoldText(item.is_new);
        holder.timeText.getPaint().setFakeBoldText(item.is_new);

        // Each branch sets the visibility of both image views and the row listener, so a recycled
        // holder keeps no image or click from another type.
        switch (item.type) {
            case 7: //字库
                holder.productImage.setVisibility(View.GONE);
                // A font with no cover picture hides the cover and opens the draft detail screen.
                // A font with a cover shows it at coverHeight and opens the font detail screen
                // instead.
                if (item.pic == null || item.pic.equalsIgnoreCase("")) {
                    holder.coverImage.setVisibility(View.GONE);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppUtil.isRapidClick()) {
                                return;
                            }
                            FontDraftDetailActivity.launch(context, "" + item.detail_id, item.font_name, item.act_id, item.act_name, item.pic_url, UserInfo.getInstance().getPhoneNumber(),
                                    item.complete_count, UserInfo.getInstance().getUserId());
                        }
                    });
                } else {
                    // The height is reset on every bind, since the holder may come from a row that
                    // had a different layout.
                    ViewGroup.LayoutParams layoutParams = holder.coverImage.getLayoutParams();
                    layoutParams.height = coverHeight;
                    holder.coverImage.setLayoutParams(layoutParams);
                    holder.coverImage.setVisibility(View.VISIBLE);
                    // A date that does not parse as a long loads the cover without a signature.
                    try {
                        ImageLoadUtils.displayImageWithSignature(context, holder.coverImage, item.pic, R.drawable.font_bg_discovery_default, Long.parseLong(item.date));
                    } catch (NumberFormatException e) {
                        ImageLoadUtils.displayImageWithResId(context, holder.coverImage, item.pic, R.drawable.font_bg_discovery_default);
                    }
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppUtil.isRapidClick()) {
                                return;
                            }
                            FontDetailActivity.launch(context, String.valueOf(item.detail_id), item.font_name, String.valueOf(UserInfo.getInstance().getUserId()),
                                    UserInfo.getInstance().getPhoneNumber(), item.act_id, item.act_name);
                        }
                    });
                }
                break;
            case 8: //商品
                // Product rows show the square product image and hide the font cover. As with
                // covers, a non-numeric date falls back to loading without a signature.
                holder.productImage.setVisibility(View.VISIBLE);
                holder.coverImage.setVisibility(View.GONE);
                try {
                    ImageLoadUtils.displayImageWithSignature(context, holder.productImage, item.pic, R.drawable.production_bg_square, Long.parseLong(item.date));
                } catch (NumberFormatException e) {
                    ImageLoadUtils.displayImageWithResId(context, holder.productImage, item.pic, R.drawable.production_bg_square);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtil.isRapidClick()) {
                            return;
                        }
                        // The product id is passed as a string extra under "production_id".
                        context.startActivity(new Intent(context, ProductDetailActivity.class).putExtra("production_id", String.valueOf(item.detail_id)));
                    }
                });
                break;
            default:
                holder.productImage.setVisibility(View.GONE);
                holder.coverImage.setVisibility(View.GONE);
                // Clears the row listener, so a recycled holder does not keep a previous font or
                // product click.
                holder.itemView.setOnClickListener(null);
                break;
        }

        // Opens the sender's home page; isSelf is true when the parsed user_id matches the
        // signed-in user, and a non-numeric id throws.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isRapidClick()) {
                    return;
                }
                context.startActivity(new Intent(context, ActivityHomePage.class).putExtra("isSelf", Integer.parseInt(item.user_id) == UserInfo.getInstance().getUserId()).putExtra("targetUserId", Integer.parseInt(item.user_id)));
            }
        });
    }

    class LikeViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        TextView msgText;
        ImageView coverImage;
        ImageView productImage;
        TextView timeText;

        LikeViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.img_item_message);
            msgText = (TextView) itemView.findViewById(R.id.text_item_message_msg);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_msg_cover);
            productImage = (ImageView) itemView.findViewById(R.id.iv_msg_product);
            timeText = (TextView) itemView.findViewById(R.id.text_item_message_time);
        }
    }
}
