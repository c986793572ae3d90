/*
 * Shows the result screen for a bid on a cargo order: the route, the cargo, the shipper's details,
 * a map marker at the firm's location and a button to call the shipper. The two show methods pass
 * the order, and optionally the firm info, as JSON extras. onCreate parses them into a
 * BidSuccessFragment, and firm info being present marks a fresh bid (newBid). A fresh bid runs a
 * call countdown. Pressing dial stops it and, while the order is still open, sets dialed so the
 * next onResume asks to add the client, chains to the praise, share or complaint dialogs and
 * reports the call to the server. An older bid fetches any missing order or firm data and shows
 * text for its status instead.
 */
package com.evbefen.xiaomi.cargoes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.XMConfig;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.base.MapFragmentBase;
import com.evbefen.xiaomi.common.ComplaintActivity;
import com.evbefen.xiaomi.dialog.CommonDialog;
import com.evbefen.xiaomi.dialog.CommonDialogpriase;
import com.evbefen.xiaomi.dialog.DialogComplain;
import com.evbefen.xiaomi.dialog.ImagePagerDialog;
import com.evbefen.xiaomi.protocol.AddClient;
import com.evbefen.xiaomi.protocol.BidCargoes;
import com.evbefen.xiaomi.protocol.CargoBidCalled;
import com.evbefen.xiaomi.protocol.CargoOrderInfo;
import com.evbefen.xiaomi.protocol.CargoPraise;
import com.evbefen.xiaomi.protocol.Complaint;
import com.evbefen.xiaomi.protocol.FirmInfo;
import com.evbefen.xiaomi.protocol.ShareMeta;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.util.ImageUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.Date;

public class BidCargoSuccessActivity extends ActivityBase {
	/**
	 * Points to the most recently created instance. It is set in onCreate and cleared in onDestroy
	 * only while it still points to that instance, so destroying an older screen does not clear a
	 * newer one.
	 */
	static private BidCargoSuccessActivity bidCargoSuccessActivity;

	public static BidCargoSuccessActivity getBidCargoSuccessActivity() {
		return bidCargoSuccessActivity;
	}

	/**
	 * Opens the screen for an older bid, with no firm info extra, so newBid stays false. If the
	 * live instance already shows the same order_id, it is finished first, leaving one screen per
	 * order. FLAG_ACTIVITY_NEW_TASK lets ctx be a non-activity context.
	 */
	public static void show(final Context ctx, BidCargoes.BidCargo bidOrder) {
		if (BidCargoSuccessActivity.bidCargoSuccessActivity != null
				&& BidCargoSuccessActivity.bidCargoSuccessActivity.fg.bidCargo
						.getOrder_id() == bidOrder.getOrder_id()) {
			BidCargoSuccessActivity.bidCargoSuccessActivity.finish();
		}

		Intent it = new Intent(ctx, BidCargoSuccessActivity.class);
		it.putExtra("bidCargo", JSON.toJSONString(bidOrder));
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(it);
		return;
	}

	/**
	 * Passing firmInfo makes the fragment treat this as a fresh bid with a countdown. This variant
	 * neither finishes an existing instance nor sets the new-task flag.
	 */
	public static void show(final Context ctx, BidCargoes.BidCargo bidOrder,
			FirmInfo.FirmInfoData firmInfo) {
		Intent it = new Intent(ctx, BidCargoSuccessActivity.class);
		it.putExtra("bidCargo", JSON.toJSONString(bidOrder));
		it.putExtra("firmInfo", JSON.toJSONString(firmInfo));
		ctx.startActivity(it);
		return;
	}

	public static class BidSuccessFragment extends MapFragmentBase {
		TextView task_start;
		TextView task_end;
		TextView cargo_type;
		TextView cargo_amount;
		TextView task_time;
		TextView company_name;

		TextView driver_name;
		TextView order_count;
		TextView zan_count;
		TextView btn_tousu;
		View show_cert;
		View show_cert_text;

		View icon_familiar;

		TextView bid_tip_text;
		TextView count_down;
		View btn_dial;
		TextView dial_text;

		BidCargoes.BidCargo bidCargo;
		FirmInfo.FirmInfoData firmInfo;

		/**
		 * dialed is set by the dial click on an open order and consumed by the next onResume.
		 * newBid is set by the activity before the fragment loads. isCountDown tells onResume
		 * whether to restart the ticks. lastDate is when the countdown began.
		 */
		boolean dialed;
		boolean newBid;
		boolean isCountDown;
		Date lastDate;

		String reason = null;
		String desc = null;
		AlertDialog dialog_judge = null;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_bid_success);
			init(savedInstanceState);
			return rootView;
		}

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btn_dial) {
					if (newBid) {
						// A fresh bid calls the firm's order phone; an older bid calls the phone
						// stored on the order.
						dialPhone(firmInfo.getOrder_phone());
					} else {
						dialPhone(bidCargo.getPhone());
					}

					// The countdown stops as soon as the user dials, so it cannot run out and mark
					// the bid abandoned while the call is in progress.
					handler.removeCallbacks(cdRun);
					isCountDown = false;

					// Only an order with status 1 or -1 whose bid is not yet at status 2 arms the
					// post-call flow. Once setBidCalled succeeds it sets bid_status to 2, so later
					// calls do not report again.
					if (bidCargo.getBid_status() != 2
							&& (bidCargo.getOrder_status() == 1 || bidCargo
									.getOrder_status() == -1)) {
						dialed = true;
					}
				}

				if (v.getId() == R.id.show_cert
						|| v.getId() == R.id.show_cert_text) {
					// Both certificate image URLs are shown in the pager in a fixed order, and
					// only after firm info has loaded.
					if (firmInfo != null) {
						ImagePagerDialog dlg = new ImagePagerDialog();
						ArrayList<String> urls = new ArrayList<String>();
						urls.add(firmInfo.getCertimg1());
						urls.add(firmInfo.getCertimg2());
						dlg.setImageUrls(urls);
						dlg.show(getFragmentManager(), "");
					}
				}

				if (v.getId() == R.id.btn_tousu) {
					if (firmInfo != null) {
						ComplaintActivity.show(getActivity(), firmInfo.getId(),
								firmInfo.getName());
					}
				}
			}
		};

		Handler handler = new Handler();
		/**
		 * Each tick recomputes the remaining time from lastDate instead of decrementing a counter,
		 * so pauses and timer delays cause no drift. Example: with a 60 s timeout and 59.9 s
		 * elapsed, integer division gives elapse 59 and remain 1; at 61.5 s, remain is -1 and the
		 * bid is shown as abandoned.
		 */
		Runnable cdRun = new Runnable() {
			@Override
			public void run() {
				Date dt = new Date();

				long elapse = (dt.getTime() - lastDate.getTime()) / 1000;
				int remain = XMConfig.phoneCallTimeout() - (int) elapse;
				if (remain <= 0) {
					count_down.setText("已放弃");

					bid_tip_text.setText("规定时间内未联系货主，已视为放弃！");
					btn_dial.setEnabled(false);
					isCountDown = false;
				} else {
					count_down.setText(new StringBuilder().append(remain)
							.append(" 秒").toString());

					// Reposts itself every 200 ms until time runs out; onPause and the dial click
					// remove the pending tick.
					handler.postDelayed(cdRun, 200);
				}
			}
		};

		DialogBase.DialogListener dialogListener = new DialogBase.DialogListener() {

			@Override
			public void OnDialogFinish(DialogBase dialog, Object obj) {
				// 是否加入客户列表
				if (dialog.getIntTag() == 1) {
					CommonDialog dlg = (CommonDialog) dialog;
					if (dlg.isOk()) {
						// AddClient is sent for the order's phone. Both success and failure go on
						// to the praise dialog, so the chain of dialogs continues either way.
						AddClient quest = new AddClient(
								bidCargo.getPhone());
						quest.setRequestTag(1);
						httpRequest(quest, new FragmentBase.OnHttpResult() {

							@Override
							public void OnHttpSuccess(int statusCode, Object obj) {
								showToast("已添加");
								showPraiseDialog();
							}

							@Override
							public void OnHttpFailure(int statusCode,
									String content) {
								showToast(content);
								showPraiseDialog();
							}
						});

					} else {
						// 是否支持赞
						showPraiseDialog();
					}
				} else if (dialog.getIntTag() == 2) {
					CommonDialogpriase dlg = (CommonDialogpriase) dialog;
					// 是否支持赞
					if (dlg.yourPoint() == 1) { // 赞
						
						dlg.dismiss();
						praise();

					} else if (dlg.yourPoint() == 0) { // 分享微信
						dlg.dismiss();

						if (AppUtil.canShareWX(getActivity())) {
							getShareMeta(String.valueOf(bidCargo.getOrder_id()));
						} else {
							showToast("哎呀，您好像没有安装微信呐，安装微信才能分享给朋友哦 ^_^");
						}
					}else{
						dlg.dismiss();
						showComplainDialog();
					}
				}
			}
		};

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);

			icon_familiar = rootView.findViewById(R.id.icon_familiar);
			task_start = (TextView) rootView.findViewById(R.id.task_start);
			task_end = (TextView) rootView.findViewById(R.id.task_end);
			cargo_type = (TextView) rootView.findViewById(R.id.cargo_type);
			cargo_amount = (TextView) rootView.findViewById(R.id.cargo_amount);
			task_time = (TextView) rootView.findViewById(R.id.task_time);
			company_name = (TextView) rootView.findViewById(R.id.company_name);
			driver_name = (TextView) rootView.findViewById(R.id.driver_name);
			order_count = (TextView) rootView.findViewById(R.id.order_count);
			zan_count = (TextView) rootView.findViewById(R.id.zan_count);
			btn_tousu=(TextView) rootView.findViewById(R.id.btn_tousu);
			show_cert=rootView.findViewById(R.id.show_cert);
			show_cert_text=rootView.findViewById(R.id.show_cert_text);

			bid_tip_text = (TextView) rootView.findViewById(R.id.bid_tip_text);
			count_down = (TextView) rootView.findViewById(R.id.count_down);
			btn_dial = rootView.findViewById(R.id.btn_dial);

			dial_text = (TextView) rootView.findViewById(R.id.dial_text);
			btn_dial.setOnClickListener(clickListener);
			btn_tousu.setOnClickListener(clickListener);
			show_cert.setOnClickListener(clickListener);
			show_cert_text.setOnClickListener(clickListener);

			// infoWinAdapter and markerListener come from the map base class; they must be
			// attached before onFirmInfo adds a marker.
			aMap.setInfoWindowAdapter(infoWinAdapter);
			aMap.setOnMarkerClickListener(markerListener);

			// A fresh bid needs both the order and the firm info from the intent. It renders them
			// without any network request and starts the countdown at the full timeout.
			if (newBid) {
				if ((firmInfo==null) || bidCargo == null) {
					showToast("数据错误");
				} else {
					onOrderInfo();
					onFirmInfo();

					count_down
							.setText(new StringBuilder()
									.append(XMConfig.phoneCallTimeout())
									.append(" 秒"));
					
					if(firmInfo!=null){
						dial_text.setText("电话联系["+firmInfo.getName()+"]");
					}else{
						dial_text.setText("电话联系");
					}

					// The countdown is measured from this moment, the first display of the screen.
					lastDate = new Date();
					handler.postDelayed(cdRun, 200);
					isCountDown = true;
				}
			}else{
				if(bidCargo==null){
					showToast("数据错误");
				}else{
					// A phone value of 0 is taken to mean the order lacks its details, so the full
					// order is fetched before rendering.
					if(bidCargo.getPhone()==0){
						requestOrderInfo();	
					}else{
						onOrderInfo();
					}
					
					requestFirmInfo();
					
					// Status -1 with bid_status 2 means the call was made and the order awaits the
					// shipper; any other bid_status means the bid timed out, and dialing is
					// disabled.
					if(bidCargo.getOrder_status()==-1){
						if(bidCargo.getBid_status()==2){
							bid_tip_text.setText("抢单已成功，等待货主成交。");
							count_down.setText("等待成交");
						}else{
							bid_tip_text.setText("规定时间内未联系货主，已视为放弃。");
							count_down.setText("已放弃");
							btn_dial.setEnabled(false);
						}
					}
					
					// Status 3 and status 4 also change the screen title and enlarge the countdown
					// label to hold the final state text.
					if(bidCargo.getOrder_status()==3){//交易成功
						this.getMyActivity().setTitle("交易成功");
						bid_tip_text.setText("卖货交易已成功，请做好后续运输服务。");
						count_down.setTextSize(TypedValue.COMPLEX_UNIT_SP,30);
						count_down.setText("已成交");
					}else if(bidCargo.getOrder_status() == 4){//已关闭
						this.getMyActivity().setTitle("已关闭");
						bid_tip_text.setText("货主未在有效时间内成交此订单。");
						count_down.setTextSize(TypedValue.COMPLEX_UNIT_SP,30);
						count_down.setText("已超时关闭");	
					}									
				}
			}
		}

		@Override
		public void onResume() {
			super.onResume();

			// dialed is cleared before anything else, so later resumes do not show the dialogs
			// again or send a second called request.
			if (dialed) {
				dialed = false;

				count_down.setText("等待成交");
				bid_tip_text.setText("抢单已成功，等待货主成交。");

				// The add-client question comes first; its answer leads on to the praise dialog.
				showAddClientDialog();

				setBidCalled();
			} else {
				// onPause removed the pending tick, so it is restarted at once while the countdown
				// is still running.
				if (isCountDown) {
					handler.postDelayed(cdRun, 0);
				}
			}
		}

		@Override
		public void onPause() {
			// Ticks stop while the fragment is paused; onResume restarts them if isCountDown is
			// still set.
			handler.removeCallbacks(cdRun);
			super.onPause();
		}

		/**
		 * Tag 1 routes the answer to the add-client branch of dialogListener.
		 */
		void showAddClientDialog() {
			String tip = "是否将 " + bidCargo.getOrg_name() + " "
					+ bidCargo.getUser_name() + " 加入您的客户列表，以便今后合作？";

			CommonDialog dlg = new CommonDialog();
			dlg.setIntTag(1);
			dlg.setContent(tip);
			dlg.setDialogListener(dialogListener);
			dlg.show(getChildFragmentManager(), "");
		}

		/**
		 * Tag 2 routes the choice to the praise branch of dialogListener.
		 */
		void showPraiseDialog() {
			String tip = " 如果信息不实，请一定要猛戳“踩一下”投诉他哦";

			CommonDialogpriase dlg = new CommonDialogpriase();
			dlg.setIntTag(2);
			dlg.setContent(tip);
			dlg.setDialogListener(dialogListener);
			dlg.show(getChildFragmentManager(), "");
		}

		/**
		 * Sends the praise and, without waiting for its result, starts the WeChat share flow or
		 * shows a toast when WeChat is missing.
		 */
		final void praise() {
			CargoPraise quest = new CargoPraise(bidCargo.getOrder_id());
			quest.setRequestTag(2);
			httpRequest(quest, new FragmentBase.OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object obj) {
					showToast("已赞");
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});

			if (AppUtil.canShareWX(getActivity())) {
				getShareMeta(String.valueOf(bidCargo.getOrder_id()));
			} else {
				showToast("哎呀，您好像没有安装微信呐，安装微信才能分享给朋友哦 ^_^");
			}
		}

		/**
		 * Offers five fixed reasons; only a confirmed dialog sends the chosen reason.
		 */
		final void showComplainDialog() {
			DialogComplain dialogComplain = new DialogComplain();
			ArrayList<String> reasons = new ArrayList<String>();
			reasons.add("不接电话");
			reasons.add("电话关停机");
			reasons.add("态度不好");
			reasons.add("货已订完");
			reasons.add("虚假信息");
			dialogComplain.setReasons(reasons);
			dialogComplain
					.setDialogListener(new DialogBase.DialogListener() {
						public void OnDialogFinish(DialogBase dialog,
								Object obj) {
							DialogComplain dlg = (DialogComplain) dialog;
							if (dlg.isOk()) {
								String reason = dlg.getComplainReason();
								requestCompaint(reason);
							}
						}
					});

			dialogComplain.show(getFragmentManager(), "");
		}

		/**
		 * The complaint targets the order's user_id and order_id, with the chosen reason and a
		 * single space as its description.
		 */
		final void requestCompaint(String reason) {
			Complaint quest = new Complaint(bidCargo.getUser_id(),
					bidCargo.getOrder_id(), reason, " ");
			httpRequest(quest, new FragmentBase.OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object obj) {
					showToast("您的投诉我们已经收到，小秘平台定会严肃处理");
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}

		/**
		 * The loading indicator is hidden on both paths. On success, bidCargo is replaced by the
		 * server's object before it is rendered.
		 */
		void requestOrderInfo(){
			showLoading();
			
			CargoOrderInfo quest=new CargoOrderInfo(bidCargo.getOrder_id());
			httpRequest(quest, new FragmentBase.OnHttpResult() {
				
				@Override
				public void OnHttpSuccess(int statusCode, Object obj) {
					bidCargo=(BidCargoes.BidCargo)obj;
					hideLoading();
					
					onOrderInfo();
				}
				
				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showNetDataError();
					showToast(content);
					hideLoading();
				}
			});
		}
		/**
		 * Fills the order fields from bidCargo. A region code that RegionDb cannot resolve leaves
		 * that label unchanged.
		 */
		void onOrderInfo() {
			Region regionStart=RegionDb.getSingleton().getRegion(bidCargo.getFrom_no());
			Region regionEnd=RegionDb.getSingleton().getRegion(bidCargo.getTo_no());
			
			if(regionStart!=null){
				task_start.setText(regionStart.getDisplayName(true));
			}
			
			if(regionEnd!=null){
				task_end.setText(regionEnd.getDisplayName(true));
			}

			// 货物类型
			
			if(bidCargo.getCargo_type()==1){
				cargo_type.setText("重货");
				cargo_type.setBackgroundResource(R.drawable.rect_frame_orange);
				cargo_type.setTextColor(getResColor(R.color.car_type_color));
				cargo_amount.setText(AppUtil
						.floatToString(bidCargo.getCargo_amount())
						+ "吨");
			}else{
				cargo_type.setText("泡货");
				cargo_type.setBackgroundResource(R.drawable.rect_frame_green);
				cargo_type.setTextColor(getResColor(R.color.car_online_color));
				cargo_amount.setText(AppUtil
						.floatToString(bidCargo.getCargo_amount())
						+ "方");
			}
			task_time.setText(DateUtil.getOrderTime(bidCargo.getOrder_time()));
			company_name.setText(bidCargo.getOrg_name());
			driver_name.setText(bidCargo.getUser_name());

			// This praise count is later replaced by the firm's count in onFirmInfo.
			zan_count.setText(Integer.toString(bidCargo.getPraise_count()));
			// INVISIBLE keeps the icon's layout space, so the row does not shift between the two
			// cases.
			if (bidCargo.getTag() != null && bidCargo.getTag().equals("熟")) {
				icon_familiar.setVisibility(View.VISIBLE);
			} else {
				icon_familiar.setVisibility(View.INVISIBLE);
			}

			// Firm info is requested only if none was passed in or loaded earlier.
			if (firmInfo == null) {
				requestFirmInfo();
			}
		}

		void requestFirmInfo() {
			FirmInfo quest = new FirmInfo(bidCargo.getUser_id());
			quest.setRequestTag(3);
			httpRequest(quest, new FragmentBase.OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object obj) {
					firmInfo = (FirmInfo.FirmInfoData) obj;
					onFirmInfo();
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showNetDataError();
					showToast(content);
				}
			});
		}

		/**
		 * Requires firmInfo to be non-null. When the firm's coordinates pass AppUtil.IsInvalid,
		 * one marker is added with the address as its title, its info window is opened, and the
		 * camera is fitted to it.
		 */
		void onFirmInfo() {
			zan_count.setText(Integer.toString(firmInfo.getPraise_count()));
			order_count.setText(Integer.toString(firmInfo.getOrder_count()));

			showMe();

			LatLng ll = new LatLng(firmInfo.getOrg_lat(), firmInfo.getOrg_lon());

			if (!AppUtil.IsInvalid(ll)) {

				MarkerOptions mo = new MarkerOptions();
				mo.title(firmInfo.getOrg_address());

				mo.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.marker_zhuanxian_online));
				mo.position(ll);

				Marker marker = aMap.addMarker(mo);
				marker.showInfoWindow();

				ArrayList<Marker> markers = new ArrayList<Marker>();
				markers.add(marker);
				updateCamera(markers);
			}
		}

		/**
		 * On success, bid_status is set to 2 locally, which stops later dial clicks from arming
		 * dialed, and the order_id is broadcast so other screens can update.
		 */
		void setBidCalled() {
			CargoBidCalled quest = new CargoBidCalled(bidCargo.getOrder_id());
			quest.setRequestTag(4);
			httpRequest(quest, new FragmentBase.OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object obj) {
					bidCargo.setBid_status(2);
					Intent it = new Intent("com.evbefen.xiaomi.bid_called");
					it.putExtra("order_id", bidCargo.getOrder_id());
					sendBroadcast(it);
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}

		final void getShareMeta(final String recordId) {

			ShareMeta quest = new ShareMeta("BidCall", recordId);
			quest.setRequestTag(100);
			quest.cancelWhenDestry = false;
			httpRequest(quest, new FragmentBase.OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object obj) {
					Log.v("xiaomi", "sssss");
					share(recordId, (ShareMeta.ShareMetaData) obj);
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}

		/**
		 * The thumbnail is the Base64 picture from the metadata, or the app logo when none is
		 * given. The message goes to the WeChat timeline scene, and the transaction "bid:" plus
		 * recordId identifies this request. A toast reports failure only when sendReq returns
		 * false.
		 */
		final void share(String recordId, ShareMeta.ShareMetaData meta) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = meta.getUrl();
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = meta.getTitle();
			msg.description = meta.getDescription();

			if (TextUtils.isEmpty(meta.getPic())) {
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
				msg.thumbData = ImageUtil.bmpToByteArray(thumb, true);
			} else {
				msg.thumbData = AppUtil.decodeBASE64(meta.getPic());
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = "bid:" + recordId;
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;

			IWXAPI wxapi = CoreData.sharedInstance().getWXAPI();
			if (!wxapi.sendReq(req)) {
				AppUtil.toast(getActivity(), "分享失败");
			}
		}
	}

	BidSuccessFragment fg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the fragment loads so show() can find this instance and finish it for a
		// repeated order.
		BidCargoSuccessActivity.bidCargoSuccessActivity = this;

		addNavTitle("抢单成功");

		fg = new BidSuccessFragment();
		// When the firmInfo extra is absent, firmInfo stays null and newBid stays false, which
		// selects the older-bid path in init.
		fg.bidCargo = JSON.parseObject(getIntent().getStringExtra("bidCargo"),
				BidCargoes.BidCargo.class);
		fg.firmInfo = JSON.parseObject(getIntent().getStringExtra("firmInfo"),
				FirmInfo.FirmInfoData.class);

		if (fg.firmInfo != null) {
			fg.newBid = true;
		}

		loadFragment(fg);
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points here, and drops the fragment
		// reference.
		if (BidCargoSuccessActivity.bidCargoSuccessActivity == this) {
			BidCargoSuccessActivity.bidCargoSuccessActivity = null;
		}
		fg = null;
		super.onDestroy();
	}

}
