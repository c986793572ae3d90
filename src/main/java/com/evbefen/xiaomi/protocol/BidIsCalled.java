/*
 * Asks whether a call was recorded for one bid. The bid id goes to setTargetId for the path, and
 * no request type is set. The boolean iscall in BidIsCalledData carries the answer.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class BidIsCalled extends HttpRequestBase {

    /*
    bid_id -- bid ID
    /order/bids/{bid_id}/iscall

    Response
    {
        "iscall": false
    }
    * */
    public static class BidIsCalledData extends ResponseBase{
        boolean iscall;

        public boolean isIscall() {
            return iscall;
        }

        public void setIscall(boolean iscall) {
            this.iscall = iscall;
        }
    }

    int orderId;
    int bidId;
    public BidIsCalled(int bid_id) {
        super("/order/bids/%d/iscall", null, BidIsCalledData.class);
        setTargetId(bid_id);
    }
}
