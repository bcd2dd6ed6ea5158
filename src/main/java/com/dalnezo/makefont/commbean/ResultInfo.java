/*
 * Generic Serializable response envelope with an int result code, a msg and a payload of type T in
 * info. isResultOk reports success by the code alone.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class ResultInfo<T> implements Serializable {
    public int result;
    public String msg;
    public T info;

    public int getResult() { return result; }

    public void setResult(int result) { this.result = result; }

    public String getMsg() { return msg; }

    public void setMsg(String msg) { this.msg = msg; }

    public T getInfo() { return info; }

    public void setInfo(T info) { this.info = info; }

    /**
     * Only 0 counts as success, so a result of 1 is a failure even when info is filled.
     */
    public boolean isResultOk() { return result == 0; }
}
