/*
 * Hosts the settings fragment, which wires two actions. Logging out clears the session, broadcasts
 * the exit_login action and opens mobile verification. Rebinding restarts Baidu push using the
 * api_key value that PushUtils.getMetaValue reads.
 */
package com.evbefen.xiaomi.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.login.VerifyMobileActivity;
import com.evbefen.xiaomi.util.PushUtils;

public class SettingsActivity extends ActivityBase {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadFragment(new SettingsFragment());
	}

	public static class SettingsFragment extends FragmentBase {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_settings);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			// The logout view uses the shared clickListener field rather than an inline listener.
			final TextView tv = (TextView) rootView.findViewById(R.id.exit_login);
			tv.setOnClickListener(clickListener);

			TextView baidu_rebind = (TextView) rootView
					.findViewById(R.id.baidu_rebind);
			baidu_rebind.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Push is started with the application context, so the registration is not
					// tied to this activity's lifetime; the second argument, 0, is the login type
					// passed as given.
					PushManager.startWork(getActivity().getApplicationContext(), 0,
							PushUtils.getMetaValue(getActivity(), "api_key"));
				}
			});

		}

		/**
		 * Steps run in a fixed order: the session is cleared first, then the exit_login action is
		 * broadcast, and finally mobile verification starts.
		 */
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				coreData.clearSession();
				sendBroadcast("com.evbefen.xiaomi.exit_login");
				// No intent flags are set, so the verification screen is pushed on top of the
				// current back stack.
				Intent its = new Intent(getActivity(), VerifyMobileActivity.class);
				
				startActivity(its);
				
			}
		};
	}
}
