/*
 * Screen whose own setup, after the base activity's, adds the navigation title 添加线路.
 */
package com.evbefen.xiaomi.common;

import android.os.Bundle;

import com.evbefen.xiaomi.base.ActivityBase;

public class AddLineActivity extends ActivityBase {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("添加线路");
	}
}
