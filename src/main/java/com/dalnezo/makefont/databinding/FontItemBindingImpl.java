/*
 * Binds a font tile: the name text and icon image come from the FontItem, and the cover drawable
 * comes from the presenter, which is asked with the item's isZan value. The setters and
 * setVariable record which inputs changed as bits in mDirtyFlags. executeBindings later reads
 * those bits once under the lock and updates only the views that depend on them.
 */
package com.dalnezo.makefont.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.javaBean.FontItem;
import com.dalnezo.makefont.main.secondpages.boutique.BoutiqueIconProvider;

public class FontItemBindingImpl extends FontItemBaseBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    /**
     * Bits: 0x1 means the presenter changed, 0x2 means fontItem changed, and 0x4 means refresh
     * everything.
     */
    private long mDirtyFlags = -1L;
    private final android.support.constraint.ConstraintLayout mboundView0;

    public FontItemBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FontItemBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root, slot 1 the name text, slot 2 the cover and slot 3 the icon.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[1]
        );
        this.cover.setTag(null);
        this.fontIcon.setTag(null);
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.fontName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x4 on its own still matches both masks in executeBindings, so every view is
            // refreshed.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setPresenter(BoutiqueIconProvider presenter) {
        this.presenter = presenter;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // generated BR id of the presenter variable
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setFontItem(FontItem fontItem) {
        this.fontItem = fontItem;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // generated BR id of the fontItem variable
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Unknown ids return false and change nothing.
        if (com.dalnezo.makefont.BR.fontItem == variableId) {
            setFontItem((FontItem) variable);
        } else if (com.dalnezo.makefont.BR.presenter == variableId) {
            setPresenter((BoutiqueIconProvider) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BoutiqueIconProvider presenter = this.presenter;
        FontItem fontItem = this.fontItem;
        Drawable presenterGetIcon = null;
        String fontItemFontNameImagePath;
        String fontItemGetFontName;

        // 0x7 covers any change at all, because the cover depends on both variables: the presenter
        // maps the item's isZan value to a drawable.
        if ((dirtyFlags & 0x7L) != 0) {
            // Item fields are only read when the item changed or everything changed. A
            // presenter-only change (0x1) leaves them null, and the 0x6 check below then skips the
            // icon and the name.
            if ((dirtyFlags & 0x6L) != 0 && fontItem != null) {
                fontItemFontNameImagePath = fontItem.fontNameImagePath;
                fontItemGetFontName = fontItem.getFontName();
            } else {
                fontItemFontNameImagePath = null;
                fontItemGetFontName = null;
            }
            // A null item still lets the presenter pick a drawable, with null passed as the isZan
            // value.
            String fontItemZan = fontItem != null ? fontItem.getIsZan() : null;
            if (presenter != null) {
                presenterGetIcon = presenter.getIcon(fontItemZan);
            }
        } else {
            fontItemFontNameImagePath = null;
            fontItemGetFontName = null;
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // A null presenter leaves presenterGetIcon null, so the cover's drawable is cleared.
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.cover, presenterGetIcon);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // Loads the image path, using the default font background as a placeholder. With a
            // null item, both the path and the name are null.
            ImageLoadUtils.displayImageWithPlaceholder(this.fontIcon, fontItemFontNameImagePath, getDrawableFromResource(this.fontIcon, R.drawable.font_bg_fontlist_default_one));
            android.databinding.adapters.TextViewBindingAdapter.setText(this.fontName, fontItemGetFontName);
        }
    }
}
