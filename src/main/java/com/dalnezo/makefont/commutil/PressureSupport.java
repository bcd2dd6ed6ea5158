/*
 * Decides whether the device reports touch pressure and rescales raw pressure values for drawing.
 * isPressSupported tries sources in order: a flag stored in FontConfig, a fixed list of
 * Build.PRODUCT values, the TouchForceManager API, and the Spen SDK. As a side effect it sets
 * forcePressEnabled and spenEnabled, which scalePressure reads later, so isPressSupported needs to
 * run before scalePressure. checkPressFromServer asks a server on a background thread and stores
 * the answer in the FontConfig flag that isPressSupported checks first. A single lazily created
 * instance is shared through getInstance.
 */
package com.dalnezo.makefont.commutil;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.commbean.HttpRequestResult;
import com.dalnezo.makefont.commbean.PressCheckenable;
import com.dalnezo.makefont.commutil.http.BasicNameValuePair;
import com.dalnezo.makefont.commutil.http.NameValuePair;
import com.huawei.android.hardware.hwtouchweight.TouchForceManager;
import com.huawei.android.util.NoExtAPIException;
import com.samsung.android.sdk.pen.Spen;

import java.util.ArrayList;
import java.util.List;

public class PressureSupport {
    /**
     *  true 表示系统支持压感功能， false 表示系统不支持压感功能
     */
    private boolean forcePressEnabled;
    /**
     * Set only by the Spen branch of isPressSupported. When true, scalePressure divides by 3 any
     * pressure that does not take the square-root path.
     */
    public boolean spenEnabled;

    // 按 Build.PRODUCT 判断支持压感的机型
    private static final String[] pressSupportedModels ={
			"P839A01PTP", "P852A01", "CRR-UL20", "P996A03", "capricorn",
            "GN9011", "meizu_PRO6", "meizu_PRO6Plus", "Great", "Grace", "Grace R",
            "Gr3at", "Gr3at", "SM-N950",
			"lt033gzc",
			"EVR-AL00"
    };
    /**
     * Null when the TouchForceManager could not be built; isPressSupported then skips that source.
     */
    private TouchForceManager touchForceManager;
    /**
     * Only products that are in the array and also appear in this comma-separated string turn on
     * forcePressEnabled. The test is a substring search, so "CRR-UL20" turns it on, while
     * "P852A01" is reported as supported but leaves it false.
     */
    private String supportedModelList = "CRR-UL20,SCM-AL09";//需要压感的机型列表

    private static PressureSupport instance;
    public static PressureSupport getInstance() {
        if(instance == null) {
            instance = new PressureSupport();
        }
        return instance;
    }
    /**
     * Any failure to build the TouchForceManager, including NoExtAPIException, is logged and
     * leaves the field null instead of propagating.
     */
    private PressureSupport() {
        try {
            touchForceManager = new TouchForceManager(
                    MainApplication.getInstance());
        } catch(NoExtAPIException ex) {
            ex.printStackTrace();
            touchForceManager = null;
            Logger.logError("", "不支持华为压感...................");
        } catch(Exception e) {
            e.printStackTrace();
            touchForceManager = null;
            Logger.logError("", "不支持华为压感...................");
        }
    }

    /**
     * Returns at the first source that answers yes. When the FontConfig flag is set, every later
     * step is skipped, so forcePressEnabled and spenEnabled keep their earlier values.
     */
    public boolean isPressSupported() {
        // 检测服务器返回的压感支持信息
        if(FontConfig.getInstance().isLocalPressEnabled()) {
            return true;
        }
        // 机型判断压感
        String model = Build.PRODUCT;
        Logger.logError("", "android.os.Build.PRODUCT=" + Build.PRODUCT);
        if(model != null && model.length() > 0) {
            for(String supportedModel : pressSupportedModels) {
                if(model.equals("" + supportedModel)) {
                    if(supportedModelList.contains("" + supportedModel)) {
                        forcePressEnabled = true;
                    }
                    return true;
                }
            }
        }
        if(touchForceManager != null && touchForceManager.isSupportForce()) {
            Logger.logError("", "华为压感版...............................");
            forcePressEnabled = true;
            return true;
        }
        // A new Spen is created and initialized on every call that reaches this point. Any
        // exception counts as no support and leaves spenEnabled unchanged.
        Spen spenPackage = new Spen();
        try {
            spenPackage.initialize(MainApplication.getInstance());
            boolean isSpenFeatureEnabled = spenPackage.isFeatureEnabled(0);
            spenEnabled = isSpenFeatureEnabled;
            return isSpenFeatureEnabled;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true when the FontConfig flag is already set or the product is "capricorn", compared
     * ignoring case. For every other product it writes false back to FontConfig on each call.
     */
    public boolean isPressAllowed() {
        if(FontConfig.getInstance().isXiaoMi5sPressed()) {
            return true;
        }
        // 机型判断压感
        String product = Build.PRODUCT;
        if("capricorn".equalsIgnoreCase(product)) {
            FontConfig.getInstance().setXiaoMi5sPressed(true);
            return true;
        }
        // 默认不支持
        FontConfig.getInstance().setXiaoMi5sPressed(false);
        return false;
    }

    public boolean isForcePressEnabled() {
        return forcePressEnabled;
    }

    public boolean isGn9011Device(){
        String model = Build.PRODUCT;
        return "GN9011".equals("" + model);
    }

    /**
     * History lines on force-enabled or GN9011 devices take the square root, which raises values
     * between 0 and 1, so 0.25 becomes 0.5. Otherwise, with spenEnabled, 0.6 becomes 0.2. Last, on
     * allowed products a result below 0.1, such as 0.04, is raised to 0.1.
     */
    public float scalePressure(boolean isHistoryLine, float pressure) {
        if(isHistoryLine && (isForcePressEnabled() || isGn9011Device())) {
            //调整压感系数，提高压感敏感程度
            pressure = (float) Math.sqrt(pressure);
        } else if(getInstance().spenEnabled) {
            pressure = pressure / 3f;
        }
        // 特殊机型，压感均为最小值，强制为0.1
        if(isPressAllowed() && pressure - 0.1f < 0) {
            pressure = 0.1f;
        }
        return pressure;
    }

    /**
     * Returns at once when the stored flag is already true. A positive answer is therefore fetched
     * only once, while a negative or missing answer lets later calls ask again.
     */
    public void checkPressFromServer() {
        if(FontConfig.getInstance().isLocalPressEnabled()) {
            return;
        }
        ThreadManager.getInstance().executeWork(new Runnable() {
            @Override
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("m", "Client"));
                    params.add(new BasicNameValuePair("a", "g_is_3dtouch"));
                    params.add(new BasicNameValuePair("mac_type", ""
                            + android.os.Build.PRODUCT));
                    params.add(new BasicNameValuePair("clientSW", AppUtil
                            .getVersionName(MainApplication.getInstance())));
                    String platform = DeviceUtil.getPlatformType();
                    params.add(new BasicNameValuePair("ptype", platform));
                    params.add(new BasicNameValuePair("sys", DeviceUtil
                            .getSystemVersion()));
                    String url = "https://api.example/mobile.php";
                    // An empty body, a failed connection, or JSON that Gson cannot parse leaves
                    // the stored flag untouched. Only a parsed PressCheckenable overwrites it with
                    // is_support.
                    HttpRequestResult httpResult = HttpUtil.getInstance().sendRequest(url, params, false);
                    if (httpResult != null
                            && httpResult.isConnectionOk()) {
                        Logger.logInfo("zgy", "checkPress responseCode:" + httpResult.responseCode);
                        PressCheckenable checkenable = null;
                        if (TextUtils.isEmpty(httpResult.result)) {
                            Logger.logInfo("zgy", "checkPress response:空");
                            return;
                        } else {
                            Logger.logInfo("zgy", "checkPress response:" + httpResult.result);
                        }
                        try {
                            checkenable = new Gson().fromJson(httpResult.result,
                                    PressCheckenable.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (checkenable != null) {
                            if(checkenable.is_support) {
                                FontConfig.getInstance().setLocalPressEnabled(true);
                                Logger.logInfo("zgy", "checkPress response:支持压感");
                            } else {
                                FontConfig.getInstance().setLocalPressEnabled(false);
                                Logger.logInfo("zgy", "checkPress response:不支持压感");
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
