/*
 * Abstract binding for an error layout with a title, holding the root, the exception view and the
 * title view as final fields. ExceptionTitleBindingImpl passes slots 0, 3 and 2 in the
 * constructor's order: root, exception view, then title view.
 */
package com.dalnezo.makefont.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class ExceptionTitleBaseBinding extends ViewDataBinding {
    public final View exceptionLayout;
    public final RelativeLayout rootLayout;
    public final View titleLayout;

    protected ExceptionTitleBaseBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout rootLayout
        , View exceptionLayout
        , View titleLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.exceptionLayout = exceptionLayout;
        this.rootLayout = rootLayout;
        this.titleLayout = titleLayout;
    }

}
