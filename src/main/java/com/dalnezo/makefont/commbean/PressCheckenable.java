/*
 * Serializable holder for one boolean, is_support.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class PressCheckenable implements Serializable {
    public boolean is_support;
}
