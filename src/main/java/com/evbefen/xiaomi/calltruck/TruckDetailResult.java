/*
 * Handles the bidder-detail reply requested on open and on refresh. It reveals the fragment, which
 * onCreateView hid, and then fills it with the data. On failure nothing is filled and the error is
 * toasted.
 */
package com.evbefen.xiaomi.calltruck;

import android.util.Log;

import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.calltruck.WaitDriverActivity.WaitDriverFragment;
import com.evbefen.xiaomi.protocol.TruckDetail;

class TruckDetailResult implements FragmentBase.OnHttpResult{

	final WaitDriverFragment fragment;
	
	TruckDetailResult(WaitDriverFragment fragment){
		this.fragment=fragment;
	}
	
	@Override
	public void OnHttpSuccess(int op, Object obj) {
		
		fragment.showMe();

		Log.v("xiaomi", "success");
		fragment.onTruckDetail((TruckDetail.TruckDetailData) obj);
	}

	@Override
	public void OnHttpFailure(int op, String errMsg) {
		fragment.showToast(errMsg);
	}
}
