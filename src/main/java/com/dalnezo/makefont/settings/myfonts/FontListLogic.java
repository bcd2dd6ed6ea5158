/*
 * Sends a feedback entry to the server on a background worker and reports the result to a
 * FontListCallback. saveFeed collects the fields into form parameters and sends them with
 * HttpUtil. It then turns the reply into one of three callback outcomes: connection failed (false,
 * null), connected but no usable body (true, null), or a parsed CommRequestResponse (true,
 * response). The callback is called from inside the worker Runnable.
 */
package com.dalnezo.makefont.settings.myfonts;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.HttpRequestResult;
import com.dalnezo.makefont.commutil.http.BasicNameValuePair;
import com.dalnezo.makefont.commutil.http.NameValuePair;
import com.dalnezo.makefont.commutil.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class FontListLogic {
    /**
     * Tag used for every debug log line from this class.
     */
    private static String TAG = "LogicFontMain";

    private static FontListLogic instance;

    private FontListLogic() {
    }

    /**
     * Creates the single instance lazily on the first call; later calls return the same object.
     */
    public static FontListLogic getInstance() {
        if (instance == null) {
            instance = new FontListLogic();
        }
        return instance;
    }

    /**
     * Returns at once; the request runs on a ThreadManager worker. A null callback still sends the
     * request, and the result is then dropped.
     */
    public void saveFeed(final int userId,
                         final int zikuId,
                         final int parentId,
                         final String content,
                         final int state,
                         final FontListCallback callback) {
        Logger.logDebug(TAG,"getFontList");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("user_id",""+userId));
                params.add(new BasicNameValuePair("ziku_id",""+zikuId));
                params.add(new BasicNameValuePair("parent_id",""+parentId));
                params.add(new BasicNameValuePair("content",content));
                // The level field is always sent as the fixed value 3; the other fields come from
                // the arguments.
                params.add(new BasicNameValuePair("level","3"));
                params.add(new BasicNameValuePair("state",""+state));
                HttpRequestResult resultFromServer = HttpUtil.getInstance().sendRequest("https://api.fontapp.example/mobile.php?c=Handziku&a=save_feed",params,true);
                // A null result and a failed connection are treated alike and are the only cases
                // reported with requestOk false.
                if (resultFromServer==null || !resultFromServer.isConnectionOk()) {
                    Logger.logDebug(TAG,"getFontList  connection failed");
                    if (callback!=null) {
                        callback.onResponse(false,null);
                    }
                } else {
                    Logger.logDebug(TAG,"getFontList responseCode:"+resultFromServer.responseCode);
                    // An empty or missing body counts as a connected request with no data.
                    if (TextUtils.isEmpty(resultFromServer.result)) {
                        Logger.logDebug(TAG,"getFontList response:空");
                        if (callback!=null) {
                            callback.onResponse(true,null);
                        }
                    } else {
                        Logger.logDebug(TAG,"getFontList response:"+resultFromServer.result);
                        if (callback!=null) {
                            if (resultFromServer.result != null) {
                                CommRequestResponse response = null;
                                try {
                                    // A body Gson cannot parse is caught and logged, and ends up
                                    // as (true, null), the same outcome as an empty body.
                                    response = new Gson().fromJson(resultFromServer.result,CommRequestResponse.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (response!=null) {
                                    callback.onResponse(true,response);
                                } else {
                                    callback.onResponse(true,null);
                                }
                            } else {
                                callback.onResponse(true,null);
                            }
                        }
                    }
                }
            }
        });
    }
}
