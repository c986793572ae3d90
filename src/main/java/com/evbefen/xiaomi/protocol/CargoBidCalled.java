/*
 * Builds a type 1 request to a cargo order's call path, with no parameters and no response class.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class CargoBidCalled extends HttpRequestBase {

	public CargoBidCalled(int orderId) {
		super("/order/cargoorders/%d/call",null,null);
		super.setTargetId(orderId);
		super.setRequestType(1);
	}

}
