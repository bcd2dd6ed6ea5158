package com.dalnezo.makefont.upload;

import android.content.Context;

import java.util.ArrayList;

/**
 * One upload job for OssUploader. Type 0 uploads written characters with their handwriting files
 * and the config ini; type 1 (the default) uploads the font-name picture, a page photo and the
 * split characters. Keys are remote object names, paths are local files or directories.
 */
public class UploadTask {
    private int type = 1;
    public int userId;
    public int fontId;
    public String pageNum;
    public int count;
    public int fileType;
    public Context context;
    /** Decimal codes; each is the base name of a character PNG and of its handwriting file. */
    public ArrayList<String> charNames = new ArrayList<>();
    /** Codes already on the server, written to the config ini together with charNames. */
    public ArrayList<String> charCodes = new ArrayList<>();
    public String picKeyPrefix;
    public String picLocalPath;
    public String confKey;
    public String confLocalPath;
    public String handwritingKeyPrefix;
    public String handwritingLocalPath;
    public String fontNameKey;
    public String fontNameLocalPath;
    public String pageKey;
    public String pageLocalPath;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
