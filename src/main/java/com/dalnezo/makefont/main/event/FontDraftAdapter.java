/*
 * Shows DynamicBean posts, each with a user header and follow icon, one of three media blocks
 * chosen by the bean's type, a description, and like and share counters. Every tap goes to
 * ActionListener.onAction with a code: 1 for the user info, 2 for the follow icon, 3 for like, 4
 * for share and 5 for the image area. pageType and source control the first row's top margin,
 * whether the date shows and whether the follow icon shows. A bind with a non-empty payload list
 * only logs, so the views keep their earlier content. The context is taken from the first parent
 * in onCreateViewHolder, and binding relies on it.
 */
package com.dalnezo.makefont.main.event;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.DynamicBean;
import com.dalnezo.makefont.commbean.TypefaceBean;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.NumberFormatUtil;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.commview.MyGridView;
import com.dalnezo.makefont.main.olddeprecated.UpdateStateImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class FontDraftAdapter extends RecyclerView.Adapter<FontDraftAdapter.DraftViewHolder> {
    private Context context;
    /**
     * The values 1 and 2 adjust the top margin, and 3 shows the date and hides the follow icon.
     * The default of -1 matches none of these.
     */
    private int pageType = -1;
    /**
     * Only 2 has an effect: it makes the date visible whatever the pageType is.
     */
    private int source = -1;
    private ArrayList<DynamicBean> items = new ArrayList<>();
    /**
     * Called without a null check from every click handler, so it must be set before the user can
     * tap a row.
     */
    private ActionListener actionListener;

    /** 动态点击监听 */
    public interface ActionListener {
        /**
         * view点击事件
         *
         * @param bean 动态item对象
         * @param holder 界面ViewHolder
         * @param type 点击类型
         **/
        void onAction(DynamicBean bean, DraftViewHolder holder, int type);
    }

    /**
     * Copies the entries into the adapter's list and does not notify; the caller must refresh the
     * adapter afterwards.
     */
    public void setItems(ArrayList<DynamicBean> list) {
        items.clear();
        items.addAll(list);
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public FontDraftAdapter() {
    }

    /**
     * Each holder computes its size limits from the screen width that MainApplication reports when
     * the holder is created.
     */
    public class DraftViewHolder extends RecyclerView.ViewHolder {
        private int screenWidth = MainApplication.getInstance().getScreenWidth(); //屏幕宽度
        private int imageHeight; // 图片缩放最大高度
        private int maxTextWidth;  // textview最大宽度

        View userLayout;
        View userInfoLayout;
        ImageView avatarImage;
        TextView ownerNameText;
        TextView dateText;
        ImageView relationImage; //关注

        View imageLayout;
        RelativeLayout fontFaceLayout;
        ImageView fontImage;
        View updateLayout;
        MyGridView updatePicGrid; // 动态有多张图片显示
        View productLayout;
        ImageView productImage;
        TextView descText;
        public ImageView likeIcon;
        LinearLayout likeLayout;
        public TextView likeCountText;
        LinearLayout shareLayout;
        ImageView shareIcon;
        TextView shareCountText;

        DraftViewHolder(View itemView) {
            super(itemView);

            // 设置图片缩放最大高高度
            imageHeight = (int) ((screenWidth - DensityUtil.dpToPx(48)) / 1.7263158);  //宽高比约为1.7263158

            // The owner name width is capped at the screen width minus 184dp; at density 3 on a
            // 1080 px screen that is 1080 - 552 = 528 px.
            maxTextWidth = MainApplication.getInstance().getScreenWidth() - DensityUtil.dpToPx(184);

            userLayout = itemView.findViewById(R.id.dynamic_user_layout);
            userInfoLayout = itemView.findViewById(R.id.dynamic_user_info_layout);
            avatarImage = itemView.findViewById(R.id.font_owner_avatar);
            ownerNameText = itemView.findViewById(R.id.font_owner_user_name);
            ownerNameText.setMaxWidth(maxTextWidth);
            dateText = itemView.findViewById(R.id.font_owner_date);
            relationImage = itemView.findViewById(R.id.dynamic_relation_iv);

            imageLayout = itemView.findViewById(R.id.item_font_draft_image_layout);
            fontFaceLayout = itemView.findViewById(R.id.ll_font_face);
            fontImage = itemView.findViewById(R.id.font_generate_font_iv);
            // The font image is forced to the full screen width with wrapping height, bounded by
            // the screen width and the imageHeight computed above.
            ViewGroup.LayoutParams layoutParams = fontImage.getLayoutParams();
            layoutParams.width = screenWidth;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            fontImage.setLayoutParams(layoutParams);
            fontImage.setMaxWidth(screenWidth);
            fontImage.setMaxHeight(imageHeight);
            updateLayout = itemView.findViewById(R.id.ll_update_font);
            updatePicGrid = itemView.findViewById(R.id.update_item_pic_gv);
            productLayout = itemView.findViewById(R.id.ll_font_product);
            productImage = itemView.findViewById(R.id.font_generate_font_product_iv);
            descText = itemView.findViewById(R.id.font_font_desc);
            likeIcon = itemView.findViewById(R.id.dian_zan_iv);
            likeLayout = itemView.findViewById(R.id.dian_zan_rl);
            likeCountText = itemView.findViewById(R.id.dian_zan_num_tv);
            shareLayout = itemView.findViewById(R.id.rl_favor_share);
            shareIcon = itemView.findViewById(R.id.iv_share);
            shareCountText = itemView.findViewById(R.id.share_num_tv);
        }
    }

    @Override
    public void onBindViewHolder(DraftViewHolder holder, int position, List<Object> payloads) {
        Logger.logError("cyl", "onBindViewHolder position:" + position + ",payloads:" + payloads.toString());
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Logger.logError("cyl", "onBindViewHolder position:" + position + ",payload:" + payloads.get(0).toString());
        }
    }

    @Override
    public void onBindViewHolder(final DraftViewHolder holder, int position) {
        final DynamicBean draftBean = items.get(position);
        holder.itemView.setTag(R.id.adapter_item_object, draftBean);

        // On page types 1 and 2, the first row uses the width_10 top margin and every other row
        // uses width_24. Other page types keep the margin from the layout.
        if (pageType == 1 || pageType == 2) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.userLayout.getLayoutParams();
            layoutParams.topMargin = context.getResources().getDimensionPixelSize(position == 0 ? R.dimen.width_10 : R.dimen.width_24);
            holder.userLayout.setLayoutParams(layoutParams);
        }

        // 用户信息
        ImageLoadUtils.displayImageWithResId(context, holder.avatarImage, draftBean.user_img, R.drawable.font_owner_avatar_default);
        // Each listener is recreated per bind and captures this position's bean and holder, which
        // are then passed to onAction.
        holder.userInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtil.isRapidClick()) return ;
                actionListener.onAction(draftBean, holder, 1);
            }
        });
        holder.ownerNameText.setText(draftBean.user_name);
        // The date is shown when pageType is 3 or source is 2; its text is set in every case, even
        // when it is hidden.
        if (pageType != 3 && source != 2) {
            holder.dateText.setVisibility(View.GONE);
        } else {
            holder.dateText.setVisibility(View.VISIBLE);
        }
        holder.dateText.setText(TimeUtil.formatDate(draftBean.date));

        // 关注状态，自己的动态不显示
        if (pageType != 3 && draftBean.user_id != UserInfo.getInstance().getUserId()) {
            holder.relationImage.setVisibility(View.VISIBLE);
        } else {
            holder.relationImage.setVisibility(View.GONE);
        }
        if (draftBean.gz_state == 0) {
            holder.relationImage.setImageResource(R.drawable.concern_favor_pic);
        } else if (draftBean.gz_state == 2) {
            holder.relationImage.setImageResource(R.drawable.mutul_concern_pic);
        } else {
            holder.relationImage.setImageResource(R.drawable.add_favor_pic);
        }
        holder.relationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtil.isRapidClick()) return ;
                actionListener.onAction(draftBean, holder, 2);
            }
        });

        // 图片区域
        if (draftBean.type == 0) {
            holder.fontFaceLayout.setVisibility(View.GONE);
            holder.productLayout.setVisibility(View.GONE);
            holder.updateLayout.setVisibility(View.VISIBLE);
            if (draftBean.images != null && draftBean.images.size() > 0) {
                holder.updatePicGrid.setVisibility(View.VISIBLE);
                UpdateStateImageAdapter adapter = new UpdateStateImageAdapter(context, draftBean.images);
                holder.updatePicGrid.setAdapter(adapter);
            } else {
                holder.updatePicGrid.setVisibility(View.GONE);
            }
        } else if (draftBean.type == 2) {
            holder.updateLayout.setVisibility(View.GONE);
            holder.fontFaceLayout.setVisibility(View.GONE);
            holder.productLayout.setVisibility(View.VISIBLE);
            // A null product_pic skips loading and shows the default image instead.
            if (draftBean.product_pic != null) {
                ImageLoadUtils.displayImageWithResId(context, holder.productImage, draftBean.product_pic, R.drawable.font_bg_discovery_default);
            } else {
                holder.productImage.setImageResource(R.drawable.font_bg_discovery_default);
            }
        } else {
            holder.updateLayout.setVisibility(View.GONE);
            holder.productLayout.setVisibility(View.GONE);
            holder.fontFaceLayout.setVisibility(View.VISIBLE);
            if (draftBean.ziku_bgpic != null) {
                // The post date, passed through Long.valueOf, goes to displayImageWithSignature
                // along with the background image.
                ImageLoadUtils.displayImageWithSignature(context, holder.fontImage, draftBean.ziku_bgpic, R.drawable.font_bg_discovery_default, Long.valueOf(draftBean.date));
            } else {
                holder.fontImage.setImageResource(R.drawable.font_bg_discovery_default);
            }
        }

        // 设置文字
        if (draftBean.type != 2) {
            // For ziku_name "Kai", font_type 0 and desc "hi", the text becomes "#Kai##屏幕手写#hi".
            // Any font_type other than 0 uses the paper-scan tag instead, and a null name or desc
            // appears as "null" through string concatenation.
            String tagText = "#" + draftBean.ziku_name + "##";
            String desc = (draftBean.font_type == 0 ? tagText + "屏幕手写#" : tagText + "纸写扫描#") + draftBean.desc;
            holder.descText.setText(desc);
        } else {
            // Each product or font name is wrapped in its own pair of "#" signs. For example,
            // product_name "Card" with fonts A and B gives "#Card##A##B#", and a post with neither
            // gives an empty string.
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(draftBean.product_name)) {
                builder.append("#");
                builder.append(draftBean.product_name);
                builder.append("#");
            }
            if (draftBean.zikuarr != null && draftBean.zikuarr.size() > 0) {
                for (TypefaceBean typefaceBean : draftBean.zikuarr) {
                    builder.append("#");
                    builder.append(typefaceBean.getZikuName());
                    builder.append("#");
                }
            }
            if (builder.length() > 0) {
                holder.descText.setText(builder.toString());
            } else {
                holder.descText.setText("");
            }
        }

        // 点赞与分享
        holder.likeIcon.setBackgroundResource(draftBean.is_good != 0 ? R.drawable.dian_zan_n : R.drawable.dian_zan_p);
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtil.isRapidClick() && draftBean.is_good != 0) {
                    actionListener.onAction(draftBean, holder, 3);
                }
            }
        });
        // Both counts go through NumberFormatUtil.formatCount before they are shown.
        holder.likeCountText.setText(NumberFormatUtil.formatCount(draftBean.good_count));
        holder.shareCountText.setText(NumberFormatUtil.formatCount(draftBean.sharecount));
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtil.isRapidClick()) return ;
                actionListener.onAction(draftBean, holder, 4);
            }
        });
        // Taps anywhere in the image layout report action 5, whichever of the three media blocks
        // is visible.
        holder.imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtil.isRapidClick()) return ;
                actionListener.onAction(draftBean, holder, 5);
            }
        });
    }

    @Override
    public DraftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the first parent's context is kept, and it is reused for every later holder and
        // bind.
        if (null == context) {
            context = parent.getContext();
        }
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_font_draft, parent, false);
        return new DraftViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
