package com.evbefen.xiaomi.bid;

import com.evbefen.xiaomi.bid.BidActivity.BidListFragment;
import com.evbefen.xiaomi.util.AppUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Result of the listen on/off PUT (ProfileNotifyStatus): on success the new status is kept in the
 * profile and the floating button is switched.
 */
class NotifyStatusCallback extends AsyncHttpResponseHandler {
	NotifyStatusCallback(BidListFragment fragment, int status){
		this.fragment = fragment;
		this.status = status;
	}
	
	final BidListFragment fragment;
	final int status;
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		fragment.hideLoading();
		// Stored like CoreData.setProfileNotifyStatus does, without sending the PUT a second time.
		if (fragment.coreData.getProfileData() != null) {
			fragment.coreData.getProfileData().setNotify_status(status);
			// The same object is set back so setProfileData handles the changed value; only
			// changing the field would skip that.
			fragment.coreData.setProfileData(fragment.coreData.getProfileData());
		}
		// The button follows the status this request sent; 0 is off, anything else is on.
		fragment.updateListenOrderButton(status);
		if (status == 0) {
			fragment.showToast("已关闭听单");
		} else {
			fragment.showToast("已开启听单");
		}
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		fragment.hideLoading();
		// On failure the profile and the button stay as they were; the response body is the
		// message.
		fragment.showToast(AppUtil.bytesToString(responseBody, getCharset()));
	}
}
