/*
 * Stand-in for the Umeng online-config SDK (Umeng's servers): told when online configuration
 * data has been received.
 */
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
	void onDataReceived(JSONObject data);
}
