/*
 * Holds two strings, channel_name and channel_zikuname.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class FontChannelBean implements Serializable {
    public String channel_name;
    public String channel_zikuname;
}
