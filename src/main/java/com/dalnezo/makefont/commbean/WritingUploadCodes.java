/*
 * Plain holder for a list of code strings, with no logic.
 */
package com.dalnezo.makefont.commbean;

import java.util.List;

public class WritingUploadCodes {
    public List<String> codes;
}
