/*
 * Holds a list of items for a RecyclerView and binds each one to its BindingViewHolder by
 * position.
 */
package com.dalnezo.makefont.base.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BindingViewHolder> {

    protected List<T> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(BindingViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Neither addItems nor clear notifies the adapter, so callers must trigger a data-change
     * notification themselves.
     */
    public void addItems(List<T> list) {
        items.addAll(list);
    }

    public void clear() {
        items.clear();
    }

    public List<T> getItems() {
        return items;
    }
}
