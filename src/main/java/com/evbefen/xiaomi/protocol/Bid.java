package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

/**
 * Places a bid on a truck order; the order id fills the %d in the path.
 */
public class Bid extends HttpRequestBase {
    /*
    报价
    /order/truckorders/{order_id}/bids

    Request
    {
        "mibi": 20,
        "bid_sms": false,
        "msg": "老乡有事么？",
        "tag": "价格便宜,速度快,勤洗车"
    }

    Response
    {
        "order_id": 2000000
    }
    */
    public Bid(int order_id) {
        // The body is null here, and the reply is parsed as FirmInfo.FirmInfoData.
        super("/order/truckorders/%d/bids", null, FirmInfo.FirmInfoData.class);
        this.setRequestType(1);
        this.setTargetId(order_id);
    }
}
