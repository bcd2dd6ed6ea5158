/*
 * Base class with two empty hooks that a caller overrides to receive the outcomes of the requests
 * in UserFontRequests.
 */
package com.dalnezo.makefont.api;

import com.dalnezo.makefont.commbean.IsBandingBean;
import com.dalnezo.makefont.commbean.UserTelBindStateResult;

public class BindStateCallback {
    public void onIsBandingResult(boolean isOk, IsBandingBean result) {
    }


    public void onUserTelBindStateResult(boolean isOk, UserTelBindStateResult result) {
    }
}
