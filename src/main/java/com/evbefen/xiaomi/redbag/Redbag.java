/*
 * Runs the daily red bag prompt. Constructing it at once shows a RedbagDialog tagged 100, and the
 * listener reacts when that dialog finishes. If the user accepted, RedbagActivity starts with the
 * result data and the bid id, and each finish of the tagged dialog also sends a local bid_finish
 * broadcast.
 */
package com.evbefen.xiaomi.redbag;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.protocol.ActDaily;

public class Redbag {
	FragmentManager manager;
	Context context;
	ActDaily.ActDailyData value;
	int id;
	
	DialogBase.DialogListener dialogListener = new DialogBase.DialogListener() {
		@Override
		public void OnDialogFinish(DialogBase dialog, Object obj) {

			// The tag keeps other dialogs that share this listener from being handled. The data
			// comes from the callback's obj, not from the stored value.
			if (dialog.getIntTag() == 100) {
				RedbagDialog dlg = (RedbagDialog) dialog;
				ActDaily.ActDailyData data = (ActDaily.ActDailyData) obj;
				if (dlg.isOk()) {
					RedbagActivity.show(context, data, id);
				}
				
				// Sent whether or not the user accepted.
				sendBroadcast("com.evbefen.xiaomi.bid_finish");
			}
		}
	};

	public Redbag(FragmentManager manager, ActDaily.ActDailyData obj, Context context, int bid_id) {
		this.manager = manager;
		this.context = context;
		value = obj;
		id = bid_id;

		onActDaily(value);
	}

	private void onActDaily(ActDaily.ActDailyData value) {
		RedbagDialog dlDialog = new RedbagDialog();
		dlDialog.setDailyData(value);
		dlDialog.setDialogListener(dialogListener);
		dlDialog.setIntTag(100);
		dlDialog.show(manager, "");
	}
	
	public void sendBroadcast(String action) {
		sendBroadcast(new Intent(action));
	}

	public void sendBroadcast(Intent it) {
		// sendBroadcastSync delivers to the registered local receivers before it returns.
		LocalBroadcastManager.getInstance(context).sendBroadcastSync(it);
	}
}
