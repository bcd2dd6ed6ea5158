/*
 * Envelope with a code, a msg and a data list of CheckWordContent; code and data have accessors,
 * while msg has only its public field.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;
import java.util.ArrayList;

public class CheckWordResponse implements Serializable {
    public int code;
    public String msg;
    public ArrayList<CheckWordContent> data;

    public int getCode() { return code; }

    public void setCode(int code) { this.code = code; }

    public ArrayList<CheckWordContent> getData() { return data; }

    public void setData(ArrayList<CheckWordContent> data) { this.data = data; }
}
