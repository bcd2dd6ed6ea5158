/*
 * Abstract binding for the error layout, holding its root RelativeLayout and the layout_exception
 * view. The constructor takes the root before that view, which is the reverse of the field order.
 */
package com.dalnezo.makefont.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class ExceptionLayoutBaseBinding extends ViewDataBinding {
    public final View exceptionLayout;
    public final RelativeLayout rootLayout;

    protected ExceptionLayoutBaseBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout rootLayout
        , View exceptionLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.exceptionLayout = exceptionLayout;
        this.rootLayout = rootLayout;
    }

}
