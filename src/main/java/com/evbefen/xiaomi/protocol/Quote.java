/*
 * Sends a price quote on a bid: the float price is the params, the bid id is the target, the
 * request type is 1, and the reply is read as the base ResponseBase.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class Quote extends HttpRequestBase {
    
    public Quote(int bidId, float price) {
        super("/order/bids/%d/quote", price, HttpRequestBase.ResponseBase.class);
        setTargetId(bidId);
        this.requestType = 1;
    }
}
