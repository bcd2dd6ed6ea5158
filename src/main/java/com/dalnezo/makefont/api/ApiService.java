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
import retrofit2.b.c;
import retrofit2.b.d;
import retrofit2.b.e;
import retrofit2.b.o;

/**
 * Paths are relative and resolve against the base URL of whichever Retrofit instance creates the
 * proxy. ApiManager uses mainRetrofit for everything except getUserInfo.
 */
public interface ApiService {
    /**
     * 用户分享
     */
    @o(a = "font/userShare.json")
    Call<CommonResponse<Object>> getUserShare();

    /**
     * 提交签名版
     */
    @e
    @o(a = "font/userSign.json")
    Call<CommonResponse<ModelSignInfo>> getUserSign(@c(a = "signPicUrl") String shareImgPath);

    /**
     * 发送统计接口
     */
    @e
    @o(a = "mobile.php?c=Statistics&a=custom")
    Call<CommRequestResponse> postStatistics(@d Map<String, Object> params);

    /**
     * 获取签名版状态
     */
    @o(a = "font/userSignState.json")
    Call<CommonResponse<ModelSignCheckedInfo>> getSignState();

    /**
     * 更新 tab 状态
     */
    @e
    @o(a = "mobile.php/Users/update_tabstate")
    Call<ResultInfo<List<PersonalDetailInfo>>> updateTabState(@d Map<String, Object> originParam);

    /**
     * 获取APP启动屏广告图
     */
    @e
    @o(a = "mobile.php/Advert/g_getadvert")
    Call<SplashBean> getSplashAd(@d Map<String, Object> originParam);

    /**
     * 登录
     */
    @e
    @o(a = "mobile.php/Users/sms_login")
    Call<ResultInfo<PersonalDetailInfo>> smsLogin(@d Map<String, Object> originParam);

    /**
     * 设备校验
     */
    @e
    @o(a = "mobile.php/Users/g_devicecheck")
    Call<ResultInfo<String>> checkDevice(@d Map<String, Object> originParam);

    /**
     * This shares its parameter map and response type with getFansList; ApiManager picks between
     * them by isFans.
     */
    @e
    @o(a = "mobile.php/Homepage/g_friendlist")
    Call<FavouriteOrFansList> getFriendList(@d Map<String, Object> originParam);

    @e
    @o(a = "mobile.php/Homepage/g_fensilist")
    Call<FavouriteOrFansList> getFansList(@d Map<String, Object> originParam);

    /**
     * 获取个人详情信息
     */
    @e
    @o(a = "mobile.php/Users/g_persondetail")
    Call<PersonalDetailInfo> getPersonalDetail(@d Map<String, Object> originParam);

    /**
     * This is called through secondaryRetrofit, with a map built from sorted, signed params.
     */
    @e
    @o(a = "font/getUserInfo.json")
    Call<CommonResponse<UserItem>> getUserInfo(@d Map<String, Object> originParam);

    /**
     * This receives a map that was not passed through encodeParams.
     */
    @e
    @o(a = "mobile.php/Users/pwd_new")
    Call<ResultInfo<Integer>> changePassword(@d Map<String, Object> originParam);

    /**
     * This receives the output of HttpUtil.encodeParams(false, ...).
     */
    @e
    @o(a = "mobile.php/Users/set_pwd_new")
    Call<ResultInfo<PersonalDetailInfo>> setNewPassword(@d Map<String, Object> originParam);

    /**
     * This receives the output of HttpUtil.encodeParams(false, ...); reg_state is read from the
     * info map.
     */
    @e
    @o(a = "mobile.php/Users/check_phonereg")
    Call<ResultInfo<Map<String, String>>> checkPhoneRegistered(@d Map<String, Object> originParam);

}
