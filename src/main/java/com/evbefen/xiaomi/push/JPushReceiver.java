package com.evbefen.xiaomi.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.evbefen.xiaomi.util.DealPushMessageUtil;

/**
 * JPush: a custom message and an opened notification go to DealPushMessageUtil, as Baidu's do.
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The extra is read once for both actions and plays the part of Baidu's
		// customContentString.
		String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			DealPushMessageUtil.dealMessage(context, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE), extra);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// The notification title and alert match Baidu's title and description. Every other
			// action is ignored.
			DealPushMessageUtil.onNotificationClick(context,
					intent.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE),
					intent.getStringExtra(JPushInterface.EXTRA_ALERT), extra);
		}
	}
}
