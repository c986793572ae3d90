/*
 * Drives the countdown shown on the call button. It reposts itself on fragment.handler every 200
 * ms until XMConfig.phoneCallTimeout() seconds have passed since fragment.lastDate. It then
 * enables the call button and asks the server whether the bidder called.
 */
package com.evbefen.xiaomi.calltruck;

import com.evbefen.xiaomi.XMConfig;
import com.evbefen.xiaomi.calltruck.WaitDriverActivity.WaitDriverFragment;

import java.util.Date;

// 倒计时Runnable
class CountdownRunnable implements Runnable {
	CountdownRunnable(WaitDriverFragment fragment){
		this.fragment = fragment;
	}
	
	final WaitDriverFragment fragment;
	
	@Override
	public void run() {
		Date dt = new Date();
		// Elapsed whole seconds. For example, 12.7 s since lastDate gives 12, and if
		// phoneCallTimeout() returned 60 the label would read 48.
		long dur = (dt.getTime() - fragment.lastDate.getTime())/1000;
		
		int timeout = XMConfig.phoneCallTimeout() - (int)dur;
		if(timeout<=0){
			fragment.call_truck_text.setText("拨打电话");
			fragment.call_truck.setEnabled(true);
			
			fragment.checkIsCalled();
		}else{
			if(fragment.bidInfo.getBidder_type()==5){
				fragment.call_truck_text.setText("等待商户联系("+timeout+" 秒)");
			}else
				fragment.call_truck_text.setText("等待司机联系("+timeout+" 秒)");
			// The runnable reposts itself instead of looping, so a single removeCallbacks(cdRun)
			// anywhere stops the countdown.
			fragment.handler.postDelayed(fragment.cdRun, 200);
		}
		
	}
}
