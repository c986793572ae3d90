/*
 * Stand-in for the Umeng analytics and online-config SDK (Umeng's servers). There is no analytics
 * server, so onResume/onPause record nothing. There is no online-config server either, so the
 * configuration received is always empty: updateOnlineConfig gives the listener set at that time
 * an empty JSONObject on the main looper, and getConfigParams finds no value ("").
 */
package com.umeng.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

public class MobclickAgent {
	private static volatile UmengOnlineConfigureListener configureListener;
	private static volatile JSONObject config = new JSONObject();

	private MobclickAgent() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
		configureListener = listener;
	}

	public static void updateOnlineConfig(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject received = new JSONObject();
				config = received;
				UmengOnlineConfigureListener l = configureListener;
				if (l != null)
					l.onDataReceived(received);
			}
		});
	}

	public static String getConfigParams(Context context, String key) {
		return config.optString(key, "");
	}
}
