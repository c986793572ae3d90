/*
 * Shows a truck's position history on an AMap 2D map. The "type" extra picks one of two modes:
 * live tracking of a task, which comes with a JSON parameter object, or a history view over a date
 * range. onCreate copies the extras into a TruckTrackByMapFragment before loading it. The
 * fragment's init fetches the track list and, in task mode, the latest position, and merges both
 * into one items list. That list feeds the ListView adapter and markAnnos, which draws the markers
 * and polyline. In task mode a Handler polls again every 5 seconds while the newest fix is recent,
 * an action menu offers SMS or cell locating and refresh, and the title button shares the task to
 * WeChat.
 */
package com.evbefen.xiaomi.mytrucks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.base.MapFragmentBase;
import com.evbefen.xiaomi.dialog.ActionDialog;
import com.evbefen.xiaomi.protocol.ApplyCellLocate;
import com.evbefen.xiaomi.protocol.LocateByCell;
import com.evbefen.xiaomi.protocol.TruckLocate;
import com.evbefen.xiaomi.protocol.TruckTrack;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.util.ImageUtil;
import com.evbefen.xiaomi.util.NaviUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TaskTrackActivity extends ActivityBase {
	
	/**
	 * Mode values for the "type" extra. onCreate falls back to TASK when the extra is missing.
	 */
	public static int TASK = 0;					// 运单跟踪
	public static int HISTORY = 1;
	
	/**
	 * Carried to the activity as a JSON string: show() writes it with fastjson and onCreate reads
	 * it back. Fields hold data only through their public getter and setter pairs.
	 */
	public static class TruckTrackParam {
		String fromDate;				// 出发时间
		String toDate;					// 到达时间
		public long getTruck_phone() {
			return truck_phone;
		}

		public void setTruck_phone(long truck_phone) {
			this.truck_phone = truck_phone;
		}

		int smsStatus;					// 定位状态
		long truck_phone;				// 司机电话
		public int getSmsStatus() {
			return smsStatus;
		}

		public void setSmsStatus(int smsStatus) {
			this.smsStatus = smsStatus;
		}

		public int getTaskId() {
			return taskId;
		}

		public void setTaskId(int taskId) {
			this.taskId = taskId;
		}

		int taskId;
		
		double from_lat;
		public double getFrom_lat() {
			return from_lat;
		}

		public void setFrom_lat(double from_lat) {
			this.from_lat = from_lat;
		}

		public double getFrom_lon() {
			return from_lon;
		}

		public void setFrom_lon(double from_lon) {
			this.from_lon = from_lon;
		}

		public double getTo_lat() {
			return to_lat;
		}

		public void setTo_lat(double to_lat) {
			this.to_lat = to_lat;
		}

		public double getTo_lon() {
			return to_lon;
		}

		public void setTo_lon(double to_lon) {
			this.to_lon = to_lon;
		}

		public double getTruck_lat() {
			return truck_lat;
		}

		public void setTruck_lat(double truck_lat) {
			this.truck_lat = truck_lat;
		}

		public double getTruck_lon() {
			return truck_lon;
		}

		public void setTruck_lon(double truck_lon) {
			this.truck_lon = truck_lon;
		}

		double from_lon;
		double to_lat;
		double to_lon;
		double truck_lat;
		double truck_lon;
		

		/*端点名称*/
		public String getFrom_name() {
			return from_name;
		}

		public void setFrom_name(String from_name) {
			this.from_name = from_name;
		}

		public String getTo_name() {
			return to_name;
		}

		public void setTo_name(String to_name) {
			this.to_name = to_name;
		}

		String from_name;
		String to_name;
		String truck_name;				// 车辆编号
		String driver_name;				// 司机名称
		
		public String getTruck_name() {
			return truck_name;
		}

		public void setTruck_name(String truck_name) {
			this.truck_name = truck_name;
		}

		public String getDriver_name() {
			return driver_name;
		}

		public void setDriver_name(String driver_name) {
			this.driver_name = driver_name;
		}

		public int getTruckId() {
			return truckId;
		}

		public void setTruckId(int truckId) {
			this.truckId = truckId;
		}

		public String getFromDate() {
			return fromDate;
		}

		public void setFromDate(String fromDate) {
			this.fromDate = fromDate;
		}

		public String getToDate() {
			return toDate;
		}

		public void setToDate(String toDate) {
			this.toDate = toDate;
		}

		int truckId;
		
	}
	
	/**
	 * Starts task-tracking mode by passing the whole parameter object as JSON under "param".
	 */
	public static void show(Context ctx, TruckTrackParam param) {
		Intent it = new Intent(ctx, TaskTrackActivity.class);
		it.putExtra("param", JSON.toJSONString(param));
		it.putExtra("type", TASK);
		ctx.startActivity(it);
	}
	
	/**
	 * Starts history mode with separate extras. onCreate stores phone as the fragment's
	 * bidder_phone.
	 */
	public static void showTrack(Context ctx, int truckId, String fromDate, String toDate, long phone) {
		Intent it = new Intent(ctx, TaskTrackActivity.class);
		it.putExtra("truckId", truckId);
		it.putExtra("type", HISTORY);
		it.putExtra("fromDate", fromDate);
		it.putExtra("toDate", toDate);
		it.putExtra("phone", phone);
		ctx.startActivity(it);
	}
	
	/**
	 * The fragment's mode, ids, dates and phone are package fields that the hosting activity fills
	 * in before loading it, because init reads them right away.
	 */
	public static class TruckTrackByMapFragment extends MapFragmentBase {
		
		public TruckTrackParam param;
		int type = TASK;
				
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The base class must build rootView first, because setContentView and init both look
			// up views inside it.
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_truck_track);
			init(savedInstanceState);
			return rootView;
		}
		
		FrameLayout frame_layout;
		ListView listView;
		View refresh_loc;
		
		View cover_cell;
		ImageView dragView_btn;
		/**
		 * True while the list frame fills the screen. Each click of the cover or the arrow flips
		 * it.
		 */
		boolean isOpen;
		
		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			aMap.setInfoWindowAdapter(infoWinAdapter);
			aMap.setOnMarkerClickListener(markerListener);
			aMap.getUiSettings().setZoomPosition(1);
			frame_layout = (FrameLayout)rootView.findViewById(R.id.list_frame);
			listView = (ListView)rootView.findViewById(R.id.track_list);
			cover_cell = rootView.findViewById(R.id.cover_cell);
			dragView_btn = (ImageView)rootView.findViewById(R.id.dragView_btn);
			cover_cell.setOnClickListener(clickListener);
			dragView_btn.setOnClickListener(clickListener);
			refresh_loc = rootView.findViewById(R.id.refresh_loc);
			refresh_loc.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					showAction();
				}
			});
			listView.setAdapter(adapter);
			// Both modes load the track list. Task mode also asks for the latest position. The two
			// responses may arrive in either order, so onTrackTruck and onTruckLocateData each
			// merge locateData into items. sms is read from param only here, because param is null
			// in history mode.
			requestLocList();
			if (type == TaskTrackActivity.TASK) {
				requestTruckLocate();
				sms = param.smsStatus;
			} else {
				
				// History mode never requests a latest position, so locateData stays null and
				// showAction would do nothing. The refresh button is hidden instead.
				refresh_loc.setVisibility(View.GONE);
			}
		}
		
		// Expands the track list to full screen or collapses it back
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Expanding gives the frame the full parent size. Collapsing scrolls back to row 0
				// first, so the newest entry shows in the 100dp strip.
				if(!isOpen) {
					ViewGroup.LayoutParams lp = frame_layout.getLayoutParams();
					lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
					lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
					frame_layout.setLayoutParams(lp);
					cover_cell.setVisibility(View.GONE);
					isOpen = true;
					dragView_btn.setImageResource(R.drawable.drop_arrow_up);
				} else {
					listView.smoothScrollToPosition(0);
					ViewGroup.LayoutParams lp = frame_layout.getLayoutParams();
					lp.height = AppUtil.dp2px(getActivity(), 100);
					lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
					frame_layout.setLayoutParams(lp);
					cover_cell.setVisibility(View.VISIBLE);
					isOpen = false;
					dragView_btn.setImageResource(R.drawable.drop_arrow);
				}
			}
		};
		
		/**
		 * Shared by the list adapter and markAnnos. Index 0 is treated as the latest fix: new
		 * fixes are inserted there, and the marker at index 0 opens its info window.
		 */
		ArrayList<TruckLocate.TruckLocateData> items;
		AdapterBase<TruckLocate.TruckLocateData> adapter = new AdapterBase<TruckLocate.TruckLocateData>() {
			
			@Override
			public View getView(int arg0, View convertView, ViewGroup arg2) {
				ViewHolder vh;
				TruckLocate.TruckLocateData data = adapter.getItem(arg0);
				if (convertView == null) {
					vh = new ViewHolder();
					convertView = View.inflate(getActivity(), R.layout.cell_truck_track_list,
							null);
					vh.hour = (TextView) convertView.findViewById(R.id.loc_time);
					vh.date = (TextView) convertView.findViewById(R.id.loc_date);
					vh.location = (TextView) convertView.findViewById(R.id.loc_location);					
					vh.speed = (TextView) convertView.findViewById(R.id.loc_speed);
					vh.searchType = (TextView) convertView.findViewById(R.id.loc_search_type);
					vh.searchIcon = (ImageView)convertView.findViewById(R.id.loc_search_type_icon);
					convertView.setTag(vh);
				} else {
					vh = (ViewHolder) convertView.getTag();
				}
				String hour = DateUtil.getHHMMTime(data.getTime());
				String date = DateUtil.getMMDDTime(data.getTime());
				// Scales the speed by 3600/1000 with integer math. A value of 10 gives 36, and 1
				// gives 3 because 3600/1000 truncates. Zero or negative values show as unknown.
				int speed = data.getSpeed() * 3600 / 1000;
				
				vh.hour.setText(hour);
				vh.date.setText(date);
				vh.location.setText(AppUtil.addressFilter(data.getAddress()));
				
				if (speed > 0) {
					vh.speed.setText("时速:" + speed + "km(估测)");
				} else {
					vh.speed.setText("时速:未知");
				}
				// Types 1 and 2 share the phone label and icon, 3 is SMS, and 4 is a
				// customer-service call. Any other value leaves the recycled row's previous text
				// and icon in place.
				if (data.getPoi_type() == 1) {
					vh.searchType.setText("手机定位");
					vh.searchIcon.setImageResource(R.drawable.loc_phone);
				} else if (data.getPoi_type() == 2) {
					vh.searchType.setText("手机定位");
					vh.searchIcon.setImageResource(R.drawable.loc_phone);
				} else if (data.getPoi_type() == 3) {
					vh.searchType.setText("短信定位");
					vh.searchIcon.setImageResource(R.drawable.loc_sms);
				} else if (data.getPoi_type() == 4) {
					vh.searchType.setText("客服电询");
					vh.searchIcon.setImageResource(R.drawable.icon_400);
				}
				return convertView;
			}
			
			class ViewHolder {
				TextView hour;
				TextView date;
				TextView location;
				TextView speed;
				TextView searchType;
				ImageView searchIcon;
			}
		};
		
		/**
		 * Coordinates of the last fix applied. They start at 0 and are only used to tell whether a
		 * new fix moved.
		 */
		double lon;
		double lat;
		/**
		 * On success it hides the loading indicator that the refresh menu item shows. On failure
		 * nothing is rescheduled, so the polling chain started in onTruckLocateData stops.
		 */
		void requestTruckLocate() {
			TruckLocate req = new TruckLocate(truckId);
			req.setRequestTag(5);
			httpRequest(req, new FragmentBase.OnHttpResult() {
				
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					hideLoading();
					onTruckLocateData((TruckLocate.TruckLocateData)data);
				}
				
				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showNetDataError();
					showToast(content);
				}
			}, false);
		}
		
		TruckLocate.TruckLocateData locateData;
		Marker markerTruck;
		/**
		 * Suppresses the "position refreshed" toast for the first fix, which is only the initial
		 * load.
		 */
		boolean isFirstRefresh = true;
		
		/**
		 * On success it marks the cached profile as invalid and then handles the result the same
		 * way as a normal locate response.
		 */
		void requestCellLocate() {
			LocateByCell req = new LocateByCell(truckId);
			httpRequest(req, new FragmentBase.OnHttpResult() {
				
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					coreData.setProfileInvalid(true);
					onTruckLocateData((TruckLocate.TruckLocateData)data);
				}
				
				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showNetDataError();
					showToast(content);
				}
			});
		}
		
		/**
		 * Removes the previously inserted latest fix before adding the new one, so repeated polls
		 * replace the head entry instead of stacking it. The new fix is then put at index 0 unless
		 * its address matches the current head. For example, if the head's address is X and the
		 * new fix is also at X, the list is not grown.
		 */
		void onTruckLocateData(TruckLocate.TruckLocateData data) {
			if (locateData != null) {
				if (items != null) {
					items.remove(locateData);
				}
			}
			
			locateData = data;
			
			if (lon != data.getLon() || lat != data.getLat()) {
				if (isFirstRefresh) {
					
				} else {
					showToast("位置已刷新");
				}
				
				lon = data.getLon();
				lat = data.getLat();
				isFirstRefresh = false;
			}
			
			if (items != null && items.size() > 0) {
				TruckLocate.TruckLocateData tld = items.get(0);
				if (!tld.getAddress().equals(locateData.getAddress())) {
					items.add(0, locateData);
				}
			} else {
				items = new ArrayList<TruckLocate.TruckLocateData>();
				items.add(0, locateData);
			}
			adapter.setDatas(items);
			adapter.notifyDataSetChanged();
			markAnnos(items);
			
			// Measures the age of the head entry in seconds. Each successful response schedules
			// the next request, so polling goes on only while the newest fix is at most 1800
			// seconds old. A fix 40 minutes old gives 2400 seconds and ends the chain.
			TruckLocate.TruckLocateData truckLocatedata = adapter.getItem(0);
			if (data != null) {
				Date date = new Date();
				int seconds = (int) (date.getTime()/1000 - DateUtil.timeToSeconds(truckLocatedata.getTime()));
				
				// keep polling while the latest position is at most 30 minutes old
				if (seconds <= 30*60) {
					handler.postDelayed(runnable, 5000);
				}
			}
		}
		
		/**
		 * Both are fields so onDestroy can cancel the exact runnable that was posted.
		 */
		Handler  handler = new Handler();
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				requestTruckLocate();
			}
		};
		
		Comparator<TruckLocate.TruckLocateData> cmp = new Comparator<TruckLocate.TruckLocateData>() {
			
			@Override
			public int compare(TruckLocate.TruckLocateData lhs, TruckLocate.TruckLocateData rhs) {
				int flag = 0;
				if (lhs != null && lhs.getTime() != null && rhs != null) {
					flag = lhs.getTime().compareTo(rhs.getTime());
				}
				return flag;
			}
		};
		
		/**
		 * Task mode asks for the track from the task's start date up to the current time. History
		 * mode uses the dates from the intent.
		 */
		void requestLocList() {
			TruckTrack req = null;
			if (type == TASK) {
				req = new TruckTrack(truckId, param.getFromDate(), DateUtil.getCurTime());
			} else {
				req = new TruckTrack(truckId, fromDate, toDate);
			}
			httpRequest(req, new FragmentBase.OnHttpResult() {
				
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					TruckTrack.TruckTrackData ttd = (TruckTrack.TruckTrackData)data;
					onTrackTruck(ttd);
				}
				
				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			}, false);
		}
		
		/**
		 * Replaces items with the server list and re-inserts locateData at the head if the latest
		 * position arrived first, using the same address check as onTruckLocateData. A null
		 * response leaves the list and map as they are.
		 */
		void onTrackTruck(TruckTrack.TruckTrackData ttd) {
			if (ttd != null) {
				items = ttd.getItems();
				if (locateData != null) {
					if (items.size() > 0) {
						TruckLocate.TruckLocateData tld = items.get(0);
						if (!tld.getAddress().equals(locateData.getAddress())) {
							items.add(0, locateData);
						}
					} else {
						items.add(0, locateData);
					}
				}
				adapter.setDatas(items);
				markAnnos(items);
			}
		}
		
		
		
		NaviUtil naviUtil = new NaviUtil();
		
		// Draws the calculated driving route on the map
		NaviUtil.CalculateDistanceListener distanceListener = new NaviUtil.CalculateDistanceListener() {
			
			@Override
			public void OnCalculateDistance(AMapNaviPath path, List<AMapNaviGuide> guides) {
				// When the path is null, a "navigation calculation failed" toast is shown instead
				// of a line.
				if (path != null) {
					PolylineOptions polyline = new PolylineOptions();
					polyline.width(AppUtil.dp2px(getActivity(), 3));
					polyline.color(Color.RED);
					List<NaviLatLng> pois = path.getCoordList();
					for (NaviLatLng ll : pois) {
						LatLng loc = new LatLng(ll.getLatitude(), ll.getLongitude());
						polyline.add(loc);
					}
					aMap.addPolyline(polyline);
					return;
				}
				AppUtil.toast(getActivity(), "导航计算失败，请稍后重试");
			}
		};
		
		/**
		 * Clears every overlay and redraws from scratch. Points are walked from the last index
		 * down to 0, so the polyline ends at the head entry. Each marker carries its data object
		 * through setObject for the info-window adapter and marker listener set in init.
		 */
		void markAnnos(ArrayList<TruckLocate.TruckLocateData> items) {
			aMap.clear();
			if (items.size() > 0) {
				ArrayList<Marker> annotations = new ArrayList<Marker>();
				PolylineOptions polyline = new PolylineOptions();
				polyline.color(Color.RED);
				LatLngBounds.Builder builder = LatLngBounds.builder();
				for (int i = items.size() - 1; i >= 0; i--) {
					TruckLocate.TruckLocateData tld = items.get(i);
					LatLng ll = new LatLng(tld.getLat(), tld.getLon());
					polyline.add(ll);
					builder.include(ll);
					MarkerOptions mo = new MarkerOptions();
					
					if (i == 0) {
						getResources().getDrawable(R.drawable.marker_offline);
						mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_offline));
						
					} else {
						mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_offline));
						
					}
					// The snippet is the city, four spaces, then the fix time formatted by
					// DateUtil.MDHMFromUTC.
					mo.snippet(new StringBuilder(String.valueOf(tld.getCity())).append("    ").
							append(DateUtil.MDHMFromUTC(tld.getTime())).toString());
					
					
					mo.position(ll);
					mo.draggable(true);

					Marker marker = aMap.addMarker(mo);
					marker.setObject(tld);
					if (i == 0) {
						marker.showInfoWindow();
					}
					annotations.add(marker);
					
				}
				aMap.addPolyline(polyline);
				// One point has no useful bounds, so the camera centres on it at zoom level 11.
				if (annotations.size() == 1) {
					Marker marker = annotations.get(0);
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 11));
				} else if (annotations.size() > 0) {
					LatLngBounds bounds = builder.build();
					CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, AppUtil.dp2px(getActivity(), 100));
					// Before the map has loaded, a bounds update cannot be applied, so it is
					// stored in cameraUpdate for later. After fitting with 100dp padding, a view
					// zoomed out below level 5 is zoomed in by 5 levels.
					if (mapLoaded) {
						aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, AppUtil.dp2px(getActivity(), 100)));
						if (aMap.getCameraPosition().zoom < 5) {
							aMap.moveCamera(CameraUpdateFactory.zoomBy(5f));
						}
					} else {
						cameraUpdate = cu;
					}
					
				}
			}
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Cancels any pending 5-second poll so it does not fire after the fragment is gone.
			handler.removeCallbacks(runnable);
		}
		
		/**
		 * SMS locate state: 0 offers the free invitation, 1 shows that the driver's reply is
		 * awaited, and any other value offers paid immediate locating. applyCellLocate sets it to
		 * 1.
		 */
		int sms;
		/**
		 * Phone number used for the "open the app" SMS and the cell-locate broadcast. Task mode
		 * takes it from param.getTruck_phone(), history mode from the "phone" extra, which
		 * defaults to 0.
		 */
		long bidder_phone;
		int truckId;
		String fromDate;
		String toDate;
		static final String MENU_CANCEL = "取消";
		static final String MENU_INVITE_SMS = "邀请开通短信定位(免费)";
		static final String MENU_LOCATE_SMS = "立即定位车辆(2蜜币/次)";
		static final String MENU_SMS_INVITED = "短信定位等待司机回复Y";
		static final String MENU_LOCATE_REFRESH = "刷新司机当前位置";
		static final String MENU_NOTIFY_OPEN = "发短信通知司机开启小秘";
		/**
		 * Rebuilt on each showAction. onMenuItem maps the chosen index back through these labels,
		 * so every label must stay distinct.
		 */
		ArrayList<String> menus;

		/**
		 * Does nothing until a latest fix exists. The first entry depends on sms. The second
		 * depends on the fix's age: under 1800 seconds offers a refresh, otherwise an SMS asking
		 * the driver to open the app.
		 */
		void showAction() {	
			if (locateData != null) {
				Date now = new Date();
				Date pos = DateUtil.dateFromUTC(locateData.getTime());
				int secs = (int) ((now.getTime() - pos.getTime()) / 1000);
				
				menus = new ArrayList<String>();
				if (sms == 0) {
					menus.add(MENU_INVITE_SMS);
				} else if (sms == 1) {
					menus.add(MENU_SMS_INVITED);
				} else {
					menus.add(MENU_LOCATE_SMS);
				}
				if (secs < 1800) {
					menus.add(MENU_LOCATE_REFRESH);
				} else {
					menus.add(MENU_NOTIFY_OPEN);
				}
				
				final ActionDialog ad = new ActionDialog();
				ad.setMenus(menus);
				ad.show(getFragmentManager(), null);
				ad.setCancelable(true);
		        ad.setDialogListener(new DialogBase.DialogListener() {
					
					@Override
					public void OnDialogFinish(DialogBase dialog, Object obj) {
						// Runs once the dialog finishes and passes the selected row index. Indexes
						// at or beyond menus.size() are ignored in onMenuItem.
						onMenuItem(ad.getSelectedIndex());
					}
				});
			}
        }
		
		void onMenuItem(int index) {
			if (index < menus.size()) {
				String item = menus.get(index);
				
				if (item.equals(MENU_INVITE_SMS)) {
					applyCellLocate();
				} else if (item.equals(MENU_LOCATE_SMS)) {
					requestCellLocate();
				} else if (item.equals(MENU_LOCATE_REFRESH)) {
					showLoading();
					requestTruckLocate();
				} else if (item.equals(MENU_NOTIFY_OPEN)) {
					// The SMS text begins with the organisation name from the cached profile, in
					// square brackets.
					sendSms(Long.toString(bidder_phone), "[" + coreData.getProfileData().getOrg_name() + 
							"]提醒您开启物流小秘，对接更多货源！");
				}
			}
		}
		
		/**
		 * Uses request tag 10. On success, sms becomes 1 so the next menu shows the waiting entry.
		 * The alert names the driver from param, and the broadcast carries bidder_phone under
		 * "phone" for any receiver of that action.
		 */
		public void applyCellLocate() {
			ApplyCellLocate req = new ApplyCellLocate(truckId);
			req.setRequestTag(10);
			httpRequest(req, new FragmentBase.OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					sms = 1;
					alert2("申请成功！小秘会给" + param.getDriver_name()+ "师傅发送一条短信，需要回复“Y”才能开通成功，建议您要求司机予以回复。");
					Intent it = new Intent("com.evbefen.xiaomi.cell_locate_applied");
					it.putExtra("phone", bidder_phone);
					sendBroadcast(it);
				}
				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}
	}
	
	/**
	 * Created once per activity instance in onCreate and used later by shareTask.
	 */
	TruckTrackByMapFragment fg;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fg == null) {
        	fg = new TruckTrackByMapFragment();
        }
        // These assignments must come before loadFragment, because the fragment's init reads type,
        // param, truckId and the dates as soon as its view is created.
        fg.type = getIntent().getIntExtra("type", TASK);
        if (fg.type == TASK) {
        	addNavTitle("车辆跟踪", R.drawable.icon_share, listener);
        	String str = getIntent().getStringExtra("param");
        	fg.param = JSON.parseObject(str, TruckTrackParam.class);
        	// truckId is read straight from the parsed field, and bidder_phone through the getter.
        	fg.truckId = fg.param.truckId;
        	fg.bidder_phone = fg.param.getTruck_phone();
        } else {
        	addNavTitle("历史轨迹");
        	// A missing extra leaves truckId at 0.
        	fg.truckId = getIntent().getIntExtra("truckId", 0);
        	fg.fromDate = getIntent().getStringExtra("fromDate");
        	fg.toDate = getIntent().getStringExtra("toDate");
        	fg.bidder_phone = getIntent().getLongExtra("phone", 0);
        }
        
        loadFragment(fg);
    }
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			shareTask();
		}
	};
	
	/**
	 * Works only in task mode, where param exists. It sends a WeChat webpage message whose address
	 * ends with the task id, with the app logo as its thumbnail. If sendReq returns false, a
	 * "share failed" toast is shown.
	 */
	private void shareTask() {
		if (fg.param != null) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://dev2.trackshare.example/LBSWeb/TruckLbs/" + fg.param.getTaskId();
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "物流小秘";
			msg.description = "";
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
			msg.thumbData = ImageUtil.bmpToByteArray(thumb, true);
					
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = "webpage";
			req.message = msg;
			req.scene = 1;
			boolean shareRet = CoreData.sharedInstance().getWXAPI().sendReq(req);
			
			if (!shareRet) {
				AppUtil.toast(getApplicationContext(), "分享失败");
			}
		}
	}
	
}
