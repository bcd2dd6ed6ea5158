/*
 * Serializable holder for one int, result, which can be reached through the public field or
 * through its getter and setter.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class IsBandingBean implements Serializable {
    public int result;

    public int getResult() { return result; }

    public void setResult(int result) { this.result = result; }
}
