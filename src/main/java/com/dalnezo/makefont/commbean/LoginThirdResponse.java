/*
 * Serializable holder for a single user_id String returned after a login.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class LoginThirdResponse implements Serializable {
    public String user_id;
}
