/*
 * Handles the deal red-bag request made by onRedbag. A non-null reward opens the Redbag display
 * for this bid, and a null one falls through to fetching share data for a WeChat post. A failure
 * toasts the error and opens the bidder's page, which ends this screen.
 */
package com.evbefen.xiaomi.calltruck;

import android.util.Log;

import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.calltruck.WaitDriverActivity.WaitDriverFragment;
import com.evbefen.xiaomi.protocol.ActDaily;
import com.evbefen.xiaomi.redbag.Redbag;

class RedbagResult implements FragmentBase.OnHttpResult{

	final WaitDriverFragment fragment;
	
	RedbagResult(WaitDriverFragment fragment){
		this.fragment=fragment;
	}
	
	@Override
	public void OnHttpSuccess(int op, Object obj) {
		Log.v("xiaomi", "sssss");
		ActDaily.ActDailyData data = (ActDaily.ActDailyData)obj;
		
		// A null result means there is no red bag: the deal is offered for sharing instead.
		if(data!=null){
			new Redbag(fragment.getFragmentManager(), data, fragment.getActivity(), fragment.bidInfo.getBid_id());
		}else{
			// The bid id becomes the record id, matching the id sent in onRedbag.
			fragment.getShareMeta(Integer.toString(fragment.bidInfo.getBid_id()));
		}
	}

	@Override
	public void OnHttpFailure(int op, String errMsg) {
		fragment.showToast(errMsg);
		fragment.showTruckInfo();
	}
}
