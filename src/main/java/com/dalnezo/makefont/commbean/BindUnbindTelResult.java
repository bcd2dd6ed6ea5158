/*
 * Reads the string result code returned by a phone bind or unbind request. 0 means success, 6
 * means another account already holds the number, and getErrorInfo maps the other codes to user
 * messages.
 */
package com.dalnezo.makefont.commbean;

public class BindUnbindTelResult {
    public String result;

    public boolean isSuccess() {
        // Prefixing an empty string turns a null result into the text null, so these comparisons
        // never throw and a missing code never counts as success.
        if (("" + result).equals("0")) {
            return true;
        }
        return false;
    }

    // 该手机号已经被其他账号绑定
    public boolean isBindedByOthers() {
        if (("" + result).equals("6")) {
            return true;
        }
        return false;
    }

    public String getErrorInfo() {
        // Codes 2, 3 and 4 share one message. Any code outside 1 to 6, including 0 and null, gets
        // the unknown-error text.
        if (("" + result).equals("1")) {
            return "操作失败";
        } else if (("" + result).equals("2")) {
            return "操作失败，传值错误";
        } else if (("" + result).equals("3")) {
            return "操作失败，传值错误";
        } else if (("" + result).equals("4")) {
            return "操作失败，传值错误";
        } else if (("" + result).equals("5")) {
            return "操作失败，服务器异常";
        } else if (("" + result).equals("6")) {
            return "手机号已被绑定";
        } else {
            return "未知错误";
        }
    }
}
