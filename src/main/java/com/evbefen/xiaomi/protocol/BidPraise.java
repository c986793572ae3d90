/*
 * Likes one bid. The bid id fills the path through setTargetId, and the body is the literal text
 * true, a bare JSON boolean.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class BidPraise extends HttpRequestBase {
    /*
    点赞
    /order/bids/{bid_id}/praise

    Request
    true

    Response
    {
    }
    */
    public BidPraise(int bid_id) {
        super("/order/bids/%d/praise", null, null);
        this.setTargetId(bid_id);
        this.setRequestType(1);
        this.setParams("true");
    }
}
