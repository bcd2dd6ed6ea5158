/*
 * Shows a row of ratio icons, given as drawable resource ids, and highlights one position through
 * the image's selected state. Every item shares one click listener that reads the position from
 * the view tag, stores it as the selection, redraws all items and reports the position. Position 0
 * starts selected.
 */
package com.dalnezo.makefont.product.image;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnezo.makefont.R;

public class RatioAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * One drawable resource id per item; its length is the item count.
     */
    private int[] ratios;
    private int selectedPosition = 0;
    private OnRatioSelectedListener listener;

    public RatioAdapter(int[] ratios) {
        this.ratios = ratios;
    }

    @Override
    public int getItemCount() {
        return ratios.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRatioViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRatioItem((RatioViewHolder) holder, position);
    }


    /**
     * 创建ViewHolder
     */
    public RatioViewHolder createRatioViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        View itemRoot = LayoutInflater.from(context).inflate(R.layout.ratio_item, parent, false);
        return new RatioViewHolder(itemRoot);
    }

    /**
     * 绑定ViewHolder
     */
    public void bindRatioItem(final RatioViewHolder holder, int position) {
        holder.imageView.setImageResource(ratios[position]);
        // The tag carries the position for the shared listener. Because it is reset on every bind,
        // a recycled view reports its current position.
        holder.container.setTag(position);
        holder.container.setOnClickListener(itemClickListener);
        if (position == selectedPosition) {
            holder.imageView.setSelected(true);
        } else {
            holder.imageView.setSelected(false);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A listener must be set before the first tap, because it is called below without a
            // null check.
            selectedPosition = (int) v.getTag();
            notifyDataSetChanged();
            listener.onRatioSelected((int) v.getTag());
        }
    };


    class RatioViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        View container;

        RatioViewHolder(View itemRoot) {
            super(itemRoot);
            container = itemRoot;
            imageView = (ImageView) itemRoot.findViewById(R.id.ratio_bg);
        }
    }

    public void setOnRatioSelectedListener(OnRatioSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnRatioSelectedListener {
        void onRatioSelected(int position);
    }

}
