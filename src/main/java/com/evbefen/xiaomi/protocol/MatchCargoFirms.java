/*
 * Sends a NewCargoParam as params to find matching firms, with page filling the %d path slot.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class MatchCargoFirms extends HttpRequestBase {

    public MatchCargoFirms(NewCargo.NewCargoParam param, int page) {
	super("/order/cargoorders/match/%d", param,
		FirmList.FirmListData.class);

	this.setTargetId(page);

	this.requestType = 1;
    }

}
