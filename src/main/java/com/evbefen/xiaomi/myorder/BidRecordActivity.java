/*
 * Shows the drivers who bid on one truck order and lets the user call a bidder, open a bidder's
 * truck details, accept a bid, or cancel or change the order. The activity is started either from
 * a push, carrying one bid as JSON, or from an order screen, carrying the order id, time and the
 * serialized order; init copies these into the fragment, which uses them when it loads the list.
 * Accepting a bid chains AcceptBid, an optional ApplyCellLocate and RedbagReq, then moves to the
 * running-truck or history screen. Cancelling first asks for a reason, then closes the order and
 * either reopens CallTruck or shows the cancel page. Every path that ends the bid closes this
 * screen by broadcasting "bid_finish".
 */
package com.evbefen.xiaomi.myorder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.calltruck.CallTruckActivity;
import com.evbefen.xiaomi.dialog.DealDialog;
import com.evbefen.xiaomi.dialog.DialogComplain;
import com.evbefen.xiaomi.mytrucks.MyTruckDetailActivity;
import com.evbefen.xiaomi.protocol.AcceptBid;
import com.evbefen.xiaomi.protocol.ActDaily;
import com.evbefen.xiaomi.protocol.ApplyCellLocate;
import com.evbefen.xiaomi.protocol.BidRecords;
import com.evbefen.xiaomi.protocol.NewOrder;
import com.evbefen.xiaomi.protocol.OrderInfo;
import com.evbefen.xiaomi.protocol.RedbagReq;
import com.evbefen.xiaomi.protocol.TruckOrderClose;
import com.evbefen.xiaomi.redbag.Redbag;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.view.StarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BidRecordActivity extends ActivityBase {

	/**
	 * Set in onCreate and cleared in onDestroy, so getBidRecordActivity returns null when no
	 * record screen is alive; a second instance overwrites it, and destroying either one clears
	 * it.
	 */
	static BidRecordActivity instance;
	BidRecordFragment fg;

	/**
	 * 获得抢单记录列表界面实例
	 */
	public static BidRecordActivity getBidRecordActivity() {
		return instance;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because Android requires it when ctx is not an Activity,
	 * such as a context handed to a push handler.
	 */
	public static void showPush(Context ctx, String bidInfo) {
		Intent it = new Intent(ctx, BidRecordActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra("bidInfoJson", bidInfo);
		it.putExtra("isPush", true);
		ctx.startActivity(it);
	}

	/**
	 * The order parameter travels as a JSON string and is parsed back in init; time is kept as the
	 * raw string that DateUtil.dateFromUTC later parses.
	 */
	public static void show(Context ctx, int orderId, String time,
			NewOrder.NewOrderParam param) {
		Intent it = new Intent(ctx, BidRecordActivity.class);
		String orderStr = JSON.toJSONString(param);
		it.putExtra("orderStr", orderStr);
		it.putExtra("orderId", orderId);
		it.putExtra("time", time);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		addNavTitle("抢单记录", "取消用车", clickListener);
		// The fragment is created only once per activity object and reused if already set.
		if (fg == null) {
			fg = new BidRecordFragment();
		}
		loadFragment(fg);
		init();
	}

	/**
	 * The right-hand nav button ("取消用车") opens the fragment's cancel-reason dialog.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			fg.showReasonDialog();
		}

	};

	/**
	 * The push path leaves newOrderParam null, so choosing a bidder then goes through
	 * BidDealActivity and changing the order first fetches it with OrderInfo; without the orderId
	 * extra the order id falls back to 0.
	 */
	private void init() {
		String str = getIntent().getStringExtra("bidInfoJson");
		BidRecords.RecordItem item = JSON.parseObject(str, BidRecords.RecordItem.class);

		String newOrderString = getIntent().getStringExtra("orderStr");
		NewOrder.NewOrderParam newOrderParam = JSON.parseObject(newOrderString,
				NewOrder.NewOrderParam.class);

		boolean isPush = getIntent().getBooleanExtra("isPush", false);
		if (isPush) {
			fg.from_push = true;
			fg.order_id = item.getOrder_id();
			fg.time = item.getOrder_time();
		} else {
			fg.order_id = getIntent().getIntExtra("orderId", 0);
			fg.time = getIntent().getStringExtra("time");
			fg.newOrderParam = newOrderParam;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	public static class BidRecordFragment extends FragmentBase {

		public static final int MODIFY_ADDRESS = 1;
		public static final int MODIFY_TIME = 2;
		ListView listView;
		boolean from_push;
		int order_id;
		String time;
		List<BidRecords.RecordItem> item;
		NewOrder.NewOrderParam newOrderParam;

		/**
		 * vh and bidInfo are shared by all rows; bidInfo is replaced on every click from the
		 * tapped view's tag, and showDealDialog, acceptBid, applyCellLocate and onRedbag all read
		 * it, so they act on the most recently tapped bidder.
		 */
		AdapterBase<BidRecords.RecordItem> adapter = new AdapterBase<BidRecords.RecordItem>() {
			ViewHolder vh;
			BidRecords.RecordItem bidInfo;

			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each clickable view is tagged with its row's item in getView.
					bidInfo = (BidRecords.RecordItem) v.getTag();
					long number;
					switch (v.getId()) {
					case R.id.bid_record_phone_img:
						number = bidInfo.getBidder_phone();
						dialPhone(number);
						break;
					case R.id.bid_record_choose_him:
						// With both addresses known the deal dialog confirms the time only;
						// otherwise BidDeal asks for the missing address first.
						if (newOrderParam != null && !TextUtils.isEmpty(newOrderParam.getFrom_name())
								&& !TextUtils.isEmpty(newOrderParam.getTo_name())) {
							showDealDialog();
						} else {
							BidDealActivity.show(getActivity(), bidInfo);
						}
						break;
					case R.id.siji_title_view:
						MyTruckDetailActivity.show(getActivity(),
								bidInfo.getBidder_id(),
								bidInfo.getTruck_type(),
								bidInfo.getTruck_length(),
								bidInfo.getBidder_type(), false);
						break;
					default:
						break;
					}
				}
			};

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				BidRecords.RecordItem item = getItem(position);
				// Views are looked up once per inflated row and cached in the tag; recycled rows
				// reuse the cached holder.
				if (convertView == null) {
					vh = new ViewHolder();
					convertView = View.inflate(BidRecordFragment.this
							.getActivity(), R.layout.cell_bid_record, null);
					vh.siji_title_address_img = (ImageView) convertView
							.findViewById(R.id.siji_title_address_img);
					vh.siji_title_identification_img = (ImageView) convertView
							.findViewById(R.id.siji_title_identification_img);
					vh.siji_title_is_friends_img = (ImageView) convertView
							.findViewById(R.id.siji_title_is_friends_img);
					vh.siji_title_siji_name = (TextView) convertView
							.findViewById(R.id.siji_title_siji_name);
					vh.siji_title_star_view = (StarView) convertView
							.findViewById(R.id.siji_title_star_view);
					vh.siji_title_truck_length = (TextView) convertView
							.findViewById(R.id.siji_title_truck_length);
					vh.siji_title_truck_no = (TextView) convertView
							.findViewById(R.id.siji_title_truck_no);
					vh.siji_title_truck_type = (TextView) convertView
							.findViewById(R.id.siji_title_truck_type);
					vh.siji_title_xing_img = (ImageView) convertView
							.findViewById(R.id.siji_title_xing_img);
					vh.siji_title_business_img = (ImageView) convertView
							.findViewById(R.id.siji_title_business_img);

					vh.siji_title_view = convertView
							.findViewById(R.id.siji_title_view);
					vh.bid_record_choose_him = convertView
							.findViewById(R.id.bid_record_choose_him);

					vh.bid_record_distance = (TextView) convertView
							.findViewById(R.id.bid_record_distance);
					vh.bid_record_location = (TextView) convertView
							.findViewById(R.id.bid_record_location);
					vh.iphone_number = (TextView) convertView
							.findViewById(R.id.iphone_number);
					vh.quote_price = (TextView) convertView
							.findViewById(R.id.quote_price);
					vh.bid_record_phone_img = (ImageView) convertView
							.findViewById(R.id.bid_record_phone_img);
					vh.bid_record_time = (TextView) convertView
							.findViewById(R.id.bid_record_time);
					convertView.setTag(vh);
				} else {
					vh = (ViewHolder) convertView.getTag();
				}
				// The icons string holds one character per badge; for example "身定" shows the
				// identification and address badges and hides the 行 and 商 ones. A null string
				// hides all four.
				String s = item.getIcons();

				if (s != null && s.contains("身")) {
					vh.siji_title_identification_img.setVisibility(View.VISIBLE);
				} else {
					vh.siji_title_identification_img.setVisibility(View.GONE);
				}
				if (s != null && s.contains("行")) {
					vh.siji_title_xing_img.setVisibility(View.VISIBLE);
				} else {
					vh.siji_title_xing_img.setVisibility(View.GONE);
				}
				if (s != null && s.contains("商")) {
					vh.siji_title_business_img.setVisibility(View.VISIBLE);
				} else {
					vh.siji_title_business_img.setVisibility(View.GONE);
				}
				if (s != null && s.contains("定")) {
					vh.siji_title_address_img.setVisibility(View.VISIBLE);
				} else {
					vh.siji_title_address_img.setVisibility(View.GONE);
				}
				if ("熟".equals(item.getTag())) {
					vh.siji_title_is_friends_img.setVisibility(View.VISIBLE);
				} else {
					vh.siji_title_is_friends_img.setVisibility(View.GONE);
				}

				// INVISIBLE rather than GONE keeps the field's space, so the row layout does not
				// shift when length or type is missing.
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

				// Keeps the first four digits and everything from index 7 on, e.g. 13812345678
				// becomes "1381***5678"; for a number shorter than seven digits substring throws,
				// the exception is swallowed and the text is left unchanged.
				try {
					// 隐藏手机号中间几位
					String phone_number = item.getBidder_phone() + "";
					phone_number = phone_number.substring(0, 4) + "***"
							+ phone_number.substring(7);
					vh.iphone_number.setText(phone_number);
				} catch (Exception e) {
				}
				// The cast truncates the price, so 199.9 shows as "￥199"; zero or negative prices
				// show an empty field.
				if (item.getQuote_price() > 0) {
					vh.quote_price.setText("￥" + (int) item.getQuote_price());
				} else {
					vh.quote_price.setText("");
				}

				String time = DateUtil.descPastFromUTC(item.getBid_time());
				vh.siji_title_siji_name.setText(item.getBidder_name());
				vh.siji_title_truck_no.setText(item.getBidder_org());
				vh.siji_title_truck_length.setText(item.getTruck_length());
				vh.siji_title_truck_type.setText(item.getTruck_type());
				vh.siji_title_star_view.setRating(item.getRating());
				vh.bid_record_time.setText(time);

				vh.bid_record_location.setText(AppUtil
						.addressFilter(item.getPoi_last_address()));
				vh.bid_record_distance.setText(item.getFrom_distance()
						+ "公里");

				// Listeners and tags are set on every bind because a recycled row otherwise keeps
				// the previous item's tag.
				vh.siji_title_view.setOnClickListener(listener);
				vh.bid_record_choose_him.setOnClickListener(listener);
				vh.bid_record_phone_img.setOnClickListener(listener);

				vh.siji_title_view.setTag(item);
				vh.bid_record_choose_him.setTag(item);
				vh.bid_record_phone_img.setTag(item);

				return convertView;
			}

			class ViewHolder {
				ImageView siji_title_address_img;
				ImageView siji_title_identification_img;
				ImageView siji_title_is_friends_img;
				TextView siji_title_siji_name;
				StarView siji_title_star_view;
				TextView siji_title_truck_length;
				TextView siji_title_truck_no;
				TextView siji_title_truck_type;
				ImageView siji_title_xing_img;
				ImageView siji_title_business_img;
				View siji_title_view;
				View bid_record_show_map;
				View bid_record_choose_him;

				TextView bid_record_distance;
				TextView bid_record_location;

				TextView iphone_number;
				TextView quote_price;

				ImageView bid_record_phone_img;
				TextView bid_record_time;
			}

			// A leading '2' is dropped before dialing, e.g. 213812345678 dials 13812345678;
			// ACTION_CALL places the call directly and needs the CALL_PHONE permission.
			public void dialPhone(long phone) {
				String number = Long.toString(phone);
				if (number.charAt(0) == '2') {
					number = number.substring(1);
				}
				Intent intent = new Intent(
						Intent.ACTION_CALL, Uri.parse("tel:" + number));
				startActivity(intent);
			}

			// The note about SMS location is added only when the bidder lacks the "定" icon and
			// bidder type is not 5. If the order time is already past, the proposed time becomes
			// now plus ten minutes, e.g. 14:00 gives "…14:10:00.000"; otherwise the original time
			// string is passed unchanged. The listener is attached after show.
			void showDealDialog() {
				DealDialog dlg = new DealDialog();
				dlg.setBidder_name(bidInfo.getBidder_name());

				if ((bidInfo.getIcons() == null || !bidInfo.getIcons().contains("定"))
						&& bidInfo.getBidder_type() != 5) {
					dlg.setDeal_note_str("1.该司机没有开通短信定位功能，我们将免费发送短信邀请司机开通...");
				}

				Date date = DateUtil.dateFromUTC(time);
				Date date2 = new Date();
				if (date.before(date2)) {
					long time = date2.getTime() + 10 * 60 * 1000;
					// 设置 时间戳 为10分钟后
					Date date3 = new Date(time);

					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
					Calendar cal = Calendar.getInstance();
					cal.setTime(date3);
					String dealTime = sdf.format(cal.getTime());

					dlg.setTime(dealTime + "");
				} else {
					dlg.setTime(time + "");
				}

				dlg.show(getFragmentManager(), " ");
				dlg.setDialogListener(dealDialogListener);
			}

			// On OK the bid is accepted with the time chosen in the dialog, and cell location is
			// requested under the same condition that added the SMS note; the two requests are
			// sent independently.
			DialogBase.DialogListener dealDialogListener = new DialogBase.DialogListener() {

				@Override
				public void OnDialogFinish(DialogBase dialog, Object obj) {
					DealDialog dlg = (DealDialog) dialog;
					if (dlg.isOk()) {
						String time = dlg.getTime();
						acceptBid(time);
						if ((bidInfo.getIcons() == null || !bidInfo.getIcons().contains("定"))
								&& bidInfo.getBidder_type() != 5) {
							applyCellLocate();
						}
						dlg.dismiss();
					}
				}
			};

			// On success broadcasts "cell_locate_applied" with the bidder's phone; failures are
			// ignored.
			public void applyCellLocate() {
				ApplyCellLocate req = new ApplyCellLocate(
						bidInfo.getBidder_id());
				httpRequest(req, new OnHttpResult() {

					@Override
					public void OnHttpSuccess(int statusCode, Object object) {
						Intent it = new Intent(
								"com.evbefen.xiaomi.cell_locate_applied");
						it.putExtra("phone", bidInfo.getBidder_phone());
						sendBroadcast(it);
					}

					@Override
					public void OnHttpFailure(int statusCode, String content) {
					}
				});
			}

			// Does nothing when no bidder has been tapped; on success the cached profile is marked
			// stale before the red-bag request.
			public void acceptBid(String time) {
				if (bidInfo != null) {
					AcceptBid req = new AcceptBid(bidInfo.getBid_id(), time);
					req.setRequestTag(2);
					httpRequest(req, new OnHttpResult() {

						@Override
						public void OnHttpSuccess(int statusCode, Object data) {
							coreData.setProfileInvalid(true);
							// 接单成功，领取红包
							onRedbag();
						}

						@Override
						public void OnHttpFailure(int statusCode, String content) {
							showToast(content);
						}
					});
				}
			}

			// If the server returns red-bag data the Redbag dialog opens and this screen stays
			// open; a null result and a failed request both navigate away: bidder type 5 goes to
			// the history list, others to the running-truck screen, then "bid_finish" is broadcast
			// and the activity finishes.
			void onRedbag() {
				// 得到catelogy : DealEarn
				RedbagReq req = new RedbagReq("DealEarn", bidInfo.getBid_id()
						+ "");
				httpRequest(req, new OnHttpResult() {

					@Override
					public void OnHttpSuccess(int statusCode, Object data) {
						Log.v("xiaomi", "sssss");
						ActDaily.ActDailyData obj = (ActDaily.ActDailyData) data;

						if (obj != null) { // 打开红包
							new Redbag(getFragmentManager(), obj, getActivity(),
									bidInfo.getBid_id());
						} else {
							if (bidInfo.getBidder_type() == 5) {
								// 1为历史订单
								AppUtil.toast(getActivity(),
										"与商户成交，将直接直接进入历史订单");
								RunningTruckActivity.showHistory(getActivity(),
										1, 0);
							} else {
								RunningTruckActivity.show(getActivity());
							}
							sendBroadcast("com.evbefen.xiaomi.bid_finish");
							getActivity().finish();
						}
					}

					@Override
					public void OnHttpFailure(int statusCode, String content) {
						showToast(content);
						if (bidInfo.getBidder_type() == 5) {
							// 1为历史订单
							AppUtil.toast(getActivity(), "与商户成交，将直接直接进入历史订单");
							RunningTruckActivity.showHistory(getActivity(), 1,
									0);
						} else {
							RunningTruckActivity.show(getActivity());
						}
						sendBroadcast("com.evbefen.xiaomi.bid_finish");
						getActivity().finish();
					}
				});
			}
		};

		/**
		 * rootView is built by setContentView in the base class, so init must run after it.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_bid_record);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			listView = (ListView) rootView
					.findViewById(R.id.fragment_bid_record_list);

			// 数据加载完成前隐藏数据区域
			hideMe();

			// The request is sent before the adapter is attached; rows appear only when
			// onRecordInfo fills the adapter.
			requestRecordList();
			listView.setAdapter(adapter);

			// Once bid records are shown, any open waiting-for-bids screen is closed.
			if (WaitDriverBidActivity.getWaitDriverBidActivity() != null) {
				WaitDriverBidActivity.getWaitDriverBidActivity().finish();
			}
		}

		/**
		 * "bid_finish" closes this screen; if the fragment is detached, getActivity() returns null
		 * and the resulting exception is ignored.
		 */
		@Override
		protected void onBroadcastReceiverListener(Context context, Intent intent) {
			super.onBroadcastReceiverListener(context, intent);
			try {
				if ("com.evbefen.xiaomi.bid_finish".equals(intent.getAction())) {
					getActivity().finish();
				}
			} catch (Exception e) {
			}
		}
		/**
		 * The chosen reason is matched against the same literal strings added to the list; any
		 * other non-empty reason, i.e. "不需要了", cancels the order outright.
		 */
		public void showReasonDialog() {
			DialogComplain dialogComplain = new DialogComplain();
			ArrayList<String> reasons = new ArrayList<String>();
			reasons.add("地址需要改");
			reasons.add("用车时间要改");
			reasons.add("不需要了");
			dialogComplain.setTitle_str("请选择取消原因：");
			dialogComplain.setReasons(reasons);
			dialogComplain.setShowEdit(false);
			dialogComplain.setDialogListener(new DialogBase.DialogListener() {

				@Override
				public void OnDialogFinish(DialogBase dialog, Object obj) {
					DialogComplain dlg = (DialogComplain) dialog;
					if (dlg.isOk()) {
						String reason = dlg.getComplainReason();
						if (TextUtils.isEmpty(reason)) {
							showToast("请选择原因");
						} else if ("地址需要改".equals(reason)) {
							modifyOrder(MODIFY_ADDRESS);
						} else if ("用车时间要改".equals(reason)) {
							modifyOrder(MODIFY_TIME);
						} else {
							// 发TruckOrderClose协议, OrderCancel
							cancelOrder();
						}
					} else {
						dlg.dismiss();
					}

				}
			});
			dialogComplain.show(getFragmentManager(), "");
		}

		/**
		 * Without a locally held order (push entry), the order is fetched from the server before
		 * it is closed and reopened.
		 */
		void modifyOrder(int type) {
			if (newOrderParam == null) {
				// 发OrderInfo协议
				requestBidInfo(type);
			} else {
				// 发TruckOrderClose协议，再启动CallTruck
				closeBidAndReOrder(newOrderParam, type);
			}
		}

		/**
		 * Clears the fields to be re-entered so CallTruck asks for them again: MODIFY_ADDRESS
		 * clears both the origin and destination, MODIFY_TIME clears the order time, and any other
		 * type changes nothing. The passed object is modified in place, and CallTruck opens only
		 * after the close request succeeds.
		 */
		void closeBidAndReOrder(final NewOrder.NewOrderParam newOrderParam, int type) {
			switch (type) {
			case MODIFY_ADDRESS:
				newOrderParam.setFrom_lat(0);
				newOrderParam.setFrom_lon(0);
				newOrderParam.setFrom_name(null);
				newOrderParam.setFrom_no(0);
				newOrderParam.setTo_lat(0);
				newOrderParam.setTo_lon(0);
				newOrderParam.setTo_name(null);
				newOrderParam.setTo_no(0);
				break;
			case MODIFY_TIME:
				newOrderParam.setOrder_time(null);
				break;
			}

			TruckOrderClose req = new TruckOrderClose(order_id);
			httpRequest(req, new OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					coreData.setProfileInvalid(true);
					CallTruckActivity.show(getActivity(), newOrderParam);
					getActivity().finish();
					sendBroadcast("com.evbefen.xiaomi.bid_finish");
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}

		/**
		 * On success the profile is marked stale and "bid_finish" closes any other listening bid
		 * screens after this one finishes.
		 */
		void cancelOrder() {
			// 发TruckOrderClose协议,app跳转到取消用车页面
			TruckOrderClose req = new TruckOrderClose(order_id);
			httpRequest(req, new OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					showToast("订单已取消");
					CancelOrderActivity.show(getActivity());
					getActivity().finish();
					coreData.setProfileInvalid(true);
					sendBroadcast("com.evbefen.xiaomi.bid_finish");
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}

		/**
		 * A null response does nothing; otherwise the fetched order takes the same
		 * close-and-reorder path as a locally held one.
		 */
		void requestBidInfo(final int type) {
			OrderInfo req = new OrderInfo(order_id);
			httpRequest(req, new OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					if (data != null) {
						NewOrder.NewOrderParam param = (NewOrder.NewOrderParam) data;
						closeBidAndReOrder(param, type);
					}
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}

		/**
		 * showMe runs only on success, so a failed request leaves the data area hidden with no
		 * message.
		 */
		void requestRecordList() {
			BidRecords req = new BidRecords(order_id);
			httpRequest(req, new OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					BidRecords.RecordData ri = (BidRecords.RecordData) data;
					onRecordInfo(ri);
					showMe();
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {

				}
			});
		}

		/**
		 * A count of zero keeps whatever the adapter already held, and the empty note depends on
		 * the adapter's size rather than on this response; null data changes nothing.
		 */
		void onRecordInfo(BidRecords.RecordData data) {
			if (data != null) {
				if (data.getCount() > 0) {
					item = data.getItems();
					adapter.setDatas(data.getItems());
				}

				if (adapter.getCount() > 0) {
					hideEmptyNote();
				} else {
					showEmptyNote("暂无抢单记录", 0);
				}
			}
		}
	}

}
