/*
 * Abstract binding for the avatar layout, exposing its single ImageView as a final field that the
 * subclass constructor supplies from its mapped views.
 */
package com.dalnezo.makefont.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;

public abstract class AvatarBaseBinding extends ViewDataBinding {
    public final ImageView avatar;

    protected AvatarBaseBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , ImageView avatar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatar = avatar;
    }

}
