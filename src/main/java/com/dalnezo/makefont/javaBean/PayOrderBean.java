/*
 * Carries the data for paying an order: an Alipay payload string, the WeChat Pay request fields,
 * and order identity, item and status fields. Only isOrderSuccess has logic.
 */
package com.dalnezo.makefont.javaBean;

import java.io.Serializable;

public class PayOrderBean implements Serializable {
    /**
     * 支付宝支付所需的信息
     */
    public String aliPayInformation;

    /**
     * 微信支付所需的信息
     */

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageStr;
    public String sign;//返回的签名
    public String signType;
    public String orderNumber;


    public String orderId;
    public String orderCreateTime;
    public String orderStatus;

    public String ordernum;
    public String ziku_id;
    public String ziku_name;
    public String ziku_pic;
    public String pay_amount;
    public String n_status;
    public String date;

    public int payType;

    /**
     * Returns true only when orderStatus is "2"; orderStatus must be non-null when this is called,
     * since it is dereferenced directly.
     */
    public boolean isOrderSuccess() {
        return orderStatus.equalsIgnoreCase("2");
    }
}
