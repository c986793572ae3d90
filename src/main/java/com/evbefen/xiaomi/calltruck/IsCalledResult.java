/*
 * Handles the server's answer on whether the bidder phoned the user, which is asked for when the
 * countdown runs out. If a call happened, the user is asked whether the deal is done; otherwise
 * the user is told the bidder gave up.
 */
package com.evbefen.xiaomi.calltruck;

import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.calltruck.WaitDriverActivity.WaitDriverFragment;
import com.evbefen.xiaomi.protocol.BidIsCalled;

class IsCalledResult implements FragmentBase.OnHttpResult{

	final WaitDriverFragment fragment;
	
	IsCalledResult(WaitDriverFragment fragment){
		this.fragment=fragment;
	}
	
	@Override
	public void OnHttpSuccess(int op, Object obj) {
		BidIsCalled.BidIsCalledData bc = (BidIsCalled.BidIsCalledData)obj;
		if(bc.isIscall()){
			fragment.showTipDialog();
		}else{
			fragment.showReleasedDialog();
		}
	}

	@Override
	public void OnHttpFailure(int op, String errMsg) {
		fragment.showToast(errMsg);
	}
}
