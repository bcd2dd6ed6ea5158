/*
 * Pairs a ziku_id with a count, both kept as strings.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class DownloadBean implements Serializable {
    public String ziku_id;
    public String count;
}
