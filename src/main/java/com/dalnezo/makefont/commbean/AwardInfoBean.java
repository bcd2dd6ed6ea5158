/*
 * Serializable description of an award activity: a name, a picture, text, a target count kept as a
 * string, four timestamps, model entries, prizes and highlighted dynamic entries. The timestamps
 * are plain longs compared only with each other, so they must share one unit. generateTimeStatus
 * turns nowtime and the three boundaries into a stage from 0 to 3 and stores it in timeStatus.
 * Call it after the times are set, because getTimeStatus only reads the stored value, which is the
 * int default 0 or whatever setTimeStatus last wrote.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;
import java.util.ArrayList;

public class AwardInfoBean implements Serializable {
    private static final long serialVersionUID = -2392833866955693138L;
    public String act_name;
    public String activity_pic;
    public String content;
    public String target_count;
    public long dead_line; //截止时间
    public long nowtime; //当前时间
    public long start_time;  //活动开始时间
    public long review_endtime; //评选结束时间
    private ArrayList<AwardModel> model_data;
    private ArrayList<AwardPrize> prize_arr;
    private ArrayList<DynamicBean> hotziku;

    /**
     * Stage code: 0 before start_time, 1 from start_time, 2 from dead_line, 3 from review_endtime.
     * Only generateTimeStatus or setTimeStatus change it.
     */
    private int timeStatus;//时间状态

    /**
     * Checks the boundaries from latest to earliest, so the first one nowtime has reached decides
     * the stage. Example: start_time 100, dead_line 200, review_endtime 300 and nowtime 250 fail
     * the first test and pass 250 >= 200, giving 2.
     */
    public void generateTimeStatus() {
        // The comparisons are inclusive, so nowtime 300 with review_endtime 300 already gives 3.
        // If review_endtime was never set it stays 0, and any nowtime of zero or more yields 3
        // before the other tests run.
        if (nowtime >= review_endtime) {
            timeStatus = 3;
        } else if (nowtime >= dead_line) {
            timeStatus = 2;
        } else {
            if (nowtime >= start_time) {
                timeStatus = 1;
            } else {
                timeStatus = 0;
            }
        }
    }

    public int getTimeStatus() {
        return timeStatus;
    }

    public void setTimeStatus(int timeStatus) {
        this.timeStatus = timeStatus;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public String getActivity_pic() {
        return activity_pic;
    }

    public void setActivity_pic(String activity_pic) {
        this.activity_pic = activity_pic;
    }

    /**
     * These accessors for act_name drop the underscore, unlike the other accessors here. The
     * public field can also be read directly.
     */
    public String getActName() {
        return act_name;
    }

    public void setActName(String act_name) {
        this.act_name = act_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTarget_count() {
        return target_count;
    }

    public void setTarget_count(String target_count) {
        this.target_count = target_count;
    }

    public long getDead_line() {
        return dead_line;
    }

    public void setDead_line(long dead_line) {
        this.dead_line = dead_line;
    }

    public long getNowtime() {
        return nowtime;
    }

    public void setNowtime(long nowtime) {
        this.nowtime = nowtime;
    }

    public long getReview_endtime() {
        return review_endtime;
    }

    public void setReview_endtime(long review_endtime) {
        this.review_endtime = review_endtime;
    }

    public ArrayList<AwardModel> getModel_data() {
        return model_data;
    }

    public void setModel_data(ArrayList<AwardModel> model_data) {
        this.model_data = model_data;
    }

    public ArrayList<AwardPrize> getPrize_arr() {
        return prize_arr;
    }

    public void setPrize_arr(ArrayList<AwardPrize> prize_arr) {
        this.prize_arr = prize_arr;
    }

    public ArrayList<DynamicBean> getHotziku() {
        return hotziku;
    }

    public void setHotziku(ArrayList<DynamicBean> hotziku) {
        this.hotziku = hotziku;
    }

    @Override
    public String toString() {
        return "AwardInfoBean{" +
                "activity_pic='" + activity_pic + '\'' +
                ", content='" + content + '\'' +
                ", target_count='" + target_count + '\'' +
                ", dead_line=" + dead_line +
                ", nowtime=" + nowtime +
                ", start_time=" + start_time +
                ", review_endtime=" + review_endtime +
                ", model_data=" + model_data +
                ", prize_arr=" + prize_arr +
                ", hotziku=" + hotziku +
                ", timeStatus=" + timeStatus +
                '}';
    }
}
