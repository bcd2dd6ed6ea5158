/*
 * Abstract binding for the boutique title bar, holding its root RelativeLayout and its divider
 * view. Constructor arguments take the root first and the divider second, matching the slots
 * BoutiqueTitleBindingImpl passes.
 */
package com.dalnezo.makefont.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class BoutiqueTitleBinding extends ViewDataBinding {
    public final View divider;
    public final RelativeLayout titleLayout;

    protected BoutiqueTitleBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout titleLayout
        , View divider
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.divider = divider;
        this.titleLayout = titleLayout;
    }

}
