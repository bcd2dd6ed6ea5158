/*
 * Simple event objects that each carry one value: a text string, or a FontDetailItem held in two
 * distinct types, which lets a receiver handle a detail event and a detail update separately.
 */
package com.dalnezo.makefont.main.eventbus;

import com.dalnezo.makefont.commbean.FontDetailItem;

public class FontEvents {


    public static class TextEvent {
        public String text;

        public TextEvent(String text) {
            this.text = text;
        }
    }

    public static class FontDetailEvent {
        public final FontDetailItem item;

        public FontDetailEvent(FontDetailItem item) {
            this.item = item;
        }
    }


    public static class FontDetailUpdateEvent {
        public final FontDetailItem item;

        public FontDetailUpdateEvent(FontDetailItem item) {
            this.item = item;
        }
    }


}
