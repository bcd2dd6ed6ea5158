/*
 * Immutable holder for one template page row: every value is set in the constructor and only read
 * back through getters. ActivityCameraDetail reads status to choose its start page, opening on the
 * first page whose status is not 4.
 */
package com.dalnezo.makefont.createrttf.camera.model;

/**
 * One template page row: page_index, img_path, category, chars, status and date, in table order.
 */
public class CameraPageItem {
    private String pageIndex;
    private String imgPath;
    private int category;
    private String chars;
    private int status;
    private String date;

    public CameraPageItem(String pageIndex, String imgPath, int category, String chars, int status, String date) {
        this.pageIndex = pageIndex;
        this.imgPath = imgPath;
        this.category = category;
        this.chars = chars;
        this.status = status;
        this.date = date;
    }

    public String getPageIndex() {
        return pageIndex;
    }

    public String getImgPath() {
        return imgPath;
    }

    public int getCategory() {
        return category;
    }

    public String getChars() {
        return chars;
    }

    public int getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }
}
