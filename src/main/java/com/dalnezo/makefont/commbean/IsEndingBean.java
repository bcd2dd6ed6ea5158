/*
 * Serializable holder for one String, state, which can be reached through the public field or
 * through its getter and setter.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class IsEndingBean implements Serializable {
    public String state;

    public String getState() { return state; }

    public void setState(String state) { this.state = state; }
}
