/*
 * Sends cargo parameters as a type 1 request for a match count, with no response class.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class CargoMatchCount extends HttpRequestBase {

	
	public CargoMatchCount(NewCargo.NewCargoParam param) {
		super("/order/cargoorders/matchcount", param, null);
		 requestType = 1;
	}

}
