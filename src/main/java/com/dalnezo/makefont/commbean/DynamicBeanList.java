/*
 * Wraps a list of DynamicBean under the name zikulist.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;
import java.util.ArrayList;

public class DynamicBeanList implements Serializable {
    public ArrayList<DynamicBean> zikulist;
}
