/*
 * Asks for the truck type and distance between two ids, using request type 0. The reply is read
 * into TruckType, a bean that holds truck_type and distance.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class ReqTruckType extends HttpRequestBase {

	public ReqTruckType(int shipId, int destId) {
		// The ids are joined into the path, not passed through a %d template. For example, shipId
		// 12 and destId 34 give /order/truckorders/distance/12/34.
		super("/order/truckorders/distance/"+shipId+"/"+destId, null, TruckType.class);
		setRequestType(0);
	}
	
	public static class TruckType extends ResponseBase{
		
		/**
		 * Values that truck_type can be compared against.
		 */
		public static final int CHANGTU = 3;
		public static final int TIPEI = 4;
		private int truck_type;
		private double distance;
		
		public int getTruck_type() {
			return truck_type;
		}
		public void setTruck_type(int truck_type) {
			this.truck_type = truck_type;
		}
		public double getDistance() {
			return distance;
		}
		public void setDistance(double distance) {
			this.distance = distance;
		}
		
	}

}
