package com.evbefen.xiaomi.push;

import android.content.Context;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.util.DealPushMessageUtil;

/**
 * Baidu push: a successful bind keeps the device's ids in CoreData; a message and a tapped
 * notification go to DealPushMessageUtil.
 */
public class BaiduPushReceiver extends FrontiaPushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId) {
		// A failed bind leaves any ids stored earlier unchanged.
		if (errorCode == 0) {
			// Loading comes first because the receiver can run before anything else has loaded
			// CoreData; the ids are then stored in the loaded data.
			CoreData.sharedInstance().load(context);
			CoreData.sharedInstance().setBaiduIds(userId, channelId);
		}
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		DealPushMessageUtil.dealMessage(context, message, customContentString);
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {
		DealPushMessageUtil.onNotificationClick(context, title, description, customContentString);
	}
}
