/*
 * Serializable registration answer that holds an int code, a msg and a nested LoginResponse in
 * data. Accessors exist for code and data only, so msg is used as a public field.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class PhoneRegisterResponse implements Serializable {
    public int code;
    public String msg;
    public LoginResponse data;

    public int getCode() { return code; }

    public void setCode(int code) { this.code = code; }

    public LoginResponse getData() { return data; }

    public void setData(LoginResponse data) { this.data = data; }
}
