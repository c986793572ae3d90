/*
 * Sends a type-2 request for the given id; the reply maps only to ResponseBase.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class TruckDelete extends HttpRequestBase{

	public TruckDelete(int fkid) {
		super("/social/trucks/%d", null, ResponseBase.class);
		this.targetId = fkid;
		requestType = 2;
	}

}
