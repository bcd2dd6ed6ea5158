/*
 * Serializable wrapper for a list of MovableFontBean entries, kept in the field data.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;
import java.util.ArrayList;

public class MovableActiveList implements Serializable {
    public ArrayList<MovableFontBean> data;
}
