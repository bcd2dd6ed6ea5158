/*
 * Manages a user's handwritten-font "products". It builds templates from local folders, saves and
 * reloads drafts, publishes a product to the app server and uploads its files to object storage,
 * and wraps the server calls for font lists, orders, events and likes. It is a lazily created
 * singleton that holds two Retrofit clients, an OSS client and a main-thread Handler. File work
 * happens in a per-user cache folder from getProductCachePath: loadProductFromFolder fills it, and
 * publishProduct assembles it and copies it into a folder named by the server id. Some methods use
 * Retrofit's enqueue; others start a raw Thread, run calls with execute and post results through
 * mainHandler, while publishProduct reports straight from its worker thread.
 */
package com.dalnezo.makefont.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.google.gson.Gson;
import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.UrlBuilder;
import com.dalnezo.makefont.commbean.CheckWordContent;
import com.dalnezo.makefont.commbean.CheckWordContentResult;
import com.dalnezo.makefont.commbean.CheckWordResponse;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.CommonResponse;
import com.dalnezo.makefont.commbean.DianZanBean;
import com.dalnezo.makefont.commbean.EventBean;
import com.dalnezo.makefont.commbean.FontDetailItem;
import com.dalnezo.makefont.commbean.FontSubjectBean;
import com.dalnezo.makefont.commbean.Product;
import com.dalnezo.makefont.commbean.ProductContent;
import com.dalnezo.makefont.commbean.ProductImage;
import com.dalnezo.makefont.commbean.ProductIni;
import com.dalnezo.makefont.commbean.ProductSection;
import com.dalnezo.makefont.commbean.ProductTemplate;
import com.dalnezo.makefont.commbean.ProductTemplateCategory;
import com.dalnezo.makefont.commbean.ProductTemplateContent;
import com.dalnezo.makefont.commbean.ProductTemplateParagraph;
import com.dalnezo.makefont.commbean.ResultInfo;
import com.dalnezo.makefont.commbean.TypefaceBean;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.ChannelUtil;
import com.dalnezo.makefont.commutil.DeviceUtil;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commutil.HashUtil;
import com.dalnezo.makefont.commutil.HttpUtil;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.NumberFormatUtil;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commutil.ProductImageFactory;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.commutil.ZipUtil;
import com.dalnezo.makefont.commutil.http.StringUtil;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.commview.PdfProgressDialogHelper;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.createrttf.database.LocalFontDao;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenList;
import com.dalnezo.makefont.javaBean.ProductionItem;
import com.dalnezo.makefont.network.CommonParamsInterceptor;
import com.dalnezo.makefont.personal.PersonalCallback;
import com.dalnezo.makefont.personal.PersonalLogic;
import com.dalnezo.makefont.product.ProductEditActivity;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.lingala.zip4j.exception.ZipException;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ProductManager {
    /**
     * The single shared instance, created on the first getInstance call. The constructor runs on
     * that caller's thread, and the thread decides whether initOssClient can create the OSS client
     * at that moment.
     */
    private static ProductManager instance;
    private static final Object instanceLock = new Object();
    private OSS ossClient;
    /**
     * Handler bound to the main Looper. saveDraft, the thread-based fetch methods and
     * requestLikeStatus post their callbacks through it, so callers receive results on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Client for the app server with a Gson converter and OkHttp's default client. Most
     * ApiService2 calls here come from it, and each call builds a fresh service proxy with create.
     */
    private Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConfig.serverUrl("https://hw.font-app.example/"))
            .addConverterFactory(GsonConverterFactory.create()).build();
    /**
     * Second client for the font-store host, built in the constructor with CommonParamsInterceptor
     * and an RxJava2 call adapter. In this class only fetchProduction uses it.
     */
    private Retrofit fzRetrofit;

    /**
     * The method is synchronized on the class, so only one thread at a time runs the null checks
     * and the construction. After that the same object is returned on every call.
     */
    public static synchronized ProductManager getInstance() {
        if (null == instance) {
            synchronized (instanceLock) {
                if (null == instance) {
                    instance = new ProductManager();
                }
            }
        }
        return instance;
    }

    /**
     * Construction turns on OSS SDK logging, tries to create the OSS client, and then builds
     * fzRetrofit with an OkHttp client that carries the common-parameter interceptor.
     */
    private ProductManager() {
        OSSLog.enableLog();
        initOssClient();

        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        httpBuilder.addInterceptor(new CommonParamsInterceptor(false, false));
        fzRetrofit = new Retrofit.Builder().baseUrl(AppConfig.serverUrl("https://hw.font-store.example/"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpBuilder.build()).build();
    }

    /**
     * Creates the OSS client at most once. When it runs on the main thread it logs and returns,
     * leaving ossClient null. publishProduct calls it again from its worker thread just before
     * uploading, so the client can be created there.
     */
    private void initOssClient() {
        if (null == ossClient) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                Log.e("dev_a", "不能在子线程里执行 new OSSClient() !!!");
                return;
            }
            // Connect timeout is 15 s and socket timeout is 30 min, so a long zip upload is not
            // cut off mid-transfer. At most 5 requests run at once, with 2 retries after a
            // failure.
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000); // 连接超时
            conf.setSocketTimeout(30 * 60 * 1000); // socket超时
            conf.setMaxConcurrentRequest(5); // 最大并发请求数
            conf.setMaxErrorRetry(2); // 失败后最大重试次数
            // Credentials come from AppFederationCredentialProvider. The endpoint goes through
            // AppConfig.serverUrl, like the Retrofit base URLs.
            ossClient = new OSSClient(MainApplication.getInstance(), AppConfig.serverUrl(UrlBuilder.OSS_ENDPOINT), new AppFederationCredentialProvider(), conf);
        }
    }

    /**
     * Builds cacheDir/product/<userId>/-100/ with a trailing separator; user 42 gets
     * .../cache/product/42/-100/. Every caller appends file names directly, so the trailing
     * separator is required. The path changes when the logged-in user changes.
     */
    public static String getProductCachePath() {
        StringBuilder sb = new StringBuilder();
        sb.append(MainApplication.getInstance().getCacheDir().getAbsolutePath()).append(File.separator).append("product").append(File.separator).append(UserInfo.getInstance().getUserId()).append(File.separator).append("-100").append(File.separator);
        return sb.toString();
    }

    /**
     * The built-in template lives in a folder named -1 under AppConfig.templateDir, which matches
     * the id "-1" that buildDefaultTemplate assigns.
     */
    public static String getDefaultTemplatePath() {
        return AppConfig.templateDir + "-1" + File.separator;
    }

    /**
     * Unpacks the bundled asset only when the folder is missing. The asset is first copied to
     * templateDir/-1.zip and then extracted into the folder. On a ZipException the folder is
     * deleted, so the next call finds it missing and tries again. The path is returned in both
     * cases.
     */
    private static String unzipDefaultTemplate(Context context) {
        // 如果默认模板在本地不存在，则需要复制到本地
        String templatePath = getDefaultTemplatePath();
        File dir = new File(templatePath);
        if (!dir.exists()) {
            FileUtil.recreateDir(templatePath);
            String baseFile = AppConfig.templateDir + "-1.zip";
            FileUtil.copyAssetFile(context, "product_template_default.zip", baseFile);
            try {
                ZipUtil.unzipFromPath(baseFile, templatePath, "", true);
            } catch (ZipException e) {
                e.printStackTrace();
                FileUtil.deleteDir(dir);
            }
            return templatePath;
        }
        return templatePath;
    }

    /**
     * Copies mould.ini, bgtop.png, bgtail.png and bgImage.jpg from the product cache into
     * templateDir/<templateId>/, each one only if it exists. Nothing is copied when the template
     * folder already exists, so an existing template keeps its files. saveDraft and publishProduct
     * both stop when this folder is absent.
     */
    public static void copyTemplateAssets(Product product) {
        String templatePath = AppConfig.templateDir + product.getTemplate().getId() + File.separator;
        File dir = new File(templatePath);
        if (!dir.exists()) {
            FileUtil.recreateDir(templatePath);
            String productTempDir = ProductManager.getProductCachePath();
            String moduleIni = productTempDir + "mould.ini";
            String bgtop = productTempDir + "bgtop.png";
            String bgtail = productTempDir + "bgtail.png";
            String bgImage = productTempDir + "bgImage.jpg";
            if (new File(moduleIni).exists()) {
                FileUtil.copyFile(moduleIni, templatePath + "mould.ini");
            }

            if (new File(bgtop).exists()) {
                FileUtil.copyFile(bgtop, templatePath + "bgtop.png");
            }

            if (new File(bgtail).exists()) {
                FileUtil.copyFile(bgtail, templatePath + "bgtail.png");
            }

            if (new File(bgImage).exists()) {
                FileUtil.copyFile(bgImage, templatePath + "bgImage.jpg");
            }
        }
    }

    /**
     * 获取默认模板
     */
    public static ProductTemplate buildDefaultTemplate(Context context) {
        // The default template gets id "-1" and status 2, the same status loadProductFromFolder
        // gives templates rebuilt from disk. It has no image URL.
        ProductTemplate default_template = new ProductTemplate();
        default_template.setId("-1");
        default_template.setImageUrl(null);
        default_template.setTemplateName("默认模板");
        default_template.setStatus(2);
        String path = unzipDefaultTemplate(context);
        default_template.setLocalPath(path);

        // Must come after setLocalPath, because loadTemplateContent reads mould.ini from the
        // template's local path.
        loadTemplateContent(default_template);
        return default_template;
    }

    /**
     * Reads <localPath>/mould.ini as JSON into ProductTemplateContent. Callers' local paths end in
     * a separator, so the name holds a doubled slash, which file paths accept. If the text is
     * empty, Gson returns null and the template's content becomes null; restoreProductFromDisk
     * treats that as failure.
     */
    public static void loadTemplateContent(ProductTemplate template) {
        String filename = template.getLocalPath() + "/mould.ini";
        String content = FileUtil.readTextFile(filename);
        Gson gson = new Gson();
        ProductTemplateContent productTemplateContent = gson.fromJson(content, ProductTemplateContent.class);
        template.setContent(productTemplateContent);
    }

    /**
     * 获取我写过的字列表
     */
    public void fetchMyFontsWritten(final ResultCallback<List<MainMyFontsWrittenItem>> callback) {
        // Asks the server, with c=Handziku and a=g_getttfbyuid, for the fonts the current user has
        // written. It sends is_new=1 and no token. On Android, Retrofit's enqueue delivers both
        // callbacks on the main thread. A null body and a transport error both give onFailure with
        // an empty message.
        ApiService2 apiService = retrofit.create(ApiService2.class);
        Map<String, Object> params = new HashMap<>();
        params.put("c", "Handziku");
        params.put("a", "g_getttfbyuid");
        params.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        params.put("ptype", DeviceUtil.getPhoneType());
        params.put("sys", DeviceUtil.getSystemName());

        params.put("is_new", 1);
        params.put("user_id", UserInfo.getInstance().getUserId());
        Call<MainMyFontsWrittenList> call = apiService.getMyFontsWritten(params);
        call.enqueue(new Callback<MainMyFontsWrittenList>() {
            @Override
            public void onResponse(Call<MainMyFontsWrittenList> call, Response<MainMyFontsWrittenList> response) {
                MainMyFontsWrittenList body = response.body();
                if (body != null) {
                    // Each item is given the user's phone number as author and a level name before
                    // the list is handed on, so the callback sees the adjusted items.
                    updateWrittenAuthors(body.zikulist);
                    callback.onSuccess(body.zikulist);
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<MainMyFontsWrittenList> call, Throwable t) {
                callback.onFailure("");
            }
        });
    }

    /**
     * 获取镇贴分类
     */
    public void fetchTemplateCategories(final ResultCallback<ArrayList<ProductTemplateCategory>> callback) {
        // Requests template categories. The token is md5("g_subject" + md5(sys + t)), where t is
        // the same millisecond string sent as "t"; both must come from one timestamp. A body that
        // is not result-ok, or a transport error, gives an empty message. A result-ok body with no
        // list passes the server's message.
        ApiService2 apiService = retrofit.create(ApiService2.class);
        String sys = DeviceUtil.getSystemName();
        String time = "" + System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put("sys", sys);
        params.put("t", time);
        String token = HashUtil.md5("g_subject" + HashUtil.md5(sys + time));
        params.put("token", token);
        params.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        params.put("ptype", DeviceUtil.getPhoneType());
        Call<ResultInfo<ArrayList<ProductTemplateCategory>>> call = apiService.getProductCategories(params);
        call.enqueue(new Callback<ResultInfo<ArrayList<ProductTemplateCategory>>>() {
            @Override
            public void onResponse(Call<ResultInfo<ArrayList<ProductTemplateCategory>>> call, Response<ResultInfo<ArrayList<ProductTemplateCategory>>> response) {
                ResultInfo<ArrayList<ProductTemplateCategory>> body = response.body();
                if (body != null && body.isResultOk()) {
                    ArrayList<ProductTemplateCategory> list = body.getInfo();
                    if (list != null) {
                        callback.onSuccess(list);
                    } else {
                        callback.onFailure(body.getMsg());
                    }
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<ResultInfo<ArrayList<ProductTemplateCategory>>> call, Throwable t) {
                callback.onFailure("");
            }
        });
    }

    /**
     * 根据分类id获取镇贴列表
     */
    public void fetchTemplatesBySubject(String subjectId, final ResultCallback<ArrayList<ProductTemplate>> callback) {
        // Same pattern as fetchTemplateCategories, with sub_id added. The token is
        // md5("g_subject_model" + md5(sys + t) + subjectId), so for subject "12" the outer hash
        // input ends in "12".
        ApiService2 apiService = retrofit.create(ApiService2.class);
        String sys = DeviceUtil.getSystemName();
        String time = "" + System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put("sys", sys);
        params.put("t", time);
        params.put("sub_id", subjectId);
        String token = HashUtil.md5("g_subject_model" + HashUtil.md5(sys + time) + subjectId);
        params.put("token", token);
        params.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        params.put("ptype", DeviceUtil.getPhoneType());
        Call<ResultInfo<ArrayList<ProductTemplate>>> call = apiService.getProductTemplates(params);
        call.enqueue(new Callback<ResultInfo<ArrayList<ProductTemplate>>>() {
            @Override
            public void onResponse(Call<ResultInfo<ArrayList<ProductTemplate>>> call, Response<ResultInfo<ArrayList<ProductTemplate>>> response) {
                ResultInfo<ArrayList<ProductTemplate>> body = response.body();
                if (body != null && body.isResultOk()) {
                    ArrayList<ProductTemplate> list = body.getInfo();
                    if (list != null) {
                        callback.onSuccess(list);
                    } else {
                        callback.onFailure(body.getMsg());
                    }
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<ResultInfo<ArrayList<ProductTemplate>>> call, Throwable t) {
                callback.onFailure("");
            }
        });
    }


    /**
     * On a new thread, writes the product being edited to <productDir>/<userId>/draft/ and posts
     * the outcome to the main thread. The folder receives the template's files, a copy of every
     * photo, and a content.ini describing the sections. onSuccess is called with null. The product
     * itself is updated too: title, nickname and a fallback description are taken from its
     * sections.
     */
    public void saveDraft(final Product product, final ResultCallback<ProductContent> callback) {
        new Thread() {
            @Override
            public void run() {
                String draftPath = AppConfig.productDir + UserInfo.getInstance().getUserId() + File.separator + "draft" + File.separator;
                File descDir = new File(draftPath);
                FileUtil.recreateDir(descDir);
                FileUtil.recreateDir(draftPath);

                String id = product.getTemplate().getId();
                String templatePath = AppConfig.templateDir + id + File.separator;
                File templateDir = new File(templatePath);
                // With no local folder for the template there is nothing to copy. The draft folder
                // goes through recreateDir and onFailure receives "templatePath not exists".
                if(!templateDir.exists()){
                    FileUtil.recreateDir(new File(draftPath));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure("templatePath not exists");
                        }
                    });
                    return;
                }

                //复制贴图
                FileUtil.copyDirectory(templatePath, draftPath);
                //复制照片
                ArrayList<ProductSection> sections = product.getSections();
                // Photos in type-4 sections are copied under their last path segment, so
                // /a/b/p1.jpg becomes draft/p1.jpg. content.ini is expected to name them the same
                // way for restoring.
                for (ProductSection section : sections) {
                    if (section.getSectionType() == 4) { // 图片段落
                        String filename = section.getImage().getImageUrl();
                        FileUtil.copyFile(filename, draftPath + filename.substring(filename.lastIndexOf("/") + 1));
                    }
                }

                //生成 content.ini
                ProductIni productIni = new ProductIni();
                productIni.setMouldId(id);
                productIni.setMouldSortId(product.getTemplate().getCategoryId());
                ArrayList<ProductTemplateParagraph> list = productIni.getParagraphInfo();
                // Every section except type 5 (time) becomes a paragraph, in section order. The
                // time section stores only its font id and date flag in the ini. needShowDateText
                // true is written as 0 and false as 1, and restoreProductFromDisk reads 0 back as
                // true, so the flag survives the round trip.
                for (ProductSection section : sections) {
                    ProductTemplateParagraph paragraphInfo = new ProductTemplateParagraph();
                    paragraphInfo.convertByNoteSection(section);
                    if (section.getSectionType() != 5) {
                        list.add(paragraphInfo); // 时间section不需要
                    }
                    if (section.getSectionType() == 5) { // 时间
                        productIni.setDateTypefaceId(section.getFontId());
                        productIni.setNeedShowDateText(section.isNeedShowDateText() ? 0 : 1);
                        ProductTemplateParagraph productTemplateParagraph = new ProductTemplateParagraph();
                        productTemplateParagraph.convertByNoteSection(section);
                    } else if (section.getSectionType() == 1) { // 标题
                        // The description is set by each title, author or body section reached
                        // while it is still empty. For title "", author "ab", body "cd": the title
                        // sets "", which is still empty, so the author sets "ab" and the body
                        // leaves it unchanged.
                        product.setTitleName(section.getTextInfo());
                        if (TextUtils.isEmpty(product.getProductDesc())) {
                            product.setProductDesc(section.getTextInfo());
                        }
                    } else if (section.getSectionType() == 2) { // 作者
                        product.setNickName(section.getTextInfo());
                        if (TextUtils.isEmpty(product.getProductDesc())) {
                            product.setProductDesc(section.getTextInfo());
                        }
                    } else if (section.getSectionType() == 3) { // 正文
                        if (TextUtils.isEmpty(product.getProductDesc())) {
                            product.setProductDesc(section.getTextInfo());
                        }
                    }
                }

                // Activity id and origin are written only when non-empty; otherwise those ini
                // fields keep ProductIni's defaults.
                if (!TextUtils.isEmpty(product.getActId())) {
                    productIni.setActId(product.getActId());
                }
                if (!TextUtils.isEmpty(product.getCreateFrom())) {
                    productIni.setCreateFrom(product.getCreateFrom());
                }

                // The Gson output is parsed into a JSONObject before writing, so the file holds
                // org.json's serialization. A JSONException posts onFailure(null) and returns
                // without writing content.ini.
                try {
                    Gson gson = new Gson();
                    JSONObject jsonObject = new JSONObject(gson.toJson(productIni));
                    FileUtil.writeTextFile(draftPath + "content.ini", jsonObject.toString());
                } catch (JSONException e) {
                    //create content.ini fail
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(null);
                        }
                    });
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(null);
                    }
                });
            }
        }.start();
    }

    /**
     * Loads the saved draft through the same path as a published product, using the folder name
     * draft. Returns null when there is no draft or it cannot be restored.
     */
    public Product loadDraft() {
        return loadProductFromFolder("draft");
    }


    /**
     * Extracts a downloaded product zip into <productDir>/<userId>/<productionId>/. Both checks
     * run before anything is touched. The target folder must sit inside the user folder, and every
     * entry name must resolve inside the target. An id like ../x or an entry like ../../a.txt
     * therefore returns false. Returns true only if extraction yields at least one file.
     */
    public boolean unzipProduct(String productionId, String zipFile) {
        String userPath = AppConfig.productDir + UserInfo.getInstance().getUserId() + File.separator;
        String productionPath = userPath + productionId + File.separator;
        File dir = new File(productionPath);
        if (!isInsideDir(new File(userPath), dir) || !zipEntriesInsideDir(zipFile, dir)) {
            return false;
        }
        FileUtil.recreateDir(dir);
        try {
            File[] files = ZipUtil.unzipFromPath(zipFile, productionPath, "", true);
            if (null != files && files.length > 0) {
                return true;
            }
        } catch (ZipException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. A separator is
     * appended to the base, so base /p/42 does not accept /p/420/x. The base itself (/p/42) is
     * also rejected, because its canonical path lacks the trailing separator. Any IOException
     * counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File target) {
        try {
            String base = baseDir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads every entry name with java.util.zip before extraction. One entry outside destDir, or
     * an archive that cannot be opened, returns false. The ZipFile is closed in finally on every
     * path, including the early return.
     */
    private static boolean zipEntriesInsideDir(String zipFile, File destDir) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!isInsideDir(destDir, new File(destDir, entry.getName()))) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Copies <productDir>/<userId>/<name>/ into the working cache folder and rebuilds a Product
     * there. The template reads mould.ini from that same cache folder, because saved products
     * carry the template's files. Returns null when the source folder is missing or
     * restoreProductFromDisk fails. On a failed restore, both the cache folder and the source
     * folder go through recreateDir.
     */
    public Product loadProductFromFolder(String name) {
        String productionPath = AppConfig.productDir + UserInfo.getInstance().getUserId() + File.separator + name + File.separator;
        File productionDir = new File(productionPath);
        if (productionDir.exists()) {
            String draftPath = getProductCachePath();
            File draftDir = new File(draftPath);
            FileUtil.recreateDir(draftDir);
            FileUtil.recreateDir(draftPath);

            FileUtil.copyDirectory(productionPath, draftPath);
            Product product = new Product();
            product.setLocalPath(draftPath);
            ProductTemplate template = new ProductTemplate();
            template.setStatus(2);
            template.setLocalPath(draftPath);
            loadTemplateContent(template);
            product.setTemplate(template);
            if(restoreProductFromDisk(product)){
                return product;
            }else{
                FileUtil.recreateDir(new File(draftPath));
                FileUtil.recreateDir(new File(productionPath));
            }
        }
        return null;
    }

    /**
     * Rebuilds sections from content.ini in the product's local folder. Paragraphs become sections
     * in ini order, and one time section (type 5) is appended last. Returns false when the folder
     * is missing, the ini parses to null, or the template has no content. Sections added before a
     * false return stay in the product.
     */
    private static boolean restoreProductFromDisk(Product product) {
        ProductTemplate template = product.getTemplate();
        String localPath = product.getLocalPath();
        String iniContent = FileUtil.readTextFile(localPath + "/content.ini");
        // The existence check is on the folder at localPath; the ini text was already read above.
        File ini = new File(localPath);
        if(!ini.exists()){
            return false;
        }
        Gson gson = new Gson();
        ProductIni productIni = gson.fromJson(iniContent, ProductIni.class);
        if (null == productIni) {
            return false;
        }
        template.setId(productIni.getMouldId());
        product.setActId(productIni.getActId());
        product.setCreateFrom(productIni.getCreateFrom());

        ArrayList<ProductSection> sections = product.getSections();
        ArrayList<ProductTemplateParagraph> list = productIni.getParagraphInfo();
        for (ProductTemplateParagraph paragraphInfo : list) {
            ProductSection section = new ProductSection();
            section.convertByParagraph(paragraphInfo, localPath);
            sections.add(section);
            if (section.getSectionType() == 1) { // 标题
                product.setTitleName(section.getTextInfo());
            }
        }
        ProductTemplateContent content = template.getContent();
        if (null == content) {
            return false;
        }
        product.setBgColor(content.getBgColor());
        ProductImage bgImage = null;
        // Background and title images are created only when their heights in mould.ini are
        // positive. They take the template width and point at bgImage.jpg and bgtop.png in the
        // template folder. A height of 0 leaves them null.
        if (content.getBgImageHeight() > 0) {
            bgImage = new ProductImage();
            bgImage.setImageUrl(template.getLocalPath() + "bgImage.jpg");
            bgImage.setImageWidth(content.getMouldWidth());
            bgImage.setImageHeight(content.getBgImageHeight());
        }
        product.setBgImage(bgImage);
        ProductImage titleBg = null;
        if (content.getBgTopHeight() > 0) {
            titleBg = new ProductImage();
            titleBg.setImageUrl(template.getLocalPath() + "bgtop.png");
            titleBg.setImageWidth(content.getMouldWidth());
            titleBg.setImageHeight(content.getBgTopHeight());
        }
        product.setTitleBg(titleBg);
        // The time section gets its style from the template through applyTimeStyle, then its font
        // id and date flag from the ini, where 0 means show the date text. The same date font id
        // also becomes the product's font id.
        ProductSection section = new ProductSection();
        section.setSectionType(5); // 时间
        product.applyTimeStyle(template, section);
        section.setFontId(productIni.getDateTypefaceId());
        section.setNeedShowDateText(productIni.getNeedShowDateText() == 0);
        sections.add(section);
        product.setFontId(productIni.getDateTypefaceId());
        // Sets the static ProductSection.titleMarginTop from paragraph 0 of the template. Every
        // section shares this value, and each restore overwrites it.
        ProductSection.titleMarginTop = content.getParagraph(0).getMarginTop();
        return true;
    }

    /**
     * 发布作品，在新线程中执行
     */
    public void publishProduct(final Product product, final String zhezhiProductionLikeId, final PublishCallback callback) {

        // Runs the whole publish on a new thread, and every callback runs on that thread. The
        // steps, in order: check title, nickname and body for sensitive words; assemble the cache
        // folder and content.ini; zip it; make the screenshot, H5 screenshot and covers; create
        // the server record; upload five files; update the record; copy the folder to one named by
        // the server id. A failing step calls onError and stops.
        new Thread() {
            @Override
            public void run() {
                //检查敏感字
                String title = "";
                String nickName = "";
                StringBuilder sbContent = new StringBuilder();
                ArrayList<ProductSection> sections = product.getSections();
                // Only the last title section and the last author section count. All non-empty
                // body texts are joined with no separator into one string, which is checked in a
                // single request.
                for (ProductSection section : sections) {
                    String text = section.getTextInfo();
                    if (section.getSectionType() == 1) { // 标题
                        title = text;
                    } else if (section.getSectionType() == 2) { // 作者
                        nickName = text;
                    } else if(section.getSectionType() == 3){ // 正文
                        if(!TextUtils.isEmpty(text)) {
                            sbContent.append(text);
                        }
                    }
                }
                // onError codes used: 1 for local file work or an OSS client error, 2 for network
                // and OSS service errors, 3 for sensitive words (with a readable message), 4 when
                // the word check returns its server-error marker, 6 and 7 from the create call. A
                // null result here means the transport failed. An empty title skips the request
                // and passes.
                ArrayList<String> checkTitleResult = checkSensitiveWords(title);
                if (null == checkTitleResult) {
                    //check title network error
                    callback.onError(2, "checkTitleResult network");
                    return;
                } else {
                    if (checkTitleResult.size() > 0) {
                        if("!@error_&code_)server".equals(checkTitleResult.get(0))){
                            callback.onError(4, "!@error_&code_)server");
                        }else {
                            callback.onError(3, buildSensitiveMessage("标题", checkTitleResult));
                        }
                        return;
                    }
                }
                ArrayList<String> checkNickResult = checkSensitiveWords(nickName);
                if (null == checkNickResult) {
                    //check nick network error
                    callback.onError(2, "checkNickResult network");
                    return;
                } else {
                    if (checkNickResult.size() > 0) {
                        if("!@error_&code_)server".equals(checkNickResult.get(0))){
                            callback.onError(4, "!@error_&code_)server");
                        }else {
                            callback.onError(3, buildSensitiveMessage("昵称", checkNickResult));
                        }
                        return;
                    }
                }
                ArrayList<String> checkContentResult = checkSensitiveWords(sbContent.toString());
                if(null == checkContentResult){
                    //check content network error
                    callback.onError(2, "checkContentResult network");
                    return;
                }else{
                    if(checkContentResult.size() > 0){
                        if("!@error_&code_)server".equals(checkContentResult.get(0))){
                            callback.onError(4, "!@error_&code_)server");
                        }else {
                            callback.onError(3, buildSensitiveMessage("正文", checkContentResult));
                        }
                        return;
                    }
                }

                //准备数据
                String productPath = getProductCachePath();
                // Every file of this publish, and the zip, is written under this cache folder.
                FileUtil.recreateDir(productPath);

                String id = product.getTemplate().getId();
                String templatePath = AppConfig.templateDir + id + File.separator;
                File templateDir = new File(templatePath);
                if(!templateDir.exists()){
                    callback.onError(1, "templatePath not exists");
                    return;
                }
                //复制贴图
                FileUtil.copyDirectory(templatePath, productPath);
                //复制照片
                for (ProductSection section : sections) {
                    if (section.getSectionType() == 4) { // 图片段落
                        String filename = section.getImage().getImageUrl();
                        // The target is the photo's file name inside the cache folder. A photo at
                        // <cache>/p1.jpg maps to itself and is not copied; /sdcard/x/p1.jpg is
                        // copied in as p1.jpg.
                        String uploadPic = productPath + filename.substring(filename.lastIndexOf("/") + 1);
                        if (!uploadPic.equals(filename)) {
                            FileUtil.copyFile(filename, uploadPic);
                        }
                    }
                }

                //生成 content.ini
                ProductIni productIni = new ProductIni();
                productIni.setMouldId(id);
                productIni.setMouldSortId(product.getTemplate().getCategoryId());
                ArrayList<ProductTemplateParagraph> list = productIni.getParagraphInfo();
                // Same paragraph building as saveDraft. Here the author section sets only the
                // nickname and never the description, so the description comes from the title or
                // body.
                for (ProductSection section : sections) {
                    ProductTemplateParagraph paragraphInfo = new ProductTemplateParagraph();
                    paragraphInfo.convertByNoteSection(section);
                    if (section.getSectionType() != 5) {
                        list.add(paragraphInfo); // 时间section不需要
                    }
                    if (section.getSectionType() == 5) { // 时间
                        productIni.setDateTypefaceId(section.getFontId());
                        productIni.setNeedShowDateText(section.isNeedShowDateText() ? 0 : 1);
                        ProductTemplateParagraph productTemplateParagraph = new ProductTemplateParagraph();
                        productTemplateParagraph.convertByNoteSection(section);
                    } else if (section.getSectionType() == 1) { // 标题
                        //作品名称以标题为主，若标题为空，则作品名称为空
                        product.setTitleName(section.getTextInfo());
                        if (TextUtils.isEmpty(product.getProductDesc())) {
                            product.setProductDesc(section.getTextInfo());
                        }
                    } else if (section.getSectionType() == 2) { // 作者
                        product.setNickName(section.getTextInfo());

                    } else if (section.getSectionType() == 3) { // 正文
                        if (TextUtils.isEmpty(product.getProductDesc())) {
                            product.setProductDesc(section.getTextInfo());
                        }
                    }
                }

                try {
                    Gson gson = new Gson();
                    JSONObject jsonObject = new JSONObject(gson.toJson(productIni));
                    FileUtil.writeTextFile(productPath + "content.ini", jsonObject.toString());
                } catch (JSONException e) {
                    //create content.ini fail
                    callback.onError(1, "create content.ini fail");
                    return;
                }

                //工作目录压缩成zip包
                String zipFile = productPath + "product.zip";
                File zip = new File(zipFile);
                if (zip.exists()) {
                    if (!zip.delete()) {
                        //zipFile delete fail
                        callback.onError(1, "zipFile delete fail");
                        return;
                    }
                }
                ZipUtil.zipFile(productPath, zipFile, false, null);

                // The screenshot is copied into the cache folder and the product is pointed at the
                // copy, so the upload and the final folder copy use the cached file.
                String screenshot = productPath + "screenshot.jpeg";
                FileUtil.copyFile(product.getScreenshot().getImageUrl(), screenshot);
                product.getScreenshot().setImageUrl(screenshot);

                // The square tile is made from the rectangle tile's file. Publishing stops with
                // code 1 if either file is missing or the square factory returns null.
                ProductImage rectangleTileImage = ProductImageFactory.createRectangleTile(productPath, product);
                product.setRectangleCover(rectangleTileImage);
                ProductImage squareTileImage = ProductImageFactory.createSquareTile(productPath, rectangleTileImage.getImageUrl());
                product.setSquareCover(squareTileImage);

                if (!new File(rectangleTileImage.getImageUrl()).exists()
                        || null == squareTileImage || !new File(squareTileImage.getImageUrl()).exists()) {
                    //rectangleImage or squareImage create fail
                    callback.onError(1, "rectangleImage or squareImage create fail");
                    return;
                }
                ProductImage screenshotH5 = new ProductImage();
                screenshotH5.setImageUrl(productPath + "screenshotH5.jpeg");

                // H5截图最多取截图顶部2140像素
                if (product.getScreenshot().getImageHeight() > 2140) {
                    BitmapRegionDecoder newInstance = null;
                    Bitmap bitmap = null;
                    try {
                        newInstance = BitmapRegionDecoder.newInstance(screenshot, false);
                        Rect rect = new Rect();
                        rect.right = newInstance.getWidth();
                        rect.bottom = 2140;
                        bitmap = newInstance.decodeRegion(rect, new BitmapFactory.Options());
                        BitmapUtils.saveJpegFile(bitmap, screenshotH5.getImageUrl(), 100);
                        screenshotH5.setImageWidth(bitmap.getWidth());
                        screenshotH5.setImageHeight(bitmap.getHeight());
                    } catch (Exception e) {
                        //create screenshotH5 fail
                        callback.onError(1, "ScreenshotH5 create fail");
                        return;
                    } finally {
                        if (newInstance != null) {
                            newInstance.recycle();
                        }
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }

                } else {
                    FileUtil.copyFile(product.getScreenshot().getImageUrl(), screenshotH5.getImageUrl());
                    screenshotH5.setImageWidth(product.getScreenshot().getImageWidth());
                    screenshotH5.setImageHeight(product.getScreenshot().getImageHeight());
                }
                product.setScreenshotH5(screenshotH5);


                //createNote
                ApiService2 apiService = retrofit.create(ApiService2.class);
                Map<String, Object> params = new HashMap<>();
                String sys = DeviceUtil.getSystemName();
                String time = "" + System.currentTimeMillis();
                int user_id = UserInfo.getInstance().getUserId();
                String token = HashUtil.md5(user_id + HashUtil.md5(sys + time));

                params.put("sys", sys);
                params.put("user_id", user_id);
                params.put("t", time);
                params.put("token", token);
                params.put("cpid", ChannelUtil.getChannelCode());
                params.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
                params.put("ptype", DeviceUtil.getPhoneType());
                if (!TextUtils.isEmpty(zhezhiProductionLikeId)) {
                    params.put("production_id", zhezhiProductionLikeId);
                } else if (!TextUtils.isEmpty(product.getActId())) {
                    params.put("act_id", product.getActId());
                }
                if (!TextUtils.isEmpty(product.getCreateFrom())) {
                    params.put("create_from", product.getCreateFrom());
                }

                Call<ProductContent> call = apiService.saveProduction(params);
                // execute blocks this worker thread. Result "0" continues the publish. "7" ends
                // with code 7. "6" and every other value end with code 6. A null body or an
                // IOException ends with code 2.
                try {
                    ProductContent response = call.execute().body();
                    if (response != null) {
                        if("0".equals(response.getResult())){
                            // The new server id goes to callback.onFailure as soon as the record
                            // exists, before any upload, so the caller gets it even if a later
                            // step fails.
                            callback.onFailure(response.getId());
                            // 上传zip包和图片到OSS
                            PutObjectRequest putProduction = new PutObjectRequest(UrlBuilder.shareHost, response.getZip_url(), zipFile);
                            PutObjectRequest putScreenshot = new PutObjectRequest(UrlBuilder.shareHost, response.getBig_pic(), product.getScreenshot().getImageUrl());
                            PutObjectRequest putScreenshot2 = new PutObjectRequest(UrlBuilder.shareHost, response.getThumb_pic(), product.getScreenshotH5().getImageUrl());
                            PutObjectRequest putRectangleCover = new PutObjectRequest(UrlBuilder.shareHost, response.getSurface_pic(), product.getRectangleCover().getImageUrl());
                            PutObjectRequest putSquareCover = new PutObjectRequest(UrlBuilder.shareHost,response.getSquare_pic(), product.getSquareCover().getImageUrl());
                            try {
                                // Uploads run one after another, and the first exception skips the
                                // rest. A ClientException is reported as code 1 and a
                                // ServiceException as code 2, each with the exception message
                                // appended.
                                initOssClient();
                                ossClient.putObject(putProduction);
                                ossClient.putObject(putScreenshot);
                                ossClient.putObject(putScreenshot2);
                                ossClient.putObject(putRectangleCover);
                                ossClient.putObject(putSquareCover);
                            } catch (ClientException clientException) {
                                //ossClient fail
                                callback.onError(1, "ossClient local fail:" + clientException.getMessage());
                                return;
                            } catch (ServiceException serviceException) {
                                //ossClient fail
                                callback.onError(2, "ossClient service fail:" + serviceException.getMessage());
                                return;
                            }

                            //updateNote
                            Map<String, Object> updateNoteParams = new HashMap<>();
                            String sys2 = DeviceUtil.getSystemName();
                            String time2 = "" + System.currentTimeMillis();
                            String product_Id = response.getId();
                            // The update token adds the production id, md5(user_id + md5(sys + t)
                            // + production_id), and uses a fresh timestamp.
                            String token2 = HashUtil.md5(user_id + HashUtil.md5(sys2 + time2) + product_Id);
                            updateNoteParams.put("sys", sys2);
                            updateNoteParams.put("user_id", user_id);
                            updateNoteParams.put("t", time2);
                            updateNoteParams.put("token", token2);
                            updateNoteParams.put("production_id", product_Id);
                            String desc2 = product.getProductDesc();
                            // Example: a 25-character description is cut to its first 20
                            // characters plus "……". An all-space description becomes null and
                            // s_name is omitted. One of 20 characters or fewer is sent unchanged.
                            if (!TextUtils.isEmpty(desc2)) {
                                // 作品简介全为空格时置空
                                if (desc2.trim().length() == 0) {
                                    desc2 = null;
                                } else if (desc2.length() > 20) {
                                    // 截取前20个字符
                                    desc2 = desc2.substring(0, 20) + "……";
                                }
                            }
                            if (!TextUtils.isEmpty(desc2)) {
                                updateNoteParams.put("s_name", desc2);
                            }
                            if (!TextUtils.isEmpty(product.getNickName())) {
                                updateNoteParams.put("s_author", product.getNickName());
                            }
                            updateNoteParams.put("model_id", product.getTemplate().getId());

                            ProductImage screenshot2 = product.getScreenshot();
                            // Sizes are sent as width_height, for example "1080_4000" for the
                            // screenshot. surface_size uses the rectangle cover's own size.
                            updateNoteParams.put("s_size", screenshot2.getImageWidth() + "_" + screenshot2.getImageHeight());
                            ProductImage rectangleImage = product.getRectangleCover();
                            updateNoteParams.put("surface_size", rectangleImage.getImageWidth() + "_" + rectangleImage.getImageHeight());

                            // Mapping for ziku_list: an empty id becomes "-1", any id starting
                            // with import_font_ becomes "-2", and other ids are sent unchanged.
                            String fontId = product.getFontId();
                            if (TextUtils.isEmpty(fontId)) {
                                fontId = "-1";
                            }
                            if (fontId.startsWith("import_font_")) {
                                fontId = "-2";
                            }
                            updateNoteParams.put("ziku_list", fontId);
                            updateNoteParams.put("is_upthumb", 1);
                            updateNoteParams.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
                            updateNoteParams.put("ptype", DeviceUtil.getPhoneType());

                            ProductContent productContent = apiService.updateProduction(updateNoteParams).execute().body();
                            // Only result "0" counts as success; a null body or any other result
                            // gives code 2.
                            if (null != productContent && productContent.getResult().equals("0")) {
                                // On success the cache folder is copied to
                                // <productDir>/<userId>/<serverId>/ and then goes through
                                // recreateDir. The screenshot and cover paths are pointed at fixed
                                // file names in the new folder. The draft folder and the image
                                // cache folder also go through recreateDir.
                                String path5 = AppConfig.productDir + UserInfo.getInstance().getUserId() + File.separator + response.getId() + File.separator;
                                product.setLocalPath(path5);
                                FileUtil.recreateDir(new File(path5));
                                FileUtil.copyDirectory(productPath, path5);
                                FileUtil.recreateDir(new File(productPath));

                                product.getScreenshot().setImageUrl(path5 + "screenshot.jpeg");
                                product.getRectangleCover().setImageUrl(path5 + "rectangleTileImage.png");
                                product.getSquareCover().setImageUrl(path5 + "squareTileImage.png");
                                String path6 = AppConfig.productDir + UserInfo.getInstance().getUserId() + File.separator + "draft" + File.separator;
                                FileUtil.recreateDir(new File(path6));
                                FileUtil.recreateDir(new File(AppConfig.imageCacheDir));
                                product.setShareUrl(productContent.getH_url());

                                // Rebuilds the product's font map with one entry per distinct
                                // section font id, skipping photo sections. "-1" gets an entry
                                // with id -1 and a fixed name. "-2" takes the section's own font
                                // name. Any other id is looked up in LocalFontDao for the current
                                // user and left out if not found.
                                HashMap<String, FontDetailItem> fonts = product.getFonts();
                                fonts.clear();
                                for (ProductSection section : sections) {
                                    if (section.getSectionType() == 4) { // 图片段落没有字体
                                        continue;
                                    }
                                    String _fontId = section.getFontId();
                                    if (!fonts.containsKey(_fontId)) {
                                        if ("-1".equals(_fontId)) {
                                            FontDetailItem defaultFont = new FontDetailItem();
                                            defaultFont.setZiku_id(Integer.valueOf("-1"));
                                            defaultFont.setZiku_name("不仅仅是喜欢");
                                            fonts.put(_fontId, defaultFont);
                                        } else if ("-2".equals(_fontId)) {
                                            FontDetailItem defaultFont = new FontDetailItem();
                                            defaultFont.setZiku_id(Integer.valueOf("-2"));
                                            defaultFont.setZiku_name(section.getFontName());
                                            fonts.put(_fontId, defaultFont);
                                        } else {
                                            FontDetailItem systemFont = LocalFontDao.getInstance().getFont("" + UserInfo.getInstance().getUserId(), _fontId);
                                            if (null != systemFont) {
                                                fonts.put(_fontId, systemFont);
                                            }
                                        }
                                    }
                                }
                                // onSuccess receives the create response, not the update response;
                                // the share URL from the update is already set on the product.
                                callback.onSuccess(response);
                            } else {
                                //updateNote fail
                                callback.onError(2, "updateNote onFailure");
                            }
                        }else if("6".equals(response.getResult())){
                            //fail
                            callback.onError(6, "createNote id error");
                        }else if("7".equals(response.getResult())){
                            //fail 拉黑用户
                            StringBuilder sb = new StringBuilder();
                            sb.append("你被管理员请喝茶呢");
                            String date = response.getDate();
                            if(!TextUtils.isEmpty(date)){
                                long remainMillis = Long.valueOf(date) - System.currentTimeMillis();
                                int min = (int) (remainMillis / 1000 / 60);
                                int sec = (int) (remainMillis / 1000 % 60);
                                sb.append("，还有").append(min).append("分钟").append(sec).append("秒结束");
                            }
                            callback.onError(7, sb.toString());
                        } else {
                            //fail
                            callback.onError(6, "createNote other code id error");
                        }
                    } else {
                        //createNote error
                        callback.onError(2, "createNote network error");
                    }
                } catch (IOException e) {
                    //createNote error
                    callback.onError(2, "createNote network error");
                }
            }
        }.start();

    }

    /**
     * Joins the words with 、 inside curly quotes, after a prefix naming the field. For type 标题 and
     * words [a, b] the result is 输入标题中含有敏感词“a、b”.
     */
    private String buildSensitiveMessage(String type, ArrayList<String> result){
        StringBuilder sb = new StringBuilder();
        sb.append("输入").append(type).append("中含有敏感词").append("\u201c");
        for(int i=0; i<result.size(); i++){
            sb.append(result.get(i));
            if(i != result.size()-1){
                sb.append("、");
            }
        }
        sb.append("\u201d");
        return sb.toString();
    }

    private ArrayList<String> checkSensitiveWords(String content){
        if(TextUtils.isEmpty(content)){
            //内容为空,无需检测
            return new ArrayList<>();
        }
        ArrayList<String> sensitiveWrods = null;
        ApiService2 apiService = retrofit.create(ApiService2.class);
        String sys = DeviceUtil.getSystemName();
        String time = "" + System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put("content", content);
        params.put("sys", sys);
        params.put("t", time);
        String token = HashUtil.md5("test_words" + HashUtil.md5(sys + time));
        params.put("token", token);
        params.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        params.put("ptype", DeviceUtil.getPhoneType());
        Call<CheckWordResponse> call = apiService.checkWords(params);
        try {
            CheckWordResponse body = call.execute().body();
            if(null != body){
                // An entry counts as flagged when its first result's label is not "normal" or its
                // suggestion is not "pass"; the entry's content text is then added. Entries with
                // no results are ignored.
                if(body.getCode() == 200){
                    sensitiveWrods = new ArrayList<>();
                    ArrayList<CheckWordContent> results = body.getData();
                    if(null == results || results.size() == 0){
                        return new ArrayList<>();
                    }else{
                        for(CheckWordContent checkWordContent : results){
                            ArrayList<CheckWordContentResult> containResult = checkWordContent.getResults();
                            if (null != containResult && containResult.size() > 0) {
                                CheckWordContentResult checkWordContentResult = containResult.get(0);
                                if (null != checkWordContentResult
                                        && (!"normal".equals(checkWordContentResult.getLabel()) // 非敏感词时 label = normal
                                        || !"pass".equals(checkWordContentResult.getSuggestion()))
                                        ) {
                                    if (null == sensitiveWrods) {
                                        sensitiveWrods = new ArrayList<>();
                                    }
                                    sensitiveWrods.add(checkWordContent.getContent());
                                }
                            }
                        }
                    }
                }else{
                    //server error
                    sensitiveWrods = new ArrayList<>();
                    sensitiveWrods.add("!@error_&code_)server");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sensitiveWrods;
    }

    /**
     * Results of publishProduct. onSuccess carries the create response after the update succeeds.
     * onError carries a numeric code and message for the failing step. onFailure carries the
     * server id once the record is created. All three are called on the publish thread.
     */
    public interface PublishCallback {
        void onSuccess(ProductContent productContent);
        void onError(int errorCode, String errMsg);
        void onFailure(String errMsg);
    }

    /**
     * 获取分区列表
     */
    public void fetchFontSubjects(final ResultCallback<ArrayList<FontSubjectBean>> callback) {
        // Fetches the server time first, blocking this thread, and falls back to the device clock
        // when that returns -1. Both "t" and the token use that one value: md5("get_zikusubject" +
        // md5(sys + t)). Success is posted to the main thread only for a result-ok body with a
        // list; every other outcome posts onFailure("").
        new Thread() {
            @Override
            public void run() {
                long serverTime = ProductManager.getInstance().fetchServerTime();
                if (serverTime == -1) {
                    serverTime = System.currentTimeMillis();
                }
                ApiService2 apiService = retrofit.create(ApiService2.class);
                String sys = DeviceUtil.getSystemName();
                Map<String, Object> params = new HashMap<>();
                params.put("c", "Paybasic");
                params.put("a", "get_zikusubject");
                params.put("sys", sys);
                params.put("t", serverTime);
                String token = HashUtil.md5("get_zikusubject" + HashUtil.md5(sys + serverTime));
                params.put("token", token);
                params.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
                params.put("ptype", DeviceUtil.getPhoneType());
                Call<ResultInfo<ArrayList<FontSubjectBean>>> call = apiService.getFontSubjects(params);
                try {
                    ResultInfo<ArrayList<FontSubjectBean>> body = call.execute().body();
                    if (body != null && body.isResultOk()) {
                        final ArrayList<FontSubjectBean> list = body.getInfo();
                        if (list != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(list);
                                }
                            });
                            // Returning here keeps the fallback failure post below from also
                            // firing after a success.
                            return;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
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
     * 获取分区的字体列表
     */
    public void fetchCommodityFonts(final String userId, final String subjectId, final int page, final ResultCallback<ArrayList<FontDetailItem>> callback) {
        // Same flow as fetchFontSubjects, for one page of one subject. The token is md5(userId +
        // md5(sys + t + subjectId) + "commodity_subject"), and the page number is sent as a
        // string.
        new Thread() {
            @Override
            public void run() {
                long serverTime = ProductManager.getInstance().fetchServerTime();
                if (serverTime == -1) {
                    serverTime = System.currentTimeMillis();
                }
                ApiService2 apiService = retrofit.create(ApiService2.class);
                String sys = DeviceUtil.getSystemName();
                Map<String, Object> params = new HashMap<>();
                params.put("c", "Paybasic");
                params.put("a", "commodity_subject");
                params.put("sys", sys);
                params.put("t", serverTime);
                params.put("user_id", userId);
                params.put("sub_id", subjectId);
                params.put("page", "" + page);
                String token = HashUtil.md5(userId + HashUtil.md5(sys + serverTime + subjectId) + "commodity_subject");
                params.put("token", token);
                params.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
                params.put("ptype", DeviceUtil.getPhoneType());
                Call<ResultInfo<ArrayList<FontDetailItem>>> call = apiService.getFontDetails(params);
                try {
                    ResultInfo<ArrayList<FontDetailItem>> body = call.execute().body();
                    if (body != null && body.isResultOk()) {
                        final ArrayList<FontDetailItem> list = body.getInfo();
                        if (list != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(list);
                                }
                            });
                            return;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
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
     * 获取我的字库列表
     */
    public void fetchMyFonts(final String userId, final ResultCallback<ArrayList<FontDetailItem>> callback) {
        // Same flow, with token md5(userId + md5(sys + t) + "get_myziku"). Before posting, each
        // font's state is set to the level name of its ttf level, on this worker thread.
        new Thread() {
            @Override
            public void run() {
                long serverTime = ProductManager.getInstance().fetchServerTime();
                if (serverTime == -1) {
                    serverTime = System.currentTimeMillis();
                }
                ApiService2 apiService = retrofit.create(ApiService2.class);
                String sys = DeviceUtil.getSystemName();
                Map<String, Object> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("sys", sys);
                params.put("t", serverTime);
                String token = HashUtil.md5(userId + HashUtil.md5(sys + serverTime) + "get_myziku");
                params.put("token", token);
                params.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
                params.put("ptype", DeviceUtil.getPhoneType());
                Call<ResultInfo<ArrayList<FontDetailItem>>> call = apiService.getMyFontList(params);
                try {
                    ResultInfo<ArrayList<FontDetailItem>> body = call.execute().body();
                    if (body != null && body.isResultOk()) {
                        final ArrayList<FontDetailItem> list = body.getInfo();
                        if (list != null) {
                            updateFontStates(list);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(list);
                                }
                            });
                            return;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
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
     * 获取我的订单列表
     */
    public void fetchMyOrders(final int page, final String userId, final ResultCallback<ArrayList<MainMyFontsWrittenItem>> callback) {
        // Same flow, with page and token md5(userId + md5(sys + t) + "get_myorders"). A body with
        // a list that is not result-ok also fails.
        new Thread() {
            @Override
            public void run() {
                long serverTime = ProductManager.getInstance().fetchServerTime();
                if (serverTime == -1) {
                    serverTime = System.currentTimeMillis();
                }
                ApiService2 apiService = retrofit.create(ApiService2.class);
                String sys = DeviceUtil.getSystemName();
                Map<String, Object> params = new HashMap<>();
                params.put("page", page);
                params.put("user_id", userId);
                params.put("sys", sys);
                params.put("t", serverTime);
                String token = HashUtil.md5(userId + HashUtil.md5(sys + serverTime) + "get_myorders");
                params.put("token", token);
                params.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
                params.put("ptype", DeviceUtil.getPhoneType());
                Call<ResultInfo<ArrayList<MainMyFontsWrittenItem>>> call = apiService.getMyOrders(params);
                try {
                    ResultInfo<ArrayList<MainMyFontsWrittenItem>> body = call.execute().body();
                    if (null != body) {
                        final ArrayList<MainMyFontsWrittenItem> list = body.getInfo();
                        if (list != null && body.isResultOk()) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(list);
                                }
                            });
                            return;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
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
     * 获取订单详情
     */
    public void fetchOrderDetail(String userId, String orderNumber, final ResultCallback<MainMyFontsWrittenItem> callback) {
        // Builds a one-off Retrofit with DecryptInterceptor for this call, against the same host
        // as retrofit. The token md5(userId + md5(sys + t) + "get_orderdetail") is also stored in
        // the global AppConfig.extraKey before the request is queued, and the next call overwrites
        // it. Parameters pass through HttpUtil.encodeParams(false, ...).
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new DecryptInterceptor());
        ApiService2 apiService = new Retrofit.Builder().baseUrl(AppConfig.serverUrl("https://hw.font-app.example/")).addConverterFactory(GsonConverterFactory.create()).client(builder.build()).build().create(ApiService2.class);
        String sys = DeviceUtil.getSystemName();
        String timestamp = System.currentTimeMillis() + "";
        String extraKey = HashUtil.md5(userId + HashUtil.md5(sys + timestamp) + "get_orderdetail");
        AppConfig.extraKey = extraKey;

        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("sys", sys);
        params.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        params.put("ptype", DeviceUtil.getPhoneType());
        params.put("t", timestamp);
        params.put("ordernum", orderNumber);
        params.put("token", extraKey);
        Call<ResultInfo<ArrayList<MainMyFontsWrittenItem>>> call = apiService.getOrderDetail(HttpUtil.encodeParams(false, params));
        call.enqueue(new Callback<ResultInfo<ArrayList<MainMyFontsWrittenItem>>>() {
            @Override
            public void onResponse(Call<ResultInfo<ArrayList<MainMyFontsWrittenItem>>> call, Response<ResultInfo<ArrayList<MainMyFontsWrittenItem>>> response) {
                ResultInfo<ArrayList<MainMyFontsWrittenItem>> body = response.body();
                if (null != body) {
                    ArrayList<MainMyFontsWrittenItem> orderDetailList = body.getInfo();
                    // Only the first item is used. Its fields are copied under the names other
                    // code reads: the ttf URL wrapped in a one-element list, order date, creator
                    // id, author name, and the level name. A missing or empty list passes the
                    // server message to onFailure.
                    if (orderDetailList != null && orderDetailList.size() > 0 && orderDetailList.get(0) != null) {
                        MainMyFontsWrittenItem item = orderDetailList.get(0);
                        ArrayList<String> urls = new ArrayList<String>();
                        urls.add(item.getTtf_url());
                        item.setTtfurl(urls);
                        item.setOrderTime(item.getOrder_date());
                        item.setCreateUserId(item.getUser_id());
                        item.setAuthor(item.getUser_name());
                        item.setZiku_state(getLevelName(item.getTtf_level()));
                        callback.onSuccess(item);
                    } else {
                        callback.onFailure(body.getMsg());
                    }
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<ResultInfo<ArrayList<MainMyFontsWrittenItem>>> call, Throwable t) {
                // On transport failure the exception message is passed through, and it may be
                // null.
                callback.onFailure(t.getMessage());
            }
        });
    }

    /**
     * Pages event products by last_id and last_date. Numbers are sent as strings, and t is the
     * device clock with no token. onFailure gets the server message when info is null, an empty
     * string when the body is null, and the exception message on transport failure.
     */
    public void fetchEvents(int userId, int actId, String lastId, String lastDate, int type, final ResultCallback<EventBean> callback) {
        ApiService2 apiService = retrofit.create(ApiService2.class);
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId + "");
        params.put("act_id", actId + "");
        params.put("last_id", lastId);
        params.put("last_date", lastDate);
        params.put("type", type + "");
        params.put("sys", DeviceUtil.getSystemName());
        params.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        params.put("ptype", DeviceUtil.getPhoneType());
        params.put("t", System.currentTimeMillis() + "");
        Call<ResultInfo<EventBean>> call = apiService.getActivityProducts(params);
        call.enqueue(new Callback<ResultInfo<EventBean>>() {
            @Override
            public void onResponse(Call<ResultInfo<EventBean>> call, Response<ResultInfo<EventBean>> response) {
                ResultInfo<EventBean> body = response.body();
                if (body != null) {
                    EventBean eventBean = body.getInfo();
                    if (null != eventBean) {
                        callback.onSuccess(eventBean);
                    } else {
                        callback.onFailure(body.getMsg());
                    }
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<ResultInfo<EventBean>> call, Throwable t) {
                callback.onFailure(t.getMessage());
            }
        });
    }

    public void fetchProduction(String productionId, final ResultCallback<ProductionItem> callback) {
        // Uses the font-store client. A TreeMap keeps keys sorted, so addCommonParams and then
        // addSign work on the parameters in key order. The signed map is encoded with
        // encodeParams(true, ...). isConnectionOk decides success; otherwise the numeric code
        // becomes the failure text.
        FontApiService apiService = fzRetrofit.create(FontApiService.class);
        Map<String, Object> params = new TreeMap<>();
        params.put("userId", "" + UserInfo.getInstance().getUserId());
        params.put("productionId", productionId);
        HttpUtil.addCommonParams(params);
        HttpUtil.addSign(params);
        Call<CommonResponse<ProductionItem>> call = apiService.getProductionDetail(HttpUtil.encodeParams(true, params));
        call.enqueue(new Callback<CommonResponse<ProductionItem>>() {
            @Override
            public void onResponse(Call<CommonResponse<ProductionItem>> call, Response<CommonResponse<ProductionItem>> response) {
                CommonResponse<ProductionItem> body = response.body();
                if (body != null) {
                    if (body.isConnectionOk()) {
                        callback.onSuccess(body.data);
                    } else {
                        callback.onFailure(body.code + "");
                    }
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<ProductionItem>> call, Throwable t) {
                callback.onFailure("");
            }
        });
    }

    /**
     * 获取服务器时间
     */
    long fetchServerTime() {
        // Blocking call; the shown callers run it on their own worker threads. The token is the
        // md5 of a fixed string with no timestamp. Returns the parsed milliseconds, or -1 when the
        // body is missing, not result-ok or empty, or the request throws IOException. Long.valueOf
        // throws NumberFormatException for non-numeric text.
        ApiService2 apiService = retrofit.create(ApiService2.class);
        Map<String, Object> params = new HashMap<>();
        String token = HashUtil.md5("get_msectime");
        params.put("token", token);
        Call<ResultInfo<String>> call = apiService.getServerTime(params);
        try {
            ResultInfo<String> body = call.execute().body();
            if (body != null && body.isResultOk()) {
                String info = body.getInfo();
                if (!TextUtils.isEmpty(info)) {
                    return Long.valueOf(info);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    private void updateFontStates(ArrayList<FontDetailItem> writtenFonts) {
        for (FontDetailItem item : writtenFonts) {
            item.setZiku_state(getLevelName(item.getTtf_level()));
        }
    }

    /**
     * Every item's author is set to the logged-in user's phone number. The level text is parsed as
     * an integer, so "2" gives 中级; an empty level leaves the state unchanged.
     */
    private void updateWrittenAuthors(List<MainMyFontsWrittenItem> writtenFonts) {
        for (MainMyFontsWrittenItem item : writtenFonts) {
            item.setAuthor(UserInfo.getInstance().getPhoneNumber());
            if (!TextUtils.isEmpty(item.getTtflevel())) {
                item.setZiku_state(getLevelName(Integer.valueOf(item.getTtflevel())));
            }
        }
    }

    /**
     * Holds the activity through a WeakReference, so a pending download does not keep a closed
     * activity in memory. If the activity is gone, completion does nothing: no date is saved, the
     * dialog is not dismissed, and nothing opens.
     */
    private static class FontDownloadListener extends DownloadListener {
        WeakReference<Activity> activityRef;
        String productId;
        long updateDate;

        FontDownloadListener(Activity activity, String productId, long updateDate) {
            this.activityRef = new WeakReference<>(activity);
            this.productId = productId;
            this.updateDate = updateDate;
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // The date is saved before opening. downloadFontPackage compares against this key on
            // the next call to decide whether the file can be reused.
            PreferencesUtil.putLong(activity, "product_update_date_" + productId, updateDate);
            PdfProgressDialogHelper.getInstance().dismiss();
            // Opens the file at the path the download task wrote to, which is the filePath set in
            // downloadFontPackage.
            ProductManager.getInstance().openProductForEdit(activity, task.getPath(), productId);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            if (activityRef.get() == null) {
                return;
            }
            // On error only a toast and a dismiss happen; no date is saved, so the next call
            // downloads again.
            ToastUtil.showRes(R.string.network_bad);
            PdfProgressDialogHelper.getInstance().dismiss();
        }
    }

    /**
     * Opens a product package stored at <productDir>/<productId>/<fontName>.zip, downloading it
     * first unless a usable copy exists. The local copy is reused only when it is non-empty,
     * updateDate is positive, and updateDate is not later than the saved date, so updateDate 0
     * never reuses it. With no URL nothing happens; with no network a toast is shown.
     */
    public void downloadFontPackage(Activity activity, String productId, String fontName, long updateDate, String fontUrl) {
        String filePath = AppConfig.productDir + productId + "/" + fontName + ".zip";
        File file = new File(filePath);
        // The path must resolve inside productDir; otherwise the method returns silently.
        if (!isInsideDir(new File(AppConfig.productDir), file)) {
            return;
        }
        // Keyed by fontName, which matches the key FontDownloadListener writes, because the
        // listener is built with fontName as its product id. fontName is also the production id
        // given to openProductForEdit.
        long lastDate = PreferencesUtil.getLong(activity, "product_update_date_" + fontName, 0);
        if (file.exists() && file.length() > 0 && updateDate > 0 && updateDate <= lastDate) {
            //本地宝贝
            openProductForEdit(activity, filePath, fontName);
        } else {
            if (!StringUtil.isEmpty(fontUrl)) {
                //云端宝贝
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    ToastUtil.showRes(R.string.network_bad);
                } else {
                    PdfProgressDialogHelper.getInstance().show(activity, "字说配置下载中…", false, false, null, null);
                    // setForceReDownload makes FileDownloader fetch the file again even when it
                    // already exists at filePath, and the Referer header is sent with the request.
                    FileDownloader.getImpl()
                            .create(fontUrl)
                            .addHeader("Referer", "https://zz.font-app.example")
                            .setPath(filePath)
                            .setForceReDownload(true)//强制执行下载
                            .setListener(new FontDownloadListener(activity, fontName, updateDate)).start();
                }
            }
        }
    }

    // 检查本地字体是否与服务器一致，过期或缺失的记录会被删除
    public void checkLocalFonts(ArrayList<TypefaceBean> list) {
        // Calls isLocalFontReady on every entry for its side effects: outdated or orphaned records
        // and files are deleted. Only ready fonts are logged.
        if(list == null || list.size() == 0)   return;
        for (TypefaceBean info : list) {
            if (isLocalFontReady(info.getZikuId(), info.getZikuName(), info.getDate())) {
                Logger.logError("dev_b","jumpToEditProduction isLocalFontExist : true");
            }
        }
    }

    /**
     * Same as checkLocalFonts for a production's font list; each date string is first parsed to
     * milliseconds.
     */
    public void checkProductionFonts(ArrayList<ProductionItem.ProductionItemFontInfo> fontInfo){
      if(fontInfo == null || fontInfo.size() == 0)   return;
      for (ProductionItem.ProductionItemFontInfo info : fontInfo){
          if (isLocalFontReady(info.fontId, info.fontName, NumberFormatUtil.parseDateMillis(info.date))) {
              Logger.logError("dev_b","jumpToEditProduction isLocalFontExist : true");
          }
      }
    }

    /**
     * Extracts the package into the user's product folder, then starts ProductEditActivity with a
     * Product that carries only the id. If extraction fails, a toast is shown instead.
     */
    public void openProductForEdit(Activity activity, String zipFile, String productionId){
        final boolean result = ProductManager.getInstance().unzipProduct(productionId, zipFile);
        if (result) {
            Product product = new Product();
            product.setProductId(productionId);
            Intent intent = new Intent(activity, ProductEditActivity.class);
            intent.putExtra("product", product);
            activity.startActivity(intent);
        } else {
            ToastUtil.show("处理失败，请过一会儿再试");
        }
    }

    /**
     * Returns true only when the font has a database record for the current user, its file
     * <downloadTtfDir>/<zikuName>.ttf exists, and zikuDate is not later than a non-zero saved
     * <zikuId>_date. A newer server date deletes the record and the file. A missing file deletes
     * the record. No record deletes any leftover file. Example: saved 1000, server 900 gives true;
     * server 1200 removes both and gives false.
     */
    private boolean isLocalFontReady(String zikuId, String zikuName, long zikuDate){
        FontDetailItem defaultFont = new FontDetailItem();
        // zikuId must parse as an integer; the id is normalized through this parse before the
        // database lookup.
        defaultFont.setZiku_id(Integer.parseInt(zikuId));
        String userId = "" + UserInfo.getInstance().getUserId();
        String fileDest = StoragePaths.getDownloadTtfDir() + zikuName + ".ttf";
        FontDetailItem localFont = LocalFontDao.getInstance().getFont(userId, defaultFont.getZiku_id() + "");
        if (null != localFont) {
            Logger.logError("dev_b", "updateFontFileStatus 数据库已记录 localFont:" + localFont.toString());
            try {
                File file = new File(fileDest);
                if (file.exists()) {
                    long dateLast = PreferencesUtil.getLong(MainApplication.getInstance(), zikuId + "_date", 0);
                    if (zikuDate <= dateLast && dateLast != 0) {
                        return true;
                    } else {
                        Logger.logError("dev_b", "updateFontFileStatus 数据库已记录 但服务器已更新文件，执行删除记录,fontInfo.getDate():" + zikuDate + ",dateLast:" + dateLast);
                        LocalFontDao.getInstance().deleteFont(userId, localFont);
                        if (file.exists() && !file.delete()) {
                            Logger.logError("dev_b", "updateFontFileStatus delete error");
                        }
                        return false;
                    }
                } else {
                    Logger.logError("dev_b", "updateFontFileStatus 数据库已记录 但文件不存在，执行删除记录,fileDest:" + fileDest);
                    LocalFontDao.getInstance().deleteFont(userId, localFont);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.logError("dev_b", "updateFontFileStatus 数据库未记录,fileDest:" + fileDest);
            File file1 = new File(fileDest);
            if (file1.exists() && !file1.delete()) {
                Logger.logError("dev_b", "updateFontFileStatus delete error");
            }
        }
        return false;
    }

    /**
     * Shows a confirmation dialog. The button labeled 取消 only dismisses it. The red 确认 button
     * calls PersonalLogic.deleteProduction, then on the UI thread dismisses the dialog and
     * reports. onSuccess(productId) needs success true, a non-null response with a result, and
     * isSuccess; any other outcome gives onFailure("").
     */
    public void confirmDeleteProduction(final Activity activity, final String productId, final int deleteType, final ResultCallback<String> callback) {
        new ConfirmDialog.ConfirmDialogBuilder(activity)
                .setTitleRes(R.string.tip_dlg_title)
                .setMessage("确认要删除字说么，一旦删除，不可找回哦", Gravity.CENTER)
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButtonRed("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        PersonalLogic.getInstance().deleteProduction(deleteType, productId, new PersonalCallback() {
                            @Override
                            public void onDeleteFinished(final boolean success, final CommRequestResponse response) {
                                super.onDeleteFinished(success, response);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        if (success && response != null && response.result != null) {
                                            if (response.isSuccess()) {
                                                callback.onSuccess(productId);
                                            } else {
                                                callback.onFailure("");
                                            }
                                        } else {
                                            callback.onFailure("");
                                        }
                                    }
                                });
                            }
                        });
                    }
                }, true).setCancelable(true).build().show();
    }

    /**
     * On a new thread, queries the like status first, and is_good "0" is posted as success. Any
     * other value sends a second, token-signed request through likeProduction, which succeeds only
     * if its is_good is "0". A null first response, or any other outcome, posts onFailure("").
     */
    public void requestLikeStatus(final String productionId, final String userId, final ResultCallback<DianZanBean> callback) {
        new Thread() {
            @Override
            public void run() {
                final DianZanBean dianZanBean = queryLikeStatus(productionId, userId);
                if (null != dianZanBean) {
                    if ("0".equals(dianZanBean.is_good)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(dianZanBean);
                            }
                        });
                        return;
                    } else {
                        final DianZanBean dianZanBean2 = requestLikeStatusWithToken(productionId, userId);
                        if (null != dianZanBean2 && "0".equals(dianZanBean2.is_good)) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(dianZanBean2);
                                }
                            });
                            return;
                        }
                    }
                }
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
     * Unsigned status query with production and user ids and TimeUtil's timestamp. Returns null on
     * a null body or IOException.
     */
    private DianZanBean queryLikeStatus(String productionId, String userId) {
        ApiService2 apiService = retrofit.create(ApiService2.class);
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("production_id", productionId);
        String timestamp = "" + TimeUtil.getCurrentTime();
        params.put("t", timestamp);
        String sys = DeviceUtil.getSystemName();
        params.put("sys", sys);
        params.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        params.put("ptype", DeviceUtil.getPhoneType());
        Call<DianZanBean> call = apiService.getLikeState(params);
        try {
            DianZanBean bean = call.execute().body();
            if (null != bean) {
                return bean;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The token is md5(productionId + md5(userId + sys) + t), where t matches the timestamp sent
     * as "t". Returns null on a null body or IOException.
     */
    private DianZanBean requestLikeStatusWithToken(String productionId, String userId) {
        ApiService2 apiService = retrofit.create(ApiService2.class);
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("production_id", productionId);
        String timestamp = "" + TimeUtil.getCurrentTime();
        params.put("t", timestamp);
        String token = HashUtil.md5(productionId + HashUtil.md5(userId + DeviceUtil.getSystemName()) + timestamp);
        params.put("token", token);
        params.put("sys", DeviceUtil.getSystemName());
        params.put("clientSW", AppUtil.getVersionName(MainApplication.getInstance()));
        params.put("ptype", DeviceUtil.getPhoneType());
        Call<DianZanBean> call = apiService.likeProduction(params);
        try {
            DianZanBean bean = call.execute().body();
            if (null != bean) {
                return bean;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Maps 1 to 7 to level names; any other value, such as 0 or 8, falls to the same text as 7.
     * Example: 3 gives 高级.
     */
    private String getLevelName(int ttfLevel) {
        String levelName;
        switch (ttfLevel) {
            case 1:
                levelName = "初级";
                break;
            case 2:
                levelName = "中级";
                break;
            case 3:
                levelName = "高级";
                break;
            case 4:
                levelName = "体验1级";
                break;
            case 5:
                levelName = "体验2级";
                break;
            case 6:
                levelName = "体验3级";
                break;
            case 7:
                levelName = "活动字体";
                break;
            default:
                levelName = "活动字体";
                break;
        }
        return levelName;
    }


}
