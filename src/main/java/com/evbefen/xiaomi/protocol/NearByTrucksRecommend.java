/*
 * Requests recommended trucks for an order, with orderId filling the %d slot; replies are read as
 * BidRecords.RecordData.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class NearByTrucksRecommend extends HttpRequestBase {

    public NearByTrucksRecommend(int orderId) {
	super("/order/truckorders/%d/recomend", null, BidRecords.RecordData.class);

	this.targetId = orderId;

	this.setRequestType(1);
    }
}
