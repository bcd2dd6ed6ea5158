/*
 * Wraps one FontListItem, reachable as the public info field or through getInfo and setInfo.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class FontDetailBean implements Serializable {
    public FontListItem info;

    public FontListItem getInfo() { return info; }

    public void setInfo(FontListItem info) { this.info = info; }
}
