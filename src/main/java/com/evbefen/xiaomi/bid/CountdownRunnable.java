package com.evbefen.xiaomi.bid;

import com.evbefen.xiaomi.bid.BidActivity.BidListFragment;
import com.evbefen.xiaomi.bid.BidActivity.BidListFragment.CDOrder;

import java.util.Date;

// 新订单5秒倒计时，每200毫秒更新一次
class CountdownRunnable implements Runnable {
	CountdownRunnable(BidListFragment fragment){
		this.fragment = fragment;
	}
	
	final BidListFragment fragment;
	
	@Override
	public void run() {
		if (fragment.newCDOrders.size() > 0) {
			for (int i = 0; i < fragment.newCDOrders.size(); ++i) {
				Date now = new Date();
				long ms = now.getTime();
				CDOrder co = fragment.newCDOrders.get(i);
				// A startMs of 0 means the order came before the first list load; it keeps its
				// 5 until handleNewOrders stamps it.
				if (co.startMs != 0) {
					// For example, 1200 ms after startMs gives 5 - 1 = 4. At 5000 ms or more it
					// reaches 0 and the order is dropped.
					co.cdDown = 5 - (int) ((ms - co.startMs) / 1000);
					if (co.cdDown <= 0) {
						fragment.newCDOrders.remove(i);
						// Step back so the element that shifted into index i is not skipped.
						i--;
					}
				}
			}
		}
		
		// Redraw on every tick, even with no orders left, so the last removal shows.
		fragment.adapter.notifyDataSetChanged();
		
		if (fragment.newCDOrders.size() > 0) {
			// Repost every 200 ms while any order is still counting.
			fragment.cdhandler.postDelayed(fragment.cdRun, 200);
		} else {
			// A null handler tells handleNewOrder/handleNewOrders to start the loop again.
			fragment.cdhandler = null;
		}
	}
}
