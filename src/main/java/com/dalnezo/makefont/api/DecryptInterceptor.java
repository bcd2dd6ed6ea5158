/*
 * OkHttp interceptor that lets each request proceed and then checks the response's Encrypt-Control
 * header. When that header equals open, ignoring case, it replaces the body with an XOR-decrypted
 * text body; otherwise the response passes through unchanged.
 */
package com.dalnezo.makefont.api;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.commutil.StringUtil;
import com.dalnezo.makefont.commutil.http.TextUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DecryptInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        Logger.logError("qHp", "Encrypt-Control = " + response.header("Encrypt-Control"));
        if (response.header("Encrypt-Control") != null && response.header("Encrypt-Control").equalsIgnoreCase("open")) {
            try {
                ResponseBody responseBody = response.body();
                String bodyStr = responseBody.string();
                // The key is extraKey followed by secretKeyTwo; clearing extraKey just after means
                // it takes part only in the first decrypted response after it is set.
                String decryptStr = StringUtil.xorDecryptString(bodyStr, AppConfig.extraKey + AppConfig.secretKeyTwo);
                if (!TextUtil.isEmpty(AppConfig.extraKey))
                    AppConfig.extraKey = "";
                responseBody.close();
                // The whole body is read into a String, closed, and replaced by a new text/plain
                // UTF-8 body, so later handlers see only the decrypted text.
                ResponseBody decryptRespBody = ResponseBody.create(MediaType.parse("text/plain; charset=utf-8"), decryptStr);
                response = response.newBuilder().body(decryptRespBody).build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return response;
    }
}
