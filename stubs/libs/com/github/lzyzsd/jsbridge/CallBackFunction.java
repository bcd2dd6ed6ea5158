// Stand-in for com.github.lzyzsd:JsBridge (CallBackFunction).
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
