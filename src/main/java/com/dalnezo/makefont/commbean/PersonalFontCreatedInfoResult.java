/*
 * Serializable holder for a single result String.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class PersonalFontCreatedInfoResult implements Serializable {
    public String result;
}
