package com.dalnezo.makefont.commbean;

public class UploadCameraZikuPic {
    /**
     * Status code held as a string; its values are listed below.
     */
    public String result;
    /**
     * 0.上传成功
     * 1.参数不能为空
     * 2.用户存在于其他拍照
     * 5.图片过大
     */

    public String ziku_pic;
}
