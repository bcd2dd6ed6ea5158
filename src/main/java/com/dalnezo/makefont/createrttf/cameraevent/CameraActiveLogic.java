/*
 * Fetches font-template activity data from a remote HTTP API and hands the parsed result to a
 * CameraActiveCallback. Each of the five public methods builds a parameter list and queues a
 * Runnable on ThreadManager. Inside it, the request goes through HttpUtil, the JSON body is parsed
 * with Gson into one bean type, and the matching callback hook is called. All five share one
 * outcome scheme: false with null means the request failed or threw; true with null means an empty
 * or unparseable body; true with a bean means parsed data.
 */
package com.dalnezo.makefont.createrttf.cameraevent;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.commbean.HttpRequestResult;
import com.dalnezo.makefont.commbean.ModelFontStateBean;
import com.dalnezo.makefont.commbean.ModelUrlBean;
import com.dalnezo.makefont.commbean.MovableActiveList;
import com.dalnezo.makefont.commbean.MovableCodePageList;
import com.dalnezo.makefont.commbean.MovableTemplateList;
import com.dalnezo.makefont.commutil.HttpUtil;
import com.dalnezo.makefont.commutil.http.BasicNameValuePair;
import com.dalnezo.makefont.commutil.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class CameraActiveLogic {

    /**
     * Sole instance, created by the first getInstance call. The class keeps no other state, so
     * every request is independent of the others.
     */
    private static CameraActiveLogic instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CameraActiveLogic getInstance(){
        if(instance == null){
            instance = new CameraActiveLogic();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private CameraActiveLogic(){
    }

    /**
     * Requests the font-library list for one model, user and activity, sent as model_id, user_id
     * and act_id, and reports through onActiveList. The listener is called from inside the queued
     * Runnable, so it runs on the thread ThreadManager uses, which need not be the caller's; a
     * listener that touches views must switch threads itself.
     */
    public void  getOwnerActiveFonts(final String modelId, final String userId, final String actId, final CameraActiveCallback l){
        Logger.logInfo("LogicFontCameraActive", "getOwnerActiveFonts");
        // The request and every callback happen inside this Runnable, whose timing and thread are
        // decided by ThreadManager.
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                try{
                    String url = "https://api.fontmaker.example/mobile.php/Templete/g_modelzikulist";
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("model_id", modelId));
                    nameValuePairs.add(new BasicNameValuePair("user_id", userId));
                    nameValuePairs.add(new BasicNameValuePair("act_id", actId));
                    // The third argument is true here, as in every request of this class. A null
                    // result, or one whose isConnectionOk is false, is treated as failure below.
                    HttpRequestResult getUserInfoResult = HttpUtil.getInstance().sendRequest(url, nameValuePairs, true);
                    // Only a result object with a good connection reaches parsing; anything else
                    // goes to the else branch and reports false.
                    if(null != getUserInfoResult
                            && getUserInfoResult.isConnectionOk()) {
                        Logger.logInfo("LogicFontCameraActive", "getOwnerActiveFonts responseCode:"+getUserInfoResult.responseCode);
                        // An empty or null body still counts as a successful call. The listener
                        // gets true with a null list, which tells it apart from a transport
                        // failure.
                        if(!TextUtils.isEmpty(getUserInfoResult.result)){
                            Logger.logInfo("LogicFontCameraActive", "getOwnerActiveFonts response:"+getUserInfoResult.result);
                            // Parsing is skipped entirely when no listener is set, since the
                            // result would have no consumer.
                            if(l != null){
                                MovableActiveList result = null;
                                // A Gson parse error is caught here, so malformed JSON also ends
                                // as true with null instead of reaching the outer catch. Gson can
                                // also return null without throwing.
                                try{
                                    result = new Gson().fromJson(getUserInfoResult.result, MovableActiveList.class);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    result = null;
                                }
                                // Both branches pass result through unchanged, so a listener must
                                // null-check even when isSuccess is true.
                                if(result != null){
                                    l.onActiveList(true, result);
                                }else{
                                    l.onActiveList(true, null);
                                }
                            }
                        }else{
                            // The log marks the empty-body case, while the listener still sees
                            // success.
                            Logger.logInfo("LogicFontCameraActive", "getOwnerActiveFonts response:空");
                            if(l != null){
                                l.onActiveList(true, null);
                            }
                        }
                    }else{
                        // No log line is written on this failure path, so a failed connection
                        // leaves no trace when no listener is set.
                        if (l != null) {
                            l.onActiveList(false, null);
                            return;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if(l != null){
                        l.onActiveList(false, null);
                        return;
                    }
                }
            }
        });
    }

    /**
     * Requests template information for one activity. The int actId is sent as its decimal string,
     * for example 7 becomes "7". The outcome arrives through onTemplateList with the same true,
     * false and null rules as getOwnerActiveFonts.
     */
    public void getModelListInfo(final int actId, final CameraActiveCallback l){
        Logger.logInfo("LogicFontCameraActive", "getModelListInfo");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                try{
                    String url = "https://api.fontmaker.example/mobile.php/Templete/g_modelinfo";
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("act_id", actId+""));
                    HttpRequestResult getUserInfoResult = HttpUtil.getInstance().sendRequest(url, nameValuePairs, true);
                    if(null != getUserInfoResult
                            && getUserInfoResult.isConnectionOk()) {
                        Logger.logInfo("LogicFontCameraActive", "getModelListInfo responseCode:"+getUserInfoResult.responseCode);
                        // An empty body reports true with null through onTemplateList, as in the
                        // other requests.
                        if(!TextUtils.isEmpty(getUserInfoResult.result)){
                            Logger.logInfo("LogicFontCameraActive", "getModelListInfo response:"+getUserInfoResult.result);
                            if(l != null){
                                MovableTemplateList result = null;
                                try{
                                    // Parsed into MovableTemplateList; a parse error is swallowed
                                    // here and reported as true with null.
                                    result = new Gson().fromJson(getUserInfoResult.result, MovableTemplateList.class);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    result = null;
                                }
                                if(result != null){
                                    l.onTemplateList(true, result);
                                }else{
                                    l.onTemplateList(true, null);
                                }
                            }
                        }else{
                            Logger.logInfo("LogicFontCameraActive", "getModelListInfo response:空");
                            if(l != null){
                                l.onTemplateList(true, null);
                            }
                        }
                    }else{
                        if (l != null) {
                            l.onTemplateList(false, null);
                            return;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if(l != null){
                        l.onTemplateList(false, null);
                        return;
                    }
                }
            }
        });
    }

    /**
     * Requests the code-page data for one model by model_id and reports through onCodePageList. It
     * follows the same outcome rules as the other requests.
     */
    public void getModelCodeInfo(final String modelId, final CameraActiveCallback l){
        Logger.logInfo("LogicFontCameraActive", "getModelCodeInfo");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                try{
                    String url = "https://api.fontmaker.example/mobile.php/Templete/g_modelcode";
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("model_id", modelId));
                    HttpRequestResult getUserInfoResult = HttpUtil.getInstance().sendRequest(url, nameValuePairs, true);
                    if(null != getUserInfoResult
                            && getUserInfoResult.isConnectionOk()) {
                        Logger.logInfo("LogicFontCameraActive", "getModelCodeInfo responseCode:"+getUserInfoResult.responseCode);
                        if(!TextUtils.isEmpty(getUserInfoResult.result)){
                            Logger.logInfo("LogicFontCameraActive", "getModelCodeInfo response:"+getUserInfoResult.result);
                            if(l != null){
                                MovableCodePageList result = null;
                                try{
                                    // Parsed into MovableCodePageList; a parse error is swallowed
                                    // here and reported as true with null.
                                    result = new Gson().fromJson(getUserInfoResult.result, MovableCodePageList.class);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    result = null;
                                }
                                if(result != null){
                                    l.onCodePageList(true, result);
                                }else{
                                    l.onCodePageList(true, null);
                                }
                            }
                        }else{
                            Logger.logInfo("LogicFontCameraActive", "getModelCodeInfo response:空");
                            if(l != null){
                                l.onCodePageList(true, null);
                            }
                        }
                    }else{
                        if (l != null) {
                            l.onCodePageList(false, null);
                            return;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if(l != null){
                        l.onCodePageList(false, null);
                        return;
                    }
                }
            }
        });
    }


    /**
     * Requests the state of one font library by ziku_id and reports through onModelFontState. It
     * uses the Handziku API path rather than the Templete path of the first three requests.
     */
    public void getModelFontState(final String zikuId, final CameraActiveCallback l){
        Logger.logInfo("LogicFontCameraActive", "getModelFontState");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                try{
                    String url = "https://api.fontmaker.example/mobile.php/Handziku/g_actziku_state";
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("ziku_id", zikuId));
                    HttpRequestResult getUserInfoResult = HttpUtil.getInstance().sendRequest(url, nameValuePairs, true);
                    if(null != getUserInfoResult
                            && getUserInfoResult.isConnectionOk()) {
                        Logger.logInfo("LogicFontCameraActive", "getModelFontState responseCode:"+getUserInfoResult.responseCode);
                        if(!TextUtils.isEmpty(getUserInfoResult.result)){
                            Logger.logInfo("LogicFontCameraActive", "getModelFontState response:"+getUserInfoResult.result);
                            if(l != null){
                                ModelFontStateBean result = null;
                                try{
                                    // Parsed into ModelFontStateBean; a parse error is swallowed
                                    // here and reported as true with null.
                                    result = new Gson().fromJson(getUserInfoResult.result, ModelFontStateBean.class);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    result = null;
                                }
                                if(result != null){
                                    l.onModelFontState(true, result);
                                }else{
                                    l.onModelFontState(true, null);
                                }
                            }
                        }else{
                            Logger.logInfo("LogicFontCameraActive", "getModelFontState response:空");
                            if(l != null){
                                l.onModelFontState(true, null);
                            }
                        }
                    }else{
                        if (l != null) {
                            l.onModelFontState(false, null);
                            return;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if(l != null){
                        l.onModelFontState(false, null);
                        return;
                    }
                }
            }
        });
    }

    /**
     * Asks the Handziku endpoint for the URL belonging to model_id and reports through onModelUrl.
     * The ModelUrlBean may be null even when the flag is true.
     */
    public void getModelURL(final String modelId, final CameraActiveCallback l){
        Logger.logInfo("LogicFontCameraActive", "getModelURL");
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                try{
                    String url = "https://api.fontmaker.example/mobile.php/Handziku/g_getpdfurl";
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("model_id", modelId));
                    HttpRequestResult getUserInfoResult = HttpUtil.getInstance().sendRequest(url, nameValuePairs, true);
                    if(null != getUserInfoResult
                            && getUserInfoResult.isConnectionOk()) {
                        Logger.logInfo("LogicFontCameraActive", "getModelURL responseCode:"+getUserInfoResult.responseCode);
                        if(!TextUtils.isEmpty(getUserInfoResult.result)){
                            Logger.logInfo("LogicFontCameraActive", "getModelURL response:"+getUserInfoResult.result);
                            if(l != null){
                                ModelUrlBean result = null;
                                try{
                                    // Parsed into ModelUrlBean; a parse error is swallowed here
                                    // and reported as true with null.
                                    result = new Gson().fromJson(getUserInfoResult.result, ModelUrlBean.class);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    result = null;
                                }
                                if(result != null){
                                    l.onModelUrl(true, result);
                                }else{
                                    l.onModelUrl(true, null);
                                }
                            }
                        }else{
                            Logger.logInfo("LogicFontCameraActive", "getModelURL response:空");
                            if(l != null){
                                l.onModelUrl(true, null);
                            }
                        }
                    }else{
                        if (l != null) {
                            l.onModelUrl(false, null);
                            return;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if(l != null){
                        l.onModelUrl(false, null);
                        return;
                    }
                }
            }
        });
    }
}
