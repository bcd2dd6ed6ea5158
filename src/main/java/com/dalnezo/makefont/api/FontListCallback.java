/*
 * Empty hook that FontListRequests calls with a success flag, a parsed font list and the caller's
 * echoed flags.
 */
package com.dalnezo.makefont.api;

import com.dalnezo.makefont.commbean.FontList;

public class FontListCallback {
    public void onFontListResult(boolean isOk, FontList fontList, boolean allDataChanged, int fontListChangedPosition, boolean createControlsNow, boolean loadMore) {
    }
}
