/*
 * Offers two role buttons, and each starts AuthenticationActivity with its role number. Choosing
 * does not close this screen; the fragment finishes its activity only on a "login_success" or
 * "exit" broadcast, such as the exit that ReauthActivity sends after a completed upload.
 */
package com.evbefen.xiaomi.login;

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

/**
 * 选择角色
 * 
 */
public class SelectRoleActivity extends ActivityBase {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTitle("选择角色");
		loadFragment(new SelectRoleFragment());
		setCanExit();
	}

	public static class SelectRoleFragment extends FragmentBase {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_select_role);
			TextView role_zhuanxian = (TextView) rootView.findViewById(R.id.role_zhuanxian);
			TextView role_huodai = (TextView) rootView.findViewById(R.id.role_huodai);
			role_zhuanxian.setOnClickListener(clickListener);
			role_huodai.setOnClickListener(clickListener);
			return rootView;
		}

		@Override
		protected void onBroadcastReceiverListener(Context context, Intent intent) {
			super.onBroadcastReceiverListener(context, intent);
			String action = intent.getAction();
			if (action.equals("com.evbefen.xiaomi.login_success")) {
				// The null check covers a broadcast that arrives while the fragment has no
				// activity.
				if (getActivity() != null) {
					getActivity().finish();
				}
			} else if (action.equals("com.evbefen.xiaomi.exit")) {
				if (getActivity() != null) {
					getActivity().finish();
				}
			}

		}

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// role type passed on: 2 for the zhuanxian role, 1 for the huodai role
				if (v.getId() == R.id.role_zhuanxian) {
					AuthenticationActivity.show(getActivity(), 2);
				} else if (v.getId() == R.id.role_huodai) {
					AuthenticationActivity.show(getActivity(), 1);
				}
			}
		};

	}

}
