package com.evbefen.xiaomi.calltruck;

import android.os.Bundle;

import com.evbefen.xiaomi.myorder.WaitDriverBidActivity;

/**
 * 等待抢单: the truck order's wait for bids, which myorder.WaitDriverBidActivity shows. While an
 * instance of this name is open, DealPushMessageUtil does not interrupt it with pushed bids; a
 * plain WaitDriverBidActivity stays interruptible, as BidRecordActivity expects when it closes it.
 */
public class WaitBidActivity extends WaitDriverBidActivity {

	static WaitBidActivity waitBidActivity;

	public static WaitBidActivity getWaitBidActivity() {
		return waitBidActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Holds the latest instance; every onDestroy clears it, even when a newer instance has
		// taken the slot.
		waitBidActivity = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		waitBidActivity = null;
	}
}
