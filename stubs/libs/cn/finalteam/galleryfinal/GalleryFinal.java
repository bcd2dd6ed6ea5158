// Stand-in for cn.finalteam:galleryfinal (GalleryFinal). The app shows its own album screen, so opening the gallery keeps the request.
package cn.finalteam.galleryfinal;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

public class GalleryFinal {
    private static CoreConfig coreConfig;
    private static FunctionConfig currentFunctionConfig;
    private static int requestCode;
    private static OnHanlderResultCallback callback;

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    /**
     * Unlike GalleryFinal, which opens its photo picker here, this stub only stores the request
     * and never calls onHanlderSuccess.
     */
    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        if (coreConfig == null || coreConfig.getImageLoader() == null) {
            if (callback != null) callback.onHanlderFailure(requestCode, "请在Application中配置GalleryFinal");
            return;
        }
        if (config == null) {
            if (callback != null) callback.onHanlderFailure(requestCode, "FunctionConfig null");
            return;
        }
        GalleryFinal.requestCode = requestCode;
        GalleryFinal.callback = callback;
        currentFunctionConfig = config;
    }

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
