package com.evbefen.xiaomi;

import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

/**
 * Switches read from the Umeng online config (received after MobclickAgent.updateOnlineConfig).
 * A key that has not been received yet gives its default.
 */
public class XMConfig {

	private static String param(String key) {
		// Needs CoreData.load to have run, so the application context is set.
		return MobclickAgent.getConfigParams(CoreData.sharedInstance().getApplicationContext(), key);
	}

	private static boolean bool(String key) {
		String v = param(key);
		// Only "1" or "true" (any case) turn a switch on. null or any other value counts as off.
		return "1".equals(v) || "true".equalsIgnoreCase(v);
	}

	/**
	 * Splash plays the "invite for mibi" sound instead of the start sound. Default false.
	 */
	public static boolean PlayInviteSound() {
		return bool("PlayInviteSound");
	}

	/**
	 * Red envelope in the festive (new year) style, also the splash layout. Default false.
	 */
	public static boolean RedbagIPhone() {
		return bool("RedbagIPhone");
	}

	/**
	 * Red envelope with the history view. Default false.
	 */
	public static boolean RedbagHistory() {
		return bool("RedbagHistory");
	}

	/**
	 * Seconds the caller has to phone after a bid is taken. Default 60.
	 */
	public static int phoneCallTimeout() {
		String v = param("phoneCallTimeout");
		if (!TextUtils.isEmpty(v)) {
			try {
				// Trim so a value like " 90" parses. A non-number falls back to 60.
				return Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
			}
		}
		return 60;
	}
}
