/*
 * Contract for a named value, read through one getter for the name and one for the value.
 */
package com.dalnezo.makefont.commutil.http;

public interface NameValuePair {
    String getName();

    String getValue();
}
