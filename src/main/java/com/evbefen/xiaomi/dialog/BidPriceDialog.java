/*
 * Dialog for typing a bid price, with an optional title and button labels set before the view is
 * built. OK parses the field as a float into price, which callers read through getPrice. A value
 * above zero dismisses the dialog; otherwise a toast appears and the dialog stays open. Cancel
 * dismisses. Any click then notifies dialogListener, including cancel and rejected input.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.util.AppUtil;

/**
 * 
 * 手动输入报价dialog
 * 
 */
public class BidPriceDialog extends DialogBase {
	private float price;
	private String okStr;
	private String cancelStr;
	private View btnOk;
	private View btnCancel;
	private String title;
	private EditText bidPriceEt;
	private TextView title_tv;
	private TextView btnOk_tv;
	private TextView btnCancel_tv;

	private ViewGroup rootView;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setOkStr(String btnStr) {
		this.okStr = btnStr;
	}

	public void setCancelStr(String btnStr) {
		this.cancelStr = btnStr;
	}

	public float getPrice() {
		return price;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE,
				android.R.style.Theme_Translucent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = (ViewGroup) inflater.inflate(R.layout.dialog_bid_price, null);
		bidPriceEt = (EditText) rootView
				.findViewById(R.id.dialog_bid_price_edit_price);
		btnCancel = rootView.findViewById(R.id.dialog_cancel_lay);
		title_tv = (TextView) rootView.findViewById(R.id.dialog_bid_price_tv_title);
		btnOk_tv = (TextView) rootView.findViewById(R.id.dialog_ok);
		btnCancel_tv = (TextView) rootView.findViewById(R.id.dialog_cancel);
		btnOk = rootView.findViewById(R.id.dialog_ok_lay);
		
		btnCancel.setOnClickListener(clickListener);
		btnOk.setOnClickListener(clickListener);
		
		// Setter values replace the layout's text only when non-empty, and setters called after
		// onCreateView do not change the shown text.
		if (!TextUtils.isEmpty(cancelStr)) {
			btnCancel_tv.setText(cancelStr);
		}
		
		if (!TextUtils.isEmpty(title)) {
			title_tv.setText(title);
		}
		
		if (!TextUtils.isEmpty(okStr)) {
			btnOk_tv.setText(okStr);
		}
		
		return rootView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dialog_ok_lay) {
				// Empty and unparsable input both leave price at 0. For example, "abc" throws
				// NumberFormatException and falls to 0, while "12.5" gives 12.5 and closes the
				// dialog.
				if (TextUtils.isEmpty(bidPriceEt.getText())) {
					AppUtil.toast("请输入报价金额");
					price = 0;
				} else {
					try {
						price = Float.parseFloat(bidPriceEt.getText().toString());
					} catch (Exception e) {
						price = 0;
					}
				}
				// Zero and negative values are rejected with a toast and keep the dialog open.
				if (price > 0) {
					dismiss();
				} else {
					AppUtil.toast("报价金额不能小于或等于0");
				}
			}else{
				dismiss();
			}
			if (null != dialogListener) {
				dialogListener.OnDialogFinish(BidPriceDialog.this, null);
			}
		}
	};
}
