package com.dalnezo.makefont.commbean;

/**
 * Holds a single URL string in one public field.
 */
public class CameraPdfUrl {

    public String url;
}
