/*
 * Sends a list of cargo order ids to the cargo order status path as one comma-joined order_ids
 * parameter, with no response class.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.ArrayList;
import java.util.HashMap;

public class RefreshCargoStatus  extends HttpRequestBase{

	public RefreshCargoStatus(ArrayList<Integer> order_ids) {
		super("/order/cargoorders/status", null, null);
		StringBuilder sb = new StringBuilder();
		for(Integer id :order_ids) {
			sb.append(',').append(id);
		}
		// Drops the leading comma that the loop adds before each id. For example, [5, 9, 12]
		// builds ",5,9,12", which becomes "5,9,12", and an empty list leaves an empty string.
		if(sb.length() > 0)sb.deleteCharAt(0);
		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put("order_ids", sb.toString());
		setParams(hash);
	}
}
