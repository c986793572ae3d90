/*
 * Stand-in for the JPush SDK (JPush's push service). There is no push server: setDebugMode only
 * records its flag, and init registers this device at once, giving it a registration id made from
 * its ANDROID_ID, the same on every start ("" before init). Whatever
 * delivers a push broadcasts it to the app's receiver: a custom message with the action
 * ACTION_MESSAGE_RECEIVED (extras EXTRA_MESSAGE, EXTRA_EXTRA), a tapped notification with
 * ACTION_NOTIFICATION_OPENED (EXTRA_NOTIFICATION_TITLE, EXTRA_ALERT, EXTRA_EXTRA).
 */
package cn.jpush.android.api;

import java.util.UUID;

import android.content.Context;
import android.provider.Settings;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	private static volatile boolean debugMode;
	private static volatile String registrationId = "";

	private JPushInterface() {
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/**
	 * This stub registers at once and offline; the real SDK registers with the JPush server in the
	 * background, so its id can still be empty right after init.
	 */
	public static void init(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		registrationId = UUID.nameUUIDFromBytes((context.getPackageName() + "/jpush/" + androidId).getBytes())
				.toString().replace("-", "").substring(0, 20);
	}

	public static String getRegistrationID(Context context) {
		return registrationId;
	}
}
