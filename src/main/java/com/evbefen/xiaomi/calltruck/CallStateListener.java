/*
 * Watches the phone's call state for WaitDriverFragment, which registers this listener in
 * onCreateView and unregisters it in onDestroy.
 */
package com.evbefen.xiaomi.calltruck;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener{
	
	final WaitDriverActivity.WaitDriverFragment fragment;
	
	CallStateListener(WaitDriverActivity.WaitDriverFragment fragment){
		this.fragment=fragment;
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch(state){ 
		   case TelephonyManager.CALL_STATE_RINGING: // 电话呼入
		      // Stores the caller's number so that the fragment's onResume finds a non-empty
		      // incomingCall and asks whether a deal was reached. Removing cdRun stops the
		      // countdown, so it can no longer reach checkIsCalled.
		      fragment.incomingCall = incomingNumber;
		      // handler becomes null in the fragment's onDestroy, so it is checked before use.
		      if(fragment.handler!=null)
		    	  fragment.handler.removeCallbacks(fragment.cdRun);
		      break; 
		   case TelephonyManager.CALL_STATE_IDLE: 
		      break; 
		   case TelephonyManager.CALL_STATE_OFFHOOK: 
		      break; 
		}
		super.onCallStateChanged(state, incomingNumber);
	}
}
