/*
 * Handles the reply to the praise request. A success needs no action, because the dialog listener
 * moves on separately, and a failure only toasts the error.
 */
package com.evbefen.xiaomi.calltruck;

import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.calltruck.WaitDriverActivity.WaitDriverFragment;

class PraiseResult implements FragmentBase.OnHttpResult{

	final WaitDriverFragment fragment;
	
	PraiseResult(WaitDriverFragment fragment){
		this.fragment=fragment;
	}
	
	@Override
	public void OnHttpSuccess(int op, Object obj) {
	}

	@Override
	public void OnHttpFailure(int op, String errMsg) {
		fragment.showToast(errMsg);
	}
}
