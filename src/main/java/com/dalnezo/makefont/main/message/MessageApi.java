/*
 * Declares the Retrofit service for message data. Each method POSTs the map's entries as form
 * fields to a path under mobile.php/Tips and returns an unexecuted Call, whose result is wrapped
 * in ResultInfo. One call returns unread counts; the other four return lists of the same
 * MessageListItem type that this package's adapters bind.
 */
package com.dalnezo.makefont.main.message;

import com.dalnezo.makefont.commbean.MessageListItem;
import com.dalnezo.makefont.commbean.MessageNewCount;
import com.dalnezo.makefont.commbean.ResultInfo;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MessageApi {
    @FormUrlEncoded
    @POST(value = "mobile.php/Tips/get_newcount")
    public Call<ResultInfo<MessageNewCount>> getNewCount(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST(value = "mobile.php/Tips/get_assmsglist")
    public Call<ResultInfo<ArrayList<MessageListItem>>> getAssMessageList(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST(value = "mobile.php/Tips/get_zikumakelist")
    public Call<ResultInfo<ArrayList<MessageListItem>>> getZikuMakeList(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST(value = "mobile.php/Tips/get_zanmsglist")
    public Call<ResultInfo<ArrayList<MessageListItem>>> getZanMessageList(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST(value = "mobile.php/Tips/get_gzmsglist")
    public Call<ResultInfo<ArrayList<MessageListItem>>> getGzMessageList(@FieldMap Map<String, Object> map);

}
