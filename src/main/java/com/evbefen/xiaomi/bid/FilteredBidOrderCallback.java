package com.evbefen.xiaomi.bid;

import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.bid.BidActivity.BidListFragment;
import com.evbefen.xiaomi.protocol.BidOrders;

/**
 * Result of the first page for a route filter: fills the list, shows the fragment and starts the
 * header notice.
 */
class FilteredBidOrderCallback implements FragmentBase.OnHttpResult {
	FilteredBidOrderCallback(BidListFragment fragment){
		this.fragment = fragment;
	}
	
	final BidListFragment fragment;
	
	@Override
	public void OnHttpSuccess(int statusCode, Object data) {
		fragment.onBidList((BidOrders.BidOrdersData) data);
		// The list is filled before the fragment is shown.
		fragment.showMe();
		fragment.startAnimation();
	}
	
	@Override
	public void OnHttpFailure(int statusCode, String content) {
		fragment.showToast(content);
		// Rows already on screen stay after a failure; the error view appears only when the list
		// is empty.
		if (fragment.adapter.getCount() == 0) {
			fragment.showNetDataError();
		}
	}
}
