/*
 * Request on a truck's task path with ResponseBase as the response class. The id is written
 * straight into the inherited targetId field, and requestType is set to 2.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class TaskDelete extends HttpRequestBase {

	public TaskDelete(int truckId) {
		super("/social/trucks/%d/task", null, ResponseBase.class);
		targetId = truckId;
		requestType = 2;
	}

}
