/*
 * Callback base receiving connection success and parsed response, both defaults empty.
 */
package com.dalnezo.makefont.settings.myfonts;

import com.dalnezo.makefont.commbean.CommRequestResponse;

public class FontListCallback {
    public void onResponse(boolean requestOk, CommRequestResponse result){}
}
