/*
 * Fetches the recommendation list, one page at a time, and a recommendation icon from the server
 * on background workers, and reports each to a RecommendCallback. The two methods are independent
 * and may be called in any order. Each sends one request with HttpUtil and parses the JSON body
 * with Gson. Each then reports one of three outcomes: connection failed (false, null), connected
 * but no usable body (true, null), or a parsed object (true, object). Callbacks are called from
 * inside the worker Runnable.
 */
package com.dalnezo.makefont.settings.recommend;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.commbean.HttpRequestResult;
import com.dalnezo.makefont.commbean.RecommendIcon;
import com.dalnezo.makefont.commbean.RecommendList;
import com.dalnezo.makefont.commutil.http.BasicNameValuePair;
import com.dalnezo.makefont.commutil.http.NameValuePair;
import com.dalnezo.makefont.commutil.HttpUtil;
import com.dalnezo.makefont.ThreadManager;

import java.util.ArrayList;
import java.util.List;

public class RecommendLogic {
    /**
     * Tag used for every debug log line from this class.
     */
    private static String TAG = "LogicRecommend";

    private static RecommendLogic instance;

    private RecommendLogic() {
    }

    /**
     * Creates the single instance lazily on the first call; later calls return the same object.
     */
    public static RecommendLogic getInstance() {
        if (instance == null) {
            instance = new RecommendLogic();
        }
        return instance;
    }

    /**
     * The page number is sent as its decimal string in the page parameter. isFirstPage is never
     * sent and is only passed back in every callback, including failures, so the caller can tell a
     * first load from an appended page.
     */
    public void getRecommendList(final int page, final boolean isFirstPage,final RecommendCallback callback) {
        Logger.logDebug(TAG,"getRecommendList");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("page",""+page));
                // Unlike the feedback request, this one passes false as the third sendRequest
                // argument.
                HttpRequestResult resultFromServer = HttpUtil.getInstance().sendRequest("https://api.fontapp.example/mobile.php/Recommend/getreclist",params,false);
                // A null result and a failed connection both produce requestOk false with no list.
                if (resultFromServer==null || !resultFromServer.isConnectionOk()) {
                    Logger.logDebug(TAG,"getRecommendList  connection failed");
                    if (callback!=null) {
                        callback.onListLoaded(false,null,isFirstPage);
                    }
                } else {
                    Logger.logDebug(TAG,"getRecommendList responseCode:"+resultFromServer.responseCode);
                    // An empty body still counts as a connected request, reported with a null
                    // list.
                    if (TextUtils.isEmpty(resultFromServer.result)) {
                        Logger.logDebug(TAG,"getRecommendList response:空");
                        if (callback!=null) {
                            callback.onListLoaded(true,null,isFirstPage);
                        }
                    } else {
                        Logger.logDebug(TAG,"getRecommendList response:"+resultFromServer.result);
                        if (callback!=null) {
                            RecommendList response = null;
                            try {
                                // Parse errors are caught and logged, so a malformed body gives
                                // the same (true, null) outcome as an empty one.
                                response = new Gson().fromJson(resultFromServer.result,RecommendList.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (response!=null) {
                                callback.onListLoaded(true,response,isFirstPage);
                            } else {
                                callback.onListLoaded(true,null,isFirstPage);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends an empty parameter list; the reply is parsed as a RecommendIcon and reported through
     * onIconLoaded with the same three outcomes as the list request.
     */
    public void getRecommendIcon(final RecommendCallback callback) {
        Logger.logDebug(TAG,"getRecommendIcon");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<>();
                HttpRequestResult resultFromServer = HttpUtil.getInstance().sendRequest("https://api.fontapp.example/mobile.php/Recommend/geticon",params,false);
                // Connection failure gives requestOk false; it is the only case where the flag is
                // false.
                if (resultFromServer==null || !resultFromServer.isConnectionOk()) {
                    Logger.logDebug(TAG,"getRecommendIcon  connection failed");
                    if (callback!=null) {
                        callback.onIconLoaded(false,null);
                    }
                } else {
                    Logger.logDebug(TAG,"getRecommendIcon responseCode:"+resultFromServer.responseCode);
                    if (TextUtils.isEmpty(resultFromServer.result)) {
                        Logger.logDebug(TAG,"getRecommendIcon response:空");
                        if (callback!=null) {
                            callback.onIconLoaded(true,null);
                        }
                    } else {
                        Logger.logDebug(TAG,"getRecommendIcon response:"+resultFromServer.result);
                        if (callback!=null) {
                            RecommendIcon response = null;
                            try {
                                // A parse exception leaves response null, which is reported as
                                // (true, null).
                                response = new Gson().fromJson(resultFromServer.result,RecommendIcon.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (response!=null) {
                                callback.onIconLoaded(true,response);
                            } else {
                                callback.onIconLoaded(true,null);
                            }
                        }
                    }
                }
            }
        });
    }
}
