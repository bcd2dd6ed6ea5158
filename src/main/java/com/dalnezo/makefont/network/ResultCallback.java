/*
 * Two-method callback that receives either the parsed data or an error message.
 */
package com.dalnezo.makefont.network;

/**
 * 网络请求回调
 */
public interface ResultCallback<D> {
    void onSuccess(D data);
    void onFailure(String msg);
}
