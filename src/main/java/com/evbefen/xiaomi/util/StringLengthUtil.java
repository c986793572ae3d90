/*
 * Shows a string in a TextView, first switching the text size to 12 sp when the string has more
 * than eight characters.
 */
package com.evbefen.xiaomi.util;

import android.widget.TextView;

public class StringLengthUtil {

	public static void zoomToSmallSize(TextView TV, String str){
		int length = str.length();
		if (length>8){
			float n = 12;
			TV.setTextSize(n);
			TV.setText(str);
		}
		TV.setText(str);

	}
}
