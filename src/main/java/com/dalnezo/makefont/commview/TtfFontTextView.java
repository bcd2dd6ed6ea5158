/*
 * A TextView that can show its text in a typeface looked up by a local ttf path through
 * TypefaceCache.
 */
package com.dalnezo.makefont.commview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalnezo.makefont.commutil.TypefaceCache;

/** 用本地 ttf 文件的字体显示文字 */
public class TtfFontTextView extends TextView {

    public TtfFontTextView(Context context) {
        super(context);
    }

    public TtfFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTtfURL(String ttfPath) {
        Typeface typeface = TypefaceCache.getTypeface(ttfPath);
        // If the cache returns no typeface, the current typeface is left unchanged.
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
