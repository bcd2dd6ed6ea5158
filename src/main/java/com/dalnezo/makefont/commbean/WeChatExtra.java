/*
 * Plain public-field holder for a user profile (name, location, icon, gender) together with token,
 * refresh token and expiry values.
 */
package com.dalnezo.makefont.commbean;

public class WeChatExtra {

    public String unionid;
    public String openid;
    public String nickname;
    public String country;
    public String province;
    public String city;
    public String weibo;
    public String icon;
    public String gender;
    public long expiresIn;

    public long expiresTime;
    public String refresh_token;
    public String token;

}
