/*
 * Asks the user to confirm cancelling an order with OK and cancel buttons. Either click notifies
 * dialogListener, which reads isOk, and then closes the dialog.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.DialogBase;

public class DialogCancelOrder extends DialogBase {

	View rootView;
	TextView dialog_cancel;
	TextView dialog_ok;

	boolean isOk;

	public boolean isOk() {
		return isOk;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.dialog_cancelorder, null);
		init();
		return rootView;
	}

	private void init() {
		dialog_ok = (TextView) rootView.findViewById(R.id.dialog_ok);
		dialog_cancel = (TextView) rootView.findViewById(R.id.dialog_cancel);

		dialog_ok.setOnClickListener(listener);
		dialog_cancel.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// isOk is only ever set to true here, and pressing cancel leaves it false, so the
			// callback can tell the two buttons apart.
			if (v.getId() == R.id.dialog_ok) {
				isOk = true;
			} else if (v.getId() == R.id.dialog_cancel) {
				dismiss();
			}

			// The callback runs before the final dismiss, so it sees isOk already set.
			if (dialogListener != null) {
				dialogListener.OnDialogFinish(DialogCancelOrder.this, null);
			}
			dismiss();

		}

	};

}
