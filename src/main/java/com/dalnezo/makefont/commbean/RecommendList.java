/*
 * Serializable wrapper for a list of RecommendListItem entries in recommendlist, plus a msg
 * String.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommendList implements Serializable {
    public ArrayList<RecommendListItem> recommendlist;
    public String msg;
}
