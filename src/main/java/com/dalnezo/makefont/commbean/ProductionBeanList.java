/*
 * Serializable wrapper for a ProductionBean list in prolist, with its count held as the String
 * procount.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductionBeanList implements Serializable {
    public ArrayList<ProductionBean> prolist;
    public String procount;
}
