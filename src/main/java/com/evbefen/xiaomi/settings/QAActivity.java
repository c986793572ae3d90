/*
 * Opens a titled question screen whose fragment inflates the question layout and finds its list.
 * The fragment also makes the customer-service button place a call through dialPhone.
 */
package com.evbefen.xiaomi.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;

public class QAActivity extends ActivityBase {
	/**
	 * Starts this activity from any context through an explicit intent, with no extras.
	 */
	public static void show(Context ctx) {
		Intent it = new Intent(ctx, QAActivity.class);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("常见问题");
		loadFragment(new QAFragment());
	}

	public static class QAFragment extends FragmentBase {
		ListView listView;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_qa);
			// init runs after setContentView because it looks up views inside the inflated layout.
			init(savedInstanceState);
			return rootView;
		}

		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			listView = (ListView) myRootView.findViewById(R.id.list_view);
			View btn_kefu = myRootView.findViewById(R.id.btn_kefu);
			btn_kefu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The trailing l makes this a long literal, which is needed because the value
					// is larger than the int maximum of 2147483647.
					dialPhone(4006315151l);
					
				}
			});
		}
	}
}
