package com.dalnezo.makefont.main.secondpages.boutique;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dalnezo.makefont.R;

/**
 * Presenter of the boutique font items: the like icon for an item's isZan ("1" = liked).
 */
public class BoutiqueIconProvider {
    private final Context context;

    public BoutiqueIconProvider(Context context) {
        this.context = context;
    }

    public Drawable getIcon(String isZan) {
        return context.getResources().getDrawable("1".equals(isZan) ? R.drawable.ic_fontitem_favour : R.drawable.ic_fontitem_unfavour);
    }
}
