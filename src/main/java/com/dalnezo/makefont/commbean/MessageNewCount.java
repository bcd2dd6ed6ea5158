/*
 * Unread counters for four message categories plus an is_sign String. getTotalNum adds the four
 * counters, and resetUnreadMsgNum sets one of them to zero.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class MessageNewCount implements Serializable {
    public int assist_new;
    public int zikumake_new;
    public int zan_new;
    public int gz_new;
    public String is_sign;

    public int getTotalNum() {
        // is_sign is not part of the total. For example, 1 assistant, 2 font making, 0 likes and 3
        // follows give 6.
        return assist_new + zikumake_new + zan_new + gz_new;
    }

    /** msgType as in MessageApiClient.getMessageList: 2 font making, 3 likes, 4 follows, else assistant. */
    public void resetUnreadMsgNum(int msgType) {
        switch (msgType) {
            case 2: zikumake_new = 0; break;
            case 3: zan_new = 0; break;
            case 4: gz_new = 0; break;
            // Any type other than 2, 3 or 4 clears the assistant counter, including 0, 1 and
            // negative values.
            default: assist_new = 0; break;
        }
    }
}
