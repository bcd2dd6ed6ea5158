/*
 * Wraps a PayResp payment response in an event object; the field is public and mutable.
 */
package com.dalnezo.makefont.main.eventbus;

import com.tencent.mm.opensdk.modelpay.PayResp;

public class PayEvents {

    public static class PayResultEvent {
        public PayResp resp;

        public PayResultEvent(PayResp resp) {
            this.resp = resp;
        }
    }
}
