/*
 * Type-1 request to close one order by id; no reply class is passed.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

//关闭订单
public class TruckOrderClose extends HttpRequestBase{

	public TruckOrderClose(int order_id) {
		super("/order/truckorders/%d/close", null, null);
		setTargetId(order_id);
		setRequestType(1);
	}

}
