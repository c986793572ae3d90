/*
 * Confirms a deal on a bid. The activity gets a bid record as JSON in its launch intent and passes
 * the parsed record to an embedded fragment. The fragment fetches the bid's order and shows the
 * route, addresses, pickup time and a hint, and lets the user fill in missing addresses and change
 * the time. Submitting sends an accept-bid request with those values; for some bidders it also
 * sends a cell-locate request. On success it opens the running or history order screen, broadcasts
 * a finish action and closes; any fragment receiving that action closes its activity.
 */
package com.evbefen.xiaomi.myorder;

import android.app.Activity;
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
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.TimeChooseDialog;
import com.evbefen.xiaomi.protocol.AcceptBid;
import com.evbefen.xiaomi.protocol.ApplyCellLocate;
import com.evbefen.xiaomi.protocol.BidRecords;
import com.evbefen.xiaomi.protocol.NewOrder;
import com.evbefen.xiaomi.protocol.OrderInfo;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.search.AddressEntity;
import com.evbefen.xiaomi.search.DetailAddressActivity;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BidDealActivity extends ActivityBase {
	
    /**
     * The record travels as a fastjson string under the key "recordItemStr", which onCreate reads
     * back, so both sides must use the same key.
     */
    public static void show(Context ctx, BidRecords.RecordItem recordItem){
    	Intent it = new Intent(ctx, BidDealActivity.class);
    	String recordItemStr = JSON.toJSONString(recordItem);
    	it.putExtra("recordItemStr", recordItemStr);
    	ctx.startActivity(it);
    }
    
    BidDealFragment fg;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addNavTitle("确认成交");
		
		// The record is set on the fragment before loadFragment, because the fragment's init uses
		// it to request the order info.
		if(fg == null)
			fg = new BidDealFragment();
		
		String recordItemStr = getIntent().getStringExtra("recordItemStr");
		fg.recordItem = JSON.parseObject(recordItemStr, BidRecords.RecordItem.class);
		loadFragment(fg);
	}
	
	public static class BidDealFragment extends FragmentBase{
		
		/**
		 * These two codes mark which address row is missing in initText; any other value, such as
		 * the -1 that onOrderData passes, resets both rows to the plain look.
		 */
		public static final int WITHOUT_LOAD_ADDRESS = 1;
		public static final int WITHOUT_UNLOAD_ADDRESS = 2;
		
		BidRecords.RecordItem recordItem;
		/**
		 * Region ids from the order; each is passed to the address picker so it can search within
		 * that region.
		 */
		int from_no, to_no;
		/**
		 * Coordinates and detail names stay at 0 and null until the user picks an address, and
		 * acceptBid sends them as they are.
		 */
		double from_region_lat;
		double from_region_lon;
		double to_region_lat;
		double to_region_lon;
		String from_detail_str;
		String to_detail_str;
		/**
		 * Starts as the order's time, may be moved forward in onOrderData, and is replaced when
		 * the user confirms the time dialog; acceptBid sends it.
		 */
		String truckTime;
		TextView bider;
		TextView load_address;
		TextView load_tip;
		TextView note;
		TextView route;
		TextView time;
		TextView unload_address;
		TextView unload_tip;
		View view_submit;
		
		View load_layout;
		View unload_layout;
		View time_layout;
		ImageView load_img;
		ImageView unload_img;
		
		/**
		 * The load and unload rows only get this listener from initText when their address is
		 * missing, so an address the order already has can't be changed.
		 */
		View.OnClickListener listener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.fg_deal_load_layout:
					// 500 (loading) and 400 (unloading) are request codes that come back in
					// onActivityResult and pick the branch in setCity.
					show(500,from_no);
					break;
				case R.id.fg_deal_unload_layout:
					show(400,to_no);
					break;
				case R.id.fg_deal_time_layout:
					showChooseTimeDialog();
					break;
				case R.id.fg_deal_view_submit:
					submit();
					break;
				}
				
			}};
		
			/**
			 * The request code goes both into the extras and into startActivityForResult, so the
			 * result can be routed to the matching address.
			 */
			final void show(int requestCode,int region_no){
				Intent it = new Intent(getActivity(),DetailAddressActivity.class);
				it.putExtra("requestCode", requestCode);
				it.putExtra("regionNo", region_no);
				startActivityForResult(it,requestCode);
			}
		
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_deal);
			// init reads its views from rootView, so it has to run after setContentView.
			init(savedInstanceState);
			return rootView;
		}
		
		@Override
		protected void onBroadcastReceiverListener(Context context,
				Intent intent) {
			super.onBroadcastReceiverListener(context, intent);
			try{
				// Any exception is swallowed, for example getActivity() returning null once the
				// fragment is detached.
				if("com.evbefen.xiaomi.bid_finish".equals(intent.getAction())){
					getActivity().finish();
				}
			}catch(Exception e){
				
			}
		}
		
		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			bider = (TextView)rootView.findViewById(R.id.fg_deal_bider);
			load_address = (TextView)rootView.findViewById(R.id.fg_deal_load_address);
			load_tip = (TextView)rootView.findViewById(R.id.fg_deal_load_tip);
			note = (TextView)rootView.findViewById(R.id.fg_deal_note);
			route = (TextView) rootView.findViewById(R.id.fg_deal_route);
			time = (TextView)rootView.findViewById(R.id.fg_deal_time);
			unload_address = (TextView)rootView.findViewById(R.id.fg_deal_unload_address);
			unload_tip = (TextView)rootView.findViewById(R.id.fg_deal_unload_tip);
			view_submit = rootView.findViewById(R.id.fg_deal_view_submit);
			
			load_layout = rootView.findViewById(R.id.fg_deal_load_layout);
			unload_layout = rootView.findViewById(R.id.fg_deal_unload_layout);
			time_layout = rootView.findViewById(R.id.fg_deal_time_layout);
			load_img = (ImageView)rootView.findViewById(R.id.fg_deal_load_img);
			unload_img = (ImageView)rootView.findViewById(R.id.fg_deal_unload_img);
			
			// The hidden state pairs with showMe in the order-info success callback, so the form
			// only shows once its data has arrived.
			hideMe();
			if(recordItem != null)
				requestOrderInfoByOrderId(recordItem.getOrder_id());
			
			// Only the time row and submit button are wired here; the address rows are wired in
			// initText.
			time_layout.setOnClickListener(listener);
			view_submit.setOnClickListener(listener);
		}
		
		/**
		 * Several calls stack: onOrderData first resets both rows, then marks each missing side,
		 * so both rows can end up clickable and highlighted.
		 */
		void initText(int textType){
			switch(textType){
			case WITHOUT_LOAD_ADDRESS:
				load_tip.setTextColor(getResColor(R.color.color_main_blue));
				load_img.setVisibility(View.VISIBLE);
				load_layout.setOnClickListener(listener);
				break;
			case WITHOUT_UNLOAD_ADDRESS:
				unload_tip.setTextColor(getResColor(R.color.color_main_blue));
				unload_img.setVisibility(View.VISIBLE);
				unload_layout.setOnClickListener(listener);
				break;
			default:
				load_tip.setTextColor(getResColor(R.color.main_text_color));
				load_img.setVisibility(View.INVISIBLE);
				unload_tip.setTextColor(getResColor(R.color.main_text_color));
				unload_img.setVisibility(View.INVISIBLE);
				break;
			}
		}
		
		/**
		 * The accept request is asynchronous, so the cell-locate request goes out at once without
		 * waiting for the accept result.
		 */
		protected void submit(){
			acceptBid();
			// bidders without the "定" icon (and not of type 1) get an invitation to cell location
			if(recordItem.getIcons()==null || recordItem.getIcons().contains("定") || recordItem.getBidder_type() == 1){
			}
			else{
				applyCellLocate();
			}
		}
		
    	/**
    	 * On success, broadcasts the bidder's phone under the cell_locate_applied action; a
    	 * failure is ignored.
    	 */
    	public void applyCellLocate(){
    		ApplyCellLocate req = new ApplyCellLocate(recordItem.getBidder_id());
    		httpRequest(req, new FragmentBase.OnHttpResult() {
				
				@Override
				public void OnHttpSuccess(int statusCode, Object object) {
					Intent it = new Intent("com.evbefen.xiaomi.cell_locate_applied");
					it.putExtra("phone", recordItem.getBidder_phone());
					sendBroadcast(it);
				}
				
				@Override
				public void OnHttpFailure(int statusCode, String content) {
					
				}
			});
    	}
		public void acceptBid(){
			// With no record, nothing is sent.
			if(recordItem != null){
				AcceptBid.DealParam dealParam = new AcceptBid.DealParam();
				dealParam.setBid_id(recordItem.getBid_id());
				dealParam.setFrom_lat(from_region_lat);
				dealParam.setFrom_lon(from_region_lon);
				dealParam.setFrom_name(from_detail_str);
				dealParam.setOrder_time(truckTime);
				dealParam.setTo_lat(to_region_lat);
				dealParam.setTo_lon(to_region_lon);
				dealParam.setTo_name(to_detail_str);
				AcceptBid req = new AcceptBid(dealParam);
				req.setRequestTag(2);
				httpRequest(req, new OnHttpResult(){
					@Override
					public void OnHttpSuccess(int statusCode, Object data) {
						// Marks the cached profile as stale before leaving, since the deal changes
						// the user's state.
						coreData.setProfileInvalid(true);
						OnAcceptBid();
					}
					@Override
					public void OnHttpFailure(int statusCode, String content) {
						showToast(content);
					}});
			}
		}
		
		void OnAcceptBid(){
			// Bidder types 1 and 5 go straight to the history list; every other type goes to the
			// running-orders screen.
			if(recordItem.getBidder_type() == 1 || recordItem.getBidder_type() == 5){
				AppUtil.toast(getActivity(), "与物流商户成交，将直接直接进入历史订单");
				RunningTruckActivity.showHistory(getActivity(), 1,0);
			}else{
				RunningTruckActivity.show(getActivity());
			}
			// The broadcast also closes any other screen listening for bid_finish before this
			// activity closes itself.
			sendBroadcast("com.evbefen.xiaomi.bid_finish");
			getActivity().finish();
		}
		
		void requestOrderInfoByOrderId(int orderId){
			OrderInfo req = new OrderInfo(orderId);
			httpRequest(req, new OnHttpResult(){

				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					// The cast assumes the order-info response is parsed into a NewOrderParam.
					NewOrder.NewOrderParam param = (NewOrder.NewOrderParam)data;
					onOrderData(param);
					showMe();
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}});
		}
		
		protected void onOrderData(NewOrder.NewOrderParam param){
			if(param != null){
				from_no = param.getFrom_no();
				to_no = param.getTo_no();
				String from_name = param.getFrom_name();
				String to_name = param.getTo_name();
				String from_city = RegionDb.getSingleton().getRegionNameById(from_no);
				String to_city = RegionDb.getSingleton().getRegionNameById(to_no);
				
				bider.setText(recordItem.getBidder_org()+"  "+recordItem.getBidder_name());
				route.setText(from_city+"-"+to_city);
	
				
				// Resets both address rows first, so only the sides found empty below get marked
				// as missing.
				initText(-1);
				if(!TextUtils.isEmpty(from_name)){
					load_address.setText(from_name);
				}else{
					initText(WITHOUT_LOAD_ADDRESS);
				}
				if(!TextUtils.isEmpty(to_name)){
					unload_address.setText(to_name);
				}else{
					initText(WITHOUT_UNLOAD_ADDRESS);
				}
				// Same condition as in submit, so the hint matches whether an SMS cell-locate
				// invitation will be sent.
				if(recordItem.getIcons()==null || recordItem.getIcons().contains("定") || recordItem.getBidder_type() == 1){
					note.setText("小秘提示：\n1.填写详细地址可免费享受到车提醒、实时跟踪送达提醒等服务\n2.请要求司机将小秘保持开启状态");
				}
				else{
					note.setText("小秘提示：\n1.该司机没有开通短信定位功能，我们将免费发送短信邀请司机开通\n2.请要求司机将小秘保持开启状态");
				}
				truckTime = param.getOrder_time();
				// A past order time is replaced by now plus 10 minutes (600000 ms); for example,
				// an order at 08:00 viewed at 09:00 becomes 09:10:00.000, formatted as a local
				// time string.
				Date date = DateUtil.dateFromUTC(truckTime);
				Date today = new Date();
				if(date.before(today)){
					long newtime = today.getTime() + 10*60*1000;
					Date newdate = new Date(newtime);
					
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.CHINA);//设置日期格式

					Calendar dd = Calendar.getInstance();//定义日期实例
					dd.setTime(newdate);//设置日期
					
					truckTime = df.format(dd.getTime());
				}
				time.setText(DateUtil.getOrderTime(truckTime));
			}
		}
		/**
		 * The dialog offers three days, hours 00–23 and minutes in 10-minute steps, and starts
		 * from the current truckTime.
		 */
		protected void showChooseTimeDialog(){
			TimeChooseDialog dialog = new TimeChooseDialog();

			List<String> dayContents = new ArrayList<String>();

			dayContents.add("今天");
			dayContents.add("明天");
			dayContents.add("后天");

			List<String> hourContents = new ArrayList<String>();

			for(int i=0;i<24;i++)
				if(i<10)
					hourContents.add("0"+i);
				else
					hourContents.add(i+"");

			List<String> minuteContents = new ArrayList<String>();

			for(int i=0;i<6;i++)
				minuteContents.add(i+"0");

			dialog.setDayContents(dayContents);
			dialog.setHourContents(hourContents);
			dialog.setMinuteContents(minuteContents);
			dialog.setTruckTime(truckTime);

			dialog.setDialogListener(dialogListener);
			dialog.show(getFragmentManager(), "showTimeChooseDialog");
		}
		
		DialogBase.DialogListener dialogListener = new DialogBase.DialogListener(){

			@Override
			public void OnDialogFinish(DialogBase dialog, Object obj) {
				// Matches the tag passed to dialog.show, so the listener only reacts to the time
				// dialog.
				if("showTimeChooseDialog".equals(dialog.getTag())){
					TimeChooseDialog dlg = (TimeChooseDialog)dialog;
					if(dlg.isOk()){
						// The dialog's UTC time replaces truckTime, so acceptBid sends the user's
						// choice.
						truckTime = dlg.getUtctime();//获取预定订单的UTC时间
						time.setText(DateUtil.getOrderTime(truckTime));
					}
				}
			}};
			
			
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				// A cancelled pick leaves everything unchanged, and so does an empty "content"
				// extra.
				if(resultCode==Activity.RESULT_OK){
					AddressEntity addressEntity = null;
					String content = data.getStringExtra("content");
					if(!TextUtils.isEmpty(content)){
						addressEntity = JSON.parseObject(content, AddressEntity.class);
					}
					if(addressEntity!=null)
						setCity(requestCode,addressEntity);
				}
			}
			/**
			 * 400 fills the unloading side and 500 the loading side; any other code is ignored.
			 */
			private void setCity(int requestCode,AddressEntity addressEntity){
				switch (requestCode) {
				case 400:
					to_region_lat = addressEntity.getLat();
					to_region_lon = addressEntity.getLon();
					to_detail_str = addressEntity.getTitle();
					unload_address.setText(to_detail_str);
					break;
				case 500:
					from_region_lat = addressEntity.getLat();
					from_region_lon = addressEntity.getLon();
					from_detail_str = addressEntity.getTitle();
					load_address.setText(from_detail_str);
					break;
				}
			}
			
		}
}
