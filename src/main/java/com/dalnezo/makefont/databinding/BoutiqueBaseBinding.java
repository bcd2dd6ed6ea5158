/*
 * Abstract binding for the boutique screen. It exposes the root, two title bars with their back
 * buttons, the list and a divider as final fields, each set once by the subclass constructor.
 */
package com.dalnezo.makefont.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;

public abstract class BoutiqueBaseBinding extends ViewDataBinding {
    public final FrameLayout backBlack;
    public final FrameLayout backWhite;
    public final android.support.constraint.ConstraintLayout rootLayout;
    public final com.jcodecraeer.xrecyclerview.XRecyclerView boutiqueList;
    public final android.widget.RelativeLayout titleBlack;
    public final android.widget.RelativeLayout titleWhite;
    public final View divider;

    /**
     * Arguments come in a different order from the field declarations. BoutiqueBindingImpl passes
     * its mapped views in exactly this order, so reordering either side changes which view each
     * field holds.
     */
    protected BoutiqueBaseBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.support.constraint.ConstraintLayout rootLayout
        , android.widget.RelativeLayout titleBlack
        , android.widget.RelativeLayout titleWhite
        , com.jcodecraeer.xrecyclerview.XRecyclerView boutiqueList
        , FrameLayout backBlack
        , FrameLayout backWhite
        , View divider
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.titleBlack = titleBlack;
        this.titleWhite = titleWhite;
        this.boutiqueList = boutiqueList;
        this.backBlack = backBlack;
        this.backWhite = backWhite;
        this.divider = divider;
    }

}
