/*
 * Serializable holder for the PageStates enum, which lists the display states a page can be in.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class PageState implements Serializable {

    public enum PageStates {
        Normal, Loading, Empty, Error, NetError
    }
}
