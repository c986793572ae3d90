/*
 * Stand-in for the Baidu push SDK (Baidu's push service). There is no push server, so starting
 * and stopping push work only records whether it is started; no binding and no message comes.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	private static volatile boolean started;

	private PushManager() {
	}

	public static void startWork(Context context, int loginType, String apiKey) {
		started = true;
	}

	public static void stopWork(Context context) {
		started = false;
	}
}
