package com.evbefen.xiaomi.bid;

import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.bid.BidActivity.BidListFragment;

/**
 * Declining a for-me order needs no follow-up on success; only a failure is reported to the user.
 */
class RejectCallback implements FragmentBase.OnHttpResult {
	RejectCallback(BidListFragment fragment){
		this.fragment = fragment;
	}
	
	final BidListFragment fragment;
	
	@Override
	public void OnHttpSuccess(int statusCode, Object data) {
	}
	
	@Override
	public void OnHttpFailure(int statusCode, String content) {
		fragment.showToast(content);
	}
}
