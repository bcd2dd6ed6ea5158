/*
 * Receives FontLogic results: every hook is an empty method, so callers subclass and override only
 * those they need; FontLogic passes a null response whenever success is false.
 */
package com.dalnezo.makefont.createrttf;

import com.dalnezo.makefont.commbean.CommRequestResponse;

public class RequestCallback {
    public void onInputTtfChecked(boolean success, CommRequestResponse response) {
    }

    public void onInputTtfUploaded(boolean success, CommRequestResponse response) {
    }

    public void onGoalNumUploaded(boolean success, CommRequestResponse response) {
    }

    public void onGenStateUpdated(boolean success, CommRequestResponse response) {
    }

    public void onSharedByEmail(boolean success, CommRequestResponse response) {
    }
}
