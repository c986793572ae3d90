/*
 * Shows a cancel-order screen whose fragment has a single button; tapping it opens the call-truck
 * screen and closes this activity.
 */
package com.evbefen.xiaomi.myorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.calltruck.CallTruckActivity;

public class CancelOrderActivity extends ActivityBase{
	
	CancelOrderFragment fg = null;

	public static void show(Context ctx){
		Intent it = new Intent(ctx, CancelOrderActivity.class);
		ctx.startActivity(it);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("取消订单");
		if(fg==null)
			fg = new CancelOrderFragment();
		loadFragment(fg);
	}
	
	public static class CancelOrderFragment extends FragmentBase{

		TextView re_order;

		/**
		 * This field hides the inherited rootView; onCreateView and init use this one.
		 */
		View rootView;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_cancel_order, null);
			init();
			return rootView;
		}

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing after the launch means pressing back from the call-truck screen
				// doesn't return here.
				CallTruckActivity.show(getActivity());
				getActivity().finish();
			}
		};
		/**
		 * Must run after the layout is inflated, since it looks the button up in rootView.
		 */
		void init() {
			re_order = (TextView) rootView.findViewById(R.id.running_track_truck);
			re_order.setOnClickListener(listener);
		}
		
	}
}
