/*
 * Shows the line carrier that bid on the user's cargo order and walks the user to a confirmed
 * deal. The activity reads the bid from its intent as JSON and passes it, with the order id and
 * the new and push flags, to the fragment it hosts; its title bar's confirm button calls the
 * fragment's acceptBid. The fragment loads the bidder's firm details and map marker, counts down
 * before the call button is enabled, and tracks phone calls to ask whether a deal was reached.
 * Accepting leads to a praise dialog, then a red envelope or a WeChat timeline share, and finally
 * to the firm detail page, which closes this screen.
 */
package com.evbefen.xiaomi.cargoes;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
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
import com.evbefen.xiaomi.base.DialogBase.DialogListener;
import com.evbefen.xiaomi.base.MapFragmentBase;
import com.evbefen.xiaomi.common.ComplaintActivity;
import com.evbefen.xiaomi.dialog.CommonDialog;
import com.evbefen.xiaomi.dialog.ImagePagerDialog;
import com.evbefen.xiaomi.protocol.AcceptBid;
import com.evbefen.xiaomi.protocol.ActDaily.ActDailyData;
import com.evbefen.xiaomi.protocol.BidIsCalled;
import com.evbefen.xiaomi.protocol.BidIsCalled.BidIsCalledData;
import com.evbefen.xiaomi.protocol.BidPraise;
import com.evbefen.xiaomi.protocol.FirmInfo;
import com.evbefen.xiaomi.protocol.FirmInfo.FirmInfoData;
import com.evbefen.xiaomi.protocol.NewCargoBid.CargoBidInfo;
import com.evbefen.xiaomi.protocol.RedbagReq;
import com.evbefen.xiaomi.protocol.ShareMeta;
import com.evbefen.xiaomi.protocol.ShareMeta.ShareMetaData;
import com.evbefen.xiaomi.redbag.Redbag;
import com.evbefen.xiaomi.social.FirmDetailActivity;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.ImageUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.Date;

/**
 * 出货　－　等待专线
 * 
 */
public class WaitZhuanXianActivity extends ActivityBase {

	/**
	 * Set in onCreate and cleared in onDestroy, so the getter returns null whenever no instance is
	 * alive.
	 */
	static WaitZhuanXianActivity waitZhuanXianActivity;
	CargoBidInfo bidInfo;
	WaitDriverFragment fg;

	public static WaitZhuanXianActivity getWaitZhuanXianActivity() {
		return waitZhuanXianActivity;
	}

	/**
	 * Serializes the bid with fastjson under the key "bidInfoJson", which onCreate parses back
	 * into a CargoBidInfo, so both sides must keep the same key and type.
	 */
	public static void show(Context ctx, CargoBidInfo bidInfo, boolean isNew,
			int ordId) {
		String json = JSON.toJSONString(bidInfo);
		Intent it = new Intent(ctx, WaitZhuanXianActivity.class);
		it.putExtra("bidInfoJson", json);
		it.putExtra("newBid", isNew);
		it.putExtra("orderId", ordId);
		ctx.startActivity(it);
	}

	/**
	 * Takes bid JSON that is already serialized. The new-task flag lets a non-activity context
	 * start the activity. No order id is passed, so the fragment's orderId falls back to 0; both
	 * flags are true, so the countdown runs and the tip is spoken.
	 */
	public static void showPush(Context ctx, String bidJson) {
		Intent it = new Intent(ctx, WaitZhuanXianActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra("bidInfoJson", bidJson);
		it.putExtra("isPush", true);
		it.putExtra("newBid", true);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		waitZhuanXianActivity = this;
		addWaitBidTitle("专线联系您");
		String json = this.getIntent().getStringExtra("bidInfoJson");
		bidInfo = JSON.parseObject(json, CargoBidInfo.class);
		// The bid and flags are assigned before the fragment is loaded because its init reads
		// bidInfo, newBid and isPush when its view is created.
		fg = new WaitDriverFragment();
		fg.bidInfo = bidInfo;
		fg.orderId = this.getIntent().getIntExtra("orderId", 0);
		fg.newBid = this.getIntent().getBooleanExtra("newBid", false);
		fg.isPush = this.getIntent().getBooleanExtra("isPush", false);
		loadFragment(fg);
	}

	/**
	 * Inflates a custom title bar into titleGroup; the back arrow only finishes the activity,
	 * while the right-hand text forwards to the fragment's acceptBid, so it depends on fg still
	 * being set when tapped.
	 */
	public void addWaitBidTitle(String title) {
		ViewGroup titleView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.title_wait_bid, null);
		ImageView backView = (ImageView) titleView.findViewById(R.id.title_left);
		TextView textView = (TextView) titleView.findViewById(R.id.title_text);
		TextView rightView = (TextView) titleView.findViewById(R.id.title_right);
		textView.setText(title);
		rightView.setText("确认成交");
		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fg.acceptBid();
			}
		});
		this.titleGroup.addView(titleView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onDestroy() {
		waitZhuanXianActivity = null;
		fg = null;
		super.onDestroy();
	}

	/**
	 * Holds all the per-bid state: bidInfo from the activity, tdd once the firm info request
	 * succeeds, and the countdown and call flags that decide when the deal-intent dialog appears.
	 */
	public static class WaitDriverFragment extends MapFragmentBase {
		View show_cert_text;
		TextView run_cities, contact_man;
		TextView cargo_type, cargo_amount;
		TextView company_name, order_count, zan_count, call_truck_text;
		View show_cert, call_truck;
		View is_familiar;
		TextView btn_tousu;

		boolean newBid;
		boolean isPush;
		/**
		 * Moment the countdown started; cdRun measures elapsed time from it.
		 */
		Date lastDate;
		int orderId;
		/**
		 * Number of the last ringing call; onResume clears it and shows the deal-intent dialog
		 * once.
		 */
		String incomingCall;
		/**
		 * Set when the user taps the call button, so that returning from the dialer shows the
		 * deal-intent dialog once in onResume.
		 */
		boolean dialed;

		CargoBidInfo bidInfo;
		FirmInfoData tdd;
		Handler handler = new Handler();
		/**
		 * Reposts itself every 200 ms and shows the seconds left. Example: a timeout of 60 and
		 * 45.7 s elapsed give 45 by integer division, so remain is 15. When remain reaches 0 or
		 * less it enables the call button and asks the server whether the carrier called, which
		 * picks the next dialog.
		 */
		Runnable cdRun = new Runnable() {
			public void run() {
				Date dt = new Date();
				long elapse = (dt.getTime() - lastDate.getTime()) / 1000;
				int remain = XMConfig.phoneCallTimeout() - (int) elapse;
				if (remain <= 0) {
					call_truck_text.setText("拨打电话");
					call_truck.setEnabled(true);
					checkIsCalled();
				} else {
					call_truck_text.setText("等待专线联系(" + remain + " 秒)");
					handler.postDelayed(cdRun, 200);
				}
			};
		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_wait_zhuanxian);
			this.init(savedInstanceState);

			// The content stays hidden until the firm info request succeeds, where showMe is
			// called; a failed request only toasts.
			hideMe();
			requestZhuanxianDetail();

			TelephonyManager tm = (TelephonyManager) this.getActivity()
					.getSystemService(Service.TELEPHONY_SERVICE);
			// Call-state events feed phoneListener for as long as the fragment lives; onDestroy
			// unregisters it with LISTEN_NONE.
			tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
			return this.rootView;
		}

		@Override
		public void onDestroy() {
			// Removing the callback stops the countdown so it cannot run checkIsCalled after
			// destruction; the null handler is what phoneListener checks for.
			if (handler != null) {
				handler.removeCallbacks(cdRun);
				handler = null;
			}
			TelephonyManager tm = (TelephonyManager) this.getActivity()
					.getSystemService(Service.TELEPHONY_SERVICE);
			tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			super.onDestroy();
		}

		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);

			show_cert_text = rootView.findViewById(R.id.show_cert_text);

			show_cert = rootView.findViewById(R.id.show_cert);
			contact_man = (TextView) rootView.findViewById(R.id.contact_man);
			cargo_type = (TextView) rootView.findViewById(R.id.cargo_type);
			cargo_amount = (TextView) rootView.findViewById(R.id.cargo_amount);
			company_name = (TextView) rootView.findViewById(R.id.company_name);

			run_cities = (TextView) rootView.findViewById(R.id.run_cities);

			order_count = (TextView) rootView.findViewById(R.id.order_count);
			zan_count = (TextView) rootView.findViewById(R.id.zan_count);
			btn_tousu = (TextView) rootView.findViewById(R.id.btn_tousu);
			call_truck = rootView.findViewById(R.id.call_truck);
			call_truck_text = (TextView) rootView
					.findViewById(R.id.call_truck_text);

			is_familiar = rootView.findViewById(R.id.is_familiar);

			show_cert_text.setOnClickListener(clickListener);
			show_cert.setOnClickListener(clickListener);
			btn_tousu.setOnClickListener(clickListener);
			call_truck.setOnClickListener(clickListener);
			aMap.setInfoWindowAdapter(infoWinAdapter);
			aMap.setOnMarkerClickListener(markerListener);

			// A fresh bid announces the carrier, disables the call button and starts the
			// countdown, speaking the tip only when opened from a push; an older bid enables the
			// call button at once.
			if (this.newBid) {
				String tip = "您的卖货订单已被专线" + bidInfo.getBidder_org() + "抢单";
				if (this.isPush)
					speak(tip, null);
				this.showToast(tip);
				call_truck.setEnabled(false);
				lastDate = new Date();
				handler.postDelayed(this.cdRun, 200);
			} else {
				call_truck_text.setText("拨打电话");
				call_truck.setEnabled(true);
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			// Returning from a call, either received or dialed by the user, asks whether a deal
			// was reached; each flag is cleared before the dialog so it shows once per call.
			if (!TextUtils.isEmpty(incomingCall)) {
				this.incomingCall = "";
				this.showTipDialog();
			}
			if (this.dialed) {
				this.dialed = false;
				this.showTipDialog();
			}
		}

		@Override
		protected void onBroadcastReceiverListener(Context context, Intent intent) {
			super.onBroadcastReceiverListener(context, intent);
			try {
				// showTruckInfo sends this action, so every screen listening for it closes once
				// the deal flow finishes.
				if ("com.evbefen.xiaomi.bid_finish".equals(intent.getAction())) {
					this.getActivity().finish();
				}
			} catch (Exception e) {
			}
		}

		@Override
		protected void refresh() {
			requestZhuanxianDetail();
		}

		/**
		 * Fetches the bidder's firm by bidder id; refresh repeats the same request. Nothing is
		 * sent when bidInfo is null.
		 */
		void requestZhuanxianDetail() {
			if (bidInfo != null) {
				FirmInfo req = new FirmInfo(bidInfo.getBidder_id());
				httpRequest(req, new OnHttpResult() {

					@Override
					public void OnHttpSuccess(int requestCode, Object data) {
						showMe();
						Log.v("xiaomi", "success");
						onFirmInfoDetail((FirmInfoData) data);
					}

					@Override
					public void OnHttpFailure(int requestCode, String msg) {
						showToast(msg);
					}
				});
			}
		}

		/**
		 * Fills the views from the firm data and keeps it in tdd for the certificate and complaint
		 * clicks. Cities are shown only for user type 2, the familiar badge only for friends, and
		 * the marker only for a valid location, with its snippet falling back to the firm name
		 * when the address is empty; the marker's one-item list drives the camera update.
		 */
		public void onFirmInfoDetail(FirmInfoData fid) {
			tdd = fid;
			company_name.setText(tdd.getOrg_name());

			contact_man.setText(tdd.getName());

			if (tdd.getUser_type() == 2)
				run_cities
						.setText(AppUtil.scopeNamesToString(tdd
								.getBiz_scope_names()));

			order_count.setText(Integer.toString(tdd.getBid_count()));
			zan_count.setText(Integer.toString(tdd.getPraise_count()));

			if (tdd.isIs_friend())
				is_familiar.setVisibility(View.VISIBLE);
			// 图标
			LatLng loc = new LatLng(tdd.getOrg_lat(), tdd.getOrg_lon());
			if (!AppUtil.IsInvalid(loc)) {
				MarkerOptions mo = new MarkerOptions();
				if (TextUtils.isEmpty(tdd.getOrg_address()))
					mo.snippet(tdd.getOrg_name());
				else
					mo.snippet(tdd.getOrg_address());
				mo.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.marker_zhuanxian_online));
				mo.position(loc);
				Marker marker = aMap.addMarker(mo);
				marker.showInfoWindow();
				ArrayList<Marker> markList = new ArrayList<Marker>();
				markList.add(marker);
				updateCamera(markList);
			}
		}

		// 确认成交
		public void acceptBid() {
			// Stops the countdown first so it cannot later raise a called or released dialog over
			// the accepted deal; success moves on to the praise dialog.
			handler.removeCallbacks(cdRun);
			if (bidInfo != null) {
				AcceptBid req = new AcceptBid(bidInfo.getBid_id(),
						bidInfo.getBid_time());
				req.setRequestTag(2);
				httpRequest(req, new OnHttpResult() {

					@Override
					public void OnHttpSuccess(int requestCode, Object data) {
						showSuccessDialog();
					}

					@Override
					public void OnHttpFailure(int requestCode, String msg) {
						showToast(msg);
					}
				});
			}
		}

		// 点赞
		public void praise() {
			if (bidInfo != null) {
				BidPraise req = new BidPraise(bidInfo.getBid_id());
				req.setRequestTag(3);
				httpRequest(req, new OnHttpResult() {

					@Override
					public void OnHttpSuccess(int requestCode, Object data) {
					}

					@Override
					public void OnHttpFailure(int requestCode, String msg) {
						showToast(msg);
					}
				});
			}
		}

		// 查询电话是否拨过
		public void checkIsCalled() {
			// The server's answer chooses the dialog: if the carrier called, ask about a deal (tag
			// 1); otherwise tell the user the carrier gave up (tag 0).
			if (bidInfo != null) {
				BidIsCalled req = new BidIsCalled(bidInfo.getBid_id());
				req.setRequestTag(4);
				httpRequest(req, new OnHttpResult() {

					@Override
					public void OnHttpSuccess(int requestCode, Object data) {
						BidIsCalledData bc = (BidIsCalledData) data;
						if (bc.isIscall())
							showTipDialog();
						else
							showReleasedDialog();
					}

					@Override
					public void OnHttpFailure(int requestCode, String msg) {
						showToast(msg);
					}
				});
			}
		}

		void showReleasedDialog() {
			if (bidInfo != null) {
				CommonDialog dialog = new CommonDialog();
				String content = "专线［" + bidInfo.getBidder_name()
						+ "］放弃跟您联系，您可以给他打个电话或再等其他专线抢单。";
				// Tag 0 is ignored by dialogListener, and with the left button hidden this dialog
				// only informs.
				dialog.setIntTag(0);
				dialog.setContent(content);
				dialog.hideLeft(true);
				dialog.setRight("确定");
				dialog.setDialogListener(dialogListener);
				dialog.show(getFragmentManager(), null);
			}
		}

		void showTipDialog() {
			if (bidInfo != null) {
				CommonDialog dialog = new CommonDialog();
				String content = "和［" + bidInfo.getBidder_name() + "］是否达成成交意向？";
				dialog.setContent(content);
				dialog.setLeft("再看看");
				dialog.setRight("成交");
				// Tag 1: the right button, when it reports OK, accepts the bid.
				dialog.setIntTag(1);
				dialog.setDialogListener(dialogListener);
				dialog.show(getFragmentManager(), null);
			}
		}

		void showSuccessDialog() {
			if (bidInfo != null) {
				CommonDialog dialog = new CommonDialog();
				String content = "订单已成交！";
				dialog.setContent(content);
				dialog.setContent2("[" + bidInfo.getBidder_name() + "]态度还好吧？");
				dialog.setLeft("一般般");
				dialog.setRight("赞他一下");
				// Tag 2 leads to optional praise and then the reward or share step.
				dialog.setIntTag(2);
				dialog.setDialogListener(dialogListener);
				dialog.show(getFragmentManager(), null);
			}
		}

		/**
		 * Requests the deal reward for this bid. Without one the deal is offered for sharing; a
		 * failure goes straight on to the firm detail page.
		 */
		void onRedbag() {
			// The bid id, as a string, serves as the record id of the deal reward request.
			RedbagReq req = new RedbagReq("DealEarn", Integer.toString(bidInfo
					.getBid_id()));
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int requestCode, Object data) {
					Log.v("xiaomi", "sssss");
					ActDailyData obj = (ActDailyData) data;
					if (obj != null) {
						// The Redbag is built only for what its constructor does; the reference is
						// not used afterwards.
						@SuppressWarnings("unused")
						Redbag rb = new Redbag(getFragmentManager(), obj,
								getActivity(), bidInfo.getBid_id());
					} else
						getShareMeta(Integer.toString(bidInfo.getBid_id()));
				}

				@Override
				public void OnHttpFailure(int requestCode, String msg) {
					showToast(msg);
					showTruckInfo();
				}
			});
		}

		void showTruckInfo() {
			// The broadcast is sent before opening the firm detail page, so screens listening for
			// it close, and this activity is also finished directly.
			sendBroadcast("com.evbefen.xiaomi.bid_finish");

			FirmDetailActivity.show(getActivity(), bidInfo.getBidder_id(),
					false);
			getActivity().finish();
		}

		final void getShareMeta(final String recordId) {
			ShareMeta req = new ShareMeta("DealEarn", recordId);
			req.setRequestTag(100);
			req.cancelWhenDestry = false;
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int requestCode, final Object data) {
					Log.v("xiaomi", "sssss");
					share(recordId, (ShareMetaData) data);
				}

				@Override
				public void OnHttpFailure(int requestCode, String msg) {
					showToast(msg);
					showTruckInfo();
				}
			});
		}

		final void share(final String recordId, final ShareMetaData meta) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = meta.getUrl();
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = meta.getTitle();
			msg.description = meta.getDescription();
			// Without a picture from the server the app logo is encoded as the thumbnail;
			// otherwise the Base64 picture is decoded into the thumbnail bytes.
			if (TextUtils.isEmpty(meta.getPic())) {
				Bitmap thumb = BitmapFactory.decodeResource(this.getResources(),
						R.drawable.logo);
				msg.thumbData = ImageUtil.bmpToByteArray(thumb, true);
			} else {
				msg.thumbData = AppUtil.decodeBASE64(meta.getPic());
			}
			Req req = new Req();
			// The transaction tags the request with the record id, for example "order:42" for bid
			// 42, and the scene posts to the WeChat timeline.
			req.transaction = "order:" + recordId;
			req.message = msg;
			req.scene = Req.WXSceneTimeline;
			IWXAPI wxapi = CoreData.sharedInstance().getWXAPI();
			// A rejected send is toasted; either way the firm page follows.
			if (!wxapi.sendReq(req)) {
				AppUtil.toast(this.getActivity(), "分享失败");
			}
			showTruckInfo();
		}

		final DialogListener dialogListener = new DialogListener() {

			@Override
			public void OnDialogFinish(DialogBase dialog, Object data) {
				// Each dialog set its int tag before showing, and that tag alone decides the
				// action here: 0 info, 1 deal intent, 2 praise.
				CommonDialog dlg = (CommonDialog) dialog;
				if (dlg.getIntTag() == 0) {
					// do nothing.
				} else if (dlg.getIntTag() == 1) { // 确认成交
					if (dlg.isOk())
						acceptBid();
				} else if (dlg.getIntTag() == 2) { // 点赞
					// The red envelope (or, without one, the share) follows either choice; only the
					// praise depends on it.
					if (dlg.isOk())
						praise();
					if (AppUtil.canShareWX(getActivity())) {
						onRedbag();
					} else {
						showToast("哎呀，您好像没有安装微信呐，安装微信才能分享给朋友哦 ^_^");
						showTruckInfo();
					}
				}
			}
		};

		final OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 看证书
				if (v.getId() == R.id.show_cert
						|| v.getId() == R.id.show_cert_text) {
					// Both certificate image URLs from the loaded firm info are shown in a paging
					// image dialog.
					ImagePagerDialog dlg = new ImagePagerDialog();
					ArrayList<String> urls = new ArrayList<String>();
					urls.add(tdd.getCertimg1());
					urls.add(tdd.getCertimg2());
					dlg.setImageUrls(urls);
					dlg.show(getFragmentManager(), "");
				}
				// 拨打电话：
				if (v.getId() == R.id.call_truck) {
					// The flag is set before dialing so onResume, after the call, asks about the
					// deal.
					dialed = true;
					dialPhone(bidInfo.getBidder_phone());
				}
				// 投诉TA
				if (v.getId() == R.id.btn_tousu) {
					ComplaintActivity.show(getActivity(), tdd.getId(),
							tdd.getName());
				}
			}
		};

		PhoneStateListener phoneListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE: // 空闲状态
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK: // 摘机
					break;
				case TelephonyManager.CALL_STATE_RINGING: // 响铃
					// A ringing call keeps its number for onResume and stops the countdown, so the
					// deal-intent dialog comes from the call rather than from the timeout check.
					incomingCall = incomingNumber;
					// handler is null after onDestroy, and a call-state change may still arrive
					// then, so it must check before use.
					if (handler != null)
						handler.removeCallbacks(cdRun);
					break;
				default:
					break;
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
	}

}
