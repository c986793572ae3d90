/*
 * Routes each CommonDialog result by the dialog's int tag. Tag 0 is the bidder-gave-up notice, 1
 * is the deal question, and 2 is the after-deal praise prompt that leads on to the red bag or the
 * bidder page.
 */
package com.evbefen.xiaomi.calltruck;

import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.calltruck.WaitDriverActivity.WaitDriverFragment;
import com.evbefen.xiaomi.dialog.CommonDialog;
import com.evbefen.xiaomi.util.AppUtil;

class DialogResultListener implements DialogBase.DialogListener{

	final WaitDriverFragment fragment;
	
	DialogResultListener(WaitDriverFragment fragment){
		this.fragment=fragment;
	}
	
	@Override
	public void OnDialogFinish(DialogBase dlg, Object obj) {
		CommonDialog dialog = (CommonDialog)dlg;
		// Tag 0 only informs the user, so nothing follows its button.
		if(dialog.getIntTag()==0){
		}else if(dialog.getIntTag()==1){
			if(dialog.isOk())
				fragment.acceptBid();
		}else if(dialog.getIntTag()==2){ // 给他一个奖励
			
			// Praise is sent only for the right button, but the WeChat check below runs whichever
			// button was pressed.
			if(dialog.isOk())
				fragment.praise();
			
			// 1、先检测客户端是否已安装微信，如果没安装，提示
			if(AppUtil.canShareWX(fragment.getActivity())){
				// Without WeChat, the red bag and share steps are skipped and the bidder page
				// opens at once.
				fragment.onRedbag(); // 先领取红包
			}else{
				fragment.showToast("哎呀，您好像没有安装微信呐，安装微信才能分享给朋友哦 ^_^");
				fragment.showTruckInfo();
			}
		}
	}
}
