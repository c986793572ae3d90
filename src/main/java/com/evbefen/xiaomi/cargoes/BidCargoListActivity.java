/*
 * Shows a paged list of cargo orders open for bidding, announces pushed new orders by speech and
 * an optional voice recording, and lets the user bid on an order. Launch intents carry either an
 * "order" JSON text or a "refresh" flag, and the activity forwards them to its single fragment.
 * The fragment pages orders from the server, keeps a five-second countdown for each pushed order
 * before it can be bid on, and asks for the status of recent orders every ten seconds. State
 * shared across these paths is count (-1 until the first page arrives), the countdown list
 * newCDOrders, the speech queue speakOrders and the order being spoken, speakOrder. Orders pushed
 * before the first page arrives are only queued, and the first page's handler starts their speech
 * and countdowns.
 */
package com.evbefen.xiaomi.cargoes;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.BidCargoes;
import com.evbefen.xiaomi.protocol.BidCargoes.BidCargo;
import com.evbefen.xiaomi.protocol.BidCargoes.BidCargoesData;
import com.evbefen.xiaomi.protocol.CargoBid;
import com.evbefen.xiaomi.protocol.FirmInfo.FirmInfoData;
import com.evbefen.xiaomi.protocol.RefreshCargoStatus;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.util.FileDownloadManager;
import com.evbefen.xiaomi.util.FileDownloadManager.DownloadListener;
import com.evbefen.xiaomi.util.FileUtil;
import com.evbefen.xiaomi.util.NumberToCN;
import com.evbefen.xiaomi.util.SoundUtil;
import com.evbefen.xiaomi.util.SpeakManager;
import com.evbefen.xiaomi.util.SpeakManager.SpeakDelegate;
import com.evbefen.xiaomi.util.sound.AudioRecorder;
import com.evbefen.xiaomi.view.PlayVoiceView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map.Entry;

public class BidCargoListActivity extends ActivityBase {

	BidListFragment fg;

	/**
	 * Plain launch with no extras, so handleNewOrder finds no order and the fragment only loads
	 * its first page.
	 */
	public static void show(Context ctx) {
		Intent it = new Intent(ctx, BidCargoListActivity.class);
		ctx.startActivity(it);
	}

	/**
	 * order is the JSON text of one BidCargo; FLAG_ACTIVITY_NEW_TASK lets a non-activity context
	 * start the screen.
	 */
	public static void showNewOrder(Context ctx, String order) {
		Intent it = new Intent(ctx, BidCargoListActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra("order", order);
		ctx.startActivity(it);
	}

	/**
	 * The refresh extra makes onNewIntent reload the list from its first page instead of reading
	 * an order.
	 */
	public static void showRefresh(Context ctx) {
		Intent it = new Intent(ctx, BidCargoListActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra("refresh", true);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addMyTitle();

		fg = new BidListFragment();
		loadFragment(fg);

		// fg must exist before this call, because handleNewOrder forwards the parsed order to it.
		handleNewOrder();
	}

	@Override
	public void onDestroy() {
		fg = null;
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent replaces the stored intent, so handleNewOrder reads the order from this intent
		// rather than from the one that created the activity.
		setIntent(intent);

		boolean refresh = intent.getBooleanExtra("refresh", false);
		if (refresh) {
			// count is still -1 while the first page is pending, so an early refresh is ignored;
			// otherwise the list is emptied and count reset to 0, which keeps pushed orders going
			// to the top.
			if (fg.count >= 0) {
				fg.count = 0;
				fg.adapter.clear();
				// onBidList removes the footer once no more pages remain, so it must be added back
				// before paging restarts.
				if (fg.list_view.getFooterViewsCount() == 0) {
					fg.list_view.addFooterView(fg.loadMore);
				}
				fg.requestBidList();
			}
		} else {
			handleNewOrder();
		}
	}

	void handleNewOrder() {
		String content = getIntent().getStringExtra("order");
		BidCargo order = JSON.parseObject(content, BidCargo.class);
		// Only an order that parsed to a non-null object is passed to the fragment.
		if (order != null) {
			fg.handleNewOrder(order);
		}
	}

	public void addMyTitle() {
		ViewGroup titleView = (ViewGroup) getLayoutInflater().inflate(R.layout.title_text_text, null);

		ImageView backView = (ImageView) titleView.findViewById(R.id.title_left);
		TextView textView = (TextView) titleView.findViewById(R.id.title_text);
		TextView title_right = (TextView) titleView.findViewById(R.id.title_right);
		textView.setText("抢货");
		title_right.setText("听单设置");

		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The settings screen needs a logged-in profile; without one only a toast is
				// shown.
				if (CoreData.sharedInstance().getProfileData() != null) {
					Intent it = new Intent(BidCargoListActivity.this, BidSettingActivity.class);
					startActivity(it);
				} else {
					AppUtil.toast("请先登录");
				}

			}
		});

		// -1 is MATCH_PARENT, so the title view fills titleGroup in both directions.
		titleGroup.addView(titleView, -1, -1);
	}

	public static class NotificationBodyList {
		public int notificationId;
		public String body;
	}

	public static class BidListFragment extends FragmentBase {
		AudioRecorder audioRecorder;
		ListView list_view;

		BidCargo bidOrder;

		View loadMore;
		boolean loading;

		/**
		 * One countdown per pushed order: cdDown starts at 5 seconds, and a startMs of 0 means the
		 * countdown has not started, so cdRun leaves it at 5.
		 */
		public class CDOrder {
			public CDOrder(int orderId) {
				super();
				this.orderId = orderId;
			}

			public int orderId;
			public int cdDown = 5;
			public long startMs;
		}

		/**
		 * Every field is set again on each call because list cells are recycled; if inflation
		 * fails, null is returned for that row.
		 */
		AdapterBase<BidCargo> adapter = new AdapterBase<BidCargo>() {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					try {
						view = LayoutInflater.from(getActivity()).inflate(R.layout.cell_bid_cargo_list, null);
					} catch (Exception e) {
						return null;
					}

				}
				BidCargo bid = adapter.getItem(position);
				View hilight_frame = view.findViewById(R.id.hilight_frame);
				TextView task_start = (TextView) view.findViewById(R.id.task_start);
				TextView task_end = (TextView) view.findViewById(R.id.task_end);
				TextView company_name = (TextView) view.findViewById(R.id.company_name);
				TextView huozhu_position = (TextView) view.findViewById(R.id.huozhu_position);
				TextView cargo_type = (TextView) view.findViewById(R.id.cargo_type);
				TextView cargo_amount = (TextView) view.findViewById(R.id.cargo_amount);
				TextView zan_count = (TextView) view.findViewById(R.id.zan_count);
				final TextView mibi_tip = (TextView) view.findViewById(R.id.mibi_tip);
				TextView order_time = (TextView) view.findViewById(R.id.order_time);
				TextView bid_text = (TextView) view.findViewById(R.id.bid_text);
				TextView bid_passed = (TextView) view.findViewById(R.id.bid_passed);
				TextView bid_bided = (TextView) view.findViewById(R.id.bid_bided);
				TextView message = (TextView) view.findViewById(R.id.message);
				final PlayVoiceView play_voice = (PlayVoiceView) view.findViewById(R.id.play_voice);
				View bid_circle = view.findViewById(R.id.bid_circle);
				View icon_familiar = view.findViewById(R.id.icon_familiar);
				hilight_frame.setVisibility(View.GONE);
				// Highlights the cell of the order currently being announced; it is hidden first
				// so recycled cells lose an old highlight.
				if (speakOrder != null && bid.getOrder_id() == speakOrder.getOrder_id()) {
					hilight_frame.setVisibility(View.VISIBLE);
				}
				// When a region number is not found, the label is left unchanged.
				Region regionStart = RegionDb.getSingleton().getRegion(bid.getFrom_no());
				Region regionEnd = RegionDb.getSingleton().getRegion(bid.getTo_no());
				if (regionStart != null) {
					task_start.setText(regionStart.getDisplayName(true));
				}
				if (regionEnd != null) {
					task_end.setText(regionEnd.getDisplayName(true));
				}
				huozhu_position.setText(bid.getPoi_district());
				if (bid.getMibi_count() > 0) {
					mibi_tip.setText("+" + bid.getMibi_count() + " 蜜币");
					mibi_tip.setVisibility(View.VISIBLE);
				} else {
					// Here the tip is hidden, and the other branch sets it visible again, so a
					// recycled cell shows the tip whenever its order has a bonus.
					mibi_tip.setVisibility(View.INVISIBLE);
				}

				company_name.setText(bid.getOrg_name());
				zan_count.setText(Integer.toString(bid.getPraise_count()));
				order_time.setText(DateUtil.HMFromUTC(bid.getOrder_time()));

				// Cargo type 1 gets the orange frame and the 吨 unit; any other value gets the
				// green frame and the 方 unit.
				if (bid.getCargo_type() == 1) {
					cargo_type.setText("重货");
					cargo_type.setBackgroundResource(R.drawable.rect_frame_orange);
					cargo_type.setTextColor(getResColor(R.color.car_type_color));
					cargo_amount.setText(AppUtil.floatToString(bid.getCargo_amount()) + "吨");
				} else {
					cargo_type.setText("泡货");
					cargo_type.setBackgroundResource(R.drawable.rect_frame_green);
					cargo_type.setTextColor(getResColor(R.color.car_online_color));
					cargo_amount.setText(AppUtil.floatToString(bid.getCargo_amount()) + "方");
				}
				// Orders still counting down are shown as biddable
				int orderStatus = bid.getOrder_status();
				// A matching countdown entry overrides the server status with 1, so the cell shows
				// the countdown digit rather than a status label.
				for (int i = 0; i < newCDOrders.size(); ++i) {
					CDOrder co = newCDOrders.get(i);
					if (co.orderId == bid.getOrder_id()) {
						orderStatus = 1;
						break;
					}
				}

				// The order is stored as the view's tag, so the click reads the order the cell
				// shows now rather than the one it showed when the listener was made.
				if (!TextUtils.isEmpty(bid.getVoice_name())) {
					play_voice.setVoice_duration(bid.getVoice_duration());
					message.setText(bid.getOrg_name() + ":");
					play_voice.setVisibility(View.VISIBLE);
					play_voice.setTag(bid);
					play_voice.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							BidCargo order = (BidCargo) v.getTag();
							play_voice.downLoad2Play(order.getVoice_name());
						}
					});
				} else {
					message.setText(bid.getOrg_name() + ":" + bid.getMsg());
					play_voice.setVisibility(View.GONE);
				}

				// All four status views are hidden first, then only the one for orderStatus is
				// shown; a status outside 1, -1, 2, 3 and 4 shows none.
				bid_circle.setVisibility(View.INVISIBLE);
				bid_text.setVisibility(View.INVISIBLE);
				bid_passed.setVisibility(View.INVISIBLE);
				bid_bided.setVisibility(View.INVISIBLE);

				// With a running countdown the circle shows the seconds left and is disabled; for
				// example, 1.8 s after the start, cdDown is 5 - 1 = 4.
				if (orderStatus == 1) {
					mibi_tip.setBackgroundResource(R.drawable.mibi_tip_orange);
					bid_circle.setVisibility(View.VISIBLE);
					bid_text.setVisibility(View.VISIBLE);
					bid_text.setText("抢");
					bid_circle.setEnabled(true);
					for (int i = 0; i < newCDOrders.size(); ++i) {
						CDOrder co = newCDOrders.get(i);
						if (co.orderId == bid.getOrder_id()) {
							bid_text.setText(Integer.toString(co.cdDown));
							bid_circle.setEnabled(false);
							break;
						}
					}
				} else if (orderStatus == -1) {
					mibi_tip.setBackgroundResource(R.drawable.mibi_tip_orange);
					bid_bided.setVisibility(View.VISIBLE);
					bid_bided.setText("已抢过");
				} else if (orderStatus == 2) {
					mibi_tip.setBackgroundResource(R.drawable.mibi_tip_gray);
					bid_passed.setVisibility(View.VISIBLE);
					bid_passed.setText("被抢了");
				} else if (orderStatus == 3) {
					mibi_tip.setBackgroundResource(R.drawable.mibi_tip_orange);
					bid_bided.setVisibility(View.VISIBLE);
					bid_bided.setText("已成交");
				} else if (orderStatus == 4) {
					mibi_tip.setBackgroundResource(R.drawable.mibi_tip_gray);
					bid_passed.setVisibility(View.VISIBLE);
					bid_passed.setText("已过期");
				}
				if (bid.getTag() != null && bid.getTag().equals("熟")) {
					icon_familiar.setVisibility(View.VISIBLE);
				} else {
					icon_familiar.setVisibility(View.INVISIBLE);
				}

				// The click checks the order's stored status again, so an order that a status poll
				// moved away from 1 is not bid on even before its cell redraws.
				bid_circle.setTag(bid);
				bid_circle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						BidCargo order = (BidCargo) v.getTag();
						if (order.getOrder_status() == 1) {
							requestBid(order);
						}
					}
				});
				return view;
			}
		};

		/**
		 * -1 until the first page arrives, then the count the server last returned; a value of 0
		 * means no more pages.
		 */
		int count = -1;
		ArrayList<CDOrder> newCDOrders = new ArrayList<BidListFragment.CDOrder>();
		/**
		 * Null whenever no countdown loop is running; cdRun clears it when the list empties, so
		 * the next pushed order starts a new loop.
		 */
		Handler cdhandler;
		// Updates the five-second countdowns of new orders every 200 ms
		Runnable cdRun = new Runnable() {
			@Override
			public void run() {
				// Example: with startMs at 10,000 ms, a tick at 12,600 ms gives 5 - 2 = 3, and one
				// at 15,000 ms gives 0, so the entry is removed; i-- keeps the loop on the entry
				// that moved into slot i.
				if (newCDOrders.size() > 0) {
					for (int i = 0; i < newCDOrders.size(); ++i) {
						Date now = new Date();
						long ms = now.getTime();
						CDOrder co = newCDOrders.get(i);

						if (co.startMs != 0) {
							co.cdDown = 5 - (int) ((ms - co.startMs) / 1000);

							if (co.cdDown <= 0) {
								newCDOrders.remove(i);
								i--;
							}
						}

					}
				}

				// The redraw runs on every tick, including the last one, so a finished countdown
				// turns back into the bid circle.
				adapter.notifyDataSetChanged();

				// The loop reschedules itself while any entry remains, including entries whose
				// start time is still 0.
				if (newCDOrders.size() > 0) {
					cdhandler.postDelayed(cdRun, 200);
				} else {
					cdhandler = null;
				}
			}
		};

		/**
		 * Drives refreshRun every ten seconds; onDestroy sets it to null, which ends the loop.
		 */
		Handler handler = new Handler();
		/**
		 * speakOrder is the order being announced and highlighted; speakOrders holds the orders
		 * still to announce, taken from the front.
		 */
		BidCargo speakOrder;
		ArrayList<BidCargo> speakOrders = new ArrayList<BidCargo>();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			setContentView(R.layout.fragment_bid_cargo_list);

			init(savedInstanceState);
			return rootView;
		}

		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);

			audioRecorder = new AudioRecorder(getActivity());

			list_view = (ListView) rootView.findViewById(R.id.list_view);
			// The footer is added before setAdapter, which older Android versions require for
			// footer views.
			loadMore = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.list_footer_loadmore, null);
			list_view.addFooterView(loadMore);
			list_view.setAdapter(adapter);
			loadMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// loading blocks a second page request while one is still in flight.
					if (!loading) {
						requestBidList();
					}
				}
			});

			list_view.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					BidCargo bidOrder = adapter.getItem(position);
					// Only orders with status -1 open the success screen; taps on other rows do
					// nothing.
					if (bidOrder.getOrder_status() == -1) {
						BidCargoSuccessActivity.show(getActivity(), bidOrder);
					}

				}
			});

			// The content stays hidden until the first page succeeds and calls showMe.
			hideMe();
			requestBidList();

			// Starts the ten-second status poll.
			handler.postDelayed(refreshRun, 1000 * 10);

		}

		@Override
		public void refresh() {
			// Reloads only when the list is empty, so an existing list is not appended to twice.
			if (adapter.getCount() == 0) {
				requestBidList();
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// removeCallbacks cancels the pending run, and the null handler stops any run that
			// still fires.
			if (handler != null) {
				handler.removeCallbacks(refreshRun);
				handler = null;
			}
		}

		@Override
		protected void onBroadcastReceiverListener(Context context, final Intent intent) {
			// A missing or zero order_id is ignored; actions other than bid_called go to the base
			// class.
			if (intent.getAction().equals("com.evbefen.xiaomi.bid_called")) {
				int orderId = intent.getIntExtra("order_id", 0);
				if (orderId > 0) {
					for (int i = 0; i < adapter.getCount(); ++i) {
						BidCargo bid = adapter.getItem(i);
						if (bid.getOrder_id() == orderId) {
							bid.setBid_status(2);
							break;
						}
					}
				}
			} else {
				super.onBroadcastReceiverListener(context, intent);
			}
		}

		/**
		 * Pages by the last order id shown, with 0 for the first page; for example, a list ending
		 * with order 812 requests BidCargoes(812).
		 */
		void requestBidList() {
			int oid = 0;
			if (adapter.getCount() > 0) {
				oid = adapter.getItem(adapter.getCount() - 1).getOrder_id();
			}
			BidCargoes req = new BidCargoes(oid);
			loading = true;
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					loading = false;
					onBidList((BidCargoesData) data);
					showMe();
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					loading = false;
					showToast(content);
					// The error view is shown only when there is nothing to show; otherwise the
					// existing rows remain.
					if (adapter.getCount() == 0) {
						showNetDataError();
					}
				}
			});
		}

		void onBidList(BidCargoesData data) {
			if (data != null && data.getItems() != null) {
				adapter.addDatas(data.getItems());

				// This runs before count is overwritten, so handleNewOrders runs after the first
				// successful page only.
				if (count < 0) {
					handleNewOrders();
				}
				count = data.getCount();

				// A count of 0, or a response without items, removes the footer so no more pages
				// are requested.
				if (data.getCount() == 0) {
					list_view.removeFooterView(loadMore);
				}
				if (adapter.getCount() > 0) {
					hideEmptyNote();
				} else {
					showEmptyNote("暂无卖货订单", 0);
				}

			} else {
				list_view.removeFooterView(loadMore);
			}
		}

		public void requestBid(final BidCargo cargo) {
			// The success handler sets bidOrder back to this request's order before using it, so
			// each result applies to the order it was made for.
			bidOrder = cargo;
			CargoBid req = new CargoBid(cargo.getOrder_id());
			req.setRequestTag(1);
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					bidOrder = cargo;
					onBid((FirmInfoData) data);
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}

		/**
		 * Non-null firm data means the bid won: the success screen opens and the order gets status
		 * -1; null marks it 2, already taken.
		 */
		void onBid(FirmInfoData data) {
			if (data != null) {
				BidCargoSuccessActivity.show(getActivity(), bidOrder, data);
				bidOrder.setOrder_status(-1);
				adapter.notifyDataSetChanged();
			} else {
				bidOrder.setOrder_status(2);
				adapter.notifyDataSetChanged();
				showToast("您慢了一步，这个订单已经被别人抢了");
			}
		}

		/**
		 * Reschedules itself every ten seconds while handler is non-null.
		 */
		Runnable refreshRun = new Runnable() {
			@Override
			public void run() {
				if (handler != null) {
					refreshOrderStatus();
					handler.postDelayed(refreshRun, 1000 * 10);
				}
			}
		};

		// Polls the status of orders from the last five minutes, at most 30 per request
		void refreshOrderStatus() {
			// Only orders with status 1, 2 or -1 are polled; an order at 10:00:00 is polled until
			// 10:05:00, and an order time that fails to parse is logged and skipped.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

			ArrayList<Integer> arr = new ArrayList<Integer>();

			for (int i = 0; i < adapter.getCount(); ++i) {
				BidCargo order = adapter.getItem(i);
				if (order.getOrder_status() == 1 || order.getOrder_status() == 2 || order.getOrder_status() == -1) {
					try {
						String bidOrderTime = order.getOrder_time();
						Date bidOrderDate = sdf.parse(bidOrderTime);
						if (System.currentTimeMillis() - bidOrderDate.getTime() <= 1000 * 60 * 5) {
							arr.add(order.getOrder_id());
						}

					} catch (ParseException e) {
						e.printStackTrace();
					}

					// The limit is checked only after a polled-status order, so at most 30 ids are
					// sent.
					if (arr.size() >= 30) {
						break;
					}
				}
			}
			// No request is sent when no order qualifies.
			if (arr.size() == 0) {
				return;
			}
			refreshOrderStatus(arr);
		}

		void refreshOrderStatus(ArrayList<Integer> arr) {
			RefreshCargoStatus req = new RefreshCargoStatus(arr);
			req.setRequestTag(2);
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					onOrderStatus((JSONObject) data);
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			}, false);
		}

		/**
		 * The response maps each order-id text to a status; Integer.parseInt throws
		 * NumberFormatException on non-numeric text, ids not in the list are ignored, and one
		 * redraw follows all updates.
		 */
		void onOrderStatus(JSONObject data) {
			if (data != null) {
				for (Entry<String, Object> entry : data.entrySet()) {
					int oid = Integer.parseInt(entry.getKey().toString());
					int status = Integer.parseInt(entry.getValue().toString());

					for (int i = 0; i < adapter.getCount(); ++i) {
						BidCargo order = adapter.getItem(i);
						if (order.getOrder_id() == oid) {
							order.setOrder_status(status);
							break;
						}
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				return;
			}
		}

		void handleNewOrder(BidCargo order) {
			// Before the fragment is attached there is no list or activity, so the order is only
			// queued for speech and for a countdown with no start time.
			if (getActivity() == null) {
				newCDOrders.add(new CDOrder(order.getOrder_id()));
				speakOrders.add(order);
			} else {
				// Announces at once when nothing is speaking, else queues behind the current
				// announcement.
				if (!isSpeaking()) {
					speakOrder(order);
				} else {
					speakOrders.add(order);
				}
				// With the list loaded, any copy with the same id is replaced at the top and its
				// countdown starts now with a 200 ms tick.
				if (count >= 0) {
					// 提前已经获取过列表
					for (int i = 0; i < adapter.getCount(); ++i) {
						BidCargo bo = adapter.getItem(i);
						if (order.getOrder_id() == bo.getOrder_id()) {
							adapter.remove(i);
							break;
						}
					}
					adapter.addFirst(order);

					Date now = new Date();
					CDOrder co = new CDOrder(order.getOrder_id());
					co.startMs = now.getTime();
					newCDOrders.add(co);
					if (cdhandler == null) {
						cdhandler = new Handler();
					}
					cdhandler.postDelayed(cdRun, 200);
				} else {
					// Before the first page the countdown is queued unstarted; handleNewOrders
					// gives it a start time when the page arrives.
					newCDOrders.add(new CDOrder(order.getOrder_id()));
				}
			}
		}

		/**
		 * Speech is built only when both regions are known: route, cargo type, amount in Chinese
		 * numerals and unit, district, then the text message or a note that a voice message
		 * exists. The new-order sound plays in every case.
		 */
		void speakOrder(final BidCargo order) {
			speakOrder = order;
			Region regionStart = RegionDb.getSingleton().getRegion(order.getFrom_no());
			Region regionEnd = RegionDb.getSingleton().getRegion(order.getTo_no());

			if (regionStart != null && regionEnd != null) {
				String voice = regionStart.getVoiceName(true) + "到" + regionEnd.getVoiceName(true) + (order.getCargo_type() == 1 ? "重货" : "泡货")
						+ NumberToCN.number2CN(order.getCargo_amount()) + (order.getCargo_type() == 1 ? "吨" : "方");

				voice += " 货主在" + order.getPoi_district();
				if (!TextUtils.isEmpty(order.getMsg())) {
					voice += " 货主留言 " + order.getMsg();
				} else if (!TextUtils.isEmpty(order.getVoice_name())) {
					voice += " 货主语音留言 ";
				}

				SpeakManager.defaultManager().speak(voice, new SpeakDelegate() {

					@Override
					public void speakStart() {
					}

					@Override
					public void speakEnd() {
						// Reads the speakOrder field rather than the order parameter.
						if (speakOrder != null) {
							if (!TextUtils.isEmpty(speakOrder.getVoice_name())) {
								String url = "http://m.freight.example/soundrecord/" + speakOrder.getVoice_name();

								final String file = FileUtil.voiceFileName(speakOrder.getVoice_name());

								// When the recording has played, or the download fails, speakOver
								// moves the queue on.
								FileDownloadManager.defaultManager().downloadFile(url, file, new DownloadListener() {

									@Override
									public void onDownloadSuccess() {
										audioRecorder.playRecord(file, new OnCompletionListener() {
											@Override
											public void onCompletion(MediaPlayer mp) {
												speakOver();
											}

										});
									}

									@Override
									public void onDownloadFailure() {
										speakOver();
									}
								});
							} else {
								speakOver();
							}
						}
					}
				});
			}
			SoundUtil.playNewOrderSound();
		}

		/**
		 * Clears the current order, announces the next queued one, and redraws so the highlight
		 * moves or disappears.
		 */
		void speakOver() {
			speakOrder = null;
			if (speakOrders.size() > 0) {
				BidCargo order = speakOrders.get(0);
				speakOrders.remove(0);
				speakOrder(order);
			}
			adapter.notifyDataSetChanged();
		}

		/**
		 * Runs once after the first page: queued speech starts only when the profile's
		 * notify_status is above 0, otherwise the queue is dropped; unstarted countdowns then get
		 * the current time.
		 */
		void handleNewOrders() {
			if (speakOrders.size() > 0) {
				if (!isSpeaking()) {
					if (coreData.getProfileData().getNotify_status() > 0) {
						BidCargo order = speakOrders.get(0);
						speakOrders.remove(0);
						speakOrder(order);
					} else {
						speakOrders.clear();
					}
				}
			}

			if (newCDOrders.size() > 0) {
				Date now = new Date();
				long ms = now.getTime();
				for (int i = 0; i < newCDOrders.size(); ++i) {
					CDOrder co = newCDOrders.get(i);
					if (co.startMs == 0) {
						co.startMs = ms;
					}
				}

				// A loop is created and posted only when none is running.
				if (cdhandler == null) {
					cdhandler = new Handler();
					cdhandler.postDelayed(cdRun, 200);
				}
			}
		}

		/**
		 * Same replace-and-move-to-top step as handleNewOrder, without a countdown; before the
		 * first page it does nothing.
		 */
		void insertOrderFirst(BidCargo order) {
			if (count >= 0) {
				for (int i = 0; i < adapter.getCount(); ++i) {
					BidCargo bo = adapter.getItem(i);
					if (order.getOrder_id() == bo.getOrder_id()) {
						adapter.remove(i);
						break;
					}
				}
				adapter.addFirst(order);

			} else {
				return;
			}
		}

		/**
		 * Like speakOver, but the next queued order is announced only when notify_status is above
		 * 0, otherwise the queue is cleared.
		 */
		SpeakListener speakListener = new SpeakListener() {

			@Override
			public void onSpeakFinish() {
				speakOrder = null;
				if (speakOrders.size() > 0) {
					if (coreData.getProfileData().getNotify_status() > 0) {
						BidCargo order = speakOrders.get(0);
						speakOrders.remove(0);
						speakOrder(order);
					} else {
						speakOrders.clear();
					}
				}
				adapter.notifyDataSetChanged();
			}
		};

	}
}
