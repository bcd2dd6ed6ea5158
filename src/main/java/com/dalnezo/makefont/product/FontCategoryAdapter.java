/*
 * Shows FontDetailItem entries in a RecyclerView, each row with a cover image and a status area
 * holding a download ring. setItems copies the entries into the adapter's own list.
 * onBindViewHolder tags each row view with its item and wires click handlers that report an action
 * code through OnItemActionListener: 1 for the cover, 4 for the status area at status 2, and 3 for
 * it at status 1. For any other status the ring is drawn by updateProgress, which reads the row's
 * tag back to check that the view still shows the intended item.
 */
package com.dalnezo.makefont.product;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.FontDetailItem;
import com.dalnezo.makefont.commutil.ImageLoadUtils;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.util.ArrayList;

public class FontCategoryAdapter extends RecyclerView.Adapter<FontCategoryAdapter.FontCategoryHolder> {

    private Context context;

    private ArrayList<FontDetailItem> items = new ArrayList<>();

    private OnItemActionListener listener;

    public interface OnItemActionListener {
        /**
         * action is one of the codes set in onBindViewHolder (1, 3 or 4); position is the adapter
         * position captured when the row was bound.
         */
        void onItemAction(FontDetailItem item, int action, int position);
    }

    /**
     * Copies the entries rather than keeping the caller's list, so later changes to that list
     * don't reach the adapter; no notify is made here, so the view redraws only once the adapter
     * is notified separately.
     */
    public void setItems(ArrayList<FontDetailItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public static class FontCategoryHolder extends RecyclerView.ViewHolder {

        ImageView cover;

        View statusLayout;
        RingProgressBar progressBar;
        TextView statusText;

        FontCategoryHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.item_font_market_iv);
            statusLayout = itemView.findViewById(R.id.item_font_market_status_layout);
            progressBar = (RingProgressBar) itemView.findViewById(R.id.item_font_market_status_progress);
            statusText = (TextView) itemView.findViewById(R.id.item_font_market_status_tv);
        }
    }

    @Override
    public FontCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context comes from the first parent seen and is reused for every later row; the
        // image load in onBindViewHolder depends on it being set here first.
        if (context == null) {
            context = parent.getContext();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_font_category, parent, false);
        return new FontCategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(FontCategoryHolder holder, final int position) {

        final FontDetailItem item = items.get(position);

        // The tag ties the row view to its current item; updateProgress reads it back to skip
        // views that now show a different item.
        holder.itemView.setTag(R.id.item_product_edit_font, item);

        ImageLoadUtils.displayImageNoDiskCache(context, holder.cover, item.getZiku_bgpic(),R.drawable.font_bg_main_default);
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemAction(item, 1, position);
                }
            }
        });
        if (item.getStatus()== 2){
            holder.progressBar.setVisibility(View.GONE);
            holder.statusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemAction(item, 4, position);
                    }
                }
            });
        }else if (item.getStatus()== 1){
            holder.progressBar.setVisibility(View.GONE);
            holder.statusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status is checked again at click time, so a click after the item has left
                    // status 1 sends nothing.
                    if (listener != null && item.getStatus()== 1) {
                        listener.onItemAction(item, 3, position);
                    }
                }
            });
        }else{
            // Clearing the listener keeps a reused row from firing an action left over from its
            // previous item.
            holder.statusLayout.setOnClickListener(null);
            updateProgress(holder.itemView, item.getProgress(), item.getStatus(), item.getZiku_id()+"");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    void updateProgress(View parentView, int state, int type, String ziku_id) {
        FontDetailItem item = (FontDetailItem) parentView.getTag(R.id.item_product_edit_font);
        // Ids are compared as strings; a mismatch means the view is bound to another item, and
        // nothing is changed.
        if(ziku_id.equals(item.getZiku_id()+"")){
            RingProgressBar progressBar = (RingProgressBar) parentView.findViewById(R.id.item_font_market_status_progress);

            // From onBindViewHolder only statuses other than 1 and 2 arrive here, so only cases 3
            // and 4 take effect there; any type outside 1 to 4 leaves the ring as it is.
            switch (type) {

                case 1: // 未下载

                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.GONE);

                    break;

                case 2: // 立即使用

                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                    break;

                case 3: // 正在下载

                    // state carries the progress value here, e.g. 45 fills the ring to 45, and a
                    // hidden ring is made visible.
                    progressBar.setProgress(state);
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    break;

                case 4: // 开始下载

                    progressBar.setProgress(0);
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }
}
