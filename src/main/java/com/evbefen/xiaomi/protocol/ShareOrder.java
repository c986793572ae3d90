/*
 * Builds a request on the order share path, storing the given id as the target id.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class ShareOrder extends HttpRequestBase{
	public ShareOrder(int bidId) {
		super("/act/share/order/%d", null, null);
		setTargetId(bidId);
	}
}
