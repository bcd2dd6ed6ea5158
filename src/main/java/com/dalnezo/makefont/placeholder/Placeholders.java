/*
 * Groups two empty nested classes that carry no fields or behaviour.
 */
package com.dalnezo.makefont.placeholder;

public class Placeholders {

    //空的占位符
    public static class EmptyTag {

    }

    public static class EmptyMarker {

    }
}
