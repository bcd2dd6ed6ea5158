/*
 * Interprets a user's phone-binding result code: "0" bound, "1" not bound, "2" and "3" error
 * texts; null or other codes give the unknown-error text.
 */
package com.dalnezo.makefont.commbean;

/**
 * 用户绑定手机号码状态信息bean
 */
public class UserTelBindStateResult {

    public String result;

    public boolean isNotBinded(){
        return (result+"").equals("1");
    }

    public boolean isBinded(){
        return (result+"").equals("0");
    }

    public String getErrorInfo(){
        if((result+"").equals("2"))
            return "userid有误";
        else if((result+"").equals("3"))
            return "操作失败，服务器异常";
        else
            return "未知错误";
    }

}
