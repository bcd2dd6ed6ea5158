/*
 * Serializable holder for a user_id String, which one constructor sets and the no-argument one
 * leaves null.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class LoginResponse implements Serializable {
    public String user_id;

    /**
     * Declared explicitly because Java drops the implicit default constructor once another
     * constructor exists.
     */
    public LoginResponse() {
    }

    public LoginResponse(String user_id) {
        this.user_id = user_id;
    }
}
