/*
 * Host hooks: one fires after a font is applied, the other when a picked item can't be applied
 * yet.
 */
package com.dalnezo.makefont.settings.view;

import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;

public interface SoftInputEventListener {

    void onTypefaceChanged(MainMyFontsWrittenItem item);

    void onTypefaceRequested(MainMyFontsWrittenItem item);
}
