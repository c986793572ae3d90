package com.evbefen.xiaomi.bid;

import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.bid.BidActivity.BidListFragment;
import com.evbefen.xiaomi.dialog.ForMeOrderDialog;

/**
 * An order sent to this carrier only (broadcast_type 4): accept bids on it, decline tells the
 * server.
 */
class ForMeDialogListener implements DialogBase.DialogListener {
	ForMeDialogListener(BidListFragment fragment, ForMeOrderDialog dlg){
		this.fragment = fragment;
		this.dlg = dlg;
	}
	
	final BidListFragment fragment;
	final ForMeOrderDialog dlg;
	
	@Override
	public void OnDialogFinish(DialogBase dialog, Object obj) {
		if (dlg.isOk()) {
			// The order goes to the top of the list (once the list has loaded), so the bid result
			// shows on it.
			fragment.insertOrderFirst(dlg.order);
			fragment.requestBid(dlg.order);
		} else {
			// Any close other than OK declines, not only an explicit refusal; the order is then
			// never added to the list.
			fragment.rejectOrder(dlg.order);
		}
	}
}
