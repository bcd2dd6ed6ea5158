/*
 * Serializable holder for three QQ identifiers, client_id, openid and unionid, as Strings.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class QQunionIDBean implements Serializable {
    public String client_id;
    public String openid;
    public String unionid;
}
