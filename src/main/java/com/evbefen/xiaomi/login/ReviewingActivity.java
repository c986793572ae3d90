/*
 * Shows a fixed fragment whose ok button opens HomeActivity and finishes the hosting activity.
 */
package com.evbefen.xiaomi.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.HomeActivity;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;

/**
 * 正在审核
 * 
 */
public class ReviewingActivity extends ActivityBase {

	public static void show(Context ctx) {
		// Unlike ReauthActivity.show, this adds no NEW_TASK flag, so ctx is expected to be an
		// activity.
		Intent it = new Intent(ctx, ReviewingActivity.class);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTitle("正在审核");
		loadFragment(new ReviewingFragment());
		setCanExit();
	}

	public static class ReviewingFragment extends FragmentBase {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_reviewing);
			TextView btn_ok = (TextView) rootView.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(clickListener);
			return rootView;
		}

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(getActivity(), HomeActivity.class);
				startActivity(mainIntent);
				// Finishing after starting home removes this screen from the back stack.
				getActivity().finish();
			}
		};
	}
}
