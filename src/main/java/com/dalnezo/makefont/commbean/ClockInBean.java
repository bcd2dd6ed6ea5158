/*
 * Serializable clock-in status: a public result string, a count of consecutive days, integer sign
 * and share flags, and today's and overall counts and percentages kept as strings. The accessor
 * names differ from the field names. For example, setContinueCountDay writes continue_count and
 * setTodayPer writes todayper, so code that uses the fields and code that uses the accessors reach
 * the same values.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class ClockInBean implements Serializable {
    public String result;
    private String continue_count;
    private int is_sign;
    private int is_share;
    private String todaycount;
    private String todayper;
    private String totalcount;
    private String totalper;

    public void setContinueCountDay(String continueCountDay) {
        this.continue_count = continueCountDay;
    }

    public String getContinueCountDay() {
        return continue_count;
    }

    public void setIsSign(int isSign) {
        this.is_sign = isSign;
    }

    public int getIsSign() {
        return is_sign;
    }

    public void setIsShare(int isShare) {
        this.is_share = isShare;
    }

    public int getIsShare() {
        return is_share;
    }

    public void setTodayCount(String todayCount) {
        this.todaycount = todayCount;
    }

    public String getTodayCount() {
        return todaycount;
    }

    public void setTodayPer(String todayPrc) {
        this.todayper = todayPrc;
    }

    public String getTodayPer() {
        return todayper;
    }

    public void setTotalCount(String totalCount) {
        this.totalcount = totalCount;
    }

    /**
     * This getter keeps a lowercase c, while its setter is setTotalCount.
     */
    public String getTotalcount() {
        return totalcount;
    }

    public void setTotalPer(String totalPrc) {
        this.totalper = totalPrc;
    }

    public String getTotalPer() {
        return totalper;
    }
}
