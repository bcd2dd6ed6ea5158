/*
 * Serializable wrapper for a TypefaceBean list in zikulist, with its count held as the String
 * zikucount.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;
import java.util.ArrayList;

public class TypefaceBeanList implements Serializable {
    public ArrayList<TypefaceBean> zikulist;
    public String zikucount;
}
