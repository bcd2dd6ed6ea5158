/*
 * Receives the results of PersonalFontCameraLogic requests through empty default methods, so a
 * subclass overrides only the ones it needs. success is false when the request's connection
 * failed, and true with a null response when the body was empty or could not be parsed.
 */
package com.dalnezo.makefont.api;

import com.dalnezo.makefont.commbean.BigPicItem;
import com.dalnezo.makefont.commbean.CameraSplittedSmallPicNamesArr;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.CreatePersonalFontRequestResponse;
import com.dalnezo.makefont.commbean.PersonalFontCameraSendAliyunUploadInfoResult;
import com.dalnezo.makefont.commbean.UploadCameraLocalFontnamePicInfo;

/**
 * 照片拍字相关请求的回调
 */
public class ResponseCallback {
    public void onBigPicResult(boolean success, BigPicItem response){ }                                //拉取字库模板大图的响应消息
    public void onSmallPicsResult(boolean success,CameraSplittedSmallPicNamesArr response){}     //获取保存在服务器的小图id列表
    public void onCreateFontResult(boolean success ,CreatePersonalFontRequestResponse response){} //创建个人字库的响应消息
    /**
     * auto carries back the autoInsert flag given to postAliyunUploadSplitPicInfo.
     */
    public void onAliyunUploadResult(boolean success,PersonalFontCameraSendAliyunUploadInfoResult response,boolean auto){} //向服务器发送阿里云上传小图信息的响应消息
    /**
     * email is the value given to fetchTemplate, returned unchanged.
     */
    public void onTemplateResult(boolean success,CommRequestResponse response, String email){} //获取字库模板的响应消息
    public void onUploadPicResult(boolean success,UploadCameraLocalFontnamePicInfo response){} //保存字库名称图片的响应消息
}
