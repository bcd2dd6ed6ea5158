/*
 * Holds the current user's profile and session fields in one process-wide instance, mirrored into
 * UserConfig. getInstance creates the instance on first use and fills thirteen fields from
 * UserConfig. Most setters write both the field and a UserConfig entry, and savePreferences
 * rewrites the same thirteen entries in one pass. setUserId and logout also add or remove a push
 * alias for the user id when a device token is present. The short members at the end forward to
 * older setters and getters, so each shares that member's field, and its stored entry where there
 * is one.
 */
package com.dalnezo.makefont.api;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.UserConfig;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

public class UserInfo {
    /**
     * Means no signed-in user. logout resets userId to it, and the directory getters treat any id
     * that is not above zero the same way.
     */
    public static int NO_USER_ID = 0;

    private static UserInfo instance = null;

    private int userId;
    private String userName;
    private String phoneNumber;
    private String region;
    private String accessToken;
    private String address;
    private String email;
    private String nickname;
    private String avatarUrl;
    private String signature;
    private String realName;
    private boolean autoLogin;
    private String avatarPath;
    private String sessionId;
    private String deviceId;
    private String registrationId;
    private String pushStatus;
    private String cityName;
    private String provinceName;

    private int loginType;

    private UserInfo() {
    }

    /**
     * The first call builds the instance and loads stored values; later calls return the same
     * object without reading UserConfig again.
     */
    public static UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
            loadPreferences();
        }
        return instance;
    }

    /**
     * Each field is read from a UserConfig entry with a different name, such as nickname from the
     * birthday entry and cityName from the ziku total count entry. savePreferences and the setters
     * use the same pairing, so all three must stay in step. deviceId, registrationId, avatarPath,
     * signature, realName, pushStatus and loginType are not read here and start at their defaults
     * in a new process.
     */
    private static void loadPreferences() {
        instance.userId = UserConfig.getInstance().getUid();
        instance.phoneNumber = UserConfig.getInstance().getUname();
        instance.nickname = UserConfig.getInstance().getBirthday();
        instance.avatarUrl = UserConfig.getInstance().getHometown();
        instance.accessToken = UserConfig.getInstance().getReserved();
        instance.sessionId = UserConfig.getInstance().getLabels();
        instance.region = UserConfig.getInstance().getTab();
        instance.userName = UserConfig.getInstance().getLoginName();
        instance.autoLogin = UserConfig.getInstance().isPhoneReg();
        instance.email = UserConfig.getInstance().getUserDesc();
        instance.address = UserConfig.getInstance().getCountryCode();
        instance.cityName = UserConfig.getInstance().getZikuTotalCount();
        instance.provinceName = UserConfig.getInstance().getProTotalCount();
    }

    /**
     * Writes the same thirteen fields that loadPreferences reads; logout relies on it to store its
     * cleared values.
     */
    private void savePreferences() {
        UserConfig.getInstance().setUid(userId);
        UserConfig.getInstance().setUname(phoneNumber);
        UserConfig.getInstance().setBirthday(nickname);
        UserConfig.getInstance().setHometown(avatarUrl);
        UserConfig.getInstance().setReserved(accessToken);
        UserConfig.getInstance().setLabels(sessionId);
        UserConfig.getInstance().setTab(region);
        UserConfig.getInstance().setLoginName(userName);
        UserConfig.getInstance().setPhoneReg(autoLogin);
        UserConfig.getInstance().setUserDesc(email);
        UserConfig.getInstance().setCountryCode(address);
        UserConfig.getInstance().setZikuTotalCount(cityName);
        UserConfig.getInstance().setProTotalCount(provinceName);
    }

    public String getEmail() {
        return email;
    }

    /**
     * Only the in-memory field changes here; its stored entry is written only by savePreferences.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public void setAddress(String address) {
        this.address = address;
        UserConfig.getInstance().setCountryCode(address);
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
        UserConfig.getInstance().setZikuTotalCount(cityName);
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
        UserConfig.getInstance().setProTotalCount(provinceName);
    }

    public int getUserId() {
        return userId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        UserConfig.getInstance().setReserved(accessToken);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        UserConfig.getInstance().setUname(phoneNumber);
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        UserConfig.getInstance().setLoginName(userName);
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setRegion(String region) {
        this.region = region;
        UserConfig.getInstance().setTab(region);
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * deviceId, registrationId, avatarPath, signature and realName are each stored by their own
     * setter, but neither loadPreferences nor savePreferences touches them.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        UserConfig.getInstance().setFansCount(deviceId);
    }

    public String getRegion() {
        return region;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
        UserConfig.getInstance().setFollowCount(registrationId);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setAvatarPath(String pic) {
        this.avatarPath = pic;
        UserConfig.getInstance().setTotalZan(pic);
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setSignature(String signature) {
        this.signature = signature;
        UserConfig.getInstance().setTotalWrite(signature);
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setRealName(String realName) {
        this.realName = realName;
        UserConfig.getInstance().setContinueClockDayNum(realName);
    }

    public String getSignature() {
        return signature;
    }

    public void setPushStatus(String pushStatus) {
        this.pushStatus = pushStatus;
    }

    public String getRealName() {
        return realName;
    }

    public String getPushStatus() {
        return pushStatus;
    }

    /**
     * Only the exact string "1" enables push; null or any other value gives false.
     */
    public boolean isPushEnabled() {
        if ("1".equals(pushStatus)) {
            return true;
        }
        return false;
    }

    /**
     * autoLogin must not be null, because it is unboxed into the boolean field.
     */
    public void setAutoLogin(Boolean autoLogin) {
        this.autoLogin = autoLogin;
        UserConfig.getInstance().setPhoneReg(this.autoLogin);
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * loginType is kept in memory only.
     */
    public void setLoginType(int LoginType) {
        this.loginType = LoginType;
    }

    /**
     * Stores the id, then registers it as a push alias of type handwriting (id 42 becomes alias
     * "42"). With no device token the alias step is skipped, and the callback logs its message
     * whatever the outcome.
     */
    public void setUserId(int userId) {
        this.userId = userId;

        UserConfig.getInstance().setUid(userId);

        if (MainApplication.deviceToken != null && MainApplication.deviceToken.length() > 0) {
            PushAgent mPushAgent = PushAgent.getInstance(MainApplication.getInstance());
            mPushAgent.addAlias(userId + "", "handwriting", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                    Logger.logError("addAlias", s);
                }
            });
        }
    }

    public void logout() {
        // The alias is removed before userId is reset, because it is built from the current id.
        if (MainApplication.deviceToken != null && MainApplication.deviceToken.length() > 0) {
            PushAgent mPushAgent = PushAgent.getInstance(MainApplication.getInstance());
            mPushAgent.deleteAlias(userId + "", "handwriting", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                }
            });
        }
        // Only these six fields are cleared; savePreferences then also rewrites the other seven
        // stored fields with their current values.
        userId = NO_USER_ID;
        phoneNumber = "";
        accessToken = "";
        userName = "";
        sessionId = "";
        region = "";
        savePreferences();
    }

    /**
     * A positive id selects a per-user folder, e.g. 42 gives handwriting/.user_id42; an id of 0 or
     * below shares handwriting/nouser.
     */
    public String getUserDirectory() {
        if (userId > 0) {
            return "handwriting/.user_id" + userId;
        }
        return "handwriting/nouser";
    }

    /**
     * Uses the same rule as getUserDirectory: id 42 gives
     * handwriting/personalfont/created_fonts/42.
     */
    public String getFontDirectory() {
        if (userId > 0) {
            return "handwriting/personalfont/created_fonts/" + userId;
        }
        return "handwriting/personalfont/created_fonts/nouser";
    }

    // The names below are the ones the screens call; each is the same value as an older member.
    /** The tab state (user_tab) that setRegion stores: "0" until the protocol is accepted. */
    public String getSessionId() { return region; }

    public void setUserTab(String userTab) { setRegion(userTab); }

    /**
     * setFontCount and setZikuTotalCount both write cityName, so whichever runs last wins.
     */
    public void setFontCount(String count) { setCityName(count); }

    public void setZikuTotalCount(String count) { setCityName(count); }

    public void setProductionCount(String count) { setProvinceName(count); }

    /**
     * The followed count lives in deviceId, so setting one changes the other.
     */
    public void setFollowedCount(String count) { setDeviceId(count); }

    public String getFollowedCount() { return getDeviceId(); }

    public void setFollowCount(String count) { setRegistrationId(count); }

    public String getFollowCount() { return getRegistrationId(); }

    public void setTotalZanCount(String count) { setAvatarPath(count); }

    public String getTotalZanCount() { return getAvatarPath(); }

    public void setTotalWriteFontCount(String count) { setSignature(count); }

    public String getTotalWriteFontCount() { return getSignature(); }

    public void setContinueSignCount(String count) { setRealName(count); }

    public String getContinueSignCount() { return getRealName(); }

    /**
     * Both spellings write pushStatus, so isPushEnabled returns true once the sign status is "1".
     */
    public void setSignStatue(String signStatue) { setPushStatus(signStatue); }

    public void setSignStatus(String signStatue) { setPushStatus(signStatue); }

    public String getSignStatue() { return getPushStatus(); }

    /** userCreateFontCommonCount, which the profile screen keeps through setLoginType. */
    public int getRemainingModifyCount() { return getLoginType(); }
}
