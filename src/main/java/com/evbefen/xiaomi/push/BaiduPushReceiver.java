package com.evbefen.xiaomi.push;

import android.content.Context;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.evbefen.xiaomi.util.DealPushMessageUtil;

/**
 * Baidu push: a message and a tapped notification go to DealPushMessageUtil.
 */
public class BaiduPushReceiver extends FrontiaPushMessageReceiver {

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
