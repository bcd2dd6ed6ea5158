package com.dalnezo.makefont.commbean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable pair of an activity state code and a list of font-creating items.
 */
public class AwardFontBean implements Serializable {
    private static final long serialVersionUID = -2392833866955693138L;
    public int activity_state;
    public ArrayList<FontCreatingItem> zikulist;
}
