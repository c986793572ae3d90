/*
 * Asks for truck counts near a location, sending the truck type and the location's longitude and
 * latitude as string query parameters, and reads four counts back into TrucksCountData.
 */
package com.evbefen.xiaomi.protocol;

import android.location.Location;

import com.evbefen.http.HttpRequestBase;

import java.util.HashMap;

public class TrucksCount extends HttpRequestBase implements TruckType{
	/**
	 * la must be non-null, as its getters are called directly; Double.toString gives "116.4" for
	 * 116.4 but "1.0E-4" for 0.0001.
	 */
	public TrucksCount(int mstruckType, Location la) {
		super("/social/trucks/count", null, TrucksCountData.class);
		HashMap<String, String> hm = null;
		hm = new HashMap<String, String>();
		hm.put("type", Integer.toString(mstruckType));
		hm.put("lon", Double.toString(la.getLongitude()));
		hm.put("lat", Double.toString(la.getLatitude()));
		this.setParams(hm);
	}

	public static class TrucksCountData extends ResponseBase {
		private int ctc;
		private int tpc;
		private int fjctc;
		private int fjtpc;
		
		public int getCtc() {
			return ctc;
		}
		public void setCtc(int ctc) {
			this.ctc = ctc;
		}
		public int getTpc() {
			return tpc;
		}
		public void setTpc(int tpc) {
			this.tpc = tpc;
		}
		public int getFjctc() {
			return fjctc;
		}
		public void setFjctc(int fjctc) {
			this.fjctc = fjctc;
		}
		public int getFjtpc() {
			return fjtpc;
		}
		public void setFjtpc(int fjtpc) {
			this.fjtpc = fjtpc;
		}
		
	}
}
