/*
 * Carries the data behind a launch screen or a notification: an ad picture and link, a launch type
 * code that chooses what happens, a message type, target parameters, a jump mode and a title. All
 * fields are private with plain getters and setters, and the class is Serializable with a fixed
 * serialVersionUID.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class SplashBean implements Serializable {

    private static final long serialVersionUID = 2156932145007434379L;

    private String adpic;	//广告图片地址
    private String adurl;	//广告跳转地址,仅n_type=广告生效
    /**
     * Defaults to 0 when never set, a value outside the listed codes 1 to 9.
     */
    private int n_type;		//启动类型   1：开机图片;;    2：无页面跳转;;   3：广告图片跳转 ;;    4:根据消息类型跳转   5:消息类型为2时候非T9打开  6：消息类型为3时候非T9打开 7:纯提醒 8:正在审核 9:审核通过
    private int act_type;	//消息类型   1：我的（发布）;;   2：活动;;   ；3:个人中心
    private String act_name;//平台ID
    private String user_id;	//跳转下一个界面参数
    private String n_status;//跳转下一界面参数
    /**
     * Defaults to 0 when never set, which by the listed codes means going straight to the target
     * screen.
     */
    private int jumpType;//启动跳转类型 0：表示不需要判断审核界面而直达目标界面;1：表示需要判断审核界面才进目标界面进去
    private String customNotificationType;//自定义推送信息类型
    private String title;

    public String getAdpic() {
        return adpic;
    }

    public void setAdpic(String adpic) {
        this.adpic = adpic;
    }

    public String getAdurl() {
        return adurl;
    }

    public void setAdurl(String adurl) {
        this.adurl = adurl;
    }

    public int getN_type() {
        return n_type;
    }

    public void setN_type(int n_type) {
        this.n_type = n_type;
    }

    public int getAct_type() {
        return act_type;
    }

    public void setAct_type(int act_type) {
        this.act_type = act_type;
    }

    public String getAct_name() {
        return act_name;
    }

    public void setAct_name(String act_name) {
        this.act_name = act_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public String getN_status() {
        return n_status;
    }

    public void setN_status(String n_status) {
        this.n_status = n_status;
    }

    public String getCustomNotificationType() {
        return customNotificationType;
    }

    public void setCustomNotificationType(String customNotificationType) {
        this.customNotificationType = customNotificationType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Prints every field except jumpType and title.
     */
    @Override
    public String toString() {
        return "SplashBean{" +
                "adpic='" + adpic + '\'' +
                ", adurl='" + adurl + '\'' +
                ", n_type=" + n_type +
                ", act_type=" + act_type +
                ", act_name='" + act_name + '\'' +
                ", user_id='" + user_id + '\'' +
                ", n_status='" + n_status + '\'' +
                ", customNotificationType='" + customNotificationType + '\'' +
                '}';
    }
}
