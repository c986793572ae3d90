/*
 * Same as NearByTrucksRecommend but on the recomend_sec path; orderId fills the %d slot and
 * replies are read as BidRecords.RecordData.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class NearByTrucksRecommendSec extends HttpRequestBase {

    public NearByTrucksRecommendSec(int orderId) {
	super("/order/truckorders/%d/recomend_sec", null, BidRecords.RecordData.class);

	this.targetId = orderId;

	this.setRequestType(1);
    }
}
