/*
 * Serializable holder for one list of MainMyFontsWrittenItem entries.
 */
package com.dalnezo.makefont.javaBean;

import java.io.Serializable;
import java.util.ArrayList;

public class MainMyFontsWrittenList implements Serializable {
    public ArrayList<MainMyFontsWrittenItem> zikulist;
}
