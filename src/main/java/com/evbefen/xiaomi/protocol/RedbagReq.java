/*
 * Builds a request to /act/redbag that carries type and related_id as parameters, with
 * ActDaily.ActDailyData named as the response class.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.HashMap;

public class RedbagReq extends HttpRequestBase{

	public RedbagReq(String type, String rid) {
		super("/act/redbag", null, ActDaily.ActDailyData.class);
		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put("type", type);
		hash.put("related_id", rid);
		setParams(hash);
	}

}
