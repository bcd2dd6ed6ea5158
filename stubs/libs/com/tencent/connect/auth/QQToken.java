// Stand-in for the Tencent QQ open SDK (connect.auth.QQToken).
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;
    private String openId, accessToken;
    private long expireTime;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        try {
            expireTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        } catch (NumberFormatException e) {
            expireTime = 0;
        }
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expireTime;
    }
}
