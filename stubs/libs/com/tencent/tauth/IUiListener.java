// Stand-in for the Tencent QQ open SDK (tauth.IUiListener).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
