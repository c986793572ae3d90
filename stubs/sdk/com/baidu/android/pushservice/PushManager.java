/*
 * Stand-in for the Baidu push SDK (Baidu's push service). There is no push server: starting push
 * work binds this device at once, handing the app's receiver a bind result (ACTION_RECEIVE, error
 * code 0, the api key, and a user id and channel id made from this device's ANDROID_ID, the same
 * on every start); stopping push work before the result arrives drops it. No message comes.
 */
package com.baidu.android.pushservice;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

public class PushManager {
	private static Handler handler;
	private static Runnable bind;

	private PushManager() {
	}

	public static void startWork(final Context context, int loginType, final String apiKey) {
		stopWork(context);
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		UUID device = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + androidId).getBytes());
		final Intent result = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName())
				.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, 0)
				.putExtra(FrontiaPushMessageReceiver.EXTRA_APP_ID, apiKey)
				.putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, Long.toString(device.getMostSignificantBits() >>> 1))
				.putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, Long.toString(device.getLeastSignificantBits() >>> 1))
				.putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
		handler = new Handler(context.getMainLooper());
		bind = new Runnable() {
			@Override
			public void run() {
				bind = null;
				context.sendBroadcast(result);
			}
		};
		handler.post(bind);
	}

	public static void stopWork(Context context) {
		if (bind != null) {
			handler.removeCallbacks(bind);
			bind = null;
		}
	}
}
