/*
 * Builds a request for the bids on one cargo order and reads the reply into CargoBidListData, a
 * count plus a list of NewCargoBid.CargoBidInfo items.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.ArrayList;

public class CargoBidList extends HttpRequestBase {

	public CargoBidList(int cargoId) {
		super("/order/cargoorders/%d/bids",null,CargoBidListData.class);
		targetId = cargoId;
	}
	
	/**
	 * count and items are set independently, and items stays null until it is set.
	 */
	public static class CargoBidListData extends ResponseBase {
		int count;
		ArrayList<NewCargoBid.CargoBidInfo> items;
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public ArrayList<NewCargoBid.CargoBidInfo> getItems() {
			return items;
		}
		public void setItems(ArrayList<NewCargoBid.CargoBidInfo> items) {
			this.items = items;
		}
		
		
	}

}
