/*
 * Fetches one cargo order into BidCargoes.BidCargo and sets request type 0 explicitly, where the
 * other read requests here leave the type unset.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class CargoOrderInfo extends HttpRequestBase {

	public CargoOrderInfo(int orderId) {
		super("/order/cargoorders/%d",null,BidCargoes.BidCargo.class);
		super.setTargetId(orderId);
		super.setRequestType(0);
	}

}
