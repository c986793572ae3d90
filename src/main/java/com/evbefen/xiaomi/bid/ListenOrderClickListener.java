package com.evbefen.xiaomi.bid;

import android.view.View;

import com.evbefen.xiaomi.bid.BidActivity.BidListFragment;

// 开启/关闭听单
class ListenOrderClickListener implements View.OnClickListener {
	ListenOrderClickListener(BidListFragment fragment){
		this.fragment = fragment;
	}
	
	final BidListFragment fragment;
	
	@Override
	public void onClick(View v) {
		// isClick is set by ListenOrderTouchListener: a touch that dragged the button is not a
		// click.
		if (fragment.isClick) {
			// isClick stays true from ACTION_DOWN unless a move passed the slop, so only a plain
			// tap toggles.
			fragment.reverseListenOrderStatus();
		}
	}
}
