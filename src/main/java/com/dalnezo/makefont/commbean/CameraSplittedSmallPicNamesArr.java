package com.dalnezo.makefont.commbean;

import java.util.List;

/**
 * Holds a deadline string and a list of picture names.
 */
public class CameraSplittedSmallPicNamesArr {

    public String deadline;
    public List<String> picarr;
}
