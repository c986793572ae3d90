/*
 * Builds a type 1 request on a cargo order's bids path, with that order id as the target id and
 * FirmInfoData as the response class.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class CargoBid extends HttpRequestBase {

	public CargoBid(int cargoId) {
		super("/order/cargoorders/%d/bids", null, FirmInfo.FirmInfoData.class);
		super.setRequestType(1);
        super.setTargetId(cargoId);
	}

}
