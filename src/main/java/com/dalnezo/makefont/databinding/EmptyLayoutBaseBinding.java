/*
 * Abstract binding for the empty-state layout, exposing only its root RelativeLayout as a final
 * field, which the subclass passes from slot 0 of its mapped views.
 */
package com.dalnezo.makefont.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class EmptyLayoutBaseBinding extends ViewDataBinding {
    public final RelativeLayout rootLayout;

    protected EmptyLayoutBaseBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout rootLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
    }

}
