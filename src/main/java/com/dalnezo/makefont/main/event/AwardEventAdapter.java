/*
 * Binds a list of DynamicBean entries into cards for an award event screen, and a mode number
 * reshapes each card. The holder constructor reads mode and the context captured in
 * onCreateViewHolder. It uses them to size the user-name column and load the rank typeface, so
 * mode should be set before the first holders are created. onBindViewHolder fills the rank, vote,
 * image grid and description views. It wires three click targets to one OnActionListener, told
 * apart by a state code. updateItems replaces the data wholesale, and the caller triggers the
 * redraw.
 */
package com.dalnezo.makefont.main.event;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.DynamicBean;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.NumberFormatUtil;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.commutil.TypefaceCache;
import com.dalnezo.makefont.commview.MTextView;
import com.dalnezo.makefont.commview.MyGridView;
import com.dalnezo.makefont.main.olddeprecated.UpdateStateImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class AwardEventAdapter extends RecyclerView.Adapter<AwardEventAdapter.AwardViewHolder> {


    /**
     * Receives every card click: state 1 for the user info area, 2 for the vote button when the
     * item is not yet voted, and 3 for the draft image area. The holder is passed so the receiver
     * can update that card's views.
     */
    public interface OnActionListener {
        void onActionClick(DynamicBean item, AwardViewHolder holder, int state);
    }

    /**
     * Taken from the first parent in onCreateViewHolder and reused for resources, assets and image
     * loading. The view holder constructor relies on it already being set.
     */
    private Context context;

    // 1, 2: ranking lists; 2: written-count list; 3: list showing dates
    private int mode = -1;

    private OnActionListener listener;

    /**
     * The list object this adapter owns. updateItems copies entries into it, so the caller's list
     * object itself is never kept.
     */
    private ArrayList<DynamicBean> items = new ArrayList<>();


    /**
     * Replaces all entries but sends no change notification. The caller must call
     * notifyDataSetChanged or a similar method afterwards for the list to redraw.
     */
    public void updateItems(ArrayList<DynamicBean> array) {
        items.clear();
        items.addAll(array);
    }


    /**
     * Read at bind time and also once in each holder's constructor to compute the name width.
     * Holders created before a change keep the width of the old mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }


    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public AwardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        AwardViewHolder holder = null;
        // Only the first parent supplies the context; later holders reuse it.
        if (context == null) {
            context = viewGroup.getContext();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_award_font, viewGroup, false);
        holder = new AwardViewHolder(view);
        return holder;
    }


    /**
     * Partial rebind entry point. A non-empty payload list is only logged and changes no views, so
     * payload notifications leave the card as it was. An empty list falls through to the full
     * bind.
     */
    @Override
    public void onBindViewHolder(AwardViewHolder holder, int position, List<Object> payloads) {
        Logger.logError("AwardEventAdapter", "onBindViewHolder position:" + position + ",payloads:" + payloads.toString());
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Logger.logError("AwardEventAdapter", "onBindViewHolder position:" + position + ",payload:" + payloads.get(0).toString());
        }
    }

    @Override
    public void onBindViewHolder(final AwardViewHolder holder, int position) {
        final DynamicBean item = items.get(position);
        // Ranks appear only in modes 1 and 2 and come straight from the list position, so the list
        // must already be in rank order. Position 0 shows rank 1 in gold, 1 shows rank 2 in gray,
        // 2 shows rank 3 in orange, and 5 shows rank 6 in the default dark color.
        if (mode == 1 || mode == 2) {
            holder.latestRankText.setVisibility(View.VISIBLE);
            holder.latestRankText.setText(context.getResources().getString(R.string.award_event_rank, String.valueOf(position + 1)));
            switch (position) {
                case 0:
                    holder.latestRankText.setTextColor(context.getResources().getColor(R.color.gold_ffc41f));
                    break;
                case 1:
                    holder.latestRankText.setTextColor(context.getResources().getColor(R.color.gray_bebab9));
                    break;
                case 2:
                    holder.latestRankText.setTextColor(context.getResources().getColor(R.color.orange_cd6522));
                    break;
                default:
                    holder.latestRankText.setTextColor(context.getResources().getColor(R.color.black_333333));
                    break;

            }
        } else {
            // INVISIBLE keeps the rank view's space in the layout, unlike GONE.
            holder.latestRankText.setVisibility(View.INVISIBLE);
        }

        // Mode 2 replaces the vote controls with a written-count line built from complete_count;
        // every other mode shows the vote controls.
        if (mode == 2) {
            holder.voteLayout.setVisibility(View.GONE);
            holder.writtenText.setVisibility(View.VISIBLE);
            holder.writtenText.setText(context.getResources().getString(R.string.award_event_has_written, String.valueOf(item.complete_count)));
        } else {
            holder.voteLayout.setVisibility(View.VISIBLE);
            holder.writtenText.setVisibility(View.GONE);
        }


        // Stores the bean on the row view under a resource-id key, so code holding only the view
        // can get the item back.
        holder.itemView.setTag(R.id.adapter_item_object, item);


        //head info
        ImageLoadUtils.displayImageWithResId(context, holder.avatarImage, item.user_img, R.drawable.font_owner_avatar_default);
        // Listeners are recreated on every bind and capture this item and holder. A recycled view
        // therefore reports the item it currently shows.
        holder.userInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtil.isRapidClick()) return;
                listener.onActionClick(item, holder, 1);

            }
        });
        holder.userNameText.setText(item.user_name);
        if (mode == 3) {
            holder.dateText.setVisibility(View.VISIBLE);
        } else {
            holder.dateText.setVisibility(View.GONE);
        }

        // The text is set whatever the visibility; only mode 3 makes it visible.
        holder.dateText.setText(TimeUtil.formatDate(item.date));


        holder.updateLayout.setVisibility(View.VISIBLE);

        //pics
        if (item.images != null && item.images.size() > 0) {
            holder.picGrid.setVisibility(View.VISIBLE);
            UpdateStateImageAdapter imageAdapter = new UpdateStateImageAdapter(context, item.images);
            imageAdapter.setLargeImages(true);
            holder.picGrid.setAdapter(imageAdapter);
        } else {
            holder.picGrid.setVisibility(View.GONE);
        }

        //desc
        String descStr = "#" + item.ziku_name + "##";
        if (item.font_type == 0) {
            descStr += "屏幕手写" + "#";
        } else {
            descStr += "纸写扫描" + "#";
        }
        descStr += item.desc;
        holder.descText.setMText(descStr);

        //vote
        if (item.vote_state == 0) {
            holder.voteIcon.setBackgroundResource(R.drawable.icon_award_vote);
        } else {
            holder.voteIcon.setBackgroundResource(R.drawable.icon_award_voted);
        }
        holder.voteLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtil.isRapidClick()) return;
                // An item already in vote_state 1 sends no vote request to the listener.
                if (item.vote_state == 1) return;
                listener.onActionClick(item, holder, 2);
            }
        });

        // Zero is written as a literal "0" instead of going through NumberFormatUtil.formatCount.
        if (item.vote_count == 0) {
            holder.voteCountText.setText(context.getResources().getString(R.string.award_event_vote_num, "0"));
        } else {
            holder.voteCountText.setText(context.getResources().getString(R.string.award_event_vote_num, NumberFormatUtil.formatCount(item.vote_count)));
        }

        holder.draftImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isRapidClick()) return;
                listener.onActionClick(item, holder, 3);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class AwardViewHolder extends RecyclerView.ViewHolder {
        View userLayout;
        View userInfoLayout;
        ImageView avatarImage;
        TextView userNameText;
        TextView dateText;
        RelativeLayout voteLayout;
        TextView latestRankText;
        TextView writtenText;

        View updateLayout;

        MyGridView picGrid;
        MTextView descText;


        LinearLayout voteLinearLayout;
        ImageView voteIcon;
        TextView voteCountText;
        View draftImageLayout;
        private int maxNameWidth;

        /**
         * Runs inside onCreateViewHolder after context is set. The name width is the screen width
         * minus 230 dp in mode 2, or minus 120 dp otherwise. For example, a 1080 px screen at 3x
         * density gives 1080 - 690 = 390 px in mode 2.
         */
        AwardViewHolder(View itemView) {
            super(itemView);
            if (mode == 2) {
                maxNameWidth = MainApplication.getInstance().getScreenWidth() - DensityUtil.dpToPx(230);
            } else {
                maxNameWidth = MainApplication.getInstance().getScreenWidth() - DensityUtil.dpToPx(120);
            }
            latestRankText = (TextView) itemView.findViewById(R.id.tv_latest_rank);
            // Loads the rank font from assets through TypefaceCache for each new holder.
            latestRankText.setTypeface(TypefaceCache.loadTypefaceFromAsset(context.getAssets(), "fonts/award_time_font.ttf"));
            writtenText = (TextView) itemView.findViewById(R.id.tv_award_written);
            //head info
            userLayout = itemView.findViewById(R.id.dynamic_user_layout);
            userInfoLayout = itemView.findViewById(R.id.dynamic_user_info_layout);
            avatarImage = (ImageView) itemView.findViewById(R.id.font_owner_avatar);
            userNameText = (TextView) itemView.findViewById(R.id.font_owner_user_name);
            userNameText.setMaxWidth(maxNameWidth);
            dateText = (TextView) itemView.findViewById(R.id.font_owner_date);
            draftImageLayout = itemView.findViewById(R.id.item_font_draft_image_layout);
            updateLayout = itemView.findViewById(R.id.ll_update_font);
            picGrid = (MyGridView) itemView.findViewById(R.id.update_item_pic_gv);
            descText = (MTextView) itemView.findViewById(R.id.font_font_desc);
            voteLayout = (RelativeLayout) itemView.findViewById(R.id.rl_vote);
            voteLinearLayout = (LinearLayout) itemView.findViewById(R.id.ll_vote);
            voteIcon = (ImageView) itemView.findViewById(R.id.iv_vote);
            voteCountText = (TextView) itemView.findViewById(R.id.tv_vote);
        }

    }

}
