/*
 * Settings screen for order listening: the activity sets its title and loads BidSettingFragment,
 * whose one slide switch mirrors and writes the profile's notify status through coreData.
 */
package com.evbefen.xiaomi.bid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.view.SlidButton;

public class BidSettingActivity extends ActivityBase {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("听单设置");
		loadFragment(new BidSettingFragment());
	}
	
	public static class BidSettingFragment extends FragmentBase {
		
		SlidButton voice_switch;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_bid_setting);
			init(savedInstanceState);
			return rootView;
		}
		
		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			
			voice_switch = (SlidButton) rootView.findViewById(R.id.voice_switch);
			// Without profile data the switch keeps its default state; any positive notify status
			// shows as on.
			if (coreData.getProfileData() != null) 
				voice_switch.setChecked(coreData.getProfileData().getNotify_status() > 0);
			voice_switch.setOnChangedListener(new SlidButton.OnChangedListener() {
				@Override
				public void OnChanged(View v, boolean bChecked) {
					// Switching on writes 3 and switching off writes 0, which reads back as on and
					// off through the check above.
					coreData.setProfileNotifyStatus(bChecked ? 3 : 0);
				}
			});
		}
	}
}
