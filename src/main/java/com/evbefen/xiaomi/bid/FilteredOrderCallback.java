/*
 * Hands a further bid-list page to BidListFragment.onBidList, or shows the failure text as a
 * toast.
 */
package com.evbefen.xiaomi.bid;

import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.bid.BidActivity.BidListFragment;
import com.evbefen.xiaomi.protocol.BidOrders;

/**
 * Result of a further page ("load more"): appends to the list.
 */
class FilteredOrderCallback implements FragmentBase.OnHttpResult {
	FilteredOrderCallback(BidListFragment fragment){
		this.fragment = fragment;
	}
	
	final BidListFragment fragment;
	
	@Override
	public void OnHttpSuccess(int statusCode, Object data) {
		// The flag is cleared on both outcomes, before the list changes, so it never stays set
		// after a reply.
		fragment.loading = false;
		fragment.onBidList((BidOrders.BidOrdersData) data);
	}
	
	@Override
	public void OnHttpFailure(int statusCode, String content) {
		fragment.loading = false;
		fragment.showToast(content);
	}
}
