/*
 * Fetches the online system configuration, applies the creation-time estimate from it, and makes
 * sure the sensitive-word file exists locally, reporting the outcome through an optional
 * UpdateCallback. checkUpdateWithCallback returns early when no user is logged in, or outside
 * startup when a sensitive-word path is already stored; otherwise it enqueues the config request.
 * handleConfigResponse walks the returned items and passes the sensitive-word entry to
 * updateSensitiveWordFile, which downloads and extracts the archive only when the local words file
 * is missing. FontConfig is the shared state: the extracted path is written there, and that stored
 * path lets later non-startup checks skip the network.
 */
package com.dalnezo.makefont.commutil;

import android.text.TextUtils;

import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.api.FontApiService;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.CommonResponse;
import com.dalnezo.makefont.javaBean.SystemOnlineConfig;
import com.dalnezo.makefont.net.download.FontSourceCallback;
import com.dalnezo.makefont.net.download.FontSourceFactory;
import com.dalnezo.makefont.net.download.FontSourceRequest;
import com.dalnezo.makefont.fontsource.FontPackSource;
import com.dalnezo.makefont.network.ApiClient;
import com.dalnezo.makefont.network.ResultCallback;

import java.io.File;

/**
 * 辅助更新一些在线配置
 */
public class ConfigUpdater {

    /**
     * Same checks and network work as checkUpdateWithCallback, but no result is delivered to the
     * caller.
     */
    public static void checkUpdate(final boolean startup) {
        checkUpdateWithCallback(startup, null);
    }

    /**
     * Receives true when a sensitive-word file is available and false on failure or when no user
     * is logged in; it may be invoked later from the network or download callbacks rather than
     * during the call.
     */
    public interface UpdateCallback {
        void onResult(boolean result);
    }

    /**
     * 检测更新
     */
    public static void checkUpdateWithCallback(final boolean startup, final UpdateCallback callback) {
        // Outside startup, a stored sensitive-word path counts as success without contacting the
        // server; at startup the config is fetched again so the time estimate and the file can
        // refresh.
        if (!startup && !TextUtils.isEmpty(FontConfig.getInstance().getSensitiveWordFilePath())) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }
        // A non-positive id means no logged-in user, so the request is skipped and false is
        // reported.
        if (UserInfo.getInstance().getUserId() <= 0) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        // The request completes asynchronously through ResultCallback, and each failure branch
        // below reports false so the caller is not left waiting.
        ApiClient.enqueue(ApiClient.createService(FontApiService.class, true)
                .getOnlineConfig("0"), new ResultCallback<CommonResponse<SystemOnlineConfig>>() {
            @Override
            public void onSuccess(CommonResponse<SystemOnlineConfig> response) {
                // A null response or one whose connection check fails is treated the same as a
                // network failure.
                if (response == null || !response.isConnectionOk()) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                    return;
                }
                handleConfigResponse(response, callback);
            }

            @Override
            public void onFailure(String errMsg) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });

    }

    /**
     * Scans the config items for the two keys this class uses and ignores every other key.
     */
    private static void handleConfigResponse(CommonResponse<SystemOnlineConfig> response, UpdateCallback callback) {
        try {
            if (response.data != null && response.data.systemConfigList != null) {
                // success only records that a sensitive-word entry was found and handed off; the
                // real true or false for that entry comes later from updateSensitiveWordFile, so
                // false is reported here only when no such entry is present.
                boolean success = false;
                for (SystemOnlineConfig.SystemOnlineConfigItem item : response.data.systemConfigList) {
                    if ("font_create_approximate_time".equals(item.key) && !TextUtils.isEmpty(item.value)) {
                        FontConfig.getInstance().setWordNumMapTime(item.value);
                        Logger.logInfo("test", "font_create_approximate_time=" + item.value);
                    } else if ("sensitive_word_file".equals(item.key) && !TextUtils.isEmpty(item.value)) {
                        success = true;
                        updateSensitiveWordFile(item.value, callback);
                    }
                }
                if (!success) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }
        } catch (Exception ex) {
            // An exception while applying the items reports false, and the stack trace is printed.
            if (callback != null) {
                callback.onResult(false);
            }
            ex.printStackTrace();
        }
    }

    /**
     * The server value becomes a FontPackSource whose getWordsFilePath gives the expected
     * extracted location; whether that file exists decides between a download and an immediate
     * success.
     */
    private static void updateSensitiveWordFile(String path, final UpdateCallback callback) {
        final FontPackSource source = new FontPackSource(path);
        Logger.logInfo("checkSensitiveWordsUpdate", "local file path = " + source.getWordsFilePath());
        final File localFile = new File(source.getWordsFilePath());
        if (!localFile.exists()) {
            Logger.logInfo("checkSensitiveWordsUpdate", "not exist");
            // A new request is created on each call; its callback removes itself on success or
            // failure, so the request keeps no reference to it afterwards.
            final FontSourceRequest request = FontSourceFactory.createRequest(FontPackSource.class);
            request.addCallback(new FontSourceCallback<FontPackSource>() {
                @Override
                public void onStart(FontPackSource source) {
                }

                @Override
                public void onProgress(FontPackSource source, long bytesRead, long length) {
                }

                @Override
                public void onSuccess(FontPackSource newSource) {
                    request.removeCallback(this);
                    try {
                        Logger.logInfo("checkSensitiveWordsUpdate", "" + newSource.getCachePath());
                        // Extracts the downloaded archive with the source's zip password into the
                        // directory of the expected words file, so the file should land at the
                        // path checked above.
                        ZipExtractor.extractArchive(newSource.getCachePath(), localFile.getParent(), newSource.getZipPassword(), true);
                        // Success depends on the words file existing after extraction, not on the
                        // extractor finishing. Only then is the path stored in FontConfig, which
                        // lets later non-startup checks return early.
                        if (new File(newSource.getWordsFilePath()).exists()) {
                            Logger.logInfo("checkSensitiveWordsUpdate", "exist after unzip:" + newSource.getWordsFilePath());
                            FontConfig.getInstance().setSensitiveWordFilePath(newSource.getWordsFilePath());
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        } else {
                            Logger.logInfo("checkSensitiveWordsUpdate", "not exist after unzip");
                            if (callback != null) {
                                callback.onResult(false);
                            }

                        }
                    } catch (Exception ex) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(FontPackSource source, String errMsg) {
                    request.removeCallback(this);
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            });
            // Starts the download; the result arrives through the callback registered above.
            request.execute(source);
        } else {
            // An existing local file is accepted without downloading it again or checking its
            // content.
            Logger.logInfo("checkSensitiveWordsUpdate", "exist, no need to update");
            if (callback != null) {
                callback.onResult(true);
            }
        }
    }
}
