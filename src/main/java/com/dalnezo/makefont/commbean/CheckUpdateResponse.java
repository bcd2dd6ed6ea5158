/*
 * Update-check reply whose state string drives two checks: hasNewVersion is true only for "1", and
 * mustUpdateToNewVersion is true only for "0". The two can never both be true, and a null or any
 * other state makes both false.
 */
package com.dalnezo.makefont.commbean;

public class CheckUpdateResponse {
    /**
     * The constants are the receivers of equals, so a null state returns false instead of
     * throwing.
     */
    public static final String NEW_VERSION = "1";
    public static final String MUST_NEW_VERSION = "0";

    public String mresver;// 目标版本版本号
    public String state;// 当前所处状态
    public String attinfo;//更新描述
    public String url;// 当前资源 的 url

    /**
     * Returns mresver under a different name, while its setter keeps the field name.
     */
    public String getTargetVersion() {
        return mresver;
    }

    public void setMresver(String mresver) {
        this.mresver = mresver;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getAttinfo() {
        return attinfo;
    }

    public void setAttinfo(String attinfo) {
        this.attinfo = attinfo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean hasNewVersion() {
        if (NEW_VERSION.equals(state)) {
            return true;
        }
        return false;
    }

    // 是否不更新新版本就不能用
    public boolean mustUpdateToNewVersion() {
        if (MUST_NEW_VERSION.equals(state)) {
            return true;
        }
        return false;
    }
}
