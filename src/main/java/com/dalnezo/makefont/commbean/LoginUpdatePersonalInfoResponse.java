/*
 * Serializable holder for a single result String returned after a profile update.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class LoginUpdatePersonalInfoResponse implements Serializable {
    public String result;
}
