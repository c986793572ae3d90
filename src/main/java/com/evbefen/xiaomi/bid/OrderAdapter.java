package com.evbefen.xiaomi.bid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.bid.BidActivity.BidListFragment;
import com.evbefen.xiaomi.bid.BidActivity.BidListFragment.CDOrder;
import com.evbefen.xiaomi.protocol.BidOrders.BidOrder;
import com.evbefen.xiaomi.util.AppUtil;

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
		
		// The common fields are bound by HasBidListActivity; only the bid-specific parts follow.
		HasBidListActivity.bindOrderCell(view, bid, fragment.coreData.getLocation());
		
		TextView mibi_tip = (TextView) view.findViewById(R.id.mibi_tip);
		TextView bid_text = (TextView) view.findViewById(R.id.bid_text);
		TextView bid_passed = (TextView) view.findViewById(R.id.bid_passed);
		TextView bid_bided = (TextView) view.findViewById(R.id.bid_bided);
		View bid_circle = view.findViewById(R.id.bid_circle);
		View icon_familiar = view.findViewById(R.id.icon_familiar);
		View hilight_frame = view.findViewById(R.id.hilight_frame);
		
		// Only the order being spoken is framed: the padding uncovers the frame's background.
		// speakOver clears speakOrder and redraws the list to remove it.
		hilight_frame.setPadding(0, 0, 0, 0);
		// Compared by id, so another BidOrder object for the same order is framed too.
		if (fragment.speakOrder != null && bid.getOrder_id() == fragment.speakOrder.getOrder_id()) {
			// 3 dp, for example 6 px on a screen of density 2.
			int p = AppUtil.dp2px(fragment.getActivity(), 3);
			hilight_frame.setPadding(p, p, p, p);
		}
		
		// A zero or negative count hides the tip; its colour is set per status below.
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
		
		// Statuses other than 1, -1, 2, 3 and 4 show no badge, and mibi_tip keeps the background
		// the reused cell already had.
		if (orderStatus == 1) {
			mibi_tip.setBackgroundResource(R.drawable.mibi_tip_orange);
			bid_circle.setVisibility(View.VISIBLE);
			bid_text.setVisibility(View.VISIBLE);
			bid_text.setText("抢");
			// Re-enabled here because a reused cell may come from an order that was counting down.
			bid_circle.setEnabled(true);
			for (int i = 0; i < fragment.newCDOrders.size(); ++i) {
				CDOrder co = fragment.newCDOrders.get(i);
				if (co.orderId == bid.getOrder_id()) {
					// cdDown replaces "抢" with the remaining seconds, for example "7", for as long
					// as the order stays in newCDOrders.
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
		
		// The listener reads the order from the tag, so it always acts on the order bound to this
		// cell now.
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
