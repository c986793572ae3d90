/*
 * Sends a NewOrderParam as params to find matching trucks, with page filling the %d path slot.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class MatchOrderTrucks extends HttpRequestBase {

    public MatchOrderTrucks(NewOrder.NewOrderParam param, int page) {
	super("/order/truckorders/match/%d", param, TrucksList.TrucksListData.class);
	this.setTargetId(page);

	this.requestType = 1;
    }

}
