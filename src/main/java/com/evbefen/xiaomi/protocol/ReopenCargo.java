/*
 * Reopens one cargo order by writing the id straight into the inherited targetId field, with
 * request type 1.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class ReopenCargo extends HttpRequestBase{
	public ReopenCargo(int orderid) {
		super("/order/cargoorders/%d/reopen", null, null);
		targetId = orderid;
		setRequestType(1);
	}
}
