/*
 * Serializable holder for a single app_pic String.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class RecommendIcon implements Serializable {
    public String app_pic;
}
