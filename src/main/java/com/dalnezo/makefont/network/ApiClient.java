/*
 * Entry point for building Retrofit services and running their calls. A lazily created singleton
 * holds one Gson, one converter factory and two lazily built Retrofit instances. The main one's
 * interceptor adds common parameters and packs the form into one encrypted field. The backup one
 * adds common parameters and sends them without encryption. createService supplies services;
 * enqueue and enqueueCommon run calls asynchronously and report through ResultCallback.
 * executeSync runs a call on the current non-UI thread and unwraps CommonResponse.data.
 */
package com.dalnezo.makefont.network;

import com.google.gson.Gson;
import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.commbean.CommonResponse;

import java.io.IOException;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 网络请求入口
 */
public class ApiClient {

    /**
     * Created on the first getInstance call and kept after that; both Retrofit fields below live
     * on it.
     */
    private static ApiClient instance;
    /**
     * One Gson shared by the converter factory and both interceptors, so requests and responses
     * use the same configuration.
     */
    private final Gson gson = new Gson();
    private final GsonConverterFactory converterFactory = new GsonConverterFactory(gson);
    /**
     * getRetrofit builds each of these on first use and reuses it after that.
     */
    private Retrofit mainRetrofit;
    private Retrofit backupRetrofit;

    private ApiClient(){

    }

    /**
     * The unlocked check skips synchronization once the instance exists. The check inside the lock
     * stops two threads that both saw null from creating two instances.
     */
    private static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }

        return instance;
    }

    /**
     * 使用主服务器
     */
    public static <T> T createService(Class<T> clazz) {
        return createService(clazz, true);
    }

    /**
     * With useMain false the call goes through the backup Retrofit, whose requests carry the
     * common parameters as plain form fields without the p envelope.
     */
    public static <T> T createService(Class<T> clazz, boolean useMain) {
        return getInstance()
                .getRetrofit(useMain)
                .create(clazz);
    }

    /**
     * Success needs both a 2xx status and a non-null parsed body. An HTTP error status also
     * reaches onFailure with the same body-is-null message, so that text cannot tell the two cases
     * apart. A null callback is allowed and drops the result.
     */
    public static <D> void enqueue(Call<D> call, ResultCallback<D> callback) {
        call.enqueue(new Callback<D>() {
            @Override
            public void onResponse(Call<D> currentCall, Response<D> result) {
                D response = result.body();
                if (result.isSuccessful() && response != null) {
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure("response body is null");
                    }
                }
            }

            @Override
            public void onFailure(Call<D> currentCall, Throwable th) {
                if (callback != null) {
                    // Network errors and conversion exceptions arrive here. The message passed on
                    // is null when the Throwable has none.
                    callback.onFailure(th.getMessage());
                }
            }
        });
    }

    /**
     * Follows the same rules as enqueue, but onSuccess receives the wrapper's data field, which
     * can be null even on success.
     */
    public static <D> void enqueueCommon(Call<CommonResponse<D>> call, ResultCallback<D> callback) {
        call.enqueue(new Callback<CommonResponse<D>>() {
            @Override
            public void onResponse(Call<CommonResponse<D>> currentCall, Response<CommonResponse<D>> result) {
                CommonResponse<D> response = result.body();
                if (result.isSuccessful() && response != null) {
                    if (callback != null) {
                        callback.onSuccess(response.data);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure("response body is null");
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<D>> currentCall, Throwable th) {
                if (callback != null) {
                    callback.onFailure(th.getMessage());
                }
            }
        });
    }

    /**
     * Blocks on call.execute, so it throws at once if called on the UI thread. It returns null for
     * a non-2xx status, a null body, an IOException or a wrapper whose data is null, so the return
     * value alone cannot tell these apart.
     */
    public static <D> D executeSync(Call<CommonResponse<D>> call) {
        if (ThreadManager.isMainThread()) {
            throw new RuntimeException("不可在UI线程请求网络");
        }
        try {
            Response<CommonResponse<D>> response = call.execute();
            CommonResponse<D> body = response.body();
            if (response.isSuccessful() && body != null) {
                return body.data;
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each branch builds its OkHttpClient and Retrofit only once. The base URL comes from
     * AppConfig.serverUrl given a default address, and both branches share converterFactory.
     */
    private Retrofit getRetrofit(boolean useMain) {
        if (useMain) {
            if (mainRetrofit == null) {
                OkHttpClient client = new OkHttpClient.Builder()
                        .addInterceptor(new CommonParamsInterceptor(gson))
                        .build();
                mainRetrofit = new Retrofit.Builder()
                        .baseUrl(AppConfig.serverUrl("https://primary.example/"))
                        .addConverterFactory(converterFactory)
                        .client(client)
                        .build();
            }
            return mainRetrofit;
        } else {
            if (backupRetrofit == null) {
                OkHttpClient client = new OkHttpClient.Builder()
                        .addInterceptor(new CommonParamsInterceptor(gson, true, false))
                        .build();
                backupRetrofit = new Retrofit.Builder()
                        .baseUrl(AppConfig.serverUrl("https://secondary.example/"))
                        .addConverterFactory(converterFactory)
                        .client(client)
                        .build();
            }
            return backupRetrofit;
        }
    }
}
