/*
 * Lays out recommended fonts two to a row in a RecyclerView. setItems pairs the flat list into
 * two-element arrays. onBindViewHolder chooses each row's background and padding by its position,
 * loads cover and preview images for both slots, and hides the right slot when it is empty. The
 * preview height is computed once from the screen width and applied when each holder is built. A
 * click on either slot reports the row position, the item and a constant 1 to the listener.
 */
package com.dalnezo.makefont.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.javaBean.JavaFontListHeader.FontRecomendInfo;

import java.util.ArrayList;

/**
 * 顶部推荐字库列表，每行两项
 */
public class HeaderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Each entry has exactly two slots. The right slot is null only in the last row when the item
     * count is odd.
     */
    private ArrayList<FontRecomendInfo[]> rows = new ArrayList<>();
    private OnHeaderClickListener listener;
    private int previewHeight;

    public interface OnHeaderClickListener {
        void onHeaderClick(int rowPosition, FontRecomendInfo info, int showPosition);
    }

    public HeaderListAdapter() {
        // The preview height scales with screen width at 80/375. For example, a 1080 px screen
        // gives 1080 × 80 / 375 = 230 px after integer division.
        previewHeight = MainApplication.getInstance().getScreenWidth() * 80 / 375;
    }

    /**
     * Even indices start a new pair and odd indices complete it. For example, 5 items give the
     * rows [0,1], [2,3] and [4,null], while an empty list gives no rows. The list must not be
     * null. The caller must notify the adapter.
     */
    public void setItems(ArrayList<FontRecomendInfo> list) {
        rows.clear();
        rows = new ArrayList<>();
        FontRecomendInfo[] array = null;
        for (int i = 0; i < list.size(); i++) {
            FontRecomendInfo it = list.get(i);
            // The index i is even, so this item fills the left slot.
            if (i % 2 == 0) {
                array = new FontRecomendInfo[2];
                array[0] = list.get(i);
                // An even index that is also the last one means the count is odd, so the
                // half-filled row is added here; no odd index will follow to add it.
                if (i == list.size() - 1) {
                    rows.add(array);
                }
            } else {
                array[1] = it;
                rows.add(array);
            }
        }
    }

    public void setListener(OnHeaderClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        return new HeaderViewHolder(inflater.inflate(R.layout.item_main_fonts_header_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            final FontRecomendInfo[] row = rows.get(position);
            // Position 0 is checked first, so a lone row gets the first-row style, not the
            // last-row style.
            if (position == 0) {
                ((HeaderViewHolder) holder).containerView.setBackgroundResource(R.drawable.bg_main_fonts_headerlist_left);
                ((HeaderViewHolder) holder).containerView.setPadding(DensityUtil.dpToPx(15), 0, DensityUtil.dpToPx(5), 0);
            } else if (position == rows.size() - 1) {
                ((HeaderViewHolder) holder).containerView.setBackgroundResource(R.drawable.bg_main_fonts_headerlist_right);
                ((HeaderViewHolder) holder).containerView.setPadding(DensityUtil.dpToPx(5), 0, DensityUtil.dpToPx(15), 0);
            } else {
                ((HeaderViewHolder) holder).containerView.setBackgroundResource(R.drawable.bg_main_fonts_headerlist_middle);
                ((HeaderViewHolder) holder).containerView.setPadding(DensityUtil.dpToPx(5), 0, DensityUtil.dpToPx(5), 0);
            }

            ImageLoadUtils.displayImageWithResId(context, ((HeaderViewHolder) holder).leftHeaderImage,
                    row[0].coverPicture, R.drawable.font_bg_main_default);
            ImageLoadUtils.displayImageWithFixedHeight(context, ((HeaderViewHolder) holder).leftPreviewImage,
                    row[0].previewPicture, context.getResources().getDrawable(R.drawable.font_bg_discovery_default), previewHeight);
            ((HeaderViewHolder) holder).leftItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtil.isRapidClick()) return;
                    // The right slot's handler checks for null because the last row may have no
                    // right item. The left slot is always filled.
                    if (listener != null) listener.onHeaderClick(position, row[0], 1);
                }
            });
            ((HeaderViewHolder) holder).rightItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.logError("test", "onClick 1  position=" + position);
                    if (AppUtil.isRapidClick()) return;
                    if (listener != null && row[1] != null)
                        listener.onHeaderClick(position, row[1], 1);
                }
            });
            // INVISIBLE rather than GONE keeps the left item at its half-row width.
            if (row[1] == null) {
                ((HeaderViewHolder) holder).rightItem.setVisibility(View.INVISIBLE);
            } else {
                ((HeaderViewHolder) holder).rightItem.setVisibility(View.VISIBLE);
                ImageLoadUtils.displayImageWithResId(context, ((HeaderViewHolder) holder).rightHeaderImage,
                        row[1].coverPicture, R.drawable.font_bg_main_default);
                ImageLoadUtils.displayImageWithFixedHeight(context, ((HeaderViewHolder) holder).rightPreviewImage,
                        row[1].previewPicture, context.getResources().getDrawable(R.drawable.font_bg_discovery_default), previewHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When a holder is built the view has not been laid out, so getHeight returns 0 and the height
     * is set unless previewHeight is itself 0.
     */
    private void fixImageHeight(ImageView imageView) {
        if (imageView.getHeight() != previewHeight) {
            imageView.getLayoutParams().height = previewHeight;
            imageView.requestLayout();
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        View containerView, leftItem, rightItem, dividerView;
        ImageView leftHeaderImage, leftPreviewImage, rightHeaderImage, rightPreviewImage;

        HeaderViewHolder(View itemView) {
            super(itemView);
            containerView = itemView.findViewById(R.id.lv_main);
            leftItem = itemView.findViewById(R.id.lv_one);
            rightItem = itemView.findViewById(R.id.lv_two);
            leftHeaderImage = (ImageView) itemView.findViewById(R.id.iv_font_header_one);
            leftPreviewImage = (ImageView) itemView.findViewById(R.id.iv_font_show_one);
            rightHeaderImage = (ImageView) itemView.findViewById(R.id.iv_font_header_two);
            rightPreviewImage = (ImageView) itemView.findViewById(R.id.iv_font_show_two);
            dividerView = itemView.findViewById(R.id.v_line);
            // The preview heights are fixed once per holder. displayImageWithFixedHeight also
            // receives previewHeight when binding.
            fixImageHeight(leftPreviewImage);
            fixImageHeight(rightPreviewImage);
        }
    }
}
