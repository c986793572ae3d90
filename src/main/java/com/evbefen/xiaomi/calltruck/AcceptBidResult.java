/*
 * Handles the reply to the accept-bid request sent by WaitDriverFragment.acceptBid. On success it
 * opens the deal-done dialog, and on failure it shows the server's error message as a toast.
 */
package com.evbefen.xiaomi.calltruck;

import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.calltruck.WaitDriverActivity.WaitDriverFragment;

class AcceptBidResult implements FragmentBase.OnHttpResult{

	final WaitDriverFragment fragment;
	
	AcceptBidResult(WaitDriverFragment fragment){
		this.fragment=fragment;
	}
	
	@Override
	public void OnHttpSuccess(int op, Object obj) {
		fragment.showSuccessDialog();
	}

	@Override
	public void OnHttpFailure(int op, String errMsg) {
		fragment.showToast(errMsg);
	}
}
