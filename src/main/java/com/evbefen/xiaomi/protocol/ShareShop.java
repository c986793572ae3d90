/*
 * Builds a request on the shop share path, storing the given id as the target id.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class ShareShop extends HttpRequestBase{
	public ShareShop(int bidId) {
		super("/act/share/shop/%d", null, null);
		setTargetId(bidId);
	}
}
