package com.evbefen.xiaomi.bid;

import com.alibaba.fastjson.JSONObject;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.bid.BidActivity.BidListFragment;

/**
 * Result of the status poll: a JSON object of order id → status.
 */
class RefreshStatusCallback implements FragmentBase.OnHttpResult {
	RefreshStatusCallback(BidListFragment fragment){
		this.fragment = fragment;
	}
	
	final BidListFragment fragment;
	
	@Override
	public void OnHttpSuccess(int statusCode, Object data) {
		fragment.onOrderStatus((JSONObject) data);
	}
	
	@Override
	public void OnHttpFailure(int statusCode, String content) {
		// A failed poll only shows the message; RefreshRunnable has already scheduled the next
		// one.
		fragment.showToast(content);
	}
}
