/*
 * Fetches one truck order, with the order id filling the path's %d slot, and reads the reply into
 * NewOrder.NewOrderParam.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class OrderInfo extends HttpRequestBase {
    public OrderInfo(int orderId) {
        super("/order/truckorders/%d", null, NewOrder.NewOrderParam.class);
        this.targetId = orderId;
    }
}
