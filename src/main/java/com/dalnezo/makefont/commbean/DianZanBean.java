/*
 * Like state for a font or production: is_good as text, good_count as a number.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class DianZanBean implements Serializable {
    public String is_good;
    public int good_count;
    public String ziku_id;
    public String production_id;
}
