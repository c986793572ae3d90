/*
 * Praises a truck order: request type 1, the order id as the target, the string "true" as params,
 * and no reply type.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class OrderPraise extends HttpRequestBase {

    public OrderPraise(int orderId) {
        super("/order/truckorders/%d/praise", null, null);
        setRequestType(1);
        setTargetId(orderId);
        setParams("true");
    }
}
