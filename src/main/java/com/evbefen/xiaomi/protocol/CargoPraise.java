/*
 * Builds a type 1 praise request for one cargo id; the parameters are the plain string "true"
 * rather than a parameter object.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class CargoPraise extends HttpRequestBase {

	public CargoPraise(int cargoId) {
		super("/order/cargoorders/%d/praise", null, null);
		super.setRequestType(1);
        super.setTargetId(cargoId);
        super.setParams("true");
	}

}
