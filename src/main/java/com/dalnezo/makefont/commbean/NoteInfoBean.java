/*
 * Serializable note with four String fields. The non-default constructor fills all four, and the
 * no-argument one leaves them null.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class NoteInfoBean implements Serializable {
    public String mCategory;
    public String mFontChar;
    public String mPinYin;
    public String mNote;

    public NoteInfoBean() {
    }

    public NoteInfoBean(int category, String fontChar, String pinYin, String note) {
        // The int category is stored as its decimal text, so 3 becomes "3" and every field of the
        // bean stays a String.
        mCategory = String.valueOf(category);
        mFontChar = fontChar;
        mPinYin = pinYin;
        mNote = note;
    }
}
