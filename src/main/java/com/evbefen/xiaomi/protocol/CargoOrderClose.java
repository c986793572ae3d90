/*
 * Builds a type 1 close request for one cargo order id, with no parameters and no response class.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class CargoOrderClose extends HttpRequestBase {

	public CargoOrderClose(int orderId) {
		super("/order/cargoorders/%d/close",null,null);
        super.setTargetId(orderId);
        super.setRequestType(1);
	}

}
