/*
 * Serializable record of one subject with its id, name and picture, all stored as Strings.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class FontSubjectBean implements Serializable {
    public String sub_id;
    public String sub_name;
    public String sub_pic;
}
