/*
 * Callback through which a typeface list reports the item the user tapped.
 */
package com.dalnezo.makefont.settings.view;

import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;

public interface ItemSelectCallback {

    void onItemSelected(MainMyFontsWrittenItem item);
}
