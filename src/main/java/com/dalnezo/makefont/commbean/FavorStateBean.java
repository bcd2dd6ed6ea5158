/*
 * Holds two ints, result and gz_state, with no accessors.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class FavorStateBean implements Serializable {
    public int result;
    public int gz_state;
}
