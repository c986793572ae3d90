package com.evbefen.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class MyNetUtil {

	/** true when some network is connected. */
	public static boolean IsCanConnectNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no default network. Only a connected network counts, not one still
		// connecting.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Opens the system's network settings; the result comes back with requestCode. */
	public static void SetSetting(Activity activity, int requestCode) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// requestCode comes back to this activity's onActivityResult.
		activity.startActivityForResult(intent, requestCode);
	}
}
