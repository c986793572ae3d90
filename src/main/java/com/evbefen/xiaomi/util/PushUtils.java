package com.evbefen.xiaomi.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PushUtils {

	/** A <meta-data> value of the application in the manifest (e.g. the push "api_key"), or null. */
	public static String getMetaValue(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the application declares no <meta-data> at all.
			if (info.metaData == null) {
				return null;
			}
			// Bundle.getString gives null for a missing name and for a value that is not a string.
			return info.metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
