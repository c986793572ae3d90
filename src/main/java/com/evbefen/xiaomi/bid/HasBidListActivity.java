/*
 * Shows the orders the driver has already grabbed, in a paged list. HasBidListFragment asks for
 * pages with BidHistory through httpRequest and appends each page to its adapter until the item
 * count reaches the server's total, when the load-more footer is removed. bindOrderCell fills a
 * cell's route, distance, cargo, voice and time fields, and the adapter's getView adds status
 * badges on top. Tapping a row opens BidDetailActivity, and each loaded page also syncs the
 * profile's count of bids today with the total.
 */
package com.evbefen.xiaomi.bid;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.BidHistory;
import com.evbefen.xiaomi.protocol.BidHistory.BidHistoryData;
import com.evbefen.xiaomi.protocol.BidOrders.BidOrder;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.util.sound.AudioRecorder;
import com.evbefen.xiaomi.view.PlayVoiceView;

public class HasBidListActivity extends ActivityBase {
	
	HasBidListFragment fg;
	
	public static void show(Context ctx) {
		Intent it = new Intent(ctx, HasBidListActivity.class);
		ctx.startActivity(it);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("已抢订单");
		if (fg == null)
			fg = new HasBidListFragment();
		loadFragment(fg);
	}
	
	/**
	 * Binds what every list of truck orders shows alike: the route, the distance from here, the
	 * cargo, the voice or text message and the order time.
	 */
	static void bindOrderCell(View view, BidOrder bid, Location here) {
		TextView task_start = (TextView) view
				.findViewById(R.id.task_start);
		TextView task_end = (TextView) view.findViewById(R.id.task_end);
		
		TextView task_start_name = (TextView) view.findViewById(R.id.task_start_name);
		TextView task_end_name = (TextView) view.findViewById(R.id.task_end_name);
		
		TextView company_name = (TextView) view
				.findViewById(R.id.company_name);
		
		TextView distance = (TextView) view
				.findViewById(R.id.distance);
		
		final PlayVoiceView play_voice = (PlayVoiceView) view
				.findViewById(R.id.play_voice);
		TextView truck_length = (TextView) view
				.findViewById(R.id.truck_length);
		TextView truck_type = (TextView) view
				.findViewById(R.id.truck_type);
		TextView order_time = (TextView) view.findViewById(R.id.order_time);
		
		// Region labels are set only when the lookup finds a region; the free-text place names
		// below are always set.
		Region regionStart = RegionDb.getSingleton().getRegion(bid.getFrom_no());
		Region regionEnd = RegionDb.getSingleton().getRegion(bid.getTo_no());
		
		String from_name = bid.getFrom_name();
		String to_name = bid.getTo_name();
	
		if (regionStart != null)
			task_start.setText(regionStart.getDisplayName(true));
		task_start_name.setText(from_name);
		
		if (regionEnd != null)
			task_end.setText(regionEnd.getDisplayName(true));
		task_end_name.setText(to_name);
		
		// distance label
		if (here != null) {
			// The provider string only labels the Location; distanceTo gives metres, so 12,345 m
			// becomes "12.3" kilometres.
			Location locStart = new Location("gps");
			locStart.setLatitude(bid.getFrom_lat());
			locStart.setLongitude(bid.getFrom_lon());
			float dist = locStart.distanceTo(here)/1000;
			distance.setText("距装货地" + String.format("%.1f", dist) + "公里 | 总里程" + String.format("%.1f", bid.getKm()) + "公里");
		} else {
			distance.setText("总里程" + String.format("%.1f", bid.getKm()) + "公里");
		}
		
		// cargo 
		if (bid.getCargo_type() == 0) {
			// 车单
			truck_length.setText(bid.getTruck_length());
			truck_type.setText(bid.getTruck_type());
		} else if (bid.getCargo_type() == 1) {
			truck_length.setText("重货");
			truck_type.setText(bid.getCargo_amount() + "吨");
		} else if (bid.getCargo_type() == 2) {
			truck_length.setText("泡货");
			truck_type.setText(bid.getCargo_amount() + "方");
		}
		
		play_voice.setVoice_duration(bid.getVoice_duration());
		if (!TextUtils.isEmpty(bid.getVoice_name())) {
			company_name.setText(bid.getOrg_name() + ":");
			play_voice.setVisibility(View.VISIBLE);
			// The order rides on the button's tag so the click handler reads the order from the
			// clicked view itself.
			play_voice.setTag(bid);
			// listener
			play_voice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					BidOrder order = (BidOrder) arg0.getTag();
					play_voice.downLoad2Play(order.getVoice_name());
				}});
		} else {
			// Without a voice file the text message follows the organisation name and the play
			// button is hidden.
			company_name.setText(bid.getOrg_name() + ":" + bid.getMsg());
			play_voice.setVisibility(View.GONE);
		}

		// Orders placed today show only hour and minute; older ones also show month and day.
		if (DateUtil.isToday(bid.getOrder_time()))
			order_time.setText(DateUtil.HMFromUTC(bid.getOrder_time()));
		else
			order_time.setText(DateUtil.MDHMFromUTC(bid.getOrder_time()));
	}
	
	public static class HasBidListFragment extends FragmentBase {
		
		View loadMore;
		TextView list_total;
		ListView list_view;
		
		/**
		 * total is the server's count of grabbed orders, index the last page loaded (0 before
		 * any), and loading marks a request in flight.
		 */
		int total;
		int index;
		boolean loading;

		// Voice Recorder util, initialized in init function
		AudioRecorder audioRecorder;
		
		// adapter
		AdapterBase<BidOrder> adapter = new AdapterBase<BidOrder>() {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null)
					view = LayoutInflater.from(getActivity()).inflate(R.layout.cell_bid_truck_list, null);

				BidOrder bid = adapter.getItem(position);
				
				bindOrderCell(view, bid, coreData.getLocation());
				
				TextView mibi_tip = (TextView) view.findViewById(R.id.mibi_tip);
				TextView bid_text = (TextView) view
						.findViewById(R.id.bid_text);
				TextView bid_passed = (TextView) view.findViewById(R.id.bid_passed);
				TextView bid_bided = (TextView) view.findViewById(R.id.bid_bided);
				View bid_circle = view.findViewById(R.id.bid_circle);
				View icon_familiar = view.findViewById(R.id.icon_familiar);
				View hilight_frame = view.findViewById(R.id.hilight_frame);
				// Every badge is reset before binding so a recycled cell does not keep the
				// previous order's state.
				hilight_frame.setPadding(0, 0, 0, 0);
				
				bid_circle.setVisibility(View.GONE);
				bid_text.setVisibility(View.INVISIBLE);
				bid_passed.setVisibility(View.INVISIBLE);
				bid_bided.setVisibility(View.INVISIBLE);
				
				if (bid.getMibi_count() > 0)
					mibi_tip.setVisibility(View.VISIBLE);
				else
					mibi_tip.setVisibility(View.GONE);
					
				
				// Statuses -1 and 3 use the bided label, 2 and 4 the passed label, and each of
				// them turns the mibi tip orange; other statuses leave all badges hidden.
				int orderStatus = bid.getOrder_status();
				if (orderStatus == -1) {
					mibi_tip.setBackgroundResource(R.color.orange_color);
					bid_bided.setVisibility(View.VISIBLE);
					bid_bided.setText("已抢过");
				} else if (orderStatus == 2) {
					mibi_tip.setBackgroundResource(R.color.orange_color);
					bid_passed.setVisibility(View.VISIBLE);
					bid_passed.setText("被抢了");
				} else if (orderStatus == 3) {
					mibi_tip.setBackgroundResource(R.color.orange_color);
					bid_bided.setVisibility(View.VISIBLE);
					bid_bided.setText("已成交");
				} else if (orderStatus == 4) {
					mibi_tip.setBackgroundResource(R.color.orange_color);
					bid_passed.setVisibility(View.VISIBLE);
					bid_passed.setText("已过期");
				}
				
				// 熟识标签
				if (bid.getTag() != null && bid.getTag().equals("熟")) {
					icon_familiar.setVisibility(View.VISIBLE);
				} else {
					icon_familiar.setVisibility(View.INVISIBLE);
				}
				
				bid_circle.setTag(bid);
				
				return view;
			}
		};
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_hasbid);
			init(savedInstanceState);
			return rootView;
		}
		
		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			
			audioRecorder = new AudioRecorder(getActivity());

			list_total = (TextView) rootView.findViewById(R.id.list_total);
			list_view = (ListView) rootView.findViewById(R.id.fragment_hasbid_list);
			loadMore = (ViewGroup) getActivity().getLayoutInflater().inflate(
					R.layout.list_footer_loadmore, null);
			
			// The footer is added before setAdapter, which older Android versions require for
			// footers to show.
			list_view.addFooterView(loadMore);
			list_view.setAdapter(adapter);

			list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					BidOrder bidOrder = adapter.getItem(position);
					BidDetailActivity.show(getActivity(), bidOrder);
				}
			});

			loadMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					requestBidHistory();
				}
			});
			
			// Content stays hidden until the first successful response calls showMe.
			hideMe();
			requestBidHistory();
		}
		
		@Override
		public void onDestroy() {
			list_total = null;
			list_view = null;
			loadMore = null;
			super.onDestroy();
		}

		@Override
		public void refresh() {
			// Reloads only while nothing has been loaded yet, for example after the first request
			// failed.
			if (index == 0)
				requestBidHistory();
		}
		
		void requestBidHistory() {
			// Drops repeated footer taps while a request is in flight; both callbacks clear the
			// flag.
			if (loading)
				return;
			loading = true;
			// Asks for the page after the last loaded one: index 0 requests page 1, and after page
			// 3 it requests page 4.
			BidHistory req = new BidHistory(index + 1);
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					loading = false;
					showMe();
					onBidHistory((BidHistoryData) data);
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					loading = false;
					// The error view appears only when nothing was loaded yet; failures on later
					// pages only show a toast.
					if (index == 0)
						showNetDataError();
					showToast(content);
				}
			});
		}
		
		void onBidHistory(BidHistoryData data) {
			if (data != null) {
				total = data.getTotal();
				// The page number comes back from the server and drives both the next request and
				// the replace-or-append choice below.
				index = data.getIndex();

				// Page 1 replaces the list so a reload starts over; any later page is appended.
				if (index == 1)
					adapter.setDatas(data.getItems());
				else
					adapter.addDatas(data.getItems());
				
				// The total doubles as today's bid count; when it differs from the profile, the
				// profile is updated and marked invalid.
				if (coreData.getProfileData() != null && total != coreData.getProfileData().getBid_count_today()) {
					coreData.getProfileData().setBid_count_today(total);
					coreData.setProfileInvalid(true);
				}
					
				// Once the adapter holds all items, say 25 of a total of 25, the footer is removed
				// so no further pages can be asked for.
				if (adapter.getCount() >= total)
	    			list_view.removeFooterView(loadMore);
				
				list_total.setText("共" + total + "条");
				
				// An empty result shows the empty note instead of a blank list.
				if (adapter.getCount() > 0)
					hideEmptyNote();
				else
					showEmptyNote("暂无已抢订单哦", 0);
			}
		}
	}
}
