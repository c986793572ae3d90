/*
 * Asks for the bids on one order: the order id is stored as the target id, and
 * BidRecords.RecordItem is the response class.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class RequestBidByOrderId extends HttpRequestBase{

	public RequestBidByOrderId(int orderId) {
		super("/order/bids/order/%d", null, BidRecords.RecordItem.class);
		setTargetId(orderId);
	}
	
}
