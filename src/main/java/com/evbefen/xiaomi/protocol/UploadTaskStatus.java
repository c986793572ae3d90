/*
 * Reports a task's position at one of two stages by sending latitude and longitude to a per-task
 * address ending in "/to" or "/from". The base constructor receives nulls, and the URL, request
 * type and params are then set directly.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class UploadTaskStatus extends HttpRequestBase {
	public static final int StatusFrom = 1;
	public static final int StatusTo = 2;

	public UploadTaskStatus(int taskId, int status, double lat, double lon) {
		super(null, null, null);
		// Only StatusTo selects "/to"; StatusFrom and any other value fall to "/from". For
		// example, taskId 42 with status 2 ends in "/tasks/42/to".
		if (status == StatusTo) {
			this.urlAction = "http://live2.app.example/social/tasks/" + taskId
					+ "/to";
		} else {
			this.urlAction = "http://live2.app.example/social/tasks/" + taskId
					+ "/from";
		}
		this.setRequestType(1);
		UploadTaskPoiParam param = new UploadTaskPoiParam();
		param.setLat(lat);
		param.setLon(lon);
		this.setParams(param);

	}

	public static class UploadTaskPoiParam {
		double lon;
		double lat;

		public double getLon() {
			return lon;
		}

		public void setLon(double lon) {
			this.lon = lon;
		}

		public double getLat() {
			return lat;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

	}
}
