/*
 * Holds only a result string, with no accessor or success check.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class FirstExperienceTTFCreateBean implements Serializable {
    public String result;
}
