/*
 * Common reply; isSuccess is true only when result is exactly "0", so null counts as failure.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class CommRequestResponse implements Serializable {
    public String result;
    public String msg;
    public String complete_count;

    public boolean isSuccess() { return "0".equals(result); }
}
