package com.evbefen.xiaomi.redbag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.protocol.ActDaily;

/**
 * The daily red bag, still closed. Opening it sets isOk; opening or closing both hand the daily
 * data back to the dialog listener, which shows the result screen when isOk.
 */
public class RedbagDialog extends DialogBase {

	ActDaily.ActDailyData dailyData;
	boolean isOk;

	View rootView;
	View openred_btn;
	View back;

	/**
	 * Set this before the dialog is shown; the listener gets whatever is stored here, including
	 * null.
	 */
	public void setDailyData(ActDaily.ActDailyData dailyData) {
		this.dailyData = dailyData;
	}

	public boolean isOk() {
		return isOk;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent theme lets the red bag float over the screen behind it.
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.dialog_redbag, null);
		openred_btn = rootView.findViewById(R.id.openred_btn);
		back = rootView.findViewById(R.id.back);
		openred_btn.setOnClickListener(clickListener);
		back.setOnClickListener(clickListener);
		return rootView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// isOk is set before the listener runs because the listener reads it to decide whether
			// to show the result screen.
			isOk = v.getId() == R.id.openred_btn;
			if (dialogListener != null) {
				dialogListener.OnDialogFinish(RedbagDialog.this, dailyData);
			}
			// The dialog is dismissed only after the listener has the data, so the listener still
			// sees it as open.
			dismiss();
		}
	};
}
