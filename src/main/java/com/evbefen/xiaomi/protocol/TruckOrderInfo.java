/*
 * Fetches one order by id with request type 0, mapping the reply onto BidOrders.BidOrder.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

//订单详细信息
public class TruckOrderInfo extends HttpRequestBase {

	public TruckOrderInfo(int bid_order_id) {
		super("/order/truckorders/%d", null, BidOrders.BidOrder.class);
		setTargetId(bid_order_id);
		setRequestType(0);
	}

}
