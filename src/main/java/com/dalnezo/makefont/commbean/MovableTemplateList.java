/*
 * Serializable wrapper for a list of MovableTemplateBean entries, kept in the field modellist.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;
import java.util.ArrayList;

public class MovableTemplateList implements Serializable {
    public ArrayList<MovableTemplateBean> modellist;
}
