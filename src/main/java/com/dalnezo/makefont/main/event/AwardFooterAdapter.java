/*
 * Shows FontCreatingItem entries as scaled preview images, each with a state line whose wording
 * and visibility depend on the award type. The caller must set the list, the click listener and
 * the award type before views are created. getItemCount reads the list directly, each holder reads
 * awardType once in its constructor to pick the image margin, and taps call the listener without a
 * null check. onCreateViewHolder takes the context from the first parent and recomputes density
 * and maxImageWidth just before each holder is built, so the holder constructor can use them.
 */
package com.dalnezo.makefont.main.event;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.FontCreatingItem;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;

import java.util.List;

public class AwardFooterAdapter extends RecyclerView.Adapter<AwardFooterAdapter.FooterViewHolder> {

    public interface ItemClickListener {
        void onItemClick(FontCreatingItem item);
    }

    /**
     * Inner (non-static) holder, so it reads the adapter's awardType, context and maxImageWidth.
     * The right margin is widened only here, once per holder, so a later setAwardType call does
     * not change the margin of holders that already exist.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout fontPicLayout;
        private ImageView fontPicImage;
        private TextView fontStateText;

        FooterViewHolder(final View itemView) {
            super(itemView);
            fontPicLayout = itemView.findViewById(R.id.rl_font_pic);

            if (AwardFooterAdapter.this.awardType != 1) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) fontPicLayout.getLayoutParams();
                marginLayoutParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.width_128);
                fontPicLayout.requestLayout();
            }

            fontPicImage = itemView.findViewById(R.id.iv_font_pic);
            // maxImageWidth was computed in onCreateViewHolder immediately before this constructor
            // ran.
            fontPicImage.setMaxWidth(maxImageWidth);
            fontStateText = itemView.findViewById(R.id.tv_font_state);
        }
    }

    private Context context;
    private List<FontCreatingItem> fontList;
    /**
     * Set in onCreateViewHolder to half the display density; for example 3.0 becomes 1.5, which is
     * passed to displayScaledImage.
     */
    private float density; // 图片缩小倍数
    private int maxImageWidth;   // 图片最大宽度
    /**
     * 1 hides the state line and keeps the layout's margin, 2 shows a fixed "in selection" text,
     * and 3 or 4 show the result taken from fontState. Any other value leaves the state line as
     * the layout or an earlier binding left it.
     */
    private int awardType;
    private ItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(FooterViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final FontCreatingItem item = fontList.get(position);
        Logger.logError("qHp", "pic = " + item.getTmpic());
        ImageLoadUtils.displayScaledImage(context, holder.fontPicImage, item.getTmpic(), 0, density, item.getZiku_name());

        // A new listener is made on every bind so that it captures this position's item;
        // isRapidClick drops repeated taps.
        holder.fontPicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isRapidClick()) return ;
                itemClickListener.onItemClick(item);
            }
        });

        switch (awardType) {
            case 1:
                holder.fontStateText.setVisibility(View.GONE);
                break;
            case 2:
                holder.fontStateText.setVisibility(View.VISIBLE);
                holder.fontStateText.setText("字体评选中…");
                holder.fontStateText.setTextColor(context.getResources().getColor(R.color.gray_b2b2b2));
                break;
            case 3:
            case 4:
                holder.fontStateText.setVisibility(View.VISIBLE);
                holder.fontStateText.setTextColor(context.getResources().getColor(R.color.gray_b2b2b2));
                // A null fontState clears the text, so nothing from an earlier binding stays.
                if (null != item.getFontState()) {
                    // A fontState of "3" shows the not-selected text in gray. Any other non-null
                    // value is formatted into award_event_selected and shown in the darker color,
                    // so the color set just above is overridden in both branches.
                    switch (item.getFontState()) {
                        case "3":
                            holder.fontStateText.setText("遗憾，未选中");
                            holder.fontStateText.setTextColor(context.getResources().getColor(R.color.gray_b2b2b2));
                            break;
                        default:
                            holder.fontStateText.setText(context.getResources().getString(R.string.award_event_selected, item.getFontState()));
                            holder.fontStateText.setTextColor(context.getResources().getColor(R.color.black_333333));
                            break;
                    }
                } else {
                    holder.fontStateText.setText("");
                }
                break;
        }
    }

    @Override
    public FooterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (null == context) {
            context = parent.getContext();
        }
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_award_footer, parent, false);
        // Recomputed for every new holder; with a display density of 2.0 the images are scaled by
        // 1.0.
        float x = context.getResources().getDisplayMetrics().density / 2;
        density = x;
        // The cap is the screen width minus the width_189 dimension. If the screen is 1080 px and
        // the dimension resolves to 378 px, preview images are limited to 702 px wide.
        maxImageWidth = MainApplication.getInstance().getScreenWidth() - (int)context.getResources().getDimension(R.dimen.width_189);
        return new FooterViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return fontList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores the caller's list reference itself and does not notify the adapter, so the caller
     * must trigger a refresh after replacing or changing it.
     */
    public void setFontList(List<FontCreatingItem> fontList) {
        this.fontList = fontList;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setAwardType(int awardType) {
        this.awardType = awardType;
    }
}
