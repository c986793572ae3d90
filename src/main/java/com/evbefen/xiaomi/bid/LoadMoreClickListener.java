/*
 * Hands a tap on the view it is set on to the fragment's requestFilteredOrder; the listener keeps
 * no state besides that fragment.
 */
package com.evbefen.xiaomi.bid;

import android.view.View;

import com.evbefen.xiaomi.bid.BidActivity.BidListFragment;

// 加载更多
class LoadMoreClickListener implements View.OnClickListener {
	LoadMoreClickListener(BidListFragment fragment){
		this.fragment = fragment;
	}
	
	final BidListFragment fragment;
	
	@Override
	public void onClick(View v) {
		fragment.requestFilteredOrder();
	}
}
