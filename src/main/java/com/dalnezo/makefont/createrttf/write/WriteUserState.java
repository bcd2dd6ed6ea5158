/*
 * Holds the font item normalizer and the user id read at construction; no method exposes either.
 */
package com.dalnezo.makefont.createrttf.write;

import com.dalnezo.makefont.api.UserInfo;

public class WriteUserState {
    private int userId;
    private FontItemNormalizer fontItemHolder;
    public WriteUserState(FontItemNormalizer fontItemNormalizer) {
        fontItemHolder = fontItemNormalizer;
        userId = UserInfo.getInstance().getUserId();
    }
}
