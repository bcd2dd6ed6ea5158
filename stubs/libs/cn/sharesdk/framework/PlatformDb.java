// Stand-in for MobTech ShareSDK (framework.PlatformDb: the signed-in account of a platform).
package cn.sharesdk.framework;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
    private final Map<String, String> values = new HashMap<>();

    public synchronized void put(String key, String value) {
        values.put(key, value);
    }

    public synchronized String get(String key) {
        return values.get(key);
    }

    public String getToken() {
        return get("token");
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserIcon() {
        return get("icon");
    }

    public synchronized String exportData() {
        return new JSONObject(values).toString();
    }

    public synchronized void removeAccount() {
        values.clear();
    }

    /**
     * Only a stored token counts here; the expiry that ShareSDK also checks is not looked at.
     */
    public synchronized boolean isValid() {
        return values.containsKey("token");
    }
}
