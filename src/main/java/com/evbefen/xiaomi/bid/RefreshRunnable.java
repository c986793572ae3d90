package com.evbefen.xiaomi.bid;

import com.evbefen.xiaomi.bid.BidActivity.BidListFragment;

// 每10秒刷新一次订单状态
class RefreshRunnable implements Runnable {
	RefreshRunnable(BidListFragment fragment){
		this.fragment = fragment;
	}
	
	final BidListFragment fragment;
	
	@Override
	public void run() {
		// onDestroy removes this callback and nulls the handler, so the poll stops there.
		if (fragment.handler != null) {
			fragment.refreshOrderStatus();
			// Each run posts the next, so one chain polls every 10 s.
			fragment.handler.postDelayed(fragment.refreshRun, 1000 * 10);
		}
	}
}
