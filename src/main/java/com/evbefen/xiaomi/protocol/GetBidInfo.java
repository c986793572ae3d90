/*
 * Fetches one bid by id into NewBid.BidInfo.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class GetBidInfo extends HttpRequestBase {

	public GetBidInfo(int bidId) {
		super("/order/bids/%d", null, NewBid.BidInfo.class);
		super.setTargetId(bidId);
	}

}
