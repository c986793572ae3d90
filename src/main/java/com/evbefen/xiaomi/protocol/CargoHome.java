/*
 * Builds a request for cargo order counts; the reply goes into CargoHomeData, four int counters
 * that stay 0 until set.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class CargoHome extends HttpRequestBase {

	public CargoHome() {
		super("/order/cargoorders/count",null,CargoHomeData.class);
	}
	
	public static class CargoHomeData extends ResponseBase{
		
		int Buy;
		int Sell;
		int Deal;
		int UnDeal;

		public int getBuy() {
			return Buy;
		}

		/**
		 * Each setter parameter differs from its field only in case, so the plain assignment
		 * reaches the field.
		 */
		public void setBuy(int buy) {
			Buy = buy;
		}

		public int getSell() {
			return Sell;
		}

		public void setSell(int sell) {
			Sell = sell;
		}

		public int getDeal() {
			return Deal;
		}

		public void setDeal(int deal) {
			Deal = deal;
		}

		public int getUnDeal() {
			return UnDeal;
		}

		public void setUnDeal(int unDeal) {
			UnDeal = unDeal;
		}
	}

}
