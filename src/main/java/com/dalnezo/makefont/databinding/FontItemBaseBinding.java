/*
 * Abstract binding for one font tile, holding its cover image, font icon and name text, plus two
 * layout variables: the FontItem shown and a BoutiqueIconProvider presenter. FontItemBindingImpl
 * implements both setters; each one stores its value, sets a dirty bit and requests a rebind.
 */
package com.dalnezo.makefont.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.javaBean.FontItem;
import com.dalnezo.makefont.main.secondpages.boutique.BoutiqueIconProvider;

public abstract class FontItemBaseBinding extends ViewDataBinding {
    public final ImageView cover;
    public final ImageView fontIcon;
    public final TextView fontName;
    protected FontItem fontItem;
    protected BoutiqueIconProvider presenter;

    protected FontItemBaseBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , ImageView cover
        , ImageView fontIcon
        , TextView fontName
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cover = cover;
        this.fontIcon = fontIcon;
        this.fontName = fontName;
    }
    public abstract void setFontItem(FontItem fontItem);

    public abstract void setPresenter(BoutiqueIconProvider presenter);
}
