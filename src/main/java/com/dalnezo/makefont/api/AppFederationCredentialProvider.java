/*
 * Fetches temporary OSS credentials from the app server and turns the reply into an
 * OSSFederationToken. The constructor builds one Retrofit instance whose OkHttp client carries
 * CommonParamsInterceptor. Each getFederationToken call then uses it synchronously, so the call
 * blocks the calling thread. Besides building the token, a successful fetch writes the returned
 * endpoint and bucket names into static AppConfig fields, where other code can read them.
 */
package com.dalnezo.makefont.api;

import android.util.Base64;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.commbean.AppFederationToken;
import com.dalnezo.makefont.commbean.ResultInfo;
import com.dalnezo.makefont.commutil.HttpUtil;
import com.dalnezo.makefont.network.CommonParamsInterceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppFederationCredentialProvider extends OSSFederationCredentialProvider {
    /**
     * Built once in the constructor and reused by every getFederationToken call.
     */
    private Retrofit retrofit;

    public AppFederationCredentialProvider() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new CommonParamsInterceptor(false, false));

        retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.serverUrl("https://api.fontapp.example/")).addConverterFactory(GsonConverterFactory.create())
                .client(builder.build()).build();

    }


    @Override
    public OSSFederationToken getFederationToken() throws ClientException {
        try {
            ApiService2 apiService = this.retrofit.create(ApiService2.class);
            HashMap params = new HashMap<>();
            HttpUtil.addCommonParams(params);
            Logger.logError("qHp", "params = " + params);

            // The request body is the common parameters after encodeParams, passed as a map to the
            // ApiService2 call.
            Map<String, Object> commonJson = HttpUtil.encodeParams(false, params);

            Call<ResultInfo<AppFederationToken>> request = apiService.getAuthToken(commonJson);
            OSSFederationToken token = null;
            try {
                // execute() runs the call on the current thread; an IOException is caught below
                // and leaves token null.
                Response<ResultInfo<AppFederationToken>> response = request.execute();
                if (response.isSuccessful()) {
                    ResultInfo<AppFederationToken> result = response.body();
                    Logger.logError("qHp", "result = " + result);

                    // A non-2xx status, a null body, a result that is not OK, or a missing info
                    // object all fall through, and the method returns null.
                    if (result != null && result.isResultOk() && result.getInfo() != null) {
                        // 服务端返回的值经过 Base64 编码并在首尾加了填充字符
                        String ak = result.getInfo().getAccessKeyId();
                        byte[] bytesAk = Base64.decode(ak, Base64.DEFAULT);
                        String paddedAk = new String(bytesAk);
                        // After decoding, each field drops a fixed number of characters from each
                        // end; here it is 3 at the front and 6 at the back, so a 20-character
                        // decoded string keeps indexes 3 to 13. A decoded string shorter than 9
                        // characters makes substring throw, and the outer catch wraps that in
                        // ClientException.
                        ak = paddedAk.substring(3, paddedAk.length() - 6);

                        String sk = result.getInfo().getAccessKeySecret();
                        byte[] bytesSk = Base64.decode(sk, Base64.DEFAULT);
                        String paddedSk = new String(bytesSk);
                        // The secret drops 5 and 5 characters and the token below drops 7 and 4,
                        // so they need at least 10 and 11 decoded characters.
                        sk = paddedSk.substring(5, paddedSk.length() - 5);

                        String securityToken = result.getInfo().getSecurityToken();
                        byte[] bytesToken = Base64.decode(securityToken, Base64.DEFAULT);
                        String paddedToken = new String(bytesToken);
                        securityToken = paddedToken.substring(7, paddedToken.length() - 4);

                        String expire = result.getInfo().getExpiration();

                        // Overwritten on every successful fetch, replacing any endpoint and bucket
                        // names set earlier.
                        AppConfig.ossEndpoint = result.getInfo().getEndPoint();
                        AppConfig.appDataPath = result.getInfo().getBucket();

                        AppConfig.appCachePath = result.getInfo().getBackView_Bucket();

                        // expire is passed on exactly as the server sent it, with no decoding.
                        token = new OSSFederationToken(ak, sk, securityToken, expire);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return token;
        } catch (Exception e) {
            // Any other exception, such as a decode or substring failure, reaches the SDK as a
            // ClientException rather than as a null token.
            throw new ClientException(e);
        }
    }
}
