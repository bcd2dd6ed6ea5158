/*
 * Serializable holder for a list of FontListItem entries, kept in the public field zk.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;
import java.util.ArrayList;

public class FontList implements Serializable {
    public ArrayList<FontListItem> zk;
}
