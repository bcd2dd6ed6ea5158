/*
 * Serializable pair of an int code and a message String. Only code has a getter and setter, so msg
 * is read and written as a public field.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class FullInfoBean implements Serializable {
    public int code;
    public String msg;

    public int getCode() { return code; }

    public void setCode(int code) { this.code = code; }
}
