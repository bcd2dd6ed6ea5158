/*
 * Generic response envelope; isConnectionOk accepts status codes 1 to 400 inclusive.
 */
package com.dalnezo.makefont.commbean;

/**
 * 网络请求的基类
 */
public class CommonResponse<T> {
    public int code;
    public String msg;
    public T data;

    public boolean isConnectionOk() {
        return code <= 400 && code > 0;
    }
}
