/*
 * Receives the outcomes of the requests PersonalLogic makes. Each method gets a result flag plus
 * the parsed response or the value that was sent. Every method body is empty, so a caller
 * overrides only the methods it needs and the rest do nothing.
 */
package com.dalnezo.makefont.personal;

import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.FullInfoBean;
import com.dalnezo.makefont.commbean.MyProductionList;
import com.dalnezo.makefont.commbean.PersonalDetailInfo;
import com.dalnezo.makefont.commbean.ProductionBeanList;
import com.dalnezo.makefont.commbean.TypefaceBeanList;

/**
 * Instances are passed into PersonalLogic and may be null there, in which case no method is
 * called.
 */
public class PersonalCallback {

    public void onReportFinished(boolean result, CommRequestResponse response){

    }

    /**
     * nickName is the value that was sent, and it is passed back whether or not the request
     * succeeded.
     */
    public void onNickNameChanged(boolean result, CommRequestResponse response, String nickName){

    }

    public void onShareFinished(boolean result, CommRequestResponse response){

    }

    public void onUserInfoUpdated(boolean result, FullInfoBean fullInfoBean){

    }

    /**
     * email is echoed back in the same way as nickName above.
     */
    public void onEmailChanged(boolean result, CommRequestResponse response, String email){

    }

    public void onDeleteFinished(boolean result, CommRequestResponse response){

    }

    public void onMyProductionLoaded(boolean result, MyProductionList myProductionList) {

    }

    public void onPersonalDetailLoaded(boolean result, PersonalDetailInfo info) {

    }

    public void onProductionListLoaded(boolean result, ProductionBeanList list) {

    }

    public void onTypefaceListLoaded(boolean result, TypefaceBeanList typefaceList) {

    }
}
