package com.dalnezo.makefont.product;

/**
 * EventBus event addressed to a screen by its class's simple name; type 1 asks it to close.
 */
public class MessageEventActivity {
    private final int type;
    private final String name;

    public MessageEventActivity(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
