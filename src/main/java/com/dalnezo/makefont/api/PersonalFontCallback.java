/*
 * Base class of six empty hooks, each taking a success flag and one result bean, with two of them
 * also taking a change flag. A subclass overrides only the hooks it needs, and the rest do
 * nothing.
 */
package com.dalnezo.makefont.api;

import com.dalnezo.makefont.commbean.CheckSafeBean;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.CreatePersonalFontRequestResponse;
import com.dalnezo.makefont.commbean.FirstExperienceTTFCreateBean;
import com.dalnezo.makefont.commbean.PersonalFontCreateAliyunUploadPath;
import com.dalnezo.makefont.commbean.PersonalFontCreatedInfoResult;

public class PersonalFontCallback {
    public void onCommResponse(boolean isOk, CommRequestResponse response) {
    }

    public void onFirstExperienceResult(boolean isOk, FirstExperienceTTFCreateBean result) {
    }

    public void onCheckSafeResult(boolean isOk, CheckSafeBean result) {

    }

    public void onAliyunUploadPathResult(boolean isOk, PersonalFontCreateAliyunUploadPath result, boolean checkInfoChanged) {

    }

    public void onCreatePersonalFontResponse(boolean isOk, CreatePersonalFontRequestResponse result) {

    }

    public void onCreatedInfoResult(boolean isOk, PersonalFontCreatedInfoResult result, boolean checkListChanged) {

    }
}
