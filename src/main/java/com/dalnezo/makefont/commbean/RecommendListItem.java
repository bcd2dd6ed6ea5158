/*
 * Serializable app recommendation record that holds the app's name, picture, description and URL,
 * all as Strings.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class RecommendListItem implements Serializable {
    public String app_name;
    public String app_pic;
    public String app_desc;
    public String app_url;
}
