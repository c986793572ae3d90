package com.evbefen.xiaomi.bid;

import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.bid.BidActivity.BidListFragment;
import com.evbefen.xiaomi.protocol.FirmInfo;

/**
 * Result of "抢": the shipper's firm info when the bid won, null when someone was faster.
 */
class BidCallback implements FragmentBase.OnHttpResult {
	BidCallback(BidListFragment fragment){
		this.fragment = fragment;
	}
	
	final BidListFragment fragment;
	
	@Override
	public void OnHttpSuccess(int statusCode, Object data) {
		// data is null when someone else won the bid, so onBid must accept null.
		fragment.onBid((FirmInfo.FirmInfoData) data);
	}
	
	@Override
	public void OnHttpFailure(int statusCode, String content) {
		// The server's content is shown as it is.
		fragment.showToast(content);
	}
}
