/*
 * Normalizes a FontItem in place as soon as it is wrapped: brushWidth loses any fractional part
 * and an empty isHaveTtf becomes "0". Callers then read the same, already changed item through
 * getFontItem.
 */
package com.dalnezo.makefont.createrttf.write;

import android.text.TextUtils;

import com.dalnezo.makefont.javaBean.FontItem;

public class FontItemNormalizer {
    private FontItem fontItem;

    public FontItemNormalizer(FontItem fontItem) {
        this.fontItem = fontItem;
        normalizeFields();
    }

    public FontItem getFontItem() {
        return fontItem;
    }

    private void normalizeFields() {
        trimBrushWidth();
        ensureHaveTtfDefault();
    }

    public void ensureHaveTtfDefault() {
        if (TextUtils.isEmpty(fontItem.isHaveTtf)) {
            fontItem.isHaveTtf = "0";
        }
    }

    public void trimBrushWidth() {
        String width = fontItem.brushWidth;
        if (width.contains(".")) {
            // Keeps only the text before the first dot, so "3.75" becomes "3".
            fontItem.brushWidth = width.substring(0, width.indexOf("."));
        }
    }
}
