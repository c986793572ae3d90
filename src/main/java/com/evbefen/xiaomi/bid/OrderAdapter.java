package com.evbefen.xiaomi.bid;

import android.location.Location;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.bid.BidActivity.BidListFragment;
import com.evbefen.xiaomi.bid.BidActivity.BidListFragment.CDOrder;
import com.evbefen.xiaomi.protocol.BidOrders.BidOrder;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.view.PlayVoiceView;

/**
 * The truck orders of the "接活" list: the order being spoken is framed, new orders show their
 * countdown in the circle, and "抢" on an open order bids on it.
 */
class OrderAdapter extends AdapterBase<BidOrder> {
	OrderAdapter(BidListFragment fragment){
		this.fragment = fragment;
	}
	
	final BidListFragment fragment;
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.cell_bid_truck_list, null);
		
		BidOrder bid = getItem(position);
		
		TextView task_start = (TextView) view.findViewById(R.id.task_start);
		TextView task_end = (TextView) view.findViewById(R.id.task_end);
		TextView task_start_name = (TextView) view.findViewById(R.id.task_start_name);
		TextView task_end_name = (TextView) view.findViewById(R.id.task_end_name);
		TextView company_name = (TextView) view.findViewById(R.id.company_name);
		TextView distance = (TextView) view.findViewById(R.id.distance);
		final PlayVoiceView play_voice = (PlayVoiceView) view.findViewById(R.id.play_voice);
		TextView truck_length = (TextView) view.findViewById(R.id.truck_length);
		TextView truck_type = (TextView) view.findViewById(R.id.truck_type);
		TextView mibi_tip = (TextView) view.findViewById(R.id.mibi_tip);
		TextView order_time = (TextView) view.findViewById(R.id.order_time);
		TextView bid_text = (TextView) view.findViewById(R.id.bid_text);
		TextView bid_passed = (TextView) view.findViewById(R.id.bid_passed);
		TextView bid_bided = (TextView) view.findViewById(R.id.bid_bided);
		View bid_circle = view.findViewById(R.id.bid_circle);
		View icon_familiar = view.findViewById(R.id.icon_familiar);
		View hilight_frame = view.findViewById(R.id.hilight_frame);
		
		// Only the order being spoken is framed: the padding uncovers the frame's background.
		// speakOver clears speakOrder and redraws the list to remove it.
		hilight_frame.setPadding(0, 0, 0, 0);
		if (fragment.speakOrder != null && bid.getOrder_id() == fragment.speakOrder.getOrder_id()) {
			int p = AppUtil.dp2px(fragment.getActivity(), 3);
			hilight_frame.setPadding(p, p, p, p);
		}
		
		Region regionStart = RegionDb.getSingleton().getRegion(bid.getFrom_no());
		Region regionEnd = RegionDb.getSingleton().getRegion(bid.getTo_no());
		if (regionStart != null)
			task_start.setText(regionStart.getDisplayName(true));
		task_start_name.setText(bid.getFrom_name());
		if (regionEnd != null)
			task_end.setText(regionEnd.getDisplayName(true));
		task_end_name.setText(bid.getTo_name());
		
		// distance label
		if (fragment.coreData.getLocation() != null) {
			Location locStart = new Location("gps");
			locStart.setLatitude(bid.getFrom_lat());
			locStart.setLongitude(bid.getFrom_lon());
			float dist = locStart.distanceTo(fragment.coreData.getLocation()) / 1000;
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
			play_voice.setTag(bid);
			play_voice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BidOrder order = (BidOrder) v.getTag();
					play_voice.downLoad2Play(order.getVoice_name());
				}
			});
		} else {
			company_name.setText(bid.getOrg_name() + ":" + bid.getMsg());
			play_voice.setVisibility(View.GONE);
		}
		
		if (DateUtil.isToday(bid.getOrder_time()))
			order_time.setText(DateUtil.HMFromUTC(bid.getOrder_time()));
		else
			order_time.setText(DateUtil.MDHMFromUTC(bid.getOrder_time()));
		
		if (bid.getMibi_count() > 0) {
			mibi_tip.setText("+" + bid.getMibi_count() + " 蜜币");
			mibi_tip.setVisibility(View.VISIBLE);
		} else {
			mibi_tip.setVisibility(View.GONE);
		}
		
		// An order with a live countdown entry is drawn as biddable, whatever status the server
		// reports; its circle is disabled and shows the remaining seconds.
		int orderStatus = bid.getOrder_status();
		for (int i = 0; i < fragment.newCDOrders.size(); ++i) {
			CDOrder co = fragment.newCDOrders.get(i);
			if (co.orderId == bid.getOrder_id()) {
				orderStatus = 1;
				break;
			}
		}
		
		// All status badges are reset first because cells are reused.
		bid_circle.setVisibility(View.INVISIBLE);
		bid_text.setVisibility(View.INVISIBLE);
		bid_passed.setVisibility(View.INVISIBLE);
		bid_bided.setVisibility(View.INVISIBLE);
		
		if (orderStatus == 1) {
			mibi_tip.setBackgroundResource(R.drawable.mibi_tip_orange);
			bid_circle.setVisibility(View.VISIBLE);
			bid_text.setVisibility(View.VISIBLE);
			bid_text.setText("抢");
			bid_circle.setEnabled(true);
			for (int i = 0; i < fragment.newCDOrders.size(); ++i) {
				CDOrder co = fragment.newCDOrders.get(i);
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
		
		// 熟识标签
		if (bid.getTag() != null && bid.getTag().equals("熟")) {
			icon_familiar.setVisibility(View.VISIBLE);
		} else {
			icon_familiar.setVisibility(View.INVISIBLE);
		}
		
		bid_circle.setTag(bid);
		bid_circle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BidOrder order = (BidOrder) v.getTag();
				// The status stored on the order, not the countdown override, decides.
				if (order.getOrder_status() == 1) {
					fragment.requestBid(order);
				}
			}
		});
		return view;
	}
}
