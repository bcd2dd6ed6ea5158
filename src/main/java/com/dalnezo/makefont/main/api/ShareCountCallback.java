package com.dalnezo.makefont.main.api;

import com.dalnezo.makefont.commbean.CommRequestResponse;

/**
 * No-op default; subclasses override onResult to receive the outcome.
 */
public class ShareCountCallback {

    public void onResult(boolean success, CommRequestResponse response) {

    }
}
