/*
 * Callback whose two methods do nothing by default, so implementers override only the result they
 * need.
 */
package com.dalnezo.makefont.settings.recommend;

import com.dalnezo.makefont.commbean.RecommendIcon;
import com.dalnezo.makefont.commbean.RecommendList;

public class RecommendCallback {
    /**
     * isFirstPage is passed back unchanged from the request, so the receiver knows which page
     * arrived.
     */
    public void onListLoaded(boolean requestOk, RecommendList result,boolean isFirstPage){}
    public void onIconLoaded(boolean requestOk, RecommendIcon result){}
}
