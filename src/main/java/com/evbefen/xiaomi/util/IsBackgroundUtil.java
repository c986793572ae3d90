package com.evbefen.xiaomi.util;

import java.util.List;

import android.app.ActivityManager;
import android.content.Context;

public class IsBackgroundUtil {

	/** true unless a process of this app is in the foreground. */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// This may be null; that case, like no match, counts as in the background.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Only the process named exactly after the package matches, so a separate ":name"
				// process of this app never counts as foreground.
				if (process.processName.equals(context.getPackageName())
						&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return false;
				}
			}
		}
		return true;
	}
}
