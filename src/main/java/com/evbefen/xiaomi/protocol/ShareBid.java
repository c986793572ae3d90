/*
 * Builds a request on the bid share path, storing the given id as the target id.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class ShareBid extends HttpRequestBase{
	public ShareBid(int bidId) {
		super("/act/share/bid/%d", null, null);
		setTargetId(bidId);
	}
}
