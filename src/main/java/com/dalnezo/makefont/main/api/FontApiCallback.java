/*
 * Receives the results of FontApi requests. Each method corresponds to one FontApi call and does
 * nothing by default, so a caller subclasses this class and overrides only the results it needs.
 * Every method is invoked from inside the Runnable that FontApi queued, on the thread that runs
 * it.
 */
package com.dalnezo.makefont.main.api;

import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.DownloadBean;
import com.dalnezo.makefont.commbean.EventBean;
import com.dalnezo.makefont.commbean.FontCreating;
import com.dalnezo.makefont.commbean.FontDetailBean;
import com.dalnezo.makefont.commbean.IsEndingBean;
import com.dalnezo.makefont.commbean.RecommendFontsList;
import com.dalnezo.makefont.commbean.TipsList;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenList;

public class FontApiCallback {

    /**
     * success is false only for a missing result or failed connection check; the bean can be null
     * even when success is true.
     */
    public void onFontCreatingResult(boolean success, FontCreating message, boolean isLoadMore) {

    }


    public void onRecommendFontsResult(boolean success, RecommendFontsList event, boolean isLoadMore) {

    }


    public void onCommResult(boolean success, CommRequestResponse message) {

    }

    public void onFontDetailResult(boolean success, FontDetailBean result) {

    }

    public void onEventResult(boolean success, EventBean result) {

    }

    public void onIsEndingResult(boolean success, IsEndingBean result) {

    }

    public void onDownloadResult(boolean success, DownloadBean result) {

    }

    public void onTipsResult(boolean success, TipsList result) {

    }

    public void onMyFontsResult(boolean isSuccess, MainMyFontsWrittenList message, boolean isLoadMore)
    {

    }
}
