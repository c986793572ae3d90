package com.evbefen.xiaomi.calltruck;

import android.util.Log;

import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.calltruck.WaitDriverActivity.WaitDriverFragment;
import com.evbefen.xiaomi.protocol.ShareMeta;

/**
 * Passes the share data to fragment.share, then shows the bidder. Reached when the deal brought
 * no red bag.
 */
class ShareMetaResult implements FragmentBase.OnHttpResult{

	final WaitDriverFragment fragment;
	private final String recordId;
	
	ShareMetaResult(WaitDriverFragment fragment,String recordId){
		this.fragment=fragment;
		this.recordId = recordId;
	}
	
	@Override
	public void OnHttpSuccess(int op, Object obj) {
		Log.v("xiaomi", "sssss");
		ShareMeta.ShareMetaData data = (ShareMeta.ShareMetaData)obj;
		fragment.share(recordId, data);
		fragment.showTruckInfo();
	}

	@Override
	public void OnHttpFailure(int op, String errMsg) {
		fragment.showToast(errMsg);
		fragment.showTruckInfo();
	}
}
