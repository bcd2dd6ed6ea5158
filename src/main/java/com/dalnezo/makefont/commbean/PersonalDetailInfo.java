/*
 * Serializable user profile in which every field is a String, including counts such as
 * fensi_count, follow_count, ziku_totalcount and pro_totalcount and flags such as is_set_pwd.
 * Callers therefore parse numbers themselves, and an h5_url is also carried.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class PersonalDetailInfo implements Serializable {
    public String user_id;
    public String user_name;
    public String user_img_url;
    public String user_email;
    public String user_phone;
    public String user_sign;
    public String user_birth;
    public String user_address;
    public String user_gender;
    public String user_tab;
    public String login_name;
    public String country_code;
    public String fensi_count;
    public String follow_count;
    public String follow_state;
    public String ziku_totalcount;
    public String pro_totalcount;
    public String is_set_pwd;
    public String common_count;
    public String h5_url;
}
