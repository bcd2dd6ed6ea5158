/*
 * Serializable pair of booleans, isNormalData and showNoFontTip, which both default to false.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class SearchUserBean implements Serializable {
    public boolean isNormalData;
    public boolean showNoFontTip;
}
