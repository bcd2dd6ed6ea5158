/*
 * Abstract binding for a favourites list page, holding its root LinearLayout, the total-count text
 * and the XRecyclerView list as final fields. FavouriteListBindingImpl passes them in that order
 * from slots 0, 1 and 2.
 */
package com.dalnezo.makefont.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class FavouriteListBaseBinding extends ViewDataBinding {
    public final LinearLayout rootLayout;
    public final TextView totalNum;
    public final com.jcodecraeer.xrecyclerview.XRecyclerView favouriteList;

    protected FavouriteListBaseBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , LinearLayout rootLayout
        , TextView totalNum
        , com.jcodecraeer.xrecyclerview.XRecyclerView favouriteList
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.totalNum = totalNum;
        this.favouriteList = favouriteList;
    }

}
