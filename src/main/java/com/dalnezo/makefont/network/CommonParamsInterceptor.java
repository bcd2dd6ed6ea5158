/*
 * Rewrites outgoing requests and unwraps some responses. rewriteRequest merges form fields into a
 * sorted map of common client parameters. It then sends them as plain form fields or packs them
 * into one signed, Base64-encoded field named p. When a response carries Encrypt-Control set to
 * open, intercept runs the body through StringUtil.xorEncrypt with a second key and Base64-decodes
 * it unless it starts with a brace.
 */
package com.dalnezo.makefont.network;

import android.util.Base64;

import com.google.gson.Gson;
import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DeviceUtil;
import com.dalnezo.makefont.commutil.HashUtil;
import com.dalnezo.makefont.commutil.StringUtil;
import com.dalnezo.makefont.commutil.TimeUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CommonParamsInterceptor implements Interceptor {
    /**
     * When false, no user, device, version or time fields are added.
     */
    private final boolean includeCommonParams;
    /**
     * When true, every field is sent only inside the single p parameter.
     */
    private final boolean encryptRequests;

    private final Gson gson;

    public CommonParamsInterceptor() {
        this(null, true, true);
    }

    public CommonParamsInterceptor(Gson gson) {
        this(gson, true, true);
    }

    public CommonParamsInterceptor(boolean includeGlobalParams, boolean encryptParams) {
        this(null, includeGlobalParams, encryptParams);
    }

    public CommonParamsInterceptor(Gson gson, boolean includeCommonParams, boolean encryptRequests) {
        this.includeCommonParams = includeCommonParams;
        this.encryptRequests = encryptRequests;
        // A null Gson gets a default instance, which the constructors without a Gson depend on.
        this.gson = gson == null ? new Gson() : gson;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(rewriteRequest(chain.request()));
        // The header match ignores case, and responses without the header pass through untouched.
        if ("open".equalsIgnoreCase(response.header("Encrypt-Control"))) {
            try {
                ResponseBody body = response.body();
                if (body == null) {
                    throw new IOException("response body is null");
                }
                // body.bytes reads the whole body into memory before the transform.
                byte[] bytes = StringUtil.xorEncrypt(body.bytes(), AppConfig.secretKeyTwo);
                byte[] decryptedBytes;
                if (isEncrypted(bytes)) {
                    decryptedBytes = Base64.decode(bytes, Base64.DEFAULT);
                } else {
                    decryptedBytes = bytes;
                }
                // The original body is closed once its bytes are read, because the response now
                // carries a new body.
                body.close();
                // The new body is labelled UTF-8 text whatever the original type was, so the
                // response converter decodes it as UTF-8.
                ResponseBody newBody = ResponseBody.create(MediaType.parse("text/plain; charset=utf-8"), decryptedBytes);
                response = response.newBuilder().body(newBody).build();
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException(e.getMessage());
            }
        }
        return response;
    }

    private Request rewriteRequest(Request request) {
        // With both flags off the request goes out unchanged, including any non-form body.
        if (!includeCommonParams && !encryptRequests) {
            return request;
        }
        // TreeMap keeps keys in ascending string order, which fixes the order in which
        // encryptParams joins the values for the sign.
        Map<String, String> params = new TreeMap<>();
        if (includeCommonParams) {
            addCommonParams(params);
        }
        RequestBody constBody = request.body();

        // Only FormBody fields are merged; a null body or any other body type adds nothing, and
        // the rebuilt form replaces it. Form fields go in after the common ones, so a form field
        // named t replaces the generated timestamp, and a repeated name keeps its last value.
        if (constBody instanceof FormBody) {
            FormBody rawBody = (FormBody) constBody;
            for (int i = 0; i < rawBody.size(); i++) {
                params.put(rawBody.name(i), rawBody.value(i));
            }
        }

        FormBody.Builder rewritedBody = new FormBody.Builder();

        if (encryptRequests) {
            rewritedBody.add("p", encryptParams(params));
        } else {
            for (String key : params.keySet()) {
                String value = params.get(key);
                // Null values are dropped here, but on the encrypted path they reach encryptParams
                // unchanged.
                if (value != null) {
                    rewritedBody.add(key, value);
                }
            }
        }

        // The HTTP method is kept, and the body is always the rebuilt form.
        return request.newBuilder().method(request.method(), rewritedBody.build()).build();
    }

    /**
     * userId and user_id carry the same value. t is read from TimeUtil on every call, so each
     * request gets a fresh timestamp.
     */
    private void addCommonParams(Map<String, String> params) {
        params.put("userId", String.valueOf(UserInfo.getInstance().getUserId()));
        params.put("user_id", String.valueOf(UserInfo.getInstance().getUserId()));
        params.put("client_type", "app");
        params.put("sys", DeviceUtil.getSystemInfo());
        params.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        params.put("ptype", DeviceUtil.getPhoneType());
        params.put("platform", "0");
        params.put("t", String.valueOf(TimeUtil.getCurrentTime()));
    }

    /**
     * Joins the values in key order with no separators, puts the fixed salt on both sides and
     * hashes the result into sign. Example: a=1 and b=2 join to 12 before the salt is added. sign
     * goes into the map after the loop, so it is not part of its own input. The map is then turned
     * into JSON, Base64-encoded without line breaks and passed through StringUtil.xorDecrypt with
     * the first key.
     */
    private String encryptParams(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (String key : params.keySet()) {
            // A null value appends the text null.
            builder.append(params.get(key));
        }
        String dataContent = "<sign-salt>" + builder.toString() + "<sign-salt>";
        String sign = HashUtil.hash(dataContent);
        params.put("sign", sign);
        Charset charset = Charset.forName("UTF-8");
        byte[] bytes = gson.toJson(params).getBytes(charset);
        bytes = Base64.encode(bytes, Base64.NO_WRAP);
        return StringUtil.xorDecrypt(bytes, AppConfig.secretKeyOne);
    }

    /**
     * Any array not starting with { counts as Base64 text to decode. A null or empty array counts
     * as plain and passes through as it is.
     */
    private boolean isEncrypted(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return false;
        }
        if (bytes[0] != '{') {
            return true;
        } else {
            return false;
        }
    }
}
