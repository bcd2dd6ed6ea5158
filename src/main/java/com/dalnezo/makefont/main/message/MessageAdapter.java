/*
 * Shows a list of messages in a RecyclerView. setItems stores the list and rebinds every row,
 * onCreateViewHolder inflates one row layout, and onBindViewHolder fills it through bindMessage.
 * Binding uses the item's numeric type to pick which image area to show and which screen a row
 * click opens, and uses is_new to choose text colour and bold. A tall cover image starts clipped
 * to a fixed-ratio box with a shade over it. Tapping the shade sets isOpen on the shared item
 * object, so later rebinds of that item show the full image.
 */
package com.dalnezo.makefont.main.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.MessageListItem;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.commview.CircleImageView;
import com.dalnezo.makefont.commview.MTextView;
import com.dalnezo.makefont.htmlshow.EventShowActivty;
import com.dalnezo.makefont.main.event.ActivityAwardEvent;
import com.dalnezo.makefont.main.event.ActivityBannerActive;
import com.dalnezo.makefont.main.event.ActivityBannerEvent;
import com.dalnezo.makefont.main.event.ActivityProductEvent;
import com.dalnezo.makefont.product.ProductDetailActivity;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {
    /**
     * Width every cover image is drawn at: the screen width minus the width_120 dimension.
     */
    private int coverWidth;
    /**
     * Height cap for a cover, derived from coverWidth at the fixed 420/255 ratio; a collapsed tall
     * cover is clipped to exactly this.
     */
    private int coverHeight;
    /**
     * Used for inflation, resources, image loading and starting activities; the parent's context
     * replaces it only when the constructor was given null.
     */
    private Context context;
    /**
     * Null until setItems is called, in which case getItemCount reports zero rows.
     */
    private List<MessageListItem> items;

    public MessageAdapter(Context context) {
        this.context = context;
        coverWidth = MainApplication.getInstance().getScreenWidth() - (int) context.getResources().getDimension(R.dimen.width_120);
        // Integer arithmetic truncates: with coverWidth 600, 600 * 420 = 252000 and 252000 / 255
        // gives 988.
        coverHeight = coverWidth * 420 / 255;
        Logger.logError("qHp", "coverWidth = " + coverWidth);
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list appear
     * only after another notify. notifyDataSetChanged rebinds all visible rows.
     */
    public void setItems(List<MessageListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because createMessageViewHolder is the only source of holders and it
        // always returns a MessageViewHolder.
        MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
        bindMessage(messageViewHolder, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the position, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }

    public MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        // Falls back to the parent's context only when none was given, so the constructor's
        // context wins.
        if (context == null) {
            context = parent.getContext();
        }
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the root's layout params are resolved.
        View view = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        return new MessageViewHolder(view);
    }

    /**
     * Rows are recycled, so every view property that one type changes is set again in every
     * branch. Otherwise visibility, heights, bold text or listeners left by a previous item would
     * show on this one.
     */
    public void bindMessage(final MessageViewHolder holder, final int position) {
        final MessageListItem item = items.get(position);
        ImageLoadUtils.displayImageWithResId(context, holder.avatarView, item.user_img_url, R.drawable.font_owner_avatar_default);
        holder.contentText.setMText(item.s_text);
        holder.nameText.setText(item.user_name);

        try {
            // date must parse as a long. A null or non-numeric value falls into the catch, which
            // clears the time so a recycled row does not keep the previous item's time.
            holder.timeText.setText(TimeUtil.formatTime(Long.parseLong(item.date)));
        } catch (Exception e) {
            e.printStackTrace();
            holder.timeText.setText("");
        }

        // New items get black name and content text and fake-bold content and time; the rest get
        // the two muted colours and plain weight.
        holder.nameText.setTextColor(context.getResources().getColor(item.is_new ? R.color.black : R.color.input_normal_color));
        holder.contentText.setTextColor(context.getResources().getColor(item.is_new ? R.color.black : R.color.btn_unable));
        holder.contentText.getPaint().setFakeBoldText(item.is_new);
        holder.timeText.getPaint().setFakeBoldText(item.is_new);

        // Picks the image area: type 18 shows the square productImage, types 1 to 5 show the cover
        // block, and every other type shows neither.
        switch (item.type) {
            case 18:
                holder.productImage.setVisibility(View.VISIBLE);
                holder.coverLayout.setVisibility(View.GONE);
                // Signing with the date makes the loader fetch again when an item's date changes
                // even if its pic URL stays the same.
                displayWithDateSignature(holder.productImage, item.pic, R.drawable.production_bg_square, item.date);
                break;
            case 20:
            case 19:
            case 17:
                holder.productImage.setVisibility(View.GONE);
                holder.coverLayout.setVisibility(View.GONE);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                holder.productImage.setVisibility(View.GONE);
                holder.coverLayout.setVisibility(View.VISIBLE);
                // A null or empty pic hides the whole cover block, even though the type asks for
                // one.
                if (item.pic == null || item.pic.equalsIgnoreCase("")) {
                    holder.coverLayout.setVisibility(View.GONE);
                    holder.coverImage.setVisibility(View.GONE);
                } else {
                    Logger.logError("qHp", "here here here position = " + position);
                    holder.coverImage.setVisibility(View.VISIBLE);
                    // Heights go back to WRAP_CONTENT first because a recycled holder may still
                    // carry a fixed height from a collapsed or sized cover.
                    holder.coverImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.coverImage.requestLayout();
                    holder.coverRelativeLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.coverRelativeLayout.requestLayout();
                    // Without a usable pic_size, this pair scales the image to its width but stops
                    // it growing taller than coverHeight.
                    holder.coverImage.setAdjustViewBounds(true);
                    holder.coverImage.setMaxHeight(coverHeight);
                    if (!TextUtils.isEmpty(item.pic_size)) {
                        try {
                            // pic_size is "width_height"
                            final String[] sizes = item.pic_size.split("_");
                            // The picture counts as tall when width * 420 / 255 is below its
                            // height. For "300_600", 300 * 420 / 255 = 494 < 600, so it takes the
                            // collapsible path; for "300_400", 494 is not below 400, so it is
                            // shown at full size.
                            if (Integer.parseInt(sizes[0]) * 420 / 255 < Integer.parseInt(sizes[1])) {
                                // Collapsed: the container is clipped to coverHeight, the
                                // placeholder is shown at once, and the picture loads at
                                // coverWidth by coverHeight with the shade over it (flag false).
                                if (!item.isOpen) {
                                    holder.coverRelativeLayout.getLayoutParams().height = coverHeight;
                                    holder.coverRelativeLayout.requestLayout();
                                    holder.coverImage.setImageDrawable(context.getResources().getDrawable(R.drawable.font_bg_discovery_default));
                                    ImageLoadUtils.displayImageAndToggleView(context, holder.coverImage, holder.coverShade, item.pic,
                                            context.getResources().getDrawable(R.drawable.font_bg_discovery_default), false, coverWidth, coverHeight);
                                    // The listener captures this item and holder. Setting isOpen
                                    // on the item makes every later bind of it go to the expanded
                                    // branch below.
                                    holder.coverShade.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            item.isOpen = true;
                                            holder.coverRelativeLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                            holder.coverRelativeLayout.requestLayout();

                                            // Reuses whatever the view already shows as the
                                            // placeholder, falling back to the default drawable,
                                            // so the image does not blank out while reloading.
                                            Drawable drawable = null;
                                            if (holder.coverImage.getDrawable() != null) {
                                                drawable = holder.coverImage.getDrawable();
                                            } else {
                                                drawable = context.getResources().getDrawable(R.drawable.font_bg_discovery_default);
                                            }
                                            // Full height keeps the picture's own ratio:
                                            // coverWidth 600 with "300_600" gives 600 * 600 / 300
                                            // = 1200.
                                            ImageLoadUtils.displayImageAndToggleView(context, holder.coverImage, holder.coverShade, item.pic,
                                                    drawable, true, coverWidth, coverWidth * Integer.parseInt(sizes[1]) / Integer.parseInt(sizes[0]));
                                        }
                                    });
                                } else {
                                    // Already expanded: no shade, and the image is sized to its
                                    // full proportional height before loading.
                                    holder.coverShade.setVisibility(View.GONE);
                                    holder.coverImage.getLayoutParams().height = coverWidth * Integer.parseInt(sizes[1]) / Integer.parseInt(sizes[0]);
                                    holder.coverImage.requestLayout();
                                    ImageLoadUtils.displayImageWithResId(context, holder.coverImage, item.pic, R.drawable.font_bg_discovery_default);
                                }
                            } else {
                                // Not tall, so it gets its exact proportional height with no
                                // shade: coverWidth 600 with "300_400" gives 600 * 400 / 300 =
                                // 800.
                                holder.coverImage.getLayoutParams().height = coverWidth * Integer.parseInt(sizes[1]) / Integer.parseInt(sizes[0]);
                                holder.coverImage.requestLayout();
                                holder.coverShade.setVisibility(View.GONE);
                                displayWithDateSignature(holder.coverImage, item.pic, R.drawable.font_bg_discovery_default, item.date);
                            }
                        } catch (Exception e) {

                            // Reached for a pic_size with no underscore, a non-numeric part, or a
                            // zero width in the height division. The image is then loaded plainly
                            // with the shade hidden.
                            e.printStackTrace();
                            holder.coverShade.setVisibility(View.GONE);
                            displayWithDateSignature(holder.coverImage, item.pic, R.drawable.font_bg_discovery_default, item.date);
                        }
                    } else {
                        // No size given, so the image relies on the adjustViewBounds and maxHeight
                        // settings above.
                        holder.coverShade.setVisibility(View.GONE);
                        displayWithDateSignature(holder.coverImage, item.pic, R.drawable.font_bg_discovery_default, item.date);
                    }
                }
                break;
            default:
                holder.productImage.setVisibility(View.GONE);
                holder.coverLayout.setVisibility(View.GONE);
                break;
        }
        //控制是否显示入口字体
        switch (item.type) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 11:
            case 18:
            case 20:
                // These are exactly the types the click listener below handles; any other type
                // gets no icon and a click on it does nothing.
                holder.fontIcon.setVisibility(View.VISIBLE);
                break;
            default:
                holder.fontIcon.setVisibility(View.GONE);
        }

        // A new listener is set on every bind so that it refers to the item now in this row, not
        // the one bound before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops clicks that AppUtil treats as too quick after the previous one, which
                // keeps repeated taps from starting several screens.
                if (AppUtil.isRapidClick())
                    return;
                HashMap<String, String> map;
                Intent intent;
                switch (item.type) {
                    case 2:
                        // Opens EventShowActivty with detail as the url, s_text as the content and
                        // a fixed title.
                        intent = new Intent(context, EventShowActivty.class);
                        intent.putExtra("url", item.detail);
                        intent.putExtra("content", item.s_text);
                        intent.putExtra("title", "墨韵工坊等你来");
                        context.startActivity(intent);
                        break;
                    case 3:
                        // act_type picks one of four activity screens by its value "0" to "3". A
                        // null or any other value opens nothing and sends no event. Each branch
                        // first reports the same analytics event name with a screen-specific key
                        // whose value is "消息-" plus act_name.
                        if (item.act_type != null) {
                            if (item.act_type.equalsIgnoreCase("0")) {
                                map = new HashMap<>();
                                map.put("on_click_font_event", "消息-" + item.act_name);
                                MobclickAgent.onEvent(context, EventReporter.eventNames[203], map);
                                context.startActivity(new Intent(context, ActivityBannerEvent.class).putExtra("actID", String.valueOf(item.detail_id)).putExtra("actName", item.act_name));
                            } else if (item.act_type.equalsIgnoreCase("1")) {
                                map = new HashMap<>();
                                map.put("on_click_product_event", "消息-" + item.act_name);
                                MobclickAgent.onEvent(context, EventReporter.eventNames[203], map);
                                context.startActivity(new Intent(context, ActivityProductEvent.class).putExtra("actID", String.valueOf(item.detail_id)).putExtra("actName", item.act_name));
                            } else if (item.act_type.equalsIgnoreCase("2")) {
                                map = new HashMap<>();
                                map.put("on_click_font_event", "消息-" + item.act_name);
                                MobclickAgent.onEvent(context, EventReporter.eventNames[203], map);
                                context.startActivity(new Intent(context, ActivityBannerActive.class).putExtra("actID", String.valueOf(item.detail_id)).putExtra("actName", item.act_name));
                            } else if (item.act_type.equalsIgnoreCase("3")) {
                                map = new HashMap<>();
                                map.put("on_click_award_event", "消息-" + item.act_name);
                                MobclickAgent.onEvent(context, EventReporter.eventNames[203], map);
                                context.startActivity(new Intent(context, ActivityAwardEvent.class).putExtra("actID", String.valueOf(item.detail_id)).putExtra("actName", item.act_name));
                            }
                        }
                        break;
                    case 4:
                        // Types 4 and 6 launch the font detail identically; type 20 differs only
                        // by passing true as the last argument.
                        FontDetailActivity.launch(context, String.valueOf(item.detail_id), item.font_name, item.ziku_userid, item.ziku_username, item.act_id, item.act_name, false);
                        break;
                    case 5:
                        // Types 5 and 18 both open the product detail with detail_id as
                        // production_id.
                        context.startActivity(new Intent(context, ProductDetailActivity.class).putExtra("production_id", String.valueOf(item.detail_id)));
                        break;
                    case 6:
                        FontDetailActivity.launch(context, String.valueOf(item.detail_id), item.font_name, item.ziku_userid, item.ziku_username, item.act_id, item.act_name, false);
                        break;
                    case 11:
                        map = new HashMap<>();
                        map.put("on_click_award_event", "消息-" + item.act_name);
                        MobclickAgent.onEvent(context, EventReporter.eventNames[203], map);
                        context.startActivity(new Intent(context, ActivityAwardEvent.class).putExtra("actID", String.valueOf(item.detail_id)).putExtra("actName", item.act_name));
                        break;
                    case 18:
                        context.startActivity(new Intent(context, ProductDetailActivity.class).putExtra("production_id", String.valueOf(item.detail_id)));
                        break;
                    case 20:
                        FontDetailActivity.launch(context, String.valueOf(item.detail_id), item.font_name, item.ziku_userid, item.ziku_username, item.act_id, item.act_name, true);
                        break;
                }
            }
        });
    }

    /**
     * Loads the image signed with the numeric date, or without a signature when the date is
     * missing or not numeric.
     */
    private void displayWithDateSignature(ImageView view, String pic, int resId, String date) {
        long signature;
        try {
            // Long.parseLong throws NumberFormatException for null as well, so a missing date also
            // takes the unsigned path.
            signature = Long.parseLong(date);
        } catch (NumberFormatException e) {
            ImageLoadUtils.displayImageWithResId(context, view, pic, resId);
            return;
        }
        ImageLoadUtils.displayImageWithSignature(context, view, pic, resId, Long.valueOf(signature));
    }

    /**
     * Looks up each child view once per inflated row so that bindMessage can reuse the references
     * on every rebind.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatarView;
        MTextView contentText;
        TextView nameText;

        /**
         * coverLayout is the outer cover block shown or hidden per type. coverRelativeLayout is
         * the container whose height is clipped to coverHeight while a tall cover is collapsed.
         */
        FrameLayout coverLayout;
        RelativeLayout coverRelativeLayout;

        ImageView coverImage;
        ImageView productImage;
        ImageView fontIcon;

        /**
         * Overlay over a collapsed cover whose click expands it; it is hidden in every other cover
         * case.
         */
        FrameLayout coverShade;

        TextView timeText;

        MessageViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.img_item_message);
            contentText = (MTextView) itemView.findViewById(R.id.text_item_message_msg);
            nameText = (TextView) itemView.findViewById(R.id.text_item_message_name);

            coverLayout = (FrameLayout) itemView.findViewById(R.id.fl_msg_cover);
            coverRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_msg_cover);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_msg_cover);
            coverShade = (FrameLayout) itemView.findViewById(R.id.fl_cover_shade);
            productImage = (ImageView) itemView.findViewById(R.id.iv_msg_product);
            fontIcon = (ImageView) itemView.findViewById(R.id.mine_font_iv);
            timeText = (TextView) itemView.findViewById(R.id.text_item_message_time);
        }
    }


}
