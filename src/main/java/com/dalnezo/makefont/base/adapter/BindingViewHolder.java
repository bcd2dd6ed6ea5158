package com.dalnezo.makefont.base.adapter;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class BindingViewHolder<T, D extends ViewDataBinding> extends RecyclerView.ViewHolder {
    /**
     * Field initializers run after the super constructor, so itemView is already the inflated root
     * here.
     */
    public D mBinding = DataBindingUtil.bind(itemView);

    public BindingViewHolder(ViewGroup container, int layoutId) {
        // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
        super(DataBindingUtil.inflate(LayoutInflater.from(container.getContext()), layoutId, container, false).getRoot());
    }

    /**
     * Bind data into view
     * @param data
     * @param position
     */
    void bind(T data, int position) {
        // The subclass fills the binding first; the call below follows it.
        bindData(data, position);
        mBinding.executePendingBindings();
    }

    /**
     * Set the data into the binding here, e.g. mBinding.setVariable(BR.xxx,data);
     * @param data
     * @param position
     */
    public abstract void bindData(T data, int position);
}
