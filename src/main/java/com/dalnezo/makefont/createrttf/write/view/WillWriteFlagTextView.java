/*
 * Text view that draws in the FZKTJW.TTF asset typeface, fetched through TypefaceCache. Each of
 * the three constructors applies it, so views built in code and views inflated from XML look the
 * same.
 */
package com.dalnezo.makefont.createrttf.write.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.dalnezo.makefont.commutil.TypefaceCache;

public class WillWriteFlagTextView extends AppCompatTextView {

    public WillWriteFlagTextView(Context context) {
        super(context);
        applyFontFace(context);
    }

    public WillWriteFlagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontFace(context);
    }

    public WillWriteFlagTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFontFace(context);
    }

    /**
     * Runs after super(), so the asset font replaces any typeface the attributes set.
     */
    private void applyFontFace(Context context) {
        Typeface fzktjwtf = TypefaceCache.loadTypefaceFromAsset(context.getAssets(),"FZKTJW.TTF");
        setTypeface(fzktjwtf);
    }
}
