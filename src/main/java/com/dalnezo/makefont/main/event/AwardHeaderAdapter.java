/*
 * Shows a row of DynamicBean cards, each with a font preview, an optional rank badge and the
 * creator's avatar and name. A bean whose ziku_id is -10086 becomes a placeholder card with only
 * the empty image. Taps on the preview and on the creator area both go to one
 * View.OnClickListener. The bean is stored as a tag under adapter_item_object on the item view,
 * the preview and the creator area, so the listener can read it back from the tapped view. The
 * context is captured on the first onCreateViewHolder and used by the holder constructor and by
 * every bind.
 */
package com.dalnezo.makefont.main.event;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.DynamicBean;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.ScreenUtil;
import com.dalnezo.makefont.commutil.TypefaceCache;

import java.util.ArrayList;

public class AwardHeaderAdapter extends RecyclerView.Adapter<AwardHeaderAdapter.HeaderViewHolder> {
    private Context context;
    private ArrayList<DynamicBean> items = new ArrayList<>();
    private View.OnClickListener itemClickListener;
    /**
     * Only the value 2 shows rank badges; the default of -1 and every other value hide them.
     */
    private int displayMode = -1;

    public AwardHeaderAdapter() {
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen. Nothing is notified here, and a null list makes addAll throw.
     */
    public void setItems(ArrayList<DynamicBean> list) {
        items.clear();
        items.addAll(list);
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setOnItemClickListener(View.OnClickListener itemclickListener) {
        this.itemClickListener = itemclickListener;
    }

    /**
     * The rank typeface is loaded from the assets through TypefaceCache in each constructor, which
     * needs the context captured in onCreateViewHolder.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView emptyImage;
        ImageView fontImage;
        TextView rankText;
        View userLayout;
        ImageView portraitImage;
        TextView userNameText;

        HeaderViewHolder(View itemView) {
            super(itemView);

            emptyImage = itemView.findViewById(R.id.item_award_header_font_empty);
            fontImage = itemView.findViewById(R.id.item_award_header_font_image);
            rankText = itemView.findViewById(R.id.item_award_header_font_rank);
            rankText.setTypeface(TypefaceCache.loadTypefaceFromAsset(context.getAssets(), "fonts/award_time_font.ttf"));

            userLayout = itemView.findViewById(R.id.item_award_header_user_layout);
            portraitImage = itemView.findViewById(R.id.item_award_header_user_portrait);
            userNameText = itemView.findViewById(R.id.item_award_header_user_name);
        }
    }

    @Override
    public void onBindViewHolder(HeaderViewHolder holder, int position) {
        final DynamicBean item = items.get(position);
        holder.itemView.setTag(R.id.adapter_item_object, item);
        // The first card gets 24dp on the left and 6dp on the right, the last card gets the
        // mirror, and the others get 6dp on each side, so neighboring cards sit 12dp apart. With a
        // single item, the position 0 branch wins and its right margin stays 6dp.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();
        if (position == 0) { //第一行，设置左边距为24dp
            params.leftMargin = ScreenUtil.dpToPx(24.0f);
            params.rightMargin = ScreenUtil.dpToPx(6.0f);
        } else if (position == items.size() -1) { //最后一行，设置右边距为24dp
            params.leftMargin = ScreenUtil.dpToPx(6.0f);
            params.rightMargin = ScreenUtil.dpToPx(24.0f);
        } else {
            params.leftMargin = ScreenUtil.dpToPx(6.0f);
            params.rightMargin = ScreenUtil.dpToPx(6.0f);
        }
        // The layout params are changed in place and not passed back through setLayoutParams, so a
        // layout pass has to be requested explicitly.
        holder.itemView.requestLayout();

        // 显示特殊占位内容
        if (item.ziku_id == -10086) {
            holder.emptyImage.setVisibility(View.VISIBLE);
            holder.fontImage.setVisibility(View.GONE);
            holder.userLayout.setVisibility(View.GONE);
        } else {
            holder.emptyImage.setVisibility(View.GONE);
            holder.fontImage.setVisibility(View.VISIBLE);
            holder.userLayout.setVisibility(View.VISIBLE);

            // 显示字体
            if (!TextUtils.isEmpty(item.tmpic)) {
                if (item.tmpic.startsWith("http")) {
                    ImageLoadUtils.displayProductImage(context, holder.fontImage, item.tmpic, 1);
                } else {
                    ImageLoadUtils.displayProductImage(context, holder.fontImage, "file://" + item.tmpic, 1);
                }
            } else {
                ImageLoadUtils.displayProductImage(context, holder.fontImage, item.tmpic, 1);
            }
            // The same bean is also tagged on the tapped view, so the shared listener can find it
            // whichever view was tapped.
            holder.fontImage.setTag(R.id.adapter_item_object, item);
            holder.fontImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener == null) return ;
                    if (AppUtil.isRapidClick()) return ;
                    itemClickListener.onClick(v);
                }
            });

            // 显示排名
            if (this.displayMode== 2) {
                holder.rankText.setVisibility(View.VISIBLE);
                if (position == 0) {
                    holder.rankText.setTextColor(Color.parseColor("#FFC41F"));
                } else if (position == 1) {
                    holder.rankText.setTextColor(Color.parseColor("#BEBAB9"));
                } else {
                    holder.rankText.setTextColor(Color.parseColor("#CD6522"));
                }
                holder.rankText.setText("NO." + (position + 1));
            } else {
                holder.rankText.setVisibility(View.GONE);
            }

            // 显示字体创建者
            ImageLoadUtils.displayImageWithResId(context, holder.portraitImage, item.user_img, R.drawable.font_owner_avatar_default);
            holder.userNameText.setText(item.user_name);
            holder.userLayout.setTag(R.id.adapter_item_object, item);
            // The creator area reports to the same listener as the preview, so the listener has to
            // tell them apart by the view it receives.
            holder.userLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener == null) return ;
                    if (AppUtil.isRapidClick()) return ;
                    itemClickListener.onClick(v);
                }
            });
        }
    }

    @Override
    public HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (null == context) {
            context = parent.getContext();
        }
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_award_header, parent, false);
        return new HeaderViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
