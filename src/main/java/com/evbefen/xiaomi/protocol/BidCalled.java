/*
 * Records that the driver was called for an order. The order id goes to setTargetId for the %d in
 * the path, and neither a body nor a reply class is passed.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class BidCalled extends HttpRequestBase {
    //claim_call 联系司机(拨打电话)后，调用此接口记录状态
    /*
    /order/truckorders/{order_id}/call

     Request
    {
        "bid_id": 100
    }

    Response
    {
    }
    */
    public BidCalled(int order_id) {
        super("/order/truckorders/%d/call", null, null);
        this.setTargetId(order_id);
        this.setRequestType(1);
    }
}
