/*
 * Builds a type-1 request to /social/trucks with the phone string as payload, reading friend_id
 * from the reply.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class TruckAdd extends HttpRequestBase{

	public TruckAdd(String phone) {
		super("/social/trucks", phone, TruckAddData.class);
		requestType = 1;
	}

	/**
	 * Uses the %d path and hands truck_type to setTargetId.
	 */
	public TruckAdd(String phone, int truck_type) {
		super("/social/trucks/%d", phone, TruckAddData.class);
		setTargetId(truck_type);
		requestType = 1;
	}
	
	public static class TruckAddData extends ResponseBase {
		int friend_id;

		public int getFriend_id() {
			return friend_id;
		}

		public void setFriend_id(int friend_id) {
			this.friend_id = friend_id;
		}
		
	}
	
}
