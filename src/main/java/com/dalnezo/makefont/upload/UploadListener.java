/*
 * Callbacks for the result of an upload task, keyed by user and font.
 */
package com.dalnezo.makefont.upload;

public interface UploadListener {
    void onSuccess(int userId,int fontId);
    void onFailure(int userId,int fontId,int type,String msg);
}
