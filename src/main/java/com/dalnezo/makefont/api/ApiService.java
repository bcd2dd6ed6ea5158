/*
 * Declares the Retrofit endpoints as POST paths resolved against the base URL of whichever
 * Retrofit creates the interface. ApiManager builds it from both its instances, using the
 * mobile.php paths on the main server and font/getUserInfo.json on the user server. Most methods
 * are form-encoded and take a @FieldMap, so the caller's map decides every field name and value
 * sent.
 */
package com.dalnezo.makefont.api;

import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.CommonResponse;
import com.dalnezo.makefont.commbean.FavouriteOrFansList;
import com.dalnezo.makefont.commbean.PersonalDetailInfo;
import com.dalnezo.makefont.commbean.ResultInfo;
import com.dalnezo.makefont.commbean.SplashBean;
import com.dalnezo.makefont.javaBean.ModelSignCheckedInfo;
import com.dalnezo.makefont.javaBean.ModelSignInfo;
import com.dalnezo.makefont.javaBean.UserItem;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {
    /**
     * 用户分享
     */
    @POST("font/userShare.json")
    Call<CommonResponse<Object>> getUserShare();

    /**
     * 提交签名版
     */
    @FormUrlEncoded
    @POST("font/userSign.json")
    Call<CommonResponse<ModelSignInfo>> getUserSign(@Field("signPicUrl") String shareImgPath);

    /**
     * 发送统计接口
     */
    @FormUrlEncoded
    @POST("mobile.php?c=Statistics&a=custom")
    Call<CommRequestResponse> postStatistics(@FieldMap Map<String, Object> params);

    /**
     * 获取签名版状态
     */
    @POST("font/userSignState.json")
    Call<CommonResponse<ModelSignCheckedInfo>> getSignState();

    /**
     * 更新 tab 状态
     */
    @FormUrlEncoded
    @POST("mobile.php/Users/update_tabstate")
    Call<ResultInfo<List<PersonalDetailInfo>>> updateTabState(@FieldMap Map<String, Object> originParam);

    /**
     * 获取APP启动屏广告图
     */
    @FormUrlEncoded
    @POST("mobile.php/Advert/g_getadvert")
    Call<SplashBean> getSplashAd(@FieldMap Map<String, Object> originParam);

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("mobile.php/Users/sms_login")
    Call<ResultInfo<PersonalDetailInfo>> smsLogin(@FieldMap Map<String, Object> originParam);

    /**
     * 设备校验
     */
    @FormUrlEncoded
    @POST("mobile.php/Users/g_devicecheck")
    Call<ResultInfo<String>> checkDevice(@FieldMap Map<String, Object> originParam);

    /**
     * Friend list; takes the same field map as getFansList, and ApiManager chooses between the two
     * by a flag.
     */
    @FormUrlEncoded
    @POST("mobile.php/Homepage/g_friendlist")
    Call<FavouriteOrFansList> getFriendList(@FieldMap Map<String, Object> originParam);

    /**
     * Fans list; same fields and reply type as getFriendList, only the path differs.
     */
    @FormUrlEncoded
    @POST("mobile.php/Homepage/g_fensilist")
    Call<FavouriteOrFansList> getFansList(@FieldMap Map<String, Object> originParam);

    /**
     * 获取个人详情信息
     */
    @FormUrlEncoded
    @POST("mobile.php/Users/g_persondetail")
    Call<PersonalDetailInfo> getPersonalDetail(@FieldMap Map<String, Object> originParam);

    /**
     * Reached through the user-server Retrofit; the map arrives already signed and encoded by the
     * caller.
     */
    @FormUrlEncoded
    @POST("font/getUserInfo.json")
    Call<CommonResponse<UserItem>> getUserInfo(@FieldMap Map<String, Object> originParam);

    /**
     * Password change; the reply's result is an Integer code handed back to the caller unchecked.
     */
    @FormUrlEncoded
    @POST("mobile.php/Users/pwd_new")
    Call<ResultInfo<Integer>> changePassword(@FieldMap Map<String, Object> originParam);

    /**
     * Sets a new password and, on success, returns the user's PersonalDetailInfo inside
     * ResultInfo.
     */
    @FormUrlEncoded
    @POST("mobile.php/Users/set_pwd_new")
    Call<ResultInfo<PersonalDetailInfo>> setNewPassword(@FieldMap Map<String, Object> originParam);

    /**
     * Registration check; the info map's reg_state entry carries the answer, read as text by the
     * caller.
     */
    @FormUrlEncoded
    @POST("mobile.php/Users/check_phonereg")
    Call<ResultInfo<Map<String, String>>> checkPhoneRegistered(@FieldMap Map<String, Object> originParam);

}
