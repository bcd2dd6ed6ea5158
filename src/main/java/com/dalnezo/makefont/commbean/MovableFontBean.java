/*
 * Serializable record pairing an int ziku_id with ziku_name and model_name strings.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class MovableFontBean implements Serializable {
    public int ziku_id;
    public String ziku_name;
    public String model_name;
}
