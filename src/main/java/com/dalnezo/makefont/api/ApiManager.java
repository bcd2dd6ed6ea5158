/*
 * Wraps the app's HTTP calls to two servers, each behind its own Retrofit instance built once in
 * the private constructor of a lazily created singleton. Every public method follows the same
 * path: create an ApiService from one Retrofit, fill a form-field map with the request data plus
 * client version, platform and system fields, sometimes pass it through HttpUtil, enqueue it, and
 * turn the reply into one onSuccess or onFailure call on the caller's ResultCallback. A null body,
 * which Retrofit gives for non-2xx replies, becomes onFailure with an empty string, while a
 * transport error becomes onFailure with the throwable's text.
 */
package com.dalnezo.makefont.api;

import android.text.TextUtils;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.CommonResponse;
import com.dalnezo.makefont.commbean.FavouriteOrFansList;
import com.dalnezo.makefont.commbean.PersonalDetailInfo;
import com.dalnezo.makefont.commbean.ResultInfo;
import com.dalnezo.makefont.commbean.SplashBean;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.ChannelUtil;
import com.dalnezo.makefont.commutil.DeviceUtil;
import com.dalnezo.makefont.commutil.HashUtil;
import com.dalnezo.makefont.commutil.HttpUtil;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.javaBean.UserItem;
import com.dalnezo.makefont.network.CommonParamsInterceptor;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiManager {
    /**
     * Retrofit for the main server; it has only the Gson converter, so the services it creates
     * must return plain Call objects, as every method here that uses it does.
     */
    private Retrofit mainRetrofit;
    /**
     * Retrofit for the user server, used only by getUserInfo; besides Gson it can adapt RxJava2
     * return types.
     */
    private Retrofit secondaryRetrofit;

    /**
     * Creates the single instance on the first call and returns the same one afterwards; the
     * method-level synchronized already serialises callers, and the inner check on lock keeps
     * construction to one run.
     */
    public static synchronized ApiManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }

    private static ApiManager instance;
    private static final Object lock = new Object();

    /**
     * Each Retrofit gets its own OkHttpClient carrying a CommonParamsInterceptor built with the
     * same two false flags, so both servers see the same interceptor behaviour while their clients
     * share no state.
     */
    private ApiManager() {
        OkHttpClient.Builder mainClientBuilder = new OkHttpClient.Builder()
                .addInterceptor(new CommonParamsInterceptor(false, false));
        mainRetrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.serverUrl("https://main-api.example/"))
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .client(mainClientBuilder.build())
                .build();
        OkHttpClient.Builder secondaryClientBuilder = new OkHttpClient.Builder()
                .addInterceptor(new CommonParamsInterceptor(false, false));
        secondaryRetrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.serverUrl("https://user-api.example/"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .client(secondaryClientBuilder.build())
                .build();
    }

    /**
     * 发送统计信息
     */
    public void postStatistics(final ResultCallback<CommRequestResponse> callback) {
        // A new service proxy is created on every call rather than cached; Retrofit.create is
        // cheap enough for this and all methods follow the same pattern.
        ApiService mainService = mainRetrofit.create(ApiService.class);
        // LinkedHashMap keeps the fields in insertion order; unlike most methods here the map is
        // sent as built, with no HttpUtil encoding.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("cpid", ChannelUtil.getChannelCode());
        params.put("deviceID", DeviceUtil.getDeviceId(MainApplication.getInstance()));
        params.put("language", DeviceUtil.getLanguage(MainApplication.getInstance()));
        params.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        params.put("ptype", DeviceUtil.getPlatformType());
        params.put("sys", DeviceUtil.getSystemType());
        mainService.postStatistics(params).enqueue(new Callback<CommRequestResponse>() {
            @Override
            public void onResponse(Call<CommRequestResponse> call, Response<CommRequestResponse> response) {
                CommRequestResponse resultInfo = response.body();
                // A body that parsed but reports isSuccess() false is treated the same as a
                // missing body, so callers cannot tell the two apart from the empty message.
                if (resultInfo == null || !resultInfo.isSuccess()) {
                    callback.onFailure("");
                    return;
                }
                callback.onSuccess(resultInfo);
            }

            @Override
            public void onFailure(Call<CommRequestResponse> call, Throwable t) {
                callback.onFailure(t.toString());
            }
        });
    }

    /**
     * 更新 tab 状态
     */
    public void updateTabState(int userId, final ResultCallback<Boolean> callback) {
        ApiService mainService = mainRetrofit.create(ApiService.class);
        Map<String, Object> originParam = new LinkedHashMap<>();
        originParam.put("user_id", userId);
        // Common parameters are added to the raw map before encoding, so they pass through
        // encodeParams together with user_id.
        HttpUtil.addCommonParams(originParam);
        Map<String, Object> params = HttpUtil.encodeParams(false, originParam);
        mainService.updateTabState(params).enqueue(new Callback<ResultInfo<List<PersonalDetailInfo>>>() {
            @Override
            public void onResponse(Call<ResultInfo<List<PersonalDetailInfo>>> call, Response<ResultInfo<List<PersonalDetailInfo>>> response) {
                ResultInfo<List<PersonalDetailInfo>> resultInfo = response.body();
                if (resultInfo == null || !resultInfo.isResultOk()) {
                    callback.onFailure("");
                    return;
                }

                // Only the pass/fail outcome is reported; the list of PersonalDetailInfo in the
                // reply is not handed on.
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(Call<ResultInfo<List<PersonalDetailInfo>>> call, Throwable t) {
                callback.onFailure(t.toString());
            }
        });
    }

    /**
     * 获取广告
     */
    public void getSplash(final ResultCallback<SplashBean> callback) {
        ApiService mainService = mainRetrofit.create(ApiService.class);
        Map<String, Object> originParam = new LinkedHashMap<>();
        originParam.put("coper_id", ChannelUtil.getChannelCode());
        originParam.put("system", "adr");
        // The size value is sent as the fixed text shown, not read from the device screen.
        originParam.put("size", "1920*1080");
        originParam.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        originParam.put("ptype", DeviceUtil.getPlatformType());
        originParam.put("sys", DeviceUtil.getSystemType());

        mainService.getSplashAd(originParam).enqueue(new Callback<SplashBean>() {
            @Override
            public void onResponse(Call<SplashBean> call, Response<SplashBean> response) {
                SplashBean splashBean = response.body();
                if (splashBean == null) {
                    callback.onFailure("");
                    return;
                }

                // A splash reply without an ad picture is reported as failure, so onSuccess always
                // receives a bean whose getAdpic() is non-empty.
                if (TextUtils.isEmpty(splashBean.getAdpic())) {
                    callback.onFailure("");
                    return;
                }

                callback.onSuccess(splashBean);
            }

            @Override
            public void onFailure(Call<SplashBean> call, Throwable t) {
                callback.onFailure(t.toString());
            }
        });
    }

    public void smsLogin(String originalCountryCode, String originalPhone, final ResultCallback<String> callback) {
        ApiService mainService = mainRetrofit.create(ApiService.class);
        Map<String, Object> originParam = new LinkedHashMap<>();
        String deviceType = DeviceUtil.getSystemType();
        // The millisecond time is sent as t and, after encodeParams, in whatever form that
        // encoding produces.
        String t = System.currentTimeMillis() + "";
        originParam.put("country_code", originalCountryCode);
        originParam.put("phone", originalPhone);
        originParam.put("sys", deviceType);
        originParam.put("client_type", "app");
        originParam.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        originParam.put("ptype", DeviceUtil.getPlatformType());
        originParam.put("t", t);
        Map<String, Object> params = HttpUtil.encodeParams(false, originParam);

        mainService.smsLogin(params).enqueue(new Callback<ResultInfo<PersonalDetailInfo>>() {
            @Override
            public void onResponse(Call<ResultInfo<PersonalDetailInfo>> call, Response<ResultInfo<PersonalDetailInfo>> response) {
                ResultInfo<PersonalDetailInfo> result = response.body();
                if (result == null || !result.isResultOk()) {
                    callback.onFailure("");
                    return;
                }

                Logger.logError("qHp", "resultInfo = " + result.isResultOk());

                PersonalDetailInfo info = result.getInfo();
                // The login counts as successful only when the server says ok and supplies a
                // user_id; the caller receives just that id string, not the whole
                // PersonalDetailInfo.
                if (info == null || info.user_id == null) {
                    callback.onFailure("");
                    return;
                }

                Logger.logError("qHp", "info = " + info.user_id);

                callback.onSuccess(info.user_id);
            }

            @Override
            public void onFailure(Call<ResultInfo<PersonalDetailInfo>> call, Throwable t) {
                callback.onFailure(t.toString());
            }
        });
    }

    /**
     * 设备校验
     */
    public void checkDevice(final ResultCallback<Boolean> callback) {
        ApiService mainService = mainRetrofit.create(ApiService.class);
        Map<String, Object> originParams = new LinkedHashMap<>();
        String deviceId = DeviceUtil.getDeviceId(MainApplication.getInstance());
        String deviceType = DeviceUtil.getSystemType();
        String t = System.currentTimeMillis() + "";
        originParams.put("deviceID", deviceId);
        originParams.put("sys", deviceType);
        originParams.put("t", t);

        // The token is a nested hash over the system type, the time and the device id. For example
        // with system type S, time T and device id D, the inner hash is taken of the text "STD"
        // and the outer hash of T followed by that inner result; the server can rebuild it from
        // the fields sent alongside.
        String token = HashUtil.hash(t + HashUtil.hash(deviceType + t + deviceId));
        originParams.put("token", token);
        originParams.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        originParams.put("ptype", DeviceUtil.getPlatformType());
        mainService.checkDevice(originParams).enqueue(new Callback<ResultInfo<String>>() {
            @Override
            public void onResponse(Call<ResultInfo<String>> call, Response<ResultInfo<String>> response) {
                ResultInfo<String> resultInfo = response.body();
                if (resultInfo == null) {
                    callback.onFailure("");
                    return;
                }
                // A parsed reply is always delivered through onSuccess, carrying isResultOk(); a
                // rejected device therefore arrives as onSuccess(false), and onFailure means only
                // that no usable reply came back.
                callback.onSuccess(resultInfo.isResultOk());
            }

            @Override
            public void onFailure(Call<ResultInfo<String>> call, Throwable t) {
                callback.onFailure(t.toString());
            }
        });
    }

    /**
     * 获取好友/粉丝列表
     */
    public void getFriendOrFansList(boolean isFans, int otherId, int userId, String lastUid, String lastDate, final ResultCallback<FavouriteOrFansList> callback) {
        ApiService mainService = mainRetrofit.create(ApiService.class);
        Map<String, Object> params = new LinkedHashMap<>();
        // The ids are turned into strings by concatenation, so 42 is sent as "42".
        params.put("user_id", userId + "");
        params.put("target_id", otherId + "");
        // Retrofit's @FieldMap rejects null values, so lastUid and lastDate must not be null when
        // this map is sent.
        params.put("last_uid", lastUid);
        params.put("last_date", lastDate);
        params.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        params.put("ptype", DeviceUtil.getPlatformType());
        params.put("sys", DeviceUtil.getSystemType());

        // The flag only picks the endpoint: isFans true calls the fans list, false calls the
        // friend list, with identical parameters and reply type.
        Call<FavouriteOrFansList> call = isFans ? mainService.getFansList(params) : mainService.getFriendList(params);
        call.enqueue(new Callback<FavouriteOrFansList>() {
            @Override
            public void onResponse(Call<FavouriteOrFansList> call, Response<FavouriteOrFansList> response) {
                FavouriteOrFansList favouriteOrFansList = response.body();
                if (favouriteOrFansList == null) {
                    callback.onFailure("");
                    return;
                }

                callback.onSuccess(favouriteOrFansList);
            }

            @Override
            public void onFailure(Call<FavouriteOrFansList> call, Throwable t) {
                callback.onFailure(t.toString());
            }
        });
    }

    /**
     * 获取个人详情信息
     */
    public void getPersonalDetail(String userId, final ResultCallback<PersonalDetailInfo> callback) {
        ApiService mainService = mainRetrofit.create(ApiService.class);
        String timestamp = TimeUtil.getTimestamp() + "";
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("user_id", userId);
        params.put("t", timestamp);
        params.put("is_check", "1");

        // The token is a two-level hash: first over userId, system type and timestamp joined as
        // text, then over the client version name followed by that first hash. For userId "7",
        // system type S and timestamp T, the inner input is "7ST" and the outer input is the
        // version name plus the inner result.
        String token = HashUtil.hash(userId + DeviceUtil.getSystemType() + timestamp);
        params.put("token", HashUtil.hash(AppUtil.getVersionName(MainApplication.getInstance()) + token));
        params.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        params.put("ptype", DeviceUtil.getPlatformType());
        params.put("sys", DeviceUtil.getSystemType());
        mainService.getPersonalDetail(params).enqueue(new Callback<PersonalDetailInfo>() {
            @Override
            public void onResponse(Call<PersonalDetailInfo> call, Response<PersonalDetailInfo> response) {
                PersonalDetailInfo personalDetailInfo = response.body();
                if (personalDetailInfo == null) {
                    callback.onFailure("");
                    return;
                }
                callback.onSuccess(personalDetailInfo);
            }

            @Override
            public void onFailure(Call<PersonalDetailInfo> call, Throwable t) {
                callback.onFailure(t.toString());
            }
        });
    }

    public void getUserInfo(String userId, final ResultCallback<UserItem> callback) {
        ApiService apiService = secondaryRetrofit.create(ApiService.class);
        // TreeMap keeps keys sorted by name, so userId, the common fields and the sign all sit in
        // key order when the map is encoded.
        Map<String, Object> params = new TreeMap<>();
        params.put("userId", userId);
        HttpUtil.addCommonParams(params);
        // addSign runs after addCommonParams, so the common fields are already in the map it
        // receives; adding fields after this line would leave them out of what addSign saw.
        HttpUtil.addSign(params);
        // Unlike the main-server calls, which pass false, this secondary-server call passes true
        // to encodeParams.
        Map<String, Object> encodeParams = HttpUtil.encodeParams(true, params);
        apiService.getUserInfo(encodeParams).enqueue(new Callback<CommonResponse<UserItem>>() {
            @Override
            public void onResponse(Call<CommonResponse<UserItem>> call, Response<CommonResponse<UserItem>> response) {
                CommonResponse<UserItem> commonResponse = response.body();
                if (commonResponse == null) {
                    callback.onFailure("");
                    return;
                }
                // When the body parsed but the connection flag is not ok or data is missing, the
                // server's own msg is passed to onFailure, unlike the empty string used for a null
                // body.
                if (!commonResponse.isConnectionOk() || commonResponse.data == null) {
                    callback.onFailure(commonResponse.msg);
                    return;
                }

                callback.onSuccess(commonResponse.data);
            }

            @Override
            public void onFailure(Call<CommonResponse<UserItem>> call, Throwable t) {
                callback.onFailure(t.toString());
            }
        });
    }

    public void changePassword(String tempCountryCode, String tempPhone, String password, final ResultCallback<Integer> callback) {
        ApiService mainService = mainRetrofit.create(ApiService.class);
        // A HashMap gives no fixed field order, unlike the LinkedHashMap and TreeMap used
        // elsewhere; the fields are sent without HttpUtil encoding.
        Map<String, Object> params = new HashMap<>();
        params.put("country_code", tempCountryCode);
        params.put("phone", tempPhone);
        params.put("pwd", password);
        params.put("client_type", "app");
        params.put("t", TimeUtil.getTimestamp() + "");
        params.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        params.put("ptype", DeviceUtil.getPlatformType());
        params.put("sys", DeviceUtil.getSystemType());
        mainService.changePassword(params).enqueue(new Callback<ResultInfo<Integer>>() {
            @Override
            public void onResponse(Call<ResultInfo<Integer>> call, Response<ResultInfo<Integer>> response) {
                ResultInfo<Integer> resultInfo = response.body();
                if (resultInfo == null) {
                    callback.onFailure("");
                    return;
                }
                // Any parsed body is delivered through onSuccess with its raw result value, which
                // can be null, and whether the reply is ok is not checked here, so the caller must
                // interpret the code itself.
                callback.onSuccess(resultInfo.getResult());
            }

            @Override
            public void onFailure(Call<ResultInfo<Integer>> call, Throwable t) {
                callback.onFailure(t.toString());
            }
        });
    }

    public void setNewPassword(String originalCountryCode, String originalPhone, String password, final ResultCallback<PersonalDetailInfo> callback) {
        ApiService mainService = mainRetrofit.create(ApiService.class);
        Map<String, Object> originalParams = new LinkedHashMap<>();
        originalParams.put("country_code", originalCountryCode);
        originalParams.put("phone", originalPhone);
        originalParams.put("pwd", password);
        originalParams.put("client_type", "app");
        originalParams.put("sys", DeviceUtil.getSystemType());
        originalParams.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        originalParams.put("ptype", DeviceUtil.getPlatformType());
        originalParams.put("t", System.currentTimeMillis() + "");

        Map<String, Object> params = HttpUtil.encodeParams(false, originalParams);

        mainService.setNewPassword(params).enqueue(new Callback<ResultInfo<PersonalDetailInfo>>() {
            @Override
            public void onResponse(Call<ResultInfo<PersonalDetailInfo>> call, Response<ResultInfo<PersonalDetailInfo>> response) {
                ResultInfo<PersonalDetailInfo> resultInfo = response.body();
                if (resultInfo == null) {
                    callback.onFailure("");
                    return;
                }

                // Success needs both an ok result and a non-null info object, so onSuccess never
                // receives null.
                if (!resultInfo.isResultOk() || resultInfo.getInfo() == null) {
                    callback.onFailure("");
                    return;
                }

                callback.onSuccess(resultInfo.getInfo());

            }

            @Override
            public void onFailure(Call<ResultInfo<PersonalDetailInfo>> call, Throwable t) {
                callback.onFailure(t.toString());
            }
        });
    }

    public void checkPhoneRegistered(String originalCountryCode, String originalPhone, final ResultCallback<Boolean> callback) {
        ApiService mainService = mainRetrofit.create(ApiService.class);
        Map<String, Object> originalParams = new LinkedHashMap<>();
        originalParams.put("country_code", originalCountryCode);
        originalParams.put("phone", originalPhone);
        originalParams.put("sys", DeviceUtil.getSystemType());
        originalParams.put("client_type", "app");
        originalParams.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        originalParams.put("ptype", DeviceUtil.getPlatformType());
        originalParams.put("t", System.currentTimeMillis() + "");

        Map<String, Object> params = HttpUtil.encodeParams(false, originalParams);

        mainService.checkPhoneRegistered(params).enqueue(new Callback<ResultInfo<Map<String, String>>>() {
            @Override
            public void onResponse(Call<ResultInfo<Map<String, String>>> call, Response<ResultInfo<Map<String, String>>> response) {
                ResultInfo<Map<String, String>> resultInfo = response.body();
                if (resultInfo == null) {
                    callback.onFailure("");
                    return;
                }

                if (!resultInfo.isResultOk()) {
                    callback.onFailure("");
                    return;
                }

                // An empty or missing reg_state is treated as failure rather than as "not
                // registered".
                if (TextUtils.isEmpty(resultInfo.getInfo().get("reg_state"))) {
                    callback.onFailure("");
                    return;
                }

                // Only the exact text "1" means registered: "1" gives true, while any other
                // non-empty value such as "0" or "2" gives false.
                callback.onSuccess("1".equals(resultInfo.getInfo().get("reg_state")));
            }

            @Override
            public void onFailure(Call<ResultInfo<Map<String, String>>> call, Throwable t) {
                callback.onFailure(t.toString());
            }
        });
    }


}
