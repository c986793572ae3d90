/*
 * Shows the screen a freshly placed truck order sits on while drivers bid. The activity reads two
 * JSON extras written by show and parses them into the fragment's match result and original order.
 * It then loads the fragment. For a broadcast order the fragment fetches recommended nearby trucks
 * into a list whose rows open a truck detail screen or request a two-way callback. The nav bar's
 * cancel button offers reasons that either close the order or close it and reopen the order form
 * with the address or time cleared. Both paths send a finish broadcast that this fragment also
 * handles by finishing its activity.
 */
package com.evbefen.xiaomi.myorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.calltruck.CallTruckActivity;
import com.evbefen.xiaomi.dialog.DialogCommon;
import com.evbefen.xiaomi.dialog.DialogComplain;
import com.evbefen.xiaomi.mytrucks.MyTruckDetailActivity;
import com.evbefen.xiaomi.protocol.BidRecords;
import com.evbefen.xiaomi.protocol.BothCallBack;
import com.evbefen.xiaomi.protocol.NearByTrucksRecommendSec;
import com.evbefen.xiaomi.protocol.NewOrder;
import com.evbefen.xiaomi.protocol.RateTask;
import com.evbefen.xiaomi.protocol.TruckOrderClose;
import com.evbefen.xiaomi.protocol.TruckOrderMatch;
import com.evbefen.xiaomi.settings.MiTicketExChangeSuccessActivity;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.DESUtil;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.view.MyListView;
import com.evbefen.xiaomi.view.StarView;

import java.util.ArrayList;
import java.util.List;

public class WaitDriverBidActivity extends ActivityBase{
	
	/**
	 * Set in onCreate and cleared in onDestroy, so getWaitDriverBidActivity returns the live
	 * instance or null when none exists.
	 */
	static WaitDriverBidActivity waitDriverBidActivity;
	
	/**
	 * Created in onCreate; init fills its fields before loadFragment runs.
	 */
	WaitDriverBidFragment fg;
	
	public static class WaitDriverBidFragment extends FragmentBase{
		
		/**
		 * Codes passed to modifyOrder to pick which part of the order is cleared before the order
		 * form reopens.
		 */
		public static final int MODIFY_ADDRESS = 1;
		public static final int MODIFY_TIME = 2;
		
		TextView shuche_count;
		TextView xiaomi_count;
		TextView push_text_head;
		TextView user_note;
		TextView shuche_note;
		TextView recommend_note;
		
		MyListView listView;
		
		/**
		 * Raw JSON of the match result from the "data" extra; param is parsed from it.
		 */
		String data;
		
		/**
		 * Null when the extra is missing or fails to parse, in which case init shows zero counts.
		 */
		TruckOrderMatch.MatchData param;
		
		/**
		 * Copied from param in init and used as the key of the nearby-truck request.
		 */
		int orderid;
		
		int push_count;
		
		List<BidRecords.RecordItem> item;
		
		/**
		 * The order as passed to show; modifyOrder clears fields on it and hands it back to the
		 * order form.
		 */
		NewOrder.NewOrderParam newOrderParam;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_wait_driver_bid);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			shuche_count = (TextView) rootView.findViewById(R.id.fg_wait_bid_shuche_count);
			xiaomi_count = (TextView) rootView.findViewById(R.id.fg_wait_bid_xiaomi_count);
			push_text_head = (TextView) rootView.findViewById(R.id.push_text_head);
			user_note = (TextView) rootView.findViewById(R.id.user_note);
			listView = (MyListView) rootView.findViewById(R.id.fragment_nearby_truck_list);
			shuche_note = (TextView) rootView.findViewById(R.id.shuche_note);
			recommend_note = (TextView) rootView.findViewById(R.id.recommend_note);
			if(param!=null){
				// A friend count of zero hides both the number and its trailing label, so the
				// sentence starts at the platform-user count.
				if(param.getMatch_friends_count() == 0){
					shuche_count.setText("");
					shuche_note.setText("");
					shuche_count.setVisibility(View.GONE);
					shuche_note.setVisibility(View.GONE);
				}else{
					shuche_count.setText(param.getMatch_friends_count()+"");
					shuche_note.setText("辆熟车和");
				}
				xiaomi_count.setText(param.getMatch_users_count()+"");
				orderid = param.getOrder_id();
				// Type 1 hides the content, requests nearby trucks and attaches the adapter.
				// showMe runs only after a non-null response, so a failed request leaves the
				// content hidden with just a toast.
				if(param.getBroadcast_type() == 1){
					hideMe();
					requestNearByTruckList();
					listView.setAdapter(adapter);
				}
				else {
					push_text_head.setText("已推送给指定的车辆");
					shuche_count.setVisibility(View.GONE);
					shuche_note.setVisibility(View.GONE);
					xiaomi_count.setVisibility(View.GONE);
					user_note.setVisibility(View.GONE);
					recommend_note.setVisibility(View.GONE);
				}
			}else{
				// Without a match result both counts read 0 and the layout's default visibility is
				// kept.
				shuche_count.setText("0");
				xiaomi_count.setText("0");
			}
			
			// A bound coupon with a positive mibi count is copied field by field into a RateData
			// and shown on the exchange-success screen. A mibi count of 0 skips it even when a
			// coupon is bound.
			if(param !=null && param.isIsBindCoupon()&&  param.getMibiCount()>0){
				RateTask.RateData data = new RateTask.RateData();
				data.setDesc(param.getDesc());
				data.setPic(param.getPic());
				data.setMibi(param.getMibiCount());
				data.setTitle(param.getTitle());
				data.setUrl(param.getUrl());
				data.setCoupon_note(param.getCoupon_note());
				MiTicketExChangeSuccessActivity.show(getActivity(),data);
			}
		}

		@Override
		public void onResume() {
			super.onResume();
		}

		/**
		 * Rows for recommended nearby trucks, recycled through ViewHolder tags.
		 */
		AdapterBase<BidRecords.RecordItem> adapter = new AdapterBase<BidRecords.RecordItem>() {

			BidRecords.RecordItem bidInfo;
			ViewHolder vh;

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				BidRecords.RecordItem item = adapter.getItem(position);
				if (convertView == null) {
					vh = new ViewHolder();
					convertView = View.inflate(getActivity(), R.layout.cell_nearby_trucks, null);
					vh.siji_title_address_img = (ImageView) convertView.findViewById(R.id.siji_title_address_img);
					vh.siji_title_identification_img = (ImageView) convertView.findViewById(R.id.siji_title_identification_img);
					vh.siji_title_is_friends_img = (ImageView) convertView.findViewById(R.id.siji_title_is_friends_img);
					vh.siji_title_siji_name = (TextView) convertView.findViewById(R.id.siji_title_siji_name);
					vh.siji_title_star_view = (StarView) convertView.findViewById(R.id.siji_title_star_view);
					vh.siji_title_truck_length = (TextView) convertView.findViewById(R.id.siji_title_truck_length);
					vh.siji_title_truck_no = (TextView) convertView.findViewById(R.id.siji_title_truck_no);
					vh.siji_title_truck_type = (TextView) convertView.findViewById(R.id.siji_title_truck_type);
					vh.siji_title_xing_img = (ImageView) convertView.findViewById(R.id.siji_title_xing_img);
					vh.siji_title_business_img = (ImageView) convertView.findViewById(R.id.siji_title_business_img);
					vh.siji_title_view = convertView.findViewById(R.id.siji_title_view);
					vh.nearby_distance = (TextView) convertView.findViewById(R.id.nearby_distance);
					vh.nearby_location = (TextView) convertView.findViewById(R.id.nearby_location);
					vh.nearby_phone_img = (ImageView) convertView.findViewById(R.id.nearby_phone_img);
					vh.nearby_time = (TextView) convertView.findViewById(R.id.nearby_time);
					convertView.setTag(vh);
				} else {
					vh = (ViewHolder) convertView.getTag();
				}

				// Each of four marker characters in the icons string turns on its own badge. Every
				// branch sets visibility both ways because a recycled row still carries the
				// previous row's state.
				String s = item.getIcons();
				if (s != null && s.contains("身")) {
					vh.siji_title_identification_img.setVisibility(View.VISIBLE);
				} else
					vh.siji_title_identification_img.setVisibility(View.GONE);
				if (s != null && s.contains("行")) {
					vh.siji_title_xing_img.setVisibility(View.VISIBLE);
				} else
					vh.siji_title_xing_img.setVisibility(View.GONE);
				if (s != null && s.contains("商")) {
					vh.siji_title_business_img.setVisibility(View.VISIBLE);
				} else
					vh.siji_title_business_img.setVisibility(View.GONE);
				if (s != null && s.contains("定")) {
					vh.siji_title_address_img.setVisibility(View.VISIBLE);
				} else
					vh.siji_title_address_img.setVisibility(View.GONE);

				// Only a tag equal to the friend marker shows the friend badge.
				if ("熟".equals(item.getTag())) {
					vh.siji_title_is_friends_img.setVisibility(View.VISIBLE);
				} else
					vh.siji_title_is_friends_img.setVisibility(View.GONE);

				// INVISIBLE rather than GONE keeps the space of an empty length or type, so the
				// rest of the row does not shift.
				if (TextUtils.isEmpty(item.getTruck_length()))
					vh.siji_title_truck_length.setVisibility(View.INVISIBLE);
				else
					vh.siji_title_truck_length.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(item.getTruck_type()))
					vh.siji_title_truck_type.setVisibility(View.INVISIBLE);
				else
					vh.siji_title_truck_type.setVisibility(View.VISIBLE);

				String time = DateUtil.descPastFromUTC(item.getPoi_last_time());
		
				vh.siji_title_siji_name.setText(item.getBidder_name());
				vh.siji_title_truck_no.setText(item.getBidder_org());
				vh.siji_title_truck_length.setText(item.getTruck_length());
				vh.siji_title_truck_type.setText(item.getTruck_type());
				vh.siji_title_star_view.setRating(item.getRating());
				vh.nearby_time.setText(time);
				vh.nearby_location.setText(AppUtil.addressFilter(item.getPoi_last_address()));
				// One decimal place with a kilometre unit, e.g. a distance of 3.46 is shown as
				// 3.5.
				vh.nearby_distance.setText(String.format("%.1f公里", item.getFrom_distance()));
				
				// One listener serves both views. The row's item is stored as each view's tag so
				// onClick knows which bidder was tapped, and the view id picks the action.
				vh.siji_title_view.setOnClickListener(listener);
				vh.nearby_phone_img.setOnClickListener(listener);

				vh.siji_title_view.setTag(item);
				vh.nearby_phone_img.setTag(item);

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
				TextView nearby_distance;
				TextView nearby_location;
				ImageView nearby_phone_img;
				TextView nearby_time;
			}

			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int id = 0;
					String s = null;
					bidInfo = (BidRecords.RecordItem) v.getTag();
					// The bidder id is carried encrypted after a three-character prefix
					if (bidInfo.getBidder_pic() != null) {
						s = DESUtil.TripleDESDecryptBase64String(bidInfo.getBidder_pic().substring(3));
					}
					// A missing picture field or empty decrypted text makes the tap do nothing.
					// Otherwise the text must be numeric, or Integer.parseInt throws
					// NumberFormatException.
					if (!TextUtils.isEmpty(s)) {
						id = Integer.parseInt(s.trim());
						// The phone icon opens the callback confirmation. The title area opens the
						// truck detail with the row's type, length and bidder type, and false as
						// the last flag.
						switch(v.getId()){
						case R.id.nearby_phone_img:
							showCallBackDialog(id);
							break;
						case R.id.siji_title_view:
							MyTruckDetailActivity.show(getActivity(), id, bidInfo.getTruck_type(), bidInfo.getTruck_length(), bidInfo.getBidder_type(), false);
							break;
						}
					}
				}
			};

			// Only a confirmed close calls requestBothCallBack for this bidder id; a cancel does
			// nothing.
			void showCallBackDialog(final int id) {
				DialogCommon dialogCommon = new DialogCommon();
				dialogCommon.setContent("点击确定后，您将收到4000000000的来电。接听来电，便可以与司机免费通话");
				dialogCommon.setOk_str("确定");
				dialogCommon.setDialogListener(new DialogBase.DialogListener() {
					@Override
					public void OnDialogFinish(DialogBase dialog, Object obj) {
						DialogCommon dlg = (DialogCommon) dialog;
						if (dlg.isOk()) {
							requestBothCallBack(id);
						}
					}
				});
				dialogCommon.show(getFragmentManager(), "");
				dialogCommon.setCancelable(true);
			}

			// Success needs no screen change, and a failure shows the server message as a toast.
			final void requestBothCallBack(int id) {
				BothCallBack req = new BothCallBack(id);
				httpRequest(req, new OnHttpResult() {

					@Override
					public void OnHttpSuccess(int statusCode, Object data) {

					}

					@Override
					public void OnHttpFailure(int statusCode, String content) {
						showToast(content);
					}
				});
			}
		};

		/**
		 * Success with non-null data fills the list and reveals the hidden content; a failure only
		 * toasts.
		 */
		void requestNearByTruckList() {
			NearByTrucksRecommendSec req = new NearByTrucksRecommendSec(orderid);
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					
					if(data != null ){
						BidRecords.RecordData ri = (BidRecords.RecordData) data;
						onRecordInfo(ri);
						showMe();
					}
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}

		/**
		 * Rows are replaced only when the count is positive, so an empty response keeps the old
		 * rows. The empty note then follows the adapter's count, not the response.
		 */
		void onRecordInfo(BidRecords.RecordData data) {
			if (data != null) {
				if (data.getCount() > 0) {
					item = data.getItems();
					adapter.setDatas(data.getItems());
				}
				if (adapter.getCount() > 0)
					hideEmptyNote();
				else {
					showEmptyNote("暂无附近推荐车源",0);
				}
			}
		}
		
		/**
		 * The chosen text is matched by exact string equality, so the reason strings here and in
		 * the comparisons below must stay identical. The first two reasons go to modifyOrder, and
		 * any other reason closes the order.
		 */
		public void showReasonDialog() {
			DialogComplain dialogComplain = new DialogComplain();
			ArrayList<String> reasons = new ArrayList<>();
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
						// Confirming with no reason selected only shows a toast. dismiss is called
						// here only on the non-OK path.
						if (TextUtils.isEmpty(reason)) {
							showToast("请选择原因");
						} else {
							if("地址需要改".equals(reason)){
								modifyOrder(MODIFY_ADDRESS);
							}else if("用车时间要改".equals(reason)){
								modifyOrder(MODIFY_TIME);
							}else{
								cancelOrder();
							}
						}
					}else{
						dlg.dismiss();
					}
				}
			});
			dialogComplain.show(getFragmentManager(), "");
		}

		
		/**
		 * On success this marks the cached profile stale, opens the cancelled screen, finishes
		 * this activity and sends the finish broadcast.
		 */
		void cancelOrder(){
			TruckOrderClose req = new TruckOrderClose(param.getOrder_id());
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					showToast("订单已取消");
					coreData.setProfileInvalid(true);
					CancelOrderActivity.show(getActivity());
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
		 * Sends the same close request as cancelOrder, but first clears part of the saved order:
		 * both endpoints' coordinates, names and numbers for an address change, or the order time
		 * for a time change. The clearing runs before the request, so a failed close still leaves
		 * those fields cleared on newOrderParam.
		 */
		void modifyOrder(int type){
			TruckOrderClose req = new TruckOrderClose(param.getOrder_id());
			switch(type){
			case MODIFY_ADDRESS:
				newOrderParam.setFrom_lat(0d);
				newOrderParam.setFrom_lon(0d);
				newOrderParam.setFrom_name(null);
				newOrderParam.setFrom_no(0);
				newOrderParam.setTo_lat(0d);
				newOrderParam.setTo_lon(0d);
				newOrderParam.setTo_name(null);
				newOrderParam.setTo_no(0);
				break;
			case MODIFY_TIME:
				newOrderParam.setOrder_time(null);
				break;
			}
			// On success the edited order goes to CallTruckActivity and this screen finishes.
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

		@Override
		protected void onBroadcastReceiverListener(Context context, Intent intent) {
			super.onBroadcastReceiverListener(context, intent);
			// Any exception thrown while finishing on the broadcast is swallowed here.
			try {
				if ("com.evbefen.xiaomi.bid_finish".equals(intent.getAction())) {
					getActivity().finish();
				}
			} catch (Exception e) {

			}
		}
	}
	
	public static WaitDriverBidActivity getWaitDriverBidActivity() {
		return waitDriverBidActivity;
	}
	
	/**
	 * The order is serialized to JSON so it travels as a string extra. data is passed through
	 * unchanged and parsed in init.
	 */
	public static void show(Context ctx,String data,NewOrder.NewOrderParam param){
		Intent it = new Intent(ctx, WaitDriverBidActivity.class);
		String orderStr = JSON.toJSONString(param);
		
		it.putExtra("orderStr", orderStr);
		it.putExtra("data", data);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		waitDriverBidActivity = this;
		// A new instance has no fragment yet. init must run before loadFragment so the fragment's
		// fields are set.
		if(fg==null) fg = new WaitDriverBidFragment();
		init();
		loadFragment(fg);
	}
	
	private void init(){
		fg.data = getIntent().getStringExtra("data");
		String str = getIntent().getStringExtra("orderStr");
		// Both extras are parsed in one try, so if the first parse throws, newOrderParam stays
		// unset as well.
		try{
			fg.param = JSON.parseObject(fg.data, TruckOrderMatch.MatchData.class);
			fg.newOrderParam = JSON.parseObject(str, NewOrder.NewOrderParam.class);
		}catch(Exception e){
			e.printStackTrace();
		}
		// The nav bar's right-hand action opens the cancel-reason dialog.
		addNavTitle("等待司机抢单", "取消订单", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fg.showReasonDialog();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so the static accessor never returns a destroyed activity.
		waitDriverBidActivity = null;
	}
}
