/*
 * Serializable wrapper whose only field, data, holds a nested QueueNum, and QueueNum carries a
 * single String, indexNumber.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class FontQueueNumList implements Serializable {
    public QueueNum data;

    /**
     * Static nested class, so a QueueNum can be built and serialized without an outer
     * FontQueueNumList instance.
     */
    public static class QueueNum implements Serializable {
        public String indexNumber;
    }
}
