/*
 * Builds and submits a truck order from a form. The `show` overloads put options in intent extras;
 * some go in as fastjson strings. `onCreate` copies them into a `CallTruckFragment` before
 * `loadFragment`. The fragment fills its fields from a passed or last-stored order param, or from
 * saved state, then requests the route's truck type and distance, the matching-truck count and the
 * coupon list. Edits to regions, detail addresses (request codes 500 and 400), truck type and
 * length, coupon or checkbox call `requestMatchData` to refresh the count. The order button
 * uploads a recorded voice first when there is one, then `onOrderTrucks` validates, builds a
 * `NewOrderParam` and posts it, or takes the known-truck list path.
 */
package com.evbefen.xiaomi.calltruck;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviPath;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.DialogBase.DialogListener;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.LeaveAMessageDialog;
import com.evbefen.xiaomi.dialog.TimeChooseDialog;
import com.evbefen.xiaomi.mytrucks.MyTrucksActivity;
import com.evbefen.xiaomi.protocol.GetAllMiTicket;
import com.evbefen.xiaomi.protocol.MiTicketRecords;
import com.evbefen.xiaomi.protocol.MiTicketRecords.MiTicketInfoItem;
import com.evbefen.xiaomi.protocol.MyTrucks.MyTrucksData;
import com.evbefen.xiaomi.protocol.NewOrder;
import com.evbefen.xiaomi.protocol.NewOrder.NewOrderParam;
import com.evbefen.xiaomi.protocol.ReqTruckType;
import com.evbefen.xiaomi.protocol.ReqTruckType.TruckType;
import com.evbefen.xiaomi.protocol.TruckOrderMatch;
import com.evbefen.xiaomi.protocol.TruckOrderMatch.MatchData;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.search.AddressEntity;
import com.evbefen.xiaomi.search.DBManager;
import com.evbefen.xiaomi.search.DetailAddressActivity;
import com.evbefen.xiaomi.settings.MiTicketActivity;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.util.NaviUtil;
import com.evbefen.xiaomi.util.NaviUtil.CalculateDistanceListener;
import com.evbefen.xiaomi.util.sound.AudioRecorder;
import com.evbefen.xiaomi.util.sound.AudioRecorder.OnRecordResult;
import com.evbefen.xiaomi.view.CallTruckTitleView;
import com.evbefen.xiaomi.view.CallTruckTitleView.OnRegionSelectListener;
import com.evbefen.xiaomi.view.PlayVoiceView;
import com.evbefen.xiaomi.view.TruckTypeLengthView;
import com.evbefen.xiaomi.view.TruckTypeLengthView.TruckTypeLengthViewListener;

import java.util.ArrayList;
import java.util.List;

public class CallTruckActivity extends ActivityBase {
	/**
	 * The three message states describe what the message cell holds: nothing, a recorded clip, or
	 * typed text.
	 */
	public static final int MESSAGE_STATUS_NO = 0;
	public static final int MESSAGE_STATUS_AUDIO = 1;
	public static final int MESSAGE_STATUS_TEXT = 2;
	/**
	 * Static, so one value is shared by every instance of this screen. `setCellMessageStatus`
	 * writes it, and the order button reads it to decide whether a voice upload must run before
	 * the order is sent.
	 */
	public static int MESSAGE_STATUS = MESSAGE_STATUS_NO;

	/**
	 * Request code for the coupon picker. `onActivityResult` tells it apart from the address
	 * results (400 and 500) by this value.
	 */
	public static final int MI_TICKET_CODE = 300;

	/**
	 * Plain entry point: a broadcast order with no preset coupon, route or truck.
	 */
	public static void show(Context ctx) {
		Intent it = new Intent(ctx, CallTruckActivity.class);
		it.putExtra("isSingleOrder", false);
		ctx.startActivity(it);
	}

	/**
	 * Opens with a coupon already chosen. The item travels as a JSON string, and
	 * `isSelectedMiTicket` stops `requestAllMiTicket` from replacing it with an automatic pick.
	 */
	public static void show(Context ctx,
			MiTicketRecords.MiTicketInfoItem miTicketInfoItem) {
		Intent it = new Intent(ctx, CallTruckActivity.class);
		String miTicketInfoItemStr = JSON.toJSONString(miTicketInfoItem);
		it.putExtra("isSingleOrder", false);
		it.putExtra("miTicketInfoItemStr", miTicketInfoItemStr);
		it.putExtra("isSelectedMiTicket", true);
		ctx.startActivity(it);
	}

	/**
	 * Opens a single-target order for one user. Truck type and length come from the caller, and
	 * the type/length row refuses edits while `isSingleOrder` is true.
	 */
	public static void show(Context ctx, int for_user_id, String truckType,
			String trucklength) {
		Intent it = new Intent(ctx, CallTruckActivity.class);
		it.putExtra("for_user_id", for_user_id);
		it.putExtra("truckType", truckType);
		it.putExtra("trucklength", trucklength);
		it.putExtra("isSingleOrder", true);
		ctx.startActivity(it);
	}

	/**
	 * Same extras as the overload above, plus `isNearbyTruck` set to true. That flag makes `init`
	 * skip loading any earlier order param.
	 */
	public static void show(Context ctx, int for_user_id, String truckType,
			String trucklength, boolean isNearbyTruck) {
		Intent it = new Intent(ctx, CallTruckActivity.class);
		it.putExtra("for_user_id", for_user_id);
		it.putExtra("truckType", truckType);
		it.putExtra("trucklength", trucklength);
		it.putExtra("isSingleOrder", true);
		it.putExtra("isNearbyTruck", true);
		ctx.startActivity(it);
	}

	/**
	 * Prefills the form from an earlier order param, serialized as JSON. `init` prefers it over
	 * the last stored param.
	 */
	public static void show(Context ctx, NewOrder.NewOrderParam newOrderParam) {
		Intent it = new Intent(ctx, CallTruckActivity.class);
		String newOrderStr = JSON.toJSONString(newOrderParam);
		it.putExtra("newOrderStr", newOrderStr);
		it.putExtra("isSingleOrder", false);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("我要用车");
		// The fragment fields are set here, before `loadFragment`, because the fragment's `init`
		// reads them to decide what to load and show.
		if (fg == null) {
			fg = new CallTruckFragment();
			fg.for_user_id = getIntent().getIntExtra("for_user_id", 0);
			fg.truckLength = getIntent().getStringExtra("trucklength");
			fg.truckType = getIntent().getStringExtra("truckType");
			fg.isSingleOrder = getIntent().getBooleanExtra("isSingleOrder",
					false);
			fg.isNearbyTruck = getIntent().getBooleanExtra("isNearbyTruck",
					false);
			fg.isSelectedMiTicket = getIntent().getBooleanExtra(
					"isSelectedMiTicket", false);
			String newOrderStr = getIntent().getStringExtra("newOrderStr");
			String miTicketInfoItemStr = getIntent().getStringExtra(
					"miTicketInfoItemStr");
			fg.newOrderParam = JSON.parseObject(newOrderStr,
					NewOrder.NewOrderParam.class);
			fg.miTicketItem = JSON.parseObject(miTicketInfoItemStr,
					MiTicketRecords.MiTicketInfoItem.class);
		}
		loadFragment(fg);
	}

	CallTruckFragment fg;

	/**
	 * Keeps all form state in fields. Views are looked up in `init`; the three listeners
	 * `listener`, `cellSoundListener` and `cellSoundOnTouchListener` route user actions to the
	 * methods below.
	 */
	public static class CallTruckFragment extends FragmentBase {
		CallTruckTitleView call_truck_view;
		View scroll_view;
		TextView message_text;
		private TextView record_action_down, msg_delete_btn;
		private ImageView msg_show_dialog_btn;
		PlayVoiceView record_action_up;
		private TextView end;
		private TextView note2;
		TextView distance_tip;
		private TextView start;
		TextView time;
		TextView mi_ticket_content;
		TextView typelen;
		private TextView check_box_tip;
		private TruckTypeLengthView typeLen_view;

		/**
		 * `check_status` only drives the checkbox image. The flag the order logic reads is
		 * `isSingleOrderChecked`, which is toggled alongside it.
		 */
		private static final int CHECKED = 1;
		private static final int UNCHECKED = 2;
		int check_status = UNCHECKED;
		ImageView check_btn;

		private ImageView icon_right1;
		private ImageView icon_right2;
		private ImageView mi_arraw;

		DBManager manager = DBManager.getDbManager();
		private View choose_order_type_view;
		private View end_item;
		private Button order_all_truck;
		private View start_item;
		private View time_item;
		private View mi_ticket_item;
		private View typelen_item;
		private View cell_sound;

		// below are param
		private NewOrder.NewOrderParam newOrderParam;
		/**
		 * Starts at 3 and is replaced by a loaded param, by saved state, or by the server value
		 * from `requestTruckType`. `configParam` sends it as `order_type`.
		 */
		int truck_type = 3;
		private int for_user_id;
		String truckLength;
		String truckType;
		private boolean isNearbyTruck;

		/**
		 * Coordinates of the chosen detail addresses. A value of 0 means no address has been
		 * picked, and `calculateDistance` then falls back to `city_distance`.
		 */
		double from_region_lat;
		double from_region_lon;
		/**
		 * `city_distance` comes from `requestTruckType`. `configParam` sends it only when the
		 * routed `detail_address_distance` is not above 0.
		 */
		float city_distance;
		String messageString;
		private String from_detail_str;
		private String to_detail_str;
		double to_region_lat;
		double to_region_lon;
		String truckTime;
		private AddressEntity startAddressEntity = null;
		private AddressEntity endAddressEntity = null;
		/**
		 * Region numbers. 0 means no region chosen, which stops `requestTruckType` and
		 * `requestMatchData` and makes `isConfiged` fail.
		 */
		int from_no;
		int to_no;
		boolean isSingleOrder;
		boolean isSelectedMiTicket;
		MiTicketRecords.MiTicketInfoItem miTicketItem;
		/**
		 * Created anew on each press in `onActionDown`, so it is null until the first recording.
		 * `upLoadVoice` uses it directly.
		 */
		AudioRecorder recorder;
		private TruckOrderMatch.MatchData matchData;
		boolean isSingleOrderChecked;
		/** =============录音============ */
		int voice_duration;
		String voiceNameStr;
		List<MiTicketRecords.MiTicketInfoItem> miTicketItemLists;
		/**
		 * Kept whole so the coupon picker can receive it as JSON. `hasReqAllTicketSuccess` gates
		 * the coupon row until a response has arrived.
		 */
		GetAllMiTicket.AllMiTicketInfo allInfo;
		boolean hasReqAllTicketSuccess;
		private String coupon_code;
		private String coupon_str;
		float detail_address_distance;

		/**
		 * Selectors for `initDetailText`: `START_DETAIL` clears the start address, `END_DETAIL`
		 * the end address, and the literal 3 clears the coupon.
		 */
		private final int START_DETAIL = 1;
		private final int END_DETAIL = 2;

		/**
		 * Opens the address search for one region. Request code 500 means the start address and
		 * 400 the end address; `setCity` routes the result by that code.
		 */
		final void show(int requestCode, int regionNo) {
			Intent it = new Intent(getActivity(), DetailAddressActivity.class);
			it.putExtra("requestCode", requestCode);
			it.putExtra("regionNo", regionNo);
			startActivityForResult(it, requestCode);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_call_truck);
			init(savedInstanceState);

			return rootView;
		}

		@Override
		protected void onBroadcastReceiverListener(Context context,
				Intent intent) {
			// A broadcast with this action closes the host activity; any other action goes to the
			// base handler.
			if (intent.getAction().equals("ACTION_FINISH_THE_FRONT_ACTIVITY")) {
				if (getActivity() != null) {
					getActivity().finish();
				}
			} else {
				super.onBroadcastReceiverListener(context, intent);
			}
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			call_truck_view = (CallTruckTitleView) rootView
					.findViewById(R.id.call_truck_view);
			scroll_view = rootView.findViewById(R.id.call_truck_scrollview);
			end = (TextView) rootView.findViewById(R.id.call_truck_tv_end);
			note2 = (TextView) rootView.findViewById(R.id.call_truck_tv_note);
			distance_tip = (TextView) rootView
					.findViewById(R.id.call_truck_tv_distance_tip);
			start = (TextView) rootView.findViewById(R.id.call_truck_tv_start);
			time = (TextView) rootView.findViewById(R.id.call_truck_tv_time);
			mi_ticket_content = (TextView) rootView
					.findViewById(R.id.call_truck_tv_mi_ticket_content);
			typelen = (TextView) rootView
					.findViewById(R.id.call_truck_tv_typelen);
			check_box_tip = (TextView) rootView
					.findViewById(R.id.check_box_tip);
			check_btn = (ImageView) rootView
					.findViewById(R.id.call_truck_img_check_btn);
			icon_right1 = (ImageView) rootView.findViewById(R.id.icon_right1);
			icon_right2 = (ImageView) rootView.findViewById(R.id.icon_right2);
			mi_arraw = (ImageView) rootView.findViewById(R.id.mi_arraw);
			choose_order_type_view = rootView
					.findViewById(R.id.choose_order_type_view);
			end_item = rootView.findViewById(R.id.call_truck_v_end_item);
			order_all_truck = (Button) rootView
					.findViewById(R.id.call_truck_v_order_truck);
			start_item = rootView.findViewById(R.id.call_truck_v_start_item);
			time_item = rootView.findViewById(R.id.call_truck_v_time_item);
			mi_ticket_item = rootView
					.findViewById(R.id.call_truck_v_mi_ticket_item);
			typelen_item = rootView
					.findViewById(R.id.call_truck_v_typelen_item);
			typeLen_view = (TruckTypeLengthView) rootView
					.findViewById(R.id.choose_truck_typeLen_view);
			// The type/length picker is hidden here and shown only when the type/length row is
			// tapped.
			typeLen_view.setAllowAnyType(true);
			hideTruckParamView();

			// Read from the title view first, so this becomes the start region unless a param or
			// saved state overrides it. `initParam` later writes the final value back.
			from_no = call_truck_view.getFrom_no();
			// Both address views share `watcher`. Any text change (from `setCity`, `initParam` or
			// clearing) recomputes the distance from the current coordinates.
			start.addTextChangedListener(watcher);
			end.addTextChangedListener(watcher);

			end_item.setOnClickListener(listener);
			order_all_truck.setOnClickListener(listener);
			start_item.setOnClickListener(listener);
			time_item.setOnClickListener(listener);
			mi_ticket_item.setOnClickListener(listener);
			typelen_item.setOnClickListener(listener);
			call_truck_view.setOnRegionSelectListener(onRegionSelectListener);
			// don't let the background view disturb Listener event
			scroll_view.setOnClickListener(null);
			scroll_view.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});

			typeLen_view
					.setTruckParamlistener(new TruckTypeLengthViewListener() {

						@Override
						public void OnTypeLengthViewFinish(
								TruckTypeLengthView mobjTypeLength, int result) {
							// The picker hides on every finish. Only result 1 stores and shows the
							// new type and length and refreshes the match count.
							hideTruckParamView();
							if (result == 1) {
								truckType = mobjTypeLength.getTruckType();
								truckLength = mobjTypeLength.getTruckLength();
								typelen.setText(truckType + " " + truckLength);
								requestMatchData();
							}
						}
					});
			initCellSound();

			// On a fresh start, nearby-truck orders keep only the intent values; otherwise a
			// passed param wins over the last stored one. On recreation, values come from the
			// bundle instead. `initParam` then shows them and the three requests run.
			if (savedInstanceState == null) {
				if (!isNearbyTruck) {
					if (newOrderParam != null) {
						configHasUsedParam(newOrderParam);
					} else {
						NewOrder.NewOrderParam param = coreData
								.getLastChangtuParam();
						configHasUsedParam(param);
					}
				}
			} else {
				configSavedInstanceStateParam(savedInstanceState);
			}
			// Both scroll posts use the same 200 ms delay. When `requestTruckType` finds a
			// same-city route, its later `scrollToPosition(0)` runs after this one and wins.
			scrollToPosition(140);
			initParam();
			requestTruckType();
			requestMatchData();
			requestAllMiTicket();
		}

		// 滚动到position
		void scrollToPosition(final int y_dp) {
			// The delay lets the layout finish before scrolling. The dp value is converted to
			// pixels for the current screen.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					scroll_view.scrollTo(0, AppUtil.dp2px(getActivity(), y_dp));
				}
			}, 200);
		}

		final void requestAllMiTicket() {
			GetAllMiTicket request = new GetAllMiTicket(0);
			httpRequest(request, new OnHttpResult() {

				@Override
				public void OnHttpSuccess(int resqID, Object obj) {
					// Set before the null check, so a null response still unlocks the coupon row.
					// The row then finds no list unless an earlier response filled one.
					hasReqAllTicketSuccess = true;
					allInfo = (GetAllMiTicket.AllMiTicketInfo) obj;
					if (allInfo != null) {
						miTicketItemLists = allInfo.getItems();
						if (miTicketItemLists != null
								&& miTicketItemLists.size() > 0) {
							// 已选择蜜券的则不再处理
							if (!isSelectedMiTicket) {
								// An automatic pick happens only when the caller has not already
								// supplied a coupon.
								resetMiItem(miTicketItemLists);
							}
						}
					} else {
						mi_ticket_content.setHint("无可用蜜券");
					}
				}

				@Override
				public void OnHttpFailure(int failureCode, String error) {
					showToast(error);
				}

			}, false);
		}

		/**
		 * Takes the first item, in list order, whose `limit_broadcast` is 0 and shows it. Items
		 * with any other value are never auto-picked. If none qualifies, a single order with no
		 * coupon gets the "no coupon" hint.
		 */
		protected void resetMiItem(List<MiTicketInfoItem> miTicketItemLists) {
			for (MiTicketInfoItem item : miTicketItemLists) {
				if (item.getLimit_broadcast() == 0) {
					miTicketItem = item;
					setMiTicketContent(miTicketItem);
					// 保存miTicketItem
					return;
				}
			}
			if (isSingleOrder && miTicketItem == null) {
				mi_ticket_content.setHint("无可用蜜券");
			}
		}

		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on each edit of either address text, always with both current coordinate
				// pairs.
				calculateDistance(from_region_lat, from_region_lon,
						to_region_lat, to_region_lon);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};

		void hideTruckParamView() {
			typeLen_view.setVisibility(View.GONE);
		}

		void showTruckParamView() {
			typeLen_view.setVisibility(View.VISIBLE);
		}

		/**
		 * 初始化信息显示
		 */
		private void initParam() {
			// A region number above 0 is looked up for its display name. Otherwise the label is
			// blanked and the number forced to 0, covering negative values too. Both are pushed to
			// the title view so it matches these fields.
			if (from_no > 0) {
				Region region = RegionDb.getSingleton().getRegion(from_no);
				call_truck_view.setFromCityStr(region.getDisplayName());
				call_truck_view.setFrom_no(from_no);
			} else {
				call_truck_view.setFromCityStr("");
				from_no = 0;
				call_truck_view.setFrom_no(from_no);
			}
			if (to_no > 0) {
				Region region = RegionDb.getSingleton().getRegion(to_no);
				call_truck_view.setToCityStr(region.getDisplayName());
				call_truck_view.setTo_no(to_no);
			} else {
				call_truck_view.setToCityStr("");
				to_no = 0;
				call_truck_view.setTo_no(to_no);
			}
			// A filled address swaps the arrow for a clear icon and wires it to `listener`, whose
			// handler calls `initDetailText`.
			if (!TextUtils.isEmpty(from_detail_str)) {
				start.setText(from_detail_str);
				icon_right1.setImageResource(R.drawable.icon_btn_clear);
				icon_right1.setOnClickListener(listener);
			}
			if (!TextUtils.isEmpty(to_detail_str)) {
				end.setText(to_detail_str);
				icon_right2.setImageResource(R.drawable.icon_btn_clear);
				icon_right2.setOnClickListener(listener);
			}
			// Either branch sets `truckTime` to `DateUtil.getPastTenMinsTime()`. A time loaded
			// from a param or bundle therefore does not carry over, and when one was present the
			// time label is blanked.
			if (!TextUtils.isEmpty(truckTime)) {
				truckTime = DateUtil.getPastTenMinsTime();
				time.setText("");
			} else {
				truckTime = DateUtil.getPastTenMinsTime();
			}

			if (!TextUtils.isEmpty(truckLength)
					&& !TextUtils.isEmpty(truckType)) {
				typelen.setText(truckType + " " + truckLength);
			}
		}

		/**
		 * 当前文本处插入String文本
		 * 
		 * @param mEditText
		 * @param text
		 */
		void setText(EditText mEditText, String text) {
			// Inserts at the cursor. A cursor of -1, or one at the end, appends instead. For
			// example, with "ab" and the cursor at 1, inserting "x" gives "axb"; with the cursor
			// at 2 it appends, giving "abx".
			if (!TextUtils.isEmpty(text)) {
				int index = mEditText.getSelectionStart();
				Editable edit = mEditText.getEditableText();
				if (index >= 0 && index < edit.length()) {
					edit.insert(index, text);
				} else {
					edit.append(text);
				}
			}
		}

		/**
		 * Copies a previous order into the fields; a null param leaves them unchanged. Single
		 * orders keep the type and length from the intent rather than the param.
		 */
		void configHasUsedParam(NewOrder.NewOrderParam param) {
			if (param != null) {
				from_region_lat = param.getFrom_lat();
				from_region_lon = param.getFrom_lon();
				from_detail_str = param.getFrom_name();
				from_no = param.getFrom_no();
				to_region_lat = param.getTo_lat();
				to_region_lon = param.getTo_lon();
				to_detail_str = param.getTo_name();
				to_no = param.getTo_no();
				truckTime = param.getOrder_time();
				truck_type = param.getOrder_type();
				if (!isSingleOrder) {
					truckLength = param.getTruck_length();
					truckType = param.getTruck_type();
				}
			}
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// The keys must match those read in `configSavedInstanceStateParam`. Only route,
			// truck, time, coupon code and label, and `isSingleOrder` survive recreation. The
			// message, voice and coupon item do not.
			Bundle map = new Bundle();
			map.putInt("from_regionNo", from_no);
			map.putString("from_detail_str", from_detail_str);
			map.putDouble("from_region_lat", from_region_lat);
			map.putDouble("from_region_lon", from_region_lon);
			map.putInt("to_regionNo", to_no);
			map.putInt("truck_type", truck_type);
			map.putInt("for_user_id", for_user_id);
			map.putString("to_detail_str", to_detail_str);
			map.putString("truckLength", truckLength);
			map.putString("truckType", truckType);
			map.putDouble("to_region_lat", to_region_lat);
			map.putDouble("to_region_lon", to_region_lon);
			map.putString("truckTime", truckTime);
			map.putString("coupon_code", coupon_code);
			map.putString("coupon_str", coupon_str);
			map.putBoolean("isSingleOrder", isSingleOrder);
			outState.putAll(map);
		}

		/**
		 * 从savedInstanceState读值
		 * 
		 * @param saveStatus
		 */
		void configSavedInstanceStateParam(Bundle saveStatus) {
			// Defaults mirror the fields' initial values: 0 for coordinates and regions, 3 for
			// `truck_type`.
			from_region_lat = saveStatus.getDouble("from_region_lat", 0);
			from_region_lon = saveStatus.getDouble("from_region_lon", 0);
			from_detail_str = saveStatus.getString("from_detail_str");
			from_no = saveStatus.getInt("from_regionNo", 0);
			truck_type = saveStatus.getInt("truck_type", 3);
			for_user_id = saveStatus.getInt("for_user_id", 0);
			to_region_lat = saveStatus.getDouble("to_region_lat", 0);
			to_region_lon = saveStatus.getDouble("to_region_lon", 0);
			to_detail_str = saveStatus.getString("to_detail_str");
			to_no = saveStatus.getInt("to_regionNo", 0);
			truckTime = saveStatus.getString("truckTime");
			isSingleOrder = saveStatus.getBoolean("isSingleOrder");
			truckLength = saveStatus.getString("truckLength");
			truckType = saveStatus.getString("truckType");
			coupon_code = saveStatus.getString("coupon_code");
			coupon_str = saveStatus.getString("coupon_str");
		}

		void initCellSound() {
			cell_sound = rootView.findViewById(R.id.call_truck_cell_sound);
			message_text = (TextView) cell_sound
					.findViewById(R.id.use_truck_message_text);
			record_action_down = (TextView) cell_sound
					.findViewById(R.id.record_action_down);
			record_action_up = (PlayVoiceView) cell_sound
					.findViewById(R.id.record_action_up);
			msg_delete_btn = (TextView) cell_sound
					.findViewById(R.id.msg_delete_btn);
			msg_show_dialog_btn = (ImageView) cell_sound
					.findViewById(R.id.msg_show_dialog_btn);

			setCellMessageStatus(MESSAGE_STATUS_NO);

			msg_delete_btn.setOnClickListener(cellSoundListener);
			msg_show_dialog_btn.setOnClickListener(cellSoundListener);
			record_action_up.setOnClickListener(cellSoundListener);
			// The record button uses a touch listener rather than a click, so pressing starts
			// recording and releasing stops it.
			record_action_down.setOnTouchListener(cellSoundOnTouchListener);
		}

		/**
		 * Restores the record button's idle text, colour and background before switching the cell
		 * state. Every path that ends a recording calls it.
		 */
		void initSound(int status) {
			record_action_down.setText("按住说话给司机留言");
			record_action_down.setTextColor(getResColor(R.color.main_text_color));
			record_action_down.setBackgroundResource(R.drawable.to_record_bg);
			setCellMessageStatus(status);
		}

		View.OnTouchListener cellSoundOnTouchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returns true only for `ACTION_DOWN`, which keeps the gesture coming to this
				// view. Every other action, including `ACTION_MOVE`, goes to `onNoPermAndOverTime`
				// and returns false.
				boolean isRecord = true;
				if (arg1.getAction() == (MotionEvent.ACTION_DOWN)) {
					onActionDown();
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					onActionUP();
					isRecord = false;
				} else if (arg1.getAction() == MotionEvent.ACTION_CANCEL) {
					onCancel();
					isRecord = false;
				} else {
					onNoPermAndOverTime();
					isRecord = false;
				}
				return isRecord;
			};
		};

		boolean isNoPermission = false;
		boolean isStartRecord = false;

		/**
		 * Runs on move events during a press. On reaching max time, the clip becomes the audio
		 * message with its duration, and the flag is cleared so this happens once. When the
		 * recorder reports no permission, the cell returns to empty and `isNoPermission` is kept
		 * for `onActionUP`.
		 */
		final void onNoPermAndOverTime() {
			try {
				if (recorder.isOverMaxTime()) {
					voice_duration = (int) recorder.getRecodeTime();
					record_action_up.setVoice_duration(voice_duration);
					initSound(MESSAGE_STATUS_AUDIO);
					recorder.setOverMaxTime(false);
				}
				if (recorder.isNoPermission()) {
					isNoPermission = true;
					initSound(MESSAGE_STATUS_NO);
				} else {
					isNoPermission = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Discards the recording and clears `isStartRecord`, so the next press records again.
		 */
		final void onCancel() {
			try {
				initSound(MESSAGE_STATUS_NO);
				isStartRecord = false;
				recorder.stopRecord();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Stops recording and reads the duration. Success with permission gives the audio state
		 * with the duration on the play view. Success with `isNoPermission` set shows a warning
		 * toast and the empty state; failure gives the empty state.
		 */
		protected void onActionUP() {
			try {
				isStartRecord = false;
				boolean isSuccess = recorder.stopRecord();
				voice_duration = (int) recorder.getRecodeTime();
				if (isSuccess) {
					if (!isNoPermission) {
						record_action_up.setVoice_duration(voice_duration);
						initSound(MESSAGE_STATUS_AUDIO);

					} else {
						AppUtil.toast("未检测到声音，请重试或检查是否开启录音权限");
						initSound(MESSAGE_STATUS_NO);
					}
				} else {
					initSound(MESSAGE_STATUS_NO);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void onActionDown() {
			try {
				// `isStartRecord` ignores repeated down events during one press. Each new press
				// makes a fresh `AudioRecorder` writing under the "voice" path.
				if (!isStartRecord) {
					isStartRecord = true;
					recorder = new AudioRecorder(getActivity());
					recorder.setPath("voice");
					recorder.startRecord();
					record_action_down.setText("松开完成录音");
					record_action_down.setTextColor(getResColor(R.color.color_hint_text));
					record_action_down.setBackgroundResource(R.color.tab_bg_color);
					// Asking the grandparent not to intercept keeps the scroll view from stealing
					// the hold-to-record gesture.
					record_action_down.getParent().getParent()
							.requestDisallowInterceptTouchEvent(true);
				}
				// 解决滑动冲突子视图试图父视图不要拦截自己的touch事件

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		OnClickListener cellSoundListener = new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				case R.id.record_action_up:
					record_action_up.playVoice();
					break;
				// Clears both text and voice fields, so `configParam` sends no message. It also
				// deletes the recorded file when a recorder exists.
				case R.id.msg_delete_btn:
					messageString = null;
					message_text.setText("");
					voiceNameStr = null;
					voice_duration = 0;
					if (recorder != null) {
						recorder.deleteOldFile();
						recorder.stopPlay();
					}
					setCellMessageStatus(MESSAGE_STATUS_NO);
					break;
				case R.id.msg_show_dialog_btn:
					showMessageDialog();
					break;
				default:
					break;
				}

			}
		};

		@Override
		public void onResume() {
			super.onResume();
			// `onActivityResult` only stores a coupon picked in the picker screen; this call shows
			// it when the screen returns.
			setMiTicketContent(miTicketItem);
		}

		private void setMiTicketContent(MiTicketInfoItem miTicketItem2) {
			// Reads the field, not the argument. With a coupon, it stores the code and the label
			// and swaps the arrow for a clear icon. Without one, it clears both and restores the
			// arrow.
			if (miTicketItem != null) {
				coupon_code = miTicketItem.getCoupon_code();
				// For example, a `mibi_count` of 5 and type name X gives the label "5蜜币 X".
				coupon_str = miTicketItem.getMibi_count() + "蜜币 "
						+ miTicketItem.getCoupon_type_name();
				mi_ticket_content.setText(coupon_str);
				mi_arraw.setImageResource(R.drawable.icon_btn_clear);
				mi_arraw.setOnClickListener(listener);
				// A coupon with `limit_broadcast` 1 forces the known-truck checkbox off, turns
				// taps on that row into a toast and refreshes the count. Other coupons let the row
				// toggle through `listener`.
				if (miTicketItem.getLimit_broadcast() == 1) {
					choose_order_type_view.setVisibility(View.VISIBLE);
					check_status = UNCHECKED;
					check_btn.setImageResource(R.drawable.check_box);
					check_box_tip.setTextColor(getResColor(R.color.color_hint_text));
					isSingleOrderChecked = false;
					choose_order_type_view
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									toast("使用" + miTicketItem.getCoupon_type_name()
											+ "不可给熟车下单哦~");
								}
							});
					requestMatchData();
				} else {
					choose_order_type_view.setVisibility(View.VISIBLE);
					choose_order_type_view.setOnClickListener(listener);
					check_box_tip.setTextColor(getResColor(R.color.main_text_color));
				}
			} else {
				choose_order_type_view.setVisibility(View.VISIBLE);
				choose_order_type_view.setOnClickListener(listener);
				coupon_code = "";
				coupon_str = "";
				mi_ticket_content.setText(coupon_str);
				mi_arraw.setImageResource(R.drawable.icon_arraw_right);
				mi_arraw.setOnClickListener(null);
			}
			// Applied last, so single orders always hide the order type row, whatever the coupon
			// branch set.
			if (isSingleOrder) {
				// 成熟车下单时，不可使用熟车订单
				choose_order_type_view.setVisibility(View.INVISIBLE);
			} else {
				choose_order_type_view.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Clears one side's detail address and coordinates and restores its arrow icon. The text
		 * change also triggers `watcher`.
		 */
		protected void initDetailText(int which) {
			switch (which) {
			case START_DETAIL:
				from_detail_str = "";
				from_region_lat = 0;
				from_region_lon = 0;
				startAddressEntity = null;
				start.setText("");
				icon_right1.setImageResource(R.drawable.icon_arraw_right);
				icon_right1.setOnClickListener(null);
				break;
			case END_DETAIL:
				to_detail_str = "";
				to_region_lat = 0;
				to_region_lon = 0;
				endAddressEntity = null;
				end.setText("");
				icon_right2.setImageResource(R.drawable.icon_arraw_right);
				icon_right2.setOnClickListener(null);
				break;
			case 3:
				miTicketItem = null;
				setMiTicketContent(miTicketItem);
			default:
				break;
			}
		}

		final void requestTruckType() {
			// Both regions are needed. The response supplies the route distance and the server
			// `truck_type`.
			if (from_no == 0 || to_no == 0) {
				return;
			}
			// 当用户选择的起始地市在同一城市时(如北京市-北京市)取消滚动
			if (from_no / 100 == to_no / 100) {
				scrollToPosition(0);
			}
			ReqTruckType req = new ReqTruckType(from_no, to_no);
			httpRequest(req, new OnHttpResult() {

				@Override
				public void OnHttpSuccess(int resqID, Object obj) {
					TruckType tt = (TruckType) obj;
					if (tt != null) {
						city_distance = (float) tt.getDistance();
						truck_type = tt.getTruck_type();
						// The distance is shown with one decimal; for example, 123.46 displays as
						// 123.5.
						String tip = "里程约<font color='#56b5ee'><strong> "
								+ String.format("%.1f", city_distance)
								+ " </strong></font>公里";
						distance_tip.setText(Html.fromHtml(tip));

					}
				}

				@Override
				public void OnHttpFailure(int failureCode, String error) {
				}
			}, false);
		}

		final void calculateDistance(double startlat, double startlon,
				double endlat, double endlon) {
			// Any zero coordinate means an address is missing. Instead of routing, it shows the
			// city distance when that is above 0, otherwise a blank placeholder.
			if (startlat == 0 || startlon == 0 || endlat == 0 || endlon == 0) {
				if (city_distance > 0) {
					String tip = "里程约<font color='#56b5ee'><strong> "
							+ String.format("%.1f", city_distance)
							+ " </strong></font>公里";
					distance_tip.setText(Html.fromHtml(tip));
				} else {
					distance_tip.setText("里程约" + "       公里");
				}
				return;
			}
			NaviUtil nu = new NaviUtil();
			Location from = new Location(LocationManager.NETWORK_PROVIDER);
			Location to = new Location(LocationManager.NETWORK_PROVIDER);
			from.setLatitude(startlat);
			from.setLongitude(startlon);
			to.setLatitude(endlat);
			to.setLongitude(endlon);
			// Reset before the asynchronous route call, so `configParam` falls back to
			// `city_distance` until the callback supplies a positive length.
			detail_address_distance = 0F;
			nu.CalculateDistance(from, to, new CalculateDistanceListener() {

				@Override
				public void OnCalculateDistance(AMapNaviPath naviPath,
						List<AMapNaviGuide> guides) {
					int allLength = naviPath.getAllLength();
					if (allLength > 0) {
						// Converts metres to kilometres; for example, 15300 gives 15.3.
						detail_address_distance = allLength / 1000F;
						String tip = "里程约<font color='#56b5ee'><strong> "
								+ String.format("%.1f",
										detail_address_distance)
								+ " </strong></font>公里";
						distance_tip.setText(Html.fromHtml(tip));
					} else {
						distance_tip.setText("里程约" + "       公里");
					}
				}
			});
		}

		/**
		 * The day list holds three entries, hours run from 00 to 23, and minutes from 00 to 50 in
		 * ten-minute steps. The dialog is seeded with the current `truckTime`, which is filled
		 * first if empty.
		 */
		protected void showChooseTimeDialog() {
			TimeChooseDialog cld = new TimeChooseDialog();
			List<String> dayContents = new ArrayList<String>();
			dayContents.add("今天");
			dayContents.add("明天");
			dayContents.add("后天");
			List<String> hourContents = new ArrayList<String>();
			for (int i = 0; i < 24; i++) {
				// Pads single-digit hours; 7 becomes "07".
				if (i < 10) {
					hourContents.add("0" + i);
				} else {
					hourContents.add(i + "");
				}

			}
			List<String> minuteContents = new ArrayList<String>();
			for (int i = 0; i < 6; i++) {
				// Appends "0" to each index, giving "00", "10", …, "50".
				minuteContents.add(i + "0");
			}
			if (TextUtils.isEmpty(truckTime))
				truckTime = DateUtil.getPastTenMinsTime();
			cld.setDayContents(dayContents);
			cld.setHourContents(hourContents);
			cld.setMinuteContents(minuteContents);
			cld.setTruckTime(truckTime);
			cld.setDialogListener(dialogListener);
			cld.show(getFragmentManager(), "showTimeChooseDialog");
		}

		/**
		 * Shared by both dialogs, which are told apart by the tag passed to `show`.
		 */
		DialogListener dialogListener = new DialogListener() {

			@Override
			public void OnDialogFinish(DialogBase db, Object obj) {
				if ("message".equals(db.getTag())) {
					LeaveAMessageDialog dlg = (LeaveAMessageDialog) db;
					if (!TextUtils.isEmpty(dlg.editText.getText())) {
						messageString = dlg.editText.getText().toString();
						// Whitespace-only text counts as no message. "   " is non-empty, but its
						// trimmed length is 0, so the state becomes empty.
						if (!TextUtils.isEmpty(messageString)
								&& messageString.trim().length() > 0) {
							message_text.setText(messageString);
							setCellMessageStatus(MESSAGE_STATUS_TEXT);
						} else {
							messageString = null;
							setCellMessageStatus(MESSAGE_STATUS_NO);
						}
					} else {
						messageString = null;
						setCellMessageStatus(MESSAGE_STATUS_NO);
					}
				} else if ("showTimeChooseDialog".equals(db.getTag())) {
					TimeChooseDialog dlg = (TimeChooseDialog) db;
					// Only a confirmed choice is kept. The UTC string is stored as-is for the
					// order and formatted for display.
					if (dlg.isOk()) {
						truckTime = dlg.getUtctime();
						time.setText(DateUtil.getOrderTime(truckTime));
					}
				}
			}
		};

		// 显示提示留言的对话框
		final void showMessageDialog() {
			LeaveAMessageDialog cld = new LeaveAMessageDialog();
			cld.setMessageType(0);
			// Prefilled with the current message so the user edits it rather than retyping.
			cld.setText(messageString);
			cld.setDialogListener(dialogListener);
			cld.show(getFragmentManager(), "message");
		}

		/**
		 * startActivityForResult(),返回函数
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A coupon result only sets the field, and `onResume` displays it. Address results
			// carry an `AddressEntity` as JSON under "content", and only a parsed entity updates
			// the form.
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == MI_TICKET_CODE) {
					String content = data.getStringExtra("miTicketItem");
					if (!TextUtils.isEmpty(content)) {
						miTicketItem = JSON.parseObject(content,
								MiTicketRecords.MiTicketInfoItem.class);
					}
				} else {
					AddressEntity entity = null;
					String content = data.getStringExtra("content");
					if (!TextUtils.isEmpty(content)) {
						entity = JSON.parseObject(content, AddressEntity.class);
					}
					if (entity != null) {
						setCity(requestCode, entity);
						requestMatchData();
					}
				}
			}
		}

		/**
		 * Code 400 fills the end address and 500 the start address; other codes are ignored. The
		 * entity is kept so `onNewOrderData` can store it in the address database.
		 */
		private void setCity(int requestCode, AddressEntity entity) {
			switch (requestCode) {
			case 400:
				to_region_lat = entity.getLat();
				to_region_lon = entity.getLon();
				to_detail_str = entity.getTitle();
				end.setText(to_detail_str);
				endAddressEntity = entity;
				icon_right2.setImageResource(R.drawable.icon_btn_clear);
				icon_right2.setOnClickListener(listener);
				break;
			case 500:
				from_region_lat = entity.getLat();
				from_region_lon = entity.getLon();
				from_detail_str = entity.getTitle();
				start.setText(from_detail_str);
				startAddressEntity = entity;
				icon_right1.setImageResource(R.drawable.icon_btn_clear);
				icon_right1.setOnClickListener(listener);
				break;

			default:
				break;
			}
		}

		// REGION-- 选择城市
		OnRegionSelectListener onRegionSelectListener = new OnRegionSelectListener() {

			@Override
			public void regionViewDisplayed() {
				// The form is hidden while the region chooser is open and shown again on selection
				// or cancel.
				scroll_view.setVisibility(View.GONE);
			}

			@Override
			public void regionSelected() {
				// A changed region clears that side's detail address; a side whose region is
				// unchanged keeps its address.
				if (from_no != call_truck_view.getFrom_no()) {
					from_no = call_truck_view.getFrom_no();
					initDetailText(START_DETAIL);
				}
				if (to_no != call_truck_view.getTo_no()) {
					to_no = call_truck_view.getTo_no();
					initDetailText(END_DETAIL);
				}
				scroll_view.setVisibility(View.VISIBLE);
				requestTruckType();
				requestMatchData();
			}

			@Override
			public void regionCanceled() {
				scroll_view.setVisibility(View.VISIBLE);
			}
		};

		/**
		 * Each state shows exactly one of the record button, play view or message text. The delete
		 * button appears only when there is a message, and the dialog button only when there is
		 * none.
		 */
		void setCellMessageStatus(int status) {
			switch (status) {
			case MESSAGE_STATUS_NO:
				MESSAGE_STATUS = MESSAGE_STATUS_NO;
				message_text.setVisibility(View.GONE);
				msg_delete_btn.setVisibility(View.GONE);
				record_action_down.setVisibility(View.VISIBLE);
				record_action_up.setVisibility(View.GONE);
				msg_show_dialog_btn.setVisibility(View.VISIBLE);
				break;
			case MESSAGE_STATUS_AUDIO:
				MESSAGE_STATUS = MESSAGE_STATUS_AUDIO;
				message_text.setVisibility(View.GONE);
				msg_delete_btn.setVisibility(View.VISIBLE);
				record_action_down.setVisibility(View.GONE);
				record_action_up.setVisibility(View.VISIBLE);
				msg_show_dialog_btn.setVisibility(View.GONE);
				break;
			case MESSAGE_STATUS_TEXT:
				MESSAGE_STATUS = MESSAGE_STATUS_TEXT;
				message_text.setVisibility(View.VISIBLE);
				msg_delete_btn.setVisibility(View.VISIBLE);
				record_action_down.setVisibility(View.GONE);
				record_action_up.setVisibility(View.GONE);
				msg_show_dialog_btn.setVisibility(View.GONE);
				break;

			}
		}

		/**
		 * On success, the uploaded voice name is stored for `configParam` and the order proceeds.
		 * On failure, no order is sent.
		 */
		final void upLoadVoice() {
			showLoading();
			recorder.upLoadAudio(new OnRecordResult() {

				@Override
				public void onSuccess(int statusCode, Object obj) {
					voiceNameStr = (String) obj;
					onOrderTrucks();
					hideLoading();
				}

				@Override
				public void onFailure(int statusCode, Object obj) {
					showToast("您的网络不稳定");
					hideLoading();
				}

			});
		}

		final void onOrderTrucks() {
			if (isConfiged()) {
				// When the checkbox is set, the known-truck list path runs instead of a direct
				// order.
				if (isSingleOrderChecked) {// 如果选择了查看熟车
					jumpToMyTruckList();
				} else {
					final NewOrderParam param = configParam();
					// Stored as the last param before the request, so it is kept even if the order
					// then fails.
					coreData.setLastChangtuParam(param);
					NewOrder req = new NewOrder(param);
					httpRequest(req, new OnHttpResult() {

						@Override
						public void OnHttpSuccess(int resqID, Object obj) {
							MatchData nd = (MatchData) obj;
							onNewOrderData(nd);
						}

						@Override
						public void OnHttpFailure(int failureCode, String error) {

							showToast(error);
							// A 400 failure whose text contains "太近了" scrolls the form to the top.
							if (!TextUtils.isEmpty(error)
									&& failureCode == 400
									&& error.contains("太近了")) {
								scrollToPosition(0);
							}
						}
					});
				}
			}
		}

		final void requestMatchData() {
			// Single orders never fetch match counts.
			if (isSingleOrder) {
				return;
			}
			// The old count is cleared first, so no stale number shows while inputs are incomplete
			// or a new request is running.
			onMatchData(null);
			if (from_no == 0 || to_no == 0 || TextUtils.isEmpty(truckLength)
					|| TextUtils.isEmpty(truckType)) {
				return;
			}

			final NewOrderParam param = configParam();
			TruckOrderMatch req = new TruckOrderMatch(param);
			httpRequest(req, new OnHttpResult() {

				@Override
				public void OnHttpSuccess(int resqID, Object obj) {
					MatchData md = (MatchData) obj;
					onMatchData(md);
				}

				@Override
				public void OnHttpFailure(int failureCode, String error) {
				}
			}, false);
		}

		final void onMatchData(MatchData md) {
			if (md == null) {
				matchData = null;
				note2.setText("");
			} else {
				matchData = md;
				// For example, 3 matching users and 2 friends show "(5辆符合条件)", or "(2辆符合条件)" when
				// the checkbox is set.
				int count = matchData.getMatch_users_count()
						+ matchData.getMatch_friends_count();
				if (isSingleOrderChecked) {
					note2.setText("(" + matchData.getMatch_friends_count()
							+ "辆符合条件" + ")");
				} else {
					note2.setText("(" + count + "辆符合条件" + ")");
				}
			}

		}

		/**
		 * On success, it saves both chosen addresses, marks the profile as invalid and broadcasts
		 * a coupon refresh. It then opens `RadarActivity` with the match JSON and the param, and
		 * closes this screen.
		 */
		protected void onNewOrderData(MatchData nd) {
			if (nd == null) {
				showToast("下单失败");
				return;
			}
			try {
				manager.insertAddressToDb(startAddressEntity);
				manager.insertAddressToDb(endAddressEntity);
				NewOrder.NewOrderParam param = configParam();
				coreData.setProfileInvalid(true);
				String s = JSON.toJSONString(nd);
				sendBroadcast("com.evbefen.xiaomi_t.refresh_mi_ticket");
				RadarActivity.show(getActivity(), s, param);
				getActivity().finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void jumpToMyTruckList() {
			// Profiles with `user_status` 1 or 2 are stopped with an alert before any request.
			if (coreData.getProfileData() != null
					&& (coreData.getProfileData().getUser_status() == 2 || coreData
							.getProfileData().getUser_status() == 1)) {
				alert2("使用此功能需要通过小秘认证，您的信息正在审核中！");
				return;
			}
			final NewOrderParam param = configParam();
			coreData.setLastChangtuParam(param);
			// This request is built with the extra true argument, and a non-empty truck list opens
			// `MyTrucksActivity`. An empty or null list falls back to an ordinary `NewOrder`,
			// handled like a direct order.
			NewOrder req = new NewOrder(param, true);
			httpRequest(req, new OnHttpResult() {

				@Override
				public void OnHttpSuccess(int resqID, Object obj) {
					MyTrucksData truckInfo = (MyTrucksData) obj;
					if (truckInfo != null && truckInfo.getItems() != null
							&& truckInfo.getItems().size() > 0) {
						MyTrucksActivity.show(getActivity(), truckInfo, param);
					} else {
						NewOrder req = new NewOrder(param);
						httpRequest(req, new OnHttpResult() {

							@Override
							public void OnHttpSuccess(int resqID, Object obj) {
								MatchData nd = (MatchData) obj;
								onNewOrderData(nd);
							}

							@Override
							public void OnHttpFailure(int failureCode,
									String error) {
								showToast(error);
							}
						});
					}
				}

				@Override
				public void OnHttpFailure(int failureCode, String error) {
					showToast(error);
				}
			});
		}

		/**
		 * Assembles the request from the current fields, and both the match and order requests use
		 * it. For example, a route distance of 0 with a city distance of 120.5 sends 120.5 km. The
		 * coupon code is added only when non-empty.
		 */
		NewOrderParam configParam() {
			NewOrderParam param = new NewOrderParam();
			param.setFrom_no(from_no);
			param.setFrom_name(from_detail_str);
			param.setFrom_lat(from_region_lat);
			param.setFrom_lon(from_region_lon);
			param.setTo_no(to_no);
			param.setTo_name(to_detail_str);
			param.setTo_lat(to_region_lat);
			param.setTo_lon(to_region_lon);
			param.setOrder_type(truck_type);
			param.setOrder_time(truckTime);
			if (detail_address_distance > 0) {
				param.setKm(detail_address_distance);
			} else {
				param.setKm(city_distance);
			}
			param.setMsg(messageString);
			param.setTruck_length(truckLength);
			param.setTruck_type(truckType);
			param.setVoice_duration(voice_duration);
			param.setVoice_name(voiceNameStr);
			if (!TextUtils.isEmpty(coupon_code)) {
				param.setCoupon_code(coupon_code);
			}
			// `broadcast_type` is 4, with `for_user_id`, for single orders, or when the checkbox
			// is set and the last match shows at least one friend. Otherwise it is 1.
			if (isSingleOrder) {
				param.setBroadcast_type(4);
				param.setFor_user_id(for_user_id);
			} else {
				if (isSingleOrderChecked && matchData != null
						&& matchData.getMatch_friends_count() > 0) {
					param.setBroadcast_type(4);
					param.setFor_user_id(for_user_id);
				} else {
					param.setBroadcast_type(1);
				}
			}
			return param;
		}

		/**
		 * 查看是否已经配置完全
		 */
		protected boolean isConfiged() {
			// Checks run in order: start region, end region, then type and length. The first
			// missing one shows a toast and returns false. An empty time is filled silently.
			if (from_no == 0) {
				showToast("请选择始发地");
			} else if (to_no == 0) {
				showToast("请选择目的地");
			} else {
				if (TextUtils.isEmpty(truckTime)) {
					truckTime = DateUtil.getPastTenMinsTime();
				}
				if (TextUtils.isEmpty(truckLength)
						|| TextUtils.isEmpty(truckType)) {
					showToast("请选择车长车型");
				} else {
					return true;
				}
			}
			return false;
		}

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {

				case R.id.call_truck_v_start_item:
					// Without a region, an address row opens the region chooser (1 for start, 2
					// for end); with one, it opens the address search.
					if (from_no == 0) {
						call_truck_view.showRegionView(1);
					} else {
						show(500, from_no);
					}
					break;
				case R.id.icon_right1:
					initDetailText(START_DETAIL);
					break;
				case R.id.call_truck_v_end_item:
					if (to_no == 0) {
						call_truck_view.showRegionView(2);
					} else {
						show(400, to_no);
					}
					break;
				case R.id.icon_right2:
					initDetailText(END_DETAIL);
					break;
				case R.id.call_truck_v_time_item:
					showChooseTimeDialog();
					break;
				case R.id.call_truck_v_typelen_item:
					if (isSingleOrder) {
						showToast("单播订单车长车型不可改");
					} else {
						showTruckParamView();
					}
					break;
				case R.id.call_truck_v_mi_ticket_item:
					// Until the list has loaded, a tap retries the fetch instead of opening the
					// picker.
					if (!hasReqAllTicketSuccess) {
						showToast("蜜券列表获取中...");
						requestAllMiTicket();
						break;
					}
					if (miTicketItemLists == null
							|| miTicketItemLists.size() <= 0) {
						showToast("您没有可用的券，请留意小秘官方活动或关注微信朋友圈分享的链接~");
					} else {
						Intent it = new Intent(getActivity(),
								MiTicketActivity.class);
						it.putExtra("isFromCallTruck", true);
						// Passes 1 when the order targets specific trucks and 0 otherwise,
						// together with the full coupon list as JSON.
						it.putExtra(
								"invalid_broadcast_type",
								(isSingleOrderChecked || isSingleOrder) ? 1
										: 0);
						it.putExtra("miTicketInfos",
								JSON.toJSONString(allInfo));
						startActivityForResult(it, MI_TICKET_CODE);
					}
					break;
				case R.id.mi_arraw:
					initDetailText(3);
					break;
				case R.id.choose_order_type_view:
					if (check_status == UNCHECKED) {
						check_status = CHECKED;
						check_btn.setImageResource(R.drawable.checked_box);
						isSingleOrderChecked = true;
					} else {
						check_status = UNCHECKED;
						check_btn.setImageResource(R.drawable.check_box);
						isSingleOrderChecked = false;
					}
					// The count is refreshed because `onMatchData` shows only friends while the
					// checkbox is set.
					requestMatchData();
					break;
				case R.id.call_truck_v_order_truck:
					// With an audio message, the upload runs first, and `upLoadVoice` calls
					// `onOrderTrucks` on success.
					if (MESSAGE_STATUS == MESSAGE_STATUS_AUDIO) {// 上传录音
						upLoadVoice();
					} else {
						onOrderTrucks();
					}

					break;

				default:
					break;
				}

			}
		};

	}
}
