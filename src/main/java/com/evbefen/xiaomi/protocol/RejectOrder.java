/*
 * Sets up the reject request for one truck order: the id becomes the target id, the request type
 * is 1, and ResponseBase is the response class.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class RejectOrder extends HttpRequestBase{
	public RejectOrder(int order_id) {
		super("/order/truckorders/%d/rejectorder", null, ResponseBase.class);
		setTargetId(order_id);
		setRequestType(1);
	}
}
