/*
 * Shows a bid on the user's truck-call order and lets the user reach and accept the bidder. The
 * activity parses the bid from the JSON in its intent and hands it, with the other extras, to
 * WaitDriverFragment before loading it; it also adds a title bar whose right button accepts the
 * bid. The fragment loads the bidder's detail and map marker and, for a new bid, runs a countdown.
 * After a call, an expired countdown or the title button, it asks whether a deal was made, and
 * accepting leads to praise, a red bag or a WeChat share, then the bidder's page. Small classes in
 * this package handle each request, dialog, click and call state, and write back into the
 * fragment's fields.
 */
package com.evbefen.xiaomi.calltruck;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.MapFragmentBase;
import com.evbefen.xiaomi.dialog.CommonDialog;
import com.evbefen.xiaomi.mytrucks.TruckDetailActivity;
import com.evbefen.xiaomi.protocol.AcceptBid;
import com.evbefen.xiaomi.protocol.BidIsCalled;
import com.evbefen.xiaomi.protocol.BidPraise;
import com.evbefen.xiaomi.protocol.NewBid;
import com.evbefen.xiaomi.protocol.RedbagReq;
import com.evbefen.xiaomi.protocol.ShareMeta;
import com.evbefen.xiaomi.protocol.TruckDetail;
import com.evbefen.xiaomi.social.FirmDetailActivity;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.ImageUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.Date;

/**
 * 待接车页面
 */
public class WaitDriverActivity extends ActivityBase {
	
	/**
	 * Set in onCreate and cleared in onDestroy, so getWaitDriverActivity returns null when no
	 * instance is alive.
	 */
	static WaitDriverActivity waitDriverActivity;
	NewBid.BidInfo bidInfo;
	WaitDriverFragment fg;
	
	public static WaitDriverActivity getWaitDriverActivity(){
		return waitDriverActivity;
	}
	
	/**
	 * Starts the screen from inside the app. The bid travels as fastjson text under bidInfoJson
	 * and is parsed back in onCreate.
	 */
	public static void show(Context ctx,NewBid.BidInfo info,boolean isNew,int orderId,int truckType){
		String json = JSON.toJSONString(info);
		Intent it = new Intent(ctx,WaitDriverActivity.class);
		it.putExtra("bidInfoJson", json);
		it.putExtra("newBid", isNew); // 是否是新的抢单 表示需要提示用户抢单者
		it.putExtra("orderId", orderId);
		it.putExtra("truckType", truckType);
		ctx.startActivity(it);
	}
	
	/**
	 * 由服务端向用户推送已抢单的时候调用
	 */
	public static void showPush(Context ctx,String bidInfoJson){
		// Called when the server pushes a bid. NEW_TASK lets the start work from a context that is
		// not an activity.
		Intent it = new Intent(ctx,WaitDriverActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra("bidInfoJson", bidInfoJson);
		// Pushed bids carry no orderId or truckType, so onCreate falls back to 0 and 3.
		it.putExtra("isPush", true);
		it.putExtra("newBid", true); // 是否是新的抢单 表示需要提示用户抢单者
		ctx.startActivity(it);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		waitDriverActivity = this;
		
		String json = getIntent().getStringExtra("bidInfoJson");
		bidInfo = JSON.parseObject(json, NewBid.BidInfo.class);
		
		fg = new WaitDriverFragment();
		// These fields are set directly before loadFragment, so they are in place when
		// onCreateView and init read them.
		fg.bidInfo = bidInfo;
		fg.orderId = getIntent().getIntExtra("orderId", 0);
		fg.newBid = getIntent().getBooleanExtra("newBid", false);
		fg.isPush = getIntent().getBooleanExtra("isPush", false);
		fg.truckType = getIntent().getIntExtra("truckType", 3);
		loadFragment(fg);
		
		// Bidder type 5 is a merchant. Every other type is treated as a driver, here and in the
		// fragment.
		if(bidInfo.getBidder_type()==5){
			addWaitBidTitle("商户联系您");
		}else{
			addWaitBidTitle("司机联系您");
		}
	}
	
	/**
	 * Inflates the custom title into titleGroup. The left arrow closes the screen, and the right
	 * text "确认成交" accepts the bid through the fragment.
	 */
	public void addWaitBidTitle(String title){
		ViewGroup titleView = (ViewGroup)getLayoutInflater().inflate(R.layout.title_wait_bid, null);
		ImageView backView = (ImageView)titleView.findViewById(R.id.title_left);
		TextView textView = (TextView)titleView.findViewById(R.id.title_text);
		TextView rightView = (TextView)titleView.findViewById(R.id.title_right);
		
		textView.setText(title);
		rightView.setText("确认成交");
		
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fg.acceptBid();
			}
		});
		
		titleGroup.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	@Override
	public void onDestroy() {
		// Clears both references so that the static field does not keep the destroyed activity
		// alive.
		waitDriverActivity = null;
		fg = null;
		super.onDestroy();
	}
	
	public static class WaitDriverFragment extends MapFragmentBase{
		
		/**
		 * The view stays hidden until the bidder detail arrives, when TruckDetailResult calls
		 * showMe.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			
			setContentView(R.layout.fragment_wait_driver);
			init(savedInstanceState);
			
			hideMe();
			requestTruckDetail();
			
			//增加对来电的监听
			TelephonyManager telManager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			// CallStateListener is registered here, and onDestroy must unregister it with
			// LISTEN_NONE.
			telManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
			
			return rootView;
		}
		
		@Override
		public void onDestroy() {
			// Stops the countdown, then nulls handler so that a late call-state callback skips it.
			if(handler!=null){
				handler.removeCallbacks(cdRun);
				handler = null;
			}
			TelephonyManager telManager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			telManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			super.onDestroy();
		}
		
		/**
		 * Looks up the views and wires the click and map listeners. It then either starts the
		 * countdown for a new bid or enables the call button at once. bidInfo must already be set
		 * by the activity.
		 */
		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			
			show_cert_text = rootView.findViewById(R.id.show_cert_text);
			show_cert = rootView.findViewById(R.id.show_cert);
			truck_number = (TextView)rootView.findViewById(R.id.truck_number);
			truck_length = (TextView)rootView.findViewById(R.id.truck_length);
			truck_type = (TextView)rootView.findViewById(R.id.truck_type);
			truck_status = (TextView)rootView.findViewById(R.id.truck_status);
			driver_name = (TextView)rootView.findViewById(R.id.driver_name);
			run_cities = (TextView)rootView.findViewById(R.id.run_cities);
			order_count = (TextView)rootView.findViewById(R.id.order_count);
			zan_count = (TextView)rootView.findViewById(R.id.zan_count);
			btn_tousu = (TextView)rootView.findViewById(R.id.btn_tousu);
			cell_cities = (LinearLayout) rootView.findViewById(R.id.cell_cities);
			call_truck = rootView.findViewById(R.id.call_truck);
			call_truck_text = (TextView)rootView.findViewById(R.id.call_truck_text);
			is_familiar = rootView.findViewById(R.id.is_familiar);
			title_runcities = (TextView) rootView.findViewById(R.id.title_runcities);
			
			show_cert_text.setOnClickListener(clickListener);
			show_cert.setOnClickListener(clickListener);
			btn_tousu.setOnClickListener(clickListener);
			call_truck.setOnClickListener(clickListener);
			
			aMap.setInfoWindowAdapter(infoWinAdapter);
			aMap.setOnMarkerClickListener(markerListener);
			
			// Both branches show the cities row; only the heading differs.
			if(bidInfo.getBidder_type()==5){
				cell_cities.setVisibility(View.VISIBLE);
				title_runcities.setText("业务城市");
			}else{
				cell_cities.setVisibility(View.VISIBLE);
				title_runcities.setText("常跑城市");
			}
			
			// For a new bid, the call button stays disabled while the bidder has phoneCallTimeout
			// seconds to call. lastDate is the zero point that CountdownRunnable measures from.
			if(newBid){ // 表示用户正在等待司机接车
				String str = "您的调车订单已被司机"+bidInfo.getBidder_name()+"抢单";
				if(bidInfo.getBidder_type()==5){
					str =  "您的调车订单已被商户"+bidInfo.getBidder_org()+"抢单";
				}
				
				// Only pushed bids are spoken aloud; the toast is shown in both cases.
				if(isPush)
					speak(str,null);
				showToast(str);
				
				call_truck.setEnabled(false);
				lastDate = new Date();
				handler.postDelayed(cdRun, 200);
			}else
			{
				call_truck_text.setText("拨打电话");
				call_truck.setEnabled(true);
			}
		}
		
		/**
		 * Returns the noun used in dialog text: 商户 for type 5 and 司机 otherwise.
		 */
		String bidderTitle(){
			if(bidInfo.getBidder_type()==5){
				return "商户";
			}else
				return "司机";
		}
		
		/**
		 * After returning from a call, incomingCall (set by CallStateListener) or dialed (set by
		 * the call button) triggers the deal question. Each flag is cleared first, so a given call
		 * asks only once.
		 */
		@Override
		public void onResume() {
			super.onResume();
			
			if(!TextUtils.isEmpty(incomingCall)){
				incomingCall="";
				showTipDialog();
			}
			
			if(dialed){
				dialed = false;
				showTipDialog();
			}
		}
		
		/**
		 * A refresh reloads only the bidder detail, not the bid.
		 */
		@Override
		protected void refresh() {
			requestTruckDetail();
		}
		
		void requestTruckDetail(){
			if(bidInfo!=null){
				// The detail is fetched by bidder id, not by bid id.
				TruckDetail req = new TruckDetail(bidInfo.getBidder_id());
				this.httpRequest(req, new TruckDetailResult(this));
			}
		}
		
		/**
		 * Fills the bidder card and places one map marker. A null reply changes nothing and leaves
		 * tdd as it was.
		 */
		public void onTruckDetail(TruckDetail.TruckDetailData data) {
			if(data!=null){
				tdd = data;

				// truck_number shows the organisation name.
				this.truck_number.setText(tdd.getOrg_name());
				this.truck_length.setText(tdd.getTruck_length());
				this.truck_type.setText(tdd.getTruck_type());
				this.driver_name.setText(tdd.getName());
				
				// Merchant accounts have no truck length, so that view is hidden and the type
				// reads 商户.
				if(tdd.getUser_type()==5){
					// 商户
					this.truck_length.setVisibility(View.GONE);
					this.truck_type.setText("商户");
				}
				
				// Cities arrive separated by '#', so "A#B" becomes "A  B". trim drops the padding
				// left by a leading or trailing '#'.
				this.run_cities.setText(tdd.getBiz_scope_names().replace("#", "  ").trim());
				this.order_count.setText(Integer.toString(tdd.getBid_count()));
				this.zan_count.setText(Integer.toString(tdd.getPraise_count()));
				
				if(tdd.isIs_friend())
					is_familiar.setVisibility(View.VISIBLE);
				
				LatLng latLng = new LatLng(tdd.getPoi_lat(), tdd.getPoi_lon());
				// A marker is added only for a position that AppUtil.IsInvalid does not flag.
				if(!AppUtil.IsInvalid(latLng)){
					MarkerOptions mo = new MarkerOptions();
					// The info window shows the last known address and falls back to the name when
					// that is empty.
					if(TextUtils.isEmpty(tdd.getLast_address()))
						mo.snippet(tdd.getName());
					else
						mo.snippet(tdd.getLast_address());
					if(tdd.getUser_type()==5){
						mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_zhuanxian_online));
					}else{
						mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_offline));
					}
					
					mo.position(latLng);
					Marker marker = aMap.addMarker(mo);
					marker.showInfoWindow();
					// updateCamera takes a list, so the single marker is wrapped to centre the map
					// on it.
					ArrayList<Marker> markers = new ArrayList<Marker>();
					markers.add(marker);
					this.updateCamera(markers);
				}
			}
		}
		
		/**
		 * Stops the countdown first so that it cannot later call checkIsCalled and open a second
		 * dialog. This method is reached from the title button and from the tag-1 dialog.
		 */
		public void acceptBid() {
			handler.removeCallbacks(cdRun);
			if(bidInfo!=null){
				AcceptBid req = new AcceptBid(bidInfo.getBid_id(),bidInfo.getBid_time());
				req.setRequestTag(2);
				this.httpRequest(req, new AcceptBidResult(this));
			}
		}
		
		public void praise() {
			if(bidInfo!=null){
				BidPraise req = new BidPraise(bidInfo.getBid_id());
				req.setRequestTag(3);
				this.httpRequest(req, new PraiseResult(this));
			}
		}
		
		/**
		 * CountdownRunnable calls this when time runs out, and IsCalledResult picks the dialog
		 * that follows.
		 */
		public void checkIsCalled() {
			if(bidInfo!=null){
				BidIsCalled req = new BidIsCalled(bidInfo.getBid_id());
				req.setRequestTag(4);
				this.httpRequest(req, new IsCalledResult(this));
			}
		}
		
		/**
		 * Handler() binds to the looper of the thread that builds the fragment, which then runs
		 * cdRun.
		 */
		Handler handler = new Handler();
		View show_cert_text,show_cert;
		/**
		 * Null until the first detail reply. showSuccessDialog reads the user type from it.
		 */
		TruckDetail.TruckDetailData tdd;
		TextView 
			truck_number,
			truck_length,
			truck_type,
			truck_status,
			driver_name,
			title_runcities,
			run_cities,
			order_count,
			zan_count,
			call_truck_text;
		TextView btn_tousu;
		LinearLayout cell_cities;
		/**
		 * These listeners and the runnable are built during field initialisation, each holding
		 * this fragment.
		 */
		Runnable cdRun = new CountdownRunnable(this);	
		View call_truck,is_familiar;
		View.OnClickListener clickListener = new FragmentClickListener(this);
		
		PhoneStateListener phoneListener = new CallStateListener(this);
		
		/**
		 * 表示是否发生过来电
		 */
		String incomingCall;
		/**
		 * Set by the call button and cleared in onResume.
		 */
		boolean dialed;
		Date lastDate; // 倒计时开始的时间
		DialogBase.DialogListener dialogListener = new DialogResultListener(this);
		
		/**
		 * Tag 0 dialog with only a right button, which DialogResultListener ignores.
		 */
		void showReleasedDialog(){
			if(bidInfo!=null){
				CommonDialog dialog = new CommonDialog();
				
				String str = this.bidderTitle()+"［"+bidInfo.getBidder_name()+"］放弃跟您联系，您可以给他打个电话或再等其他"+this.bidderTitle()+"抢单。";
				dialog.setIntTag(0);
				dialog.setContent(str);
				dialog.hideLeft(true);
				dialog.setRight("确定");
				dialog.setDialogListener(dialogListener);
				dialog.show(getFragmentManager(), null);
			}
		}
		
		@Override
		protected void onBroadcastReceiverListener(Context context, Intent intent) {	
			super.onBroadcastReceiverListener(context, intent);
			try{
				// showTruckInfo sends this action before opening the bidder page, so this fragment
				// finishes its activity when it receives it. The empty catch drops any exception
				// raised while finishing.
				if("com.evbefen.xiaomi.bid_finish".equals(intent.getAction())){
					// 表示当前卡车或者商户已接车，订单结束.
					getActivity().finish();
				}
			}catch(Exception e){}
		}
		
		/**
		 * Tag 1 dialog. The right button, 成交, accepts the bid through DialogResultListener, and
		 * 再看看 only closes the dialog.
		 */
		void showTipDialog(){
			if(bidInfo!=null){
				CommonDialog dialog = new CommonDialog();
				
				String str = "和［"+bidInfo.getBidder_name()+"］师傅是否达成成交意向？";
				dialog.setContent(str);
				dialog.setLeft("再看看");
				dialog.setRight("成交");
				dialog.setIntTag(1);
				dialog.setDialogListener(dialogListener);
				dialog.show(getFragmentManager(), null);
			}
		}
		
		void showSuccessDialog(){
			if(bidInfo!=null){
				CommonDialog dialog = new CommonDialog();
				
				String str = "";
				
				// Reads tdd, so it needs the detail reply to have arrived before the accept
				// succeeds.
				if(tdd.getUser_type()==5)
					str = "订单已成交，商户［"+bidInfo.getBidder_org()+"］"+"已加入到合作商户中。";
				else
					str = "订单已成交，车辆［"+bidInfo.getBidder_org()+"］"+"已加入到您的熟车中，并可实时跟踪该车辆。";
				
				dialog.setContent(str);
				dialog.setContent2("["+bidInfo.getBidder_name()+"]态度还好吧？");
				dialog.setLeft("一般般");
				dialog.setRight("赞他一下");
				// Tag 2 dialog. The right button sends praise, and either button goes on to the
				// red bag step.
				dialog.setIntTag(2);
				dialog.setDialogListener(dialogListener);
				dialog.show(getFragmentManager(), null);
			}
		}
		
		/**
		 * Asks for a "DealEarn" red bag for this bid, with the bid id as text. RedbagResult then
		 * shows the bag or falls back to sharing.
		 */
		void onRedbag(){
			RedbagReq req = new RedbagReq("DealEarn", (bidInfo.getBid_id())+"");
			httpRequest(req, new RedbagResult(this));
		}
		
		void showTruckInfo(){
			// This fragment itself listens for this action and finishes. The later finish covers
			// the case where the broadcast is not received.
			sendBroadcast("com.evbefen.xiaomi.bid_finish");
			
			if(bidInfo.getBidder_type()==5){
				// 商户
				FirmDetailActivity.show(getActivity(), bidInfo.getBidder_id(), false);
			}else{
				// 熟车
				TruckDetailActivity.show2(getActivity(), bidInfo.getBidder_id(), bidInfo.getBidder_type());
			}
			
			getActivity().finish();
		}
		
		/**
		 * Filled by WaitDriverActivity.onCreate before loadFragment; init and the request methods
		 * read them.
		 */
		NewBid.BidInfo bidInfo;
		boolean newBid; // 是否是新的抢单
		boolean isPush; // 是否是有服务端推送的
		int orderId;
		int truckType;
		
		void getShareMeta(String recordId){
			// Fetches the share data for the same "DealEarn" record. ShareMetaResult posts it to
			// WeChat and then opens the bidder page.
			ShareMeta req = new ShareMeta("DealEarn", recordId);
			req.setRequestTag(100);
			req.cancelWhenDestry = false;
			httpRequest(req, new ShareMetaResult(this,recordId));
		}
		
		/**
		 * Builds a WeChat Moments webpage post from the share data. The thumbnail is the app logo
		 * when no picture is given; otherwise the picture is decoded from Base64.
		 */
		final void share(String recordId,ShareMeta.ShareMetaData data){
			WXWebpageObject obj = new WXWebpageObject();
			obj.webpageUrl = data.getUrl();
			WXMediaMessage msg = new WXMediaMessage(obj);
			msg.title = data.getTitle();
			msg.description = data.getDescription();
			
			if(TextUtils.isEmpty(data.getPic())){
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
				msg.thumbData = ImageUtil.bmpToByteArray(bmp, true);
			}else
				msg.thumbData = AppUtil.decodeBASE64(data.getPic());
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction string tags the request with the record id, and WeChat hands it back
			// in its response.
			req.transaction = "order:"+recordId;
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			
			final IWXAPI api = CoreData.sharedInstance().getWXAPI();
			// sendReq returns false when WeChat does not take the request, which is reported with
			// a failure toast.
			final boolean ret = api.sendReq(req);
			if (!ret) {
				AppUtil.toast(getActivity(), "分享失败");
			}
		}
	}
}
