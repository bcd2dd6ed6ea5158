/*
 * Serializable holder for a single state String that describes a model font.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class ModelFontStateBean implements Serializable {
    public String state;
}
