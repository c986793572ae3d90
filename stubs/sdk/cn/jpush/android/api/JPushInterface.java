/*
 * Stand-in for the JPush SDK (JPush's push service). There is no push server, so init and
 * setDebugMode only record their flag, and the device never gets a registration id ("").
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static volatile boolean debugMode;
	private static volatile boolean initialised;

	private JPushInterface() {
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		initialised = true;
	}

	public static String getRegistrationID(Context context) {
		return "";
	}
}
