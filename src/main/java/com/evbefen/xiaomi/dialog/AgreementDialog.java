/*
 * Asks whether to make a booking with the truck given through setTruck_number. OK notifies
 * dialogListener with null data, and both buttons dismiss.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.DialogBase;

/**
 * 
 * 确认与车辆达成预约
 * 
 */
public class AgreementDialog extends DialogBase {

	private ViewGroup rootView;
	private TextView textView;
	private TextView btnCancel;
	private TextView btnOk;
	private String truck_number;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE,
				android.R.style.Theme_Translucent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = (ViewGroup) inflater.inflate(R.layout.dialog_agreement, null);
		btnCancel = (TextView) rootView.findViewById(R.id.btn_cancel);
		btnOk = (TextView) rootView.findViewById(R.id.btn_ok);
		textView = (TextView) rootView.findViewById(R.id.text_view);
		// truck_number must be set before the view is created. A later set does not update the
		// text, and an unset value shows as "null" in the prompt.
		textView.setText("是否与车辆［"+truck_number+"］达成预约？");
		
		btnCancel.setOnClickListener(clickListener);
		btnOk.setOnClickListener(clickListener);
		return rootView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only OK reaches the listener. Cancel, or OK with no listener, just closes.
			if (v.getId() == R.id.btn_ok) {
				if (null != dialogListener) {
					dialogListener.OnDialogFinish(AgreementDialog.this, null);
				}
			}
			dismiss();
		}
	};

	public String getTruck_number() {
		return truck_number;
	}

	public void setTruck_number(String truck_number) {
		this.truck_number = truck_number;
	}
}
