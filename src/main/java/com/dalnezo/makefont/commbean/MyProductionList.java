/*
 * Serializable page of ProductionBean entries held in info, together with a result String and an
 * int total_count.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;
import java.util.ArrayList;

public class MyProductionList implements Serializable {
    public String result;
    public ArrayList<ProductionBean> info;
    public int total_count;
}
