/*
 * Reads a phone-check result code; result+"" turns null into "null", so null counts as neither
 * bound nor unbound and gives the unknown-error text.
 */
package com.dalnezo.makefont.commbean;

public class TelCheckResult {
    public String result;

    public boolean isNotBinded(){
        return (result+"").equals("1");
    }

    public boolean isBinded(){
        return (result+"").equals("0");
    }

    public String getErrorInfo(){
        if((result+"").equals("2"))
            return "手机号有误";
        else if((result+"").equals("3"))
            return "操作失败，服务器异常";
        else
            return "未知错误";
    }
}
