/*
 * Integer codes 0 to 3 for the state of a bid, starting from its initial state.
 */
package com.evbefen.xiaomi.protocol;

public interface BidStatus {

    public static final int BidStatusInit = 0;
    public static final int BidStatusUserKnown = 1;//用户已知
    public static final int BidStatusBidderCalled = 2;// 出价者已打电话
    public static final int BidStatusBidderDiscard = 3;//出价者已放弃

}
