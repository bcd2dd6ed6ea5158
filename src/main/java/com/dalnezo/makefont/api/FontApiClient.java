/*
 * A client for the font and content services, reached through two Retrofit instances that share a
 * main-thread Handler and are built once, inside a lazily created singleton. Most methods fill a
 * parameter map, call a FontApiService endpoint and pass the result to a ResultCallback,
 * AwardCallback or CommRequestCallback. Content-service requests carry a timestamp "t" and a hash
 * "token" built per endpoint. Font-service requests go through HttpUtil.addCommonParams, addSign
 * and encodeParams in that order. Two methods render or upload preview images on ThreadManager,
 * and one uses its own thread. Results are then posted to the main thread, while
 * getLocalImportedFonts and getCreatedCharCount run synchronously on the caller's thread.
 */
package com.dalnezo.makefont.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.commbean.AwardEventBean;
import com.dalnezo.makefont.commbean.AwardFontBean;
import com.dalnezo.makefont.commbean.AwardInfoBean;
import com.dalnezo.makefont.commbean.BannerList;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.CommonResponse;
import com.dalnezo.makefont.commbean.CreatePersonalFontRequestResponse;
import com.dalnezo.makefont.commbean.DianZanBean;
import com.dalnezo.makefont.commbean.DynamicBean;
import com.dalnezo.makefont.commbean.DynamicBeanList;
import com.dalnezo.makefont.commbean.FontChannelBean;
import com.dalnezo.makefont.commbean.FontCreating;
import com.dalnezo.makefont.commbean.FontCreatingItem;
import com.dalnezo.makefont.commbean.FontListItem;
import com.dalnezo.makefont.commbean.FontQueueNumList;
import com.dalnezo.makefont.commbean.PersonalFontCreatePostAliyunUploadInfoResult;
import com.dalnezo.makefont.commbean.ResultInfo;
import com.dalnezo.makefont.commbean.UserTelBindStateResult;
import com.dalnezo.makefont.commbean.VoteStateBean;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.ChannelUtil;
import com.dalnezo.makefont.commutil.DeviceUtil;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commutil.FontNameReader;
import com.dalnezo.makefont.commutil.HashUtil;
import com.dalnezo.makefont.commutil.HttpUtil;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commutil.StringUtil;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.createrttf.database.FontCharDatabase;
import com.dalnezo.makefont.createrttf.database.TtfDatabase;
import com.dalnezo.makefont.javaBean.BoutiqueBean;
import com.dalnezo.makefont.javaBean.FontCreateOrders;
import com.dalnezo.makefont.javaBean.FontDir;
import com.dalnezo.makefont.javaBean.FontImageItem;
import com.dalnezo.makefont.javaBean.FontItem;
import com.dalnezo.makefont.javaBean.FontPayStatesBean;
import com.dalnezo.makefont.javaBean.FontStateBean;
import com.dalnezo.makefont.javaBean.JavaFontListHeader;
import com.dalnezo.makefont.javaBean.JavaFontListHotNew;
import com.dalnezo.makefont.javaBean.JavaUseFontPageData;
import com.dalnezo.makefont.javaBean.MainMakeFontList;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;
import com.dalnezo.makefont.javaBean.PayOrderBean;
import com.dalnezo.makefont.javaBean.SearchResultFonts;
import com.dalnezo.makefont.javaBean.SearchResultUsers;
import com.dalnezo.makefont.network.CommonParamsInterceptor;
import com.dalnezo.makefont.product.FontImportActivity;
import com.dalnezo.makefont.upload.OssUploader;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 字体业务API客户端
 * 
 * 使用Retrofit + RxJava
 */
public class FontApiClient {

    /**
     * The single shared client, created by getInstance on its first call and then reused by every
     * caller.
     */
    private static FontApiClient instance;
    /**
     * Monitor for the inner null check in getInstance, which already runs under the class lock
     * because that method is synchronized.
     */
    private static final Object instanceLock = new Object();

    /**
     * Retrofit for the content service, used by the endpoints that build their own "t" and "token"
     * fields and by the award, vote and like requests.
     */
    private Retrofit cmsRetrofit;
    /**
     * Retrofit for the font service, used by the endpoints whose TreeMap parameters are signed
     * with HttpUtil.addSign before encoding.
     */
    private Retrofit fontRetrofit;

    /**
     * Bound to the main looper so that work run on ThreadManager or on a plain Thread can post its
     * callback back to the UI thread.
     */
    private Handler mainHandler;

    /**
     * 获取单例实例
     */
    public static synchronized FontApiClient getInstance() {
        // The first call creates the client, so both Retrofit instances and the Handler exist
        // before any request method can run.
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new FontApiClient();
                }
            }
        }
        return instance;
    }

    private FontApiClient() {
        // The Handler must be made here with the main looper, not the calling thread's looper,
        // because it is later used from worker threads that have no looper.
        mainHandler = new Handler(Looper.getMainLooper());

        OkHttpClient.Builder cmsBuilder = new OkHttpClient.Builder();
        // Each OkHttpClient gets its own CommonParamsInterceptor, so every request sent through it
        // passes that interceptor before it leaves the client.
        cmsBuilder.addInterceptor(new CommonParamsInterceptor(false, false));
        // Uses both the RxJava2 call adapter and the Gson converter, so FontApiService methods may
        // return either a Call or an Observable and the JSON body is mapped to the declared bean.
        cmsRetrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.serverUrl("https://cms.example/"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .client(cmsBuilder.build())
                .build();

        OkHttpClient.Builder fontBuilder = new OkHttpClient.Builder();
        fontBuilder.addInterceptor(new CommonParamsInterceptor(false, false));
        // Built like the content client but with its own OkHttpClient and base URL, and both go
        // through AppConfig.serverUrl.
        fontRetrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.serverUrl("https://fonts.example/"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .client(fontBuilder.build())
                .build();
    }

    /**
     * 创建个人字体
     * 
     * @param from       1-使用createPersonalFont接口，其它-使用addPersonalFont接口
     * @param mAuthorName 字库名称
     * @param desc       描述
     * @param hot_tip    活动ID，为"-1"时不传
     * @param callback   回调
     */
    public void createPersonalFont(int from, String mAuthorName, String desc, String hot_tip, final ResultCallback<CreatePersonalFontRequestResponse> callback) {

        // Retrofit.create makes a new proxy on each call. It is cheap, but it means the service
        // object is never shared between requests.
        FontApiService service = cmsRetrofit.create(FontApiService.class);

        // LinkedHashMap keeps the fields in insertion order, so the form fields are sent in the
        // order they are put below.
        Map<String, Object> reqpairs = new LinkedHashMap<String, Object>();

        String userId = String.valueOf(UserInfo.getInstance().getUserId());

        // The act_id field is left out completely for "-1", so the server sees no activity field
        // instead of a placeholder value.
        if (!"-1".equalsIgnoreCase(hot_tip)) {
            reqpairs.put("act_id", hot_tip);
        }

        reqpairs.put("user_id", "" + userId);

        reqpairs.put("ziku_name", mAuthorName);

        reqpairs.put("goal_num", "100");

        // The two endpoints take different field sets. from == 1 sends ziku_type, style_id, brush
        // and mode fields, and any other value sends styleid and pdfsize instead.
        if (from == 1) {
            reqpairs.put("ziku_type", "0");
            reqpairs.put("style_id", "1");
            reqpairs.put("brush_width", "17");
            reqpairs.put("brush_type", "7");
            reqpairs.put("mode", "0");
            reqpairs.put("type", "2");
        } else {
            reqpairs.put("styleid", "1");
            reqpairs.put("pdfsize", "1");
        }

        reqpairs.put("desc", desc);

        reqpairs.put("num", "17");

        reqpairs.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));

        reqpairs.put("ptype", DeviceUtil.getPlatformType());

        reqpairs.put("sys", DeviceUtil.getSystem());

        // The one timestamp here is used both for the "t" field and inside both token formulas, so
        // the token always matches the "t" that is sent.
        String t = "" + TimeUtil.getTimestamp();

        // 根据 from 计算不同的 token
        String token;
        // sure is computed for both branches but only the from == 1 token uses it.
        String sure = HashUtil.hash(DeviceUtil.getSystem() + t);

        // For from == 1 the token is hash(userId + hash(sys + t) + "1"). For any other value it is
        // hash(sys + hash(userId + t) + "1"), so the same inputs give different tokens for the two
        // endpoints.
        if (from == 1) {
            token = HashUtil.hash(userId + sure + "1");
        } else {
            token = DeviceUtil.getSystem() + HashUtil.hash(userId + t) + "1";
            token = HashUtil.hash(token);
        }

        reqpairs.put("t", "" + t);

        reqpairs.put("token", token);

        // 根据 from 选择不同的接口
        Call<CreatePersonalFontRequestResponse> call;
        // The endpoint has to match the token branch above, which is why both choices test the
        // same from == 1 condition.
        if (from == 1) {
            call = service.createPersonalFont(reqpairs);
        } else {
            call = service.addPersonalFont(reqpairs);
        }

        call.enqueue(new Callback<CreatePersonalFontRequestResponse>() {
            @Override
            public void onResponse(Call<CreatePersonalFontRequestResponse> call, Response<CreatePersonalFontRequestResponse> response) {
                // Retrofit returns a null body for non-2xx responses or an empty body, so those
                // cases reach onFailure with an empty message, the same as a network error.
                CreatePersonalFontRequestResponse result = response.body();
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<CreatePersonalFontRequestResponse> call, Throwable t) {
                // Network and conversion failures give no detail to the caller, only "".
                callback.onFailure("");
            }
        });
    }

    /**
     * 获取字体信息
     */
    public void getFontItem(String zikuId, final ResultCallback<FontItem> callback) {

        FontApiService service = fontRetrofit.create(FontApiService.class);

        // TreeMap iterates keys in sorted order, so addCommonParams, addSign and encodeParams all
        // see the parameters in key order, whatever order they were put in.
        Map<String, Object> requestMap = new TreeMap<>();
        requestMap.put("userId", UserInfo.getInstance().getUserId() + "");
        requestMap.put("fontId", zikuId);
        Call<CommonResponse<FontItem>> responseFuture;

        // addSign runs after addCommonParams, so the common parameters are already in the map when
        // the signature is added. The "true" passed to encodeParams goes with this signed form.
        HttpUtil.addCommonParams(requestMap);
        HttpUtil.addSign(requestMap);

        responseFuture = service.getFontDetailById(HttpUtil.encodeParams(true, requestMap));

        responseFuture.enqueue(new Callback<CommonResponse<FontItem>>() {
            @Override
            public void onResponse(Call<CommonResponse<FontItem>> call, Response<CommonResponse<FontItem>> response) {
                CommonResponse<FontItem> result = response.body();
                if (result != null) {
                    // On a logical failure this method passes the numeric code as a string, while
                    // getFontDir and most other font-service methods pass result.msg.
                    if (result.isConnectionOk()) {
                        // result.data may still be null here, because only isConnectionOk is
                        // checked.
                        callback.onSuccess(result.data);
                    } else {
                        callback.onFailure(result.code + "");
                    }
                } else {
                    callback.onFailure("");
                }
            }
            @Override
            public void onFailure(Call<CommonResponse<FontItem>> call, Throwable t) {
                callback.onFailure("");
            }
        });
    }

    /**
     * 获取字体目录（字体文件列表）
     * 
     * @param zikuId   字体ID
     * @param callback 回调
     */
    public void getFontDir(String zikuId, final ResultCallback<FontDir> callback) {

        FontApiService service = fontRetrofit.create(FontApiService.class);

        Map<String, Object> requestMap = new TreeMap<>();
        // Unlike getFontItem, this request sends no userId, only fontId plus the common
        // parameters.
        requestMap.put("fontId", zikuId);

        HttpUtil.addCommonParams(requestMap);
        HttpUtil.addSign(requestMap);

        Call<CommonResponse<FontDir>> responseFuture = service.getFontInfo(HttpUtil.encodeParams(true, requestMap));


        responseFuture.enqueue(new Callback<CommonResponse<FontDir>>() {
            @Override
            public void onResponse(Call<CommonResponse<FontDir>> call, Response<CommonResponse<FontDir>> response) {
                CommonResponse<FontDir> result = response.body();
                if (result != null) {
                    if (result.isConnectionOk()) {
                        callback.onSuccess(result.data);
                    } else {
                        // A server-side rejection passes the server's msg, while a missing body or
                        // a transport error passes "".
                        callback.onFailure(result.msg);
                    }
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<FontDir>> call, Throwable t) {
                callback.onFailure("");
            }
        });
    }

    /**
     * 更新字体信息
     *
     * @param zikuId       字体ID
     * @param fontName     字体名称
     * @param fontDesc     字体描述
     * @param updateName   是否更新名称
     * @param updateDesc   是否更新描述
     * @param callback     回调
     */
    public void updateFontInfo(String zikuId, String fontName, String fontDesc,
                               boolean updateName, boolean updateDesc,
                               final ResultCallback<String> callback) {

        FontApiService service = cmsRetrofit.create(FontApiService.class);

        // Uses System.currentTimeMillis directly rather than TimeUtil.getTimestamp, and this value
        // feeds both the token and the "t" field.
        String t = "" + System.currentTimeMillis();

        // The token is hash(sys + hash(zikuId + t)), so it depends on the font id and time but not
        // on the user id.
        String token = HashUtil.hash(DeviceUtil.getSystem() + HashUtil.hash(zikuId + t));

        Map<String, Object> reqpairs = new LinkedHashMap<String, Object>();

        reqpairs.put("ziku_id", zikuId);

        // Each field is sent only when its flag is set. With both flags false the request carries
        // just ziku_id and the client fields.
        if (updateName) {
            reqpairs.put("ziku_name", fontName);
        }

        if (updateDesc) {
            reqpairs.put("ziku_desc", fontDesc);
        }

        reqpairs.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));

        reqpairs.put("ptype", DeviceUtil.getPlatformType());

        reqpairs.put("sys", DeviceUtil.getSystem());

        reqpairs.put("t", t);

        reqpairs.put("token", token);

        Call<HashMap<String, String>> call = service.editFontInfo(reqpairs);

        call.enqueue(new Callback<HashMap<String, String>>() {
            @Override
            public void onResponse(Call<HashMap<String, String>> call, Response<HashMap<String, String>> response) {
                HashMap<String, String> result = response.body();
                // Success requires a non-empty "result" entry in the JSON object, and that string
                // is what the caller receives. Any other shape is reported as an empty failure.
                if (result != null && !TextUtils.isEmpty(result.get("result"))) {
                    callback.onSuccess(result.get("result"));
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<HashMap<String, String>> call, Throwable t) {
                callback.onFailure("");
            }
        });
    }

    /**
     * 生成字体预览图（5张展示图）
     * 在后台线程执行，结果回调到主线程
     *
     * @param context     上下文
     * @param fontDir     字体目录
     * @param mainShowPicName 展示图名称
     * @param callback    回调
     */
    public void generateFontImages(final Context context, final FontDir fontDir, final String mainShowPicName, final ResultCallback<ArrayList<String>> callback) {

        // Rendering and file checks are disk-bound, so they run on the ThreadManager worker, and
        // the result is handed back through mainHandler.
        ThreadManager.getInstance().executeWork(new Runnable() {

            @Override

            public void run() {
                // A one-element array lets the result be changed in the worker and read from the
                // Runnable posted later, which can only capture effectively final locals.
                final int success[] = {1};
                final ArrayList<String> fontImageItems = new ArrayList<>();

                // The TTF must already be in the download directory under the font name. Without
                // it nothing is rendered and the callback reports failure.
                String fontPath = StoragePaths.getDownloadTtfDir() + fontDir.getFontName() + ".ttf";
                File filefont = new File(fontPath);

                if (filefont.exists()) {
                    // The five render calls run in a fixed order, so the list passed to onSuccess
                    // is always face, name, sample text, vertical text and then document preview.
                    fontImageItems.add(BitmapUtils.renderFontFaceSample(context, fontDir, mainShowPicName));

                    fontImageItems.add(BitmapUtils.renderFontNameSample(context, fontDir, mainShowPicName));

                    fontImageItems.add(BitmapUtils.renderFontSampleText(context, fontDir, mainShowPicName));

                    fontImageItems.add(BitmapUtils.renderVerticalText(context, fontDir, mainShowPicName));

                    fontImageItems.add(BitmapUtils.renderDocumentPreview(context, fontDir, mainShowPicName));

                    // 检查生成的图片是否全部存在
                    for (String displayPath : fontImageItems) {
                        // Each returned string is treated as a file name under getFacePicDir for
                        // this font id. The loop stops at the first missing file, so one absent
                        // image fails the whole batch.
                        File checkFile = new File(StoragePaths.getFacePicDir(fontDir.getFontId()) + displayPath);
                        if (!checkFile.exists()) {
                            success[0] = 0;
                            break;
                        }
                    }
                } else {
                    // 字体文件不存在则失败
                    success[0] = 0;
                }



                // The callback always runs on the main thread, whether rendering succeeded or not.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(success[0] == 1){
                            callback.onSuccess(fontImageItems);
                        }else{
                            callback.onFailure("生成字体信息图片失败");
                        }

                    }
                });
            }
        });

    }

    /**
     * 上传展示图
     * 在后台线程执行，结果延迟1秒回调到主线程
     *
     * @param displayPaths    展示图名称列表
     * @param fontDir         字体目录
     * @param callback        回调
     */
    public void uploadFontImages(FontDir fontDir, ArrayList<String> displayPaths, final ResultCallback<Boolean> callback) {

        // Uploads are blocking calls, so the loop runs on the ThreadManager worker instead of the
        // caller's thread.
        ThreadManager.getInstance().executeWork(new Runnable() {

            @Override

            public void run() {
                boolean success = true;
                // Sorts the caller's fontFileList in place, so the FontDir passed in is left in
                // sorted order. displayPaths[i] is then uploaded under entry i of the sorted list,
                // so the list must hold at least displayPaths.size() entries, and each one must be
                // a FontImageItem because of the cast below.
                Collections.sort(fontDir.getFontFileList());

                // 按显示图列表顺序上传
                for (int i = 0; i < displayPaths.size(); i++) {
                    // The local file is the image rendered under getFacePicDir(fontId), and the
                    // cloud name is the path of the entry at the same index in the sorted list.
                    String localPath = StoragePaths.getFacePicDir(fontDir.getFontId()) + displayPaths.get(i);
                    String cloudKey = ((FontImageItem) fontDir.getFontFileList().get(i)).getFilePath();

                    // The first upload that returns false stops the loop. Images uploaded before
                    // it stay uploaded, and later ones are not attempted.
                    if (!OssUploader.getInstance().uploadFile(cloudKey, localPath)) {
                        // 上传失败
                        success = false;
                        break;
                    }

                }

                // Copied into a final local so the delayed Runnable can capture it.
                final boolean finalSuccess = success;
                // Every outcome, success or failure, is delivered from the main looper after the
                // 1000 ms delay.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(finalSuccess) {
                            callback.onSuccess(true);
                        }else{
                            callback.onFailure("上传字体信息图片失败");
                        }
                    }
                }, 1000);

            }
        });

    }

    /**
     * 获取我的字体列表
     */
    public void getMainMakeFontList(final ResultCallback<MainMakeFontList> callback) {

        FontApiService service = fontRetrofit.create(FontApiService.class);

        String userId = UserInfo.getInstance().getUserId() + "";
        String t = TimeUtil.getTimestamp() + "";

        Map<String, Object> requestMap = new TreeMap<>();
        requestMap.put("userId", userId);
        HttpUtil.addCommonParams(requestMap);
        HttpUtil.addSign(requestMap);

        Call<CommonResponse<MainMakeFontList>> responseFuture = service.getUserFontList(HttpUtil.encodeParams(true, requestMap));

        responseFuture.enqueue(new Callback<CommonResponse<MainMakeFontList>>() {
            @Override
            public void onResponse(Call<CommonResponse<MainMakeFontList>> call, Response<CommonResponse<MainMakeFontList>> response) {
                CommonResponse<MainMakeFontList> result = response.body();
                if (result != null) {
                    // Here a null data field is also treated as failure and reported with the
                    // server's msg, unlike the other font-service list methods.
                    if (result.isConnectionOk() && result.data != null) {
                        MainMakeFontList fontList = result.data;

                        callback.onSuccess(fontList);
                    } else {
                        callback.onFailure(result.msg);
                    }
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<MainMakeFontList>> call, Throwable t) {
                // The stack trace is printed here, but the caller still gets only an empty failure
                // message.
                t.printStackTrace();
                callback.onFailure("");
            }
        });
    }




    /**
     * 获取正在创建中的字体信息
     */
    public void getNewFontCreating(final ResultCallback<FontCreating> callback) {

        FontApiService service = cmsRetrofit.create(FontApiService.class);

        String userId = UserInfo.getInstance().getUserId() + "";
        String t = TimeUtil.getTimestamp() + "";


        Map<String, Object> reqpairs = new LinkedHashMap<String, Object>();

        reqpairs.put("c", "Handziku");

        reqpairs.put("a", "g_newuserziku");

        reqpairs.put("user_id", userId);

        reqpairs.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));

        reqpairs.put("ptype", DeviceUtil.getPlatformType());

        reqpairs.put("sys", DeviceUtil.getSystem());

        // The token is hash(userId + hash(sys + t)). The fixed "c" and "a" fields above are sent
        // as they are and are not part of it.
        String sure = HashUtil.hash(DeviceUtil.getSystem() + t);
        String token = HashUtil.hash(userId + sure);

        reqpairs.put("t", "" + t);

        reqpairs.put("token", token);


        Call<FontCreating> call = service.getFontCreating(reqpairs);

        call.enqueue(new Callback<FontCreating>() {
            @Override
            public void onResponse(Call<FontCreating> call, Response<FontCreating> response) {
                FontCreating result = response.body();
                // A response without a ziku_count value is treated as failure even if the body
                // itself parsed.
                if (result != null && !TextUtils.isEmpty(result.ziku_count)) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<FontCreating> call, Throwable t) {
                callback.onFailure("");
            }
        });
    }

    /**
     * 获取热门/最新字体列表
     *
     * @param isHot    true-热门 false-最新
     * @param lastZikuId 上一个字体ID
     */
    public void getHotNewFontList(boolean isHot, String lastZikuId, String date, final ResultCallback<JavaFontListHotNew> callback) {

        FontApiService service = fontRetrofit.create(FontApiService.class);

        String userId = UserInfo.getInstance().getUserId() + "";
        Map<String, Object> requestMap = new TreeMap<>();
        requestMap.put("userId", userId);
        // Both paging keys are optional. An empty lastZikuId or date leaves the key out, which is
        // how the first page is requested.
        if(!TextUtils.isEmpty(lastZikuId)) {
            requestMap.put("fontId", lastZikuId);
        }
        if(!TextUtils.isEmpty(date)) {
            requestMap.put("date", date);
        }

        HttpUtil.addCommonParams(requestMap);
        HttpUtil.addSign(requestMap);

        Call<CommonResponse<JavaFontListHotNew>> responseFuture;
        // The hot and newest endpoints take the same signed map, so the only difference between
        // the two branches is the endpoint called.
        if (isHot) {
            // 热门字体 - 调用热门列表接口
            responseFuture = service.getHotFontList(HttpUtil.encodeParams(true, requestMap));
        } else {
            // 最新字体 - 调用最新列表接口
            responseFuture = service.getNewestFontList(HttpUtil.encodeParams(true, requestMap));
        }


        responseFuture.enqueue(new Callback<CommonResponse<JavaFontListHotNew>>() {
            @Override
            public void onResponse(Call<CommonResponse<JavaFontListHotNew>> call, Response<CommonResponse<JavaFontListHotNew>> response) {
                CommonResponse<JavaFontListHotNew> result = response.body();
                if (result != null) {
                    if (result.isConnectionOk()) {
                        callback.onSuccess(result.data);
                    } else {
                        callback.onFailure(result.msg);
                    }
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<JavaFontListHotNew>> call, Throwable t) {
                callback.onFailure("");
            }
        });
    }



    /**
     * Loads the font-list header for the current user and reports result.data on success or the
     * server msg on failure.
     */
    public void getFontListHeader(final ResultCallback<JavaFontListHeader> callback) {

        FontApiService service = fontRetrofit.create(FontApiService.class);

        String userId = UserInfo.getInstance().getUserId() + "";
        Map<String, Object> requestMap = new TreeMap<>();
        requestMap.put("userId", userId);

        HttpUtil.addCommonParams(requestMap);
        HttpUtil.addSign(requestMap);

        Call<CommonResponse<JavaFontListHeader>> responseFuture;
        responseFuture = service.getFontListHeader(HttpUtil.encodeParams(true, requestMap));

        responseFuture.enqueue(new Callback<CommonResponse<JavaFontListHeader>>() {
            @Override
            public void onResponse(Call<CommonResponse<JavaFontListHeader>> call, Response<CommonResponse<JavaFontListHeader>> response) {
                CommonResponse<JavaFontListHeader> result = response.body();
                if (result != null) {
                    if (result.isConnectionOk()) {
                        callback.onSuccess(result.data);
                    } else {
                        callback.onFailure(result.msg);
                    }
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<JavaFontListHeader>> call, Throwable t) {
                callback.onFailure("");
            }
        });
    }

    /**
     * Requests one page of 20 items. page is sent as given, so the caller decides whether
     * numbering starts at 0 or 1.
     */
    public void getBoutiqueList(int page, final ResultCallback<BoutiqueBean> callback) {

        FontApiService service = fontRetrofit.create(FontApiService.class);

        String userId = UserInfo.getInstance().getUserId() + "";
        Map<String, Object> requestMap = new TreeMap<>();
        requestMap.put("pageNum", page + "");
        requestMap.put("pageSize", "20");
        requestMap.put("userId", userId);

        HttpUtil.addCommonParams(requestMap);
        HttpUtil.addSign(requestMap);

        Call<CommonResponse<BoutiqueBean>> responseFuture;
        responseFuture = service.getFontExcellent(HttpUtil.encodeParams(true, requestMap));

        responseFuture.enqueue(new Callback<CommonResponse<BoutiqueBean>>() {
            @Override
            public void onResponse(Call<CommonResponse<BoutiqueBean>> call, Response<CommonResponse<BoutiqueBean>> response) {
                CommonResponse<BoutiqueBean> result = response.body();
                if (result != null) {
                    if (result.isConnectionOk()) {
                        callback.onSuccess(result.data);
                    } else {
                        callback.onFailure(result.msg);
                    }
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<BoutiqueBean>> call, Throwable t) {
                callback.onFailure("");
            }
        });
    }

    /**
     * Loads the data for the font-writing page for the current user, with the same success and
     * failure handling as the other signed font-service calls.
     */
    public void getUseFontPage(final ResultCallback<JavaUseFontPageData> callback) {

        FontApiService service = fontRetrofit.create(FontApiService.class);

        String userId = UserInfo.getInstance().getUserId() + "";
        Map<String, Object> requestMap = new TreeMap<>();
        requestMap.put("userId", userId);

        HttpUtil.addCommonParams(requestMap);
        HttpUtil.addSign(requestMap);

        Call<CommonResponse<JavaUseFontPageData>> responseFuture;
        responseFuture = service.getFontWritePageInit(HttpUtil.encodeParams(true, requestMap));

        responseFuture.enqueue(new Callback<CommonResponse<JavaUseFontPageData>>() {
            @Override
            public void onResponse(Call<CommonResponse<JavaUseFontPageData>> call, Response<CommonResponse<JavaUseFontPageData>> response) {
                CommonResponse<JavaUseFontPageData> result = response.body();
                if (result != null) {
                    if (result.isConnectionOk()) {
                        callback.onSuccess(result.data);
                    } else {
                        callback.onFailure(result.msg);
                    }
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<JavaUseFontPageData>> call, Throwable t) {
                callback.onFailure("");
            }
        });
    }

    /**
     * 获取字体渠道信息
     * 
     * @param zikuId   字体ID
     * @param callback 回调
     */
    public void getFontChannels(String zikuId, final ResultCallback<ArrayList<FontChannelBean>> callback) {

        FontApiService service = cmsRetrofit.create(FontApiService.class);

        String t = "" + System.currentTimeMillis();

        String sys = DeviceUtil.getSystem();
        String sw = AppUtil.getVersionName(MainApplication.getInstance());

        // Built in three steps: h = hash(version + zikuId), then hash(t + h + sys). The app
        // version is the first input, so every release produces different tokens for the same
        // font.
        String token = HashUtil.hash(sw + zikuId);
        token = t + token + sys;
        token = HashUtil.hash(token);

        Map<String, Object> reqpairs = new LinkedHashMap<String, Object>();

        reqpairs.put("ziku_id", zikuId);

        reqpairs.put("clientSW", sw);

        reqpairs.put("ptype", DeviceUtil.getPlatformType());

        reqpairs.put("sys", sys);

        reqpairs.put("t", t);

        reqpairs.put("token", token);

        Call<ResultInfo<ArrayList<FontChannelBean>>> call = service.getChannelInfo(reqpairs);

        call.enqueue(new Callback<ResultInfo<ArrayList<FontChannelBean>>>() {
            @Override
            public void onResponse(Call<ResultInfo<ArrayList<FontChannelBean>>> call, Response<ResultInfo<ArrayList<FontChannelBean>>> response) {
                ResultInfo<ArrayList<FontChannelBean>> result = response.body();
                // ResultInfo responses need isResultOk and a non-null info. An ok result with no
                // info passes the server msg, and anything else passes "".
                if (result != null && result.isResultOk()) {
                    ArrayList<FontChannelBean> channels = result.getInfo();
                    if (channels != null) {
                        callback.onSuccess(channels);
                    } else {
                        callback.onFailure(result.getMsg());
                    }
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<ResultInfo<ArrayList<FontChannelBean>>> call, Throwable t) {
                callback.onFailure("");
            }
        });
    }

    /**
     * Creates an order for a font purchase, attaching the current user and the channel number from
     * ChannelUtil.
     */
    public void createPayOrder(String fontId, String payType, String commodityType, final ResultCallback<PayOrderBean> callback) {

        FontApiService service = fontRetrofit.create(FontApiService.class);

        String userId = UserInfo.getInstance().getUserId() + "";
        Map<String, Object> requestMap = new TreeMap<>();
        requestMap.put("userId", userId);
        requestMap.put("fontId", fontId);
        requestMap.put("payType", payType);
        requestMap.put("commodityType", commodityType);
        // The "system" key carries the app version name, not the OS value that
        // DeviceUtil.getSystem returns elsewhere.
        requestMap.put("system", AppUtil.getVersionName(MainApplication.getInstance()));
        requestMap.put("channelNumber", ChannelUtil.getUmengChannel());

        HttpUtil.addCommonParams(requestMap);
        HttpUtil.addSign(requestMap);

        Call<CommonResponse<PayOrderBean>> responseFuture = service.createPayOrder(HttpUtil.encodeParams(true, requestMap));

        responseFuture.enqueue(new Callback<CommonResponse<PayOrderBean>>() {
            @Override
            public void onResponse(Call<CommonResponse<PayOrderBean>> call, Response<CommonResponse<PayOrderBean>> response) {
                CommonResponse<PayOrderBean> result = response.body();
                if (result != null) {
                    // Only the HTTP-level code is checked here, not isConnectionOk. Code 200
                    // passes data unchanged, 524 is turned into a success, and any other code is
                    // passed on as a string.
                    if (result.code == 200) {
                        callback.onSuccess(result.data);
                    } else if(result.code == 524) {
                        // For 524 a bean is made if data is missing, so the caller always receives
                        // a non-null PayOrderBean with orderStatus set to "2".
                        if (result.data == null) {
                            result.data = new PayOrderBean();
                        }
                        result.data.orderStatus = "2";
                        callback.onSuccess(result.data);
                    }else{
                        callback.onFailure(result.code + "");
                    }
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<PayOrderBean>> call, Throwable t) {
                callback.onFailure("");
            }
        });
    }

    /**
     * Looks up one order by its number for the current user. Only code 200 counts as success, and
     * any other code is passed on as a string.
     */
    public void getPayOrder(String orderNumber, final ResultCallback<PayOrderBean> callback) {

        FontApiService service = fontRetrofit.create(FontApiService.class);

        String userId = UserInfo.getInstance().getUserId() + "";
        Map<String, Object> requestMap = new TreeMap<>();
        requestMap.put("userId", userId);
        requestMap.put("orderNumber", orderNumber);

        HttpUtil.addCommonParams(requestMap);
        HttpUtil.addSign(requestMap);

        Call<CommonResponse<PayOrderBean>> responseFuture = service.queryPayOrder(HttpUtil.encodeParams(true, requestMap));

        responseFuture.enqueue(new Callback<CommonResponse<PayOrderBean>>() {
            @Override
            public void onResponse(Call<CommonResponse<PayOrderBean>> call, Response<CommonResponse<PayOrderBean>> response) {
                CommonResponse<PayOrderBean> result = response.body();
                if (result != null) {
                    if (result.code == 200) {
                        callback.onSuccess(result.data);
                    } else {
                        callback.onFailure(result.code + "");
                    }
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<PayOrderBean>> call, Throwable t) {
                callback.onFailure("");
            }
        });
    }

    /**
     * Fetches the payment states of one font for the current user, with the same code-200 rule as
     * getPayOrder.
     */
    public void getFontPayStates(String fontId, final ResultCallback<FontPayStatesBean> callback) {

        FontApiService service = fontRetrofit.create(FontApiService.class);

        String userId = UserInfo.getInstance().getUserId() + "";
        Map<String, Object> requestMap = new TreeMap<>();
        requestMap.put("userId", userId);
        requestMap.put("fontId", fontId);

        HttpUtil.addCommonParams(requestMap);
        HttpUtil.addSign(requestMap);

        Call<CommonResponse<FontPayStatesBean>> responseFuture = service.getFontPayStates(HttpUtil.encodeParams(true, requestMap));

        responseFuture.enqueue(new Callback<CommonResponse<FontPayStatesBean>>() {
            @Override
            public void onResponse(Call<CommonResponse<FontPayStatesBean>> call, Response<CommonResponse<FontPayStatesBean>> response) {
                CommonResponse<FontPayStatesBean> result = response.body();
                if (result != null) {
                    if (result.code == 200) {
                        callback.onSuccess(result.data);
                    } else {
                        callback.onFailure(result.code + "");
                    }
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<FontPayStatesBean>> call, Throwable t) {
                callback.onFailure("");
            }
        });
    }

    /**
     * Pages through the user's font-creation orders 10 at a time. pageNumber is sent as the string
     * it arrives as.
     */
    public void getFontCreateOrders(String pageNumber, final ResultCallback<FontCreateOrders> callback) {

        FontApiService service = fontRetrofit.create(FontApiService.class);

        String userId = UserInfo.getInstance().getUserId() + "";
        Map<String, Object> requestMap = new TreeMap<>();
        requestMap.put("userId", userId);
        requestMap.put("pageNum", pageNumber);
        requestMap.put("pageSize", "10");

        HttpUtil.addCommonParams(requestMap);
        HttpUtil.addSign(requestMap);

        Call<CommonResponse<FontCreateOrders>> responseFuture = service.getFontCreateOrders(HttpUtil.encodeParams(true, requestMap));

        responseFuture.enqueue(new Callback<CommonResponse<FontCreateOrders>>() {
            @Override
            public void onResponse(Call<CommonResponse<FontCreateOrders>> call, Response<CommonResponse<FontCreateOrders>> response) {
                CommonResponse<FontCreateOrders> result = response.body();
                if (result != null) {
                    if (result.code == 200) {
                        callback.onSuccess(result.data);
                    } else {
                        callback.onFailure(result.code + "");
                    }
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<FontCreateOrders>> call, Throwable t) {
                callback.onFailure("");
            }
        });
    }

    /**
     * Despite its name this goes to the createFontTtf endpoint, and on code 200 the caller
     * receives the FontItem from data.
     */
    public void getPaidFontItem(String fontId, final ResultCallback<FontItem> callback) {

        FontApiService service = fontRetrofit.create(FontApiService.class);

        String userId = UserInfo.getInstance().getUserId() + "";
        Map<String, Object> requestMap = new TreeMap<>();
        requestMap.put("userId", userId);
        requestMap.put("fontId", fontId);

        HttpUtil.addCommonParams(requestMap);
        HttpUtil.addSign(requestMap);

        Call<CommonResponse<FontItem>> responseFuture = service.createFontTtf(HttpUtil.encodeParams(true, requestMap));

        responseFuture.enqueue(new Callback<CommonResponse<FontItem>>() {
            @Override
            public void onResponse(Call<CommonResponse<FontItem>> call, Response<CommonResponse<FontItem>> response) {
                CommonResponse<FontItem> result = response.body();
                if (result != null) {
                    if (result.code == 200) {
                        callback.onSuccess(result.data);
                    } else {
                        callback.onFailure(result.code + "");
                    }
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<FontItem>> call, Throwable t) {
                callback.onFailure("");
            }
        });
    }

    /**
     * Unlike most methods, the user id is passed in rather than read from UserInfo, and the result
     * goes to a CommRequestCallback, which receives the whole response object.
     */
    public void submitFontGoal(String zikuId, String userId, String num, final CommRequestCallback callback) {
        FontApiService service = cmsRetrofit.create(FontApiService.class);

        String t = System.currentTimeMillis() + "";
        Map<String, Object> reqpairs = new LinkedHashMap<String, Object>();
        reqpairs.put("sys", DeviceUtil.getSystem());
        reqpairs.put("user_id", userId);
        reqpairs.put("t", "" + t);
        reqpairs.put("ziku_id", zikuId);
        reqpairs.put("goal_num", num);
        reqpairs.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        reqpairs.put("ptype", DeviceUtil.getPlatformType());

        // The token covers sys, hash(userId + zikuId), t and the goal number, in that order, so
        // changing goal_num without rebuilding the token gives a mismatched pair.
        String token = HashUtil.hash(DeviceUtil.getSystem() + HashUtil.hash(userId + zikuId) + t + num);
        reqpairs.put("token", token);

        Call<CommRequestResponse> call = service.updateState(reqpairs);
        call.enqueue(new Callback<CommRequestResponse>() {
            @Override
            public void onResponse(Call<CommRequestResponse> call, Response<CommRequestResponse> response) {
                CommRequestResponse result = response.body();
                // A body that is present but not isSuccess goes to onFailure with that body. A
                // missing body makes onFailure receive null, so implementations must handle null.
                if (result != null && result.isSuccess()) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result);
                }
            }

            @Override
            public void onFailure(Call<CommRequestResponse> call, Throwable t) {
                // A transport error also reaches onFailure with null, which cannot be told apart
                // from a missing body.
                callback.onFailure(null);
            }
        });
    }

    /**
     * 获取动态列表
     *
     * @param type       1-getZigaoList，3-按日期获取，其它-getZishuoList
     * @param pageNum    作为 "type" 参数上传
     * @param showType   动态ID
     * @param date       日期（仅 type 为 3 时使用）
     */
    public void getDynamicList(int type, int pageNum, String showType, String date, final ResultCallback<ArrayList<DynamicBean>> callback) {
        // type 3 is handled completely by getDynamicListByDate, which has its own endpoint, token
        // and response shape, and pageNum is ignored on that path.
        if (type == 3) {
            getDynamicListByDate(showType, date, callback);
            return;
        }
        FontApiService service = cmsRetrofit.create(FontApiService.class);
        // This map carries no "t" or "token" field, unlike the dated variant.
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("user_id", UserInfo.getInstance().getUserId());
        requestMap.put("dynamic_id", showType);
        requestMap.put("type", pageNum);
        requestMap.put("sys", DeviceUtil.getSystem());
        requestMap.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        requestMap.put("ptype", DeviceUtil.getPlatformType());

        Call<ResultInfo<ArrayList<DynamicBean>>> call;
        if (type == 1) {
            call = service.getZigaoList(requestMap);
        } else {
            call = service.getZishuoList(requestMap);
        }

        call.enqueue(new Callback<ResultInfo<ArrayList<DynamicBean>>>() {
            @Override
            public void onResponse(Call<ResultInfo<ArrayList<DynamicBean>>> call, Response<ResultInfo<ArrayList<DynamicBean>>> response) {
                ResultInfo<ArrayList<DynamicBean>> result = response.body();
                if (result != null && result.isResultOk()) {
                    ArrayList<DynamicBean> items = result.getInfo();
                    if (items != null) {
                        // 服务端类型映射：2 -> 0，7 -> 2，其它 -> 1
                        for (int i = 0; i < items.size(); i++) {
                            // Changes the beans in place before the callback. For example, server
                            // types [2, 7, 5] arrive at the caller as [0, 2, 1], so any code that
                            // later reads type sees only these three values.
                            if (items.get(i).type == 2) {
                                items.get(i).type = 0;
                            } else if (items.get(i).type == 7) {
                                items.get(i).type = 2;
                            } else {
                                items.get(i).type = 1;
                            }
                        }
                        callback.onSuccess(items);
                    } else {
                        callback.onFailure(result.getMsg());
                    }
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<ResultInfo<ArrayList<DynamicBean>>> call, Throwable t) {
                // Unlike most methods here, a transport error passes the Throwable's message,
                // which may be null.
                callback.onFailure(t.getMessage());
            }
        });
    }

    /**
     * 获取日期动态列表
     */
    private void getDynamicListByDate(String showId, String date, final ResultCallback<ArrayList<DynamicBean>> callback) {
        FontApiService service = cmsRetrofit.create(FontApiService.class);
        Map<String, Object> reqpairs = new HashMap<String, Object>();
        String userId = "" + UserInfo.getInstance().getUserId();
        reqpairs.put("user_id", userId);
        reqpairs.put("dynamic_id", showId);

        String t = "" + TimeUtil.getTimestamp();
        reqpairs.put("t", t);
        String sys = DeviceUtil.getSystem();
        reqpairs.put("sys", sys);
        // The token is hash(sys + hash(userId + t)), and the map is a plain HashMap, so field
        // order is not kept.
        String token = HashUtil.hash(sys + HashUtil.hash(userId + t));
        reqpairs.put("token", token);
        reqpairs.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        reqpairs.put("ptype", DeviceUtil.getPlatformType());

        // is_new is sent as the integer 1 and date as given, and both appear only on this dated
        // request.
        reqpairs.put("is_new", 1);
        reqpairs.put("date", date);

        Call<DynamicBeanList> call = service.getFollowDynamics(reqpairs);

        call.enqueue(new Callback<DynamicBeanList>() {
            @Override
            public void onResponse(Call<DynamicBeanList> call, Response<DynamicBeanList> response) {
                DynamicBeanList result = response.body();
                // This response type has no result flag. A non-null zikulist alone means success,
                // and its types are remapped with the same 2→0, 7→2, else→1 rule as
                // getDynamicList.
                if (result != null && result.zikulist != null) {
                    for (int i = 0; i < result.zikulist.size(); i++) {
                        if (result.zikulist.get(i).type == 2) {
                            result.zikulist.get(i).type = 0;
                        } else if (result.zikulist.get(i).type == 7) {
                            result.zikulist.get(i).type = 2;
                        } else {
                            result.zikulist.get(i).type = 1;
                        }
                    }
                    callback.onSuccess(result.zikulist);
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<DynamicBeanList> call, Throwable t) {
                callback.onFailure(t.getMessage());
            }
        });
    }

    /**
     * 获取广告Banner列表
     */
    public void getBannerList(final ResultCallback<BannerList> callback) {
        FontApiService service = cmsRetrofit.create(FontApiService.class);

        java.util.Map<String, Object> requestMap = new java.util.HashMap<>();
        // "system" is the fixed literal "adr" here, separate from the "sys" value that DeviceUtil
        // supplies.
        requestMap.put("system", "adr");
        requestMap.put("newtype", "1");
        requestMap.put("sys", DeviceUtil.getSystem());
        requestMap.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        requestMap.put("ptype", DeviceUtil.getPlatformType());

        Call<BannerList> call = service.getBannerList(requestMap);
        call.enqueue(new Callback<BannerList>() {
            @Override
            public void onResponse(Call<BannerList> call, Response<BannerList> response) {
                BannerList result = response.body();
                if (result != null) {
                    // Any parsed body counts as success, and the bean is not checked further here.
                    callback.onSuccess(result);
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<BannerList> call, Throwable t) {
                callback.onFailure(t.getMessage());
            }
        });
    }

    /**
     * 获取本地导入字体列表，按修改时间从新到旧排列
     */
    public ArrayList<MainMyFontsWrittenItem> getLocalImportedFonts(final Context context) {
        // Runs synchronously on the calling thread and reads every matching file, so it should not
        // be called from the UI thread if the folder is large.
        final ArrayList<MainMyFontsWrittenItem> fontItemNews = new ArrayList<>();

        // Imported fonts are kept per user, in a folder named by AppConfig.localFontDir followed
        // by the current user id.
        File file = FileUtil.getDirectory(AppConfig.localFontDir + UserInfo.getInstance().getUserId());
        if (file != null && file.isDirectory()) {
            // Only regular files whose names end in ".ttf", in any letter case, are accepted.
            // Subfolders and other files are skipped.
            File files[] = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile() && pathname.getName().toLowerCase().endsWith(".ttf");
                }
            });
            // listFiles returns null when the directory cannot be read, and then an empty list is
            // returned.
            if (files != null) {
                Arrays.sort(files, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareFiles(((File) o1), ((File) o2));
                    }

                    public int compareFiles(File file1, File file2) {
                        // The arguments are swapped, which sorts newest first. Files changed at
                        // 200 and 100 come out as 200, then 100.
                        return Long.compare(file2.lastModified(), file1.lastModified());
                    }
                });

                // One reader is reused for every file, so each readFile must finish before its
                // getPreferredName is read, which the loop does in sequence.
                FontNameReader fontNameReader = new FontNameReader();
                for (File item : files) {
                    MainMyFontsWrittenItem fontItemNew;
                    try {
                        // A file that fails to parse throws IOException, is logged and skipped, so
                        // one damaged TTF does not stop the others from being listed.
                        fontNameReader.readFile(item.getAbsolutePath());
                        fontItemNew = new MainMyFontsWrittenItem();
                        // Each item gets status 2, its absolute path, and a thumbnail path formed
                        // by adding ".png" to the font path.
                        fontItemNew.setStatus(2);
                        fontItemNew.setLocalPath(item.getAbsolutePath());
                        fontItemNew.setTmpic(item.getAbsolutePath() + ".png");
                        fontItemNew.setZiku_name(fontNameReader.getPreferredName());
                        // The id is built from the font's preferred name, so two files with the
                        // same internal name get the same ziku_id.
                        fontItemNew.setZiku_id("import_font_" + fontNameReader.getPreferredName());
                        // The thumbnail is rendered only when it is missing, which keeps later
                        // calls from rendering it again.
                        if (!new File(fontItemNew.getTmpic()).exists()) {
                            FontImportActivity.createFontNameImage(context,fontItemNew.getZiku_name(),fontItemNew.getLocalPath(),fontItemNew.getLocalPath() + ".png");
                        }

                    } catch (IOException e) {

                        Logger.logError("dev","TTFParser error:"+e.getMessage()+",file path:"+item.getAbsolutePath());
                        continue;
                    }
                    fontItemNews.add(fontItemNew);
                }
            }
        }

        return fontItemNews;
    }

    /**
     * 获取首页字体列表
     * 
     * @param dataType 1-按last_id获取 2-最近 3-商业字体
     * @param page 页码（仅 dataType 为 3 时使用）
     * @param startZikuId 起始字体ID
     * @param callback 回调
     */
    public void getFontList(int dataType, int page, String startZikuId, final ResultCallback<ArrayList<FontListItem>> callback) {
        // Dispatches to one of three content-service requests, each with its own token recipe.
        // page is read only for dataType 3, and startZikuId only for 1 and 2.
        switch (dataType) {
            case 1:
                getFontListByLastId(startZikuId, callback);
                break;
            case 2:
                getRecentFontList(startZikuId, callback);
                break;
            case 3:
                getBusinessFontList(page, callback);
                break;
            // Any other dataType makes no request, and the callback is never invoked.
            default:
                break;
        }
    }

    /**
     * 根据last_id获取字体列表
     */
    private void getFontListByLastId(String lastId, final ResultCallback<ArrayList<FontListItem>> callback) {
        FontApiService service = cmsRetrofit.create(FontApiService.class);

        Map<String, Object> requestMap = new HashMap<>();

        int userId = UserInfo.getInstance().getUserId();
        requestMap.put("user_id", userId);

        requestMap.put("last_id", lastId);

        String sysString = DeviceUtil.getSystem();
        requestMap.put("sys", sysString);
        String t=TimeUtil.getTimestamp()+"";
        requestMap.put("t",t);
        String clientSW = AppUtil.getVersionName(MainApplication.getInstance());
        requestMap.put("clientSW", clientSW);

        // The token is hash(t + hash(sys + userId) + clientSW), so the app version takes part in
        // the signature.
        String sure = HashUtil.hash(sysString + userId);
        String token = HashUtil.hash(t + sure + clientSW);
        requestMap.put("token", token);

        requestMap.put("ptype", DeviceUtil.getPlatformType());

        Call<ResultInfo<ArrayList<FontListItem>>> call = service.getSignList(requestMap);
        call.enqueue(new Callback<ResultInfo<ArrayList<FontListItem>>>() {
            @Override
            public void onResponse(Call<ResultInfo<ArrayList<FontListItem>>> call, Response<ResultInfo<ArrayList<FontListItem>>> response) {
                ResultInfo<ArrayList<FontListItem>> result = response.body();
                if (result != null && result.isResultOk()) {
                    ArrayList<FontListItem> items = result.getInfo();
                    if (items != null) {
                        callback.onSuccess(items);
                    } else {
                        callback.onFailure(result.getMsg());
                    }
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<ResultInfo<ArrayList<FontListItem>>> call, Throwable t) {
                callback.onFailure(t.getMessage());
            }
        });
    }

    /**
     * 获取最近字体列表
     */
    private void getRecentFontList(String lastId, final ResultCallback<ArrayList<FontListItem>> callback) {
        FontApiService service = cmsRetrofit.create(FontApiService.class);

        Map<String, Object> requestMap = new HashMap<>();

        int userId = UserInfo.getInstance().getUserId();
        requestMap.put("user_id", userId);

        requestMap.put("last_id", lastId);

        String Sys = DeviceUtil.getSystem();
        requestMap.put("sys", Sys);
        String t = TimeUtil.getTimestamp()+"";
        requestMap.put("t", t);

        String clientSW = AppUtil.getVersionName(MainApplication.getInstance());
        requestMap.put("clientSW", clientSW);

        // Here the inner hash covers only sys, giving hash(t + userId + hash(sys) + clientSW),
        // which differs from getFontListByLastId even with the same inputs.
        String sure = HashUtil.hash(Sys);
        String token = HashUtil.hash(t + userId + sure + clientSW);
        requestMap.put("token", token);

        requestMap.put("ptype", DeviceUtil.getPlatformType());

        Call<ResultInfo<ArrayList<FontListItem>>> call = service.getChannelList(requestMap);
        call.enqueue(new Callback<ResultInfo<ArrayList<FontListItem>>>() {
            @Override
            public void onResponse(Call<ResultInfo<ArrayList<FontListItem>>> call, Response<ResultInfo<ArrayList<FontListItem>>> response) {
                ResultInfo<ArrayList<FontListItem>> result = response.body();
                if (result != null && result.isResultOk()) {
                    ArrayList<FontListItem> items = result.getInfo();
                    if (items != null) {
                        callback.onSuccess(items);
                    } else {
                        callback.onFailure(result.getMsg());
                    }
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<ResultInfo<ArrayList<FontListItem>>> call, Throwable t) {
                callback.onFailure(t.getMessage());
            }
        });
    }

    /**
     * 获取商业字体列表
     */
    private void getBusinessFontList(int page, final ResultCallback<ArrayList<FontListItem>> callback) {
        FontApiService service = cmsRetrofit.create(FontApiService.class);

        Map<String, Object> requestMap = new HashMap<>();

        int userId = UserInfo.getInstance().getUserId();
        requestMap.put("user_id", userId);

        requestMap.put("page", page);

        String sys = DeviceUtil.getSystem();
        requestMap.put("sys", sys);
        String t = TimeUtil.getTimestamp()+"";
        requestMap.put("t", t);

        // The token is hash(userId + hash(sys + t) + "get_businessziku"), a fixed string unique to
        // this endpoint.
        String sure = HashUtil.hash(sys + t);
        String token = HashUtil.hash(userId + sure + "get_businessziku");
        requestMap.put("token", token);

        requestMap.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));

        requestMap.put("ptype", DeviceUtil.getPlatformType());

        Call<ResultInfo<ArrayList<FontListItem>>> call = service.getBusinessFonts(requestMap);
        call.enqueue(new Callback<ResultInfo<ArrayList<FontListItem>>>() {
            @Override
            public void onResponse(Call<ResultInfo<ArrayList<FontListItem>>> call, Response<ResultInfo<ArrayList<FontListItem>>> response) {
                ResultInfo<ArrayList<FontListItem>> result = response.body();
                if (result != null && result.isResultOk()) {
                    ArrayList<FontListItem> items = result.getInfo();
                    if (items != null) {
                        callback.onSuccess(items);
                    } else {
                        callback.onFailure(result.getMsg());
                    }
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<ResultInfo<ArrayList<FontListItem>>> call, Throwable t) {
                callback.onFailure(t.getMessage());
            }
        });
    }

    /**
     * 获取活动信息
     * 同时请求榜单、活动详情和用户获奖字体，三者都成功时合并为 AwardEventBean
     * 
     * @param recommendId 活动ID
     * @param userId 用户ID
     * @param callback 回调
     */
    @SuppressLint("CheckResult")
    public void getAwardEvent(String recommendId, String userId, final ResultCallback<AwardEventBean> callback) {
        // Three Observables are built from one shared "t", and each gets its own parameter map and
        // token.
        FontApiService service = cmsRetrofit.create(FontApiService.class);

        String sys = DeviceUtil.getSystem();
        String clientSW = AppUtil.getVersionName(MainApplication.getInstance());
        String ptype = DeviceUtil.getPlatformType();
        String t = TimeUtil.getTimestamp()+"";

        Map<String, Object> reqpairs = new HashMap<>();
        reqpairs.put("act_id", recommendId);
        reqpairs.put("user_id", userId);
        reqpairs.put("sys", sys);
        reqpairs.put("clientSW", clientSW);
        reqpairs.put("ptype", ptype);
        reqpairs.put("t", t);
        // The token for the ranking list is hash(sys + hash(recommendId) + clientSW + t), the same
        // recipe as pullType 1 in getAwardInfo.
        String token = HashUtil.hash(sys + HashUtil.hash(recommendId) + clientSW + t);
        reqpairs.put("token", token);

        // 请求1: 榜单
        io.reactivex.Observable<ResultInfo<ArrayList<DynamicBean>>> awardInfoRequest = service.getHotList(reqpairs);

        // The activity-details request carries no user_id, and its token hashes recommendId and
        // clientSW together.
        Map<String, Object> reqpairs2 = new java.util.LinkedHashMap<>();
        reqpairs2.put("act_id", recommendId);
        reqpairs2.put("sys", sys);
        reqpairs2.put("clientSW", clientSW);
        reqpairs2.put("ptype", ptype);
        reqpairs2.put("t", t);
        String token2 = HashUtil.hash(sys + HashUtil.hash(recommendId + clientSW) + t);
        reqpairs2.put("token", token2);

        // 请求2: 活动详情
        io.reactivex.Observable<ResultInfo<AwardInfoBean>> eventInfoRequest = service.getActivityInfo(reqpairs2);

        // The award-fonts request hashes recommendId + userId inside and then sys + t + that inner
        // hash.
        Map<String, Object> reqpairs3 = new HashMap<>();
        reqpairs3.put("act_id", recommendId);
        reqpairs3.put("user_id", userId);
        reqpairs3.put("sys", DeviceUtil.getSystem());
        reqpairs3.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        reqpairs3.put("ptype", DeviceUtil.getPlatformType());
        reqpairs3.put("t", t);
        String token3 = HashUtil.hash(sys + t + HashUtil.hash(recommendId + userId));
        reqpairs3.put("token", token3);
        // 请求3: 用户获奖字体
        io.reactivex.Observable<ResultInfo<AwardFontBean>> eventRequest = service.getUserAwardFonts(reqpairs3);

        // zip emits one combined value only after all three requests have emitted. An error from
        // any of them goes straight to the error Consumer, and the other results are dropped.
        io.reactivex.Observable.zip(awardInfoRequest, eventInfoRequest, eventRequest,
                new Function3<ResultInfo<ArrayList<DynamicBean>>, ResultInfo<AwardInfoBean>, ResultInfo<AwardFontBean>, AwardEventBean>() {

                    @Override
                    public AwardEventBean apply(ResultInfo<ArrayList<DynamicBean>> dynamicBeanListResultInfo, ResultInfo<AwardInfoBean> awardInfoBeanResultInfo, ResultInfo<AwardFontBean> awardFontBeanResultInfo) {
                        // All three results must be ok and carry info. Any one that is not ok or
                        // has no info makes this function return null.
                        if (dynamicBeanListResultInfo.isResultOk()
                                && awardInfoBeanResultInfo.isResultOk()
                                && awardFontBeanResultInfo.isResultOk()
                                && dynamicBeanListResultInfo.getInfo() != null
                                && awardInfoBeanResultInfo.getInfo() != null
                                && awardFontBeanResultInfo.getInfo() != null) {
                            AwardEventBean eventBean = new AwardEventBean(awardInfoBeanResultInfo.getInfo(), dynamicBeanListResultInfo.getInfo(), awardFontBeanResultInfo.getInfo());
                            return eventBean;
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AwardEventBean>() {
                    @Override
                    public void accept(AwardEventBean o) {
                        // Runs on the main thread because of observeOn, and the bean is built from
                        // all three infos.
                        callback.onSuccess(o);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        callback.onFailure(throwable.toString());
                    }
                });
    }

    /**
     * 获取活动榜单列表
     * 
     * @param pullType 1-getHotList 2-getMaxList 3-getNewActivityList（附带 last_id）
     * @param isAwardEvent 是否同时获取活动详情
     * @param recommendId 活动ID
     * @param userId 用户ID
     * @param callback 回调
     */
    @SuppressLint("CheckResult")
    public void getAwardInfo(int pullType,boolean isAwardEvent, String recommendId, String userId, String last_id, final AwardCallback callback) {
        FontApiService service = cmsRetrofit.create(FontApiService.class);
        String Sys = DeviceUtil.getSystem();
        String clientSW = AppUtil.getVersionName(MainApplication.getInstance());
        String ptype = DeviceUtil.getPlatformType();
        String t = TimeUtil.getTimestamp()+"";
        Map<String, Object> reqpairs = new HashMap<>();
        reqpairs.put("act_id", recommendId);
        reqpairs.put("user_id", userId);
        // last_id is sent only for pullType 3.
        if(pullType == 3){
            reqpairs.put("last_id", last_id);
        }
        reqpairs.put("sys", Sys);
        reqpairs.put("clientSW", clientSW);
        reqpairs.put("ptype", ptype);
        reqpairs.put("t", t);
        String sure;
        String token = "";
        // Each pullType signs with its own recipe. For a value other than 1, 2 or 3, token stays
        // "" while the request still goes to getHotList through the default branch.
        switch (pullType) {
            case 1:
                token = HashUtil.hash(Sys + HashUtil.hash(recommendId) + clientSW + t);
                break;
            case 2:
                token = HashUtil.hash(HashUtil.hash(Sys + recommendId + t) + clientSW);

                break;
            case 3:
                sure = HashUtil.hash(clientSW);
                token = HashUtil.hash(t + sure + Sys + recommendId);
                break;
        }
        reqpairs.put("token", token);

        // 根据 pullType 选择接口
        io.reactivex.Observable<ResultInfo<ArrayList<DynamicBean>>> dynamicRequest;
        // The endpoint choice must match the token recipe above. Values 1 and anything else both
        // reach getHotList.
        switch (pullType) {
            case 2:
                dynamicRequest = service.getMaxList(reqpairs);
                break;
                case 3:
                    dynamicRequest = service.getNewActivityList(reqpairs);
                    break;
            default:
                dynamicRequest = service.getHotList(reqpairs);
                break;
        }


        // With isAwardEvent the list and details arrive together through onAwardEvent. Otherwise
        // only the list is fetched, and it comes through onDynamicList.
        if(isAwardEvent) {
            Map<String, Object> reqpairs2 = new java.util.LinkedHashMap<>();
            reqpairs2.put("act_id", recommendId);
            reqpairs2.put("sys", Sys);
            reqpairs2.put("clientSW", clientSW);
            reqpairs2.put("ptype", ptype);
            reqpairs2.put("t", t);
            String token2 = HashUtil.hash(Sys + HashUtil.hash(recommendId + clientSW) + t);
            reqpairs2.put("token", token2);

            // 活动详情
            io.reactivex.Observable<ResultInfo<AwardInfoBean>> eventInfoRequest = service.getActivityInfo(reqpairs2);


            io.reactivex.Observable.zip(dynamicRequest, eventInfoRequest,
                    new BiFunction<ResultInfo<ArrayList<DynamicBean>>, ResultInfo<AwardInfoBean>, AwardEventBean>() {

                        @Override
                        public AwardEventBean apply(ResultInfo<ArrayList<DynamicBean>> dynamicBeanListResultInfo, ResultInfo<AwardInfoBean> awardInfoBeanResultInfo) {
                            if (dynamicBeanListResultInfo.isResultOk()
                                    && awardInfoBeanResultInfo.isResultOk()
                                    && dynamicBeanListResultInfo.getInfo() != null
                                    && awardInfoBeanResultInfo.getInfo() != null
                                    ) {
                                // The third AwardEventBean argument is null on this path, so users
                                // of onAwardEvent must not expect award fonts here.
                                AwardEventBean eventBean = new AwardEventBean(awardInfoBeanResultInfo.getInfo(), dynamicBeanListResultInfo.getInfo(), null);
                                return eventBean;
                            }
                            return null;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<AwardEventBean>() {
                        @Override
                        public void accept(AwardEventBean o) {
                            callback.onAwardEvent(o);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            callback.onError(throwable.toString());
                        }
                    });
        }else{
            dynamicRequest
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ResultInfo<ArrayList<DynamicBean>>>() {
                        @Override
                        public void accept(ResultInfo<ArrayList<DynamicBean>> o) {
                            // Without the details request, a non-ok result reports "" and an ok
                            // result with no info reports the server msg.
                            if(o.isResultOk()){
                                ArrayList<DynamicBean> info = o.getInfo();
                                if(info != null) {
                                    callback.onDynamicList(info);
                                }else{
                                    callback.onError(o.getMsg());
                                }
                            }else{
                                callback.onError("");
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            callback.onError(throwable.toString());
                        }
                    });

        }
    }

    /**
     * 获取用户的字体列表
     *
     */
    @SuppressLint("CheckResult")
    public void getUserFontList(int userId, final ResultCallback<ArrayList<FontListItem>> callback) {
        // Goes to the content service, but the parameters get addCommonParams and
        // encodeParams(false) with no addSign, which is different from the signed font-service
        // calls.
        FontApiService service = cmsRetrofit.create(FontApiService.class);

        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId+"");

        HttpUtil.addCommonParams(params);

        io.reactivex.Observable<ResultInfo<ArrayList<FontListItem>>> requestFont = service.getUserSignList(HttpUtil.encodeParams(false,params));

        requestFont.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultInfo<ArrayList<FontListItem>>>() {
                @Override
                public void accept(ResultInfo<ArrayList<FontListItem>> fontListItemResultInfo) throws Exception {
                    // Both failure paths here pass the server msg, which may be empty.
                    if (fontListItemResultInfo.isResultOk()) {
                        ArrayList<FontListItem> info = fontListItemResultInfo.getInfo();
                        if(info != null) {
                            callback.onSuccess(info);
                        }else{
                            callback.onFailure(fontListItemResultInfo.getMsg());
                        }
                    }else{
                        callback.onFailure(fontListItemResultInfo.getMsg());
                    }
                }
            }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        callback.onFailure(throwable.toString());
                    }
            });
    }


    /**
     * 获取单个字体信息
     *
     */
    @SuppressLint("CheckResult")
    public void getFontListItem(int userId,String zikuId, final ResultCallback<FontListItem> callback) {
        // Fetches one font entry with user_id and ziku_id, encoded the same unsigned way as
        // getUserFontList.
        FontApiService service = cmsRetrofit.create(FontApiService.class);

        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId+"");
        params.put("ziku_id", zikuId+"");

        HttpUtil.addCommonParams(params);


        io.reactivex.Observable<ResultInfo<FontListItem>> requestFont = service.applySign(HttpUtil.encodeParams(false,params));

            requestFont.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultInfo<FontListItem>>() {
                @Override
                public void accept(ResultInfo<FontListItem> fontListItemResultInfo) throws Exception {
                    if (fontListItemResultInfo.isResultOk()) {
                        FontListItem info = fontListItemResultInfo.getInfo();
                        if(info != null) {
                            callback.onSuccess(info);
                        }else{
                            callback.onFailure(fontListItemResultInfo.getMsg());
                        }
                    }else{
                        callback.onFailure(fontListItemResultInfo.getMsg());
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    callback.onFailure(throwable.toString());
                }
            });
    }

    /**
     * 是否用户已经点赞过
     *
     */
    @SuppressLint("CheckResult")
    public void getVoteState(int zikuId, int voteUserId, final ResultCallback<VoteStateBean> callback) {
        FontApiService service = cmsRetrofit.create(FontApiService.class);

        String t = TimeUtil.getTimestamp()+"";
        String sys = DeviceUtil.getSystem();
        Map<String, Object> reqpairs = new HashMap<>();
        reqpairs.put("ziku_id", zikuId + "");
        reqpairs.put("user_id", voteUserId + "");
        reqpairs.put("sys", DeviceUtil.getSystem());
        reqpairs.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        reqpairs.put("ptype", DeviceUtil.getPlatformType());
        // The token is hash(t + hash(sys + voteUserId) + zikuId). The ids are ints, so they join
        // the strings in decimal form.
        String sure = HashUtil.hash(sys + voteUserId);
        String token = HashUtil.hash(t + sure + zikuId);
        reqpairs.put("t", t);
        reqpairs.put("token", token);

        io.reactivex.Observable<ResultInfo<VoteStateBean>> requestFontVote = service.getVoteState(reqpairs);

        requestFontVote.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultInfo<VoteStateBean>>() {
                    @Override
                    public void accept(ResultInfo<VoteStateBean> fontVoteResultInfo) throws Exception {
                        if (fontVoteResultInfo.isResultOk()) {
                            VoteStateBean info = fontVoteResultInfo.getInfo();
                            if(info != null) {
                                callback.onSuccess(info);
                            }else{
                                callback.onFailure(fontVoteResultInfo.getMsg());
                            }
                        }else{
                            callback.onFailure(fontVoteResultInfo.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        callback.onFailure(throwable.toString());
                    }
                });
    }


    /**
     * 对字体完成点赞
     *
     */
    @SuppressLint("CheckResult")
    public void getVoteInfo(int zikuId, int voteUserId, final ResultCallback<ResultInfo<VoteStateBean>> callback ) {
        FontApiService service = cmsRetrofit.create(FontApiService.class);

        String t = TimeUtil.getTimestamp()+"";
        String sys = DeviceUtil.getSystem();
        Map<String, Object> reqpairs = new HashMap<>();
        reqpairs.put("ziku_id", zikuId + "");
        reqpairs.put("user_id", voteUserId + "");
        reqpairs.put("sys", DeviceUtil.getSystem());
        reqpairs.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        reqpairs.put("ptype", DeviceUtil.getPlatformType());
        // The vote token puts sys and zikuId before the hashed user id and t, so it does not match
        // the getVoteState recipe.
        String token = HashUtil.hash(sys + zikuId + HashUtil.hash(voteUserId+"") + t);
        reqpairs.put("t", t);
        reqpairs.put("token", token);

        io.reactivex.Observable<ResultInfo<VoteStateBean>> requestFontVote = service.voteFont(reqpairs);

        requestFontVote.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultInfo<VoteStateBean>>() {
                    @Override
                    public void accept(ResultInfo<VoteStateBean> fontVoteResultInfo) throws Exception {
                        // The whole ResultInfo is returned without checking isResultOk, so the
                        // caller must inspect the result flag itself.
                        callback.onSuccess(fontVoteResultInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        callback.onFailure(throwable.toString());
                    }
                });
    }


    /**
     * 获取用户手机绑定状态
     *
     */
    @SuppressLint("CheckResult")
    public void getUserTelBindState(int userId, final ResultCallback<UserTelBindStateResult> callback) {
        FontApiService service = cmsRetrofit.create(FontApiService.class);

        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId+"");
        params.put("sys", DeviceUtil.getSystem());
        params.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        params.put("ptype", DeviceUtil.getPlatformType());
        // No "t" or "token" is sent. Whatever bean parses is passed to onSuccess without any
        // check.
        io.reactivex.Observable<UserTelBindStateResult> requestTelState = service.getUserBindState(params);

        requestTelState.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserTelBindStateResult>() {
                    @Override
                    public void accept(UserTelBindStateResult resultInfo) throws Exception {
                        callback.onSuccess(resultInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        callback.onFailure(throwable.toString());
                    }
                });
    }
    /**
     * 获取字体状态
     *
     */
    @SuppressLint("CheckResult")
    public void getFontState(int fontId, final ResultCallback<FontStateBean> callback) {
        FontApiService service = fontRetrofit.create(FontApiService.class);

        Map<String, Object> params = new TreeMap<>();
        params.put("fontId", fontId+"");

        HttpUtil.addCommonParams(params);
        HttpUtil.addSign(params);

        // Uses encodeParamsSafe rather than encodeParams(true, …), although the map is signed the
        // same way as the other font-service calls.
        io.reactivex.Observable<CommonResponse<FontStateBean>> requestFont = service.getFontStates(HttpUtil.encodeParamsSafe(params));

        requestFont.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonResponse<FontStateBean>>() {
                    @Override
                    public void accept(CommonResponse<FontStateBean> response) throws Exception {

                        // On isConnectionOk, data goes to the caller and may be null. Otherwise
                        // the server msg is passed.
                        if(response.isConnectionOk()){
                            callback.onSuccess(response.data);
                        }else{
                            callback.onFailure(response.msg);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        callback.onFailure(throwable.toString());
                    }
                });
    }

    /**
     * 获取字体生成排队序号
     *
     */
    @SuppressLint("CheckResult")
    public void getFontQueueNum(int fontId, int firstCreate, final ResultCallback<FontQueueNumList> callback) {

        String url = "http://queue.example:12139/getRabbitMqIndexByFontId.html";
        // Keeps everything up to and including the last "/", because a Retrofit base URL must end
        // with a slash, and the page name is dropped.
        String baseUrl = url.substring(0, url.lastIndexOf("/") + 1);

        // A new Retrofit is built on each call with a default OkHttpClient, so this request does
        // not pass through CommonParamsInterceptor.
        FontApiService service = new Retrofit.Builder()
                .baseUrl(AppConfig.serverUrl(baseUrl))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build()
                .create(FontApiService.class);

        String t = TimeUtil.getTimestamp()+"";
        Map<String, Object> params = new HashMap<>();

        params.put("fontId", fontId+"");

        // s is the hash of "createDate" + t + "fontId" + fontId and is sent in upper case. The
        // same t is sent as createDate.
        String s = HashUtil.hash("createDate" +t+"fontId" +fontId);


        params.put("createDate", t);

        params.put("s", s.toUpperCase());
        params.put("firstCreate", firstCreate+"");
        params.put("sys", DeviceUtil.getSystem());
        params.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        params.put("ptype", DeviceUtil.getPlatformType());

        io.reactivex.Observable<FontQueueNumList> requestQueueList = service.getQueueIndexByFontId(params);

        requestQueueList.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FontQueueNumList>() {
                    @Override
                    public void accept(FontQueueNumList response) throws Exception {
                        callback.onSuccess(response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        callback.onFailure(throwable.toString());
                    }
                });
    }

    /**
     * 上传个人字体书写结果
     *
     */
    @SuppressLint("CheckResult")
    public void uploadPersonalFontResult(int userId, int zikuId,
                                         String mitrs, int complete_count, int show, int auto_complete_count,
                                         final ResultCallback<PersonalFontCreatePostAliyunUploadInfoResult> callback) {
        // Reports writing progress. The token is hash(userId + hash(zikuId + t) + sys).
        FontApiService service = cmsRetrofit.create(FontApiService.class);

        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId+"");
        params.put("ziku_id", zikuId+"");
        params.put("user_write", mitrs);


        // The count is capped before sending: 7000 is sent as "6886", while 500 is sent as "500".
        if(complete_count>6886){
            params.put("complete_count", "6886");
        }else{
            params.put("complete_count", ""+complete_count);
        }

        // is_show is sent only when show is exactly 1. Any other value leaves the key out.
        if(show == 1){
            params.put("is_show", "1");
        }
        params.put("new_count", ""+auto_complete_count);

        String timeStamp = "" + TimeUtil.getTimestamp();
        String sure = HashUtil.hash(userId + HashUtil.hash(zikuId + timeStamp) + DeviceUtil.getSystem());

        params.put("t", timeStamp);
        params.put("token", sure);
        params.put("sys", DeviceUtil.getSystem());
        params.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        params.put("ptype", DeviceUtil.getPlatformType());


        io.reactivex.Observable<PersonalFontCreatePostAliyunUploadInfoResult> requestFont = service.updatePersonalFontUpload(params);

        requestFont.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PersonalFontCreatePostAliyunUploadInfoResult>() {
                    @Override
                    public void accept(PersonalFontCreatePostAliyunUploadInfoResult resultInfo) throws Exception {
                        callback.onSuccess(resultInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        callback.onFailure(throwable.toString());
                    }
                });
    }

    /**
     * 点赞：在后台线程请求，is_good 不为 "0" 时再请求备用接口，结果回调到主线程
     */
    public void submitDianZan(final String zikuId, final String userId, final ResultCallback<DianZanBean> callback) {
        // Both requests are blocking, so they run on a plain Thread that is started for each call,
        // and every outcome is posted to the main thread.
        new Thread() {
            @Override
            public void run() {
                // A null bean here, from a transport error or empty body, skips the second request
                // and goes straight to failure.
                final DianZanBean bean = requestDianZan(zikuId, userId);
                if (bean != null) {
                    // The string "0" in is_good is the only value treated as success. For example,
                    // "1" from the first request triggers requestDianZanFallback.
                    if ("0".equals(bean.is_good)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(bean);
                            }
                        });
                        return;
                    }
                    // The second request counts as success only if it also returns "0". Any other
                    // value, or null, falls through to the single failure post below.
                    final DianZanBean fallbackBean = requestDianZanFallback(zikuId, userId);
                    if (fallbackBean != null && "0".equals(fallbackBean.is_good)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(fallbackBean);
                            }
                        });
                        return;
                    }
                }
                // Reached when the first bean is null or both requests fail the "0" test, and the
                // caller then gets an empty message.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure("");
                    }
                });
            }
        }.start();
    }

    /**
     * Runs synchronously. The token is hash(sys + hash(userId + zikuId) + t), and both helpers use
     * the same recipe and field set.
     */
    private DianZanBean requestDianZan(String zikuId, String userId) {
        FontApiService service = cmsRetrofit.create(FontApiService.class);
        Map<String, Object> reqpairs = new HashMap<>();
        reqpairs.put("user_id", userId);
        reqpairs.put("ziku_id", zikuId);
        String t = "" + TimeUtil.getTimestamp();
        reqpairs.put("t", t);
        reqpairs.put("token", HashUtil.hash(DeviceUtil.getSystem() + HashUtil.hash(userId + zikuId) + t));
        reqpairs.put("sys", DeviceUtil.getSystem());
        reqpairs.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        reqpairs.put("ptype", DeviceUtil.getPlatformType());
        Call<DianZanBean> call = service.getLikeState(reqpairs);
        try {
            // execute blocks until the response arrives, so this helper must only run off the main
            // thread, as submitDianZan does.
            DianZanBean bean = call.execute().body();
            if (bean != null) {
                return bean;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The same request as requestDianZan, sent to the setGood endpoint instead of getLikeState.
     */
    private DianZanBean requestDianZanFallback(String zikuId, String userId) {
        FontApiService service = cmsRetrofit.create(FontApiService.class);
        Map<String, Object> reqpairs = new HashMap<>();
        reqpairs.put("user_id", userId);
        reqpairs.put("ziku_id", zikuId);
        String t = "" + TimeUtil.getTimestamp();
        reqpairs.put("t", t);
        reqpairs.put("token", HashUtil.hash(DeviceUtil.getSystem() + HashUtil.hash(userId + zikuId) + t));
        reqpairs.put("sys", DeviceUtil.getSystem());
        reqpairs.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        reqpairs.put("ptype", DeviceUtil.getPlatformType());
        Call<DianZanBean> call = service.setGood(reqpairs);
        try {
            DianZanBean bean = call.execute().body();
            if (bean != null) {
                return bean;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取字体分享链接
     *
     */
    public void getFontShareUrl(int fontId,  final ResultCallback<String> callback) {
        // Builds its own Retrofit with the interceptor but without the RxJava adapter, which is
        // enough because this endpoint returns a Call.
        OkHttpClient.Builder cmsBuilder = new OkHttpClient.Builder();
        cmsBuilder.addInterceptor(new CommonParamsInterceptor(false, false));
        FontApiService service = new Retrofit.Builder()
                .baseUrl(AppConfig.serverUrl("https://cms.example/"))
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .client(cmsBuilder.build())
                .build()
                .create(FontApiService.class);

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("ziku_id", fontId + "");
        HttpUtil.addCommonParams(params);
        // The parameters are encoded unsigned, with common parameters only.
        Call<ResultInfo<HashMap<String, String>>> requestFontPdf = service.getPdfZip(HttpUtil.encodeParams(false,params));
        requestFontPdf.enqueue(new Callback<ResultInfo<HashMap<String, String>>>() {
            @Override
            public void onResponse(Call<ResultInfo<HashMap<String, String>>> call, Response<ResultInfo<HashMap<String, String>>> response) {
                ResultInfo<HashMap<String, String>> result = response.body();
                if (result != null && result.isResultOk() && result.getInfo() != null) {
                    // Success requires an ok result, an info map, and a non-empty "url" entry. Any
                    // missing piece gives an empty failure message.
                    String url = result.getInfo().get("url");
                    if (!TextUtils.isEmpty(url)) {
                        callback.onSuccess(url);
                    } else {
                        callback.onFailure("");
                    }
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<ResultInfo<HashMap<String, String>>> call, Throwable t) {
                callback.onFailure(t.toString());
            }
        });
    }

    /**
     * 根据用户ID获取用户列表
     */
    public void searchUsersById(int userId, final ResultCallback<SearchResultUsers> callback) {

        // Sends only the given userId and the common fields, and the signed result returns
        // SearchResultUsers.
        FontApiService service = fontRetrofit.create(FontApiService.class);

        Map<String, Object> requestMap = new TreeMap<>();
        requestMap.put("userId", String.valueOf(userId));
        HttpUtil.addCommonParams(requestMap);
        HttpUtil.addSign(requestMap);

        Call<CommonResponse<SearchResultUsers>> responseFuture =
                service.recommendUsers(HttpUtil.encodeParams(true, requestMap));

        responseFuture.enqueue(new Callback<CommonResponse<SearchResultUsers>>() {
            @Override
            public void onResponse(Call<CommonResponse<SearchResultUsers>> call,
                                   Response<CommonResponse<SearchResultUsers>> response) {
                CommonResponse<SearchResultUsers> result = response.body();
                if (result != null) {
                    if (result.isConnectionOk()) {
                        callback.onSuccess(result.data);
                    } else {
                        callback.onFailure(result.msg);
                    }
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<SearchResultUsers>> call, Throwable t) {
                callback.onFailure("");
            }
        });
    }

    /**
     * 根据关键字搜索用户
     */
    public void searchUsersByName(int userId, int pageNum, String keyword,
                                  final ResultCallback<SearchResultUsers> callback) {

        FontApiService service = fontRetrofit.create(FontApiService.class);

        // The keyword goes under "userName" and is not checked with isValidSearchContent, unlike
        // searchFonts.
        Map<String, Object> requestMap = new TreeMap<>();
        requestMap.put("userId", String.valueOf(userId));
        requestMap.put("userName", keyword);
        requestMap.put("pageNum", String.valueOf(pageNum));
        HttpUtil.addCommonParams(requestMap);
        HttpUtil.addSign(requestMap);

        Call<CommonResponse<SearchResultUsers>> responseFuture =
                service.searchUsers(HttpUtil.encodeParams(true, requestMap));

        responseFuture.enqueue(new Callback<CommonResponse<SearchResultUsers>>() {
            @Override
            public void onResponse(Call<CommonResponse<SearchResultUsers>> call,
                                   Response<CommonResponse<SearchResultUsers>> response) {
                CommonResponse<SearchResultUsers> result = response.body();
                if (result != null) {
                    if (result.isConnectionOk()) {
                        callback.onSuccess(result.data);
                    } else {
                        callback.onFailure(result.msg);
                    }
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<SearchResultUsers>> call, Throwable t) {
                callback.onFailure("");
            }
        });
    }

    /**
     * 发送字体到邮箱
     */
    public void sendFontToEmail(String fontId, String email,
                                final ResultCallback<Object> callback) {

        // The address goes as a signed parameter along with the font id.
        FontApiService service = fontRetrofit.create(FontApiService.class);

        Map<String, Object> requestMap = new TreeMap<>();
        requestMap.put("fontId", fontId);
        requestMap.put("email", email);
        HttpUtil.addCommonParams(requestMap);
        HttpUtil.addSign(requestMap);

        Call<CommonResponse<Object>> responseFuture =
                service.sendFontFile(HttpUtil.encodeParams(true, requestMap));

        responseFuture.enqueue(new Callback<CommonResponse<Object>>() {
            @Override
            public void onResponse(Call<CommonResponse<Object>> call,
                                   Response<CommonResponse<Object>> response) {
                CommonResponse<Object> result = response.body();
                if (result != null) {
                    // Requires both isConnectionOk and code 200. A failure passes the numeric code
                    // as text, not msg.
                    if (result.isConnectionOk() && result.code == 200) {
                        callback.onSuccess(result.data);
                    } else {
                        callback.onFailure(result.code + "");
                    }
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<Object>> call, Throwable t) {
                callback.onFailure("");
            }
        });
    }

    /**
     * 按名称搜索字体
     */
    public void searchFonts(String pageNum, String fontName,
                            final ResultCallback<SearchResultFonts> callback) {

        FontApiService service = fontRetrofit.create(FontApiService.class);

        // 含有不允许的字符时直接返回 type 为 -1 的结果
        if (!isValidSearchContent(fontName)) {
            // Input with a rejected character makes no request: onSuccess runs at once on the
            // caller's thread with a fresh result whose type is -1.
            SearchResultFonts result = new SearchResultFonts();
            result.type = -1;
            callback.onSuccess(result);
            return;
        }

        Map<String, Object> requestMap = new TreeMap<>();
        requestMap.put("fontName", fontName);
        requestMap.put("pageNum", pageNum);
        HttpUtil.addCommonParams(requestMap);
        HttpUtil.addSign(requestMap);

        Call<CommonResponse<SearchResultFonts>> responseFuture =
                service.searchFonts(HttpUtil.encodeParams(true, requestMap));

        responseFuture.enqueue(new Callback<CommonResponse<SearchResultFonts>>() {
            @Override
            public void onResponse(Call<CommonResponse<SearchResultFonts>> call,
                                   Response<CommonResponse<SearchResultFonts>> response) {
                CommonResponse<SearchResultFonts> result = response.body();
                if (result != null) {
                    if (result.isConnectionOk()) {
                        callback.onSuccess(result.data);
                    } else {
                        callback.onFailure(result.msg);
                    }
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<SearchResultFonts>> call, Throwable t) {
                callback.onFailure("");
            }
        });
    }

    /**
     * 每个字符都须满足 containsPatternMatch 或 isFullMatch 之一
     */
    private boolean isValidSearchContent(String text) {
        // An empty string skips the loop and is valid. For a null string, text.length() is called
        // before any check.
        for (int i = 0; i < text.length(); i++) {
            // Each char is checked on its own, so a character outside the Basic Multilingual Plane
            // is tested as two separate surrogate units.
            String ch = text.substring(i, i + 1);
            if (!StringUtil.containsPatternMatch(ch) && !StringUtil.isFullMatch(ch)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Receives the outcome of getAwardInfo. One of the three methods is called per request,
     * depending on isAwardEvent and on success.
     */
    public interface AwardCallback {

        /**
         * 获取到榜单列表
         *
         */
        public void onDynamicList(ArrayList<DynamicBean> dynamics);

        /**
         * Called for the combined list and activity details when isAwardEvent is true. The bean's
         * award-font part is null there.
         */
        void onAwardEvent(AwardEventBean eventBean);

        public void onError(String errorMessage);
    }

    /**
     * Used by submitFontGoal. Both methods receive the raw response, and onFailure can receive
     * null.
     */
    public interface CommRequestCallback {
        public void onSuccess(CommRequestResponse result);

        public void onFailure(CommRequestResponse response);
    }

    /**
     * 获取已书写的字数，无法获取时返回 -1
     */
    public int getCreatedCharCount(FontCreatingItem item) {
        // Returns -1 for a null item or an empty id, before any database is touched.
        if (item == null || TextUtils.isEmpty(item.getZiku_id())) {
            return -1;
        }
        int userId = UserInfo.getInstance().getUserId();
        int zikuId = StringUtil.parseIntSafe(item.getZiku_id());
        // Method 0 takes the flag from getIs_alone and any other method takes new_ziku. Only the
        // exact string "1" selects the TTF database.
        String isAlone = item.getMethod() == 0 ? item.getIs_alone() : item.new_ziku;
        boolean is_alone = "1".equals(isAlone);
        int usedCharsCnt = -1;
        if (is_alone) {
            // The table name joins the user and font ids. User 12 and font 34 give
            // "tb_ttf_chars_info_12_34", and if that table is absent the result stays -1.
            boolean exists = TtfDatabase.getInstance().tableExists("tb_ttf_chars_info_"+userId+"_"+zikuId);
            if(exists) {
                usedCharsCnt = TtfDatabase.getInstance().countWrittenCharsInTable(userId, zikuId);
            }
            return usedCharsCnt;
        }
        // Fonts that are not standalone are counted in FontCharDatabase under
        // "tb_usercreatedfontcharsinfo_" plus the same two ids, again giving -1 when that table is
        // missing.
        boolean exists = FontCharDatabase.getInstance().isTableExist("tb_usercreatedfontcharsinfo_"+userId+"_"+zikuId);
        if(exists) {
            usedCharsCnt = FontCharDatabase.getInstance().countWritten(userId, zikuId);
        }
        return usedCharsCnt;
    }
}
