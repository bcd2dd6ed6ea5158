/*
 * Supplies empty handlers for the results of login requests. LoginLogic calls one of them per
 * request with a success flag and the parsed response or null, so callers subclass this and
 * override only the results they care about.
 */
package com.dalnezo.makefont.login;

import com.dalnezo.makefont.commbean.FullInfoBean;
import com.dalnezo.makefont.commbean.LoginThirdResponse;
import com.dalnezo.makefont.commbean.LoginUpdatePersonalInfoResponse;
import com.dalnezo.makefont.commbean.PhoneBindingResponse;
import com.dalnezo.makefont.commbean.PhoneRegisterResponse;
import com.dalnezo.makefont.commbean.QQunionIDBean;

public class LoginCallback {

    public void onLoginThird(boolean isSuccess, LoginThirdResponse res) {
    }

    public void onUpdatePersonalInfo(boolean isSuccess, LoginUpdatePersonalInfoResponse res) {
    }

    public void onPhoneBinding(boolean isSuccess, PhoneBindingResponse res) {
    }

    public void onPhoneRegister(boolean isSuccess, PhoneRegisterResponse res) {
    }

    public void onFullInfo(boolean isSuccess, FullInfoBean bean) {
    }

    public void onQqUnionId(boolean isSuccess, QQunionIDBean bean){}
}
