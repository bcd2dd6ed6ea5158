/*
 * Holds a user's font-creation orders as a serializable list of items whose fields are all text,
 * with one helper that turns the numeric commodity type into a label for display.
 */
package com.dalnezo.makefont.javaBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 字体创建的订单数据
 */
public class FontCreateOrders implements Serializable {
    private static final long serialVersionUID = -581443322364919986L;

    /**
     * 订单列表
     */
    public ArrayList<FontCreateOrdersItem> FontOrderList;

    public static class FontCreateOrdersItem implements Serializable {
        private static final long serialVersionUID = -581443322364919946L;
        /**
         * 订单创建时间
         */
        public String orderCreateTime;
        /**
         * 订单编号
         */
        public String orderNum;
        /**
         * 字体名称
         */
        public String fontName;
        /**
         * 付费金额
         */
        public String payAmount;
        /**
         * 订单状态
         */
        public String orderStatus;
        /**
         * 支付商品种类（1、造字服务，2、修改字体）
         */
        public String commodityType;

        /**
         * Maps commodityType to its label: "1" gives 造字服务 and "2" gives 修改字体, while "0" or any
         * other code gives an empty string, so an unknown code shows nothing instead of a raw
         * number.
         */
        public String getPayCommodityType() {
            switch (commodityType) {
                case "0":
                    return "";
                case "1":
                    return "造字服务";
                case "2":
                    return "修改字体";
            }
            return "";
        }
    }
}
