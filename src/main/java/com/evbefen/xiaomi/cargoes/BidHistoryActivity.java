/*
 * Lists the bids the user has grabbed, one page at a time, with a load-more footer under the list.
 * index holds the last page received (0 before any), and each request asks for index + 1; the
 * loading flag stops requests from overlapping. A successful response replaces the list on page 1
 * and appends to it otherwise, then drops the footer once every item is loaded. Each row shows the
 * route, time, cargo kind and amount, sender, a text or voice message and a status icon, and
 * tapping a row opens the bid success screen.
 */
package com.evbefen.xiaomi.cargoes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.BidCargoHistory;
import com.evbefen.xiaomi.protocol.BidCargoHistory.BidCargoHistoryData;
import com.evbefen.xiaomi.protocol.BidCargoes.BidCargo;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.view.PlayVoiceView;

public class BidHistoryActivity extends ActivityBase{

	public static void show(Context ctx) {
		Intent it = new Intent(ctx, BidHistoryActivity.class);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("已抢订单");

		BidHistoryFragment fg = new BidHistoryFragment();
		loadFragment(fg);
	}

	
	public static class BidHistoryFragment extends FragmentBase {
		TextView list_total;
		ListView list_view;
		View loadMore;
		/**
		 * Total item count reported by the server with the latest page. It is compared with the
		 * adapter count to decide when the footer goes.
		 */
		int total;
		/**
		 * Number of the last page received. It stays 0 until a request succeeds, so 0 means
		 * nothing is loaded yet.
		 */
		int index;
		/**
		 * True while a page request is in flight, so a second tap does not request the same page.
		 */
		boolean loading;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_bid_history);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();

		}

		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			list_total = (TextView) rootView.findViewById(R.id.list_total);
			list_view = (ListView) rootView.findViewById(R.id.list_view);
			loadMore = (ViewGroup) getActivity().getLayoutInflater().inflate(
					R.layout.list_footer_loadmore, null);
			list_view.addFooterView(loadMore);

			list_view.setAdapter(adapter);
			list_view.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					BidCargo bidOrder = adapter.getItem(position);
					BidCargoSuccessActivity.show(getActivity(), bidOrder);
				}
			});
			loadMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					requestBidHistory();
				}
			});
			// The fragment stays hidden until the first page arrives; OnHttpSuccess shows it.
			hideMe();
			requestBidHistory();
		}
		

		@Override
		public void refresh() {
			// Reloads only while nothing has been loaded, for example after the first request
			// failed. Once a page is in, refresh does nothing.
			if (index == 0) {
				requestBidHistory();
			}
		}
		void requestBidHistory() {
			if (loading) {
				return;
			}
			loading = true;
			BidCargoHistory req = new BidCargoHistory(index + 1);
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					loading = false;
					showMe();
					onBidHistory((BidCargoHistoryData) data);
				}
				@Override
				public void OnHttpFailure(int statusCode, String content) {
					loading = false;
					// A failed first page shows the network-error view. A failed later page keeps
					// the rows already loaded and only shows the toast.
					if (index == 0) {
						showNetDataError();
					}
					showToast(content);
				}
			});
		}
		void onBidHistory(BidCargoHistoryData data) {
			total = data.getTotal();
			// The page number is taken from the response rather than the request, so index always
			// follows what the server returned.
			index = data.getIndex();
			if (index == 1) {
				adapter.setDatas(data.getItems());
			} else {
				adapter.addDatas(data.getItems());
			}
			// With a total of 25 and 25 rows held, the footer is removed, so no further page can
			// be requested by tapping it.
			if (adapter.getCount() >= total) {
				list_view.removeFooterView(loadMore);
			}
			list_total.setText("共" + total + "条");

			if (adapter.getCount() > 0) {
				hideEmptyNote();
			} else {
				showEmptyNote("暂无已抢订单", 0);
			}
		}
		
		AdapterBase<BidCargo> adapter = new AdapterBase<BidCargo>() {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = LayoutInflater.from(getActivity()).inflate(
							R.layout.cell_bid_history, null);
				}
				// The row view is reused when one is passed in, but every child view is looked up
				// again on each call.
				BidCargo bid = adapter.getItem(position);
				
				TextView task_start = (TextView) view.findViewById(R.id.task_start);
				TextView task_end = (TextView) view.findViewById(R.id.task_end);
				TextView task_time = (TextView) view.findViewById(R.id.task_time);
				TextView cargo_type = (TextView) view.findViewById(R.id.cargo_type);
				TextView cargo_amount = (TextView) view.findViewById(R.id.cargo_amount);
				TextView company_name = (TextView) view.findViewById(R.id.company_name);
				TextView message = (TextView) view.findViewById(R.id.message);
				ImageView order_flag = (ImageView) view.findViewById(R.id.order_flag);
				final PlayVoiceView play_voice = (PlayVoiceView) view.findViewById(R.id.play_voice);
				
				 Region regionStart =
				 RegionDb.getSingleton().getRegion(bid.getFrom_no());
				 Region regionEnd =
				 RegionDb.getSingleton().getRegion(bid.getTo_no());
				// A region code that is not in the local region database leaves that text view
				// unchanged.
				if (regionStart != null) {
					task_start.setText(regionStart
							.getDisplayName(true));
				}
				if (regionEnd != null) {
					task_end.setText(regionEnd.getDisplayName(true));
				}
				task_time.setText(DateUtil.getOrderTime(bid.getOrder_time()));
				company_name.setText(bid.getOrg_name()+"  "+bid.getUser_name()
						);

				// Cargo type 1 gets the orange label and a weight unit; any other value gets the
				// green label and a volume unit.
				if (bid.getCargo_type() == 1) {
					cargo_type.setText("重货");
					cargo_type
							.setBackgroundResource(R.drawable.rect_frame_orange);
					cargo_type.setTextColor(getResColor(R.color.car_type_color));
					cargo_amount.setText(AppUtil.floatToString(bid
							.getCargo_amount()) + "吨");
				} else {
					cargo_type.setText("泡货");
					cargo_type
							.setBackgroundResource(R.drawable.rect_frame_green);
					cargo_type.setTextColor(getResColor(R.color.car_online_color));
					cargo_amount.setText(AppUtil.floatToString(bid
							.getCargo_amount()) + "方");
				}
				if (!TextUtils.isEmpty(bid.getVoice_name())) {
					play_voice.setVoice_duration(bid.getVoice_duration());
					message.setText(bid.getOrg_name() + ":");
					play_voice.setVisibility(View.VISIBLE);
					// The row's bid is stored as the tag, so the click handler plays that row's
					// voice file by name.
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

				// Statuses 3 and 4 have their own icons; -1, 1, 2 and any other value all show the
				// new-order icon.
				if (bid.getOrder_status() == -1) {
					order_flag.setImageResource(R.drawable.order_new);
				} else if (bid.getOrder_status() == 1) {
					order_flag.setImageResource(R.drawable.order_new);
				} else if (bid.getOrder_status() == 2) {
					order_flag.setImageResource(R.drawable.order_new);
				} else if (bid.getOrder_status() == 3) {
					order_flag.setImageResource(R.drawable.order_success);
				} else if (bid.getOrder_status() == 4) {
					order_flag.setImageResource(R.drawable.order_closed);
				} else {
					order_flag.setImageResource(R.drawable.order_new);
				}

				return view;
			}
		};
	}

}
