/*
 * Reports whether any audio is playing as music through AudioManager.isMusicActive. A null context
 * gives false.
 */
package com.evbefen.xiaomi.util;

import android.content.Context;
import android.media.AudioManager;

public class IsMusicOnUtils {

	public static  boolean isOn(Context context) {
		boolean isOn = false;
		if (context != null) {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			isOn = am.isMusicActive();
		}

		return isOn;
		
	}

}
