/*
 * Serializable wrapper for a list of MovableCodePage entries, kept in the field modelcode.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;
import java.util.ArrayList;

public class MovableCodePageList implements Serializable {
    public ArrayList<MovableCodePage> modelcode;
}
