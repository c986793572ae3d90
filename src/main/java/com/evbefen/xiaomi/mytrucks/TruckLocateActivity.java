/*
 * Shows a truck's latest reported position on a map and lets the user refresh it, open a three-day
 * track, or pick a locating option from a menu. show packs the truck's fields into an Intent, and
 * onCreate copies them into a TruckLocateFragment, which requests the position as soon as its view
 * is built. Every position response goes through onTruckLocateData. That method fills the text
 * views and moves the marker through updateLocation and showMyLocation. While the fix is under
 * thirty minutes old, it schedules another request five seconds later. The flags unAutoRefresh and
 * firstLocation are shared between the click handlers and showMyLocation, and they decide when the
 * camera recentres.
 */
package com.evbefen.xiaomi.mytrucks;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.base.MapFragmentBase;
import com.evbefen.xiaomi.dialog.ActionDialog;
import com.evbefen.xiaomi.protocol.ApplyCellLocate;
import com.evbefen.xiaomi.protocol.LocateByCell;
import com.evbefen.xiaomi.protocol.TruckLocate;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

public class TruckLocateActivity extends ActivityBase {

	/**
	 * The extras written here use the same keys that onCreate reads back, so renaming a key on
	 * only one side silently falls back to the defaults there.
	 */
	public static void show(Context ctx, int truckId, int truckType, String name, int sms, long phone) {
		Intent it = new Intent(ctx, TruckLocateActivity.class);
		it.putExtra("truckId", truckId);
		it.putExtra("truckType", truckType);
		it.putExtra("name", name);
		it.putExtra("sms", sms);
		it.putExtra("phone", phone);

		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("车辆实时跟踪");

		TruckLocateFragment fg = new TruckLocateFragment();
		// A missing extra gives truckId 0 and truckType 4, so that truck goes through the action
		// menu rather than a direct refresh.
		fg.truckId = getIntent().getIntExtra("truckId", 0x00);
		fg.truckType = getIntent().getIntExtra("truckType", 0x04);
		fg.sms = getIntent().getIntExtra("sms", 0);
		fg.name = getIntent().getStringExtra("name");
		fg.phone = getIntent().getLongExtra("phone", 0);

		loadFragment(fg);
	}

	public static class TruckLocateFragment extends MapFragmentBase {
		static final String MENU_INVITE_SMS = "邀请开通短信定位(免费)";
		static final String MENU_SMS_INVITED = "短信定位等待司机回复Y";
		static final String MENU_LOCATE_SMS = "立即定位车辆(2蜜币/次)";
		static final String MENU_NOTIFY_OPEN = "发短信通知司机开启小秘";
		static final String MENU_LOCATE_REFRESH = "刷新司机当前位置";
		static final String MENU_CANCEL = "取消";

		/**
		 * Drives the five-second polling loop through run; onDestroy clears it.
		 */
		Handler handler = new Handler();
		TextView loc_date, loc_time, loc_speed, loc_location, loc_search_type;
		View btn_refresh, btn_track;
		TruckLocate.TruckLocateData locateData;
		ArrayList<String> menus;
		ImageView loc_search_type_icon;
		String name, number;
		long phone;
		boolean isFirstRefresh = true;
		boolean firstLocation = true;
		boolean unAutoRefresh = false;
		double lon, lat;
		int truckId, truckType, sms;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_truck_locate);
			init(savedInstanceState);
			requestTruckLocate();

			return rootView;
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			aMap.getUiSettings().setZoomPosition(1);
			loc_time = (TextView) rootView.findViewById(R.id.loc_time);
			loc_date = (TextView) rootView.findViewById(R.id.loc_date);
			loc_location = (TextView) rootView.findViewById(R.id.loc_location);
			loc_time = (TextView) rootView.findViewById(R.id.loc_time);
			loc_speed = (TextView) rootView.findViewById(R.id.loc_speed);
			loc_search_type = (TextView) rootView.findViewById(R.id.loc_search_type);
			loc_search_type_icon = (ImageView) rootView.findViewById(R.id.loc_search_type_icon);
			btn_refresh = rootView.findViewById(R.id.btn_refresh);
			btn_track = rootView.findViewById(R.id.btn_track);
			setMyLocationEnabled();

			btn_refresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Types 5 and 1 re-request the position immediately. Setting unAutoRefresh
					// first makes showMyLocation recentre on the new fix at the current zoom.
					// Every other type gets the menu instead.
					if (truckType == 5 || truckType == 1) {
						showLoading();
						unAutoRefresh = true;
						requestTruckLocate();
					} else {
						showAction();
					}
				}
			});

			btn_track.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap before the first successful response does nothing.
					if (locateData != null) {
						Date dt = DateUtil.dateFromUTC(locateData.getTime());
						// The track starts three days (259,200,000 ms) before the fix time and
						// ends at the fix itself.
						long ms = dt.getTime() - 3 * 24l * 3600l * 1000l;
						Date dtpre = new Date(ms);
						TaskTrackActivity.showTrack(getActivity(), truckId, DateUtil.utcFromDate(dtpre), locateData.getTime(), phone);
					}
				}
			});
		}

		@Override
		public void onDestroy() {
			// Removing run stops the five-second loop, so no request is made after the fragment is
			// gone.
			handler.removeCallbacks(run);
			super.onDestroy();
		}

		@Override
		public void refresh() {

		}

		/**
		 * Builds a two-entry menu. The first entry depends on sms: 0 offers the invite, 1 shows
		 * the pending-invite entry, and any other value offers a paid locate. The second entry
		 * depends on the fix's age.
		 */
		void showAction() {
			if (locateData != null) {
				Date now = new Date();
				Date pos = DateUtil.dateFromUTC(locateData.getTime());
				// Age of the fix in whole seconds. For example, a fix 10 minutes old gives 600,
				// which is under 1800, so the refresh entry is offered.
				int si = (int) ((now.getTime() - pos.getTime()) / 1000);
				menus = new ArrayList<String>();

				if (sms == 0x00)
					menus.add(MENU_INVITE_SMS);
				else if (sms == 0x01)
					menus.add(MENU_SMS_INVITED);
				else
					menus.add(MENU_LOCATE_SMS);
				if (si < 30 * 60)
					menus.add(MENU_LOCATE_REFRESH);
				else
					menus.add(MENU_NOTIFY_OPEN);

				final ActionDialog ad = new ActionDialog();
				ad.setMenus(menus);
				ad.show(getFragmentManager(), null);
				ad.setCancelable(true);
				ad.setDialogListener(new DialogBase.DialogListener() {
					@Override
					public void OnDialogFinish(DialogBase dialog, Object obj) {
						// The selected index is looked up in the menus list built just above.
						onMenuItem(ad.getSelectedIndex());
					}
				});
			}
		}

		void onMenuItem(int index) {
			// An index at or past the menu size is ignored. MENU_SMS_INVITED has no branch here,
			// so choosing it does nothing.
			if (index < menus.size()) {
				String item = menus.get(index);

				if (item.equals(MENU_INVITE_SMS)) {
					applyCellLocate();
				} else if (item.equals(MENU_LOCATE_SMS)) {
					unAutoRefresh = true;
					requestCellLocate();
				} else if (item.equals(MENU_LOCATE_REFRESH)) {
					showLoading();
					unAutoRefresh = true;
					requestTruckLocate();
				} else if (item.equals(MENU_NOTIFY_OPEN)) {
					// Sends the reminder to the truck's phone number with the profile's
					// organisation name put inside the message.
					sendSms(Long.toString(phone), "[" + coreData.getProfileData().getOrg_name() + "]提醒您开启物流小秘，对接更多货源！");
				}
			}
		}

		public void applyCellLocate() {
			ApplyCellLocate req = new ApplyCellLocate(truckId);
			req.setTargetId(10);
			httpRequest(req, new FragmentBase.OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object object) {
					// Setting sms to 1 makes the next showAction list MENU_SMS_INVITED instead of
					// the invite entry.
					sms = 1;
					alert2("申请成功！小秘会给" + name + "师傅发送一条短信，需要回复“Y”才能开通成功，建议您要求司机予以回复。");
					// Broadcasts the applied state with the truck's phone as an extra.
					Intent it = new Intent("com.evbefen.xiaomi.cell_locate_applied");
					it.putExtra("phone", phone);
					sendBroadcast(it);
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}

		/**
		 * Posted by onTruckLocateData, so each successful response schedules the next request.
		 */
		Runnable run = new Runnable() {

			@Override
			public void run() {
				requestTruckLocate();
			}
		};

		void refreshLocation() {

		}

		void requestTruckLocate() {
			TruckLocate req = new TruckLocate(truckId);
			httpRequest(req, new FragmentBase.OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object object) {
					hideLoading();
					// Failures show an error and do not reschedule run, so a failed request ends
					// the polling loop.
					onTruckLocateData((TruckLocate.TruckLocateData) object);
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showNetDataError();
					showToast(content);
				}
			}, false);
		}

		void onTruckLocateData(TruckLocate.TruckLocateData locateData) {
			if (locateData != null) {
				this.locateData = locateData;
				updateLocation();

				// The first fix only records the position; later moves also toast.
				if (lon != locateData.getLon() || lat != locateData.getLat()) {
					if (!isFirstRefresh) {
						showToast("位置已刷新");
					}
					lon = locateData.getLon();
					lat = locateData.getLat();
					isFirstRefresh = false;
				}
				String address = this.locateData.getAddress();
				loc_location.setText(AppUtil.addressFilter(address));
				loc_time.setText(DateUtil.getMMDDTime(locateData.getTime()));
				loc_date.setText(DateUtil.HMFromUTC(locateData.getTime()));

				Date date = new Date();
				// Age of the fix in seconds. A fix 20 minutes old gives 1200, which is within
				// 1800, so a new request follows in 5 s; at 31 minutes (1860) polling stops.
				int second = (int) (date.getTime() / 1000l - DateUtil.timeToSeconds(locateData.getTime()));

				// keep polling the position while it is recent
				if (second <= 30 * 60)
					handler.postDelayed(run, 5 * 1000);

				// Converts the speed from metres per second to km/h with integer division. For
				// example, 10 gives 36, and 0 shows the unknown text.
				int speed = locateData.getSpeed() * 3600 / 1000;
				if (speed > 0) {
					loc_speed.setText("时速:" + speed + "km(估测)");
				} else {
					loc_speed.setText("时速:未知");
				}

				if (locateData.getPoi_type() == 1) {
					loc_search_type.setText("手机定位");
					loc_search_type_icon.setImageResource(R.drawable.loc_phone);
				} else if (locateData.getPoi_type() == 2) {
					loc_search_type.setText("手机定位");
					loc_search_type_icon.setImageResource(R.drawable.loc_phone);
				} else if (locateData.getPoi_type() == 3) {
					loc_search_type.setText("短信定位");
					loc_search_type_icon.setImageResource(R.drawable.loc_sms);
				} else if (locateData.getPoi_type() == 4) {
					loc_search_type.setText("客服电询");
					loc_search_type_icon.setImageResource(R.drawable.icon_400);
				}
			}
		}

		void updateLocation() {
			if (locateData != null) {
				// Wraps the fix in a platform Location so the map's location layer can draw it
				// like a device fix.
				Location location = new Location("network");
				location.setLatitude(locateData.getLat());
				location.setLongitude(locateData.getLon());
				location.setSpeed(locateData.getSpeed());
				location.setBearing(locateData.getDir());
				// Location accuracy is in metres, so the fix is drawn with a 200 m radius.
				location.setAccuracy(200);
				showMyLocation(location);
			}

		}

		public void showMyLocation(Location location) {
			try {
				this.myLocation = location;
				// Without a registered listener the location is only stored and nothing is drawn
				// or moved.
				if (mListener != null && myLocation != null) {
					AMapLocation mapLocation = new AMapLocation(myLocation);
					mListener.onLocationChanged(mapLocation); // 显示系统小蓝点
					LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());

					// Only the first drawn fix zooms to level 14. Later fixes keep the user's pan
					// and zoom unless unAutoRefresh is set.
					if (firstLocation) {
						firstLocation = false;
						aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 14f));
					}

					// Resetting the flag right away means only the response to a user-triggered
					// refresh recentres the camera. Responses from automatic polling do not.
					if (unAutoRefresh) {
						unAutoRefresh = false;
						aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, aMap.getCameraPosition().zoom));
					}

					aMap.invalidate();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		void requestCellLocate() {
			LocateByCell req = new LocateByCell(truckId);
			httpRequest(req, new FragmentBase.OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object object) {
					// Marks the profile invalid after the paid locate. The response is then
					// handled like a normal position fix.
					coreData.setProfileInvalid(true);
					onTruckLocateData((TruckLocate.TruckLocateData) object);
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showNetDataError();
					showToast(content);
				}
			});

		}
	}
}
