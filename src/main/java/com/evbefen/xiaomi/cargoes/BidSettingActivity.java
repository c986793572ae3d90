/*
 * Edits the order-notification setting, stored as a bitmask in the profile's notify_status. Bit 1
 * drives the zhong switch, bit 2 drives the pao switch, and any non-zero value turns the master
 * switch on. The switches are loaded from the stored value, and every change writes a new mask
 * through coreData.
 */
package com.evbefen.xiaomi.cargoes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.view.SlidButton;

public class BidSettingActivity extends ActivityBase{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("听单设置");
		
		loadFragment(new BidSettingFragment());
		
	}
	
	public static class BidSettingFragment extends FragmentBase {
		SlidButton voice_switch;
		SlidButton zhong_switch;
		SlidButton pao_switch;
		View detail_settings;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_bid_setting);
			init(savedInstanceState);
			return rootView;
		}

		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			voice_switch = (SlidButton) rootView.findViewById(R.id.voice_switch);
			zhong_switch = (SlidButton) rootView.findViewById(R.id.zhong_switch);
			pao_switch = (SlidButton) rootView.findViewById(R.id.pao_switch);
			detail_settings = rootView.findViewById(R.id.detail_settings);

			voice_switch.setSlidImageRes(R.drawable.sild_bg_on2, R.drawable.sild_bg_off2,
					R.drawable.sild_bg_btn2);
			zhong_switch.setSlidImageRes(R.drawable.sild_bg_on2, R.drawable.sild_bg_off2,
					R.drawable.sild_bg_btn2);
			pao_switch.setSlidImageRes(R.drawable.sild_bg_on2, R.drawable.sild_bg_off2,
					R.drawable.sild_bg_btn2);
			
			voice_switch.setChecked(coreData.getProfileData().getNotify_status()
					 > 0);
			zhong_switch.setChecked((coreData.getProfileData().getNotify_status()
					 & 1) > 0);
			pao_switch.setChecked((coreData.getProfileData().getNotify_status()
					 & 2) > 0);

			// The per-type switches are shown only while some notification bit is set.
			if (coreData.getProfileData().getNotify_status()> 0) {
				detail_settings.setVisibility(View.VISIBLE);
			} else {
				detail_settings.setVisibility(View.GONE);
			}

			voice_switch.setOnChangedListener(new SlidButton.OnChangedListener() {
				@Override
				public void OnChanged(View v, boolean bChecked) {
					// Turning the master switch on writes 3, which sets both bits, and checks both
					// type switches. Turning it off writes 0 and hides them.
					coreData.setProfileNotifyStatus(bChecked ? 3 : 0);
					if (bChecked) {
						detail_settings.setVisibility(View.VISIBLE);
						zhong_switch.setChecked(true);
						pao_switch.setChecked(true);
					} else {
						detail_settings.setVisibility(View.GONE);
					}
				}
			});

			zhong_switch.setOnChangedListener(new SlidButton.OnChangedListener() {
				@Override
				public void OnChanged(View v, boolean bChecked) {
					if (coreData.getProfileData() != null) {
						// Keeps the other switch's bit from the stored value. With status 3,
						// turning this switch off writes 0 | 2 = 2. With status 1, it writes 0,
						// which also turns the master switch off.
						int i = bChecked ? 1 : 0;
						if ((coreData.getProfileData().getNotify_status()
								 & 2) > 0) {
							i |= 2;
						}
						coreData.setProfileNotifyStatus(i);

						if (i == 0) {
							voice_switch.setChecked(false);
							detail_settings.setVisibility(View.GONE);
						}
					}
				}
			});

			pao_switch.setOnChangedListener(new SlidButton.OnChangedListener() {
				@Override
				public void OnChanged(View v, boolean bChecked) {
					if (coreData.getProfileData() != null) {
						// Mirrors the zhong handler with the bits swapped: with status 2, turning
						// this switch off gives 0 and clears the master switch.
						int i = bChecked ? 2 : 0;
						if ((coreData.getProfileData().getNotify_status()
								 & 1) > 0) {
							i |= 1;
						}
						coreData.setProfileNotifyStatus(i);

						if (i == 0) {
							voice_switch.setChecked(false);
							detail_settings.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}

}
