/*
 * Shows a deal confirmation with a bidder name, an order time and a note, and lets the user change
 * the time through a nested time picker. Callers must set time, bidder name and note before the
 * view is built, because init copies them into the text views only once. A click on OK, cancel or
 * the time field updates state and then notifies dialogListener, which reads isOk and getTime.
 * Picking a time hides this view and shows TimeChooseDialog, and dialogListener3 writes the chosen
 * time back and makes the view visible again.
 */
package com.evbefen.xiaomi.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class DealDialog extends DialogBase {

	View rootView;
	TextView dialog_bidder_name;
	TextView dialog_time;
	TextView dialog_cancel;
	TextView dialog_ok;
	TextView deal_note;
	String deal_note_str;
	
	boolean isOk;
	boolean isTime;
	
	String time;
	String bidder_name;

	int day_index;
	int hour_index;
	int minute_index;

	Dialog popDialog;
	
	

	public String getDeal_note_str() {
		return deal_note_str;
	}

	public void setDeal_note_str(String deal_note_str) {
		this.deal_note_str = deal_note_str;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isOk() {
		return isOk;
	}

	public boolean isTime() {
		return isTime;
	}

	public String getBidder_name() {
		return bidder_name;
	}

	public void setBidder_name(String bidder_name) {
		this.bidder_name = bidder_name;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.dialog_deal, null);
		init();
		return rootView;
	}

	private void init() {
		dialog_ok = (TextView) rootView.findViewById(R.id.dialog_ok);
		dialog_bidder_name = (TextView) rootView.findViewById(R.id.dialog_bidder_name);
		dialog_cancel = (TextView) rootView.findViewById(R.id.dialog_cancel);
		dialog_time = (TextView) rootView.findViewById(R.id.dialog_time);
		deal_note  = (TextView) rootView.findViewById(R.id.deal_note_for_no_mesloc);

		dialog_ok.setOnClickListener(listener);
		dialog_cancel.setOnClickListener(listener);
		dialog_time.setOnClickListener(listener);
		
		// The raw time is formatted by DateUtil.getOrderTime; if the result is empty, the layout's
		// default text stays.
		String orderTime = DateUtil.getOrderTime(time);
		if (!TextUtils.isEmpty(orderTime)) {
			dialog_time.setText(orderTime +"");
		}
		if (!TextUtils.isEmpty(bidder_name)) {
			dialog_bidder_name.setText(bidder_name);
		}
		if(!TextUtils.isEmpty(deal_note_str)){
			deal_note.setText(deal_note_str);
		}
		
	}
	DialogBase.DialogListener dialogListener3 = new DialogBase.DialogListener() {

		@Override
		public void OnDialogFinish(DialogBase dialog, Object object) {
			// Handles only results from the picker opened by showTimeChooseDialog, matched by the
			// tag passed to show.
			if ("showTimeChooseDialog".equals(dialog.getTag())) {
				TimeChooseDialog dlg = (TimeChooseDialog) dialog;
				// The new time is taken only if the picker was confirmed and dismissed, but
				// rootView is restored on any dismiss, so cancelling the picker still brings this
				// dialog back.
				if (dlg.isOk() && dlg.isDismiss) {
					setTime(dlg.getUtctime());
					dialog_time.setText(DateUtil.getOrderTime(dlg.getUtctime()));
				}

				if (dlg.isDismiss) {
					rootView.setVisibility(View.VISIBLE);
				}

			}
		}
	};

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dialog_ok) {
				isOk = true;
			} else if (v.getId() == R.id.dialog_cancel) {
				dismiss();
			} else if (v.getId() == R.id.dialog_time) {
				// rootView stays INVISIBLE until dialogListener3 sees the picker dismissed.
				showTimeChooseDialog();
				rootView.setVisibility(View.INVISIBLE);
			}

			// Runs after every branch, including the time click, so the callback must check isOk
			// rather than assume a final choice.
			if (dialogListener != null) {
				dialogListener.OnDialogFinish(DealDialog.this, null);
			}

		}

	};

	public void showTimeChooseDialog() {
		TimeChooseDialog dlg = new TimeChooseDialog();
		List<String> dayContents = new ArrayList<String>();
		dayContents.add("今天");
		dayContents.add("明天");
		dayContents.add("后天");
		List<String> hourContents = new ArrayList<String>();
		// Hours are zero-padded to two digits: 7 becomes "07" and 15 stays "15", giving 24
		// entries.
		for (int i = 0; i < 24; i++) {
			if (i < 10) {
				hourContents.add("0" + i);
			} else {
				hourContents.add(i + "");
			}
		}

		List<String> minuteContents = new ArrayList<String>();
		// Minutes step by ten: index 3 becomes "30", giving "00" through "50".
		for (int i = 0; i < 6; i++) {
			minuteContents.add(i + "0");
		}

		dlg.setDayContents(dayContents);
		dlg.setHourContents(hourContents);
		dlg.setMinuteContents(minuteContents);
		// The current time sets the picker's starting value.
		dlg.setTruckTime(time);
		dlg.setDialogListener(dialogListener3);
		dlg.show(getFragmentManager(), "showTimeChooseDialog");
	}

}
