package com.dalnezo.makefont.product;

/**
 * EventBus event about a font; type 1 carries the font's FontDetailItem.
 */
public class MessageEventFont {
    private final int type;
    private final Object t;

    public MessageEventFont(int type, Object t) {
        this.type = type;
        this.t = t;
    }

    public int getType() {
        return type;
    }

    public Object getT() {
        return t;
    }
}
