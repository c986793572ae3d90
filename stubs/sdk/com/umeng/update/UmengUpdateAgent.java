/*
 * Stand-in for the Umeng update SDK (Umeng's servers). There is no update server, so no newer
 * version is ever offered: update() tells the listener set at that time, on the main looper,
 * status 1 (no update) with no response, and startDownload has nothing to fetch. The two
 * settings are only recorded.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static final int STATUS_NO_UPDATE = 1;

	private static volatile UmengUpdateListener updateListener;
	private static boolean updateOnlyWifi;
	private static boolean updateAutoPopup;

	private UmengUpdateAgent() {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener l = updateListener;
				if (l != null)
					l.onUpdateReturned(STATUS_NO_UPDATE, null);
			}
		});
	}

	public static void startDownload(Context context, UpdateResponse response) {
	}
}
