/*
 * Requests a truck's location track by user id, or for a time window through a full URL, and maps
 * the reply into a list of TruckLocate.TruckLocateData.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;
import com.evbefen.xiaomi.util.DateUtil;

import java.util.ArrayList;

public class TruckTrack extends HttpRequestBase{
	
	public TruckTrack(int uid) {
		super("/lbs/track/%d", null, TruckTrackData.class);
		this.targetId = uid;
	}

	public TruckTrack(int uid, String start, String end) {
		super("/lbs/track/%d", null, TruckTrackData.class);
		// Overwrites urlAction with an absolute URL on a fixed host and sets no target id; if
		// DateUtil.timeToSeconds returns 100 and 200 for uid 7, the path ends in
		// /lbs/track/7/100/200.
		this.urlAction = "http://live2.freight.example/lbs/track/" + uid + "/" + DateUtil.timeToSeconds(start)
				+"/"+DateUtil.timeToSeconds(end);
	}
	
	public TruckTrack(int uid, int starttime, int endtime) {
		super("/lbs/track/%d", null, TruckTrackData.class);
		this.urlAction = "http://live2.freight.example/lbs/track/" + uid + "/" + starttime
				+"/"+endtime;
	}
	
	public static class TruckTrackData extends ResponseBase {
		int count;
		ArrayList<TruckLocate.TruckLocateData> items = new ArrayList<TruckLocate.TruckLocateData>();
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public ArrayList<TruckLocate.TruckLocateData> getItems() {
			return items;
		}
		public void setItems(ArrayList<TruckLocate.TruckLocateData> items) {
			this.items = items;
		}
		
	}

}
