/*
 * Shows a list of trucks and lets the user narrow it by run city, truck type and length, or a
 * name/phone search, and sort it by rating or distance. The activity only hosts MyTrucksFragment:
 * it copies the intent extras into the fragment and builds a title bar whose search button opens
 * the fragment's filter dialog. The list comes either from an HTTP request or, in call-truck mode,
 * from JSON passed in the intent. The fragment keeps each filter in a string field; every picker
 * or dialog callback updates one field and calls orderMyTrucksList, which rebuilds the adapter
 * from the last received page. Row buttons dial the driver, open detail, history or locate
 * screens, or start an order; in call-truck mode that order is sent as a NewOrder request and its
 * result opens RadarActivity.
 */
package com.evbefen.xiaomi.mytrucks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.calltruck.CallTruckActivity;
import com.evbefen.xiaomi.calltruck.RadarActivity;
import com.evbefen.xiaomi.dialog.TruckFilterDialog;
import com.evbefen.xiaomi.myorder.RunningTruckActivity;
import com.evbefen.xiaomi.protocol.MyTrucks;
import com.evbefen.xiaomi.protocol.MyTrucks.MyTrucksData;
import com.evbefen.xiaomi.protocol.MyTrucks.TruckInfo;
import com.evbefen.xiaomi.protocol.NewOrder;
import com.evbefen.xiaomi.protocol.NewOrder.NewOrderParam;
import com.evbefen.xiaomi.protocol.TruckOrderMatch.MatchData;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionView;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.view.StarView;
import com.evbefen.xiaomi.view.TruckParamView;
import com.evbefen.xiaomi.view.TruckTypeLengthView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MyTrucksActivity extends ActivityBase {

	MyTrucksFragment fg;
	ViewGroup titleView;

	/**
	 * Opens the screen in normal mode, where the false flag makes the fragment load its trucks
	 * over HTTP instead of parsing extras.
	 */
	public static void show(Context ctx) {
		Intent it = new Intent(ctx, MyTrucksActivity.class);
		it.putExtra("isfrom_call_truck", false);
		ctx.startActivity(it);
	}

	/**
	 * Opens the screen in call-truck mode. Both objects are serialized with fastjson into string
	 * extras and parsed back in requestMyTrucksList, so their types must round-trip through JSON.
	 */
	public static void show(Context ctx,
			MyTrucks.MyTrucksData alternative_drivers, NewOrderParam newParam) {
		Intent it = new Intent(ctx, MyTrucksActivity.class);
		String param_str = JSON.toJSONString(alternative_drivers);
		String newOrderStr = JSON.toJSONString(newParam);
		it.putExtra("isfrom_call_truck", true);
		it.putExtra("param_str", param_str);
		it.putExtra("newOrderStr", newOrderStr);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (fg == null) {
			fg = new MyTrucksFragment();
		}
		loadFragment(fg);
		// The fragment reads these three fields in init and requestMyTrucksList, so they have to
		// be set before its view is created.
		fg.isfrom_call_truck = getIntent().getBooleanExtra("isfrom_call_truck",
				false);
		fg.param_str = getIntent().getStringExtra("param_str");
		fg.newOrderStr = getIntent().getStringExtra("newOrderStr");
		// addMyTitle reads fg.isfrom_call_truck, so it must run after the extras are copied above.
		addMyTitle();
	}

	/**
	 * Handles the title-bar buttons; search hands off to the fragment so the filter dialog's
	 * result lands in the fragment's filter fields.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_view:
				finish();
				break;
			case R.id.add_zhuanshu:
				AddZhuanShuActivity.show(MyTrucksActivity.this);
				break;
			case R.id.search:
				fg.showFilterDialog();
				break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	void addMyTitle() {
		titleView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.title_zhushu, null);
		ImageView backView = (ImageView) titleView.findViewById(R.id.back_view);
		ImageView add_zhuanshu = (ImageView) titleView
				.findViewById(R.id.add_zhuanshu);
		ImageView maps = (ImageView) titleView.findViewById(R.id.maps);
		ImageView search = (ImageView) titleView.findViewById(R.id.search);
		// In call-truck mode the add button is made INVISIBLE rather than GONE, so it keeps its
		// space in the title layout.
		if (fg.isfrom_call_truck) {
			add_zhuanshu.setVisibility(View.INVISIBLE);
		}
		add_zhuanshu.setOnClickListener(listener);
		maps.setOnClickListener(listener);
		search.setOnClickListener(listener);
		// The maps button gets the listener but is then removed from the layout, and the listener
		// has no case for its id.
		maps.setVisibility(View.GONE);
		backView.setOnClickListener(listener);
		// titleGroup is inherited from ActivityBase; the inflated bar fills it.
		titleGroup.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Holds the list, three picker panels that take the list's place while open, and the filter
	 * state. Empty or null filter strings mean no filter on that attribute.
	 */
	public static class MyTrucksFragment extends FragmentBase {

		ListView listView;
		NewOrderParam param;

		View select_view, order_by, select_length_type, run_cities;
		TextView order_by_result, select_length_type_result, run_cities_result;
		ArrayList<TruckInfo> curlist;
		ArrayList<TruckInfo> orderedList;
		private final int TYPELENG_VIEW = 1, REGION_VIEW = 2, ORDER_VIEW = 3;
		private int curView = 0;
		TruckParamView order_view;
		public Region region;
		/**
		 * Taken from the latest response; index 1 replaces the adapter's rows, and any other value
		 * appends to them.
		 */
		int tucksTotal, index;
		TruckTypeLengthView typeLen_view;
		RegionView region_view;
		String type_str;
		String length_str;
		String province_str;
		String city_str;
		String stringToRange;
		String name_phone;
		/**
		 * The latest page from onMyTrucks, and the only input orderMyTrucksList filters.
		 */
		ArrayList<TruckInfo> items;
		ArrayList<TruckInfo> InRunCityItem;
		ArrayList<TruckInfo> MatchNamePhoneItem;
		ArrayList<TruckInfo> OrderByItem;
		/**
		 * Set by the host activity from the intent extras before the view is created.
		 */
		boolean isfrom_call_truck;
		String param_str;
		String newOrderStr;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_my_trucks);
			init(savedInstanceState);
			return rootView;
		}

		/**
		 * Wires the three filter buttons and configures the three picker panels. It then hides the
		 * content with hideMe until onMyTrucks calls showMe on the first non-null data, and starts
		 * the first load.
		 */
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			listView = (ListView) rootView
					.findViewById(R.id.fragment_my_trucks_list);
			select_view = rootView.findViewById(R.id.select_view);
			order_by = rootView.findViewById(R.id.order_by);
			select_length_type = rootView
					.findViewById(R.id.select_length_type);
			run_cities = rootView.findViewById(R.id.run_cities);
			order_by_result = (TextView) rootView
					.findViewById(R.id.order_by_result);
			select_length_type_result = (TextView) rootView
					.findViewById(R.id.select_length_type_result);
			run_cities_result = (TextView) rootView
					.findViewById(R.id.run_cities_result);
			listView.setAdapter(adapter);
			order_by.setOnClickListener(listener);
			select_length_type.setOnClickListener(listener);
			run_cities.setOnClickListener(listener);
			order_view = (TruckParamView) rootView
					.findViewById(R.id.choose_order_view);
			order_view.setParamType(4);
			order_view
					.setTruckParamlistener(new TruckParamView.TruckParamViewListener() {
						public void OnTruckParamViewFinish(
								TruckParamView truckParamView, boolean canceled) {
							hideCellView(ORDER_VIEW);
							// The chosen text becomes the sort key. orderMyTrucksList sorts only
							// when it equals one of two exact labels; otherwise the filtered rows
							// keep the received order.
							stringToRange = truckParamView.getSelectedParam();
							order_by_result.setText(stringToRange);
							orderMyTrucksList();
						}
					});
			region_view = (RegionView) rootView
					.findViewById(R.id.choose_region_view);
			region_view.setOnBackBtnSelectNoThing(true);
			region_view.setAllowSelectChina(true);
			region_view.setMaxLevel(1);
			region_view.setAllowSelectChina(false);
			region_view.hideDirect3rdLevel = true;
			region_view.allowSelectProvince = true;
			region_view.setRegionListener(new RegionView.RegionListener() {
				public void regionSelected(RegionView regionView, Region region) {
					hideCellView(REGION_VIEW);
					province_str = region.getRegion1Name();
					city_str = region.getRegion2Name();
					run_cities_result.setText(region.getDisplayName(false));
					orderMyTrucksList();
				}

				// Cancel clears both region filters, restores the button's default label, and
				// reapplies the remaining filters.
				public void regionCancel(RegionView regionView) {
					hideCellView(REGION_VIEW);
					province_str = "";
					city_str = "";
					run_cities_result.setText("常跑城市");
					orderMyTrucksList();
				}
			});
			typeLen_view = (TruckTypeLengthView) rootView
					.findViewById(R.id.choose_truck_typeLen_view);
			typeLen_view.setAllowAnyType(true);
			typeLen_view.setAllowAnyLength(true);
			typeLen_view
					.setTruckParamlistener(new TruckTypeLengthView.TruckTypeLengthViewListener() {

						@Override
						public void OnTypeLengthViewFinish(
								TruckTypeLengthView truckTypeLengthView,
								int status) {
							hideCellView(TYPELENG_VIEW);
							// Only status 1 applies the selection. Any other status just closes
							// the panel and keeps the previous type and length filters.
							if (status == 1) {
								type_str = truckTypeLengthView.getTruckType();
								length_str = truckTypeLengthView
										.getTruckLength();
								// These exact strings are mapped to empty. orderMyTrucksList then
								// treats them as no filter, and the button label falls back to its
								// default when both are empty.
								if ("不限".equals(length_str)) {
									length_str = "";
								}
								if ("车型不限".equals(type_str)) {
									type_str = "";
								}
								if (TextUtils.isEmpty(length_str)
										&& TextUtils.isEmpty(type_str)) {
									select_length_type_result
											.setText("车长车型");
								} else {
									// With only a type chosen, say type_str "X" and length_str "",
									// the label becomes "X " with a trailing space.
									select_length_type_result.setText(type_str
											+ " " + length_str);
								}
								orderMyTrucksList();

							}

						}
					});
			hideMe();
			requestMyTrucksList();
		}

		/**
		 * Hides only the named panel but always brings the list back.
		 */
		void hideCellView(int cellView) {
			switch (cellView) {
			case REGION_VIEW:
				region_view.setVisibility(View.GONE);
				break;
			case TYPELENG_VIEW:
				typeLen_view.setVisibility(View.GONE);
				break;
			case ORDER_VIEW:
				order_view.setVisibility(View.GONE);
			}
			listView.setVisibility(View.VISIBLE);
		}

		/**
		 * Hides the other two panels and the list, so at most one panel is visible at a time and
		 * it replaces the list.
		 */
		void showCellView(int cellView) {
			switch (cellView) {
			case REGION_VIEW:
				order_view.setVisibility(View.GONE);
				typeLen_view.setVisibility(View.GONE);
				region_view.setVisibility(View.VISIBLE);
				break;
			case TYPELENG_VIEW:
				region_view.setVisibility(View.GONE);
				order_view.setVisibility(View.GONE);
				typeLen_view.setVisibility(View.VISIBLE);
				break;
			case ORDER_VIEW:
				region_view.setVisibility(View.GONE);
				typeLen_view.setVisibility(View.GONE);
				order_view.setVisibility(View.VISIBLE);
				break;
			}
			listView.setVisibility(View.GONE);
		}

		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.select_length_type:
					showCellView(TYPELENG_VIEW);
					break;
				case R.id.run_cities:
					showCellView(REGION_VIEW);
					break;
				case R.id.order_by:
					showCellView(ORDER_VIEW);
					break;
				}
			}
		};

		public void onPause() {
			super.onPause();
		}

		public void onResume() {
			super.onResume();
		}

		/**
		 * Five actions all reload the list through refresh. The finish action closes the host
		 * activity, checked for null because the fragment may already be detached.
		 */
		protected void onBroadcastReceiverListener(Context context,
				Intent intent) {
			if (intent != null) {
				if ("com.evbefen.xiaomi.refresh_idstatus_changed"
						.equals(intent.getAction())) {
					refresh();
				}
				if ("com.evbefen.xiaomi.truck_deleted".equals(intent
						.getAction())) {
					refresh();
				}
				if ("com.evbefen.xiaomi.refresh_mytruck_list"
						.equals(intent.getAction())) {
					refresh();
				}
				if ("com.evbefen.xiaomi.truck_added".equals(intent.getAction())) {
					refresh();
				}
				if (intent.getAction().equals(
						"com.evbefen.xiaomi.cell_locate_applied")) {
					refresh();
				}
				if ("ACTION_FINISH_THE_FRONT_ACTIVITY"
						.equals(intent.getAction())) {
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
			}
		}

		/**
		 * In call-truck mode this re-parses the same extras, so the list resets to the trucks
		 * passed in rather than querying the server again.
		 */
		protected void refresh() {
			super.refresh();
			requestMyTrucksList();
		}

		/**
		 * In call-truck mode param is parsed here too; the order-him button needs it later. On
		 * HTTP failure the error state and the server's content text are shown, and the current
		 * list is left unchanged.
		 */
		void requestMyTrucksList() {
			if (isfrom_call_truck) {
				param = JSON.parseObject(newOrderStr, NewOrderParam.class);
				MyTrucks.MyTrucksData truckInfo = JSON.parseObject(param_str,
						MyTrucksData.class);
				onMyTrucks(truckInfo);
			} else {
				MyTrucks req = new MyTrucks(0, 1, 0);
				httpRequest(req, new OnHttpResult() {
					public void OnHttpSuccess(int statusCode, Object data) {
						MyTrucksData truckInfo = (MyTrucksData) data;
						onMyTrucks(truckInfo);
					}

					public void OnHttpFailure(int statusCode, String content) {
						showNetDataError();
						showToast(content);
					}
				});
			}
		}

		ArrayList<TruckInfo> getCurList() {
			return curlist;
		}

		/**
		 * Null data is ignored and the content stays hidden or shown as before. The page is
		 * displayed unfiltered; the current filter fields are applied again only when a picker or
		 * the dialog calls orderMyTrucksList. The empty note follows the server's total, not the
		 * page size.
		 */
		void onMyTrucks(MyTrucksData data) {

			if (data != null) {
				showMe();
				curlist = data.getItems();
				tucksTotal = data.getTotal();
				index = data.getIndex();
				items = data.getItems();
				if (index == 1) {
					adapter.setDatas(items);
				} else {
					adapter.addDatas(items);
				}
				if (tucksTotal == 0) {
					showEmptyNote("暂无熟车哦", 0);
				} else {
					hideEmptyNote();
				}
			}
		}

		/**
		 * Non-empty dialog text becomes a substring filter on name, phone digits and organization
		 * name; empty text clears it. Both branches reapply the filters. The cast holds because
		 * this listener is only attached in showFilterDialog.
		 */
		DialogBase.DialogListener dialogListener = new DialogBase.DialogListener() {
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			public void OnDialogFinish(DialogBase dialog, Object obj) {
				if (dialog != null) {
					TruckFilterDialog dlg = (TruckFilterDialog) dialog;
					if (!TextUtils.isEmpty(dlg.getFilterNamePhone())) {
						name_phone = dlg.getFilterNamePhone();
						orderMyTrucksList();
					} else {
						name_phone = null;
						orderMyTrucksList();
					}
				}
			}
		};

		public void showFilterDialog() {
			TruckFilterDialog dialog = new TruckFilterDialog();
			dialog.setDialogListener(dialogListener);
			dialog.show(getFragmentManager(), "");
		}

		/**
		 * Each row's clickable views carry the row's TruckInfo as their tag. One shared listener
		 * reads the tag back on click, so info always holds the most recently clicked truck.
		 */
		AdapterBase<TruckInfo> adapter = new AdapterBase<TruckInfo>() {
			TruckInfo info = null;
			View.OnClickListener listener = new View.OnClickListener() {

				public void onClick(View v) {
					info = (TruckInfo) v.getTag();
					switch (v.getId()) {
					case R.id.zhuanshu_phone:
						long phone = info.getPhone();
						dialPhone(phone);
						break;
					case R.id.siji_title_view:
						MyTruckDetailActivity.show(getActivity(),
								info.getId(), info.getTruck_type(),
								info.getTruck_length(), info.getUser_type(),
								true);
						break;
					case R.id.zhuanshu_history_order_layout:
						RunningTruckActivity.showHistory(getActivity(), 1, info.getId());
						break;
					case R.id.zhuanshu_map_track_layout:
						TruckLocateActivity.show(getActivity(), info.getId(),
								info.getUser_type(), info.getName(),
								info.getCell_state(), info.getPhone());
						break;
					// With a parsed param, the shared param object is changed in place to target
					// this truck. A later tap on another row reuses the same object with a new
					// user id. Without a param it falls back to the same CallTruckActivity path as
					// normal mode.
					case R.id.zhuanshu_order_him_layout:
						if (isfrom_call_truck) {
							if (param == null) {
								CallTruckActivity.show(getActivity(),
										info.getId(), info.getTruck_type(),
										info.getTruck_length());
								return;
							}
							final NewOrderParam params = param;
							params.setFor_user_id(info.getId());
							params.setBroadcast_type(4);
							final NewOrder req = new NewOrder(params);
							httpRequest(req, new OnHttpResult() {
								public void OnHttpSuccess(int statusCode,
										Object data) {
									// On success the match data is turned back into JSON for
									// RadarActivity, the cached profile is marked invalid, and a
									// refresh broadcast is sent. On failure the host activity
									// closes after the toast.
									MatchData param = (MatchData) data;
									String s = JSON.toJSONString(param);
									CoreData.sharedInstance().setProfileInvalid(
											true);
									RadarActivity.show(getActivity(), s, params);
									sendBroadcast("com.evbefen.xiaomi_t.refresh_mi_ticket");
								}

								public void OnHttpFailure(int statusCode,
										String content) {
									showToast(content);
									getActivity().finish();
								}
							});
						} else {
							CallTruckActivity.show(getActivity(), info.getId(),
									info.getTruck_type(), info.getTruck_length());
						}
						break;
					}
				}
			};

			@SuppressWarnings("deprecation")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final TruckInfo item = getItem(position);
				// Standard holder reuse: views are looked up once when a row is inflated and
				// fetched from the tag on recycling.
				ViewHolder vh;
				if (convertView == null) {
					vh = new ViewHolder();
					convertView = View.inflate(getActivity(),
							R.layout.cell_zhuanshu, null);
					vh.siji_title_address_img = (ImageView) convertView
							.findViewById(R.id.siji_title_address_img);
					vh.siji_title_identification_img = (ImageView) convertView
							.findViewById(R.id.siji_title_identification_img);
					vh.siji_title_is_friends_img = (ImageView) convertView
							.findViewById(R.id.siji_title_is_friends_img);
					vh.siji_title_xing_img = (ImageView) convertView
							.findViewById(R.id.siji_title_xing_img);
					vh.siji_title_business_img = (ImageView) convertView
							.findViewById(R.id.siji_title_business_img);
					vh.siji_title_siji_name = (TextView) convertView
							.findViewById(R.id.siji_title_siji_name);
					vh.siji_title_truck_length = (TextView) convertView
							.findViewById(R.id.siji_title_truck_length);
					vh.siji_title_truck_no = (TextView) convertView
							.findViewById(R.id.siji_title_truck_no);
					vh.siji_title_truck_type = (TextView) convertView
							.findViewById(R.id.siji_title_truck_type);
					vh.siji_title_star_view = (StarView) convertView
							.findViewById(R.id.siji_title_star_view);
					vh.siji_title_view = convertView
							.findViewById(R.id.siji_title_view);
					vh.zhuanshu_history_order_layout = convertView
							.findViewById(R.id.zhuanshu_history_order_layout);
					vh.zhuanshu_map_track_layout = convertView
							.findViewById(R.id.zhuanshu_map_track_layout);
					vh.zhuanshu_order_him_layout = convertView
							.findViewById(R.id.zhuanshu_order_him_layout);
					vh.zhuanshu_phone = (ImageView) convertView
							.findViewById(R.id.zhuanshu_phone);
					vh.zhuanshu_location = (TextView) convertView
							.findViewById(R.id.zhuanshu_location);
					vh.zhuanshu_loction_time = (TextView) convertView
							.findViewById(R.id.zhuanshu_loction_time);
					convertView.setTag(vh);
				} else {
					vh = (ViewHolder) convertView.getTag();
				}
				// Each of the four badges is shown only when the icons string contains its
				// character, so a null string hides all four.
				if (item != null) {
					String s = item.getIcons();
					if (s == null || !s.contains("身")) {
						vh.siji_title_identification_img.setVisibility(View.GONE);
					} else {
						vh.siji_title_identification_img.setVisibility(View.VISIBLE);
					}
					if (s == null || !s.contains("行")) {
						vh.siji_title_xing_img.setVisibility(View.GONE);
					} else {
						vh.siji_title_xing_img.setVisibility(View.VISIBLE);
					}
					if (s == null || !s.contains("商")) {
						vh.siji_title_business_img.setVisibility(View.GONE);
					} else {
						vh.siji_title_business_img.setVisibility(View.VISIBLE);
					}
					if (s == null || !s.contains("定")) {
						vh.siji_title_address_img.setVisibility(View.GONE);
					} else {
						vh.siji_title_address_img.setVisibility(View.VISIBLE);
					}
					if ("熟".equals(item.getTag())) {
						vh.siji_title_is_friends_img.setVisibility(View.VISIBLE);
					} else {
						vh.siji_title_is_friends_img.setVisibility(View.GONE);
					}
					// Empty length or type uses INVISIBLE, not GONE, so the row layout keeps the
					// same spacing.
					if (TextUtils.isEmpty(item.getTruck_length())) {
						vh.siji_title_truck_length.setVisibility(View.INVISIBLE);
					} else {
						vh.siji_title_truck_length.setVisibility(View.VISIBLE);
					}
					if (TextUtils.isEmpty(item.getTruck_type())) {
						vh.siji_title_truck_type.setVisibility(View.INVISIBLE);
					} else {
						vh.siji_title_truck_type.setVisibility(View.VISIBLE);
					}

					String time = DateUtil
							.descPastFromUTC(item.getPoi_last_time());
					vh.siji_title_siji_name.setText(item.getName());
					vh.siji_title_truck_no.setText(item.getOrg_name());
					vh.siji_title_truck_length.setText(item.getTruck_length());
					vh.siji_title_truck_type.setText(item.getTruck_type());
					vh.siji_title_star_view.setRating(item.getRating());
					vh.zhuanshu_location.setText(item.getLast_address());
					vh.zhuanshu_loction_time.setText(time);
					vh.siji_title_view.setOnClickListener(listener);
					vh.zhuanshu_history_order_layout
							.setOnClickListener(listener);
					vh.zhuanshu_map_track_layout.setOnClickListener(listener);
					vh.zhuanshu_order_him_layout.setOnClickListener(listener);
					vh.zhuanshu_phone.setOnClickListener(listener);
					// Tags are set on every bind because a recycled row would otherwise still
					// carry the previous item, and a click would act on the wrong truck.
					vh.zhuanshu_history_order_layout.setTag(item);
					vh.zhuanshu_map_track_layout.setTag(item);
					vh.zhuanshu_order_him_layout.setTag(item);
					vh.siji_title_view.setTag(item);
					vh.zhuanshu_phone.setTag(item);
				}
				return convertView;
			}

			// ACTION_CALL places the call directly rather than opening the dialer, and it needs
			// the CALL_PHONE permission.
			public void dialPhone(long phone) {
				String number = Long.toString(phone);
				// a leading '2' is dropped before dialing
				if (number.charAt(0) == '2') {
					number = number.substring(1);
				}
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + number));
				startActivity(intent);
			}

			class ViewHolder {
				ImageView siji_title_address_img;
				ImageView siji_title_identification_img;
				ImageView siji_title_is_friends_img;
				ImageView siji_title_xing_img;
				ImageView siji_title_business_img;
				TextView siji_title_siji_name;
				TextView siji_title_truck_length;
				TextView siji_title_truck_no;
				TextView siji_title_truck_type;
				StarView siji_title_star_view;
				ImageView zhuanshu_phone;
				View siji_title_view;
				View zhuanshu_history_order_layout;
				View zhuanshu_map_track_layout;
				TextView zhuanshu_location;
				TextView zhuanshu_loction_time;
				View zhuanshu_order_him_layout;
			}

		};

		/**
		 * An item is kept only if it passes all four checks in order: region, name/phone, type,
		 * length. A truck whose scope names are null skips the region check and passes it. Region
		 * and name/phone use substring matching; for example city_str "A" keeps a truck whose
		 * scope names are "A,B". Type and length need exact equality. Survivors are optionally
		 * sorted, then replace the adapter's rows.
		 */
		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		void orderMyTrucksList() {
			orderedList = new ArrayList<TruckInfo>();
			// Filters the last page received from onMyTrucks, not the full adapter contents, so
			// rows appended by addDatas for later pages are dropped here. items is null until the
			// first response arrives, and any filter change before then leaves the list as it is.
			if (items == null) {
				return;
			}
			for (TruckInfo item : items) {
				if (item.getBiz_scope_names() != null) {
					if ((!TextUtils.isEmpty(city_str) && !item
							.getBiz_scope_names().contains(city_str))
							|| (!TextUtils.isEmpty(province_str) && !item
									.getBiz_scope_names()
									.contains(province_str))) {
						continue;
					}
				}
				String phone = Long.toString(item.getPhone());
				if (name_phone != null) {
					if (!item.getName().contains(name_phone)
							&& !phone.contains(name_phone)
							&& !item.getOrg_name().contains(name_phone)) {
						continue;
					}
				}
				if (!TextUtils.isEmpty(type_str)) {
					if (!item.getTruck_type().equals(type_str)) {
						continue;
					}
				}
				if (!TextUtils.isEmpty(length_str)) {
					if (!item.getTruck_length().equals(length_str)) {
						continue;
					}

				}
				orderedList.add(item);
			}
			// Collections.sort is stable, so trucks with equal ratings or distances keep their
			// filtered order.
			if ("服务最好".equals(stringToRange)) {
				Collections.sort(orderedList, comp1);
			}
			if ("离我最近".equals(stringToRange)) {
				Collections.sort(orderedList, comp2);
			}
			adapter.setDatas(orderedList);
			listView.setAdapter(adapter);
			// The empty note depends on the filtered count, so it can appear even when the server
			// reported trucks.
			if (adapter.getCount() <= 0) {
				showEmptyNote("暂无符合条件的熟车哦", 0);
			} else {
				hideEmptyNote();
			}
		}

		/**
		 * Sorts by rating in descending order: ratings 3 and 5 give 5 first.
		 */
		Comparator<TruckInfo> comp1 = new Comparator<TruckInfo>() {

			@Override
			public int compare(TruckInfo lhs, TruckInfo rhs) {
				int result = 0;
				if (lhs.getRating() > rhs.getRating()) {
					result = -1;
				} else if (lhs.getRating() == rhs.getRating()) {
					result = 0;
				} else if (lhs.getRating() < rhs.getRating()) {
					result = 1;
				}
				return result;
			}
		};
		/**
		 * Sorts by ascending straight-line distance in meters from the current location in
		 * CoreData, using Location.distanceTo. With no current location every pair compares equal
		 * and the order stays unchanged. Each comparison builds two fresh Location objects from
		 * the trucks' last known coordinates.
		 */
		Comparator<TruckInfo> comp2 = new Comparator<TruckInfo>() {

			@Override
			public int compare(TruckInfo lhs, TruckInfo rhs) {
				int result = 0;
				if (CoreData.sharedInstance().getLocation() == null) {
					return 0;
				}
				Location lhsl = new Location("");
				lhsl.setLatitude(lhs.getPoi_lat());
				lhsl.setLongitude(lhs.getPoi_lon());
				Location rhsl = new Location("");
				rhsl.setLatitude(rhs.getPoi_lat());
				rhsl.setLongitude(rhs.getPoi_lon());
				double length1 = lhsl.distanceTo(CoreData.sharedInstance()
						.getLocation());
				double length2 = rhsl.distanceTo(CoreData.sharedInstance()
						.getLocation());
				if (length1 > length2) {
					result = 1;
				} else if (length1 == length2) {
					result = 0;
				} else if (length1 < length2) {
					result = -1;
				}
				return result;
			}
		};

	}
}
