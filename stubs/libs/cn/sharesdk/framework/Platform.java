// Stand-in for MobTech ShareSDK (framework.Platform): records each share and reports it complete; authorize signs in an account of its own.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public abstract class Platform {
    public static final int SHARE_TEXT = 1, SHARE_IMAGE = 2, SHARE_WEBPAGE = 4, SHARE_FILE = 8;
    public static final int ACTION_AUTHORIZING = 1, ACTION_SHARE = 9;
    private static final List<String> shares = new ArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean sso = true;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disable) {
        sso = !disable;
    }

    /**
     * removeCookie is ignored; only the stored account values are cleared.
     */
    public void removeAccount(boolean removeCookie) {
        db.removeAccount();
    }

    /**
     * Unlike ShareSDK, which signs in through the platform's app or web page, this makes up a
     * random account once and keeps it until removeAccount.
     */
    public void authorize() {
        if (!db.isValid()) {
            String id = UUID.randomUUID().toString().replace("-", "");
            db.put("userID", getName().toLowerCase() + "_" + id.substring(0, 16));
            db.put("unionid", "union_" + id.substring(16));
            db.put("token", UUID.randomUUID().toString().replace("-", ""));
            db.put("nickname", getName() + "用户" + id.substring(0, 4));
            db.put("icon", "");
            db.put("expiresIn", "7200");
        }
        Log.i("ShareSDK", getName() + " authorize " + db.getUserId() + (sso ? " (sso)" : ""));
        complete(ACTION_AUTHORIZING, new HashMap<String, Object>());
    }

    /**
     * Nothing reaches the platform: the share is only listed and logged, then reported complete,
     * so onError and onCancel never fire.
     */
    public void share(ShareParams params) {
        String record = getName() + " " + params;
        synchronized (shares) {
            shares.add(record);
        }
        Log.i("ShareSDK", "share " + record);
        complete(ACTION_SHARE, new HashMap<String, Object>());
    }

    private void complete(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        if (l != null) handler.post(new Runnable() {
            @Override
            public void run() {
                l.onComplete(Platform.this, action, res);
            }
        });
    }

    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<>();

        private ShareParams set(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public void setTitle(String title) {
            set("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            set("titleUrl", titleUrl);
        }

        public void setText(String text) {
            set("text", text);
        }

        public void setUrl(String url) {
            set("url", url);
        }

        public void setImagePath(String imagePath) {
            set("imagePath", imagePath);
        }

        public void setImageUrl(String imageUrl) {
            set("imageUrl", imageUrl);
        }

        public void setImageData(Bitmap imageData) {
            set("imageData", imageData);
        }

        public void setFilePath(String filePath) {
            set("filePath", filePath);
        }

        public void setShareType(int shareType) {
            set("shareType", shareType);
        }

        @Override
        public String toString() {
            return params.toString();
        }
    }
}
