/*
 * Reopens one truck order by writing the id straight into the inherited targetId field, with
 * request type 1.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class ReopenOrder extends HttpRequestBase{
	public ReopenOrder(int orderid) {
		super("/order/truckorders/%d/reopen", null, null);
		targetId = orderid;
		setRequestType(1);
	}
}
