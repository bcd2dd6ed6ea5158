/*
 * Empty default hooks for the three SettingsLogic request results; subclasses override only the
 * ones they need, and the others do nothing.
 */
package com.dalnezo.makefont.settings;

import com.dalnezo.makefont.commbean.CheckUpdateResponse;
import com.dalnezo.makefont.commbean.CommRequestResponse;

public class SettingsCallback {

    public void onFeedbackResult(boolean netOk, CommRequestResponse commResponse) {

    }

    public void onCheckUpdateResult(boolean netOk, CheckUpdateResponse commResponse) {

    }

    public void onDeleteResult(boolean netOk, CommRequestResponse commResponse) {

    }

}
