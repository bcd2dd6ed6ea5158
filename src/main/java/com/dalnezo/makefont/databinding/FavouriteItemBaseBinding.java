/*
 * Abstract binding for one row of a favourites or fans list. It exposes the row's views as final
 * fields and declares two layout variables: the list item shown and a FavorFansAdapter acting as
 * presenter. Subclasses supply the views through the constructor and implement the two abstract
 * setters.
 */
package com.dalnezo.makefont.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnezo.makefont.commbean.FavouriteOrFansListItem;
import com.dalnezo.makefont.commview.CircleImageView;
import com.dalnezo.makefont.personal.FavorFansAdapter;

public abstract class FavouriteItemBaseBinding extends ViewDataBinding {
    public final CircleImageView avatar;
    public final android.support.constraint.ConstraintLayout rootLayout;
    public final ImageView badgeIcon;
    public final LinearLayout buttonsLayout;
    public final TextView countText;
    public final View divider;
    public final android.widget.FrameLayout frameLayout;
    public final TextView nameText;
    public final TextView descText;
    public final TextView followText;
    public final TextView statusText;
    /**
     * Holds the row data; it starts as null.
     */
    protected FavouriteOrFansListItem item;
    /**
     * Presenter for the row, kept as a protected field so subclass binding code can read it.
     */
    protected FavorFansAdapter presenter;

    /**
     * Parameters run in a different order from the fields, so a subclass must pass views in
     * exactly this sequence or the fields end up holding the wrong views.
     */
    protected FavouriteItemBaseBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.support.constraint.ConstraintLayout rootLayout
        , android.widget.FrameLayout frameLayout
        , ImageView badgeIcon
        , CircleImageView avatar
        , View divider
        , TextView nameText
        , TextView descText
        , TextView countText
        , LinearLayout buttonsLayout
        , TextView followText
        , TextView statusText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatar = avatar;
        this.rootLayout = rootLayout;
        this.badgeIcon = badgeIcon;
        this.buttonsLayout = buttonsLayout;
        this.countText = countText;
        this.divider = divider;
        this.frameLayout = frameLayout;
        this.nameText = nameText;
        this.descText = descText;
        this.followText = followText;
        this.statusText = statusText;
    }
    public abstract void setItem(FavouriteOrFansListItem item);

    public abstract void setPresenter(FavorFansAdapter presenter);
}
