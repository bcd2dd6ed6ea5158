/*
 * Serializable wrapper for a list of RecommendFontsItem entries, kept in the field data.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommendFontsList implements Serializable {
    public ArrayList<RecommendFontsItem> data;
}
